// Stand-in for the database server behind the thin JDBC URL: one H2 file database (H2's compatibility mode)
// per sid or service name, an H2 schema and user per database user, the dictionary in schema SYS,
// the PL/SQL packages as H2 aliases over Java methods, and the sample data when the database is new.
package standin.db;

import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathFactory;

import org.h2.tools.RunScript;
import org.xml.sax.InputSource;

public class Server
{
  /**
   * The package procedures and functions, one line each: PL/SQL name, Java method (public static;
   * java.sql.Connection first when it uses the session, then one nullable parameter per PL/SQL
   * parameter), PL/SQL parameter names. Calls may leave out trailing parameters (passed as NULL)
   * and name them (name => value).
   */
  private static final String[][] PROCEDURES = {
    {"DBMS_AW.INTERP", "standin.db.DbmsAw.interp", "COMMAND"},
    {"DBMS_AW.EXECUTE", "standin.db.DbmsAw.execute", "COMMAND"},
    {"DBMS_CUBE_LOG.TABLE_CREATE", "standin.db.DbmsCubeLog.tableCreate", "LOG_TYPE TBLNAME"},
    {"DBMS_CUBE_LOG.ENABLE", "standin.db.DbmsCubeLog.enable", "LOG_TYPE DESTINATION LOG_LEVEL"},
    {"DBMS_CUBE_LOG.DISABLE", "standin.db.DbmsCubeLog.disable", "LOG_TYPE DESTINATION"},
    {"DBMS_CUBE_LOG.SET_PARAMETER", "standin.db.DbmsCubeLog.setParameter", "LOG_TYPE FEATURE VALUE"},
    {"DBMS_CUBE_LOG.DEFAULT_NAME", "standin.db.DbmsCubeLog.defaultName", "LOG_TYPE"},
    {"DBMS_SCHEDULER.STOP_JOB", "standin.db.DbmsScheduler.stopJob", "JOB_NAME FORCE"},
    {"DBMS_CUBE.BUILD", "standin.db.DbmsCube.build", "SCRIPT METHOD REFRESH_AFTER_ERRORS PARALLELISM ATOMIC_REFRESH AUTOMATIC_ORDER ADD_DIMENSIONS SCHEDULER_JOB MASTER_BUILD_ID NESTED"},
    {"DBMS_LOB.GETLENGTH", "standin.db.Server.lobLength", "LOB_LOC"},
    {"SYS.EXTRACTVALUE", "standin.db.Server.extractValue", "XML PATH"},
    {"SYS.TO_CLOB", "standin.db.Server.toClob", "TEXT"},
  };
  /** Package constants, replaced by their values in the arguments of calls. */
  private static final Map<String, String> CONSTANTS = Map.ofEntries(
    Map.entry("DBMS_CUBE_LOG.TYPE_OPERATIONS", "1"), Map.entry("DBMS_CUBE_LOG.TYPE_REJECTED_RECORDS", "2"),
    Map.entry("DBMS_CUBE_LOG.TYPE_DIMENSION_COMPILE", "3"), Map.entry("DBMS_CUBE_LOG.TYPE_BUILD", "4"),
    Map.entry("DBMS_CUBE_LOG.TARGET_TABLE", "1"), Map.entry("DBMS_CUBE_LOG.LEVEL_LOWEST", "1"),
    Map.entry("DBMS_CUBE_LOG.LEVEL_LOW", "2"), Map.entry("DBMS_CUBE_LOG.LEVEL_MEDIUM", "3"),
    Map.entry("DBMS_CUBE_LOG.LEVEL_HIGH", "4"), Map.entry("DBMS_CUBE_LOG.LEVEL_HIGHEST", "5"));

  private static final Set<String> OPENED = new HashSet<String>();
  private static final Pattern BLOCK = Pattern.compile("(?is)BEGIN\\s(.*)\\bEND\\s*;?");
  private static final Pattern ESCAPE = Pattern.compile("(?is)\\{\\s*(\\?\\s*=\\s*)?CALL\\s+(.*)\\}");
  private static final Pattern ASSIGN = Pattern.compile("(?s)\\?\\s*:=\\s*(.*)");
  private static final Pattern CALL = Pattern.compile("(?s)([\\w$#]+(?:\\.[\\w$#]+)?)\\s*(?:\\((.*)\\))?");
  private static final Pattern NAMED = Pattern.compile("(?s)([\\w$#]+)\\s*=>\\s*(.*)");
  private static final Pattern XMLPARSE = Pattern.compile("(?is)xmlparse\\s*\\(\\s*content\\s+(.+?)\\s+wellformed\\s*\\)");
  private static final Pattern WORD = Pattern.compile("[\\w$#]+\\.[\\w$#]+");
  private static final Map<Integer, Integer> ORA_CODES = Map.of(42102, 942, 42103, 942, 42104, 942,
    42122, 904, 23505, 1, 42000, 900, 42001, 900, 22001, 12899, 90079, 942);

