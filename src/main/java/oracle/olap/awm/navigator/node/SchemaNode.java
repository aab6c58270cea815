/*
 * Gives a schema two folder children. The first lists the schema's analytic workspaces, read
 * through the OLAP metadata provider. The second holds the plug-in folders whose parent is
 * REPORTS, bound to the schema name. The workspace folder also adds a create-from-template item to
 * its menu and handles that command after the base actions.
 */
package oracle.olap.awm.navigator.node;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.olap.awm.dataobject.SchemaDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.navigator.node.olapi.UModelNode;
import oracle.olapi.metadata.deployment.AW;
import oracle.olapi.metadata.mdm.MdmDatabaseSchema;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

import javax.swing.JPopupMenu;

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
            public JPopupMenu getPopupMenu(InputEvent event)
            {
                return WorkspaceNode.templateMenu(this, super.getPopupMenu(event), "NAVIGATOR.MODELER.WORKSPACE.CREATE_FROM_TEMPLATE.MENU");
            }

            public void actionPerformed(ActionEvent event)
            {
                // Base handling runs first; the template command matches none of its branches, so
                // only the check below acts on it.
                super.actionPerformed(event);
                if (UModelNode.ACTION_READ_TEMPLATE.equals(event.getActionCommand()))
                    UModelNode.CreateFromTemplate(((SchemaDO)getDataObject()).getDatabaseDO(),
                                                  "NAVIGATOR.MODELER.WORKSPACE.CREATE_FROM_TEMPLATE.TITLE");
            }

            protected List<BaseNode> createChildNodes() throws Exception
            {
                List<BaseNode> nodes = new ArrayList<BaseNode>();
                SchemaDO schemaDO = (SchemaDO)getDataObject();
                // The schema is found by the node's name in the root schema of the connection's
                // metadata provider.
                MdmDatabaseSchema schema = MdmMetadataProvider.forConnection(schemaDO.getDatabaseDO().getConnection())
                    .getRootSchema().getDatabaseSchema(schemaDO.getName());
                for (AW aw : schema.getAWs())
                {
                    // Each workspace becomes a new WorkspaceDO owned by this schema and named
                    // after the AW.
                    WorkspaceDO workspaceDO = new WorkspaceDO(schemaDO.getDatabaseDO());
                    workspaceDO.setOwner(schemaDO.getName());
                    workspaceDO.setName(aw.getName());
                    nodes.add(new WorkspaceNode(workspaceDO));
                }
                return nodes;
            }
        });
        children.add(new FolderNode(getDataObject(), "NAVIGATOR.NODE.REPORTS.LABEL", "REPORTS_FOLDER")
        {
            protected List<BaseNode> createChildNodes()
            {
                Map<String, Object> bindMap = new HashMap<String, Object>();
                // The key is lower case so that the :schema placeholders in the report queries
                // match it.
                bindMap.put("schema", getDataObject().getName());
                return PluginNode.createFolders("REPORTS", bindMap, ((SchemaDO)getDataObject()).getDatabaseDO().getConnection());
            }
        });
        return children;
    }
}
