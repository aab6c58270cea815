// Stands in for the OLAP Java API (oracle.olapi): one dimension of a cube.
package oracle.olapi.metadata.mdm;

public class MdmDimensionality extends MdmObject {
  MdmDimensionality() {}
  public MdmPrimaryDimension getDimension() { return (MdmPrimaryDimension) get("Dimension"); }
  void setDimension(MdmPrimaryDimension d) { set("Dimension", d); }
}
