package oracle.olap.awm.dataobject.olapi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.SampleWorkspace;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olap.awm.util.OracleSQLDataType;
import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmLevelHierarchy;
import oracle.olapi.syntax.AggregationCommand;
import oracle.olapi.syntax.ConsistentSolveCommand;
import oracle.olapi.syntax.ConsistentSolveSpecification;
import oracle.olapi.syntax.FunctionArgument;
import oracle.olapi.syntax.SQLDataType;
import oracle.olapi.syntax.SyntaxObject;
import oracle.olapi.syntax.TextExpression;

/** The measure and level jobs through the data objects, on the sample workspace of the stand-in. */
class UModelDOTest
{
    static WorkspaceDO s_ws;

    @BeforeAll
    static void connect() throws Exception
    {
        s_ws = SampleWorkspace.open("MODELTEST");
    }

    /** Reads what was committed, as a restart does. */
    static void reload()
    {
        s_ws.getDatabaseDO().rollbackOLAPI();
    }

    static UCubeDO cube()
    {
        return s_ws.getCubeDOs().get(0);
    }

    static UMeasureDO measure(String name)
    {
        for (UMeasureDO m : cube().getMeasureDOs())
            if (m.getName().equals(name))
                return m;
        return null;
    }

    static UDimensionDO dimension(String name)
    {
        for (UDimensionDO d : s_ws.getDimensionDOs())
            if (d.getName().equals(name))
                return d;
        return null;
    }

    /** Fills the general page from the data object and writes it back, as the viewer's apply does. */
    static void apply(UModelDO dataObject, int mode)
    {
        UModelPropertyViewer viewer = UModelPropertyViewer.CreateGeneralViewer(mode, "test");
        viewer.initialise(dataObject);
        viewer.getGeneralPanel().populateDataObject(dataObject);
    }

    static String names(List<? extends UModelDO> list)
    {
        StringBuilder b = new StringBuilder();
        for (UModelDO m : list)
            b.append(m.getName()).append(' ');
        return b.toString().trim();
    }

    @Test
    void sampleWorkspaceHasDimensionsWithLevelsAndCubeWithMeasures()
    {
        assertTrue(names(dimension("TIME").getLevelDOs()).matches("YEAR (QUARTER )?MONTH"));
        assertEquals("SALES_CUBE", cube().getName());
        assertTrue(names(cube().getMeasureDOs()).startsWith("SALES QUANTITY"));
        assertEquals(dimension("TIME"), cube().getDimensionDOs().get(0));
    }

    @Test
    void createMeasure() throws Exception
    {
        UMeasureDO m = new UMeasureDO(s_ws, cube(), null);
        m.setName("UNITS");
        m.setLongDescription("Units sold");
        m.setDataType("VARCHAR2");
        m.setDataTypeSize("20");
        apply(m, PropertyViewer.MODE_CREATE);
        m.create();
        reload();
        UMeasureDO stored = measure("UNITS");
        assertEquals("VARCHAR2(20)", stored.getMeasure().getSQLDataType().getSQLText());
        assertEquals("Units sold", stored.getLongDescription());
    }

    @Test
    void editMeasureDataType() throws Exception
    {
        UMeasureDO m = measure("SALES");
        m.setDataType("NUMBER");
        m.setDataTypeSize("12");
        m.setDataTypeScale("2");
        apply(m, PropertyViewer.MODE_EDIT);
        m.update();
        reload();
        assertEquals("NUMBER(12,2)", measure("SALES").getMeasure().getSQLDataType().getSQLText());
        assertFalse(measure("SALES").isOverrideCubeAggregation());
    }

    @Test
    void deleteMeasureUnlessInUse() throws Exception
    {
        UCubeDO cube = cube();
        cube.getCube().findOrCreateDerivedMeasure("MARGIN")
            .setMeasureExpression(new TextExpression("SALES_CUBE.SALES - \"SALES_CUBE\".\"COST\""));
        assertTrue(measure("COST").isMeasureReferencedInDerivedMeasure());
        assertFalse(measure("QUANTITY").isMeasureReferencedInDerivedMeasure());
        ConsistentSolveCommand[] commands = cube.getCube().getConsistentSolveSpecification().getCommands();
        AggregationCommand sum = (AggregationCommand)commands[0];
        commands[0] = new AggregationCommand("WSUM", new FunctionArgument[] {new FunctionArgument(new TextExpression("QUANTITY"))},
                                             null, sum.getPrimaryDimension(), sum.getHierarchies(), false, false, false, false, null);
        cube.getCube().setConsistentSolveSpecification(new ConsistentSolveSpecification(Arrays.asList(commands)));
        assertTrue(measure("QUANTITY").isReferencedInConsistentSolve());
        reload();
        assertFalse(measure("QUANTITY").isReferencedInConsistentSolve());
        measure("QUANTITY").delete();
        reload();
        assertNull(measure("QUANTITY"));
    }

    @Test
    void measureWithoutNameOrWithTakenNameIsRefused()
    {
        UModelPropertyViewer viewer = UModelPropertyViewer.CreateGeneralViewer(PropertyViewer.MODE_CREATE, "test");
        UMeasureDO m = new UMeasureDO(s_ws, cube(), null);
        viewer.initialise(m);
        assertNotNull(viewer.getGeneralPanel().validateFields(m));
        m.setName("sales");
        viewer.initialise(m);
        assertTrue(viewer.getGeneralPanel().validateFields(m).getMessage().contains("sales"));
    }

    @Test
    void createLevel() throws Exception
    {
        ULevelDO level = new ULevelDO(s_ws, dimension("PRODUCT"), null);
        level.setName("BRAND");
        level.create();
        reload();
        assertTrue(names(dimension("PRODUCT").getLevelDOs()).endsWith("BRAND"));
        assertFalse(dimension("PRODUCT").getLevelDOs().get(dimension("PRODUCT").getLevelDOs().size() - 1).isReferencedInHierarchy());
    }

    @Test
    void deleteLevelUsedInHierarchy() throws Exception
    {
        ULevelDO quarter = dimension("TIME").getLevelDOs().get(1);
        assertTrue(quarter.isReferencedInHierarchy());
        quarter.delete();
        reload();
        assertEquals("YEAR MONTH", names(dimension("TIME").getLevelDOs()));
        StringBuilder b = new StringBuilder();
        for (MdmHierarchyLevel hl : ((MdmLevelHierarchy)dimension("TIME").getDimension().getHierarchies().get(0)).getHierarchyLevels())
            b.append(hl.getDimensionLevel().getName()).append(' ');
        assertEquals("YEAR MONTH ", b.toString());
    }

    @Test
    void dataTypeAndSolveRoundTrip()
    {
        assertEquals("VARCHAR2(30)", new OracleSQLDataType("varchar2(30 byte)").toString());
        String css = cube().getCube().getConsistentSolveSpecification().toSyntax();
        assertEquals(css, SyntaxObject.fromSyntax(css, s_ws.getMetadataProvider()).toSyntax());
    }

    @Test
    void rollbackDropsUncommittedChangesAndKeepsIdentity()
    {
        MdmBaseMeasure cost = (MdmBaseMeasure)measure("COST").getMeasure();
        cost.setSQLDataType(new SQLDataType("BINARY_DOUBLE"));
        cube().getCube().findOrCreateBaseMeasure("SCRATCH");
        reload();
        assertSame(cost, measure("COST").getMeasure());
        assertEquals("NUMBER", cost.getSQLDataType().getSQLText());
        assertNull(measure("SCRATCH"));
        assertTrue(measure("COST").equals(cost) && measure("COST").equals(measure("COST")));
    }
}
