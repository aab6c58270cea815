// Stands in for the OLAP Java API (oracle.olapi): the OLAP objects of one database user.
package oracle.olapi.metadata.mdm;

import java.util.List;

import oracle.olapi.metadata.deployment.AW;

public class MdmDatabaseSchema extends MdmSchema {
  MdmDatabaseSchema() {}

  public List<AW> getAWs() { return kids("AW"); }
  public AW findOrCreateAW(String name) { return findOrCreate(AW.class, name); }
  public MdmCube findOrCreateCube(String name) { return findOrCreate(MdmCube.class, name); }

  void reset() { clear(); }
  void markPersistent() { setPersistent(true); }
  void collectAll(java.util.List<oracle.olapi.metadata.MetadataObject> out) { collect(out); }
}
