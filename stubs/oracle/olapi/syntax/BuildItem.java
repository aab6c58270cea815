// Stands in for the OLAP Java API (oracle.olapi): one cube or dimension to build.
package oracle.olapi.syntax;

import oracle.olapi.metadata.mdm.MdmObject;

public class BuildItem extends SyntaxObject {
  private final MdmObject m_object;
  public BuildItem(MdmObject object) { m_object = object; }
  public String toSyntax() { return m_object.getOwnerName() + "." + m_object.getName(); }
}
