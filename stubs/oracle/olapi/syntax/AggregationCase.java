// Stands in for the OLAP Java API (oracle.olapi): an aggregation function used where a condition holds.
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class AggregationCase extends SyntaxObject {
  private final Condition m_when;
  private final String m_function;
  public AggregationCase(Condition when, String function) { m_when = when; m_function = function.toUpperCase(); }
  public List<SyntaxObject> getChildren() { List<SyntaxObject> l = new ArrayList<SyntaxObject>(); l.add(m_when); return l; }
  public String toSyntax() { return "CASE(" + m_when.toSyntax() + ", " + m_function + ")"; }
}
