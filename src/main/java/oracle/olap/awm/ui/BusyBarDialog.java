package oracle.olap.awm.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A modal dialog with a message and a running bar, shown while work goes on elsewhere.
 * startModal() blocks until stop() is called, and returns at once if stop() came first.
 */
public class BusyBarDialog extends JDialog
{
  private volatile boolean m_stopped = false;

  public BusyBarDialog(Frame owner, String title, String message)
  {
    super(owner, title, true);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    JPanel panel = new JPanel(new BorderLayout(0, 10));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JProgressBar bar = new JProgressBar();
    bar.setIndeterminate(true);
    panel.add(new JLabel(message), BorderLayout.NORTH);
    panel.add(bar, BorderLayout.CENTER);
    setContentPane(panel);
    pack();
    setLocationRelativeTo(owner);
    // stop() may come between the check in startModal and the dialog opening
    addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        if (m_stopped)
          dispose();
      }
    });
  }

  public void startModal()
  {
    if (!m_stopped)
      setVisible(true);
  }

  public void stop()
  {
    m_stopped = true;
    dispose();
  }
}
