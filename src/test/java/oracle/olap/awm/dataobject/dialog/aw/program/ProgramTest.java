/*
 * Tests the DML program plug-ins of the workspace tree: creating a program through its dialog,
 * editing, reverting and saving its body, deleting it together with the objects that use it, and
 * creating programs from files. One connection, metadata provider and WorkspaceDO for SALES_AW are
 * set up once and shared by every test. Background threads handle the dialogs the code opens: they
 * poll the open windows, read their text and press a button on the event thread. A test starts
 * such a thread before the action that opens the dialog. Results are checked against the workspace
 * itself or against the text the dialogs showed.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.codeeditor.CodeEditor;
import oracle.olap.awm.connection.ConnectionManager;
import oracle.olap.awm.dataobject.aw.ProgramDO;
import oracle.olap.awm.dataobject.aw.Property;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.navigator.node.PluginPropertyViewer;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.util.AwUtils;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;
import oracle.olapi.metadata.mdm.MdmRootSchema;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Class-level timeout of 120 seconds per test, so a dialog nobody answers fails the test instead
 * of hanging the run.
 */
@Timeout(120)
class ProgramTest
{
  static Connection conn;
  static MdmMetadataProvider mdp;
  /**
   * Built once here and given its owner, name and connection in connect, before any test uses it.
   */
  static WorkspaceDO wdo = new WorkspaceDO();

  @BeforeAll
  static void connect() throws Exception
  {
    // A directory is created only when the property is unset, so a value given to the run is kept.
    if (System.getProperty("awm.standin.dir") == null)
      System.setProperty("awm.standin.dir", Files.createTempDirectory("standin").toString());
    conn = ConnectionManager.getInstance().connect().getConnection();
    mdp = MdmMetadataProvider.forConnection(conn);
    // The owner is the connected user name in upper case, the same string passed to
    // getDatabaseSchema below.
    wdo.setOwner(ConnectionManager.getInstance().getUsername().toUpperCase());
    wdo.setName("SALES_AW");
    wdo.setConnection(conn);
    // reading the schema's metadata makes the sample workspace in a new database
    ((MdmRootSchema)mdp.getRootSchema()).getDatabaseSchema(wdo.getOwner());
  }

  /** Creates the program through the create dialog's Create button; true if it was made. */
  static boolean create(String name, String body) throws Exception
  {
    ProgramDO pdo = new ProgramDO();
    pdo.setWorkspaceDO(wdo);
    pdo.setName(name);
    pdo.setLd("Sums it up");
    pdo.setDataType("NUMBER");
    pdo.setBody(body);
    pdo.getProperties().add(new Property("AUTHOR", "it's me"));
    // A one-element array carries the dialog out of the lambda, which can only capture effectively
    // final locals.
    DMLProgramCreateDialog[] dialog = new DMLProgramCreateDialog[1];
    // Built and pressed on the event thread; invokeAndWait returns only after the click has been
    // handled there, so the success flag read next reflects it.
    SwingUtilities.invokeAndWait(() -> {
      dialog[0] = new DMLProgramCreateDialog(null, conn, mdp, pdo);
      ((DMLProgramMainPanel)dialog[0].getContentPane()).okButton.doClick();
    });
    return dialog[0].isCreateSuccessful();
  }

