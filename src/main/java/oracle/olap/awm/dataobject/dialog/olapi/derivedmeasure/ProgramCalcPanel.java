/*
 * Provides a Swing panel for defining, editing, trial-compiling and saving an OLAP DML program in
 * an analytic workspace, with a name field, a return-type combo box (NUMBER or VARCHAR2) and a
 * code editor for the body. The constructor builds the widgets once through addUI, and init must
 * then be called to bind a database connection and workspace and, for an existing program, to load
 * its body from the server's fulldsc output. Edits to any widget are forwarded to an optional
 * PanelChanged callback. The Compile button runs validateInput and then compileCheck, which
 * defines and compiles the program but rolls the trial back. create validates, defines or replaces
 * the program, compiles, updates the workspace, commits and refreshes the navigator tree.
 */
package oracle.olap.awm.dataobject.dialog.olapi.derivedmeasure;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.sql.Connection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.button.ButtonBar;
import oracle.bali.share.nls.StringUtils;
import oracle.ewt.scrolling.scrollBox.ScrollBox;
import oracle.olap.app.Resources;
import oracle.olap.app.UISettings;
import oracle.olap.app.db.Database;
import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.codeeditor.CodeEditor;
import oracle.olap.awm.connection.ConnectionManager;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.ui.RestrictedTextField;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.jdbc.DatabaseImpl;

