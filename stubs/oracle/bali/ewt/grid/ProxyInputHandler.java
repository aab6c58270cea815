// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.grid;

import java.awt.Component;

/** Passes each cell to another handler; subclasses choose the handler per cell. */
public class ProxyInputHandler extends CellInputHandler {
    private final CellInputHandler m_handler;

    public ProxyInputHandler(CellInputHandler handler) { m_handler = handler; }

    @Override
    public CellInputHandler getCellInputHandler(Grid grid, int column, int row) {
        return m_handler.getCellInputHandler(grid, column, row);
    }

    public Component getEditControl(Grid grid, int column, int row) {
        return m_handler.getEditControl(grid, column, row);
    }

    public void setEditValue(Component control, Object value) { m_handler.setEditValue(control, value); }

    public Object getEditValue(Component control) { return m_handler.getEditValue(control); }
}
