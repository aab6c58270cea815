// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.grid;

import java.awt.Component;

/** Edits the cells of a Grid column; becomes the JTable's cell editor there. */
public abstract class CellInputHandler {
    /** The handler that edits this cell. */
    public CellInputHandler getCellInputHandler(Grid grid, int column, int row) { return this; }

    /** The control that edits the cell, or null when the cell can't be edited. */
    public abstract Component getEditControl(Grid grid, int column, int row);

    public abstract void setEditValue(Component control, Object value);

    public abstract Object getEditValue(Component control);
}
