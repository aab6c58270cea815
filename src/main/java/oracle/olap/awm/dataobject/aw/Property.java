package oracle.olap.awm.dataobject.aw;

/**
 * A named property of a workspace object, as set by the OLAP DML PROPERTY command.
 */
public class Property
{
  private String m_name;
  private String m_value;

  public Property(String name, String value)
  {
    m_name = name;
    m_value = value;
  }

  public String getName()
  {
    return m_name;
  }

  public String getValue()
  {
    return m_value;
  }
}
