package oracle.olap.app.calcfactory.stringexpr;

/**
 * Base of the parse tree nodes: each node computes its own value as a String.
 */
public abstract class ExprNode extends SimpleNode {
  public ExprNode(int id) {
    super(id);
  }

  public ExprNode(StringExprParser p, int id) {
    super(p, id);
  }

  public abstract String getValue();

  public String getValue(int child)
  {
    return ((ExprNode) jjtGetChild(child)).getValue();
  }
}
