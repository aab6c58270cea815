/*
 * Builds the dialog body for creating a new analytic workspace program: three tabs (description,
 * program body, AW properties) above a Help/Create/Cancel button bar, all sharing the one
 * ProgramDO and connection passed in by the parent dialog. Pressing Create runs save(), which
 * copies every tab's fields into the ProgramDO and validates the tabs in order. It then creates
 * the program, compiles it, updates the workspace and commits. Only a successful save marks the
 * parent as successful and closes it; any failure shows the error and leaves the dialog open.
 * Cancel closes the parent without touching the database.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.bali.ewt.button.DialogButtonBar;
import oracle.bali.share.nls.StringUtils;
import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.dataobject.aw.ProgramDO;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

public class DMLProgramMainPanel extends JPanel 
{
  private MdmMetadataProvider m_mdp = null;
  private Connection          m_dbc = null;
  private ProgramDO           m_program = null;
  /**
   * Set only in the constructor, to false, and handed unchanged to each tab panel when it is
   * built.
   */
  private boolean             m_isEdit; 

  private ProgramDescriptionPanel   m_programDescPanel            = null;
  private ProgramBodyPanel       m_dmlProgPanel            = null;
  private ProgramAWPropertiesPanel  m_awPropertiesPanel          = null;  
    
  private JPanel                    m_tabsPanel                   = null;
  private JTabbedPane               m_tabs                        = null;

  /**
   * Owning dialog: Cancel closes it, and a successful Create first calls setCreateSuccessful(true)
   * on it and then closes it.
   */
  private DMLProgramCreateDialog   m_parent;

  /** Ok button to create the AW Program */
  JButton okButton = MiscUtils.NewJButton("PROPERTY_VIEWER.CREATE_DIALOG.LABEL.CREATE_BUTTON");

  /**
    Constructs the main panel for creating an AW program

    @param parent the parent DMLProgramCreateDialog
    @param dbc the database connection
    @param mdp the metadata provider
    @param program the program data object
   */
  public DMLProgramMainPanel( DMLProgramCreateDialog parent, Connection dbc, MdmMetadataProvider mdp, ProgramDO program)
  { 
    m_mdp                     = mdp;
    m_dbc                     = dbc;
    m_program                 = program;
    m_isEdit                  = false;
    m_parent                  = parent;

    // jbInit must run after the fields above are assigned, because the tab panels are built from
    // m_mdp, m_program, m_dbc and m_isEdit.
    jbInit();
  }
  
  /**
    Constructs the contents of the panel
   */ 
  private void jbInit()
  {
    JPanel panel = new JPanel();

    DialogButtonBar buttonBar  = new DialogButtonBar();
    JButton         helpButton = MiscUtils.NewJButton("APP.MENU.HELP.NAME");
    JButton         cancelButton = MiscUtils.NewJButton("CANCEL.BUTTON");

    /* BEGIN TABBED PANE CODE */
    m_tabsPanel = new JPanel();
    m_tabs = new JTabbedPane();
    
    AwmHelp.getInstance().setHelpID(m_tabsPanel, "prop_dialog_program_basic_tab");
    m_programDescPanel   = new ProgramDescriptionPanel(m_mdp, m_program, m_isEdit);
    m_dmlProgPanel = new ProgramBodyPanel(m_dbc, m_mdp, m_program, m_isEdit);
      
    // The AW program properties panel
    m_awPropertiesPanel = new ProgramAWPropertiesPanel(m_mdp,  m_program, m_isEdit);
    
    // The order of these adds fixes the tab indices 0, 1 and 2 that showHelp switches on, so
    // reordering the tabs means changing its cases too.
    m_tabs.add(ResourceUtils.getString("MODELER.CUBE.TYPE.GENERAL_PANEL.LABEL"),   m_programDescPanel);    
    m_tabs.add(ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BODY.TAB.NAME"),    m_dmlProgPanel);
    // AW program properties tab
    m_tabs.add(ResourceUtils.getString("PROPERTY_VIEWER.AW.AWPROPERTIES.TAB.NAME"),   m_awPropertiesPanel);
    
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
    /* END TABBED PANE CODE */
        
    /* BEGIN NEW PANEL LAYOUT */
    this.setLayout(new GridBagLayout());
    // With gridy RELATIVE each add goes below the previous component. The tabs panel spans 10 rows
    // with weighty .9 against the bar's .1, so most extra height goes to the tabs.
    GridBagConstraints c2 = new GridBagConstraints();
    c2.gridx = 0;
    c2.gridy = GridBagConstraints.RELATIVE;
    c2.gridwidth = 1;
    c2.gridheight = 10;
    c2.weightx = 1;
    c2.weighty = .9;
    c2.fill = GridBagConstraints.BOTH;
    this.add(m_tabsPanel, c2);
        
    // GridBagLayout copies the constraints on add, so changing c2 here affects only the button bar
    // and not the tabs panel added above.
    c2.insets = new Insets(0, 15, 0, 15);
    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.weighty = .1;
    c2.gridheight = 1;
    this.add(buttonBar, c2);

    buttonBar.add(helpButton,   DialogButtonBar.CONSTRAINT_HELP);
    buttonBar.add(okButton,     DialogButtonBar.CONSTRAINT_APPLY);
    buttonBar.add(cancelButton, DialogButtonBar.CONSTRAINT_CANCEL);
 
    helpButton.addActionListener( 
        new ActionListener()
          { 
            public void actionPerformed( ActionEvent e )
            { 
              showHelp();
            }    
          });
      
    cancelButton.addActionListener(
    new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_parent.dispose();
      }
    });

    okButton.addActionListener(
    new ActionListener()
    { 
      public void actionPerformed(ActionEvent e)
      { 
        // save() returns false both when validation fails and when the database work throws; in
        // either case the dialog stays open so the user can correct the input and retry.
        if ( save() ) 
        {
          m_parent.setCreateSuccessful(true);
          m_parent.dispose(); 
        }
      }
    });
  }

  /**
    @return true if the program was created successfully
   */
  private boolean save()
  {
    // The workspace name is read before any database work so that the failure path can detach and
    // reattach that same workspace.
    String attachString = m_program.getWorkspaceDO().getQualifiedName();
   
    // Push data into the Program DO
    m_programDescPanel.populateDataObject(m_program);
    m_dmlProgPanel.populateDataObject(m_program);
    m_awPropertiesPanel.populateDataObject(m_program);

    // Validate Basic properties
    if ( !m_programDescPanel.validateFields(m_program) )
    {
      // Validation stops at the first failing tab; the later tabs are not checked and nothing
      // reaches the database.
      return false;
    }
    
    // Validate calculation properties
    if ( !m_dmlProgPanel.validateFields(m_program) )
    {
      return false;
    }
    
    // Validate the AW properties
    if ( !m_awPropertiesPanel.validateFields(m_program) )
    {
      return false;
    }

    // Create, compile, update and commit run in that order on the one connection. Compile output
    // only produces a message, while any exception aborts the rest of the steps.
    try
    { 
      // create program in AW
      m_program.create(m_dbc);
      
      // compile the AW program
      compile(m_program);
      
      // update the workspace contents
      update();

      // commit changes 
      m_dbc.commit();
      
      return true;
    } 
    catch ( Exception e )
    { 
      // An exception from any step above ends up here, including one thrown by commit.
      Logger.logError("DMLProgramMainPanel.save", e);
      MiscUtils.showError(e);  
      
      // reattach the workspace and roll back the changes
      try
      {
        // The workspace is detached and reattached with the rw first options before the rollback.
        // A failure during this recovery is only printed, and save still returns false.
        DatabaseUtils.ExecuteSPL(
          m_dbc, "aw detach " + attachString);
        DatabaseUtils.ExecuteSPL(
          m_dbc, "aw attach " + attachString + " rw first");
        m_dbc.rollback(); 
      }
      catch ( Exception ex )
      { 
        ex.printStackTrace();
      }
        
      return false;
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
    
    // For a workspace named OWNER.MYAW and a program MYPROG, the command sent is compile
    // OWNER.MYAW!MYPROG.
    String commandStr = pwn + "!" + prog.getName();
    // A blank program or workspace name skips compilation without any message, and save then goes
    // on to update and commit.
    if ( (pn.trim().length() == 0) || (pwn.trim().length() == 0) )
    {
      return; 
    }
    
    compileOutput = DatabaseUtils.ExecuteSPL(
      m_dbc, "compile " + commandStr);
    
    String title = ResourceUtils.getString("PROGRAM.CALC.COMPILE.RESULTS");
    
    // Any non-blank compile output is shown in a modal information dialog under a warning label,
    // after which save continues.
    if ( compileOutput.trim().length() != 0 )
    {
      // display the message
      JPanel msg  = new JPanel();
      msg.setLayout(new GridBagLayout());
      
      String text = ResourceUtils.getString("PROGRAM.CALC.SAVE.COMPILE.WARNING");
      // The resource text carries a mnemonic marker, so it is stripped for the label text and the
      // key code is applied separately.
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
      // The label row has weighty .1 and the scrolled output .9 over 10 rows, so when the message
      // is resized, most of the growth goes to the output area.
      c.weighty = .9;
      msg.add(sp, c);
      
      JOptionPane.showMessageDialog(
        m_parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  /**
    Performs an UPDATE on the workspace

    @exception Exception if an error occurs while executing the update command
   */
  private void update()
    throws Exception
  {
    String attachString = m_program.getWorkspaceDO().getQualifiedName();
    DatabaseUtils.ExecuteSPL(
      m_dbc, "update " + attachString);  
  }
  
  /**
    Depending on which panel is active, show the related help topic.
   */
  public void showHelp()
  {
    // getSelectedIndex returns -1 when no tab is selected; that falls to default and no help is
    // shown.
    switch ( m_tabs.getSelectedIndex() )
    {
      case 0:
      {
        // The help ID is set on the selected panel just before the help is shown, so the topic
        // follows the current tab rather than the ID given to the tabs panel in jbInit.
        AwmHelp.getInstance().setHelpID(
          m_programDescPanel, "prop_dialog_program_basic_tab");
        AwmHelp.getInstance().showHelp(m_programDescPanel);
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
}
