/*
 * Shows a selected file's whole text, read-only, in a scrolling area; a directory or missing file
 * shows nothing, and a read error shows its message instead.
 */
package oracle.olap.awm.util.importxml;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the text of the template file selected in the chooser.
 */
public class XMLPreviewPanel extends JPanel
{
  private JTextArea m_text = new JTextArea();

  public XMLPreviewPanel()
  {
    super(new BorderLayout());
    m_text.setEditable(false);
    add(new JScrollPane(m_text), BorderLayout.CENTER);
  }

  public void configure(File file)
  {
    try
    {
      m_text.setText(file.isFile() ? new String(Files.readAllBytes(file.toPath())) : "");
    }
    catch (IOException e)
    {
      m_text.setText(e.getLocalizedMessage());
    }
    // Moves the view back to the top after each new text.
    m_text.setCaretPosition(0);
  }

  public void clear()
  {
    m_text.setText("");
  }
}
