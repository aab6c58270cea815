// Stands in for the OLAP Java API (oracle.olapi): the members of a dimension level (or of a dimension without levels).
package oracle.olapi.metadata.mapping;

public class MemberListMap extends DimensionMap {
  MemberListMap() {}
}
