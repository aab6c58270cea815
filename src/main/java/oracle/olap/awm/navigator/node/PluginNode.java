/*
 * Builds navigator nodes from the node elements of the PluginNodes.xml resource, which is read
 * once and cached. createFolders makes a folder for each definition whose parent attribute
 * matches. A folder runs its definition's query with :name placeholders bound from its bind map
 * and makes one child per row; the row's columns become the child's bind map and its first column
 * becomes the label. Folder and children share one definition, and m_folder decides which of its
 * attributes apply. Menu plug-ins named by the definition fill the popup menu, and the editor
 * plug-in gives each child its viewer.
 */
package oracle.olap.awm.navigator.node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.plugin.AWMPlugin;
import oracle.olap.awm.plugin.EditorPlugin;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

/**
 * A node defined in PluginNodes.xml: a folder whose children are the rows of its query, each with
 * the row's columns (lower-cased) as its bind map. Menu plug-ins give the popup menu; an editor
 * plug-in, wrapped in a PluginPropertyViewer, shows a child.
 */
public class PluginNode extends BaseNode
{
    /**
     * Null until the first call of getDefinitions, then kept for the life of the class.
     */
    private static List<Element> s_definitions;

    /**
     * Shared by a folder and its children, and compared by identity in equals, so nodes from
     * different elements are never equal.
     */
    private final Element m_definition;
    /**
     * For a folder these are the values handed in by its parent; for a child they are the columns
     * of its row.
     */
    private final Map<String, Object> m_bindMap;
    private final boolean m_folder;

    /** The object a plug-in node stands for: its label and bind values. */
    public static class PluginObject extends DataObject
    {
        /**
         * Only the name takes part in equals and hashCode; the connection serves queries and the
         * metadata provider.
         */
        private final String m_name;
        private final Connection m_connection;

        public PluginObject(String name, Connection connection)
        {
            m_name = name;
            m_connection = connection;
        }

        public String getName()
        {
            return m_name;
        }

        public boolean equals(Object o)
        {
            return o instanceof PluginObject && m_name.equals(((PluginObject)o).m_name);
        }

        public int hashCode()
        {
            return m_name.hashCode();
        }
    }

    private PluginNode(Element definition, Map<String, Object> bindMap, String label, Connection connection, boolean folder)
    {
        // Folders use the icon attribute and children use childIcon, and the folder flag is passed
        // on as BaseNode's expandable flag.
        super(new PluginObject(label, connection), definition.getAttribute(folder ? "icon" : "childIcon"), folder);
        m_definition = definition;
        m_bindMap = bindMap;
        m_folder = folder;
    }

    /** The plug-in folders defined for a parent, each bound to the parent's values. */
    public static List<BaseNode> createFolders(String parent, Map<String, Object> bindMap, Connection connection)
    {
        List<BaseNode> folders = new ArrayList<BaseNode>();
        // Every call makes new nodes; the label attribute is a resource key resolved here.
        for (Element definition : getDefinitions())
            if (definition.getAttribute("parent").equals(parent))
                folders.add(new PluginNode(definition, bindMap, ResourceUtils.getString(definition.getAttribute("label")),
                                           connection, true));
        return folders;
    }

    private static synchronized List<Element> getDefinitions()
    {
        // The synchronized null check loads the definitions at most once; a parse failure is
        // logged and leaves the list empty without a retry, so no plug-in folders appear.
        if (s_definitions == null)
        {
            s_definitions = new ArrayList<Element>();
            try
            {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(PluginNode.class.getResourceAsStream("PluginNodes.xml")).getElementsByTagName("node");
                for (int i = 0; i < nodes.getLength(); i++)
                    s_definitions.add((Element)nodes.item(i));
            }
            catch (Exception e)
            {
                Logger.logError("PluginNode.getDefinitions", e);
            }
        }
        return s_definitions;
    }

    private Connection getConnection()
    {
        return ((PluginObject)getDataObject()).m_connection;
    }

    private String getDefinitionLabel()
    {
        return ResourceUtils.getString(m_definition.getAttribute("label"));
    }

