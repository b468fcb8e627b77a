/*
 * Stand-in for the database driver's NUMBER: a decimal number built from its text.
 */
package oracle.sql;

import java.math.BigDecimal;
import java.sql.SQLException;

public class NUMBER extends Datum {
  private static final long serialVersionUID = 1L;

  public NUMBER(String text) throws SQLException {
    super(parse(text));
  }

  public NUMBER(BigDecimal value) {
    super(value);
  }

  private static BigDecimal parse(String text) throws SQLException {
    try {
      return new BigDecimal(text.trim());
    } catch (RuntimeException e) {
      throw new SQLException("Invalid number: " + text, "22018", e);
    }
  }

  public BigDecimal bigDecimalValue() {
    return (BigDecimal) toJdbc();
  }
}
