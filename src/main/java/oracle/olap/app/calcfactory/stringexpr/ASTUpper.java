/*
 * Upper-cases its operand using the JVM's default locale.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTUpper extends ExprNode {
  public ASTUpper(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return getValue(0).toUpperCase();
    }
}
