/*
 * Exposes a calculation to the calc view framework, reading properties and filling expression
 * placeholders from the hyper params held by a CalcGroupHyperView. Each "{name}" in the calc's
 * expression is looked up first as a param name, then as a param type, and replaced by that
 * param's expression.
 */
package oracle.olap.app.calcfactory.calcview;

import oracle.olap.app.calcfactory.calclist.Calc;
import oracle.olap.app.calcfactory.generator.CalcCreator;
import oracle.olap.app.calcfactory.ui.CalcView;
import oracle.olap.app.olapmetadata.Dimension;
import oracle.olap.app.olapmetadata.DimensionHierarchy;
import oracle.olap.app.olapmetadata.Measure;

public class CalcHyperView extends CalcView {

  private CalcGroupHyperView calcGroupHyperView;

  public CalcHyperView(CalcCreator calcCreator,
      CalcGroupHyperView calcGroupHyperView, Calc calc) {
    // The view id is the calc type with a leading underscore: type X gives "_X".
    super(calcCreator, calc, calc.getType(), calc.getName(), "_"
        + calc.getType());
    this.calcGroupHyperView = calcGroupHyperView;

  }

  @Override
  public String getName() {
    return getCalc().getName();
  }

  @Override
  public Object getProperty(String key) {
    Object obj = null;
    // Names take priority over types, and a key that matches neither yields null.
    CalcHyperParam param = calcGroupHyperView.getHyperParamForName(key);
    if (param == null) {
      param = calcGroupHyperView.getHyperParamForType(key);
    }
    if (param != null) {
      obj = param.getValue();
    }
    return obj;
  }

  @Override
  public void setProperty(String key, Object obj) {

  }

  @Override
  public String getExpression(Measure measure, Dimension dimension,
      DimensionHierarchy hierarchy) {
    String expression = getCalc().getExpression();
    // Each pass replaces the first placeholder and then rescans the whole string from the start.
    while (expression.indexOf("{") >= 0) {
      int startIndex = expression.indexOf("{");
      int endIndex = expression.indexOf("}");
      if (endIndex >= 0) {
        String varName = expression.substring(startIndex + 1, endIndex);
        String newValue = "";

        CalcHyperParam hyperParam = calcGroupHyperView
            .getHyperParamForName(varName);

        if (hyperParam == null) {
          hyperParam = calcGroupHyperView.getHyperParamForType(varName);
        }

        String toBeReplaced = "{" + varName + "}";
        // With no matching param the placeholder falls back to its bare name, so "{x}" becomes
        // "x".
        newValue = varName;
        if (hyperParam != null) {
          newValue = hyperParam.getExpression();
        }

        else if (varName.equalsIgnoreCase("measure")) {
          if (measure != null) {
            newValue = measure.getID();
          }
        }
        expression = expression.substring(0, startIndex) + newValue
            + expression.substring(endIndex + 1, expression.length());
      } else {
        // unmatched "{": nothing more can be replaced
        break;
      }
    }
    return expression;
  }

}
