/*
 * The constructor fills the list through loadMembers before building the buttons. A failed query
 * is reported in a message box, and the dialog still opens with whatever rows it loaded. OK is
 * enabled only while a row is selected, and both buttons dispose the dialog. Callers read
 * clickedOK and getSelectedMember after the dialog has closed.
 */
package oracle.olap.app.dimension;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Picks one member of a dimension hierarchy (or of the dimension, with no hierarchy) from the key
 * column of its view.
 */
public class SelectMemberDialog extends JDialog {
    private final JList<String> memberList;
    /**
     * Set only by the OK button, so Cancel and the window's close button leave it false.
     */
    private boolean clickedOK;

    public SelectMemberDialog(Connection connection, String schemaName, String dimensionName, String hierarchyName) {
        setTitle(dimensionName);
        DefaultListModel<String> members = new DefaultListModel<String>();
        memberList = new JList<String>(members);
        try {
            loadMembers(connection, schemaName, dimensionName, hierarchyName, members);
        } catch (SQLException e) {
            // The message has no parent window, and construction goes on. A failure in the first
            // query leaves the list empty, and one in the second keeps the rows read before it.
            JOptionPane.showMessageDialog(null, e.getMessage(), dimensionName, JOptionPane.ERROR_MESSAGE);
        }
        final JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        // The listener keeps OK enabled only while a row is selected, so a true clickedOK comes
        // with a non-null selected member.
        okButton.setEnabled(false);
        memberList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                okButton.setEnabled(memberList.getSelectedIndex() >= 0);
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clickedOK = true;
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(new JScrollPane(memberList), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the window disposes the dialog without setting clickedOK, which counts as a
        // cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Finds the view and its KEY column in the data dictionary, then reads that column from the
     * view. Only the first dictionary row is used.
     */
    private static void loadMembers(Connection connection, String schemaName, String dimensionName,
                                    String hierarchyName, DefaultListModel<String> members) throws SQLException {
        String viewName = null;
        String keyColumn = null;
        // With no hierarchy, the dimension's own view is the row whose HIERARCHY_NAME is null.
        // Writing "= ?" with a null bind would match no row in SQL, so the text of the query
        // changes instead.
        try (PreparedStatement stmt = connection.prepareStatement(
                "select v.VIEW_NAME, c.COLUMN_NAME from ALL_CUBE_DIM_VIEWS v, ALL_CUBE_DIM_VIEW_COLUMNS c"
                + " where c.OWNER = v.OWNER and c.VIEW_NAME = v.VIEW_NAME and c.COLUMN_TYPE = 'KEY'"
                + " and v.OWNER = ? and v.DIMENSION_NAME = ? and "
                + (hierarchyName == null ? "v.HIERARCHY_NAME is null" : "v.HIERARCHY_NAME = ?"))) {
            stmt.setString(1, schemaName);
            stmt.setString(2, dimensionName);
            // The third placeholder exists only in the non-null form of the query, so it is bound
            // only then.
            if (hierarchyName != null) {
                stmt.setString(3, hierarchyName);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                // When no view is found, the list stays empty and no error is shown.
                if (!rs.next()) {
                    return;
                }
                viewName = rs.getString(1);
                keyColumn = rs.getString(2);
            }
        }
        // Identifiers cannot be bind parameters, so the schema, view and column names go into the
        // text. "order by 1" sorts the members by the key column.
        try (PreparedStatement stmt = connection.prepareStatement(
                "select " + keyColumn + " from " + schemaName + "." + viewName + " order by 1");
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                members.addElement(rs.getString(1));
            }
        }
    }

    public boolean clickedOK() {
        return clickedOK;
    }

    /**
     * The chosen member's key; null when none was chosen.
     */
    public String getSelectedMember() {
        return memberList.getSelectedValue();
    }
}
