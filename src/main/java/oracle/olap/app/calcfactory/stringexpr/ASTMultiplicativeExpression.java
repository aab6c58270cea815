/*
 * Multiplies or divides its two operands as floats, as setMultiply chooses, and prints a whole
 * result without a fraction: 6 times 2 gives "12", 7 divided by 2 gives "3.5".
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTMultiplicativeExpression extends ExprNode {
  private boolean multiply; //false: divide

    public void setMultiply(boolean b)
    {
        this.multiply = b;
    }

  public ASTMultiplicativeExpression(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        float r = multiply ? Float.parseFloat(getValue(0)) * Float.parseFloat(getValue(1))
                           : Float.parseFloat(getValue(0)) / Float.parseFloat(getValue(1));
        return r == (int) r ? Integer.toString((int) r) : Float.toString(r);
    }
}
