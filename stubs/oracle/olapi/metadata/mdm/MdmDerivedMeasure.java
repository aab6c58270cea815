// Stands in for the OLAP Java API (oracle.olapi): a calculated measure. It extends MdmBaseMeasure
// because the cube map tells it apart from the base measures held in MdmBaseMeasure variables.
package oracle.olapi.metadata.mdm;

import oracle.olapi.syntax.Expression;
import oracle.olapi.syntax.OLAPDMLExpression;
import oracle.olapi.syntax.SQLDataType;

public class MdmDerivedMeasure extends MdmBaseMeasure {
  MdmDerivedMeasure() {}
  public Expression getMeasureExpression() { return (Expression) get("Expression"); }
  public void setMeasureExpression(Expression e) { set("Expression", e); }

  public SQLDataType getSQLDataType() {
    Expression e = getMeasureExpression();
    return get("DataType") == null && e instanceof OLAPDMLExpression ? ((OLAPDMLExpression) e).getDataType() : super.getSQLDataType();
  }
}
