/*
 * Manages the cube build log tables over one JDBC connection: it creates the four DBMS_CUBE_LOG
 * tables, switches logging on or off per log type at a chosen level, looks up each table's default
 * name, and deletes the rows for a given build id. The type and level constants are PL/SQL
 * expressions that are spliced unquoted into anonymous blocks. Every enable, disable and
 * set_parameter block is appended to m_enableAllLogsScript before it runs, so the script keeps
 * growing across calls on the same instance. createAllBuildLogTables creates the tables and then
 * enables logging using the level and max-errors values from preferences.
 */
package oracle.olap.awm.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.olap.awm.preferences.PreferencesManager;
import oracle.olap.awm.util.jdbc.SQLParam;
import oracle.olap.awm.util.jdbc.SQLWrapper;
import oracle.olap.awm.util.jdbc.plsql.PLSQLInParam;
import oracle.olap.awm.util.jdbc.plsql.PLSQLOutParam;
import oracle.olap.awm.util.jdbc.plsql.PLSQLParam;
import oracle.olap.awm.util.jdbc.plsql.PLSQLWrapper;

public class UBuildLog112 implements UBuildLog
{
  /**
   * Only the build log table type changes this sequence: createBuildLogTable sets it to NOCACHE
   * right after creating that table.
   */
  private static final String CUBE_BUILD_SEQUENCE_NAME = "CUBE_BUILD_ID";
  private static final String MAX_ERRORS= "1";

  /**
   * These values are PL/SQL package references, not data. They are concatenated without quotes
   * into blocks, so each must be a valid DBMS_CUBE_LOG expression.
   */
  public static final String OPERATIONS_LOG = "DBMS_CUBE_LOG.TYPE_OPERATIONS";
  public static final String REJECTED_RECORDS_LOG = "DBMS_CUBE_LOG.TYPE_REJECTED_RECORDS";
  public static final String DIMENSION_COMPILE_LOG = "DBMS_CUBE_LOG.TYPE_DIMENSION_COMPILE";
  public static final String BUILD_LOG = "DBMS_CUBE_LOG.TYPE_BUILD";
  /**
   * enableBuildLog also accepts each level by its short name, such as "ACTION" for this constant,
   * ignoring case.
   */
  public static final String ACTION = "DBMS_CUBE_LOG.LEVEL_LOWEST";
  public static final String NOTICE = "DBMS_CUBE_LOG.LEVEL_LOW";
  public static final String INFO = "DBMS_CUBE_LOG.LEVEL_MEDIUM";
  public static final String STATS = "DBMS_CUBE_LOG.LEVEL_HIGH";
  public static final String DEBUG = "DBMS_CUBE_LOG.LEVEL_HIGHEST";
  /**
   * Null until the first enable, disable or set_parameter call. After that it is the concatenation
   * of every block issued, in order.
   */
  private String m_enableAllLogsScript = null;

  private Connection _conn;

  public UBuildLog112(Connection conn)
  {
    _conn = conn;
  }

  /**
   * The tables are created before logging is enabled, because the enable calls direct each log to
   * DBMS_CUBE_LOG.TARGET_TABLE.
   */
  public void createAllBuildLogTables()
    throws SQLException
  {
    createBuildLogTable(BUILD_LOG);
    createBuildLogTable(OPERATIONS_LOG);
    createBuildLogTable(REJECTED_RECORDS_LOG);
    createBuildLogTable(DIMENSION_COMPILE_LOG);
    enableAllBuildLogs();
  }
  /**
   * Create build log table.
   * @param logTableType
   * @throws java.sql.SQLException
   */  
  public void createBuildLogTable(String logTableType)
    throws SQLException
  {
    SQLParam sqlpm = null;
    // The statement is created outside the try block, so it is always closed in finally once it
    // exists.
    Statement stmt = _conn.createStatement();
    String sql = "";
    //We need to close the Statement object even though there is an exception thrown
    try{      
      // For BUILD_LOG this runs "BEGIN dbms_cube_log.table_create(DBMS_CUBE_LOG.TYPE_BUILD);
      // end;".
      sql = ("BEGIN dbms_cube_log.table_create("+logTableType+"); end;");
      stmt.executeUpdate(sql);
      // The sequence change runs through SQLWrapper, not through stmt.
      if(logTableType.equalsIgnoreCase(UBuildLog112.BUILD_LOG))
      {
          sqlpm = null;
          sql = "ALTER SEQUENCE "+CUBE_BUILD_SEQUENCE_NAME+" NOCACHE";
          SQLWrapper.execute(_conn, sql);
      }
    }
    catch(SQLException e)
    {
      throw e;
    }
    finally
    {
      stmt.close();
    }
  } 

