package oracle.olap.awm.util.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleResultSet;
import oracle.olap.awm.util.Logger;

/**
 * A bind value for SQLWrapper, and what SQLWrapper returns: the statement it ran with its result
 * set (null when the statement gave none).
 */
public class SQLParam
{
  private Object m_value;
  private Statement m_statement;
  private OracleResultSet m_resultSet;

  public SQLParam(Object value)
  {
    m_value = value;
  }

  SQLParam(Statement statement, OracleResultSet resultSet)
  {
    m_statement = statement;
    m_resultSet = resultSet;
  }

  public Object getValue()
  {
    return m_value;
  }

  public OracleResultSet getResultSet()
  {
    return m_resultSet;
  }

  /** Closes the result set and its statement; a failure to close is only logged. */
  public void closeResultSet()
  {
    try
    {
      if (m_resultSet != null)
        m_resultSet.close();
      if (m_statement != null)
        m_statement.close();
    }
    catch (SQLException e)
    {
      Logger.logError("SQLParam.closeResultSet", e);
    }
  }
}
