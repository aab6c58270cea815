/*
 * Runs the build wizard on a sample workspace opened for each test. One test checks what the
 * select page refuses, and the other maintains the whole workspace and compares the loaded data
 * with its source tables through SQL. closeWhenDone watches from a background thread for the build
 * status dialog, records its step table once Close is enabled, and shuts the dialog. It has to be
 * started before finish, which the assertions expect to return only after the dialog is gone.
 * maintain wraps the same sequence for other test classes.
 */
package oracle.olap.awm.wizard.awbuild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import oracle.olap.awm.buildlog.BuildJobsTest;
import oracle.olap.awm.buildlog.UBuildStatusDialog;
import oracle.olap.awm.SampleWorkspace;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.util.ResourceUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The build wizard on the sample workspace of the stand-in database: its select page, then maintaining it. */
public class MaintainTest
{
    /**
     * Replaced before each test by a workspace named after the test method.
     */
    static WorkspaceDO s_ws;

    /** Each test has a sample workspace of its own: the select page's test needs dimensions no build has loaded. */
    @BeforeEach
    void connect(TestInfo test) throws Exception
    {
        // For example, the second test opens
        // MAINTAIN_maintainingTheWorkspaceLoadsTheSampleFromItsSourceTables.
        s_ws = SampleWorkspace.open("MAINTAIN_" + test.getTestMethod().get().getName());
    }

    static String value(String sql) throws Exception
    {
        // Only the first row's first column is read. A query that returns no rows makes getString
        // throw a SQLException.
        try (var rs = s_ws.getConnection().createStatement().executeQuery(sql))
        {
            rs.next();
            return rs.getString(1);
        }
    }

    /**
     * Once the status dialog's Close is enabled (seen a poll earlier, after the dialog's own shown event): its
     * steps as "STATUS COMMAND OBJECT", read on the event thread, then Close, or Escape when asked.
     */
    static List<String> closeWhenDone(boolean escape)
    {
        List<String> steps = new ArrayList<String>();
        // Only dialogs that appear after this call are considered.
        List<Window> before = List.of(Window.getWindows());
        java.util.Set<Window> seen = new java.util.HashSet<Window>();
        new Thread(() -> {
            // 400 polls 50 ms apart give the build about twenty seconds to finish.
            for (int i = 0; i < 400; i++)
            {
                for (Window w : Window.getWindows())
                {
                    // Only a new, showing dialog with a button labelled Close qualifies, and seen
                    // makes it wait one more poll once Close is enabled.
                    JButton close = w instanceof JDialog && w.isShowing() && !before.contains(w) ? BuildJobsTest.find((Container)w, JButton.class, b -> "Close".equals(b.getText())) : null;
                    if (close != null && close.isEnabled() && !seen.add(w))
                    {
                        // The table is found on the polling thread, but its rows are read inside
                        // invokeLater, on the event thread.
                        JTable table = BuildJobsTest.find((Container)w, JTable.class);
                        SwingUtilities.invokeLater(() -> {
                            for (int r = 0; r < table.getRowCount(); r++)
                                steps.add(table.getValueAt(r, 1) + " " + table.getValueAt(r, 2) + " " + table.getValueAt(r, 3));
                            if (escape)
                                ((JDialog)w).getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(null);
                            else
                                close.doClick();
                        });
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
        // Returned at once and filled later on the event thread, so callers read it only after the
        // dialog has closed.
        return steps;
    }

    /**
     * Maintains the workspace as the user does: Maintain..., then Finish on the event thread, and Close once done.
     * Returns the steps as closeWhenDone.
     */
    public static List<String> maintain(WorkspaceDO ws) throws Exception
    {
        // The wizard is built with no cube chosen, and Close is armed before finish is called.
        UBuildWizard wizard = new UBuildWizard(ws, null);
        List<String> steps = closeWhenDone(false);
        SwingUtilities.invokeAndWait(wizard::finish);
        return steps;
    }

    @Test
    void selectPageRefusesNothingAndACubeWithoutItsUnloadedDimensions() throws Exception
    {
        UCubeDO cube = s_ws.getCubeDOs().get(0);
        // The page gets a raw Vector of all cubes as its choices, with the first cube preselected.
        UBuildPageSelect page = new UBuildPageSelect(s_ws, cube, new Vector(s_ws.getCubeDOs()), new UBuildWizard(s_ws, cube));
        String message = page.validateFields();
        // The message ends by listing the cube's dimensions that no build has loaded, one per line
        // after the colon.
        assertTrue(message.endsWith(":\nTIME\nPRODUCT\n"), message);
        // Unchecks every checkbox in the scroll pane's view, leaving nothing selected.
        for (Component c : ((Container)BuildJobsTest.find(page.getPanel(), JViewport.class).getView()).getComponents())
            if (c instanceof JCheckBox)
                ((JCheckBox)c).setSelected(false);
        // With nothing selected, validation returns the no-object-selected resource string.
        assertEquals(ResourceUtils.getString("BUILD_WIZARD.PAGE.SELECT_OBJECTS.ERROR.NO_OBJECT_SELECTED"), page.validateFields());
    }

    @Test
    void maintainingTheWorkspaceLoadsTheSampleFromItsSourceTables() throws Exception
    {
        UBuildWizard wizard = new UBuildWizard(s_ws, null);
        // Escape is requested, so the dialog is closed through its key binding instead of Close.
        List<String> steps = closeWhenDone(true);
        SwingUtilities.invokeAndWait(wizard::finish);
        // Escape once the build ended closes the status dialog as Close does
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof UBuildStatusDialog && w.isDisplayable()));
        // A workspace built this way has a parallelism of one.
        assertEquals(1, wizard.getBuildProperties().getParallelism());
        assertTrue(steps.containsAll(List.of("COMPLETED BUILD null", "COMPLETED LOAD TIME", "COMPLETED LOAD PRODUCT",
                                             "COMPLETED LOAD SALES_CUBE")), steps.toString());
        // The count is 1 only when the cube view's sales total equals the fact table's, and it is
        // 0 when either total is null.
        assertEquals("1", value("select count(*) from dual where (select sum(sales) from sales_fact) = (select sum(sales) from sales_cube_view)"));
        // The product view has to hold one row for each distinct item, family and class, plus one.
        // For example, 10 items, 3 families and 2 classes give 16 rows.
        assertEquals(value("select count(distinct item_id) + count(distinct family_id) + count(distinct class_id) + 1 from products"),
                     value("select count(*) from product_view"));
        // The BUILD entry with the highest seq_number in the build log has to read COMPLETED.
        assertEquals("COMPLETED", value("select status from cube_build_log where command = 'BUILD'"
                                        + " order by seq_number desc fetch first 1 row only"));
    }
}
