/*
 * Base class for the pages that a PropertyViewer drives: every hook here does nothing, and a page
 * overrides the ones it needs. On each fill the viewer calls initialiseFieldsFast, then
 * isInitialiseFieldsSlowNecessary, initialiseFieldsSlow when asked for, and enableFields. It calls
 * registerFieldListeners once after the first fill, then validateFields and populateDataObject on
 * apply.
 */
package oracle.olap.awm.dataobject.dialog;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import oracle.olap.awm.dataobject.DataObject;

/**
 * One page of a PropertyViewer: fills its fields from the data object, checks them and writes
 * them back. A change in a field marks the viewer dirty.
 */
public abstract class PropertyViewerPanel extends JPanel implements ActionListener
{
    /**
     * May be null; isCreate then returns false and setDirty does nothing.
     */
    private final PropertyViewer m_viewer;

    protected PropertyViewerPanel(PropertyViewer viewer)
    {
        m_viewer = viewer;
    }

    protected PropertyViewerPanel(PropertyViewer viewer, LayoutManager layout)
    {
        super(layout);
        m_viewer = viewer;
    }

    public PropertyViewer getViewer()
    {
        return m_viewer;
    }

    public boolean isCreate()
    {
        return m_viewer != null && m_viewer.isCreate();
    }

    public void initialiseFieldsFast(DataObject dataObject)
    {
    }

    public boolean isInitialiseFieldsSlowNecessary(DataObject dataObject)
    {
        return false;
    }

    /**
     * Runs only when isInitialiseFieldsSlowNecessary returns true; the viewer takes the connection
     * from ConnectionManager.
     */
    public void initialiseFieldsSlow(Connection connection, DataObject dataObject) throws SQLException
    {
    }

    /**
     * A null result means the page passes; a returned error stops the apply.
     */
    public ValidationError validateFields(DataObject dataObject)
    {
        return null;
    }

    public void populateDataObject(DataObject dataObject)
    {
    }

    public void enableFields()
    {
    }

    /**
     * The viewer calls this once, so listeners added here are not duplicated by Revert.
     */
    public void registerFieldListeners()
    {
    }

    /** Marks the viewer dirty. */
    public void actionPerformed(ActionEvent e)
    {
        setDirty();
    }

    public void setDirty()
    {
        if (m_viewer != null)
            m_viewer.setDirty(true);
    }

    /** Marks the viewer dirty whenever the text of the field changes. */
    protected void listenForChanges(JTextComponent field)
    {
        // Typing, deleting and attribute changes all mark the viewer dirty alike.
        field.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { setDirty(); }
            public void removeUpdate(DocumentEvent e) { setDirty(); }
            public void changedUpdate(DocumentEvent e) { setDirty(); }
        });
    }
}
