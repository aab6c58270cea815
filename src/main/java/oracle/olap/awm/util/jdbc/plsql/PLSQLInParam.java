package oracle.olap.awm.util.jdbc.plsql;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * A value passed in to a PL/SQL call.
 */
public class PLSQLInParam extends PLSQLParam
{
  public PLSQLInParam(Object value)
  {
    m_value = value;
  }

  void bind(CallableStatement cs, int index) throws SQLException
  {
    cs.setObject(index, m_value);
  }
}
