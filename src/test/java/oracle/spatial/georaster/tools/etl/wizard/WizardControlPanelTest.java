/*
 * Drives the standalone ETL wizard end to end through its own Swing windows. Each test starts the
 * program's main on a daemon thread and passes the welcome page and the connection page, including
 * its error messages, to reach the option page. It then follows one path: writing, running and
 * reopening a load batch file, running an existing batch file, or building and running an
 * extraction batch. Pages are tracked by index: 1 is connection, 2 options, 3 the script editor, 4
 * the run page and 5 progress. Private panel fields are reached by reflection to feed and check
 * the panels' data.
 */
package oracle.spatial.georaster.tools.etl.wizard;

import static oracle.spatial.georaster.tools.Swing.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.spatial.georaster.tools.Images;
import oracle.spatial.georaster.tools.Swing;
import oracle.spatial.georaster.tools.TestDatabase;
import oracle.spatial.georaster.tools.etl.GeoRasterETL;
import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;
import oracle.spatial.georaster.tools.etl.core.GeorConnection;
import oracle.spatial.georaster.tools.etl.utilities.DescriptionFileHandler;

public class WizardControlPanelTest {
  private WizardControlPanel wizard;

  /** Starts the standalone wizard as its main does, and waits for it. */
  private WizardControlPanel start() throws Exception {
    new File(System.getProperty("user.home")).mkdirs();
    // Deletes the saved properties so that settings written by an earlier test, such as
    // SKIP_WELCOME, don't carry over into this one.
    new File(BatchLoaderApp.PROP_FOLDE_PATH + BatchLoaderApp.PROP_FILE_NAME).delete();
    // main runs on its own daemon thread so the test thread is free to drive the windows, and a
    // thread left in main doesn't hold the JVM open.
    Thread t = new Thread(() -> GeoRasterETL.main(new String[0]));
    t.setDaemon(true);
    t.start();
    // waitFor polls the showing windows for up to 20 seconds.
    wizard = waitFor(WizardControlPanel.class);
    return wizard;
  }

  @After
  public void close() throws Exception {
    // Cancel would end the JVM (standalone mode): close the dialog instead.
    if (wizard != null)
      run(() -> ((WizardDialog) javax.swing.SwingUtilities.getWindowAncestor(wizard)).dispose());
  }

  /**
   * The click is queued with invokeLater and the page index is then polled. A page that refuses to
   * move fails after 20 seconds.
   */
  private void next(int expectedPage) throws Exception {
    click(wizard, "Next >");
    until(() -> wizard.getCurrentPageIndex() == expectedPage);
  }

  /** Welcome, connection page with its errors, option page, in order. */
  private String connect(String db) throws Exception {
    String port = TestDatabase.port();
    // Creates the database with scott/tiger before the wizard connects, so the later attempt with
    // the password wrong is a real refusal.
    new GeorConnection("localhost", port, db, "scott", "tiger", null).close();
    start();
    // Ticks the welcome page's check box. The load test later finds it saved as SKIP_WELCOME=true.
    run(() -> find(wizard, javax.swing.JCheckBox.class, null).setSelected(true));
    next(1);
    ConnectionWizardPanel c = wizard.connectionWizardPanel;
    // The password field is private, so it is read by reflection.
    JTextField password = field(c, "userPasswordField");
    run(() -> {
      c.hostNameField.setText("localhost");
      c.portNumberField.setText(port);
      c.databaseNameField.setText(db);
      // With the user and password emptied, Next must be refused with a missing-values message.
      c.userNameField.setText("");
      password.setText("");
    });
    click(wizard, "Next >");
    // click has already returned, so answerMessage can wait for the modal dialog, read its text
    // and press its first button.
    assertTrue(answerMessage().contains("Missing values"));
    run(() -> {
      c.userNameField.setText("scott");
      password.setText("wrong");
    });
    click(wizard, "Next >");
    assertEquals("Cannot connect to the database.", answerMessage());
    // A failed connection keeps the wizard on page 1.
    assertEquals(1, (int) onEdt(() -> wizard.getCurrentPageIndex()));
    run(() -> password.setText("tiger"));
    next(2);
    return port;
  }

