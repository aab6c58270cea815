/*
 * Supplies a combo-box editor for one grid cell, filling it with the parent panel's aggregation
 * levels for that row and writing the user's choice back to the panel. getCellInputHandler must
 * run before any item event, because it records the grid, row and column that itemStateChanged
 * later reads.
 */
package oracle.olap.awm.dataobject.dialog.olapi.aggregate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import oracle.bali.ewt.grid.CellInputHandler;
import oracle.bali.ewt.grid.ComboBoxInputHandler;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.NullInputHandler;
import oracle.bali.ewt.grid.ProxyInputHandler;

class GridCellAggLevelInputHandler extends ProxyInputHandler implements
		ItemListener {
	private UDimensionModelOperatorGridPanel m_parentPanel = null;
	private ComboBoxInputHandler m_handler;

	private String gridAggLevel = null;
	private String selectedAggLevel = null;

	/**
	 * Both flags are cleared each time the items are refilled, so the first two SELECTED events
	 * after each fill are skipped.
	 */
	private boolean firstSelectSeen = false;
	private boolean secondSelectSeen = false;

	private Grid m_grid;
	private int m_row;
	private int m_column;

	public GridCellAggLevelInputHandler(
			UDimensionModelOperatorGridPanel parentPanel) {
		// The proxied handler is a null one; editing goes through m_handler, which
		// getCellInputHandler returns instead.
		this(NullInputHandler.getCellInputHandler());
		m_parentPanel = parentPanel;
		m_handler = new ComboBoxInputHandler();
	}

	public GridCellAggLevelInputHandler(CellInputHandler handler) {
		super(handler);
	}

	public void itemStateChanged(ItemEvent e) {
		try {
			if (e.getStateChange() == ItemEvent.SELECTED) {

				// The first two selection events come from initializing the
				// combo box and are ignored.
				if (!firstSelectSeen) {
					firstSelectSeen = true;
				} else if (!secondSelectSeen) {
					secondSelectSeen = true;
				} else {
					gridAggLevel = (String) m_grid.getModel().getData(m_column,
							m_row);
					selectedAggLevel = (String) e.getItem();
					// The row and grid are those stored by the most recent getCellInputHandler
					// call.
					m_parentPanel.setAggLevel(m_row, selectedAggLevel);
					m_parentPanel.getPropertyPanel().fieldValueChanged();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public CellInputHandler getCellInputHandler(Grid grid, int column, int row) {
		JComboBox c = (JComboBox) m_handler.getEditControl(grid, column, row);
		// Removing first keeps at most one registration if the control is reused, so a choice is
		// not applied several times.
		c.removeItemListener(this);
		c.addItemListener(this);

		m_column = column;
		m_row = row;
		m_grid = grid;

		// Reset before setItems, so the selection events raised by the refill are the ones
		// skipped.
		firstSelectSeen = false;
		secondSelectSeen = false;
		String[] items = m_parentPanel.getAggLevels(row);
		m_handler.setItems(items);

		return m_handler;
	}

}
