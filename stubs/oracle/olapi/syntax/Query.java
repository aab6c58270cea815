// Stands in for the OLAP Java API (oracle.olapi): a source table, view or OLAP object named in a mapping.
package oracle.olapi.syntax;

public class Query extends SyntaxObject {
  private final String m_schema, m_table;

  public Query(String schema, String table) { m_schema = schema; m_table = table; }

  /** SCHEMA.TABLE, or TABLE when no schema is known; the same as the ID of an OLAP object. */
  public String getName() { return m_schema == null ? m_table : m_schema + "." + m_table; }
  public String toSyntax() { return (m_schema == null ? "" : ident(m_schema) + ".") + ident(m_table); }
}
