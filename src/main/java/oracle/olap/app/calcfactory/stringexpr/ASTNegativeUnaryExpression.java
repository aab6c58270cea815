/*
 * Toggles a leading minus on the text without parsing it: "5" gives "-5", "-5" gives "5".
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTNegativeUnaryExpression extends ExprNode {
  public ASTNegativeUnaryExpression(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        String v = getValue(0);
        return v.startsWith("-") ? v.substring(1) : "-" + v;
    }
}
