package oracle.olap.awm.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Display values by key, e.g. language names by language code.
 */
public class Lookup
{
    private final Map<String, String> m_values = new LinkedHashMap<String, String>();

    public void put(String key, String value)
    {
        m_values.put(key, value);
    }

    /** The value for the key, or null when the key is unknown. */
    public String getValue(String key)
    {
        return m_values.get(key);
    }
}
