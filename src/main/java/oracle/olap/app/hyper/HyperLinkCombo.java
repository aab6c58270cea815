package oracle.olap.app.hyper;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A compact combo box set inline in a line of text.
 */
public class HyperLinkCombo extends JComboBox<Object> {
    public HyperLinkCombo(ComboBoxModel<Object> model) {
        super(model);
    }
}
