// Stands in for the OLAP Java API (oracle.olapi): an argument of an aggregation function (e.g. a weight).
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class FunctionArgument extends SyntaxObject {
  private final Expression m_expr;
  public FunctionArgument(Expression expr) { m_expr = expr; }
  public List<SyntaxObject> getChildren() { List<SyntaxObject> l = new ArrayList<SyntaxObject>(); l.add(m_expr); return l; }
  public String toSyntax() { return m_expr.toSyntax(); }
}
