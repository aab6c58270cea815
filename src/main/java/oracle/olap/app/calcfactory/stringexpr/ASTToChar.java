/*
 * Returns its first child's value unchanged, since every value is already text.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTToChar extends ExprNode {
  public ASTToChar(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return getValue(0);
    }
}
