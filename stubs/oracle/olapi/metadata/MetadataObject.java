// Stands in for the OLAP Java API (oracle.olapi): base of all metadata objects. Each is owned by
// another, found by name, and keeps its state in properties so that commit, rollback and XML treat
// every type alike.
package oracle.olapi.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.olapi.metadata.mdm.MdmMetadataProvider;

public abstract class MetadataObject {
  MdmMetadataProvider m_provider;
  MetadataObject m_owner;
  String m_name;
  boolean m_persistent;
  final Map<String, Object> m_props = new LinkedHashMap<String, Object>();
  final Map<String, List<MetadataObject>> m_kids = new LinkedHashMap<String, List<MetadataObject>>();

  protected MetadataObject() {}

  /** Makes this object the root of a provider's tree. */
  protected void initRoot(MdmMetadataProvider mp, String name) { m_provider = mp; m_name = name; }

  /** Marks this object and all inside it as stored (or not). */
  protected void setPersistent(boolean p) {
    m_persistent = p;
    for (List<MetadataObject> l : m_kids.values()) for (MetadataObject o : l) o.setPersistent(p);
  }

  /** This object and all inside it. */
  protected void collect(List<MetadataObject> out) {
    out.add(this);
    for (List<MetadataObject> l : m_kids.values()) for (MetadataObject o : l) o.collect(out);
  }

  public String getName() { return m_name; }
  public boolean isPersistent() { return m_persistent; }
  public MdmMetadataProvider getMetadataProvider() { return m_provider; }

  /** OWNER.NAME for schema objects, the owner's ID and the name for the objects inside them. */
  public String getID() {
    return m_owner == null || m_owner.m_owner == null ? m_name : m_owner.getID() + "." + m_name + idSuffix();
  }

  /** The database schema the object belongs to. */
  public String getOwnerName() {
    MetadataObject o = this;
    while (o.m_owner != null && o.m_owner.m_owner != null) o = o.m_owner;
    return o.m_name;
  }

  protected String idSuffix() { return ""; }

  /** The list of the owner that objects of this class are kept in. */
  protected String role() { return getClass().getSimpleName(); }

  protected MetadataObject owner() { return m_owner; }
  protected Object get(String key) { return m_props.get(key); }
  protected String str(String key) { return (String) m_props.get(key); }
  protected boolean bool(String key) { return Boolean.TRUE.equals(m_props.get(key)); }

  protected void set(String key, Object value) {
    if (value == null) m_props.remove(key);
    else m_props.put(key, value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
  }

  @SuppressWarnings("unchecked")
  protected <T> List<T> list(String key) {
    Object v = m_props.get(key);
    return v == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) v);
  }

  @SuppressWarnings("unchecked")
  protected <T> List<T> kids(String role) {
    List<MetadataObject> l = m_kids.get(role);
    return l == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) (List<?>) l);
  }

  @SuppressWarnings("unchecked")
  protected <T extends MetadataObject> T find(String role, String name) {
    for (MetadataObject o : this.<MetadataObject>kids(role)) if (o.m_name.equals(name)) return (T) o;
    return null;
  }

  /** The child of this class and name, made when missing; a child of that name of another class is an error. */
  @SuppressWarnings("unchecked")
  protected <T extends MetadataObject> T findOrCreate(Class<T> c, String name) {
    T o = MetadataXML.make(c);
    MetadataObject old = find(o.role(), name);
    if (old != null) {
      if (c.isInstance(old)) return (T) old;
      throw new IllegalArgumentException(old.getID() + " already exists as " + old.getClass().getSimpleName());
    }
    o.m_owner = this; o.m_name = name;
    o = (T) m_provider.reuse(o);
    o.m_owner = this; o.m_name = name; o.m_provider = m_provider;
    List<MetadataObject> l = m_kids.get(o.role());
    if (l == null) m_kids.put(o.role(), l = new ArrayList<MetadataObject>());
    l.add(o);
    return o;
  }

  /** A new child named by its role and a number. */
  protected <T extends MetadataObject> T create(Class<T> c) {
    String r = MetadataXML.make(c).role();
    int n = 1;
    while (find(r, r.toUpperCase() + n) != null) n++;
    return findOrCreate(c, r.toUpperCase() + n);
  }

  protected void remove(MetadataObject o) {
    List<MetadataObject> l = o == null ? null : m_kids.get(o.role());
    if (l != null && l.remove(o)) o.m_owner = null;
  }

  /** Forgets all state; used before the object is read again. */
  protected void clear() {
    for (List<MetadataObject> l : m_kids.values()) for (MetadataObject o : l) { o.clear(); o.m_owner = null; }
    m_kids.clear();
    m_props.clear();
  }

  /** True while the object is reachable from its provider's root. */
  protected boolean attached() {
    MetadataObject o = this;
    while (o.m_owner != null) o = o.m_owner;
    return m_provider != null && o == m_provider.getRootSchema();
  }
}
