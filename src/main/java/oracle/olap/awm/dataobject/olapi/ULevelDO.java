/*
 * Wraps one level of a dimension: checks whether the dimension's level hierarchies use it and
 * whether another level shares its name, and creates or deletes it. Deletion first clears
 * references to the level in the dimension's cubes and hierarchies, then removes the level, then
 * commits through the base class.
 */
package oracle.olap.awm.dataobject.olapi;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.mapping.CubeDimensionalityMap;
import oracle.olapi.metadata.mapping.CubeMap;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDimensionLevel;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmLevelHierarchy;

/**
 * A level of a dimension.
 */
public class ULevelDO extends UModelDO
{
    private final UDimensionDO m_dimensionDO;

    public ULevelDO(WorkspaceDO workspaceDO, UDimensionDO dimensionDO, MdmDimensionLevel level)
    {
        super(workspaceDO, level);
        m_dimensionDO = dimensionDO;
    }

    public UDimensionDO getDimensionDO()
    {
        return m_dimensionDO;
    }

    public MdmDimensionLevel getLevel()
    {
        return (MdmDimensionLevel)getMetadataObject();
    }

    /**
     * Only level hierarchies have hierarchy levels to check; a hierarchy level matches when it
     * wraps this very level object, compared by identity.
     */
    public boolean isReferencedInHierarchy()
    {
        for (MdmHierarchy h : m_dimensionDO.getDimension().getHierarchies())
            if (h instanceof MdmLevelHierarchy)
                for (MdmHierarchyLevel hl : ((MdmLevelHierarchy)h).getHierarchyLevels())
                    if (hl.getDimensionLevel() == getLevel())
                        return true;
        return false;
    }

    public boolean isDuplicate()
    {
        // The base check skips this level itself and ignores case, so a level named SALES clashes
        // with another named Sales.
        return isDuplicate(m_dimensionDO.getDimension().getDimensionLevels());
    }

    public void create(Connection connection) throws Exception
    {
        // The metadata object must be set before the base create, which writes the labels onto it;
        // an existing level of this name is reused.
        setMetadataObject(m_dimensionDO.getDimension().findOrCreateDimensionLevel(getName()));
        super.create(connection);
    }

    /**
     * Removes the level with its places in hierarchies, the cube mappings at it (turning off those
     * cubes' materialized views) and the partitions at it.
     */
    public void delete(Connection connection) throws SQLException
    {
        MdmDimensionLevel level = getLevel();
        for (MdmCube cube : m_dimensionDO.getCubes())
        {
            for (CubeMap map : cube.getCubeMaps())
                for (CubeDimensionalityMap dimMap : map.getDimensionalityMaps())
                    if (dimMap.getMappedDimension() == level || dimMap.getMappedDimension() instanceof MdmHierarchyLevel
                        && ((MdmHierarchyLevel)dimMap.getMappedDimension()).getDimensionLevel() == level)
                    {
                        // A map matches when it points at the level or at a hierarchy level built
                        // on it; it is left unmapped, and an AW-organized cube gets the
                        // materialized view option NONE.
                        dimMap.setMappedDimension(null);
                        if (cube.getOrganization() instanceof AWCubeOrganization)
                            ((AWCubeOrganization)cube.getOrganization()).setMVOption("NONE");
                    }
            // A cube partitioned at this level is left with no partition level.
            if (cube.getOrganization() instanceof AWCubeOrganization
                && ((AWCubeOrganization)cube.getOrganization()).getPartitionLevel() != null
                && ((AWCubeOrganization)cube.getOrganization()).getPartitionLevel().getDimensionLevel() == level)
                ((AWCubeOrganization)cube.getOrganization()).setPartitionLevel(null);
        }
        for (MdmHierarchy h : m_dimensionDO.getDimension().getHierarchies())
            if (h instanceof MdmLevelHierarchy)
                for (MdmHierarchyLevel hl : ((MdmLevelHierarchy)h).getHierarchyLevels())
                    if (hl.getDimensionLevel() == level)
                        ((MdmLevelHierarchy)h).removeHierarchyLevel(hl);
        // Removed only after cubes and hierarchies stop pointing at it; super.delete then commits
        // these changes together.
        m_dimensionDO.getDimension().removeDimensionLevel(level);
        super.delete(connection);
    }
}
