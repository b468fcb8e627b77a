package oracle.spatial.georaster.tools;

import static oracle.spatial.georaster.tools.Swing.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;

/** The viewer's window, driven as a user would, on rasters loaded through the GDAL stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GeoRasterToolTest {
  private static GeoRasterTool tool;
  private static String port, db;
  private static File dir;
  private static BufferedImage rgb;

  @BeforeClass
  public static void start() throws Exception {
    port = TestDatabase.port();
    db = TestDatabase.newDatabase();
    dir = Files.createTempDirectory("viewer").toFile();
    new File(System.getProperty("user.home")).mkdirs();
    new File(GeoRasterTool.PROP_FOLDE_PATH + GeoRasterTool.PROP_FILE_NAME).delete();
    gdal.AllRegister();
    BatchLoaderApp app = new BatchLoaderApp();
    app.setGeorConnection("localhost", port, db, "scott", "tiger", null);
    rgb = new BufferedImage(300, 200, BufferedImage.TYPE_3BYTE_BGR);
    for (int y = 0; y < 200; y++)
      for (int x = 0; x < 300; x++)
        rgb.getRaster().setPixel(x, y, new int[] { 60 + x / 3, 40 + y / 2, 100 });
    BufferedImage mask = new BufferedImage(300, 200, BufferedImage.TYPE_BYTE_GRAY);
    for (int y = 0; y < 200; y++)
      for (int x = 0; x < 150; x++)
        mask.getRaster().setSample(x, y, 0, 1);
    try (Statement st = app.getConnection().createStatement()) {
      st.execute("create table images (id number, raster sdo_georaster)");
      st.execute("create table rdt_1 (rasterid number, pyramidlevel number, bandblocknumber number,"
          + " rowblocknumber number, columnblocknumber number, blockmbr sdo_geometry, rasterblock blob)");
      load(app, rgb, 1);
      load(app, mask, 2);
      st.execute("update images t set t.raster = sdo_geor.setBitmapMask(t.raster, 1,"
          + " (select m.raster from images m where m.id = 2)) where t.id = 1");
    }
    GeoRasterTool.main(new String[] { "-DEBUG" });
    for (Frame f : Frame.getFrames())
      if (f instanceof GeoRasterTool && f.isShowing())
        tool = (GeoRasterTool) f;
    run(() -> tool.setSize(900, 700));
  }

  private static void load(BatchLoaderApp app, BufferedImage image, int id) throws Exception {
    Dataset in = gdal.Open(Images.write(new File(dir, id + ".png"), "png", image).getPath());
    Vector<String> options = new Vector<String>();
    options.add("INSERT=(ID,RASTER) VALUES (" + id + ",sdo_geor.init('RDT_1'))");
    options.add("BLOCKXSIZE=64");
    options.add("BLOCKYSIZE=64");
    gdal.GetDriverByName("GEORASTER").CreateCopy(app.getGDALConnectionString() + ",SCOTT.IMAGES,RASTER", in, 0, options, null);
  }

  private static void menu(String name) throws Exception {
    JMenuItem item = field(tool, name);
    javax.swing.SwingUtilities.invokeLater(item::doClick);
  }

  private static GeoImagePanel panel() {
    return field(tool, "m_GeoImagePanel");
  }

  private static int pixel(int x, int y) throws Exception {
    return onEdt(() -> Swing.<BufferedImage>field(panel(), "m_view").getRGB(x, y) & 0xffffff);
  }

  private static GeoRasterTreeNode child(GeoRasterTreeNode parent, String text) throws Exception {
    JTree tree = ((GeoRasterJTreePanel) field(tool, "m_GeoRasterJTreePanel")).getJTree();
    run(() -> tree.expandPath(new TreePath(parent.getPath())));
    return onEdt(() -> {
      for (int i = 0; i < parent.getChildCount(); i++)
        if (parent.getChildAt(i).toString().startsWith(text))
          return (GeoRasterTreeNode) parent.getChildAt(i);
      throw new AssertionError("no node " + text + " under " + parent);
    });
  }

  private static void select(GeoRasterTreeNode node) throws Exception {
    JTree tree = ((GeoRasterJTreePanel) field(tool, "m_GeoRasterJTreePanel")).getJTree();
    run(() -> tree.setSelectionPath(new TreePath(node.getPath())));
  }

  @Test
  public void a_connectDialogChecksValuesAndSavesTheConnection() throws Exception {
    menu("menuItemConnect");
    ConnectDialog d = waitFor(ConnectDialog.class);
    JTextField host = field(d, "hostNameField"), portField = field(d, "portNumberField"),
        database = field(d, "databaseNameField"), user = field(d, "userNameField");
    JPasswordField password = field(d, "userPasswordField");
    run(() -> host.setText(""));
    click(d, "Connect");
    assertEquals("Missing value for Host Name", answerMessage());
    run(() -> {
      host.setText("localhost");
      portField.setText(port);
      database.setText(db);
      user.setText("scott");
      password.setText("wrong");
    });
    click(d, "Connect");
    assertEquals("Cannot connect to the database.", answerMessage());
    run(() -> {
      password.setText("tiger");
      Swing.<JRadioButton>field(d, "savePasswordRadio").setSelected(true);
    });
    click(d, "Connect");
    until(() -> !d.isShowing());
    assertTrue(onEdt(() -> tool.getTitle()).contains(db));

    // the saved connection comes back with its password
    menu("menuItemConnect");
    ConnectDialog again = waitFor(ConnectDialog.class);
    until(() -> again != d);
    assertEquals("tiger", onEdt(() -> new String(Swing.<JPasswordField>field(again, "userPasswordField").getPassword())));
    click(again, "Cancel");
    until(() -> !again.isShowing());
  }

  private static GeoRasterTreeNode raster(String id) throws Exception {
    GeoRasterTreeNode database = ((GeoRasterJTreePanel) field(tool, "m_GeoRasterJTreePanel")).m_geoTreeModel.m_database;
    GeoRasterTreeNode instance = onEdt(() -> (GeoRasterTreeNode) database.getChildAt(0));
    GeoRasterTreeNode user = onEdt(() -> (GeoRasterTreeNode) instance.getChildAt(0));
    GeoRasterTreeNode column = child(child(child(user, "SCOTT"), "IMAGES"), "RASTER");
    return child(column, id);
  }

  @Test
  public void b_showsAStoredRasterWithItsMetadataAndStatus() throws Exception {
    select(raster("rdt=RDT_1:rid=1"));
    JTextArea status = field(tool, "m_statusTextArea");
    until(() -> status.getText().contains("200 rows x 300 columns x 3 bands"));
    JTable metadata = find((java.awt.Component) field(tool, "m_GeoMetaDataPanel"), JTable.class, null);
    assertEquals(200, (int) onEdt(() -> (Integer) metadata.getValueAt(0, 1)));
    assertEquals(rgb.getRGB(10, 20) & 0xffffff, pixel(10, 20));
  }

  @Test
  public void c_zoomsBetweenPyramidLevels() throws Exception {
    GeoImagePanel p = panel();
    JMenuItem zoomIn = field(tool, "menuItemZoomIn"), zoomOut = field(tool, "menuItemZoomOut");
    assertEquals(0, p.getPyramidLevel());
    assertFalse(onEdt(zoomIn::isEnabled));
    menu("menuItemZoomOut");
    until(() -> p.getPyramidLevel() == 1 && zoomIn.isEnabled());
    run(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 20, 1, false, MouseEvent.BUTTON3)));
    until(() -> p.getPyramidLevel() == 2 && !zoomOut.isEnabled());
    assertEquals(rgb.getRGB(40, 40) & 0xffffff, pixel(10, 10));
    run(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 20, 1, false, MouseEvent.BUTTON1)));
    until(() -> p.getPyramidLevel() == 1);
    JMenuItem popupZoomIn = field(tool, "menuPopupZoomIn");
    javax.swing.SwingUtilities.invokeLater(popupZoomIn::doClick);
    until(() -> p.getPyramidLevel() == 0);
    menu("menuItemOverview");
    until(() -> p.getPyramidLevel() == 0);
  }

  @Test
  public void d_imageOperationsChangeTheShownCellsAndResetRestoresThem() throws Exception {
    int original = pixel(10, 20);
    menu("menuItemAutoStretch");
    until(() -> pixel(10, 20) != original);
    menu("menuItemImageReset");
    until(() -> pixel(10, 20) == original);
    menu("menuItemContrastIncrease");
    until(() -> panel().getContrast() == 276);
    menu("menuItemContrastIncrease");
    until(() -> panel().getContrast() == 296);
    JSlider brightness = field(tool, "m_brightness_slider");
    run(() -> brightness.setValue(50));
    until(() -> panel().getBrightness() == 50);
    menu("menuItemImageReset");
    until(() -> pixel(10, 20) == original);
    menu("menuItemEqualize");
    until(() -> pixel(10, 20) != original);
    menu("menuItemImageReset");

    // manual stretch: its checks, then red 60 to 0 and 159 to (159 - 60) * 255 / 100
    menu("menuItemManualStretch");
    JTextField min = waitForStretchField();
    java.awt.Window stretch = javax.swing.SwingUtilities.getWindowAncestor(min);
    JTextField max = field(stretch, "m_max");
    run(() -> {
      min.setText("");
      max.setText("");
    });
    click(stretch, "  OK   ");
    assertTrue(answerMessage().startsWith("Missing values for : Min value, Max value"));
    run(() -> {
      min.setText("abc");
      max.setText("160");
    });
    click(stretch, "  OK   ");
    assertEquals("Values are invalid", answerMessage());
    run(() -> min.setText("60"));
    click(stretch, "  OK   ");
    until(() -> (pixel(0, 0) >> 16) == 0 && (pixel(299, 0) >> 16) == 252);
    menu("menuItemImageReset");
    until(() -> pixel(10, 20) == original);
  }

  /** The manual stretch dialog's min field, once the dialog shows. */
  private static JTextField waitForStretchField() throws Exception {
    for (int i = 0; i < 200; i++) {
      for (java.awt.Window w : java.awt.Window.getWindows())
        if (w.isShowing() && w.getClass().getSimpleName().equals("GeoLinearStretchDialog"))
          return field(w, "m_min");
      Thread.sleep(100);
    }
    throw new AssertionError("no stretch dialog");
  }

  @Test
  public void e_cellValuesLayerMappingBlockLinesAndMasks() throws Exception {
    GeoImagePanel p = panel();
    menu("menuItemShowValue");
    GeoCellValuePanel cells = field(tool, "m_GeoCellValuePanel");
    until(cells::isShowing);
    run(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 30, 8, 0, false)));
    assertTrue(cells.getText(), cells.getText().contains("Row: 8\nColumn: 30\nBand 0: 70\nBand 1: 44\nBand 2: 100"));

    int original = pixel(10, 20);
    run(() -> p.setLayerMapping(new int[] { 2, 1, 0 }));
    assertEquals(((original & 0xff) << 16) | (original & 0xff00) | (original >> 16), pixel(10, 20));
    run(() -> p.setLayerMapping(new int[] { 0, 1, 2 }));

    run(() -> {
      p.setGridColor(Color.GREEN);
      p.setGridOn(true);
    });
    BufferedImage shot = onEdt(() -> {
      BufferedImage im = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
      p.paint(im.getGraphics());
      return im;
    });
    assertEquals(0x00ff00, shot.getRGB(64, 10) & 0xffffff);
    assertNotEquals(0x00ff00, shot.getRGB(63, 10) & 0xffffff);

    menu("menuItemShowMask");
    answer(JSlider.class, d -> {
      javax.swing.JCheckBox layer1 = null;
      for (javax.swing.JCheckBox b : checkBoxes(d))
        if (b.getText().trim().equals("layer 1"))
          layer1 = b;
      assertTrue(layer1.isEnabled());
      layer1.setSelected(true);
      find(d, AbstractButton.class, "  OK   ").doClick();
    });
    until(() -> pixel(10, 20) == 0xffffff && pixel(200, 20) == 0);
    assertTrue(onEdt(p::isShowing));
  }

  private static java.util.List<javax.swing.JCheckBox> checkBoxes(java.awt.Container c) {
    java.util.List<javax.swing.JCheckBox> list = new java.util.ArrayList<javax.swing.JCheckBox>();
    for (java.awt.Component k : c.getComponents()) {
      if (k instanceof javax.swing.JCheckBox)
        list.add((javax.swing.JCheckBox) k);
      if (k instanceof java.awt.Container)
        list.addAll(checkBoxes((java.awt.Container) k));
    }
    return list;
  }

  @Test
  public void f_opensImageFilesAndReportsAnUnreadableOne() throws Exception {
    File png = Images.write(new File(dir, "file.png"), "png", Images.image(40, 30, Color.BLUE));
    menu("menuItemOpenFile");
    answer(JFileChooser.class, d -> {
      JFileChooser chooser = find(d, JFileChooser.class, null);
      chooser.setSelectedFile(png);
      chooser.approveSelection();
    });
    until(() -> {
      BufferedImage v = Swing.<BufferedImage>field(panel(), "m_view");
      return v != null && v.getWidth() == 40;
    });
    assertEquals(Color.BLUE.getRGB() & 0xffffff, pixel(30, 25));
    File bad = new File(dir, "bad.png");
    Files.write(bad.toPath(), "not an image".getBytes());
    menu("menuItemOpenFile");
    answer(JFileChooser.class, d -> {
      JFileChooser chooser = find(d, JFileChooser.class, null);
      chooser.setSelectedFile(bad);
      chooser.approveSelection();
    });
    assertEquals("Cannot load the file.", answerMessage());

    // Delete From List drops the selected file node; Show Id lists the rasters again with their ids
    GeoRasterTreeNode files = ((GeoRasterJTreePanel) field(tool, "m_GeoRasterJTreePanel")).m_geoTreeModel.m_filesystem;
    select(onEdt(() -> (GeoRasterTreeNode) files.getChildAt(0)));
    menu("menuItemDeleteFromList");
    until(() -> files.getChildCount() == 0);
    menu("menuItemShowId");
    until(() -> Swing.<JMenuItem>field(tool, "menuItemShowId").isSelected());
    raster("rdt=RDT_1:rid=1:id=1");
  }
}
