/*
 * Strips space characters at both ends only; tabs and inner spaces stay.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTTrim extends ExprNode {
  public ASTTrim(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return getValue(0).replaceAll("^ +| +$", "");
    }
}
