package oracle.olap.awm.util.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.OracleResultSet;

/**
 * Runs one SQL statement with bind values.
 */
public class SQLWrapper
{
  /**
   * @return the statement's result set holder; the caller closes it with closeResultSet
   */
  public static SQLParam execute(Connection conn, String sql, SQLParam... params)
    throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < params.length; i++)
        ps.setObject(i + 1, params[i].getValue());
      if (ps.execute())
        return new SQLParam(ps, (OracleResultSet)ps.getResultSet());
      ps.close();
      return new SQLParam(null, null);
    }
    catch (SQLException e)
    {
      ps.close();
      throw e;
    }
  }
}
