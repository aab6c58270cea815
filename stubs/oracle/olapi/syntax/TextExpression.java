// Stands in for the OLAP Java API (oracle.olapi): any other expression, kept as its text.
package oracle.olapi.syntax;

public class TextExpression extends TypedExpression {
  private final String m_text;
  public TextExpression(String text) { m_text = text; }
  public String toSyntax() { return m_text; }
}