  /**
   * Answers the next modal dialog that holds a file chooser. A multi-selection chooser gets all
   * the given files, and a single-selection one gets only the first.
   */
  private static void choose(File... files) throws Exception {
    answer(JFileChooser.class, d -> {
      JFileChooser chooser = find(d, JFileChooser.class, null);
      if (chooser.isMultiSelectionEnabled())
        chooser.setSelectedFiles(files);
      else
        chooser.setSelectedFile(files[0]);
      chooser.approveSelection();
    });
  }

  @Test
  public void loadPageWritesRunsAndReopensABatchFile() throws Exception {
    String db = TestDatabase.newDatabase();
    File dir = Files.createTempDirectory("etl").toFile();
    // Sources for the load: an 8 by 6 PNG, a two-page TIFF (8 by 6, then 4 by 3), and a directory
    // with one more PNG.
    File png = Images.write(new File(dir, "a.png"), "png", Images.image(8, 6, Color.RED));
    File tif = Images.write(new File(dir, "pages.tif"), "tiff", Images.image(8, 6, Color.RED),
        Images.image(4, 3, Color.BLUE));
    File sub = new File(dir, "more");
    sub.mkdir();
    Images.write(new File(sub, "c.png"), "png", Images.image(5, 5, Color.GREEN));
    String port = connect(db);
    // The tables are created through a separate connection after the wizard has connected to the
    // same database.
    try (Statement st = TestDatabase.connect(port, db).createStatement()) {
      st.execute("create table images (id number not null, name varchar2(32), raster sdo_georaster)");
      st.execute("create table rdt_1 (rasterid number, pyramidlevel number, bandblocknumber number,"
          + " rowblocknumber number, columnblocknumber number, blockmbr sdo_geometry, rasterblock blob)");
    }
    Properties saved = new Properties();
    saved.load(new FileInputStream(BatchLoaderApp.PROP_FOLDE_PATH + BatchLoaderApp.PROP_FILE_NAME));
    assertEquals("true", saved.getProperty("SKIP_WELCOME"));

    // The option page is left at its default, and the editor title shows that this is the loading
    // batch.
    next(3);
    ScriptEditorWizardPanel editor = wizard.scriptEditorWizardPanel;
    assertEquals("Editing Batch File - Loading raster", onEdt(() -> find(wizard.scriptEditorWizardPage, javax.swing.JLabel.class, null).getText()));
    File batch = new File(dir, "load.xml");
    JComboBox<?> batchMenu = field(editor, "scriptFileComboBox");
    // The selection is queued with invokeLater inside run, so the file chooser it opens doesn't
    // block run on the event thread and choose can answer it.
    run(() -> javax.swing.SwingUtilities.invokeLater(() -> batchMenu.setSelectedIndex(1)));
    choose(batch);
    // The editor shows the chosen batch file by its canonical path.
    until(() -> editor.batchFileNameTextField.getText().equals(batch.getCanonicalPath()));

    // two files, the TIFF's second page chosen for every file
    run(() -> javax.swing.SwingUtilities.invokeLater(() -> editor.rasterFileComboBox.setSelectedIndex(1)));
    // Choosing the TIFF opens a page list. Page index 1 is picked, the radio button applies the
    // choice to every file, and OK closes the list. The stored source then ends in :2.
    choose(png, tif);
    answer(JList.class, d -> {
      find(d, JList.class, null).setSelectedIndex(1);
      find(d, JRadioButton.class, null).setSelected(true);
      find(d, javax.swing.JButton.class, "OK").doClick();
    });
    // Menu index 2 takes a directory, whose PNG becomes the third file row.
    run(() -> javax.swing.SwingUtilities.invokeLater(() -> editor.rasterFileComboBox.setSelectedIndex(2)));
    choose(sub);
    ArrayList<ArrayList<Object>> files = field(editor, "selectedFilesData");
    until(() -> files.size() == 3);
    // Column 1 of a file row holds the GDAL source name.
    assertEquals("GTIFF_DIR:" + tif.getPath() + ":2", files.get(1).get(1));

    // table, column and insert values with tokens, applied to all three files
    JComboBox<String> tables = field(editor, "tableComboBox");
    // Table and column menus are private, so they are read by reflection.
    JComboBox<String> columns = field(editor, "columnComboBox");
    run(() -> tables.setSelectedItem("IMAGES"));
    run(() -> columns.setSelectedItem("RASTER"));
    ArrayList<ArrayList<Object>> values = field(editor, "valuesTableData");
    // The values table has one row for each column of IMAGES: ID, NAME and RASTER.
    assertEquals(3, values.size());
    run(() -> {
      // Column 2 holds the insert value. The batch checks below show %10% turning into 10 and
      // %FILENAME% into the quoted file name, 'a.png' for the first file.
      values.get(0).set(2, "%10%");
      values.get(1).set(2, "%FILENAME%");
      values.get(2).set(2, "sdo_geor.init('RDT_1')");
    });
    ArrayList<ArrayList<Object>> options = field(editor, "createOptionsData");
    run(() -> {
      for (ArrayList<Object> o : options)
        if (o.get(0).equals("BLOCKBSIZE"))
          o.set(1, "1");
    });
    click(editor, "Select All");
    click(editor, "Apply");
    // The test takes the check cell of the last row turning away from TRUE as the sign that Apply
    // has gone through all three rows.
    until(() -> !Boolean.TRUE.equals(files.get(2).get(0)));

    // Next from the editor asks where to save the batch file before page 4 is shown.
    click(wizard, "Next >");
    choose(batch);
    until(() -> wizard.getCurrentPageIndex() == 4);
    // Each parsed command holds source, format and target, followed by KEY=value options.
    Vector<String[]> commands = new DescriptionFileHandler(null, batch.getPath()).parse();
    assertEquals(3, commands.size());
    String[] first = commands.get(0);
    assertArrayEquals(new String[] { png.getPath(), "GEORASTER", "SCOTT.IMAGES,RASTER" },
        java.util.Arrays.copyOf(first, 3));
    java.util.List<String> firstOptions = java.util.Arrays.asList(first).subList(3, first.length);
    assertTrue(firstOptions.contains("BLOCKBSIZE=1"));
    assertTrue(firstOptions.contains("BLOCKXSIZE=512"));
    String insert = firstOptions.stream().filter(o -> o.startsWith("INSERT=")).findFirst().get();
    assertTrue(insert, insert.contains("10") && insert.contains("'a.png'") && insert.contains("sdo_geor.init('RDT_1')"));
    // The third command keeps its options in the same order, and its insert carries its own file
    // name.
    assertTrue(commands.get(2)[3 + firstOptions.indexOf(insert)].contains("'c.png'"));

    // run it: three new raster objects
    next(5);
    javax.swing.JProgressBar bar = waitFor(javax.swing.JProgressBar.class);
    // A bar value of 100 means all three commands have run.
    until(() -> bar.getValue() == 100);
    try (Statement st = TestDatabase.connect(port, db).createStatement();
        java.sql.ResultSet rs = st.executeQuery("select count(*) from all_sdo_geor_sysdata where table_name = 'IMAGES'")) {
      rs.next();
      assertEquals(3, rs.getInt(1));
    }

    // back to the editor: reopening the file gives the same rows
    ArrayList<Object> before = new ArrayList<Object>(files);
    click(wizard, "< Back");
    until(() -> wizard.getCurrentPageIndex() == 4);
    click(wizard, "< Back");
    until(() -> wizard.getCurrentPageIndex() == 3);
    run(() -> {
      // postActionEvent acts like pressing Enter in the field and reloads the batch file.
      editor.batchFileNameTextField.setText(batch.getPath());
      editor.batchFileNameTextField.postActionEvent();
    });
    assertEquals(before, files);

    // Save As onto another existing file asks first
    File other = new File(dir, "other.xml");
    Files.write(other.toPath(), "<Batch/>".getBytes());
    // Menu index 4 is Save As. Answering No to the overwrite question must leave the other file
    // untouched.
    run(() -> javax.swing.SwingUtilities.invokeLater(() -> batchMenu.setSelectedIndex(4)));
    choose(other);
    answer(javax.swing.JOptionPane.class, d -> find(d, javax.swing.AbstractButton.class, "No").doClick());
    assertEquals("<Batch/>", new String(Files.readAllBytes(other.toPath())));

    // a bare file name is taken in the working directory
    run(() -> {
      editor.batchFileNameTextField.setText("bare.xml");
      editor.batchFileNameTextField.postActionEvent();
    });
    // For a name without a directory, the working directory is recorded as the last batch folder.
    assertEquals(System.getProperty("user.dir"), Swing.<BatchLoaderApp>field(editor, "application").lastBatchFilePath);
  }

