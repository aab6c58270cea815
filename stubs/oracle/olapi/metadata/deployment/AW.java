// Stands in for the OLAP Java API (oracle.olapi): an analytic workspace that stores dimensions and cubes.
package oracle.olapi.metadata.deployment;

import oracle.olapi.metadata.mdm.MdmObject;

public class AW extends MdmObject {
  AW() {}
  protected String idSuffix() { return ".AW"; }
  public String getTablespace() { return str("Tablespace"); }
  public void setTablespace(String t) { set("Tablespace", t == null || t.length() == 0 ? null : t); }
}
