// Stands in for the OLAP Java API (oracle.olapi): a condition; this class joins conditions with AND or OR.
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class Condition extends TypedExpression {
  private final String m_op;
  private final List<Condition> m_args;

  public Condition(String op, List<Condition> args) { m_op = op; m_args = new ArrayList<Condition>(args); }
  public String getOperator() { return m_op; }
  public List<SyntaxObject> getChildren() { return new ArrayList<SyntaxObject>(m_args); }

  public String toSyntax() {
    StringBuilder b = new StringBuilder();
    for (Condition c : m_args) {
      boolean paren = c.getClass() == Condition.class && !c.m_op.equals(m_op);
      b.append(b.length() > 0 ? " " + m_op + " " : "").append(paren ? "(" + c.toSyntax() + ")" : c.toSyntax());
    }
    return b.toString();
  }
}
