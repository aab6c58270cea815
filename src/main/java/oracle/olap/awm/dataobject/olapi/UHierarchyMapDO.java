/*
 * Holds one hierarchy's mappings for the dimension mapping page and writes them back. For a level
 * hierarchy the constructor builds a UHierarchyLevelMapDO per hierarchy level, tied to the
 * dimension's ULevelMapDO, so key and attribute maps are shared with the level. A value hierarchy
 * gets its own member and parent maps from the solved hierarchy map, plus a projection for each
 * attribute of the primary dimension. writeMaps, called from UDimensionMapDO.update, writes the
 * levels and then any value hierarchy map.
 */
package oracle.olap.awm.dataobject.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mapping.ValueHierarchyMap;
import oracle.olapi.metadata.mdm.MdmAttribute;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmLevelHierarchy;
import oracle.olapi.metadata.mdm.MdmValueHierarchy;

/**
 * A hierarchy of a dimension: a level hierarchy maps level by level, a value (parent-child)
 * hierarchy as a whole with member, parent and attribute columns.
 */
public class UHierarchyMapDO extends UModelMapDO
{
    /**
     * Filled only for a level hierarchy; a value hierarchy leaves it empty.
     */
    private final List<UHierarchyLevelMapDO> m_levelDOs = new ArrayList<UHierarchyLevelMapDO>();
    /**
     * Filled only for a value hierarchy; a level hierarchy's attributes belong to its levels.
     */
    private final List<UAttributeProjectionMapDO> m_attributeDOs = new ArrayList<UAttributeProjectionMapDO>();
    private final UDimensionMapDO m_dimensionDO;

    public UHierarchyMapDO(WorkspaceDO workspaceDO, UDimensionMapDO dimensionDO, MdmHierarchy hierarchy)
    {
        super(workspaceDO, dimensionDO, hierarchy);
        m_dimensionDO = dimensionDO;
        if (hierarchy instanceof MdmLevelHierarchy)
            for (MdmHierarchyLevel level : ((MdmLevelHierarchy)hierarchy).getHierarchyLevels())
                m_levelDOs.add(new UHierarchyLevelMapDO(workspaceDO, this, level, dimensionDO.getLevelDO(level.getDimensionLevel())));
        else
        {
            // The solved map may be null, in which case both maps stay without a column.
            ValueHierarchyMap map = ((MdmValueHierarchy)hierarchy).getSolvedHierarchyMap();
            UModelMapDO member = new UModelMapDO(workspaceDO, this, ResourceUtils.getString("MODELER.MAPPING.MEMBER"));
            UModelMapDO parent = new UModelMapDO(workspaceDO, this, ResourceUtils.getString("MODELER.MAPPING.PARENT"));
            if (map != null && map.getKeyExpression() != null)
                member.setColumn(map.getKeyExpression().toSyntax());
            if (map != null && map.getParentKeyExpression() != null)
                parent.setColumn(map.getParentKeyExpression().toSyntax());
            // Both maps are added even without a column, so ColumnOf reads "" and getUnmapped
            // reports the hierarchy as unmapped.
            addDimensionMap(member);
            addDimensionParentMap(parent);
            for (MdmAttribute attribute : hierarchy.getPrimaryDimension().getAttributes())
                m_attributeDOs.add(new UAttributeProjectionMapDO(workspaceDO, this, attribute, map));
        }
    }

    public MdmHierarchy getHierarchy()
    {
        return (MdmHierarchy)getMetadataObject();
    }

    public boolean isLevelHierarchy()
    {
        return getHierarchy() instanceof MdmLevelHierarchy;
    }

    public List<UHierarchyLevelMapDO> getHierarchyLevelDOs()
    {
        return m_levelDOs;
    }

    /** A value hierarchy is mapped as a whole. */
    public boolean isMappable()
    {
        // A level hierarchy is mapped through its levels instead.
        return !isLevelHierarchy();
    }

    public List<UAttributeProjectionMapDO> getAttributeProjectionDOs()
    {
        return m_attributeDOs;
    }

    void writeMaps()
    {
        // A value hierarchy has no levels, so this loop does nothing for it.
        for (UHierarchyLevelMapDO level : m_levelDOs)
            level.writeMaps();
        if (isLevelHierarchy())
            return;
        MdmValueHierarchy hierarchy = (MdmValueHierarchy)getHierarchy();
        String key = UDimensionMapDO.ColumnOf(getDimensionMaps());
        String parent = UDimensionMapDO.ColumnOf(getDimensionParentMaps());
        // The solved map is created even with no key column; in that case only its key expression
        // is set to null.
        ValueHierarchyMap map = hierarchy.findOrCreateSolvedHierarchyMap();
        if (key.length() > 0)
        {
            // The key and query are written before the parent key, which is null when no parent
            // column is given.
            m_dimensionDO.writeMap(map, key, m_attributeDOs);
            map.setParentKeyExpression(parent.length() == 0 ? null : getExpression(parent));
        }
        else
            map.setKeyExpression(null);
    }
}
