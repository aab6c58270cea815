/*
 * Stand-in for the maker's Swing extension library (tree root): the hidden root of a DTree, whose
 * children come from a deferred-parent model on first use.
 */
package oracle.bali.ewt.dTree;

import javax.swing.Icon;

public class DTreeDeferringRoot extends DTreeItem
{
  /** Supplies a deferred parent's children. */
  public interface DeferredParent
  {
    void loadChildren(DTreeItem parent);
  }

  private final Object m_model;
  private final DeferredParent m_deferredParent;
  DTree m_tree;

  public DTreeDeferringRoot(String label, Icon icon, Object model, DeferredParent deferredParent)
  {
    super(label, icon, true);
    m_model = model;
    m_deferredParent = deferredParent;
  }

  public Object getModel() { return m_model; }

  protected void loadChildren()
  {
    if (m_deferredParent != null)
      m_deferredParent.loadChildren(this);
  }

  public DTree getTree() { return m_tree; }
}
