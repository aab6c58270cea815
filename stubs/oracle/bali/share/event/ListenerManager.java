/*
 * Stand-in for the maker's Swing extension library (listener list): hands the work on to a plain
 * java.util.Vector.
 */
package oracle.bali.share.event;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

public class ListenerManager
{
  private final Vector<EventListener> m_listeners = new Vector<EventListener>();

  public synchronized void addListener(EventListener l)
  {
    if (!m_listeners.contains(l))
      m_listeners.addElement(l);
  }

  public synchronized void removeListener(EventListener l)
  {
    m_listeners.removeElement(l);
  }

  /** A snapshot of the listeners, or null when there are none. */
  public synchronized Enumeration getListeners()
  {
    return m_listeners.isEmpty() ? null : new Vector<EventListener>(m_listeners).elements();
  }
}