  /** Opens a session of the user on the database of the sid; any password is taken. */
  public static synchronized Connection connect(String sid, String user) throws SQLException
  {
    String name = user == null || user.isEmpty() ? "OLAPDEMO" : user.toUpperCase();
    if (!name.matches("[A-Z][A-Z0-9_$#]*"))
      throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
    String dir = System.getProperty("awm.standin.dir", System.getProperty("user.home") + "/.awm-standin");
    String url = "jdbc:h2:" + new File(dir, sid.toUpperCase()).getAbsolutePath()
      + ";MODE=Oracle;NON_KEYWORDS=VALUE";
    try (Connection admin = open(url, "SA"); Statement s = admin.createStatement())
    {
      boolean fresh = !schemaExists(admin, "SYS");
      if (OPENED.add(url))
      {
        runScript(admin, "dictionary.sql");
        for (String[] p : PROCEDURES)
        {
          s.execute("CREATE SCHEMA IF NOT EXISTS " + p[0].substring(0, p[0].indexOf('.')));
          s.execute("DROP ALIAS IF EXISTS " + p[0]);
          s.execute("CREATE ALIAS " + p[0] + " FOR '" + p[1] + "'");
        }
      }
      if (!schemaExists(admin, name))
      {
        s.execute("CREATE USER IF NOT EXISTS " + name + " PASSWORD '' ADMIN");
        s.execute("CREATE SCHEMA " + name + " AUTHORIZATION " + name);
        s.execute("CREATE SEQUENCE " + name + ".CUBE_BUILD_ID");
      }
      Connection c = open(url, name);
      try (Statement us = c.createStatement())
      {
        us.execute("SET SCHEMA " + name);
        us.execute("SET SCHEMA_SEARCH_PATH " + name + ", SYS");
        if (fresh)
          runScript(c, "sample.sql");
      }
      return c;
    }
    catch (SQLException e)
    {
      throw ora(e);
    }
  }

  private static Connection open(String url, String user) throws SQLException
  {
    Properties p = new Properties();
    p.setProperty("user", user);
    p.setProperty("password", "");
    return new org.h2.Driver().connect(url, p);
  }

