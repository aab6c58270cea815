// Stand-in for the OLAP DML engine behind the DBMS_AW PL/SQL package: INTERP runs commands and
// returns their output, EXECUTE runs them. Analytic workspaces are the rows of SYS.ALL_AWS, their
// objects and properties rows of SYS.AW_OBJECTS and SYS.AW_PROPERTIES. Each database session has
// its attached workspaces (the first is the current one) and the changes that UPDATE has not yet
// written, which a detach drops. Commands: aw attach|detach, update, commit, define (program,
// formula), cns, program ... end, eq, ld, property, delete, compile, fulldsc/describe,
// lmt name to obj(...) and show values(name).
package standin.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.jdbc.JdbcConnection;

/**
 * Each call finds the state kept for the connection's H2 session in a weak map, splits the text
 * into statements and runs them in order, joining the non-empty outputs with new lines. A PROGRAM
 * statement takes every statement up to END as the body of the current program instead of running
 * them. Reads look in the session's pending changes before the SYS tables, so a deleted object
 * stays hidden until UPDATE.
 */
public class DbmsAw
{
  private static final Map<Object, Session> SESSIONS = Collections.synchronizedMap(new WeakHashMap<Object, Session>());
  private static final Pattern CONDITION =
    Pattern.compile("(?i)obj\\(\\s*(type|lockdfn)(?:\\s+name)?\\s*\\)\\s+(eq|ne)\\s+'?([^']*)'?");
  private static final Pattern WORD = Pattern.compile("[A-Za-z_][\\w$#]*");
  private static final Pattern TOKEN = Pattern.compile("'((?:\\\\.|[^'\\\\])*)'|(\\S+)");
  private static final String TEXT_LITERAL = "'(?:\\\\.|[^'\\\\])*'?";

  private static final class Session
  {
    final List<String> attached = new ArrayList<String>();
    final Map<String, Map<String, Obj>> changes = new HashMap<String, Map<String, Obj>>();
    List<String> names;
    Obj current;
  }

  /** An object of a workspace; aw is "OWNER.AW". */
  private static final class Obj
  {
    String aw, name, type, dataType, ld, body;
    Map<String, String> props = new TreeMap<String, String>();
  }

  private final Connection m_conn;
  private final Session m_s;

  private DbmsAw(Connection conn) throws SQLException
  {
    m_conn = conn;
    m_s = SESSIONS.computeIfAbsent(conn.unwrap(JdbcConnection.class).getSession(), k -> new Session());
  }

  public static String interp(Connection conn, String commands) throws SQLException
  {
    return new DbmsAw(conn).run(commands == null ? "" : commands);
  }

  /**
   * The output is discarded here, whereas DBMS_AW.EXECUTE sends command output to the DBMS_OUTPUT
   * buffer.
   */
  public static void execute(Connection conn, String commands) throws SQLException
  {
    interp(conn, commands);
  }

  private static SQLException error(int code, String message)
  {
    return new SQLException("ORA-" + code + ": " + message, "72000", code);
  }

  /** Statements end at ';' or a new line outside text literals; a '"' starts a comment. */
  private static List<int[]> statements(String t)
  {
    List<int[]> out = new ArrayList<int[]>();
    int from = 0, comment = -1;
    boolean quoted = false;
    for (int i = 0; i <= t.length(); i++)
    {
      char ch = i < t.length() ? t.charAt(i) : '\n';
      if (ch == '\n' || (ch == ';' && !quoted && comment < 0))
      {
        out.add(new int[] {from, comment < 0 ? i : comment});
        from = i + 1;
        comment = -1;
        quoted = false;
      }
      else if (quoted && ch == '\\')
        i++;
      else if (ch == '\'' && comment < 0)
        quoted = !quoted;
      else if (ch == '"' && !quoted && comment < 0)
        comment = i;
    }
    return out;
  }

  private static String text(String t, int[] statement)
  {
    return t.substring(statement[0], statement[1]).trim();
  }

