/*
 * Wraps a dimension attribute as a node of the mapping tree under its parent map, holding the
 * attribute as the metadata object and casting it back on read.
 */
package oracle.olap.awm.dataobject.olapi;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmAttribute;

/**
 * An attribute of a dimension on the mapping page.
 */
public class UAttributeMapDO extends UModelMapDO
{
    public UAttributeMapDO(WorkspaceDO workspaceDO, UModelMapDO parentDO, MdmAttribute attribute)
    {
        super(workspaceDO, parentDO, attribute);
    }

    public MdmAttribute getAttribute()
    {
        return (MdmAttribute)getMetadataObject();
    }
}
