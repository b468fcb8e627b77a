/*
 * Holds the wizard's shared session state: GDAL registration, saved user preferences, the current
 * database connection and the user's current selections. The constructor registers the GDAL
 * drivers and sets state to -1 if the GEORASTER driver is absent; otherwise it loads the
 * properties file under the user's home folder. setGeorConnection must run before the table,
 * column and connection getters, because they all dereference georConnection. close() shuts down
 * GDAL and the connection and writes the last-used paths back to the properties file.
 */
package oracle.spatial.georaster.tools.etl.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Properties;

import oracle.spatial.georaster.tools.etl.utilities.BatchLogger;
import oracle.spatial.georaster.tools.etl.wizard.WizardControlPanel;

import org.gdal.gdal.gdal;

public class BatchLoaderApp {

  private BatchLogger logger = null;
  /**
   * The folder path ends with the file separator, so PROP_FILE_NAME can be appended directly.
   */
  public static final String PROP_FOLDE_PATH = System.getProperty("user.home")
      + System.getProperty("file.separator") + ".georastertools"
      + System.getProperty("file.separator");
  public static final String PROP_FILE_NAME = "GeoRasterETL.properties";

  public static final String GEORASTER = "GEORASTER";
  public static final String SKIP_WELCOME = "SKIP_WELCOME";
  public static final String LAST_RASTERPATH = "LAST_RASTERPATH";
  public static final String LAST_BATCHPATH = "LAST_BATCHPATH";
  public static final String GTIFF = "GTIFF";

  public static final String HOST_NAME = "HOST_NAME";
  public static final String PORT_NUMBER = "PORT_NUMBER";
  public static final String DATABASE_NAME = "DATABASE_NAME";
  public static final String USER_NAME = "USER_NAME";

  public static final String UNTITLED = "Untitled";
  public static final String DEFAULT_LOCALHOST = "localhost";
  public static final String DEFAULT_PORTNUMBER = "1521";
  public static final String DEFAULT_DATABASE = "ORCL";

  public static final int ETL_LOAD = 1;
  public static final int ETL_EXTRACT = 2;
  public static final int ETL_EXECUTE = 3;

  public Properties properties = new Properties();
  public WizardControlPanel wizard;
  public boolean skipWelcome = false;
  private GeorConnection georConnection = null;

  public ArrayList<String> tableNames = null;

  public String lastRasterFilePath = "";
  public String lastBatchFilePath = "";

  public String currentUser = "";
  public String currentTable = "";
  public String currentColumn = "";
  public String currentBatchFile = "";
  public String currentOutputDriver = GEORASTER;
  public boolean updatingFile = false;
  public boolean overwriteIt = false;

  public static final int STATE_LOAD = 1;
  public static final int STATE_EXTRACT = 2;
  public static final int STATE_RUN = 3;
  /**
   * Stays 0 after a normal start; -1 means the GeoRaster driver was not found and the callers
   * stop.
   */
  public int state = 0;

  public BatchLoaderApp() {
    try {
      System.out.print("Loading GDAL library : ");
      gdal.AllRegister();
    } catch (Exception e1) {

    } finally {
      // Printed from the finally block, so "OK" appears whether or not registration threw.
      System.out.println("OK");
    }

    try {
      System.out.print("Loading GDAL GeoRaster driver : ");
      // A null lookup marks the app as unusable, and returning here skips loading the preferences.
      if (gdal.GetDriverByName(GEORASTER) == null) {
        System.out.println("Fail");
        state = -1;
        return;
      } else {
        System.out.println("OK");
      }
    } catch (Exception e1) {

    }

    try {
      String fileName = PROP_FOLDE_PATH + PROP_FILE_NAME;
      // A missing file throws an IOException, which leads to creating the folder so that a later
      // store can write the file; keys absent from the file keep their field defaults.
      try (FileInputStream in = new FileInputStream(fileName)) {
        properties.load(in);
      }
      if (!properties.isEmpty()) {
        if (properties.containsKey(SKIP_WELCOME)) {
          // Any value other than the exact string "true" gives false.
          skipWelcome = (properties.getProperty(SKIP_WELCOME).equals("true")) ? true : false;
        }
        if (properties.containsKey(LAST_RASTERPATH)) {
          lastRasterFilePath = properties.getProperty(LAST_RASTERPATH);
        }
        if (properties.containsKey(LAST_BATCHPATH)) {
          lastBatchFilePath = properties.getProperty(LAST_BATCHPATH);
        }
      }
    } catch (IOException ex) {
      File f = new File(PROP_FOLDE_PATH);
      try {
        f.mkdir();
      } catch (Exception ex2) {

      }
    }
    try {
      File f = new File(".");
      f.getCanonicalPath();
    } catch (Exception ex) {
    }

    // With no saved batch path, this falls back to the canonical working directory, or to a
    // backslash if that cannot be resolved.
    if (lastBatchFilePath.isEmpty()) {
      String path = "";

      try {
        path = new File(".").getCanonicalPath();
      } catch (IOException e) {
        path = "\\";
      }
      lastBatchFilePath = path;
    }

    return;
  }

