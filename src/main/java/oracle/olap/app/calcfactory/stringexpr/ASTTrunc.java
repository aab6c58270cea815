/*
 * Parses the operand as a double and drops the fraction toward zero: "-2.7" gives "-2".
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTTrunc extends ExprNode {
  public ASTTrunc(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return Long.toString((long) Double.parseDouble(getValue(0)));
    }
}