  /**
   * Deletes all logging entries associated with a particular build_id.
   *
   * @param buildId
   * @throws SQLException
   */
  public void deleteBuildLogEntry(int buildId)
    throws SQLException
  {
    String sql = "";
    SQLParam sqlPm = null;

    //Build a series of delete statements to remove log entries.
    try
    {    
      //The build log is deleted last, since the other deletes
      //select on its seq_number
      sql = "delete from " + getDefaultBuildLogTableName(BUILD_LOG) +
            " where  build_id = ?";
      
      String sql2 = "delete from " + getDefaultBuildLogTableName(OPERATIONS_LOG) +
            " o where o.seq_number in (select seq_number from " +
            getDefaultBuildLogTableName(BUILD_LOG) + " where build_id = ?)";
            
      String sql3 = "delete from " + getDefaultBuildLogTableName(REJECTED_RECORDS_LOG) +
            " o where o.seq_number in (select seq_number from " +
            getDefaultBuildLogTableName(BUILD_LOG) + " where build_id = ?)";
            
      String sql4 = "delete from " + getDefaultBuildLogTableName(DIMENSION_COMPILE_LOG) +
            " o where o.seq_number in (select seq_number from " +
            getDefaultBuildLogTableName(BUILD_LOG) + " where build_id = ?)";
      
      // The three child tables are cleared first. Their subqueries find rows through the build
      // log's seq_number for this build_id, so deleting the build log first would leave them
      // nothing to match.
      sqlPm = SQLWrapper.execute(_conn, sql2, new SQLParam(buildId));
      sqlPm = SQLWrapper.execute(_conn, sql3, new SQLParam(buildId));
      sqlPm = SQLWrapper.execute(_conn, sql4, new SQLParam(buildId));
      sqlPm = SQLWrapper.execute(_conn, sql, new SQLParam(buildId));
      
      // The four deletes are committed together.
      sqlPm = SQLWrapper.execute(_conn, "commit");
    }
    catch(SQLException e)
    {
      // If the rollback itself throws, that exception propagates instead of e.
      sqlPm = SQLWrapper.execute(_conn, "rollback");
      throw e;
    }
    finally{
      // sqlPm holds only the result of the last execute call that returned, so only that result
      // set is closed here.
      if(sqlPm != null)
        sqlPm.closeResultSet();
    } 
  }
  
  public void enableAllBuildLogs() 
    throws SQLException
  {
    // The preference may be null; enableBuildLog then falls back to INFO.
    String logLevel = PreferencesManager.getInstance().getPreference("application.maintenance_log_level");
    enableAllBuildLogs(logLevel);
  }

  /**
   * Enables all the logging options.
   *
   * @throws SQLException
   */
  public void enableAllBuildLogs(String logLevel) 
    throws SQLException
  {
    // The value is "100" when the preference is empty. Integer.valueOf throws
    // NumberFormatException for non-numeric text. For example, "0" disables the two logs below.
    String maxErrors = _getMaxErrors();
    // The operations log is enabled whatever the max-errors setting is.
    enableBuildLog(OPERATIONS_LOG, logLevel);
    //REJECTED_RECORDS_LOG and DIMENSION_COMPILE_LOG are only enabled, with
    //their max errors set, when max errors is positive; otherwise they are disabled
    if(Integer.valueOf(maxErrors) > 0)
    {
      enableBuildLog(REJECTED_RECORDS_LOG, logLevel);
      enableBuildLog(DIMENSION_COMPILE_LOG, logLevel);
      // maxErrors is positive here, so _setMaxErrors never substitutes its "100" fallback on this
      // path.
      _setMaxErrors(REJECTED_RECORDS_LOG, maxErrors);
      _setMaxErrors(DIMENSION_COMPILE_LOG, maxErrors);
    }
    else
    {
      _disableBuildLog(REJECTED_RECORDS_LOG);
      _disableBuildLog(DIMENSION_COMPILE_LOG);
    }
  }

  /**
   * Enables a particular logging option.
   *
   * @param logType
   * @param level
   * @throws SQLException
   */
  public void enableBuildLog(String logType, String level)
    throws SQLException
  {
    String sql = "";
    String logLevel = "";
    Statement stmt = null;
    try{
      // The level is accepted either as a short name ("STATS") or as the full constant
      // ("DBMS_CUBE_LOG.LEVEL_HIGH"), ignoring case. Any other value, or none, falls back to INFO.
      if(level == null)
      {
        logLevel = INFO;
      }
      else if(level.equalsIgnoreCase("ACTION") ||
          level.equalsIgnoreCase(ACTION))
      {
        logLevel = ACTION;
      }
      else if(level.equalsIgnoreCase("NOTICE") ||
          level.equalsIgnoreCase(NOTICE))
      {
        logLevel = NOTICE;
      }
        else if(level.equalsIgnoreCase("INFO") ||
        level.equalsIgnoreCase(INFO))
      {
                logLevel = INFO;
      }
      else if(level.equalsIgnoreCase("STATS") || 
        level.equalsIgnoreCase(STATS))
      {
        logLevel = STATS;
      }
        else if(level.equalsIgnoreCase("DEBUG") || 
        level.equalsIgnoreCase(DEBUG))
      {
        logLevel = DEBUG;
      }
      else
        logLevel = INFO; 
    
      stmt =  _conn.createStatement(); 
      // For example, (OPERATIONS_LOG, "stats") produces "BEGIN
      // dbms_cube_log.enable(DBMS_CUBE_LOG.TYPE_OPERATIONS,DBMS_CUBE_LOG.TARGET_TABLE,DBMS_CUBE_LOG.LEVEL_HIGH);
      // end;".
      sql = ("BEGIN dbms_cube_log.enable("+logType+","+"DBMS_CUBE_LOG.TARGET_TABLE,"+logLevel+"); end;"); 
      // The block is appended before it executes, so a block that fails still appears in the
      // script.
      if (m_enableAllLogsScript == null) m_enableAllLogsScript = sql;
      else m_enableAllLogsScript += sql;
      stmt.executeUpdate(sql);
    }
    catch(SQLException e)
    {
      throw e;
    }
    finally{
      if(stmt != null)
        stmt.close();
    }
  }

