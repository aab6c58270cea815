// Stands in for the OLAP Java API (oracle.olapi): a dimension stored in an AW.
package oracle.olapi.metadata.deployment;

public class AWPrimaryDimensionOrganization extends PrimaryDimensionOrganization {
  AWPrimaryDimensionOrganization() {}
  public AW getAW() { return (AW) get("AW"); }
  public void setAW(AW aw) { set("AW", aw); }
}
