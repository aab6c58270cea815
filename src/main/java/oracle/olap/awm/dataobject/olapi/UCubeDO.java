package oracle.olap.awm.dataobject.olapi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;
import oracle.olapi.metadata.mdm.MdmMeasure;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;
import oracle.olapi.syntax.AggregationCommand;
import oracle.olapi.syntax.ConsistentSolveCommand;
import oracle.olapi.syntax.ConsistentSolveSpecification;
import oracle.olapi.syntax.FunctionArgument;

/**
 * A cube: its measures, its dimensions (with their aggregation) and its storage options.
 */
public class UCubeDO extends UModelDO
{
    private List<UDimensionPreSummarizationDO> m_dimensionDOs;
    private UCubeMVDO m_cubeMVDO;
    private String m_defaultDataType;

    public UCubeDO(WorkspaceDO workspaceDO, MdmCube cube)
    {
        super(workspaceDO, cube);
    }

    public MdmCube getCube()
    {
        return (MdmCube)getMetadataObject();
    }

    /** The data type new measures take; null for NUMBER. */
    public String getDefaultDataType()
    {
        return m_defaultDataType;
    }

    /** The stored (not calculated) measures. */
    public List<UMeasureDO> getMeasureDOs()
    {
        List<UMeasureDO> list = new ArrayList<UMeasureDO>();
        for (MdmMeasure measure : getCube().getMeasures())
            if (!(measure instanceof MdmDerivedMeasure))
                list.add(new UMeasureDO(getWorkspaceDO(), this, measure));
        return list;
    }

    /** The dimensions of the cube in order, made once until reset. */
    public List<UDimensionPreSummarizationDO> getDimensionDOs()
    {
        if (m_dimensionDOs == null)
        {
            m_dimensionDOs = new ArrayList<UDimensionPreSummarizationDO>();
            if (getCube() != null)
                for (MdmPrimaryDimension dim : getCube().getDimensions())
                    m_dimensionDOs.add(new UDimensionPreSummarizationDO(getWorkspaceDO(), this, dim));
        }
        return m_dimensionDOs;
    }

    public UCubeMVDO getUCubeMVDO()
    {
        if (m_cubeMVDO == null)
            m_cubeMVDO = new UCubeMVDO(this);
        return m_cubeMVDO;
    }

    public boolean isMVOn()
    {
        return !getUCubeMVDO().getMVOption().equals("NONE");
    }

    /** Drops what was read from the cube, to be read again. */
    public void reset()
    {
        m_dimensionDOs = null;
        m_cubeMVDO = null;
    }

    public void init()
    {
        reset();
        super.init();
    }

    public boolean isDuplicate()
    {
        return isDuplicate(getSchema().getCubes());
    }

    /** True when a calculated measure of the cube names the measure (CUBE.MEASURE) in its expression. */
    public boolean isMeasureReferencedInDerivedMeasure(MdmMeasure measure)
    {
        Pattern use = NamePattern(getName() + "." + measure.getName());
        for (MdmMeasure m : getCube().getMeasures())
            if (m != measure && m instanceof MdmDerivedMeasure && ((MdmDerivedMeasure)m).getMeasureExpression() != null
                && use.matcher(((MdmDerivedMeasure)m).getMeasureExpression().toSyntax().replace("\"", "")).find())
                return true;
        return false;
    }

    /** True when an aggregation argument (of the cube or of a measure) names the measure. */
    public boolean isReferencedInConsistentSolve(String measureName)
    {
        List<ConsistentSolveSpecification> specs = new ArrayList<ConsistentSolveSpecification>();
        specs.add(getCube().getConsistentSolveSpecification());
        for (MdmMeasure m : getCube().getMeasures())
            if (m instanceof MdmBaseMeasure)
                specs.add(((MdmBaseMeasure)m).getConsistentSolveSpecification());
        Pattern use = NamePattern(measureName);
        for (ConsistentSolveSpecification css : specs)
            for (ConsistentSolveCommand command : css == null ? new ConsistentSolveCommand[0] : css.getCommands())
                if (command instanceof AggregationCommand && ((AggregationCommand)command).getArguments() != null)
                    for (FunctionArgument arg : ((AggregationCommand)command).getArguments())
                        if (use.matcher(arg.toSyntax().replace("\"", "")).find())
                            return true;
        return false;
    }

    /** Matches the name as a whole identifier, in any case. */
    static Pattern NamePattern(String name)
    {
        return Pattern.compile("(?<![\\w$#])" + Pattern.quote(name) + "(?![\\w$#])", Pattern.CASE_INSENSITIVE);
    }
}
