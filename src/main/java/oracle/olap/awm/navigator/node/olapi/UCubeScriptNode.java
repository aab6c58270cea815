/*
 * Builds the node of a cube script. Its children are one UCubeScriptStepNode per step, in the
 * script's step order. It can create OLAP DML steps and load steps, each of which carries this
 * script and its owner cube.
 */
package oracle.olap.awm.navigator.node.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.olapi.UCubeScriptDO;
import oracle.olap.awm.dataobject.olapi.ULoadStepDO;
import oracle.olap.awm.dataobject.olapi.UOLAPDMLStepDO;
import oracle.olap.awm.dataobject.olapi.USolveDO;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.navigator.node.NodeInfo;

/**
 * A cube script, with its steps in order; creates OLAP DML and load steps.
 */
public class UCubeScriptNode extends UModelNode
{
    public static final NodeInfo NODE_INFO = new NodeInfo(UCubeScriptNode.class, UCubeScriptDO.class);
    private static final NodeInfo[] STEP_NODE_INFOS = UCubeScriptStepNode.NODE_INFOS;

    public UCubeScriptNode(UCubeScriptDO dataObject)
    {
        super(dataObject, "folder.gif", true);
    }

    public boolean canDelete()
    {
        return true;
    }

    protected List<BaseNode> createChildNodes()
    {
        List<BaseNode> nodes = new ArrayList<BaseNode>();
        for (USolveDO step : ((UCubeScriptDO)getDataObject()).getStepDOs())
            nodes.add(new UCubeScriptStepNode(step));
        return nodes;
    }

    public Class[] getCreateDataObjectTypes()
    {
        // These are the two classes offered when a step is created. getNewDataObject tells them
        // apart by comparing location with the load step's class name.
        return new Class[] {UOLAPDMLStepDO.class, ULoadStepDO.class};
    }

    /** A new step of the script; it is stored when created. */
    public DataObject getNewDataObject(String location)
    {
        UCubeScriptDO script = (UCubeScriptDO)getDataObject();
        // Only a location equal to ULoadStepDO's class name gives a load step. Any other non-null
        // value gives an OLAP DML step, and a null location throws NullPointerException.
        USolveDO step = location.equals(ULoadStepDO.class.getName())
            ? new ULoadStepDO(script.getWorkspaceDO(), script.getOwnerCubeDO())
            : new UOLAPDMLStepDO(script.getWorkspaceDO(), null);
        // Both kinds get the owner cube and the script set here, whichever constructor made them.
        step.setOwnerCubeDO(script.getOwnerCubeDO());
        step.setCubeScriptDO(script);
        return step;
    }
}
