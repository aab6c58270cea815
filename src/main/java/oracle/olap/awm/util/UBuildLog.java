package oracle.olap.awm.util;

import java.sql.SQLException;

/**
 * The cube build log tables of a connection: create them, enable logging, drop a build's entries.
 */
public interface UBuildLog
{
  void createAllBuildLogTables() throws SQLException;

  void enableAllBuildLogs() throws SQLException;

  void deleteBuildLogEntry(int buildId) throws SQLException;
}
