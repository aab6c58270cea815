package oracle.olap.awm.plugin;

import java.awt.Component;
import java.sql.Connection;
import java.util.Map;

import javax.swing.JPanel;

/**
 * The property panel of a plug-in node. The host calls setValueChanged before getPanel; apply
 * calls validate and then save. The properties map holds the node's bind values and
 * "DATAPROVIDER".
 */
public interface EditorPlugin
{
  JPanel getPanel(Connection connection, String name, Map properties) throws Exception;

  void cleanup(String name);

  boolean isViewerForType(Connection connection, String name);

  void setValueChanged(Connection connection, String name, Map properties, PanelChanged parent);

  boolean validate(Connection connection, Component parent, String name, Map properties);

  boolean save(Connection connection, Component parent, String name, Map properties);

  void revert(Connection connection, Component parent, String name, Map properties);

  void showHelp(Connection connection, Component parent, String name, Map properties);
}
