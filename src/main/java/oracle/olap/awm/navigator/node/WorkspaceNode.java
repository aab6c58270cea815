/*
 * Builds the navigator node of an analytic workspace. Expanding it yields a Dimensions folder and
 * a Cubes folder, which read their children from the workspace's data object, followed by plug-in
 * folders bound to the workspace's owner and name. The folders and the workspace node add template
 * items to their popup menus through templateMenu. The matching actionPerformed answers an item's
 * action command after the inherited handling has run.
 */
package oracle.olap.awm.navigator.node;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.navigator.node.olapi.UCubeNode;
import oracle.olap.awm.wizard.awbuild.UBuildWizard;
import oracle.olap.awm.navigator.node.olapi.UDimensionNode;
import oracle.olap.awm.navigator.node.olapi.UModelNode;
import oracle.olap.awm.util.ResourceUtils;

import javax.swing.JPopupMenu;

/**
 * An analytic workspace, with its model folders and the plug-in folders defined for workspaces.
 */
public class WorkspaceNode extends BaseNode
{
    public static final NodeInfo NODE_INFO = new NodeInfo(WorkspaceNode.class, WorkspaceDO.class);
    /**
     * Reading UCubeNode.NODE_INFO here means that initializing this class also initializes
     * UCubeNode, so its NodeInfo is built by then.
     */
    private static final NodeInfo CUBE_NODE_INFO = UCubeNode.NODE_INFO;

    public WorkspaceNode(WorkspaceDO workspaceDO)
    {
        super(workspaceDO, "workspace.gif", true);
    }

    protected List<BaseNode> createChildNodes() throws Exception
    {
        // Each anonymous folder below captures this local, so each folder lists and creates
        // objects in this same workspace.
        WorkspaceDO workspaceDO = (WorkspaceDO)getDataObject();
        List<BaseNode> children = new ArrayList<BaseNode>();
        children.add(new FolderNode(workspaceDO, "NAVIGATOR.NODE.DIMENSIONS.LABEL", "DIMENSION_FOLDER")
        {
            public JPopupMenu getPopupMenu(InputEvent event)
            {
                // This label key contains no SAVE, so templateMenu gives the item the
                // read-template command that actionPerformed below answers.
                return templateMenu(this, super.getPopupMenu(event), "NAVIGATOR.MODELER.DIMENSION.CREATE_FROM_TEMPLATE.MENU");
            }

            public void actionPerformed(ActionEvent event)
            {
                // The inherited actions run first. Only the read-template command then opens the
                // create-from-template dialog, with this workspace as the target, so the
                // template's objects are created in it.
                super.actionPerformed(event);
                if (UModelNode.ACTION_READ_TEMPLATE.equals(event.getActionCommand()))
                    UModelNode.CreateFromTemplate(workspaceDO, "NAVIGATOR.MODELER.DIMENSION.CREATE_FROM_TEMPLATE.TITLE");
            }

            protected List<BaseNode> createChildNodes()
            {
                List<BaseNode> nodes = new ArrayList<BaseNode>();
                // One UDimensionNode per dimension, in the order that getDimensionDOs returns
                // them.
                for (UDimensionDO dimDO : workspaceDO.getDimensionDOs())
                    nodes.add(new UDimensionNode(dimDO));
                return nodes;
            }
        });
        children.add(new FolderNode(workspaceDO, "NAVIGATOR.NODE.CUBES.LABEL", "CUBE_FOLDER")
        {
            public JPopupMenu getPopupMenu(InputEvent event)
            {
                return templateMenu(this, super.getPopupMenu(event), "NAVIGATOR.MODELER.CUBE.CREATE_FROM_TEMPLATE.MENU");
            }

            public void actionPerformed(ActionEvent event)
            {
                super.actionPerformed(event);
                if (UModelNode.ACTION_READ_TEMPLATE.equals(event.getActionCommand()))
                    UModelNode.CreateFromTemplate(workspaceDO, "NAVIGATOR.MODELER.CUBE.CREATE_FROM_TEMPLATE.TITLE");
            }

            protected List<BaseNode> createChildNodes()
            {
                List<BaseNode> nodes = new ArrayList<BaseNode>();
                for (UCubeDO cubeDO : workspaceDO.getCubeDOs())
                    nodes.add(new UCubeNode(cubeDO));
                return nodes;
            }

            public Class[] getCreateDataObjectTypes()
            {
                // Cubes are the only kind this folder creates, and getNewDataObject makes each new
                // cube in this workspace.
                return new Class[] {UCubeDO.class};
            }

            public oracle.olap.awm.dataobject.DataObject getNewDataObject(String location)
            {
                return new UCubeDO(workspaceDO, null);
            }
        });
        // The workspace's owner and name are passed under the keys schema and aw_name to the
        // plug-in folders of the WORKSPACE type. Those folders come after the Dimensions and Cubes
        // folders.
        Map<String, Object> bindMap = new HashMap<String, Object>();
        bindMap.put("schema", workspaceDO.getOwner());
        bindMap.put("aw_name", workspaceDO.getName());
        children.addAll(PluginNode.createFolders("WORKSPACE", bindMap, workspaceDO.getConnection()));
        return children;
    }

    public JPopupMenu getPopupMenu(InputEvent event)
    {
        // Adds a separator and the save-template item to the inherited menu, then lets
        // UBuildWizard add its item for this workspace. In this argument position UCubeNode passes
        // its cube, where this node passes null.
        return UBuildWizard.addMenuItem(templateMenu(this, super.getPopupMenu(event), "NAVIGATOR.MODELER.SAVE_TO_TEMPLATE.MENU"), (WorkspaceDO)getDataObject(), null);
    }

    public void actionPerformed(ActionEvent event)
    {
        super.actionPerformed(event);
        // For a workspace, saveToXML writes the AW metadata together with its programs and
        // formulas.
        if (UModelNode.ACTION_SAVE_TEMPLATE.equals(event.getActionCommand()))
            UModelNode.saveToXML(getDataObject(), "NAVIGATOR.MODELER.WORKSPACE.SAVE_TO_TEMPLATE.TITLE",
                                 "SAVE_TO_TEMPLATE_DLG.TEMPLATE_FILE_FILTER_DESC", "NAVIGATOR.MODELER.SAVE_TO_TEMPLATE.ERROR");
    }

    /** The menu with a separator and the save to or create from template item (by the label key). */
    public static JPopupMenu templateMenu(BaseNode node, JPopupMenu menu, String labelKey)
    {
        // The separator sets the template item apart from the items already in the menu. The menu
        // passed in is changed in place and also returned, so the calls can be nested.
        menu.addSeparator();
        // Any key that contains SAVE gets ACTION_SAVE_TEMPLATE, e.g.
        // NAVIGATOR.MODELER.SAVE_TO_TEMPLATE.MENU. Every other key, such as
        // NAVIGATOR.MODELER.CUBE.CREATE_FROM_TEMPLATE.MENU, gets ACTION_READ_TEMPLATE.
        node.addMenuItem(menu, ResourceUtils.getString(labelKey),
                         labelKey.contains("SAVE") ? UModelNode.ACTION_SAVE_TEMPLATE : UModelNode.ACTION_READ_TEMPLATE);
        return menu;
    }

    private static boolean s_enableDirtyCheck = true;

    /** Off while a build status dialog shows, so no check of outstanding changes interrupts it. */
    public static void setEnableDirtyCheck(boolean enable)
    {
        s_enableDirtyCheck = enable;
    }
}
