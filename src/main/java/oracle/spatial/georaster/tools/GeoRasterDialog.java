/*
 * Shows a modal Swing dialog for choosing a table that holds SDO_GEORASTER columns, or a raster
 * data table, in a database schema, and encodes the choice as colon-separated text. The choice is
 * either a row or raster id to select or update, or column values for a row to insert. launch
 * reads the mode and multi-select flags from a shared Properties object under a caller-given
 * prefix, resets the widgets, loads schemas and then tables, and blocks while the dialog is
 * visible. Picking a table in the list loads that table's rows, raster ids or insert-value grid,
 * depending on the radio buttons. The list and table views read lazily from open scrollable JDBC
 * result sets, with row counts kept in separate fields. Confirm writes the flags back to the
 * properties, and the caller then reads isCanceled and getTextResult.
 */
package oracle.spatial.georaster.tools;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import oracle.spatial.georaster.tools.etl.ui.CustomJTable;
import oracle.spatial.georaster.tools.image.Icons;
import oracle.spatial.georaster.tools.messages.Messages;
import oracle.spatial.util.Util;

/**
 * Each lazily backed view keeps its result set, and the statement behind it, open after a query;
 * closeResultSet closes the old statement only when the next query for that view replaces it.
 */
public class GeoRasterDialog extends JDialog
{
  /**
   * Values of the "<name>.mode" property; initDialog matches insert and update by prefix but
   * select only by exact equality.
   */
  private static final String MODE_SELECT = "select";
  private static final String MODE_INSERT = "insert";
  private static final String MODE_UPDATE = "update";

  /**
   * Lowercased mode read in launch; stays "select" when the property is absent.
   */
  private String mode = MODE_SELECT;
  /**
   * Read from "<name>.multi" in launch; it decides whether the Select all button is shown in
   * select mode and for GeoRaster table listing.
   */
  private boolean multiSelect = false;

  /**
   * Result set behind tableList; its row count is cached in the size field because the list model
   * asks getSize before fetching any element.
   */
  private ResultSet tablesResultSet = null;
  private int tablesResultSetSize = 0;

  /**
   * Result set behind rasterIdsList, counted the same way as the tables result set.
   */
  private ResultSet rasterIdsResultSet = null;
  private int rasterIdsResultSetSize = 0;

  /**
   * Result set behind contentTable; its row count comes from a separate count(*) query rather than
   * from scrolling.
   */
  private ResultSet contentTableResultSet = null;
  private int contentTableResultSetSize = 0;


  /**
   * One inner list per column of the current table, in result-set order, holding four strings:
   * name, type name, display size and the JDBC isNullable code. Index 2 is parsed as a width and
   * length limit; index 3 is compared with columnNoNulls.
   */
  private ArrayList<ArrayList<String>> tableMetadata = new ArrayList<ArrayList<String>>();

  /**
   * Only these two headers are shown, so the model exposes the first two entries of each
   * valuesTableData row even though each row carries five.
   */
  private String[] valuesTableHeader = new String[]{Messages.get("Columns"), Messages.get("Values")};
  /**
   * Rows of the insert grid, each holding column name, entered value, type, nullable code and
   * display size in that order; showInsertValuesTable builds them and getValuesTableEntries reads
   * them by index.
   */
  private ArrayList<ArrayList<Object>> valuesTableData = new ArrayList<ArrayList<Object>>();

  private Connection connection;
  private String option;
  /**
   * Prefix for the property keys; for example, name "src" gives the keys "src.mode" and
   * "src.multi".
   */
  private String name = MODE_SELECT;


  /**
   * Properties shared with the caller: launch reads the two flags from it and Confirm writes them
   * back.
   */
  private Properties properties=null;

  /**
   * Starts true and becomes false only on Confirm; Cancel and the Escape key both set it back to
   * true.
   */
  private boolean canceled = true;

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel tablesPanel = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JLabel jLabel2 = new JLabel();
  private JTextField tablesFilterTextField = new JTextField();
  private JToggleButton tableFilterToggleButton = new JToggleButton();
  private JLabel jLabel4 = new JLabel();
  private JList tableList = new JList();
  private JPanel geoRastersPanel = new JPanel();
  private GridBagLayout gridBagLayout4 = new GridBagLayout();
  private JLabel jLabel6 = new JLabel();
  private JTextField georasterFilterTextField = new JTextField();
  private JToggleButton georasterFilterToggleButton = new JToggleButton();
  private JPanel confirmCancelPanel = new JPanel();
  private JLabel columnLabel = new JLabel();
  private JLabel insertColumnLabel = new JLabel();
  private JComboBox columnComboBox = new JComboBox();
  private JComboBox insertColumnComboBox = new JComboBox();
  private JLabel jLabel7 = new JLabel();
  private JComboBox identifyByComboBox = new JComboBox();
  private JButton confirmButton = new JButton();
  private JButton cancelButton = new JButton();
  private FlowLayout flowLayout1 = new FlowLayout();
  private JPanel outputOptionPanel = new JPanel();
  private GridBagLayout gridBagLayout3 = new GridBagLayout();
  private JLabel jLabel9 = new JLabel();
  private JRadioButton insertRadioButton = new JRadioButton();
  private JRadioButton updateRadioButton = new JRadioButton();
  private JPanel listByOptionPanel = new JPanel();
  private JLabel jLabel3 = new JLabel();
  private JRadioButton georasterTableRadioButton = new JRadioButton();
  private JRadioButton rasterDataTableRadioButton = new JRadioButton();
  private GridBagLayout gridBagLayout5 = new GridBagLayout();
  private JPanel schemasPanel = new JPanel();
  private GridBagLayout gridBagLayout6 = new GridBagLayout();
  private JLabel jLabel1 = new JLabel();
  private JComboBox schemasComboBox = new JComboBox();
  private JPanel insertValuesPanel = new JPanel();
  private GridBagLayout gridBagLayout8 = new GridBagLayout();
  private ButtonGroup buttonGroup1 = new ButtonGroup();
  private ButtonGroup buttonGroup2 = new ButtonGroup();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private CustomJTable valuesTable = new CustomJTable();
  private FlowLayout flowLayout2 = new FlowLayout();
  protected ImageIcon filterIcon = Icons.getIcon("filter.png");
  private JPanel rasterIdsPanel = new JPanel();
  private GridBagLayout gridBagLayout7 = new GridBagLayout();
  private JList rasterIdsList = new JList();
  private JLabel jLabel5 = new JLabel();
  private JTextField rasterIdsFilterTextField = new JTextField();
  private JToggleButton rasterIdsFilterToggleButton = new JToggleButton();
  private JLabel jLabel8 = new JLabel();
  private JScrollPane jScrollPane2 = new JScrollPane();
  private JTable contentTable = new JTable();
  private JScrollPane jScrollPane3 = new JScrollPane();
  private JScrollPane jScrollPane4 = new JScrollPane();
  private JToggleButton selectAllToggleButton = new JToggleButton();
  /**
   * Set while querySchemas refills the schema combo box, because adding items to that box can fire
   * its action listener and reach showTableList. Only queryGeoRasterTableList checks this flag.
   */
  private boolean updatingSchemasComboBox = false;

