/*
 * Part of the database stand-in: the object types, the SDO_GEOR functions and the catalogue
 * views, as H2 domains, Java functions and views. OracleBridge creates them on the first connect
 * to a database; the functions run inside H2's server, which has these classes on its classpath.
 */
package oracle.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

import oracle.spatial.georaster.RasterStore;
import oracle.sql.STRUCT;

public class SdoGeor {
  /**
   * Timestamps are reported as DATE, and DOUBLE PRECISION and REAL as NUMBER, where the database's
   * catalogue shows TIMESTAMP(n) and FLOAT.
   */
  private static final String TYPE = "CASE WHEN DOMAIN_NAME IS NOT NULL THEN DOMAIN_NAME"
      + " WHEN DATA_TYPE IN ('DECFLOAT', 'NUMERIC', 'DECIMAL', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT',"
      + " 'DOUBLE PRECISION', 'REAL') THEN 'NUMBER' WHEN DATA_TYPE = 'CHARACTER VARYING' THEN 'VARCHAR2'"
      + " WHEN DATA_TYPE = 'CHARACTER' THEN 'CHAR' WHEN DATA_TYPE = 'BINARY LARGE OBJECT' THEN 'BLOB'"
      + " WHEN DATA_TYPE = 'CHARACTER LARGE OBJECT' THEN 'CLOB' WHEN DATA_TYPE LIKE 'TIMESTAMP%' THEN 'DATE'"
      + " ELSE DATA_TYPE END";

  /**
   * ALL_TAB_COLUMNS has only seven columns, without DATA_PRECISION, DATA_SCALE and the rest of the
   * catalogue view, and gives non-character columns a DATA_LENGTH of 22, so a column shown as DATE
   * gets 22 where the database gives a DATE 7.
   */
  static final String[] SETUP = { "CREATE SCHEMA IF NOT EXISTS SDO_GEOR",
      "CREATE ALIAS IF NOT EXISTS SDO_GEOR.INIT FOR 'oracle.jdbc.SdoGeor.init'",
      "CREATE ALIAS IF NOT EXISTS SDO_GEOR.GETID FOR 'oracle.jdbc.SdoGeor.getID'",
      "CREATE ALIAS IF NOT EXISTS SDO_GEOR.ATTR_RASTERTYPE FOR 'oracle.jdbc.SdoGeor.rasterType'",
      "CREATE ALIAS IF NOT EXISTS SDO_GEOR.ATTR_SPATIALEXTENT FOR 'oracle.jdbc.SdoGeor.spatialExtent'",
      "CREATE ALIAS IF NOT EXISTS SDO_GEOR.ATTR_RASTERDATATABLE FOR 'oracle.jdbc.SdoGeor.rasterDataTable'",
      "CREATE ALIAS IF NOT EXISTS SDO_GEOR.ATTR_RASTERID FOR 'oracle.jdbc.SdoGeor.getID'",
      "CREATE ALIAS IF NOT EXISTS SDO_GEOR.ATTR_METADATA FOR 'oracle.jdbc.SdoGeor.metadata'",
      "CREATE ALIAS IF NOT EXISTS SDO_GEOR.SETBITMAPMASK FOR 'oracle.jdbc.SdoGeor.setBitmapMask'",
      "CREATE ALIAS IF NOT EXISTS SDO_GEOR.SYSDATA FOR 'oracle.jdbc.SdoGeor.sysdata'",
      "CREATE OR REPLACE VIEW PUBLIC.ALL_SDO_GEOR_SYSDATA AS SELECT * FROM SDO_GEOR.SYSDATA()",
      "CREATE OR REPLACE VIEW PUBLIC.ALL_TAB_COLUMNS AS SELECT C.TABLE_SCHEMA OWNER, C.TABLE_NAME, C.COLUMN_NAME, "
          + TYPE + " DATA_TYPE, CASE WHEN DATA_TYPE LIKE '%LARGE OBJECT' THEN 4000"
          + " ELSE COALESCE(CHARACTER_MAXIMUM_LENGTH, 22) END DATA_LENGTH,"
          + " CASE IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END NULLABLE, ORDINAL_POSITION COLUMN_ID"
          + " FROM INFORMATION_SCHEMA.COLUMNS C WHERE C.TABLE_SCHEMA <> 'INFORMATION_SCHEMA'",
      "CREATE OR REPLACE VIEW PUBLIC.USER_TAB_COLUMNS AS SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE,"
          + " DATA_LENGTH, NULLABLE, COLUMN_ID FROM PUBLIC.ALL_TAB_COLUMNS WHERE OWNER = CURRENT_USER" };

