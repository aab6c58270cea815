// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.grid;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;

/**
 * A scrolling JTable that shows a TwoDModel. A column with a CellInputHandler is edited through
 * it; a column without one gets the JTable's editor for the class of its first value.
 */
public class Grid extends JScrollPane {
    private final Map<Integer, CellInputHandler> m_handlers = new HashMap<>();
    private String[] m_labels = new String[0];
    private TwoDModel m_model;
    private final Adapter m_adapter = new Adapter();
    private final Editor m_editor = new Editor();
    private final JTable m_table = new JTable(m_adapter) {
        public TableCellEditor getCellEditor(int row, int column) {
            return m_handlers.containsKey(convertColumnIndexToModel(column)) ? m_editor
                : super.getCellEditor(row, column);
        }
    };

    public Grid(TwoDModel model) {
        setViewportView(m_table);
        m_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setModel(model);
    }

    public TwoDModel getModel() { return m_model; }

    public void setModel(TwoDModel model) {
        if (m_model != null)
            m_model.removeModelListener(m_adapter);
        m_model = model;
        if (model != null)
            model.addModelListener(m_adapter);
        m_adapter.fireTableStructureChanged();
    }

    public JTable getTable() { return m_table; }

    /** Sets the column headers. */
    public void setColumnLabels(String... labels) {
        m_labels = labels;
        m_adapter.fireTableStructureChanged();
    }

    /** Edits a column through the handler; NullInputHandler makes it read-only. */
    public void setColumnInputHandler(int column, CellInputHandler handler) {
        m_handlers.put(column, handler);
    }

    private class Adapter extends AbstractTableModel implements TwoDModelListener {
        public int getRowCount() { return m_model == null ? 0 : m_model.getRowCount(); }

        public int getColumnCount() { return m_model == null ? 0 : m_model.getColumnCount(); }

        public String getColumnName(int column) {
            return column < m_labels.length ? m_labels[column] : "";
        }

        public Class<?> getColumnClass(int column) {
            Object value = getRowCount() > 0 ? getValueAt(0, column) : null;
            return value == null ? Object.class : value.getClass();
        }

        public Object getValueAt(int row, int column) { return m_model.getData(column, row); }

        public void setValueAt(Object value, int row, int column) {
            m_model.setData(column, row, value);
            fireTableCellUpdated(row, column);
        }

        public boolean isCellEditable(int row, int column) {
            return m_handlers.get(column) != NullInputHandler.getCellInputHandler();
        }

        public void rowsAdded(TwoDModelEvent e) {
            fireTableRowsInserted(e.getRow(), e.getRow() + e.getRowCount() - 1);
        }

        public void invalidateCells(TwoDModelEvent e) {
            fireTableRowsUpdated(e.getRow(), e.getRow() + e.getRowCount() - 1);
        }
    }

    /** Hands the editing of a cell to the handler its column's handler chooses for it. */
    private class Editor extends AbstractCellEditor implements TableCellEditor {
        private final ActionListener m_stop = e -> stopCellEditing();
        private CellInputHandler m_handler;
        private Component m_control;

        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
            column = table.convertColumnIndexToModel(column);
            m_handler = m_handlers.get(column).getCellInputHandler(Grid.this, column, row);
            m_control = m_handler.getEditControl(Grid.this, column, row);
            if (m_control != null)
                m_handler.setEditValue(m_control, value);
            if (m_control instanceof JComboBox) {
                ((JComboBox) m_control).removeActionListener(m_stop);
                ((JComboBox) m_control).addActionListener(m_stop);
            }
            return m_control;
        }

        public Object getCellEditorValue() { return m_handler.getEditValue(m_control); }
    }
}
