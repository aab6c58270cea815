/*
 * Offers the levels of one hierarchy, by name, in the inherited combo. A property change whose new
 * value is a DimensionHierarchy stores that hierarchy and refills the list with the names of its
 * levels' dimension levels. The stored hierarchy is then used to turn the selected name back into
 * a DimensionLevel for the value, and into that level's ID for the expression.
 */
package oracle.olap.app.calcfactory.calcview;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.app.olapmetadata.DimensionHierarchy;
import oracle.olap.app.olapmetadata.DimensionHierarchyLevel;
import oracle.olap.app.olapmetadata.DimensionLevel;

public class CalcHyperParamHierarchyLevel extends CalcHyperParamCombo implements
		PropertyChangeListener {

	/**
	 * Set only by propertyChange, so it stays null until a hierarchy event arrives.
	 */
	private DimensionHierarchy hierarchy;

	public CalcHyperParamHierarchyLevel() {
		addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		Object obj = event.getNewValue();

		// Any other value is ignored, so a null new value keeps the previous hierarchy and list.
		if (obj instanceof DimensionHierarchy) {
			// Notified of hierarchy being changed
			hierarchy = (DimensionHierarchy) obj;
			setHierarchy(hierarchy);
		}
	}

	@Override
	public void init() {
		if (getParam() != null) {
			String initDefault = getParam().getInitialDefault();
			if (initDefault != null) {
				// Matches the upper-cased initial default against the level names in the list.
				setValue(initDefault.toUpperCase());

			}
		}
	}

	private void setHierarchy(DimensionHierarchy hierarchy) {
		// Clears the list first, so levels from an earlier hierarchy never remain.
		removeAllElements();
		if (hierarchy != null) {
			for (DimensionHierarchyLevel lvl : hierarchy.getHierarchyLevels()) {
				addElement(lvl.getDimensionLevel().getName());
			}
		}
	}

	/**
	 * Returns null until a hierarchy has been received, and when no level has the selected name.
	 */
	public DimensionLevel getLevel() {
		// The selection is a level name as added by setHierarchy; the first level with that name
		// wins.
		String selectedLevelName = (String) getSelectedElement();
		if (hierarchy == null) {
			return null;
		}
		for (DimensionHierarchyLevel lvl : hierarchy.getHierarchyLevels()) {
			DimensionLevel dimLvl = lvl.getDimensionLevel();
			if (dimLvl.getName().equals(selectedLevelName)) {
				return dimLvl;
			}
		}
		return null;
	}

	@Override
	public Object getValue() {
		return getLevel();
	}

	@Override
	public String getExpression() {
		// The expression uses the level's ID, not its display name; with no level it is empty.
		return getLevel() != null ? getLevel().getID() : "";
	}
	
	@Override
	public List<CalcHyperParamType> getDependantParams() {
		List<CalcHyperParamType> dependantParams = new ArrayList<CalcHyperParamType>();
		// Depends only on a hierarchy param.
		dependantParams.add(CalcHyperParamType.HIERARCHY);
		return dependantParams;
	}

	@Override
	public CalcHyperParamType getType() {
		return CalcHyperParamType.HIERARCHY_LEVEL;
	}
}
