/*
 * Builds a Swing panel for writing a calculated measure's OLAP DML expression and choosing its
 * NUMBER or VARCHAR2 result type. The constructor builds the controls once, and one of the init
 * overloads then loads the expression, the data type and the connection. Text edits in the editor
 * and selection changes in the combo box are all forwarded to the registered PanelChanged. The
 * Compile button defines a temporary formula in the analytic workspace, compiles it, and reports
 * the compiler output before reattaching the workspace. cleanup removes the listeners and drops
 * every reference, so the panel cannot be used after it.
 */
package oracle.olap.awm.dataobject.dialog.olapi.derivedmeasure;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.button.ButtonBar;
import oracle.ewt.scrolling.scrollBox.ScrollBox;
import oracle.olap.app.Resources;
import oracle.olap.app.UISettings;
import oracle.olap.app.db.Database;
import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.codeeditor.CodeEditor;
import oracle.olap.awm.dataobject.dialog.aw.CompilableBodyErrorDialog;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.jdbc.DatabaseImpl;

/**
 * UI panel for Create/Edit Calculate Measure dialog to specify 
 * measure calculation expression in OLAP DML. 
 */
public class OLAPDMLCalcPanel
    extends JPanel
    implements DocumentListener, ItemListener, TextListener
{
    /**
     * Syntax-aware editor that holds the expression; getDMLExpression and validateInput both read
     * its text.
     */
    private CodeEditor dmlExpression;
    private JComboBox dataTypeComboBox;
    private DefaultComboBoxModel dataTypeModel;
    /**
     * Set only by the Connection overload of init, and read by the compile listener to get its
     * connection.
     */
    private Database db;
    private Component parentComponent;
    /**
     * Guards addUI so the controls are created and laid out at most once.
     */
    private boolean addUI;
    private PanelChanged panelChanged;
    private Resources resources;
    /**
     * awOwner and awName are joined as owner.name to address the workspace in the DML commands
     * that Compile sends.
     */
    private String awOwner;
    private String awName;
    /**
     * Kept as a field so cleanup can remove this exact listener from the compile button.
     */
    private ActionListener compileActionListener = null;
    private JButton compileButton = null;

    public OLAPDMLCalcPanel(Resources resources)
    {
        this.resources = resources;
        addUI();
    }

    /**
     * Removes listeners before nulling each field, so events fired during teardown cannot reach
     * changed() through a discarded panel.
     */
    public void cleanup()
    {
        if(dataTypeComboBox != null)
        {
            dataTypeComboBox.removeItemListener(this);
            dataTypeComboBox = null;
        }

        if(dataTypeModel != null)
        {
         dataTypeModel.removeAllElements();
            dataTypeModel = null;
        }

        if(dmlExpression != null)
        {
            dmlExpression.removeTextListener(this);
            dmlExpression.removeAll();
            dmlExpression.removeAllKeywordSets();
            dmlExpression = null;
        }
        if(compileButton != null)
        {
            compileButton.removeActionListener(compileActionListener);
            compileButton = null;
        }
        compileActionListener = null;
        db = null;
        parentComponent = null;
        panelChanged = null;
        resources = null;
        awOwner = null;
        awName = null;
    }

    /**
     * Does nothing until setPanelChanged supplies a receiver, so events raised while the panel is
     * being built are dropped.
     */
    private void changed()
    {
        if(panelChanged != null)
            panelChanged.changed();
    }

    public void textValueChanged(TextEvent textevent)
    {
        changed();
    }

    public void itemStateChanged(ItemEvent itemevent)
    {
        changed();
    }

    public void insertUpdate(DocumentEvent documentevent)
    {
        changed();
    }

    public void removeUpdate(DocumentEvent documentevent)
    {
        changed();
    }

    public void changedUpdate(DocumentEvent documentevent)
    {
        changed();
    }

    public void setPanelChanged(PanelChanged newPanelChanged)
    {
        panelChanged = newPanelChanged;
    }

    /**
     * Resets the editor and the data type, then shows the expression and selects its data type.
     * Those resets can reach changed() once a PanelChanged is set.
     */
    public void init(Database database, Component component, String expression, String dataType)
    {
        parentComponent = component;
        dmlExpression.setText("");
        if(dataTypeComboBox.getItemCount() > 0)
            dataTypeComboBox.setSelectedIndex(0);
        dmlExpression.setText(expression);
        if(dataType != null) dataTypeComboBox.setSelectedItem(dataType);
        try
        {
            dmlExpression.setLanguage(database.getConnection());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        dmlExpression.setInitialText(expression, "");
    }

    /**
     * Wraps the raw connection in a new DatabaseImpl, keeps it in db and records the workspace
     * names, then delegates to the Database overload.
     */
    public void init(Connection connection, Component component, String awOwnerName, String awObjectName, String expression, String dataType)
    {
        this.awOwner = awOwnerName;
        this.awName = awObjectName;
        db = new DatabaseImpl();
        db.setConnection(connection);
        init(db, component, expression, dataType);
    }

    /**
     * A whitespace-only expression counts as empty.
     */
    public boolean validateInput()
    {
        if(dmlExpression.getText().trim().length() == 0)
        {
            JOptionPane.showMessageDialog(parentComponent, "Please specify OLAP DML Expression", "OLAP DML Expression", JOptionPane.ERROR_MESSAGE);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Returns the text unchanged, so leading and trailing whitespace that validateInput ignores is
     * kept.
     */
    public String getDMLExpression()
    {
        return dmlExpression.getText();
    }

    /**
     * Reads the model that backs the combo box, so this is always NUMBER or VARCHAR2 unless an
     * init call selected another value.
     */
    public String getDataType()
    {
        return (String)dataTypeModel.getSelectedItem();
    }

    /**
     * Creates the controls, attaches this panel as their listener, lays them out in rows, and
     * wires the Compile action.
     */
    private void addUI()
    {
        if(addUI)
            return;
        dataTypeModel = new DefaultComboBoxModel();
        dataTypeModel.addElement("NUMBER");
        dataTypeModel.addElement("VARCHAR2");
        JLabel olapDmlLabel = new JLabel(getResource("CALC.OLAP.DML"));
        dmlExpression = new CodeEditor();
        dmlExpression.addTextListener(this);
        JLabel dataTypeLabel = new JLabel(getResource("CALC.DATA.TYPE"));
        dataTypeComboBox = new JComboBox(dataTypeModel);
        dataTypeComboBox.addItemListener(this);
        compileButton = new JButton(getResource("PROGRAM.CALC.EXPRESSION.COMPILE"));
        ButtonBar buttonBar = new ButtonBar();
        buttonBar.add(compileButton);
        setLayout(new GridBagLayout());
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        // The HORIZONTAL fill is overridden by BOTH below.
        gridbagconstraints.gridx = GridBagConstraints.RELATIVE;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.WEST;
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        // Row 1 places the data type label and combo box side by side, each one column wide, with
        // label and field weights from UISettings.
        gridbagconstraints.gridy++;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weightx = UISettings.getLabelWeightX();
        gridbagconstraints.insets = UISettings.getLabelInsets();
        add(dataTypeLabel, gridbagconstraints);
        gridbagconstraints.weightx = UISettings.getTextFieldWeightX();
        gridbagconstraints.insets = UISettings.getTextFieldInsets();
        add(dataTypeComboBox, gridbagconstraints);
        // Row 2 holds the expression label across both columns.
        gridbagconstraints.gridx = GridBagConstraints.RELATIVE;
        gridbagconstraints.gridy++;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.weightx = UISettings.getLabelWeightX();
        gridbagconstraints.insets = UISettings.getLabelInsets();
        add(olapDmlLabel, gridbagconstraints);
        // Row 3 holds the scrollable editor with weighty 1.0, so it alone grows when the dialog is
        // resized vertically.
        ScrollBox scrollbox = new ScrollBox(dmlExpression);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy++;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.insets = UISettings.getLabelInsets();
        add(scrollbox, gridbagconstraints);
        // Row 4 holds the button bar; zero weights keep it at its preferred height below the
        // editor.
        gridbagconstraints.gridy++;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        add(buttonBar, gridbagconstraints);
        addUI = true;
        compileActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
            if(validateInput())
            {
                
                // For example, owner OWNER and workspace AW give OWNER.AW, and the formula object
                // is addressed as OWNER.AW!__AWM_TEMP_FORMULA.
                String workspaceName = awOwner + '.' + awName;
                String formulaName = "__AWM_TEMP_FORMULA";
                Connection connection = db.getConnection();
              try {
                  String dataTypeValue = (String)dataTypeComboBox.getSelectedItem();
                  // The combo box offers VARCHAR2, but the DML define command is given TEXT in its
                  // place; NUMBER passes through unchanged.
                  if (dataTypeValue.equals("VARCHAR2")) {
                      dataTypeValue = "TEXT"; 
                  }
                  String actualFormulaCommand= dmlExpression.getText();
                  String deleteCommand = "delete " + workspaceName + "!" + formulaName;
                  StringBuffer defCommand = new StringBuffer();
                  // With NUMBER and expression a+b, the command reads "define
                  // OWNER.AW!__AWM_TEMP_FORMULA formula NUMBER" followed by a new line with "eq
                  // a+b".
                  defCommand.append("define " + workspaceName + "!" + formulaName + " formula " + dataTypeValue);
                  defCommand.append("\neq " + actualFormulaCommand);
                  
                  // A formula left over from an earlier compile is deleted first, so the define
                  // that follows does not meet an object of the same name.
                  if(UModelDO.IsExistsInAW(connection, workspaceName, formulaName)) {
                          DatabaseUtils.ExecuteSPL(connection,deleteCommand);                        
                  }
                  DatabaseUtils.ExecuteSPL(connection, defCommand.toString());
                  // The compile output text decides the result: empty output is treated as
                  // success, and any text is shown as compiler messages.
                  String compileCommandOutPut = DatabaseUtils.ExecuteSPL(connection,"compile " + workspaceName + "!" + formulaName);
                  if (compileCommandOutPut.length() > 0) {
                      // The first argument of replaceAll is a regular expression; each match of
                      // awName!__AWM_TEMP_FORMULA in the messages is replaced by a resource label,
                      // so the temporary name is not shown to the user.
                      String compilerMessage = compileCommandOutPut.replaceAll(awName + "!" + formulaName, ResourceUtils.getString("OLAPDML_COMMAND_LABEL"));
                      CompilableBodyErrorDialog dialog = new CompilableBodyErrorDialog(AwmFrame.getInstance(), compilerMessage);
                      dialog.runDialog();
                      dialog.dispose();
                  } else {
                      String dialogTitle = ResourceUtils.getString("PROPERTY_VIEWER.AW.COMPILABLEBODY.SUCCCESS_DIALOG.TITLE");
                      String successMessage = ResourceUtils.getString("PROGRAM.CALC.EXPRESSION.COMPILE.SUCCCESS");
                      MiscUtils.showMessage(successMessage, dialogTitle);
                  }
              } catch (SQLException sqlException) {
                  String title = ResourceUtils.getString("PROPERTY_VIEWER.ERROR.COMPILE_ERROR");
                  MiscUtils.showError(title, sqlException);
              } catch (IOException ex) {
                  String title = ResourceUtils.getString("PROPERTY_VIEWER.ERROR.COMPILE_ERROR");
                  MiscUtils.showError(title, ex);
              } finally{
                  // Reattach the workspace and roll back to discard the temporary formula
                  try {
                      // Detaches the workspace and attaches it again in read-write mode, listed
                      // first, before the rollback.
                      DatabaseUtils.ExecuteSPL(connection,"aw detach "+workspaceName );
                      DatabaseUtils.ExecuteSPL(connection,"aw attach "+workspaceName  +" rw first");
                      connection.rollback();
                  } catch (Exception ex) {
                      ex.printStackTrace();
                  }
              }
            }
        }
          };
          compileButton.addActionListener(compileActionListener);
    }

    /**
     * Falls back to the key itself when no Resources object was supplied, so labels are never
     * null.
     */
    private String getResource(String key)
    {
        if(resources != null)
            return resources.getString(key);
        else
            return key;
    }

  }
