/*
 * Lists the names of a cube's measures in the inherited combo and turns the selected name back
 * into that Measure, through the context object, to build the expression.
 */
package oracle.olap.app.calcfactory.calcview;

import oracle.olap.app.olapmetadata.Cube;
import oracle.olap.app.olapmetadata.Measure;

public class CalcHyperParamMeasure extends CalcHyperParamCombo {
	private Cube cube;
	
	public void setCube(Cube cube) {
		this.cube = cube;
		// The context object must be the cube for getMeasure to resolve names; elements are
		// appended without clearing, so a second call adds that cube's measures to the list.
		setContextObject(cube);
		for (Measure measure : cube.getMeasures())
		{
			addElement(measure.getName());
		}
	}
	
	private Measure getMeasure() {
		String selectedMeasure = (String)getSelectedElement();
		if (getContextObject() instanceof Cube) {
			for (Measure measure : ((Cube)getContextObject()).getMeasures()) {
				// The first measure with the selected name wins.
				if (measure.getName().equals(selectedMeasure)) {
					return measure;
				}
			}
		}
		return null;
	}

	@Override
	public String getExpression() {
		// The measure's ID, not its name, goes into the expression; with no measure it is empty.
		return getMeasure() != null ? getMeasure().getID() : "";
	}

	@Override
	public CalcHyperParamType getType() {
		return CalcHyperParamType.MEASURE;
	}
	
}
