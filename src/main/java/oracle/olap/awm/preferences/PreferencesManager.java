package oracle.olap.awm.preferences;

import java.util.prefs.Preferences;

import oracle.bali.share.event.ListenerManager;

/**
 * The user's preferences, kept in the Java preferences store under this package's node; a system
 * property of the same name overrides a stored value.
 */
public class PreferencesManager
{
    private static final PreferencesManager s_instance = new PreferencesManager();

    /** Values of preferences the user has not set. */
    private static final java.util.Map<String, String> DEFAULTS = java.util.Map.of("application.maintenance_log_level", "INFO");

    private final Preferences m_store = Preferences.userNodeForPackage(PreferencesManager.class);
    private final ListenerManager m_listeners = new ListenerManager();

    public static PreferencesManager getInstance()
    {
        return s_instance;
    }

    public String getPreference(String name)
    {
        return System.getProperty(name, m_store.get(name, DEFAULTS.get(name)));
    }

    public void addPreferenceChangeListener(PreferenceChangeListener listener)
    {
        m_listeners.addListener(listener);
    }
}
