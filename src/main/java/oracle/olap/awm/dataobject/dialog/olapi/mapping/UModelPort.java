package oracle.olap.awm.dataobject.dialog.olapi.mapping;

import javax.swing.Icon;

import oracle.olap.awm.dataobject.olapi.UModelMapDO;

/**
 * An item of the logical side of a mapping canvas. A leaf port is a map target: source columns
 * are linked to its map data object.
 */
public class UModelPort
{
    private final UModelMapDO m_dataObject;
    private final String m_label;
    private final Icon m_icon;

    protected UModelPort(UModelMapDO dataObject, String label, Icon icon)
    {
        m_dataObject = dataObject;
        m_label = label != null ? label : dataObject != null ? dataObject.getName() : "";
        m_icon = icon;
    }

    public static UModelPort createLeaf(UModelNode parent, UModelMapDO dataObject)
    {
        return new UModelPort(dataObject, null, null);
    }

    public static UModelPort createLeaf(UModelNode parent, UModelMapDO dataObject, String label)
    {
        return new UModelPort(dataObject, label, null);
    }

    public static UModelPort createLeaf(UModelNode parent, UModelMapDO dataObject, Icon icon)
    {
        return new UModelPort(dataObject, null, icon);
    }

    public UModelMapDO getDataObject()
    {
        return m_dataObject;
    }

    public String getLabel()
    {
        return m_label;
    }

    public Icon getIcon()
    {
        return m_icon;
    }
}
