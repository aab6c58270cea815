// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.model;

import java.util.EventObject;

/** A change of a block of cells: its first column and row and how many of each. */
public class TwoDModelEvent extends EventObject {
    private final int m_row, m_rowCount;

    public TwoDModelEvent(Object source, int id, int column, int columnCount, int row, int rowCount) {
        super(source);
        m_row = row;
        m_rowCount = rowCount;
    }

    public int getRow() { return m_row; }

    public int getRowCount() { return m_rowCount; }
}
