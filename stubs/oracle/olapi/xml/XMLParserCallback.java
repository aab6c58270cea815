// Stands in for the OLAP Java API (oracle.olapi): hook of importXML for renames and errors.
package oracle.olapi.xml;

public interface XMLParserCallback {
  /** The name an object read from XML gets; type is its element (AW, MdmCube, MdmStandardDimension, ...). */
  String getObjectName(String type, String name);

  /** Told of an error; true goes on without the object, false stops the import with this error. */
  boolean handleError(MetadataXMLException e);
}
