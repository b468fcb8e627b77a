/*
 * Supplies the wizard and menus with a parent frame, database connection, named data, resource
 * URLs and a title.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.net.URL;
import java.sql.Connection;

import javax.swing.JFrame;

public interface SQLWizardHost
{
	public JFrame getFrame();
	public Connection getConnection();
	public Object getData(String name);
	public URL getResource(String path, String fileName);
	public String getTitle();
}
