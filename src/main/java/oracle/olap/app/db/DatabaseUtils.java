package oracle.olap.app.db;

import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Runs OLAP DML, queries and stored procedures on a connection.
 */
public class DatabaseUtils
{
  /**
   * Runs OLAP DML through the engine's interpreter.
   * @return the output the commands printed, "" when none
   */
  public static String ExecuteSPL(Connection conn, String dml)
    throws SQLException, IOException
  {
    try (CallableStatement cs = conn.prepareCall("{? = call dbms_aw.interp(?)}"))
    {
      cs.registerOutParameter(1, Types.CLOB);
      cs.setString(2, dml);
      cs.execute();
      Clob clob = cs.getClob(1);
      StringBuilder out = new StringBuilder();
      if (clob != null)
      {
        try (Reader in = clob.getCharacterStream())
        {
          char[] buf = new char[4096];
          for (int n; (n = in.read(buf)) > 0; )
            out.append(buf, 0, n);
        }
      }
      return out.toString();
    }
  }

  /**
   * Runs a query and hands each row to the callback.
   * @param types SQL types of the parameters, or null to bind them by their Java type
   * @param params the bind values, or null
   */
  public static void ExecuteSQL(Connection conn, String sql, RowSetCallBack callBack,
                                int[] types, Object[] params)
    throws SQLException
  {
    try (PreparedStatement ps = conn.prepareStatement(sql))
    {
      for (int i = 0; params != null && i < params.length; i++)
      {
        if (types == null)
          ps.setObject(i + 1, params[i]);
        else
          ps.setObject(i + 1, params[i], types[i]);
      }
      try (ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
          callBack.processRowSet(rs);
      }
    }
  }

  /**
   * Calls a stored procedure, e.g. "dbms_scheduler.stop_job", with the given arguments.
   */
  public static void ExecuteStoredProc(Connection conn, String procedure, Object[] params)
    throws SQLException
  {
    StringBuilder call = new StringBuilder("{call ").append(procedure).append("(");
    for (int i = 0; i < params.length; i++)
      call.append(i == 0 ? "?" : ",?");
    try (CallableStatement cs = conn.prepareCall(call.append(")}").toString()))
    {
      for (int i = 0; i < params.length; i++)
        cs.setObject(i + 1, params[i]);
      cs.execute();
    }
  }
}
