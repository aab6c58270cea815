// Stands in for the OLAP Java API (oracle.olapi): how a cube's source rows join a dimension (key
// expression, the level it is mapped at, a join condition for snowflakes).
package oracle.olapi.metadata.mapping;

import oracle.olapi.metadata.mdm.MdmDimension;
import oracle.olapi.metadata.mdm.MdmDimensionality;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.syntax.Condition;
import oracle.olapi.syntax.Expression;

public class CubeDimensionalityMap extends MdmObject {
  CubeDimensionalityMap() {}
  public MdmDimensionality getDimensionality() { return (MdmDimensionality) get("Dimensionality"); }
  public void setDimensionality(MdmDimensionality d) { set("Dimensionality", d); }
  public Expression getExpression() { return (Expression) get("Expression"); }
  public void setExpression(Expression e) { set("Expression", e); }
  public Condition getJoinCondition() { return (Condition) get("Join"); }
  public void setJoinCondition(Condition c) { set("Join", c); }
  /** The dimension, dimension level or hierarchy level the expression gives members of. */
  public MdmDimension getMappedDimension() { return (MdmDimension) get("MappedDimension"); }
  public void setMappedDimension(MdmDimension d) { set("MappedDimension", d); }
}
