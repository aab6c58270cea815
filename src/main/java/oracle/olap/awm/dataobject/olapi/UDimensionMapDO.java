/*
 * Holds a dimension's source mappings while they are edited and writes them back into the OLAP
 * metadata. init builds the member map and attribute projections from the dimension's member list
 * map, while the level and hierarchy wrappers are built lazily and cached. Each UHierarchyMapDO
 * finds its ULevelMapDO through getLevelDO, so a hierarchy level shares its level's key and
 * attribute maps. The checks (getUnmapped, getMapType, isNonColumnMapped) read the first column of
 * those maps through ColumnOf. update writes the maps only after setUpdateMappings(true), then
 * passes on to the superclass, and CleanMappings works on the metadata alone.
 */
package oracle.olap.awm.dataobject.olapi;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.preferences.PreferencesManager;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.data.source.BuildProperties;
import oracle.olapi.data.source.BuildResult;
import oracle.olapi.metadata.mapping.AttributeMap;
import oracle.olapi.metadata.mapping.DimensionMap;
import oracle.olapi.metadata.mapping.HierarchyLevelMap;
import oracle.olapi.metadata.mapping.MemberListMap;
import oracle.olapi.metadata.mdm.MdmAttribute;
import oracle.olapi.metadata.mdm.MdmDimension;
import oracle.olapi.metadata.mdm.MdmDimensionLevel;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmLevelHierarchy;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;
import oracle.olapi.metadata.mdm.MdmValueHierarchy;
import oracle.olapi.syntax.BuildItem;
import oracle.olapi.syntax.BuildProcess;
import oracle.olapi.syntax.Expression;

/**
 * The source maps of a dimension: its levels' member and attribute columns, the parent key
 * columns of its hierarchy levels (a star map takes the next higher level's key, a snowflake map
 * a column of the level's own table), value hierarchies, or the members of a dimension without
 * levels. On a cube's mapping page its own columns are the cube's key columns for it.
 */
public class UDimensionMapDO extends UModelMapDO
{
    /**
     * STAR and SNOWFLAKE are the values getMapType returns; m_mappingType starts at STAR and holds
     * whatever setMappingType is given, independently of what getMapType computes from the
     * columns.
     */
    private static final int STAR = 1, SNOWFLAKE = 2;
    /**
     * null means not built yet; init sets both caches back to null so the next getter rebuilds
     * them from the current metadata.
     */
    private List<ULevelMapDO> m_levelDOs;
    private List<UHierarchyMapDO> m_hierarchyDOs;
    private final List<UAttributeProjectionMapDO> m_attributeProjectionDOs = new ArrayList<UAttributeProjectionMapDO>();
    /**
     * Built on first use with multi-map support turned off, and not reset by init.
     */
    private UModelMapDO m_cubeJoinMapDO;
    private int m_mappingType = STAR;
    /**
     * update writes the maps into the metadata only while this is true, then clears it, so a later
     * update without new edits only runs the superclass update.
     */
    private boolean m_updateMappings;

    public UDimensionMapDO(UDimensionDO dimensionDO)
    {
        this(dimensionDO.getWorkspaceDO(), null, dimensionDO.getDimension());
    }

    public UDimensionMapDO(WorkspaceDO workspaceDO, UModelMapDO parentDO, MdmDimension dimension)
    {
        super(workspaceDO, parentDO, dimension);
        init();
    }

    /** Reads the maps again from the metadata. */
    public void init()
    {
        super.init();
        m_levelDOs = null;
        m_hierarchyDOs = null;
        // Clearing first keeps a repeated init from adding a second member map next to the old
        // one.
        clearMaps();
        m_attributeProjectionDOs.clear();
        MemberListMap map = getDimension().getMemberListMap();
        UModelMapDO member = new UModelMapDO(getWorkspaceDO(), this, ResourceUtils.getString("MODELER.MAPPING.MEMBER"));
        // Without a member list map or key expression the member map gets no column, so ColumnOf
        // later reads it as "" and getUnmapped reports the dimension.
        if (map != null && map.getKeyExpression() != null)
            member.setColumn(map.getKeyExpression().toSyntax());
        addDimensionMap(member);
        // The member list map, possibly null, goes to every projection so each can read its own
        // attribute's existing source.
        for (MdmAttribute attribute : getDimension().getAttributes())
            m_attributeProjectionDOs.add(new UAttributeProjectionMapDO(getWorkspaceDO(), this, attribute, map));
    }

    public MdmPrimaryDimension getDimension()
    {
        return (MdmPrimaryDimension)getMetadataObject();
    }

