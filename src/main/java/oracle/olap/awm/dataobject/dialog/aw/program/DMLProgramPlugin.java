package oracle.olap.awm.dataobject.dialog.aw.program;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.bali.share.nls.StringUtils;
import oracle.olap.ExpressWorksheet.WorksheetHelpManager;
import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.connection.AwAttachmentManager;
import oracle.olap.awm.connection.ConnectionManager;
import oracle.olap.awm.dataobject.aw.ProgramDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.plugin.EditorPlugin;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.util.AwUtils;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

/**
  Manages the Property Sheet for a AW Program.
 */
public class DMLProgramPlugin implements EditorPlugin
{
  /**
   * Editor plugin for an existing AW program. m_program keeps the values as loaded and
   * m_runningProgram receives the user's edits; save applies the edits, and revert redisplays the
   * loaded values.
   */
  private WorksheetHelpManager m_hm = new WorksheetHelpManager();

  private MdmMetadataProvider m_mdp = null;
  private ProgramDescriptionPanel   m_descriptionPanel = null;
  private ProgramDO           m_program = null;
  private ProgramDO           m_runningProgram = null;
  private ProgramBodyPanel       m_dmlProgPanel = null;
  private ProgramAWPropertiesPanel  m_awPropertiesPanel = null;
  private JPanel                    m_tabsPanel = null;
  private JTabbedPane               m_tabs = null;
  private Connection                m_conn = null;
  private PanelChanged              m_parent;

  /**
    @return the panel for this editor plugin
   */
  public JPanel getPanel(Connection conn, String name, Map properties) throws SQLException
  {
    Object awNameValue = properties.get("aw_name");
    Object programName = properties.get("program");
    Object dataprovider = properties.get("DATAPROVIDER");
    
    ConnectionManager cm = ConnectionManager.getInstance();
    // Upper-cased user name is the owner in both the fulldsc command and the WorkspaceDO.
    String userName = cm.getUsername().toUpperCase();

    m_mdp = (MdmMetadataProvider)dataprovider;

    String awName = (String)awNameValue;
    Connection dbc = conn;
    WorkspaceDO wdo;
    String elementName = null;
    
    wdo = new WorkspaceDO();
    wdo.setOwner(userName);
    wdo.setName(awName);
    wdo.setConnection(dbc);
    elementName = (String)programName;   
    m_conn = conn;

    String metadata = null;
    String fragment = "";
    
    // call DESCRIBE on the program
    String command = "fulldsc "
             + userName + "."
             + awName
             + "!" + elementName;
    
    try
    {
      // If the describe fails, there is no program to show: its error goes to the host.
      metadata = AwUtils.executeDMLGetOutput(dbc, command);
    }
    catch (SQLException sqle) 
    { 
      Logger.logError("DMLProgramPlugin.getReportPanel", sqle);        
      sqle.fillInStackTrace();
      throw sqle;
    }
    
    // fragment the describe output and build the program objects from it
    Enumeration fragments = AwUtils.fragmentDescribeOutput(metadata).elements();      
    // Each fragment overwrites both fields, so only the last fragment's program is kept. Both are
    // parsed separately from the same text, so they are distinct objects and edits to one do not
    // change the other.
    while (fragments.hasMoreElements())
    {
      fragment = (String)fragments.nextElement();
      
      m_program = ProgramDO.fromDescribeOutput(fragment); 
      m_runningProgram = ProgramDO.fromDescribeOutput(fragment);
    }
        
    m_runningProgram.setWorkspaceDO(wdo);
    m_program.setWorkspaceDO(wdo);
    // Marks the loaded program as already existing in the workspace.
    m_program.setExists(true);
    
    // create the panel contents
    initPanel();

    return m_tabsPanel;
  }
  
  /**
   * Cleanup anything required to free up resources for reuse
   */
  public void cleanup(String name) 
  { 

  }

  /**
   * Return true if this is the valid plugin for this type of object.
   * @return true
   */
  public boolean isViewerForType(Connection connection,
                                 String name)
  {
    // Accepts every object type and name.
    return true;
  }

  /**
   * Sets the parent that is notified when the contents of the panel change.
   */
  public void setValueChanged(Connection connection, String name,
                                           Map properties,
                                           PanelChanged parent)
  {
    m_parent = parent;
  }
  
  public void changed()
  {
    // setValueChanged may not have been called yet, so notification is skipped while no parent is
    // set.
    if (m_parent != null) m_parent.changed();
  }