  private static boolean schemaExists(Connection c, String name) throws SQLException
  {
    return !rows(c, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", name).isEmpty();
  }

  private static void runScript(Connection c, String resource) throws SQLException
  {
    RunScript.execute(c, new InputStreamReader(Server.class.getResourceAsStream(resource),
                                               StandardCharsets.UTF_8));
  }

  /**
   * Rewrites anonymous blocks "BEGIN pkg.proc(args); ... END;" (one or more) to CALL statements,
   * and "{call pkg.proc(args)}" / "{? = call pkg.func(args)}" to the stand-in's calls; in other SQL,
   * "xmlparse(content X wellformed)" becomes X.
   */
  public static String rewrite(String sql) throws SQLException
  {
    String s = sql.trim();
    Matcher m = BLOCK.matcher(s);
    if (m.matches())
    {
      List<String> calls = new ArrayList<String>();
      for (String st : split(m.group(1), ';'))
      {
        st = st.trim().replaceFirst("(?i)^BEGIN\\s+", "");
        Matcher a = ASSIGN.matcher(st);
        if (a.matches())
          calls.add("{? = call " + call(a.group(1)) + "}");
        else if (!st.isEmpty() && !st.equalsIgnoreCase("NULL") && !st.equalsIgnoreCase("END"))
          calls.add("CALL " + call(st));
      }
      return calls.isEmpty() ? "CALL NULL" : String.join("; ", calls);
    }
    m = ESCAPE.matcher(s);
    if (m.matches())
      return m.group(1) != null ? "{? = call " + call(m.group(2)) + "}" : "CALL " + call(m.group(2));
    return XMLPARSE.matcher(sql).replaceAll("$1");
  }

  /** SQL functions of the build log query: EXTRACTVALUE (text at an XPath), TO_CLOB, DBMS_LOB.GETLENGTH. */
  public static String extractValue(String xml, String path) throws Exception
  {
    return xml == null ? null : XPathFactory.newInstance().newXPath().evaluate(path, new InputSource(new StringReader(xml)));
  }

  public static String toClob(String text)
  {
    return text;
  }

  public static Long lobLength(String lob)
  {
    return lob == null ? null : (long)lob.length();
  }

  /** One call "pkg.proc(args)" with its arguments in declared order, constants replaced. */
  private static String call(String text) throws SQLException
  {
    Matcher m = CALL.matcher(text.trim());
    String[] proc = null;
    boolean ok = m.matches();
    for (String[] p : PROCEDURES)
      if (ok && p[0].equalsIgnoreCase(m.group(1)))
        proc = p;
    if (proc == null)
      throw new SQLException("ORA-06550: PLS-00201: identifier '" + text.trim().split("[\\s(]")[0].toUpperCase()
                             + "' must be declared", "65000", 6550);
    List<String> names = Arrays.asList(proc[2].split(" "));
    String[] args = new String[names.size()];
    Arrays.fill(args, "NULL");
    List<String> given = m.group(2) == null || m.group(2).isBlank() ? List.of() : split(m.group(2), ',');
    for (int i = 0; i < given.size(); i++)
    {
      Matcher n = NAMED.matcher(given.get(i).trim());
      int at = n.matches() ? names.indexOf(n.group(1).toUpperCase()) : i;
      if (at < 0 || at >= args.length)
        throw new SQLException("ORA-06550: PLS-00306: wrong number or types of arguments in call to '"
                               + proc[0] + "'", "65000", 6550);
      String arg = n.matches() ? n.group(2).trim() : given.get(i).trim();
      Matcher w = WORD.matcher(arg);
      args[at] = arg.startsWith("'") ? arg : w.replaceAll(r -> CONSTANTS.getOrDefault(r.group().toUpperCase(), r.group()));
    }
    return proc[0] + "(" + String.join(", ", args) + ")";
  }

  /** Splits text at the separator where it is outside quotes and parentheses. */
  static List<String> split(String text, char sep)
  {
    List<String> parts = new ArrayList<String>();
    int depth = 0, from = 0;
    boolean quoted = false;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '\'')
        quoted = !quoted;
      else if (!quoted && (c == '(' || c == ')'))
        depth += c == '(' ? 1 : -1;
      else if (!quoted && depth == 0 && c == sep)
      {
        parts.add(text.substring(from, i));
        from = i + 1;
      }
    }
    parts.add(text.substring(from));
    return parts;
  }

  /** The rows of a query with bind values, each row as an array of its column values. */
  public static List<Object[]> rows(Connection c, String sql, Object... args) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try (PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; i < args.length; i++)
        ps.setObject(i + 1, args[i]);
      if (!ps.execute())
        return rows;
      try (ResultSet rs = ps.getResultSet())
      {
        while (rs.next())
        {
          Object[] row = new Object[rs.getMetaData().getColumnCount()];
          for (int i = 0; i < row.length; i++)
            row[i] = rs.getObject(i + 1) instanceof Clob ? rs.getString(i + 1) : rs.getObject(i + 1);
          rows.add(row);
        }
      }
    }
    return rows;
  }

  /** The error as the database reports it: "ORA-nnnnn: message", with the number as error code. */
  public static SQLException ora(Throwable t)
  {
    Throwable ora = null;
    for (Throwable c = t; c != null; c = c.getCause())
      if (String.valueOf(c.getMessage()).matches("(?s)ORA-\\d{5}:.*"))
        ora = c;
    if (ora == t && t instanceof SQLException)
      return (SQLException)t;
    if (ora != null)
      return new SQLException(ora.getMessage(), "65000", Integer.parseInt(ora.getMessage().substring(4, 9)), t);
    int h2 = t instanceof SQLException ? ((SQLException)t).getErrorCode() : 0;
    int code = ORA_CODES.getOrDefault(h2, 600);
    String msg = String.valueOf(t.getMessage()).split("\n")[0].replaceFirst("; SQL statement:$", "");
    return new SQLException(String.format("ORA-%05d: %s", code, msg),
                            t instanceof SQLException ? ((SQLException)t).getSQLState() : "65000", code, t);
  }
}
