/*
 * Starts the GeoRaster load/extract wizard, either standalone through main or embedded with a
 * connection supplied by the caller, and offers a static helper that parses an XML string into a
 * DOM. Both constructors build a BatchLoaderApp first. They open the WizardControlPanel only when
 * its state is not -1, which marks a missing GDAL GeoRaster driver.
 */
package oracle.spatial.georaster.tools.etl;

import java.io.StringReader;
import java.sql.Connection;

import javax.swing.JFrame;
import javax.swing.UIManager;

import oracle.bali.ewt.olaf2.OracleLookAndFeel;
import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;
import oracle.spatial.georaster.tools.etl.ui.IconHolderPanel;
import oracle.spatial.georaster.tools.etl.utilities.MyResolver;
import oracle.spatial.georaster.tools.etl.wizard.WizardControlPanel;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

public class GeoRasterETL {
  BatchLoaderApp application = null;

  public GeoRasterETL(Connection connection, String host, String port, String databaseName,
      String userName, String password, JFrame parent) {

    application = new BatchLoaderApp();
    // Embedded mode returns quietly instead of exiting so the host application keeps running, but
    // the wizard is then never shown.
    if (application.state == -1)
      return;

    application.setGeorConnection(host, port, databaseName, userName, password, connection);

    new WizardControlPanel(application, true, parent);
  }

  public GeoRasterETL(JFrame parent) {
    application = new BatchLoaderApp();
    // Standalone mode ends the JVM with status 1 when the GeoRaster driver is unavailable.
    if (application.state == -1)
      System.exit(1);

    new WizardControlPanel(application, false, parent);
  }

  public static void main(String[] args) {
    // Set Look and Feel
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // This is applied after the system look and feel, so when it succeeds it replaces it; if it
      // fails, the failure is ignored and the system one stays.
      javax.swing.UIManager.setLookAndFeel(new OracleLookAndFeel());
    } catch (Exception e) {
    }

    IconHolderPanel frame = new IconHolderPanel();
    new GeoRasterETL(frame);
  }

  /**
   * Returns null when parsing fails, because doc is assigned only after parse succeeds, so callers
   * must check for null. External entities are resolved through MyResolver.
   */
  public static XMLDocument parse(String documentString) {
    XMLDocument doc = null;
    DOMParser parser = new DOMParser();
    parser.setEntityResolver(new MyResolver());
    StringReader sReader = new StringReader(documentString);

    // non-validating
    parser.setValidationMode(0);

    parser.setPreserveWhitespace(false);
    try {
      parser.parse(sReader);
      doc = parser.getDocument();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      sReader.close();
    }

    return doc;
  }
}
