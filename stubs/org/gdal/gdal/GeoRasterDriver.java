/*
 * Part of the GDAL stand-in: the GEORASTER driver, which reads and writes rasters stored in the
 * database stand-in through the raster storage stand-in (oracle.spatial.georaster.RasterStore).
 * A dataset name is geor:user/password@connection,SCHEMA.TABLE,COLUMN[,where]: the connection
 * is host:port:SID, a connect descriptor, or a bare database name (on localhost, port 1521); the
 * where (quoted when it holds spaces or commas) may name the table T. Open reads the first object
 * the where selects. CreateCopy fills, with the INSERT option "(cols) VALUES (vals)", a new row's
 * object, else each object the where selects; BLOCKXSIZE, BLOCKYSIZE, BLOCKBSIZE and BLOCKING
 * (FALSE: one block; OPTIMALPADDING: block sizes shrunk to leave the least padding) set its blocks.
 */
package org.gdal.gdal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.pool.OracleDataSource;
import oracle.spatial.georaster.RasterStore;
import oracle.sql.STRUCT;

class GeoRasterDriver extends Driver {
  GeoRasterDriver() {
    super("GEORASTER", "Raster objects in a database",
        "<Option name='BLOCKXSIZE' type='int'/><Option name='BLOCKYSIZE' type='int'/>"
            + "<Option name='BLOCKBSIZE' type='int'/>"
            + "<Option name='BLOCKING' type='string-select'><Value>TRUE</Value><Value>FALSE</Value>"
            + "<Value>OPTIMALPADDING</Value></Option><Option name='INSERT' type='string'/>");
  }

  /** user, password, connection, table, column and where (or null) of a dataset name. */
  private static String[] parse(String name) throws SQLException {
    int slash = name.indexOf('/'), at = name.indexOf('@', slash);
    List<String> parts = new ArrayList<String>();
    StringBuilder part = new StringBuilder();
    boolean quoted = false;
    for (char c : name.substring(at + 1).toCharArray()) {
      if (c == '"')
        quoted = !quoted;
      else if (c == ',' && !quoted) {
        parts.add(part.toString().trim());
        part.setLength(0);
      } else
        part.append(c);
    }
    parts.add(part.toString().trim());
    if (slash < 0 || at < 0 || parts.size() < 3)
      throw new SQLException("Invalid raster dataset name: geor:user/password@db,SCHEMA.TABLE,COLUMN[,where]");
    return new String[] { name.substring(5, slash), name.substring(slash + 1, at), parts.get(0), parts.get(1),
        parts.get(2), parts.size() > 3 && !parts.get(3).isEmpty() ? parts.get(3) : null };
  }

  private static Connection connect(String[] n) throws SQLException {
    OracleDataSource ods = new OracleDataSource();
    if (n[2].contains(":") || n[2].startsWith("("))
      ods.setURL("jdbc:oracle:thin:@" + n[2]);
    else
      ods.setDatabaseName(n[2]);
    ods.setUser(n[0]);
    ods.setPassword(n[1]);
    return ods.getConnection();
  }

  private static List<STRUCT> select(Connection conn, String[] n) throws SQLException {
    List<STRUCT> objects = new ArrayList<STRUCT>();
    String sql = "select T." + n[4] + " from " + n[3] + " T" + (n[5] != null ? " where " + n[5] : "");
    try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
      while (rs.next())
        if (rs.getObject(1) != null)
          objects.add((STRUCT) rs.getObject(1));
    }
    if (objects.isEmpty())
      throw new SQLException("No raster object in " + n[3] + "." + n[4] + (n[5] != null ? " where " + n[5] : ""));
    return objects;
  }

  @Override
  Dataset open(String name) throws Exception {
    if (!name.toLowerCase().startsWith("geor:"))
      return null;
    String[] n = parse(name);
    try (Connection conn = connect(n)) {
      STRUCT g = select(conn, n).get(0);
      RasterStore.Meta m = RasterStore.meta(g);
      if (m == null)
        throw new SQLException("The raster object is empty");
      return new Dataset(RasterStore.read(conn, g, 0, null, null), RasterStore.toGeoTransform(m.worldFile));
    }
  }

  /** The block size asked for, or with OPTIMALPADDING the least-padding size not above it. */
  private static int blockSize(Map<String, String> options, String key, int size, int otherwise) {
    String v = options.get(key);
    int asked = v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
    if ("OPTIMALPADDING".equalsIgnoreCase(options.get("BLOCKING")) && asked > 0 && asked < size)
      asked = (size + (size + asked - 1) / asked - 1) / ((size + asked - 1) / asked);
    return asked;
  }

  @Override
  Dataset createCopy(String name, Dataset source, Map<String, String> options, ProgressCallback callback)
      throws Exception {
    String[] n = parse(name);
    try (Connection conn = connect(n)) {
      conn.setAutoCommit(false);
      List<STRUCT> targets = new ArrayList<STRUCT>();
      String insert = options.get("INSERT");
      if (insert != null && !insert.isEmpty()) {
        OracleCallableStatement cs = (OracleCallableStatement) conn.prepareCall("begin insert into " + n[3]
            + " " + insert + " returning " + n[4] + " into ?; end;");
        cs.registerOutParameter(1, Types.STRUCT, "MDSYS.SDO_GEORASTER");
        cs.execute();
        targets.add(cs.getSTRUCT(1));
      } else {
        targets.addAll(select(conn, n));
      }
      boolean blocking = !"FALSE".equalsIgnoreCase(options.get("BLOCKING"));
      int rows = source.raster.getHeight(), columns = source.raster.getWidth(), bands = source.raster.getNumBands();
      for (int i = 0; i < targets.size(); i++) {
        final int done = i;
        STRUCT g = RasterStore.write(conn, targets.get(i), source.raster, RasterStore.toWorldFile(source.geoTransform),
            blocking ? blockSize(options, "BLOCKYSIZE", rows, 256) : 0,
            blocking ? blockSize(options, "BLOCKXSIZE", columns, 256) : 0,
            blocking ? blockSize(options, "BLOCKBSIZE", bands, bands) : 0,
            p -> callback.run((done + p) / targets.size(), ""));
        try (PreparedStatement ps = conn.prepareStatement("update " + n[3] + " T set T." + n[4] + " = ? where T."
            + n[4] + ".rasterid = ? and T." + n[4] + ".rasterdatatable = ?")) {
          ps.setObject(1, g);
          ps.setObject(2, g.getAttributes()[3]);
          ps.setString(3, (String) g.getAttributes()[2]);
          ps.executeUpdate();
        }
      }
      conn.commit();
      return new Dataset(source.raster, source.geoTransform);
    }
  }
}
