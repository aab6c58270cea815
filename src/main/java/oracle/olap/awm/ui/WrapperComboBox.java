package oracle.olap.awm.ui;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of plain values, each shown through a Wrapper (or as its own text without one).
 * It also keeps a context object for its owner.
 */
public class WrapperComboBox extends JComboBox
{
  private Wrapper m_wrapper;
  private Object m_context;
  private boolean m_initialised = false;

  public WrapperComboBox()
  {
    setRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index,
                                                    boolean selected, boolean focus)
      {
        if (m_wrapper != null)
        {
          m_wrapper.setObject(value);
          value = m_wrapper.getDisplayString();
        }
        return super.getListCellRendererComponent(list, value, index, selected, focus);
      }
    });
  }

  public void initialise(Object[] items, Wrapper wrapper)
  {
    m_wrapper = wrapper;
    setModel(new DefaultComboBoxModel(items));
    m_initialised = true;
  }

  public boolean isInitialised()
  {
    return m_initialised;
  }

  public Object getContextObject()
  {
    return m_context;
  }

  public void setContextObject(Object context)
  {
    m_context = context;
  }

  /** Selects the item equal to the value; a value not in the list leaves the selection. */
  public void select(Object value)
  {
    setSelectedItem(value);
  }

  public Object getSelected()
  {
    return getSelectedItem();
  }
}
