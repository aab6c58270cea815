/*
 * Carries the navigator node a selection change concerns, along with the usual AWT event source
 * and id.
 */
package oracle.olap.awm.navigator;

import java.awt.AWTEvent;

import oracle.olap.awm.navigator.node.BaseNode;

/**
 * A change of the navigator's selection.
 */
public class NavigatorEvent extends AWTEvent
{
    private final BaseNode m_node;

    public NavigatorEvent(Object source, int id, BaseNode node)
    {
        super(source, id);
        m_node = node;
    }

    public BaseNode getNode()
    {
        return m_node;
    }
}
