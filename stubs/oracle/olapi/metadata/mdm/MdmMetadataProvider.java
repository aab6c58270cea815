// Stands in for the OLAP Java API (oracle.olapi): the metadata of one database user, held in memory
// (one provider per database and user), committed to and rolled back from the stand-in database.
package oracle.olapi.metadata.mdm;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.olapi.metadata.MetadataObject;
import oracle.olapi.metadata.MetadataXML;
import oracle.olapi.metadata.deployment.AW;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.deployment.AWPrimaryDimensionOrganization;
import oracle.olapi.transaction.TransactionProvider;
import oracle.olapi.xml.MetadataXMLException;
import oracle.olapi.xml.XMLParserCallback;

public class MdmMetadataProvider {
  private static final Map<String, MdmMetadataProvider> s_providers = new HashMap<String, MdmMetadataProvider>();
  private Connection m_conn;
  private final String m_user;
  private final MdmRootSchema m_root = new MdmRootSchema();
  private Map<String, MetadataObject> m_pool;

  private MdmMetadataProvider(Connection conn, String user) {
    m_conn = conn;
    m_user = user;
    m_root.initRootSchema(this);
  }

  /** The provider of the connection's database and user; made on first use, then reused. */
  public static synchronized MdmMetadataProvider forConnection(Connection conn) throws SQLException {
    String user = conn.getMetaData().getUserName().toUpperCase();
    String key = conn.getMetaData().getURL() + "|" + user;
    MdmMetadataProvider mp = s_providers.get(key);
    if (mp == null) s_providers.put(key, mp = new MdmMetadataProvider(conn, user));
    else if (mp.m_conn.isClosed()) mp.m_conn = conn;
    return mp;
  }

  public Connection getConnection() { return m_conn; }
  public MdmRootSchema getRootSchema() { return m_root; }
  public TransactionProvider getTransactionProvider() { return new TransactionProvider(this); }

  /** The object of this ID among the schemas read so far, or null. */
  public synchronized MetadataObject getMetadataObject(String id) {
    List<MetadataObject> all = new ArrayList<MetadataObject>();
    for (MdmDatabaseSchema s : m_root.loaded())
      if (id.equals(s.getName()) || id.startsWith(s.getName() + ".")) s.collectAll(all);
    for (MetadataObject o : all) if (o.getID().equals(id)) return o;
    return null;
  }

  /** While rolling back: the old object of the same class and ID, so that objects keep their identity. */
  public MetadataObject reuse(MetadataObject o) {
    MetadataObject old = m_pool == null ? null : m_pool.remove(o.getClass().getName() + "|" + o.getID());
    return old == null ? o : old;
  }

  synchronized void load(MdmDatabaseSchema s) throws SQLException {
    MetadataStore.createTables(m_conn);
    String xml = MetadataStore.read(m_conn, s.getName());
    boolean sample = false;
    if (xml == null && s.getName().equals(m_user))
      try (java.sql.ResultSet rs = m_conn.getMetaData().getTables(null, m_user, "SALES_FACT", null)) { sample = rs.next(); }
    if (sample) {
      try (InputStream in = MdmMetadataProvider.class.getResourceAsStream("sample.xml")) {
        xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (java.io.IOException e) {
        throw new SQLException(e);
      }
    }
    if (xml == null) return;
    try {
      MetadataXML.read(xml, s, false, null);
    } catch (MetadataXMLException e) {
      throw new SQLException(e.getMessage(), e);
    }
    if (sample) commit(s);
    s.markPersistent();
  }

  /** Also writes the OLAP DML changes of the session's attached workspaces (UPDATE), as the engine's commit does. */
  public synchronized void commit() throws SQLException {
    try (java.sql.CallableStatement cs = m_conn.prepareCall("{call dbms_aw.execute(?)}")) {
      cs.setString(1, "update");
      cs.execute();
    }
    for (MdmDatabaseSchema s : m_root.loaded()) commit(s);
  }

  private void commit(MdmDatabaseSchema s) throws SQLException {
    List<MetadataObject> top = new ArrayList<MetadataObject>(s.getAWs());
    top.addAll(s.getDimensions());
    top.addAll(s.getCubes());
    MetadataStore.createTables(m_conn);
    MetadataStore.write(m_conn, s, MetadataXML.write(s, top));
    for (MetadataObject o : top) // the views of committed objects exist before any build, empty
      if (!(o instanceof AW)) standin.db.DbmsCube.createViews(m_conn, s.getName(), ((MdmObject) o).getName());
    if (!m_conn.getAutoCommit()) m_conn.commit();
    s.markPersistent();
  }

  /** Every schema read so far returns to its last committed state; objects keep their identity. */
  public synchronized void rollback() throws SQLException {
    m_pool = new HashMap<String, MetadataObject>();
    List<MetadataObject> all = new ArrayList<MetadataObject>();
    for (MdmDatabaseSchema s : m_root.loaded()) s.collectAll(all);
    for (MetadataObject o : all) m_pool.put(o.getClass().getName() + "|" + o.getID(), o);
    try {
      for (MdmDatabaseSchema s : m_root.loaded()) {
        s.reset();
        load(s);
      }
    } finally {
      m_pool = null;
    }
  }

  /**
   * Reads the stand-in's metadata XML (as exportXML writes it) into the schema and returns the objects
   * it names. With an AW given, the dimensions and cubes read are stored in it.
   */
  public synchronized List<MetadataObject> importXML(String xml, MdmDatabaseSchema schema, boolean modifyIfExists,
                                                     AW targetAW, XMLParserCallback callback) throws MetadataXMLException {
    List<MetadataObject> l = MetadataXML.read(xml, schema, modifyIfExists, callback);
    for (MetadataObject o : l) {
      if (targetAW != null && o instanceof MdmCube) ((MdmCube) o).findOrCreateAWCubeOrganization(targetAW);
      if (targetAW != null && o instanceof MdmPrimaryDimension) ((MdmPrimaryDimension) o).findOrCreateAWPrimaryDimensionOrganization(targetAW);
    }
    return l;
  }

  /**
   * XML of the objects (an AW with its dimensions and cubes, cubes, dimensions, derived measures) for templates,
   * with the schema names kept as MetadataXML.write's options say.
   */
  public synchronized String exportXML(List<? extends MdmObject> objects, boolean olapQualified, String mapped) {
    List<MetadataObject> l = new ArrayList<MetadataObject>();
    MdmDatabaseSchema schema = null;
    for (MdmObject o : objects) {
      schema = (MdmDatabaseSchema) m_root.getDatabaseSchema(o.getOwnerName());
      l.add(o);
      if (!(o instanceof AW)) continue;
      for (MdmPrimaryDimension d : schema.getDimensions())
        if (d.getOrganization() instanceof AWPrimaryDimensionOrganization && ((AWPrimaryDimensionOrganization) d.getOrganization()).getAW() == o) l.add(d);
      for (MdmCube c : schema.getCubes())
        if (c.getOrganization() instanceof AWCubeOrganization && ((AWCubeOrganization) c.getOrganization()).getAW() == o) l.add(c);
    }
    return schema == null ? "<Metadata/>" : MetadataXML.write(schema, l, olapQualified, mapped);
  }
}
