package oracle.olap.awm.dataobject.olapi;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;

/**
 * A level as it sits in one level hierarchy, e.g. the level a cube is partitioned at.
 */
public class UHierarchyLevelDO extends UModelDO
{
    public UHierarchyLevelDO(WorkspaceDO workspaceDO, MdmHierarchyLevel level)
    {
        super(workspaceDO, level);
    }

    public MdmHierarchyLevel getHierarchyLevel()
    {
        return (MdmHierarchyLevel)getMetadataObject();
    }

    /** HIERARCHY: LEVEL */
    public String toString()
    {
        return getHierarchyLevel().getHierarchy().getName() + ": " + getName();
    }
}
