// Stands in for the OLAP Java API (oracle.olapi): a dimension, or a part of one (level, hierarchy).
package oracle.olapi.metadata.mdm;

import oracle.olapi.metadata.MetadataObject;

public abstract class MdmDimension extends MdmObject {
  public MdmPrimaryDimension getPrimaryDimension() {
    MetadataObject o = this;
    while (o != null && !(o instanceof MdmPrimaryDimension)) o = ((MdmDimension) o).owner();
    return (MdmPrimaryDimension) o;
  }
}
