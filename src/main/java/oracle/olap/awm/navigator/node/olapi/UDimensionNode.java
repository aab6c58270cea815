/*
 * Builds the navigator node of a dimension. Its children are a Levels folder, which lists the
 * dimension's levels and creates new ones in it, and the Mappings node for the dimension. Its
 * popup menu gets the save-template item, which actionPerformed answers, after the inherited
 * handling, by writing the dimension out as a template.
 */
package oracle.olap.awm.navigator.node.olapi;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.dataobject.olapi.UDimensionMapDO;
import oracle.olap.awm.dataobject.olapi.ULevelDO;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.navigator.node.FolderNode;
import oracle.olap.awm.navigator.node.NodeInfo;
import oracle.olap.awm.navigator.node.WorkspaceNode;

import javax.swing.JPopupMenu;

/**
 * A dimension, with its Levels folder.
 */
public class UDimensionNode extends UModelNode
{
    public static final NodeInfo NODE_INFO = new NodeInfo(UDimensionNode.class, UDimensionDO.class);
    /**
     * Reading ULevelNode.NODE_INFO here means that initializing this class also initializes
     * ULevelNode.
     */
    private static final NodeInfo LEVEL_NODE_INFO = ULevelNode.NODE_INFO;

    public UDimensionNode(UDimensionDO dataObject)
    {
        super(dataObject, "dimension.gif", true);
    }

    public String getPluginType()
    {
        return "DIMENSION";
    }

    protected List<BaseNode> createChildNodes()
    {
        List<BaseNode> children = new ArrayList<BaseNode>();
        children.add(new FolderNode(getDataObject(), "NAVIGATOR.NODE.LEVELS.LABEL", "DIMENSION_LEVEL_FOLDER")
        {
            protected List<BaseNode> createChildNodes()
            {
                List<BaseNode> nodes = new ArrayList<BaseNode>();
                // One ULevelNode per level, in the order that getLevelDOs returns them.
                for (ULevelDO level : ((UDimensionDO)getDataObject()).getLevelDOs())
                    nodes.add(new ULevelNode(level));
                return nodes;
            }

            public Class[] getCreateDataObjectTypes()
            {
                return new Class[] {ULevelDO.class};
            }

            public DataObject getNewDataObject(String location)
            {
                UDimensionDO dimDO = (UDimensionDO)getDataObject();
                // A new level belongs to this dimension and to the dimension's workspace.
                return new ULevelDO(dimDO.getWorkspaceDO(), dimDO, null);
            }
        });
        // Cubes and dimensions share UMappingNode; passing a UDimensionMapDO makes its viewer show
        // the dimension mapping panel.
        children.add(new UMappingNode(new UDimensionMapDO((UDimensionDO)getDataObject())));
        return children;
    }

    public JPopupMenu getPopupMenu(InputEvent event)
    {
        // Unlike the cube node, this menu gets no build item.
        return WorkspaceNode.templateMenu(this, super.getPopupMenu(event), "NAVIGATOR.MODELER.SAVE_TO_TEMPLATE.MENU");
    }

    public void actionPerformed(ActionEvent event)
    {
        super.actionPerformed(event);
        if (ACTION_SAVE_TEMPLATE.equals(event.getActionCommand()))
            saveToXML(getDataObject(), "NAVIGATOR.MODELER.DIMENSION.SAVE_TO_TEMPLATE.TITLE",
                      "SAVE_TO_TEMPLATE_DLG.TEMPLATE_FILE_FILTER_DESC", "NAVIGATOR.MODELER.SAVE_TO_TEMPLATE.ERROR");
    }
}
