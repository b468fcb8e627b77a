package oracle.spatial.georaster.tools.sqlw.custom;

import java.net.URL;
import java.sql.Connection;

import javax.swing.JFrame;

import oracle.spatial.georaster.tools.GeoRasterTool;
import oracle.spatial.georaster.tools.sqlw.wizard.SQLWizardHost;

/**
 * GeoRaster UI application host implemented with SQLWizardHost 
 */
public class SQLWizardHostInstance implements SQLWizardHost {
	private GeoRasterTool hostApp = null;
	
	public SQLWizardHostInstance(GeoRasterTool hostApp) {
		this.hostApp = hostApp;
	}
	
	/**
	 * Get information related to a database connection
	 */
	@Override
	public Object getData(String tag) {
		return hostApp.getCurrentConnectionLink().get(tag);
	}

	/**
	 * Get a wizard file: from the folder tag when it holds it (the user's wizards), else the java
	 * resource tag/value
	 */
	@Override
	public URL getResource(String tag, String value) {
		java.io.File file = new java.io.File(tag, value);
		try {
			if (file.isFile())
				return file.toURI().toURL();
		} catch (java.net.MalformedURLException e) {
		}
		return GeoRasterTool.class.getResource(tag + "/" + value);
	}

	/**
	 * Get the frame of the host application
	 */
	@Override
	public JFrame getFrame() {
		return hostApp;
	}

	/**
	 * Get connection ready from host application
	 */
	@Override
	public Connection getConnection() {
		return hostApp.getCurrentConnectionLink().getConnection();
	}

	/**
	 * Get title of connection
	 */
	@Override
	public String getTitle() {
		return hostApp.getCurrentConnectionLink().name;
	}
}
