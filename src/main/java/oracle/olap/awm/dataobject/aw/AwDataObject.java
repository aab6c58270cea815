package oracle.olap.awm.dataobject.aw;

import java.sql.Connection;
import java.util.Vector;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.util.ResourceUtils;

/**
 * An object defined in an analytic workspace with OLAP DML: its workspace, connection and
 * properties.
 */
public abstract class AwDataObject extends DataObject
{
  private WorkspaceDO m_workspaceDO = null;
  private Connection m_connection = null;
  private Vector<Property> m_properties = new Vector<Property>();

  /**
   * @return true if name can name a workspace object: a letter or underscore, then letters,
   *  digits, _, $ or #, at most 64 characters in all
   */
  public static boolean isNameValid(String name)
  {
    return name.matches("[A-Za-z_][A-Za-z0-9_$#]{0,63}");
  }

  /** @return the display name of the object's type, from "DISPLAY_TYPE.<CLASS NAME>" */
  public String fgetObjectMenuString()
  {
    return ResourceUtils.getString("DISPLAY_TYPE." + getClass().getName().toUpperCase());
  }

  public WorkspaceDO getWorkspaceDO()
  {
    return m_workspaceDO;
  }

  public void setWorkspaceDO(WorkspaceDO workspaceDO)
  {
    m_workspaceDO = workspaceDO;
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  public void setConnection(Connection connection)
  {
    m_connection = connection;
  }

  /** @return the properties, in their order */
  public Vector getProperties()
  {
    return m_properties;
  }

  public void setProperties(Vector<Property> properties)
  {
    m_properties = properties;
  }
}
