/*
 * Strips trailing space characters only; tabs and other whitespace stay.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTRTrim extends ExprNode {
  public ASTRTrim(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return getValue(0).replaceAll(" +$", "");
    }
}
