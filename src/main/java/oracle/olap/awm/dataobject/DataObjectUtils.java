package oracle.olap.awm.dataobject;

import oracle.olap.awm.util.ResourceUtils;

/**
 * Helpers over data object classes.
 */
public class DataObjectUtils
{
    /** The display name of a data object type, from its resource "DATAOBJECT.<class>.TYPE". */
    public static String getObjectTypeDisplayName(Class type)
    {
        return ResourceUtils.getString("DATAOBJECT." + type.getSimpleName() + ".TYPE");
    }
}
