package oracle.olap.awm.util.jdbc.plsql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Calls a PL/SQL procedure or function ("package.name") with its arguments.
 */
public class PLSQLWrapper
{
  /**
   * @param result the function's result, or null for a procedure
   */
  public static void execute(Connection conn, PLSQLOutParam result, String name, PLSQLParam[] params)
    throws SQLException
  {
    StringBuilder call = new StringBuilder(result == null ? "{call " : "{? = call ").append(name).append("(");
    for (int i = 0; i < params.length; i++)
      call.append(i == 0 ? "?" : ", ?");
    try (CallableStatement cs = conn.prepareCall(call.append(")}").toString()))
    {
      int first = result == null ? 1 : 2;
      if (result != null)
        result.bind(cs, 1);
      for (int i = 0; i < params.length; i++)
        params[i].bind(cs, first + i);
      cs.execute();
      if (result != null)
        result.read(cs, 1);
      for (int i = 0; i < params.length; i++)
        params[i].read(cs, first + i);
    }
  }
}
