// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.model;

import java.util.EventListener;

public interface TwoDModelListener extends EventListener {
    void rowsAdded(TwoDModelEvent event);
    void invalidateCells(TwoDModelEvent event);
}
