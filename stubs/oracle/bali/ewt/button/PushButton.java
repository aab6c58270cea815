// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.button;

import javax.swing.JButton;
import oracle.bali.share.nls.StringUtils;

/** A JButton whose label may mark its mnemonic with '&'. */
public class PushButton extends JButton {
    public PushButton(String label) {
        super(StringUtils.stripMnemonic(label));
        setMnemonic(StringUtils.getMnemonicKeyCode(label));
        setDisplayedMnemonicIndex(StringUtils.getMnemonicIndex(label));
    }
}
