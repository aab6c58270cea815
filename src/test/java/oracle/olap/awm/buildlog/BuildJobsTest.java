/*
 * Tests the build-job folders under Reports as the plug-in host builds them, against a database on
 * the local host. One connection is opened before all tests. It feeds both the folder lookups and
 * the SQL counts that check what the UI did to the build log and the scheduler. Helpers walk Swing
 * component trees depth-first to read a viewer's table or find a button. A background thread
 * answers the dialogs that an action opens, so a test must start it before that action.
 */
package oracle.olap.awm.buildlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.navigator.node.PluginNode;
import oracle.olap.awm.navigator.node.PluginPropertyViewer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The build-job reports under Reports, as the plug-in host shows them, on the stand-in's sample jobs. */
public class BuildJobsTest
{
    /**
     * Opened once before all tests and shared by the folder lookups and the counts.
     */
    static Connection s_conn;

    @BeforeAll
    static void connect() throws Exception
    {
        s_conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:BUILDJOBS", "olapdemo", "olapdemo");
        // Only the call's effect is wanted here; the returned schema is not kept.
        new DatabaseDO(s_conn, "olapdemo", "BUILDJOBS").getSchema();
    }

    /** The job nodes of the Reports folder (0 running, 1 scheduled, 2 slave). */
    static List<BaseNode> jobs(int folder) throws Exception
    {
        // The folders are asked for afresh on every call, which lets a test look at a folder again
        // after an action and see the jobs as they are then.
        return PluginNode.createFolders("REPORTS", Map.of("schema", "OLAPDEMO"), s_conn).get(folder).createFilteredChildNodes();
    }

    public static <T extends Component> T find(Container c, Class<T> type)
    {
        return find(c, type, t -> true);
    }

    /**
     * Searches depth-first in component order, testing each child before its own children, and
     * returns the first match or null; the two-argument form passes a test that accepts
     * everything.
     */
    public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            T found = child instanceof Container ? find((Container)child, type, test) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** Each shown step as "STATUS COMMAND OBJECT". */
    static List<String> steps(PropertyViewer viewer)
    {
        // Reads the first JTable found in the viewer; column 0 is left out of each step string.
        JTable table = find(viewer, JTable.class);
        List<String> steps = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++)
            steps.add(table.getValueAt(i, 1) + " " + table.getValueAt(i, 2) + " " + table.getValueAt(i, 3));
        return steps;
    }

    static int count(String sql) throws Exception
    {
        try (var rs = s_conn.createStatement().executeQuery(sql))
        {
            // Reads the first column of the first row, so the query must return a row, as every
            // count query here does.
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Presses the first button of each of the next dialogs that show. */
    static void answer(int dialogs)
    {
        // Windows already open go into the done list, so they are never clicked; polling stops
        // once the list has grown by the asked number or after 200 polls, about ten seconds at 50
        // ms each.
        List<Window> done = new ArrayList<Window>(List.of(Window.getWindows()));
        int before = done.size();
        java.util.Set<Window> seen = new java.util.HashSet<Window>();
        new Thread(() -> {
            for (int i = 0; i < 200 && done.size() < before + dialogs; i++)
            {
                for (Window w : Window.getWindows())
                    // a dialog is answered once it was seen showing a poll earlier, so its own
                    // shown event has been handled before the click
                    if (w instanceof JDialog && w.isShowing() && !done.contains(w) && find((Container)w, AbstractButton.class) != null
                        && !seen.add(w))
                    {
                        done.add(w);
                        // The click runs later on the event thread and presses the first button in
                        // the dialog's component order.
                        SwingUtilities.invokeLater(find((Container)w, AbstractButton.class)::doClick);
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
    }

    @Test
    void scheduledJobShowsItsValidateBuildAndCleansItUp() throws Exception
    {
        BaseNode job = jobs(1).get(0);
        assertEquals("SALES_BUILD_SCHEDULED", job.getLabel());
        PropertyViewer viewer = job.createPropertyViewer(PropertyViewer.MODE_EDIT);
        // the job's action runs as a VALIDATE build under a new build id, without the job's name
        assertEquals(List.of("COMPLETED VALIDATE null", "COMPLETED LOAD SALES_CUBE", "SQL LOAD SALES_CUBE",
                             "COMPLETED SOLVE SALES_CUBE"), steps(viewer));
        // Opening the viewer is expected to have logged exactly one VALIDATE build with no
        // scheduler job.
        assertEquals(1, count("select count(distinct build_id) from cube_build_log where command = 'VALIDATE' and scheduler_job is null"));
        // Setting the viewer and then clearing it is what the next check expects to remove every
        // VALIDATE row.
        job.setPropertyViewer(viewer);
        job.setPropertyViewer(null);
        assertEquals(0, count("select count(*) from cube_build_log where command = 'VALIDATE'"));
    }

    @Test
    void jobWithoutActionShowsTheViewersMessage() throws Exception
    {
        JLabel label = find(new RunningJobViewer().getPanel(s_conn, "running_job", Map.of("job_name", "NO_SUCH_JOB")), JLabel.class);
        assertTrue(label.getText().contains("NO_SUCH_JOB"));
    }

    @Test
    void slaveJobShowsTheBuildItsLogNames() throws Exception
    {
        BaseNode job = jobs(2).get(0);
        assertEquals("SALES_BUILD_RUNNING", job.getLabel());
        PropertyViewer viewer = job.createPropertyViewer(PropertyViewer.MODE_EDIT);
        assertEquals(List.of("STARTED BUILD null", "COMPLETED LOAD TIME", "STARTED LOAD PRODUCT"), steps(viewer));
        // closing the viewer keeps the job's own log
        String rows = "select count(*) from cube_build_log where scheduler_job = 'SALES_BUILD_RUNNING'";
        int logged = count(rows);
        job.setPropertyViewer(viewer);
        job.setPropertyViewer(null);
        assertEquals(logged, count(rows));
    }

    @Test
    void stopJobStopsTheRunningJob() throws Exception
    {
        BaseNode job = jobs(0).get(0);
        JMenuItem stop = (JMenuItem)job.getPopupMenu(null).getComponent(0);
        assertEquals("Stop Job", stop.getText());
        // Started before the click, so the helper is already polling when Stop Job opens its two
        // dialogs.
        answer(2);
        stop.doClick();
        // The running folder is read again after the stop and must be empty.
        assertTrue(jobs(0).isEmpty());
        assertEquals(1, count("select count(*) from all_scheduler_jobs where state = 'STOPPED'"));
    }
}
