// Stands in for the OLAP Java API (oracle.olapi): one problem found with a metadata object.
package oracle.olapi.metadata;

public class InvalidMetadataObjectInfo {
  private final String m_facility, m_text;
  private final int m_number;
  public InvalidMetadataObjectInfo(String facility, int number, String text) { m_facility = facility; m_number = number; m_text = text; }
  public String getFacility() { return m_facility; }
  public int getNumber() { return m_number; }
  public String toString() { return m_facility + "-" + String.format("%05d", m_number) + ": " + m_text; }
}
