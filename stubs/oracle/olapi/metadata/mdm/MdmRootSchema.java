// Stands in for the OLAP Java API (oracle.olapi): the root of a provider's metadata, holding the database schemas.
package oracle.olapi.metadata.mdm;

import java.sql.SQLException;
import java.util.List;

public class MdmRootSchema extends MdmSchema {
  MdmRootSchema() {}

  void initRootSchema(MdmMetadataProvider mp) { initRoot(mp, "ROOT"); }

  /** The schema of this database user (upper case), read from the database the first time. */
  public MdmDatabaseSchema getDatabaseSchema(String name) {
    MdmDatabaseSchema s = find("MdmDatabaseSchema", name);
    if (s == null) {
      s = findOrCreate(MdmDatabaseSchema.class, name);
      try {
        getMetadataProvider().load(s);
      } catch (SQLException e) {
        remove(s);
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
    return s;
  }

  List<MdmDatabaseSchema> loaded() { return kids("MdmDatabaseSchema"); }
}
