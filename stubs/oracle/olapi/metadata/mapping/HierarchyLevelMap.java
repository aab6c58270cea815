// Stands in for the OLAP Java API (oracle.olapi): the members of a level within one hierarchy.
package oracle.olapi.metadata.mapping;

public class HierarchyLevelMap extends DimensionMap {
  HierarchyLevelMap() {}
}
