package oracle.olap.awm.dataobject.olapi;

import java.util.List;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mapping.HierarchyLevelMap;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;

/**
 * A level within a level hierarchy. Its member key and attributes are those of the dimension
 * level; its parent key column (the hierarchy level map's) names each member's parent.
 */
public class UHierarchyLevelMapDO extends UModelMapDO
{
    private final ULevelMapDO m_levelDO;

    public UHierarchyLevelMapDO(WorkspaceDO workspaceDO, UHierarchyMapDO parentDO, MdmHierarchyLevel level, ULevelMapDO levelDO)
    {
        super(workspaceDO, parentDO, level);
        m_levelDO = levelDO;
        HierarchyLevelMap map = level.getHierarchyLevelMap();
        if (map != null && map.getParentKeyExpression() != null)
        {
            UModelMapDO parent = new UModelMapDO(workspaceDO, this, ResourceUtils.getString("MODELER.MAPPING.PARENT"));
            parent.setColumn(map.getParentKeyExpression().toSyntax());
            addDimensionParentMap(parent);
        }
    }

    public MdmHierarchyLevel getHierarchyLevel()
    {
        return (MdmHierarchyLevel)getMetadataObject();
    }

    public String getLevelName()
    {
        return getHierarchyLevel().getName();
    }

    public ULevelMapDO getLevelDO()
    {
        return m_levelDO;
    }

    public List<UModelMapDO> getDimensionMaps()
    {
        return m_levelDO.getDimensionMaps();
    }

    public List<UAttributeProjectionMapDO> getAttributeProjectionDOs()
    {
        return m_levelDO.getAttributeProjectionDOs();
    }

    /** True when an attribute takes its values through a lookup column. */
    public boolean isAttributeProjectionsLookupMapped()
    {
        for (UAttributeProjectionMapDO p : getAttributeProjectionDOs())
            if (p.getLookupMapDO().getColumns().size() > 0)
                return true;
        return false;
    }

    /** Writes the level's key and parent key to the hierarchy level map, or removes it without a key. */
    void writeMaps()
    {
        String key = UDimensionMapDO.ColumnOf(getDimensionMaps());
        String parent = UDimensionMapDO.ColumnOf(getDimensionParentMaps());
        if (key.length() == 0)
            getHierarchyLevel().removeHierarchyLevelMap();
        else
        {
            HierarchyLevelMap map = getHierarchyLevel().findOrCreateHierarchyLevelMap();
            m_levelDO.getDimensionDO().writeMap(map, key, null);
            map.setParentKeyExpression(parent.length() == 0 ? null : getExpression(parent));
        }
    }
}
