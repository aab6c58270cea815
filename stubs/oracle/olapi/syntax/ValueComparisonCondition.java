// Stands in for the OLAP Java API (oracle.olapi): a comparison of two values (=, <>, <, >, <=, >=).
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Prints left, operator, right; the parent Condition gets no sub-conditions.
 */
public class ValueComparisonCondition extends Condition {
  private final TypedExpression m_lhs, m_rhs;

  public ValueComparisonCondition(TypedExpression lhs, String op, TypedExpression rhs) {
    super(op, new ArrayList<Condition>());
    m_lhs = lhs; m_rhs = rhs;
  }
  public TypedExpression getLhsArgument() { return m_lhs; }
  public TypedExpression getRhsArgument() { return m_rhs; }
  public List<SyntaxObject> getChildren() { return new ArrayList<SyntaxObject>(Arrays.asList(m_lhs, m_rhs)); }
  public String toSyntax() { return m_lhs.toSyntax() + " " + getOperator() + " " + m_rhs.toSyntax(); }
}