  /**
   * Validates the contents of the panel.  If there is an error, return false.
   * @param parent The parent of the panel.  Should be used as the parent of any dialogs that are
   *  displayed.
   * @return true Whether the panel's contents are valid or not.
   */
  public boolean validate(Connection connection, Component parent, String name, Map properties)
  {
    // push data into the program DO
    m_descriptionPanel.populateDataObject(m_runningProgram);
    // Only m_runningProgram is filled; m_program keeps the loaded values.
    m_dmlProgPanel.populateDataObject(m_runningProgram);
    m_awPropertiesPanel.populateDataObject(m_runningProgram);

    // validate basic properties 
    if ( !m_descriptionPanel.validateFields(m_runningProgram) )
    {
      return false;
    }
    
    // validate the DML program
    if ( !m_dmlProgPanel.validateFields(m_runningProgram) )
    {
      return false;
    }
    
    // validate the AW properties
    if ( !m_awPropertiesPanel.validateFields(m_runningProgram) )
    {
      return false;
    }
    
    return true;
  }

  /**
   * Saves the contents of the panel.  Returns true if save was successful.
   * @param connection The connection used to save the objects
   * @param parent The parent of the panel.  Should be used as the parent of any dialogs that are
   *  displayed.
   * @param name The name used in the multiplexing of editor plugins for this type of object.
   * @param properties The map of properties that is provided along with the getPanel and save requests.
   * @return true Whether panel's contents is saved successfully.
   */
  public boolean save(Connection connection, Component parent, String name, Map properties)
  {
    // push data into the DO
    m_descriptionPanel.populateDataObject(m_runningProgram);
    m_dmlProgPanel.populateDataObject(m_runningProgram);
    m_awPropertiesPanel.populateDataObject(m_runningProgram);

    // Order matters: apply the edits, compile the edited program, UPDATE into the workspace, then
    // commit. Any exception skips the commit.
    try
    {
      // update the AW program
      m_program.update(m_conn, m_runningProgram);
      
      // compile the AW program
      compile(m_runningProgram);
      
      // perform the UPDATE to push the changes
      // into the AW file
      update();
      
      // commit changes
      m_conn.commit();
    }
    catch (SQLException e) 
    {  
      // All three handlers behave the same: log, show the error, revert the workspace and fields,
      // and report failure.
      Logger.logError("DMLProgramPlugin.save", e);
      MiscUtils.showError(e);
      this.revert(connection, parent, name, properties);
      return false;
    }
    catch (IOException e) 
    { 
      Logger.logError("DMLProgramPlugin.save", e);
      MiscUtils.showError(e);
      this.revert(connection, parent, name, properties);
      return false;
    } 
    catch (Exception e)
    {
      Logger.logError("DMLProgramPlugin.save", e);
      MiscUtils.showError(e);
      this.revert(connection, parent, name, properties);
      return false;
    }

    return true;
  }


  /**
   * Reverts any unsaved data in the panel.
   * @param connection The connection used to save the objects
   * @param parent The parent of the panel.  Should be used as the parent of any dialogs that are
   *   displayed.
   * @param name The name used in the multiplexing of editor plugins for this type of object.
   * @param properties The map of properties that is provided along with the getPanel and save requests.
   */
  public void revert(Connection connection, Component parent, String name, Map properties)
  {
    try 
    {
      // Detaching and reattaching discards uncommitted workspace changes. An SQLException is
      // ignored so the fields below are still reset.
      AwAttachmentManager.getInstance().detach(
        m_conn, 
        m_program.getWorkspaceDO(),
        m_program.getWorkspaceDO().getQualifiedName(), 
        false);
      
      // re-attach
      AwAttachmentManager.getInstance().attach(
        m_conn, 
        m_program.getWorkspaceDO(), 
        m_program.getWorkspaceDO().getQualifiedName(), 
        1);
    } 
    catch (SQLException e) 
    { 
      // swallow error... just continue
    }
      // revert visible data to stored DO values
      m_descriptionPanel.initializeFields(m_program);
      // Fields are reset from the loaded m_program. m_runningProgram keeps the edited values until
      // the next populate overwrites them.
      m_dmlProgPanel.initializeFields(m_program);
      m_awPropertiesPanel.initializeFields(m_program);
  }

