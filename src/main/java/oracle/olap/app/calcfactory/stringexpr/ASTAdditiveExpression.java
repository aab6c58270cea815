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

    public void setAdd(boolean b)
    {
        this.add = b;
    }

  
    /**
     * Arithmetic happens only when both children are all digits: "10" and "3" give "13", or "7"
     * when add is false. A digit run past int range, such as "3000000000", makes parseInt throw
     * NumberFormatException.
     */
    public String getValue()
    {
        if(jjtGetNumChildren() == 2)
        {
            String element = getValue(0);
            String element2 = getValue(1);
            if(element.matches("[\\d]+"))
            {           
             int e = Integer.parseInt(element); 
             
             if(element2.matches("[\\d]+"))
             {
             
             int e2 = Integer.parseInt(element2); 
             if(add)
                 return new Integer(e+e2).toString();
             else
                 return new Integer(e-e2).toString();
            }
            else
            {
                //e2 will be string -- IDENTIFIER
                return new Integer(e).toString();
            }
        }
        }
        return getValue(0);
    }
    
}
