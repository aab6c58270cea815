package oracle.olap.awm.util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import oracle.olap.app.db.DatabaseUtils;

/**
 * OLAP DML helpers for workspace objects.
 */
public class AwUtils
{
  /**
   * Runs OLAP DML and returns its output; a failure to read the output is reported as an
   * SQLException.
   */
  public static String executeDMLGetOutput(Connection conn, String dml) throws SQLException
  {
    try
    {
      return DatabaseUtils.ExecuteSPL(conn, dml);
    }
    catch (IOException e)
    {
      throw new SQLException(e);
    }
  }

  /**
   * Splits describe output into one fragment per object: each fragment starts at a line that
   * begins with DEFINE. Null or blank output gives no fragments.
   */
  public static Vector fragmentDescribeOutput(String output)
  {
    Vector<String> fragments = new Vector<String>();
    StringBuilder current = null;
    for (String line : (output == null ? "" : output).split("\n"))
    {
      if (line.trim().regionMatches(true, 0, "DEFINE ", 0, 7))
      {
        if (current != null)
          fragments.add(current.toString());
        current = new StringBuilder();
      }
      if (current != null)
        current.append(line).append('\n');
    }
    if (current != null)
      fragments.add(current.toString());
    return fragments;
  }
}