    public List<ULevelMapDO> getLevelDOs()
    {
        if (m_levelDOs == null)
        {
            m_levelDOs = new ArrayList<ULevelMapDO>();
            for (MdmDimensionLevel level : getDimension().getDimensionLevels())
                m_levelDOs.add(new ULevelMapDO(getWorkspaceDO(), this, level));
        }
        return m_levelDOs;
    }

    /**
     * Matches by identity on the metadata object and returns null for a level that is not one of
     * this dimension's levels.
     */
    ULevelMapDO getLevelDO(MdmDimensionLevel level)
    {
        for (ULevelMapDO levelDO : getLevelDOs())
            if (levelDO.getLevel() == level)
                return levelDO;
        return null;
    }

    public List<UHierarchyMapDO> getHierarchyDOs()
    {
        if (m_hierarchyDOs == null)
        {
            m_hierarchyDOs = new ArrayList<UHierarchyMapDO>();
            for (MdmHierarchy hierarchy : getDimension().getHierarchies())
                m_hierarchyDOs.add(new UHierarchyMapDO(getWorkspaceDO(), this, hierarchy));
        }
        return m_hierarchyDOs;
    }

    /** The levels outside the default level hierarchy first, then its levels from the top down to the leaf. */
    public List<ULevelMapDO> getSortedLevelDOs()
    {
        List<ULevelMapDO> sorted = new ArrayList<ULevelMapDO>(getLevelDOs());
        MdmHierarchy hierarchy = getDimension().getDefaultHierarchy();
        // The loop only replaces a chosen hierarchy that is not a level hierarchy, so the result
        // is the default hierarchy when it is one, else the first level hierarchy in the list,
        // else the last hierarchy.
        for (MdmHierarchy h : getDimension().getHierarchies())
            if (!(hierarchy instanceof MdmLevelHierarchy))
                hierarchy = h;
        if (hierarchy instanceof MdmLevelHierarchy)
            for (MdmHierarchyLevel level : ((MdmLevelHierarchy)hierarchy).getHierarchyLevels())
            {
                // Removing and re-appending each hierarchy level moves it to the end in hierarchy
                // order. With levels [A, B, C] and hierarchy levels [C, A]: [A, B, C] becomes [A,
                // B, C], then [B, C, A], so B, outside the hierarchy, comes first.
                sorted.remove(getLevelDO(level.getDimensionLevel()));
                sorted.add(getLevelDO(level.getDimensionLevel()));
            }
        return sorted;
    }

    public List<ULevelMapDO> getLevelDOsNotInHierarchy()
    {
        List<ULevelMapDO> list = new ArrayList<ULevelMapDO>(getLevelDOs());
        for (UHierarchyMapDO hierarchy : getHierarchyDOs())
            for (UHierarchyLevelMapDO level : hierarchy.getHierarchyLevelDOs())
                list.remove(level.getLevelDO());
        return list;
    }

    public List<UAttributeMapDO> getAttributeDOs()
    {
        // New wrappers on every call; edits made to them are not kept here.
        List<UAttributeMapDO> list = new ArrayList<UAttributeMapDO>();
        for (MdmAttribute attribute : getDimension().getAttributes())
            list.add(new UAttributeMapDO(getWorkspaceDO(), this, attribute));
        return list;
    }

    /** The attributes of a dimension without levels. */
    public List<UAttributeProjectionMapDO> getAttributeProjectionDOs()
    {
        return m_attributeProjectionDOs;
    }

    public boolean isValueHierarchyDefined()
    {
        for (MdmHierarchy hierarchy : getDimension().getHierarchies())
            if (hierarchy instanceof MdmValueHierarchy)
                return true;
        return false;
    }

    /** Member keys are unique without their level: no levels, or a value hierarchy. */
    public boolean isNativeKeyUnique()
    {
        // A dimension with no levels counts as unique even when it also has no hierarchies.
        return getDimension().getDimensionLevels().isEmpty() || isValueHierarchyDefined();
    }

    /** A cube can map its key directly rather than level by level. */
    public boolean isMappableAtCube()
    {
        return isNativeKeyUnique();
    }

    public boolean isMappable()
    {
        return !getLevelDOs().isEmpty() || isNativeKeyUnique();
    }

    /** The join of a cube's source with this dimension's source, on a cube's mapping page. */
    public UModelMapDO getCubeJoinMapDO()
    {
        if (m_cubeJoinMapDO == null)
        {
            m_cubeJoinMapDO = new UModelMapDO(getWorkspaceDO(), this, ResourceUtils.getString("MODELER.MAPPING.CUBE.JOIN"));
            m_cubeJoinMapDO.setMultiMapSupported(false);
        }
        return m_cubeJoinMapDO;
    }

    public boolean isAnyLevelMapped()
    {
        for (ULevelMapDO level : getLevelDOs())
            if (level.isMapped())
                return true;
        return false;
    }

    public boolean isMapped()
    {
        return getUnmapped().isEmpty();
    }

