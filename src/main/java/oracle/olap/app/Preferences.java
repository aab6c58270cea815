package oracle.olap.app;

/**
 * String settings kept between runs in a node of the user's preferences.
 */
public class Preferences {
    private final java.util.prefs.Preferences node;

    public Preferences(java.util.prefs.Preferences node) {
        this.node = node;
    }

    /**
     * Null when the key was never set.
     */
    public String get(String key) {
        return node.get(key, null);
    }

    /**
     * A null value removes the setting.
     */
    public void set(String key, String value) {
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
    }
}
