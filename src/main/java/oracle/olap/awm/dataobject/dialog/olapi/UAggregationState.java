package oracle.olap.awm.dataobject.dialog.olapi;

import java.util.HashMap;
import java.util.Map;

import oracle.olap.awm.dataobject.olapi.UDimensionDO;

/**
 * The aggregation a viewer shows for each dimension: operator, weight measure and the level
 * aggregation starts from. The order the viewer passes is not kept: nothing reads it.
 */
public class UAggregationState
{
    private static class Entry
    {
        private final String m_operator;
        private final String m_basedOn;
        private final String m_aggFromLevel;

        Entry(String operator, String basedOn, String aggFromLevel)
        {
            m_operator = operator;
            m_basedOn = basedOn;
            m_aggFromLevel = aggFromLevel;
        }
    }

    private final Map<UDimensionDO, Entry> m_entries = new HashMap<UDimensionDO, Entry>();

    public void setOperator(UDimensionDO dimDO, String operator, String basedOn, int order, String aggFromLevel)
    {
        m_entries.put(dimDO, new Entry(operator, basedOn, aggFromLevel));
    }

    private Entry get(UDimensionDO dimDO)
    {
        Entry e = m_entries.get(dimDO);
        return e == null ? new Entry(null, null, null) : e;
    }

    public String getOperator(UDimensionDO dimDO)
    {
        return get(dimDO).m_operator;
    }

    public String getBasedon(UDimensionDO dimDO)
    {
        return get(dimDO).m_basedOn;
    }

    public String getAggFromLevel(UDimensionDO dimDO)
    {
        return get(dimDO).m_aggFromLevel;
    }
}
