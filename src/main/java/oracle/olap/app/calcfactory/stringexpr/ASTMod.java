/*
 * Integer remainder with Java's sign rule, following the dividend: -7 and 3 give "-1"; divisor 0
 * throws ArithmeticException.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTMod extends ExprNode {
  public ASTMod(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return Integer.toString(Integer.parseInt(getValue(0)) % Integer.parseInt(getValue(1)));
    }
}
