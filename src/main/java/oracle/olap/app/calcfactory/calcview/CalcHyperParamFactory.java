/*
 * Maps a param's type string, compared case-insensitively with the CalcHyperParamType names, to a
 * new hyper param control. The Param-based method handles LIST and MEASURE itself and passes every
 * other type to the type-and-name method. That method also accepts "TYPE:value" strings, whose
 * value becomes the default. ItemElement reaches the factory through the finder-and-string method
 * when an item's text names an extension param, and one shared instance is created on first use.
 */
package oracle.olap.app.calcfactory.calcview;

import oracle.olap.app.calcfactory.calclist.Param;
import oracle.olap.app.calcfactory.ui.CalcContext;

public class CalcHyperParamFactory {

	private static CalcHyperParamFactory factory;

	private CalcHyperParamFactory() {
	};

	public static CalcHyperParamFactory getInstance() {
		if (factory == null) {
			factory = new CalcHyperParamFactory();
		}
		return factory;
	}

	public CalcHyperParam getHyperParam(CalcContext context, ParamFinder finder, Param param) {
		if (param.getType() == null) {
			return null; // No type found for param!
		}

		String type = param.getType();
		CalcHyperParam hyperParam = null;

		// A LIST type becomes a combo built from the param's own items.
		if (type.toUpperCase().equals(CalcHyperParamType.LIST.toString())) {
			// check if list of items
			hyperParam = new CalcHyperParamCombo(context, finder, param);

		}

		// Because hyperParam is then non-null, the block below is skipped, so the MEASURE control
		// receives no param or default here.
		if (type.toUpperCase().equals(CalcHyperParamType.MEASURE.toString())) {
			// check for measure list
			hyperParam = new CalcHyperParamMeasure();
		}

		// Types other than LIST and MEASURE are built from the type string itself; the param and
		// its default are applied afterwards, and an unknown type gives null.
		if (hyperParam == null) {
			// Look for specific calc hyper param class (e.g. time dimension,
			// hierarchy, or hierarchy level)
			hyperParam = getHyperParam(context, type, param.getName());
			// The param is attached before its default is applied to the new control.
			if (hyperParam != null) {
				hyperParam.setParam(param);
				hyperParam.setDefault(param.getDefault());
			}
		}

		return hyperParam;
	}

	public CalcHyperParam getHyperParam(CalcContext context, ParamFinder finder,
			String oneLinerType) {
		// A string that names a known param is built from that Param; any other string is treated
		// as a type string, such as "NUMBER:5", with no name.
		Param param = finder.getParam(oneLinerType);
		if (param != null) {
			return getHyperParam(context, finder, param);
		}
		return getHyperParam(context, oneLinerType, null);
	}

	public CalcHyperParam getHyperParam(CalcContext context, String type,
			String name) {
		CalcHyperParam hyperParam = null;
		String value = null;
		// Splits off a default: "NUMBER:5" gives type "NUMBER" and value "5".
		if (type.indexOf(":") >= 0) {
			String setupString[] = type.split(":");
			type = setupString[0];
			value = setupString[1];
		}

		if (type.toUpperCase().equals(CalcHyperParamType.MEASURE.toString())) {
			hyperParam = new CalcHyperParamMeasure();
		}

		if (type.toUpperCase().equals(
				CalcHyperParamType.BASE_DIMENSION.toString())) {
			hyperParam = new CalcHyperParamBaseDimension(context);
		}

		if (type.toUpperCase()
				.equals(CalcHyperParamType.DIMENSION.toString())) {
			hyperParam = new CalcHyperParamDimension();
		}
		
		if (type.toUpperCase().equals(
				CalcHyperParamType.TIME_DIMENSION.toString())) {
			hyperParam = new CalcHyperParamTimeDimension();
		}

		if (type.toUpperCase()
				.equals(CalcHyperParamType.HIERARCHY.toString())) {
			hyperParam = new CalcHyperParamHierarchy();
		}

		if (type.toUpperCase().equals(
				CalcHyperParamType.HIERARCHY_LEVEL.toString())) {
			hyperParam = new CalcHyperParamHierarchyLevel();
		}

        if (type.toUpperCase().equals(
                CalcHyperParamType.NUMBER.toString())) {
            hyperParam = new CalcHyperParamNumber();
        }

		
		// An unknown type returns null, with no name or default set.
		if (hyperParam != null) {
			if (name != null)
				hyperParam.setName(name);
			if (value != null) {
				hyperParam.setDefault(value);
			}
		}
		return hyperParam;
	}

	/**
	 * Only these four types have a class here; every other type returns null.
	 */
	public Class getHyperParamClass(String type) {
		if (type.toUpperCase().equals(
				CalcHyperParamType.TIME_DIMENSION.toString())) {
			return CalcHyperParamTimeDimension.class;
		}

		if (type.toUpperCase()
				.equals(CalcHyperParamType.HIERARCHY.toString())) {
			return CalcHyperParamHierarchy.class;
		}

		if (type.toUpperCase().equals(
				CalcHyperParamType.HIERARCHY_LEVEL.toString())) {
			return CalcHyperParamHierarchyLevel.class;
		}

		if (type.toUpperCase().equals(CalcHyperParamType.MEASURE.toString())) {
			return CalcHyperParamMeasure.class;
		}

		return null;
	}

	public boolean isType(CalcHyperParam hyperParam, String type) {
		Class templateClass = getHyperParamClass(type);
		if (templateClass != null) {
			// Requires exact class equality, so subclass instances do not match, and a type with
			// no class gives false.
			if (hyperParam.getClass().equals(templateClass)) {
				return true;
			}
		}
		return false;
	}
}
