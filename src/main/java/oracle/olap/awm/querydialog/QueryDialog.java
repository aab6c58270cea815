/*
 * Builds a modal dialog around one fixed SQL query. The constructor lays out the table, a stats
 * label and Close/Help buttons. show() runs the query on the given connection and loads every row
 * into a table model, and only then opens the dialog. The setters tune row height, column resizing
 * and whether the stats label is visible.
 */
package oracle.olap.awm.querydialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * A modal dialog that runs a query when shown and lists its rows read-only, the column labels as
 * headings; long text wraps within its cell.
 */
public class QueryDialog extends JDialog
{
    private final Connection m_connection;
    private final String m_sql;
    private final JTable m_table = new JTable();
    private final JLabel m_stats = new JLabel();

    /**
     * The dialog is modal to owner; helpID is set on the root pane, which is the same component
     * the Help button passes to showHelp, so both point at one topic.
     */
    public QueryDialog(Connection connection, Frame owner, String sql, String title, String helpID)
    {
        super(owner, title, true);
        m_connection = connection;
        m_sql = sql;
        // With no default editor for Object, no editor is found for any column of a
        // DefaultTableModel (whose column class is Object), so no cell can be edited; the shared
        // TextRenderer draws every cell.
        m_table.setDefaultEditor(Object.class, null);
        m_table.setDefaultRenderer(Object.class, new TextRenderer());
        JButton close = MiscUtils.NewJButton("QUERY_DIALOG.CLOSE");
        JButton help = MiscUtils.NewJButton("APP.MENU.HELP.NAME");
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        help.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                AwmHelp.getInstance().showHelp(getRootPane());
            }
        });
        AwmHelp.getInstance().setHelpID(getRootPane(), helpID);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        buttons.add(help);
        JPanel south = new JPanel(new BorderLayout());
        south.add(m_stats, BorderLayout.WEST);
        south.add(buttons, BorderLayout.EAST);
        getContentPane().add(new JScrollPane(m_table), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        // A fixed 800 by 500 size, then centred on the owner.
        setSize(800, 500);
        setLocationRelativeTo(owner);
    }

    public void setRowHeight(int height)
    {
        m_table.setRowHeight(height);
    }

    public void setAutoResizeColumns(boolean autoResize)
    {
        // With resizing off, columns keep their own widths and the scroll pane scrolls sideways;
        // with it on, all columns share the dialog's width.
        m_table.setAutoResizeMode(autoResize ? JTable.AUTO_RESIZE_ALL_COLUMNS : JTable.AUTO_RESIZE_OFF);
    }

    public void setShowQueryRunStats(boolean show)
    {
        // Hiding the label does not stop show() from computing and setting the stats text.
        m_stats.setVisible(show);
    }

    /** Runs the query, then shows the dialog. */
    @Deprecated
    public void show()
    {
        long start = System.currentTimeMillis();
        // The statement and result set close before the dialog opens, so every value is copied
        // into the model first; the column labels from the metadata become the headings.
        try (Statement st = m_connection.createStatement(); ResultSet rs = st.executeQuery(m_sql))
        {
            ResultSetMetaData md = rs.getMetaData();
            Vector<String> names = new Vector<String>();
            for (int i = 1; i <= md.getColumnCount(); i++)
                names.add(md.getColumnLabel(i));
            Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
            while (rs.next())
            {
                Vector<Object> row = new Vector<Object>();
                for (int i = 1; i <= names.size(); i++)
                {
                    Object value = rs.getObject(i);
                    // A Clob is read in full into a String so the cell holds its text, which the
                    // renderer shows through toString; other values go into the row as JDBC
                    // returned them.
                    row.add(value instanceof Clob ? ((Clob)value).getSubString(1, (int)((Clob)value).length()) : value);
                }
                rows.add(row);
            }
            m_table.setModel(new DefaultTableModel(rows, names));
            // The stats text gets the row count and the milliseconds from before the query until
            // the model was set, e.g. 3 rows and 120.
            m_stats.setText(ResourceUtils.getString("QUERY_DIALOG.STATS", rows.size(), System.currentTimeMillis() - start));
        }
        catch (Exception e)
        {
            Logger.logError("QueryDialog.show", e);
            MiscUtils.showError(e.getLocalizedMessage(), e);
            // On any failure the error is logged and shown, and the dialog is never opened.
            return;
        }
        super.show();
    }

    /** Shows a cell's text in a wrapping text area. */
    private static class TextRenderer extends JTextArea implements TableCellRenderer
    {
        TextRenderer()
        {
            setLineWrap(true);
            setWrapStyleWord(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
                                                       int row, int column)
        {
            // One text area is reused for every cell, so the text and both colours are reset on
            // each call; a null value shows as an empty cell.
            setText(value == null ? "" : value.toString());
            setBackground(selected ? table.getSelectionBackground() : table.getBackground());
            setForeground(selected ? table.getSelectionForeground() : table.getForeground());
            return this;
        }
    }
}
