/*
 * Wizard page that edits an XML batch script of raster load or extract commands. The left table
 * lists input raster files (load) or output files (extract), and each row holds a tick, a file
 * name and a Hashtable of target SCHEMA, TABLE, COLUMN, optional WHERE and CREATE_OPTIONS. Files
 * come from GDAL-probed choosers or typed names, and the GeoRaster and Options tabs are filled
 * from database metadata through BatchLoaderApp and from the GDAL driver's creation-option list;
 * Apply copies that form into the ticked rows. generateBatchFile writes the rows as Batch/Command
 * elements and loadScriptFile reads them back into the same row shape, while the current script
 * name, the unsaved-changes flag (updatingFile), overwriteIt, the mode and the output driver live
 * on the shared BatchLoaderApp. initialize must run after the application's state and output
 * driver are set, and wizardValidatePage saves pending changes before the script is passed to the
 * run page.
 */
package oracle.spatial.georaster.tools.etl.wizard;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.event.Cancelable;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardValidateListener;
import oracle.spatial.georaster.tools.etl.GeoRasterETL;
import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;
import oracle.spatial.georaster.tools.etl.ui.CustomJTable;
import oracle.spatial.georaster.tools.etl.ui.SubDatasetSelectionDialog;
import oracle.spatial.georaster.tools.etl.utilities.MyResolver;
import oracle.spatial.georaster.tools.messages.Messages;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Listens to wizard validation so the page can stop the wizard from leaving while the pending
 * script cannot be saved.
 */
