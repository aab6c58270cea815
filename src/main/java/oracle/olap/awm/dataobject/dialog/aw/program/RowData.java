package oracle.olap.awm.dataobject.dialog.aw.program;

import oracle.olap.awm.dataobject.aw.Property;

/**
 * One row of the AW properties table: name, value and whether the property is to be deleted.
 */
public class RowData
{
  private String m_name = "";
  private String m_value = "";
  private Boolean m_toBeDeleted = Boolean.FALSE;

  /** An empty row for a new property. */
  public RowData()
  {
  }

  public RowData(Property property)
  {
    m_name = property.getName();
    m_value = property.getValue();
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getValue()
  {
    return m_value;
  }

  public void setValue(String value)
  {
    m_value = value;
  }

  public Boolean isToBeDeleted()
  {
    return m_toBeDeleted;
  }

  public void setToBeDeleted(Boolean toBeDeleted)
  {
    m_toBeDeleted = toBeDeleted;
  }
}
