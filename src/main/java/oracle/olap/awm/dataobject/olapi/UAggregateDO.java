package oracle.olap.awm.dataobject.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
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

    public ConsistentSolveSpecification getConsistentSolveSpecification()
    {
        return m_css;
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
            List<MdmHierarchy> hierarchies = dimDO.getDimension().getHierarchies();
            list.add(new AggregationCommand(dimDO.getOperator(), null, null, dimDO.getDimension(),
                                            hierarchies.toArray(new MdmHierarchy[0]), false, false, false, false, null));
        }
        return list;
    }
}