  @Test
  public void executePageRunsABatchFile() throws Exception {
    File dir = Files.createTempDirectory("run").toFile();
    File png = Images.write(new File(dir, "in.png"), "png", Images.image(40, 30, Color.RED));
    File tif = new File(dir, "out.tif");
    File batch = new File(dir, "run.xml");
    // A single command converts the PNG to an LZW-compressed GTiff, with no database involved.
    Files.write(batch.toPath(), ("<Batch><Command><Source>" + png + "</Source><Format>GTiff</Format><Target>"
        + tif + "</Target><CreationOptionList><COMPRESS>LZW</COMPRESS></CreationOptionList></Command></Batch>")
        .getBytes());
    connect(TestDatabase.newDatabase());
    OptionWizardPanel option = wizard.optionWizardPanel;
    // Chooses running a batch file, so the next page is the run page at index 4.
    run(() -> Swing.<JRadioButton>field(option, "runButton").setSelected(true));
    next(4);
    RunScriptWizardPanel runPage = wizard.runScriptWizardPanel;
    click(wizard, "Next >");
    // Next with no file named is refused with this message.
    assertEquals("No item selected.", answerMessage());
    run(() -> {
      JTextField name = field(runPage, "scriptFileNameTextField");
      name.setText(batch.getPath());
      // Entering the path loads the batch file, which Next then accepts.
      name.postActionEvent();
    });
    next(5);
    javax.swing.JProgressBar bar = waitFor(javax.swing.JProgressBar.class);
    until(() -> bar.getValue() == 100);
    // The 40-pixel width shows the TIFF was written from the source PNG.
    assertEquals(40, javax.imageio.ImageIO.read(tif).getWidth());
    String log = new String(Files.readAllBytes(new File(wizard.runScriptWizardPanel.application.getLogger()
        .getLogFileName()).toPath()));
    // The log records each executed command together with the batch file's path.
    assertTrue(log, log.contains("Command 1 on (" + batch.getPath() + ") executed"));
  }

