// Stands in for the OLAP Java API (oracle.olapi): runs builds in the database.
package oracle.olapi.data.source;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.olapi.syntax.BuildProcess;

public class DataProvider {
  private final Connection m_conn;
  public DataProvider(Connection conn) { m_conn = conn; }

  /**
   * Takes a build ID from CUBE_BUILD_ID and calls DBMS_CUBE.BUILD(script, method, refresh_after_errors,
   * parallelism, atomic_refresh, automatic_order, add_dimensions, scheduler_job, build_id).
   */
  public void executeBuild(BuildProcess process, BuildProperties props, BuildResult result) throws SQLException {
    try (Statement st = m_conn.createStatement(); ResultSet rs = st.executeQuery("select CUBE_BUILD_ID.nextval from dual")) {
      rs.next();
      result.setBuildID(rs.getInt(1));
    }
    try (CallableStatement cs = m_conn.prepareCall("BEGIN DBMS_CUBE.BUILD(?, ?, ?, ?, ?, ?, ?, ?, ?); END;")) {
      cs.setString(1, process.toSyntax());
      cs.setString(2, props.getRefreshMethod());
      cs.setBoolean(3, false);
      cs.setInt(4, props.getParallelism());
      cs.setBoolean(5, props.isAtomicRefresh());
      cs.setBoolean(6, true);
      cs.setBoolean(7, false);
      cs.setNull(8, Types.VARCHAR);
      cs.setInt(9, result.getBuildID());
      cs.execute();
    }
  }
}
