/*
 * Builds the navigator's top level when the tree's deferred root asks for its children. It
 * connects through the connection manager and wraps the connection in one DatabaseNode.
 * loadChildren keeps the root so that clearTopNode can trim it later. If the connection fails, the
 * root gets no top-level nodes.
 */
package oracle.olap.awm.navigator;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.ewt.dTree.DTreeDeferringRoot;
import oracle.bali.ewt.dTree.DTreeItem;
import oracle.olap.awm.connection.ConnectionManager;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.navigator.node.DatabaseNode;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;

/**
 * Supplies the navigator's top level: a node for the database connection.
 */
public class RootNodeModel implements DTreeDeferringRoot.DeferredParent
{
    public List<BaseNode> createTopNodes()
    {
        List<BaseNode> nodes = new ArrayList<BaseNode>();
        try
        {
            // If connect throws, the error is logged and shown, and the empty list is returned, so
            // loading the root still completes.
            nodes.add(new DatabaseNode(ConnectionManager.getInstance().connect()));
        }
        catch (Exception e)
        {
            Logger.logError("RootNodeModel.createTopNodes", e);
            MiscUtils.showError(e);
        }
        return nodes;
    }

    /**
     * Stays null until loadChildren runs, and while it is null clearTopNode does nothing.
     */
    private DTreeItem m_root;

    public void loadChildren(DTreeItem root)
    {
        m_root = root;
        for (BaseNode node : createTopNodes())
            root.addItem(node);
    }

    /** Keeps the first topLevelCount top-level nodes and drops the rest. */
    public void clearTopNode(int topLevelCount)
    {
        // There is nothing to trim when the root was never loaded or already has no more than
        // topLevelCount items; with 3 items and a count of 1, items 1 and 2 are dropped.
        if (m_root == null || m_root.getItemCount() <= topLevelCount)
            return;
        List<DTreeItem> kept = new ArrayList<DTreeItem>();
        for (int i = 0; i < topLevelCount; i++)
            kept.add(m_root.getItem(i));
        // The kept items are collected before everything is removed and then added back in their
        // order, and changed lets the tree redraw the root.
        m_root.removeAllItems();
        for (DTreeItem item : kept)
            m_root.addItem(item);
        m_root.changed(m_root);
    }
}
