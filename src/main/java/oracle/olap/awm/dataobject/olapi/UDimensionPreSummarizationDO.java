package oracle.olap.awm.dataobject.olapi;

import java.util.Arrays;
import java.util.List;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;
import oracle.olapi.syntax.AggregationCommand;
import oracle.olapi.syntax.ColumnExpression;
import oracle.olapi.syntax.Condition;
import oracle.olapi.syntax.ConsistentSolveCommand;
import oracle.olapi.syntax.Query;
import oracle.olapi.syntax.StringExpression;
import oracle.olapi.syntax.ValueComparisonCondition;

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
        AggregationCommand c = getAggregationCommand();
        return c == null ? "SUM" : c.getFunctionName();
    }

    // Edits of the cube's viewer, kept until the cube is updated; null (or unset) reads what is stored.
    private String m_uiOperator;
    private Boolean m_sparse;
    private Boolean m_selected;
    private List<MdmHierarchy> m_hierarchies;
    private Condition m_membersCondition;
    private boolean m_membersConditionSet;

    /** The position of the dimension's command in the cube's stored solve specification, or -1. */
    public int getAggregationOrder()
    {
        ConsistentSolveCommand[] commands = m_cubeDO.getCube() == null || m_cubeDO.getCube().getConsistentSolveSpecification() == null
            ? new ConsistentSolveCommand[0] : m_cubeDO.getCube().getConsistentSolveSpecification().getCommands();
        for (int i = 0; i < commands.length; i++)
            if (commands[i] instanceof AggregationCommand && ((AggregationCommand)commands[i]).getPrimaryDimension() == getDimension())
                return i;
        return -1;
    }

    /** The stored aggregation command of the dimension, or null. */
    public AggregationCommand getAggregationCommand()
    {
        int i = getAggregationOrder();
        return i < 0 ? null : (AggregationCommand)m_cubeDO.getCube().getConsistentSolveSpecification().getCommands()[i];
    }

    /** The operator chosen in the viewer; the stored one until then. */
    public String getUIOperator()
    {
        return m_uiOperator != null ? m_uiOperator : getOperator();
    }

    public void setUIOperator(String operator)
    {
        m_uiOperator = operator;
    }

    /** The weight measure of the stored (weighted) operator while it is kept, else null. */
    public String getBasedOnMeasureId()
    {
        AggregationCommand c = getAggregationCommand();
        return c == null || c.getArguments() == null || c.getArguments().length == 0
            || !c.getFunctionName().equals(getUIOperator()) ? null : c.getArguments()[0].toSyntax();
    }

    /** The members the aggregation computes: those above the aggregate-from level. */
    public Condition getMembersCondition()
    {
        if (m_membersConditionSet)
            return m_membersCondition;
        AggregationCommand c = getAggregationCommand();
        return c == null ? null : c.getMembersCondition();
    }

    public void setMembersCondition(Condition condition)
    {
        m_membersCondition = condition;
        m_membersConditionSet = true;
    }

    /** The level the aggregation starts from; null for the lowest level. */
    public String getAggFromLevel()
    {
        return LevelOf(getMembersCondition());
    }

    /** Sets the level aggregation starts from (null: the lowest) as the condition DIM.LEVEL_NAME = 'LEVEL'. */
    public void setAggFromLevel(String level)
    {
        MdmPrimaryDimension dim = getDimension();
        setMembersCondition(level == null ? null : new ValueComparisonCondition(
            new ColumnExpression(new Query(dim.getOwnerName(), dim.getName()), dim.getETLevelNameColumn().getName()),
            "=", new StringExpression(level)));
    }

    /** The level named by a members condition DIM.LEVEL_NAME = 'LEVEL', or null. */
    static String LevelOf(Condition c)
    {
        return c instanceof ValueComparisonCondition && ((ValueComparisonCondition)c).getRhsArgument() instanceof StringExpression
            ? ((StringExpression)((ValueComparisonCondition)c).getRhsArgument()).getValue() : null;
    }

    /** True when the cube stores the dimension sparse; a dimension new to the cube takes the cube's default. */
    public boolean isSparse()
    {
        if (m_sparse != null)
            return m_sparse;
        if (m_cubeDO.getCube() != null && m_cubeDO.getCube().getDimensions().contains(getDimension())
            && m_cubeDO.getCube().getOrganization() instanceof AWCubeOrganization)
            return ((AWCubeOrganization)m_cubeDO.getCube().getOrganization()).getSparseDimensions().contains(getDimension());
        return m_cubeDO.isSparse();
    }

    public void setSparse(boolean sparse)
    {
        m_sparse = sparse;
    }

    /** True when the cube aggregates over the dimension. */
    public boolean isSelected()
    {
        return m_selected == null || m_selected;
    }

    public void setSelected(boolean selected)
    {
        m_selected = selected;
    }

    /** Aggregates over all the dimension's hierarchies, or none. */
    public void selectAllHierarchy(boolean all)
    {
        m_hierarchies = all ? getDimension().getHierarchies() : new java.util.ArrayList<MdmHierarchy>();
    }

    /** The hierarchies aggregated over: the stored ones, or all. */
    public List<MdmHierarchy> getSelectedHierarchies()
    {
        if (m_hierarchies != null)
            return m_hierarchies;
        AggregationCommand c = getAggregationCommand();
        return c == null || c.getHierarchies() == null ? getDimension().getHierarchies() : Arrays.asList(c.getHierarchies());
    }
}
