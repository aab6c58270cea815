// Stands in for the OLAP Java API (oracle.olapi): a cube with its dimensions, measures, maps and organization.
package oracle.olapi.metadata.mdm;

import java.util.ArrayList;
import java.util.List;

import oracle.olapi.metadata.deployment.AW;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.deployment.CubeOrganization;
import oracle.olapi.metadata.mapping.CubeMap;
import oracle.olapi.syntax.ConsistentSolveSpecification;

public class MdmCube extends MdmObject {
  MdmCube() {}
  protected String role() { return "Cube"; }

  public List<MdmMeasure> getMeasures() { return kids("Measure"); }
  public MdmBaseMeasure findOrCreateBaseMeasure(String name) { return findOrCreate(MdmBaseMeasure.class, name); }
  public MdmDerivedMeasure findOrCreateDerivedMeasure(String name) { return findOrCreate(MdmDerivedMeasure.class, name); }
  public void removeMeasure(MdmMeasure m) { remove(m); }

  public List<MdmDimensionality> getDimensionality() { return kids("MdmDimensionality"); }

  public MdmDimensionality findOrCreateDimensionality(MdmPrimaryDimension dim) {
    MdmDimensionality d = findOrCreate(MdmDimensionality.class, dim.getName());
    d.setDimension(dim);
    return d;
  }

  public void removeDimensionality(MdmDimensionality d) { remove(d); }

  public List<MdmPrimaryDimension> getDimensions() {
    List<MdmPrimaryDimension> l = new ArrayList<MdmPrimaryDimension>();
    for (MdmDimensionality d : getDimensionality()) l.add(d.getDimension());
    return l;
  }

  public List<CubeMap> getCubeMaps() { return kids("CubeMap"); }
  public CubeMap createCubeMap() { return create(CubeMap.class); }
  public void removeCubeMap(CubeMap m) { remove(m); }

  public ConsistentSolveSpecification getConsistentSolveSpecification() { return (ConsistentSolveSpecification) get("Solve"); }
  public void setConsistentSolveSpecification(ConsistentSolveSpecification c) { set("Solve", c); }

  public CubeOrganization getOrganization() { return find("Organization", "ORGANIZATION"); }

  public AWCubeOrganization findOrCreateAWCubeOrganization(AW aw) {
    if (!(getOrganization() instanceof AWCubeOrganization)) remove(getOrganization());
    AWCubeOrganization o = findOrCreate(AWCubeOrganization.class, "ORGANIZATION");
    o.setAW(aw);
    return o;
  }

  public String getViewName() { return str("ViewName") == null ? getName() + "_VIEW" : str("ViewName"); }
  public void setViewName(String name) { set("ViewName", name); }

  /** The measure a query of the cube shows when it names none; null when not set. */
  public MdmMeasure getDefaultMeasure() { return (MdmMeasure) get("DefaultMeasure"); }
  public void setDefaultMeasure(MdmMeasure m) { set("DefaultMeasure", m); }
  /** The data type new measures of the cube take; null for NUMBER. */
  public oracle.olapi.syntax.SQLDataType getDefaultDataType() { return (oracle.olapi.syntax.SQLDataType) get("DefaultDataType"); }
  public void setDefaultDataType(oracle.olapi.syntax.SQLDataType t) { set("DefaultDataType", t); }
}
