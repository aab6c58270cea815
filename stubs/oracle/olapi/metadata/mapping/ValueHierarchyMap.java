// Stands in for the OLAP Java API (oracle.olapi): the members of a parent-child hierarchy and their parents.
package oracle.olapi.metadata.mapping;

import oracle.olapi.syntax.Expression;

public class ValueHierarchyMap extends DimensionMap {
  ValueHierarchyMap() {}
  public Expression getParentKeyExpression() { return (Expression) get("ParentKey"); }
  public void setParentKeyExpression(Expression e) { set("ParentKey", e); }
}
