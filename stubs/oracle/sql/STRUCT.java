/*
 * Stand-in for the database driver's STRUCT: an object value (SDO_GEORASTER or SDO_GEOMETRY)
 * with its attributes in declaration order. It is stored serialized in the database stand-in and
 * keeps the connection it was read through, so that raster readers can fetch its blocks later.
 * SDO_GEORASTER attributes: rasterType, spatialExtent, rasterDataTable, rasterID, metadata (XML).
 * SDO_GEOMETRY attributes: SDO_GTYPE, SDO_SRID, SDO_POINT, SDO_ELEM_INFO, SDO_ORDINATES.
 */
package oracle.sql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

public class STRUCT extends Datum implements Struct {
  private static final long serialVersionUID = 1L;
  public static final String GEORASTER = "MDSYS.SDO_GEORASTER";
  public static final String GEOMETRY = "MDSYS.SDO_GEOMETRY";

  private final String typeName;
  private final Object[] attributes;
  private transient Connection connection;

  public STRUCT(String typeName, Object[] attributes, Connection connection) {
    super(null);
    this.typeName = typeName;
    this.attributes = attributes.clone();
    this.connection = connection;
  }

  public String getSQLTypeName() {
    return typeName;
  }

  public Object[] getAttributes() {
    return attributes.clone();
  }

  public Object[] getAttributes(Map<String, Class<?>> map) {
    return getAttributes();
  }

  /** The attributes as driver values: numbers as NUMBER, objects as STRUCT, null kept. */
  public Datum[] getOracleAttributes() throws SQLException {
    Datum[] d = new Datum[attributes.length];
    for (int i = 0; i < d.length; i++) {
      Object a = attributes[i];
      if (a == null || a instanceof Datum)
        d[i] = (Datum) a;
      else if (a instanceof Number)
        d[i] = new NUMBER(new BigDecimal(a.toString()));
      else
        d[i] = new Datum(a);
    }
    return d;
  }

  public Connection getJavaSqlConnection() {
    return connection;
  }

  public void setConnection(Connection connection) {
    this.connection = connection;
  }

  public String toString() {
    return typeName + java.util.Arrays.toString(attributes);
  }
}
