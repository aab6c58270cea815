// Stands in for the OLAP Java API (oracle.olapi): an attribute of a dimension's members.
package oracle.olapi.metadata.mdm;

import oracle.olapi.syntax.SQLDataType;

public class MdmAttribute extends MdmDimension {
  MdmAttribute() {}
  protected String role() { return "Attribute"; }
  public boolean isVisibleForAll() { return get("VisibleForAll") == null || bool("VisibleForAll"); }
  public SQLDataType getSQLDataType() { return get("DataType") == null ? new SQLDataType("VARCHAR2(100)") : (SQLDataType) get("DataType"); }
}
