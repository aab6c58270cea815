/*
 * Wraps a cube and builds its helper objects (dimension wrappers, aggregation, materialized view
 * options) lazily, caching them in fields that reset drops. Viewer state given through
 * setCubeState drives both create and update: each calls writeState, which writes dimensions,
 * storage organization, aggregation commands and default measure into the cube before the
 * superclass commits. getRecreateChanges compares that same viewer state with the stored
 * organization to list the edits the stored data cannot survive. The reference checks scan
 * calculated measure expressions and aggregation arguments with a whole-identifier pattern after
 * stripping double quotes. setCubeState has to be called before create, update or
 * getRecreateChanges mean anything.
 */
package oracle.olap.awm.dataobject.olapi;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.olapi.UAggregationState;
import oracle.olap.awm.dataobject.dialog.olapi.UCubeState;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.mapping.CubeDimensionalityMap;
import oracle.olapi.metadata.mapping.CubeMap;
import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;
import oracle.olapi.metadata.mdm.MdmDimensionality;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmMeasure;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;
import oracle.olapi.syntax.AggregationCommand;
import oracle.olapi.syntax.ConsistentSolveCommand;
import oracle.olapi.syntax.ConsistentSolveSpecification;
import oracle.olapi.syntax.FunctionArgument;
import oracle.olapi.syntax.SQLDataType;

/**
 * A cube: its measures, its dimensions (with their aggregation) and its storage options.
 */
