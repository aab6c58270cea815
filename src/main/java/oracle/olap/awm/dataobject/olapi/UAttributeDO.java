package oracle.olap.awm.dataobject.olapi;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmAttribute;

/**
 * An attribute of a dimension.
 */
public class UAttributeDO extends UModelDO
{
    public UAttributeDO(WorkspaceDO workspaceDO, MdmAttribute attribute)
    {
        super(workspaceDO, attribute);
    }

    /** True for the attribute that gives the long or short description of its dimension's members. */
    public static boolean IsDescriptionType(MdmAttribute attribute)
    {
        return attribute != null && (attribute == attribute.getPrimaryDimension().getValueDescriptionAttribute()
                                     || attribute == attribute.getPrimaryDimension().getShortValueDescriptionAttribute());
    }
}
