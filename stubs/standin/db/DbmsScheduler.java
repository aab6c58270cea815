// Stand-in for the DBMS_SCHEDULER PL/SQL package: STOP_JOB on the jobs of SYS.ALL_SCHEDULER_JOBS.
package standin.db;

import java.sql.Connection;
import java.sql.SQLException;

public class DbmsScheduler
{
  /** Stops a running job ("JOB" of the user, or "OWNER.JOB"): its state becomes STOPPED. */
  public static void stopJob(Connection c, String name, Boolean force) throws SQLException
  {
    String[] n = name.trim().toUpperCase().split("\\.", 2);
    String owner = n.length > 1 ? n[0] : c.getSchema(), job = n[n.length - 1];
    java.util.List<Object[]> state =
      Server.rows(c, "SELECT STATE FROM SYS.ALL_SCHEDULER_JOBS WHERE OWNER = ? AND JOB_NAME = ?", owner, job);
    if (state.isEmpty())
      throw new SQLException("ORA-27475: unknown job \"" + owner + "\".\"" + job + "\"", "72000", 27475);
    if (!"RUNNING".equals(state.get(0)[0]))
      throw new SQLException("ORA-27366: job \"" + owner + "\".\"" + job + "\" is not running", "72000", 27366);
    Server.rows(c, "UPDATE SYS.ALL_SCHEDULER_JOBS SET STATE = 'STOPPED' WHERE OWNER = ? AND JOB_NAME = ?", owner, job);
    c.commit();
  }
}
