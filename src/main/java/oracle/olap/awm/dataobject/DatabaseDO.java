package oracle.olap.awm.dataobject;

import java.sql.Connection;

/**
 * The database of one connection: the top of the navigator tree.
 */
public class DatabaseDO extends DataObject
{
    private final Connection m_connection;
    private String m_username;
    private String m_connectString;

    public DatabaseDO(Connection connection)
    {
        m_connection = connection;
    }

    public DatabaseDO(Connection connection, String username, String connectString)
    {
        this(connection);
        m_username = username;
        m_connectString = connectString;
    }

    public String getName()
    {
        return m_connectString == null ? m_username : m_username + "@" + m_connectString;
    }

    public String getUsername()
    {
        return m_username;
    }

    public void setUsername(String username)
    {
        m_username = username;
    }

    public Connection getConnection()
    {
        return m_connection;
    }
}