public class ProgramCalcPanel extends JPanel implements
  DocumentListener, ItemListener, TextListener {

  /**
   * True when an existing program is edited; it selects between a full DEFINE script (create) and
   * a cns replacement of the body (edit), and it makes a failed load in init fatal.
   */
  private boolean isEdit;
  private RestrictedTextField programNameTextField;
  private JComboBox dataTypeComboBox;
  private DefaultComboBoxModel dataTypeModel ;

  private CodeEditor programBody;
  private Database db;
  private Component parentComponent;
  /**
   * Guards addUI so that widgets and listeners are built only once per panel.
   */
  private boolean addUI; // flag indicating whether we've called addUI();

  // PanelChanged interface
  private PanelChanged panelChanged;

  // resources
  private Resources resources;


  // workspace name
  private String fullyQualWkspName;

  // Compile button
  private JButton compileButton;
  private ActionListener compileActionListener;

   /**
   * Constructor ProgramCalcPanel
   */
  public ProgramCalcPanel(Resources resources) {
    // initialize fields
    this.resources = resources;

    addUI();
  }

  /**
   * Detaches this panel from every widget and nulls all fields; after this, init, create and the
   * other methods that reach the widgets must not be called.
   */
  public void cleanup() {
    if (programNameTextField != null) {
      programNameTextField.getDocument().removeDocumentListener(this);
      programNameTextField.removeAll();
      programNameTextField = null;
    }
    if (dataTypeComboBox != null) {
      dataTypeComboBox.removeItemListener(this);
      dataTypeComboBox = null;
    }
    if (dataTypeModel != null) {
      dataTypeModel.removeAllElements();
      dataTypeModel = null;
    }
    if (programBody != null) {
      programBody.removeTextListener(this);
      programBody.removeAll();
      programBody.removeAllKeywordSets();
      programBody = null;
    }
    db  = null;
    parentComponent = null;
    panelChanged = null;
    resources = null;
    fullyQualWkspName = null;
    if (compileButton != null) {
      compileButton.removeActionListener(compileActionListener);
      compileButton = null;
    }
    compileActionListener = null;
  }


  /**
   * Method changed.
   */
  private void changed() {
   // All change notifications from the name field, combo box and editor funnel through here, and
   // they are silently dropped until setPanelChanged supplies a callback.
   if(panelChanged != null)
      panelChanged.changed();
  }  // end of changed

  /**
   * @see java.awt.event.TextListener#textValueChanged(TextEvent)
   */
  public void textValueChanged(TextEvent event) {
    changed();
  }

  /**
   * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
   */
  public void itemStateChanged(ItemEvent event) {
    changed();
  }

  /**
   * @see javax.swing.event.DocumentListener#insertUpdate(DocumentEvent)
   */
  public void insertUpdate(DocumentEvent event) {
    changed();
  }

  /**
   * @see javax.swing.event.DocumentListener#removeUpdate(DocumentEvent)
   */
  public void removeUpdate(DocumentEvent event) {
    changed();
  }

  /**
   * @see javax.swing.event.DocumentListener#changedUpdate(DocumentEvent)
   */
  public void changedUpdate(DocumentEvent event) {
    changed();
  }

  public void setPanelChanged(PanelChanged panelChanged) {
    this.panelChanged = panelChanged;
  }


  /**
   * Method init.
   *
   * @param db
   */
  public void init(Database db, Component parentComponent,
    String owner,
    String wkspName,
    String programName,
    String programDataType,
    boolean isEdit) {

    // initialize fields
    this.db = db;
    // workspace name + owner
    if (owner != null && wkspName != null &&
      owner.length() > 0 && wkspName.length() > 0)
      this.fullyQualWkspName = owner + "." + wkspName;
    else
      this.fullyQualWkspName = "";

    // Each widget is reset before loading, so one panel can be re-initialised for another program
    // without keeping the previous name, type or body.
    this.parentComponent = parentComponent;
    this.isEdit = isEdit;
    programNameTextField.setText("");
    programNameTextField.setEnabled(true);
    dataTypeComboBox.setEnabled(true);
    int ind = dataTypeComboBox.getItemCount();
    // Selects the first type, NUMBER, as the default for a new program.
    if (ind > 0)
      dataTypeComboBox.setSelectedIndex(0);
    programBody.setText("");
    try {
      if (programName != null) {
		// existing program function
		programNameTextField.setText(programName);
		if (programDataType != null) {
			dataTypeModel.setSelectedItem(programDataType);
		}
		// For an existing program the name and type are locked, which also makes validateInput
		// skip its duplicate-name check.
		programNameTextField.setEnabled(false);
		dataTypeComboBox.setEnabled(false);
		String splDataType = programDataType;
		// CHANGE "VARCHAR2" -> "TEXT"
		if( "VARCHAR2".equals(programDataType) ) {
			splDataType = "TEXT";
		}
		// Strips the definition header, the PROGRAM keyword and the trailing END so that only the
		// body reaches the editor. For example, "DEFINE P1 PROGRAM NUMBER\nPROGRAM\nshow 1\nEND"
		// becomes "show 1".
		String program = DatabaseUtils.ExecuteSPL(db.getConnection(), "fulldsc " + programName).trim();
		String fullDef = "DEFINE " + programName + " PROGRAM" + (splDataType == null ? "" : " " + splDataType);
		if( program.startsWith( fullDef ) ) {
			program = program.substring(fullDef.length(), program.length());
		}
		if( program.startsWith("\n") ) {
			program = program.substring(1, program.length());
		}
		program = program.trim();
		String prog = "PROGRAM";
		if( program.startsWith( prog ) ) {
			program = program.substring(prog.length(), program.length());
		}
		if( program.startsWith("\n") ) {
			program = program.substring(1, program.length());
		}
		program = program.trim();
		// Only a trailing END is removed, by cutting the last three characters;
		// getProgramCreateScript adds END back when saving.
		if( program.endsWith("END") ) {  // END
			program = program.substring(0, program.length() - 3);
		}
		programBody.setInitialText(program, programName);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      // An existing program whose body could not be read is neither shown nor saved as empty.
      if (isEdit) throw new RuntimeException(ex.getMessage(), ex);
    }
    // Kept in its own try so the editor language is set even if loading the program failed in
    // create mode.
    try {
      // Sets the editor's keyword language from the connection; the failure of this step is only
      // logged.
      programBody.setLanguage(db.getConnection());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // A new program starts with an empty body; an existing one has already been loaded above.
    if (programName == null) {
      programBody.setInitialText("", "");
    }
  }

  /**
   * Method init.
   *
   * @param conn
   */
  public void init(Connection conn, Component parentComponent,
    String owner,
    String wkspName,
    String programName,
    String programDataType,
    boolean isEdit) {
      // Wraps the connection in a Database for the other overload.
      DatabaseImpl dimpl = new DatabaseImpl();
      dimpl.setConnection(conn);
      // Sets db here as well, although the other overload assigns the same object again.
      this.db = dimpl;
      init(dimpl, parentComponent,
        owner, wkspName, programName, programDataType, isEdit);
  }

  /**
   * Returns false after showing an error dialog when the name is blank, or when a new program's
   * name already exists in the workspace; it returns true otherwise.
   */
  public boolean validateInput() {

    String functionName = "";
    String msg;
    String title;

    if ((functionName = this.programNameTextField.getText().trim()).length() == 0) {
      msg = this.getResource("PROGRAM.CALC.SPECIFY.FUNCTION.NAME");
      title = this.getResource("PROGRAM.CALC.FUNCTION.NAME.TITLE");
      JOptionPane.showMessageDialog(this.parentComponent, msg, title, JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The name field is enabled only for a new program, so an existing program being edited is
    // never reported as its own duplicate.
    if (this.programNameTextField.isEnabled() ) {
      // check for a duplicate name
      try {
	      functionName = this.programNameTextField.getText();
	      String prgFullName = getQualifiedProgramName();
	      // A successful fulldsc means the object already exists. The error ORA-34492 is the
	      // expected "not found" result and is not logged; other errors are logged, and the name
	      // is still accepted.
	      DatabaseUtils.ExecuteSPL(this.db.getConnection(), "fulldsc " + prgFullName);
			  // if we have not exception program name has duplicate name
	      msg =
			  ResourceUtils.getString("PROGRAM.CALC.SPECIFY.FUNCTION.DUPLICATE_NAME",
			                          functionName);
			  title = ResourceUtils.getString("PROGRAM.CALC.FUNCTION.NAME.TITLE");
			  JOptionPane.showMessageDialog(this.parentComponent, msg, title, JOptionPane.ERROR_MESSAGE);
			  return false;
      } catch (Exception e) {
	      String ms = e.getMessage();
	      // we got Object not found error -- no duplicate program name found.
	      if (!ms.startsWith("ORA-34492")) {
	        e.printStackTrace();
	      }
      }
    }
    return true;
  }

  /**
   * Method GetProgramSPL.
   * @return String
   */
  private String getProgramCreateScript() {
    // Builds the script that defines the program. With workspace "O.W", name "P1", type VARCHAR2
    // and body "show 1", it yields "DEFINE O.W!P1 PROGRAM TEXT\n PROGRAM\nshow 1\n END\n ". It
    // returns "" when the name is blank.
    String program = "";
    StringBuffer sb = new StringBuffer();
    program = getQualifiedProgramName();
    if (program.trim().length() == 0) {
      return "";
    }
    String spldatatype = (String )dataTypeModel.getSelectedItem();
    if( spldatatype.equals("VARCHAR2") ) {
      spldatatype = "TEXT";
    }
    String text = programBody.getText();
    sb.append("DEFINE " + program + " PROGRAM " + spldatatype + "\n ");
    sb.append("PROGRAM\n");
    sb.append(text);
    // END is appended only when the body does not already end with it after trimming and
    // upper-casing, so a body typed with its own END is not closed twice.
    if( ! text.trim().toUpperCase().endsWith("END") &&
       ! text.trim().toUpperCase().endsWith("END\n")) {
      sb.append("\n END\n ");
    }
    return sb.toString();
  }

  /**
   * Method DeleteProgram.
   */
  private void deleteProgram() {
    // Removes any earlier object of the same qualified name before a fresh DEFINE. Errors such as
    // a missing object are swallowed, so a first-time create goes ahead.
    String program = "";
    program = getQualifiedProgramName();
    if (program.trim().length() == 0) {
      return ;
    }
    try {
      DatabaseUtils.ExecuteSPL(this.db.getConnection(),
                               "DELETE " + program);
    } catch (Exception e) {
    }
  }

  /**
   * Method compile.
   *
   * @return String
   *
   * @throws Exception
   */
  private String compile() throws Exception {
    // Returns the compiler's text output. Callers treat an empty result as a clean compile; a
    // blank name yields "" without contacting the server.
    String program = "";
    program = getQualifiedProgramName();
    if (program.trim().length() == 0) {
      return "";
    }
    return DatabaseUtils.ExecuteSPL(this.db.getConnection(),
                               "compile " +
                               program);
  }

  /**
   * Method update.
   *
   * @throws Exception
   */
  private void update() throws Exception {

    // Writes the workspace changes; create calls it after compiling and before the database
    // commit.
    DatabaseUtils.ExecuteSPL(this.db.getConnection(),
                             "update " +
                             this.fullyQualWkspName);
    return;
  }

    /**
     * Method GetQualifiedProgramName.
     * @return String
     */
    public String getQualifiedProgramName() {
      // Joins the workspace and the trimmed name with "!", for example "O.W" and " P1 " give
      // "O.W!P1". Without a workspace, or with a blank name, the raw text is returned untrimmed.
      String prgName = this.programNameTextField.getText();
      String pn = prgName;
      if (this.fullyQualWkspName != null &&
          this.fullyQualWkspName.length() > 0) {
        if (prgName.trim().length() > 0) {
          pn = this.fullyQualWkspName + "!" + pn.trim();
        }
      }
      return pn;
    }

    /**
     * Method create.
     * @return boolean
     */
    public boolean create() {

      // create runs validation again, so its checks apply even when the Compile button was never
      // used.
      if (!validateInput()) {
        return false;
      }
      String out = "";
      try {
        // Create mode deletes and redefines the whole program; edit mode sends "cns
        // NAME;PROGRAM;<body>;end;" to replace only the body of the program that already exists.
        if( !isEdit ) {  // create mode -- define the program anew
          // remove previoulsly created program  if exists
          deleteProgram();
          out = DatabaseUtils.ExecuteSPL(this.db.getConnection(), getProgramCreateScript());
        } else {  // edit existing program by using cns command
          // get the fully qualified program name
          String programName = this.getQualifiedProgramName();
          StringBuffer program = new StringBuffer("cns ");
          program.append(programName + ";PROGRAM;");
          program.append(programBody.getText());
          program.append(";end;");
          out =
           DatabaseUtils.ExecuteSPL(this.db.getConnection(),
                                    program.toString());
        }
        // get the compiled status
        out = compile();
        update() ;
        db.commit() ;
        // Refreshes the navigator tree so that a newly defined program appears there without a
        // manual refresh.
        AwmFrame.getInstance().getNavigator().refreshTree();
      } catch (Exception ex) {
        // Any failure in define, compile, update or commit is shown and create returns false. The
        // title key is passed through getResource, so the literal text is shown when no Resources
        // were given.
        JOptionPane.showMessageDialog(this.parentComponent, ex.getMessage(),
                                      getResource("Create Program"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // check out on compile error
      String msg =
        this.getResource("PROGRAM.CALC.COMPILE.RESULTS");
      // Compiler messages do not undo the save: the program is already committed, the output is
      // shown in a scrollable dialog, and create still returns true.
      if (out.trim().length() != 0) {
        final String compileMessage = out;
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new GridBagLayout());
        String accessibleMessage = ResourceUtils.getString("PROGRAM.CALC.SAVE.COMPILE.WARNING");
        JLabel label = new JLabel(StringUtils.stripMnemonic(accessibleMessage));
        label.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(accessibleMessage));
        JPanel scrollBox = MiscUtils.getMessagePanelScrollable(compileMessage);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1.00;
        constraints.weighty = 0.10;
        constraints.insets = new Insets(5,5,8,5);
        constraints.fill = GridBagConstraints.BOTH;
        messagePanel.add(label, constraints);
        // The label row gets 10% of the extra height and the scrollable compile output the
        // remaining 90%.
        constraints.gridy = 1;
        constraints.gridheight = 10;
        constraints.weighty = 0.90;
        messagePanel.add(scrollBox, constraints);
        JOptionPane.showMessageDialog(this.parentComponent, messagePanel, msg, JOptionPane.INFORMATION_MESSAGE);

      }
      return true;
    }

    /**
     * Method getProgramName.
     * @return String
     */
    public String getProgramName() {
      return this.programNameTextField.getText();
    }

    /**
     * Method getDataType.
     * @return String
     */
    public String getDataType() {
      return (String )this.dataTypeModel.getSelectedItem();
    }



  /**
   * Method CompileCheck.
   */
  private void compileCheck() {
    // Trial compile: defines or replaces the program, compiles it, then in the finally block
    // detaches, reattaches and rolls back so the trial definition does not persist. Compiler
    // output, or the error of the define or compile, is shown as an error; otherwise a no-error
    // message is shown.
    String out = "";
    // Mirrors create's define-or-replace step, but the result is not kept.
    try {
      if( !isEdit ) {
        deleteProgram();
        DatabaseUtils.ExecuteSPL(this.db.getConnection(), getProgramCreateScript());
      } else {
        // get the fully qualified program name
        String programName = this.getQualifiedProgramName();
        StringBuffer program = new StringBuffer("cns ");
        program.append(programName + ";PROGRAM;");
        program.append(programBody.getText());
        program.append(";end;");
        DatabaseUtils.ExecuteSPL(this.db.getConnection(),
                                 program.toString());
      }
      out = compile();
    } catch (Exception ex) {
      ex.printStackTrace();
      out = String.valueOf(ex.getMessage());
    } finally {
      // In edit mode the rollback below discards the replaced body while the edited text stays in
      // the editor, so the panel is flagged as changed.
      if (isEdit) {
        changed();
      }
      // Detaching and reattaching read-write before the rollback removes the trial definition from
      // the attached workspace. The workspace name is always used here, even when it is "".
      try {
        // just roll back this program definition
        DatabaseUtils.ExecuteSPL(this.db.getConnection(),
                                 "aw detach " +
                                 this.fullyQualWkspName);
        DatabaseUtils.ExecuteSPL(this.db.getConnection(),
                                 "aw attach " +
                                 this.fullyQualWkspName +
                                 " rw first");
        db.getConnection().rollback();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    String msg = this.getResource("PROGRAM.CALC.COMPILE.RESULTS");
    if (out.trim().length() != 0) {
      JOptionPane.showMessageDialog(this.parentComponent, out,
                                    msg,
                                    JOptionPane.ERROR_MESSAGE);
    } else {
      String noErrorMsg = this.getResource("PROGRAM.CALC.COMPILE.NO.ERROR");
      JOptionPane.showMessageDialog(this.parentComponent, noErrorMsg,
                                    msg,
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  }

  private void addUI() {
    // Later calls return at once, so widgets and listeners are never duplicated.
    if (addUI) {
      return;
    }
    // The model holds display names only; VARCHAR2 is mapped to TEXT when a script is built.
    dataTypeModel = new DefaultComboBoxModel();
    dataTypeModel.addElement("NUMBER");
    dataTypeModel.addElement("VARCHAR2");
    JLabel label;
    // Program Name
    label = new JLabel(getResource("PROGRAM.CALC.FUNCTION.NAME"));
    programNameTextField = new RestrictedTextField();
    programNameTextField.getDocument().addDocumentListener(this);
    // Limits the name field's input through the name filter of RestrictedTextField.
    programNameTextField.setFilterMode(RestrictedTextField.FILTER_NAME);
    // Program data type
    JLabel dataTypeLabel = new JLabel(getResource("CALC.DATA.TYPE"));
    dataTypeComboBox = new JComboBox(dataTypeModel);
    dataTypeComboBox.addItemListener(this);
    //Program body
    JLabel programBodyLabel = new JLabel(getResource("PROGRAM.CALC.FUNCTION.BODY"));
    programBody = new CodeEditor();
    programBody.addTextListener(this);

    compileButton =
        new JButton(getResource("PROGRAM.CALC.FUNCTION.COMPILE"));

    ButtonBar buttonBar = new ButtonBar();
    buttonBar.add(compileButton);

    //  build the whole thing
    this.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    // The first gridy++ runs before any component is added, so row 0 stays empty. The rows are
    // data type (1), name (2), body label (3), editor (4) and the button bar (5).
    constraints.gridx = GridBagConstraints.RELATIVE;
    constraints.gridy = 0;
    constraints.weightx = 1;
    constraints.weighty = 0;
    constraints.gridwidth = 2; // 2 cells wide
    constraints.gridheight = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = UISettings.getLabelInsets();
    // data type
    constraints.gridy ++;
    constraints.gridwidth = 1;
    constraints.weightx = UISettings.getLabelWeightX();
    constraints.insets = UISettings.getLabelInsets();
    this.add(dataTypeLabel, constraints);
    constraints.weightx = UISettings.getTextFieldWeightX();
    constraints.insets = UISettings.getTextFieldInsets();
    this.add(dataTypeComboBox, constraints);

    constraints.gridx = GridBagConstraints.RELATIVE;
    constraints.gridy ++;
    constraints.gridwidth = 1;
    constraints.weightx = UISettings.getLabelWeightX();
    constraints.insets = UISettings.getLabelInsets();
    this.add(label, constraints);
    constraints.weightx = UISettings.getTextFieldWeightX();
    constraints.insets = UISettings.getTextFieldInsets();
    this.add(programNameTextField, constraints);
    // Program Body
    constraints.gridy ++;
    constraints.gridwidth = 2;
    constraints.weightx = UISettings.getLabelWeightX();
    constraints.insets = UISettings.getLabelInsets();
    this.add(programBodyLabel, constraints);
    // The code editor sits in a scroll box in the only row with vertical weight, so it takes all
    // extra height.
    ScrollBox sb = new ScrollBox(programBody);
    constraints.gridx = 0;
    constraints.gridy ++;
    constraints.gridwidth = 2;
    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.insets = UISettings.getLabelInsets();
    this.add(sb, constraints);
    // Compile button
    constraints.gridy ++;
    constraints.weightx = 0;
    constraints.weighty = 0;
    this.add(buttonBar, constraints );

    // The compile handler validates first, so a blank or duplicate name is reported before any
    // trial define is sent.
    this.addUI = true;
    compileActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!validateInput()) return;
        compileCheck();
      }
    };
    compileButton.addActionListener(compileActionListener);
  } // end of addUI


  /**
   * Method getResource.
   * @param key
   * @return String
   */
  private String getResource(String key) {
    // Falls back to the key itself when there is no Resources object, as in main, which passes
    // null.
    if (this.resources != null) {
      return this.resources.getString(key);
    }
    return key;
  }

  /**
   * Method main.
   *
   * @param args String[]
   */
  public static void main(String[] args) {

    // Standalone harness that opens a connection through ConnectionManager, attaches a workspace
    // read-write and shows the panel in a modal dialog with OK and Cancel.
    Database db = new DatabaseImpl();
    String dbConnectionString;
    String workspaceOwner = "global";
    String workspaceName = "global";

    String connectionString = "dbhost2.example:1521:sid2";
    dbConnectionString = "dbhost1.example:1521:orcl";
    String dbPassword = "<password>";
    String dbUser = "dm";
    String programName = "MYPROGR97";
    String programDataType = "VARCHAR2";
    String cmd = "aw attach glob94 rw";
    cmd = "aw attach sales_aw rw";
    programName = "PROD_ALERT_TEST"  ;
    programDataType = "NUMBER";

    try {
      db.setConnection(ConnectionManager.getInstance().connect().getConnection());
      DatabaseUtils.ExecuteSPL(db.getConnection(), cmd);
    } catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }
    final JDialog dlg = new JDialog((Frame )null, "Program Calc", true);
    final ProgramCalcPanel pp = new ProgramCalcPanel(null);
    // Empty owner and workspace names leave fullyQualWkspName as "", so program names are used
    // unqualified. isEdit is false, so OK takes create's delete-and-redefine path.
    pp.init(db, dlg, "", "",
      programName,
      programDataType,
      false);
    dlg.setSize(600, 400);
    dlg.setLocation(300, 300);
    dlg.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
    ButtonBar buttonBar = new ButtonBar();
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The dialog and connection are closed only after a successful create, so after a failed
        // create the user can correct the input and retry.
        if (pp.create()) {
          db.close();
          dlg.dispose();
        }
        return;
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        db.close();
        dlg.dispose();
      }
    });

    buttonBar.add(okButton);
    buttonBar.add(cancelButton);
    JPanel panel = new JPanel();
    // GridLayout gives the panel and the button bar equal halves of the dialog height.
    panel.setLayout(new GridLayout(2, 1));
    panel.add(pp);
    panel.add(buttonBar);
    dlg.setContentPane(panel);
    dlg.setVisible(true);
  }

  } // end of class ProgramCalcPanel
