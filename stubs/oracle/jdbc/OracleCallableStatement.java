/*
 * Stand-in for the database driver's callable statement interface; statements of the
 * stand-in driver (see OracleBridge) implement it.
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.STRUCT;

public interface OracleCallableStatement extends OraclePreparedStatement, CallableStatement {
  void registerOutParameter(int index, int sqlType, String typeName) throws SQLException;

  STRUCT getSTRUCT(int index) throws SQLException;
}
