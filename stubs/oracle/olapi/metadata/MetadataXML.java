// Stands in for the OLAP Java API (oracle.olapi): the stand-in's own metadata XML. Each object is an
// element named after its class with a name attribute; properties are attributes, plain for text and
// prefixed b. (boolean), i. (integer), q. (query: [SCHEMA.]TABLE), t. (SQL data type), x. (syntax text), r. (reference), l. (text list), rl. (reference
// list). References are IDs without the owner (or "/" and the full ID for another schema). An element
// with container="true" only locates an existing object (by the name the callback gives) whose listed children are read; OLAPDML
// elements (a template's OLAP DML) are skipped.
package oracle.olapi.metadata;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.olapi.syntax.Query;
import oracle.olapi.syntax.SQLDataType;
import oracle.olapi.syntax.SyntaxObject;
import oracle.olapi.xml.MetadataXMLException;
import oracle.olapi.xml.XMLParserCallback;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class MetadataXML {
  private static final String[] PKGS = {"mdm", "mapping", "deployment"};
  private final MetadataObject m_schema;
  private final Map<String, String> m_renames = new LinkedHashMap<String, String>();
  private final List<Runnable> m_late = new ArrayList<Runnable>();
  private RuntimeException m_lateError;
  private String m_source;

  private MetadataXML(MetadataObject schema) { m_schema = schema; }

  @SuppressWarnings("unchecked")
  static <T> T make(Class<T> c) {
    try {
      Constructor<T> k = c.getDeclaredConstructor();
      k.setAccessible(true);
      return k.newInstance();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Writes the objects (all of a schema's own objects, or single ones for templates). */
  public static String write(MetadataObject schema, List<? extends MetadataObject> objects) {
    return write(schema, objects, true, "ALL_MAPPED_QUALIFIED");
  }

  /**
   * Writes template XML: OLAP object names in syntax keep their schema only when olapQualified;
   * source tables keep theirs by mapped: ALL_, NON_OWNER_ or NONE_MAPPED_QUALIFIED.
   */
  public static String write(MetadataObject schema, List<? extends MetadataObject> objects, boolean olapQualified, String mapped) {
    try {
      Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = d.createElement("Metadata");
      root.setAttribute("owner", schema.m_name);
      d.appendChild(root);
      Map<MetadataObject, Element> holders = new LinkedHashMap<MetadataObject, Element>();
      holders.put(schema, root);
      for (MetadataObject o : objects) holder(d, holders, o.m_owner).appendChild(element(d, schema.m_name, o, olapQualified, mapped));
      StringWriter w = new StringWriter();
      javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(d), new StreamResult(w));
      return w.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The name or syntax text with schema names dropped as the write options say. */
  private static String qualify(String owner, boolean olap, String mapped, MetadataObject o, String text, boolean query) {
    boolean mapping = o.getClass().getPackage().getName().endsWith(".mapping");
    String other = "(?<![\\w$#\".'])\"?[A-Z][\\w$#]*\"?\\.(?=\"?[A-Z][\\w$#]*\"?" + (query ? "$)" : "\\.)");
    if (mapping && mapped.startsWith("NONE")) return text.replaceAll(other, "");
    if (mapping ? mapped.startsWith("NON_OWNER") : !olap)
      return text.replaceAll("(?<![\\w$#\".'])\"?" + java.util.regex.Pattern.quote(owner) + "\"?\\.", "");
    return text;
  }

  private static Element holder(Document d, Map<MetadataObject, Element> holders, MetadataObject o) {
    Element e = holders.get(o);
    if (e == null) {
      e = d.createElement(o.getClass().getSimpleName());
      e.setAttribute("name", o.m_name);
      e.setAttribute("container", "true");
      holder(d, holders, o.m_owner).appendChild(e);
      holders.put(o, e);
    }
    return e;
  }

  private static Element element(Document d, String owner, MetadataObject o, boolean olap, String mapped) {
    Element e = d.createElement(o.getClass().getSimpleName());
    e.setAttribute("name", o.m_name);
    for (Map.Entry<String, Object> p : o.m_props.entrySet()) {
      Object v = p.getValue();
      String k = p.getKey();
      if (v instanceof String) e.setAttribute(k, (String) v);
      else if (v instanceof Boolean) e.setAttribute("b." + k, v.toString());
      else if (v instanceof Integer) e.setAttribute("i." + k, v.toString());
      else if (v instanceof SQLDataType) e.setAttribute("t." + k, ((SQLDataType) v).getSQLText());
      else if (v instanceof Query) e.setAttribute("q." + k, qualify(owner, olap, mapped, o, ((Query) v).getName(), true));
      else if (v instanceof SyntaxObject) e.setAttribute("x." + k, qualify(owner, olap, mapped, o, ((SyntaxObject) v).toSyntax(), false));
      else if (v instanceof MetadataObject && ((MetadataObject) v).attached()) e.setAttribute("r." + k, rel(owner, (MetadataObject) v));
      else if (v instanceof List && !((List<?>) v).isEmpty()) {
        StringBuilder b = new StringBuilder();
        boolean refs = ((List<?>) v).get(0) instanceof MetadataObject;
        for (Object x : (List<?>) v)
          if (!refs) b.append(b.length() > 0 ? "\n" : "").append(x);
          else if (((MetadataObject) x).attached()) b.append(b.length() > 0 ? "|" : "").append(rel(owner, (MetadataObject) x));
        e.setAttribute((refs ? "rl." : "l.") + k, b.toString());
      }
    }
    for (List<MetadataObject> l : o.m_kids.values()) for (MetadataObject k : l) e.appendChild(element(d, owner, k, olap, mapped));
    return e;
  }

  private static String rel(String owner, MetadataObject o) {
    return o.getOwnerName().equals(owner) ? o.getID().substring(owner.length() + 1) : "/" + o.getID();
  }

  /**
   * Reads XML into the schema and returns the objects it names at top level or inside containers.
   * An object that exists is read again when modify is true, else it is a DuplicateMetadataIDException
   * told to the callback (which may rename objects and let the import go on without the object).
   */
  public static List<MetadataObject> read(String xml, MetadataObject schema, boolean modify, XMLParserCallback cb)
      throws MetadataXMLException {
    MetadataXML r = new MetadataXML(schema);
    List<MetadataObject> out = new ArrayList<MetadataObject>();
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(xml))).getDocumentElement();
      r.m_source = root.getAttribute("owner");
      r.items(root, schema, modify, cb, out);
    } catch (MetadataXMLException e) {
      throw e;
    } catch (Exception e) {
      throw new MetadataXMLException(e.getMessage(), e);
    }
    for (Runnable l : r.m_late) l.run();
    if (r.m_lateError != null) throw new MetadataXMLException(r.m_lateError.getMessage(), r.m_lateError);
    return out;
  }

  private void items(Element parentElement, MetadataObject parent, boolean modify, XMLParserCallback cb,
                     List<MetadataObject> out) throws Exception {
    for (Node n = parentElement.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) continue;
      Element e = (Element) n;
      if (e.getTagName().equals("OLAPDML")) continue; // OLAP DML of a template, run by the program
      Class<? extends MetadataObject> c = type(e.getTagName());
      String name = e.getAttribute("name");
      MetadataObject probe = make(c);
      if ("true".equals(e.getAttribute("container"))) {
        MetadataObject o = parent.find(probe.role(), cb == null ? name : cb.getObjectName(e.getTagName(), name));
        if (o == null) fail(cb, new MetadataXMLException("Missing " + e.getTagName() + " " + name, null));
        else items(e, o, modify, cb, out);
        continue;
      }
      String newName = cb == null ? name : cb.getObjectName(e.getTagName(), name);
      MetadataObject old = parent.find(probe.role(), newName);
      if (old != null && !modify) {
        fail(cb, new MetadataXMLException(old.getID(), new DuplicateMetadataIDException(old.getID())));
        continue;
      }
      if (!newName.equals(name) && parent == m_schema) {
        String sfx = probe.idSuffix();
        m_renames.put(name + sfx, newName + sfx);
      }
      if (old != null) old.clear();
      MetadataObject o = old != null ? old : parent.findOrCreate(c, newName);
      fill(e, o);
      out.add(o);
    }
  }

  private static void fail(XMLParserCallback cb, MetadataXMLException e) throws MetadataXMLException {
    if (cb == null || !cb.handleError(e)) throw e;
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends MetadataObject> type(String tag) throws ClassNotFoundException {
    for (String p : PKGS) {
      try {
        return (Class<? extends MetadataObject>) Class.forName("oracle.olapi.metadata." + p + "." + tag);
      } catch (ClassNotFoundException e) {
        // try the next package
      }
    }
    throw new ClassNotFoundException("Unknown metadata element " + tag);
  }

  private void fill(Element e, final MetadataObject o) throws Exception {
    NamedNodeMap a = e.getAttributes();
    for (int i = 0; i < a.getLength(); i++) {
      final String k = ((Attr) a.item(i)).getName(), v = ((Attr) a.item(i)).getValue();
      int dot = k.indexOf('.');
      final String kind = dot < 0 ? "" : k.substring(0, dot), key = k.substring(dot + 1);
      if (k.equals("name")) continue;
      if (kind.equals("b")) o.set(key, Boolean.valueOf(v));
      else if (kind.equals("i")) o.set(key, Integer.valueOf(v));
      else if (kind.equals("t")) o.set(key, new SQLDataType(v));
      else if (kind.equals("q")) {
        String q = map(v.contains(".") ? v : m_schema.m_name + "." + v);
        o.set(key, new Query(q.substring(0, q.indexOf('.')), q.substring(q.indexOf('.') + 1)));
      }
      else if (kind.equals("l")) o.set(key, new ArrayList<String>(java.util.Arrays.asList(v.split("\n"))));
      else if (kind.equals("x") || kind.equals("r") || kind.equals("rl")) {
        m_late.add(new Runnable() {
          public void run() {
            try {
              if (kind.equals("x")) o.set(key, SyntaxObject.fromSyntax(v, o.m_provider, m_schema.m_name, MetadataXML.this::map));
              else if (kind.equals("r")) o.set(key, resolve(v));
              else {
                List<MetadataObject> l = new ArrayList<MetadataObject>();
                for (String id : v.split("\\|")) if (resolve(id) != null) l.add(resolve(id));
                o.set(key, l);
              }
            } catch (RuntimeException x) {
              if (m_lateError == null) m_lateError = x;
            }
          }
        });
      } else o.set(k, v);
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) fill((Element) n, o.findOrCreate(type(((Element) n).getTagName()), ((Element) n).getAttribute("name")));
    }
  }

  /** An ID of the written schema as the ID in the schema read into, renames applied. */
  private String map(String id) {
    return m_source.length() > 0 && id.startsWith(m_source + ".") ? m_schema.m_name + "." + rename(id.substring(m_source.length() + 1)) : id;
  }

  private String rename(String rel) {
    for (Map.Entry<String, String> r : m_renames.entrySet())
      if (rel.equals(r.getKey()) || rel.startsWith(r.getKey() + ".")) return r.getValue() + rel.substring(r.getKey().length());
    return rel;
  }

  private MetadataObject resolve(String rel) {
    if (rel.startsWith("/")) return m_schema.m_provider.getMetadataObject(rel.substring(1));
    return m_schema.m_provider.getMetadataObject(m_schema.m_name + "." + rename(rel));
  }
}
