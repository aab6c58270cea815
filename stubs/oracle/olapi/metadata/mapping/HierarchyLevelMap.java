// Stands in for the OLAP Java API (oracle.olapi): the members of a level within one hierarchy.
package oracle.olapi.metadata.mapping;

import oracle.olapi.syntax.Expression;

public class HierarchyLevelMap extends DimensionMap {
  HierarchyLevelMap() {}
  /** The column that holds each member's parent in this hierarchy. */
  public Expression getParentKeyExpression() { return (Expression) get("ParentKey"); }
  public void setParentKeyExpression(Expression e) { set("ParentKey", e); }
}