  /** A new, empty raster object whose id is one more than the highest used for that RDT. */
  public static STRUCT init(Connection conn, String rdt) throws SQLException {
    BigDecimal max = BigDecimal.ZERO;
    for (Object[] row : objects(conn))
      if (rdt.equalsIgnoreCase((String) row[3]) && ((BigDecimal) row[4]).compareTo(max) > 0)
        max = (BigDecimal) row[4];
    return init(conn, rdt, max.add(BigDecimal.ONE));
  }

  /** A new, empty raster object of that RDT and id. */
  public static STRUCT init(Connection conn, String rdt, BigDecimal id) {
    BigDecimal rid = id.stripTrailingZeros();
    rid = rid.scale() < 0 ? rid.setScale(0) : rid;
    return new STRUCT(STRUCT.GEORASTER, new Object[] { null, null, rdt.toUpperCase(), rid, null }, null);
  }

  private static Object attribute(Object georaster, int index) {
    return georaster instanceof STRUCT ? ((STRUCT) georaster).getAttributes()[index] : null;
  }

  public static BigDecimal rasterType(Object georaster) {
    Object v = attribute(georaster, 0);
    return v == null ? null : new BigDecimal(v.toString());
  }

  public static Object spatialExtent(Object georaster) {
    return attribute(georaster, 1);
  }

  public static String rasterDataTable(Object georaster) {
    return (String) attribute(georaster, 2);
  }

  public static BigDecimal getID(Object georaster) {
    Object v = attribute(georaster, 3);
    return v == null ? null : new BigDecimal(v.toString());
  }

  public static String metadata(Object georaster) {
    return (String) attribute(georaster, 4);
  }

  /**
   * The raster object with a bitmap mask for that layer (0 is the whole object, n is band n-1):
   * a cell is set where band 0 of the mask object, of the same size, is not 0.
   */
  public static STRUCT setBitmapMask(Connection conn, Object georaster, int layer, Object mask) throws SQLException {
    // Returns the changed object as a function here, where SDO_GEOR.setBitmapMask is a procedure
    // that updates its IN OUT raster, and it takes no isOriginal argument.
    STRUCT g = (STRUCT) georaster, m = (STRUCT) mask;
    RasterStore.Meta gm = RasterStore.meta(g), mm = RasterStore.meta(m);
    if (gm == null || mm == null || gm.rows != mm.rows || gm.columns != mm.columns || layer < 0 || layer > gm.bands)
      throw new SQLException("The mask must be a raster of the same size, the layer 0 to " + (gm == null ? 0 : gm.bands));
    java.awt.image.Raster cells = RasterStore.read(conn, m, 0, null, new int[] { 0 });
    byte[] bits = new byte[gm.rows * gm.columns];
    for (int y = 0; y < gm.rows; y++)
      for (int x = 0; x < gm.columns; x++)
        bits[y * gm.columns + x] = (byte) (cells.getSampleDouble(x, y, 0) != 0 ? 1 : 0);
    return RasterStore.writeMask(conn, g, layer, bits);
  }

  /** ALL_SDO_GEOR_SYSDATA: one row per raster object in every SDO_GEORASTER column. */
  public static ResultSet sysdata(Connection conn) throws SQLException {
    // Only five columns here; the database's catalogue view also has others, such as
    // OTHER_TABLE_NAMES.
    SimpleResultSet rs = new SimpleResultSet();
    rs.addColumn("OWNER", Types.VARCHAR, 128, 0);
    rs.addColumn("TABLE_NAME", Types.VARCHAR, 128, 0);
    rs.addColumn("COLUMN_NAME", Types.VARCHAR, 128, 0);
    rs.addColumn("RDT_TABLE_NAME", Types.VARCHAR, 128, 0);
    rs.addColumn("RASTER_ID", Types.NUMERIC, 38, 0);
    if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection"))
      return rs;
    for (Object[] row : objects(conn))
      rs.addRow(row);
    return rs;
  }

  private static List<Object[]> objects(Connection conn) throws SQLException {
    List<String[]> columns = new ArrayList<String[]>();
    try (Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("SELECT C.TABLE_SCHEMA, C.TABLE_NAME, C.COLUMN_NAME"
            + " FROM INFORMATION_SCHEMA.COLUMNS C JOIN INFORMATION_SCHEMA.TABLES T"
            + " ON T.TABLE_SCHEMA = C.TABLE_SCHEMA AND T.TABLE_NAME = C.TABLE_NAME"
            + " WHERE C.DOMAIN_NAME = 'SDO_GEORASTER' AND T.TABLE_TYPE = 'BASE TABLE'")) {
      while (rs.next())
        columns.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    for (String[] c : columns) {
      String sql = "SELECT " + OracleBridge.quote(c[2]) + " FROM " + OracleBridge.quote(c[0]) + "."
          + OracleBridge.quote(c[1]);
      try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          Object g = rs.getObject(1);
          if (g instanceof STRUCT)
            rows.add(new Object[] { c[0], c[1], c[2], rasterDataTable(g), getID(g) });
        }
      }
    }
    return rows;
  }
}
