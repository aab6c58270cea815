/*
 * Represents the database connection, and its only child is a node for the connected user's
 * schema.
 */
package oracle.olap.awm.navigator.node;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.SchemaDO;

/**
 * The database connection; its child is the connected user's schema.
 */
public class DatabaseNode extends BaseNode
{
    public DatabaseNode(DatabaseDO databaseDO)
    {
        super(databaseDO, "database.gif", true);
    }

    protected List<BaseNode> createChildNodes()
    {
        DatabaseDO databaseDO = (DatabaseDO)getDataObject();
        List<BaseNode> children = new ArrayList<BaseNode>();
        // The schema name is the user name in upper case, so a user named abc gives schema ABC.
        children.add(new SchemaNode(new SchemaDO(databaseDO, databaseDO.getUsername().toUpperCase())));
        return children;
    }
}
