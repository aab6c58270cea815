package oracle.olap.app.calcfactory.stringexpr;

/*
 * Represents a parameter value for the Parser
 */
class MyParamValue implements ParamValue {
    /**
     * MEASURE, in any case, maps to UNITS; every other key comes back unchanged.
     */
    public String getValue(String key)
    {
        //assume key = {measure} for test
        if(key.equalsIgnoreCase("MEASURE"))
        {
            return "UNITS";
        }
        return key;
     }

}
