// Stands in for the OLAP Java API (oracle.olapi): an error while reading metadata XML.
package oracle.olapi.xml;

public class MetadataXMLException extends Exception {
  public MetadataXMLException(String message, Throwable cause) { super(message, cause); }
}
