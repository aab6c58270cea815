// Stands in for the OLAP Java API (oracle.olapi): a hierarchy of levels, top level first.
package oracle.olapi.metadata.mdm;

import java.util.List;

public class MdmLevelHierarchy extends MdmHierarchy {
  MdmLevelHierarchy() {}
  public List<MdmHierarchyLevel> getHierarchyLevels() { return kids("HierarchyLevel"); }

  public void removeHierarchyLevel(MdmHierarchyLevel h) { remove(h); }
}
