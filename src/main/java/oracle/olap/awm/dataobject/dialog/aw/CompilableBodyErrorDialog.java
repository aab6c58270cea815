/*
 * Builds a modal dialog that shows error text read-only in a scroll pane, with one OK button;
 * runDialog blocks until OK hides the dialog.
 */
package oracle.olap.awm.dataobject.dialog.aw;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * Modal dialog that shows the errors of a compiled program or formula.
 */
public class CompilableBodyErrorDialog extends JDialog
{
  public CompilableBodyErrorDialog(Frame frame, String errors)
  {
    // The true flag makes the dialog modal, so setVisible in runDialog returns only once the
    // dialog is hidden.
    super(frame, ResourceUtils.getString("PROPERTY_VIEWER.AW.COMPILABLEBODY.ERROR_DIALOG.TITLE"), true);
    JTextArea text = new JTextArea(errors);
    text.setEditable(false);
    JButton ok = MiscUtils.NewJButton("OK.BUTTON");
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Hides the dialog rather than disposing it, so runDialog can show the same dialog again.
        setVisible(false);
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Makes Enter press OK.
    getRootPane().setDefaultButton(ok);
    setSize(new Dimension(500, 300));
    setLocationRelativeTo(frame);
  }

  /** Shows the dialog until the user closes it. */
  public void runDialog()
  {
    setVisible(true);
  }
}
