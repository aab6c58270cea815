package oracle.olap.awm.navigator.node;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;

/**
 * An analytic workspace.
 */
public class WorkspaceNode extends BaseNode
{
    public static final NodeInfo NODE_INFO = new NodeInfo(WorkspaceNode.class, WorkspaceDO.class);

    public WorkspaceNode(WorkspaceDO workspaceDO)
    {
        super(workspaceDO, "workspace.gif", true);
    }
}