  /** Collects the text of the next dialog with the button and presses the button. */
  static StringBuilder answer(String button)
  {
    StringBuilder text = new StringBuilder();
    // Windows open before the call are ignored; up to 400 polls 50 ms apart give the dialog about
    // twenty seconds to appear, and only one dialog is answered.
    java.util.List<Window> before = java.util.List.of(Window.getWindows());
    java.util.Set<Window> seen = new java.util.HashSet<Window>();
    new Thread(() -> {
      for (int i = 0; i < 400; i++)
      {
        for (Window w : Window.getWindows())
        {
          AbstractButton b = w.isShowing() && !before.contains(w) ? find((Container)w, AbstractButton.class, button) : null;
          // clicked once seen a poll earlier, after the dialog's own shown event
          if (b != null && !seen.add(w))
          {
            // The text is gathered before the click, while the dialog still holds its components;
            // the caller reads the builder only after its own action has returned.
            collect((Container)w, text);
            SwingUtilities.invokeLater(b::doClick);
            return;
          }
        }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    }).start();
    return text;
  }

  static void collect(Container c, StringBuilder text)
  {
    // Depth-first; the children of a text component are not searched, because the else branch is
    // skipped once one matches.
    for (Component child : c.getComponents())
      if (child instanceof JTextComponent)
        text.append(((JTextComponent)child).getText()).append('\n');
      else if (child instanceof Container)
        collect((Container)child, text);
  }

  /** The first component of the type, a button only with the text. */
  static <T> T find(Container c, Class<T> type, String text)
  {
    for (Component child : c.getComponents())
    {
      // A non-null text is compared with the child's button text, so text is passed only with
      // button types; with null text the first component of the type is returned.
      T found = type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText()))
        ? type.cast(child) : child instanceof Container ? find((Container)child, type, text) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  @Test
  void createdProgramIsStoredAsEntered() throws Exception
  {
    assertTrue(create("SUM_UP", "variable t number\nt = 1\nreturn t"));
    // The program is read back by parsing the workspace's full description of it, not from the
    // object used to create it.
    ProgramDO stored = ProgramDO.fromDescribeOutput(
      AwUtils.executeDMLGetOutput(conn, "fulldsc " + wdo.getQualifiedName() + "!SUM_UP"));
    assertEquals("Sums it up", stored.getLd());
    assertEquals("NUMBER", stored.getDataType());
    assertEquals("variable t number\nt = 1\nreturn t", stored.getBody());
    Property p = (Property)stored.getProperties().get(0);
    // The apostrophe in the value must survive the round trip.
    assertEquals("AUTHOR=it's me", p.getName() + "=" + p.getValue());
  }

  @Test
  void invalidNameIsRefused() throws Exception
  {
    // The helper is started first so it catches the refusal message that create shows.
    StringBuilder shown = answer("OK");
    assertFalse(create("1ST", "return 1"));
    assertTrue(shown.toString().startsWith("A program name starts with a letter"), shown.toString());
  }

  @Test
  void saveCompilesTheBodyAndRevertRestoresIt() throws Exception
  {
    assertTrue(create("DO_IT", "return 1"));
    DMLProgramPlugin plugin = new DMLProgramPlugin();
    Map<String, Object> properties = new HashMap<String, Object>();
    properties.put("aw_name", "SALES_AW");
    properties.put("program", "NO_SUCH");
    properties.put("DATAPROVIDER", mdp);
    // a program no longer there: the viewer is refused with the describe's error
    assertTrue(assertThrows(SQLException.class, () -> new PluginPropertyViewer(plugin, conn, "dmlprogram", properties, "NO_SUCH"))
      .getMessage().startsWith("ORA-34492"));
    properties.put("program", "DO_IT");
    // Counts changed() calls, so the test can see that revert told its parent panel about the
    // change.
    class Changed extends JPanel implements PanelChanged { int n; public void changed() { n++; } }
    Changed parent = new Changed();
    JPanel[] panel = new JPanel[1];
    SwingUtilities.invokeAndWait(() -> {
      plugin.setValueChanged(conn, "dmlprogram", properties, parent);
      // getPanel throws a checked SQLException, which the Runnable cannot throw, so it is rethrown
      // unchecked.
      try { panel[0] = plugin.getPanel(conn, "dmlprogram", properties); } catch (SQLException e) { throw new RuntimeException(e); }
    });
    CodeEditor editor = find(panel[0], CodeEditor.class, null);
    assertEquals("return 1", editor.getText());

    SwingUtilities.invokeAndWait(() -> {
      // The new text has a DO without DOEND; revert must discard it and put the stored body back
      // in the editor.
      editor.setText("if 1 gt 0\nthen do\nshow 'x'");
      plugin.revert(conn, parent, "dmlprogram", properties);
    });
    assertEquals("return 1", editor.getText());
    assertTrue(parent.n > 0);

    StringBuilder shown = answer("OK");
    boolean[] saved = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      editor.setText("if 1 gt 0\nthen do\nshow 'x'");
      // save runs only when validate returns true; both must succeed even though the body does not
      // compile, and the compiler's message is shown in an OK dialog.
      saved[0] = plugin.validate(conn, parent, "dmlprogram", properties)
        && plugin.save(conn, parent, "dmlprogram", properties);
    });
    assertTrue(saved[0]);
    assertTrue(shown.toString().contains("SALES_AW!DO_IT PROGRAM:\nLine 2: DO without DOEND."), shown.toString());
  }

  @Test
  void deleteNamesDirectAndTransitiveUsersAndDeletesOnYes() throws Exception
  {
    String aw = wdo.getQualifiedName();
    // Defines a program, a program that calls it, a program that calls that caller, an unrelated
    // program and a formula that uses the first one, then updates and commits the workspace.
    DatabaseUtils.ExecuteSPL(conn, "define " + aw + "!DEL_ME program\nprogram\nreturn 1\nend\n"
      + "define " + aw + "!USES_DEL program\nprogram\ncall del_me\nend\n"
      + "define " + aw + "!USES_USER program\nprogram\ncall uses_del\nend\n"
      + "define " + aw + "!LONER program\nprogram\nreturn 2\nend\n"
      + "define " + aw + "!DEL_F formula number\neq del_me + 1\nupdate " + aw + "\ncommit");
    Map<String, Object> bindMap = new HashMap<String, Object>();
    bindMap.put("aw_name", "SALES_AW");
    bindMap.put("schema", wdo.getOwner());
    bindMap.put("program", "DEL_ME");
    Map<String, Object> model = new HashMap<String, Object>();
    model.put("TYPE", "dmlprogram");
    model.put("BIND_MAP", bindMap);
    model.put("DATAPROVIDER", mdp);
    DMLProgramDeleteMenuPlugin plugin = new DMLProgramDeleteMenuPlugin();
    // The Yes label is taken from the look and feel, so the click matches whatever text the
    // confirmation's Yes button shows.
    StringBuilder shown = answer(javax.swing.UIManager.getString("OptionPane.yesButtonText"));
    SwingUtilities.invokeAndWait(() -> plugin.handle(null, conn, "awmtree_Programs", null, null, model));
    // The confirmation must list the formula, the direct caller and the caller's caller, each
    // indented eight spaces, and must leave out the unrelated program.
    assertTrue(shown.toString().contains("        DEL_F\n        USES_DEL\n        USES_USER\n"), shown.toString());
    assertFalse(shown.toString().contains("LONER"));
    assertFalse(UModelDO.IsExistsInAW(conn, aw, "DEL_ME"));
    assertTrue(plugin.refreshTree(conn, "awmtree_Programs", null, null, model));
  }

  @Test
  void createFromFilesRunsEachFileOnce() throws Exception
  {
    java.io.File[] files = { java.io.File.createTempFile("one", ".dml"), java.io.File.createTempFile("two", ".dml") };
    Files.writeString(files[0].toPath(), "define FROM_ONE program integer\nprogram\nreturn 1\nend\n");
    Files.writeString(files[1].toPath(), "define FROM_TWO program\nprogram\ncall from_one\nend\n");
    // Waits for a showing file chooser, then selects both files and approves on the event thread;
    // the second file calls the program that the first one defines.
    new Thread(() -> {
      for (int i = 0; i < 400; i++)
      {
        for (Window w : Window.getWindows())
        {
          javax.swing.JFileChooser chooser = w.isShowing() ? find((Container)w, javax.swing.JFileChooser.class, null) : null;
          if (chooser != null)
          {
            SwingUtilities.invokeLater(() -> { chooser.setSelectedFiles(files); chooser.approveSelection(); });
            return;
          }
        }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    }).start();
    Map<String, Object> model = new HashMap<String, Object>();
    model.put("TYPE", "program");
    model.put("BIND_MAP", Map.of("aw_name", "SALES_AW", "schema", wdo.getOwner()));
    SwingUtilities.invokeAndWait(() ->
      new DMLProgramCreateFromFileMenuPlugin().handle(null, conn, "awmtree_Programs", null, null, model));
    assertTrue(UModelDO.IsExistsInAW(conn, wdo.getQualifiedName(), "FROM_ONE"));
    assertTrue(UModelDO.IsExistsInAW(conn, wdo.getQualifiedName(), "FROM_TWO"));
  }
}
