package oracle.olap.awm.navigator.node.olapi;

import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.navigator.node.BaseNode;

/**
 * Base of the navigator nodes of OLAP model objects; their viewer shows the general page.
 */
public class UModelNode extends BaseNode
{
    public UModelNode(UModelDO dataObject, String iconName, boolean expandable)
    {
        super(dataObject, iconName, expandable);
    }

    public PropertyViewer createPropertyViewer(int mode)
    {
        return UModelPropertyViewer.CreateGeneralViewer(mode, "model_general_tab");
    }
}
