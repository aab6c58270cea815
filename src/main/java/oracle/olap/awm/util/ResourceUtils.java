package oracle.olap.awm.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource strings of the awm packages, from one bundle. Patterns are MessageFormat patterns and
 * may hold an '&' before a mnemonic character.
 */
public class ResourceUtils
{
    private static final ResourceBundle s_bundle =
        ResourceBundle.getBundle("oracle.olap.awm.resource.AwmResources");

    /**
     * With no arguments the raw pattern is returned, so callers may format it themselves; a
     * missing key gives the key itself.
     */
    public static String getString(String key, Object... args)
    {
        String pattern;
        try
        {
            pattern = s_bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            Logger.logError("ResourceUtils.getString: no resource " + key, null);
            return key;
        }
        if (args == null || args.length == 0)
            return pattern;
        return MessageFormat.format(pattern, args);
    }

    /** The text without its '&' mnemonic marker. */
    public static String stripMnemonic(String text)
    {
        int i = text.indexOf('&');
        return i < 0 ? text : text.substring(0, i) + text.substring(i + 1);
    }

    /** The character after the '&' marker, or 0. */
    public static char getMnemonic(String text)
    {
        int i = text.indexOf('&');
        return (i < 0 || i + 1 >= text.length()) ? 0 : text.charAt(i + 1);
    }
}
