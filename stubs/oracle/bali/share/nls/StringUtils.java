// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.share.nls;

import java.awt.event.KeyEvent;

/** Labels that mark their mnemonic with '&' ("&&" is a plain '&'). */
public class StringUtils {
    /** The position of the mnemonic in the stripped label, or -1. */
    public static int getMnemonicIndex(String label) {
        for (int i = 0, out = 0; label != null && i < label.length() - 1; i++, out++) {
            if (label.charAt(i) != '&')
                continue;
            if (label.charAt(i + 1) != '&')
                return out;
            i++;
        }
        return -1;
    }

    public static String stripMnemonic(String label) {
        return label == null ? null : label.replaceAll("&(.)", "$1");
    }

    /** The key code of the mnemonic, or 0 when there is none. */
    public static int getMnemonicKeyCode(String label) {
        int i = getMnemonicIndex(label);
        return i < 0 ? 0 : KeyEvent.getExtendedKeyCodeForChar(stripMnemonic(label).charAt(i));
    }
}