  @Test
  public void extractPageWritesTheSelectedRasters() throws Exception {
    String db = TestDatabase.newDatabase();
    File dir = Files.createTempDirectory("extract").toFile();
    // 12 by 9 and 7 by 5 images. Their white corners are 6 by 4 and 3 by 2.
    java.awt.image.BufferedImage[] images = { Images.image(12, 9, Color.RED), Images.image(7, 5, Color.BLUE) };
    String port = connect(db);
    try (Statement st = TestDatabase.connect(port, db).createStatement()) {
      st.execute("create table images (id number, raster sdo_georaster)");
      st.execute("create table rdt_1 (rasterid number, pyramidlevel number, bandblocknumber number,"
          + " rowblocknumber number, columnblocknumber number, blockmbr sdo_geometry, rasterblock blob)");
    }
    for (int i = 0; i < 2; i++) {
      // Loads each image straight through the GDAL GEORASTER driver. The INSERT option gives the
      // rows ids 1 and 2.
      org.gdal.gdal.Dataset in = org.gdal.gdal.gdal.Open(Images.write(new File(dir, i + ".png"), "png", images[i]).getPath(), 0);
      Vector<String> insert = new Vector<String>();
      insert.add("INSERT=(ID,RASTER) VALUES (" + (i + 1) + ",sdo_geor.init('RDT_1'))");
      assertTrue(org.gdal.gdal.gdal.GetDriverByName("GEORASTER").CreateCopy(
          wizard.runScriptWizardPanel.application.getGDALConnectionString() + ",SCOTT.IMAGES,RASTER", in, 0, insert, null) != null);
    }
    run(() -> {
      // doClick fires the radio button's listeners, so the wizard switches to extraction before
      // PNG is chosen as the output format.
      Swing.<JRadioButton>field(wizard.optionWizardPanel, "extractButton").doClick();
      wizard.optionWizardPanel.formatsComboBox.setSelectedItem("PNG");
    });
    next(3);
    ScriptEditorWizardPanel editor = wizard.scriptEditorWizardPanel;
    click(editor, "Select");
    // The %1% in the output name is replaced per raster. The files read at the end are out_1 and
    // out_2, then copy_1 and copy_2.
    choose(new File(dir, "out_%1%.png"));
    JComboBox<String> tables = field(editor, "tableComboBox");
    JComboBox<String> wheres = field(editor, "whereComboBox");
    run(() -> tables.setSelectedItem("IMAGES"));
    // The doubled = makes the query fail, which is reported in a message dialog.
    run(() -> wheres.setSelectedItem("T.RASTER.rasterid = = 1"));
    click(editor, "Apply");
    assertTrue(answerMessage().startsWith("The query failed."));
    click(editor, "Select All");
    run(() -> wheres.setSelectedItem("T.RASTER.rasterid = 99"));
    click(editor, "Apply");
    // A valid query with no matching rows gives its own message.
    assertTrue(answerMessage().startsWith("No record found."));
    ArrayList<ArrayList<Object>> files = field(editor, "selectedFilesData");
    click(editor, "Select");
    choose(new File(dir, "copy_%1%.png"));
    until(() -> files.size() == 2);
    click(editor, "Select All");
    run(() -> wheres.setSelectedItem("T.RASTER.rasterid < 3"));
    click(editor, "Apply");
    // Raster ids 1 and 2 are both under 3.
    until(() -> files.size() == 4);
    click(wizard, "Next >");
    // Saves the extraction batch before moving on to the run page.
    choose(new File(dir, "extract.xml"));
    until(() -> wizard.getCurrentPageIndex() == 4);
    next(5);
    javax.swing.JProgressBar bar = waitFor(javax.swing.JProgressBar.class);
    until(() -> bar.getValue() == 100);
    // i below 2 reads the out_ files and 2 or more reads the copy_ files. i % 2 + 1 is the raster
    // id, so i = 3 reads copy_2.png and checks it against the blue 7 by 5 image.
    for (int i = 0; i < 4; i++) {
      java.awt.image.Raster out = javax.imageio.ImageIO.read(new File(dir, (i < 2 ? "out_" : "copy_") + (i % 2 + 1) + ".png")).getRaster();
      assertEquals(images[i % 2].getWidth(), out.getWidth());
      assertEquals(images[i % 2].getRaster().getSample(0, 0, 0), out.getSample(0, 0, 0));
      // (6,4) lies outside the white corner of both images, so it checks the colour, while (0,0)
      // checks the white corner.
      assertEquals(images[i % 2].getRaster().getSample(6, 4, 2), out.getSample(6, 4, 2));
    }
  }
}
