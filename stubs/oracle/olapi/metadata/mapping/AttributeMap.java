// Stands in for the OLAP Java API (oracle.olapi): the source expression of an attribute in a dimension map.
package oracle.olapi.metadata.mapping;

import oracle.olapi.metadata.mdm.MdmAttribute;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.syntax.Expression;

public class AttributeMap extends MdmObject {
  AttributeMap() {}
  public MdmAttribute getAttribute() { return (MdmAttribute) get("Attribute"); }
  void setAttribute(MdmAttribute a) { set("Attribute", a); }
  public Expression getExpression() { return (Expression) get("Expression"); }
  public void setExpression(Expression e) { set("Expression", e); }
}
