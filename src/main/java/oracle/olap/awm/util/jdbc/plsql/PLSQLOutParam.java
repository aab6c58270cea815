package oracle.olap.awm.util.jdbc.plsql;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * A value a PL/SQL call gives back, of a java.sql.Types type; getValue holds it after the call.
 */
public class PLSQLOutParam extends PLSQLParam
{
  private final int m_sqlType;

  public PLSQLOutParam(int sqlType)
  {
    m_sqlType = sqlType;
  }

  void bind(CallableStatement cs, int index) throws SQLException
  {
    cs.registerOutParameter(index, m_sqlType);
  }

  void read(CallableStatement cs, int index) throws SQLException
  {
    m_value = cs.getObject(index);
  }
}
