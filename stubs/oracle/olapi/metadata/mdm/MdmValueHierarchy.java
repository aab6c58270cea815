// Stands in for the OLAP Java API (oracle.olapi): a parent-child hierarchy.
package oracle.olapi.metadata.mdm;

import oracle.olapi.metadata.mapping.ValueHierarchyMap;

public class MdmValueHierarchy extends MdmHierarchy {
  MdmValueHierarchy() {}
  public ValueHierarchyMap getSolvedHierarchyMap() { return find("ValueHierarchyMap", "MAP"); }
  public ValueHierarchyMap findOrCreateSolvedHierarchyMap() { return findOrCreate(ValueHierarchyMap.class, "MAP"); }
}
