/*
 * Replaces every literal occurrence of the second operand by the third; no regex.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTReplace extends ExprNode {
  public ASTReplace(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return getValue(0).replace(getValue(1), getValue(2));
    }
}
