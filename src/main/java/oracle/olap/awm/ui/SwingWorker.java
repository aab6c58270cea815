package oracle.olap.awm.ui;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event thread; get() waits for
 * construct() and returns its value.
 */
public abstract class SwingWorker
{
  private volatile Object m_value;
  private Thread m_thread;

  public abstract Object construct();

  public void finished()
  {
  }

  public void start()
  {
    m_thread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          m_value = construct();
        }
        finally
        {
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              finished();
            }
          });
        }
      }
    });
    m_thread.start();
  }

  public Object get()
  {
    boolean interrupted = false;
    while (m_thread.isAlive())
    {
      try
      {
        m_thread.join();
      }
      catch (InterruptedException e)
      {
        interrupted = true;
      }
    }
    if (interrupted)
      Thread.currentThread().interrupt();
    return m_value;
  }
}
