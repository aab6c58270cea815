package oracle.olap.awm.dataobject.olapi;

import oracle.olapi.metadata.mdm.MdmAttribute;

/**
 * Rules on the attributes of a dimension.
 */
public class UAttributeDO
{
    /** True for the attribute that gives the long or short description of its dimension's members. */
    public static boolean IsDescriptionType(MdmAttribute attribute)
    {
        return attribute != null && (attribute == attribute.getPrimaryDimension().getValueDescriptionAttribute()
                                     || attribute == attribute.getPrimaryDimension().getShortValueDescriptionAttribute());
    }
}
