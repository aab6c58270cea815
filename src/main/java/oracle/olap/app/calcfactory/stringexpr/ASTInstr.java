/*
 * Gives the 1-based position of the second operand in the first, or "0" when absent; "Sales" and
 * "l" give "3".
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTInstr extends ExprNode {
  public ASTInstr(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return Integer.toString(getValue(0).indexOf(getValue(1)) + 1);
    }
}
