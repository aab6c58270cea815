package oracle.olap.awm.dataobject.olapi;

import java.util.List;

/**
 * A data object that acts on measures the user picks.
 */
public interface UIMeasureSelectionDO
{
    List<UMeasureDO> getTargetMeasures();

    void addTargetMeasure(UMeasureDO measureDO);

    void removeAllTargetMeasures();
}
