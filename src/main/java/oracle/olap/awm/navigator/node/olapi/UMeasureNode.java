/*
 * Builds the node of a stored measure. The node can be deleted and creates new measures in the
 * same cube. Before deleting, it checks whether the measure is still referenced.
 */
package oracle.olap.awm.navigator.node.olapi;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.olapi.UMeasureDO;
import oracle.olap.awm.navigator.node.NodeInfo;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * A stored measure of a cube. It is not deleted while a calculated measure or the cube's
 * aggregation uses it.
 */
public class UMeasureNode extends UModelNode
{
    public static final NodeInfo NODE_INFO = new NodeInfo(UMeasureNode.class, UMeasureDO.class);

    public UMeasureNode(UMeasureDO dataObject)
    {
        super(dataObject, "measure.gif", false);
    }

    public boolean canDelete()
    {
        return true;
    }

    public Class[] getCreateDataObjectTypes()
    {
        return new Class[] {UMeasureDO.class};
    }

    public DataObject getNewDataObject(String location)
    {
        UMeasureDO measureDO = (UMeasureDO)getDataObject();
        // A measure created from this node goes into the same cube and workspace as this measure.
        return new UMeasureDO(measureDO.getWorkspaceDO(), measureDO.getCubeDO(), null);
    }

    public String getPluginType()
    {
        return "CUBE_MEASURE";
    }

    public void doDeleteAction()
    {
        UMeasureDO measureDO = (UMeasureDO)getDataObject();
        // The calculated-measure check runs first, so a measure used both ways gets the
        // calculation message. Only when neither check holds does the key stay null, and then the
        // inherited delete runs.
        String key = measureDO.isMeasureReferencedInDerivedMeasure() ? "NAVIGATOR.MEASURE.CANNOT_DELETE.CALC.MSG"
            : measureDO.isReferencedInConsistentSolve() ? "NAVIGATOR.MEASURE.CANNOT_DELETE.AGG.MSG" : null;
        if (key != null)
            MiscUtils.showMessage(ResourceUtils.getString(key, measureDO.getName()),
                                  ResourceUtils.getString("NAVIGATOR.MEASURE.CANNOT_DELETE.TITLE"));
        else
            super.doDeleteAction();
    }
}
