// Stands in for the OLAP Java API (oracle.olapi): how a cube is stored.
package oracle.olapi.metadata.deployment;

import oracle.olapi.metadata.mdm.MdmObject;

public abstract class CubeOrganization extends MdmObject {
  protected String role() { return "Organization"; }
}
