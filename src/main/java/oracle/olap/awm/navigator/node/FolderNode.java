package oracle.olap.awm.navigator.node;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.util.ResourceUtils;

/**
 * A folder under a node: it carries its parent's data object and lists children of one kind.
 */
public class FolderNode extends BaseNode
{
    private final String m_label;
    private final String m_pluginType;

    public FolderNode(DataObject parentObject, String labelKey, String pluginType)
    {
        super(parentObject, "folder.gif", true);
        m_label = ResourceUtils.getString(labelKey);
        m_pluginType = pluginType;
    }

    public String getLabel()
    {
        return m_label;
    }

    public String getPluginType()
    {
        return m_pluginType;
    }
}
