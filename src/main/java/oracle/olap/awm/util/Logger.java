/*
 * Prints tagged error and info lines to standard error.
 */
package oracle.olap.awm.util;

/**
 * Writes the program's error log to standard error.
 */
public class Logger
{
    public static void logError(String where, Throwable e)
    {
        System.err.println("[awm] " + where + (e == null ? "" : ": " + e));
        // Stack traces print only when the awm.trace system property is true.
        if (e != null && Boolean.getBoolean("awm.trace"))
            e.printStackTrace();
    }

    public static void logInfo(String where, String message)
    {
        System.err.println("[awm] " + where + ": " + message);
    }
}
