/*
 * Runs GeoRasterBatch over XML batch files. The first test loads a colour PNG and a grey PNG into
 * a GeoRaster table, extracts them back to TIFF and PNG files, and checks every pixel, the raster
 * count and the stored metadata. The second test checks that a command whose source can't be read
 * is logged, and that the batch still reaches 100 per cent. It then checks that a file rejected by
 * the batch schema, or one read without a schema, leaves nothing to run.
 */
package oracle.spatial.georaster.tools.etl.gdal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.imageio.ImageIO;

import org.gdal.gdal.gdal;
import org.junit.Test;

import oracle.spatial.georaster.tools.Images;
import oracle.spatial.georaster.tools.TestDatabase;
import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;
import oracle.spatial.georaster.tools.etl.utilities.BatchLogger;

public class GeoRasterBatchTest {

  /**
   * The options text is inserted raw, so callers pass element markup such as
   * <BLOCKXSIZE>16</BLOCKXSIZE>, or an empty string for no options.
   */
  private static String command(String source, String format, String target, String options) {
    return "<Command><Source>" + source + "</Source><Format>" + format + "</Format><Target>" + target
        + "</Target><CreationOptionList>" + options + "</CreationOptionList></Command>";
  }

  /**
   * Compares width, band count and then every sample, band by band. The loops are bounded by the
   * expected raster's height.
   */
  private static void assertSameCells(Raster expected, Raster actual) {
    assertEquals(expected.getWidth(), actual.getWidth());
    assertEquals(expected.getNumBands(), actual.getNumBands());
    for (int b = 0; b < expected.getNumBands(); b++)
      for (int y = 0; y < expected.getHeight(); y++)
        for (int x = 0; x < expected.getWidth(); x++)
          assertEquals(expected.getSample(x, y, b), actual.getSample(x, y, b));
  }

  @Test
  public void loadsAndExtractsStoredRasters() throws Exception {
    // Registers the GDAL drivers, the GEORASTER driver among them, before the batch opens any
    // dataset.
    gdal.AllRegister();
    String port = TestDatabase.port();
    String db = TestDatabase.newDatabase();
    BatchLoaderApp app = new BatchLoaderApp();
    app.setGeorConnection("localhost", port, db, "scott", "tiger", null);
    // The table and its raster data table must exist before the batch inserts into them.
    try (Statement st = app.getConnection().createStatement()) {
      st.execute("create table images (id number, raster sdo_georaster)");
      st.execute("create table rdt_1 (rasterid number, pyramidlevel number, bandblocknumber number,"
          + " rowblocknumber number, columnblocknumber number, blockmbr sdo_geometry, rasterblock blob)");
    }
    File dir = Files.createTempDirectory("load").toFile();
    // 37 by 21 pixels, so the metadata check below expects rows 21, columns 37 and 3 bands.
    BufferedImage rgb = Images.image(37, 21, Color.ORANGE);
    File rgbFile = Images.write(new File(dir, "rgb.png"), "png", rgb);
    // A world file named after the PNG. Its six values turn up in the stored metadata as
    // worldFile.
    Files.write(new File(dir, "rgb.pgw").toPath(), "2\n0\n0\n-2\n101\n199\n".getBytes());
    BufferedImage gray = new BufferedImage(9, 7, BufferedImage.TYPE_BYTE_GRAY);
    // A 9 by 7 grey image that is zero everywhere except sample 200 at (3,2), so a shifted or
    // transposed extraction would fail the cell comparison.
    gray.getRaster().setSample(3, 2, 0, 200);
    File grayFile = Images.write(new File(dir, "gray.png"), "png", gray);
    // Prefix of the WHERE part of an extraction source, given as table,column,condition. The
    // opening quote is closed by the id added in each command.
    String where = "\"T.RASTER.RASTERDATATABLE = 'RDT_1' and T.RASTER.RASTERID = ";
    File batch = new File(dir, "batch.xml");
    // Five commands run in order: two loads with raster ids 1 and 2, extraction of id 1 to GTiff,
    // extraction of id 2 to PNG, and extraction of id 99, which matches no row.
    Files.write(batch.toPath(), ("<Batch>"
        + command(rgbFile.getPath(), "GEORASTER", "SCOTT.IMAGES,RASTER", "<BLOCKXSIZE>16</BLOCKXSIZE>"
            + "<BLOCKYSIZE>8</BLOCKYSIZE><INSERT>(ID,RASTER) VALUES (1,sdo_geor.init('RDT_1'))</INSERT>")
        + command(grayFile.getPath(), "GEORASTER", "SCOTT.IMAGES,RASTER",
            "<INSERT>(ID,RASTER) VALUES (2,sdo_geor.init('RDT_1'))</INSERT>")
        + command("SCOTT.IMAGES,RASTER," + where + "1\"", "GTiff", new File(dir, "rgb.tif").getPath(), "")
        + command("SCOTT.IMAGES,RASTER," + where + "2\"", "PNG", new File(dir, "out.png").getPath(), "")
        + command("SCOTT.IMAGES,RASTER," + where + "99\"", "PNG", new File(dir, "none.png").getPath(), "")
        + "</Batch>").getBytes());
    // The schema is read from a resource next to this test class.
    String schema = new File(getClass().getResource("batch.xsd").toURI()).getPath();
    GeoRasterBatch b = new GeoRasterBatch(batch.getPath(), new String[] { schema }, new BatchLogger("load-test"));
    // The batch uses the same GDAL connection string as the application connection above.
    b.setConnectionString(app.getGDALConnectionString());
    b.copyBatch();
    // Element 3 of each validation row is the command's status, and the first four commands must
    // report OK.
    for (int i = 0; i < 4; i++)
      assertEquals("OK", b.getValidateInfo().get(i)[3]);
    // The id-99 query finds no raster, so the fifth command can't open its source.
    assertTrue(b.getValidateInfo().get(4)[3].startsWith("Cannot open the source"));

    assertSameCells(rgb.getRaster(), ImageIO.read(new File(dir, "rgb.tif")).getRaster());
    assertSameCells(gray.getRaster(), ImageIO.read(new File(dir, "out.png")).getRaster());
    try (Statement st = app.getConnection().createStatement();
        ResultSet rs = st.executeQuery("select count(*) from all_sdo_geor_sysdata where table_name = 'IMAGES'")) {
      rs.next();
      assertEquals(2, rs.getInt(1));
    }
    try (Statement st = app.getConnection().createStatement();
        ResultSet rs = st.executeQuery("select t.raster.metadata from images t where id = 1")) {
      rs.next();
      String meta = rs.getString(1);
      // The assertion message is the metadata itself. The 16 by 8 blocks come from the BLOCKXSIZE
      // and BLOCKYSIZE options of the first command.
      assertTrue(meta, meta.contains("rows=\"21\" columns=\"37\" bands=\"3\"")
          && meta.contains("rowBlockSize=\"8\" columnBlockSize=\"16\"") && meta.contains("worldFile=\"2.0 0.0 0.0 -2.0 101.0 199.0\""));
    }
  }

