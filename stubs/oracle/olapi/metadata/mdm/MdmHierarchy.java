// Stands in for the OLAP Java API (oracle.olapi): a hierarchy of a dimension.
package oracle.olapi.metadata.mdm;

public abstract class MdmHierarchy extends MdmDimension {
  protected String role() { return "Hierarchy"; }
  public String getETViewName() {
    return str("ETViewName") == null ? getPrimaryDimension().getName() + "_" + getName() + "_VIEW" : str("ETViewName");
  }
  public void setETViewName(String name) { set("ETViewName", name); }
}