public class ScriptEditorWizardPanel extends JPanel implements
        WizardValidateListener {
    /**
     * Assigned only after jbInit has run, so the layout code must not use it; every handler reads
     * and writes the shared file, path, mode and table fields on it.
     */
    private BatchLoaderApp application = null;

    /**
     * Number of ticked rows that Apply acts on, kept by setSelectedCount; addSelectedFilesData
     * picks the single-row or multi-row path from it.
     */
    private int selectedCount = 0;
    /**
     * Subdataset suffix (the text after the last colon of a subdataset name) remembered when the
     * user asks to apply one choice to every file; reset to null at the start of each add of
     * files.
     */
    private String applyToAllSubdatasets = null;
    /**
     * Whether the subdataset dialog offers its apply-to-all choice; set true only when more than
     * one file is being added.
     */
    private boolean askToAllSubdatasets = true;
    /**
     * Set by replaceTokens when any insert value held a %...% pair, and read by
     * applyToSelectedFiles right after each call.
     */
    private Boolean foundTokens = false;

    /**
     * The empty first header names the tick column, which jbInit looks up with getColumn("") to
     * fix its width at 21 pixels.
     */
    final String[] filesTableHeader = new String[] { "",
            Messages.get("Files"), Messages.get("Options") };
    /**
     * One row per file: index 0 the Boolean tick, 1 the file name, 2 the Hashtable of SCHEMA,
     * TABLE, COLUMN, optional WHERE and CREATE_OPTIONS.
     */
    private ArrayList<ArrayList<Object>> selectedFilesData = new ArrayList<ArrayList<Object>>();
    
    private String[] optionTablesHeader = new String[] {
            Messages.get("Options"), Messages.get("Values") };
    /**
     * Rows of option name and value string for the driver's creation options; a blank value means
     * the option is not stored on Apply and so not written.
     */
    private ArrayList<ArrayList<Object>> createOptionsData = new ArrayList<ArrayList<Object>>(); 

    private String[] valuesTableHeader = new String[] {
            Messages.get("Columns"), Messages.get("Type"),
            Messages.get("Values")};
    /**
     * Rows of five entries: column name, type, value, not-null flag and length; the table model
     * shows only the first three, and the last two are read by getValuesTableEntries and
     * replaceTokens.
     */
    private ArrayList<ArrayList<Object>> valuesTableData = new ArrayList<ArrayList<Object>>(); 

    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JLabel rasterFilesLabel = new JLabel();
    private JLabel scriptFileNameLabel = new JLabel();
    public JComboBox rasterFileComboBox = new JComboBox();
    public JTextField batchFileNameTextField = new JTextField();
    private JPanel topPanel = new JPanel();
    private JScrollPane selectedFilesScrollPanel = new JScrollPane();
    public CustomJTable selectedFilesTable = new CustomJTable(3);
    private JPanel bottomPanel = new JPanel();
    private JButton removeButton = new JButton();
    private JButton selectAllButton = new JButton();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JButton deselectAllButton = new JButton();
    private JPanel optionsPanel = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JTextField rasterFileNameTextField = new JTextField();
    private GridBagLayout gridBagLayout6 = new GridBagLayout();
    private JScrollPane createOptionsScrollPanel = new JScrollPane();
    private GridBagLayout gridBagLayoutA = new GridBagLayout();
    private CustomJTable createOptionsTable = new CustomJTable();
    private JPanel selectedGeorasterPanel = new JPanel();
    private GridBagLayout gridBagLayoutB = new GridBagLayout();
    private JScrollPane valuesTablePanel = new JScrollPane();
    private ButtonGroup buttonGroup = new ButtonGroup();
    private CustomJTable valuesTable = new CustomJTable();
    private GridBagLayout gridBagLayout5 = new GridBagLayout();
    private JPanel valuesPanel = new JPanel();
    private GridBagLayout gridBagLayout7 = new GridBagLayout();
    private JSplitPane mainSplitPanel = new JSplitPane();
    private JPanel selectedFilesPanel = new JPanel();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private JTabbedPane optionsTabbedPanel = new JTabbedPane();
    private GridBagLayout gridBagLayout9 = new GridBagLayout();
    private JPanel schemaTableColumnPanel = new JPanel();
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JComboBox tableComboBox = new JComboBox();
    private JLabel jLabel3 = new JLabel();
    private JComboBox columnComboBox = new JComboBox();
    private JTextField schemaTextField = new JTextField();
    private JPanel createOptionsPanel = new JPanel();
    private JPanel insertOrUpdatePanel = new JPanel();
    private JPanel wherePanel = new JPanel();
    private JRadioButton insertRadioButton = new JRadioButton();
    private JRadioButton updateRadioButton = new JRadioButton();
    private GridBagLayout gridBagLayout8 = new GridBagLayout();
    private JLabel whereLabel = new JLabel();
    private GridBagLayout gridBagLayout10 = new GridBagLayout();
    private JComboBox whereComboBox = new JComboBox();
    private JPanel applyPanel = new JPanel();
    private JButton applyButton = new JButton();
    private GridBagLayout gridBagLayout11 = new GridBagLayout();
    private GridBagLayout gridBagLayout12 = new GridBagLayout();
    private JComboBox scriptFileComboBox = new JComboBox();
    private JButton outputRasterFileButton = new JButton();
    private JLabel applyLabel = new JLabel();
    private JSeparator jSeparator1 = new JSeparator();

    /**
     * Builds the widgets before storing the application; a layout failure is printed and leaves a
     * partly built panel instead of failing construction.
     */
    public ScriptEditorWizardPanel(BatchLoaderApp application) {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.application = application;
    }

    /**
     * Builds the layout: a top area with the batch file name and the raster file entry, and a
     * split pane with the file table on the left and the GeoRaster and Options tabs on the right.
     */
    private void jbInit() throws Exception {

        this.setLayout(gridBagLayout2);
        this.setSize(new Dimension(567, 388));
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rasterFilesLabel.setText(Messages.get("RasterFile"));
        rasterFilesLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        scriptFileNameLabel.setText(Messages.get("BatchFile"));
        scriptFileNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        batchFileNameTextField
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        batchFileNameTextField_actionPerformed(e);
                    }
                });
        batchFileNameTextField
        .addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                batchFileNameTextField_mouseExited(e);
            }
        });
        topPanel.setLayout(gridBagLayout6);
        selectedFilesScrollPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        topPanel.add(rasterFilesLabel, new GridBagConstraints(0, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 0), 0, 0));
        topPanel.add(rasterFileComboBox, new GridBagConstraints(2, 2, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        topPanel.add(scriptFileNameLabel, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));
        topPanel.add(batchFileNameTextField, new GridBagConstraints(1, 0, 1, 1,
                1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        topPanel.add(rasterFileNameTextField, new GridBagConstraints(1, 2, 1,
                1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        topPanel.add(scriptFileComboBox, new GridBagConstraints(2, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        // rasterFileComboBox and outputRasterFileButton share grid cell (2,2); initialize makes
        // only the one that fits the load or extract mode visible.
        topPanel.add(outputRasterFileButton, new GridBagConstraints(2, 2, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        topPanel.add(jSeparator1, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5), 0, 0));
        this.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(mainSplitPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                        5, 0, 0, 0), 0, 0));

        // The combo acts as a menu: entry 0 is a prompt the handler returns to after reading a
        // choice, and entries 1 and 2 map to the multiple-files and directory cases of
        // rasterFileOpenDialog.
        rasterFileComboBox.addItem("    " + Messages.get("Select"));
        rasterFileComboBox.addItem(Messages.get("MultipleFiles"));
        rasterFileComboBox.addItem(Messages.get("Directory"));
        rasterFileComboBox.setAlignmentX((float) 20.0);
        rasterFileComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rasterFileComboBox_actionPerformed(e);
            }
        });

        // Entries 1 to 4 are New, Open, Save and Save As in scriptFileComboBox_actionPerformed, so
        // their order must match its switch cases.
        scriptFileComboBox.addItem("    " + Messages.get("Select"));
        scriptFileComboBox.addItem(Messages.get("New"));
        scriptFileComboBox.addItem(Messages.get("Open"));
        scriptFileComboBox.addItem(Messages.get("Save"));
        scriptFileComboBox.addItem(Messages.get("SaveAs"));
        scriptFileComboBox.setAlignmentX((float) 20.0);
        scriptFileComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scriptFileComboBox_actionPerformed(e);
            }
        });
        outputRasterFileButton.setText(Messages.get("Select"));
        outputRasterFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                outputRasterFileButton_actionPerformed(e);
            }
        });
        applyLabel.setText(Messages.get("ApplyToSelected"));
        jSeparator1.setBorder(BorderFactory.createBevelBorder(0));
        removeButton.setText(Messages.get("Remove"));
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeButton_actionPerformed(e);
            }
        });
        selectAllButton.setText(Messages.get("SelectAll"));
        selectAllButton.setHorizontalAlignment(SwingConstants.TRAILING);
        selectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAllButton_actionPerformed(e);
            }
        });
        deselectAllButton.setText(Messages.get("DeselectAll"));
        deselectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deselectAllButton_actionPerformed(e);
            }
        });
        optionsPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("LoadOptionsPanel")));
        optionsPanel.setLayout(gridBagLayout1);
        schemaTableColumnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        schemaTableColumnPanel.setLayout(gridBagLayout2);
        jLabel1.setText("Schema:");
        jLabel2.setText("Table:");
        tableComboBox
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        tableComboBox_actionPerformed(e);
                    }
                });
        jLabel3.setText("Column:");
        columnComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                columnComboBox_actionPerformed(e);
            }
        });
        schemaTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                schemaTextField_actionPerformed(e);
            }
        });
        createOptionsPanel.setLayout(gridBagLayout12);
        insertOrUpdatePanel.setLayout(gridBagLayout8);
        wherePanel.setLayout(gridBagLayout10);
        wherePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        insertRadioButton.setText("Insert");
        insertRadioButton.setSelected(true);
        insertRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertRadioButton_actionPerformed(e);
            }
        });
        // Both radio buttons call the same handler, which reads only the Insert button to decide
        // which panel to show.
        updateRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertRadioButton_actionPerformed(e);
            }
        });
        updateRadioButton.setText(Messages.get("Update"));
        // The group keeps Insert and Update exclusive, so getOptionsValues can decide the mode
        // from insertRadioButton alone.
        buttonGroup.add(insertRadioButton);
        buttonGroup.add(updateRadioButton);
        whereLabel.setText(Messages.get("Where") + ":");
        // Editable so the user can complete a prefilled filter such as ID = with a value of their
        // own.
        whereComboBox.setEditable(true);
        applyPanel.setLayout(gridBagLayout11);
        applyPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        applyButton.setText(Messages.get("Apply"));
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyButton_actionPerformed(e);
            }
        });
        schemaTableColumnPanel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 2, 0, 0), 0, 0));
        schemaTableColumnPanel.add(jLabel2, new GridBagConstraints(0, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 2, 0, 0), 0, 0));
        schemaTableColumnPanel.add(tableComboBox, new GridBagConstraints(1, 1,
                1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 2), 0, 0));
        schemaTableColumnPanel.add(jLabel3, new GridBagConstraints(0, 2, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 2, 0, 0), 0, 0));
        schemaTableColumnPanel.add(columnComboBox, new GridBagConstraints(1, 2,
                1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 2), 0, 0));
        schemaTableColumnPanel.add(schemaTextField, new GridBagConstraints(1,
                0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 2), 0, 0));
        optionsPanel.setEnabled(false);
        rasterFileNameTextField
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        rasterFileNameTextField_actionPerformed(e);
                    }
                });
        valuesPanel.setLayout(gridBagLayout7);
        valuesPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        mainSplitPanel.setDividerLocation(280);
        mainSplitPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        mainSplitPanel.setDividerSize(4);
        mainSplitPanel.setDoubleBuffered(true);
        mainSplitPanel.setOpaque(false);
        selectedFilesPanel.setLayout(gridBagLayout4);
        selectedFilesPanel
                .setBorder(BorderFactory
                        .createTitledBorder(Messages.get("InputRasterFiles")));
        bottomPanel.setLayout(gridBagLayout3);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        bottomPanel.add(removeButton, new GridBagConstraints(1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 2), 0, 0));
        bottomPanel.add(selectAllButton, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 2), 0, 0));
        bottomPanel.add(deselectAllButton, new GridBagConstraints(2, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        selectedFilesPanel.add(bottomPanel, new GridBagConstraints(0, 1, 1, 1,
                1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        optionsTabbedPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        createOptionsScrollPanel
                .setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        selectedGeorasterPanel.setLayout(gridBagLayoutB);
        selectedGeorasterPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        valuesTablePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        selectedGeorasterPanel.add(schemaTableColumnPanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
        valuesTablePanel.getViewport().add(valuesTable, null);
        valuesPanel.add(valuesTablePanel, new GridBagConstraints(0, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        selectedGeorasterPanel.add(valuesPanel, new GridBagConstraints(0, 3, 1,
                1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 0, 0, 0), 0, 0));
        insertOrUpdatePanel.add(insertRadioButton, new GridBagConstraints(0, 0,
                1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        insertOrUpdatePanel.add(updateRadioButton, new GridBagConstraints(1, 0,
                1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0));
        selectedGeorasterPanel.add(insertOrUpdatePanel, new GridBagConstraints(
                0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        wherePanel.add(whereLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5,
                        3, 0, 1), 10, 0));
        wherePanel.add(whereComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(5, 2, 0, 2), 0, 0));
        selectedGeorasterPanel.add(wherePanel, new GridBagConstraints(0, 2, 1,
                1, 1.0, 1.0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
        applyPanel.add(applyButton, new GridBagConstraints(1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 2), 0, 0));
        applyPanel.add(applyLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                        0, 0, 0, 2), 0, 0));
        optionsPanel.add(applyPanel, new GridBagConstraints(0, 4, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 5, 0), 0, 0));
        createOptionsScrollPanel.getViewport().add(createOptionsTable, null);
        createOptionsPanel.add(createOptionsScrollPanel, new GridBagConstraints(0, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        optionsTabbedPanel.addTab("GeoRaster", selectedGeorasterPanel);
        optionsTabbedPanel.addTab("Options", createOptionsPanel);
        selectedFilesScrollPanel
                .getViewport()
                .add(selectedFilesTable,
                        new GridBagConstraints(
                                0,
                                0,
                                1,
                                0,
                                1.0,
                                1.0,
                                GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH,
                                new Insets(0, 0, 188, 0), 199, 0));
        selectedFilesPanel.add(selectedFilesScrollPanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        mainSplitPanel.add(selectedFilesPanel, JSplitPane.LEFT);
        optionsPanel.add(optionsTabbedPanel, new GridBagConstraints(0, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 2, 2, 2), 0, 0));
        mainSplitPanel.add(optionsPanel, JSplitPane.RIGHT);

        // Model over createOptionsData; only the value column (1) can be edited, and each column's
        // class is taken from the first row.
        createOptionsTable.setModel(new AbstractTableModel() {
            
            public String getColumnName(int col) { return optionTablesHeader[col]; }
            public Class getColumnClass(int column) { return getValueAt(0, column).getClass(); }
            public int getRowCount() { return createOptionsData.size(); }
            public int getColumnCount() { return optionTablesHeader.length; }
            public Object getValueAt(int row, int col) { return createOptionsData.get(row).get(col); }
            public void setValueAt(Object value, int row, int col) {
            	createOptionsData.get(row).set(col, value);
            }
            public boolean isCellEditable(int row, int col) { return (col == 1); }
        });
        createOptionsTable.setCellSelectionEnabled(false);

        // Model over valuesTableData that exposes three of the five entries of each row; only the
        // Values column can be edited.
        valuesTable.setModel(new AbstractTableModel() {
            
            public String getColumnName(int col) { return valuesTableHeader[col]; }
            public Class getColumnClass(int column) { return getValueAt(0, column).getClass(); }
            public int getRowCount() { return valuesTableData.size(); }
            public int getColumnCount() { return valuesTableHeader.length; }
            public Object getValueAt(int row, int col) { return valuesTableData.get(row).get(col); }
            public void setValueAt(Object value, int row, int col) {
            	valuesTableData.get(row).set(col, value);
            }
            public boolean isCellEditable(int row, int col) { return (col == 2); }

        });
        
        // The column is looked up by its localized header text, which must equal the third entry
        // of valuesTableHeader.
        valuesTable.getColumn(Messages.get("Values")).setMinWidth(150);
        valuesTable.setCellSelectionEnabled(false);

        // Model over selectedFilesData; only the tick column can be edited, and getColumnClass
        // takes the class from row 0 so the Boolean column renders as a check box.
        selectedFilesTable
                .setModel(new AbstractTableModel() {
                    public int getRowCount() {
                        return selectedFilesData.size();
                    }

                    public int getColumnCount() {
                        return filesTableHeader.length;
                    }

                    public String getColumnName(int column) {
                        return filesTableHeader[column];
                    }

                    public Class<?> getColumnClass(int column) {
                        return getValueAt(0, column).getClass();
                    }

                    public boolean isCellEditable(int row, int col) {
                        return col < 1;
                    }

                    public Object getValueAt(int row, int col) {
                        return selectedFilesData.get(row).get(col);
                    }

                    public void setValueAt(Object value, int row, int col) {
                    	selectedFilesData.get(row).set(col, value);
                    }

					// Listeners are not kept, so this model never notifies the table; every change
					// to selectedFilesData is therefore followed by an explicit updateUI call on
					// the table.
					@Override
					public void addTableModelListener(TableModelListener l) {
						
					}

					@Override
					public void removeTableModelListener(TableModelListener l) {
						
					}
                });
        // The tick column is found through its empty header and held at 21 pixels.
        selectedFilesTable.getColumn("").setPreferredWidth(21);
        selectedFilesTable.getColumn("").setMaxWidth(21);
        selectedFilesTable.getColumn(Messages.get("Files")).setPreferredWidth(180);
        selectedFilesTable.setCellSelectionEnabled(false);
        selectedFilesTable
                .addMouseListener(new java.awt.event.MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        selectedFilesTable_mouseClicked(e);
                    }
                });
    }

    /**
     * Runs when the wizard leaves this page: unsaved changes are saved with a file prompt, and a
     * cancelled or failed save cancels the page change. Otherwise the current batch file is handed
     * to the run page.
     */
    public void wizardValidatePage(WizardEvent wizardEvent) {
        Boolean valid = true;
        if (application.updatingFile) {
            // saveScriptFile(true) always shows the chooser, so the user can still back out of
            // leaving the page here.
            if (!saveScriptFile(true)) {
                ((Cancelable) wizardEvent).cancel();
                valid = false;
            }
        }
        if (valid) {
            this.application.wizard.runScriptWizardPanel.addBatchFile(application.currentBatchFile, false);
        }
    }

    /**
     * Reads the chosen entry, then resets the combo to its prompt so the same entry can be chosen
     * again; the reset fires this handler once more with index 0, which no case handles.
     */
    private void scriptFileComboBox_actionPerformed(ActionEvent e) {
        int index = scriptFileComboBox.getSelectedIndex();
        scriptFileComboBox.setSelectedIndex(0);
        scriptFileComboBox.updateUI();
        switch (index) {
        case 1:
            // New first offers to save pending changes; the returned name, or the built default
            // for an unnamed script, is preselected in the chooser.
            String newFile = checkCurrentFile();
            if (newFile == null) {
                return;
            }
            newFile = browseBatchFile(this.application.lastBatchFilePath, newFile, "New");
            if (newFile == null) {
                return;
            }
            File file = new File(newFile);
            // An existing file only needs confirmation here; its content is replaced when the
            // script is next saved.
            if (file.exists()) {
                String message = String.format(Messages.get("OverwriteIt"), newFile);
                int choose = JOptionPane.showConfirmDialog(this, message);
                if (choose != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            application.currentBatchFile = newFile;
            this.batchFileNameTextField.setText(newFile);
            this.application.lastBatchFilePath = file.getParent();
            this.application.updatingFile = false;
            // The new script starts with no rows and no unsaved changes, so nothing is written
            // until rows are added and saved.
            for (int i = selectedFilesData.size() - 1; i >= 0; i--) {
                this.selectedFilesData.remove(i);
            }
            this.selectedFilesTable.updateUI();
            setSelectedCount(0);
            break;
        case 2:
            // Open also offers to save pending changes first; null means the user cancelled
            // somewhere in that step.
            String currentFile = checkCurrentFile();
            if (currentFile == null) {
                return;
            }
            String openFile = browseBatchFile(this.application.lastBatchFilePath, "", "Open");
            if (openFile == null) {
                return;
            }
            file = new File(openFile);
            application.currentBatchFile = openFile;
            this.batchFileNameTextField.setText(openFile);
            this.application.lastBatchFilePath = file.getParent();
            this.application.updatingFile = false;
            // The opened file is the script being edited, so later saves replace it without asking
            // again.
            this.application.overwriteIt = true;
            for (int i = this.selectedFilesData.size() - 1; i >= 0; i--) {
                this.selectedFilesData.remove(i);
            }
            this.selectedFilesTable.updateUI();
            // On a format mismatch loadScriptFile stops at that command and keeps the rows read
            // before it.
            loadScriptFile(openFile);
            setSelectedCount(0);
            break;
        case 3:
            // Save writes to the current name and asks only when the script is unnamed; Save As
            // always asks.
            saveScriptFile(false);
            break;
        case 4:
            saveScriptFile(true);
            break;
        }
    }

    /**
     * Offers to save pending changes before another script replaces the current one. Returns the
     * current name, or a built default for an unnamed script, when nothing is unsaved; the current
     * name (possibly empty) when the user declines; an empty string after a successful save; and
     * null when a chooser or overwrite prompt is cancelled or the write fails.
     */
    private String checkCurrentFile() {
        String currentBatchFile = application.currentBatchFile;
        String lastFileName = currentBatchFile;
        String defaultFileName = currentBatchFile;
        String message = defaultFileName;
        // An unnamed script gets a default in the last batch directory, named from the LoadXML or
        // ExtractXML message text.
        if (currentBatchFile.isEmpty()) {
            defaultFileName = this.application.lastBatchFilePath
                    + System.getProperty("file.separator");
            // STATE_LOAD loads into GeoRaster, otherwise the panel extracts
            if (this.application.state == BatchLoaderApp.STATE_LOAD) {
                defaultFileName += Messages.get("LoadXML");
            } else {
                defaultFileName += Messages.get("ExtractXML");
            }
            message = Messages.get("Unamed");
        }
        // With no unsaved changes nothing is asked and no file is written.
        if (!this.application.updatingFile) {
            return defaultFileName;
        }
        String question = String.format(Messages.get("SaveIt"), message);
        int result = JOptionPane.showConfirmDialog(this, question);
        // Any answer other than yes, cancel included, returns the current name without writing.
        if (result == JOptionPane.YES_OPTION) {
            String newFileName = currentBatchFile;
            if (newFileName.isEmpty()) {
                newFileName = browseBatchFile(this.application.lastBatchFilePath, defaultFileName, "Save");
                if (newFileName == null) {
                    return null;
                }
                File file = new File(newFileName);
                if (file.exists()) {
                    String message2 = String.format(Messages.get("OverwriteIt"), newFileName);
                    result = JOptionPane.showConfirmDialog(this, message2);
                    if (result != JOptionPane.YES_OPTION) {
                        return null;
                    }
                }
            }
            // A write error returns null, so the caller abandons the New, Open or name change.
            if (!generateBatchFile(newFileName))
                return null;
            // newFileName is either the current name or a name chosen for an unnamed script, so a
            // successful save returns an empty string in both cases.
            if (newFileName.equalsIgnoreCase(currentBatchFile))
                lastFileName = "";
        }
        return lastFileName;
    }

    /**
     * Replaces the rows with the commands of a batch file, reversing generateBatchFile. Returns
     * false with a message when the file cannot be read or parsed, has no commands, or holds a
     * command whose Format differs from the current output driver; every row read is added
     * unticked.
     */
    private boolean loadScriptFile(String filePath) {
        this.selectedFilesData.clear();
        this.selectedFilesTable.updateUI();
        XMLDocument xmlDocument = null;
        try {
            DOMParser parser = new DOMParser();
            parser.setEntityResolver(new MyResolver());
            parser.setValidationMode(0);
            // Whitespace text is not kept, which the CreationOptionList loop below relies on, as
            // it reads a local name from every child node.
            parser.setPreserveWhitespace(false);
            parser.parse(new URL("file:///" + filePath));
            xmlDocument = parser.getDocument();
        } catch (IOException e) {
            JOptionPane.showConfirmDialog(this, Messages.get("CantLoadFile") + " " + filePath, Messages.get("Error"),
                    JOptionPane.DEFAULT_OPTION);
            return false;
        } catch (SAXException e) {
            JOptionPane.showConfirmDialog(this, Messages.get("ErrorParsing") + " " + filePath, Messages.get("Error"),
                    JOptionPane.DEFAULT_OPTION);
            return false;
        }

        if (xmlDocument == null) {
            return false;
        }
        try {
            String xpath = "/Batch/Command";
            NodeList nodeList = xmlDocument.selectNodes(xpath, xmlDocument);
            if (nodeList.getLength() == 0) {
                String message = String.format(Messages.get("NoCommands"), filePath);
                JOptionPane.showConfirmDialog(this, message, Messages.get("Warning"), JOptionPane.DEFAULT_OPTION);
                return false;
            }
            // XPath positions start at 1, so command i is read as Command[i + 1]; Source, Format
            // and Target must each be present with text, as their first text node is read
            // directly.
            for (int i = 0; i < nodeList.getLength(); i++) {
                xpath = String.format("/Batch/Command[%s]", i + 1);
                NodeList nodeList2 = xmlDocument.selectNodes(xpath + "/Source/text()", xmlDocument);
                Node value = nodeList2.item(0);
                String source = value.getNodeValue();
                nodeList2 = xmlDocument.selectNodes(xpath + "/Format/text()", xmlDocument);
                value = nodeList2.item(0);
                String format = value.getNodeValue();
                nodeList2 = xmlDocument.selectNodes(xpath + "/Target/text()", xmlDocument);
                value = nodeList2.item(0);
                String target = value.getNodeValue();
                // A script holds one direction only: a command written for another driver stops
                // the load, keeping the rows read so far.
                if (!format.equalsIgnoreCase(application.currentOutputDriver)) {
                    JOptionPane.showConfirmDialog(this, Messages.get("IncompatibleFormat"), Messages.get("Error"),
                            JOptionPane.DEFAULT_OPTION);
                    return false;
                }
                String xmlFile = "";
                String georasterTableColumn = "";
                String where = "";
                // A GEORASTER format is a load, where Source is the raster file and Target names
                // the GeoRaster; for other formats the two swap, matching what generateBatchFile
                // writes.
                if (format.equalsIgnoreCase("GEORASTER")) {
                    xmlFile = source;
                    georasterTableColumn = target;
                } else {
                    xmlFile = target;
                    georasterTableColumn = source;
                }
                Hashtable hashtable = new Hashtable();
                // The GeoRaster is written as schema.table,column[,where]:
                // GIS.IMAGES,RASTER,"T.RASTER.rasterid = 5" gives schema GIS, table IMAGES, column
                // RASTER and that where clause. Without a schema prefix the current user is the
                // schema, and with fewer than two parts table and column stay empty.
                String[] parts = georasterTableColumn.split(",");
                String schema = application.currentUser;
                String table = "";
                String column = "";
                if (parts.length > 1) {
                    table = parts[0];
                    column = parts[1];
                    String[] tableParts = table.split("\\.");
                    if (tableParts.length > 1) {
                        schema = tableParts[0];
                        table = tableParts[1];
                    }
                }
                where = null;
                if (parts.length > 2) {
                    String temp = parts[2];
                    where = temp.startsWith("\"") ? temp.substring(1, temp.length() - 1) : temp;
                }
                hashtable.put("SCHEMA", schema.toUpperCase());
                hashtable.put("TABLE", table);
                hashtable.put("COLUMN", column);
                if (where != null) {
                    hashtable.put("WHERE", where);
                }
                // Each child element becomes an option keyed by its local name; under GEORASTER
                // the INSERT text is parsed back into a column-to-value table by
                // convertToHashtable.
                xpath += "/CreationOptionList";
                Node node = xmlDocument.selectSingleNode(xpath);
                if (node != null) {
                    Hashtable h = new Hashtable();
                    NodeList l = node.getChildNodes();
                    String k = "";
                    String v = "";
                    for (int j = 0; j < l.getLength(); j++) {
                        k = l.item(j).getLocalName();
                        v = l.item(j).getTextContent();
                        if (k.equalsIgnoreCase("INSERT") && format.equalsIgnoreCase("GEORASTER")) { 
                            h.put("INSERT", convertToHashtable(v));
                        } else {
                            h.put(k, v);
                        }
                    }
                    hashtable.put("CREATE_OPTIONS", h);
                }
                ArrayList<Object> row = new ArrayList<Object>();
                row.add(Boolean.valueOf(false));
                row.add(xmlFile);
                row.add(hashtable);
                this.selectedFilesData.add(row);
            }
        } catch (XSLException e) {
        }
        return true;
    }

    /**
     * Parses an insert statement of the form (c1,c2,...) VALUES (v1,v2,...), as generateBatchFile
     * writes it, into column-to-value pairs. Columns are the text between the first ( and the last
     * ) before VALUES, values the same after it; values are split on commas, and a piece that
     * opens an sdo_geor.init call without its ) is joined with the next piece.
     */
    private Hashtable convertToHashtable(String statement) {
        Hashtable ht = new Hashtable();
        String upperCase = statement.toUpperCase();
        int index = upperCase.indexOf("VALUES");
        int position = 0;
        int begin = 0;
        String columns = null;
        String values = null;
        // Without a VALUES keyword the column list is taken to end at the first closing
        // parenthesis.
        if (index == -1) {
            index = upperCase.indexOf(")") + 1;
        }
        String s = statement.substring(position, index);
        begin = s.indexOf("(");
        position = s.lastIndexOf(")");
        columns = s.substring(begin + 1, position);
        // Skips the keyword itself, which is six characters long, before looking for the value
        // list.
        s = statement.substring(index + "values".length());
        begin = s.indexOf("(");
        position = s.lastIndexOf(")");
        values = s.substring(begin + 1, position);
        String[] array = columns.split(",");
        String[] vArray = values.split(",");
        String v = "";
        int j = 0;
        // Worked example for (A,B,C) VALUES ('x',sdo_geor.init('RDT',1),5): the value pieces are
        // 'x', then sdo_geor.init('RDT' and 1), then 5; A gets 'x', B gets pieces 1 and 2 joined
        // back into sdo_geor.init('RDT',1), and j moves past both so C gets 5. i walks the columns
        // and j the value pieces, and they part after a join.
        for (int i = 0; i < array.length; i++) {
            v = vArray[i].toUpperCase();
            int initPosition = v.indexOf("SDO_GEOR.INIT");
            index = v.indexOf(")");
            if (initPosition != -1 && index == -1) {
                j = i + 1;
                ht.put(array[i].trim(), vArray[i] + "," + vArray[j]);
            } else {
                ht.put(array[i].trim(), vArray[j].trim());
            }
            j++;
        }
        return ht;
    }

    private void selectAllButton_actionPerformed(ActionEvent e) {
        int count = selectedFilesData.size();
        for (int i=0; i < count; i++) {
        	selectedFilesData.get(i).set(0, Boolean.TRUE);
        }
        this.selectedFilesTable.updateUI();
        // The Apply label and editors follow the count, so they are enabled whenever the table has
        // at least one row.
        setSelectedCount(count);
    }

    private void deselectAllButton_actionPerformed(ActionEvent e) {
        for (int i=0; i < selectedFilesData.size(); i++) {
        	selectedFilesData.get(i).set(0, Boolean.FALSE);
        }
        this.selectedFilesTable.updateUI();
        setSelectedCount(0);
    }

    /**
     * Deletes ticked rows from the end so the indexes still to visit stay valid, then marks the
     * script as changed.
     */
    private void removeButton_actionPerformed(ActionEvent e) {
        for (int i = selectedFilesData.size() - 1; i >= 0; i--) {
            if ((Boolean) this.selectedFilesData.get(i).get(0)) {
                this.selectedFilesData.remove(i);
            }
        }
        this.selectedFilesTable.updateUI();
        setSelectedCount(0);
        application.updatingFile = true;
    }

    /**
     * Replaces the first %...% token in each value of ht, in place. %FILENAME% becomes the name,
     * without directory, of the file in table row fileRecordIndex, checked against the target
     * column's length; any other token must hold an integer n and becomes row + n. Returns false
     * after a message when a name is too long or a token is not a number, and sets foundTokens
     * when any token was seen.
     */
    private boolean replaceTokens(int row, Hashtable ht, int fileRecordIndex) {
        foundTokens = false;
        Set<String> keys = ht.keySet();
        for (String k: keys) {
            String v = ht.get(k).toString();
            int begin = v.indexOf("%");
            int end = v.indexOf("%", begin + 1);
            if (begin != -1 && end != -1) {
                String replacement;
                try {
                    foundTokens = true;
                    String token = v.substring(begin, end + 1);
                    String tokenValue = v.substring(begin + 1, end);
                    if (token.equalsIgnoreCase("%FILENAME%")) {
                        String fileName = new File(this.selectedFilesTable.getValueAt(fileRecordIndex, 1).toString()).getName();
                        String dataType = null;
                        for (int i = 0; i < this.valuesTable.getRowCount(); i++) {
                            if (((String) this.valuesTableData.get(i).get(0)).equalsIgnoreCase(k)) {
                                // Index 4 of a values row is the column length from the table
                                // description, so a 20-character file name for a column of length
                                // 12 is rejected.
                                dataType = (String) this.valuesTableData.get(i).get(4);
                                break;
                            }
                        }
                        if (dataType != null) {
                            int valueLength = Integer.parseInt(dataType);
                            if (fileName.length() > valueLength) {
                                String message = String.format(Messages.get("ValueToLarger4column"), fileName,k);
                                JOptionPane.showConfirmDialog(this, message, Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
                                return false;
                            }
                        }
                        replacement = fileName;
                    } else {
                        // Numbering example: a value %100% applied to three ticked files, with row
                        // passed as 0, 1 and 2, gives 100, 101 and 102.
                        replacement = Integer.toString(row + Integer.parseInt(tokenValue));
                    }
                    // Every occurrence of the same token text in the value is replaced, not only
                    // the first.
                    v = v.replace(token, replacement);
                } catch (NumberFormatException nfe) {
                    JOptionPane.showConfirmDialog(this,
                            Messages.get("IncorrectReplacement") + " : " + v, 
                            Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
                    return false;
                }
            }
            ht.put(k, v);
        }
        return true;
    }

    /**
     * Shows a chooser titled with title, starting in path with fileName preselected, and returns
     * the chosen file's canonical path; null when the user cancels or the canonical path cannot be
     * built.
     */
    private String browseBatchFile(String path, String fileName, String title) {
        JFileChooser fileChooser = new JFileChooser(path);
        FileFilter defaultFileFilter = new FileNameExtensionFilter(
                "Batch files .xml", "xml", "*");
        fileChooser.setFileFilter(defaultFileFilter);
        fileChooser.setCurrentDirectory(new File(path));
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setSelectedFile(new File(fileName));
        int result = fileChooser.showDialog(this, title);
        if (result != JFileChooser.APPROVE_OPTION)
            return null;
        try {
            return fileChooser.getSelectedFile().getCanonicalPath();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Writes the rows to the current script, asking for a name when askForFileName is set or the
     * script is unnamed. An existing file is replaced without asking only when overwriteIt is set;
     * after a write the name becomes current, the changes count as saved and later saves replace
     * it freely. Returns false when the user cancels or the write fails.
     */
    private boolean saveScriptFile(boolean askForFileName) {
        String fileName = this.application.currentBatchFile;
        String defaultFileName = fileName;
        if (application.currentBatchFile.isEmpty()) {
            defaultFileName = this.application.lastBatchFilePath
                    + System.getProperty("file.separator");
            if (this.application.state == BatchLoaderApp.STATE_LOAD) {
                defaultFileName += Messages.get("LoadXML");
            } else {
                defaultFileName += Messages.get("ExtractXML");
            }
            fileName = defaultFileName;
            String message = Messages.get("Unamed");
            askForFileName = true;
        }

        if (askForFileName) {
            // The chooser opens in the last raster directory with the current or default name
            // preselected.
            fileName = browseBatchFile(this.application.lastRasterFilePath, fileName, "Save");
            if (fileName == null) {
                return false;
            }
            // Another file than the one open is not ours to replace without asking.
            if (!fileName.equals(this.application.currentBatchFile))
                this.application.overwriteIt = false;
        }

        File batchFile = new File(fileName);
        // Confirming once sets overwriteIt, so repeated saves to the same file do not ask again.
        if (batchFile.exists() && !this.application.overwriteIt) {
            String question = String.format(Messages.get("OverwriteIt"), fileName);
            int result = JOptionPane.showConfirmDialog(this, question);
            if (result != JOptionPane.YES_OPTION) {
                return false;
            }
            this.application.overwriteIt = true;
        }
        // Only after a successful write does the chosen name become the current script.
        if (!generateBatchFile(fileName))
            return false;
        this.application.currentBatchFile = fileName;
        this.application.lastBatchFilePath = batchFile.getParent();
        this.batchFileNameTextField.setText(fileName);
        this.application.updatingFile = false;
        this.application.overwriteIt = true;
        return true;
    }

    /**
     * Builds the whole script in memory and writes it to concreteFileName: one Command per row
     * that has an options table, with Source, Format (the current output driver), Target and
     * CreationOptionList. Rows with an empty options table are still written and counted in a
     * message afterwards; returns false only when the file cannot be written.
     */
    private boolean generateBatchFile(String concreteFileName) {
        String content = "<Batch>\n";
        int totalElements = 0;
        int missingOptions = 0;
        
        Hashtable ht;
        
        for (int i = 0; i < selectedFilesTable.getRowCount(); i++) {
            String file = (String) this.selectedFilesData.get(i).get(1);
            ht = (Hashtable) this.selectedFilesData.get(i).get(2);
            // Rows with no options table are skipped entirely and not counted.
            if (ht == null)
                continue;
            // missingOptions counts rows that do have options, so totalElements minus it below is
            // the number of written commands with none: three rows of which one is empty give 3 -
            // 2 = 1.
            if (!ht.isEmpty())
                missingOptions++;
            // Works on a copy so removing WHERE while writing leaves the row's own table intact;
            // nested tables such as CREATE_OPTIONS are shared, not copied.
            Hashtable georasterHashTable = new Hashtable(ht);
            content += "\t<Command>\n";
            content += "\t\t<Source>";
            String schema = "";
            String table = "";
            String column = "";

            if (georasterHashTable.containsKey("SCHEMA")) {
                schema = (String) georasterHashTable.get("SCHEMA");
            }
            if (georasterHashTable.containsKey("TABLE")) {
                table = (String) georasterHashTable.get("TABLE");
            }
            if (georasterHashTable.containsKey("COLUMN")) {
                column = (String) georasterHashTable.get("COLUMN");
            }
            // For a GEORASTER driver (load) Source is the raster file and Target the GeoRaster
            // reference; for other drivers (extract) the two swap, and loadScriptFile reads them
            // back the same way.
            if (this.application.currentOutputDriver.equalsIgnoreCase("GEORASTER")) {
                content += xmlText(file);
            } else {
                content += schema + "." + table + "," + column;
                String where = (String) georasterHashTable.get("WHERE");
                if (where != null && !where.isEmpty()) {
                    georasterHashTable.remove("WHERE");
                    // A where clause holding a space is wrapped in double quotes, which
                    // loadScriptFile strips again; one without a space is written bare after the
                    // comma.
                    if (where.indexOf(" ") == -1) {
                        content += "," + xmlText(where);
                    } else {
                        content += ",\"" + xmlText(where) + "\"";
                    }
                }
            }
            content += "</Source>\n";
            content += "\t\t<Format>";
            content += this.application.currentOutputDriver;
            content += "</Format>\n";
            content += "\t\t<Target>";
            if (!this.application.currentOutputDriver.equalsIgnoreCase("GEORASTER")) {
                content += xmlText(file);
            } else {
                content += schema + "." + table + "," + column;
                String where = (String) georasterHashTable.get("WHERE");
                if (where != null && !where.isEmpty()) {
                    georasterHashTable.remove("WHERE");
                    if (where.indexOf(" ") == -1) {
                        content += "," + xmlText(where);
                    } else {
                        content += ",\"" + xmlText(where) + "\"";
                    }
                }
            }
            content += "</Target>\n";
            content += "\t\t<CreationOptionList>\n";
            Hashtable gh = (Hashtable) georasterHashTable.get("CREATE_OPTIONS");
            if (gh != null) {
                if (this.application.currentOutputDriver.equalsIgnoreCase("GEORASTER")) {
                    Hashtable georasterInsertHashTable = (Hashtable) gh.get("INSERT");
                    if (georasterInsertHashTable != null && !georasterInsertHashTable.isEmpty()) {
                       // Rebuilds the statement as (c1,c2) VALUES (v1,v2): both loops walk the
                       // same unchanged key set, so each value lines up with its column. For
                       // {ID=5, NAME='a'} this gives (ID,NAME) VALUES (5,'a'), in the table's
                       // iteration order.
                       String colname = "";
                       String separator = "(";
                       Set<String> keys = georasterInsertHashTable.keySet();
                       for (String k: keys) {
                           colname += separator + k;
                           separator = ",";
                       }
                       separator = "(";
                       String insertStatement;
                       insertStatement = colname + ") VALUES ";
                       for (String k: keys) {
                           insertStatement += separator + georasterInsertHashTable.get(k).toString();
                           separator = ",";
                       }
                       insertStatement += ")";
                       content +="\t\t\t<INSERT>" + xmlText(insertStatement) + "</INSERT>\n";
                    }
                }
                Set<String> keys = gh.keySet();
                for (String k: keys) { 
                    // INSERT was already written above in statement form for GEORASTER, so it is
                    // skipped here; every other option becomes an element named after the option.
                    if (k.equalsIgnoreCase("INSERT") && this.application.currentOutputDriver.equalsIgnoreCase("GEORASTER")){
                        continue;
                    } else {
                        String v = (String) gh.get(k);
                        content += "\t\t\t<" + k + ">" + xmlText(v) + "</" + k + ">\n";
                    }
                }
            }
            content += "\t\t</CreationOptionList>\n";
            content += "\t</Command>\n";
            totalElements++;
        }
        content += "</Batch>\n";
        BufferedWriter out = null;
        try {
            // The file is replaced as a whole, and the writer is closed in finally even when
            // append fails.
            out = new BufferedWriter(new FileWriter(concreteFileName));
            out.append(content);
        } catch (IOException e) {
            JOptionPane.showConfirmDialog(this, e.getMessage(), Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        int unfilled = totalElements - missingOptions;
        // The incomplete-commands message is informational: the file is already written and true
        // is returned, but updatingFile is left unchanged on this path.
        if (unfilled > 0) {
            String message = String.format(Messages.get("UncompleteCMDs"), unfilled, concreteFileName);
            JOptionPane.showConfirmDialog(this, message, Messages.get("Error"),
                    JOptionPane.DEFAULT_OPTION);
            return true;
        }
        this.application.updatingFile = false;
        return true;
    }

    /** The text as XML character data: the batch file is read back by an XML parser. */
    private static String xmlText(String text) {
        // The ampersand is replaced first; replaced later, it would also rewrite the ampersands of
        // the &lt; and &gt; entities produced here.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Shows the clicked row's stored options in the right-hand tabs when that row is the only
     * ticked one or no row is ticked, then sets the selected count.
     */
    private void selectedFilesTable_mouseClicked(MouseEvent e) {
        int row = this.selectedFilesTable.getSelectedRow();
        int count = 0;
        int index = -1;
        // In extract mode at most the clicked row keeps its tick: every other row's tick is
        // cleared, and count becomes 1 when any row was ticked before this pass.
        if (this.application.state == BatchLoaderApp.STATE_EXTRACT) {
            for (int i = 0; i < this.selectedFilesData.size(); i++) {
                Boolean value = (Boolean) this.selectedFilesData.get(i).get(0);
                if (i != row) {
                    this.selectedFilesData.get(i).set(0, Boolean.FALSE);
                }
                if (value) {
                    count = 1;
                }
            }
        }
        // In load mode the ticks are only counted, and index keeps the last ticked row.
        if (this.application.state == BatchLoaderApp.STATE_LOAD) {
            for (int i = 0; i < this.selectedFilesData.size(); i++) {
                if ((Boolean) this.selectedFilesData.get(i).get(0)) {
                    count++;
                    index = i;
                }
            }
        }
        // In extract mode index stays -1, so details appear only when no row was ticked.
        // loadSchema runs first so the table and column combos hold the entries showDetails
        // selects.
        if (count == 0 || (count == 1 && index == row)) {
            Hashtable ht = (Hashtable) this.selectedFilesData.get(row).get(2);
            if (ht != null && !ht.isEmpty()) {
                loadSchema(this.application.currentUser);
                showDetails(ht);
            }
        }
        this.setSelectedCount(count);
    }

    /**
     * Records how many rows Apply will act on, shows it in the Apply label and enables the option
     * editors only when it is above zero. Callers pass a count they worked out themselves, as the
     * ticks are not recounted here.
     */
    private void setSelectedCount(int count) {
        selectedCount = count;
        applyLabel.setText(String.format(Messages.get("ApplyToSelected"), count));
        applyLabel.updateUI();
        boolean enable = (count > 0);
        applyButton.setEnabled(enable);
        schemaTextField.setEnabled(enable);
        tableComboBox.setEnabled(enable);
        columnComboBox.setEnabled(enable);
        valuesTable.setEnabled(enable);
        whereComboBox.setEnabled(enable);
        createOptionsTable.setEnabled(enable);
        if (enable) {
            applyButton.setFocusable(true);
        }
    }

    /**
     * Menu-like combo: the choice is read, then the prompt is reselected so the same choice can be
     * made again; that reselection fires this handler with index 0, which returns at once.
     */
    private void rasterFileComboBox_actionPerformed(ActionEvent e) {
        int index = rasterFileComboBox.getSelectedIndex();
        rasterFileComboBox.setSelectedIndex(0);
        rasterFileComboBox.updateUI();
        if (index == 0) {
            return;
        }
        rasterFileOpenDialog(index);
    }

    /**
     * Lets the user pick raster input (load) or an output file (extract). In load mode index 1
     * picks several files and 2 a directory whose direct entries are used; in extract mode index
     * is ignored and the chosen file becomes one output row. Each input file is probed and added
     * by add2FileSelection.
     */
    private void rasterFileOpenDialog(int index) {
        File[] files = null;
        JFileChooser fileChooser = new JFileChooser(application.lastRasterFilePath);
        fileChooser.setCurrentDirectory(new File(application.lastRasterFilePath));
        int result = 0;
        if (application.state == BatchLoaderApp.STATE_LOAD) {
            switch (index) {
            case 1:
                fileChooser.setMultiSelectionEnabled(true);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                break;
            case 2:
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                break;
            }
            result = fileChooser.showOpenDialog(this);
        } else {
            result = fileChooser.showSaveDialog(this);
        }
        if (result != JFileChooser.APPROVE_OPTION)
            return;
        application.updatingFile = true;
        // The chooser's directory is remembered for the next raster dialog.
        application.lastRasterFilePath = fileChooser.getCurrentDirectory().toString();
        if (application.state == BatchLoaderApp.STATE_EXTRACT) {
            // In extract mode the chosen file is an output target, so it need not exist yet and is
            // not probed by GDAL.
            addOutputRaster(fileChooser.getSelectedFile().getPath());
            return;
        }
        switch (index) {
        case 1:
            files = fileChooser.getSelectedFiles();
            break;
        case 2:
            File folder = new File(fileChooser.getSelectedFile().getPath());
            if (folder != null) {
                files = folder.listFiles();
            }
            break;
        }

        // GDAL's quiet error handler is pushed while files are probed, so unreadable files produce
        // only this panel's messages, and is popped after the loop.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String ldFilter = null;
        int showOnlyOnce = 0;
        gdal.PushErrorHandler();
        // The apply-to-all subdataset choice is offered only for more than one file, and a choice
        // from an earlier add is forgotten.
        askToAllSubdatasets = files.length > 1;
        applyToAllSubdatasets = null;
        for (int i = 0; i < files.length; i++) {
            // Subdirectories and other non-file entries of a directory are skipped.
            if (!files[i].isFile())
                continue;
            String filename = files[i].getPath();
            int status = add2FileSelection(filename);
            if (status == 0) {
                continue;
            } else if (status == -1) {
                // With several files the message asks whether to keep showing such messages: yes
                // (0) leaves showOnlyOnce at 0, while no or closing the dialog makes it non-zero
                // and silences the rest of this add.
                if (showOnlyOnce == 0) {
                    if (files.length > 1) {
                        String message = String.format(Messages.get("GdalDoesNotRecognizeFile"), filename)
                                + "\n\n" + Messages.get("ShowMSGAgain");
                        showOnlyOnce = JOptionPane.showConfirmDialog(this,
                                message, Messages.get("Error"),
                                JOptionPane.YES_NO_OPTION);
                        continue;
                    } else {
                        String message = String.format(Messages.get("GdalDoesNotRecognizeFile"), filename);
                        JOptionPane.showConfirmDialog(this, message,
                                Messages.get("Error"),
                                JOptionPane.DEFAULT_OPTION);
                        continue;
                    }
                }
            }
            if (ldFilter == null) {
                ldFilter = filename;
            } else {
                ldFilter += ";" + filename;
            }
        }

        gdal.PopErrorHandler();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Lists the current user's tables so the GeoRaster tab is ready for the new rows.
        loadSchema(application.currentUser);
    }

    /**
     * Adds one ticked output row with an empty options table, shows its name in the text field and
     * sets the selected count to 1 without recounting other ticks.
     */
    private void addOutputRaster(String filename) {
        this.rasterFileNameTextField.setText(filename);
        ArrayList<Object> row = new ArrayList<Object>();
        row.add(Boolean.valueOf(true));
        row.add(filename);
        row.add(new Hashtable());
        application.updatingFile = true;
        this.selectedFilesData.add(row);
        this.selectedFilesTable.updateUI();
        loadSchema(application.currentUser);
        setSelectedCount(1);
    }

    /**
     * Enter in the raster file field: in extract mode the whole text is one output file; in load
     * mode it is a comma list, so a.tif , b.tif adds a.tif and b.tif after GDAL probing, with the
     * same show-again rule as the chooser path.
     */
    private void rasterFileNameTextField_actionPerformed(ActionEvent e) {
        String fileNames = this.rasterFileNameTextField.getText();
        if (application.state == BatchLoaderApp.STATE_EXTRACT) {
            addOutputRaster(fileNames);
            return;
        }
        String[] files = fileNames.split("\\s*,\\s*");
        int showOnlyOnce = 0;
        askToAllSubdatasets = files.length > 1;
        applyToAllSubdatasets = null;
        for (int i = 0; i < files.length; i++) {
            String filename = files[i];
            int status = add2FileSelection(filename);
            if (status == -1 && showOnlyOnce == 0) {
                if (files.length > 1) {
                    String message = String.format(Messages.get("GdalDoesNotRecognizeFile"), filename)
                            + "\n\n" + Messages.get("ShowMSGAgain");
                    showOnlyOnce = JOptionPane.showConfirmDialog(this,
                            message,
                            Messages.get("Error"),
                            JOptionPane.YES_NO_OPTION);
                } else {
                    String message = String.format(Messages.get("GdalDoesNotRecognizeFile"), filename);
                    JOptionPane.showConfirmDialog(this,
                            message,
                            Messages.get("Error"),
                            JOptionPane.DEFAULT_OPTION);
                }
            }
        }
        loadSchema(this.application.currentUser);
    }

    /**
     * Enter in the batch file field: the directory of the typed name must exist and pending
     * changes are offered for saving before the name becomes current. An existing file is loaded;
     * for a new name the current rows stay and are written there on the next save.
     */
    private void batchFileNameTextField_actionPerformed(ActionEvent e) {
        String filename = batchFileNameTextField.getText();
        boolean validPath = true;
        if (!filename.isEmpty()) {
            // A relative name is resolved against the working directory, so a bare a.xml still has
            // a parent directory to check.
            String parent = new File(filename).getAbsoluteFile().getParent();
            if (!parent.isEmpty()) {
                File parentFolder = new File(parent);
                if (!parentFolder.exists()) {
                    String message = String.format(Messages.get("InvalidPathFileName"), filename);
                    JOptionPane.showConfirmDialog(this,
                            message, Messages.get("Error"),
                            JOptionPane.DEFAULT_OPTION);
                    validPath = false;
                }
            }
        }
        if (!validPath) {
            // An invalid directory or a cancelled save clears the field instead of keeping the
            // typed name.
            batchFileNameTextField.setText("");
            return;
        }
        String currentFile = checkCurrentFile();
        if (currentFile == null) {
            batchFileNameTextField.setText("");
            return;
        }
        File file = new File(filename).getAbsoluteFile();
        application.currentBatchFile = filename;
        batchFileNameTextField.setText(filename);
        this.application.lastBatchFilePath = file.getParent();
        this.application.updatingFile = false;
        if (file.exists()) {
            loadScriptFile(filename);
        }
        setSelectedCount(0);
    }

    /**
     * The extract-mode button; -1 matches none of the load-mode chooser setups.
     */
    private void outputRasterFileButton_actionPerformed(ActionEvent e) {
        rasterFileOpenDialog(-1);
    }

    /**
     * Probes a file with GDAL and, when it opens, adds it as a ticked row with an empty options
     * table; a file with subdatasets is replaced by the chosen subdataset name. Returns 1 when
     * added, 0 when no subdataset was chosen, and -1 when GDAL cannot open the file or probing
     * throws.
     */
    private int add2FileSelection(String filename) {
        Dataset gdalDataset = null;
        try {
            gdalDataset = gdal.OpenShared(filename,
                    gdalconstConstants.GA_ReadOnly);
            if (gdalDataset == null) {
                return -1;
            }
            // GDAL lists subdatasets as NAME and DESC entries in pairs; an ordinary raster file
            // has none.
            Vector subdatasets = gdalDataset.GetMetadata_List("SUBDATASETS");
            int subdatasetCount = subdatasets.size();
            if (0 < subdatasetCount) {
                filename = getSubDatasetName(filename, subdatasets);
                if (filename == null) {
                    gdalDataset.delete();
                    return 0;
                }
            }
        } catch (Exception e) {
            if (gdalDataset != null)
                gdalDataset.delete();
            return -1;
        }
        // The dataset is released on every path before the row is added; only its name is kept.
        gdalDataset.delete();

        ArrayList<Object> row = new ArrayList<Object>();
        row.add(Boolean.valueOf(true));
        row.add(filename);
        row.add(new Hashtable());
        this.selectedFilesData.add(row);
        this.selectedFilesTable.updateUI();
        application.updatingFile = true;
        // Each added file raises the selected count by one, since its new row starts ticked.
        setSelectedCount(this.selectedCount + 1);
        return 1;
    }

    /**
     * Enables every GeoRaster and option editor, or disables them and clears their content: all
     * creation option values are blanked, the values table emptied and the where choices removed.
     */
    private void showGeoRasterOptions(boolean display) {
        if (display) {
            applyButton.setEnabled(true);
            applyButton.setFocusable(true);
            schemaTextField.setEnabled(true);
            tableComboBox.setEnabled(true);
            columnComboBox.setEnabled(true);
            insertRadioButton.setEnabled(true);
            updateRadioButton.setEnabled(true);
            valuesTable.setEnabled(true);
            whereComboBox.setEnabled(true);
            createOptionsTable.setEnabled(true);
        } else {
            applyButton.setEnabled(false);
            applyButton.setFocusable(false);
            schemaTextField.setEnabled(false);
            tableComboBox.setEnabled(false);
            columnComboBox.setEnabled(false);
            insertRadioButton.setEnabled(false);
            updateRadioButton.setEnabled(false);
            valuesTable.setEnabled(false);
            whereComboBox.setEnabled(false);
            this.createOptionsTable.clearSelection();
            this.createOptionsTable.updateUI();
            String value = "";
            for (int i = 0; i < createOptionsTable.getRowCount(); i++) {
                this.createOptionsTable.setValueAt(value, i, 1);
            }
            this.createOptionsTable.selectAll();
            this.createOptionsTable.clearSelection();
            this.createOptionsTable.updateUI();
            createOptionsTable.setEnabled(false);

            this.valuesTableData.clear();
            this.valuesTable.updateUI();
            whereComboBox.removeAllItems();

        }
    }

    /**
     * Chooses a subdataset of filename from GDAL's NAME and DESC pairs and returns its name
     * without the SUBDATASET_n_NAME= prefix, or null when nothing is chosen. A suffix remembered
     * through apply-to-all is reused without asking; otherwise SubDatasetSelectionDialog asks.
     */
    private String getSubDatasetName(String filename, Vector subdatasets) {
        String subdatasetName = null;
        String mySubdatasetName = null;
        boolean mySubdatasetNameFound = false;
        if (this.applyToAllSubdatasets != null) {
            mySubdatasetName = (String) subdatasets.get(0);
            int sp = mySubdatasetName.indexOf("=");
            if (sp != -1) {
                mySubdatasetName = mySubdatasetName.substring(sp + 1);
            }
            // Builds the wanted name from the first entry's prefix and the remembered suffix: with
            // a first entry SUBDATASET_1_NAME=DRV:/d/a.nc:temp and the suffix rain, the wanted
            // name is DRV:/d/a.nc:rain.
            sp = mySubdatasetName.lastIndexOf(":");
            if (sp != -1) {
                mySubdatasetName = mySubdatasetName.substring(0, sp);
            }

            mySubdatasetName += ":" + this.applyToAllSubdatasets;
            Enumeration selectionChoices = subdatasets.elements();
            // Each pass reads two entries, a NAME and its DESC, and compares the text after the =
            // of the NAME with the wanted name, ignoring case.
            while (selectionChoices.hasMoreElements()) {
                String subdatasetIdentifier = (String) selectionChoices
                        .nextElement();
                subdatasetName = (String) selectionChoices.nextElement();
                if (mySubdatasetName.equalsIgnoreCase(subdatasetIdentifier.substring(subdatasetIdentifier.indexOf("=") + 1))) {
                    mySubdatasetNameFound = true;
                    break;
                }
            }
            // A file lacking the remembered subdataset is skipped after a message.
            if (!mySubdatasetNameFound) {
                String message = String.format(Messages.get("SubdsNotFound"), mySubdatasetName);
                JOptionPane.showConfirmDialog(this, message,
                        Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
                return null;
            }
            return mySubdatasetName;
        }
        SubDatasetSelectionDialog subDatasetSS = new SubDatasetSelectionDialog(
                this.application.wizard, filename, subdatasets,
                this.askToAllSubdatasets);
        int subdatasetYouChoose = subDatasetSS.getSelectedItem();
        if (subdatasetYouChoose == -1) {
            return null;
        }
        // The dialog returns the position of a pair, so its NAME entry is at twice that index:
        // choice 2 reads entry 4.
        mySubdatasetName = (String) subdatasets.get(subdatasetYouChoose * 2);
        int sp = mySubdatasetName.indexOf("=");
        if (sp != -1) {
            mySubdatasetName = mySubdatasetName.substring(sp + 1);
        }
        sp = mySubdatasetName.lastIndexOf(":");
        // With apply-to-all ticked, the text after the last colon is remembered for the following
        // files of this add.
        if (sp != -1 && subDatasetSS.getApplyToAllSelection()) {
            this.applyToAllSubdatasets = mySubdatasetName.substring(sp + 1);
        }
        return mySubdatasetName;
    }

    /**
     * Fills the Options tab from the named GDAL driver's DMD_CREATIONOPTIONLIST XML: one row per
     * Option element, with a combo editor for BOOLEAN and STRING-SELECT options. An unknown driver
     * or a missing list leaves the table empty.
     */
    public void loadCreateOptions(String driverName) {
        this.createOptionsTable.clearSelection();
        this.createOptionsTable.updateUI();
        this.createOptionsData.clear();
        Driver driver = gdal.GetDriverByName(driverName);
        if (driver == null) { 
            return;
        }
        Hashtable tableMeta = driver.GetMetadata_Dict();
        if (tableMeta == null || tableMeta.isEmpty()) {
            return;
        }
        String xmlStr = (String) tableMeta.get("DMD_CREATIONOPTIONLIST");
        if (xmlStr == null || xmlStr.isEmpty()) {
            return;
        }
        // Puts a space between a closing quote and a directly following desc attribute so the
        // attribute list parses as XML.
        xmlStr = xmlStr.replace("'desc", "' desc");

        XMLDocument dom = GeoRasterETL.parse(xmlStr);
        if (dom == null)
            return;
        NodeList nodes = dom.getElementsByTagName("Option");
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            // An Option without a name attribute still gets a row, named undefined_ followed by
            // its position.
            String name = "undefined_" + i;
            String defaultValue = "string";
            String value = "";
            NamedNodeMap attrs = nodes.item(i).getAttributes();
            Node attr = attrs.getNamedItem("name");
            if (attr != null) {
                name = attr.getNodeValue().trim();
            }
            // For GEORASTER the DESCRIPTION, objectTABLE and INSERT options get no row, INSERT
            // coming from the values table instead, and blocking starts at OPTIMALPADDING with 512
            // by 512 blocks.
            if (driverName.equalsIgnoreCase("GEORASTER")) {
                if (name.equalsIgnoreCase("DESCRIPTION")
                        || name.equalsIgnoreCase("objectTABLE")
                        || name.equalsIgnoreCase("INSERT")) {
                    continue;
                }
                if (name.equalsIgnoreCase("BLOCKING")) {
                    value = "OPTIMALPADDING";
                }
                if (name.equalsIgnoreCase("BLOCKXSIZE")) {
                    value = "512";
                }
                if (name.equalsIgnoreCase("BLOCKYSIZE")) {
                    value = "512";
                }
            }
            ArrayList<Object> row = new ArrayList<Object>();
            row.add(name);
            row.add(value);
            this.createOptionsData.add(row);
        }
        this.createOptionsTable.updateUI();

        // A second pass installs editors by row number; rows are matched by name because options
        // left out above shift the positions, and options without a row are skipped.
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = "";
            String type = "";
            NamedNodeMap attrs = nodes.item(i).getAttributes();
            Node attr = attrs.getNamedItem("name");
            if (attr != null) {
                name = attr.getNodeValue().trim();
            }
            int row = -1;
            for (int j = 0; j < this.createOptionsData.size(); j++) {
                if (((String) this.createOptionsData.get(j).get(0)).equalsIgnoreCase(name)) {
                    row = j;
                    break;
                }
            }
            if (row == -1) {
                continue;
            }
            attr = attrs.getNamedItem("type");
            if (attr != null) {
                type = attr.getNodeValue();
            }
            if (type.equalsIgnoreCase("BOOLEAN")) { 
                JComboBox comboBox = new JComboBox();
                comboBox.addItem("");comboBox.addItem("TRUE");comboBox.addItem("FALSE");
                this.createOptionsTable.addCellEditor(row, 1, new DefaultCellEditor(comboBox));
            } else if (type.equalsIgnoreCase("STRING-SELECT")) {
                NodeList kids = nodes.item(i).getChildNodes();
                if (kids.getLength() > 0) {
                    JComboBox comboBox = new JComboBox();
                    comboBox.addItem("");
                    for (int k = 0; k < kids.getLength(); k++) {
                        String v = kids.item(k).getTextContent();
                        // The JPEG-B value is never offered in the choice list.
                        if (!v.equalsIgnoreCase("JPEG-B")) {
                            comboBox.addItem(v);
                        }
                    }
                    this.createOptionsTable.addCellEditor(row, 1, new DefaultCellEditor(comboBox));
                } else {
                    // Without listed values any per-cell editor for this row is removed, as for
                    // every type other than BOOLEAN and STRING-SELECT.
                    this.createOptionsTable.removeCellEditor(row, 1);
                }
            } else {
                this.createOptionsTable.removeCellEditor(row, 1);
            }
        }
        this.createOptionsTable.selectAll();
        this.createOptionsTable.clearSelection();
    }

    /**
     * Resets the page for a new script and adapts it to the mode: load shows the raster file menu,
     * the values table and Insert or Update; extract shows the output file button and the where
     * filter. application.state and currentOutputDriver must be set first, as the creation options
     * come from that driver.
     */
    public void initialize() {
        this.application.currentBatchFile = "";
        this.batchFileNameTextField.setText("");
        this.rasterFileNameTextField.setText("");
        this.selectedFilesData.clear();
        this.selectedFilesTable.updateUI();
        this.application.updatingFile = false;
        this.createOptionsData.clear();
        this.createOptionsTable.updateUI();

        if (application.state == BatchLoaderApp.STATE_LOAD) {
            this.rasterFilesLabel.setText(Messages.get("RasterFile"));
            this.selectedFilesPanel
                    .setBorder(BorderFactory
                            .createTitledBorder(Messages.get("InputRasterFiles")));
            this.optionsPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("LoadOptionsPanel")));
            rasterFileComboBox.setVisible(true);
            outputRasterFileButton.setVisible(false);
            valuesTablePanel.setVisible(true);
            insertOrUpdatePanel.setVisible(true);
            wherePanel.setVisible(false);
        } else {
            this.rasterFilesLabel.setText(Messages.get("RasterOutputFile"));
            this.selectedFilesPanel
                    .setBorder(BorderFactory
                            .createTitledBorder(Messages.get("OutputRasterFiles")));
            this.optionsPanel.setBorder(BorderFactory
                    .createTitledBorder(Messages.get("ExtractOptionsPanel")));
            rasterFileComboBox.setVisible(false);
            outputRasterFileButton.setVisible(true);
            valuesTablePanel.setVisible(false);
            insertOrUpdatePanel.setVisible(false);
            wherePanel.setVisible(true);
        }
        loadCreateOptions(this.application.currentOutputDriver);
        setSelectedCount(0);
    }

    /**
     * Insert shows the column values for a new row; Update shows the where filter that names the
     * rows to update.
     */
    private void insertRadioButton_actionPerformed(ActionEvent e) {
        if (insertRadioButton.isSelected()) {
            wherePanel.setVisible(false);
            valuesPanel.setVisible(true);
        } else {
            wherePanel.setVisible(true);
            valuesPanel.setVisible(false);
        }
    }

    /**
     * Shows the user's name upper-cased as the schema and lists that user's tables.
     */
    private void loadSchema(String user) {
        this.schemaTextField.setText(user.toUpperCase());
        showTables(user);
    }

    /**
     * Refills the table combo from the database with a blank first entry and reselects the last
     * table used; that selection runs tableComboBox_actionPerformed, which fills the column combo.
     * With no tables both combos are left empty.
     */
    private void showTables(String schema) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ArrayList<String> tableNames = this.application.getTableNames(schema);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        tableComboBox.removeAllItems();
        columnComboBox.removeAllItems();
        if (tableNames.size() == 0)
            return;
        tableComboBox.addItem("");
        int currentIndex = -1;
        for (int i = 0; i < tableNames.size(); i++) {
            String tableName = tableNames.get(i);
            this.tableComboBox.addItem(tableName);
            // the combo box starts with an empty entry
            if (application.currentTable.equalsIgnoreCase(tableName))
                currentIndex = i + 1;
        }
        if (currentIndex != -1) {
            this.tableComboBox.setSelectedIndex(currentIndex);
        } else {
            this.tableComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Lists the GeoRaster columns of schema.table; a blank table only empties the combo.
     */
    private void showColumns(String schema, String table) {
        this.columnComboBox.removeAllItems();
        if (!table.isEmpty()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ArrayList<String> columnNames = this.application.getGeoRasterColumnNames(schema, table);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            for (int i = 0; i < columnNames.size(); i++) {
                this.columnComboBox.addItem(columnNames.get(i));
            }
        }
    }

    /**
     * Enter in the schema field relists the tables of the typed schema.
     */
    private void schemaTextField_actionPerformed(ActionEvent e) {
        String user = this.schemaTextField.getText();
        showTables(user);
    }

    /**
     * A non-blank table is remembered so later refreshes reselect it; the blank entry still
     * refreshes the columns, which empties them.
     */
    private void tableComboBox_actionPerformed(ActionEvent e) {
        String user = this.schemaTextField.getText();
        String table = (String) tableComboBox.getSelectedItem();
        if (table != null && !table.isEmpty())
            application.currentTable = table;
        if (table != null)
            showColumns(user, table);
    }

    /**
     * Runs when a column is chosen; if schema, table or column is null, as with an empty combo,
     * the values table is left as it was.
     */
    private void columnComboBox_actionPerformed(ActionEvent e) {
        String user = this.schemaTextField.getText();
        String column = (String) this.columnComboBox.getSelectedItem();
        String table = (String) this.tableComboBox.getSelectedItem();
        if (user != null && table != null && column != null) {
            application.currentColumn = column;
            showValuesTable(user, table, column);
        }
    }

    /**
     * Builds the values table from the description of schema.table: one row per table column with
     * an empty value. The chosen GeoRaster column gets an editable combo of sdo_geor.init calls,
     * one per raster data table, and the where combo gets a prefilled filter per column.
     */
    private void showValuesTable(String schema, String table, String column) {
        String dataType = null;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ArrayList<ArrayList<String>> tableSchemaArrays = this.application.getTableDescription(schema, table);
        ArrayList<String> rdtTableNames = this.application.getRDTTableNames();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        valuesTable.clearSelection();
        valuesTable.updateUI();
        valuesTableData.clear();

        // Description rows hold name, type, length and not-null flag; the values row stores them
        // as name, type, value, flag and length.
        for (int i = 0; i < tableSchemaArrays.size(); i++) {
            String columnName = tableSchemaArrays.get(i).get(0);
            dataType = tableSchemaArrays.get(i).get(1);
            String dataLength = tableSchemaArrays.get(i).get(2);
            String notNullFlag = tableSchemaArrays.get(i).get(3);
            ArrayList<Object> row = new ArrayList<Object>();
            row.add(columnName);
            row.add(dataType);
            row.add("");
            row.add(notNullFlag);
            row.add(dataLength);
            valuesTableData.add(row);
        }
        valuesTable.updateUI();

        for (int i = 0; i < valuesTable.getRowCount(); i++) {
            if (tableSchemaArrays.get(i).get(0).equalsIgnoreCase(column)) {
                JComboBox comboBox = new JComboBox();
                // With no raster data tables the only choice is sdo_geor.init( ) without a table
                // name.
                if (rdtTableNames.isEmpty()) {
                    comboBox.addItem("sdo_geor.init( )");
                } else {
                    for (int j = 0; j < rdtTableNames.size(); j++) {
                        comboBox.addItem("sdo_geor.init(\'" + rdtTableNames.get(j) + "\' )");
                    }
                }
                comboBox.setEditable(true);
                this.valuesTable.addCellEditor(i, 2, new DefaultCellEditor(comboBox));
            } else {
                valuesTable.removeCellEditor(i, 2);
            }
        }
        valuesTable.selectAll();
        valuesTable.clearSelection();
        whereComboBox.removeAllItems();
        whereComboBox.addItem("");
        for (int i = 0; i < tableSchemaArrays.size(); i++) {
            String columnName = tableSchemaArrays.get(i).get(0);
            dataType = tableSchemaArrays.get(i).get(1);
            // A GeoRaster column is filtered by its raster ID, as in T.RASTER.rasterid = , where T
            // is the table alias used by the extract query.
            if (dataType.equalsIgnoreCase("SDO_GEORASTER")) {
                whereComboBox.addItem("T." + columnName + ".rasterid = ");
            } else {
                whereComboBox.addItem(columnName + " = ");
            }
        }
        whereComboBox.updateUI();
    }

    /**
     * Copies the form into the ticked rows. Ending edits first moves a cell still being typed into
     * the data before it is read; a validation failure leaves every row as it was. Afterwards all
     * ticks are cleared and the script counts as changed.
     */
    private void applyButton_actionPerformed(ActionEvent e) {
        this.createOptionsTable.forceTableEndEditing();
        this.valuesTable.forceTableEndEditing();
        Hashtable ht = getOptionsValues();
        if (ht == null)
            return;
        addSelectedFilesData(ht);
        application.updatingFile = true;
        for (int i = 0; i < selectedFilesData.size(); i++) {
            selectedFilesData.get(i).set(0, Boolean.FALSE);
        }
        this.selectedFilesTable.updateUI();
        setSelectedCount(0);
    }

    /**
     * Reads the form into a row options table with SCHEMA, TABLE, COLUMN, CREATE_OPTIONS and, in
     * update or extract mode, WHERE; this is the shape loadScriptFile builds and generateBatchFile
     * writes. Returns null after a message when schema, table or column is missing or a column
     * value is invalid.
     */
    private Hashtable getOptionsValues() {
        String value;
        String option = "";
        Hashtable options = new Hashtable();

        String schema = this.schemaTextField.getText();
        String table = (String) this.tableComboBox.getSelectedItem();
        String column = (String) this.columnComboBox.getSelectedItem();
        if (schema.isEmpty()) {
            JOptionPane.showConfirmDialog(this, Messages.get("NoSchema"), Messages.get("Error"),
                    JOptionPane.DEFAULT_OPTION);
            return null;
        }
        if (table == null || table.isEmpty()) {
            JOptionPane.showConfirmDialog(this, Messages.get("NoTable"), Messages.get("Error"),
                    JOptionPane.DEFAULT_OPTION);
            return null;
        }
        if (column == null || column.isEmpty()) {
            JOptionPane.showConfirmDialog(this, Messages.get("NoColumn"), Messages.get("Error"),
                    JOptionPane.DEFAULT_OPTION);
            return null;
        }
        Hashtable createOptionsHashTable = new Hashtable();
        for (int i = 0; i < createOptionsData.size(); i++) {
            option = (String) createOptionsData.get(i).get(0);
            value = (String) createOptionsData.get(i).get(1);
            // Blank options are not stored, so they are not written to the script.
            if (!value.isEmpty()) {
               createOptionsHashTable.put(option, value);
            }
        }
        if (this.application.state == BatchLoaderApp.STATE_LOAD) {
            // In load mode with Insert the column values go under CREATE_OPTIONS as INSERT; with
            // Update only the where filter is kept.
            if (insertRadioButton.isSelected()) {
                Hashtable georasterInsertHashTable = getValuesTableEntries();
                if (georasterInsertHashTable == null) {
                    return null;
                }
                if (!georasterInsertHashTable.isEmpty()) {
                    createOptionsHashTable.put("INSERT", georasterInsertHashTable);
                }
            } else {
                String filter = (String) whereComboBox.getSelectedItem();
                if (filter != null && !filter.isEmpty()) {
                    options.put("WHERE", filter);
                }
            }
        } else {
            String filter = (String)whereComboBox.getSelectedItem();
            if (filter != null && !filter.isEmpty()) {
                options.put("WHERE", filter);
            }
        }
        options.put("CREATE_OPTIONS", createOptionsHashTable);
        options.put("TABLE", table);
        options.put("COLUMN", column);
        options.put("SCHEMA", schema);
        return options;
    }

    /**
     * Turns the values table into column-to-SQL-literal pairs. A blank value is an error for a NOT
     * NULL column (flag N) or the GeoRaster column and is skipped otherwise; character values are
     * length-checked and quoted, date values quoted, others kept as typed. For example abc in a
     * column of length 10 becomes 'abc', while an 11-character value is rejected.
     */
    private Hashtable getValuesTableEntries() {
        Hashtable georasterInsertHashTable = new Hashtable();
        for (int i = 0; i < valuesTableData.size(); i++) {
            String columnName = (String) this.valuesTableData.get(i).get(0);
            String dataType = (String) this.valuesTableData.get(i).get(1);
            String value = (String) this.valuesTableData.get(i).get(2);
            String nullable = (String) this.valuesTableData.get(i).get(3);
            String dataLength = (String) this.valuesTableData.get(i).get(4);
            if (value.isEmpty()) {
                if (nullable.equalsIgnoreCase("N") || dataType.equalsIgnoreCase("sdo_georaster")) {
                    String message = String.format(Messages.get("ValueRequired4Column"), columnName);
                    JOptionPane.showConfirmDialog(this, message,
                    Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
                    return null;
                } else {
                    continue;
                }
            }
            if (dataType.toUpperCase().indexOf("CHAR") != -1) {
                int length = Integer.parseInt(dataLength);
                if (value.length() > length) {
                    String message = String.format(Messages.get("ValueToLarger4Column"), value, columnName);
                    JOptionPane.showConfirmDialog(this, message, Messages.get("Error"),
                            JOptionPane.DEFAULT_OPTION);
                    return null;
                }
                value = "'" + value + "'";
            }
            if (dataType.toUpperCase().indexOf("DATE") != -1) {
                value = "'" + value + "'";
            }
            
            georasterInsertHashTable.put(columnName, value);
        }
        return georasterInsertHashTable;
    }

    /**
     * Stores ht on the ticked rows: one ticked row takes ht itself; in load mode several ticked
     * rows each get their own values through applyToSelectedFiles; in extract mode each ticked row
     * is expanded into one row per matching raster.
     */
    private void addSelectedFilesData(Hashtable ht) {
        int row = -1;
        if (selectedCount == 1) {
            for (int i = 0; i < this.selectedFilesTable.getRowCount(); i++) {
                if ((Boolean) this.selectedFilesTable.getValueAt(i, 0)) {
                    row = i;
                    break;
                }
            }
            if (row != -1) {
                // The row holds the same table object, not a copy of it.
                selectedFilesData.get(row).set(2, ht);
            }
        }
        if (this.application.state == BatchLoaderApp.STATE_LOAD
                && selectedCount > 1) {
            applyToSelectedFiles(ht);
        }
        if (this.application.state == BatchLoaderApp.STATE_EXTRACT) {
            // From the last ticked row up, as each call adds its expanded rows after its own row.
            for (row = this.selectedFilesTable.getRowCount() - 1; row >= 0; row--) {
                if ((Boolean) this.selectedFilesTable.getValueAt(row, 0)) {
                    groupExtractToSelectedFilesData(ht, row);
                }
            }
        }
    }

    /**
     * Updates each ticked row's own options table in place: schema from the field, table and
     * column from ht, WHERE removed and ht's creation options copied in. The INSERT values are
     * cloned per file and their tokens replaced; it returns early, keeping the rows already
     * changed, when a token fails or the user declines identical values.
     */
    private void applyToSelectedFiles(Hashtable ht) {
        String schema = this.schemaTextField.getText();
        String table = (String) ht.get("TABLE");
        String column = (String) ht.get("COLUMN");
        Hashtable georasterInsertHashTable = null;
        Hashtable options = null;
        if (ht.containsKey("CREATE_OPTIONS")) {
            options = (Hashtable) ht.get("CREATE_OPTIONS");
        }
        if (options != null && options.containsKey("INSERT")) {
            georasterInsertHashTable = (Hashtable) options.get("INSERT");
        }
        String file = "";
        Boolean confirm = false;
        int fileRecordIndex = 0;
        for (int i = 0; i < this.selectedFilesTable.getRowCount(); i++) {
            if ((Boolean) this.selectedFilesTable.getValueAt(i, 0)) {
                Hashtable georasterHashTable = (Hashtable) this.selectedFilesData.get(i).get(2);
                georasterHashTable.put("SCHEMA", schema);
                georasterHashTable.put("TABLE", table);
                georasterHashTable.put("COLUMN", column);
                georasterHashTable.remove("WHERE");
                if (options == null && options.isEmpty()) {
                    continue;
                }
                Hashtable h = null;
                if (georasterHashTable.containsKey("CREATE_OPTIONS")) {
                    h = (Hashtable) georasterHashTable.get("CREATE_OPTIONS");
                } else {
                    h = new Hashtable();
                }
                if (georasterInsertHashTable != null && !georasterInsertHashTable.isEmpty()) {
                    Hashtable clone = (Hashtable) georasterInsertHashTable.clone();
                    // fileRecordIndex counts the ticked files handled so far (0, 1, 2, ...), while
                    // i is the table row whose file name %FILENAME% uses.
                    if (!replaceTokens(fileRecordIndex, clone, i)) {
                        return;
                    }
                    fileRecordIndex++;
                    // Without any token every file would get the same values, so the user is asked
                    // once per Apply to confirm that.
                    if (!foundTokens && !confirm) {
                        file = Messages.get("NoTokens") + "\n\n" + Messages.get("Confirm");
                        int response = JOptionPane.showConfirmDialog(this, file,
                                Messages.get("Warning"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.NO_OPTION) {
                            return;
                        } else {
                            confirm = true;
                        }
                    }
                    h.put("INSERT", clone);
                }
                // Other creation options are copied as strings, replacing any of the same name the
                // row already had.
                Set<String> keys = options.keySet();
                for (String k: keys) {
                    String v = options.get(k).toString();
                    if (!k.equalsIgnoreCase("INSERT")) {
                        h.put(k, v);
                    } 
                }
                georasterHashTable.put("CREATE_OPTIONS", h);
            }
        }
    }

    /**
     * Expands one extract row into one row per raster matched by the where clause in
     * recordHashTable. Each gets a where clause naming one raster data table and raster ID and a
     * file name derived from the row's name; the first match replaces the row and the rest are
     * inserted right after it. Does nothing without a where clause.
     */
    private void groupExtractToSelectedFilesData(Hashtable recordHashTable, int selectedRow) {
        String where = (String) recordHashTable.get("WHERE");
        if (where == null || where.isEmpty()) {
            return;
        }
        String schema = (String) recordHashTable.get("SCHEMA");
        String table = (String) recordHashTable.get("TABLE");
        String column = (String) recordHashTable.get("COLUMN");
        String filename = (String) selectedFilesTable.getValueAt(selectedRow, 1);
        String filenameFreeze = filename;
        String extension = "";
        // The extension is split off at the last dot so numbering goes before it.
        int sp = filename.lastIndexOf(".");
        if (sp != -1) {
            extension = filename.substring(sp);
            filename = filename.substring(0, sp);
        }
        int filenumber = -1;
        String fileField = "";
        String token = "";
        int begin = filename.indexOf("%");
        int end = filename.indexOf("%",begin + 1);
        // A %...% pair with text between sets the naming: a number is a starting counter, anything
        // else a column whose value names each file; an empty %% is ignored.
        if (begin != -1 && end != -1 && (Math.abs(begin - end) > 1)) {
            token = filename.substring(begin, end + 1);
            String tokenValue = token.substring(1, token.length() - 1);
            try {
                filenumber = Integer.parseInt(tokenValue);
            } catch (NumberFormatException nfe) {
                fileField = tokenValue;
            }
        }
        String attributes = String.format("T.%s.RASTERDATATABLE, T.%s.RASTERID", column, column);
        // A naming column must exist in the values table of the current table, and its value is
        // then fetched as a third select item.
        if (!fileField.isEmpty()) {
            int position = -1;
            for (int i = 0; i < this.valuesTable.getRowCount(); i++) {
                if (((String) this.valuesTableData.get(i).get(0)).equalsIgnoreCase(fileField)) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                String message = String.format(Messages.get("ColumnNotFound"), fileField, schema, table);
                JOptionPane.showConfirmDialog(this, message, Messages.get("Error"),
                        JOptionPane.DEFAULT_OPTION);
                return;
            } else {
                attributes = attributes + ", " + fileField;
            }
        }
        // For column RASTER, table GIS.IMAGES and where ID > 3 this gives SELECT
        // T.RASTER.RASTERDATATABLE, T.RASTER.RASTERID FROM GIS.IMAGES T WHERE ID > 3; the T alias
        // is what the prefilled where choices refer to.
        String sql = String.format("SELECT %s FROM %s.%s T WHERE %s", attributes, schema, table, where);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int count = 0;
        try {
            Connection conn = this.application.getConnection();
            PreparedStatement statement = conn.prepareCall(sql);
            ResultSet results = statement.executeQuery();
            if (results == null) {
                JOptionPane.showConfirmDialog(this,
                        Messages.get("NoRecordFound") + " \"" + sql + "\"",
                        Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
                return;
            }
            int i = 0;
            String value;
            while (results.next()) {
                count++;
                String rdtTableName = results.getString(1);
                String rasterid = results.getString(2);
                value = null;
                if (!fileField.isEmpty()) {
                    value = results.getString(3);
                    // A blank naming value becomes the text null in the file name.
                    if (value == null || value.isEmpty())
                        value = "null";
                }
                if (filenumber != -1) {
                    value = Integer.toString(filenumber + i);
                }
                // The new where clause pins one raster, for example T.RASTER.RASTERDATATABLE =
                // 'RDT_1' and T.RASTER.RASTERID = 7.
                String concreteWhere = String
                        .format("T.%s.RASTERDATATABLE = \'%s\' and T.%s.RASTERID = %s",
                                column, rdtTableName.toUpperCase(), column, rasterid);
                Hashtable georasterHashTable = (Hashtable) recordHashTable
                        .clone();
                georasterHashTable.put("WHERE", concreteWhere);
                // Naming examples: /out/img_%1%.tif gives /out/img_1.tif, /out/img_2.tif and so
                // on; /out/img.tif without a token gives /out/img_1.tif, /out/img_2.tif; with
                // %NAME% a row value north takes the token's place.
                String concreteFileName = filename + "_" + (i + 1) + extension;
                if (filenumber != -1 && !value.isEmpty()) {
                    concreteFileName = filename.replace(token, value) + extension;
                } else if (!token.isEmpty() && !value.isEmpty()) {
                    concreteFileName = filename.replace(token, value) + extension;
                }
                if (i == 0) {
                    this.selectedFilesTable.setValueAt(false, selectedRow, 0);
                    this.selectedFilesTable.setValueAt(concreteFileName, selectedRow, 1);
                    selectedFilesData.get(selectedRow).set(2, georasterHashTable);
                } else {
                    ArrayList<Object> row = new ArrayList<Object>();
                    row.add(Boolean.valueOf(false));
                    row.add(concreteFileName);
                    row.add(georasterHashTable);
                    // Further rows go at selectedRow + i, directly below the first, unticked.
                    this.selectedFilesData.add(selectedRow + i, row);
                }
                i++;
            }
            // With a single match the row keeps its name as typed, token included.
            if (count == 1) {
                this.selectedFilesTable.setValueAt(filenameFreeze, selectedRow, 1);
            }
            statement.close();
        } catch (SQLException e) {
            // The failure is shown with its cause, not as a query that found no record.
            JOptionPane.showConfirmDialog(this, Messages.get("QueryFailed") + " " + e.getMessage(),
                    Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
            count = -1;
        }
        if (count == 0) {
            JOptionPane.showConfirmDialog(this, Messages.get("NoRecordFound") + " \"" + where + "\"",
                    Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        this.selectedFilesTable.updateUI();
    }

    /**
     * Loads a row's options into the tabs. Selecting the table and then the column runs their
     * combo handlers, which refill the column list and rebuild the values table, so the insert
     * values are filled in only after both selections. Insert values switch to Insert mode, a
     * where clause to Update mode, and each creation option is set to its stored value or blank.
     */
    private void showDetails(Hashtable options) {
        String schema = (String) options.get("SCHEMA");
        String table = (String) options.get("TABLE");
        String column = (String) options.get("COLUMN");
        if (schema != null && !schema.isEmpty())
            this.schemaTextField.setText(schema);
        if (table != null && !table.isEmpty())
            this.tableComboBox.setSelectedItem(table);
        if (column != null && !column.isEmpty())
            this.columnComboBox.setSelectedItem(column);
        Hashtable insertHashTable = null;
        Hashtable createOptions = null;
        String key, value;
        if (options.containsKey("CREATE_OPTIONS")) {
            createOptions = (Hashtable) options.get("CREATE_OPTIONS");
            if (createOptions != null && !createOptions.isEmpty()) {
                insertHashTable = (Hashtable) createOptions.get("INSERT");
            }
        }
        if (insertHashTable != null && !insertHashTable.isEmpty()) {
            for (int i = 0; i < this.valuesTableData.size(); i++) {
                key = (String) this.valuesTableData.get(i).get(0);
                if (key != null) {
                    value = (String) insertHashTable.get(key);
                    if (value != null) {
                        // Quotes added by getValuesTableEntries are removed for editing and added
                        // back on the next Apply.
                        this.valuesTableData.get(i).set(2, removeLeadingAndTrailingQuotes(value));
                    }
                }
            }
            this.insertRadioButton.setSelected(true);
            this.wherePanel.setVisible(false);
            this.valuesPanel.setVisible(true);
        }
        String where = (String) options.get("WHERE");
        if (where != null && !where.isEmpty()) {
            // A where clause wrapped in single quotes loses them before it is shown.
            if (where.startsWith("\'") && where.endsWith("\'")) {
                value = where.substring(1, where.length());
                where = value.substring(0, value.length() - 1);
            }
            // Put first and selected so it shows ahead of the prefilled filters.
            this.whereComboBox.insertItemAt(where, 0);
            this.whereComboBox.setSelectedIndex(0);
            this.whereComboBox.updateUI();
            this.updateRadioButton.setSelected(true);
            this.wherePanel.setVisible(true);
            this.valuesPanel.setVisible(false);
        }
        if (createOptions != null && !createOptions.isEmpty()) {
            for (int i = 0; i < this.createOptionsData.size(); i++) {
                key = (String) this.createOptionsData.get(i).get(0);
                if (key != null) {
                    value = (String) createOptions.get(key);
                    if (value == null) {
                        this.createOptionsData.get(i).set(1, "");
                    } else {
                        this.createOptionsData.get(i).set(1, value);
                    }
                }
            }
            this.createOptionsTable.updateUI();
        }
    }

    /**
     * Trims, then drops one leading and one trailing single quote: 'abc' gives abc, and a lone '
     * gives an empty string.
     */
    private Object removeLeadingAndTrailingQuotes(String value) {
        String v = value.trim();
        if (v.startsWith("'")) {
            v = v.substring(1, v.length());
        } 
        if (v.endsWith("'")) {
            v = v.substring(0, v.length() - 1);
        }
        return v;
    }

    /**
     * Moving the pointer out of the field makes the typed text the current script name, without
     * the directory check or save prompt done when Enter is pressed.
     */
    private void batchFileNameTextField_mouseExited(MouseEvent e) {
        this.application.currentBatchFile = this.batchFileNameTextField.getText();
    }
}
