/*
 * A tree item that wraps one data object and shows its name as its label. Children are built on
 * demand: loadChildren calls createFilteredChildNodes, which calls the subclass hook
 * createChildNodes and drops children that any navigator filter rejects. The popup menu has a
 * create item for each type from getCreateDataObjectTypes, a delete item when canDelete allows it,
 * and refresh. Each item's command comes back to actionPerformed on this node, which starts
 * doCreateAction, doDeleteAction or a tree refresh. Where the navigator is null, filtering,
 * expansion counting and refresh are skipped.
 */
package oracle.olap.awm.navigator.node;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import oracle.bali.ewt.dTree.DTreeItem;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.businessobject.filter.PropertyFilter;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.DataObjectUtils;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.navigator.Navigator;
import oracle.olap.awm.util.IconCache;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * A node of the navigator tree, showing one data object. Subclasses give the children, the
 * property viewer, the objects that can be created below and the popup menu.
 */
public abstract class BaseNode extends DTreeItem implements ActionListener
{
    /**
     * A create command is this prefix followed by the data object class name, and actionPerformed
     * strips the prefix to load that class.
     */
    protected static final String ACTION_CREATE = "create:";
    protected static final String ACTION_DELETE = "delete";
    protected static final String ACTION_REFRESH = "refresh";

    /**
     * Source of the label, the delete target and the object the filters test.
     */
    private DataObject m_dataObject;
    /**
     * Only stored here; subclasses such as PluginNode override the setter to react when it is
     * replaced.
     */
    private PropertyViewer m_propertyViewer;

    public BaseNode(DataObject dataObject, String iconName, boolean expandable)
    {
        // The icon is looked up by file name in the shared icon cache.
        super(null, IconCache.getInstance().getIcon(iconName), expandable);
        m_dataObject = dataObject;
    }

    public String getLabel()
    {
        return m_dataObject.getName();
    }

    public String toString()
    {
        return getLabel();
    }

    public DataObject getDataObject()
    {
        return m_dataObject;
    }

    public void setDataObject(DataObject dataObject)
    {
        m_dataObject = dataObject;
    }

    public Navigator getNavigator()
    {
        return (Navigator)getTree();
    }

    // CHILDREN

    /** The child nodes as the data now stands, before the navigator's filters. */
    protected List<BaseNode> createChildNodes() throws Exception
    {
        // By default a node has no children.
        return Collections.emptyList();
    }

    /** The child nodes that pass the navigator's filters. */
    public List<BaseNode> createFilteredChildNodes() throws Exception
    {
        // An empty result list is filled only after createChildNodes returns, so an exception
        // leaves nothing half built.
        List<BaseNode> children = new ArrayList<BaseNode>();
        Navigator navigator = getNavigator();
        Vector filters = navigator == null ? null : navigator.getFilters();
        for (BaseNode child : createChildNodes())
        {
            boolean accepted = true;
            // A child is kept only if every filter accepts its data object; with no navigator or
            // no filters, all children are kept.
            for (int i = 0; filters != null && i < filters.size(); i++)
                accepted &= ((PropertyFilter)filters.get(i)).accept(child.getDataObject());
            if (accepted)
                children.add(child);
        }
        return children;
    }

    protected void loadChildren()
    {
        Navigator navigator = getNavigator();
        // The navigator's expanding count is raised for the duration of the load, and the finally
        // block lowers it even when building or adding children throws, so the two calls stay
        // paired.
        if (navigator != null)
            navigator.incrementExpandingNodeCount();
        try
        {
            for (BaseNode child : createFilteredChildNodes())
                addItem(child);
        }
        catch (Exception e)
        {
            // A failure is logged and shown instead of being passed up, so the expansion itself
            // completes.
            Logger.logError("BaseNode.loadChildren", e);
            MiscUtils.showError(e);
        }
        finally
        {
            if (navigator != null)
                navigator.decrementExpandingNodeCount();
        }
    }

    /**
     * Returns a new list of the items currently attached; it does not rebuild the children.
     */
    public List getChildren()
    {
        List children = new ArrayList();
        for (int i = 0; i < getItemCount(); i++)
            children.add(getItem(i));
        return children;
    }

    // VIEWER

    public PropertyViewer getPropertyViewer()
    {
        return m_propertyViewer;
    }

    public void setPropertyViewer(PropertyViewer viewer)
    {
        m_propertyViewer = viewer;
    }

    /** A viewer for this node's kind of data object, or null when it has none. */
    public PropertyViewer createPropertyViewer(int mode)
    {
        // Subclasses return a viewer for the mode they are given, for example MODE_CREATE from
        // doCreateAction.
        return null;
    }

    // ACTIONS

    public boolean canDelete()
    {
        return false;
    }

    public Class[] getCreateDataObjectTypes()
    {
        // Null means the popup menu gets no create items.
        return null;
    }

    public DataObject getNewDataObject(String location) throws Exception
    {
        // doCreateAction passes the chosen type's class name as the location.
        return null;
    }

    public String getPluginType()
    {
        return null;
    }

    public boolean addSeparator()
    {
        // True puts a separator between the create and delete items and the refresh item.
        return true;
    }

