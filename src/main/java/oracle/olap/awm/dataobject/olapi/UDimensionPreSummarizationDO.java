package oracle.olap.awm.dataobject.olapi;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;
import oracle.olapi.syntax.AggregationCommand;
import oracle.olapi.syntax.ConsistentSolveCommand;

/**
 * A dimension as one cube uses it, with the cube's aggregation over it. Equal to the dimension's
 * UDimensionDO.
 */
public class UDimensionPreSummarizationDO extends UDimensionDO
{
    private final UCubeDO m_cubeDO;

    public UDimensionPreSummarizationDO(WorkspaceDO workspaceDO, UCubeDO cubeDO, MdmPrimaryDimension dimension)
    {
        super(workspaceDO, dimension);
        m_cubeDO = cubeDO;
    }

    public UCubeDO getCubeDO()
    {
        return m_cubeDO;
    }

    /** The function the cube aggregates this dimension with; SUM when it has none. */
    public String getOperator()
    {
        if (m_cubeDO.getCube() != null && m_cubeDO.getCube().getConsistentSolveSpecification() != null)
            for (ConsistentSolveCommand c : m_cubeDO.getCube().getConsistentSolveSpecification().getCommands())
                if (c instanceof AggregationCommand && ((AggregationCommand)c).getPrimaryDimension() == getDimension())
                    return ((AggregationCommand)c).getFunctionName();
        return "SUM";
    }
}
