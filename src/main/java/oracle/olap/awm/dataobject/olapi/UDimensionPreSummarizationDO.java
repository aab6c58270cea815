package oracle.olap.awm.dataobject.olapi;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;
import oracle.olapi.syntax.AggregationCommand;
import oracle.olapi.syntax.Condition;
import oracle.olapi.syntax.ConsistentSolveCommand;

/**
 * A dimension as one cube uses it, with the cube's aggregation over it. Equal to the dimension's
 * UDimensionDO.
 */
public class UDimensionPreSummarizationDO extends UDimensionDO
{
    private final UCubeDO m_cubeDO;
    private Condition m_membersCondition;
    private String m_aggFromLevel;

    public UDimensionPreSummarizationDO(WorkspaceDO workspaceDO, UCubeDO cubeDO, MdmPrimaryDimension dimension)
    {
        super(workspaceDO, dimension);
        m_cubeDO = cubeDO;
        m_membersCondition = command() == null ? null : command().getMembersCondition();
    }

    public UCubeDO getCubeDO()
    {
        return m_cubeDO;
    }

    /** The function the cube aggregates this dimension with; SUM when it has none. */
    public String getOperator()
    {
        return command() == null ? "SUM" : command().getFunctionName();
    }

    /** The cube's aggregation command over this dimension, or null. */
    private AggregationCommand command()
    {
        if (m_cubeDO.getCube() != null && m_cubeDO.getCube().getConsistentSolveSpecification() != null)
            for (ConsistentSolveCommand c : m_cubeDO.getCube().getConsistentSolveSpecification().getCommands())
                if (c instanceof AggregationCommand && ((AggregationCommand)c).getPrimaryDimension() == getDimension())
                    return (AggregationCommand)c;
        return null;
    }

    /** Which members the cube aggregates from (e.g. those of the level its source is mapped at); null for all. */
    public Condition getMembersCondition()
    {
        return m_membersCondition;
    }

    public void setMembersCondition(Condition condition)
    {
        m_membersCondition = condition;
    }

    public String getAggFromLevel()
    {
        return m_aggFromLevel;
    }

    public void setAggFromLevel(String levelName)
    {
        m_aggFromLevel = levelName;
    }
}
