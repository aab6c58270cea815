/*
 * Adds a create-program item to the tree menu of program nodes and, when it is chosen, opens a
 * modal DMLProgramCreateDialog for a new ProgramDO. The program is tied to a WorkspaceDO built
 * from the connected user's name in upper case, the AW name in the node's bind map, and the
 * connection. The model's data provider is passed to the dialog as an MdmMetadataProvider.
 * refreshTree reports whether the last dialog marked the program as created, so it relies on
 * handle having run first.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import java.awt.Frame;
import java.sql.Connection;
import java.util.Map;

import oracle.AWXML.AW;
import oracle.bali.ewt.util.WindowUtils;
import oracle.olap.awm.connection.ConnectionManager;
import oracle.olap.awm.dataobject.aw.ProgramDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.plugin.AWMPlugin;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

public class DMLProgramCreateMenuPlugin implements AWMPlugin
{
  private DMLProgramCreateDialog progDlg = null;
  
  public DMLProgramCreateMenuPlugin()
  {
  }
  
  public boolean isSupported(Connection connection, String labelName, Object body, AW aw, Map model)
  {
      // Is it "Program" type?
      Object obj = model.get( "TYPE");
      if (obj != null && ((((String)obj).equalsIgnoreCase("Program")) || ((((String)obj).equalsIgnoreCase("dmlprogram")))))
        return true;
      else
        return false;
  }

  public void handle(Frame frame, Connection connection, String labelName, Object body, AW aw, Map model)
  {
    Object dataProvider = model.get( "DATAPROVIDER");

    String username = ConnectionManager.getInstance().getUsername().toUpperCase();
    String awName = (String)((Map)model.get("BIND_MAP")).get("aw_name");
    WorkspaceDO wsdo = new WorkspaceDO();
    wsdo.setOwner(username);
    wsdo.setName(awName);
    wsdo.setConnection( connection);
    wsdo.setOwner(username);
    ProgramDO pdo = new ProgramDO();
    pdo.setWorkspaceDO(wsdo);
    pdo.setConnection(connection);

    progDlg = new DMLProgramCreateDialog(frame, connection, (MdmMetadataProvider)dataProvider, pdo);

    WindowUtils.centerWindow(progDlg, frame);
    // The dialog is modal, so this call returns only after the dialog closes, and refreshTree can
    // then read its success flag.
    progDlg.setVisible(true);
  }

  public String getMenu(Connection connection, String labelName, Object body, AW aw, Map model)
  {
    return "1," + ResourceUtils.getString(
                            "NAVIGATOR.POPUP_MENU.CREATE.LABEL", 
                            ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BODY.TAB.NAME"));
  }
  
  
  public boolean refreshTree(Connection connection, String labelName, Object body, AW aw, Map model)
  {
    return progDlg.isCreateSuccessful();
  }
}
