/*
 * A dimension combo that reports the TIME_DIMENSION type.
 */
package oracle.olap.app.calcfactory.calcview;

public class CalcHyperParamTimeDimension extends CalcHyperParamDimension {
	
	@Override
	public CalcHyperParamType getType() {
		return CalcHyperParamType.TIME_DIMENSION;
	}
}