  private String run(String text) throws SQLException
  {
    List<int[]> sts = statements(text);
    List<String> out = new ArrayList<String>();
    for (int i = 0; i < sts.size(); i++)
    {
      String st = text(text, sts.get(i));
      if (st.isEmpty())
        continue;
      if (st.equalsIgnoreCase("program"))
      {
        Obj o = current("PROGRAM");
        int j = i + 1;
        while (j < sts.size() && !text(text, sts.get(j)).equalsIgnoreCase("end"))
          j++;
        int from = i + 1 < sts.size() ? sts.get(i + 1)[0] : text.length();
        int to = j < sts.size() ? sts.get(j)[0] : text.length();
        o.body = text.substring(from, Math.max(from, to)).replaceFirst("^(?:[ \\t]*\\r?\\n)+", "")
                     .replaceFirst("[\\s;]+$", "");
        i = j;
        continue;
      }
      String word = st.split("\\s+")[0];
      String r = command(word.toLowerCase(), st.substring(word.length()).trim(), st);
      if (!r.isEmpty())
        out.add(r);
    }
    return String.join("\n", out);
  }

  private String command(String word, String rest, String st) throws SQLException
  {
    String[] a = rest.split("\\s+");
    switch (word)
    {
      case "aw":
        if (a.length > 1 && a[0].equalsIgnoreCase("attach"))
        {
          // Only the word FIRST is read; access modes such as RO, RW or MULTI are ignored, and
          // UPDATE later writes any attached workspace, whereas OLAP DML needs a read/write
          // attachment for that.
          attach(a[1], rest.toLowerCase().matches(".*\\sfirst(\\s.*)?"));
          return "";
        }
        if (a.length > 1 && a[0].equalsIgnoreCase("detach"))
        {
          String aw = qualify(a[1]);
          m_s.attached.remove(aw);
          m_s.changes.remove(aw);
          if (m_s.current != null && m_s.current.aw.equals(aw))
            m_s.current = null;
          return "";
        }
        break;
      case "update":
        for (String aw : rest.isEmpty() ? new ArrayList<String>(m_s.attached) : List.of(rest.split("[\\s,]+")))
          update(rest.isEmpty() ? aw : attach(aw, false));
        return "";
      case "commit":
        m_conn.commit();
        return "";
      case "define":
        // Only PROGRAM and FORMULA can be defined here; other OLAP DML object types such as
        // dimensions and variables fall through to the unsupported-command error.
        if (a.length < 2 || !a[1].matches("(?i)program|formula"))
          break;
        String[] ref = ref(a[0]);
        if (ref[0] == null && m_s.attached.isEmpty())
          throw error(34344, "No analytic workspace is attached.");
        Obj o = new Obj();
        o.aw = ref[0] == null ? m_s.attached.get(0) : ref[0];
        o.name = ref[1];
        if (get(o.aw, o.name) != null)
          throw error(34480, o.name + " already exists in analytic workspace " + o.aw + ".");
        o.type = a[1].toUpperCase();
        o.dataType = a.length > 2 ? a[2].toUpperCase() : null;
        changes(o.aw).put(o.name, o);
        m_s.current = o;
        return "";
      case "cns":
        m_s.current = edit(find(rest));
        return "";
      case "ld":
        current(null).ld = rest.isEmpty() ? null : rest;
        return "";
      case "eq":
        current("FORMULA").body = rest;
        return "";
      case "property":
        property(current(null), rest);
        return "";
      case "delete":
        for (String name : rest.split("[\\s,]+"))
        {
          Obj d = find(name);
          changes(d.aw).put(d.name, null);
          if (m_s.current != null && m_s.current.aw.equals(d.aw) && m_s.current.name.equals(d.name))
            m_s.current = null;
        }
        return "";
      case "compile":
        return compile(find(rest));
      case "fulldsc":
      case "describe":
        return describe(find(rest));
      case "lmt":
        if (limit(rest))
          return "";
        break;
      case "show":
        if (rest.replaceAll("\\s", "").equalsIgnoreCase("values(name)"))
        {
          List<String> names = m_s.names == null ? names(List.of()) : m_s.names;
          return names.isEmpty() ? "NA" : String.join("\n", names);
        }
        break;
      default:
        break;
    }
    // Any command not handled above ends here, so OLAP DML commands outside this small set fail
    // instead of running.
    throw error(34000, "Unsupported OLAP DML command: " + st);
  }

