/*
 * Edits a program body in a CodeEditor under a label with a mnemonic. Text edits notify the
 * optional PanelChanged listener, except the load done by initializeFields, and populateDataObject
 * copies the editor text back to the ProgramDO.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.sql.Connection;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.ewt.scrolling.scrollBox.ScrollBox;
import oracle.olap.awm.codeeditor.CodeEditor;
import oracle.olap.awm.dataobject.aw.ProgramDO;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

/**
 * The Program tab: the program body in a code editor.
 */
public class ProgramBodyPanel extends JPanel
{
  private CodeEditor m_editor = new CodeEditor();
  /**
   * Null with the short constructor, and also while initializeFields loads text.
   */
  private PanelChanged m_listener;

  public ProgramBodyPanel(Connection conn, MdmMetadataProvider mdp, ProgramDO pdo, boolean isEdit)
  {
    this(null, conn, mdp, pdo, isEdit);
  }

  public ProgramBodyPanel(PanelChanged listener, Connection conn, MdmMetadataProvider mdp,
                          ProgramDO pdo, boolean isEdit)
  {
    m_listener = listener;
    // Done before initializeFields, so the editor has the connection before the body goes in.
    m_editor.setLanguage(conn);
    initializeFields(pdo);
    // Added after the first load, so the initial text raises no change.
    m_editor.addTextListener(new TextListener()
    {
      public void textValueChanged(TextEvent e)
      {
        if (m_listener != null) m_listener.changed();
      }
    });

    String label = ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BODY.LABEL");
    JLabel bodyLabel = new JLabel(StringUtils.stripMnemonic(label));
    bodyLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(label));
    bodyLabel.setLabelFor(m_editor);
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // With gridx fixed and gridy left relative, each add goes below the previous component in
    // column 0.
    c.gridx = 0;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(5, 5, 5, 5);
    add(bodyLabel, c);
    // Only the editor row takes extra height, so the label stays one line tall.
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    add(new ScrollBox(m_editor), c);
  }

  /** Shows the body of pdo; the listener doesn't hear this as a change. */
  public void initializeFields(ProgramDO pdo)
  {
    PanelChanged listener = m_listener;
    // setInitialText raises text events; with the listener null, the load is not reported as an
    // edit.
    m_listener = null;
    m_editor.setInitialText(pdo.getBody(), pdo.getName());
    m_listener = listener;
  }

  /** Sets the body of pdo from the editor. */
  public void populateDataObject(ProgramDO pdo)
  {
    pdo.setBody(m_editor.getText());
  }

  /** @return true: any body may be saved; compiling reports its errors */
  public boolean validateFields(ProgramDO pdo)
  {
    return true;
  }
}
