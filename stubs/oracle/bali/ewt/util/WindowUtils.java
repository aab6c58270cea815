// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.util;

import java.awt.Component;
import java.awt.Window;

public class WindowUtils {
    /** Centres the window over the parent (over the screen when null). */
    public static void centerWindow(Window window, Component parent) { window.setLocationRelativeTo(parent); }
}
