/*
 * Drives the viewer end to end through its menus, dialogs and private fields, read by name. The
 * methods run in name order, a_ through l_, and each relies on the window state the earlier ones
 * leave, such as the pyramid level and the selected raster. start builds the data. An images table
 * holds a 300 x 200 gradient raster (id 1), a one-band mask raster (id 2) that becomes raster 1's
 * bitmap mask for layer 1, and an empty object (id 3). A tiles table holds two georeferenced
 * tiles. The assertions compare the shown pixels and texts with values worked out from the
 * generated images.
 */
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
  /**
   * Every test shares these: the one viewer window that start finds, the database's port and name,
   * a temporary folder for generated files, and the gradient whose cells the pixel checks are
   * computed from.
   */
  private static GeoRasterTool tool;
  private static String port, db;
  private static File dir;
  private static BufferedImage rgb;
  /**
   * A user SQL wizard definition in the working directory. start writes it, and l_ deletes it when
   * it finishes.
   */
  private static final File USER_WIZARD = new File(System.getProperty("user.dir"), "test_user_wizard.sqlw");

  @BeforeClass
  public static void start() throws Exception {
    port = TestDatabase.port();
    db = TestDatabase.newDatabase();
    dir = Files.createTempDirectory("viewer").toFile();
    new File(System.getProperty("user.home")).mkdirs();
    // The old properties file is removed so that the viewer starts with only the line written
    // further below.
    new File(GeoRasterTool.PROP_FOLDE_PATH + GeoRasterTool.PROP_FILE_NAME).delete();
    gdal.AllRegister();
    BatchLoaderApp app = new BatchLoaderApp();
    app.setGeorConnection("localhost", port, db, "scott", "tiger", null);
    rgb = new BufferedImage(300, 200, BufferedImage.TYPE_3BYTE_BGR);
    // Red rises with the column (60 + x/3, so 60..159), green rises with the row (40 + y/2, so
    // 40..139), and blue stays 100. For example, cell column 30, row 8 holds 70, 44, 100.
    for (int y = 0; y < 200; y++)
      for (int x = 0; x < 300; x++)
        rgb.getRaster().setPixel(x, y, new int[] { 60 + x / 3, 40 + y / 2, 100 });
    BufferedImage mask = new BufferedImage(300, 200, BufferedImage.TYPE_BYTE_GRAY);
    // Cells with x < 150 are 1 and the rest are 0, so once the mask is shown the left half differs
    // from the right.
    for (int y = 0; y < 200; y++)
      for (int x = 0; x < 150; x++)
        mask.getRaster().setSample(x, y, 0, 1);
    try (Statement st = app.getConnection().createStatement()) {
      st.execute("create table images (id number, raster sdo_georaster)");
      st.execute("create table rdt_1 (rasterid number, pyramidlevel number, bandblocknumber number,"
          + " rowblocknumber number, columnblocknumber number, blockmbr sdo_geometry, rasterblock blob)");
      load(app, rgb, 1);
      load(app, mask, 2);
      // Raster 2's cells become raster 1's bitmap mask on layer 1, which e_ later picks in the
      // mask dialog.
      st.execute("update images t set t.raster = sdo_geor.setBitmapMask(t.raster, 1,"
          + " (select m.raster from images m where m.id = 2)) where t.id = 1");
      st.execute("create table tiles (id number, raster sdo_georaster)");
      // An empty object with raster id 3. h_ imports into it and then overwrites it.
      st.execute("insert into images values (3, sdo_geor.init('RDT_1', 3))");
    }
    // Tile 1 spans x 1000-1200 and tile 2 spans x 1200-1400, side by side, so g_ expects a
    // 200-column mosaic that is red on the left and blue on the right.
    tile(app, 1, Color.RED, 1000);
    tile(app, 2, Color.BLUE, 1200);
    // The wizard has one page with a raster id parameter (default 1) and one code version. That
    // version lists the level-0 block rectangles of that raster in block-row order. The properties
    // line written next names this file, which is how the wizard reaches the SQL menu that l_
    // searches.
    Files.write(USER_WIZARD.toPath(), ("label=Block Rectangles\ndesc=The rectangles of a raster's blocks\npage.1=rid\n"
        + "rid.type=ParamValue\nrid.label=Raster id\nrid.default=1\ncode.versions=list\nlist.code=\\ \"select rowblocknumber,"
        + " blockmbr from rdt_1 where rasterid = #rid and pyramidlevel = 0 order by rowblocknumber;\"\n").getBytes());
    Files.write(new File(GeoRasterTool.PROP_FOLDE_PATH + GeoRasterTool.PROP_FILE_NAME).toPath(),
        "usedSQLW=test_user_wizard\n".getBytes());
    GeoRasterTool.main(new String[] { "-DEBUG" });
    // The window is found among all frames by its class once it is showing.
    for (Frame f : Frame.getFrames())
      if (f instanceof GeoRasterTool && f.isShowing())
        tool = (GeoRasterTool) f;
    // the divider dragged to the left, so the raster fits at level 0 however the window was first laid out
    run(() -> {
      tool.setSize(900, 700);
      find(tool, javax.swing.JSplitPane.class, null).setDividerLocation(120);
    });
  }

  /** A 100 x 80 tile of one colour whose cells are 2 units wide, its left edge at x. */
  private static void tile(BatchLoaderApp app, int id, Color color, int x) throws Exception {
    BufferedImage im = new BufferedImage(100, 80, BufferedImage.TYPE_3BYTE_BGR);
    java.awt.Graphics g = im.getGraphics();
    g.setColor(color);
    g.fillRect(0, 0, 100, 80);
    File png = Images.write(new File(dir, "tile" + id + ".png"), "png", im);
    // The world file gives 2-unit cells with no rotation and puts the upper-left cell's centre at
    // (x + 1, 4999). The tile's left edge is therefore at x, and it spans 200 units across and 160
    // down.
    Files.write(new File(dir, "tile" + id + ".pgw").toPath(), ("2\n0\n0\n-2\n" + (x + 1) + "\n4999\n").getBytes());
    Vector<String> options = new Vector<String>();
    options.add("INSERT=(ID,RASTER) VALUES (" + id + ",sdo_geor.init('RDT_1'))");
    gdal.GetDriverByName("GEORASTER").CreateCopy(app.getGDALConnectionString() + ",SCOTT.TILES,RASTER",
        gdal.Open(png.getPath(), 0), 0, options, null);
  }

  private static void load(BatchLoaderApp app, BufferedImage image, int id) throws Exception {
    Dataset in = gdal.Open(Images.write(new File(dir, id + ".png"), "png", image).getPath(), 0);
    Vector<String> options = new Vector<String>();
    options.add("INSERT=(ID,RASTER) VALUES (" + id + ",sdo_geor.init('RDT_1'))");
    // These 64 x 64 blocks put a block line at column 64 for e_ and make l_'s first block
    // rectangle run from 0 to 63.
    options.add("BLOCKXSIZE=64");
    options.add("BLOCKYSIZE=64");
    gdal.GetDriverByName("GEORASTER").CreateCopy(app.getGDALConnectionString() + ",SCOTT.IMAGES,RASTER", in, 0, options, null);
  }

  private static void menu(String name) throws Exception {
    JMenuItem item = field(tool, name);
    // The click is queued rather than run on the test thread, so a modal dialog it opens does not
    // stop the test from going on to answer it.
    javax.swing.SwingUtilities.invokeLater(item::doClick);
  }

  private static GeoImagePanel panel() {
    return field(tool, "m_GeoImagePanel");
  }

  private static int level(GeoImagePanel p) {
    return Swing.<Integer>field(p, "m_level");
  }

  private static String text(GeoCellValuePanel cells) {
    return Swing.<JTextArea>field(cells, "m_text").getText();
  }

  private static int pixel(int x, int y) throws Exception {
    // Reads the rendered view rather than the screen and masks off the alpha byte, so values
    // compare as 0xRRGGBB.
    return onEdt(() -> Swing.<BufferedImage>field(panel(), "m_view").getRGB(x, y) & 0xffffff);
  }

  private static GeoRasterTreeNode child(GeoRasterTreeNode parent, String text) throws Exception {
    JTree tree = ((GeoRasterJTreePanel) field(tool, "m_GeoRasterJTreePanel")).getJTree();
    // The parent's path is expanded before its children are scanned. The first child whose label
    // starts with the text is returned, so a prefix can match a longer label.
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

  private static javax.swing.JMenuItem sqlItem(String label) throws Exception {
    javax.swing.JMenu sql = field(tool, "menuSQL");
    return onEdt(() -> {
      // Items are looked for at the menu's top level and one submenu deep.
      for (java.awt.Component c : sql.getMenuComponents()) {
        java.util.List<java.awt.Component> items = new java.util.ArrayList<java.awt.Component>();
        items.add(c);
        if (c instanceof javax.swing.JMenu)
          items.addAll(java.util.Arrays.asList(((javax.swing.JMenu) c).getMenuComponents()));
        for (java.awt.Component i : items)
          if (i instanceof JMenuItem && label.equals(((JMenuItem) i).getText()))
            return (JMenuItem) i;
      }
      throw new AssertionError("no SQL menu item " + label);
    });
  }

  @Test
  public void a_connectDialogChecksValuesAndSavesTheConnection() throws Exception {
    JMenuItem create = sqlItem("Create Raster Table");
    // With no connection yet, a SQL menu item only reports that one is needed.
    javax.swing.SwingUtilities.invokeLater(create::doClick);
    assertEquals("Connect to a database first.", answerMessage());

    menu("menuItemConnect");
    ConnectDialog d = waitFor(ConnectDialog.class);
    JTextField host = field(d, "hostNameField"), portField = field(d, "portNumberField"),
        database = field(d, "databaseNameField"), user = field(d, "userNameField");
    JPasswordField password = field(d, "userPasswordField");
    // An empty host name gets the missing-value message. With every field filled, the wrong
    // password then gets the connection failure.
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
      // The password is saved this time, so the next dialog must bring it back.
      Swing.<JRadioButton>field(d, "savePasswordRadio").setSelected(true);
    });
    click(d, "Connect");
    until(() -> !d.isShowing());
    // The window title names the database once the connection has taken effect.
    assertTrue(onEdt(() -> tool.getTitle()).contains(db));

    // the saved connection comes back with its password
    menu("menuItemConnect");
    ConnectDialog again = waitFor(ConnectDialog.class);
    // The test waits for a new dialog object, not the one that just closed.
    until(() -> again != d);
    assertEquals("tiger", onEdt(() -> new String(Swing.<JPasswordField>field(again, "userPasswordField").getPassword())));
    javax.swing.JList<?> saved = field(again, "connectionsList");
    assertEquals(1, (int) onEdt(() -> saved.getModel().getSize()));
    // The plus button starts a blank entry. The minus button then removes the selected saved
    // connection and leaves the list empty.
    run(() -> Swing.<javax.swing.JButton>field(again, "plusButton").doClick());
    assertEquals("", onEdt(() -> Swing.<JTextField>field(again, "userNameField").getText()));
    run(() -> {
      saved.setSelectedIndex(0);
      Swing.<javax.swing.JButton>field(again, "minusButton").doClick();
    });
    assertEquals(0, (int) onEdt(() -> saved.getModel().getSize()));
    click(again, "Cancel");
    until(() -> !again.isShowing());
  }

  private static GeoRasterTreeNode raster(String id) throws Exception {
    GeoRasterTreeNode database = ((GeoRasterJTreePanel) field(tool, "m_GeoRasterJTreePanel")).m_geoTreeModel.m_database;
    // The raster node lies under the first instance, the first user, then the schema, table and
    // column nodes.
    GeoRasterTreeNode instance = onEdt(() -> (GeoRasterTreeNode) database.getChildAt(0));
    GeoRasterTreeNode user = onEdt(() -> (GeoRasterTreeNode) instance.getChildAt(0));
    GeoRasterTreeNode column = child(child(child(user, "SCOTT"), "IMAGES"), "RASTER");
    return child(column, id);
  }

  @Test
  public void b_showsAStoredRasterWithItsMetadataAndStatus() throws Exception {
    // Selecting the node shows raster 1 at level 0, because 300 x 200 fits the panel after the
    // divider move in start.
    select(raster("rdt=RDT_1:rid=1"));
    JTextArea status = field(tool, "m_statusTextArea");
    until(() -> status.getText().contains("200 rows x 300 columns x 3 bands"));
    JTable metadata = find((java.awt.Component) field(tool, "m_GeoMetaDataPanel"), JTable.class, null);
    // The first metadata row's value is the row count, 200.
    assertEquals(200, (int) onEdt(() -> (Integer) metadata.getValueAt(0, 1)));
    // Panel pixel (10, 20) shows stored cell column 10, row 20, which is 63, 50, 100, unchanged.
    assertEquals(rgb.getRGB(10, 20) & 0xffffff, pixel(10, 20));
  }

  @Test
  public void c_zoomsBetweenPyramidLevels() throws Exception {
    GeoImagePanel p = panel();
    JMenuItem zoomIn = field(tool, "menuItemZoomIn"), zoomOut = field(tool, "menuItemZoomOut");
    // b_ leaves the finest level, 0, so zoom in starts disabled.
    assertEquals(0, level(p));
    assertFalse(onEdt(zoomIn::isEnabled));
    menu("menuItemOverview");
    // The overview goes to the coarsest level, 2 here. At that level 300 x 200 shrinks to (300 +
    // 3) >> 2 = 75 by (200 + 3) >> 2 = 50, so zoom out is off and zoom in is on.
    until(() -> level(p) == 2 && zoomIn.isEnabled() && !zoomOut.isEnabled());
    menu("menuItemZoomIn");
    until(() -> level(p) == 1 && zoomOut.isEnabled());
    JMenuItem popupZoomIn = field(tool, "menuPopupZoomIn"), popupZoomOut = field(tool, "menuPopupZoomOut");
    // A right-button release at (20, 20) zooms out around that point and a left-button release
    // zooms in. At level 2 the popup's zoom-out item must be disabled as well.
    run(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 20, 1, false, MouseEvent.BUTTON3)));
    until(() -> level(p) == 2 && !zoomOut.isEnabled() && !popupZoomOut.isEnabled());
    // At level 2 the whole raster fits, so the window starts at 0 and panel pixel (10, 10) stands
    // for cell (10 << 2, 10 << 2) = (40, 40).
    assertEquals(rgb.getRGB(40, 40) & 0xffffff, pixel(10, 10));
    run(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 20, 1, false, MouseEvent.BUTTON1)));
    until(() -> level(p) == 1);
    // The popup's zoom-in item brings the panel back to level 0 for the tests that follow.
    javax.swing.SwingUtilities.invokeLater(popupZoomIn::doClick);
    until(() -> level(p) == 0);
  }

  @Test
  public void d_imageOperationsChangeTheShownCellsAndResetRestoresThem() throws Exception {
    // original is cell 63, 50, 100. Each operation below must change it, and each reset must bring
    // it back.
    int original = pixel(10, 20);
    // The automatic stretch maps red 60..159 onto 0..255, so 63 becomes round(3 * 255 / 99) = 8.
    menu("menuItemAutoStretch");
    until(() -> pixel(10, 20) != original);
    menu("menuItemImageReset");
    until(() -> pixel(10, 20) == original);
    // Each increase adds 20 to the 256 that leaves cells unchanged.
    menu("menuItemContrastIncrease");
    until(() -> panel().getContrast() == 276);
    menu("menuItemContrastIncrease");
    until(() -> panel().getContrast() == 296);
    JSlider brightness = field(tool, "m_brightness_slider");
    run(() -> brightness.setValue(50));
    until(() -> panel().getBrightness() == 50);
    menu("menuItemImageReset");
    until(() -> pixel(10, 20) == original);
    // Equalization gives red 63 the value 255 times the share of cells whose red is at most 63.
    // That is columns 0-11, 12 of 300, so the value is 255 * 0.04 = 10.2, rounded to 10.
    menu("menuItemEqualize");
    until(() -> pixel(10, 20) != original);
    menu("menuItemImageReset");
    until(() -> pixel(10, 20) == original);
    menu("menuItemPieceWise");
    until(() -> pixel(10, 20) != original);
    // Normalization replaces the piecewise stretch with no reset in between. Blue is 100 in every
    // cell, so its standard deviation is 0 and it maps to 128 anywhere.
    menu("menuItemNormalize");
    until(() -> (pixel(150, 100) & 0xff) == 128);
    menu("menuItemImageReset");
    JSlider threshold = field(tool, "m_threshold_slider");
    // With no stretch and threshold 90, red 63 at column 10 falls below the threshold and becomes
    // 0. Red 60 + 290/3 = 156 at column 290 stays.
    run(() -> threshold.setValue(90));
    until(() -> (pixel(10, 20) >> 16) == 0 && (pixel(290, 20) >> 16) > 90);
    menu("menuItemImageReset");
    until(() -> pixel(10, 20) == original);

    // manual stretch: its checks, then red 60 to 0 and 159 to (159 - 60) * 255 / 100
    menu("menuItemManualStretch");
    JTextField min = waitForStretchField();
    java.awt.Window stretch = javax.swing.SwingUtilities.getWindowAncestor(min);
    JTextField max = field(stretch, "m_max");
    run(() -> {
      min.setText("");
      max.setText("");
    });
    // Both empty fields are named in one message. A non-number minimum is then refused as invalid.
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
    // Red 159 at column 299 maps to 252.45, which rounds to 252.
    until(() -> (pixel(0, 0) >> 16) == 0 && (pixel(299, 0) >> 16) == 252);
    menu("menuItemImageReset");
    until(() -> pixel(10, 20) == original);
  }

  /** The manual stretch dialog's min field, once the dialog shows. */
  private static JTextField waitForStretchField() throws Exception {
    // Polls the open windows for up to about 20 seconds (200 tries, 100 ms apart) and matches the
    // dialog by its simple class name.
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
    // With the value pane shown, moving the pointer over the panel fills it.
    menu("menuItemShowValue");
    GeoCellValuePanel cells = field(tool, "m_GeoCellValuePanel");
    until(cells::isShowing);
    // At level 0 with the window at 0, the point (30, 8) is row 8, column 30. Its bands are 70, 44
    // and 100, printed without a decimal part because they are whole.
    run(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 30, 8, 0, false)));
    assertTrue(text(cells), text(cells).contains("Row: 8\nColumn: 30\nBand 0: 70\nBand 1: 44\nBand 2: 100"));

    int original = pixel(10, 20);
    GeoLayerMappingPanel mapping = field(tool, "m_GeoLayerMappingPanel");
    javax.swing.JComboBox<Integer>[] boxes = field(mapping, "m_boxes");
    run(() -> {
      // Band 2 as red and band 0 as blue swap the pixel's red and blue bytes. Each box change
      // redraws at once, so in between band 2 briefly shows as both red and blue.
      boxes[0].setSelectedItem(2);
      boxes[2].setSelectedItem(0);
    });
    assertEquals(((original & 0xff) << 16) | (original & 0xff00) | (original >> 16), pixel(10, 20));
    run(() -> {
      boxes[0].setSelectedItem(0);
      boxes[2].setSelectedItem(2);
    });
    assertEquals(original, pixel(10, 20));

    run(() -> {
      p.setGridColor(Color.GREEN);
      p.setGridOn(true);
    });
    // Block lines are drawn while painting, over the view and not into m_view, so the panel is
    // painted into an image to see them.
    BufferedImage shot = onEdt(() -> {
      BufferedImage im = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
      p.paint(im.getGraphics());
      return im;
    });
    // At level 0 block lines fall every 64 columns, so column 64 is green and column 63 is not.
    assertEquals(0x00ff00, shot.getRGB(64, 10) & 0xffffff);
    assertNotEquals(0x00ff00, shot.getRGB(63, 10) & 0xffffff);

    menu("menuItemShowMask");
    // The mask dialog is recognised by its slider. Layer 1 must be offered because start gave it a
    // bitmap mask.
    answer(JSlider.class, d -> {
      javax.swing.JCheckBox layer1 = null;
      for (javax.swing.JCheckBox b : checkBoxes(d))
        if (b.getText().trim().equals("layer 1"))
          layer1 = b;
      assertTrue(layer1.isEnabled());
      layer1.setSelected(true);
      find(d, AbstractButton.class, "  OK   ").doClick();
    });
    // Set mask cells map to 255 and clear ones to 0 by default, so column 10 in the left half is
    // white and column 200 is black.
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
    // A 40 x 30 PNG is shown at its own size, and the view's width tells when it has arrived.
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
    // The 24 x 16 TIFF view replaces the PNG one.
    File tif = Images.write(new File(dir, "file.tif"), "tiff", Images.image(24, 16, Color.RED));
    menu("menuItemOpenFile");
    answer(JFileChooser.class, d -> {
      JFileChooser chooser = find(d, JFileChooser.class, null);
      chooser.setSelectedFile(tif);
      chooser.approveSelection();
    });
    until(() -> Swing.<BufferedImage>field(panel(), "m_view").getWidth() == 24);
    assertEquals(0xff0000, pixel(20, 12));
    // Plain text under a .png name cannot be read as an image and gets the load error.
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
    // The first file node is selected and deleted, and exactly one file node must remain.
    select(onEdt(() -> (GeoRasterTreeNode) files.getChildAt(0)));
    menu("menuItemDeleteFromList");
    until(() -> files.getChildCount() == 1);
    // With ids shown, raster labels gain an id part, so the lookup by rdt=RDT_1:rid=1:id=1 must
    // succeed.
    menu("menuItemShowId");
    until(() -> Swing.<JMenuItem>field(tool, "menuItemShowId").isSelected());
    raster("rdt=RDT_1:rid=1:id=1");
  }

  @Test
  public void g_virtualMosaicPlacesTheTilesByTheirGeoreference() throws Exception {
    // The first attempt uses linear stretching with a non-number maximum, which reports the number
    // parse message and closes the dialog.
    select(raster("rdt=RDT_1:rid=1"));
    menu("menuItemVMosaic");
    GeoVMDialog d = waitFor(GeoVMDialog.class);
    run(() -> {
      d.tableTextField.setText("TILES");
      d.columnTextField.setText("RASTER");
      d.colorBalanceComboBox.setSelectedItem("LINEARSTRETCHING");
      d.maxValueTextField.setText("x");
    });
    click(d, "Confirm");
    assertEquals("For input string: \"x\"", answerMessage());
    menu("menuItemVMosaic");
    GeoVMDialog again = waitFor(GeoVMDialog.class);
    until(() -> again != d);
    run(() -> {
      again.tableTextField.setText("TILES");
      again.columnTextField.setText("RASTER");
      again.pointRuleComboBox.setSelectedItem("END");
    });
    click(again, "Confirm");
    JTextArea status = field(tool, "m_statusTextArea");
    // Two 100-column tiles side by side make 200 columns by 80 rows.
    until(() -> status.getText().startsWith("Virtual mosaic TILES.RASTER") && status.getText().contains("80 rows x 200 columns"));
    // Column 10 lies in tile 1 (red) and column 190 in tile 2 (blue).
    assertEquals(0xff0000, pixel(10, 10));
    assertEquals(0x0000ff, pixel(190, 70));
    javax.swing.JTabbedPane tabs = field(tool, "m_tabbedPane");
    assertTrue(onEdt(() -> tabs.indexOfComponent((java.awt.Component) field(tool, "m_GeoMetaDataPanel"))) >= 0);
    menu("menuItemZoomOut");
    until(() -> level(panel()) == 1);
    // At level 1, column 95 stands for mosaic column 95 << 1 = 190, still in the blue tile.
    assertEquals(0x0000ff, pixel(95, 35));
    menu("menuItemRefreshRaster");
    // Refreshing the raster returns to level 0.
    until(() -> level(panel()) == 0);
  }

  @Test
  public void h_importOverwritesAnExistingObject() throws Exception {
    BufferedImage im = Images.image(50, 40, Color.GREEN);
    File png = Images.write(new File(dir, "import.png"), "png", im);
    File world = new File(dir, "import.pgw");
    // 10-unit cells with the upper-left cell's centre at (5, 395). The metadata must keep these
    // six numbers.
    Files.write(world.toPath(), "10\n0\n0\n-10\n5\n395\n".getBytes());
    menu("menuItemImport");
    GeoImporterDialog d = waitFor(GeoImporterDialog.class);
    // OK with empty fields names the missing ones.
    click(d, "  OK   ");
    assertTrue(answerMessage().startsWith("Missing values for : "));
    run(() -> {
      d.m_imageTable.setText("images");
      d.m_columnName.setText("raster");
      // Raster id 3 is the empty object that start inserted, so this first import fills it without
      // a warning.
      d.m_rasterID.setText("3");
      d.m_rdtName.setText("rdt_1");
      d.m_rfileName.setText(png.getPath());
      d.m_wfileName.setText(world.getPath());
    });
    click(d, "  OK   ");
    assertTrue(answerMessage().startsWith("The GeoRaster object is loaded into DB successfully"));
    String meta = metadata(3);
    assertTrue(meta, meta.contains("rows=\"40\" columns=\"50\"") && meta.contains("worldFile=\"10.0 0.0 0.0 -10.0 5.0 395.0\""));

    // again as a GeoTIFF with blocking: the overwrite warning's Cancel keeps the object
    File tif = new File(dir, "import.tif");
    // The same image is written as a GeoTIFF through GDAL's GTiff driver.
    org.gdal.gdal.gdal.GetDriverByName("GTiff").CreateCopy(tif.getPath(), gdal.Open(png.getPath(), 0), 0, null, null);
    menu("menuItemImport");
    GeoImporterDialog d2 = waitFor(GeoImporterDialog.class);
    until(() -> d2 != d);
    run(() -> {
      d2.m_imageTable.setText("images");
      d2.m_columnName.setText("raster");
      d2.m_rasterID.setText("3");
      d2.m_rdtName.setText("rdt_1");
      d2.m_rfileName.setText(tif.getPath());
      d2.m_isGeoTiff.setSelected(true);
      d2.m_sParameter.setSelected(true);
      // The blocking is 16 columns by 8 rows by 1 band, which the metadata lists as rowBlockSize 8
      // and columnBlockSize 16.
      d2.m_blockSizeX.setText("16");
      d2.m_blockSizeY.setText("8");
      d2.m_blockSizeB.setText("1");
    });
    click(d2, "  OK   ");
    // Importing onto id 3 now warns of an overwrite, and Cancel must leave the stored metadata as
    // it was.
    answer(javax.swing.JOptionPane.class, w -> find(w, AbstractButton.class, "Cancel").doClick());
    assertEquals(meta, metadata(3));
    // closing the warning's window cancels as well
    click(d2, "  OK   ");
    answer(javax.swing.JOptionPane.class, w -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    run(() -> {});
    assertEquals(meta, metadata(3));
    click(d2, "  OK   ");
    answer(javax.swing.JOptionPane.class, w -> find(w, AbstractButton.class, "OK").doClick());
    // OK overwrites the object, which keeps the same world file and gains the new blocking.
    assertTrue(answerMessage().startsWith("The GeoRaster object is loaded into DB successfully"));
    String blocked = metadata(3);
    assertTrue(blocked, blocked.contains("rowBlockSize=\"8\" columnBlockSize=\"16\" bandBlockSize=\"1\"")
        && blocked.contains("worldFile=\"10.0 0.0 0.0 -10.0 5.0 395.0\""));
    select(raster("rdt=RDT_1:rid=3"));
    until(() -> Swing.<JTextArea>field(tool, "m_statusTextArea").getText().contains("40 rows x 50 columns x 3 bands"));
    // Cell (40, 30) of the 50 x 40 green import shows unchanged at level 0.
    assertEquals(im.getRGB(40, 30) & 0xffffff, pixel(40, 30));
  }

  private static String metadata(int id) throws Exception {
    try (java.sql.Connection c = TestDatabase.connect(port, db);
        Statement st = c.createStatement();
        java.sql.ResultSet rs = st.executeQuery("select t.raster.metadata from images t where id = " + id)) {
      rs.next();
      return rs.getString(1);
    }
  }

  @Test
  public void i_exportWritesEachFileType() throws Exception {
    select(raster("rdt=RDT_1:rid=1"));
    menu("menuItemExport");
    GeoExporterDialog d = waitFor(GeoExporterDialog.class);
    File png = new File(dir, "out.png");
    run(() -> {
      d.m_fileType.setSelectedItem("PNG");
      d.m_fileName.setText(png.getPath());
      d.m_para.doClick();
      // The X fields bound rows and the Y fields bound columns. An end X of 5 below a start X of
      // 10 is refused.
      d.m_startX.setText("10");
      d.m_startY.setText("20");
      d.m_endX.setText("5");
      d.m_endY.setText("79");
    });
    click(d, "  OK   ");
    assertEquals("Error:startX >= endX", answerMessage());
    run(() -> {
      // Rows 10-49 and columns 20-79 give an image 60 wide and 40 high. Layers 3 and 1 become its
      // two bands.
      d.m_endX.setText("49");
      d.m_lNumber.setText("3,1");
    });
    click(d, "  OK   ");
    until(() -> !d.isShowing() && png.exists());
    java.awt.image.Raster out = javax.imageio.ImageIO.read(png).getRaster();
    assertEquals(60, out.getWidth());
    assertEquals(40, out.getHeight());
    assertEquals(2, out.getNumBands());
    // Output cell column 7, row 3 is source cell column 27, row 13. Output band 0 is layer 3,
    // source band 2, and output band 1 is layer 1, source band 0.
    assertEquals(rgb.getRaster().getSample(20 + 7, 10 + 3, 2), out.getSample(7, 3, 0));
    assertEquals(rgb.getRaster().getSample(20 + 7, 10 + 3, 0), out.getSample(7, 3, 1));

    // a failed export is shown and the dialog stays; the storage fields count only while ticked
    menu("menuItemExport");
    GeoExporterDialog f = waitFor(GeoExporterDialog.class);
    File whole = new File(dir, "whole.png");
    run(() -> {
      f.m_fileType.setSelectedItem("PNG");
      f.m_fileName.setText(whole.getPath());
      f.m_para.doClick();
      // Layer 5 is beyond the raster's 3 bands, so the export fails with that message and the
      // dialog stays open.
      f.m_lNumber.setText("5");
    });
    click(f, "  OK   ");
    assertTrue(answerMessage().contains("No layer 5"));
    run(() -> {
      f.m_startX.setText("x");
      // Once m_para is clicked off, the bad start X no longer matters and all 300 columns are
      // written.
      f.m_para.doClick();
    });
    click(f, "  OK   ");
    until(() -> !f.isShowing() && whole.exists());
    assertEquals(300, javax.imageio.ImageIO.read(whole).getWidth());

    for (String type : new String[] { "TIFF", "BMP", "JPEG", "GEOTIFF" }) {
      menu("menuItemExport");
      GeoExporterDialog e = waitFor(GeoExporterDialog.class);
      File file = new File(dir, "out." + type.toLowerCase());
      File world = new File(dir, "out." + type.toLowerCase() + ".wld");
      run(() -> {
        e.m_fileType.setSelectedItem(type);
        e.m_fileName.setText(file.getPath());
        e.m_wfileName.setText(world.getPath());
        e.m_para.doClick();
        // Pyramid level 1 halves the 300 columns to 150 for each file type.
        e.m_pLevel.setText("1");
      });
      click(e, "  OK   ");
      until(() -> !e.isShowing() && file.exists());
      java.awt.image.Raster r = javax.imageio.ImageIO.read(file).getRaster();
      assertEquals(150, r.getWidth());
      // Cell (33, 21) at level 1 is compared with source cell (66, 42). JPEG is lossy, so its
      // values are not compared.
      if (!type.equals("JPEG"))
        assertEquals(rgb.getRaster().getSample(2 * 33, 2 * 21, 0), r.getSample(33, 21, 0));
    }
  }

  @Test
  public void j_etlFromTheViewerUsesAndKeepsItsConnection() throws Exception {
    File png = Images.write(new File(dir, "etl.png"), "png", Images.image(20, 10, Color.CYAN));
    File batch = new File(dir, "etl.xml");
    // A one-command batch that loads the 20 x 10 PNG into the images table as row id 9 through the
    // INSERT creation option.
    Files.write(batch.toPath(), ("<Batch><Command><Source>" + png + "</Source><Format>GEORASTER</Format>"
        + "<Target>SCOTT.IMAGES,RASTER</Target><CreationOptionList><INSERT>(ID,RASTER) VALUES"
        + " (9,sdo_geor.init('RDT_1'))</INSERT></CreationOptionList></Command></Batch>").getBytes());
    menu("menuItemETL");
    oracle.spatial.georaster.tools.etl.wizard.WizardControlPanel w = waitFor(oracle.spatial.georaster.tools.etl.wizard.WizardControlPanel.class);
    // The wizard opens at page index 2 here. Choosing to run a script moves to page 4, and the run
    // page is 5.
    until(() -> w.getCurrentPageIndex() == 2);
    run(() -> Swing.<JRadioButton>field(w.optionWizardPanel, "runButton").setSelected(true));
    click(w, "Next >");
    until(() -> w.getCurrentPageIndex() == 4);
    run(() -> {
      JTextField name = field(w.runScriptWizardPanel, "scriptFileNameTextField");
      name.setText(batch.getPath());
      // postActionEvent commits the typed name as if Enter had been pressed.
      name.postActionEvent();
    });
    click(w, "Next >");
    until(() -> w.getCurrentPageIndex() == 5);
    javax.swing.JProgressBar bar = waitFor(javax.swing.JProgressBar.class);
    // The bar reaching 100 marks the end of the batch, after which row 9's metadata must have 10
    // rows and 20 columns.
    until(() -> bar.getValue() == 100);
    assertTrue(metadata(9).contains("rows=\"10\" columns=\"20\""));
    click(w, "Finish");
    until(() -> !w.isShowing());

    // the viewer still shows its rasters; the standalone wizard keeps the saved connection
    select(raster("rdt=RDT_1:rid=2"));
    JTextArea status = field(tool, "m_statusTextArea");
    until(() -> status.getText().contains("200 rows x 300 columns x 1 bands"));
    BatchLoaderApp standalone = new BatchLoaderApp();
    // A new standalone loader reads the port back from the saved properties.
    assertEquals(port, standalone.properties.getProperty(BatchLoaderApp.PORT_NUMBER));
  }

  private static oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard openWizard(String label) throws Exception {
    JMenuItem item = sqlItem(label);
    javax.swing.SwingUtilities.invokeLater(item::doClick);
    oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard w = waitFor(oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard.class);
    // The wizard counts as ready once it shows and its parameter pages are built.
    until(() -> w.isShowing() && !w.parameterTab.isEmpty());
    return w;
  }

  /** Next to the code page, then to the result page; returns the code and the result. */
  private static String[] runWizard(oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard w) throws Exception {
    int pages = onEdt(() -> w.getComponentCount());
    click(w, "Next >");
    oracle.spatial.georaster.tools.sqlw.wizard.CodePage code = waitFor(oracle.spatial.georaster.tools.sqlw.wizard.CodePage.class);
    javax.swing.JTextArea codeText = field(code, "textArea");
    until(() -> !codeText.getText().isEmpty());
    String sql = onEdt(codeText::getText);
    click(w, "Next >");
    oracle.spatial.georaster.tools.sqlw.wizard.ResultPage result = waitFor(oracle.spatial.georaster.tools.sqlw.wizard.ResultPage.class);
    // The result is read once it shows a statement end or a prompt, after a short pause so the
    // rest of the output can arrive.
    until(() -> result.textArea.getText().contains(";") || result.textArea.getText().contains("SQL>"));
    Thread.sleep(300);
    String out = onEdt(result.textArea::getText);
    click(w, "Finish");
    until(() -> !w.isShowing());
    return new String[] { sql, out };
  }

  private static int count(String sql) throws Exception {
    try (java.sql.Connection c = TestDatabase.connect(port, db); Statement st = c.createStatement();
        java.sql.ResultSet rs = st.executeQuery(sql)) {
      rs.next();
      return rs.getInt(1);
    }
  }

  @Test
  public void k_sqlWizardsCreateInsertMaskAndDelete() throws Exception {
    // create a table: the choice shows the column definitions and picks the other code version
    oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard w = openWizard("Create Raster Table");
    // The table is PHOTOS with raster data table PHOTO_RDT. The column definitions stay hidden
    // until the second choice of extra is picked.
    run(() -> Swing.<JTextField>field(w.parameterTab.get("table"), "jTextField1").setText("PHOTOS"));
    run(() -> Swing.<JTextField>field(w.parameterTab.get("rdt"), "jTextField1").setText("PHOTO_RDT"));
    assertFalse(onEdt(w.parameterTab.get("columns")::isVisible));
    run(() -> Swing.<javax.swing.JComboBox<?>>field(w.parameterTab.get("extra"), "jComboBox1").setSelectedIndex(1));
    assertTrue(onEdt(w.parameterTab.get("columns")::isVisible));
    String[] created = runWizard(w);
    assertTrue(created[0], created[0].contains("create table PHOTOS (id number primary key, name varchar2(64), raster sdo_georaster);")
        && created[0].contains("comment on table PHOTOS is 'blocking=TRUE, blocksize=512';"));
    assertFalse(created[1], created[1].contains("Error") || created[1].contains("error"));
    // The new table has exactly one SDO_GEORASTER column.
    assertEquals(1, count("select count(*) from all_tab_columns where table_name = 'PHOTOS' and data_type = 'SDO_GEORASTER'"));

    // insert an empty object with the raster picker: its required-value check, then the values
    oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard insert = openWizard("Insert Raster Object");
    String tooLong = "x".repeat(65);
    // Three tries. An empty ID is refused as required, a 65-character name is too long for the
    // varchar2(64) column, and the third, id 70, is accepted.
    for (String[] row : new String[][] { { "", "first" }, { "7", tooLong }, { "70", "US$1" } }) {
      click(insert.parameterTab.get("target"), "...");
      answer(javax.swing.JList.class, d -> {
        javax.swing.JList<?> tables = field(d, "tableList");
        for (int i = 0; i < tables.getModel().getSize(); i++)
          if ("PHOTOS".equals(tables.getModel().getElementAt(i)))
            tables.setSelectedIndex(i);
        java.util.ArrayList<java.util.ArrayList<Object>> values = field(d, "valuesTableData");
        for (java.util.ArrayList<Object> v : values)
          v.set(1, v.get(0).equals("ID") ? row[0] : v.get(0).equals("NAME") ? row[1] : "sdo_geor.init('PHOTO_RDT')");
        find(d, AbstractButton.class, "Confirm").doClick();
      });
      if (row[0].isEmpty())
        assertEquals("A value is required for column ID.", answerMessage());
      else if (row[1] == tooLong)
        assertEquals("The value " + tooLong + " is too large for column NAME.", answerMessage());
    }
    String[] inserted = runWizard(insert);
    // The name must appear quoted exactly as typed, dollar sign included.
    assertTrue(inserted[0], inserted[0].contains("values (") && inserted[0].contains("sdo_geor.init('PHOTO_RDT')")
        && inserted[0].contains("'US$1'"));
    assertEquals(1, count("select count(*) from all_sdo_geor_sysdata where table_name = 'PHOTOS'"));

    // a bitmap mask from raster 2 on layer 2 of raster 1, by a PL/SQL block
    oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard mask = openWizard("Set Bitmap Mask");
    run(() -> {
      // Rasters are named as raster data table and id. Raster 2's cells become raster 1's mask on
      // layer 2.
      Swing.<JTextField>field(mask.parameterTab.get("raster"), "parameterTextField").setText("RDT_1:1");
      Swing.<JTextField>field(mask.parameterTab.get("mask"), "parameterTextField").setText("RDT_1:2");
      Swing.<JTextField>field(mask.parameterTab.get("layer"), "jTextField1").setText("2");
    });
    String[] masked = runWizard(mask);
    // The generated code is a declare block that reads the mask raster by its raster data table
    // and id.
    assertTrue(masked[0], masked[0].startsWith("declare") && masked[0].contains("where t.raster.RasterDataTable = 'RDT_1' and t.raster.RasterId = 2;"));
    assertTrue(masked[1], masked[1].contains("PL/SQL successfully completed."));
    assertTrue(metadata(1).contains("<bitmapMask layer=\"2\"/>"));

    // delete all of PHOTOS with the picker's Select all
    oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard delete = openWizard("Delete Raster Objects");
    click(delete.parameterTab.get("rasters"), "...");
    answer(javax.swing.JList.class, d -> {
      // Only one schema is offered.
      assertEquals(1, Swing.<javax.swing.JComboBox<?>>field(d, "schemasComboBox").getItemCount());
      javax.swing.JList<?> tables = field(d, "tableList");
      // By raster data table, RDT_1's first raster id is 1. By georaster table, PHOTOS shows the
      // id 70 inserted above.
      Swing.<JRadioButton>field(d, "rasterDataTableRadioButton").doClick();
      for (int i = 0; i < tables.getModel().getSize(); i++)
        if ("RDT_1".equals(tables.getModel().getElementAt(i)))
          tables.setSelectedIndex(i);
      assertEquals("1", String.valueOf(Swing.<javax.swing.JList<?>>field(d, "rasterIdsList").getModel().getElementAt(0)));
      Swing.<JRadioButton>field(d, "georasterTableRadioButton").doClick();
      for (int i = 0; i < tables.getModel().getSize(); i++)
        if ("PHOTOS".equals(tables.getModel().getElementAt(i)))
          tables.setSelectedIndex(i);
      assertEquals("70", String.valueOf(Swing.<JTable>field(d, "contentTable").getValueAt(0, 0)));
      find(d, AbstractButton.class, "Select all").doClick();
      find(d, AbstractButton.class, "Confirm").doClick();
    });
    String[] deleted = runWizard(delete);
    // Select all over the whole table becomes a delete of every row that has a raster.
    assertTrue(deleted[0], deleted[0].contains("delete from PHOTOS where RASTER is not null;"));
    assertEquals(0, count("select count(*) from photos"));

    // Select all on an empty table, then a raster data table confirmed with no raster id picked
    oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard again = openWizard("Delete Raster Objects");
    click(again.parameterTab.get("rasters"), "...");
    answer(javax.swing.JList.class, d -> {
      javax.swing.JList<?> tables = field(d, "tableList");
      for (int i = 0; i < tables.getModel().getSize(); i++)
        if ("PHOTOS".equals(tables.getModel().getElementAt(i)))
          tables.setSelectedIndex(i);
      find(d, AbstractButton.class, "Select all").doClick();
      Swing.<JRadioButton>field(d, "rasterDataTableRadioButton").doClick();
      for (int i = 0; i < tables.getModel().getSize(); i++)
        if ("RDT_1".equals(tables.getModel().getElementAt(i)))
          tables.setSelectedIndex(i);
      find(d, AbstractButton.class, "Confirm").doClick();
    });
    // With no raster id picked, the field holds the table name followed by two empty parts.
    assertEquals("RDT_1::", onEdt(() -> Swing.<JTextField>field(again.parameterTab.get("rasters"), "parameterTextField").getText()));
    click(again, "Cancel");
    until(() -> !again.isShowing());
  }

  @Test
  public void l_aUserWizardFromTheWorkingDirectoryRuns() throws Exception {
    try (java.sql.Connection c = TestDatabase.connect(port, db); Statement st = c.createStatement()) {
      // Adds block row 9 with no rectangle, so the output has a "9 null" line as well as block 0's
      // rectangle from (0, 0) to (63, 63), the first 64 x 64 block.
      st.execute("insert into rdt_1 (rasterid, pyramidlevel, rowblocknumber) values (1, 0, 9)");
      oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard w = openWizard("Block Rectangles");
      String[] out = runWizard(w);
      assertTrue(out[1], out[1].contains("\n9 null"));
      assertTrue(out[1], out[1].contains("0 SDO_GEOMETRY(2003, null, null, SDO_ELEM_INFO_ARRAY(1, 1003, 3),"
          + " SDO_ORDINATE_ARRAY(0.0, 0.0, 63.0, 63.0))"));
    } finally {
      // The wizard file is removed even when an assertion fails, so it does not stay in the
      // working directory.
      USER_WIZARD.delete();
    }
  }
}
