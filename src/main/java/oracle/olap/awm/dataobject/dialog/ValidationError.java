package oracle.olap.awm.dataobject.dialog;

import java.awt.Component;

import oracle.olap.awm.util.ResourceUtils;

/**
 * A panel's refusal of its contents: a resource key and/or ready text, the panel, and the field
 * to focus.
 */
public class ValidationError
{
  private String m_errorKey;
  private String m_text;
  private Component m_panel;
  private Component m_focus;
  private String m_extraText;

  public ValidationError(String errorKey, String text, Component panel, Component focus,
                         String extraText)
  {
    m_errorKey = errorKey;
    m_text = text;
    m_panel = panel;
    m_focus = focus;
    m_extraText = extraText;
  }

  /** @return the message: the key's text, then the ready text and the extra text, line by line */
  public String getMessage()
  {
    StringBuilder sb = new StringBuilder();
    for (String s : new String[] {
           m_errorKey == null ? null : ResourceUtils.getString(m_errorKey), m_text, m_extraText })
      if (s != null)
        sb.append(sb.length() > 0 ? "\n" : "").append(s);
    return sb.toString();
  }

  /** @return the panel that refused */
  public Component getPanel()
  {
    return m_panel;
  }

  /** @return the field to focus, or null for the panel as a whole */
  public Component getFocusComponent()
  {
    return m_focus;
  }
}
