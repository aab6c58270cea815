package oracle.olap.awm.dataobject.aw;

import java.sql.Connection;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.DatabaseDO;

/**
 * An analytic workspace, named by its owner and name.
 */
public class WorkspaceDO extends DataObject
{
    private DatabaseDO m_databaseDO;
    private Connection m_connection;
    private String m_owner;
    private String m_name;

    public WorkspaceDO()
    {
    }

    public WorkspaceDO(DatabaseDO databaseDO)
    {
        m_databaseDO = databaseDO;
        m_owner = databaseDO.getUsername() == null ? null : databaseDO.getUsername().toUpperCase();
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getProperty(String name)
    {
        return "Name".equalsIgnoreCase(name) ? m_name : null;
    }

    public String getOwner()
    {
        return m_owner;
    }

    public void setOwner(String owner)
    {
        m_owner = owner;
    }

    public String getQualifiedName()
    {
        return m_owner + "." + m_name;
    }

    public DatabaseDO getDatabaseDO()
    {
        return m_databaseDO;
    }

    public Connection getConnection()
    {
        return m_connection != null || m_databaseDO == null ? m_connection : m_databaseDO.getConnection();
    }

    public void setConnection(Connection connection)
    {
        m_connection = connection;
    }

    public boolean equals(Object o)
    {
        return o instanceof WorkspaceDO && getQualifiedName().equals(((WorkspaceDO)o).getQualifiedName());
    }

    public int hashCode()
    {
        return getQualifiedName().hashCode();
    }
}
