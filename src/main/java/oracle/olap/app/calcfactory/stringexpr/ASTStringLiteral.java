/*
 * Leaf holding a string literal's text, which setText supplies; getValue returns it as stored.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTStringLiteral extends ExprNode {
  private String text; //the literal without its quotes

    public void setText(String text)
    {
        this.text = text;
    }

  public ASTStringLiteral(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return text;
    }
}
