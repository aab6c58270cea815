// Stands in for the OLAP Java API (oracle.olapi): a level of a dimension, with the map of its members.
package oracle.olapi.metadata.mdm;

import oracle.olapi.metadata.mapping.MemberListMap;

public class MdmDimensionLevel extends MdmDimension {
  MdmDimensionLevel() {}
  protected String role() { return "Level"; }
  public MemberListMap getMemberListMap() { return find("MemberListMap", "MAP"); }
  public MemberListMap findOrCreateMemberListMap() { return findOrCreate(MemberListMap.class, "MAP"); }
  public void removeMemberListMap() { remove(getMemberListMap()); }
}
