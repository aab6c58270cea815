// Stands in for the OLAP Java API (oracle.olapi): a column of a dimension's or cube's view.
package oracle.olapi.metadata.mdm;

public class MdmViewColumn {
  private final String m_name;
  public MdmViewColumn(String name) { m_name = name; }
  public String getName() { return m_name; }
}
