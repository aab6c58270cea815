// Stands in for the OLAP Java API (oracle.olapi): metadata objects that are not valid, with their problems by ID.
package oracle.olapi.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InvalidMetadataException extends Exception {
  private final Map<String, List<InvalidMetadataObjectInfo>> m_errors;

  public InvalidMetadataException(Map<String, List<InvalidMetadataObjectInfo>> errors) {
    super(errors.toString());
    m_errors = new LinkedHashMap<String, List<InvalidMetadataObjectInfo>>(errors);
  }
  public List<String> getInvalidObjectIds() { return new ArrayList<String>(m_errors.keySet()); }
  public List<InvalidMetadataObjectInfo> getErrorInfoList(String id) {
    List<InvalidMetadataObjectInfo> l = m_errors.get(id);
    return l == null ? new ArrayList<InvalidMetadataObjectInfo>() : new ArrayList<InvalidMetadataObjectInfo>(l);
  }
}
