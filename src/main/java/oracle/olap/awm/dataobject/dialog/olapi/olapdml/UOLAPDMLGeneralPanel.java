/*
 * Edits the OLAP DML command of a cube calculation step and lets the user test-compile it. The
 * constructor builds a code editor and puts it in place of the inherited name fields.
 * initialiseFieldsSlow loads the editor's language from a database connection, but only while
 * isInitialiseFieldsSlowNecessary reports it is not yet loaded. initialiseFieldsFast then fills
 * the editor from the step, validateFields rejects blank text, and populateDataObject writes the
 * text back. The compile button defines a temporary program in the owning workspace, compiles it
 * and shows the result, then reattaches the workspace and rolls back.
 */
package oracle.olap.awm.dataobject.dialog.olapi.olapdml;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JButton;

import oracle.bali.ewt.button.ButtonBar;
import oracle.ewt.scrolling.scrollBox.ScrollBox;
import oracle.olap.ExpressWorksheet.WorksheetHelpManager;
import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.codeeditor.CodeEditor;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.ValidationError;
import oracle.olap.awm.dataobject.dialog.aw.CompilableBodyErrorDialog;
import oracle.olap.awm.dataobject.dialog.olapi.UGeneralPanel;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.dataobject.olapi.UOLAPDMLStepDO;
import oracle.olap.awm.ui.MultiLineTextArea;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * Panel to edit the general stuff for a scripted measure calculation.
 */
