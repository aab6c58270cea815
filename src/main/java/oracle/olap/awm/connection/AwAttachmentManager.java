package oracle.olap.awm.connection;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.AwUtils;

/**
 * Attaches and detaches analytic workspaces in the database session.
 */
public class AwAttachmentManager
{
  /** Attach modes by number: 0 read only, 1 read write. */
  private static final String[] MODES = { "ro", "rw" };

  private static AwAttachmentManager s_instance = new AwAttachmentManager();

  public static AwAttachmentManager getInstance()
  {
    return s_instance;
  }

  /**
   * Attaches the workspace first in the list, in the given mode.
   * @param qualifiedName OWNER.NAME of the workspace
   */
  public void attach(Connection conn, WorkspaceDO wdo, String qualifiedName, int mode)
    throws SQLException
  {
    AwUtils.executeDMLGetOutput(conn, "aw attach " + qualifiedName + " " + MODES[mode] + " first");
  }

  /**
   * Detaches the workspace; its changes are kept only when update is true.
   */
  public void detach(Connection conn, WorkspaceDO wdo, String qualifiedName, boolean update)
    throws SQLException
  {
    AwUtils.executeDMLGetOutput(conn, (update ? "update " + qualifiedName + ";" : "") + "aw detach " + qualifiedName);
  }

  /** True when an OLAP worksheet has changed the workspace; the program opens no worksheet. */
  public boolean isAWDirtyFromWorksheet(Connection conn, String awName)
  {
    return false;
  }
}
