/*
 * Stand-in for the utility API's JGeometry: an SDO_GEOMETRY object (gtype, srid, point, element
 * info, ordinates) and its text.
 */
package oracle.spatial.geometry;

import java.sql.SQLException;
import java.sql.Struct;
import java.util.Arrays;

public class JGeometry {
  private final Object[] attributes;

  private JGeometry(Object[] attributes) {
    this.attributes = attributes;
  }

  public static JGeometry loadJS(Struct struct) throws SQLException {
    return new JGeometry(struct.getAttributes());
  }

  private static String text(Object v) {
    if (v instanceof int[])
      return Arrays.toString((int[]) v).replace("[", "(").replace("]", ")");
    if (v instanceof double[])
      return Arrays.toString((double[]) v).replace("[", "(").replace("]", ")");
    return String.valueOf(v);
  }

  /** SDO_GEOMETRY(gtype, srid, point, SDO_ELEM_INFO_ARRAY(…), SDO_ORDINATE_ARRAY(…)). */
  public String toStringFull() {
    return "SDO_GEOMETRY(" + text(attributes[0]) + ", " + text(attributes[1]) + ", " + text(attributes[2])
        + ", SDO_ELEM_INFO_ARRAY" + text(attributes[3]) + ", SDO_ORDINATE_ARRAY" + text(attributes[4]) + ")";
  }
}
