/*
 * Stand-in for the database driver's connection: wraps an H2 connection (MODE=Oracle) so that
 * it takes the SQL the tools send to the real database. On connect it makes the user's schema the
 * default and creates, when missing, the SDO_GEORASTER and SDO_GEOMETRY types (in the user's
 * schema), the SDO_GEOR functions and the catalogue views. Each SQL text has "MDSYS." dropped and
 * object attribute access (x.col.rasterid ...) turned into calls of typed functions; anonymous
 * PL/SQL blocks, prepared or executed, are run here statement by statement (see BlockStatement).
 * Statements implement the driver's OraclePreparedStatement / OracleCallableStatement, results
 * give STRUCT objects that keep their connection and numbers in their plain form, and result
 * metadata names object columns MDSYS.SDO_GEORASTER / MDSYS.SDO_GEOMETRY.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.regex.Pattern;

import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

public class OracleBridge implements InvocationHandler {
  static final String[] ATTRIBUTES = { "RASTERTYPE", "SPATIALEXTENT", "RASTERDATATABLE", "RASTERID",
      "METADATA" };
  private static final String NAME = "(?:\"[^\"]+\"|[A-Za-z_][\\w$#]*)";
  private static final Pattern ATTRIBUTE = Pattern.compile(
      "(" + NAME + "\\s*\\.\\s*" + NAME + ")\\s*\\.\\s*(" + String.join("|", ATTRIBUTES) + ")\\b",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern MDSYS = Pattern.compile("\\bMDSYS\\s*\\.\\s*", Pattern.CASE_INSENSITIVE);

  private final Object target;
  private Connection connection;

  private OracleBridge(Object target, Connection connection) {
    this.target = target;
    this.connection = connection;
  }

  /** The H2 connection as the driver's connection, with the session set up for the user. */
  public static Connection wrap(Connection h2) throws SQLException {
    String user = h2.getMetaData().getUserName();
    try (Statement st = h2.createStatement()) {
      if (!exists(h2, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SDO_GEOR'"))
        for (String sql : SdoGeor.SETUP)
          st.execute(sql);
      if (!exists(h2, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = '" + user.replace("'", "''") + "'"))
        st.execute("CREATE SCHEMA " + quote(user) + " AUTHORIZATION " + quote(user));
      st.execute("SET SCHEMA " + quote(user));
      st.execute("SET SCHEMA_SEARCH_PATH " + quote(user) + ", PUBLIC");
      // H2 looks types up in the current schema only: each user's schema gets its own.
      st.execute("CREATE DOMAIN IF NOT EXISTS SDO_GEORASTER AS JAVA_OBJECT");
      st.execute("CREATE DOMAIN IF NOT EXISTS SDO_GEOMETRY AS JAVA_OBJECT");
    }
    OracleBridge handler = new OracleBridge(h2, null);
    handler.connection = (Connection) Proxy.newProxyInstance(OracleBridge.class.getClassLoader(),
        new Class<?>[] { Connection.class }, handler);
    return handler.connection;
  }

  private static boolean exists(Connection c, String sql) throws SQLException {
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      return rs.next();
    }
  }

  static String quote(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  /** The SQL text in H2's terms: MDSYS. dropped, x.col.attribute as SDO_GEOR.ATTR_attribute(x.col). */
  public static String rewrite(String sql) {
    sql = MDSYS.matcher(sql).replaceAll("");
    return ATTRIBUTE.matcher(sql).replaceAll(m -> "SDO_GEOR.ATTR_" + m.group(2).toUpperCase() + "("
        + m.group(1).replace("$", "\\$") + ")");
  }

  static boolean isBlock(String sql) {
    String s = sql.trim().toLowerCase();
    return s.startsWith("begin") || s.startsWith("declare");
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    Connection conn = connection;
    if (target instanceof Connection) {
      if ((name.equals("prepareCall") || name.equals("prepareStatement")) && isBlock((String) args[0]))
        return new BlockStatement(conn, (Connection) target, rewrite((String) args[0])).proxy();
      if (name.equals("prepareCall") || name.equals("prepareStatement") || name.equals("nativeSQL"))
        args[0] = rewrite((String) args[0]);
    } else if (target instanceof Statement) {
      if (args != null && args.length > 0 && args[0] instanceof String && name.startsWith("execute")
          && isBlock((String) args[0])) {
        ((PreparedStatement) new BlockStatement(conn, ((Statement) target).getConnection(),
            rewrite((String) args[0])).proxy()).execute();
        return name.equals("execute") ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
      }
      if (args != null && args.length > 0 && args[0] instanceof String
          && (name.startsWith("execute") || name.equals("addBatch")))
        args[0] = rewrite((String) args[0]);
      if (name.equals("setNUMBER")) {
        ((PreparedStatement) target).setBigDecimal((Integer) args[0],
            args[1] == null ? null : ((NUMBER) args[1]).bigDecimalValue());
        return null;
      }
      if (name.equals("setObject") && args[1] instanceof STRUCT) {
        ((PreparedStatement) target).setObject((Integer) args[0], args[1], Types.JAVA_OBJECT);
        return null;
      }
      if (name.equals("setObject") && args[1] instanceof NUMBER)
        args[1] = ((NUMBER) args[1]).bigDecimalValue();
      if (name.equals("registerOutParameter") && args.length == 3 && args[2] instanceof String) {
        ((CallableStatement) target).registerOutParameter((Integer) args[0], (Integer) args[1]);
        return null;
      }
      if (name.equals("getSTRUCT"))
        return connect(((CallableStatement) target).getObject((Integer) args[0]), conn);
      if (name.equals("getConnection"))
        return conn;
    } else if (target instanceof ResultSetMetaData && name.equals("getColumnTypeName")) {
      return columnTypeName((ResultSetMetaData) target, (Integer) args[0], conn);
    }
    Object result;
    try {
      if (name.equals("getString") && (target instanceof ResultSet || target instanceof CallableStatement)) {
        Object value = method.getDeclaringClass().getMethod("getObject", method.getParameterTypes()).invoke(target, args);
        if (value instanceof BigDecimal)
          return ((BigDecimal) value).toPlainString();
      }
      result = method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
    // NUMBER columns are DECFLOAT here, which keeps 30 as 3E+1: numbers read back plain.
    if (result instanceof BigDecimal && ((BigDecimal) result).scale() < 0)
      result = ((BigDecimal) result).setScale(0);
    return wrapResult(result, conn);
  }

  /** Gives the STRUCT its connection; wraps statements, result sets and their metadata. */
  static Object wrapResult(Object result, Connection conn) {
    if (result instanceof STRUCT)
      return connect(result, conn);
    Class<?>[] types = result instanceof CallableStatement ? new Class<?>[] { OracleCallableStatement.class }
        : result instanceof PreparedStatement ? new Class<?>[] { OraclePreparedStatement.class }
        : result instanceof Statement ? new Class<?>[] { Statement.class }
        : result instanceof ResultSet ? new Class<?>[] { ResultSet.class }
        : result instanceof ResultSetMetaData ? new Class<?>[] { ResultSetMetaData.class } : null;
    if (types == null || Proxy.isProxyClass(result.getClass()))
      return result;
    return Proxy.newProxyInstance(OracleBridge.class.getClassLoader(), types, new OracleBridge(result, conn));
  }

  static Object connect(Object value, Connection conn) {
    if (value instanceof STRUCT)
      ((STRUCT) value).setConnection(conn);
    return value;
  }

  private static String columnTypeName(ResultSetMetaData md, int column, Connection conn) throws SQLException {
    String type = md.getColumnTypeName(column);
    if (!"JAVA_OBJECT".equals(type))
      return type;
    String domain = null;
    try (PreparedStatement ps = conn.prepareStatement("SELECT DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
        + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
      ps.setString(1, md.getSchemaName(column));
      ps.setString(2, md.getTableName(column));
      ps.setString(3, md.getColumnName(column));
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next())
          domain = rs.getString(1);
      }
    }
    return "MDSYS." + (domain != null ? domain : "SDO_GEORASTER");
  }
}
