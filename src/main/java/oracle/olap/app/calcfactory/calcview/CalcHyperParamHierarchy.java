/*
 * Offers a dimension's hierarchies as names in the inherited combo. A property change whose new
 * value is a Dimension refills the list with that dimension's hierarchy names. The value and the
 * expression come from matching the selected name against the hierarchies of the context object,
 * so they resolve only when the context object is a Dimension.
 */
package oracle.olap.app.calcfactory.calcview;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.app.olapmetadata.Dimension;
import oracle.olap.app.olapmetadata.DimensionHierarchy;

public class CalcHyperParamHierarchy extends CalcHyperParamCombo implements
		PropertyChangeListener {

	public CalcHyperParamHierarchy() {
		// Self-registration is what routes property events into propertyChange below.
		addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		Object obj = event.getNewValue();

		// Any other new value, including null, leaves the list as it is.
		if (obj instanceof Dimension) {
			// Notified of dimension being changed
			setDimension((Dimension) obj);
		}
	}

	@Override
	public void init() {
		if (getParam() != null) {
			String initDefault = getParam().getInitialDefault();
			if (initDefault != null) {
				setValue(initDefault.toUpperCase());

			}
		}
	}

	private void setDimension(Dimension dim) {
		// Clears the list before filling it, so names from a previous dimension never remain.
		removeAllElements();
		for (DimensionHierarchy hier : dim.getHierarchies()) {
			addElement(hier.getName());
		}
	}

	private DimensionHierarchy getHierarchy() {
		// The selection is a hierarchy name string, as added by setDimension.
		String selectedHierarchy = (String) getSelectedElement();
		// The names shown come from the event's dimension, but the lookup uses the context object,
		// so both must hold the same hierarchy names for a match.
		if (getContextObject() instanceof Dimension) {
			for (DimensionHierarchy hierarchy : ((Dimension) getContextObject())
					.getHierarchies()) {
				if (hierarchy.getName().equals(selectedHierarchy)) {
					return hierarchy;
				}
			}
		}
		return null;
	}

	@Override
	public Object getValue() {
		return getHierarchy();
	}

	@Override
	public void setValue(Object obj) {
		// Values that are not Strings are ignored.
		if (obj instanceof String) {
			setSelectedElement(obj);
		}
	}

	@Override
	public String getExpression() {
		if (getHierarchy() != null) {
			// For hierarchy H of dimension D the expression is "D.H"; when no hierarchy matches it
			// is empty.
			return getHierarchy().getDimension().getName() + "."
					+ getHierarchy().getName();
		}
		return "";
	}

	@Override
	public List<CalcHyperParamType> getDependantParams() {
		List<CalcHyperParamType> dependantParams = new ArrayList<CalcHyperParamType>();
		// Declares that this control depends on a dimension or a time dimension param.
		dependantParams.add(CalcHyperParamType.DIMENSION);
		dependantParams.add(CalcHyperParamType.TIME_DIMENSION);
		return dependantParams;
	}

	@Override
	public CalcHyperParamType getType() {
		return CalcHyperParamType.HIERARCHY;
	}
}
