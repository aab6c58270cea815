// Stands in for the OLAP Java API (oracle.olapi): a dimension that is not about time.
package oracle.olapi.metadata.mdm;

public class MdmStandardDimension extends MdmPrimaryDimension {
  MdmStandardDimension() {}
}
