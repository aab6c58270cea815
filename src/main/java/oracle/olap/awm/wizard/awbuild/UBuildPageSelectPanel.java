/*
 * Builds a scrolling column of check boxes: a labelled group of the workspace's dimensions
 * followed by a labelled group of the given cubes. It reports which objects are checked, and
 * because each box maps to its object in insertion order, the selection comes back with dimensions
 * first and then cubes, each in list order.
 */
package oracle.olap.awm.wizard.awbuild;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.util.ResourceUtils;

/**
 * The dimensions and cubes of a workspace, each with a check box: those checked are built. From a
 * cube's menu only that cube is checked, from the workspace's every object.
 */
public class UBuildPageSelectPanel extends JPanel
{
  /**
   * Keyed by the box itself, so two objects with the same name still get separate entries.
   */
  private final Map<JCheckBox, UModelDO> m_objects = new LinkedHashMap<JCheckBox, UModelDO>();

  public UBuildPageSelectPanel(WorkspaceDO workspaceDO)
  {
    // No object is given, so every box starts checked.
    this(workspaceDO, null, new Vector(workspaceDO.getCubeDOs()), null);
  }

  public UBuildPageSelectPanel(WorkspaceDO workspaceDO, UModelDO dObject, Vector awCubes, UBuildWizard buildWiz)
  {
    super(new BorderLayout());
    Box list = Box.createVerticalBox();
    addGroup(list, "BUILD_WIZARD.PAGE.SELECT_OBJECTS.DIMENSIONS", new ArrayList<UModelDO>(workspaceDO.getDimensionDOs()), dObject);
    addGroup(list, "BUILD_WIZARD.PAGE.SELECT_OBJECTS.CUBES", new ArrayList<UModelDO>(awCubes), dObject);
    add(new JScrollPane(list), BorderLayout.CENTER);
  }

  private void addGroup(Box list, String labelKey, List<UModelDO> objects, UModelDO dObject)
  {
    list.add(new JLabel(ResourceUtils.getString(labelKey)));
    for (UModelDO o : objects)
    {
      // Checked when no object was given or when this is that object; for example, opened on one
      // cube, every dimension and every other cube starts unchecked.
      JCheckBox box = new JCheckBox(o.getName(), dObject == null || dObject.equals(o));
      m_objects.put(box, o);
      list.add(box);
    }
  }

  public Vector getObjectsSelectedToBeBuilt()
  {
    Vector selected = new Vector();
    for (Map.Entry<JCheckBox, UModelDO> e : m_objects.entrySet())
      if (e.getKey().isSelected())
        selected.add(e.getValue());
    return selected;
  }
}