  private String qualify(String aw) throws SQLException
  {
    return aw.toUpperCase().contains(".") ? aw.toUpperCase() : m_conn.getSchema() + "." + aw.toUpperCase();
  }

  /** Attaches the workspace (to the front if first) and returns its "OWNER.AW". */
  private String attach(String name, boolean first) throws SQLException
  {
    String aw = qualify(name);
    String[] k = aw.split("\\.");
    if (Server.rows(m_conn, "SELECT 1 FROM SYS.ALL_AWS WHERE OWNER = ? AND AW_NAME = ?", k[0], k[1]).isEmpty())
      throw error(33262, "Analytic workspace " + aw + " does not exist.");
    if (first)
      m_s.attached.remove(aw);
    if (!m_s.attached.contains(aw))
      m_s.attached.add(first ? 0 : m_s.attached.size(), aw);
    return aw;
  }

  /** [workspace or null, NAME] of "[[OWNER.]AW!]NAME"; a named workspace is attached. */
  private String[] ref(String q) throws SQLException
  {
    int bang = q.indexOf('!');
    return new String[] {bang < 0 ? null : attach(q.substring(0, bang), false), q.substring(bang + 1).trim().toUpperCase()};
  }

  private Obj find(String q) throws SQLException
  {
    String[] ref = ref(q);
    for (String aw : ref[0] != null ? List.of(ref[0]) : m_s.attached)
    {
      Obj o = get(aw, ref[1]);
      if (o != null)
        return o;
    }
    throw error(34492, "Analytic workspace object " + ref[1] + " does not exist.");
  }

  private Map<String, Obj> changes(String aw)
  {
    return m_s.changes.computeIfAbsent(aw, k -> new HashMap<String, Obj>());
  }

  private Obj get(String aw, String name) throws SQLException
  {
    if (changes(aw).containsKey(name))
      return changes(aw).get(name);
    String[] k = aw.split("\\.");
    List<Object[]> rows = Server.rows(m_conn, "SELECT OBJ_TYPE, DATA_TYPE, LD, BODY FROM SYS.AW_OBJECTS "
                                      + "WHERE OWNER = ? AND AW_NAME = ? AND OBJ_NAME = ?", k[0], k[1], name);
    if (rows.isEmpty())
      return null;
    Obj o = new Obj();
    o.aw = aw;
    o.name = name;
    o.type = (String)rows.get(0)[0];
    o.dataType = (String)rows.get(0)[1];
    o.ld = (String)rows.get(0)[2];
    o.body = (String)rows.get(0)[3];
    for (Object[] p : Server.rows(m_conn, "SELECT PROP_NAME, PROP_VALUE FROM SYS.AW_PROPERTIES "
                                  + "WHERE OWNER = ? AND AW_NAME = ? AND OBJ_NAME = ?", k[0], k[1], name))
      o.props.put((String)p[0], (String)p[1]);
    return o;
  }

  /** The session's changed copy of the object. */
  private Obj edit(Obj o)
  {
    if (changes(o.aw).get(o.name) == o)
      return o;
    Obj c = new Obj();
    c.aw = o.aw;
    c.name = o.name;
    c.type = o.type;
    c.dataType = o.dataType;
    c.ld = o.ld;
    c.body = o.body;
    c.props.putAll(o.props);
    changes(o.aw).put(o.name, c);
    return c;
  }

