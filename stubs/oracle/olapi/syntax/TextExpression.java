// Stands in for the OLAP Java API (oracle.olapi): any other expression, kept as its text,
// with the column expressions in it as its children.
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class TextExpression extends TypedExpression {
  private final String m_text;
  private final List<SyntaxObject> m_columns;
  public TextExpression(String text) { this(text, new ArrayList<SyntaxObject>()); }
  public TextExpression(String text, List<SyntaxObject> columns) { m_text = text; m_columns = columns; }
  public String toSyntax() { return m_text; }
  public List<SyntaxObject> getChildren() { return new ArrayList<SyntaxObject>(m_columns); }
}
