package oracle.olap.awm.navigator.node.olapi;

import javax.swing.JOptionPane;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.dataobject.olapi.ULevelDO;
import oracle.olap.awm.navigator.node.NodeInfo;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * Navigator node for one dimension level. Before a delete, it collects warnings about materialized
 * views, hierarchies and partitioned cubes.
 */
public class ULevelNode extends UModelNode {
  public static final NodeInfo NODE_INFO = new NodeInfo(ULevelNode.class, ULevelDO.class);

  private static final String LEVEL_ICON = "level.gif";

  public ULevelNode(ULevelDO dataobject) {
    super(dataobject, LEVEL_ICON, false);
  }

  public boolean canDelete() { return true; }

  public Class[] getCreateDataObjectTypes() {
    return new Class[] {ULevelDO.class};
  }

  public DataObject getNewDataObject(String location) throws Exception {
    ULevelDO leveldo = (ULevelDO)getDataObject();
    // The new level is created in the same workspace and dimension as this node's level.
    return new ULevelDO(leveldo.getWorkspaceDO(), leveldo.getDimensionDO(), null);
  }

  public String getPluginType() {
    return "DIMENSION_LEVEL";
  }

  public boolean showDeleteConfirmMsg() {
        ULevelDO ul = (ULevelDO) getDataObject();
        UDimensionDO dim = ul.getDimensionDO();
        String title = ResourceUtils.getString("PROPERTY_VIEWER.LEVEL.DELETE");
        String message = "";
        if (dim.isMVOn() && dim.isMappedByCubeWithMVLevel(ul.getLevel())) {
            // MV is on and a cube with MV maps this level
            message = ResourceUtils.getString("PROPERTY_VIEWER.LEVEL.DELETE.MV.OFF.MSG", ul.getName(), dim.getName());
            String cstr = dim.getCubeListWithMV();
            // When cubes with materialized views are listed, the longer message that names them
            // replaces the dimension-only one.
            if (cstr.length() > 0)
                {message = ResourceUtils.getString("PROPERTY_VIEWER.LEVEL.DELETE.MV.OFF.DIM.AND.CUBE.MSG", ul.getName(), dim.getName(), cstr);}
        }
        if (ul.isReferencedInHierarchy()) {
            // this level is used in a hierarchy
            if (message.length() > 0)
                  {message += "\n";}
            message += ResourceUtils.getString("PROPERTY_VIEWER.LEVEL.DELETE.REMAINTAIN.DIM.MSG", ul.getName(), dim.getName());
        }

        // check if the level mapped to any cube dimensionality as a partition
        String cubeNamesWithPartitionedLevel = dim.getListOfReferencedPartitionedCubes(ul.getLevel());
        if (cubeNamesWithPartitionedLevel.length() > 0) {
            if (message.length() > 0)  {message += "\n";}
            message += ResourceUtils.getString("PROPERTY_VIEWER.LEVEL.DELETE.CUBE.PARTITION.MSG", ul.getName(), dim.getName(), cubeNamesWithPartitionedLevel);
        }
        // Warnings are joined one per line and end with the continue question. Only Yes lets the
        // delete proceed. With no warnings, the default confirmation is used.
        if (message.length() > 0) {
            message += "\n" + ResourceUtils.getString("CONTINUE.QUESTION");
            int dialogResult = MiscUtils.showConfirmMessage(message, title);
            return dialogResult == JOptionPane.YES_OPTION;
        }
        return super.showDeleteConfirmMsg();
    }
}
