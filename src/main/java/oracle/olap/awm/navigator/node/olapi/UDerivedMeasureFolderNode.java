/*
 * Builds the Calculated Measures folder of a cube. It lists the cube's calculated measures and
 * creates new ones in the cube. It also adds a menu item that creates calculated measures from an
 * XML file; during that import the cube's name is set as the target in UXMLParserCallback's static
 * state.
 */
package oracle.olap.awm.navigator.node.olapi;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDerivedMeasureDO;
import oracle.olap.awm.dataobject.olapi.UXMLParserCallback;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.navigator.node.FolderNode;
import oracle.olap.awm.navigator.node.NodeInfo;
import oracle.olap.awm.util.ResourceUtils;

/**
 * The Calculated Measures folder of a cube: creates calculated measures, also from templates into
 * this cube.
 */
public class UDerivedMeasureFolderNode extends FolderNode
{
    /**
     * The action command of the create-from-XML item; actionPerformed below compares against it.
     */
    private static final String ACTION_READ_XML = "action_read_xml";
    private static final NodeInfo NODE_INFO = UDerivedMeasureNode.NODE_INFO;

    public UDerivedMeasureFolderNode(UCubeDO cubeDO)
    {
        super(cubeDO, "NAVIGATOR.NODE.DERIVED_MEASURES.LABEL", "CUBE_DERIVED_MEASURE_FOLDER");
    }

    protected List<BaseNode> createChildNodes()
    {
        List<BaseNode> nodes = new ArrayList<BaseNode>();
        for (UDerivedMeasureDO measure : ((UCubeDO)getDataObject()).getDerivedMeasureDOs())
            nodes.add(new UDerivedMeasureNode(measure));
        return nodes;
    }

    public Class[] getCreateDataObjectTypes()
    {
        return new Class[] {UDerivedMeasureDO.class};
    }

    public DataObject getNewDataObject(String location)
    {
        UCubeDO cubeDO = (UCubeDO)getDataObject();
        return new UDerivedMeasureDO(cubeDO.getWorkspaceDO(), cubeDO, null);
    }

    public JPopupMenu getPopupMenu(InputEvent event)
    {
        JPopupMenu menu = super.getPopupMenu(event);
        // addMenuItem appends the item; removing it and inserting it at index 1 makes it the
        // menu's second entry.
        JMenuItem item = addMenuItem(menu, ResourceUtils.getString("NAVIGATOR.MODELER.DERIVEDMEASURE.CREATE.FROM.XML"), ACTION_READ_XML);
        menu.remove(item);
        menu.insert(item, 1);
        return menu;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Every other command goes only to the inherited handler, while this command bypasses that
        // handler.
        if (!ACTION_READ_XML.equals(event.getActionCommand()))
        {
            super.actionPerformed(event);
            return;
        }
        UCubeDO cubeDO = (UCubeDO)getDataObject();
        // The target cube is static state shared by all imports, so the finally block clears it
        // even when the import throws. Without that, later imports would still point at this cube.
        UXMLParserCallback.SetTargetCube(cubeDO.getName());
        try
        {
            UDerivedMeasureNode.CreateDerivedMeasureFromFile(cubeDO.getWorkspaceDO());
        }
        finally
        {
            UXMLParserCallback.SetTargetCube(null);
        }
    }
}
