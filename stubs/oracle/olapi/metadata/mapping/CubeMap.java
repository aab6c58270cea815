// Stands in for the OLAP Java API (oracle.olapi): how a cube is loaded from one source query or FROM clause.
package oracle.olapi.metadata.mapping;

import java.util.List;

import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmDimensionality;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.syntax.Condition;
import oracle.olapi.syntax.FromClause;
import oracle.olapi.syntax.Query;

public class CubeMap extends MdmObject {
  CubeMap() {}
  public Query getQuery() { return (Query) get("Query"); }
  public void setQuery(Query q) { set("Query", q); }
  public FromClause getFromClause() { return (FromClause) get("From"); }
  public void setFromClause(FromClause f) { set("From", f); }
  public Condition getWhereClause() { return (Condition) get("Where"); }
  public void setWhereClause(Condition c) { set("Where", c); }

  public List<MeasureMap> getMeasureMaps() { return kids("MeasureMap"); }

  public MeasureMap findOrCreateMeasureMap(MdmBaseMeasure m) {
    MeasureMap mm = findOrCreate(MeasureMap.class, m.getName());
    mm.setMeasure(m);
    return mm;
  }

  public void removeMeasureMap(MeasureMap m) { remove(m); }

  public List<CubeDimensionalityMap> getDimensionalityMaps() { return kids("CubeDimensionalityMap"); }

  public CubeDimensionalityMap findOrCreateCubeDimensionalityMap(MdmDimensionality d) {
    CubeDimensionalityMap m = findOrCreate(CubeDimensionalityMap.class, d.getName());
    m.setDimensionality(d);
    return m;
  }

  public void removeDimensionalityMap(CubeDimensionalityMap m) { remove(m); }
}
