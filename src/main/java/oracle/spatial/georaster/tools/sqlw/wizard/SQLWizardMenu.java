/*
 * Builds a Swing menu tree from a menu properties file. Its comma-separated "menu.items" list
 * names the top entries. Each name either expands through its own ".items" list into a submenu, or
 * becomes a SQLWizardMenuItem backed by a "<name>.sqlw" file. All entries are read from one
 * properties object, and addItems recurses to any depth.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JMenu;

import oracle.spatial.georaster.tools.sqlw.custom.SQLWizardHostInstance;

public class SQLWizardMenu 
{
	private SQLWizardHostInstance sqlHost = null;
	/**
	 * Shared by all lookups; a later load merges its entries into the same object.
	 */
	private Properties properties = new Properties();

	public SQLWizardMenu (SQLWizardHostInstance sqlHost, JMenu menu, String menuPath, String menuFile) 
	{
		this.sqlHost = sqlHost;
		
		try
		{
			URL menuURL = sqlHost.getResource(menuPath, menuFile);
		    InputStream is = menuURL.openStream();

		    properties.load(is);
		    is.close();
			
			// Splitting on commas with surrounding whitespace dropped: "a , b,c" gives a, b and c.
			String[] tools = properties.getProperty("menu.items").split("\\s*,\\s*"); 

			for (int i = 0; i < tools.length; i++) 
				addItems(menu, menuPath, tools[i]);
		}
		catch(IOException e)
		{
			System.out.println("Invalid tool box properties file '" + menuFile + "'");
			e.printStackTrace();					
		}
		
	}
	
	/**
	 * Reads the menu file from the local path menuPath/menuFile rather than through the host, then
	 * builds items the same way.
	 */
	private void loadMenuFile(JMenu menu, String menuPath, String menuFile)
	{		
		// Create file object
		String filePath = String.format("%s/%s", menuPath, menuFile);
		
		try
		{
			FileInputStream is = new FileInputStream(filePath);
			properties.load(is);
			is.close();
			String[] tools = properties.getProperty("menu.items").split("\\s*,\\s*"); 

			for (int i = 0; i < tools.length; i++) 
				addItems(menu, menuPath, tools[i]);
		}
		catch(IOException e)
		{
			System.out.println("Invalid tool box properties file '" + filePath + "'");
			e.printStackTrace();					
		}
	}
	
	public void addItems(JMenu menu, String menuPath, String name) 
	{
		String label = properties.getProperty(name + ".label");
		String desc = properties.getProperty(name + ".desc");
		String list = properties.getProperty(name + ".items");

		// An entry with its own ".items" list becomes a submenu labelled by ".label", with ".desc"
		// as its tooltip, and its children are added recursively.
		if (list != null)
		{
			String[] items = list.split("\\s*,\\s*");
			JMenu subMenu = new JMenu(label);			
			subMenu.setToolTipText(desc);
			menu.add(subMenu);
			
			for (int i = 0; i < items.length; i++) 
				addItems(subMenu, menuPath, items[i]);
			
			return;
		}		
		
		// The item's constructor adds itself to menu.
		new SQLWizardMenuItem(menu, this.sqlHost, menuPath, name);
	}
}
