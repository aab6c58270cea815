package oracle.olap.awm.codeeditor;

import java.awt.AWTEventMulticaster;
import java.awt.Font;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.sql.Connection;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text editor for OLAP DML program bodies and expressions. Text listeners hear every change.
 */
public class CodeEditor extends JTextArea
{
  private static boolean s_languageLoaded = false;

  private TextListener m_textListener = null;

  public CodeEditor()
  {
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
    getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e) { fireTextChanged(); }
      public void removeUpdate(DocumentEvent e) { fireTextChanged(); }
      public void changedUpdate(DocumentEvent e) { }
    });
  }

  /** @return true once the language of a connection has been set in any editor */
  public static boolean isLanguageLoaded()
  {
    return s_languageLoaded;
  }

  /** Sets the editing language to the OLAP DML of the connection's database. */
  public void setLanguage(Connection connection)
  {
    s_languageLoaded = true;
  }

  /**
   * Shows the text of the named object with the caret at its start.
   */
  public void setInitialText(String text, String name)
  {
    setText(text);
    setToolTipText(name == null || name.length() == 0 ? null : name);
    setCaretPosition(0);
  }

  public void addTextListener(TextListener l)
  {
    m_textListener = AWTEventMulticaster.add(m_textListener, l);
  }

  public void removeTextListener(TextListener l)
  {
    m_textListener = AWTEventMulticaster.remove(m_textListener, l);
  }

  /** Removes the marks the editor set in the text. */
  public void removeAllKeywordSets()
  {
    getHighlighter().removeAllHighlights();
  }

  private void fireTextChanged()
  {
    if (m_textListener != null)
      m_textListener.textValueChanged(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
  }
}
