// Stands in for the OLAP Java API (oracle.olapi): a kind of description (DESCRIPTION, SHORT_DESCRIPTION, LONG_DESCRIPTION, ...).
package oracle.olapi.metadata.mdm;

public class MdmDescriptionType {
  private final String m_name;
  public MdmDescriptionType(String name) { m_name = name; }
  public String getName() { return m_name; }
  public boolean equals(Object o) { return o instanceof MdmDescriptionType && ((MdmDescriptionType) o).m_name.equals(m_name); }
  public int hashCode() { return m_name.hashCode(); }
}
