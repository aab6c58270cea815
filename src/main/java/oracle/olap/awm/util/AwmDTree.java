/*
 * Adds popup menus to the DTree's underlying JTree. On a popup gesture over a BaseNode, it moves
 * the selection to that node and asks the node for its menu.
 */
package oracle.olap.awm.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;

import oracle.bali.ewt.dTree.DTree;
import oracle.bali.ewt.dTree.DTreeItem;
import oracle.olap.awm.navigator.node.BaseNode;

/**
 * The program's tree: a right click selects the node under the mouse and shows its popup menu.
 */
public class AwmDTree extends DTree
{
    public AwmDTree()
    {
        final JTree tree = getTreeComponent();
        tree.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) { popup(e); }
            public void mouseReleased(MouseEvent e) { popup(e); }

            private void popup(MouseEvent e)
            {
                // Both press and release are checked because platforms raise the popup trigger on
                // different ones.
                if (!e.isPopupTrigger())
                    return;
                DTreeItem item = getItemAt(e.getX(), e.getY());
                if (!(item instanceof BaseNode))
                    return;
                tree.setSelectionPath(tree.getPathForLocation(e.getX(), e.getY()));
                // If the selection did not land on the clicked node, no menu is shown, so the menu
                // always belongs to the selected node.
                if (getSelection().getFirstItem() != item)
                    return;
                JPopupMenu menu = ((BaseNode)item).getPopupMenu(e);
                if (menu != null)
                    menu.show(tree, e.getX(), e.getY());
            }
        });
    }
}
