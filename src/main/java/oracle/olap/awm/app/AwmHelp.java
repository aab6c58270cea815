/*
 * Keeps a map from components to help IDs. A lookup walks from the component up through its
 * parents to the first one registered, so an ID set on a panel covers all of its children.
 * showHelp formats the topic text from resources and shows it in a message box over the main
 * frame.
 */
package oracle.olap.awm.app;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;

import oracle.olap.awm.util.ResourceUtils;

/**
 * Help of the program: components carry a help ID, and showing help names the ID's topic. No help
 * content ships with the program.
 */
public class AwmHelp
{
    private static final AwmHelp s_instance = new AwmHelp();
    /**
     * Weak keys let discarded components be garbage-collected without being unregistered.
     */
    private final Map<Component, String> m_ids = new WeakHashMap<Component, String>();

    public static AwmHelp getInstance()
    {
        return s_instance;
    }

    public void setHelpID(Component component, String helpID)
    {
        m_ids.put(component, helpID);
    }

    public String getHelpID(Component component)
    {
        // The nearest registered ancestor wins. The result is null when none is registered, and
        // showHelp then passes that null to the resource lookup.
        for (Component c = component; c != null; c = c.getParent())
            if (m_ids.containsKey(c))
                return m_ids.get(c);
        return null;
    }

    public void showHelp(Component component)
    {
        showHelp(getHelpID(component));
    }

    public void showHelp(String helpID)
    {
        JOptionPane.showMessageDialog(AwmFrame.getInstance(),
            ResourceUtils.getString("HELP.TOPIC.TEXT", helpID),
            ResourceUtils.getString("HELP.TITLE"), JOptionPane.INFORMATION_MESSAGE);
    }
}
