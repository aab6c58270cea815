// Stands in for the OLAP Java API (oracle.olapi): how members are loaded (key, source query, attributes).
package oracle.olapi.metadata.mapping;

import java.util.List;

import oracle.olapi.metadata.mdm.MdmAttribute;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.syntax.Expression;
import oracle.olapi.syntax.Query;

public abstract class DimensionMap extends MdmObject {
  public Expression getKeyExpression() { return (Expression) get("Key"); }
  public void setKeyExpression(Expression e) { set("Key", e); }
  public void setQuery(Query q) { set("Query", q); }

  public List<AttributeMap> getAttributeMaps() { return kids("AttributeMap"); }

  public AttributeMap findOrCreateAttributeMap(MdmAttribute a) {
    AttributeMap m = findOrCreate(AttributeMap.class, a.getName());
    m.setAttribute(a);
    return m;
  }

  public void removeAttributeMap(AttributeMap m) { remove(m); }
}
