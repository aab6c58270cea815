/*
 * Rebuilds the tree on the event thread: fresh top nodes are matched against the shown ones, and
 * loaded matched nodes have their children merged the same way. Afterwards it can expand children
 * of the selected node with a given label, then tells the navigator it is done.
 */
package oracle.olap.awm.navigator;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.ewt.dTree.DTreeDeferringRoot;
import oracle.bali.ewt.dTree.DTreeItem;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;

/**
 * Rebuilds the loaded part of the navigator tree from the data as it now stands. A node equal to
 * one already shown is kept, with its expansion, selection and viewer, and takes the new data
 * object; others come and go. Ends by telling the navigator it is done.
 */
public class RefreshThread extends Thread
{
    private final Navigator m_navigator;
    private String m_customExpandLabel;

    public RefreshThread(Navigator navigator, Class[] dataObjectTypes, Class[] nodeTypes, DataObject dataObject)
    {
        m_navigator = navigator;
    }

    public void setCustomExpandLabel(String label)
    {
        m_customExpandLabel = label;
    }

    public void run()
    {
        // The tree changes only on the event thread; this thread waits, so refreshDone below
        // follows the whole rebuild, and runs even when the rebuild failed and was logged.
        MiscUtils.invokeInEventThreadAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    DTreeDeferringRoot root = (DTreeDeferringRoot)m_navigator.getRoot();
                    merge(root, ((RootNodeModel)root.getModel()).createTopNodes());
                    root.changed(root);
                    expandCustomLabel();
                }
                catch (Exception e)
                {
                    Logger.logError("RefreshThread.run", e);
                }
            }
        });
        m_navigator.refreshDone();
    }

    private void merge(DTreeItem parent, List<BaseNode> fresh) throws Exception
    {
        // The shown items are copied before removal so they can still be matched; the new order is
        // that of the fresh list.
        List<DTreeItem> old = new ArrayList<DTreeItem>();
        for (int i = 0; i < parent.getItemCount(); i++)
            old.add(parent.getItem(i));
        parent.removeAllItems();
        for (BaseNode node : fresh)
        {
            // Matching uses the fresh node's equals against each old item.
            int i = old.indexOf(node);
            if (i >= 0)
            {
                BaseNode kept = (BaseNode)old.get(i);
                kept.setDataObject(node.getDataObject());
                parent.addItem(kept);
                // Children of a node not yet loaded are left alone.
                if (kept.isLoaded())
                    merge(kept, kept.createFilteredChildNodes());
            }
            else
                parent.addItem(node);
        }
    }

    private void expandCustomLabel()
    {
        BaseNode selected = m_navigator.getSelectedNode();
        // Nothing happens without a label or a selection; each child of the selected node whose
        // label equals it exactly is expanded.
        if (m_customExpandLabel == null || selected == null)
            return;
        for (int i = 0; i < selected.getItemCount(); i++)
            if (m_customExpandLabel.equals(((BaseNode)selected.getItem(i)).getLabel()))
                selected.getItem(i).setExpanded(true);
    }
}
