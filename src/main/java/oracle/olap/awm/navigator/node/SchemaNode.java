package oracle.olap.awm.navigator.node;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.olap.awm.dataobject.SchemaDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;

/**
 * A schema, with a folder of its analytic workspaces.
 */
public class SchemaNode extends BaseNode
{
    public SchemaNode(SchemaDO schemaDO)
    {
        super(schemaDO, "schema.gif", true);
    }

    protected List<BaseNode> createChildNodes()
    {
        List<BaseNode> children = new ArrayList<BaseNode>();
        children.add(new FolderNode(getDataObject(), "NAVIGATOR.NODE.WORKSPACES.LABEL", "WORKSPACE_FOLDER")
        {
            protected List<BaseNode> createChildNodes() throws Exception
            {
                List<BaseNode> nodes = new ArrayList<BaseNode>();
                SchemaDO schemaDO = (SchemaDO)getDataObject();
                Connection connection = schemaDO.getDatabaseDO().getConnection();
                try (PreparedStatement ps = connection.prepareStatement(
                         "select aw_name from all_aws where owner = ? order by aw_name"))
                {
                    ps.setString(1, schemaDO.getName());
                    try (ResultSet rs = ps.executeQuery())
                    {
                        while (rs.next())
                            {
                            WorkspaceDO workspaceDO = new WorkspaceDO(schemaDO.getDatabaseDO());
                            workspaceDO.setOwner(schemaDO.getName());
                            workspaceDO.setName(rs.getString(1));
                            nodes.add(new WorkspaceNode(workspaceDO));
                        }
                    }
                }
                return nodes;
            }
        });
        children.add(new FolderNode(getDataObject(), "NAVIGATOR.NODE.REPORTS.LABEL", "REPORTS_FOLDER")
        {
            protected List<BaseNode> createChildNodes()
            {
                Map<String, Object> bindMap = new HashMap<String, Object>();
                bindMap.put("schema", getDataObject().getName());
                return PluginNode.createFolders("REPORTS", bindMap, ((SchemaDO)getDataObject()).getDatabaseDO().getConnection());
            }
        });
        return children;
    }
}
