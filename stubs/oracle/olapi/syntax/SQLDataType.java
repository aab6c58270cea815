// Stands in for the OLAP Java API (oracle.olapi): a SQL data type such as NUMBER or VARCHAR2(30).
package oracle.olapi.syntax;

public class SQLDataType extends SyntaxObject {
  private final String m_text;
  public SQLDataType(String text) { m_text = text.trim().toUpperCase(); }
  public String getSQLText() { return m_text; }
  public String toSyntax() { return m_text; }
}
