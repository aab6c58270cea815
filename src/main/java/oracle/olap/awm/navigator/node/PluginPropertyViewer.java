/*
 * Shows an editor plug-in's panel inside a property viewer and forwards apply, revert, help and
 * cleanup to the plug-in. Each call passes the connection, type name and properties given at
 * construction. The plug-in reports edits through changed, which marks the viewer dirty.
 */
package oracle.olap.awm.navigator.node;

import java.sql.Connection;
import java.util.Map;

import javax.swing.JPanel;

import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.plugin.EditorPlugin;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.util.MiscUtils;

/**
 * Hosts an editor plug-in's panel as a property viewer: apply validates and then saves.
 */
public class PluginPropertyViewer extends PropertyViewer implements PanelChanged
{
    private final EditorPlugin m_plugin;
    private final Connection m_connection;
    private final String m_name;
    private final Map m_properties;

    public PluginPropertyViewer(EditorPlugin plugin, Connection connection, String name, Map properties, String title)
        throws Exception
    {
        super(MODE_EDIT, null);
        m_plugin = plugin;
        m_connection = connection;
        m_name = name;
        m_properties = properties;
        plugin.setValueChanged(connection, name, properties, this);
        JPanel panel = plugin.getPanel(connection, name, properties);
        add(panel, java.awt.BorderLayout.CENTER);
    }

    /** Lets the plug-in release what its panel holds when the viewer is closed. */
    public void cleanup()
    {
        m_plugin.cleanup(m_name);
    }

    public void changed()
    {
        setDirty(true);
    }

    public String doApplyAction(Object event)
    {
        // Save runs only when validate passes, and a non-null name signals failure, so
        // doCreateAction keeps its dialog open; null means the data was saved and the viewer is
        // clean again.
        if (!m_plugin.validate(m_connection, this, m_name, m_properties)
            || !m_plugin.save(m_connection, this, m_name, m_properties))
            return m_name;
        setDirty(false);
        return null;
    }

    public void doRevertAction()
    {
        m_plugin.revert(m_connection, this, m_name, m_properties);
        // The viewer is marked clean after a revert whatever the plug-in did.
        setDirty(false);
    }

    protected void showHelp()
    {
        m_plugin.showHelp(m_connection, this, m_name, m_properties);
    }
}
