package oracle.olap.awm.dataobject;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.olapi.metadata.mdm.MdmDatabaseSchema;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

/**
 * The database of one connection: the top of the navigator tree.
 */
public class DatabaseDO extends DataObject
{
    private final Connection m_connection;
    private String m_username;
    private String m_connectString;
    private MdmMetadataProvider m_metadataProvider;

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

    /** The OLAP metadata of this connection, obtained on first use. */
    public MdmMetadataProvider getMetadataProvider()
    {
        if (m_metadataProvider == null)
        {
            try
            {
                m_metadataProvider = MdmMetadataProvider.forConnection(m_connection);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return m_metadataProvider;
    }

    public void setMetadataProvider(MdmMetadataProvider metadataProvider)
    {
        m_metadataProvider = metadataProvider;
    }

    /** The OLAP objects of the connected user. */
    public MdmDatabaseSchema getSchema()
    {
        return getMetadataProvider().getRootSchema().getDatabaseSchema(m_username.toUpperCase());
    }

    /** Stores every OLAP metadata change made through this connection. */
    public void commitOLAPI() throws SQLException
    {
        getMetadataProvider().getTransactionProvider().commitCurrentTransaction();
    }

    /** Drops every OLAP metadata change made since the last commit. */
    public void rollbackOLAPI()
    {
        try
        {
            getMetadataProvider().getTransactionProvider().rollbackCurrentTransaction();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
