// Stands in for the OLAP Java API (oracle.olapi): a named script of a cube, its steps run in order when the cube is built.
package oracle.olapi.metadata.mdm;

import java.util.List;

public class MdmCubeScript extends MdmObject {
  MdmCubeScript() {}
  protected String role() { return "CubeScript"; }

  public List<MdmCubeScriptStep> getSteps() { return kids("Step"); }
  public MdmCubeScriptStep createStep() { return create(MdmCubeScriptStep.class); }
  public void removeStep(MdmCubeScriptStep s) { remove(s); }
}
