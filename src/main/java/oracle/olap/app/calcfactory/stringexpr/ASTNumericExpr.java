/*
 * Passes through its first child's value unchanged, adding no numeric conversion.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTNumericExpr extends ExprNode {
  public ASTNumericExpr(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return getValue(0);
    }
}