  private Obj current(String type) throws SQLException
  {
    if (m_s.current == null || (type != null && !type.equals(m_s.current.type)))
      throw error(34000, "No current " + (type == null ? "object" : type) + " defined by DEFINE or CNS.");
    return m_s.current;
  }

  private void update(String aw) throws SQLException
  {
    String[] k = aw.split("\\.");
    for (Map.Entry<String, Obj> e : changes(aw).entrySet())
    {
      Server.rows(m_conn, "DELETE FROM SYS.AW_PROPERTIES WHERE OWNER = ? AND AW_NAME = ? AND OBJ_NAME = ?", k[0], k[1], e.getKey());
      Server.rows(m_conn, "DELETE FROM SYS.AW_OBJECTS WHERE OWNER = ? AND AW_NAME = ? AND OBJ_NAME = ?", k[0], k[1], e.getKey());
      Obj o = e.getValue();
      if (o == null)
        continue;
      Server.rows(m_conn, "INSERT INTO SYS.AW_OBJECTS VALUES (?, ?, ?, ?, ?, ?, ?)", k[0], k[1], o.name, o.type,
                  o.dataType, o.ld, o.body);
      for (Map.Entry<String, String> p : o.props.entrySet())
        Server.rows(m_conn, "INSERT INTO SYS.AW_PROPERTIES VALUES (?, ?, ?, ?, ?)", k[0], k[1], o.name, p.getKey(), p.getValue());
    }
    changes(aw).clear();
  }

