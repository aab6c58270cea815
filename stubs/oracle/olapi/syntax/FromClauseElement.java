// Stands in for the OLAP Java API (oracle.olapi): one source of a FROM clause.
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class FromClauseElement extends SyntaxObject {
  private final Query m_query;
  public FromClauseElement(Query query) { m_query = query; }
  public List<SyntaxObject> getChildren() { List<SyntaxObject> l = new ArrayList<SyntaxObject>(); l.add(m_query); return l; }
  public String toSyntax() { return m_query.toSyntax(); }
}
