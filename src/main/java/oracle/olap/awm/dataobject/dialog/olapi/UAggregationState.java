package oracle.olap.awm.dataobject.dialog.olapi;

import java.util.HashMap;
import java.util.Map;

import oracle.olap.awm.dataobject.olapi.UDimensionDO;

/**
 * The aggregation a viewer shows for each dimension: operator, weight measure, order and the
 * level aggregation starts from.
 */
public class UAggregationState
{
    private record Entry(String operator, String basedOn, int order, String aggFromLevel) {}

    private final Map<UDimensionDO, Entry> m_entries = new HashMap<UDimensionDO, Entry>();

    public void setOperator(UDimensionDO dimDO, String operator, String basedOn, int order, String aggFromLevel)
    {
        m_entries.put(dimDO, new Entry(operator, basedOn, order, aggFromLevel));
    }

    private Entry get(UDimensionDO dimDO)
    {
        Entry e = m_entries.get(dimDO);
        return e == null ? new Entry(null, null, -1, null) : e;
    }

    public String getOperator(UDimensionDO dimDO)
    {
        return get(dimDO).operator();
    }

    public String getBasedon(UDimensionDO dimDO)
    {
        return get(dimDO).basedOn();
    }

    public String getAggFromLevel(UDimensionDO dimDO)
    {
        return get(dimDO).aggFromLevel();
    }
}
