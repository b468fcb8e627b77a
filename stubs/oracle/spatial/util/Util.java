/*
 * Stand-in for the utility API's Util: checks and quotes SQL names that are put into SQL text.
 */
package oracle.spatial.util;

import java.sql.Connection;
import java.sql.SQLException;

public class Util {
  private static final String PART = "(\"[^\"]+\"|[A-Za-z][A-Za-z0-9_$#]*)";

  /** Returns the name if it is a plain or dotted SQL name no longer than max; else throws. */
  public static String checkSQLName(String name, int max) throws SQLException {
    if (name == null || name.length() > max || !name.trim().matches(PART + "(\\." + PART + ")*"))
      throw new SQLException("Invalid SQL name: " + name);
    return name.trim();
  }

  /** Quotes each part of a (possibly schema-qualified) name: "SCHEMA"."TABLE". */
  public static String enquoteTableName(Connection conn, String name) throws SQLException {
    StringBuilder sb = new StringBuilder();
    for (String part : checkSQLName(name, Integer.MAX_VALUE).split("\\.(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
      if (sb.length() > 0)
        sb.append('.');
      sb.append(enquoteNameSQLName(conn, part));
    }
    return sb.toString();
  }

  /** Quotes a single name. */
  public static String enquoteNameSQLName(Connection conn, String name) throws SQLException {
    String n = name.trim();
    if (n.startsWith("\"") && n.endsWith("\"") && n.length() > 1)
      n = n.substring(1, n.length() - 1);
    if (n.isEmpty() || n.contains("\""))
      throw new SQLException("Invalid SQL name: " + name);
    return "\"" + n + "\"";
  }
}
