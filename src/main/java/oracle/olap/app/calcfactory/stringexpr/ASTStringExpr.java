/*
 * Passes through its first child's value unchanged, adding no conversion.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTStringExpr extends ExprNode {
  public ASTStringExpr(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return getValue(0);
    }
}
