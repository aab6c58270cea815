/*
 * Caches icons by file name, loading each one from the classpath folder on first request.
 */
package oracle.olap.awm.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the program by file name, loaded once from oracle/olap/awm/icons.
 */
public class IconCache
{
    private static final IconCache s_instance = new IconCache();
    private final Map<String, Icon> m_icons = new HashMap<String, Icon>();

    public static IconCache getInstance()
    {
        return s_instance;
    }

    /**
     * Synchronized because every caller shares the one map. A name with no resource returns null
     * and isn't cached, so it is looked up again on the next call.
     */
    public synchronized Icon getIcon(String name)
    {
        if (name == null)
            return null;
        Icon icon = m_icons.get(name);
        if (icon == null)
        {
            URL url = IconCache.class.getResource("/oracle/olap/awm/icons/" + name);
            if (url == null)
                return null;
            icon = new ImageIcon(url);
            m_icons.put(name, icon);
        }
        return icon;
    }
}
