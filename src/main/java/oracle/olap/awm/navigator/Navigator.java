package oracle.olap.awm.navigator;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.bali.ewt.dTree.DTreeDeferringRoot;
import oracle.bali.ewt.dTree.DTreeItem;
import oracle.bali.ewt.dTree.DTreeRange;
import oracle.bali.ewt.dTree.DTreeSelection;
import oracle.bali.ewt.dTree.DTreeSingleSelectionManager;
import oracle.bali.share.event.ListenerManager;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.businessobject.filter.PropertyFilter;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.DataObjectUtils;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.preferences.PreferenceChangeEvent;
import oracle.olap.awm.preferences.PreferenceChangeListener;
import oracle.olap.awm.preferences.PreferencesManager;
import oracle.olap.awm.util.AwmDTree;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * Navigator control. This tree hosts the various BaseNode subclasses
 * that represent the nodes in the display.
 */
public class Navigator extends AwmDTree  
    implements PropertyChangeListener, PreferenceChangeListener, VetoableChangeListener
{
    // Private members
    private ListenerManager m_listenerManager;
    private Hashtable       m_properties;
    private Vector          m_filters;
    private RefreshThread   m_refreshThread;
    private int             m_expandingNodeCount;
    /**
     * Static, so it is shared by every Navigator. A refresh start clears it and refreshDone sets
     * it. The first fireNavigator or fireNavigatorEvent that sees it clears it again, so the
     * post-refresh expansion runs at most once per refresh.
     */
    private static boolean  refreshDoneFlag = false;
    
    private String          m_customExpandLabel;

    // Constructors
    public Navigator ()
    {
	// Listener management
	m_listenerManager = new ListenerManager ();

	// Property bag
	m_properties = new Hashtable ();
	
        // Nodes to filter out
        m_filters = null;
        
	// Thread for refreshing the display
	m_refreshThread = null;

	// Count of nodes currently expanding
	m_expandingNodeCount = 0;
	
	// Cause navigator to be populated
	RootNodeModel model = new RootNodeModel ();
	setRoot (new DTreeDeferringRoot ("root", null, model, model));

	// Prepare to sniff for selection changes
	addVetoableChangeListener (this);
	// Only "selection" changes reach propertyChange, which forwards them as navigator events.
	addPropertyChangeListener ("selection", this);

	// Prepare to receive preference changes
	PreferencesManager.getInstance ().addPreferenceChangeListener (this);

	// Init single selection
	setSelectionManager (new DTreeSingleSelectionManager ());
    }

    // SELECTION CHANGE

    // Sniffs for selection changes
    public void vetoableChange (PropertyChangeEvent event)
        throws PropertyVetoException
    {
	// See what the old (ie. current) node is
	BaseNode node = null;
	// The old value is the selection being left. Throwing the veto below keeps it selected, and
	// its viewer stays open.
	DTreeSelection selection = (DTreeSelection)event.getOldValue ();
	if (selection != null)
	    node = (BaseNode)selection.getFirstItem ();

	// See if a node was selected
	if (node != null)
	{
	    // See if closing current viewer will result in losing changes
	    if (confirmLoseOutstandingChanges (node) == false) throw new PropertyVetoException ("", event);

	    // Close viewer
	    node.setPropertyViewer (null);
	}
    }

    // Handles property change events
    public void propertyChange (PropertyChangeEvent event)
    {
	// Simply fwd this on as a navigator event
        fireNavigatorEvent(getSelectedNode ());
    }

    /**
     * Listeners are notified in registration order, on the calling thread, before the expansion
     * check.
     */
    public void fireNavigatorEvent(final BaseNode node)
    {
        // Alert listeners
        NavigatorEvent event = 
            new NavigatorEvent (this, 2001, node);
    
        // When getListeners returns null, neither the listeners nor the post-refresh expansion
        // run.
        Enumeration e = m_listenerManager.getListeners ();
        if (e != null)
        {
            while (e.hasMoreElements ())
            {
                NavigatorListener listener = 
                        (NavigatorListener)e.nextElement ();
                listener.selectionChanged (event);
            }
            // Runs only when getListeners returned non-null. The selected node is expanded only if
            // a refresh has just finished and AwmFrame's m_expandFlag is set. Both flags are
            // cleared first, so a second call does not expand again.
            MiscUtils.invokeInEventThreadAndWait (new Runnable () 
            {
                public void run ()
                {
                    try
                    {
                        if (refreshDoneFlag) {
                            refreshDoneFlag = false;
                            if (AwmFrame.getInstance().m_expandFlag) {
                                AwmFrame.getInstance().m_expandFlag = false;
                                if (node != null)
                                    node.setExpanded(true);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace ();
                    }
                }
            }); // MiscUtils.invokeInEventThreadAndWait
        }
    }

    /**
     * Same one-shot post-refresh expansion as fireNavigatorEvent, but without notifying listeners;
     * refreshDone uses it.
     */
    public void fireNavigator(final BaseNode node)
    {
            MiscUtils.invokeInEventThreadAndWait (new Runnable () 
            {
                public void run ()
                {
                    try
                    {
                        if (refreshDoneFlag) {
                            refreshDoneFlag = false;
                            if (AwmFrame.getInstance().m_expandFlag) {
                                AwmFrame.getInstance().m_expandFlag = false;
                                if (node != null)
                                    node.setExpanded(true);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace ();
                    }
                }
            }); // MiscUtils.invokeInEventThreadAndWait
    } 

    // LISTENER/EVENT MANAGEMENT

    public void addNavigatorListener (NavigatorListener listener)
    {
	m_listenerManager.addListener (listener);
    }

    public void removeNavigatorListener (NavigatorListener listener)
    {
	m_listenerManager.removeListener (listener);
    }

    // PROPERTY MANAGEMENT

    public void setProperty (String name, String value)
    {
	// A null value removes the property; Hashtable cannot hold null values.
	if (value == null)
	    m_properties.remove (name);
	else
	    m_properties.put (name, value);
    }

    public String getProperty (String name)
    {
	return ((String)m_properties.get (name));
    }

    // GENERAL

    public BaseNode getSelectedNode ()
    {
    	// Assumes every selected item is a BaseNode.
    	return (BaseNode)getSelection().getFirstItem();
    }

    public BaseNode[] getSelectedNodes ()
    {
        DTreeSelection ds = getSelection();
        DTreeItem items[] = ds.getItems();
        BaseNode nodes[] = new BaseNode[ds.getItemCount()];
        for(int i = 0; i < ds.getItemCount(); i++)
                nodes[i] = (BaseNode)items[i];
        return nodes;
    }

    public Vector getFilters ()
    {
    	// Null until filtersChange first builds the filter list.
    	return m_filters;
    }
    
    // Call to reapply filters to the tree
    public void filtersChange ()
    {
    	// Set up filters array
    	setUpFilters ();
    
        refreshTree ();
    }

    // Handles preference change events
    public void preferenceChange (PreferenceChangeEvent event)
    {
	// Handle general options change
	if (event.getType () == 1)
	    refreshTree ();
    }
    
    public void refreshTree ()
    {
		BaseNode selectedNode = null;
		BaseNode parentNode = null;
		boolean selectedNodePresent = false;
	
		// Get currently selected node
		selectedNode = getSelectedNode ();
		// Only nodes whose parent is a BaseNode get a fallback. Items directly under the root have
		// the DTreeDeferringRoot as parent.
		if ((selectedNode != null) && (selectedNode.getParent() instanceof BaseNode))
		{
		    parentNode = (BaseNode)selectedNode.getParent();
		    // Membership is checked against the children as they stand now. refreshTree(null,
		    // null, null) returns as soon as the thread starts, so the fallback below is applied
		    // right away, not after the refresh.
		    Iterator children = parentNode.getChildren ().iterator ();
		    while (children.hasNext () == true)
		    {
			Object child = children.next ();
			if (selectedNode.equals (child) == true) {
			    selectedNodePresent = true;
			    break;
			}
		    }
		}
		
		// Refresh all nodes
		refreshTree (null, null, null);

		// Fall back to the parent if the selected node wasn't among its children
		if ((parentNode != null) && (selectedNodePresent == false))
		    setSelectedNode (parentNode);
    }

    /**
     * Starts a refresh thread unless one is already running
     */
    public void refreshTree (Class[] dataObjectTypes, Class[] nodeTypes, DataObject dataObject)
    {
        // Can't refresh if already started
        if (m_refreshThread != null) return;

        // Fire up thread
        refreshDoneFlag = false;
        // m_refreshThread stays non-null until refreshDone clears it. Requests made meanwhile are
        // dropped, not queued.
        m_refreshThread = new RefreshThread (this, dataObjectTypes, nodeTypes, dataObject);
        m_refreshThread.setCustomExpandLabel (null);
        m_refreshThread.start ();
    }
    
    public void refreshTreeCustom (Class[] dataObjectTypes, Class[] nodeTypes, DataObject dataObject, String expandLabel)
    {
        // Can't refresh if already started
        if (m_refreshThread != null) return;

        // Fire up thread
        refreshDoneFlag = false;
        // Same as refreshTree, except the label given here goes to the thread instead of null.
        m_refreshThread = new RefreshThread (this, dataObjectTypes, nodeTypes, dataObject);
        m_refreshThread.setCustomExpandLabel (expandLabel);
        m_refreshThread.start ();
    }

    /**
     * Refresh all nodes of a particular data object type
     */
    public void refreshDataObjects (Class dataObjectType, DataObject dataObject)
    {
    	refreshTree (new Class[] { dataObjectType }, null, dataObject);
    }

    /**
     * Refresh all nodes of a particular node type
     */
    public void refreshNodes (Class nodeType, DataObject dataObject)
    {
    	refreshTree (null, new Class[] { nodeType }, dataObject);
    }

    public void refreshDone ()
    {
        // Clear the thread first so isRefreshing and isTreeFrozen report false before the deferred
        // expansion runs. The flag must be set before fireNavigator, or the expansion is skipped.
        m_refreshThread = null;
        
        refreshDoneFlag = true;
        
        fireNavigator (getSelectedNode ());
    }

    public boolean isRefreshing ()
    {
    	return (m_refreshThread != null);
    }

    // EXPANDING NODE MANAGEMENT

    // Increases count of expanding nodes
    public synchronized void incrementExpandingNodeCount ()
    {
	// Synchronized because expansions may be counted from other threads. Each increment needs a
	// matching decrement, or the tree stays frozen.
	m_expandingNodeCount += 1;
    }

    // Decreases count of expanding nodes
    public synchronized void decrementExpandingNodeCount ()
    {
	m_expandingNodeCount -= 1;
    }

    // Gets count of expanding nodes
    public synchronized int getExpandingNodeCount ()
    {
	return (m_expandingNodeCount);
    }

    // Helper method to determine if tree is "frozen", ie. either expanding or refreshing
    public boolean isTreeFrozen ()
    {
    	// While frozen, key and mouse events on tree components are consumed.
    	return ((m_expandingNodeCount > 0) || (isRefreshing () == true));
    }

    /**
     * Checks to see if outstanding changes exist in the passed node's property 
     * viewer. If so, user is given the opportunity to apply or revert these changes.
     * @return true if outstanding changes either do not exist, or have been
     *    successfully applied or reverted; false if otherwise
     */
    public boolean confirmLoseOutstandingChanges (BaseNode node)
    {
	// Stays true when there is no node, no viewer or nothing dirty. A null node means the selected
	// one.
	boolean result = true;

	// See if node not specified
	if (node == null) node = getSelectedNode ();

	// See if node exists and has a viewer
	if (node != null)
	{
	    PropertyViewer viewer = node.getPropertyViewer ();
	    if (viewer != null)
	    {
		// See if any changes are outstanding
		if (viewer.isDirty () == true)
		{
		    // Give user a choice
		    String objectDisplayType = DataObjectUtils.getObjectTypeDisplayName (node.getDataObject ().getClass ());
		    
		    int answer =
		    	JOptionPane.showConfirmDialog (AwmFrame.getInstance (),
			MiscUtils.getMessagePanel (
			ResourceUtils.getString ("NAVIGATOR.OUTSTANDING_CHANGES.TEXT", node.getDataObject ().getName (), objectDisplayType)),
			node.getLabel () + " " + objectDisplayType,
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.WARNING_MESSAGE);

		    // Take appropriate action
		    if (answer == JOptionPane.YES_OPTION)
		    {
			// A non-null result from doApplyAction means the apply did not go through. The changes
			// stay and the caller is told not to proceed.
			if (viewer.doApplyAction (null) != null) result = false;
		    }
		    else if (answer == JOptionPane.NO_OPTION)
		    {
		    	viewer.doRevertAction ();
		    }
		    else
		    {
		    	// Cancel, or closing the dialog, keeps the changes and the current node.
		    	result = false;
		    }
		}
	    }
	}

	// Done
	return (result);
    }
    
    /**
     * Runs on the event thread and waits. A null node sets an empty selection, which clears it.
     * The range selects exactly one item: the node at its index under its parent.
     */
    public void setSelectedNode (final BaseNode selectedNode)
    {
        MiscUtils.invokeInEventThreadAndWait (new Runnable () 
        {
            public void run ()
            {
                try
                {
                    DTreeSelection selection = new DTreeSelection ();
                    if (selectedNode != null)
                    {
                	selection.addRange (new DTreeRange (
                		selectedNode.getParent(), selectedNode.getIndex(), 1));
                    }
                    setSelection (selection);
            
                    // Ensure node is made visible
                    if (selectedNode != null)
                    {
                        setFocusedItem (selectedNode);
                        makeVisible (selectedNode);
                    }
                    
                } catch (Exception e)
                {
                    e.printStackTrace ();
                }
            }
        }); // MiscUtils.invokeInEventThreadAndWait
    }

    /**
     * Walks up from the selected node, itself included, to the first node whose data object equals
     * the given one, and collapses it. Requires a selected node.
     */
    public void collapseParentNode(DataObject dataObject)
    {
        BaseNode node = getSelectedNode();
        BaseNode parentNode = null;
        String pluginType = null;
        boolean done = false;
        boolean nullParent = false;
        
        while ((done == false) && (nullParent == false)) { 
            // Get dataObject type to match
            DataObject dObject = node.getDataObject();
            if (dObject != null) {
                
                pluginType = node.getPluginType();
                // Folder nodes are passed over even when they carry the matching data object.
                if (pluginType == null || (pluginType != null && !pluginType.endsWith("FOLDER"))) {
                    if (dObject.equals(dataObject)) {
                        done = true;
                    }
                }
            }
            if (done == false) {
                // A top-level node's parent is the tree's root, which ends the walk as no parent.
                parentNode = node.getParent() instanceof BaseNode ? (BaseNode) node.getParent() : null;
                node = parentNode;
                
                if (parentNode == null)
                    nullParent = true;
            }
        }
        if (done == true)
            node.setExpanded(false);
    }
    
    // Called when a keystroke is generated by a component in the tree
    protected void processComponentKeyEvent (KeyEvent event)
    {
	// These kinds of actions can't happen while we're building the tree
	if (isTreeFrozen () == true)
	   event.consume ();

	// See if event is a Delete key
	else if (KeyEvent.getKeyText (event.getKeyCode ()).equalsIgnoreCase (ResourceUtils.getString ("APP.MENU.OBJECTS.ITEM.DELETE.ACCELERATOR")) == true)
	{
	    // See if any outstanding changes exist in property viewers
	    BaseNode node = getSelectedNode ();
	    // Delete acts only on a deletable node, and only after its outstanding viewer changes are
	    // applied or reverted.
	    if (node != null) 
		if (node.canDelete () == true)
		    if (confirmLoseOutstandingChanges (null) == true)
			node.doDeleteAction ();
	}

	// Pass up the chain
	super.processComponentKeyEvent (event);
    }

    // Called when an event is generated by the mouse on top of a
    // component in the tree
    protected void processMouseEvent(MouseEvent event)
    {
    try
    	{
	    // These kinds of actions can't happen while we're building the tree
	    if (isTreeFrozen () == true)
		event.consume ();

	    // Pass up the chain
	    super.processMouseEvent(event);
	}
		catch(Exception e)
		{
			// Exceptions from mouse handling are logged, not rethrown.
			Logger.logError("Navigator.processMouseEvent", e);
		}
    }

    // RESET

    public void reset (int topLevelCount)
    {
	// Ensure top level is correct
	((RootNodeModel)((DTreeDeferringRoot)getRoot ()).getModel ()).clearTopNode (topLevelCount);
    }

    public void setExpandForNode(DataObject dataObject, boolean expandFlag)
    {
        DTreeDeferringRoot nRoot = (DTreeDeferringRoot) getRoot();
        for (int i = 0; i < nRoot.getItemCount(); i++) {
            DTreeItem dtItem = nRoot.getItem(i);
            if (dtItem instanceof BaseNode) {
                BaseNode baseNode = (BaseNode) dtItem;
                // collapseDataObjectNode compares only the children it is given, so top-level
                // nodes are searched but never matched themselves.
                collapseDataObjectNode(baseNode, dataObject, expandFlag);
            }
        }
    }
    private void collapseDataObjectNode(BaseNode bNode, DataObject dataObject, boolean expandFlag)
    {
        for (int j = 0; j < bNode.getItemCount(); j++) {
            DTreeItem dtItem = bNode.getItem(j);                
            if (dtItem instanceof BaseNode) {
                BaseNode subNode = (BaseNode) dtItem;
                DataObject subDataObject = subNode.getDataObject();
                // Compares by identity, unlike collapseParentNode's equals. Only the first match
                // in each child list is changed, and the rest of that list is skipped.
                if (subDataObject == dataObject) {
                    subNode.setExpanded(expandFlag);
                    break;
                }
                else {
                    // No descent below nodes whose data object has the same class as the target;
                    // a node without a data object is searched.
                    if (subDataObject == null || subDataObject.getClass() != dataObject.getClass())
                        collapseDataObjectNode(subNode, dataObject, expandFlag);
                }
                
            }
        }
    }

    private Vector setUpFilters()
    {
    	m_filters = new Vector();
        String filterName = AwmFrame.getInstance().getFilterName();
        String filterValue = AwmFrame.getInstance().getFilterValue();
        // An empty filter name gives an empty, non-null filter list.
        if (filterName.length() > 0)
        {
          PropertyFilter filter = new PropertyFilter (filterName, filterValue,
                3);
          m_filters.addElement (filter);
        }

        return m_filters;
    }

}
