package oracle.olap.awm.businessobject;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The relational objects of a database schema, read from the driver's metadata.
 */
public class SchemaBO
{
    /** The names of the schema's views starting with the prefix. */
    public static Vector getViewsForSchema(Connection connection, String owner, String prefix) throws SQLException
    {
        return names(connection.getMetaData().getTables(null, owner.toUpperCase(), prefix + "%", new String[] {"VIEW"}), 3);
    }

    /** The names of the schema's tables and views. */
    public static Vector getTablesForSchema(Connection connection, String owner) throws SQLException
    {
        DatabaseMetaData md = connection.getMetaData();
        Vector names = names(md.getTables(null, owner.toUpperCase(), "%", null), 3);
        names.sort(null);
        return names;
    }

    /** The column names of a table or view, in order. */
    public static Vector getColumnsForTable(Connection connection, String owner, String table) throws SQLException
    {
        return names(connection.getMetaData().getColumns(null, owner.toUpperCase(), table, "%"), 4);
    }

    private static Vector names(ResultSet rs, int column) throws SQLException
    {
        Vector<String> names = new Vector<String>();
        try (rs)
        {
            while (rs.next())
                names.add(rs.getString(column));
        }
        return names;
    }
}
