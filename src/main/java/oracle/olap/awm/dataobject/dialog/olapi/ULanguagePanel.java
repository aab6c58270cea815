/*
 * Shows one table row per workspace language after the first, with the object's short and long
 * translations in the editable columns, and writes every row back on save. initialiseFieldsFast
 * rebuilds the rows from the model object. populateDataObject first ends any open cell edit, then
 * stores each cell under its row's language. registerFieldListeners marks the page dirty on any
 * table change.
 */
package oracle.olap.awm.dataobject.dialog.olapi;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.PropertyViewerPanel;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.util.ResourceUtils;

/**
 * Translations page: the short and long labels of the object in each language of the workspace
 * but the default one (whose labels are on the General page).
 */
public class ULanguagePanel extends PropertyViewerPanel
{
    private static final String[] TYPES = {"SHORT_DESCRIPTION", "LONG_DESCRIPTION"};

    private final DefaultTableModel m_model = new DefaultTableModel(new Object[] {
        ResourceUtils.getString("PROPERTY_VIEWER.TRANSLATIONS.LANGUAGE"),
        ResourceUtils.stripMnemonic(ResourceUtils.getString("PROPERTY_VIEWER.GENERAL.SHORT_LABEL.LABEL")).replace(":", ""),
        ResourceUtils.stripMnemonic(ResourceUtils.getString("PROPERTY_VIEWER.GENERAL.LONG_LABEL.LABEL")).replace(":", "")}, 0)
    {
        public boolean isCellEditable(int row, int column)
        {
            // The language column stays read-only because populateDataObject uses it as the key
            // that each row's labels are stored under.
            return column > 0;
        }
    };
    private final JTable m_table = new JTable(m_model);

    public ULanguagePanel(PropertyViewer viewer)
    {
        super(viewer, new BorderLayout(8, 8));
        add(new JLabel(ResourceUtils.getString("PROPERTY_VIEWER.TRANSLATIONS.TEXT")), BorderLayout.NORTH);
        add(new JScrollPane(m_table), BorderLayout.CENTER);
        // Ends a cell edit when focus leaves the table, so the typed text reaches the model
        // instead of staying in the editor.
        m_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    public void initialiseFieldsFast(DataObject dataObject)
    {
        UModelDO model = (UModelDO)dataObject;
        List<String> languages = model.getWorkspaceDO().getULanguages();
        // Clearing first stops rows of an earlier object from piling up. The sublist starts at
        // index 1, or at 0 when the list is empty: with languages [A, B, C] the rows are B and C,
        // and with no languages the table stays empty. The short-label kind goes to column 1 and
        // the long-label kind to column 2.
        m_model.setRowCount(0);
        for (String language : languages.subList(Math.min(1, languages.size()), languages.size()))
            m_model.addRow(new Object[] {language, model.getTranslation(TYPES[0], language), model.getTranslation(TYPES[1], language)});
    }

    public void populateDataObject(DataObject dataObject)
    {
        if (m_table.isEditing())
            m_table.getCellEditor().stopCellEditing();
        for (int row = 0; row < m_model.getRowCount(); row++)
            for (int i = 0; i < TYPES.length; i++)
                ((UModelDO)dataObject).setTranslation(TYPES[i], (String)m_model.getValueAt(row, 0),
                                                      (String)m_model.getValueAt(row, i + 1));
    }

    public void registerFieldListeners()
    {
        m_model.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                // Rows that initialiseFieldsFast clears or adds after this listener is registered
                // also fire tableChanged, so they mark the page dirty too.
                setDirty();
            }
        });
    }
}
