package oracle.olap.awm.util.jdbc.plsql;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * An argument of a PL/SQL call made by PLSQLWrapper.
 */
public abstract class PLSQLParam
{
  protected Object m_value;

  public Object getValue()
  {
    return m_value;
  }

  abstract void bind(CallableStatement cs, int index) throws SQLException;

  void read(CallableStatement cs, int index) throws SQLException
  {
  }
}
