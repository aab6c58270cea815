/*
 * Builds the Cube Scripts folder of a cube: one UCubeScriptNode per script of the cube, and new
 * scripts made for that cube in its workspace.
 */
package oracle.olap.awm.navigator.node.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UCubeScriptDO;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.navigator.node.FolderNode;

/**
 * The Cube Scripts folder of a cube: lists and creates its scripts.
 */
public class UCubeScriptFolderNode extends FolderNode
{
    public UCubeScriptFolderNode(UCubeDO cubeDO)
    {
        super(cubeDO, "NAVIGATOR.NODE.CUBE_SCRIPTS.LABEL", "CUBE_SCRIPT_FOLDER");
        // Reading this field makes the JVM initialize UCubeScriptNode, and through its
        // STEP_NODE_INFOS also UCubeScriptStepNode, by the time this folder is constructed. The
        // returned class is discarded.
        UCubeScriptNode.NODE_INFO.getNodeClass();
    }

    protected List<BaseNode> createChildNodes()
    {
        List<BaseNode> nodes = new ArrayList<BaseNode>();
        for (UCubeScriptDO script : ((UCubeDO)getDataObject()).getCubeScriptDOs())
            nodes.add(new UCubeScriptNode(script));
        return nodes;
    }

    public Class[] getCreateDataObjectTypes()
    {
        return new Class[] {UCubeScriptDO.class};
    }

    public DataObject getNewDataObject(String location)
    {
        UCubeDO cubeDO = (UCubeDO)getDataObject();
        return new UCubeScriptDO(cubeDO.getWorkspaceDO(), cubeDO, null);
    }
}
