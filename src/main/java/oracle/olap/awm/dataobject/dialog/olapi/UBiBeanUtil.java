/*
 * Reads a measure's values with one SQL query against its cube's view, in the workspace owner's
 * schema, into a table model, and shows that model in a sortable table in a non-modal dialog.
 * getData builds and runs the query; showData reports a failed query instead of opening the
 * dialog.
 */
package oracle.olap.awm.dataobject.dialog.olapi;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UDerivedMeasureDO;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;

/**
 * Shows a measure's values by the members of its cube's dimensions, read from the cube's view
 * (filled when the cube is maintained), in a table.
 */
public class UBiBeanUtil
{
    /**
     * Gives the schema owner and the JDBC connection that the query runs on.
     */
    private final WorkspaceDO m_workspaceDO;

    public UBiBeanUtil(WorkspaceDO workspaceDO)
    {
        m_workspaceDO = workspaceDO;
    }

    /** The rows of dimension members and the measure's value; the language names the dialog only. */
    public DefaultTableModel getData(UDerivedMeasureDO measure) throws SQLException
    {
        MdmCube cube = measure.getOwnerCubeDO().getCube();
        StringBuilder columns = new StringBuilder();
        for (MdmPrimaryDimension dim : cube.getDimensions())
            columns.append('"').append(dim.getName()).append("\", ");
        // Example: dimensions TIME and PRODUCT, measure SALES, owner X and view V give SELECT
        // "TIME", "PRODUCT", "SALES" FROM "X"."V" ORDER BY "TIME", "PRODUCT". The substring drops
        // the trailing ", ", and with no dimensions the rows are ordered by the first column.
        // Quoted names must match the stored case exactly.
        String sql = "SELECT " + columns + '"' + measure.getName() + "\" FROM \"" + m_workspaceDO.getOwner() + "\".\""
            + cube.getViewName() + "\" ORDER BY " + (columns.length() > 0 ? columns.substring(0, columns.length() - 2) : "1");
        DefaultTableModel model = new DefaultTableModel();
        // try-with-resources closes the result set and the statement even when reading fails; the
        // SQLException goes to the caller.
        try (Statement st = m_workspaceDO.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            int n = rs.getMetaData().getColumnCount();
            // JDBC columns count from 1, and each column label becomes a table header.
            for (int i = 1; i <= n; i++)
                model.addColumn(rs.getMetaData().getColumnLabel(i));
            while (rs.next())
            {
                Object[] row = new Object[n];
                for (int i = 1; i <= n; i++)
                    row[i - 1] = rs.getObject(i);
                model.addRow(row);
            }
        }
        return model;
    }

    public void showData(UDerivedMeasureDO measure, String language)
    {
        DefaultTableModel model;
        try
        {
            model = getData(measure);
        }
        catch (SQLException e)
        {
            // When the query fails, no dialog opens.
            MiscUtils.showError(ResourceUtils.getString("DATA_VIEWER.NO_DATA", measure.getName()), e);
            return;
        }
        JDialog dialog = new JDialog(AwmFrame.getInstance(), ResourceUtils.getString("DATA_VIEWER.TITLE", measure.getName(), language), false);
        JTable table = new JTable(model);
        // Clicking a header sorts the rows by that column.
        table.setAutoCreateRowSorter(true);
        dialog.getContentPane().add(new JScrollPane(table));
        dialog.setSize(600, 400);
        dialog.setLocationRelativeTo(AwmFrame.getInstance());
        dialog.setVisible(true);
    }
}
