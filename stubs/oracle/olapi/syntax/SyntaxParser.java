// Stands in for the OLAP Java API (oracle.olapi): reads the text that SyntaxObject.toSyntax prints;
// an expression with a qualifier such as X[TIME='2024'] is kept as text, like other expressions,
// with the column references in it as its children.
package oracle.olapi.syntax;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;

/**
 * Tokenizes the text, then parses OR over AND over comparisons. Any other operand spans up to a
 * comma, closing parenthesis, AND, OR or comparison operator, and becomes a literal, a column, one
 * of the known calls (OLAP_DML_EXPRESSION, SOLVE, FROM, CASE, AGGREGATE) or a TextExpression.
 * m_pos and m_end bound the token range being parsed, and sub saves and restores them around each
 * nested range.
 */
final class SyntaxParser {
  private static final List<String> CMP = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=");
  private final String m_src;
  private final MdmMetadataProvider m_mp;
  private final String m_schema;
  private final boolean m_check;
  private final List<String[]> m_toks = new ArrayList<String[]>(); // kind, value, start, end
  private int m_pos, m_end;

  private final UnaryOperator<String> m_ids;

  SyntaxParser(String src, MdmMetadataProvider mp, String schema, boolean check, UnaryOperator<String> ids) {
    m_src = src; m_mp = mp; m_schema = schema; m_check = check; m_ids = ids;
  }

  private Query query(String schema, String table) {
    if (m_ids == null || schema == null) return new Query(schema, table);
    String n = m_ids.apply(schema + "." + table);
    return new Query(n.substring(0, n.indexOf('.')), n.substring(n.indexOf('.') + 1));
  }

  SyntaxObject parse() {
    if (m_src == null || m_src.trim().length() == 0) throw error("empty syntax");
    tokenize();
    return sub(0, m_toks.size());
  }

  private IllegalArgumentException error(String why) {
    return new IllegalArgumentException("Cannot parse \"" + m_src + "\": " + why);
  }

