// Stands in for the OLAP Java API (oracle.olapi): a number literal (StringExpression for text).
package oracle.olapi.syntax;

public class LiteralExpression extends TypedExpression {
  private final String m_value;
  public LiteralExpression(String value) { m_value = value; }
  public String getValue() { return m_value; }
  public String toSyntax() { return m_value; }
}