  /**
   * Gets the default table name for a build log.
   *
   * @param logType
   * @return String
   * @throws SQLException
   */
  public String getDefaultBuildLogTableName(String logType)
    throws SQLException
  {
    String sql = "";
    String callString = "dbms_cube_log.default_name";
    // Unrecognised log types keep type number 1, the same number used for the operations log.
    int myLogType = 1;
    
    // callString is the same in every branch; only the numeric type passed as the IN argument
    // differs, from 1 to 4.
    if(logType.equalsIgnoreCase(UBuildLog112.OPERATIONS_LOG))
    {
      callString = "dbms_cube_log.default_name";
      myLogType = 1;
    }
    else if(logType.equalsIgnoreCase(UBuildLog112.REJECTED_RECORDS_LOG))
    {
      callString="dbms_cube_log.default_name";
      myLogType = 2;
    }
    else if(logType.equalsIgnoreCase(UBuildLog112.DIMENSION_COMPILE_LOG))
    {
      callString="dbms_cube_log.default_name";
      myLogType = 3;
    }
    else if(logType.equalsIgnoreCase(UBuildLog112.BUILD_LOG))
    {
      callString="dbms_cube_log.default_name";
      myLogType = 4;
    }
    PLSQLOutParam resultParam = new PLSQLOutParam(Types.VARCHAR);
    PLSQLParam[] params = new PLSQLParam[] {new PLSQLInParam(myLogType)};
    // default_name is called as a function whose VARCHAR result fills resultParam.
    PLSQLWrapper.execute(_conn, resultParam, callString, params);
    return resultParam.getValue().toString();
  }
  
  /**
   * Returns null if no enable, disable or set_parameter call has run on this instance.
   */
  public String getEnableAllLogsScript()
  {
    return m_enableAllLogsScript;
  }
  
  private void _disableBuildLog(String logType)
    throws SQLException
  {
    String sql = "";
    Statement stmt = null;
    try{
      stmt =  _conn.createStatement(); 
      // Unlike enable, disable takes no level argument.
      sql = ("BEGIN dbms_cube_log.disable("+logType+","+"DBMS_CUBE_LOG.TARGET_TABLE); end;"); 
      if (m_enableAllLogsScript == null) m_enableAllLogsScript = sql;
      else m_enableAllLogsScript += sql;
      stmt.executeUpdate(sql);
    }
    catch(SQLException e)
    {
      throw e;
    }
    finally{
      stmt.close();
    }
  }
  
  private void _setMaxErrors(String logType, String maxErrors)
    throws SQLException
  {
    String sql = "";
    Statement stmt = null;
    // Null, empty and "0" become "100". A negative value passes through unchanged, and non-numeric
    // text throws NumberFormatException.
    if((maxErrors == null) || (maxErrors.length() == 0) || (Integer.valueOf(maxErrors) == 0)) 
      maxErrors = "100";
    try{
      stmt =  _conn.createStatement(); 
      // For example, (REJECTED_RECORDS_LOG, "100") runs "BEGIN
      // dbms_cube_log.set_parameter(DBMS_CUBE_LOG.TYPE_REJECTED_RECORDS,1,100); end;".
      sql = ("BEGIN dbms_cube_log.set_parameter("+logType+","+"1,"+maxErrors+"); end;"); 
      if (m_enableAllLogsScript == null) m_enableAllLogsScript = sql;
      else m_enableAllLogsScript += sql;
      stmt.executeUpdate(sql);
    }
    catch(SQLException e)
    {
      throw e;
    }
    finally{
      stmt.close();
    }
  }
  
  private String _getMaxErrors()
  {
    String ret = PreferencesManager.getInstance().getPreference("application.maintenance_log_max_errors");
    // A missing or empty preference yields "100", so callers never receive null.
    if ((ret == null) || (ret.length() == 0)) ret = "100";
    return ret;
  }
}
