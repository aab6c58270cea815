/*
 * Adds a tree menu item on program nodes that reads one or more DML files chosen by the user and
 * runs each one as OLAP DML against the analytic workspace named in the node's bind map. The
 * workspace name is qualified with the connected user's name in upper case, and every file's text
 * is prefixed with an attach command. After all files have run, the workspace is updated and the
 * JDBC connection is committed. If any step throws, the error is logged and shown, the workspace
 * is detached and reattached read-write, and the connection is rolled back. handle then sets the
 * flag that refreshTree reports.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import java.awt.Frame;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.AWXML.AW;
import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.connection.ConnectionManager;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.plugin.AWMPlugin;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

public class DMLProgramCreateFromFileMenuPlugin implements AWMPlugin
{
  /**
   * Set by handle after any run, whether the run succeeded or not, and never reset, so later
   * refreshTree calls keep returning true.
   */
  private boolean isRefreshNeeded = false;
  
  public DMLProgramCreateFromFileMenuPlugin()
  {
  }
  
  public boolean isSupported(Connection conn, String adapterName, Object adaperElement,AW aw, Map model)
  {
    // Is it "Program" type?
    Object obj = model.get( "TYPE");
    // Matches the node type without regard to case; a missing TYPE entry gives false.
    if(obj != null && (((String)obj).equalsIgnoreCase( "program") || (((String)obj).equalsIgnoreCase( "dmlprogram"))))
      return true;

    return false;
  }

  public void handle(Frame frame, Connection conn, String adapterName, Object adaperElement,AW aw, Map model)
  {
    // Get the path of Program file
    Map bindMap = (Map)model.get( "BIND_MAP");
    String awName = (String)bindMap.get( "aw_name");  
    String username = ConnectionManager.getInstance().getUsername().toUpperCase();
    String fullyQualifiedAWName = username + "." + awName;
    String dialogTitle = ResourceUtils.getString("NAVIGATOR.MODELER.PROGRAM.CREATE.FROM.FILE.TITLE");
    String filePath[] = 
        MiscUtils.getOpenFilesUsingFileChooser(AwmFrame.getInstance(), dialogTitle, 
        ResourceUtils.getString("NAVIGATOR.MODELER.TEMPLATE.CREATE.BUTTON"),
        ResourceUtils.getString("SAVE_TO_PROGRAM_FILE_DLG.PROGRAM_FILE_FILTER_DESC"),
        "DML", true, null, null);

    // A null result means no file was chosen, so nothing runs and the refresh flag keeps its old
    // value.
    if (filePath == null)
    	return;
    
	List tempFilePaths = new ArrayList();
    String fileText;
    String cmds = "aw attach " + fullyQualifiedAWName + " first " + "\n";
    String initText = "";		
	
    for (int i = 0; i < filePath.length; i++)
    	tempFilePaths.add(filePath[i]);
		
    try
    {
        String tempFile;		

        // Files run in the order the chooser returned them; if one fails, the files after it are
        // not run and the update and commit are skipped.
        for (Iterator i = tempFilePaths.iterator(); i.hasNext();)
        {
        	tempFile = (String) i.next();
        	fileText = UModelDO.ReadFile( tempFile);
        	// Each file runs once, after the attach command.
        	DatabaseUtils.ExecuteSPL(conn, cmds + fileText);
        }     
   	
     	//  If there are no errors then update the AW and commit
        DatabaseUtils.ExecuteSPL(conn, "update " + fullyQualifiedAWName);
 		conn.commit();
     }
     catch( Exception exn)
     {
     	Logger.logError( "DMLProgramCreateFromFileMenuPlugin.handle",  exn);
     	
         MiscUtils.showError( exn);
         //Rollback the changes since exception occurs
         try{
         	// The detach and read-write reattach come before the rollback; an exception from
         	// either is swallowed, so only the original error is shown.
         	DatabaseUtils.ExecuteSPL( conn, "aw detach " + fullyQualifiedAWName + "; " + "aw attach " + fullyQualifiedAWName + " rw first;");
         	conn.rollback();
         }catch (Exception e){}
     }		
		
	 isRefreshNeeded = true;   	
  }

  public String getMenu(Connection connection, String adapterName, Object objId, AW aw, Map map)
  {
	Object type = map.get("TYPE");
	// For the dmlprogram type the label ends with a newline; the other supported type gets the
	// bare label.
	if (type != null && ((String)type).equalsIgnoreCase("dmlprogram"))    	   
		return "2," + ResourceUtils.getString("NAVIGATOR.POPUP_MENU.CREATE_PROGRAM_FROM_FILE.LABEL") + "\n"; 
	else
		return "2," + ResourceUtils.getString("NAVIGATOR.POPUP_MENU.CREATE_PROGRAM_FROM_FILE.LABEL");
  }
  
  
  public boolean refreshTree(Connection connection, String adapterName, Object body, AW aw, Map map)
  {
	return isRefreshNeeded; 
  }
}
