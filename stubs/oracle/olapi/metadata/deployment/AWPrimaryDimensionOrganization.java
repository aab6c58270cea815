// Stands in for the OLAP Java API (oracle.olapi): a dimension stored in an AW.
package oracle.olapi.metadata.deployment;

public class AWPrimaryDimensionOrganization extends PrimaryDimensionOrganization {
  AWPrimaryDimensionOrganization() {}
  public AW getAW() { return (AW) get("AW"); }
  public void setAW(AW aw) { set("AW", aw); }
  /** How the materialized view of the dimension's view is used (REWRITE). */
  public void setMVOption(String o) { set("MVOption", o); }
}
