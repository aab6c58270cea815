package oracle.olap.app.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * A database connection as the panels and dialogs use it.
 */
public interface Database {
    Connection getConnection();

    void setConnection(Connection connection);

    /**
     * The rows of a query, each a List of its column values.
     */
    List<List<Object>> executeSQL(String sql) throws SQLException;

    void commit() throws SQLException;

    /**
     * Closes the connection; a failure is only logged.
     */
    void close();
}