public class UCubeDO extends UModelDO
{
    /**
     * Null until getDimensionDOs first runs; reset sets it back to null.
     */
    private List<UDimensionPreSummarizationDO> m_dimensionDOs;
    /**
     * Made by getUCubeMVDO on first use; turnOffMV and reset drop it.
     */
    private UCubeMVDO m_cubeMVDO;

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
        // A missing cube and a cube with no default type both give null, which getStoredDataType
        // turns into NUMBER.
        return getCube() == null || getCube().getDefaultDataType() == null ? null : getCube().getDefaultDataType().getSQLText();
    }

    /** The stored (not calculated) measures. */
    public List<UMeasureDO> getMeasureDOs()
    {
        List<UMeasureDO> list = new ArrayList<UMeasureDO>();
        // Builds fresh wrappers on every call, unlike getDimensionDOs, which caches its list.
        for (MdmMeasure measure : getCube().getMeasures())
            if (!(measure instanceof MdmDerivedMeasure))
                list.add(new UMeasureDO(getWorkspaceDO(), this, measure));
        return list;
    }

    /** The dimensions of the cube in order, made once until reset. */
    public List<UDimensionPreSummarizationDO> getDimensionDOs()
    {
        // A cube without a metadata object yields an empty list, and that empty list stays cached
        // until reset.
        if (m_dimensionDOs == null)
        {
            m_dimensionDOs = new ArrayList<UDimensionPreSummarizationDO>();
            if (getCube() != null)
                for (MdmPrimaryDimension dim : getCube().getDimensions())
                    m_dimensionDOs.add(new UDimensionPreSummarizationDO(getWorkspaceDO(), this, dim));
        }
        return m_dimensionDOs;
    }

    /** Stops using the cube's materialized view, e.g. once its mapping no longer covers the cube. */
    public void turnOffMV()
    {
        // Only the AW organization carries an MV option; for any other organization the option is
        // left alone, but the cached wrapper is still dropped.
        if (getCube().getOrganization() instanceof AWCubeOrganization)
            ((AWCubeOrganization)getCube().getOrganization()).setMVOption("NONE");
        m_cubeMVDO = null;
    }

    public UCubeMVDO getUCubeMVDO()
    {
        if (m_cubeMVDO == null)
            m_cubeMVDO = new UCubeMVDO(this);
        return m_cubeMVDO;
    }

    public boolean isMVOn()
    {
        // Any option other than NONE, such as REWRITE or TRANSFORM, counts as on.
        return !getUCubeMVDO().getMVOption().equals("NONE");
    }

    /** Drops what was read from the cube, to be read again. */
    public void reset()
    {
        // Only what was read or derived from the cube is dropped; the viewer state and the sparse
        // flag are kept, while overrides set on the old aggregation wrapper are lost.
        m_dimensionDOs = null;
        m_cubeMVDO = null;
        m_aggregateDO = null;
        m_queryRewrite = null;
    }

    public void init()
    {
        // Clearing the caches first means no wrapper built before the re-init is handed out after
        // it.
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
        // For cube SALES and measure QTY the pattern matches SALES.QTY in an expression such as
        // "SALES"."QTY" * 2 once quotes are stripped, but not SALES.QTY2; the measure itself is
        // skipped by the identity test.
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
        // The cube's specification comes first, then each base measure's; a null specification is
        // read as having no commands.
        List<ConsistentSolveSpecification> specs = new ArrayList<ConsistentSolveSpecification>();
        specs.add(getCube().getConsistentSolveSpecification());
        for (MdmMeasure m : getCube().getMeasures())
            if (m instanceof MdmBaseMeasure)
                specs.add(((MdmBaseMeasure)m).getConsistentSolveSpecification());
        // Unlike the derived-measure check, the bare measure name is matched, not CUBE.MEASURE.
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
        // The look-arounds reject letters, digits, underscore, $ and # on either side, so QTY
        // matches in SUM(QTY) but not in QTY_2 or #QTY; quoting keeps a dot in the name literal.
        return Pattern.compile("(?<![\\w$#])" + Pattern.quote(name) + "(?![\\w$#])", Pattern.CASE_INSENSITIVE);
    }

    /** The calculated measures of the cube. */
    public List<UDerivedMeasureDO> getDerivedMeasureDOs()
    {
        List<UDerivedMeasureDO> list = new ArrayList<UDerivedMeasureDO>();
        for (MdmMeasure measure : getCube().getMeasures())
            if (measure instanceof MdmDerivedMeasure)
                list.add(new UDerivedMeasureDO(getWorkspaceDO(), this, (MdmDerivedMeasure)measure));
        return list;
    }

    /** The cube scripts of the cube. */
    public List<UCubeScriptDO> getCubeScriptDOs()
    {
        List<UCubeScriptDO> list = new ArrayList<UCubeScriptDO>();
        // Fresh wrappers on every call; each reads its steps only when asked.
        for (oracle.olapi.metadata.mdm.MdmCubeScript script : getCube().getCubeScripts())
            list.add(new UCubeScriptDO(getWorkspaceDO(), this, script));
        return list;
    }

    /** True when the cube stores some of its dimensions sparse. */
    public boolean getSparse()
    {
        // Reads the stored cube; isSparse instead holds the viewer's choice for dimensions new to
        // the cube.
        return getCube().getOrganization() instanceof AWCubeOrganization
            && !((AWCubeOrganization)getCube().getOrganization()).getSparseDimensions().isEmpty();
    }

    /** The mapping of the cube. */
    public UCubeMapDO getCubeMapDO()
    {
        return new UCubeMapDO(this);
    }

    /** Reads the cubes and dimensions of a template file into the workspace; returns the objects read. */
    public static List CreateFromFile(WorkspaceDO wdo, String fileName, oracle.olapi.xml.XMLParserCallback callback,
                                      boolean modifyIfExists) throws Exception
    {
        return UCreateFromFile(wdo, fileName, callback, modifyIfExists);
    }

    /**
     * Null until setCubeState; while null, getRecreateChanges reports nothing, and create and
     * update read it in writeState.
     */
    private UCubeState m_cubeState;
    /**
     * writeState clears this after writing so the next getAggregateDO reads the newly written
     * specification.
     */
    private UAggregateDO m_aggregateDO;
    /**
     * A viewer flag only; it is never read from or written to the cube here.
     */
    private boolean m_sparse;
    /**
     * Null means fall back to the stored MV option.
     */
    private Boolean m_queryRewrite;

    /** The viewer whose pages the cube is created or updated from. */
    public void setCubeState(UCubeState cubeState)
    {
        m_cubeState = cubeState;
    }

    /** Whether dimensions new to the cube are stored sparse. */
    public boolean isSparse()
    {
        return m_sparse;
    }

    public void setSparse(boolean sparse)
    {
        m_sparse = sparse;
    }

    /** The aggregation of the cube, made once until reset. */
    public UAggregateDO getAggregateDO()
    {
        // With no cube the specification is null, which isStoredMaintainCount treats as having no
        // commands.
        if (m_aggregateDO == null)
            m_aggregateDO = new UAggregateDO(getWorkspaceDO(), this, getCube() == null ? null
                                             : getCube().getConsistentSolveSpecification());
        return m_aggregateDO;
    }

    /** True when queries may be rewritten to the cube's materialized view (as stored until set). */
    public boolean isQueryRewrite()
    {
        // With a stored option of TRANSFORM and nothing set, this is false; after
        // setQueryRewrite(true) it is true whatever is stored.
        return m_queryRewrite != null ? m_queryRewrite : getUCubeMVDO().getMVOption().equals("REWRITE");
    }

    public void setQueryRewrite(boolean rewrite)
    {
        m_queryRewrite = rewrite;
    }

    public boolean isDefaultMeasureSupported()
    {
        return isSupported("CUBE_DEFAULT_MEASURE");
    }

    private AWCubeOrganization getOrganization()
    {
        // Null for a missing cube or a non-AW organization; create makes the AW organization
        // before writeState reads this.
        return getCube() != null && getCube().getOrganization() instanceof AWCubeOrganization
            ? (AWCubeOrganization)getCube().getOrganization() : null;
    }

    private String getStoredDataType()
    {
        // Lets the stored type be compared with the viewer's type name: a cube with no default
        // type and a viewer showing NUMBER compare equal.
        return getDefaultDataType() == null ? "NUMBER" : getDefaultDataType();
    }

    /**
     * The edits in the viewer that the cube's stored data does not survive, compared with the
     * stored cube. Declared with SQLException for stores that must be asked.
     */
    public List<CubeChange> getRecreateChanges() throws SQLException
    {
        List<CubeChange> changes = new ArrayList<CubeChange>();
        AWCubeOrganization org = getOrganization();
        // With no viewer state or no AW organization nothing is compared, so isEmpty returns true.
        if (m_cubeState == null || org == null)
            return changes;
        List<UDimensionPreSummarizationDO> dims = m_cubeState.getDimensionDOs();
        UAggregationState agg = m_cubeState.getAggregationState();
        // Each enum value names the new state: stored compressed but unchecked in the viewer gives
        // COMPRESSED_OFF.
        if (org.isCompressed() != m_cubeState.isCompressed())
            changes.add(org.isCompressed() ? CubeChange.COMPRESSED_OFF : CubeChange.COMPRESSED_ON);
        MdmHierarchyLevel partition = m_cubeState.isPartitioned() ? m_cubeState.getPartitionedHierarchyLevel().getHierarchyLevel() : null;
        // Levels are compared by identity: stored none and viewer L gives PARTITION_ON, stored L1
        // and viewer L2 gives PARTITION_CHANGE, stored L and viewer none gives PARTITION_OFF.
        if (org.getPartitionLevel() != partition)
            changes.add(partition == null ? CubeChange.PARTITION_OFF
                        : org.getPartitionLevel() == null ? CubeChange.PARTITION_ON : CubeChange.PARTITION_CHANGE);
        // Sets ignore order and repeats, so reordering dimensions alone adds no DIMENSIONALITY
        // change.
        if (!new HashSet<MdmPrimaryDimension>(getCube().getDimensions()).equals(dimensions(dims)))
            changes.add(CubeChange.DIMENSIONALITY);
        boolean sparsity = false, aggregation = false;
        // Only dimensions the cube already has are checked here; added or removed ones are covered
        // by DIMENSIONALITY.
        for (UDimensionPreSummarizationDO d : dims)
            if (getCube().getDimensions().contains(d.getDimension()))
            {
                // The flags accumulate with |=, so each kind is added at most once however many
                // dimensions differ.
                sparsity |= d.isSparse() != org.getSparseDimensions().contains(d.getDimension());
                AggregationCommand stored = d.getAggregationCommand();
                // Objects.equals counts two nulls as equal, so a dimension with no stored command
                // and no viewer level or operator adds nothing.
                aggregation |= !Objects.equals(agg.getOperator(d), d.getOperator())
                    || !Objects.equals(agg.getAggFromLevel(d), UDimensionPreSummarizationDO.LevelOf(stored == null ? null : stored.getMembersCondition()));
            }
        if (sparsity)
            changes.add(CubeChange.DIMENSION_SPARSITY);
        // Plain case-sensitive string comparison of the type names.
        if (!getStoredDataType().equals(m_cubeState.getDefaultDataType()))
            changes.add(CubeChange.DATATYPE);
        if (aggregation)
            changes.add(CubeChange.AGGREGATION);
        // The current value (viewer override, else stored) against the stored one; unchanged
        // unless setMaintainCount was called with a different value.
        if (getAggregateDO().isMaintainCount() != getAggregateDO().isStoredMaintainCount())
            changes.add(CubeChange.AGGREGATION_MAINTAINCOUNT);
        return changes;
    }

    /** True when the viewer's edits change nothing that forces a rebuild. */
    public boolean isEmpty() throws SQLException
    {
        return getRecreateChanges().isEmpty();
    }

    private static Set<MdmPrimaryDimension> dimensions(List<UDimensionPreSummarizationDO> dims)
    {
        Set<MdmPrimaryDimension> set = new HashSet<MdmPrimaryDimension>();
        for (UDimensionPreSummarizationDO d : dims)
            set.add(d.getDimension());
        return set;
    }

    /** Makes the cube in the workspace from the viewer's pages and commits. */
    public void create(Connection connection) throws Exception
    {
        // Reuses an existing cube of the same name in the schema instead of failing.
        MdmCube cube = getSchema().findOrCreateCube(getName());
        setMetadataObject(cube);
        // Must precede writeState, whose organization writes depend on getOrganization finding an
        // AW organization.
        cube.findOrCreateAWCubeOrganization(getSchema().findOrCreateAW(getWorkspaceDO().getName()));
        // create is true so the data type is written even when it matches the stored default.
        writeState(cube, true);
        super.create(connection);
    }

    public void update(Connection connection, DataObject updatedDO) throws Exception
    {
        // On update the data type is rewritten only when it differs from the stored one.
        writeState(getCube(), false);
        super.update(connection, updatedDO);
    }

    /** Writes the dimensions, storage, aggregation, materialized view and default measure. */
    private void writeState(MdmCube cube, boolean create)
    {
        List<UDimensionPreSummarizationDO> dims = m_cubeState.getDimensionDOs();
        Set<MdmPrimaryDimension> keep = dimensions(dims);
        // Dimensions dropped in the viewer first lose their dimensionality maps in every cube map,
        // so no map is left pointing at a removed dimensionality.
        for (MdmDimensionality d : cube.getDimensionality())
            if (!keep.contains(d.getDimension()))
            {
                for (CubeMap map : cube.getCubeMaps())
                    for (CubeDimensionalityMap dimMap : map.getDimensionalityMaps())
                        if (dimMap.getDimensionality() == d)
                            map.removeDimensionalityMap(dimMap);
                cube.removeDimensionality(d);
            }
        List<MdmPrimaryDimension> sparse = new ArrayList<MdmPrimaryDimension>();
        for (UDimensionPreSummarizationDO d : dims)
            if (d.isSparse())
                sparse.add(d.getDimension());
        // Existing dimensionalities are reused; only dimensions new to the cube are added.
        for (UDimensionPreSummarizationDO d : dims)
            cube.findOrCreateDimensionality(d.getDimension());
        String dataType = m_cubeState.getDefaultDataType();
        // When this runs, NUMBER is stored as a null default type and every base measure is given
        // the new type, including any set individually.
        if (create || !getStoredDataType().equals(dataType))
        {
            cube.setDefaultDataType(dataType.equals("NUMBER") ? null : new SQLDataType(dataType));
            for (MdmMeasure m : cube.getMeasures())
                if (m instanceof MdmBaseMeasure)
                    m.setSQLDataType(new SQLDataType(dataType));
        }
        AWCubeOrganization org = getOrganization();
        org.setCompressed(m_cubeState.isCompressed());
        org.setSparseDimensions(sparse);
        org.setPartitionLevel(m_cubeState.isPartitioned() ? m_cubeState.getPartitionedHierarchyLevel().getHierarchyLevel() : null);
        // Zero whenever the aggregation type is NONE.
        org.setPrecomputePercent(getAggregateDO().getPrecomputePercent());
        // Fast refresh is stored only when the materialized view is on.
        org.setFastRefresh(m_cubeState.isMVOn() && m_cubeState.isFastRefresh());
        // Query rewrite falls back to the stored option unless setQueryRewrite was called.
        org.setMVOption(!m_cubeState.isMVOn() ? "NONE" : isQueryRewrite() ? "REWRITE" : "TRANSFORM");
        // Runs after the MV option is set, so script compatibility reflects the new option; the
        // whole specification is replaced and unselected dimensions get no command.
        cube.setConsistentSolveSpecification(new ConsistentSolveSpecification(UAggregateDO.GetConsistentSolveCommands(
            getMetadataProvider(), dims, getUCubeMVDO().isCubeScriptCompatible())));
        String measure = m_cubeState.getDefaultMeasureName();
        // A null name clears the default measure; otherwise a derived or base measure of that name
        // is found or made.
        cube.setDefaultMeasure(measure == null ? null : m_cubeState.isDefaultMeasureDerived()
                               ? cube.findOrCreateDerivedMeasure(measure) : cube.findOrCreateBaseMeasure(measure));
        // Cleared only now, because building the commands above still reads the maintain-count
        // override held by the old wrapper.
        m_aggregateDO = null;
    }
}
