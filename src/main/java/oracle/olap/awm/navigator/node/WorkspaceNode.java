package oracle.olap.awm.navigator.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.navigator.node.olapi.UCubeNode;
import oracle.olap.awm.navigator.node.olapi.UDimensionNode;

/**
 * An analytic workspace, with its model folders and the plug-in folders defined for workspaces.
 */
public class WorkspaceNode extends BaseNode
{
    public static final NodeInfo NODE_INFO = new NodeInfo(WorkspaceNode.class, WorkspaceDO.class);

    public WorkspaceNode(WorkspaceDO workspaceDO)
    {
        super(workspaceDO, "workspace.gif", true);
    }

    protected List<BaseNode> createChildNodes() throws Exception
    {
        WorkspaceDO workspaceDO = (WorkspaceDO)getDataObject();
        List<BaseNode> children = new ArrayList<BaseNode>();
        children.add(new FolderNode(workspaceDO, "NAVIGATOR.NODE.DIMENSIONS.LABEL", "DIMENSION_FOLDER")
        {
            protected List<BaseNode> createChildNodes()
            {
                List<BaseNode> nodes = new ArrayList<BaseNode>();
                for (UDimensionDO dimDO : workspaceDO.getDimensionDOs())
                    nodes.add(new UDimensionNode(dimDO));
                return nodes;
            }
        });
        children.add(new FolderNode(workspaceDO, "NAVIGATOR.NODE.CUBES.LABEL", "CUBE_FOLDER")
        {
            protected List<BaseNode> createChildNodes()
            {
                List<BaseNode> nodes = new ArrayList<BaseNode>();
                for (UCubeDO cubeDO : workspaceDO.getCubeDOs())
                    nodes.add(new UCubeNode(cubeDO));
                return nodes;
            }
        });
        Map<String, Object> bindMap = new HashMap<String, Object>();
        bindMap.put("schema", workspaceDO.getOwner());
        bindMap.put("aw_name", workspaceDO.getName());
        children.addAll(PluginNode.createFolders("WORKSPACE", bindMap, workspaceDO.getConnection()));
        return children;
    }

    private static boolean s_enableDirtyCheck = true;

    /** Off while a build status dialog shows, so no check of outstanding changes interrupts it. */
    public static void setEnableDirtyCheck(boolean enable)
    {
        s_enableDirtyCheck = enable;
    }
}