    public boolean isMappedForBuild()
    {
        return isMapped();
    }

    public Set getUnmapped()
    {
        return getUnmapped(true, false);
    }

    /**
     * The levels (or value hierarchies, or the dimension without levels) whose members have no key
     * column, and with attributes also the attributes without a column at a mapped level.
     */
    public Set getUnmapped(boolean members, boolean attributes)
    {
        // The set holds metadata objects: levels, value hierarchies, the dimension itself, or
        // attributes; one attribute shared by several levels appears once.
        Set set = new HashSet();
        List<UModelMapDO> owners = new ArrayList<UModelMapDO>(getLevelDOs());
        for (UHierarchyMapDO hierarchy : getHierarchyDOs())
            if (!hierarchy.isLevelHierarchy())
                owners.add(hierarchy);
        // With neither levels nor value hierarchies, the dimension's own member map is the one
        // checked; when there are levels, that map is not checked.
        if (owners.isEmpty())
            owners.add(this);
        for (UModelMapDO owner : owners)
        {
            // Only the first member map's column decides, and whitespace alone counts as unmapped
            // because ColumnOf trims.
            boolean mapped = ColumnOf(owner.getDimensionMaps()).length() > 0;
            if (members && !mapped)
                set.add(owner.getMetadataObject());
            // Attributes of an unmapped owner are not reported, since the owner is already
            // reported for its key.
            for (UAttributeProjectionMapDO attribute : owner.getAttributeProjectionDOs())
                if (attributes && mapped && ColumnOf(List.of(attribute)).length() == 0)
                    set.add(attribute.getAttribute());
        }
        return set;
    }

    /** True when a source is an expression rather than a column. */
    public boolean isNonColumnMapped()
    {
        // Gathers every member, attribute and parent map of the dimension, its levels, hierarchies
        // and hierarchy levels; with no maps at all the answer is false.
        List<UModelMapDO> maps = new ArrayList<UModelMapDO>(getDimensionMaps());
        maps.addAll(m_attributeProjectionDOs);
        for (ULevelMapDO level : getLevelDOs())
        {
            maps.addAll(level.getDimensionMaps());
            maps.addAll(level.getAttributeProjectionDOs());
        }
        for (UHierarchyMapDO hierarchy : getHierarchyDOs())
        {
            maps.addAll(hierarchy.getDimensionMaps());
            maps.addAll(hierarchy.getDimensionParentMaps());
            for (UHierarchyLevelMapDO level : hierarchy.getHierarchyLevelDOs())
                maps.addAll(level.getDimensionParentMaps());
        }
        for (UModelMapDO map : maps)
            if (!map.isColumnExpression())
                return true;
        return false;
    }

    /** Snowflake when a hierarchy level's parent column is not the next higher level's key column, else star. */
    public int getMapType()
    {
        for (UHierarchyMapDO hierarchy : getHierarchyDOs())
        {
            // above holds the previous level's key column; the first level of each hierarchy has
            // no level above it, so its parent column is never compared.
            String above = null;
            for (UHierarchyLevelMapDO level : hierarchy.getHierarchyLevelDOs())
            {
                String parent = ColumnOf(level.getDimensionParentMaps());
                // With YEAR keyed by YEAR_ID, a QUARTER parent column of year_id is star (case is
                // ignored) while QTR_YEAR is snowflake. An unmapped level above leaves above as
                // "", so any parent column below it reads as snowflake.
                if (above != null && parent.length() > 0 && !parent.equalsIgnoreCase(above))
                    return SNOWFLAKE;
                above = ColumnOf(level.getDimensionMaps());
            }
        }
        return STAR;
    }

    public int getMappingType()
    {
        return m_mappingType;
    }

    public void setMappingType(int mappingType)
    {
        m_mappingType = mappingType;
    }

    public void setUpdateMappings(boolean updateMappings)
    {
        m_updateMappings = updateMappings;
    }

    public boolean isMVOn()
    {
        // A throwaway UDimensionDO answers from the schema's cubes: true when any cube using the
        // dimension has its materialized view on.
        return new UDimensionDO(getWorkspaceDO(), getDimension()).isMVOn();
    }

    public static boolean getPreference(String name)
    {
        // parseBoolean is true only for "true" in any case, so a missing or other value gives
        // false.
        return Boolean.parseBoolean(PreferencesManager.getInstance().getPreference(name));
    }

