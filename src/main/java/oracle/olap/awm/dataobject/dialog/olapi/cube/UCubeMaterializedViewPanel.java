package oracle.olap.awm.dataobject.dialog.olapi.cube;

import java.util.Arrays;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmLevelHierarchy;

/**
 * Materialized view page of a cube. Its summaries can be kept in a materialized view only when
 * every dimension has a level hierarchy and is aggregated with an operator SQL can compute.
 */
public class UCubeMaterializedViewPanel extends UMaterializedViewPanel
{
    private static final java.util.List<String> SQL_OPERATORS = Arrays.asList("SUM", "MIN", "MAX");

    public UCubeMaterializedViewPanel(UCubePropertyViewer viewer)
    {
        super(viewer);
    }

    /** Shows the stored options of the cube (a new cube has none). */
    public void initialisePanel(DataObject dobject)
    {
        UCubeDO cubeDO = (UCubeDO)dobject;
        m_refreshCheck.setSelected(cubeDO.isMVOn());
        boolean fast = cubeDO.getCube() != null && ((AWCubeOrganization)cubeDO.getCube().getOrganization()).isFastRefresh();
        (fast ? m_fastRadio : m_completeRadio).setSelected(true);
        m_rewriteCheck.setSelected(cubeDO.isQueryRewrite());
        setIncompatibleReasons("");
    }

    /** Checks the cube as the other pages now define it. */
    public void mvTabSelectedCompatibilityTest(UCubeDO cubeDO)
    {
        StringBuilder reasons = new StringBuilder();
        for (UDimensionPreSummarizationDO dim : cubeDO.getDimensionDOs())
        {
            boolean levels = false;
            for (MdmHierarchy h : dim.getDimension().getHierarchies())
                levels |= h instanceof MdmLevelHierarchy;
            if (!levels)
                reasons.append(ResourceUtils.getString("PROPERTY_VIEWER.MV.NO_LEVEL_HIERARCHY", dim.getName())).append('\n');
            if (!SQL_OPERATORS.contains(dim.getUIOperator()))
                reasons.append(ResourceUtils.getString("PROPERTY_VIEWER.MV.OPERATOR", dim.getName(), dim.getUIOperator())).append('\n');
        }
        setIncompatibleReasons(reasons.toString().trim());
    }

    public void populateDataObject(DataObject dataObject)
    {
        ((UCubeDO)dataObject).setQueryRewrite(m_rewriteCheck.isSelected());
    }
}
