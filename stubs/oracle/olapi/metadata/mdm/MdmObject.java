// Stands in for the OLAP Java API (oracle.olapi): base of the OLAP metadata objects (descriptions, classifications).
package oracle.olapi.metadata.mdm;

import java.util.List;

import oracle.olapi.metadata.MetadataObject;

public abstract class MdmObject extends MetadataObject {
  public String getDescription(MdmDescriptionType type) { return str("Desc." + type.getName()); }
  public void setDescription(MdmDescriptionType type, String value) { set("Desc." + type.getName(), value); }
  /** The description in a language other than the default one. */
  public String getDescription(MdmDescriptionType type, String language) { return str("Desc." + type.getName() + "." + language); }
  public void setDescription(MdmDescriptionType type, String value, String language) { set("Desc." + type.getName() + "." + language, value); }
  public List<String> getObjectClassifications() { return list("Classifications"); }

  public void addObjectClassification(String c) {
    List<String> l = getObjectClassifications();
    if (!l.contains(c)) l.add(c);
    set("Classifications", l);
  }

  public void removeObjectClassification(String c) {
    List<String> l = getObjectClassifications();
    l.remove(c);
    set("Classifications", l.isEmpty() ? null : l);
  }
}
