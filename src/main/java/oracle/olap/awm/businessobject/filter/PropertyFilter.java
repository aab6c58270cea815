package oracle.olap.awm.businessobject.filter;

import oracle.olap.awm.dataobject.DataObject;

/**
 * Hides the navigator's data objects whose named property does not match a value. Data objects
 * without that property are never hidden.
 */
public class PropertyFilter
{
    public static final int EQUALS = 1;
    public static final int STARTS_WITH = 2;
    public static final int CONTAINS = 3;

    private final String m_name;
    private final String m_value;
    private final int m_operator;

    public PropertyFilter(String name, String value, int operator)
    {
        m_name = name;
        m_value = value == null ? "" : value.toUpperCase();
        m_operator = operator;
    }

    public boolean accept(DataObject dataObject)
    {
        String property = dataObject == null ? null : dataObject.getProperty(m_name);
        if (property == null)
            return true;
        property = property.toUpperCase();
        switch (m_operator)
        {
        case EQUALS:
            return property.equals(m_value);
        case STARTS_WITH:
            return property.startsWith(m_value);
        default:
            return property.contains(m_value);
        }
    }
}
