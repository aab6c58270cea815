/*
 * Stand-in for the maker's Swing extension library (deferred tree): hands display, expansion and
 * selection on to a JTree. Selection changes are offered to vetoable "selection" listeners first.
 */
package oracle.bali.ewt.dTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DTree extends JPanel
{
  private DTreeDeferringRoot m_root;
  private DTreeSelection m_selection = new DTreeSelection();
  private boolean m_syncing;
  private final List<TreeModelListener> m_modelListeners = new ArrayList<TreeModelListener>();
  private final JTree m_tree;

  public DTree()
  {
    super(new BorderLayout());
    m_tree = new JTree(new Model())
    {
      protected void processMouseEvent(MouseEvent e)
      {
        MouseEvent outer = javax.swing.SwingUtilities.convertMouseEvent(this, e, DTree.this);
        DTree.this.processMouseEvent(outer);
        if (!outer.isConsumed())
          super.processMouseEvent(e);
      }
    };
    m_tree.setRootVisible(false);
    m_tree.setShowsRootHandles(true);
    m_tree.setCellRenderer(new DefaultTreeCellRenderer()
    {
      public Component getTreeCellRendererComponent(JTree t, Object v, boolean sel, boolean exp,
                                                    boolean leaf, int row, boolean focus)
      {
        super.getTreeCellRendererComponent(t, v, sel, exp, leaf, row, focus);
        if (v instanceof DTreeItem && ((DTreeItem)v).getIcon() != null)
          setIcon(((DTreeItem)v).getIcon());
        return this;
      }
    });
    m_tree.addTreeWillExpandListener(new TreeWillExpandListener()
    {
      public void treeWillExpand(TreeExpansionEvent e)
      {
        DTreeItem item = (DTreeItem)e.getPath().getLastPathComponent();
        if (!item.isLoaded())
        {
          item.ensureLoaded();
          itemChanged(item);
        }
      }

      public void treeWillCollapse(TreeExpansionEvent e) { }
    });
    m_tree.addTreeSelectionListener(e -> {
      if (m_syncing)
        return;
      DTreeSelection sel = new DTreeSelection();
      TreePath path = m_tree.getSelectionPath();
      if (path != null)
      {
        DTreeItem item = (DTreeItem)path.getLastPathComponent();
        sel.addRange(new DTreeRange(item.getParent(), item.getIndex(), 1));
      }
      if (!changeSelection(sel))
        showSelection();
    });
    m_tree.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e) { processComponentKeyEvent(e); }
    });
    add(new JScrollPane(m_tree), BorderLayout.CENTER);
  }

  public JTree getTreeComponent() { return m_tree; }

  public void setRoot(DTreeItem root)
  {
    m_root = (DTreeDeferringRoot)root;
    m_root.m_tree = this;
    m_root.ensureLoaded();
    fireChanged(m_root);
  }

  public DTreeItem getRoot() { return m_root; }

  public void setSelectionManager(DTreeSingleSelectionManager manager)
  {
    m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  }

  public DTreeSelection getSelection() { return m_selection; }

  public void setSelection(DTreeSelection selection)
  {
    if (changeSelection(selection))
      showSelection();
  }

  private boolean changeSelection(DTreeSelection selection)
  {
    DTreeSelection old = m_selection;
    try
    {
      fireVetoableChange("selection", old, selection);
    }
    catch (PropertyVetoException e)
    {
      return false;
    }
    m_selection = selection;
    firePropertyChange("selection", old, selection);
    return true;
  }

  private void showSelection()
  {
    m_syncing = true;
    try
    {
      DTreeItem item = m_selection.getFirstItem();
      if (item == null || pathOf(item).getPathComponent(0) != m_root)
        m_tree.clearSelection();
      else
        m_tree.setSelectionPath(pathOf(item));
    }
    finally
    {
      m_syncing = false;
    }
  }

  public void setFocusedItem(DTreeItem item) { m_tree.requestFocusInWindow(); }

  public void makeVisible(DTreeItem item) { m_tree.scrollPathToVisible(pathOf(item)); }

  public DTreeItem getItemAt(int x, int y)
  {
    TreePath path = m_tree.getPathForLocation(x, y);
    return path == null ? null : (DTreeItem)path.getLastPathComponent();
  }

  public void grabFocus() { m_tree.grabFocus(); }

  /** Called for each key pressed in the tree. */
  protected void processComponentKeyEvent(KeyEvent event)
  {
  }

  void itemExpansionChanged(DTreeItem item)
  {
    TreePath path = pathOf(item);
    if (item.isExpanded())
    {
      itemChanged(item);
      m_tree.expandPath(path);
    }
    else
      m_tree.collapsePath(path);
  }

  void itemChanged(DTreeItem item)
  {
    List<TreePath> expanded = new ArrayList<TreePath>();
    java.util.Enumeration<TreePath> e = m_tree.getExpandedDescendants(pathOf(item));
    while (e != null && e.hasMoreElements())
      expanded.add(e.nextElement());
    m_syncing = true;
    try
    {
      fireChanged(item);
      for (TreePath p : expanded)
      {
        TreePath live = livePath(p);
        if (live != null)
          m_tree.expandPath(live);
      }
    }
    finally
    {
      m_syncing = false;
    }
    DTreeItem selected = m_selection.getFirstItem();
    if (selected != null && pathOf(selected).getPathComponent(0) != m_root)
      changeSelection(new DTreeSelection());
    showSelection();
  }

  /** The path of items now in the tree equal to those of an old path, or null. */
  private TreePath livePath(TreePath old)
  {
    DTreeItem item = m_root;
    TreePath path = new TreePath(item);
    for (int i = 1; i < old.getPathCount(); i++)
    {
      DTreeItem found = null;
      for (int j = 0; j < item.getItemCount() && found == null; j++)
        if (item.getItem(j).equals(old.getPathComponent(i)))
          found = item.getItem(j);
      if (found == null)
        return null;
      item = found;
      path = path.pathByAddingChild(item);
    }
    return path;
  }

  private TreePath pathOf(DTreeItem item)
  {
    List<Object> list = new ArrayList<Object>();
    for (DTreeItem i = item; i != null; i = i.getParent())
      list.add(0, i);
    return new TreePath(list.toArray());
  }

  private void fireChanged(DTreeItem item)
  {
    TreeModelEvent e = new TreeModelEvent(this, pathOf(item));
    for (TreeModelListener l : new ArrayList<TreeModelListener>(m_modelListeners))
      l.treeStructureChanged(e);
  }

  private class Model implements TreeModel
  {
    public Object getRoot() { return m_root; }
    public Object getChild(Object parent, int index) { return ((DTreeItem)parent).getItem(index); }
    public int getChildCount(Object parent) { return ((DTreeItem)parent).getItemCount(); }
    public boolean isLeaf(Object node) { return !((DTreeItem)node).isExpandable(); }
    public void valueForPathChanged(TreePath path, Object newValue) { }

    public int getIndexOfChild(Object parent, Object child)
    {
      return ((DTreeItem)child).getParent() == parent ? ((DTreeItem)child).getIndex() : -1;
    }

    public void addTreeModelListener(TreeModelListener l) { m_modelListeners.add(l); }
    public void removeTreeModelListener(TreeModelListener l) { m_modelListeners.remove(l); }
  }
}
