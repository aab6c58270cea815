package oracle.olap.awm.dataobject.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mapping.AttributeMap;
import oracle.olapi.metadata.mapping.DimensionMap;
import oracle.olapi.metadata.mdm.MdmAttribute;

/**
 * The source column of an attribute at a level (or at a dimension or hierarchy mapped as a
 * whole), read from the attribute map of the level's member map.
 */
public class UAttributeProjectionMapDO extends UModelMapDO
{
    private final UModelMapDO m_lookupMapDO;

    public UAttributeProjectionMapDO(WorkspaceDO workspaceDO, UModelMapDO parentDO, MdmAttribute attribute, DimensionMap map)
    {
        super(workspaceDO, parentDO, attribute);
        m_lookupMapDO = new UModelMapDO(workspaceDO, this, attribute.getName());
        if (map != null)
            for (AttributeMap am : map.getAttributeMaps())
                if (am.getAttribute() == attribute && am.getExpression() != null)
                    setColumn(am.getExpression().toSyntax());
    }

    public MdmAttribute getAttribute()
    {
        return (MdmAttribute)getMetadataObject();
    }

    public String getAttributeName()
    {
        return getAttribute().getName();
    }

    /** Attributes of this database hold one value in all languages. */
    public boolean isMultiLingual()
    {
        return false;
    }

    public List getLanguages()
    {
        return new ArrayList();
    }

    public UModelMapDO getLookupMapDO()
    {
        return m_lookupMapDO;
    }

    public void clearLookup()
    {
        m_lookupMapDO.clearColumns();
    }

    /** Writes the column to the attribute map of the member map, or drops the attribute map. */
    void update(DimensionMap map)
    {
        AttributeMap am = map.findOrCreateAttributeMap(getAttribute());
        if (getColumn() == null || getColumn().trim().length() == 0)
            map.removeAttributeMap(am);
        else
            am.setExpression(getExpression(getColumn()));
    }
}
