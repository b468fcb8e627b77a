/*
 * Stand-in for the database driver's data source. It connects to the database stand-in, H2's
 * TCP server, at jdbc:h2:tcp://host:port/DATABASE;MODE=Oracle, and hands out the connection
 * through OracleBridge, which adds what the code expects of the real database.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleBridge;

public class OracleDataSource {
  private String serverName = "localhost";
  private String databaseName;
  private int portNumber = 1521;
  private String user;
  private String password;
  private String url;

  /**
   * Ignored in this stub; the real data source uses the driver type to build its URL.
   */
  public void setDriverType(String type) {
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }

  public void setPortNumber(int portNumber) {
    this.portNumber = portNumber;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /** Takes jdbc:oracle:thin:@host:port:SID or a descriptor with HOST, PORT and SERVICE_NAME. */
  public void setURL(String url) throws SQLException {
    // Unlike the real class, which only stores the URL, this stub parses host, port and database
    // from it here, so a malformed URL fails now.
    String at = url.substring(url.indexOf('@') + 1);
    Matcher m = Pattern.compile("^([^:()]+):(\\d+)[:/](\\w+)$").matcher(at.trim());
    if (m.find()) {
      serverName = m.group(1);
      portNumber = Integer.parseInt(m.group(2));
      databaseName = m.group(3);
    } else {
      serverName = part(at, "HOST");
      portNumber = Integer.parseInt(part(at, "PORT"));
      String db = find(at, "SERVICE_NAME");
      databaseName = db != null ? db : part(at, "SID");
    }
    this.url = url;
  }

  private static String find(String descriptor, String key) {
    Matcher m = Pattern.compile("\\(\\s*" + key + "\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE)
        .matcher(descriptor);
    return m.find() ? m.group(1) : null;
  }

  private static String part(String descriptor, String key) throws SQLException {
    String value = find(descriptor, key);
    if (value == null)
      throw new SQLException("No " + key + " in the connect descriptor " + descriptor);
    return value;
  }

  public String getURL() {
    return url != null ? url : "jdbc:oracle:thin:@" + serverName + ":" + portNumber + ":" + databaseName;
  }

  public Connection getConnection() throws SQLException {
    if (databaseName == null || !databaseName.matches("\\w+"))
      throw new SQLException("Invalid database name: " + databaseName);
    String h2 = "jdbc:h2:tcp://" + serverName + ":" + portNumber + "/" + databaseName.toUpperCase()
        + ";MODE=Oracle";
    return OracleBridge.wrap(DriverManager.getConnection(h2, user, password));
  }
}
