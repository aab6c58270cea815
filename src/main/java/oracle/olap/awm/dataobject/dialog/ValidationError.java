package oracle.olap.awm.dataobject.dialog;

import java.awt.Component;

import oracle.olap.awm.util.ResourceUtils;

/**
 * A field check that failed: the resource key of its message, text to join to it, the panel that
 * found it and the component to focus.
 */
public class ValidationError
{
    private final String m_errorKey;
    private final String m_text;
    private final Component m_panel;
    private final Component m_focus;
    private final Object[] m_args;

    public ValidationError(String errorKey, String text, Component panel, Component focus, Object[] args)
    {
        m_errorKey = errorKey;
        m_text = text;
        m_panel = panel;
        m_focus = focus;
        m_args = args;
    }

    public String getMessage()
    {
        String message = m_errorKey == null ? "" : ResourceUtils.getString(m_errorKey, m_args);
        if (m_text != null)
            message = message.length() == 0 ? m_text : message + "\n" + m_text;
        return message;
    }

    public Component getPanel()
    {
        return m_panel;
    }

    public Component getFocusComponent()
    {
        return m_focus;
    }
}
