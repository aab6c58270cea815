package oracle.olap.awm.wizard.awbuild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import oracle.olap.awm.buildlog.BuildJobsTest;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.data.source.BuildProperties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Maintaining the sample workspace on the stand-in database. */
class MaintainTest
{
    static WorkspaceDO s_ws;

    @BeforeAll
    static void connect() throws Exception
    {
        s_ws = new WorkspaceDO(new DatabaseDO(DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:MAINTAIN",
                                                                          "olapdemo", "olapdemo"), "olapdemo", "MAINTAIN"));
        s_ws.setName("SALES_AW");
    }

    static String value(String sql) throws Exception
    {
        try (var rs = s_ws.getConnection().createStatement().executeQuery(sql))
        {
            rs.next();
            return rs.getString(1);
        }
    }

    /** Once the status dialog's Close is enabled: its steps as "STATUS COMMAND OBJECT", then Close. */
    static List<String> closeWhenDone()
    {
        List<String> steps = new ArrayList<String>();
        new Thread(() -> {
            for (int i = 0; i < 400; i++)
            {
                for (Window w : Window.getWindows())
                {
                    JButton close = w instanceof JDialog && w.isShowing() ? BuildJobsTest.find((Container)w, JButton.class, b -> "Close".equals(b.getText())) : null;
                    if (close != null && close.isEnabled())
                    {
                        JTable table = BuildJobsTest.find((Container)w, JTable.class);
                        for (int r = 0; r < table.getRowCount(); r++)
                            steps.add(table.getValueAt(r, 1) + " " + table.getValueAt(r, 2) + " " + table.getValueAt(r, 3));
                        SwingUtilities.invokeLater(close::doClick);
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
        return steps;
    }

    @Test
    void maintainLoadsTheSampleFromItsSourceTables() throws Exception
    {
        List<Object> objects = new ArrayList<Object>(s_ws.getDimensionDOs());
        objects.addAll(s_ws.getCubeDOs());
        List<String> steps = closeWhenDone();
        int buildId = UBuildWizardHelper.runBuild(s_ws, objects, new BuildProperties());
        assertTrue(steps.containsAll(List.of("COMPLETED BUILD null", "COMPLETED LOAD TIME", "COMPLETED LOAD PRODUCT",
                                             "COMPLETED LOAD SALES_CUBE")), steps.toString());
        assertEquals("1", value("select count(*) from dual where (select sum(sales) from sales_fact) = (select sum(sales) from sales_cube_view)"));
        assertEquals(value("select count(distinct item_id) + count(distinct family_id) + count(distinct class_id) + 1 from products"),
                     value("select count(*) from product_view"));
        assertEquals("COMPLETED", value("select status from cube_build_log where build_id = " + buildId + " and command = 'BUILD'"
                                        + " order by seq_number desc fetch first 1 row only"));
    }
}
