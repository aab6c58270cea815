/*
 * Hosts a UBuildStatusPanel in a modal dialog and supplies the panel's context. The metadata
 * provider, connection, build id and validation build id are stored before the panel is created
 * from this dialog and are read back through getters. showBuildStatus clears the abort and error
 * flags, fills the panel, turns off the workspace dirty check and blocks on the modal setVisible
 * until the dialog closes; every close path re-enables the check through cleanup. Escape closes
 * the dialog only after enableClose or abortBuild has set cancelEnabled.
 */
package oracle.olap.awm.buildlog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import oracle.bali.ewt.util.WindowUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.navigator.node.WorkspaceNode;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

public class UBuildStatusDialog extends JDialog
{

  private UBuildStatusPanel     m_buildPanel;
  private Connection          m_connection;
  private MdmMetadataProvider m_metaDataProvider;
  private JFrame              m_parentFrame;
  private String              m_title;
  private int                 m_buildid;
  private int                 m_validBuildId;

  /**
   * This setMinimumSize call runs after the one in jbInit, so the minimum ends at 900x750 while
   * the size stays 1000x750. setLocation(80,80) likewise replaces jbInit's relative placement
   * until showBuildStatus centres the window.
   */
  public UBuildStatusDialog(MdmMetadataProvider metaDataProvider, Connection connection, JFrame jFrame, String title, int buildid,int validBuildId){
    super(jFrame, title, true);
    jbInit(metaDataProvider, connection, jFrame, title, buildid,validBuildId);
    this.setLocation(80,80);
    this.setMinimumSize(new Dimension(900,750));
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  }
  
  private void jbInit(MdmMetadataProvider metaDataProvider, Connection connection, JFrame jFrame, String title, int buildid,int validBuildId){
    m_connection = connection;
    m_parentFrame = jFrame;
    m_metaDataProvider = metaDataProvider;
    m_title = title;
    m_buildid = buildid;
    m_validBuildId = validBuildId;
    // The fields above are stored first because the panel is built from this dialog and may read
    // them through the getters.
    m_buildPanel = new UBuildStatusPanel(this);
    this.setContentPane(m_buildPanel);
    this.setMinimumSize(new Dimension(1000,750));
    this.setSize(new Dimension(1000,750));
    this.setLocationRelativeTo(m_parentFrame);
    // Fires after dispose, whether it comes from the window's own close control (DISPOSE_ON_CLOSE)
    // or from closeBuildDialog.
    addWindowListener(new WindowAdapter(){
      public void windowClosed(WindowEvent event){
        cleanup();
      }
    });
  }
  

  public MdmMetadataProvider getMetaDataProvider(){
    return m_metaDataProvider;
  }
 
  public Connection getConnection(){
    return m_connection;
  }
  
  public int  getBuildId(){
    return m_buildid;
  }

  public int  getValidationBuildId(){
    return m_validBuildId;
  }
  
  /**
   * Called from the JDialog constructor before this class's field initializers run, so
   * cancelEnabled is read only inside the listener. Escape closes the dialog as Close does, after
   * enableClose or abortBuild.
   */
  protected JRootPane createRootPane(){
     ActionListener actionListener = new ActionListener(){
       public void actionPerformed(ActionEvent actionEvent){
         if (cancelEnabled){
           closeBuildDialog();
         }
       }
     };
     JRootPane rootPane = new JRootPane();
     KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
     // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog has focus.
     rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
     return rootPane;
  }

  public void showBuildStatus(int buildid){
    // The flags are cleared on each run so that an earlier abort or error does not block the step
    // model refresh in enableClose.
    setAbortInvoked(false);
    setErrorOccured(false);
    m_buildPanel.showBuildStatus(buildid);
     WindowUtils.centerWindow(this, AwmFrame.getInstance());
      WorkspaceNode.setEnableDirtyCheck(false);
      // The dialog is modal, so this call blocks until the dialog is closed.
      this.setVisible(true);
  }

  private void cleanup(){
    WorkspaceNode.setEnableDirtyCheck(true);
  }
  
  public void closeBuildDialog(){
    try {
      // dispose also fires windowClosed, so cleanup runs twice on this path; both runs set the
      // same value.
      this.dispose();
      cleanup();
    }
    catch (Exception e) {
       Logger.logError("UBuildStatusDialog.closeBuildDialog",e);
       MiscUtils.showError(e, m_parentFrame);
     }
  }

  //Initial call to enable the close button during end of build occurance
  private boolean cancelEnabled = false;
  public void enableClose(){
    try {
        //Update build status details panel
        m_buildPanel.populateAllBuildModels(m_connection);
    }
    catch (Exception e) {
       Logger.logError("UBuildStatusDialog.enableClose",e);
       MiscUtils.showError(e, m_parentFrame);
     }

     // Set even when populating the models failed, so the dialog can still be closed once the
     // build ends.
     cancelEnabled = true;
    //Refresh tab panels with relevant updated information
    if (!this.getAbortInvoked() && !this.getErrorOccured()){
       m_buildPanel.populateBuildStepModel();
    }
    // The close button is enabled on every path, including after an abort or an error.
    m_buildPanel.enableCloseButton();
  }
  
  public void abortBuild(){
    try {
          m_buildPanel.abortBuild();
      }
      catch (Exception e) {
         Logger.logError("UBuildStatusDialog.abortBuild",e);
         MiscUtils.showError(e, m_parentFrame);
      }
      // Set even when the abort threw, so Escape can still close the dialog.
      cancelEnabled = true;
   }
  
  //Abort Invoked checking
  private boolean abortInvoked = false;
  public void setAbortInvoked(boolean abortInvoked){
    this.abortInvoked = abortInvoked;
  }
  public boolean getAbortInvoked(){
    return abortInvoked;
  }
 
  //Error occured checking
  private boolean errorOccured = false;
  public boolean getErrorOccured(){
    return this.errorOccured;
  }

  public void setErrorOccured(boolean errorOccured){
    this.errorOccured = errorOccured;
  }
  
  //Error exception setting retrieving
  private Exception errorException;
  /**
   * Unlike the abort and error flags, showBuildStatus does not clear this value.
   */
  public void setErrorException(Exception errorException){
    this.errorException = errorException;
  }
  
  public Exception getErrorException(){
    return errorException;
  }
  
}