  /**
   * Runs in this order: when exiting (standalone), the GDAL driver manager is destroyed and the
   * connection is closed; embedded, both stay for the host application. Then the paths are
   * saved. If storing fails, the JVM exits with status 1 before the logger is closed, whatever
   * exit is.
   */
  public void close(boolean exit) {
    if (exit) {
      gdal.GDALDestroyDriverManager();
      if (georConnection != null)
        georConnection.close();
    }

    properties.setProperty(LAST_RASTERPATH, lastRasterFilePath);
    properties.setProperty(LAST_BATCHPATH, lastBatchFilePath);

    try {
      String fileName = PROP_FOLDE_PATH + PROP_FILE_NAME;
      try (FileOutputStream out = new FileOutputStream(fileName)) {
        properties.store(out, null);
      }
    } catch (Exception ex) {
      System.exit(1);
    }

    if (logger != null)
      logger.close();

    if (exit)
      System.exit(0);
  }

  public String getGDALConnectionString() {
    return georConnection.toGDAL;
  }

  /**
   * Returns false only if the GeorConnection constructor throws, as it does when no connection
   * could be made; currentUser is set even then. The welcome choice saved is the wizard's, or the
   * loaded one while no wizard exists yet (embedded start). Any failure while saving clears all
   * in-memory properties but keeps the connection.
   */
  public boolean setGeorConnection(String host, String port, String databaseName,
      String userName, String password, Connection connection) {
    currentUser = userName;
    try {
      georConnection = new GeorConnection(host, port, databaseName, userName, password,
          connection);
    } catch (Exception ex) {
      return false;
    }

    try {
      if (wizard != null ? wizard.skipWelcome() : skipWelcome)
        properties.setProperty(SKIP_WELCOME, "true");
      else
        properties.setProperty(SKIP_WELCOME, "false");

      properties.setProperty(HOST_NAME, host);
      properties.setProperty(PORT_NUMBER, port);
      properties.setProperty(DATABASE_NAME, databaseName);
      properties.setProperty(USER_NAME, userName);

      String fileName = PROP_FOLDE_PATH + PROP_FILE_NAME;
      try (FileOutputStream out = new FileOutputStream(fileName)) {
        properties.store(out, null);
      }
    } catch (Exception ex) {
      properties.clear();
    }

    // Resets the cached table list so that the next getTableNames reads through the new
    // connection.
    tableNames = null;
    return (georConnection != null);
  }

  public ArrayList<String> getTableNames(String selectedOwner) {
    tableNames = georConnection.getGeorasterTableNames(selectedOwner);
    return tableNames;
  }

  /**
   * Uses index 0 of each description row as the column name and index 1 as the data type. It keeps
   * columns whose type equals SDO_GEORASTER ignoring case, in column order, and returns an empty
   * list when none match.
   */
  public ArrayList<String> getGeoRasterColumnNames(String owner, String tableName) {
    ArrayList<String> ret = new ArrayList<String>();
    ArrayList<ArrayList<String>> desc = georConnection.getTableDescription(owner, tableName);
    for (int i = 0; i < desc.size(); i++) {
      String columnName = desc.get(i).get(0).toString();
      if (desc.get(i).get(1).toString().equalsIgnoreCase("SDO_GEORASTER")) {
        ret.add(columnName);
      }
    }
    return ret;
  }

  public ArrayList<ArrayList<String>> getTableDescription(String owner, String tableName) {
    return georConnection.getTableDescription(owner, tableName);
  }

  public ArrayList<String> getRDTTableNames() {
    return georConnection.getRDTTableNames();
  }

  /**
   * Created on the first call and reused after that; close() closes it only if it was created.
   */
  public BatchLogger getLogger() {
    if (logger == null)
      logger = new BatchLogger("com.oracle.spatial.georaster.tools.etl");
    return logger;
  }

  public Connection getConnection() {
    return this.georConnection.getConnection();
  }
}
