package oracle.olap.awm.dataobject.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;
import oracle.olapi.syntax.AggregationCommand;
import oracle.olapi.syntax.ConsistentSolveCommand;
import oracle.olapi.syntax.ConsistentSolveSpecification;

/**
 * The aggregation of a cube or measure: its consistent solve specification.
 */
public class UAggregateDO extends UModelDO
{
    private final UCubeDO m_cubeDO;
    private final ConsistentSolveSpecification m_css;

    public UAggregateDO(WorkspaceDO workspaceDO, UCubeDO cubeDO, ConsistentSolveSpecification css)
    {
        super(workspaceDO, null);
        m_cubeDO = cubeDO;
        m_css = css;
    }

    /**
     * One aggregation command per dimension, with the dimension's operator over its hierarchies.
     * Returns a new list the caller may change.
     */
    public static List<ConsistentSolveCommand> GetConsistentSolveCommands(MdmMetadataProvider mp, List dimensionDOs,
                                                                          boolean cubeScriptCompatible)
    {
        List<ConsistentSolveCommand> list = new ArrayList<ConsistentSolveCommand>();
        for (Object o : dimensionDOs)
        {
            UDimensionPreSummarizationDO dimDO = (UDimensionPreSummarizationDO)o;
            if (!dimDO.isSelected())
                continue;
            // A kept operator keeps its arguments and options; the viewer sets the rest.
            AggregationCommand old = dimDO.getAggregationCommand();
            boolean kept = old != null && old.getFunctionName().equals(dimDO.getUIOperator());
            list.add(new AggregationCommand(dimDO.getUIOperator(), kept ? old.getArguments() : null,
                                            kept ? old.getAggregationCases() : null, dimDO.getDimension(),
                                            dimDO.getSelectedHierarchies().toArray(new MdmHierarchy[0]),
                                            kept && old.getIgnoreNulls(), kept && old.getAllowOverflow(),
                                            kept && old.getAllowDivisionByZero(),
                                            dimDO.getCubeDO().getAggregateDO().isMaintainCount(),
                                            dimDO.getMembersCondition()));
        }
        return list;
    }

    /** How the cube's summaries are chosen for precomputing. */
    public enum AggregationType { COST_BASED_AGG, NONE }

    private AggregationType m_aggregationType;
    private Integer m_precomputePercent;
    private Boolean m_maintainCount;

    private AWCubeOrganization getOrganization()
    {
        return m_cubeDO.getCube() != null && m_cubeDO.getCube().getOrganization() instanceof AWCubeOrganization
            ? (AWCubeOrganization)m_cubeDO.getCube().getOrganization() : null;
    }

    /** Cost-based when the stored cube precomputes a share of its summaries. */
    public AggregationType getAggregationType()
    {
        if (m_aggregationType != null)
            return m_aggregationType;
        return getOrganization() != null && getOrganization().getPrecomputePercent() > 0 ? AggregationType.COST_BASED_AGG
            : AggregationType.NONE;
    }

    public void setAggregationType(AggregationType type)
    {
        m_aggregationType = type;
    }

    /** The percentage of the summaries precomputed by cost-based aggregation; 0 without it. */
    public int getPrecomputePercent()
    {
        if (getAggregationType() == AggregationType.NONE)
            return 0;
        if (m_precomputePercent != null)
            return m_precomputePercent;
        return getOrganization() == null ? 0 : getOrganization().getPrecomputePercent();
    }

    public void setPrecomputePercent(int percent)
    {
        m_precomputePercent = percent;
    }

    /** True when the aggregation keeps a count of the members of each summary (as the stored one does). */
    public boolean isMaintainCount()
    {
        return m_maintainCount != null ? m_maintainCount : isStoredMaintainCount();
    }

    boolean isStoredMaintainCount()
    {
        if (m_css != null)
            for (ConsistentSolveCommand c : m_css.getCommands())
                if (c instanceof AggregationCommand && ((AggregationCommand)c).getMaintainCount())
                    return true;
        return false;
    }

    public void setMaintainCount(boolean maintainCount)
    {
        m_maintainCount = maintainCount;
    }
}