    public String getPluginType()
    {
        // A type of cube gives CUBE_FOLDER for the folder, while a child uses childType unchanged.
        return m_folder ? m_definition.getAttribute("type").toUpperCase() + "_FOLDER" : m_definition.getAttribute("childType");
    }

    /** The model map the plug-ins receive: TYPE, BIND_MAP and DATAPROVIDER. */
    public Map<String, Object> getModel()
    {
        Map<String, Object> model = new HashMap<String, Object>();
        // Unlike getPluginType, TYPE carries the bare attribute with no _FOLDER suffix.
        model.put("TYPE", m_definition.getAttribute(m_folder ? "type" : "childType"));
        model.put("BIND_MAP", m_bindMap);
        model.put("DATAPROVIDER", getDataProvider());
        return model;
    }

    private Object getDataProvider()
    {
        try
        {
            // If the provider cannot be obtained, the error is logged and plug-ins receive null as
            // the DATAPROVIDER entry.
            return MdmMetadataProvider.forConnection(getConnection());
        }
        catch (Exception e)
        {
            Logger.logError("PluginNode.getDataProvider", e);
            return null;
        }
    }

    protected List<BaseNode> createChildNodes() throws Exception
    {
        List<BaseNode> children = new ArrayList<BaseNode>();
        // Only folders have children; a row node lists nothing.
        if (!m_folder)
            return children;
        List<Object> values = new ArrayList<Object>();
        // Only the first query element is used. Each colon followed by lower-case letters or
        // underscores becomes a ? in order, and its value is taken from the bind map: "owner =
        // :schema" with schema SALES becomes "owner = ?" bound to SALES. A name missing from the
        // map binds null.
        Matcher m = Pattern.compile(":([a-z_]+)").matcher(m_definition.getElementsByTagName("query").item(0).getTextContent().trim());
        StringBuffer sql = new StringBuffer();
        while (m.find())
        {
            values.add(m_bindMap.get(m.group(1)));
            m.appendReplacement(sql, "?");
        }
        m.appendTail(sql);
        try (PreparedStatement ps = getConnection().prepareStatement(sql.toString()))
        {
            // JDBC parameters are numbered from 1, so the first placeholder's value goes to index
            // 1.
            for (int i = 0; i < values.size(); i++)
                ps.setObject(i + 1, values.get(i));
            try (ResultSet rs = ps.executeQuery())
            {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next())
                {
                    Map<String, Object> bindMap = new HashMap<String, Object>();
                    // Keys are the lower-cased column labels and the values are read as strings,
                    // so the plug-ins see the row under lower-case names.
                    for (int i = 1; i <= md.getColumnCount(); i++)
                        bindMap.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
                    children.add(new PluginNode(m_definition, bindMap, rs.getString(1), getConnection(), false));
                }
            }
        }
        catch (Exception e)
        {
            // a query over a table that does not exist yet, such as the build log, lists nothing
            Logger.logError("PluginNode.createChildNodes", e);
        }
        return children;
    }

    public PropertyViewer createPropertyViewer(int mode)
    {
        String editor = m_definition.getAttribute("editor");
        // Folders, and definitions with an empty editor attribute, get no viewer.
        if (m_folder || editor.length() == 0)
            return null;
        try
        {
            // Each call creates a new plug-in instance, and the properties are a copy of the bind
            // map plus DATAPROVIDER, so the node's own map is left unchanged.
            EditorPlugin plugin = (EditorPlugin)Class.forName(editor).getDeclaredConstructor().newInstance();
            Map<String, Object> properties = new HashMap<String, Object>(m_bindMap);
            properties.put("DATAPROVIDER", getDataProvider());
            String type = m_definition.getAttribute("childType");
            // If the plug-in does not accept the child type, no viewer is made.
            if (!plugin.isViewerForType(getConnection(), type))
                return null;
            return new PluginPropertyViewer(plugin, getConnection(), type, properties, getLabel());
        }
        catch (Exception e)
        {
            MiscUtils.showError(e);
            return null;
        }
    }

    public void setPropertyViewer(PropertyViewer viewer)
    {
        // When a plugin viewer is replaced by a different viewer, or by null, its plug-in is
        // cleaned up first; setting the same viewer again does nothing extra.
        if (getPropertyViewer() instanceof PluginPropertyViewer && viewer != getPropertyViewer())
            ((PluginPropertyViewer)getPropertyViewer()).cleanup();
        super.setPropertyViewer(viewer);
    }

    private List<AWMPlugin> getMenuPlugins()
    {
        List<AWMPlugin> plugins = new ArrayList<AWMPlugin>();
        // The menus attribute is a comma-separated list of class names; blank entries are skipped,
        // and a class that fails to load is logged and left out without affecting the others.
        for (String name : m_definition.getAttribute("menus").split(","))
            if (name.trim().length() > 0)
                try
                {
                    plugins.add((AWMPlugin)Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                }
                catch (Exception e)
                {
                    Logger.logError("PluginNode.getMenuPlugins " + name, e);
                }
        return plugins;
    }

    /** The supported menu plug-ins' items, ordered by the number before the comma of getMenu. */
    public JPopupMenu getPopupMenu(InputEvent event)
    {
        JPopupMenu menu = new JPopupMenu();
        // Plug-ins receive awmtree_ followed by the resolved definition label as the label name.
        final String labelName = "awmtree_" + getDefinitionLabel();
        final Map<String, Object> model = getModel();
        TreeMap<Integer, List<String[]>> items = new TreeMap<Integer, List<String[]>>();
        final Map<String, AWMPlugin> byKey = new HashMap<String, AWMPlugin>();
        for (AWMPlugin plugin : getMenuPlugins())
            if (plugin.isSupported(getConnection(), labelName, null, null, model))
            {
                String text = plugin.getMenu(getConnection(), labelName, null, null, model);
                // The menu text is the order and the label separated by a comma: "20,Run" gives
                // order 20 and label Run.
                int comma = text.indexOf(',');
                int order = Integer.parseInt(text.substring(0, comma).trim());
                // The key is the plug-in's position among the supported ones, and the item carries
                // it so the click can be routed back to the right plug-in.
                String key = String.valueOf(byKey.size());
                byKey.put(key, plugin);
                // The TreeMap sorts by ascending order, and items with the same order keep the
                // order in which the plug-ins were listed.
                items.computeIfAbsent(order, new Function<Integer, List<String[]>>()
                {
                    public List<String[]> apply(Integer k)
                    {
                        return new ArrayList<String[]>();
                    }
                }).add(new String[] { key, text.substring(comma + 1) });
            }
        for (List<String[]> list : items.values())
            for (String[] item : list)
            {
                // A label that ends in a newline gets a separator after its item; trim removes the
                // newline before the label is shown.
                boolean separator = item[1].endsWith("\n");
                JMenuItem menuItem = menu.add(new JMenuItem(ResourceUtils.stripMnemonic(item[1].trim())));
                final AWMPlugin plugin = byKey.get(item[0]);
                menuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        handle(plugin, labelName, model);
                    }
                });
                if (separator)
                    menu.addSeparator();
            }
        // The separator before Refresh appears only when at least one plug-in item was added.
        if (menu.getComponentCount() > 0)
            menu.addSeparator();
        addMenuItem(menu, ResourceUtils.getString("APP.MENU.VIEW.ITEM.REFRESH"), ACTION_REFRESH);
        return menu;
    }

    private void handle(AWMPlugin plugin, String labelName, Map<String, Object> model)
    {
        plugin.handle(AwmFrame.getInstance(), getConnection(), labelName, null, null, model);
        // The tree is refreshed only when the plug-in asks for it after handling, and only when
        // the node belongs to a navigator.
        if (plugin.refreshTree(getConnection(), labelName, null, null, model) && getNavigator() != null)
            getNavigator().refreshTree();
    }

    public boolean equals(Object o)
    {
        // The casts are safe because super.equals has already required the same class.
        return super.equals(o) && ((PluginNode)o).m_definition == m_definition && ((PluginNode)o).m_folder == m_folder;
    }
}
