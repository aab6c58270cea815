package oracle.olap.awm.preferences;

import java.util.EventObject;

/**
 * A change of preferences; type 1 is a change of the general options.
 */
public class PreferenceChangeEvent extends EventObject
{
    private final int m_type;

    public PreferenceChangeEvent(Object source, int type)
    {
        super(source);
        m_type = type;
    }

    public int getType()
    {
        return m_type;
    }
}
