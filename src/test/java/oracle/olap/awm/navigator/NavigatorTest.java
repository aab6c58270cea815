/*
 * Exercises the navigator tree of the running main frame and supplies helpers that other GUI tests
 * share. child and node walk the tree by label, find searches a component tree, answer deals with
 * the next dialog from a background thread, and awaitRefresh waits out a background refresh. The
 * frame is shown once on the event thread, and it and its navigator are kept in static fields for
 * every test. Tree walks expand each node on the event thread so its children are loaded before
 * they are read. A test that triggers a dialog has to arm answer before the call that shows it.
 */
package oracle.olap.awm.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.bali.ewt.dTree.DTreeItem;
import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.derivedmeasure.UDerivedMeasurePropertyViewer;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDerivedMeasureDO;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olapi.syntax.OLAPDMLExpression;
import oracle.olapi.syntax.SQLDataType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NavigatorTest
{
    /**
     * The frame and its navigator, set once in start and shared by all the tests in the class.
     */
    static AwmFrame frame;
    static Navigator nav;

    @BeforeAll
    static void start() throws Exception
    {
        // Showing the frame is Swing work, so it runs on the event thread before the navigator is
        // read.
        SwingUtilities.invokeAndWait(() -> AwmFrame.getInstance().setVisible(true));
        frame = AwmFrame.getInstance();
        nav = frame.getNavigator();
    }

    /** The child with the label, its children loaded. */
    static BaseNode child(DTreeItem parent, String label) throws Exception
    {
        // A one-element array lets the event-thread lambda hand its result back.
        BaseNode[] found = new BaseNode[1];
        SwingUtilities.invokeAndWait(() -> {
            // Expanding the node first makes it load its children, so getItemCount counts them.
            parent.setExpanded(true);
            // Every child is scanned, so when several children share the label the last one wins.
            for (int i = 0; i < parent.getItemCount(); i++)
                if (((BaseNode)parent.getItem(i)).getLabel().equals(label))
                    found[0] = (BaseNode)parent.getItem(i);
        });
        // Fails the test with the label as its message when nothing matched, so callers never
        // receive null.
        assertNotNull(found[0], label);
        return found[0];
    }

    static BaseNode schema() throws Exception
    {
        // The root's first child is the connection node, and the OLAPDEMO schema is looked up
        // under it.
        return child(nav.getRoot().getItem(0), "OLAPDEMO");
    }

    /** Presses the button with the text in the next dialog that shows; with no text, closes the dialog instead. */
    static void answer(String text)
    {
        // Windows that were already open are ignored, so only a dialog shown after this call is
        // answered.
        List<Window> before = List.of(Window.getWindows());
        java.util.Set<Window> seen = new java.util.HashSet<Window>();
        // The polling runs on a separate thread, so answer itself returns at once and the caller
        // goes on to the action that opens the dialog.
        new Thread(() -> {
            // There are up to 200 polls 50 ms apart, about ten seconds, after which the thread
            // gives up without reporting anything.
            for (int i = 0; i < 200; i++)
            {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && !before.contains(w))
                    {
                        // With null text, find returns the first button of any text, so a dialog
                        // is only closed if it contains at least one button.
                        AbstractButton b = find((Container)w, AbstractButton.class, text);
                        // clicked once seen a poll earlier, after the dialog's own shown event
                        if (b != null && !seen.add(w))
                        {
                            // The click or close is queued on the event thread. A WINDOW_CLOSING
                            // event makes the dialog act as if its close box had been pressed.
                            SwingUtilities.invokeLater(text == null ? () -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)) : b::doClick);
                            return;
                        }
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
    }

    /**
     * Depth-first search in component order that returns the first match. Any given text is
     * compared only with a button's getText, so callers pass null for types that are not buttons.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
                return type.cast(child);
            // Descends into every child container, whether or not it is visible.
            if (child instanceof Container)
            {
                T found = find((Container)child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void awaitRefresh() throws Exception
    {
        // Waits up to about ten seconds for the refresh flag to clear. The empty invokeAndWait
        // then returns only after the event-thread tasks queued before it have run.
        for (int i = 0; i < 200 && nav.isRefreshing(); i++)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void startShowsConnectionSchemaAndWorkspaces() throws Exception
    {
        BaseNode workspaces = child(schema(), "Analytic Workspaces");
        assertNotNull(child(workspaces, "SALES_AW"));
    }

    @Test
    void dirtyViewerKeepsSelectionOnCancelAndRevertsOnNo() throws Exception
    {
        BaseNode schema = schema();
        BaseNode database = (BaseNode)nav.getRoot().getItem(0);
        // Counts how often the overridden revert runs.
        int[] reverts = new int[1];
        PropertyViewer viewer = new PropertyViewer(PropertyViewer.MODE_EDIT, null)
        {
            // Counts each call and clears the dirty flag as a revert would, so that leaving the
            // node can go ahead.
            public void doRevertAction() { reverts[0]++; setDirty(false); }
        };
        nav.setSelectedNode(schema);
        // The navigator checks this viewer before it leaves the node.
        schema.setPropertyViewer(viewer);
        viewer.setDirty(true);

        // Cancel on the unsaved-changes prompt has to keep both the selection and the viewer on
        // the schema node.
        answer(UIManager.getString("OptionPane.cancelButtonText"));
        nav.setSelectedNode(database);
        assertSame(schema, nav.getSelectedNode());
        assertSame(viewer, schema.getPropertyViewer());

        // No discards the edits, so the selection moves and doRevertAction has run exactly once.
        answer(UIManager.getString("OptionPane.noButtonText"));
        nav.setSelectedNode(database);
        assertSame(database, nav.getSelectedNode());
        assertEquals(1, reverts[0]);
    }

    @Test
    void refreshRequestIsDroppedWhileOneRunsAndKeepsSelection() throws Exception
    {
        BaseNode schema = schema();
        nav.setSelectedNode(schema);
        int[] threads = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            // the first refresh waits for the event thread, so the second comes while it runs
            nav.refreshTree(null, null, null);
            nav.refreshTree(null, null, null);
            // Counts the live RefreshThread instances. One means the second request started no
            // thread of its own.
            threads[0] = (int)Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof RefreshThread).count();
            assertTrue(nav.isRefreshing());
        });
        assertEquals(1, threads[0]);
        // The selection has to survive the refresh once it has finished.
        awaitRefresh();
        assertSame(schema, nav.getSelectedNode());
    }

    @Test
    void nameFilterHidesOtherWorkspaces() throws Exception
    {
        BaseNode workspaces = child(schema(), "Analytic Workspaces");
        child(workspaces, "SALES_AW");
        // The first combo box and the first text field in the frame are taken to be the filter
        // field and its value.
        JComboBox<?> name = find(frame.getContentPane(), JComboBox.class, null);
        JTextField value = find(frame.getContentPane(), JTextField.class, null);
        SwingUtilities.invokeAndWait(() -> { name.setSelectedItem("Name"); value.setText("no such"); });
        // filtersChange starts a refresh, and awaitRefresh blocks until it ends.
        nav.filtersChange();
        awaitRefresh();
        // The list read while the filter is on has to still be empty after the refresh that clears
        // the filter, while the node's current children are not.
        List<?> hidden = workspaces.getChildren();
        // Selecting the empty item turns the filter off.
        SwingUtilities.invokeAndWait(() -> name.setSelectedItem(""));
        nav.filtersChange();
        awaitRefresh();
        assertEquals(0, hidden.size());
        assertTrue(workspaces.getChildren().size() > 0);
    }

    /** The node at the path below the sample workspace. */
    static BaseNode node(String... path) throws Exception
    {
        // Paths start below SALES_AW, which sits under Analytic Workspaces in OLAPDEMO. Each step
        // expands a node and fails the test if the label is absent.
        BaseNode node = child(child(schema(), "Analytic Workspaces"), "SALES_AW");
        for (String label : path)
            node = child(node, label);
        return node;
    }

    @Test
    void closingTheDeleteWarningKeepsTheLevelAndTheProgramCalculatedMeasure() throws Exception
    {
        // With no path, node() gives the workspace node itself.
        WorkspaceDO ws = (WorkspaceDO)node().getDataObject();
        // Defines and commits an OLAP DML program that the calculated measure below names as its
        // expression.
        DatabaseUtils.ExecuteSPL(ws.getConnection(), "aw attach OLAPDEMO.SALES_AW rw first;define MARGIN_PRG program number\n"
                                 + "program\nreturn SALES_CUBE.SALES - SALES_CUBE.COST\nend\nupdate OLAPDEMO.SALES_AW;commit");
        UDerivedMeasureDO margin = new UDerivedMeasureDO(ws, (UCubeDO)node("Cubes", "SALES_CUBE").getDataObject(), null);
        margin.setName("MARGIN");
        margin.setType(UDerivedMeasurePropertyViewer.TYPE_PROGRAM);
        margin.setCalcExpression(new OLAPDMLExpression("MARGIN_PRG", new SQLDataType("NUMBER")));
        margin.create();
        // A level and a program-backed calculated measure. For each one the node is selected, the
        // first item of the second menu is clicked, and the warning dialog that follows is closed
        // by answer(null) instead of being confirmed.
        for (String[] path : new String[][] { { "Dimensions", "TIME", "Levels", "YEAR" }, { "Cubes", "SALES_CUBE", "Calculated Measures", "MARGIN" } })
        {
            nav.setSelectedNode(node(path));
            answer(null);
            SwingUtilities.invokeAndWait(() -> frame.getJMenuBar().getMenu(1).getItem(0).doClick());
            // node(path) fails the test if the object has gone, so reaching it after the refresh
            // shows the object was kept.
            nav.refreshTree();
            awaitRefresh();
            node(path);
        }
    }
}
