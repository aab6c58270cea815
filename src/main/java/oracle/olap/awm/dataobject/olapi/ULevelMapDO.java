package oracle.olap.awm.dataobject.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mapping.MemberListMap;
import oracle.olapi.metadata.mdm.MdmAttribute;
import oracle.olapi.metadata.mdm.MdmDimensionLevel;

/**
 * A dimension level: its member key column and attribute columns (the level's member list map).
 * On a cube's mapping page its own columns are the cube's source columns at this level.
 */
public class ULevelMapDO extends UModelMapDO
{
    private final UDimensionMapDO m_dimensionDO;
    private final List<UAttributeProjectionMapDO> m_attributeDOs = new ArrayList<UAttributeProjectionMapDO>();

    public ULevelMapDO(WorkspaceDO workspaceDO, UDimensionMapDO dimensionDO, MdmDimensionLevel level)
    {
        super(workspaceDO, dimensionDO, level);
        m_dimensionDO = dimensionDO;
        MemberListMap map = level.getMemberListMap();
        UModelMapDO member = new UModelMapDO(workspaceDO, this, ResourceUtils.getString("MODELER.MAPPING.MEMBER"));
        if (map != null && map.getKeyExpression() != null)
            member.setColumn(map.getKeyExpression().toSyntax());
        addDimensionMap(member);
        for (MdmAttribute attribute : level.getPrimaryDimension().getAttributes())
            m_attributeDOs.add(new UAttributeProjectionMapDO(workspaceDO, this, attribute, map));
    }

    public MdmDimensionLevel getLevel()
    {
        return (MdmDimensionLevel)getMetadataObject();
    }

    public UDimensionMapDO getDimensionDO()
    {
        return m_dimensionDO;
    }

    public List<UAttributeProjectionMapDO> getAttributeProjectionDOs()
    {
        return m_attributeDOs;
    }

    /** True when the level's member key has a source. */
    public boolean isMapped()
    {
        return UDimensionMapDO.ColumnOf(getDimensionMaps()).length() > 0;
    }

    /** Writes the member list map of the level, or removes it when the key has no source. */
    void writeMaps()
    {
        String key = UDimensionMapDO.ColumnOf(getDimensionMaps());
        if (key.length() == 0)
            getLevel().removeMemberListMap();
        else
            m_dimensionDO.writeMap(getLevel().findOrCreateMemberListMap(), key, m_attributeDOs);
    }
}
