/*
 * Joins the values of all its children in order; a node without children yields the empty string.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTConcatStringElement extends ExprNode {
  public ASTConcatStringElement(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        StringBuilder s = new StringBuilder();
        for(int i = 0; i < jjtGetNumChildren(); i++)
            s.append(getValue(i));
        return s.toString();
    }
}
