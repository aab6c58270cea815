package oracle.olap.app.calcfactory.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box that tells its action listeners of every choice, the current one chosen again
 * included.
 */
class AlwaysSelectableComboBox extends JComboBox<Object> {
    AlwaysSelectableComboBox(ComboBoxModel<Object> model) {
        super(model);
    }
}
