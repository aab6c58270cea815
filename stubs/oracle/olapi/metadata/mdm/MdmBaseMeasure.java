// Stands in for the OLAP Java API (oracle.olapi): a measure whose values are loaded and stored.
package oracle.olapi.metadata.mdm;

import oracle.olapi.syntax.ConsistentSolveSpecification;

public class MdmBaseMeasure extends MdmMeasure {
  MdmBaseMeasure() {}
  public boolean allowAutoDataTypeChange() { return bool("AutoDataTypeChange"); }
  public void setAllowAutoDataTypeChange(boolean b) { set("AutoDataTypeChange", b); }
  /** The measure's own solve specification; null when the cube's applies. */
  public ConsistentSolveSpecification getConsistentSolveSpecification() { return (ConsistentSolveSpecification) get("Solve"); }
  public void setConsistentSolveSpecification(ConsistentSolveSpecification c) { set("Solve", c); }
}
