/*
 * Stand-in for the database driver's Datum: an SQL value as the driver hands it out.
 */
package oracle.sql;

import java.io.Serializable;

public class Datum implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Object value;

  public Datum(Object value) {
    this.value = value;
  }

  /** The plain Java value held. */
  public Object toJdbc() {
    return value;
  }

  public String toString() {
    return value == null ? null : value.toString();
  }
}
