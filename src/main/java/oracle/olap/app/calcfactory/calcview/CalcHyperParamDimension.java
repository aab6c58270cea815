/*
 * Lists dimensions as DimensionElement entries in the inherited combo, giving the selected
 * Dimension object as its value and that dimension's name as its expression.
 */
package oracle.olap.app.calcfactory.calcview;

import java.util.List;

import oracle.olap.app.olapmetadata.Dimension;

public class CalcHyperParamDimension extends CalcHyperParamCombo {

	@Override
	public void init() {
		if (getParam() != null) {
			String initDefault = getParam().getInitialDefault();
			if (initDefault != null) {
				// The initial default is upper-cased before matching, so an element is found only
				// if it equals the upper-case text.
				setValue(initDefault.toUpperCase());

			}
		}
	}

	public void addDimensions(List<Dimension> dims) {
		// Replaces the whole list, whereas addDimension appends to it.
		removeAllElements();
		for (Dimension dim : dims) {
			addElement(new DimensionElement(dim));
		}
	}

	public void addDimension(Dimension dim) {
		addElement(new DimensionElement(dim));
	}

	@Override
	public Object getValue() {
		return ((DimensionElement) getSelectedElement()).dim;
	}

	@Override
	public String getExpression() {
		return ((DimensionElement) getSelectedElement()).dim.getName();
	}

	@Override
	public CalcHyperParamType getType() {
		return CalcHyperParamType.DIMENSION;
	}

}
