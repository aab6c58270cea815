package oracle.olap.awm.navigator.node.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UMeasureDO;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.navigator.node.FolderNode;
import oracle.olap.awm.navigator.node.NodeInfo;

/**
 * A cube, with its Measures folder.
 */
public class UCubeNode extends UModelNode
{
    public static final NodeInfo NODE_INFO = new NodeInfo(UCubeNode.class, UCubeDO.class);
    private static final NodeInfo MEASURE_NODE_INFO = UMeasureNode.NODE_INFO;

    public UCubeNode(UCubeDO dataObject)
    {
        super(dataObject, "cube.gif", true);
    }

    public String getPluginType()
    {
        return "CUBE";
    }

    protected List<BaseNode> createChildNodes()
    {
        List<BaseNode> children = new ArrayList<BaseNode>();
        children.add(new FolderNode(getDataObject(), "NAVIGATOR.NODE.MEASURES.LABEL", "CUBE_MEASURE_FOLDER")
        {
            protected List<BaseNode> createChildNodes()
            {
                List<BaseNode> nodes = new ArrayList<BaseNode>();
                for (UMeasureDO measure : ((UCubeDO)getDataObject()).getMeasureDOs())
                    nodes.add(new UMeasureNode(measure));
                return nodes;
            }

            public Class[] getCreateDataObjectTypes()
            {
                return new Class[] {UMeasureDO.class};
            }

            public DataObject getNewDataObject(String location)
            {
                UCubeDO cubeDO = (UCubeDO)getDataObject();
                return new UMeasureDO(cubeDO.getWorkspaceDO(), cubeDO, null);
            }
        });
        return children;
    }
}
