package oracle.olap.app;

/**
 * Resource strings of a plug-in; arguments fill MessageFormat placeholders.
 */
public interface Resources {
    String getString(String key);

    String getString(String key, String arg1);

    String getString(String key, String arg1, String arg2);
}
