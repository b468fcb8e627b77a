/*
 * Part of the database driver stand-in: runs an anonymous PL/SQL block on H2, which has no
 * PL/SQL. It takes what the tools send: declared variables, statements separated by ";",
 * SELECT ... INTO, "v := expression", DML ... RETURNING ... INTO, COMMIT, ROLLBACK and NULL.
 * The "?" binds are numbered in the order they stand in the block; a "?" after INTO is an OUT
 * parameter, read back with getObject or getSTRUCT after execute.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

class BlockStatement implements InvocationHandler {
  private static final Pattern ASSIGN = Pattern.compile("^(\\w+)\\s*:=\\s*(.*)$", Pattern.DOTALL);
  private static final Pattern RETURNING = Pattern.compile("^(.*)\\breturning\\b(.*?)\\binto\\b(.*)$",
      Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
  private static final Pattern SELECT_INTO = Pattern.compile("^select\\b(.*?)\\binto\\b(.*?)\\bfrom\\b(.*)$",
      Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

  private final Connection wrapper;
  private final Connection h2;
  private final String block;
  private final Map<Integer, Object> binds = new HashMap<Integer, Object>();
  private final Map<Integer, Object> outs = new HashMap<Integer, Object>();
  private final Map<String, Object> variables = new HashMap<String, Object>();
  private int next;

  BlockStatement(Connection wrapper, Connection h2, String block) {
    this.wrapper = wrapper;
    this.h2 = h2;
    this.block = block;
  }

  Object proxy() {
    return Proxy.newProxyInstance(BlockStatement.class.getClassLoader(),
        new Class<?>[] { OracleCallableStatement.class }, this);
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    if (name.equals("registerOutParameter")) {
      // The SQL type and any type name are ignored and the value is kept as H2 returns it, where
      // the driver converts OUT values to the registered type.
      outs.put((Integer) args[0], null);
      return null;
    }
    if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
      Object value = name.equals("setNull") ? null : args[1];
      binds.put((Integer) args[0], value instanceof NUMBER ? ((NUMBER) value).bigDecimalValue() : value);
      return null;
    }
    if (name.equals("execute") || name.equals("executeUpdate")) {
      run();
      return name.equals("execute") ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
    }
    if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof Integer) {
      Object value = OracleBridge.connect(outs.get(args[0]), wrapper);
      if (name.equals("getObject") || name.equals("getSTRUCT"))
        return value;
      if (name.equals("getString"))
        return value == null ? null : value.toString();
    }
    switch (name) {
      case "clearParameters": binds.clear(); return null;
      case "close": return null;
      // wasNull is always false, even after a null OUT value, and isClosed stays false after
      // close, unlike the driver.
      case "isClosed": case "wasNull": return Boolean.FALSE;
      case "getConnection": return wrapper;
      case "hashCode": return System.identityHashCode(proxy);
      case "equals": return proxy == args[0];
      case "toString": return block;
      // Other calls, such as getInt or getBigDecimal on an OUT parameter, throw here, where the
      // driver supports them.
      default: throw new SQLFeatureNotSupportedException(name + " on a PL/SQL block");
    }
  }

  private void run() throws SQLException {
    Matcher begin = Pattern.compile("\\bbegin\\b", Pattern.CASE_INSENSITIVE).matcher(block);
    if (!begin.find())
      throw new SQLException("PLS-00103: no BEGIN in block");
    variables.clear();
    String declare = block.substring(0, begin.start()).trim().replaceFirst("(?i)^declare\\b", "");
    for (String decl : split(declare))
      if (!decl.trim().isEmpty())
        variables.put(decl.trim().split("\\s+")[0].toLowerCase(), null);
    String body = block.substring(begin.end()).replaceFirst("(?is)\\bend\\b\\s*;?\\s*$", "");
    next = 1;
    for (String statement : split(body))
      execute(statement.trim());
  }

  private void execute(String s) throws SQLException {
    String lower = s.toLowerCase();
    if (s.isEmpty() || lower.equals("null"))
      return;
    if (lower.equals("commit") || lower.equals("rollback")) {
      if (!h2.getAutoCommit()) {
        if (lower.equals("commit"))
          h2.commit();
        else
          h2.rollback();
      }
      return;
    }
    List<Object> values = new ArrayList<Object>();
    List<Object> targets = new ArrayList<Object>();
    String sql;
    Matcher m;
    if ((m = ASSIGN.matcher(s)).matches()) {
      targets.add(m.group(1).toLowerCase());
      sql = "SELECT " + convert(m.group(2), values);
    } else if ((m = RETURNING.matcher(s)).matches()) {
      String dml = convert(m.group(1), values);
      String columns = m.group(2).replaceAll("(?:\"[^\"]+\"|\\w+)\\s*\\.\\s*(?=(?:\"[^\"]+\"|\\w+)\\s*(,|$))", "");
      targets(m.group(3), targets);
      sql = "SELECT " + columns + " FROM FINAL TABLE (" + dml + ")";
    } else if ((m = SELECT_INTO.matcher(s)).matches()) {
      String columns = convert(m.group(1), values);
      targets(m.group(2), targets);
      sql = "SELECT " + columns + " FROM " + convert(m.group(3), values);
    } else {
      sql = convert(s, values);
    }
    try (PreparedStatement ps = h2.prepareStatement(sql)) {
      for (int i = 0; i < values.size(); i++) {
        Object v = values.get(i);
        if (v instanceof STRUCT)
          ps.setObject(i + 1, v, Types.JAVA_OBJECT);
        else
          ps.setObject(i + 1, v);
      }
      if (targets.isEmpty()) {
        ps.execute();
        return;
      }
      try (ResultSet rs = ps.executeQuery()) {
        // Only the first row is read and extra rows are ignored here, where PL/SQL raises
        // ORA-01422 for a SELECT INTO that returns more than one row.
        if (!rs.next())
          throw new SQLException("ORA-01403: no data found", "02000");
        for (int i = 0; i < targets.size(); i++) {
          Object target = targets.get(i);
          if (target instanceof Integer)
            outs.put((Integer) target, rs.getObject(i + 1));
          else
            variables.put((String) target, rs.getObject(i + 1));
        }
      }
    }
  }

  /** Reads the targets of INTO: "?" as the next OUT parameter, a name as a variable. */
  private void targets(String list, List<Object> targets) throws SQLException {
    for (String t : list.split(",")) {
      t = t.trim();
      if (t.equals("?"))
        targets.add(Integer.valueOf(next++));
      else if (variables.containsKey(t.toLowerCase()))
        targets.add(t.toLowerCase());
      else
        throw new SQLException("PLS-00201: identifier '" + t + "' must be declared");
    }
  }

  /** Replaces each "?" and each variable by a bind, adding its value to values. */
  private String convert(String piece, List<Object> values) {
    StringBuilder out = new StringBuilder();
    int i = 0;
    while (i < piece.length()) {
      char c = piece.charAt(i);
      if (c == '\'' || c == '"') {
        int end = piece.indexOf(c, i + 1);
        while (end >= 0 && end + 1 < piece.length() && piece.charAt(end + 1) == c)
          end = piece.indexOf(c, end + 2);
        end = end < 0 ? piece.length() : end + 1;
        out.append(piece, i, end);
        i = end;
      } else if (c == '?') {
        values.add(binds.get(next++));
        out.append('?');
        i++;
      } else if (Character.isLetterOrDigit(c) || c == '_') {
        int end = i;
        while (end < piece.length() && (Character.isLetterOrDigit(piece.charAt(end)) || "_$#".indexOf(piece.charAt(end)) >= 0))
          end++;
        String word = piece.substring(i, end);
        boolean dotted = piece.substring(0, i).trim().endsWith(".") || piece.substring(end).trim().startsWith(".");
        if (!dotted && variables.containsKey(word.toLowerCase())) {
          values.add(variables.get(word.toLowerCase()));
          out.append('?');
        } else {
          out.append(word);
        }
        i = end;
      } else {
        out.append(c);
        i++;
      }
    }
    return out.toString();
  }

  /** Splits on ";" outside quotes. */
  private static List<String> split(String text) {
    List<String> parts = new ArrayList<String>();
    StringBuilder current = new StringBuilder();
    char quote = 0;
    for (char c : text.toCharArray()) {
      if (quote != 0 && c == quote)
        quote = 0;
      else if (quote == 0 && (c == '\'' || c == '"'))
        quote = c;
      if (quote == 0 && c == ';') {
        parts.add(current.toString());
        current.setLength(0);
      } else {
        current.append(c);
      }
    }
    parts.add(current.toString());
    return parts;
  }
}
