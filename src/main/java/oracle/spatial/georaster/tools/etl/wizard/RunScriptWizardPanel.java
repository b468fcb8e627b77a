/*
 * A wizard page that gathers XML batch files into a checkbox table, shows the text of the last
 * added or clicked file, and starts the checked batches when the wizard validates the page. Paths
 * come in from the combo box (several files, or every .xml file in one directory), from the text
 * field (comma-separated paths) or from outside callers of addBatchFile. Each row of tableData is
 * [Boolean checked, String path], and the table model reads it live. The model fires no change
 * events, so each change is followed by updateUI. wizardValidatePage fills the wizard's progress
 * report panel with one label, bar and state row per checked file, then starts one execution
 * thread and one monitor thread per file.
 */
package oracle.spatial.georaster.tools.etl.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.event.Cancelable;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardValidateListener;
import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;
import oracle.spatial.georaster.tools.etl.gdal.GeoRasterBatch;
import oracle.spatial.georaster.tools.etl.ui.CustomJTable;
import oracle.spatial.georaster.tools.etl.ui.DescriptionFileExecutionMonitorThread;
import oracle.spatial.georaster.tools.etl.ui.DescriptionFileExecutionThread;
import oracle.spatial.georaster.tools.etl.utilities.MyResolver;
import oracle.spatial.georaster.tools.messages.Messages;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RunScriptWizardPanel extends JPanel implements
	WizardValidateListener
{

	// Assigned only after jbInit returns, so jbInit must not use it. It is read later for
	// lastBatchFilePath, the wizard's progress panel, the logger and the GDAL connection string.
	public BatchLoaderApp  application            = null;
	// Column 0 is the checkbox with an empty header and column 1 is the path. jbInit also looks up
	// both header strings with getColumn, so the two must stay distinct.
	final String[]      names = new String[] { "", Messages.get("Files") };

	// Index 0 of each row is the checked flag and index 1 the path. The buttons, the model and
	// wizardValidatePage all rely on this order.
	private ArrayList<ArrayList<Object>>   	tableData = new ArrayList<ArrayList<Object>>();
	private GridBagLayout 					gridBagLayout2 = new GridBagLayout();
	private JLabel jLabel1 = new JLabel();
	private JComboBox fileChooserOptionComboBox = new JComboBox();
	private JScrollPane selectedFilesScrollPanel = new JScrollPane();
	public CustomJTable table = new CustomJTable( 1 );
	private JPanel jPanel1 = new JPanel();
	private JButton removeButton = new JButton();
	private JButton selectAllButton = new JButton();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private JButton deselectButton = new JButton();
	private JSplitPane jSplitPane1 = new JSplitPane();
	private JTextArea scriptTextArea = new JTextArea();
	private JScrollPane scriptTextScrollPanel = new JScrollPane();
	private JTextField scriptFileNameTextField = new JTextField();

	public RunScriptWizardPanel( BatchLoaderApp application )
	{

		try
		{
			// If building fails, the stack trace is printed and the panel may be left partly
			// built.
			jbInit();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		this.application = application;

	}

	// The model must be set before the getColumn calls further down, because those calls find the
	// columns by the header names the model returns.
	private void jbInit() throws Exception
	{

		this.setLayout( gridBagLayout2 );

		jLabel1.setText( "Add batch file(s):" );
		jLabel1.setHorizontalAlignment( SwingConstants.TRAILING );
		
		fileChooserOptionComboBox.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				fileChooserOptionComboBox_actionPerformed( e );
			}
		} );

		
		selectedFilesScrollPanel.setBorder( BorderFactory.createTitledBorder( "Batch files to run" ) );

		this.add(
				jLabel1,
				new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets( 0, 5, 0, 0 ), 0, 0 ) );

		this.add(
				fileChooserOptionComboBox,
				new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets( 0, 5, 0, 5 ), 0, 0 ) );

		selectedFilesScrollPanel.getViewport().add(
				table,
				new GridBagConstraints( 0, 0, 1, 0, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		
		jPanel1.add(
				removeButton,
				new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets( 0, 0, 0, 2 ), 0, 0 ) );
		jPanel1.add(
				selectAllButton,
				new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets( 0, 0, 0, 2 ), 0, 0 ) );
		jPanel1.add(
				deselectButton,
				new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets( 0, 0, 0, 2 ), 0, 0 ) );

		this.add(
				jPanel1,
				new GridBagConstraints( 0, 2, 3, 1, 0.0, 0.0,
						GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
						new Insets( 0, 0, 0, 0 ), 0, 5 ) );
		
		scriptTextScrollPanel.getViewport().add(
				scriptTextArea,
				new GridBagConstraints( 0, 0, 1, 0, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets( 0, 0, 188, 0 ), 199, 0 ) );
		// The file list sits above the script text. The divider is set to 220 pixels further down.
		jSplitPane1.add( scriptTextScrollPanel, JSplitPane.BOTTOM );
		jSplitPane1.add( selectedFilesScrollPanel, JSplitPane.TOP );
		this.add(
				jSplitPane1,
				new GridBagConstraints( 0, 1, 3, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		this.add(
				scriptFileNameTextField,
				new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		// Index 0 is a placeholder, and indices 1 and 2 are the cases switched on in
		// fileChooserOptionComboBox_actionPerformed, so the order of these items matters.
		fileChooserOptionComboBox.addItem( "    " + Messages.get("Select") );
		fileChooserOptionComboBox.addItem( Messages.get("MultipleFiles") );
		fileChooserOptionComboBox.addItem( Messages.get("Directory") );
		

		jPanel1.setLayout( gridBagLayout3 );
		removeButton.setText( Messages.get("Remove") );
		removeButton.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				removeButton_actionPerformed( e );
			}
		} );
		selectAllButton.setText( Messages.get("SelectAll") );
		selectAllButton.setHorizontalAlignment( SwingConstants.TRAILING );
		selectAllButton.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				selectAllButton_actionPerformed( e );
			}
		} );
		deselectButton.setText( Messages.get("DeselectAll") );
		deselectButton.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				deselectButton_actionPerformed( e );
			}
		} );

		jSplitPane1.setDividerLocation( 220 );
		
		scriptFileNameTextField.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				scriptFileNameTextField_actionPerformed( e );
			}
		} );

		table.setModel( new AbstractTableModel()
		{

			public String getColumnName( int col )
			{
				return names[col];
			}

			public Class getColumnClass( int col )
			{
				// The class comes from the first row's value: Boolean for column 0, which JTable
				// draws as a checkbox, and String for column 1.
				return getValueAt( 0, col ).getClass();
			}

			public int getRowCount()
			{
				return tableData.size();
			}

			public int getColumnCount()
			{
				return names.length;
			}

			public Object getValueAt( int row, int col )
			{
				if ( col == 3 && tableData.get( row ).get( col ) instanceof JLabel )
						return ((JLabel)tableData.get( row ).get( col )).getText();
				else
					return tableData.get( row ).get( col );

			}

			public void setValueAt( Object value, int row, int col )
			{
				tableData.get( row ).set( col, value );
			}

			public boolean isCellEditable( int row, int col )
			{
				// Only the checkbox can be edited in place; paths cannot.
				return ( col == 0 );

			}

		} );
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		// The checkbox column is fixed at 21 pixels, matching the row height set below.
		table.getColumn( "" ).setPreferredWidth( 21 );
		table.getColumn( "" ).setMaxWidth( 21 );
		table.getColumn( Messages.get("Files") ).setPreferredWidth( 100 );

		// Once the widths are set, the last column (the paths) takes up any leftover width.
		table.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
		table.setCellSelectionEnabled( false );
		table.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
		table.addMouseListener( new java.awt.event.MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				table_mouseClicked( e );
			}
		} );
		
        table.setRowHeight(21);

	}

	private void selectBatchFileButton_actionPerformed( ActionEvent e )
	{

	}

	private void selectAllButton_actionPerformed( ActionEvent e )
	{
		// Writes straight into tableData, then repaints with updateUI, because the model never
		// fires change events.
		for (int ii = 0; ii < tableData.size(); ii++ )
			tableData.get( ii ).set( 0, true );
		
		table.updateUI();
		
	}

	private void deselectButton_actionPerformed( ActionEvent e )
	{
		for (int ii = 0; ii < tableData.size(); ii++ )
			tableData.get( ii ).set( 0, false );
		
		table.updateUI();
		
	}

	// Empties the list only; the script text area keeps whatever it last showed.
	public void clear()
	{
		tableData.clear();
		table.updateUI();

		
	}

	private void removeButton_actionPerformed( ActionEvent e )
	{
		
		// Walks backwards so that a removal never shifts rows not yet visited. For example, with
		// rows 1 and 2 of 3 checked, row 2 is removed, then row 1, leaving the old row 0.
		for (int ii = tableData.size()-1; ii >= 0; ii-- )
			if ( (Boolean)tableData.get( ii ).get( 0 ) )
				tableData.remove( ii );
		
		// The preview is cleared even when the file it shows was not removed.
		this.scriptTextArea.setText("");
		
		this.scriptTextArea.updateUI(); 
		table.updateUI();

	}

	// A path that does not exist is ignored with no message. When doValidate is true, a file that
	// fails validation is dropped after validateBatchFile has shown its dialog.
	public void addBatchFile( String batchFile, Boolean doValidate )
	{
		int 	ii = 0;

		if ( !( new File( batchFile ) ).exists() ) return;

		if ( doValidate && !validateBatchFile( batchFile ) ) return;

		int position = -1;
		// Duplicates are matched case-insensitively: adding "C:\a.xml" while "c:\A.XML" is listed
		// only re-checks that row.
		for (ii = tableData.size()-1; ii >= 0; ii--)
			if ( ((String)tableData.get(ii).get( 1 )).equalsIgnoreCase(batchFile) ) 
			{
				position = ii;
				break;		
			}
		
		if ( position == -1 ) 
		{
			ArrayList row = new ArrayList();
	
			row.add( true );
			row.add( batchFile );
			tableData.add( row );
		}
		else tableData.get( position ).set( 0, true );

		table.updateUI();
        // The added or re-checked file becomes the one shown in the preview.
        show( batchFile );
	}

	// Reads the whole file line by line and joins the lines with the platform line separator, so
	// the file's own line endings are replaced. On an IOException, whatever was read so far is
	// still shown.
	private void show( String batchFileName )
	{
		scriptFileNameTextField.setText( batchFileName );
		File file = new File( batchFileName );

		StringBuilder contents = new StringBuilder();

		BufferedReader input = null;
		try 
		{
		 //use buffering, reading one line at a time
		 //FileReader always assumes default encoding is OK!
		 input =  new BufferedReader( new FileReader(file) );
		 String line = null; //not declared within while loop
		 /*
		  * readLine is a bit quirky :
		  * it returns the content of a line MINUS the newline.
		  * it returns null only for the END of the stream.
		  * it returns an empty String if two newlines appear in a row.
		  */
		 while (( line = input.readLine()) != null)
		 {
		   contents.append(line);
		   contents.append(System.getProperty("line.separator"));
		 }
		}
		catch (IOException ex)
		{
		 ex.printStackTrace();
		}
		finally 
		{
		 try
		 {
		   if (input!= null) input.close();
		 }
		 catch (IOException ex)
		 {
		   ex.printStackTrace();
		 }
		}
		scriptTextArea.setTabSize(2);
		scriptTextArea.setText( contents.toString() );
		scriptTextArea.updateUI();
	}
	
	// Counts the checked rows first, because that count sizes every array below. With none checked
	// it shows an error and cancels the event, so the wizard stays on this page.
	public void wizardValidatePage( WizardEvent wizardEvent )
	{

		int ii, itemSelected = 0;
		Boolean selected;
		String description;

		for (ii = 0; ii < table.getRowCount(); ii++)
			if ( (Boolean)table.getValueAt( ii, 0 ) ) itemSelected++;

		
		if (itemSelected == 0)
		{
			JOptionPane.showConfirmDialog( this, Messages.get("NoItemSelected"), Messages.get("Error"), JOptionPane.DEFAULT_OPTION );
			( (Cancelable) wizardEvent ).cancel();
			return;
		}

		JLabel labels[] = new JLabel[itemSelected];
		JLabel labelsState[] = new JLabel[itemSelected];
		JProgressBar progressBars[] = new JProgressBar[itemSelected];

		// Three columns: each file's label, progress bar and state on one row.
		JPanel boxPanel = new JPanel( new GridLayout( 0, 3 ) );
		JScrollPane scrollPanel = new JScrollPane( boxPanel );

		int count = -1;

		// Clears the progress panel so it shows only the current run.
		application.wizard.progressReportWizardPanel.removeAll();

		// one row per selected file: name label, progress bar at 0, state label "running..."
		for ( ii = 0 ; ii < table.getRowCount() ; ii++ )
		{
			selected = (Boolean)table.getValueAt( ii, 0 ); /* get checked flag */ 
			description = (String)table.getValueAt( ii, 1 );
			if ( (selected) )
			{
				// count follows table order, so labels[k], progressBars[k] and labelsState[k] all
				// belong to the k-th checked file. The start loop below pairs them by that same
				// index.
				count++;

				labels[count] = new JLabel( description );
				progressBars[count] = new JProgressBar();
				progressBars[count].setValue( 0 );
				progressBars[count].setStringPainted( true );
				labelsState[count] = new JLabel( "running..." );

				boxPanel.add( labels[count] );
				boxPanel.add( progressBars[count] );
				boxPanel.add( labelsState[count] );

				boxPanel.validate();
				scrollPanel.revalidate();

			}
		}

		application.wizard.progressReportWizardPanel.add( scrollPanel );

		GeoRasterBatch batches[] = new GeoRasterBatch[itemSelected];
		DescriptionFileExecutionThread execThread[] = new DescriptionFileExecutionThread[itemSelected];
		DescriptionFileExecutionMonitorThread monitorThread[] = new DescriptionFileExecutionMonitorThread[itemSelected];

		for ( ii = 0 ; ii < itemSelected ; ii++ )
		{
			// The path is read back from the file's label text. No schema files are passed, and the
			// GDAL connection string is set on the next line.
			batches[ii] = new GeoRasterBatch( labels[ii].getText(), null, application.getLogger() );
			batches[ii].setConnectionString(application.getGDALConnectionString());
			execThread[ii] = new DescriptionFileExecutionThread( batches[ii] );
			monitorThread[ii] = new DescriptionFileExecutionMonitorThread( batches[ii], progressBars[ii], labelsState[ii] );

			// Both threads start and this method returns without waiting. The monitor thread is
			// handed the bar and state label to update for its batch.
			execThread[ii].start();
			monitorThread[ii].start();

		}

		System.out.println("Log is been recorded on file: " + application.getLogger().getLogFileName());

	}

	private void table_mouseClicked( MouseEvent e )
	{
		// Cell selection is off, but row selection still works; -1 means no row is selected.
		int row = table.getSelectedRow();

		if ( row < 0 ) return;

        String batchFileName = (String) tableData.get( row ).get( 1 );

        show( batchFileName );

	}

	private void fileChooserOptionComboBox_actionPerformed( ActionEvent e )
	{
		int selectedItem = fileChooserOptionComboBox.getSelectedIndex();
		// The index is read before the combo is reset to the placeholder, so the combo acts like a
		// menu. If the reset runs this handler again, index 0 returns at once.
		fileChooserOptionComboBox.setSelectedIndex( 0 );

		if (selectedItem == 0) return; // "Select" placeholder item

		JFileChooser fileChooser = new JFileChooser();

		int result = JFileChooser.CANCEL_OPTION;
		File inputFiles[] = null;
		int i = 0;

		// Starts in lastBatchFilePath; this method never changes that value.
		fileChooser.setCurrentDirectory(new File (application.lastBatchFilePath));
		// Whatever the chooser lists, the loop below adds only paths that end in .xml.
		fileChooser.setFileFilter( new FileNameExtensionFilter( "Batch files .xml", "xml", "*" ) );
		switch ( selectedItem )
		{
			case 1: // multiple files
				fileChooser.setMultiSelectionEnabled(true);
				fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
				break;
			case 2: // select only a directory
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

				break;

		}

		result = fileChooser.showOpenDialog( this );
		if ( result == JFileChooser.APPROVE_OPTION )
		{
			switch ( selectedItem )
			{
				case 1: // multiple files
					inputFiles = fileChooser.getSelectedFiles();
					break;
				case 2: // directory only
					File fl = new File ( fileChooser.getSelectedFile().getPath());
					// listFiles returns null when the path is not a readable directory, and the
					// null check below then ends the method. Subdirectories are not searched,
					// because isFile filters them out.
					if ( fl != null ) inputFiles = fl.listFiles();
					break;
	
			}
		}

		if (inputFiles == null )
		    return;
		
		for ( i=0; i<inputFiles.length; i++ )
		{
			if ( inputFiles[i].isFile() && inputFiles[i].exists() )
			{
				String sFileName = inputFiles[i].getPath();
				
				// The suffix test ignores case, so "RUN.XML" is accepted.
				if ( sFileName.toLowerCase().endsWith(".xml") )
				{
					addBatchFile( sFileName, true );
				}
			
			}
			
		}

		table.updateUI();
	}
	
	// Returns false after showing a dialog when the file cannot be parsed or has no /Batch/Command
	// element, and true otherwise.
	private boolean validateBatchFile( String batchFileName )
	{
	    DOMParser parser = null;
	    XMLDocument xmlDocument = null;
		
		try 
		{
			parser = new DOMParser();
	
			parser.setEntityResolver( new MyResolver() );
			parser.setValidationMode( 0 );

			parser.setPreserveWhitespace( false );

			parser.parse( new URL("file:///" + batchFileName ) );

			xmlDocument = parser.getDocument();
			
		} 
		catch ( IOException e ) 
		{
            JOptionPane.showConfirmDialog( this, Messages.get("CantLoadFile") + " " + batchFileName, Messages.get("Error"), JOptionPane.DEFAULT_OPTION );

            return false;
		} catch ( SAXException e ) 
		{
            JOptionPane.showConfirmDialog( this, Messages.get("ErrorParsing") + " " + batchFileName, Messages.get("Error"), JOptionPane.DEFAULT_OPTION );

            return false;
		}

		try
		{
			NodeList itemsList = null;
			if (xmlDocument != null) 
				itemsList = xmlDocument.selectNodes("/Batch/Command", xmlDocument );	

			if ( itemsList == null || itemsList.getLength() == 0 )
			{
                JOptionPane.showConfirmDialog( this, String.format( Messages.get("NoCommands"), batchFileName ) , Messages.get("Warning"), JOptionPane.DEFAULT_OPTION );
                return false;				
			}
			else
				return true;
		}
		catch ( XSLException xslError )
		{
			// A failed XPath evaluation still counts the file as valid.
			return true;
		}

	}

	private void scriptFileNameTextField_actionPerformed( ActionEvent e )
	{
		// Splits on commas and any spaces around them. For example, "a.xml , b.xml" gives "a.xml"
		// and "b.xml", and each is validated and added if it exists.
		String batchFilePathList[] = this.scriptFileNameTextField.getText().split("\\s*,\\s*");
		for ( int ii = 0; ii < batchFilePathList.length; ii++)
			addBatchFile( batchFilePathList[ii], true );

		
	}
  
}
