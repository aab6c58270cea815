/*
 * Gives the operand's length in UTF-16 chars as decimal text; "Q1" gives "2".
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTLength extends ExprNode {
  public ASTLength(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return Integer.toString(getValue(0).length());
    }
}
