package oracle.olap.awm.ui;

/**
 * Gives the text shown for an object; subclasses override getDisplayString.
 */
public class Wrapper
{
  private Object m_object;

  public Object getObject()
  {
    return m_object;
  }

  public void setObject(Object object)
  {
    m_object = object;
  }

  public String getDisplayString()
  {
    return String.valueOf(m_object);
  }
}
