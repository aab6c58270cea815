package oracle.olap.awm.plugin;

import java.awt.Frame;
import java.sql.Connection;
import java.util.Map;

import oracle.AWXML.AW;

/**
 * A context-menu action on a plug-in node. The model map holds "TYPE", "BIND_MAP" (the node's
 * bind values) and "DATAPROVIDER" (the metadata provider); labelName is "awmtree_" + the node's
 * label.
 */
public interface AWMPlugin
{
  boolean isSupported(Connection connection, String labelName, Object body, AW aw, Map model);

  /** Runs the action. */
  void handle(Frame frame, Connection connection, String labelName, Object body, AW aw, Map model);

  /**
   * @return "N,label": menu items are ordered by N; a trailing "\n" asks for a separator after
   *  the item
   */
  String getMenu(Connection connection, String labelName, Object body, AW aw, Map model);

  /** @return true if the tree must be refreshed after handle */
  boolean refreshTree(Connection connection, String labelName, Object body, AW aw, Map model);
}
