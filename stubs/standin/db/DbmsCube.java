// Stand-in for the DBMS_CUBE PL/SQL package: BUILD reads its script ("[VALIDATE ][SQL ONLY ]obj
// [USING (cmd, ...)], ..."), logs each step in CUBE_BUILD_LOG and, for LOAD, generates the SQL that
// loads the object from its mapping in the OLAP API stand-in's stored metadata (SYS.OLAP_METADATA).
// VALIDATE only checks that SQL, SQL ONLY only logs it; else it fills the data behind the object's
// view: a dimension's members and attributes, a cube's base measures (summed by the mapped keys).
// A cube's view computes calculated measures that are plain arithmetic over base measures; no other
// OLAP aggregation or calculation is done (SOLVE and other commands are logged only). A cube built
// without USING runs the steps of its cube scripts, if it has steps: OLAP_DML steps run their OLAP
// DML in the cube's workspace, LOAD steps load the cube (all its measures).
package standin.db;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DbmsCube
{
  private static final Pattern SCRIPT = Pattern.compile("(?is)\\s*(VALIDATE\\s+)?(SQL\\s+ONLY\\s+)?(.*)");
  private static final Pattern ITEM =
    Pattern.compile("(?is)\\s*(?:(\"[^\"]+\"|[\\w$#]+)\\s*\\.\\s*)?(\"[^\"]+\"|[\\w$#]+)\\s*(?:USING\\s*\\((.*)\\))?\\s*");
  private static final Pattern DML = Pattern.compile("(?is)\\s*OLAP_DML_EXPRESSION\\s*\\(\\s*'((?:[^']|'')*)'\\s*,.*\\)\\s*");
  private static final String NAME = "(?:\"[^\"]+\"|[A-Za-z][\\w$#]*)";
  private static final Pattern TOKEN =
    Pattern.compile("\\s*(?:(" + NAME + "(?:\\s*\\.\\s*" + NAME + ")*)|(\\d+(?:\\.\\d+)?|[-+*/()]))\\s*");
  private static final Pattern COLUMN = Pattern.compile("'(?:[^']|'')*'|(?<![\\w$#\".])(" + NAME + "(?:\\s*\\.\\s*" + NAME + ")+)");

  private final Connection m_conn;
  private final String m_owner, m_job, m_items;
  private final boolean m_validate, m_sqlOnly, m_logging;
  private final long m_buildId;

  private DbmsCube(Connection c, String script, String job, Integer buildId) throws SQLException
  {
    m_conn = c;
    m_owner = c.getSchema();
    m_job = job;
    Matcher m = SCRIPT.matcher(script == null ? "" : script);
    m.matches();
    m_validate = m.group(1) != null;
    m_sqlOnly = m.group(2) != null;
    m_items = m.group(3);
    m_buildId = buildId != null && buildId > 0 ? buildId
      : ((Number)Server.rows(c, "SELECT CUBE_BUILD_ID.NEXTVAL FROM DUAL").get(0)[0]).longValue();
    m_logging = exists(m_owner, "CUBE_BUILD_LOG");
  }

  /**
   * The method, refreshAfterErrors, parallelism, atomicRefresh, automaticOrder, addDimensions and
   * nested arguments are ignored in this stub, unlike Oracle's DBMS_CUBE.BUILD, which uses them.
   * For example, add_dimensions also builds the dimensions of each listed cube, and parallelism
   * spreads the work over several processes. Here only the named objects are built, one after
   * another in the calling session, in script order.
   */
  public static void build(Connection c, String script, String method, Boolean refreshAfterErrors, Integer parallelism,
                           Boolean atomicRefresh, Boolean automaticOrder, Boolean addDimensions, String schedulerJob,
                           Integer masterBuildId, Boolean nested) throws SQLException
  {
    DbmsCube b = new DbmsCube(c, script, schedulerJob, masterBuildId);
    String command = b.m_validate ? "VALIDATE" : "BUILD";
    b.log("STARTED", command, null, null, null, null, null);
    try
    {
      for (String item : Server.split(b.m_items, ','))
        b.item(item);
    }
    catch (Exception e)
    {
      SQLException ora = Server.ora(e);
      b.log("FAILED", command, null, null, null, null, ora.getMessage());
      throw ora;
    }
    b.log("COMPLETED", command, null, null, null, null, null);
  }

  private void item(String text) throws Exception
  {
    Matcher m = ITEM.matcher(text);
    if (!m.matches())
      throw new SQLException("ORA-20000: Invalid build item: " + text.trim(), "72000", 20000);
    String owner = m.group(1) == null ? m_owner : unquote(m.group(1)), name = unquote(m.group(2));
    Element object = find(owner, name);
    boolean cube = object.getTagName().equals("MdmCube");
    String type = cube ? "CUBE" : "DIMENSION";
    Element org = child(object, null, "ORGANIZATION");
    String aw = org == null ? null : org.getAttribute("r.AW").replaceFirst("\\.AW$", "").replaceFirst(".*[/.]", "");
    List<String> commands = new ArrayList<String>();
    List<Element> steps = new ArrayList<Element>();
    for (Element script : m.group(3) == null ? children(object, "MdmCubeScript") : steps)
      steps.addAll(children(script, "MdmCubeScriptStep"));
    for (Element step : steps)
      commands.add(step.getAttribute("StepType"));
    for (String c : !steps.isEmpty() ? List.<String>of() : m.group(3) == null ? (cube ? List.of("LOAD", "SOLVE") : List.of("LOAD")) : Server.split(m.group(3), ','))
      commands.add(c.trim().split("\\s+")[0].toUpperCase());
    for (int i = 0; i < commands.size(); i++)
    {
      String command = commands.get(i);
      log("STARTED", command, name, type, null, aw, null);
      String output = null;
      try
      {
        if (command.equals("LOAD"))
          output = load(owner, object, name, type, aw);
        else if (command.equals("OLAP_DML") && !m_validate && !m_sqlOnly)
          DbmsAw.execute(m_conn, "aw attach " + owner + "." + aw + " rw first\n" + steps.get(i).getAttribute("OLAPDML")
                         + "\nupdate " + owner + "." + aw + "\ncommit");
      }
      catch (Exception e)
      {
        log("FAILED", command, name, type, null, aw, Server.ora(e).getMessage());
        throw e;
      }
      log("COMPLETED", command, name, type, null, aw, output);
    }
  }

  /** Loads (or checks, or only logs) the SQL of each map of the object; returns the rows loaded. */
  private String load(String owner, Element object, String name, String type, String aw) throws SQLException
  {
    String data = "SYS.\"" + owner + "$" + name + "\"", view = quote(owner) + "." + quote(viewName(object));
    Map<String, String> columns = new LinkedHashMap<String, String>();
    Map<String, String[]> selects = new LinkedHashMap<String, String[]>();
    if (type.equals("CUBE"))
      cubeSql(object, columns, selects);
    else
      dimensionSql(object, columns, selects);
    if (!m_validate && !m_sqlOnly)
    {
      StringBuilder cols = new StringBuilder();
      for (Map.Entry<String, String> c : columns.entrySet())
        cols.append(cols.length() > 0 ? ", " : "").append(quote(c.getKey())).append(' ').append(c.getValue());
      Server.rows(m_conn, "DROP TABLE IF EXISTS " + data + " CASCADE");
      Server.rows(m_conn, "CREATE TABLE " + data + "(" + cols + ")");
    }
    int rows = 0;
    for (Map.Entry<String, String[]> s : selects.entrySet())
    {
      String sql = s.getValue()[1];
      log("SQL", "LOAD", name, type, s.getKey(), aw, "<SQL>" + sql.replace("&", "&amp;").replace("<", "&lt;") + "</SQL>");
      if (m_validate)
        m_conn.prepareStatement(sql).close();
      else if (!m_sqlOnly)
        try (PreparedStatement ps = m_conn.prepareStatement("INSERT INTO " + data + "(" + s.getValue()[0] + ") " + sql))
        {
          rows += ps.executeUpdate();
        }
    }
    if (m_validate || m_sqlOnly)
      return null;
    Server.rows(m_conn, "CREATE OR REPLACE VIEW " + view + " AS SELECT " + viewColumns(object, columns) + " FROM " + data);
    createViews(m_conn, owner, name);
    m_conn.commit();
    return rows + " rows loaded";
  }

  /**
   * At a metadata commit (and after a load, whose new data table dropped the views over the old):
   * the object's view and a dimension's hierarchy views that don't exist yet, with a build's columns.
   */
  public static void createViews(Connection c, String owner, String name) throws SQLException
  {
    try
    {
      DbmsCube b = new DbmsCube(c, "SQL ONLY", null, 1);
      Element object = b.find(owner, name);
      Map<String, String> columns = new LinkedHashMap<String, String>();
      if (object.getTagName().equals("MdmCube"))
        b.cubeSql(object, columns, new LinkedHashMap<String, String[]>());
      else
        b.dimensionSql(object, columns, new LinkedHashMap<String, String[]>());
      String data = "SYS.\"" + owner + "$" + name + "\"", view = quote(owner) + "." + quote(viewName(object));
      if (!columns.isEmpty() && !b.exists(owner, viewName(object)))
      {
        StringBuilder cols = new StringBuilder();
        for (Map.Entry<String, String> col : columns.entrySet())
          cols.append(cols.length() > 0 ? ", " : "").append(quote(col.getKey())).append(' ').append(col.getValue());
        Server.rows(c, "CREATE TABLE IF NOT EXISTS " + data + "(" + cols + ")");
        Server.rows(c, "CREATE VIEW " + view + " AS SELECT " + viewColumns(object, columns) + " FROM " + data);
      }
      for (Node n = object.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element && ((Element)n).getTagName().matches("Mdm\\w+Hierarchy"))
        {
          Element h = (Element)n;
          String hv = h.hasAttribute("ETViewName") ? h.getAttribute("ETViewName") : name + "_" + h.getAttribute("name") + "_VIEW";
          if (!b.exists(owner, hv))
            Server.rows(c, "CREATE VIEW " + quote(owner) + "." + quote(hv) + " AS SELECT V.*, NULL AS PARENT FROM " + view + " V");
        }
    }
    catch (Exception e)
    {
      throw Server.ora(e);
    }
  }

  /** The members of each level map (or of the dimension's own map): key, level name and attributes. */
  private void dimensionSql(Element dim, Map<String, String> columns, Map<String, String[]> selects)
  {
    columns.put("DIM_KEY", "VARCHAR(4000)");
    columns.put("LEVEL_NAME", "VARCHAR(128)");
    for (Element a : children(dim, "MdmAttribute"))
      columns.put(a.getAttribute("name"), type(a));
    List<Element> maps = children(dim, "MemberListMap");
    for (Element level : children(dim, "MdmDimensionLevel"))
      maps.addAll(children(level, "MemberListMap"));
    for (Element map : maps)
    {
      Element level = (Element)map.getParentNode();
      String levelName = level == dim ? null : level.getAttribute("name");
      StringBuilder into = new StringBuilder("DIM_KEY, LEVEL_NAME"), select = new StringBuilder(map.getAttribute("x.Key"));
      select.append(", ").append(levelName == null ? "NULL" : "'" + levelName.replace("'", "''") + "'");
      for (Element am : children(map, "AttributeMap"))
      {
        into.append(", ").append(quote(last(am.getAttribute("r.Attribute"))));
        select.append(", ").append(am.getAttribute("x.Expression"));
      }
      selects.put(levelName == null ? dim.getAttribute("name") : levelName, new String[] {into.toString(),
                  "SELECT DISTINCT " + select + " FROM " + from(map) + where(map.getAttribute("x.Where"), null)});
    }
  }

  /** The base measure values of each cube map, summed by the dimension keys it maps. */
  private void cubeSql(Element cube, Map<String, String> columns, Map<String, String[]> selects)
  {
    Map<String, String> dims = new LinkedHashMap<String, String>();
    for (Element d : children(cube, "MdmDimensionality"))
    {
      dims.put(d.getAttribute("name"), last(d.getAttribute("r.Dimension")));
      columns.put(last(d.getAttribute("r.Dimension")), "VARCHAR(4000)");
    }
    for (Element m : children(cube, "MdmBaseMeasure"))
      columns.put(m.getAttribute("name"), type(m));
    for (Element map : children(cube, "CubeMap"))
    {
      StringBuilder into = new StringBuilder(), select = new StringBuilder(), keys = new StringBuilder(), joins = new StringBuilder();
      StringBuilder from = new StringBuilder(from(map));
      for (Element dm : children(map, "CubeDimensionalityMap"))
      {
        String key = dm.getAttribute("x.Expression");
        into.append(into.length() > 0 ? ", " : "").append(quote(dims.get(last(dm.getAttribute("r.Dimensionality")))));
        select.append(select.length() > 0 ? ", " : "").append(key);
        keys.append(keys.length() > 0 ? ", " : "").append(key);
        if (dm.getAttribute("x.Join").length() > 0)
          joins.append(" AND (").append(dm.getAttribute("x.Join")).append(')');
        addTables(from, key + " " + dm.getAttribute("x.Join"));
      }
      for (Element mm : children(map, "MeasureMap"))
        if (mm.getAttribute("x.Expression").length() > 0)
        {
          into.append(into.length() > 0 ? ", " : "").append(quote(last(mm.getAttribute("r.Measure"))));
          select.append(select.length() > 0 ? ", " : "").append("SUM(").append(mm.getAttribute("x.Expression")).append(')');
          addTables(from, mm.getAttribute("x.Expression"));
        }
      selects.put(map.getAttribute("name"), new String[] {into.toString(), "SELECT " + select + " FROM " + from
                  + where(map.getAttribute("x.Where"), joins.length() > 0 ? joins.substring(5) : null)
                  + (keys.length() > 0 ? " GROUP BY " + keys : "")});
    }
  }

  /** The view's columns: the data's columns, and for a cube its calculated measures that are arithmetic. */
  private static String viewColumns(Element object, Map<String, String> columns)
  {
    StringBuilder b = new StringBuilder();
    for (String c : columns.keySet())
      b.append(b.length() > 0 ? ", " : "").append(quote(c));
    for (Element m : children(object, "MdmDerivedMeasure"))
      b.append(", ").append(arithmetic(m.getAttribute("x.Expression"), object.getAttribute("name"), columns))
        .append(" AS ").append(quote(m.getAttribute("name")));
    return b.toString();
  }

  /**
   * The expression with each base measure (MEASURE, CUBE.MEASURE or the workspace variable
   * CUBE_MEASURE) as its column; NULL when it is more than + - * / over measures and numbers.
   */
  private static String arithmetic(String expression, String cube, Map<String, String> columns)
  {
    Matcher dml = DML.matcher(expression);
    String text = dml.matches() ? dml.group(1).replace("''", "'") : expression;
    StringBuilder b = new StringBuilder();
    Matcher t = TOKEN.matcher(text);
    for (int at = 0; at < text.length(); at = t.end())
    {
      if (!t.region(at, text.length()).lookingAt())
        return "NULL";
      if (t.group(1) == null)
      {
        b.append(t.group(2)).append(' ');
        continue;
      }
      String[] parts = t.group(1).split("\\s*\\.\\s*");
      String name = unquote(parts[parts.length - 1]);
      if (parts.length == 1 && !columns.containsKey(name) && name.startsWith(cube + "_"))
        name = name.substring(cube.length() + 1);
      if (!columns.containsKey(name) || columns.get(name).startsWith("VARCHAR"))
        return "NULL";
      b.append(quote(name)).append(' ');
    }
    return b.length() == 0 ? "NULL" : "(" + b.toString().trim() + ")";
  }

  private Element find(String owner, String name) throws Exception
  {
    List<Object[]> xml = exists("SYS", "OLAP_METADATA")
      ? Server.rows(m_conn, "SELECT XML FROM SYS.OLAP_METADATA WHERE OWNER = ?", owner) : List.of();
    Element root = xml.isEmpty() ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new InputSource(new StringReader((String)xml.get(0)[0]))).getDocumentElement();
    Element o = root == null ? null : child(root, "Mdm", name);
    if (o == null || !o.getTagName().matches("MdmCube|Mdm\\w*Dimension"))
      throw new SQLException("ORA-20000: The build object " + owner + "." + name + " does not exist", "72000", 20000);
    return o;
  }

  private void log(String status, String command, String object, String type, String sub, String aw, String output)
    throws SQLException
  {
    if (!m_logging)
      return;
    // SLAVE_NUMBER is always 0 in this stub because every step runs in the calling session. Oracle
    // records there the number of the parallel process that ran the step.
    Server.rows(m_conn, "INSERT INTO CUBE_BUILD_LOG(BUILD_ID, SLAVE_NUMBER, STATUS, COMMAND, BUILD_OBJECT, BUILD_OBJECT_TYPE, "
                + "BUILD_SUB_OBJECT, OUTPUT, AW, OWNER, SCHEDULER_JOB) VALUES (?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                m_buildId, status, command, object, type, sub, output, aw, m_owner, m_job);
    m_conn.commit();
  }

  private boolean exists(String schema, String table) throws SQLException
  {
    return !Server.rows(m_conn, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?",
                        schema, table).isEmpty();
  }

  private static String viewName(Element object)
  {
    String attr = object.getTagName().equals("MdmCube") ? "ViewName" : "ETViewName";
    return object.hasAttribute(attr) ? object.getAttribute(attr) : object.getAttribute("name") + "_VIEW";
  }

  private static String from(Element map)
  {
    String from = map.getAttribute("x.From");
    return from.length() > 0 ? from.replaceFirst("(?is)^\\s*FROM\\s*\\((.*)\\)\\s*$", "$1") : map.getAttribute("q.Query");
  }

  /** Adds to the FROM the table of each [SCHEMA.]TABLE.COLUMN in the text whose table name it lacks. */
  private static void addTables(StringBuilder from, String text)
  {
    Matcher m = COLUMN.matcher(text);
    while (m.find())
      if (m.group(1) != null)
      {
        String table = m.group(1).substring(0, m.group(1).lastIndexOf('.')).replaceAll("\\s", "");
        String name = table.substring(table.lastIndexOf('.') + 1);
        if (!Pattern.compile("(?<![\\w$#])" + Pattern.quote(name) + "(?![\\w$#])", Pattern.CASE_INSENSITIVE).matcher(from).find())
          from.append(from.length() > 0 ? ", " : "").append(table);
      }
  }

  private static String where(String where, String joins)
  {
    if (where.length() == 0 && joins == null)
      return "";
    return " WHERE " + (where.length() == 0 ? joins : joins == null ? where : "(" + where + ") AND " + joins);
  }

  private static String type(Element e)
  {
    String type = e.getAttribute("t.DataType");
    return type.length() == 0 || type.equalsIgnoreCase("NUMBER") ? "DOUBLE PRECISION" : type;
  }

  private static Element child(Element parent, String tagPrefix, String name)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element)n).getAttribute("name").equals(name)
          && (tagPrefix == null || ((Element)n).getTagName().startsWith(tagPrefix)))
        return (Element)n;
    return null;
  }

  private static List<Element> children(Element parent, String tag)
  {
    List<Element> l = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element)n).getTagName().equals(tag))
        l.add((Element)n);
    return l;
  }

  private static String last(String ref)
  {
    return ref.substring(ref.lastIndexOf('.') + 1);
  }

  private static String unquote(String name)
  {
    return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
  }

  private static String quote(String name)
  {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }
}
