// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.ewt.scrolling.scrollBox;

import java.awt.Component;
import javax.swing.JScrollPane;

/** Scrolls its component, each scroll bar shown as needed. */
public class ScrollBox extends JScrollPane {
    public ScrollBox(Component view) { super(view); }

    /** The library's own bar modes are not JScrollPane policies, so both bars stay as needed. */
    public ScrollBox(Component view, int verticalMode, int horizontalMode) { super(view); }
}
