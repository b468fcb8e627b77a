/*
 * Wraps a JDBC connection to the GeoRaster database and builds the matching GDAL connection string
 * toGDAL, which is "geor:" plus user/password plus the part of the URL from "@" on. A connection
 * supplied by the caller is used as is, with "@host:port:database" in toGDAL. Otherwise a thin
 * connection is tried from host, port and database name, then from a descriptor URL that treats
 * the name as a service. The query methods read the data dictionary through this connection and
 * print and swallow SQL errors.
 */
package oracle.spatial.georaster.tools.etl.core;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;

import oracle.jdbc.pool.OracleDataSource;
import oracle.spatial.util.Util;

public class GeorConnection {

  private String userName = null;
  private Connection connection = null;
  public String toGDAL = null;

  public GeorConnection(String host, String port, String databaseName, String userName,
      String password, Connection connection) {

    this.userName = userName;
    toGDAL = "geor:";
    toGDAL += userName + "/";
    toGDAL += password;

    // With a supplied connection, toGDAL names its database as "@host:port:database".
    if (connection != null) {
      this.connection = connection;
      toGDAL += "@" + host + ":" + port + ":" + databaseName;
      return;
    }

    String connectionUrl = "";

    try {
      try {
        OracleDataSource ods = new OracleDataSource();
        ods.setDriverType("thin");
        ods.setServerName(host);
        ods.setDatabaseName(databaseName);
        // A non-numeric port throws NumberFormatException here, which also leads to the descriptor
        // fallback.
        ods.setPortNumber(Integer.valueOf(port).intValue());
        ods.setUser(userName);
        ods.setPassword(password);
        this.connection = ods.getConnection();
        connectionUrl = ods.getURL();
      } catch (Exception ex) {
        // Fall back to a descriptor URL using the database name as service name
        connectionUrl = "jdbc:oracle:thin:@(DESCRIPTION=(LOAD_BALANCE=on)(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST="
            + host + ") (PORT=" + port + ")))" + "(CONNECT_DATA=(SERVICE_NAME="
            + databaseName + ")))";
        try {
          OracleDataSource ods = new OracleDataSource();
          ods.setDriverType("thin");
          ods.setURL(connectionUrl);
          ods.setUser(userName);
          ods.setPassword(password);
          this.connection = ods.getConnection();
          // Auto-commit is turned off only for connections made through the fallback.
          this.connection.setAutoCommit(false);
          connectionUrl = ods.getURL();
        } catch (Exception ex2) {

        }
      }
    } catch (Exception e) {
    }

    // Signals that neither attempt connected; BatchLoaderApp.setGeorConnection catches this and
    // returns false.
    if (this.connection == null) {
      throw new EmptyStackException();
    }

    // For the descriptor form this appends "@(DESCRIPTION=...)"; when "@" is missing (idx -1) or
    // first (idx 0), nothing is appended.
    int idx = connectionUrl.indexOf("@");
    if (idx > 0) {
      toGDAL += connectionUrl.substring(idx);
    }
  }

  public void close() {
    try {
      if (connection != null)
        connection.close();

    } catch (Exception ex1) {
      ex1.printStackTrace();
    } finally {
      // The reference is cleared even if close threw, so a second close does nothing.
      connection = null;
    }
  }

