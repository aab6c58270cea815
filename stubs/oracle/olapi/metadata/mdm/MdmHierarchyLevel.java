// Stands in for the OLAP Java API (oracle.olapi): a dimension level as it sits in a level hierarchy.
package oracle.olapi.metadata.mdm;

import oracle.olapi.metadata.mapping.HierarchyLevelMap;

public class MdmHierarchyLevel extends MdmDimension {
  MdmHierarchyLevel() {}
  protected String role() { return "HierarchyLevel"; }
  public MdmDimensionLevel getDimensionLevel() { return (MdmDimensionLevel) get("DimensionLevel"); }
  public MdmLevelHierarchy getHierarchy() { return (MdmLevelHierarchy) owner(); }
  public MdmLevelHierarchy getLevelHierarchy() { return getHierarchy(); }
  public HierarchyLevelMap getHierarchyLevelMap() { return find("HierarchyLevelMap", "MAP"); }
  public HierarchyLevelMap findOrCreateHierarchyLevelMap() { return findOrCreate(HierarchyLevelMap.class, "MAP"); }
  public void removeHierarchyLevelMap() { remove(getHierarchyLevelMap()); }
}
