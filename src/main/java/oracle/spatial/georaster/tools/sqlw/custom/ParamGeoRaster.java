/*
 * Shows one wizard parameter as a label, a text field and a "..." button that fills the field from
 * a GeoRaster dialog supplied by the host. Its state lives in the shared properties under keys
 * prefixed by name: initializeUI reads ".label" and ".value", and refresh rewrites ".value" and
 * ".count" from the field text. refresh turns "table:id" input into a from-item, column and where
 * clause by querying GeoRaster system data, or, when ".multi" is true, counts the matching rows.
 */
package oracle.spatial.georaster.tools.sqlw.custom;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import oracle.spatial.georaster.tools.GeoRasterDialog;
import oracle.spatial.georaster.tools.sqlw.wizard.ParameterPanel;
import oracle.spatial.georaster.tools.sqlw.wizard.SQLWizard;
import oracle.spatial.util.Util;

/**
 * GeoRaster parameter custom UI
 */

public class ParamGeoRaster extends ParameterPanel {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private JLabel parameterLabel = new JLabel();
	private JButton launchDialogButton = new JButton();
    private GeoRasterDialog dialog = null;
    private JTextField parameterTextField = new JTextField();

    public ParamGeoRaster(SQLWizard wizard, Properties p, String name) {
    	super(wizard, p, name);
    	// The dialog is set only when the host is a SQLWizardHostInstance, which fetches it under
    	// the "GeoRasterDialog" tag from its current connection link.
    	if (wizard.sqlHost instanceof SQLWizardHostInstance) {
			dialog = (GeoRasterDialog) ((SQLWizardHostInstance) wizard.sqlHost).getData("GeoRasterDialog");
        }
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setSize(new Dimension(400, 91));
        parameterLabel.setText("jLabel1");
        parameterLabel.setPreferredSize(new Dimension(80, 14));
        launchDialogButton.setText("...");
        launchDialogButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                launchDialogButton_actionPerformed(e);
            }
        });
        
        parameterTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                parameterTextField_actionPerformed(e);
            }
        });
        // Grid columns are label (0), text field (1) and button (2); only the field has a
        // horizontal weight, so it takes any extra width.
        this.add(parameterLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 80, 0));
        this.add(launchDialogButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        this.add(parameterTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    }

    @Override
 	public void initializeUI() {
        // Absent keys leave the label and field as jbInit set them.
        if (properties.containsKey(name + ".label"))
        	parameterLabel.setText(properties.getProperty(name + ".label"));

        if (properties.containsKey(name + ".value"))
        	parameterTextField.setText(properties.getProperty(name + ".value"));
	}

    @Override
 	public void setParameterVisible(boolean visible) {
		setVisible(visible);
	}
	
    @Override
	public boolean isParameterVisible() {
		return isVisible();
	}
	
    @Override
    public void refresh() {
    	String defaultValue = "";
    	//sample: ORCL:24
    	String value = parameterTextField.getText();
    	
    	// An empty field stores the ".default" property, or an empty string when there is none,
    	// with count 0, and skips all database access.
    	if (value.isEmpty()) {
    		// No input from user
    		if (properties.containsKey(name + ".default"))
    			defaultValue = properties.getProperty(name + ".default");
    		properties.setProperty(name + ".count", "0");
    		properties.setProperty(name + ".value", defaultValue);
			return;
    	}

    	boolean multi = false;
    	if (properties.containsKey(name + ".multi") 
    		&&
    		(properties.getProperty(name + ".multi").equalsIgnoreCase("true")))
    		multi = true;
    		    	
    	// The input is split on ':' into five slots; extra parts are dropped and missing slots
    	// stay empty, e.g. "RDT_1:24" gives {"RDT_1","24","","",""}.
    	String parts[] = value.split(":");
    	String resultParts[] = new String[] {"","","","",""};
 
    	int count = 0;
    	String countSql = "";
    	
    	for (int i = 0; i < parts.length && i < resultParts.length; ++i) {
    		resultParts[i] = parts[i];
    	}
    	
    	// A two-part input whose second part parses as an int is read as raster data table and
    	// raster id.
    	if (parts.length == 2 && isInteger(parts[1])) {
    		try {
    			String sql = "select owner, table_name, column_name from all_sdo_geor_sysdata "+
                		   "where rdt_table_name = ? and raster_id = ?";
                CallableStatement cmdResultExist = wizard.connection.prepareCall(sql);
                String table =  Util.checkSQLName(resultParts[0].toUpperCase(), 130);
                String id = resultParts[1];
                cmdResultExist.setString(1, table);
                cmdResultExist.setString(2, id);
                ResultSet resultSet = cmdResultExist.executeQuery();

                // Found it ...
                if (resultSet.next()) {
                	String packedOwner = resultSet.getString(1).toLowerCase();
                	String packedTable = resultSet.getString(2).toLowerCase();
                	String packedColumn = resultSet.getString(3).toLowerCase();
                	// Check if user is differnt than owner of GeoRaster object, pack owner name also
                	if (!packedOwner.equalsIgnoreCase(wizard.connection.getMetaData().getUserName()))
                		resultParts[0] = String.format("%s.%s t", packedOwner, packedTable);
                	else
                		resultParts[0] = packedTable + " t";
                	resultParts[1] = packedColumn;
                	resultParts[2] = String.format("t.%s.RasterDataTable = '%s' and t.%s.RasterId = %s", packedColumn, parts[0].toUpperCase(), packedColumn, parts[1]);
                }
                cmdResultExist.close();
    		}
    		catch (SQLException ee) {
    			JOptionPane.showConfirmDialog(this, ee.getMessage(), "Error!", JOptionPane.DEFAULT_OPTION);
    		}
        	// The count is set to 1 even after an SQL error or when no row matched.
        	count = 1; // Always 1 in this case.
    	}
    	else if (multi) { //count all to calculate possible multi-threading
        	// With two parts, the "column is not null" condition goes into slot 2 but the count
        	// query gets no where clause; with three parts, slot 2 becomes it, e.g. "IMAGES:IMG:id
        	// > 5" counts rows of IMAGES where id > 5.
        	String where = "";
        	if (parts.length == 2)
        		resultParts[2] = String.format("%s is not null", resultParts[1]);
        	if (parts.length == 3 ) 
        		where = "where " + resultParts[2];
        	
    		try {
                String table = Util.enquoteTableName(wizard.connection, Util.checkSQLName(resultParts[0].toUpperCase(), 130));
            	
            	countSql = 	String.format("select count(*) from %s %s", table, where);
             	Statement stmt = wizard.connection.createStatement();
            	ResultSet resultSet = stmt.executeQuery(countSql);
            	// An empty result or any exception leaves count at 0.
            	if (resultSet.next()) {
            		count = resultSet.getInt(1);
            	}
            	stmt.close();
            }
            catch (Exception ee) {
            }
    	}
		// Every non-empty refresh rewrites both keys; ".value" gets all five slots passed to
		// arrayToString with ':'.
		properties.setProperty(name + ".count", Integer.toString(count));
		properties.setProperty(name + ".value", arrayToString(resultParts, ":"));
	}
    
    private void jComboBox1_actionPerformed(ActionEvent e) {
    	wizard.refresh();
    }

    /**
     * A cancel leaves the field unchanged; otherwise it takes the dialog's text result, which
     * refresh later parses.
     */
    private void launchDialogButton_actionPerformed(ActionEvent e) {
       	dialog.launch(wizard, wizard.connection, name, properties);
       	if (dialog.isCanceled())
       		return;
    	
    	parameterTextField.setText(dialog.getTextResult());
    }

    private void parameterTextField_actionPerformed(ActionEvent e) {
    	System.out.println("parameterTextField_actionPerformed");
    }

    /**
     * Integer.parseInt accepts a sign; text with spaces or beyond the int range gives false.
     */
    private boolean isInteger(String text) {
    	try {
    		Integer.parseInt(text);
    		return true;
    	}
    	catch (Exception e) {
    		return false;
    	}
    }
}