  /**
   * Creates a modal dialog with no owner frame; an exception from building the components is
   * printed and the dialog is still returned.
   */
  public GeoRasterDialog(String title)
  {
    super((JFrame)null, title, true);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds the widgets, listeners and table models. The content pane's grid rows are 0 output
   * choice, 1 schema, 2 list-by choice, 3 tables, 4 GeoRaster rows, 5 raster ids, 6 insert values
   * and 8 buttons.
   */
  private void jbInit() throws Exception
  {
    this.setSize(400, 460);
    this.setMinimumSize(new Dimension(400, 448));
    this.getContentPane().setLayout(gridBagLayout1);
    // This size replaces the one set a few lines above; launch later forces the height to 480.
    this.setSize(new Dimension(400, 762));
    tablesPanel.setLayout(gridBagLayout2);
    tablesPanel.setBorder(BorderFactory.createTitledBorder(""));
    jLabel2.setText("Filter:");
    tableFilterToggleButton.setMaximumSize(new Dimension(21, 21));
    tableFilterToggleButton.setMinimumSize(new Dimension(21, 21));
    tableFilterToggleButton.setPreferredSize(new Dimension(21, 21));
    tableFilterToggleButton.setIcon(filterIcon);
    tableFilterToggleButton.setToolTipText("Filter");
    tableFilterToggleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        tableFilterToggleButton_actionPerformed(e);
      }
    });
    jLabel4.setText("Select:");
    tableList.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one table is chosen at a time.
    tableList.setSelectionMode(0);
    tableList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        tableList_valueChanged(e);
      }
    });
    // Reads each list entry on demand from the cached result set; an SQLException leaves that
    // entry null.
    tableList.setModel(new AbstractListModel()
    {
      public Object getElementAt(int index)
      {
        Object ret = null;
        try
        {
          // JDBC rows start at 1, so list index 3 reads result row 4 (the first column, the table
          // name).
          tablesResultSet.absolute(index + 1);
          ret = tablesResultSet.getObject(1);
        }
        catch (SQLException e)
        {
        }
        return ret;
      }

      public int getSize()
      {
        return tablesResultSetSize;
      }
    });
    geoRastersPanel.setBorder(BorderFactory.createTitledBorder(""));
    geoRastersPanel.setLayout(gridBagLayout4);
    geoRastersPanel.setBorder(BorderFactory.createTitledBorder(" GeoRaster selection "));
    jLabel6.setText("Query:");
    georasterFilterToggleButton.setMaximumSize(new Dimension(21, 21));
    georasterFilterToggleButton.setMinimumSize(new Dimension(21, 21));
    georasterFilterToggleButton.setPreferredSize(new Dimension(21, 21));
    georasterFilterToggleButton.setIcon(filterIcon);
    georasterFilterToggleButton.setToolTipText("Filter");
    georasterFilterToggleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        georasterFilterToggleButton_actionPerformed(e);
      }
    });
    confirmCancelPanel.setLayout(flowLayout2);
    columnLabel.setText("Column:");
    insertColumnLabel.setText("Column:");
    jLabel7.setText("Identify by:");
    confirmButton.setText("Confirm");
    confirmButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        confirmButton_actionPerformed(e);
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelButton_actionPerformed(e);
      }
    });
    outputOptionPanel.setLayout(gridBagLayout3);
    jLabel9.setText("Output:");
    jLabel9.setMaximumSize(new Dimension(44, 14));
    jLabel9.setMinimumSize(new Dimension(44, 14));
    jLabel9.setPreferredSize(new Dimension(44, 14));
    jLabel9.setSize(new Dimension(44, 14));
    insertRadioButton.setText("Insert");
    insertRadioButton.setSelected(true);
    // Insert and Update share one handler that swaps the visible panels.
    insertRadioButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        insertUpdateRadioButton_actionPerformed(e);
      }
    });
    updateRadioButton.setText("Update");
    updateRadioButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        insertUpdateRadioButton_actionPerformed(e);
      }
    });
    listByOptionPanel.setLayout(gridBagLayout5);
    jLabel3.setText("List by:");
    jLabel3.setMaximumSize(new Dimension(44, 14));
    jLabel3.setMinimumSize(new Dimension(44, 14));
    jLabel3.setPreferredSize(new Dimension(44, 14));
    jLabel3.setSize(new Dimension(44, 14));
    georasterTableRadioButton.setText("GeoRaster tables");
    georasterTableRadioButton.setSelected(true);
    georasterTableRadioButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        georasterTableRadioButton_actionPerformed(e);
      }
    });
    rasterDataTableRadioButton.setText("Raster data table");
    rasterDataTableRadioButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        georasterTableRadioButton_actionPerformed(e);
      }
    });
    schemasPanel.setLayout(gridBagLayout6);
    jLabel1.setText("Schema:");
    // Every action on the schema box reloads the table list, including the actions fired while
    // querySchemas adds items.
    schemasComboBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        schemasComboBox_actionPerformed(e);
      }
    });
    insertValuesPanel.setBorder(BorderFactory.createTitledBorder("Insert values"));
    insertValuesPanel.setLayout(gridBagLayout8);
    rasterIdsPanel.setBorder(BorderFactory.createTitledBorder(""));
    rasterIdsPanel.setLayout(gridBagLayout7);
    rasterIdsPanel.setBorder(BorderFactory.createTitledBorder(" Raster Id selection "));
    rasterIdsList.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rasterIdsList.setSelectionMode(0);
    rasterIdsList.setModel(new AbstractListModel()
    {
      public Object getElementAt(int i)
      {
        Object ret = null;
        try
        {
          rasterIdsResultSet.absolute(i + 1);
          ret = rasterIdsResultSet.getObject(1);
        }
        catch (SQLException e)
        {
        }
        return ret;
      }

      public int getSize()
      {
        return rasterIdsResultSetSize;
      }
    });
    jLabel5.setText("Filter:");
    rasterIdsFilterToggleButton.setIcon(filterIcon);
    rasterIdsFilterToggleButton.setMaximumSize(new Dimension(21, 21));
    rasterIdsFilterToggleButton.setMinimumSize(new Dimension(21, 21));
    rasterIdsFilterToggleButton.setPreferredSize(new Dimension(21, 21));
    rasterIdsFilterToggleButton.setToolTipText("Filter");
    rasterIdsFilterToggleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        rasterIdsFilterToggleButton_actionPerformed(e);
      }
    });
    jLabel8.setText("Select:");
    // Constraint arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
    // fill, insets, ipadx and ipady.
    tablesPanel.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    tablesPanel.add(tablesFilterTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    tablesPanel.add(tableFilterToggleButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    tablesPanel.add(jLabel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 35, 0));
    jScrollPane3.getViewport().add(tableList, null);
    // The list spans columns 1 and 2 of row 0, and its weighty of 1.0 lets it take spare height;
    // an ipady of 40 adds to its minimum height.
    tablesPanel.add(jScrollPane3, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 40));
    this.getContentPane().add(tablesPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    geoRastersPanel.add(jLabel6, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 25, 0));
    geoRastersPanel.add(georasterFilterTextField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    geoRastersPanel.add(georasterFilterToggleButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    geoRastersPanel.add(columnLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 25, 0));
    geoRastersPanel.add(columnComboBox, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    geoRastersPanel.add(jLabel7, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    geoRastersPanel.add(identifyByComboBox, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    jScrollPane2.getViewport().add(contentTable, null);
    geoRastersPanel.add(jScrollPane2, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 80));
    this.getContentPane().add(geoRastersPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // confirmCancelPanel uses a FlowLayout, which ignores these grid constraints, so the buttons
    // appear in the order they are added: Select all, Confirm, Cancel.
    confirmCancelPanel.add(selectAllToggleButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    confirmCancelPanel.add(confirmButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    confirmCancelPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    this.getContentPane().add(confirmCancelPanel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    outputOptionPanel.add(jLabel9, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 30, 0));
    outputOptionPanel.add(insertRadioButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    outputOptionPanel.add(updateRadioButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    this.getContentPane().add(outputOptionPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    listByOptionPanel.add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 30, 0));
    listByOptionPanel.add(georasterTableRadioButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    listByOptionPanel.add(rasterDataTableRadioButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    this.getContentPane().add(listByOptionPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    schemasPanel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 30, 0));
    schemasPanel.add(schemasComboBox, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    this.getContentPane().add(schemasPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(valuesTable, null);
    insertValuesPanel.add(insertColumnLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 25, 0));
    insertValuesPanel.add(insertColumnComboBox, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    insertValuesPanel.add(jScrollPane1, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 60));
    this.getContentPane().add(insertValuesPanel, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 30));
    rasterIdsPanel.add(jLabel5, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    rasterIdsPanel.add(rasterIdsFilterTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    rasterIdsPanel.add(rasterIdsFilterToggleButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    rasterIdsPanel.add(jLabel8, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 35, 0));
    jScrollPane4.getViewport().add(rasterIdsList, null);
    rasterIdsPanel.add(jScrollPane4, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 40));
    this.getContentPane().add(rasterIdsPanel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // The values grid shows the name and value entries of each valuesTableData row; only the value
    // column accepts edits.
    valuesTable.setModel(new AbstractTableModel()
    {
      public String getColumnName(int column)
      {
        return valuesTableHeader[column];
      }

      // The column class is taken from the first row's cell; rows built by showInsertValuesTable
      // start both visible cells as strings.
      public Class getColumnClass(int columnIndex)
      { 
          return getValueAt(0, columnIndex).getClass();
      }

      public int getRowCount()
      {
        return valuesTableData.size();
      }  
      public int getColumnCount()
      {
        return valuesTableHeader.length;
      }  
      public Object getValueAt(int row, int column)
      {
        return valuesTableData.get(row).get(column);
      }
      public void setValueAt(Object value, int row, int column)
      {
        valuesTableData.get(row).set(column, value);
      }
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        return columnIndex == 1;
      }
    });
    // getColumn looks the column up by its header text, so this lookup must use the same message
    // key as valuesTableHeader.
    valuesTable.getColumn(Messages.get("Values")).setMinWidth(150);
    valuesTable.setCellSelectionEnabled(false);
    buttonGroup1.add(insertRadioButton);
    buttonGroup1.add(updateRadioButton);
    buttonGroup2.add(georasterTableRadioButton);
    buttonGroup2.add(rasterDataTableRadioButton);
    // Single selection by default; the Select all handler switches the table to mode 2 (multiple
    // intervals) and back.
    contentTable.setSelectionMode(0);
    // Columns come from tableMetadata, the row count from the count query, and cell values are
    // fetched from the open result set as they are painted.
    contentTable.setModel(new AbstractTableModel()
    {
      public String getColumnName(int column)
      {
        return tableMetadata.get(column).get(0);
      }

      public int getRowCount()
      {
        return contentTableResultSetSize;
      }

      public int getColumnCount()
      {
        return tableMetadata.size();
      }

      public Object getValueAt(int rowIndex, int columnIndex)
      {
        Object ret = null;
        try
        {
          contentTableResultSet.absolute(rowIndex + 1);
          String columnName = contentTable.getColumnName(columnIndex);
          // The display size from metadata is capped at 200; for example, a 4000-character column
          // gets width 200, while a size of 22 stays 22. The width is set again on every cell
          // fetch.
          int width = Integer.parseInt(tableMetadata.get(columnIndex).get(2));
          width = width > 200 ? 200 : width;
          contentTable.getColumn(columnName).setPreferredWidth(width);
          // Column i of the model maps to JDBC column i + 1 because queryGeoRasterTableContent
          // selects the columns in tableMetadata order.
          ret = contentTableResultSet.getObject(columnIndex + 1);
        }
        catch (SQLException e)
        {
        }
        return ret;
      }
    });
    selectAllToggleButton.setText("Select all");
    selectAllToggleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        selectAllToggleButton_actionPerformed(e);
      }
    });
  }

  /**
   * The dialog is modal, so the final setVisible(true) does not return until Confirm, Cancel or
   * Escape hides it; the caller then checks isCanceled and getTextResult.
   */
  public void launch(JComponent c, Connection conn, String name,  Properties props)
  {
    connection = conn;
    this.name = name;
    properties = props;

    multiSelect = false;
    mode = MODE_SELECT;
    // The value is lowercased, so "Insert" becomes "insert"; a value matching none of the three
    // modes leaves every mode branch in initDialog unapplied.
    if(properties.containsKey(name+".mode"))
    {
      mode = properties.getProperty(name+".mode").toString().toLowerCase();
    }
    if(properties.containsKey(name+".multi"))
    {
      String b = properties.getProperty(name+".multi").toString().toLowerCase();
      // Matched by substring after lowercasing, so "Yes" and "TRUE" both enable multi-select,
      // while "false" does not.
      multiSelect = b.contains("true") || b.contains("yes") || b.contains("on");
    }


    // Order matters: initDialog sets the radio buttons that setTableListMode reads, and
    // querySchemas must fill and select the schema before showTableList reads it.
    initDialog();

    setTableListMode();
    querySchemas();
    showTableList();

    // Overrides the 762-pixel height set in jbInit while keeping the current width.
    setSize(this.getWidth(), 480);
    setLocationRelativeTo(c);
    setVisible(true);
  }

  /**
   * Clears filters, selections, combo boxes and cached table data left from an earlier launch,
   * then shows the panels that the mode calls for.
   */
  private void initDialog()
  {
    // Reset components to init status.
    tableFilterToggleButton.setSelected(false);
    georasterFilterToggleButton.setSelected(false);
    rasterIdsFilterToggleButton.setSelected(false);
    tablesFilterTextField.setText("");
    georasterFilterTextField.setText("");
    rasterIdsFilterTextField.setText("");
    tableList.clearSelection();
    identifyByComboBox.removeAllItems();
    columnComboBox.removeAllItems();
    insertColumnComboBox.removeAllItems();
    contentTable.clearSelection();
    tableMetadata.clear();
    valuesTable.clearSelection();
    valuesTableData.clear();
    contentTableResultSetSize = 0;

    // Lets the user switch between insert and update only when the mode contains "insert".
    outputOptionPanel.setVisible(mode.contains(MODE_INSERT));

    // In select mode Update is selected, so tableList_valueChanged, setTableListMode and
    // getTextResult follow the same paths they use for update.
    if (mode.equals(MODE_SELECT))
    {
      selectAllToggleButton.setVisible(multiSelect);
      listByOptionPanel.setVisible(true);
      geoRastersPanel.setVisible(true);
      insertValuesPanel.setVisible(false);
      updateRadioButton.setSelected(true);
    }
    // An insert mode starts with Insert selected and shows the value grid instead of the list-by
    // choice.
    if (mode.startsWith(MODE_INSERT))
    {
      insertRadioButton.setSelected(true);
      setInsertOrUpdateMode();
    }
    if (mode.startsWith(MODE_UPDATE))
    {
      updateRadioButton.setSelected(true);
      setInsertOrUpdateMode();
    }
  }

  /**
   * With Insert selected, the list-by choice is hidden and the value grid is shown; otherwise the
   * reverse.
   */
  private void setInsertOrUpdateMode()
  {
    if (insertRadioButton.isSelected())
    {
      listByOptionPanel.setVisible(false);
      insertValuesPanel.setVisible(true);
    }
    else
    {
      listByOptionPanel.setVisible(true);
      insertValuesPanel.setVisible(false);
    }
  }

  /**
   * Listing GeoRaster tables shows the row panel only when Update is selected and keeps the Select
   * all button for multi-select. Listing raster data tables shows the raster id panel and hides
   * both.
   */
  private void setTableListMode()
  {
    if (georasterTableRadioButton.isSelected())
    {
      tablesPanel.setBorder(BorderFactory.createTitledBorder(" GeoRaster tables "));
      geoRastersPanel.setVisible(updateRadioButton.isSelected());
      rasterIdsPanel.setVisible(false);
      selectAllToggleButton.setVisible(multiSelect);
    }
    else
    {
      tablesPanel.setBorder(BorderFactory.createTitledBorder(" Raster data tables "));
      geoRastersPanel.setVisible(false);
      rasterIdsPanel.setVisible(true);
      selectAllToggleButton.setVisible(false);
    }
  }

  /**
   * Fills the schema box with the distinct owners in all_sdo_geor_sysdata, falls back to the
   * session schema when there are none, and then tries to select the connection's user name. SQL
   * errors are ignored, and the flag is cleared either way.
   */
  private void querySchemas()
  {
    ResultSet rs=null;

    try
    {
      String currentSchema = connection.getMetaData().getUserName();

      String sql = "select distinct owner from all_sdo_geor_sysdata order by owner asc";
      Statement stmt = connection.createStatement();
      stmt.setFetchSize(100);
      // Raised before removeAllItems because emptying and refilling the box fires its action
      // listener, and queryGeoRasterTableList returns early while the flag is set.
      updatingSchemasComboBox = true;
      schemasComboBox.removeAllItems();
      rs = stmt.executeQuery(sql);

      int count = 0;
      while (rs.next())
      {
        // Raised again on each row; nothing inside the loop clears it.
        updatingSchemasComboBox = true;
        schemasComboBox.addItem(rs.getString(1));
        ++count;
      }
      if (count == 0)
      {
        schemasComboBox.addItem(connection.getSchema());
      }

      // If the user name is not among the owners, the box keeps its current item, which is the
      // first owner added.
      schemasComboBox.setSelectedItem(currentSchema);
      stmt.close();
    }
    catch (SQLException e)
    {
    }
    updatingSchemasComboBox = false;
    schemasComboBox.updateUI();
  }

  /**
   * Loads the table list that matches the list-by radio buttons.
   */
  private void showTableList()
  {
    if (georasterTableRadioButton.isSelected())
    {
      queryGeoRasterTableList();
    }
    else
    {
      queryRasterDataTableList();
    }
  }

  /**
   * Reloads the rows of the chosen GeoRaster table, or the raster ids of the chosen raster data
   * table.
   */
  private void showGeorasterRows()
  {
    if (georasterTableRadioButton.isSelected())
    {
      queryGeoRasterTableContent();
    }
    else
    {
      queryRasterIdsList();
    }
  }

  /**
   * Lists the tables in the chosen schema that have an SDO_GEORASTER column, optionally narrowed
   * by the filter text, and caches a scrollable result for the list model.
   */
  private void queryGeoRasterTableList()
  {
    if (updatingSchemasComboBox)
    {
      return;
    }
    tableList.removeAll();
    String schemaName = schemasComboBox.getSelectedItem().toString();
    String filter = "";

    try
    {
      // The schema name is uppercased and passed through Util.checkSQLName before it is bound as
      // the owner.
      String owner = Util.checkSQLName(schemaName.toUpperCase(), 130);

      // Table name typed by the user, bound as a parameter
      String filterValue = null;
      if (tableFilterToggleButton.isSelected())
      {
        filter = tablesFilterTextField.getText().trim();
        if (!filter.isEmpty())
        {
          filterValue = filter;
          // A trailing % switches to LIKE; for example, "IMG%" becomes "table_name like ?", and
          // "IMAGES" becomes "table_name = ?". The text is not uppercased, so it must match the
          // stored case.
          if (filter.endsWith("%"))
          {
            filter = " and table_name like ?";
          }
          else
          {
            filter = " and table_name = ?";
          }
        }
      }
     
      String sql = "select table_name from all_tab_columns where owner = ? and data_type = 'SDO_GEORASTER' " + filter; 

      tablesResultSetSize = 0;

      // A scroll-sensitive, read-only result lets the list model jump to any row with absolute().
      CallableStatement stmt = connection.prepareCall(sql, 
        ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
      stmt.setFetchSize(100);
      stmt.setString(1, owner);
      // Closes the previous result's statement before the new query replaces the cached result.
      closeResultSet(tablesResultSet);
      if (filterValue != null)
      {
        stmt.setString(2, filterValue);
      }
      tablesResultSet = stmt.executeQuery(); 
      // last() followed by getRow() gives the row count; for example, 12 rows give 12, and an
      // empty result leaves no current row, so getRow returns 0.
      tablesResultSet.last();
      tablesResultSetSize = tablesResultSet.getRow();
      tablesResultSet.beforeFirst();
    }
    catch (SQLException e)
    {
      // The size was reset to 0 before the query, so a failure before counting leaves the list
      // empty.
      showError(e);
    }

    // updateUI makes the list ask the model again for its size and elements.
    tableList.updateUI();
  }

  /**
   * Lists tables in the connected user's own schema (user_tab_columns, not the chosen schema) that
   * have all seven raster-block columns with the expected types.
   */
  private void queryRasterDataTableList()
  {

    tableList.removeAll();
    try
    {
      String filter = "";
      // Table name typed by the user, bound as a parameter
      String filterValue = null;
      if (tableFilterToggleButton.isSelected())
      {
        filter = tablesFilterTextField.getText().trim();
        if (!filter.isEmpty())
        {
          filterValue = filter;
          if (filter.endsWith("%"))
          {
            filter = " and table_name like ?";
          }
          else
          {
            filter = " and table_name = ?";
          }
        }
      }

      // Grouping by table and keeping column_no = 7 keeps only tables that match all seven name
      // and type pairs. The filter is inserted before the group by, so it narrows the inner where
      // clause.
      String sql = 
        "select table_name from (select table_name,count(*) column_no from " +
        "user_tab_columns where ((COLUMN_NAME='RASTERID' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='PYRAMIDLEVEL' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='BANDBLOCKNUMBER' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='ROWBLOCKNUMBER' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='COLUMNBLOCKNUMBER' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='BLOCKMBR' and DATA_TYPE='SDO_GEOMETRY') or " +
        "(COLUMN_NAME='RASTERBLOCK' and DATA_TYPE='BLOB')) " + filter +
        " group by table_name order by table_name) where column_no=7"; 


      tablesResultSetSize = 0;

      CallableStatement stmt = connection.prepareCall(sql, 
        ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
      stmt.setFetchSize(100);
      if (filterValue != null)
      {
        stmt.setString(1, filterValue);
      }
      closeResultSet(tablesResultSet);
      tablesResultSet = stmt.executeQuery(); 
      tablesResultSet.last();
      tablesResultSetSize = tablesResultSet.getRow();
      tablesResultSet.beforeFirst();
    }
    catch (SQLException e)
    {
      showError(e);
      return;
    }

    tableList.updateUI();
  }

  /**
   * Loads the chosen table's column metadata, fills the column and identify-by boxes, counts the
   * matching rows, and opens a scrollable query ordered by the first identify-by column.
   */
  private void queryGeoRasterTableContent()
  {
    String tableName = getTableWithSchema();
    if (tableName == null || tableName.length() == 0)
    {
      return;
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
    // Metadata must be loaded first because the combo boxes and the select list are built from
    // tableMetadata.
    getTableDescription(tableName);
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 

    String filter = "";
    if (georasterFilterToggleButton.isSelected())
    {
      filter = georasterFilterTextField.getText().trim();
      // Text without the lowercase word "where" gets it prepended; for example, "id > 5" becomes
      // "where id > 5". Text already containing "where" is used as typed.
      if (!filter.isEmpty() && !filter.contains("where"))
      {
        filter = String.format("where %s", filter);
      }
    }

    columnComboBox.removeAllItems();
    identifyByComboBox.removeAllItems();
    // Every column becomes an identify-by choice; only columns with a GeoRaster type name become
    // choices in the column box.
    for (int i = 0; i < tableMetadata.size(); i++)
    {
      String column = tableMetadata.get(i).get(0);
      String type = tableMetadata.get(i).get(1);
      if (type.equals("SDO_GEORASTER") || type.equals("MDSYS.SDO_GEORASTER"))
      {
        columnComboBox.addItem(column);
      }
      identifyByComboBox.addItem(column);
    }
    if (columnComboBox.getItemCount() > 0)
    {
      columnComboBox.setSelectedIndex(0);
    }
    String column = "";
    // With no columns described, nothing is queried and the previous row count and result set stay
    // in place.
    if (identifyByComboBox.getSelectedIndex() == -1)
    {
      return;
    }

    column = identifyByComboBox.getSelectedItem().toString();

    // Rows are ordered by the first identify-by column, which is the first described column.
    String orderBy = "order by " + column;

    try
    {
      String tblName = 
        Util.enquoteTableName(connection, Util.checkSQLName(tableName.toUpperCase(), 130));  
      // The row count comes from a separate count(*) query using the same filter, since this
      // method does not scroll the content result to its end.
      String sql = String.format("select count(*) from %s %s", tblName, filter);
      Statement stmt = connection.createStatement();
      stmt.setFetchSize(100);
      ResultSet rs = stmt.executeQuery(sql);
      rs.next();
      contentTableResultSetSize = rs.getInt(1);
      rs.close();
      stmt.close();
    
      sql = "select ";
      for (int i = 0; i < tableMetadata.size(); i++)
      {
        String columnName = tableMetadata.get(i).get(0);
        String columnType = tableMetadata.get(i).get(1);

        sql += (i == 0 ? " " : ", ");
        // A GeoRaster column of type MDSYS.SDO_GEORASTER is rendered as text such as "[RDT_1:42]"
        // (raster data table and raster id); getTextResult strips the brackets and splits on ':'
        // to rebuild a where clause.
        if (columnType.equals("MDSYS.SDO_GEORASTER"))
        {
          sql += String.format("'['||t.%s.rasterdatatable||':'||t.%s.rasterid||']' %s",
            columnName, columnName, columnName);
        }
        else
        {
          sql += String.format("%s", columnName);
        }
      }

      // The alias t is required by the t.column.rasterdatatable references built above.
      sql += String.format(" from %s t %s %s", tblName, filter, orderBy);

      stmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
      stmt.setFetchSize(100);
      closeResultSet(contentTableResultSet);
      contentTableResultSet = stmt.executeQuery(sql);
      // A null event makes JTable rebuild its columns from the model, picking up the new metadata.
      contentTable.tableChanged(null);
    }
    catch (SQLException e)
    {
      showError(e);
      // After a failure the table shows no rows.
      contentTableResultSetSize = 0;
      contentTableResultSet = null;
    }
    contentTable.updateUI();
    
  }

  /**
   * Replaces tableMetadata with one entry per column of the named table, taken from the metadata
   * of a query limited to one row. The list is replaced before the query, so a failure leaves only
   * the columns read so far, often none.
   */
  public void getTableDescription(String tableName)
  {
    if (tableName == null || tableName.length() == 0)
    {
      return;
    }

    tableMetadata = new ArrayList<ArrayList<String>>();
    try
    {
      // The name is uppercased, checked and quoted through Util before it is put into the SQL
      // text.
      tableName = Util.enquoteTableName(connection, Util.checkSQLName(tableName.toUpperCase(), 130));  
      ResultSet rs = null;
      String sql = String.format("select * from %s where rownum = 1"
        , tableName);

      Statement stmt = connection.createStatement();
      rs = stmt.executeQuery(sql);

      ResultSetMetaData rsmd = rs.getMetaData();
      for (int i = 0; i < rsmd.getColumnCount(); i++)
      {
        int column = i + 1;
        tableMetadata.add(new ArrayList<String>());
        tableMetadata.get(i).add(rsmd.getColumnName(column));
        tableMetadata.get(i).add(rsmd.getColumnTypeName(column));
        // The display size is later used as a column width and as the length limit for character
        // values.
        tableMetadata.get(i).add(String.valueOf(rsmd.getColumnDisplaySize((column))));
        // Stored as the JDBC code in text form: "0" is columnNoNulls, "1" is columnNullable and
        // "2" is columnNullableUnknown.
        tableMetadata.get(i).add(String.valueOf(rsmd.isNullable(column)));
      }
      stmt.close();
    }
    catch (SQLException e)
    {
      showError(e);
    }
  }

  /**
   * Lists the distinct raster ids of the selected raster data table, ascending, optionally
   * narrowed by the filter text, and caches a scrollable result for rasterIdsList.
   */
  private void queryRasterIdsList()
  {

    if (tableList.getSelectedIndex() == -1)
    {
      return;
    }

    String tableName = tableList.getSelectedValue().toString();

    rasterIdsList.removeAll();

    String filter = "";
    if (rasterIdsFilterToggleButton.isSelected())
    {
      filter = rasterIdsFilterTextField.getText().trim();
      if (!filter.isEmpty() && !filter.contains("where"))
      {
        // Text without "where" is treated as a condition on rasterid; for example, "> 10" becomes
        // "where rasterid > 10", and "in (1,2)" becomes "where rasterid in (1,2)".
        filter = String.format("where rasterid %s", filter);
      }
    }
    try
    {
      String tblName = 
        Util.enquoteTableName(connection, Util.checkSQLName(tableName.toUpperCase(), 130)); 
      String sql = String.format(
        "select distinct rasterid from %s %s order by rasterid asc", tblName, filter);
      rasterIdsResultSetSize = 0;

      Statement stmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
      stmt.setFetchSize(100);
      closeResultSet(rasterIdsResultSet);
      rasterIdsResultSet = stmt.executeQuery(sql);
      // Counted the same way as the table list: move to the last row, read its number, then
      // rewind.
      rasterIdsResultSet.last();
      rasterIdsResultSetSize = rasterIdsResultSet.getRow();
      rasterIdsResultSet.beforeFirst();
    }
    catch (SQLException e)
    {
      showError(e);
      return;
    }
    rasterIdsList.updateUI();
  }

  /**
   * Shows the database message in a dialog with a single OK option.
   */
  private void showError(SQLException e)
  {
    JOptionPane.showConfirmDialog(GeoRasterDialog.this, e.getMessage(), Messages.get("Error"),
      JOptionPane.DEFAULT_OPTION);
  }

  /**
   * Closing the statement also closes its result set under JDBC; a null or already closed result
   * set is left alone.
   */
  private static void closeResultSet(ResultSet rs) throws SQLException
  {
    if (rs != null && !rs.isClosed())
    {
      rs.getStatement().close();
    }
  }

  /**
   * Encodes the choice as text. Update and select give "table:column:where", and insert gives
   * "table:rasterColumn:(c1,c2):(v1,v2)". With no table selected the result is empty.
   */
  public String getTextResult()
  {
    String ret = "";

    if (tableList.getSelectedIndex() == -1)
    {
      return ret;
    }

    String tableValue = "";
    String columnValue = "";
    String whereValue = "";

    // Select mode takes this branch too, because initDialog selects Update in that mode.
    if(!insertRadioButton.isSelected())
    {

      if (columnComboBox.getSelectedIndex() > -1)
      {
        columnValue = columnComboBox.getSelectedItem().toString();
      }

      if (georasterTableRadioButton.isSelected())
      {
        tableValue = getTableWithSchema();

        boolean needAlias = false;
        int georasterRow = 0;

        if (!selectAllToggleButton.isSelected())
        {
          int row = contentTable.getSelectedRow();
          // The identify-by index is used as the content table column because that combo box lists
          // every described column in the same order as the table model.
          int column = identifyByComboBox.getSelectedIndex();

          if (row != -1)
          {
            String value = contentTable.getValueAt(row, column).toString();

            // Character values are quoted; for example, NAME with value abc gives "NAME='abc'".
            if (tableMetadata.get(column).get(1).contains("CHAR"))
            {
              value = "'" + value + "'";
            }
            if (tableMetadata.get(column).get(1).contains("GEORASTER"))
            {
              // A cell of "[RDT_1:42]" becomes "RDT_1:42" and then the parts "RDT_1" and "42",
              // which feed the raster data table and raster id conditions.
              String tmp[] = value.substring(1, value.length() - 1).split(":");

              columnValue = columnComboBox.getSelectedItem().toString();

              whereValue = String.format(
                "T.%s.rasterdataTable = '%s' and t.%s.rasterid = %s"
                , columnValue, tmp[0], columnValue, tmp[1]);

              needAlias = true;
              georasterRow = 1;
              // The alias T is appended to the table because the where clause refers to T.column.
              tableValue += " T";
            }
            else if (identifyByComboBox.getSelectedIndex() > -1)
            {
              // For other identify-by columns the clause is a plain equality; for example, ID and
              // 7 give "ID=7", so the result could be "IMAGES:RASTER:ID=7".
              whereValue = String.format("%s=%s",
                identifyByComboBox.getSelectedItem().toString(), value);
            }
          }
        }
        else
        {
          // With Select all pressed, the where part is the GeoRaster filter text as typed, without
          // the "where" that the row query prepends.
          whereValue = georasterFilterTextField.getText();
        }
      }
      else //raster data table
      {
        tableValue = tableList.getSelectedValue().toString();
        // For a raster data table the middle part holds the chosen raster id, or is empty; for
        // example "RDT_1:42:> 10" when the raster id filter is on.
        columnValue = rasterIdsList.getSelectedIndex() == -1 ? "" : rasterIdsList.getSelectedValue().toString();

        if (rasterIdsFilterToggleButton.isSelected())
        {
          whereValue = rasterIdsFilterTextField.getText();
        }
      }
      ret = String.format("%s:%s:%s", tableValue, columnValue, whereValue);
    }
    else //INSERT
    { 
      //tableName:rasterColumn:(column1,column2...):(value1,value2...)
      tableValue = getTableWithSchema();
      String rasterColumnName = insertColumnComboBox.getSelectedItem().toString();
      ret = "";
      String RDTcolumnName = "";
      String values = "";
      // A null map means validation failed and a message was shown, so the result is empty.
      Hashtable vtMap = getValuesTableEntries();
      if (vtMap == null)
      {
        return ret;
      }
      // Hashtable order need not follow the table's column order, but names and values are
      // appended in the same pass, so each value stays lined up with its column.
      Set keys = vtMap.keySet();  
      Iterator itr = keys.iterator();  
      String key;
      while(itr.hasNext())  
      {
        key = (String) itr.next();  
        String value = vtMap.get(key).toString();
        if (RDTcolumnName.isEmpty())
        {
          RDTcolumnName += key;
          values += value;
        }
        else
        {
          RDTcolumnName += "," + key;
          values += "," + value;
        }

      }  
      // For example, a table IMAGES with columns ID and RASTER gives
      // "IMAGES:RASTER:(ID,RASTER):(1,sdo_geor.init('RDT_1' ))"; the two columns may come out in
      // either order.
      ret = String.format("%s:%s:(%s):(%s)", tableValue, rasterColumnName, RDTcolumnName, values);
    } 
    return ret;
  }

  /**
   * Validates each row of the insert grid and maps column names to SQL literal text. An empty
   * value is allowed only for a nullable non-GeoRaster column, and that column is then left out.
   * The first failing row shows an error and returns null.
   */
  private Hashtable getValuesTableEntries()
  {
    Hashtable vtMap = new Hashtable();
    for (int i = 0; i < valuesTableData.size(); i++)
    {
      String column = (String) valuesTableData.get(i).get(0);
      String value = (String) valuesTableData.get(i).get(1);
      String type = (String) valuesTableData.get(i).get(2);
      String nullable = (String) valuesTableData.get(i).get(3);
      String size = (String) valuesTableData.get(i).get(4);

      if (value.isEmpty())
      {
        // The stored nullable entry is the digit code from isNullable, so a required column
        // matches through columnNoNulls ("0"); GeoRaster columns always need a value.
        if (nullable.equalsIgnoreCase("N")
          || nullable.equals(String.valueOf(ResultSetMetaData.columnNoNulls))
          || type.equalsIgnoreCase("sdo_georaster"))
        {
          JOptionPane.showConfirmDialog(GeoRasterDialog.this,
            String.format(Messages.get("ValueRequired4Column"), column), Messages.get("Error"),
            JOptionPane.DEFAULT_OPTION);
          return null;
        }
      }
      else
      {
        // Character values longer than the display size are rejected; for example, an 11-character
        // value for a size of 10 fails. Shorter values are quoted.
        if (type.toUpperCase().indexOf("CHAR") != -1)
        {
          int charSize = Integer.parseInt(size);
          if (value.length() > charSize)
          {
            JOptionPane.showConfirmDialog(GeoRasterDialog.this,
              String.format(Messages.get("ValueToLarger4Column"), value, column),
              Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
            return null;
          }
          value = "'" + value + "'";
        }
        // Values of DATE types are quoted; other non-character values are passed through as typed.
        if (type.toUpperCase().indexOf("DATE") != -1)
        {
          value = "'" + value + "'";
        }
        vtMap.put(column, value);
      }
    }
    return vtMap;
  }

  /**
   * Switches the visible panels between insert and update without re-querying the table list.
   */
  private void insertUpdateRadioButton_actionPerformed(ActionEvent e)
  {
    setInsertOrUpdateMode();
    setTableListMode();
  }

  /**
   * Shared by both list-by buttons: updates the panels and reloads the table list for the new kind
   * of table.
   */
  private void georasterTableRadioButton_actionPerformed(ActionEvent e)
  {
    setTableListMode();
    showTableList();
  }

  /**
   * JDialog builds its root pane through this method, so Escape is bound for the whole window and
   * closes the dialog as a cancel.
   */
  protected JRootPane createRootPane()
  {
    ActionListener actionListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        canceled = true;
        GeoRasterDialog.this.setVisible(false);
      }
    };
    JRootPane rootPane = new JRootPane();
    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    rootPane.registerKeyboardAction(actionListener, stroke
      ,JComponent.WHEN_IN_FOCUSED_WINDOW);
    return rootPane;
  }

  /**
   * Saves the Select all state as "<name>.multi" and the chosen mode as "<name>.mode", then hides
   * the dialog as confirmed. A dialog launched in select mode saves select; otherwise the Insert
   * and Update buttons decide, so a dialog launched as update with Insert chosen saves insert.
   */
  private void confirmButton_actionPerformed(ActionEvent e)
  {
    
    String b = "false";
    if(selectAllToggleButton.isSelected())
    {
      b = "true";
    }
    properties.setProperty(name+".multi",b);

    String newMode = MODE_SELECT;
    if (!mode.equals(MODE_SELECT))
    {
      if (insertRadioButton.isSelected())
      {
        newMode = MODE_INSERT;
      }
      else
      {
        newMode = MODE_UPDATE;
      }
    }
    properties.setProperty(name+".mode",newMode);

    // Cleared before hiding, so the caller returning from the modal setVisible sees a confirmed
    // result.
    canceled = false;
    setVisible(false);
  }

  private void cancelButton_actionPerformed(ActionEvent e)
  {
    canceled = true;
    setVisible(false);
  }

  public boolean isCanceled()
  {
    return canceled;
  }

  /**
   * Ignores intermediate adjusting events, then loads the insert grid, the table rows or the
   * raster ids, according to the radio buttons.
   */
  private void tableList_valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
    {
      return;
    }

    // Releases Select all so that getTextResult uses the newly loaded table's selected row, not
    // the filter text.
    selectAllToggleButton.setSelected(false);
    if (insertRadioButton.isSelected())
    {
      showInsertValuesTable();
    }
    else if (georasterTableRadioButton.isSelected())
    {
      queryGeoRasterTableContent();
    }
    else
    {
      queryRasterIdsList();
    }
  }

  /**
   * Gives the selected table name, prefixed with the schema unless it equals the connected user
   * name, ignoring case. For example, with user SCOTT, schema SCOTT gives "IMAGES" and schema
   * MDSYS gives "MDSYS.IMAGES"; if the metadata call fails, the prefix is always added.
   */
  private String getTableWithSchema()
  {
    if (tableList.getSelectedIndex() == -1)
    {
      return "";
    }

    String table = tableList.getSelectedValue().toString().trim();
    String schema = schemasComboBox.getSelectedItem().toString().trim();

    try
    {
      if (!connection.getMetaData().getUserName().equalsIgnoreCase(schema))
      {
        schema += ".";
      }
      else
      {
        schema = "";
      }
    }
    catch (SQLException sqle)
    {
      schema += ".";
    }
    return schema + table;
  }

  /**
   * The filter text is locked while the filter is applied, and the table list is reloaded in both
   * states, so releasing the toggle shows the unfiltered list.
   */
  private void tableFilterToggleButton_actionPerformed(ActionEvent e)
  {
    if (tableFilterToggleButton.isSelected())
    {
      //Apply filter
      tablesFilterTextField.setEditable(false);
    }
    else
    {
      //Remove filter
      tablesFilterTextField.setEditable(true);
    }
    showTableList();
  }

  /**
   * Releasing this toggle also clears the text before the raster ids are reloaded.
   */
  private void rasterIdsFilterToggleButton_actionPerformed(ActionEvent e)
  {
    if (rasterIdsFilterToggleButton.isSelected())
    {
      //Apply filter
      rasterIdsFilterTextField.setEditable(false);
    }
    else
    {
      //Remove filter
      rasterIdsFilterTextField.setText("");
      rasterIdsFilterTextField.setEditable(true);
    }
    queryRasterIdsList();
  }

  /**
   * Describes the selected table and fills the insert grid with one empty value per column. The
   * first GeoRaster column gets an editable combo box offering an sdo_geor.init call for each
   * raster data table.
   */
  private void showInsertValuesTable()
  {
    getTableDescription(getTableWithSchema());
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
    // The raster data table names are read once here, before the grid is rebuilt.
    ArrayList rdtTableNames = getRDTTableNames();
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 

    valuesTable.clearSelection();
    valuesTable.updateUI();
    insertColumnComboBox.removeAllItems();
    valuesTableData.clear();


    for (int i = 0; i < tableMetadata.size(); i++)
    {
      String column = tableMetadata.get(i).get(0);
      String type = tableMetadata.get(i).get(1);
      String size = tableMetadata.get(i).get(2);
      String nullable = tableMetadata.get(i).get(3);

      if (type.equals("SDO_GEORASTER") || type.equals("MDSYS.SDO_GEORASTER"))
      {
        insertColumnComboBox.addItem(column);
      }

      ArrayList<Object> item = new ArrayList<Object>();
      item.add(column);
      item.add("");
      item.add(type);
      item.add(nullable);
      item.add(size);
      valuesTableData.add(item);
    }
    valuesTable.updateUI();
    if (columnComboBox.getItemCount() > 0)
    {
      columnComboBox.setSelectedIndex(0);
    }
    String rdtColumnName = "";

    // The first GeoRaster column, selected automatically when it is added to the box, is the one
    // that gets the init choices.
    if (insertColumnComboBox.getSelectedIndex() != -1)
    {
      rdtColumnName= insertColumnComboBox.getSelectedItem().toString();
    }

    // Grid row i matches tableMetadata entry i because the rows were built from it in order.
    for (int i = 0; i < valuesTable.getRowCount(); i++)
    {
      if (tableMetadata.get(i).get(0).equalsIgnoreCase(rdtColumnName))
      {
        JComboBox combox = new JComboBox();

        // With no raster data tables the only offer is "sdo_geor.init( )"; otherwise each name
        // gives an entry such as "sdo_geor.init('RDT_1' )". The box is editable so other text can
        // be typed.
        if(rdtTableNames.isEmpty())
        {
          combox.addItem("sdo_geor.init( )");
        }
        else
        {
          for(int j=0;j<rdtTableNames.size();j++)
          {
            combox.addItem("sdo_geor.init('"+rdtTableNames.get(j)+"' )");
          }
        }
        combox.setEditable(true);
        valuesTable.addCellEditor(i, 1, new DefaultCellEditor(combox));
      }
      else
      {
        valuesTable.removeCellEditor(i, 1);
      }
    }
    valuesTable.selectAll();
    valuesTable.clearSelection();
  }

  /**
   * Returns the connected user's tables that have all seven raster-block columns, using the same
   * query as the raster data table list but without a filter. Errors are printed, and the names
   * read so far are returned.
   */
  private ArrayList<String> getRDTTableNames()
  {
    ArrayList<String> ret = new ArrayList<String>();
    try
    {
      Statement stmt = connection.createStatement();
      ResultSet rs = stmt.executeQuery(
        "select table_name from (select table_name,count(*) column_no from user_tab_columns where ((COLUMN_NAME='RASTERID' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='PYRAMIDLEVEL' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='BANDBLOCKNUMBER' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='ROWBLOCKNUMBER' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='COLUMNBLOCKNUMBER' and DATA_TYPE='NUMBER') or " +
        "(COLUMN_NAME='BLOCKMBR' and DATA_TYPE='SDO_GEOMETRY') or " +
        "(COLUMN_NAME='RASTERBLOCK' and DATA_TYPE='BLOB')) " +
        "group by table_name order by table_name) where column_no=7"
        );

      while (rs.next())
      {
        ret.add(rs.getString(1));
      }
      stmt.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * A new schema reloads the table list; during querySchemas the GeoRaster listing ignores this
   * because of the updating flag.
   */
  private void schemasComboBox_actionPerformed(ActionEvent e)
  {
    showTableList();
  }

  /**
   * Pressed, it switches the content table to mode 2 (multiple intervals) and selects every row;
   * getTextResult then uses the filter text instead of one row. Released, it returns to single
   * selection.
   */
  private void selectAllToggleButton_actionPerformed(ActionEvent e)
  {
    if (selectAllToggleButton.isSelected())
    {
      contentTable.setSelectionMode(2);
      contentTable.setRowSelectionAllowed(true);
      if (contentTable.getModel().getRowCount() > 0)
      {
        contentTable.setRowSelectionInterval(0, contentTable.getModel().getRowCount() - 1);
      }
    }
    else
    {
      contentTable.setSelectionMode(0);
      contentTable.setRowSelectionAllowed(true);
      contentTable.removeAll();
    }
    contentTable.updateUI();
  }

  /**
   * Locks the filter text while it is applied, then reloads the GeoRaster rows or raster ids for
   * the current listing.
   */
  private void georasterFilterToggleButton_actionPerformed(ActionEvent e)
  {
    if (georasterFilterToggleButton.isSelected())
    {
      //Apply filter
      georasterFilterTextField.setEditable(false);
    }
    else
    {
      //Remove filter
      georasterFilterTextField.setEditable(true);
    }
    showGeorasterRows();
  }
}
