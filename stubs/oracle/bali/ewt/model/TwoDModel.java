// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.model;

/** Column-and-row data shown by a Grid. */
public interface TwoDModel {
    int getColumnCount();
    int getRowCount();
    Object getData(int column, int row);
    void setData(int column, int row, Object value);
    void addModelListener(TwoDModelListener listener);
    void removeModelListener(TwoDModelListener listener);
}