  /**
   * Display any needed help for this object's panel.
   * @param connection The connection used to save the objects
   * @param parent The parent of the panel.  Should be used as the parent of any dialogs that are
   *  displayed.
   * @param name The name used in the multiplexing of editor plugins for this type of object.
   * @param properties The map of properties that is provided along with the getPanel and save requests.
   */
  public void showHelp(Connection connection, Component parent, String name, Map properties)
  {
    // Indices follow the tab order built in initPanel.
    switch ( m_tabs.getSelectedIndex() )
    {
      case 0:
      {
        AwmHelp.getInstance().setHelpID(
          m_descriptionPanel, "prop_dialog_program_basic_tab");
        AwmHelp.getInstance().showHelp(m_descriptionPanel);
        break;
      }
      case 1:
      {
        AwmHelp.getInstance().setHelpID(
          m_dmlProgPanel, "prop_dialog_program_program_tab");
        AwmHelp.getInstance().showHelp(m_dmlProgPanel);
        break;
      }
      case 2:
      {
          AwmHelp.getInstance().setHelpID(
              m_awPropertiesPanel, "prop_dialog_program_properties_tab");
          AwmHelp.getInstance().showHelp(m_awPropertiesPanel);
          break;
      }
      default:
        break;
    }    
  }
  
  /**
    Compiles the DML program

    @param prog the program to compile
   */
  private void compile(ProgramDO prog)
    throws SQLException,IOException
  { 
    String compileOutput = "";
    
    String pwn = prog.getWorkspaceDO().getQualifiedName();
    String pn = prog.getName();
    
    String commandStr = pwn + "!" + prog.getName();
    // A blank program or workspace name (after trimming) skips compilation without an error.
    if ( (pn.trim().length() == 0) || (pwn.trim().length() == 0) )
    {
      return; 
    }
    
    compileOutput = DatabaseUtils.ExecuteSPL(
      m_conn, "compile " + commandStr);
    
    String title = ResourceUtils.getString("PROGRAM.CALC.COMPILE.RESULTS");
    
    // Non-empty output is shown for information only; the save continues.
    if ( compileOutput.trim().length() != 0 )
    {
      // display the message
      JPanel msg  = new JPanel();
      msg.setLayout(new GridBagLayout());
      
      String text = ResourceUtils.getString("PROGRAM.CALC.SAVE.COMPILE.WARNING");
      String stripText = StringUtils.stripMnemonic(text);

      JLabel jl = new JLabel(stripText);
      jl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(text));
                
      JPanel sp = MiscUtils.getMessagePanelScrollable(compileOutput);
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.weightx = 1;
      c.weighty = .1;
      c.insets = new Insets(5,5,8,5);
      c.fill = GridBagConstraints.BOTH;
      msg.add(jl, c);

      c.gridy = 1;
      c.gridheight = 10;
      c.weighty = .9;
      msg.add(sp, c);
      
      // The parent set through setValueChanged must be a Component or null; null makes the dialog
      // use a default frame.
      JOptionPane.showMessageDialog(
        (Component)m_parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  /**
    Performs an UPDATE on the workspace

    @exception SQLException thrown if an error occurs
    @exception IOException thrown if an error occurs
   */
  private void update()
    throws SQLException,IOException
  {
    String attachString = m_program.getWorkspaceDO().getQualifiedName();
    DatabaseUtils.ExecuteSPL(m_conn, "update " + attachString);  
  }
  
  /**
    All tabs are initializing upfront and placed into a tabbed pane,
    then the JPanel that gets returned is set up to contain the tabbed pane.
   */
  private void initPanel()
  {        
    m_tabsPanel = new JPanel();

    AwmHelp.getInstance().setHelpID(m_tabsPanel, "prop_dialog_program_basic_tab");

    m_tabs = new JTabbedPane();

    // The description panel
    m_descriptionPanel = new ProgramDescriptionPanel(m_parent, m_mdp, m_program, true);
    
    // The DML program panel 
    m_dmlProgPanel = new ProgramBodyPanel(m_parent, m_conn, m_mdp, m_program, true);
      
    // The AW program properties panel
    m_awPropertiesPanel = new ProgramAWPropertiesPanel(m_parent, m_mdp,  m_program, true);

    // add tabs
    m_tabs.add(ResourceUtils.getString("MODELER.CUBE.TYPE.GENERAL_PANEL.LABEL"),   m_descriptionPanel);    
    m_tabs.add(ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BODY.TAB.NAME"),    m_dmlProgPanel);
    m_tabs.add(ResourceUtils.getString("PROPERTY_VIEWER.AW.AWPROPERTIES.TAB.NAME"),   m_awPropertiesPanel);
    // Opens on the program body tab.
    m_tabs.setSelectedIndex(1);
    
    m_tabsPanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 5, 5, 5);
    m_tabsPanel.add(m_tabs, c);
  }
}
