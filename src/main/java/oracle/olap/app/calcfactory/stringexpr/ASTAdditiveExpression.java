/*
 * Evaluates a binary plus or minus node. When both child values are digit strings it returns their
 * integer sum or difference as text; otherwise it returns the left child's value.
 */
package oracle.olap.app.calcfactory.stringexpr;

/**
 *
 *
 *"-"? (<INTEGER_LITERAL> | <IDENTIFIER>)
 *("+"|"-") (<INTEGER_LITERAL> | <IDENTIFIER>)
 *
 */


public class ASTAdditiveExpression extends ExprNode {
  private boolean add;
  public ASTAdditiveExpression(int id) {
    super(id);
  }

  public ASTAdditiveExpression(StringExprParser p, int id) {
    super(p, id);
  }

    /**
     * If this is never called, add stays false and the node subtracts.
     */
    public void setAdd(boolean b)
    {
        this.add = b;
    }

  
    public String getValue()
    {
        if(jjtGetNumChildren() == 2)
        {
            String left = getValue(0);
            String right = getValue(1);
            // Only unsigned digit strings match, so a left value like -3 skips the arithmetic. For
            // example, left 9 and right 1 with add set gives 10.
            if(left.matches("[\\d]+"))
            {           
             int leftValue = Integer.parseInt(left); 
             
             if(right.matches("[\\d]+"))
             {
             
             int rightValue = Integer.parseInt(right); 
             if(add)
                 return new Integer(leftValue+rightValue).toString();
             else
                 return new Integer(leftValue-rightValue).toString();
            }
            else
            {
                //right will be string -- IDENTIFIER
                return new Integer(leftValue).toString();
            }
        }
        }
        return getValue(0);
    }
    
}
