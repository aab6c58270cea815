package oracle.olap.app.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Receives each row of a query run by DatabaseUtils.ExecuteSQL, with the result set on that row.
 */
public interface RowSetCallBack
{
  void processRowSet(ResultSet rs) throws SQLException;
}
