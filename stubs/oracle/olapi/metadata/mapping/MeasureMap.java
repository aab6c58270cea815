// Stands in for the OLAP Java API (oracle.olapi): the source expression of a base measure.
package oracle.olapi.metadata.mapping;

import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.syntax.Expression;

public class MeasureMap extends MdmObject {
  MeasureMap() {}
  public MdmBaseMeasure getMeasure() { return (MdmBaseMeasure) get("Measure"); }
  void setMeasure(MdmBaseMeasure m) { set("Measure", m); }
  public Expression getExpression() { return (Expression) get("Expression"); }
  public void setExpression(Expression e) { set("Expression", e); }
}
