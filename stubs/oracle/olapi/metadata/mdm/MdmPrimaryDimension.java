// Stands in for the OLAP Java API (oracle.olapi): a dimension of a schema with levels, hierarchies and attributes.
package oracle.olapi.metadata.mdm;

import java.util.List;

import oracle.olapi.metadata.deployment.AW;
import oracle.olapi.metadata.deployment.AWPrimaryDimensionOrganization;
import oracle.olapi.metadata.deployment.PrimaryDimensionOrganization;
import oracle.olapi.metadata.mapping.MemberListMap;

public abstract class MdmPrimaryDimension extends MdmDimension {
  protected String role() { return "Dimension"; }

  public List<MdmDimensionLevel> getDimensionLevels() { return kids("Level"); }
  public MdmDimensionLevel findOrCreateDimensionLevel(String name) { return findOrCreate(MdmDimensionLevel.class, name); }
  public void removeDimensionLevel(MdmDimensionLevel l) { remove(l); }

  public List<MdmHierarchy> getHierarchies() { return kids("Hierarchy"); }
  public MdmHierarchy getDefaultHierarchy() { return (MdmHierarchy) get("DefaultHierarchy"); }

  public List<MdmAttribute> getAttributes() { return kids("Attribute"); }
  public MdmAttribute getValueDescriptionAttribute() { return (MdmAttribute) get("ValueDescriptionAttribute"); }
  public MdmAttribute getShortValueDescriptionAttribute() { return (MdmAttribute) get("ShortValueDescriptionAttribute"); }

  /** The map of the members of a dimension without levels. */
  public MemberListMap getMemberListMap() { return find("MemberListMap", "MAP"); }
  public MemberListMap findOrCreateMemberListMap() { return findOrCreate(MemberListMap.class, "MAP"); }
  public void removeMemberListMap() { remove(getMemberListMap()); }

  public PrimaryDimensionOrganization getOrganization() { return find("Organization", "ORGANIZATION"); }

  public AWPrimaryDimensionOrganization findOrCreateAWPrimaryDimensionOrganization(AW aw) {
    if (!(getOrganization() instanceof AWPrimaryDimensionOrganization)) remove(getOrganization());
    AWPrimaryDimensionOrganization o = findOrCreate(AWPrimaryDimensionOrganization.class, "ORGANIZATION");
    o.setAW(aw);
    return o;
  }

  public String getETViewName() { return str("ETViewName") == null ? getName() + "_VIEW" : str("ETViewName"); }
  public void setETViewName(String name) { set("ETViewName", name); }
  public MdmViewColumn getETKeyColumn() { return new MdmViewColumn("DIM_KEY"); }
  public MdmViewColumn getETLevelNameColumn() { return new MdmViewColumn("LEVEL_NAME"); }
}