  private void tokenize() {
    String s = m_src;
    for (int i = 0; i < s.length(); ) {
      char c = s.charAt(i);
      int j = i + 1;
      String kind, val;
      if (Character.isWhitespace(c)) { i++; continue; }
      if (Character.isLetter(c) || c == '_') {
        while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || "_$#".indexOf(s.charAt(j)) >= 0)) j++;
        kind = "I"; val = s.substring(i, j).toUpperCase();
      } else if (Character.isDigit(c) || (c == '.' && j < s.length() && Character.isDigit(s.charAt(j)))) {
        while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) j++;
        kind = "N"; val = s.substring(i, j);
      } else if (c == '\'' || c == '"') {
        StringBuilder b = new StringBuilder();
        for (;; j++) {
          if (j >= s.length()) throw error("unterminated quote");
          if (s.charAt(j) == c) { if (j + 1 < s.length() && s.charAt(j + 1) == c) j++; else break; }
          b.append(s.charAt(j));
        }
        j++;
        kind = c == '"' ? "Q" : "S"; val = b.toString();
      } else {
        String two = j < s.length() ? s.substring(i, j + 1) : "";
        if (CMP.contains(two) || two.equals("||")) j++;
        kind = "O"; val = s.substring(i, j);
        if ("()=<>!,.+-*/|;[]".indexOf(c) < 0) throw error("unexpected character " + c);
      }
      m_toks.add(new String[] {kind, val, "" + i, "" + j});
      i = j;
    }
  }

  private boolean is(int i, String v) { return i < m_end && m_toks.get(i)[0].equals("O") && m_toks.get(i)[1].equals(v); }
  private boolean kw(int i, String v) { return i < m_end && m_toks.get(i)[0].equals("I") && m_toks.get(i)[1].equals(v); }
  private boolean name(int i) { return i < m_end && "IQ".contains(m_toks.get(i)[0]); }
  private boolean stop(int i) {
    return i >= m_end || is(i, ",") || is(i, ")") || kw(i, "AND") || kw(i, "OR")
        || (m_toks.get(i)[0].equals("O") && CMP.contains(m_toks.get(i)[1]));
  }

  private SyntaxObject sub(int s, int e) {
    int pos = m_pos, end = m_end;
    m_pos = s; m_end = e;
    if (s >= e) throw error("missing operand");
    SyntaxObject o = logical("OR");
    if (m_pos != m_end) throw error("unexpected " + m_toks.get(m_pos)[1]);
    m_pos = pos; m_end = end;
    return o;
  }

  private SyntaxObject logical(String op) {
    List<SyntaxObject> l = new ArrayList<SyntaxObject>();
    l.add(op.equals("OR") ? logical("AND") : comparison());
    while (kw(m_pos, op)) { m_pos++; l.add(op.equals("OR") ? logical("AND") : comparison()); }
    if (l.size() == 1) return l.get(0);
    List<Condition> c = new ArrayList<Condition>();
    for (SyntaxObject o : l) {
      if (!(o instanceof Condition)) throw error(op + " needs conditions");
      c.add((Condition) o);
    }
    return new Condition(op, c);
  }

  private SyntaxObject comparison() {
    SyntaxObject l = primary();
    if (m_pos < m_end && m_toks.get(m_pos)[0].equals("O") && CMP.contains(m_toks.get(m_pos)[1])) {
      String op = m_toks.get(m_pos++)[1];
      SyntaxObject r = primary();
      if (!(l instanceof TypedExpression) || !(r instanceof TypedExpression)) throw error("bad comparison");
      return new ValueComparisonCondition((TypedExpression) l, op, (TypedExpression) r);
    }
    return l;
  }

  private int close(int open) {
    for (int i = open, d = 0; i < m_end; i++) {
      if (is(i, "(") || is(i, "[")) d++;
      if ((is(i, ")") || is(i, "]")) && --d == 0) return i;
    }
    throw error("missing )");
  }

  private SyntaxObject primary() {
    if (is(m_pos, "(")) {
      int c = close(m_pos);
      if (stop(c + 1)) {
        SyntaxObject o = sub(m_pos + 1, c);
        m_pos = c + 1;
        return o;
      }
    }
    int s = m_pos;
    while (!stop(m_pos)) m_pos = is(m_pos, "(") || is(m_pos, "[") ? close(m_pos) + 1 : m_pos + 1;
    if (m_pos == s) throw error(m_pos < m_end ? "unexpected " + m_toks.get(m_pos)[1] : "missing operand");
    return atom(s, m_pos);
  }

  private SyntaxObject atom(int s, int e) {
    String[] t = m_toks.get(s);
    if (e == s + 1 && t[0].equals("S")) return new StringExpression(t[1]);
    if (e == s + 1 && t[0].equals("N")) return new LiteralExpression(t[1]);
    List<String> path = path(s, e);
    if (path != null && path.size() >= 2 && path.size() <= 3) {
      ColumnExpression c = column(path);
      if (m_check) check(c.getQuery(), c.getColumnName());
      return c;
    }
    if (t[0].equals("I") && is(s + 1, "(") && close(s + 1) == e - 1) {
      List<int[]> a = args(s + 1, e - 1);
      if (t[1].equals("OLAP_DML_EXPRESSION") && a.size() == 2 && m_toks.get(a.get(0)[0])[0].equals("S"))
        return new OLAPDMLExpression(m_toks.get(a.get(0)[0])[1], new SQLDataType(text(a.get(1)[0], a.get(1)[1])));
      if (t[1].equals("SOLVE")) {
        List<ConsistentSolveCommand> l = new ArrayList<ConsistentSolveCommand>();
        for (int[] r : a) l.add((ConsistentSolveCommand) sub(r[0], r[1]));
        return new ConsistentSolveSpecification(l);
      }
      if (t[1].equals("FROM")) {
        List<FromClauseElement> l = new ArrayList<FromClauseElement>();
        for (int[] r : a) {
          List<String> p = path(r[0], r[1]);
          l.add(new FromClauseElement(p.size() == 2 ? query(p.get(0), p.get(1)) : query(m_schema, p.get(0))));
        }
        return new FromClause(l);
      }
      if (t[1].equals("CASE") && a.size() == 2) return new AggregationCase((Condition) sub(a.get(0)[0], a.get(0)[1]), text(a.get(1)[0], a.get(1)[1]));
      if (t[1].equals("AGGREGATE") && a.size() == 10) return aggregate(a);
    }
    String last = m_toks.get(e - 1)[1];
    if (m_toks.get(e - 1)[0].equals("O") && !last.equals(")") && !last.equals("]")) throw error("dangling " + last);
    if (t[0].equals("O") && !t[1].equals("(") && !t[1].equals("-")) throw error("unexpected " + t[1]);
    List<SyntaxObject> columns = new ArrayList<SyntaxObject>();
    for (int i = s, j; i < e; i = j) {
      for (j = i + 1; is(j, ".") && name(j + 1); ) j += 2;
      List<String> p = path(i, j);
      if (p != null && p.size() >= 2 && p.size() <= 3 && !is(j, "(")) columns.add(column(p));
    }
    return new TextExpression(text(s, e), columns);
  }

  /** SCHEMA.TABLE.COLUMN, or TABLE.COLUMN in the default schema. */
  private ColumnExpression column(List<String> path) {
    Query q = path.size() == 3 ? query(path.get(0), path.get(1)) : query(m_schema, path.get(0));
    return new ColumnExpression(q, path.get(path.size() - 1));
  }

  private AggregationCommand aggregate(List<int[]> a) {
    List<String> p = path(a.get(1)[0], a.get(1)[1]);
    String id = p.size() == 1 && m_schema != null ? m_schema + "." + p.get(0) : String.join(".", p);
    if (m_ids != null) id = m_ids.apply(id);
    Object d = m_mp == null ? null : m_mp.getMetadataObject(id);
    if (!(d instanceof MdmPrimaryDimension)) throw error("no dimension " + id);
    MdmPrimaryDimension dim = (MdmPrimaryDimension) d;
    List<MdmHierarchy> hiers = new ArrayList<MdmHierarchy>();
    for (int i = a.get(2)[0] + 1; i < a.get(2)[1] - 1; i += 2)
      for (MdmHierarchy h : dim.getHierarchies()) if (h.getName().equals(m_toks.get(i)[1])) hiers.add(h);
    boolean[] f = new boolean[4];
    for (int i = 0; i < 4; i++) f[i] = kw(a.get(3 + i)[0], "TRUE");
    Condition where = kw(a.get(7)[0], "NULL") ? null : (Condition) sub(a.get(7)[0] + 2, a.get(7)[1] - 1);
    FunctionArgument[] args = null;
    if (!kw(a.get(8)[0], "NULL")) {
      List<FunctionArgument> l = new ArrayList<FunctionArgument>();
      for (int[] r : args(a.get(8)[0] + 1, a.get(8)[1])) l.add(new FunctionArgument((Expression) sub(r[0], r[1])));
      args = l.toArray(new FunctionArgument[0]);
    }
    AggregationCase[] cases = null;
    if (!kw(a.get(9)[0], "NULL")) {
      List<AggregationCase> l = new ArrayList<AggregationCase>();
      for (int[] r : args(a.get(9)[0] + 1, a.get(9)[1])) l.add((AggregationCase) sub(r[0], r[1]));
      cases = l.toArray(new AggregationCase[0]);
    }
    return new AggregationCommand(m_toks.get(a.get(0)[0])[1], args, cases, dim, hiers.toArray(new MdmHierarchy[0]),
                                  f[0], f[1], f[2], f[3], where);
  }

  /** Argument ranges between the parenthesis at open and its match. */
  private List<int[]> args(int open, int e) {
    List<int[]> l = new ArrayList<int[]>();
    int s = open + 1, close = close(open);
    for (int i = s; i <= close; i++) {
      if (is(i, "(")) i = close(i);
      else if (i == close || is(i, ",")) {
        if (i > s) l.add(new int[] {s, i});
        s = i + 1;
      }
    }
    return l;
  }

  /** The names of NAME.NAME... spanning s..e, or null. */
  private List<String> path(int s, int e) {
    List<String> l = new ArrayList<String>();
    for (int i = s; i < e; i += 2) {
      if (!name(i) || (i + 1 < e && !is(i + 1, "."))) return null;
      l.add(m_toks.get(i)[1]);
    }
    return (e - s) % 2 == 1 ? l : null;
  }

  private String text(int s, int e) {
    return m_src.substring(Integer.parseInt(m_toks.get(s)[2]), Integer.parseInt(m_toks.get(e - 1)[3])).trim();
  }

  private void check(Query q, String col) {
    if (m_mp.getMetadataObject(q.getName()) != null) return;
    try (Statement st = m_mp.getConnection().createStatement();
         ResultSet rs = st.executeQuery("SELECT * FROM " + q.toSyntax() + " WHERE 1=0")) {
      ResultSetMetaData md = rs.getMetaData();
      for (int i = 1; i <= md.getColumnCount(); i++) if (md.getColumnName(i).equals(col)) return;
    } catch (Exception e) {
      throw error(e.getMessage());
    }
    throw error("no column " + col + " in " + q.getName());
  }
}
