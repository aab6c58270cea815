/*
 * Runs queries and commits over the connection that setConnection must supply before any other
 * call.
 */
package oracle.olap.awm.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.app.db.Database;

/**
 * Database over one JDBC connection.
 */
public class DatabaseImpl implements Database {
    private Connection m_connection;

    public Connection getConnection() {
        return m_connection;
    }

    public void setConnection(Connection connection) {
        m_connection = connection;
    }

    /**
     * Reads the whole result into memory as a list of rows, each row a list of column values in
     * column order; a query with no rows gives an empty list. The statement and result set are
     * closed even when reading fails.
     */
    public List<List<Object>> executeSQL(String sql) throws SQLException {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        try (Statement stmt = m_connection.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                List<Object> row = new ArrayList<Object>();
                // JDBC numbers columns from 1.
                for (int i = 1; i <= columns; i++) {
                    row.add(rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public void commit() throws SQLException {
        m_connection.commit();
    }

    public void close() {
        try {
            m_connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
