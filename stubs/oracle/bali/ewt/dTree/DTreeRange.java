/*
 * Stand-in for the maker's Swing extension library: count items from index under a parent.
 */
package oracle.bali.ewt.dTree;

public class DTreeRange
{
  final DTreeItem m_parent;
  final int m_index;
  final int m_count;

  public DTreeRange(DTreeItem parent, int index, int count)
  {
    m_parent = parent;
    m_index = index;
    m_count = count;
  }
}
