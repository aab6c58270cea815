// Stands in for the OLAP Java API (oracle.olapi): a schema of OLAP objects.
package oracle.olapi.metadata.mdm;

import java.util.List;

public abstract class MdmSchema extends MdmObject {
  public List<MdmCube> getCubes() { return kids("Cube"); }
  public List<MdmPrimaryDimension> getDimensions() { return kids("Dimension"); }
}
