// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.grid;

import java.awt.Component;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Edits cells with one shared JComboBox of the given items. */
public class ComboBoxInputHandler extends CellInputHandler {
    private final JComboBox m_combo = new JComboBox();

    public ComboBoxInputHandler(Object... items) {
        m_combo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        setItems(items);
    }

    public void setItems(Object[] items) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) m_combo.getModel();
        model.removeAllElements();
        for (Object item : items)
            model.addElement(item);
    }

    public Component getEditControl(Grid grid, int column, int row) { return m_combo; }

    /** Selects the value afresh, so that the combo reports it as selected even when it already was. */
    public void setEditValue(Component control, Object value) {
        m_combo.setSelectedItem(null);
        m_combo.setSelectedItem(value);
    }

    public Object getEditValue(Component control) { return m_combo.getSelectedItem(); }
}