    /** Clears every source of the dimension's maps. */
    public void deleteMappings()
    {
        List<UModelMapDO> owners = new ArrayList<UModelMapDO>(getLevelDOs());
        // Every hierarchy is included, so value hierarchy member and parent maps are cleared;
        // hierarchy level key maps are the levels' own maps and are cleared through the levels.
        owners.addAll(getHierarchyDOs());
        owners.add(this);
        for (UModelMapDO owner : owners)
        {
            // Only the in-memory columns are cleared; the metadata changes when update runs with
            // m_updateMappings set.
            for (UModelMapDO map : owner.getDimensionMaps())
                map.clearColumns();
            for (UModelMapDO map : owner.getAttributeProjectionDOs())
                map.clearColumns();
            for (UModelMapDO map : owner.getDimensionParentMaps())
                map.clearColumns();
            if (owner instanceof UHierarchyMapDO)
                for (UHierarchyLevelMapDO level : ((UHierarchyMapDO)owner).getHierarchyLevelDOs())
                    for (UModelMapDO map : level.getDimensionParentMaps())
                        map.clearColumns();
        }
    }

    /** The column of the first map, or "". */
    static String ColumnOf(List<? extends UModelMapDO> maps)
    {
        // Only the first map counts: an empty list or a null column gives "", and the result is
        // trimmed.
        String column = maps.isEmpty() ? null : maps.get(0).getColumn();
        return column == null ? "" : column.trim();
    }

    /** Sets the key of a map, its source query from the key's table, and its attribute columns. */
    void writeMap(DimensionMap map, String key, List<UAttributeProjectionMapDO> attributes)
    {
        // The key expression is parsed first because the source query is derived from it;
        // hierarchy level maps pass null attributes and get no attribute columns here.
        Expression expression = getExpression(key);
        map.setKeyExpression(expression);
        map.setQuery(extractQuery(expression, true));
        if (attributes != null)
            for (UAttributeProjectionMapDO attribute : attributes)
                attribute.update(map);
    }

    /** Writes the maps into the metadata (when the mapping page asked for it) and commits. */
    public void update(Connection connection, DataObject dataObject) throws Exception
    {
        if (m_updateMappings)
        {
            // Levels are written before hierarchies, whose hierarchy level maps take their key
            // from the level maps.
            for (ULevelMapDO level : getLevelDOs())
                level.writeMaps();
            for (UHierarchyMapDO hierarchy : getHierarchyDOs())
                hierarchy.writeMaps();
            // Only a dimension with neither levels nor a value hierarchy keeps a member list map,
            // and an empty key removes it instead of writing an empty one.
            if (getLevelDOs().isEmpty() && !isValueHierarchyDefined())
            {
                String key = ColumnOf(getDimensionMaps());
                if (key.length() == 0)
                    getDimension().removeMemberListMap();
                else
                    writeMap(getDimension().findOrCreateMemberListMap(), key, m_attributeProjectionDOs);
            }
            m_updateMappings = false;
        }
        // Runs whether or not the maps were written.
        super.update(connection, dataObject);
    }

    /** Generates, without running it, the SQL that loads the dimension; the build log holds it. */
    public BuildResult getSQL() throws Exception
    {
        List<BuildItem> items = new ArrayList<BuildItem>();
        items.add(new BuildItem(getDimension()));
        BuildResult result = new BuildResult();
        // SQL_ONLY makes the build produce the load SQL without running it; build fills result.
        build(new BuildProcess(items, BuildProcess.SQL_ONLY), new BuildProperties(), result);
        return result;
    }

    /** Drops member, hierarchy level and attribute maps that have no source. */
    public static void CleanMappings(MdmPrimaryDimension dimension)
    {
        List<DimensionMap> maps = new ArrayList<DimensionMap>();
        // A dimension member list map dropped for lacking a key is not added to maps, so its
        // attribute maps are not checked below.
        if (dimension.getMemberListMap() != null && dimension.getMemberListMap().getKeyExpression() == null)
            dimension.removeMemberListMap();
        for (MdmDimensionLevel level : dimension.getDimensionLevels())
            if (level.getMemberListMap() != null && level.getMemberListMap().getKeyExpression() == null)
                level.removeMemberListMap();
            else if (level.getMemberListMap() != null)
                maps.add(level.getMemberListMap());
        for (MdmHierarchy hierarchy : dimension.getHierarchies())
            if (hierarchy instanceof MdmLevelHierarchy)
                for (MdmHierarchyLevel level : ((MdmLevelHierarchy)hierarchy).getHierarchyLevels())
                {
                    HierarchyLevelMap map = level.getHierarchyLevelMap();
                    if (map != null && map.getKeyExpression() == null)
                        level.removeHierarchyLevelMap();
                    else if (map != null)
                        maps.add(map);
                }
        // Only the member and hierarchy level maps kept above have their attribute maps pruned,
        // each one dropped when it has no expression.
        for (DimensionMap map : maps)
            for (AttributeMap attributeMap : map.getAttributeMaps())
                if (attributeMap.getExpression() == null)
                    map.removeAttributeMap(attributeMap);
    }
}
