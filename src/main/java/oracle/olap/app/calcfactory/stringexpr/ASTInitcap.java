package oracle.olap.app.calcfactory.stringexpr;

public class ASTInitcap extends ExprNode {
  public ASTInitcap(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        // first letter of each word upper case, the others lower case
        StringBuilder s = new StringBuilder(getValue(0).toLowerCase());
        for(int i = 0; i < s.length(); i++)
            if(i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)))
                s.setCharAt(i, Character.toUpperCase(s.charAt(i)));
        return s.toString();
    }
}
