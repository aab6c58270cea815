/*
 * Stand-in for the maker's Swing extension library (tree item): a node of a DTree, which hands
 * display on to a JTree. Children are loaded on the first expansion through loadChildren().
 */
package oracle.bali.ewt.dTree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class DTreeItem
{
  private DTreeItem m_parent;
  private final List<DTreeItem> m_items = new ArrayList<DTreeItem>();
  private String m_label;
  private Icon m_icon;
  private boolean m_expandable;
  private boolean m_loaded;
  private boolean m_expanded;

  public DTreeItem(String label, Icon icon, boolean expandable)
  {
    m_label = label;
    m_icon = icon;
    m_expandable = expandable;
  }

  /** Called once, before the first expansion shows the children. */
  protected void loadChildren()
  {
  }

  public String getLabel() { return m_label; }
  public Icon getIcon() { return m_icon; }
  public boolean isExpandable() { return m_expandable; }

  public DTreeItem getParent() { return m_parent; }

  public int getIndex()
  {
    return m_parent == null ? -1 : m_parent.m_items.indexOf(this);
  }

  public synchronized int getItemCount() { return m_items.size(); }
  public synchronized DTreeItem getItem(int index) { return m_items.get(index); }

  public synchronized void addItem(DTreeItem item)
  {
    item.m_parent = this;
    m_items.add(item);
  }

  public synchronized void removeAllItems()
  {
    for (DTreeItem item : m_items)
      item.m_parent = null;
    m_items.clear();
  }

  public boolean isLoaded() { return m_loaded; }

  public synchronized void ensureLoaded()
  {
    if (!m_loaded)
    {
      m_loaded = true;
      loadChildren();
    }
  }

  public boolean isExpanded() { return m_expanded; }

  public void setExpanded(boolean expanded)
  {
    if (expanded)
      ensureLoaded();
    m_expanded = expanded;
    DTree tree = getTree();
    if (tree != null)
      tree.itemExpansionChanged(this);
  }

  public DTree getTree()
  {
    return m_parent == null ? null : m_parent.getTree();
  }

  /** Tells the tree that this item's children have changed. */
  public void changed(DTreeItem item)
  {
    DTree tree = getTree();
    if (tree != null)
      tree.itemChanged(item);
  }

  public String toString() { return m_label; }
}
