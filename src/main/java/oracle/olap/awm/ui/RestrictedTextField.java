/*
 * Enforces the length and name-character limits with a DocumentFilter on the field's own document.
 * Every insert is routed through replace, which accepts or rejects each change whole. The
 * m_setting flag lets setText pass without checks.
 */
package oracle.olap.awm.ui;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that refuses typing past a maximum length and, in FILTER_NAME mode, any character
 * that can't be part of an object name (letters, digits, '_', '$', '#'). setText is not filtered.
 */
public class RestrictedTextField extends JTextField
{
  public static final int FILTER_NONE = 0;
  public static final int FILTER_NAME = 1;

  private int m_filterMode = FILTER_NONE;
  private int m_maximumLength = Integer.MAX_VALUE;
  /**
   * True only while setText runs, so the filter lets programmatic text through.
   */
  private boolean m_setting = false;

  public RestrictedTextField()
  {
    ((AbstractDocument)getDocument()).setDocumentFilter(new DocumentFilter()
    {
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs)
        throws BadLocationException
      {
        replace(fb, offset, 0, text, attrs);
      }

      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
        throws BadLocationException
      {
        text = text == null ? "" : text;
        // The length after the change is current minus replaced plus new: with 8 characters,
        // replacing 2 with 5 gives 11, allowed only when the maximum is at least 11. A rejected
        // change is dropped whole, not truncated, e.g. pasting "a b" in name mode inserts nothing.
        if (m_setting || fb.getDocument().getLength() - length + text.length() <= m_maximumLength &&
            (m_filterMode != FILTER_NAME || text.matches("[\\p{L}\\p{N}_$#]*")))
          fb.replace(offset, length, text, attrs);
      }
    });
  }

  public void setText(String text)
  {
    m_setting = true;
    try
    {
      super.setText(text);
    }
    finally
    {
      m_setting = false;
    }
  }

  public void setFilterMode(int mode)
  {
    m_filterMode = mode;
  }

  public void setMaximumLength(int length)
  {
    m_maximumLength = length;
  }
}