public class UOLAPDMLGeneralPanel extends UGeneralPanel
  implements ActionListener
{


	/**
	 * Owner cube, set in initialiseFieldsFast; the compile listener and actionPerformed
	 * dereference it, so they depend on that call having run first.
	 */
	private UCubeDO m_ownerCubeDO;
	/**
	 * Single editor shared by the layout, validation, population and the compile button.
	 */
	private CodeEditor codeEditor;
	private WorksheetHelpManager worksheetHelpManager;

  /**
   * Constructor
   * 
   * @param propertyViewer
   */
  public UOLAPDMLGeneralPanel( PropertyViewer propertyViewer )
  {
    // Must run first: jbInitAdd removes components from the inherited m_namePanel and reuses the
    // inherited constraints c.
    super( propertyViewer );
    codeEditor = new CodeEditor();
	worksheetHelpManager = new WorksheetHelpManager();
    // Do any actual UI initilization
    jbInitAdd();
  }

  public void initialiseFieldsSlow(Connection connection, DataObject data) throws SQLException{
	  // Loads the editor's language through the given connection; the viewer only needs this when
	  // isInitialiseFieldsSlowNecessary returns true.
	  codeEditor.setLanguage(connection);
  }
  
  public boolean isInitialiseFieldsSlowNecessary(DataObject obj)
  {
	  // Checked statically, so once any editor has loaded the language, later panels skip the slow
	  // step.
	  return !CodeEditor.isLanguageLoaded();
  }
  
  /**
   * Initialize the UI component (fast).
   * 
   * @param dataObject
   */
  public void initialiseFieldsFast( DataObject dataObject )
  {
    UOLAPDMLStepDO stepDO = (UOLAPDMLStepDO) dataObject;

    String formula;
      // In create mode the editor starts empty.
      formula = "";

    if ( isEdit() )
    {
      m_pluralNameTextField.setText( stepDO.getPluralName() );
    }

    m_ownerCubeDO = stepDO.getOwnerCubeDO();
    if(isEdit())
    	formula = stepDO.getOLAPDML().replaceAll(";", "\n");
    this.codeEditor.setInitialText(formula, "");
    
    // Call it to set the focus to the initial control
    setFocus();
  }

  /**
   * Validate/check that the user fields have valid values.
   * 
   * @param dataObject
   * 
   * @return validation_error
   */
  public ValidationError validateFields( DataObject dataObject )
  {
    ValidationError validationError = null;
    String errorID = null;
    CodeEditor focusItem = null;

    // Whitespace-only text counts as blank, for example "  \n" trims to length 0.
    if ( codeEditor.getText().trim().length() == 0) {
    	errorID = "MODELER.CUBE.SCRIPT.ERROR.OLAPDML.COMMAND.BLANK";
    	focusItem = codeEditor;
    }
    
    // validationError is still null here, so only a set errorID produces an error.
    if ( validationError == null && errorID != null )
    {
      validationError = new ValidationError( errorID,
                                             null, // Keys
                                             this, // Component
                                             focusItem, // Focusable
                                             null ); // Extra text
    }

    return validationError;
  }


 /**
  * Let super populate the name stuff here.
  * @param dataObject
  */
  public void populateDataObject(DataObject dataObject){
	 // The superclass writes its name fields first; the editor text is then stored exactly as
	 // typed, newlines included.
	 super.populateDataObject(dataObject);
	 ((UOLAPDMLStepDO)dataObject).setOLAPDML(this.codeEditor.getText());
  }
  /**
   * Enable/disable fields based on the current fields.
   */
  public void enableFields()
  {
    if ( isCreate() )
    {
    	
    }
  }

  /**
   * Register any change listeners.
   */
  public void registerFieldListeners()
  {
    super.registerFieldListeners();
    // Any edit in the code editor marks the panel dirty so the change can be saved.
    codeEditor.addTextListener(new TextListener() {
      public void textValueChanged(TextEvent e) {
        setDirty();
      }
    });
  }

  /**
   * Hides the solve status UI according to the owner cube's sparse setting.
   */
  public void actionPerformed(java.awt.event.ActionEvent e){
	  ((UOLAPDMLPropertyViewer)getViewer()).getSolveStatusPanel().hideStatusUI(m_ownerCubeDO.getSparse());
  }
  protected boolean getUIAdded()
  {
    return true;
  }
  
  protected void jbInitAdd(){
      JButton compileButton = new JButton();
      ButtonBar buttonBar = new ButtonBar();
      buttonBar.add(compileButton);
	  MultiLineTextArea commandLabel = new MultiLineTextArea(ResourceUtils.getString("OLAPDML_COMMAND_LABEL"));
	  ScrollBox codeEditorScroll = new ScrollBox(codeEditor, 0, 0);
	  compileButton.setText(ResourceUtils.getString("PROPERTY_VIEWER.AW.COMPILABLEBODY.COMPILE.LABEL"));
	    // With these labels and fields gone, the name panel holds only the command label added
	    // below.
	    m_namePanel.remove(m_nameLabel1);
	    m_namePanel.remove(m_shortNameLabel);
	    m_namePanel.remove(m_longNameLabel);
	    m_namePanel.remove(m_idLabel);
	    m_namePanel.remove(m_idNameLabel);
	    m_namePanel.remove(m_pluralNameLabel);
	    
	    m_namePanel.remove(m_nameTextField);
	    m_namePanel.remove(m_shortNameTextField);
	    m_namePanel.remove(m_longNameTextField);
	    m_namePanel.remove(m_pluralNameTextField);
	    // RELATIVE puts each added component on the row after the previous one.
	    c.gridy = GridBagConstraints.RELATIVE;

	    c.gridx = 0;
	    c.gridwidth = 2;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    // Cloned so that setting the bottom inset does not change the insets object returned by
	    // getLabelInsets.
	    c.insets = (Insets)getLabelInsets().clone();
	    c.insets.bottom = 0;
	    c.fill = GridBagConstraints.HORIZONTAL;

	    m_namePanel.add(commandLabel, c);
	    
		c.weightx = 1.0;
		c.weighty = 1.0;
		// Full weights, BOTH fill and a height of ten rows let the editor take all spare space; it
		// goes into the panel itself, not the name panel.
		c.gridheight = 10;
		c.fill = GridBagConstraints.BOTH;
		c.insets = getPanelInsets();
	    add(codeEditorScroll, c);
	    
        // The button bar keeps its natural size and sits centered under the editor.
        c.weighty = 0.0;
        c.fill    = GridBagConstraints.NONE;
        c.anchor  = GridBagConstraints.CENTER;
        c.insets  = new Insets(0,10,10,10);
        add(buttonBar, c);
        
        compileButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent ev){
        		// The qualified name is used in every command; the short name is only used to find
        		// the program prefix in compile messages.
        		String fqname = m_ownerCubeDO.getWorkspaceDO().getQualifiedName();
        		String ws = m_ownerCubeDO.getWorkspaceDO().getName();
        		Connection conn = m_ownerCubeDO.getConnection();
        		try{
        			String text = codeEditor.getText();
        			// A fixed temporary name; any existing program of that name is deleted first
        			// so the define command does not clash.
        			String progName = "__AWM_TEMP_PROGRAM";
        			StringBuffer defineCommand = new StringBuffer();
        			String delSpl = "delete "+fqname+"!"+progName;

        			// For a workspace X the command reads "define X!__AWM_TEMP_PROGRAM program",
        			// followed by the text between program and end lines.
        			defineCommand.append("define "+fqname+"!"+progName+" program");
        			defineCommand.append("\nprogram\n"+text+"\nend");

        			if (UModelDO.IsExistsInAW(conn, fqname, progName)){
        				DatabaseUtils.ExecuteSPL(conn, delSpl);
        			}
        			DatabaseUtils.ExecuteSPL(conn, defineCommand.toString());
        			
        			// Sets the program contents again, for example "cns
        			// X!__AWM_TEMP_PROGRAM;PROGRAM;<text>;end;".
        			StringBuffer bodyCommand = new StringBuffer("cns ");
        			bodyCommand.append(fqname+"!"+progName+";PROGRAM;");
        			bodyCommand.append(codeEditor.getText());
        			bodyCommand.append(";end;");
        			DatabaseUtils.ExecuteSPL(conn, bodyCommand.toString());

        			String compileMessage = DatabaseUtils.ExecuteSPL(conn, "compile "+fqname+"!"+progName);
        			// Non-empty compile output means errors; the "ws!__AWM_TEMP_PROGRAM PROGRAM:"
        			// prefix is replaced by the command label so messages refer to the user's
        			// command.
        			if (compileMessage.length() > 0){
        				String errorMessage = compileMessage.replaceAll(ws+"!"+progName+" PROGRAM:", ResourceUtils.getString("OLAPDML_COMMAND_LABEL"));
        				CompilableBodyErrorDialog ed = new CompilableBodyErrorDialog(AwmFrame.getInstance(), errorMessage);
        				ed.runDialog();
        				ed.dispose();
        			}else{
        				String title = ResourceUtils.getString("PROPERTY_VIEWER.AW.COMPILABLEBODY.SUCCCESS_DIALOG.TITLE");
        				MiscUtils.showMessage(ResourceUtils.getString("PROPERTY_VIEWER.AW.COMPILABLEBODY.SUCCCESS_DIALOG.LABEL"), title);
        			}
        		}catch(SQLException e){
        			MiscUtils.showError(ResourceUtils.getString("PROPERTY_VIEWER.ERROR.COMPILE_ERROR"), e);
        		}catch(IOException e){
        			MiscUtils.showError(ResourceUtils.getString("PROPERTY_VIEWER.ERROR.COMPILE_ERROR"), e);
        		}finally{
        			// Reattach the workspace and roll back to discard the temporary program
        			try{
        				// Runs after success and after failure alike; errors during this cleanup
        				// are only printed, so the compile result already shown stays the user's
        				// feedback.
        				DatabaseUtils.ExecuteSPL(conn, "aw detach "+fqname);
        				DatabaseUtils.ExecuteSPL(conn, "aw attach "+fqname+" rw first");
        				conn.rollback();
        			}catch(Exception e){e.printStackTrace();}
        		}
        	}
        });
  }
}