  @Test
  public void aFailingCommandIsLoggedAndTheBatchGoesOn() throws Exception {
    gdal.AllRegister();
    File dir = Files.createTempDirectory("batch").toFile();
    File batch = new File(dir, "bad.xml");
    File unreadable = new File(dir, "unreadable.png");
    // The file has a .png name but holds plain text, so GDAL can't open it.
    Files.write(unreadable.toPath(), "not an image".getBytes());
    Files.write(batch.toPath(), ("<Batch><Command><Source>" + unreadable
        + "</Source><Format>GTiff</Format><Target>" + new File(dir, "out.tif")
        + "</Target><CreationOptionList/></Command></Batch>").getBytes());
    BatchLogger log = new BatchLogger("batch-test");
    GeoRasterBatch b = new GeoRasterBatch(batch.getPath(), null, log);
    // Both ends of the command are files, and the connection string given here names port 1 and
    // database NONE.
    b.setConnectionString("geor:scott/tiger@localhost:1:NONE");
    b.copyBatch();
    // A failed command still ends the batch as finished at 100 per cent.
    assertTrue(b.isFinished());
    assertEquals(100, b.getProgress());
    assertTrue(b.getValidateInfo().get(0)[3].startsWith("Cannot open the source"));
    String text = new String(Files.readAllBytes(new File(log.getLogFileName()).toPath()));
    // The log names the failing command by its position, counted from 1.
    assertTrue(text.contains("Fail to execute Command Line 1"));

    // a file the batch schema refuses runs nothing
    File invalid = new File(dir, "invalid.xml");
    // Only a Source element is present, so the schema check rejects the file.
    Files.write(invalid.toPath(), "<Batch><Command><Source>a.png</Source></Command></Batch>".getBytes());
    String schema = new File(getClass().getResource("batch.xsd").toURI()).getPath();
    GeoRasterBatch refused = new GeoRasterBatch(invalid.getPath(), new String[] { schema }, log);
    refused.copyBatch();
    assertEquals("No command line to execute!", refused.getProgressDescription());
    text = new String(Files.readAllBytes(new File(log.getLogFileName()).toPath()));
    // The rejection is written to the same log, with the file's path.
    assertTrue(text.contains("Fail to parse the description file " + invalid.getPath()));
    // The one-argument constructor has no schema and no logger, yet it ends with the same progress
    // message for this file.
    GeoRasterBatch alone = new GeoRasterBatch(invalid.getPath());
    alone.copyBatch();
    assertEquals("No command line to execute!", alone.getProgressDescription());
  }
}
