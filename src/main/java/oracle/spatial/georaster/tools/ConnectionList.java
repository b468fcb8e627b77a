/*
 * Keeps open JDBC connections in a table keyed by name. Adding under a name that already exists
 * swaps the connection on the existing link instead of creating a new one.
 */
package oracle.spatial.georaster.tools;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

public class ConnectionList {
  
  public class ConnectionLink extends Hashtable {
    private Connection connection = null;
    public String name = null;

    public ConnectionLink(String name, Connection connection) {
      super();
      this.connection = connection;
      this.name = name;
    }

    public Connection getConnection() {
      return connection;
    }

    public void setConnection(Connection connection) {
      // Closes the old connection only when a different one replaces it. If the close fails, the
      // field is cleared and then overwritten on the next line anyway.
      if( this.connection != null && this.connection != connection) {
        try {
          this.connection.close();
        } catch(SQLException e) {
          this.connection = null;
        }
      }
      this.connection = connection;
    }
  }

  public Hashtable<String, ConnectionLink> connections = new Hashtable<String, ConnectionLink>();

  public ConnectionList() {
  }

  public ConnectionLink add(String name, Connection connection) {
    ConnectionLink link = connections.get(name);
    if( link != null ) {
      link.setConnection(connection);
      return link;
    }

    link = new ConnectionLink(name, connection);
    connections.put(name, link);
    return link;
  }

  public int getCount() {
    return connections.size();
  }
}
