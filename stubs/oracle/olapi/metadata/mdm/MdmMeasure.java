// Stands in for the OLAP Java API (oracle.olapi): a measure of a cube.
package oracle.olapi.metadata.mdm;

import oracle.olapi.syntax.SQLDataType;

public abstract class MdmMeasure extends MdmObject {
  protected String role() { return "Measure"; }
  public MdmCube getCube() { return (MdmCube) owner(); }
  public SQLDataType getSQLDataType() { return get("DataType") == null ? new SQLDataType("NUMBER") : (SQLDataType) get("DataType"); }
  public void setSQLDataType(SQLDataType t) { set("DataType", t); }
}
