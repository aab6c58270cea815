package oracle.olap.awm.dataobject.dialog.olapi.awimport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.importxml.ConflictRenameMap;

/**
 * Lists the objects of a template with the names they will get: a name the schema holds already
 * is replaced by a free one (NAME_1, NAME_2, ...), and every name can be edited. OK is refused while
 * a name is empty, not a valid name, taken in the schema or given twice.
 */
public class UAWImportConflictDialog extends JDialog
{
    private static final String PREFIX = "AW$";
    private final List<Integer> m_types = new ArrayList<Integer>();
    private final Set<String> m_takenAWs, m_takenObjects;
    private final DefaultTableModel m_model;
    private boolean m_ok;

    /** Names are checked against the owner's workspaces (read from column awNameColumn of ALL_AWS), cubes and dimensions. */
    public UAWImportConflictDialog(Frame frame, String title, Connection connection, String owner, String awNameColumn,
                                   ConflictRenameMap conflictMap)
    {
        super(frame, title, true);
        m_takenAWs = names(connection, "select " + awNameColumn + " from all_aws where owner = ?", owner);
        m_takenObjects = names(connection, "select cube_name from all_cubes where owner = ?", owner);
        m_takenObjects.addAll(names(connection, "select dimension_name from all_cube_dimensions where owner = ?", owner));
        m_model = new DefaultTableModel(new Object[] {ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG.TYPE"),
            ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG.NAME"), ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG.NEW_NAME")}, 0)
        {
            public boolean isCellEditable(int row, int column)
            {
                return column == 2;
            }
        };
        Set<String> usedAWs = new HashSet<String>(), usedObjects = new HashSet<String>();
        conflictMap.resetIterator();
        for (String name; (name = conflictMap.getNextObjectName()) != null; )
        {
            int type = conflictMap.getType();
            name = type == ConflictRenameMap.CONFLICT_TYPE_AW && name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
            Set<String> used = type == ConflictRenameMap.CONFLICT_TYPE_AW ? usedAWs : usedObjects;
            Set<String> taken = new HashSet<String>(taken(type));
            taken.addAll(used);
            String rename = SuggestName(name, taken);
            used.add(rename.toUpperCase());
            m_types.add(type);
            m_model.addRow(new Object[] {ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG.TYPE." + type), name, rename});
        }
        JTable table = new JTable(m_model);
        JButton ok = MiscUtils.NewJButton("OK.BUTTON");
        JButton cancel = MiscUtils.NewJButton("CANCEL.BUTTON");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (table.isEditing())
                    table.getCellEditor().stopCellEditing();
                String error = validateNames();
                if (error != null)
                    MiscUtils.showErrorMessage(error, getTitle(), UAWImportConflictDialog.this);
                else
                {
                    m_ok = true;
                    setVisible(false);
                }
            }
        });
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(MiscUtils.getMessagePanel(ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG.TEXT")), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(frame);
    }

    private static Set<String> names(Connection connection, String sql, String owner)
    {
        Set<String> names = new HashSet<String>();
        try (PreparedStatement ps = connection.prepareStatement(sql))
        {
            ps.setString(1, owner.toUpperCase());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    names.add(rs.getString(1).toUpperCase());
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return names;
    }

    /** Names taken in the namespace of the type: workspaces apart, cubes and dimensions together. */
    private Set<String> taken(int type)
    {
        return type == ConflictRenameMap.CONFLICT_TYPE_AW ? m_takenAWs : m_takenObjects;
    }

    /** The name when it is free, else the name with the first _N suffix that is. */
    public static String SuggestName(String name, Set<String> taken)
    {
        String rename = name;
        for (int i = 1; taken.contains(rename.toUpperCase()); i++)
            rename = name + "_" + i;
        return rename;
    }

    /** The error of the first bad new name, or null when all can be used. */
    public String validateNames()
    {
        Set<String> given = new HashSet<String>();
        for (int row = 0; row < m_model.getRowCount(); row++)
        {
            String name = String.valueOf(m_model.getValueAt(row, 2)).trim().toUpperCase();
            int type = m_types.get(row);
            if (!name.matches("[A-Z][A-Z0-9_$#]{0,29}"))
                return ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG.ERROR.INVALID", name);
            if (taken(type).contains(name))
                return ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG.ERROR.EXISTS", name);
            if (!given.add((type == ConflictRenameMap.CONFLICT_TYPE_AW ? PREFIX : "") + name))
                return ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG.ERROR.TWICE", name);
        }
        return null;
    }

    /** Shows the dialog; true when closed with OK. */
    public boolean runDialog()
    {
        setVisible(true);
        return m_ok;
    }

    /** The new names, one per entry of the rename map in its order. */
    public List getAllRenamedObjects()
    {
        List<String> names = new ArrayList<String>();
        for (int row = 0; row < m_model.getRowCount(); row++)
            names.add(String.valueOf(m_model.getValueAt(row, 2)).trim().toUpperCase());
        return names;
    }
}
