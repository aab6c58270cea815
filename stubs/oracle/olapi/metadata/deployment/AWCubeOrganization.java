// Stands in for the OLAP Java API (oracle.olapi): a cube stored in an AW, with its storage options.
package oracle.olapi.metadata.deployment;

import java.util.List;

import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;

public class AWCubeOrganization extends CubeOrganization {
  AWCubeOrganization() {}
  public AW getAW() { return (AW) get("AW"); }
  public void setAW(AW aw) { set("AW", aw); }
  public boolean isCompressed() { return bool("Compressed"); }
  public void setCompressed(boolean b) { set("Compressed", b); }
  public List<MdmPrimaryDimension> getSparseDimensions() { return list("SparseDimensions"); }
  public void setSparseDimensions(List<MdmPrimaryDimension> l) { set("SparseDimensions", l); }
  /** The level whose members each get a partition; null when not partitioned. */
  public MdmHierarchyLevel getPartitionLevel() { return (MdmHierarchyLevel) get("PartitionLevel"); }
  public void setPartitionLevel(MdmHierarchyLevel l) { set("PartitionLevel", l); }
  /** NONE, REWRITE or TRANSFORM. */
  public String getMVOption() { return str("MVOption") == null ? "NONE" : str("MVOption"); }
  public void setMVOption(String o) { set("MVOption", o); }
  public void setMVRefreshEnabled(boolean b) { set("MVRefresh", b); }
  /** True when the materialized view is refreshed with the changes only, false for a complete refresh. */
  public boolean isFastRefresh() { return bool("FastRefresh"); }
  public void setFastRefresh(boolean b) { set("FastRefresh", b); }
  public int getPrecomputePercent() { return get("Precompute") == null ? 0 : (Integer) get("Precompute"); }
  public void setPrecomputePercent(int p) { set("Precompute", p); }
}
