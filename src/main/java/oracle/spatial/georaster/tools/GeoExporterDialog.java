/*
 * Modal Swing dialog that exports one GeoRaster object from the database to an image file,
 * optionally with a georeferencing file and crop, pyramid and layer options. The first constructor
 * stores the table, column, raster id and raster data table in static fields, and init then builds
 * three panels: file choice, storage parameters, and OK/Cancel. The Browse buttons fill the path
 * fields through actionPerformed. On OK, checkForNullValues validates the input,
 * getStorageParameter turns the fields into an option string, the raster is fetched with a query
 * on rasterid and rasterdatatable, and GeoRasterAdapter.exportFromDB writes the files before the
 * dialog closes.
 */
package oracle.spatial.georaster.tools;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.georaster.GeoRasterException;
import oracle.spatial.georaster.rasterio.GeoRasterAdapter;
import oracle.spatial.georaster.tools.messages.Messages;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/**
 * Acts as its own listener for the two Browse buttons, while OK, Cancel and the checkbox use
 * anonymous listeners.
 */
public class GeoExporterDialog extends JDialog implements ActionListener {

  /**
   * The connection and raster identity are static, so all instances share them. The second
   * constructor sets none of them and relies on the values that a previous call of the first
   * constructor left behind.
   */
  private static Connection conn;
  private static String m_columnName;
  private static String m_schema;
  private static String m_tableName;
  private static String m_rasterID;
  private static String m_rdt;

  /**
   * The chosen item is passed as the output format name to exportFromDB.
   */
  JComboBox m_fileType = new JComboBox();
  JTextField m_fileName = new JTextField();
  JButton m_browse = new JButton();

  /**
   * Georeferencing file format and path; both are sent as null when the path is left blank.
   */
  JComboBox m_wfileType = new JComboBox();
  JTextField m_wfileName = new JTextField();
  JButton m_wbrowse = new JButton();

  /**
   * Crop bounds default to "0", which getStorageParameter treats as no crop. m_startX sits under
   * the StartRow label and m_startY under StartColumn.
   */
  JTextField m_startX = new JTextField("0");
  JTextField m_startY = new JTextField("0");
  JTextField m_endX = new JTextField("0");
  JTextField m_endY = new JTextField("0");
  /**
   * Blank by default, which means the option is left out of the storage string.
   */
  JTextField m_pLevel = new JTextField("");
  JTextField m_lNumber = new JTextField("");
  /**
   * Checkbox that enables the six storage fields; when it is unchecked, checkForNullValues skips
   * validating them.
   */
  JRadioButton m_para = new JRadioButton();

  /**
   * Last directory picked in either file chooser, kept across dialogs because it is static; null
   * starts the chooser in its default directory.
   */
  static String m_currentDir = null;

  /**
   * Becomes true only when OK reaches the end of okButton_actionPerformed; it stays false after
   * Cancel, a failed validation, a missing raster row or a failed export.
   */
  boolean m_ret = false;

  /**
   * Stores the target raster that okButton_actionPerformed later queries, then builds the UI.
   */
  public GeoExporterDialog(JFrame parent, String columnName,
                           String schema, String tableName,
                           String rasterID, String rdt, Connection connection)
                           throws HeadlessException {
    m_columnName = columnName;
    m_schema = schema;
    m_tableName = tableName;
    m_rasterID = rasterID;
    m_rdt = rdt;
    conn = connection;

    init(parent);
  }

  /**
   * Builds the UI with the storage section already enabled and filled. For example, sy=10, sx=20,
   * ey=100, ex=200, p=1 gives StartRow 20, StartColumn 10, EndRow 200, EndColumn 100 and
   * PyramidLevel 1. Layer numbers stay blank.
   */
  public GeoExporterDialog(JFrame parent, int sy, int sx, int ey, int ex,
                           int p)
      throws HeadlessException {
    // init must run first because it unchecks the box and disables these fields; the lines below
    // then override that state.
    init(parent);

    m_para.setSelected(true);
    m_startX.setEnabled(true);
    m_startY.setEnabled(true);
    m_endX.setEnabled(true);
    m_endY.setEnabled(true);
    m_pLevel.setEnabled(true);
    m_lNumber.setEnabled(true);

    m_startX.setText(new Integer(sx).toString());
    m_startY.setText(new Integer(sy).toString());
    m_endX.setText(new Integer(ex).toString());
    m_endY.setText(new Integer(ey).toString());
    m_pLevel.setText(new Integer(p).toString());
  }