  /**
   * Returns null if the query fails and an empty list if nothing matches. The owner is upper-cased
   * to match dictionary names. A table is listed once per GeoRaster column, so names can repeat.
   */
  public ArrayList<String> getGeorasterTableNames(String owner) {
    ArrayList<String> geoTables = null;
    String query = "select table_name from all_tab_columns where owner = ? and data_type = 'SDO_GEORASTER'";
    try {
      CallableStatement clstmt = connection.prepareCall(query);
      clstmt.setString(1, owner.toUpperCase());
      ResultSet rs = clstmt.executeQuery();
      geoTables = new ArrayList<String>();
      while (rs.next()) {
        geoTables.add(rs.getString(1));
      }

      rs.close();
      clstmt.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return geoTables;
  }

  /**
   * Each row holds column_name, data_type, data_length and nullable as strings, ordered by
   * column_id. On failure it returns the rows read so far, possibly none, rather than null.
   */
  public ArrayList<ArrayList<String>> getTableDescription(String owner, String table) {

    ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
    String query = "select column_name, data_type, data_length, nullable "
        + "from all_tab_columns where owner = ? and table_name = ? order by column_id";

    try {
      CallableStatement clstmt = connection.prepareCall(query);
      clstmt.setString(1, owner.toUpperCase());
      clstmt.setString(2, table.toUpperCase());
      ResultSet rs = clstmt.executeQuery();
      int i = 0;
      while (rs.next()) {
        result.add(new ArrayList<String>());
        result.get(i).add(rs.getString(1));
        result.get(i).add(rs.getString(2));
        result.get(i).add(rs.getString(3));
        result.get(i).add(rs.getString(4));
        i++;
      }

      rs.close();
      clstmt.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return result;
  }

  public ArrayList<String> getRDTTableNames() {
    ArrayList<String> ret = null;

    // A table in the current user's schema qualifies only when all seven named columns exist with
    // the listed types, so its count of matching columns reaches 7.
    String query = "select table_name from (select table_name,count(*) column_no from user_tab_columns\n"
        + "where (\n"
        + "(COLUMN_NAME='RASTERID' and DATA_TYPE='NUMBER')\n"
        + "or (COLUMN_NAME='PYRAMIDLEVEL' and DATA_TYPE='NUMBER')\n"
        + "or (COLUMN_NAME='BANDBLOCKNUMBER' and DATA_TYPE='NUMBER')\n"
        + "or (COLUMN_NAME='ROWBLOCKNUMBER' and DATA_TYPE='NUMBER')\n"
        + "or (COLUMN_NAME='COLUMNBLOCKNUMBER' and DATA_TYPE='NUMBER')\n"
        + "or (COLUMN_NAME='BLOCKMBR' and DATA_TYPE='SDO_GEOMETRY')\n"
        + "or (COLUMN_NAME='RASTERBLOCK' and DATA_TYPE='BLOB')\n" + ")\n"
        + "group by table_name order by table_name) \n" + "where column_no=7";

    try {
      CallableStatement cstmt = connection.prepareCall(query);
      ResultSet rs = cstmt.executeQuery();

      ret = new ArrayList<String>();

      while (rs.next()) {
        ret.add(rs.getString(1));
      }
      rs.close();
      cstmt.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // An empty list when there are no tables; null when the query failed.
    return ret;
  }

  /**
   * Maps each raster data table to its largest RASTERID. Tables whose query fails are left out,
   * and null is returned when no table remains.
   */
  public HashMap<String, Integer> getRDTTableIDs() {
    HashMap<String, Integer> ret = null;

    ArrayList<String> tableNames = getRDTTableNames();

    if ((tableNames != null) && (!tableNames.isEmpty())) {

      ret = new HashMap<String, Integer>();

      for (int i = 0; i < tableNames.size(); ++i) {
        String tableName = tableNames.get(i);
        try {
          // The name is checked and quoted before being formatted into the SQL text, because a
          // table name cannot be bound as a parameter.
          String s = Util.checkSQLName(tableName.toUpperCase(), 130);
          String aname = Util.enquoteNameSQLName(connection, s);
          String querymax = String.format("select max(RASTERID) from %s", aname);

          CallableStatement stmt = connection.prepareCall(querymax);
          ResultSet rs = stmt.executeQuery();

          if (rs == null) {
            ret.put(tableNames.get(i), Integer.valueOf(1));
          } else {
            // max() returns a single row; for an empty table its NULL reads as 0 through getInt.
            while (rs.next())
              ret.put(tableNames.get(i), Integer.valueOf(rs.getInt(1)));
          }
          stmt.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      if (ret.isEmpty()) {
        ret = null;
      }
    }
    return ret;
  }

  Connection getConnection() {
    return this.connection;
  }
}
