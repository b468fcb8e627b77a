/*
 * Builds a wizard from a properties description loaded through an SQLWizardHost, then shows it in
 * a WizardDialog. The wizard has one form page per numbered "page.N" entry, followed by a code
 * page and a result page. The wizard listens to its own page changes. Moving to the second page
 * hands the shared code string to the code page, and moving to the third runs that code on the
 * host's connection. Running splits the code into SQL statements and PL/SQL blocks, executes each
 * in order, and writes echoed statements, rows or error messages to the result page's text area.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import oracle.bali.ewt.wizard.ImageWizardPage;
import oracle.bali.ewt.wizard.Wizard;
import oracle.bali.ewt.wizard.WizardDialog;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardListener;
import oracle.jdbc.pool.OracleDataSource;
import oracle.spatial.geometry.JGeometry;

public class SQLWizard extends Wizard implements WizardListener
{
	private Properties properties = null;
		
	// Pages
	private CodePage codePanel = null;
	private ResultPage resultPanel = null;
	/**
	 * Form page panels in the order they were added, so refresh visits them in page order.
	 */
	private ArrayList<FormPage> formPanels = new ArrayList<FormPage>();    	
	public Hashtable<String,ParameterPanel> parameterTab = new Hashtable<String,ParameterPanel>();
		
	// Data
	public SQLWizardHost sqlHost = null;
	public Connection connection = null;
	/**
	 * Script text shown on the code page and parsed by runScript; while it is still empty, running
	 * executes nothing.
	 */
	public String code = "";
	
	// GUI Items	
	private BorderLayout borderLayout = new BorderLayout();
    private String fileName = null;
    
	/**
	 * Creates a new SQLWizard: loads the wizard description file; creates the panels; and launches the dialog
	 * @param sqlHost
	 * @param filePath
	 * @param fileName
	 */
    public SQLWizard(SQLWizardHost sqlHost, String filePath, String fileName) 
	{
        super();
        setFocusable(true);
        this.fileName = fileName;
        
		this.sqlHost = sqlHost;
        this.connection = sqlHost.getConnection();
		
		// Load Properties file
		properties = new Properties();
        // A null URL is turned into an IOException, so a missing file and an unreadable one take
        // the same error path.
        try 
        {
			URL url = sqlHost.getResource(filePath,fileName);
			if (url == null)
				throw new IOException();
	    	InputStream is = url.openStream();
			properties.load(is);
			is.close();
        } 
        catch (IOException e) 
        {
			JOptionPane.showConfirmDialog(this, "Parameter file '" + fileName + "' fail to load", "Error!", JOptionPane.DEFAULT_OPTION);
			// Returning here leaves the wizard with no pages and never opens the dialog.
			return;
		}
        
        // Create Pages
        this.setHelpAvailable(false);
        // Pages are added in this order, which fixes the indices tested in wizardSelectionChanged:
        // form pages first, then code, then result.
        createFormPages();
        createCodePage();
		createResultPage();
	       	    
    	// Prepare Dialog
    	WizardDialog dialog = new WizardDialog(this, sqlHost.getFrame());
    	// The description must contain a "label" entry; its value becomes the dialog title.
    	dialog.setTitle(properties.get("label").toString());
    	this.addWizardListener(this);
    	
        dialog.runDialog();
    }

    /**
     * Creates one form page for each "page.N" entry of the wizard properties.
     */
    private void createFormPages()
    {
        // Numbering starts at 1 and stops at the first missing key, so with page.1, page.2 and
        // page.4 only two form pages are built.
        int i = 1;
        while (properties.containsKey("page." + i))
        {	
        	FormPage panel = new FormPage(properties, i, this);
    		// Every form page is titled with the same "desc" value from the description.
    		ImageWizardPage formPage = new ImageWizardPage(panel,null,properties.getProperty("desc"));
    		addPage(formPage);
    		formPage.addWizardValidateListener(panel);
    		formPanels.add(panel);
     		++i;
        }
    }
    
    private ImageWizardPage createCodePage()
    {
    	codePanel = new CodePage(this);
    	ImageWizardPage codePage = new ImageWizardPage(codePanel,null,"Code Page");
    	codePage.addWizardValidateListener(codePanel);
    	addPage(codePage);
		return codePage;
    }
    
    private ImageWizardPage createResultPage()
    {
    	resultPanel = new ResultPage(this);		    
    	ImageWizardPage resultPage = new ImageWizardPage(resultPanel,null,"Result Page");
    	resultPage.addWizardValidateListener(resultPanel);
    	addPage(resultPage);
		return resultPage;     	    	
    }
    	
	// WizardListener
	public void wizardSelectionChanged(WizardEvent e) 
	{
		// Indices count from 0 across all added pages: the form pages come first, so the code page
		// is formPanels.size() and the result page the one after; re-entering it runs the script
		// again.
		int page = this.getCurrentPageIndex();
		
		if (page == formPanels.size())
			codePanel.setCode(code);
		
		if (page == formPanels.size() + 1)
			this.run();
	}
	public void wizardApplyState(WizardEvent e) {} 
	public void wizardCanceled(WizardEvent e) {}
	public void wizardFinished(WizardEvent e) {} 

	
    public static void main(String[] args) 
    {
    	String host = null;
    	String port = null;
    	String database = null;
    	String username = null;
    	String password = null;
    	String inputFile = null;
    	
    	// Options are read as flag/value pairs, and the bound stops one short of the end so the
    	// last argument is always the input file: "-h h1 -u u1 w.sqlw" sets host, username and
    	// inputFile.
    	for(int i=0;i<args.length-1;i++)
    	{
    		if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-host"))
    			host = args[++i];
    		else
        	if (args[i].equalsIgnoreCase("-p") || args[i].equalsIgnoreCase("-port"))
        		port = args[++i];
        	else
        	if (args[i].equalsIgnoreCase("-db") || args[i].equalsIgnoreCase("-database"))
            	database = args[++i];
          	else
            	if (args[i].equalsIgnoreCase("-u") || args[i].equalsIgnoreCase("-user"))
                	username = args[++i];
              	else
                	if (args[i].equalsIgnoreCase("-pw") || args[i].equalsIgnoreCase("-password"))
                    	password = args[++i];
    	}
    	
    	if (args.length == 0)
    	{
    		System.out.println("Usage: SQLWizard -h host -p port -db database -u user -pw password file.sqlw");
    		System.exit(1);
    	}
    	inputFile = args[args.length-1];
    	
		oracle.jdbc.pool.OracleDataSource ds = null;
		Connection con = null;
		// An option that was not given is concatenated into the descriptor as the text "null".
		String url = "jdbc:oracle:thin:@"
		+ "(DESCRIPTION=(LOAD_BALANCE=on)(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST="+host+") (PORT="+port+")))"
		+ "(CONNECT_DATA=(SERVICE_NAME="+database+")))";
    		
		try 
		{
			ds = new OracleDataSource();
			ds.setDriverType("thin");
			ds.setURL(url);    
			ds.setUser(username);
			ds.setPassword(password);
			
            con = ds.getConnection();            
            // Auto-commit is turned off, so statements on this connection are not committed by the
            // driver.
            con.setAutoCommit(false);
		}		
		catch (SQLException e)
		{
			System.out.println(e.getMessage());
			System.exit(1);
		}

		// Runs the wizard file on that connection, then ends when the wizard closes.
		final Connection connection = con;
		// Like the viewer's host, it hands the raster pickers a GeoRasterDialog for the connection.
		final java.util.HashMap<String, Object> data = new java.util.HashMap<String, Object>();
		data.put("host", host);
		data.put("port", port);
		data.put("database", database);
		data.put("user", username);
		data.put("password", password);
		data.put("GeoRasterDialog", new oracle.spatial.georaster.tools.GeoRasterDialog(
				String.format(oracle.spatial.georaster.tools.messages.Messages.get("SelectGeoRasterConnection"), database)));
		new SQLWizard(new oracle.spatial.georaster.tools.sqlw.custom.SQLWizardHostInstance(null) {
			public JFrame getFrame() { return new JFrame((String) data.get("database")); }
			public Connection getConnection() { return connection; }
			public Object getData(String name) { return data.get(name); }
			public URL getResource(String path, String fileName) {
				try { return new java.io.File(path, fileName).toURI().toURL(); } catch (IOException e) { return null; }
			}
			public String getTitle() { return (String) data.get("database"); }
		}, new java.io.File(inputFile).getAbsoluteFile().getParent(), new java.io.File(inputFile).getName());
		System.exit(0);
    }
    
    public void refresh()
    {
		// Each form page refreshes its parameters before processing its dependencies, one page at
		// a time.
		for(int i=0;i<this.formPanels.size();i++)
		{	
			FormPage panel = formPanels.get(i);
    		panel.refreshParams();
    		panel.processDependency();
        }
    }

    void run()
    {
    	// Clear the result textArea before re-running the script
    	resultPanel.textArea.setText("");
    	
        // IO and SQL errors that escape runScript stop the remaining statements and are shown in a
        // dialog; a failing statement is handled inside runSQL instead and does not reach here.
        try 
        {
			runScript();
		} 
		catch (IOException e) 
		{
			JOptionPane.showConfirmDialog(this, "Error: " + e.getMessage(), "ERROR", JOptionPane.DEFAULT_OPTION);
		}
		catch (SQLException e) 
		{
			JOptionPane.showConfirmDialog(this, "Error: " + e.getMessage(), "ERROR", JOptionPane.DEFAULT_OPTION);
		}
    }
    
    /*
     * Splits the code into statements and runs them on the connection.
     * A PL/SQL block (starting with DECLARE or BEGIN) ends with a "/" line;
     * any other statement ends with ";".
     */
    private void runScript() throws IOException, SQLException
    {
    	ByteArrayInputStream bais = new ByteArrayInputStream ( code.getBytes("UTF-8") );
		BufferedReader in = new BufferedReader(new InputStreamReader(bais, "UTF-8"));
        String line = "";
        boolean isOracleBlock = false;
        String statementText = "";
        // statementText holds the statement being built and is cleared after each send; text still
        // pending when the input ends is not executed.
        while ((line = in.readLine()) != null)
        {
        	String s = line.trim();
        	
        	// A trimmed line starting with DECLARE or BEGIN, in any case, opens a PL/SQL block;
        	// the length checks keep substring in range, so "begin" alone (5 characters)
        	// qualifies.
        	if( (s.length() >6 && s.substring(0, 7).equalsIgnoreCase("declare")) || (s.length() >4 && s.substring(0, 5).equalsIgnoreCase("begin")) )
        		isOracleBlock = true;
        	
        	// Ignore empty lines and lines that start with "--"
        	if (!isOracleBlock && (s.startsWith("--") || s.equals("")))
        		continue;

        	// End of SQL Pl/SQL Block
            if (s.equals("/") && isOracleBlock)
        	{
            	// The "/" line itself is not added; the block is sent whole, including its inner
            	// semicolons.
            	runSQL(connection, statementText);
            	isOracleBlock = false;
            	statementText = "";       		
            	continue;
        	}
        	
            // Untrimmed lines are joined with newlines; inside a block, blank and "--" lines are
            // kept too.
            if (statementText.equals(""))
            	statementText = line;
            else  
                statementText += "\n" + line;
        	
        	// Outside a block, a line ending with ";" ends the statement: "SELECT *" then "FROM
        	// t;" builds "SELECT *\nFROM t;" and sends it without its last ";" and what follows.
        	if (!isOracleBlock && s.endsWith(";"))
        	{
        		// Ignore ";" and send the sql statement
        		String sql = statementText.substring(0, statementText.lastIndexOf(';'));
            	runSQL(connection, sql);
            	statementText = "";
        	}

        }    	
    }
    	
	private void runSQL(Connection con, String sql) throws SQLException
	{
		Statement stmt = con.createStatement();
		
		// Execute SQL statement
		try 
		{
			// The statement is echoed before execution, so a failing one still appears above its
			// error message.
			resultPanel.textArea.append("SQL> " + sql + "\n");
			stmt.execute(sql);
				
		} 
		catch (SQLException e) 
		{
			resultPanel.textArea.append(e.getMessage() + "\n");
			resultPanel.textArea.updateUI();
			stmt.close();
			// Returning reports the error without throwing, so runScript goes on with the next
			// statement.
			return;
		}
                    			
        // get columns metadata
        ResultSet rs = stmt.getResultSet();
        // No result set means an update count or nothing; the success line is printed for every
        // such statement, not only PL/SQL.
        if (rs == null)
        {
        	resultPanel.textArea.append("\n" + "PL/SQL successfully completed.\n\n");
        	resultPanel.textArea.updateUI();
        }
        else
        {
        	ResultSetMetaData metadata = rs.getMetaData();
        	int cols = metadata.getColumnCount();
        	String cellText = "";

        	// print columns name
        	resultPanel.textArea.append("\n");
            // JDBC column indexes are 1-based, hence j+1.
            for(int j=0; j<cols; j++)
            {
                String column_name = metadata.getColumnLabel(j+1);
                resultPanel.textArea.append(column_name+" ");
            }
            resultPanel.textArea.append("\n--------------------------------------------------------------------------------\n");
            System.out.println("");
        	
        	while(rs.next())
        	{
        		for(int i=1;i<=cols;i++)
        		{
        			String str = metadata.getColumnTypeName(i);
        			// Columns of database type MDSYS.SDO_GEOMETRY are converted through JGeometry
        			// and printed in full; a SQL NULL read by getString shows as "null".
        			cellText = (str.equals("MDSYS.SDO_GEOMETRY") && rs.getObject(i) != null) ? JGeometry.loadJS((Struct) rs.getObject(i)).toStringFull() : rs.getString(i);
        			resultPanel.textArea.append(cellText+" ");
        			resultPanel.textArea.updateUI();
        		}
        		resultPanel.textArea.append("\n");
        		resultPanel.textArea.updateUI();
        		cellText = "";
        	}
        }
        stmt.close();
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
}
