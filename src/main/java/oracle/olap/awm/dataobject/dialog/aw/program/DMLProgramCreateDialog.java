/*
 * Hosts DMLProgramMainPanel as the content pane of a modal dialog for creating a DML program. The
 * title comes from a resource pattern filled with the program object's type name. The panel is
 * built with this dialog as its owner, and its OK button becomes the root pane's default button.
 * Escape, F1 and the Help key are routed to actionPerformed, which disposes the dialog or asks the
 * panel to show help. A create-success flag, written through setCreateSuccessful and read through
 * isCreateSuccessful, lets a caller learn after the dialog closes whether a program was made.
 * Resizes below the minimum size are pushed back up.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import oracle.olap.awm.dataobject.DataObjectUtils;
import oracle.olap.awm.dataobject.aw.ProgramDO;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

/**
 * This is a wrapper dialog that contains content pane class DMLProgramMainPanel
 */
public class DMLProgramCreateDialog extends JDialog implements ActionListener 
{
  /**
   * Stays false until setCreateSuccessful(true) is called; DMLProgramCreateMenuPlugin.refreshTree
   * returns this value.
   */
  private boolean isProgramCreated = false;
  private DMLProgramMainPanel progMainPanel = null;
  
  // Action commands
  private static final String _KEY_OK = "OK";
  private static final String _KEY_CANCEL = "CANCEL";
  private static final String _KEY_HELP = "HELP";

  public DMLProgramCreateDialog( Frame frame, Connection connection, MdmMetadataProvider mdmMetadataProvider, ProgramDO pdo) 
  {
    super( frame);
    setModal( true);
    String dialogFormat = ResourceUtils.getString( "PROPERTY_VIEWER.CREATE_DIALOG.NAME");
    // The class's display name is preferred as the title argument; when it is empty, the program
    // object's own menu string is used instead.
    String viewTitle = DataObjectUtils.getObjectTypeDisplayName( pdo.getClass());
    if (viewTitle.length() == 0)
      viewTitle = pdo.fgetObjectMenuString();
    String formattedTitle = MessageFormat.format( dialogFormat, new Object[] {viewTitle});
    setTitle( formattedTitle);
    progMainPanel = new DMLProgramMainPanel (this, connection, mdmMetadataProvider, pdo);
    // Making the panel's OK button the default button lets Enter press it from within the dialog.
    getRootPane().setDefaultButton( progMainPanel.okButton);
    
    setContentPane (progMainPanel);
    
    setMinimumSize( new Dimension( 400, 300));
    // The starting size of 800x600 is above the 400x300 minimum set just before, and
    // processComponentEvent holds later resizes to that minimum.
    setSize( new Dimension( 800, 600));
    
    _registerKeyboardActions();
  }
  
  public boolean isCreateSuccessful()
  {
    return isProgramCreated;
  }
  
  
  
  // Set create successful
  public void setCreateSuccessful(boolean bool)
  {
    isProgramCreated = bool;
  }
  
  
  
  /**
   * Implementation of ActionListener interface.
   * 
   * @param actionEvent
   *            event from the listener
   */
  public void actionPerformed(ActionEvent actionEvent) 
  {
    // Only CANCEL and HELP are handled here; any other command falls through with no effect.
    String command = actionEvent.getActionCommand();
    if (_KEY_CANCEL.equals(command)) 
    {
      //Cancel
      dispose(); 
    } 
    else if (_KEY_HELP.equals(command)) 
    {
      //launch help
      progMainPanel.showHelp();
    }
  }
  
  // Keeps the dialog from being resized below its minimum size
  protected void processComponentEvent(ComponentEvent componentEvent)
  {
      super.processComponentEvent(componentEvent);
      // Only resize events are checked; all others get the default handling only.
      if(componentEvent.getID() != ComponentEvent.COMPONENT_RESIZED)
          return;
      int width = getWidth();
      int widthValue = width;
      int height = getHeight();
      int heightValue = height;
      Dimension dimension = getMinimumSize();
      // Each side is clamped on its own: resizing to 350x500 with a 400x300 minimum gives 400x500,
      // and setSize runs only because the width changed.
      widthValue = Math.max(dimension.width, widthValue);
      heightValue = Math.max(dimension.height, heightValue);
      if(width != widthValue || height != heightValue)
          setSize(widthValue, heightValue);
  }
  
  
  /**
   * Binds keys on the root pane so they fire while focus is anywhere inside the dialog. Each
   * binding sends its action command to actionPerformed: Escape sends CANCEL, and both F1 and the
   * Help key send HELP.
   */
  private  void _registerKeyboardActions()
  {
    JComponent rootPane = this.getRootPane();
     
      rootPane.registerKeyboardAction(this,
                                    _KEY_CANCEL,
                                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                                                              0),
                                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      rootPane.registerKeyboardAction(this,
                                    _KEY_HELP,
                                    KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      
      //Help key
      rootPane.registerKeyboardAction(this,
                                    _KEY_HELP,
                                    KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0),
                                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

  }
}
