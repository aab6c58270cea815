// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.button;

import java.awt.FlowLayout;
import javax.swing.JPanel;

/** A row of buttons. */
public class ButtonBar extends JPanel {
    public ButtonBar() { super(new FlowLayout(FlowLayout.CENTER, 5, 0)); }
}
