// Stands in for the OLAP Java API (oracle.olapi): a time dimension, with end date and time span attributes.
package oracle.olapi.metadata.mdm;

public class MdmTimeDimension extends MdmPrimaryDimension {
  MdmTimeDimension() {}
  public MdmAttribute getEndDateAttribute() { return (MdmAttribute) get("EndDateAttribute"); }
  public MdmAttribute getTimeSpanAttribute() { return (MdmAttribute) get("TimeSpanAttribute"); }
}
