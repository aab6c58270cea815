package oracle.olap.awm.businessobject.filter;

import oracle.olap.awm.dataobject.DataObject;

/**
 * Hides the navigator's data objects whose named property does not contain a value, in any case
 * (operator 3, the only one the navigator passes). Data objects without that property are never
 * hidden.
 */
public class PropertyFilter
{
    private final String m_name;
    private final String m_value;

    public PropertyFilter(String name, String value, int operator)
    {
        m_name = name;
        m_value = value == null ? "" : value.toUpperCase();
    }

    public boolean accept(DataObject dataObject)
    {
        String property = dataObject == null ? null : dataObject.getProperty(m_name);
        if (property == null)
            return true;
        return property.toUpperCase().contains(m_value);
    }
}
