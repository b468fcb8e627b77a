/*
 * Adds one menu entry per wizard description: reads label and desc from "<menuName>.sqlw" through
 * the host and, when clicked, opens an SQLWizard on the same path and file.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import oracle.spatial.georaster.tools.messages.Messages;
import oracle.spatial.georaster.tools.sqlw.custom.SQLWizardHostInstance;

public class SQLWizardMenuItem
{	
	private SQLWizardHostInstance sqlHost = null;
	private String fileName = null;
    private String pathName = null;

	public SQLWizardMenuItem(JMenu parent, SQLWizardHostInstance sqlHost, String menuPath, String menuName) 
	{
		this.sqlHost = sqlHost;
		this.pathName = menuPath;

		// For example, menuName "mosaic" gives "mosaic.sqlw".
		this.fileName = String.format("%s.sqlw", menuName);
		
		try 
		{
			Properties properties = new Properties();		
			URL url = sqlHost.getResource(menuPath, fileName);
			
			// A missing file becomes an IOException, which the empty catch below swallows, so no
			// item is added to the menu.
			if (url == null)
				throw new IOException();
				
	    	InputStream is = url.openStream();
			properties.load(is);
			is.close();

			String label = properties.getProperty("label");
			String desc = properties.getProperty("desc");
			JMenuItem item = new JMenuItem(label);
			item.setToolTipText(desc);	
			// The item reaches the menu only after its description loaded.
			parent.add(item);       	
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					launchSQLWizard(e);
				}
			});				
		} 
		catch (IOException e) {}		
	}
	
	void launchSQLWizard(ActionEvent e)
	{		
		try
		{
			// The SQLWizard constructor builds and runs the dialog itself.
			new SQLWizard(sqlHost, pathName, fileName);
		}
		catch (Exception sqlEx) 
		{
			// Any exception from building or running the wizard shows the "ConnectFirst" message
			// over the host frame.
			JOptionPane.showConfirmDialog(sqlHost.getFrame(), Messages.get("ConnectFirst"), "ERROR", JOptionPane.DEFAULT_OPTION);								
		}	
	}
	
}
