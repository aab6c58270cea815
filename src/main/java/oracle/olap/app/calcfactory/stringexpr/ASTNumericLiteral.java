/*
 * Leaf holding a number's text as written; getValue returns it unparsed, null until setText runs.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTNumericLiteral extends ExprNode {
  private String text;

    public void setText(String text)
    {
        this.text = text;
    }

  public ASTNumericLiteral(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return text;
    }
}
