/*
 * Shows a labelled two-column keyword/value table built from the .options property and folds the
 * filled-in values into one quoted string. Each semicolon-separated option becomes a row, and an
 * optional colon-separated choice list gives that row's value cell a drop-down editor. refresh
 * commits any open edit, formats each non-empty value with its row's pattern from .format, and
 * writes the joined result to .value.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

import oracle.spatial.georaster.tools.etl.ui.CustomJTable;

public class ParamNameValue extends ParameterPanel
{
  private JLabel jLabel1 = new JLabel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private String[] optionNames = new String[]{ "keyword", "value" };
  /**
   * Rows of [keyword, value] lists; index 1 is the cell the table edits and refresh reads.
   */
  private ArrayList<ArrayList<Object>> optionData = new ArrayList<ArrayList<Object>>();
  /**
   * One format pattern per row, matched to optionData by index.
   */
  private ArrayList<String> formats = new ArrayList<String>();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private CustomJTable jTable1 = new CustomJTable();
  private BorderLayout borderLayout1 = new BorderLayout();

  public ParamNameValue(SQLWizard wizard, Properties pro, String key)
  {
    super(wizard, pro, key);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    this.setSize(new Dimension(400, 50));
    jLabel1.setText("jLabel1");
    jLabel1.setPreferredSize(new Dimension(80, 25));
    jScrollPane1.getViewport().setLayout(borderLayout1);
    this.add(jLabel1,
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 80, 0));
    this.add(jScrollPane1,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 80, 0));
    jScrollPane1.getViewport().add(jTable1, "Center");
    jTable1.setModel(new OptionTableModel());
    jTable1.setCellSelectionEnabled(false);
  }

  public void initializeUI()
  {
    jLabel1.setText(properties.getProperty(name + ".label"));
    String[] list = properties.getProperty(name + ".options").split("\\s*;\\s*");
    String[] fList = properties.getProperty(name + ".format").split("\\s*;\\s*");

    //parse options
    for (int i = 0; i < list.length; i++)
    {
      // An option such as "compression=NONE:NONE,JPEG" yields the row (compression, NONE) and a
      // drop-down of a blank item, NONE and JPEG; "blocking", with no =, yields (blocking, empty).
      String[] entries = list[i].split("\\s*:\\s*"); // get selector for row
      String initValues = entries[0]; // get first value
      String[] p = initValues.split("\\s*=\\s*");

      ArrayList<Object> row = new ArrayList<Object>();
      if (p.length > 1)
      {
        row.add(p[0]);
        row.add(p[1]);
      }
      else
      {
        row.add(initValues);
        row.add("");
      }
      optionData.add(row);
      int rowOffset = optionData.size() - 1;
      if (entries.length > 1)
      { // get values in selector for row
        String[] values = entries[1].split("\\s*,\\s*");
        JComboBox<String> cb = new JComboBox<String>();
        // The leading blank item lets the user clear the row, so refresh leaves it out.
        cb.addItem("");
        for (int j = 0; j < values.length; j++)
        {
          cb.addItem(values[j]);
        }
        jTable1.addCellEditor(rowOffset, 1, new DefaultCellEditor(cb));
      }
      // Rows beyond the end of the .format list use plain %s.
      if (fList.length > i)
      {
        formats.add(fList[i]);
      }
      else
      {
        formats.add("%s");
      }
    }
    updateUI();
  }

  // get current parameter value in string format
  public void refresh()
  {
    String sValues = "";
    // Commits a cell edit still in progress, so the typed value is in optionData before it is
    // read.
    jTable1.forceTableEndEditing();
    for (int i = 0; i < optionData.size(); i++)
    {
      String value = optionData.get(i).get(1).toString();
      if (value.length() > 0)
      {
        if (sValues.length() > 0)
        {
          sValues += ", ";
        }
        sValues += String.format(formats.get(i), value);
      }
    }
    // return null if has no params selected
    String val;
    // With formats "compression=%s" and "blocking=%s" and only the first row set to NONE, the
    // result is 'compression=NONE'. With no row filled, the literal null is stored without quotes.
    if (sValues.length() == 0)
      val = "null";
    else
      val = String.format("'%s'", sValues);
    // set value for parameter
    properties.setProperty(name + ".value", val);
  }

  /**
   * Does nothing, and isParameterVisible always reports true, so dependency conditions never hide
   * this panel; it is always refreshed and its tokens are always replaced.
   */
  public void setParameterVisible(boolean aFlag)
  {
  }

  public boolean isParameterVisible()
  {
    return true;
  }

  // keyword/value table data model to show on JScrollPane
  private class OptionTableModel extends AbstractTableModel
  {
    public OptionTableModel()
    {
      super();
    }

    // define column names from the header option string
    public String getColumnName(int col)
    {
      return optionNames[col];
    }

    @SuppressWarnings("unchecked")
    public Class getColumnClass(int c)
    {
      return getValueAt(0, c).getClass();
    }

    public int getRowCount()
    {
      return optionData.size();
    }

    public int getColumnCount()
    {
      return optionNames.length;
    }

    public Object getValueAt(int row, int col)
    {
      return optionData.get(row).get(col);
    }

    public void setValueAt(Object value, int row, int col)
    {
      optionData.get(row).set(col, value);
    }

    public boolean isCellEditable(int row, int col)
    {
      // Only the value column is editable; keywords are fixed by the definition.
      return (col == 1);
    }
  }
}