  /** "'NAME' 'VALUE'", "delete 'NAME'" or "delete all". */
  private static void property(Obj o, String rest) throws SQLException
  {
    List<String> t = new ArrayList<String>();
    for (Matcher m = TOKEN.matcher(rest); m.find(); )
      t.add(m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2));
    // Only the forms 'NAME' 'VALUE', delete 'NAME' and delete all are accepted; any other PROPERTY
    // form raises the unsupported-command error.
    boolean delete = rest.regionMatches(true, 0, "delete", 0, 6) && t.size() == 2;
    if (delete && rest.substring(6).trim().equalsIgnoreCase("all"))
      o.props.clear();
    else if (delete)
      o.props.remove(t.get(1));
    else if (t.size() == 2)
      o.props.put(t.get(0), t.get(1));
    else
      throw error(34000, "Unsupported OLAP DML command: property " + rest);
  }

  private static String quote(String s)
  {
    return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
  }

  private static String describe(Obj o)
  {
    StringBuilder b = new StringBuilder("DEFINE " + o.name + " " + o.type + (o.dataType == null ? "" : " " + o.dataType));
    if (o.ld != null)
      b.append("\nLD ").append(o.ld);
    for (Map.Entry<String, String> p : o.props.entrySet())
      b.append("\nPROPERTY ").append(quote(p.getKey())).append(' ').append(quote(p.getValue()));
    if (o.type.equals("PROGRAM"))
      b.append("\nPROGRAM\n").append(o.body == null || o.body.isEmpty() ? "" : o.body + "\n").append("END");
    else if (o.type.equals("FORMULA") && o.body != null)
      b.append("\nEQ ").append(o.body);
    return b.toString();
  }

  /** Empty when the program or formula compiles, else "AW!NAME TYPE:" and a line per error. */
  private static String compile(Obj o)
  {
    // Only checks for an empty formula, unbalanced parentheses, IF without THEN and unmatched
    // DO/DOEND, so code that the OLAP DML compiler would reject for unknown names or other syntax
    // can compile cleanly here.
    List<String> errors = new ArrayList<String>();
    String body = o.body == null ? "" : o.body;
    if (o.type.equals("FORMULA") && body.isBlank())
      errors.add("Line 1: The formula has no EQ expression.");
    List<int[]> sts = statements(body);
    List<List<String>> words = new ArrayList<List<String>>();
    for (int[] st : sts)
    {
      List<String> w = new ArrayList<String>();
      for (Matcher m = WORD.matcher(text(body, st).replaceAll(TEXT_LITERAL, "''")); m.find(); )
        w.add(m.group().toLowerCase());
      words.add(w);
    }
    List<Integer> dos = new ArrayList<Integer>();
    for (int i = 0; i < sts.size() && o.type.matches("PROGRAM|FORMULA"); i++)
    {
      int line = body.substring(0, sts.get(i)[0]).split("\n", -1).length;
      String st = text(body, sts.get(i)).replaceAll(TEXT_LITERAL, "''");
      if (st.chars().filter(c -> c == '(').count() != st.chars().filter(c -> c == ')').count())
        errors.add("Line " + line + ": Unbalanced parentheses.");
      if (!o.type.equals("PROGRAM"))
        continue;
      List<String> w = words.get(i);
      int next = i + 1;
      while (next < sts.size() && words.get(next).isEmpty())
        next++;
      if (!w.isEmpty() && w.get(0).equals("if") && !w.contains("then")
          && !(next < sts.size() && words.get(next).get(0).equals("then")))
        errors.add("Line " + line + ": IF without THEN.");
      for (String x : w)
        if (x.equals("do"))
          dos.add(line);
        else if (x.equals("doend") && dos.isEmpty())
          errors.add("Line " + line + ": DOEND without DO.");
        else if (x.equals("doend"))
          dos.remove(dos.size() - 1);
    }
    for (int line : dos)
      errors.add("Line " + line + ": DO without DOEND.");
    return errors.isEmpty() ? ""
      : o.aw.substring(o.aw.indexOf('.') + 1) + "!" + o.name + " " + o.type + ":\n" + String.join("\n", errors);
  }

  /** "name to all" or "name to" conditions on obj(type) and obj(lockdfn) joined by and. */
  private boolean limit(String rest) throws SQLException
  {
    // Only LIMIT NAME TO ALL, or obj(type) and obj(lockdfn) EQ/NE tests joined by AND, are
    // accepted; other LIMIT forms return false and end in the unsupported-command error.
    Matcher m = Pattern.compile("(?is)name\\s+to\\s+(.*)").matcher(rest);
    if (!m.matches())
      return false;
    List<Matcher> conditions = new ArrayList<Matcher>();
    if (!m.group(1).trim().equalsIgnoreCase("all"))
      for (String c : m.group(1).trim().split("(?i)\\s+and\\s+"))
      {
        conditions.add(CONDITION.matcher(c.trim()));
        if (!conditions.get(conditions.size() - 1).matches())
          return false;
      }
    m_s.names = names(conditions);
    return true;
  }

  /** The names of the current workspace's objects that meet the conditions; DML-defined objects are unlocked. */
  private List<String> names(List<Matcher> conditions) throws SQLException
  {
    List<String> names = new ArrayList<String>();
    for (String aw : m_s.attached.subList(0, Math.min(1, m_s.attached.size())))
    {
      String[] k = aw.split("\\.");
      Map<String, String> types = new TreeMap<String, String>();
      for (Object[] r : Server.rows(m_conn, "SELECT OBJ_NAME, OBJ_TYPE FROM SYS.AW_OBJECTS WHERE OWNER = ? AND AW_NAME = ?", k[0], k[1]))
        types.put((String)r[0], (String)r[1]);
      for (Map.Entry<String, Obj> e : changes(aw).entrySet())
        if (e.getValue() == null)
          types.remove(e.getKey());
        else
          types.put(e.getKey(), e.getValue().type);
      for (Map.Entry<String, String> e : types.entrySet())
      {
        boolean ok = true;
        for (Matcher c : conditions)
        {
          String v = c.group(1).equalsIgnoreCase("type") ? e.getValue() : e.getValue().matches("PROGRAM|FORMULA") ? "NO" : "YES";
          ok &= v.equalsIgnoreCase(c.group(3).trim()) == c.group(2).equalsIgnoreCase("eq");
        }
        if (ok)
          names.add(e.getKey());
      }
    }
    return names;
  }
}
