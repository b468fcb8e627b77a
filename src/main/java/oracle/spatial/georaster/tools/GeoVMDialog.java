/*
 * Collects the settings for building a virtual mosaic: target table and column, output SRID,
 * output X/Y resolution with a unit, and mosaic options (resampling, common point rule, NODATA,
 * gap filling, color balance and its statistics). The constructor lays out the widgets through
 * jbInit, places the dialog over the parent, then fills the table and column names from a saved
 * properties file when it can be read. The caller shows the dialog, checks getConfirm once it is
 * hidden, then reads getTable, getColumn, getSRID, getResolutions, resolutionUnit and
 * getMosaicParameters. Blank choices, meaning an empty first combo entry or empty text, are left
 * out of the results.
 */
package oracle.spatial.georaster.tools;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import oracle.spatial.georaster.util.MosaicParameters;

public class GeoVMDialog extends JDialog
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel jLabel1 = new JLabel();
  public JComboBox colorBalanceComboBox = new JComboBox();
  private JLabel jLabel2 = new JLabel();
  public JComboBox pointRuleComboBox = new JComboBox();
  private JLabel jLabel5 = new JLabel();
  public JTextField maxValueTextField = new JTextField();
  private JLabel jLabel6 = new JLabel();
  public JTextField meanValueTextField = new JTextField();
  private JLabel jLabel7 = new JLabel();
  public JTextField minValueTextField = new JTextField();
  public JCheckBox nodataCheckBox = new JCheckBox();
  private JLabel jLabel8 = new JLabel();
  public JComboBox resamplingComboBox = new JComboBox();
  private JLabel jLabel9 = new JLabel();
  public JTextField resamplingToleranceTextField = new JTextField();
  private JLabel jLabel10 = new JLabel();
  public JTextField stdTextField = new JTextField();
  private JPanel jPanel1 = new JPanel();
  public JCheckBox fillGapCheckBox = new JCheckBox();
  private JButton jButton1 = new JButton();
  private JButton jButton2 = new JButton();
  private JLabel jLabel3 = new JLabel();
  private JLabel jLabel4 = new JLabel();
  /**
   * Only the Confirm and Cancel handlers change this, so closing the window any other way leaves
   * the last value, which is false unless Confirm was pressed earlier.
   */
  private boolean confirm = false;
  private JLabel jLabel11 = new JLabel();
  public JTextField tableTextField = new JTextField();
  private JLabel jLabel12 = new JLabel();
  public JTextField columnTextField = new JTextField();
  private JLabel jLabel14 = new JLabel();
  public JTextField sridTextField = new JTextField();
  private JScrollBar jScrollBar1 = new JScrollBar();
  private JLabel jLabel15 = new JLabel();
  private JLabel jLabel16 = new JLabel();
  private JPanel jPanel2 = new JPanel();
  /**
   * The X and Y resolution fields are private and are read only through getResolutions; the Y
   * field is also rewritten whenever a key is released in the X field.
   */
  private JTextField outResXTextField = new JTextField();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JLabel jLabel17 = new JLabel();
  private JComboBox resUnitComboBox = new JComboBox();
  private JTextField outResYTextField = new JTextField();

  /**
   * parent must be non-null because its bounds are read to place the dialog. tableName and
   * columnName are used only when the properties file loads but lacks the matching key.
   */
  public GeoVMDialog(Frame parent, String title, boolean modal,
                     String tableName, String columnName)
  {
    super(parent, title, modal);
    // An exception from jbInit is printed and construction goes on, so the dialog may be only
    // partly built.
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    //Positions dialog relative to the parent frame
    Rectangle r = parent.getBounds();
    // Offsets the dialog by a quarter of the parent's size, e.g. a parent at (100, 50) sized
    // 800x600 puts the dialog at (300, 200).
    this.setLocation(r.x + r.width/4, r.y + r.height/4);
		
    Properties prop = new Properties();
    // If the file can't be read, the IOException is swallowed and the fields keep the defaults set
    // in jbInit rather than the passed names.
    try (FileInputStream in = new FileInputStream(GeoRasterTool.PROP_FOLDE_PATH + "GeoRasterTools.properties"))
    {
      prop.load(in);
      // Each key is checked on its own, so the file may supply only the table, only the column, or
      // both.
      if (prop.getProperty("m_tableName") != null) {
        tableTextField.setText(prop.getProperty("m_tableName"));
      }
      else {
        tableTextField.setText(tableName);
      }
      if (prop.getProperty("m_columnName") != null) {
        columnTextField.setText(prop.getProperty("m_columnName"));
      }
      else {
        columnTextField.setText(columnName);
      }
    }
    catch(IOException e)
    {
    }
  }
	
  private void jbInit() throws Exception
  {
    this.setSize(new Dimension(452, 526));
    this.getContentPane().setLayout(gridBagLayout1);
    this.setResizable(true);
    jLabel1.setText("Color Balance:");
    colorBalanceComboBox.addActionListener(new ActionListener()
                           {
                             public void actionPerformed(ActionEvent e)
                             {
                               colorBalanceComboBox_actionPerformed(e);
                             }
                           });
    jLabel2.setText("Common Point Rule:");
    jLabel5.setText("Maximum value:");
    // The four statistics fields start disabled; the color balance handler enables the pair that
    // fits the chosen mode.
    maxValueTextField.setEnabled(false);
    jLabel6.setText("Mean value:");
    meanValueTextField.setEnabled(false);
    jLabel7.setText("Minimum value:");
    minValueTextField.setEnabled(false);
    nodataCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
    // NODATA and fill gaps start checked, so getMosaicParameters sets both unless the user clears
    // them.
    nodataCheckBox.setSelected(true);
    jLabel8.setText("Resampling method:");
    jLabel9.setText("Resampling tolerance:");
    jLabel10.setText("Standard deviation:");
    stdTextField.setEnabled(false);
    fillGapCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
    fillGapCheckBox.setSelected(true);
    jButton1.setText("Confirm");
    jButton1.addActionListener(new ActionListener()
                 {
                   public void actionPerformed(ActionEvent e)
                   {
                     jButton1_actionPerformed(e);
                   }
                 });
    jButton2.setText("Cancel");
    jButton2.addActionListener(new ActionListener()
                 {
                   public void actionPerformed(ActionEvent e)
                   {
                     jButton2_actionPerformed(e);
                   }
                 });
    jLabel3.setText("Fill gaps:");
    jLabel4.setText("Use NODATA values:");
    jLabel11.setText("Table:");
    tableTextField.setEditable(true);
    // These defaults stay only when the properties file can't be read; otherwise the constructor
    // replaces them.
    tableTextField.setText("GEORASTER_TABLE");
    jLabel12.setText("Column:");
    columnTextField.setEditable(true);
    columnTextField.setText("GEORASTER");
    jLabel14.setText("Out SRID:");
    jLabel15.setText("Out X Resolution:");
    jLabel16.setText("Out Y Resolution:");
    jPanel2.setLayout(gridBagLayout2);
    jPanel2.setAlignmentY((float)0.25);
    jPanel2.setAlignmentX((float)0.25);
    // Each key release in the X field copies its whole text into the Y field.
    outResXTextField.addKeyListener(
      new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          outResXTextField_keyReleased(e);
        }
      });
    jLabel17.setText("Unit:");
    // The raw anchor and fill numbers are AWT constants: anchor 17 is WEST, 10 is CENTER; fill 0
    // is NONE, 2 is HORIZONTAL. Screen order follows gridy, not add order: table 0, column 1,
    // resampling 3, tolerance 4, point rule 5, NODATA 6, fill gaps 7, SRID 8, X resolution 10, Y
    // resolution 11, color balance 12, min 13, max 14, mean 15, std 16, buttons 17.
    this.getContentPane().add(jLabel1, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, 17, 0, new Insets(15, 10, 0, 0), 0, 0));
    this.getContentPane().add(colorBalanceComboBox, new GridBagConstraints(1, 12, 1, 1, 1.0, 0.0, 10, 2, new Insets(15, 5, 0, 10), 0, 0));
    this.getContentPane().add(jLabel2, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    this.getContentPane().add(pointRuleComboBox, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, 10, 2, new Insets(5, 5, 0, 10), 0, 0));
    this.getContentPane().add(jLabel5, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    this.getContentPane().add(maxValueTextField, new GridBagConstraints(1, 14, 1, 1, 1.0, 0.0, 10, 2, new Insets(5, 5, 0, 10), 0, 0));
    this.getContentPane().add(jLabel6, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    this.getContentPane().add(meanValueTextField, new GridBagConstraints(1, 15, 1, 1, 1.0, 0.0, 10, 2, new Insets(5, 5, 0, 10), 0, 0));
    this.getContentPane().add(jLabel7, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    this.getContentPane().add(minValueTextField, new GridBagConstraints(1, 13, 1, 1, 1.0, 0.0, 10, 2, new Insets(5, 5, 0, 10), 0, 0));
    this.getContentPane().add(nodataCheckBox, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 5, 0, 10), 0, 0));
    this.getContentPane().add(jLabel8, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    this.getContentPane().add(resamplingComboBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, 10, 2, new Insets(5, 5, 0, 10), 0, 0));
    this.getContentPane().add(jLabel9, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    this.getContentPane().add(resamplingToleranceTextField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, 10, 2, new Insets(5, 5, 0, 10), 0, 0));
    this.getContentPane().add(jLabel10, new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    this.getContentPane().add(stdTextField, new GridBagConstraints(1, 16, 1, 1, 1.0, 0.0, 10, 2, new Insets(5, 5, 0, 10), 0, 0));
    jPanel1.add(jButton1, null);
    jPanel1.add(jButton2, null);
    // The button panel spans both columns on the last row.
    this.getContentPane().add(jPanel1, new GridBagConstraints(0, 17, 2, 1, 1.0, 0.0, 10, 2, new Insets(10, 0, 10, 0), 0, 0));
    this.getContentPane().add(fillGapCheckBox, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 5, 10, 10), 0, 0));
    this.getContentPane().add(jLabel3, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 10, 0), 0, 0));
    this.getContentPane().add(jLabel4, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    this.getContentPane().add(jLabel11, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(10, 10, 0, 0), 0, 0));
    this.getContentPane().add(tableTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 10, 2, new Insets(10, 5, 0, 10), 0, 0));
    this.getContentPane().add(jLabel12, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 10, 0, 0), 0, 0));
    this.getContentPane().add(columnTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 10, 2, new Insets(5, 5, 10, 10), 0, 0));
    this.getContentPane().add(jLabel14, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 10, 0), 0, 0));
    this.getContentPane().add(sridTextField, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0, 10, 2, new Insets(5, 5, 0, 10), 0, 0));
    this.getContentPane().add(jLabel15, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    this.getContentPane().add(jLabel16, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 10, 0, 0), 0, 0));
    // The X field, the "Unit:" label and the unit combo share one row inside jPanel2; ipadx 100
    // widens the field, which does not stretch because fill is NONE.
    jPanel2.add(outResXTextField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 100, 0));
    jPanel2.add(jLabel17, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    jPanel2.add(resUnitComboBox, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 1), 50, 0));
    this.getContentPane().add(jPanel2, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0));
    // The Y field sits alone on its row with the same extra width; the single unit combo covers
    // both resolutions.
    this.getContentPane().add(outResYTextField, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 10), 100, 0));
		
    // Every combo starts with an empty entry at index 0 meaning "not set": getMosaicParameters
    // skips index 0 and resolutionUnit turns the empty unit into null.
    colorBalanceComboBox.addItem("");
    colorBalanceComboBox.addItem("NONE");
    colorBalanceComboBox.addItem("LINEARSTRETCHING");
    colorBalanceComboBox.addItem("NORMALIZATION");
    
    resUnitComboBox.addItem("");
    resUnitComboBox.addItem("degree");
    resUnitComboBox.addItem("foot");
    resUnitComboBox.addItem("kilometre");
    resUnitComboBox.addItem("meter");
    resUnitComboBox.addItem("yard");
    
    pointRuleComboBox.addItem("");
    pointRuleComboBox.addItem("START");
    pointRuleComboBox.addItem("END");
    pointRuleComboBox.addItem("LATEST");
    pointRuleComboBox.addItem("OLDEST");
    pointRuleComboBox.addItem("CTC");

    pointRuleComboBox.addItem("HIGH");
    pointRuleComboBox.addItem("LOW");
    pointRuleComboBox.addItem("AVERAGE");
		
    resamplingComboBox.addItem("");
    resamplingComboBox.addItem("NN");
    resamplingComboBox.addItem("BILINEAR");
    resamplingComboBox.addItem("BIQUADRATIC");
    resamplingComboBox.addItem("CUBIC");
    resamplingComboBox.addItem("AVERAGE4");
    resamplingComboBox.addItem("AVERAGE16");
  }

  /**
   * Hiding the dialog is what lets a caller blocked in setVisible(true) on a modal dialog go on
   * and read confirm.
   */
  private void jButton1_actionPerformed(ActionEvent e)
  {
	confirm = true;
	setVisible(false);
  }
	
  public boolean getConfirm()
  {
	return confirm;
  }
	
  public String getTable()
  {
    // The result is trimmed and may be empty; nothing here checks that a name was entered.
    return tableTextField.getText().trim();
  }
	
  public String getColumn()
  {
    return columnTextField.getText().trim();
  }
	
  public String getSRID()
  {
    return sridTextField.getText().trim();
  }
	
  /**
   * Builds a new MosaicParameters on each call from the current widget state. A setter is called
   * only when its field has a value; non-numeric text makes Integer.valueOf or Double.valueOf
   * throw NumberFormatException, which is not caught here. Min and max stretch values must be
   * whole numbers, e.g. "255" works but "255.5" throws, while mean, standard deviation and
   * tolerance are parsed as doubles.
   */
  public MosaicParameters getMosaicParameters()
  {
    MosaicParameters mosaicParams = new MosaicParameters();
    if (colorBalanceComboBox.getSelectedIndex() > 0)
      mosaicParams.setColorBalance(
        (String)colorBalanceComboBox.getSelectedItem());
    if (pointRuleComboBox.getSelectedIndex() > 0)
      mosaicParams.setCommonPointRule(
        (String)pointRuleComboBox.getSelectedItem());
    // Only true is ever passed; an unchecked box calls no setter at all.
    if (fillGapCheckBox.isSelected())
      mosaicParams.setFillGap(true);
    // The statistics fields are read whatever their enabled state; the color balance handler
    // clearing them keeps values from another mode out.
    if (!maxValueTextField.getText().isEmpty())
      mosaicParams.setMaxStretchValue(
        Integer.valueOf(maxValueTextField.getText()));
    if (!meanValueTextField.getText().isEmpty())
      mosaicParams.setMean(
        Double.valueOf(meanValueTextField.getText()));
    if (!minValueTextField.getText().isEmpty())
      mosaicParams.setMinStretchValue(
        Integer.valueOf(minValueTextField.getText()));
    if (nodataCheckBox.isSelected())
      mosaicParams.setIncludeNODATA(true);
    if (resamplingComboBox.getSelectedIndex() > 0)
      mosaicParams.setResamplingMode(
        resamplingComboBox.getSelectedItem().toString());
    if (!resamplingToleranceTextField.getText().isEmpty())
      mosaicParams.setResamplingTolerance(
        Double.valueOf(resamplingToleranceTextField.getText()));
    if (!stdTextField.getText().isEmpty())
      mosaicParams.setStandardDeviation(
        Double.valueOf(stdTextField.getText()));
    return mosaicParams;
  }	
	
  private void jButton2_actionPerformed(ActionEvent e)
  {
	confirm = false;
	setVisible(false);
  }

  /**
   * Disables and clears all four statistics fields and labels first, then enables min and max for
   * LINEARSTRETCHING or mean and standard deviation for NORMALIZATION. NONE or the empty entry
   * leaves all four empty, so none of them reach getMosaicParameters. Clearing on every change
   * keeps, for example, a mean typed under NORMALIZATION from being sent after a switch to
   * LINEARSTRETCHING.
   */
  private void colorBalanceComboBox_actionPerformed(ActionEvent e)
  {
    String colorBalanceValue = 
      colorBalanceComboBox.getSelectedItem().toString();
    minValueTextField.setEnabled(false);
    maxValueTextField.setEnabled(false);
    meanValueTextField.setEnabled(false);
    stdTextField.setEnabled(false);
    jLabel7.setEnabled(false);
    jLabel5.setEnabled(false);
    jLabel6.setEnabled(false);
    jLabel10.setEnabled(false);
    minValueTextField.setText("");
    maxValueTextField.setText("");
    meanValueTextField.setText("");
    stdTextField.setText("");
    if (colorBalanceValue.equals("LINEARSTRETCHING"))
    {
      minValueTextField.setEnabled(true);
      maxValueTextField.setEnabled(true);
      jLabel7.setEnabled(true);
      jLabel5.setEnabled(true);
    }
    if (colorBalanceValue.equals("NORMALIZATION"))
    {
      meanValueTextField.setEnabled(true);
      stdTextField.setEnabled(true);
      jLabel6.setEnabled(true);
      jLabel10.setEnabled(true);
    }
  }

  /**
   * Returns null unless both fields hold text; e.g. X "0.5" and Y "0.25" give {0.5, 0.25}. Text
   * that is not a number throws NumberFormatException.
   */
  double[] getResolutions() {
    double[] res = null;
    if (!outResXTextField.getText().isEmpty() &&
        !outResYTextField.getText().isEmpty()) {
      res = new double[2];
      res[0] = Double.valueOf(outResXTextField.getText());
      res[1] = Double.valueOf(outResYTextField.getText());
    }
    return res;
  }

  String resolutionUnit() {
    // The combo always holds items, so the selected item is not null here; the empty first entry
    // becomes null.
    String unit = resUnitComboBox.getSelectedItem().toString();
    return unit.isEmpty()?null:unit;
  }

  /**
   * Makes Y follow X, e.g. typing "30" in X sets Y to "30". A separate Y value must be typed after
   * X, since any later key in X overwrites it.
   */
  private void outResXTextField_keyReleased(KeyEvent e) {
    outResYTextField.setText(outResXTextField.getText());
  }
}
