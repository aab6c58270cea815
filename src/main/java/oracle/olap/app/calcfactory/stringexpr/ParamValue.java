package oracle.olap.app.calcfactory.stringexpr;

/**
 * Gives the value of a {name} identifier of an expression.
 */
public interface ParamValue {
    public String getValue(String key);
}