    public boolean showDeleteConfirmMsg()
    {
        // The object type's display name goes into both the question and the title; only a Yes
        // answer counts as confirmed.
        String type = DataObjectUtils.getObjectTypeDisplayName(m_dataObject.getClass());
        return JOptionPane.showConfirmDialog(AwmFrame.getInstance(),
            MiscUtils.getMessagePanel(ResourceUtils.getString("NAVIGATOR.DELETE.CONFIRM.TEXT", getLabel(), type)),
            ResourceUtils.getString("NAVIGATOR.DELETE.CONFIRM.TITLE", type),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    public void doDeleteAction()
    {
        // Nothing is deleted unless the user answers Yes, and a failed delete is shown and leaves
        // the tree as it is.
        if (!showDeleteConfirmMsg())
            return;
        try
        {
            m_dataObject.delete();
        }
        catch (Exception e)
        {
            MiscUtils.showError(e);
            return;
        }
        Navigator navigator = getNavigator();
        if (navigator != null)
        {
            // The parent is selected before the refresh so that the selection does not stay on the
            // removed node.
            if (getParent() instanceof BaseNode)
                navigator.setSelectedNode((BaseNode)getParent());
            navigator.refreshTree();
        }
    }

    /** Shows the viewer that creates a new data object of the given type, in a dialog. */
    public void doCreateAction(Class dataObjectType)
    {
        try
        {
            // This node makes the new object, and NodeInfo then builds the node class registered
            // for that object's class, which supplies the create-mode viewer.
            DataObject newObject = getNewDataObject(dataObjectType.getName());
            BaseNode node = NodeInfo.createNode(newObject);
            final PropertyViewer viewer = node.createPropertyViewer(PropertyViewer.MODE_CREATE);
            viewer.initialise(newObject);
            // The dialog is modal, so setVisible at the end blocks until one of the buttons
            // disposes it.
            final JDialog dialog = new JDialog(AwmFrame.getInstance(),
                ResourceUtils.getString("NAVIGATOR.CREATE.TITLE", DataObjectUtils.getObjectTypeDisplayName(dataObjectType)), true);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton create = MiscUtils.NewJButton("PROPERTY_VIEWER.CREATE_DIALOG.LABEL.CREATE_BUTTON");
            JButton cancel = MiscUtils.NewJButton("CANCEL.BUTTON");
            JButton help = MiscUtils.NewJButton("APP.MENU.HELP.NAME");
            buttons.add(create);
            buttons.add(cancel);
            buttons.add(help);
            create.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // A null result from doApplyAction means the apply succeeded; any other value
                    // keeps the dialog open so the input can be corrected.
                    if (viewer.doApplyAction(e) == null)
                    {
                        dialog.dispose();
                        if (getNavigator() != null)
                            getNavigator().refreshTree();
                    }
                }
            });
            cancel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dialog.dispose();
                }
            });
            help.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    AwmHelp.getInstance().showHelp(viewer);
                }
            });
            dialog.getContentPane().add(viewer, BorderLayout.CENTER);
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            // Pressing Enter in the dialog triggers Create.
            dialog.getRootPane().setDefaultButton(create);
            dialog.setSize(640, 520);
            dialog.setLocationRelativeTo(AwmFrame.getInstance());
            dialog.setVisible(true);
        }
        catch (Exception e)
        {
            MiscUtils.showError(e);
        }
    }

    public JPopupMenu getPopupMenu(InputEvent event)
    {
        JPopupMenu menu = new JPopupMenu();
        Class[] types = getCreateDataObjectTypes();
        // For a type whose class name is a.b.X, the command is create:a.b.X.
        for (int i = 0; types != null && i < types.length; i++)
            addMenuItem(menu, ResourceUtils.getString("NAVIGATOR.CREATE.MENU",
                        DataObjectUtils.getObjectTypeDisplayName(types[i])), ACTION_CREATE + types[i].getName());
        if (canDelete())
            addMenuItem(menu, ResourceUtils.getString("NAVIGATOR.DELETE.MENU", getLabel()), ACTION_DELETE);
        // The separator is added only when a create or delete item is present and the subclass
        // asks for it.
        if (menu.getComponentCount() > 0 && addSeparator())
            menu.addSeparator();
        addMenuItem(menu, ResourceUtils.getString("APP.MENU.VIEW.ITEM.REFRESH"), ACTION_REFRESH);
        return menu;
    }

    protected JMenuItem addMenuItem(JPopupMenu menu, String label, String command)
    {
        // Mnemonic markers are stripped from the resource label, and the command is routed back to
        // this node's actionPerformed.
        JMenuItem item = menu.add(new JMenuItem(ResourceUtils.stripMnemonic(label)));
        item.setActionCommand(command);
        item.addActionListener(this);
        return item;
    }

    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();
        Navigator navigator = getNavigator();
        if (command == null)
            return;
        if (command.startsWith(ACTION_CREATE))
        {
            try
            {
                // Removing the prefix leaves the class name, and a class that cannot be loaded is
                // reported to the user.
                doCreateAction(Class.forName(command.substring(ACTION_CREATE.length())));
            }
            catch (ClassNotFoundException e)
            {
                MiscUtils.showError(e);
            }
        }
        else if (command.equals(ACTION_DELETE))
        {
            // A delete goes ahead when there is no navigator, or once the navigator confirms that
            // outstanding changes may be lost.
            if (navigator == null || navigator.confirmLoseOutstandingChanges(null))
                doDeleteAction();
        }
        else if (command.equals(ACTION_REFRESH) && navigator != null)
            navigator.refreshTree();
    }

    /** Nodes are equal when they are of one class and show equal data objects under one label. */
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        // Classes must match exactly, so nodes of different subclasses are never equal even when
        // they show the same object.
        if (o == null || o.getClass() != getClass())
            return false;
        BaseNode node = (BaseNode)o;
        return String.valueOf(getLabel()).equals(node.getLabel())
            && (m_dataObject == null ? node.m_dataObject == null : m_dataObject.equals(node.m_dataObject));
    }

    public int hashCode()
    {
        // The hash is built from the label alone, which is consistent with equals because equal
        // nodes have equal labels.
        return String.valueOf(getLabel()).hashCode();
    }
}
