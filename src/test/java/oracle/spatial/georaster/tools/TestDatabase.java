package oracle.spatial.georaster.tools;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.h2.tools.Server;

/** Starts the database stand-in (H2's TCP server) on a free localhost port, once per test run. */
public class TestDatabase {
  private static Server server;
  private static int count;

  public static synchronized String port() throws Exception {
    if (server == null) {
      int port;
      try (ServerSocket s = new ServerSocket(0)) {
        port = s.getLocalPort();
      }
      File dir = Files.createTempDirectory("georaster-db").toFile();
      server = Server.createTcpServer("-tcp", "-tcpPort", String.valueOf(port), "-ifNotExists", "-baseDir",
          dir.getPath()).start();
    }
    return String.valueOf(server.getPort());
  }

  /** A connection of the test user scott/tiger through the stand-in driver. */
  public static java.sql.Connection connect(String port, String db) throws Exception {
    oracle.jdbc.pool.OracleDataSource ods = new oracle.jdbc.pool.OracleDataSource();
    ods.setServerName("localhost");
    ods.setPortNumber(Integer.parseInt(port));
    ods.setDatabaseName(db);
    ods.setUser("scott");
    ods.setPassword("tiger");
    return ods.getConnection();
  }

  /** A name for a database that doesn't exist yet. */
  public static synchronized String newDatabase() {
    return "TEST" + (++count);
  }
}