  /**
   * Lays out a 500 by 300 dialog: the file panel in the north, the storage panel in the centre and
   * the buttons in the south. parent must not be null, because its location places the dialog 150
   * pixels right of and below it.
   */
  private void init(JFrame parent) {
    setModal(true);
    setTitle("Export to a file");
    setSize(500, 300);
    setResizable(false);

    JPanel mainPanel = new JPanel(new BorderLayout());
    JPanel fileInfoPanel = new JPanel(new GridBagLayout());
    fileInfoPanel.setBorder(new EmptyBorder(6, 6, 0, 6));
    mainPanel.add(fileInfoPanel, BorderLayout.NORTH);

    // Each row puts a two-column label at grid x 0 and its control from x 2. The control's weightx
    // of 1 lets it take the spare width.
    JLabel l = new JLabel("File type:");
    fileInfoPanel.add(l, new GridBagConstraints(0, 0, 2, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    m_fileType.addItem("TIFF");
    m_fileType.addItem("JPEG");
    m_fileType.addItem("PNG");
    m_fileType.addItem("BMP");
    m_fileType.addItem("GEOTIFF");
    fileInfoPanel.add(m_fileType,
                      new GridBagConstraints(2, 0, 6, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l.setDisplayedMnemonic('f');
    l.setLabelFor(m_fileType);

    l = new JLabel("File name:");
    fileInfoPanel.add(l, new GridBagConstraints(0, 1, 2, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    m_fileName.setText("");
    // Spans only five columns so the Browse button fits in column 7 of the same row.
    fileInfoPanel.add(m_fileName,
                      new GridBagConstraints(2, 1, 5, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));
    l.setDisplayedMnemonic('i');
    l.setLabelFor(m_fileName);

    m_browse.setMnemonic('B');
    m_browse.setText("Browse");
    fileInfoPanel.add(m_browse,
                      new GridBagConstraints(7, 1, 1, 1, 0, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l = new JLabel("GeoRef file format:");
    fileInfoPanel.add(l, new GridBagConstraints(0, 2, 2, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    m_wfileType.addItem("WORLDFILE");
    m_wfileType.addItem("DGRPC");
    fileInfoPanel.add(m_wfileType,
                      new GridBagConstraints(2, 2, 6, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l.setDisplayedMnemonic('w');
    l.setLabelFor(m_wfileType);

    l = new JLabel("GeoRef file name: ");
    fileInfoPanel.add(l, new GridBagConstraints(0, 3, 2, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    fileInfoPanel.add(m_wfileName,
                      new GridBagConstraints(2, 3, 5, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l.setDisplayedMnemonic('o');
    l.setLabelFor(m_wfileName);

    fileInfoPanel.add(m_wbrowse,
                      new GridBagConstraints(7, 3, 1, 1, 0, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    m_wbrowse.setMnemonic('r');
    m_wbrowse.setText("Browse");

    fileInfoPanel.setBounds(6,6,6,6);
    fileInfoPanel.setBorder(BorderFactory.createRaisedBevelBorder());

    JPanel locationPanel = new JPanel(new GridBagLayout());
    locationPanel.setBorder(BorderFactory.createRaisedBevelBorder());

    m_para.setText("Storage parameters");
    m_para.setMnemonic('t');

    locationPanel.add(m_para,
                      new GridBagConstraints(0, 0, 4, 1, 0, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 6, 3, 3), 0, 0));

    // Enables or disables all six storage fields together, following the checkbox state.
    m_para.addActionListener(new ActionListener() {
                               public void actionPerformed(ActionEvent e) {
                                 if (m_para.isSelected()) {
                                   m_startX.setEnabled(true);
                                   m_startY.setEnabled(true);
                                   m_endX.setEnabled(true);
                                   m_endY.setEnabled(true);
                                   m_pLevel.setEnabled(true);
                                   m_lNumber.setEnabled(true);
                                 } else {
                                   m_startX.setEnabled(false);
                                   m_startY.setEnabled(false);
                                   m_endX.setEnabled(false);
                                   m_endY.setEnabled(false);
                                   m_pLevel.setEnabled(false);
                                   m_lNumber.setEnabled(false);
                                 }
                               }
                             });
    // Starting state is unchecked with the fields disabled, which matches what the listener above
    // sets for an unchecked box.
    m_para.setSelected(false);
    m_startX.setEnabled(false);
    m_startY.setEnabled(false);
    m_endX.setEnabled(false);
    m_endY.setEnabled(false);
    m_pLevel.setEnabled(false);
    m_lNumber.setEnabled(false);

    // Three label/field pairs per row, with start values on row 1 and end values on row 2; each
    // field has weightx 1.
    l = new JLabel("StartRow: ");
    locationPanel.add(l, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    locationPanel.add(m_startX,
                      new GridBagConstraints(1, 1, 1, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l.setDisplayedMnemonic('R');
    l.setLabelFor(m_startX);

    l = new JLabel("StartColumn: ");
    locationPanel.add(l, new GridBagConstraints(2, 1, 1, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    locationPanel.add(m_startY,
                      new GridBagConstraints(3, 1, 1, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l.setDisplayedMnemonic('c');
    l.setLabelFor(m_startY);

    l = new JLabel("PyramidLevel: ");
    locationPanel.add(l, new GridBagConstraints(4, 1, 1, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    locationPanel.add(m_pLevel,
                      new GridBagConstraints(5, 1, 1, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l.setDisplayedMnemonic('p');
    l.setLabelFor(m_pLevel);

    l = new JLabel("EndRow: ");
    locationPanel.add(l, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    locationPanel.add(m_endX,
                      new GridBagConstraints(1, 2, 1, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l.setDisplayedMnemonic('e');
    l.setLabelFor(m_endX);

    l = new JLabel("EndColumn: ");
    locationPanel.add(l, new GridBagConstraints(2, 2, 1, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    locationPanel.add(m_endY,
                      new GridBagConstraints(3, 2, 1, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l.setDisplayedMnemonic('L');
    l.setLabelFor(m_endY);

    l = new JLabel("LayerNumbers: ");
    locationPanel.add(l, new GridBagConstraints(4, 2, 1, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(3, 6, 3, 3), 0, 0));

    locationPanel.add(m_lNumber,
                      new GridBagConstraints(5, 2, 1, 1, 1, 0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(3, 3, 3, 6), 0, 0));

    l.setDisplayedMnemonic('L');
    l.setLabelFor(m_lNumber);

    JPanel buttonPanel = new JPanel(new GridBagLayout());
    JButton btnOk = new JButton("  OK   ");
    JButton btnCancel = new JButton("Cancel");
    // OK runs validation and export; Cancel only disposes, which leaves m_ret false.
    btnOk.addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent e) {
                                okButton_actionPerformed(e);
                              }
                            });
    btnCancel.addActionListener(new ActionListener() {
                                  public void actionPerformed(ActionEvent e) {
                                    dispose();
                                  }
                                });
    buttonPanel.add(btnOk,
                    new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(0, 0, 6, 3), 0, 0));

    buttonPanel.add(btnCancel,
                    new GridBagConstraints(1, 0, 1, 1, 0, 0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(0, 3, 6, 6), 0, 0));

    btnOk.requestFocus();

    JPanel innerPanel = new JPanel(new BorderLayout());
    innerPanel.add(buttonPanel, BorderLayout.EAST);

    mainPanel.add(locationPanel, BorderLayout.CENTER);

    innerPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    mainPanel.add(innerPanel, BorderLayout.SOUTH);

    getContentPane().add(mainPanel);

    m_browse.addActionListener(this);
    m_wbrowse.addActionListener(this);

    btnOk.setDefaultCapable(true);
    // Makes Enter anywhere in the dialog trigger OK.
    this.getRootPane().setDefaultButton(btnOk);

    setLocation(parent.getLocation().x + 150, parent.getLocation().y + 150);
  }

  /**
   * One handler serves both Browse buttons, told apart by event source. An approved choice writes
   * the absolute path into the matching text field and remembers its directory for the next
   * chooser in either dialog.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == m_browse) {
      JFileChooser fc = new JFileChooser(m_currentDir);
      // The image-extension filter applies only to the data file chooser; the georef chooser below
      // shows all files.
      fc.setFileFilter(new FileNameExtensionFilter("Image files", "jpg", "bmp",
          "png", "tif"));

      int ret = fc.showOpenDialog(this);
      if (ret == JFileChooser.APPROVE_OPTION) {
        m_fileName.setText(fc.getSelectedFile().getAbsolutePath());
        m_currentDir = fc.getCurrentDirectory().getAbsolutePath();
      }
    } else if (e.getSource() == m_wbrowse) {
      JFileChooser fc = new JFileChooser(m_currentDir);
      int ret = fc.showOpenDialog(this);
      if (ret == JFileChooser.APPROVE_OPTION) {
        m_wfileName.setText(fc.getSelectedFile().getAbsolutePath());
        m_currentDir = fc.getCurrentDirectory().getAbsolutePath();
      }
    }
  }

  /**
   * Builds the space-separated option string for exportFromDB from the storage fields. For pyramid
   * level 1, layers 1-3 and crop 0,0,99,199 it returns "pLevel=1 layerNumbers=(1-3)
   * cropArea=(0,0,99,199)". With a blank pyramid level the result starts with a space, and fields
   * left at their defaults give an empty string.
   */
  public String getStorageParameter() {
    String storagePara = "";

    if (!m_pLevel.getText().trim().equals("")) {
      storagePara = storagePara + "pLevel=" + m_pLevel.getText();
    }
    if (!m_lNumber.getText().trim().equals("")) {
      storagePara = storagePara + " layerNumbers=(" + m_lNumber.getText() +
          ")";
    }
    // Integer.parseInt throws NumberFormatException on text that is not an integer, including
    // blank text.
    int x0 = Integer.parseInt(m_startX.getText());
    int y0 = Integer.parseInt(m_startY.getText());
    int x1 = Integer.parseInt(m_endX.getText());
    int y1 = Integer.parseInt(m_endY.getText());

    // A crop is added only when some bound is non-zero; all four at zero mean the whole raster.
    if (x0 != 0 || y0 != 0 || x1 != 0 || y1 != 0) {
      storagePara = storagePara + " cropArea=(" + x0 + "," + y0 + "," + x1 +
          "," + y1 + ")";
    }
    return storagePara;
  }

  /**
   * Validates the input, fetches the raster row and exports it. An error from checkForNullValues
   * is shown and the method returns, so the dialog stays open for correction.
   */
  private void okButton_actionPerformed(ActionEvent e) {
    String err = checkForNullValues();

    if (err != null) {
      JOptionPane.showConfirmDialog(this, err, "Error!",
          JOptionPane.DEFAULT_OPTION);
      return;
    }

    // The storage fields count only while their box is ticked, as checkForNullValues checks them.
    String storagePara = m_para.isSelected() ? getStorageParameter() : "";
    String wfileType = m_wfileType.getSelectedItem().toString();
    if (wfileType.equals("")) {
      wfileType = null;
    }
    String wfileName = m_wfileName.getText().trim();
    // No georef path means no georef file, so format and name are both set to null and
    // exportFromDB receives neither.
    if (wfileName.equals("")) {
      wfileType = null;
      wfileName = null;
    }
    // Column, schema and table names are concatenated into the text, while the raster id and data
    // table name are bound as parameters. Only the first returned row is used.
    String sql = "select a." + m_columnName + " from " + m_schema + "." +
        m_tableName +
        " a where " + "a." + m_columnName + ".rasterid = ? and a." +
        m_columnName + ".rasterdatatable = ?";
    try (OraclePreparedStatement ops =
          (OraclePreparedStatement)conn.prepareStatement(
          sql)) {
      ops.setNUMBER(1, new NUMBER(m_rasterID));
      // The data table name is upper-cased before binding, so the comparison uses the upper-case
      // form of whatever was passed in.
      ops.setString(2, m_rdt.toUpperCase());
      // Shows the wait cursor while the query and export run on this thread.
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      ResultSet rset = ops.executeQuery();
      if (rset.next()) {
        // The column value comes back as a STRUCT, which is handed to exportFromDB along with the
        // connection.
        STRUCT obj = (STRUCT)rset.getObject(1);
        GeoRasterAdapter.exportFromDB(m_fileType.getSelectedItem().toString(),
                                      m_fileName.getText(),
                                      wfileType, wfileName, storagePara, obj,
                                      conn);
      } else {
        // With no matching row, the error is shown and the method returns before m_ret is set, so
        // the dialog stays open.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        JOptionPane.showConfirmDialog(this,
                                      Messages.get("CantLoadRaster"), "Error!",
                                      JOptionPane.DEFAULT_OPTION);
        return;
      }
    } catch (Exception ex) {
      // A failed query or export is shown and the dialog stays open, as with no matching row.
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      JOptionPane.showConfirmDialog(this, ex.toString(), "Error!",
                                    JOptionPane.DEFAULT_OPTION);
      if (GeoRasterTool.m_debug)
        ex.printStackTrace();
      return;
    }

    // Marks completion and closes the modal dialog, which returns control to the code that showed
    // it.
    m_ret = true;
    dispose();
  }

  /**
   * Returns the first problem as a message, or null when the input is acceptable. The file name is
   * always required; the storage fields are checked only when the box is ticked.
   */
  private String checkForNullValues() {
    String s = m_fileName.getText();

    if (s == null || s.trim().length() == 0) {
      return "Missing values for : " + "File name";
    }

    if (!m_para.isSelected()) {
      return null;
    }

    // Any non-integer bound lands in the catch below and gives the generic storage-parameter
    // message.
    int x0 = 0;
    try {
      x0 = Integer.parseInt(m_startX.getText());
      int y0 = Integer.parseInt(m_startY.getText());
      int x1 = Integer.parseInt(m_endX.getText());
      int y1 = Integer.parseInt(m_endY.getText());

      if (x0 < 0) {
        return "startX value is invalid";
      }
      if (y0 < 0) {
        return "startY value is invalid";
      }
      if (x1 < 0) {
        return "endX value is invalid";
      }
      if (y1 < 0) {
        return "endY value is invalid";
      }

      // When cropping, each end must be strictly greater than its start. For example, 0,0,0,5
      // fails on x1 <= x0 because x1 equals x0.
      if (x0 != 0 || y0 != 0 || x1 != 0 || y1 != 0) {
        if (x1 <= x0) {
          return "Error:startX >= endX";
        }
        if (y1 <= y0) {
          return "Error:startY >= endY";
        }
      }
    } catch (Exception e) {
      return "Storage parameter Value is invalid";
    }

    // Layer text passes if it is blank, all digits, a single-digit range or a comma list of single
    // digits. So "12", "1-3" and "1,2,3" pass, while "10-12" and "1, 2" fail.
    if (!m_lNumber.getText().equals("") && !Pattern.matches("\\d*",
        m_lNumber.getText())
        && !Pattern.matches("\\d-\\d", m_lNumber.getText())
        && !Pattern.matches("\\d(,\\d)*", m_lNumber.getText())) {
      return "Layer numbers Value is invalid";
    }

    // The pyramid level must be blank or digits only, so a sign or a space is rejected.
    if (!m_pLevel.getText().equals("") && !Pattern.matches("\\d*",
        m_pLevel.getText())) {
      return "Pyramid level Value is invalid";
    }

    return null;
  }

}
