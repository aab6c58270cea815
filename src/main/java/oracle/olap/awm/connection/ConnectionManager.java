package oracle.olap.awm.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.olap.awm.dataobject.DatabaseDO;

/**
 * The program's database connection. The connect string, user and password come from the
 * settings awm.connect, awm.user and awm.password.
 */
public class ConnectionManager
{
    private static final ConnectionManager s_instance = new ConnectionManager();

    private DatabaseDO m_databaseDO;

    public static ConnectionManager getInstance()
    {
        return s_instance;
    }

    /** Connects with the settings, once; later calls return the same database. */
    public synchronized DatabaseDO connect() throws SQLException
    {
        if (m_databaseDO == null)
        {
            String connect = System.getProperty("awm.connect", "localhost:1521:orcl");
            String user = System.getProperty("awm.user", "olapdemo");
            Connection connection = DriverManager.getConnection("jdbc:oracle:thin:@" + connect, user,
                                                                System.getProperty("awm.password", "olapdemo"));
            m_databaseDO = new DatabaseDO(connection, user, connect);
        }
        return m_databaseDO;
    }

    public Connection getConnection()
    {
        return m_databaseDO == null ? null : m_databaseDO.getConnection();
    }

    public String getUsername()
    {
        return m_databaseDO == null ? null : m_databaseDO.getUsername();
    }
}
