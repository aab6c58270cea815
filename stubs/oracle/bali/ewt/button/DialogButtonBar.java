// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.button;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import javax.swing.JPanel;

/** A dialog's button row: Help on the left, the other buttons on the right in the order added. */
public class DialogButtonBar extends JPanel {
    public static final String CONSTRAINT_HELP = "help", CONSTRAINT_APPLY = "apply", CONSTRAINT_CANCEL = "cancel";
    private final JPanel m_left = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    private final JPanel m_right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));

    public DialogButtonBar() {
        super(new BorderLayout());
        super.add(m_left, BorderLayout.WEST);
        super.add(m_right, BorderLayout.EAST);
    }

    @Override
    public void add(Component button, Object constraint) {
        (CONSTRAINT_HELP.equals(constraint) ? m_left : m_right).add(button);
    }
}
