// Stands in for the OLAP Java API (oracle.olapi): one step of a cube script: OLAP_DML runs its OLAP DML, LOAD loads
// the measures from the cube's mapping, SOLVE aggregates the cube.
package oracle.olapi.metadata.mdm;

import java.util.List;

import oracle.olapi.syntax.Condition;

public class MdmCubeScriptStep extends MdmObject {
  MdmCubeScriptStep() {}
  protected String role() { return "Step"; }

  public String getStepType() { return str("StepType"); }
  public void setStepType(String t) { set("StepType", t); }
  public String getOLAPDML() { return str("OLAPDML"); }
  public void setOLAPDML(String dml) { set("OLAPDML", dml); }
  public List<MdmMeasure> getMeasures() { return list("Measures"); }
  public void setMeasures(List<MdmMeasure> l) { set("Measures", l.isEmpty() ? null : l); }
  public boolean isLoadSynch() { return bool("LoadSynch"); }
  public void setLoadSynch(boolean b) { set("LoadSynch", b); }
  public Condition getWhereCondition() { return (Condition) get("Where"); }
  public void setWhereCondition(Condition c) { set("Where", c); }
}
