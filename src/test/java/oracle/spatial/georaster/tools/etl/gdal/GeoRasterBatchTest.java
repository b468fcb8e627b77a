package oracle.spatial.georaster.tools.etl.gdal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.gdal.gdal.gdal;
import org.junit.Test;

import oracle.spatial.georaster.tools.etl.utilities.BatchLogger;

public class GeoRasterBatchTest {

  @Test
  public void aFailingCommandIsLoggedAndTheBatchGoesOn() throws Exception {
    gdal.AllRegister();
    File dir = Files.createTempDirectory("batch").toFile();
    File batch = new File(dir, "bad.xml");
    Files.write(batch.toPath(), ("<Batch><Command><Source>" + new File(dir, "missing.png")
        + "</Source><Format>GTiff</Format><Target>" + new File(dir, "out.tif")
        + "</Target><CreationOptionList/></Command></Batch>").getBytes());
    BatchLogger log = new BatchLogger("batch-test");
    GeoRasterBatch b = new GeoRasterBatch(batch.getPath(), null, log);
    b.setConnectionString("geor:scott/tiger@localhost:1:NONE");
    b.copyBatch();
    assertTrue(b.isFinished());
    assertEquals(100, b.getProgress());
    assertTrue(b.getValidateInfo().get(0)[3].startsWith("Cannot open the source"));
    String text = new String(Files.readAllBytes(new File(log.getLogFileName()).toPath()));
    assertTrue(text.contains("Fail to execute Command Line 1"));
  }
}
