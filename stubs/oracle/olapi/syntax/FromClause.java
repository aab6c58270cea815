// Stands in for the OLAP Java API (oracle.olapi): the sources of a cube map joined in one FROM clause.
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class FromClause extends SyntaxObject {
  private final List<FromClauseElement> m_elements;
  public FromClause(List<FromClauseElement> elements) { m_elements = new ArrayList<FromClauseElement>(elements); }
  public List<SyntaxObject> getChildren() { return new ArrayList<SyntaxObject>(m_elements); }
  public String toSyntax() { return "FROM(" + join(m_elements) + ")"; }
}
