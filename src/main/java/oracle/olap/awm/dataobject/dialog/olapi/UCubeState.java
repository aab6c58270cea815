package oracle.olap.awm.dataobject.dialog.olapi;

import java.util.List;

import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.dataobject.olapi.UHierarchyLevelDO;

/**
 * A cube as its viewer's pages now show it; the cube data object creates or updates the cube from
 * it and compares it with the stored cube.
 */
public interface UCubeState
{
    List<UDimensionPreSummarizationDO> getDimensionDOs();

    UAggregationState getAggregationState();

    boolean isPartitioned();

    UHierarchyLevelDO getPartitionedHierarchyLevel();

    boolean isCompressed();

    boolean isMVOn();

    boolean isFastRefresh();

    boolean isDefaultMeasureDerived();

    /** The default measure's name, or null for none. */
    String getDefaultMeasureName();

    String getDefaultDataType();
}
