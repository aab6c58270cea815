// Stands in for the OLAP Java API (oracle.olapi): how a dimension is stored.
package oracle.olapi.metadata.deployment;

import oracle.olapi.metadata.mdm.MdmObject;

public abstract class PrimaryDimensionOrganization extends MdmObject {
  protected String role() { return "Organization"; }
}
