/*
 * Stand-in for the maker's Swing extension library: the selected items of a DTree.
 */
package oracle.bali.ewt.dTree;

import java.util.ArrayList;
import java.util.List;

public class DTreeSelection
{
  private final List<DTreeItem> m_items = new ArrayList<DTreeItem>();

  public void addRange(DTreeRange range)
  {
    for (int i = 0; i < range.m_count; i++)
      m_items.add(range.m_parent.getItem(range.m_index + i));
  }

  public DTreeItem getFirstItem() { return m_items.isEmpty() ? null : m_items.get(0); }
  public int getItemCount() { return m_items.size(); }
  public DTreeItem[] getItems() { return m_items.toArray(new DTreeItem[0]); }
}
