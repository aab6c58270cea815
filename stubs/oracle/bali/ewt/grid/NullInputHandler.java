// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.grid;

import java.awt.Component;

/** Leaves its cells read-only. */
public class NullInputHandler extends CellInputHandler {
    private static final NullInputHandler s_instance = new NullInputHandler();

    public static CellInputHandler getCellInputHandler() { return s_instance; }

    public Component getEditControl(Grid grid, int column, int row) { return null; }

    public void setEditValue(Component control, Object value) { }

    public Object getEditValue(Component control) { return null; }
}
