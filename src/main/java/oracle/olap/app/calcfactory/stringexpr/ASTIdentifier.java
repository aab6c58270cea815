package oracle.olap.app.calcfactory.stringexpr;

/**
 * A node for an identifier, represented by a name String
 * and ParamValue.
 */

public class ASTIdentifier extends ExprNode {

    private String name; //name of identifier
    private ParamValue paramValue; //maps to ParamValue which is used to substitute parameters
                                   //with actual values
  public ASTIdentifier(int id) {
    super(id);
  }

  public ASTIdentifier(StringExprParser p, int id) {
    super(p, id);
  }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setParamValue(ParamValue paramValue)
    {
        this.paramValue = paramValue;
    }
    
    /**
     * One leading "{" and one trailing "}" are removed, so "{measure}" and "measure" look up the
     * same key. paramValue must be set first, since every lookup goes through it.
     */
    public String getValue()
    {
        String s = name;
        if(s.startsWith("{"))
        {
            s = s.substring(1, s.length());
        }
        if(s.endsWith("}"))
        {
            s = s.substring(0, s.length()-1);
        }

        return (s != null? paramValue.getValue(s) : s);
    }
    public String toString(){
        return "identifier: " + name;
    }
}
