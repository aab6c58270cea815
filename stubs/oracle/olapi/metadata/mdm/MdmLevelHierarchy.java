// Stands in for the OLAP Java API (oracle.olapi): a hierarchy of levels, top level first.
package oracle.olapi.metadata.mdm;

import java.util.List;

public class MdmLevelHierarchy extends MdmHierarchy {
  MdmLevelHierarchy() {}
  public List<MdmHierarchyLevel> getHierarchyLevels() { return kids("HierarchyLevel"); }

  /** The hierarchy level of this dimension level; a new one is added below the others. */
  public MdmHierarchyLevel findOrCreateHierarchyLevel(MdmDimensionLevel level) {
    MdmHierarchyLevel h = findOrCreate(MdmHierarchyLevel.class, level.getName());
    h.setDimensionLevel(level);
    return h;
  }

  public void removeHierarchyLevel(MdmHierarchyLevel h) { remove(h); }
}
