// Stands in for the OLAP Java API (oracle.olapi): an object with this ID exists already.
package oracle.olapi.metadata;

public class DuplicateMetadataIDException extends Exception {
  private final String m_id;
  public DuplicateMetadataIDException(String id) { super("Duplicate metadata ID " + id); m_id = id; }
  public String getMetadataID() { return m_id; }
}
