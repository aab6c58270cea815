/*
 * Substring of the first operand from a start position, with an optional length as the third
 * operand.
 */
package oracle.olap.app.calcfactory.stringexpr;

public class ASTSubstr extends ExprNode {
  public ASTSubstr(StringExprParser p, int id) {
    super(p, id);
  }

    public String getValue()
    {
        // 1-based start; 0 counts as 1, a negative one counts from the end
        String s = getValue(0);
        int start = Integer.parseInt(getValue(1));
        // For "Quarter": start 1 and length 3 give "Qua", start -3 gives "ter", start -10 gives
        // "", and a negative length gives "".
        start = start < 0 ? s.length() + start : Math.max(start - 1, 0);
        if(start < 0 || start >= s.length())
            return "";
        int end = jjtGetNumChildren() < 3 ? s.length()
                  : Math.min(s.length(), start + Math.max(Integer.parseInt(getValue(2)), 0));
        return s.substring(start, end);
    }
}
