// Stands in for the OLAP Java API (oracle.olapi): an analytic workspace that stores dimensions and cubes.
package oracle.olapi.metadata.deployment;

import oracle.olapi.metadata.mdm.MdmObject;

public class AW extends MdmObject {
  AW() {}
  protected String idSuffix() { return ".AW"; }
  /** The languages of the AW's labels, the default one first. */
  public java.util.List<String> getLanguages() { return list("Languages"); }
  public void setTablespace(String t) { set("Tablespace", t == null || t.length() == 0 ? null : t); }
}
