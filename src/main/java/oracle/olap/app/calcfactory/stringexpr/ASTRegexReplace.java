/*
 * First operand with every match of the regex in the second replaced by the third; $n in it
 * inserts groups.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTRegexReplace extends ExprNode {
  public ASTRegexReplace(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        return getValue(0).replaceAll(getValue(1), getValue(2));
    }
}
