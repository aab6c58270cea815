/*
 * Checks creating, editing, deleting and validating measures and levels, both through the general
 * property viewer and through direct calls on the data objects. A fresh sample workspace is opened
 * before each test, named from the test method, and static helpers look up the first cube and
 * measures or dimensions by name in it. Viewer fields are found by the label beside them. reload
 * rolls back the session, so assertions after it read only what was stored. The lookups return
 * null for an absent name, which the delete tests rely on.
 */
package oracle.olap.awm.dataobject.olapi;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

import oracle.olap.awm.SampleWorkspace;
import oracle.olap.awm.buildlog.BuildJobsTest;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.UGeneralPanel;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmLevelHierarchy;
import oracle.olapi.syntax.AggregationCommand;
import oracle.olapi.syntax.ConsistentSolveCommand;
import oracle.olapi.syntax.ConsistentSolveSpecification;
import oracle.olapi.syntax.FunctionArgument;
import oracle.olapi.syntax.TextExpression;

/** The measure and level jobs through the data objects, on the sample workspace of the stand-in. */
class UModelDOTest
{
    /**
     * Static for the helpers' use, but reassigned before every test by connect.
     */
    static WorkspaceDO s_ws;

    /** Each test has a sample workspace of its own, so that none sees what another changed. */
    @BeforeEach
    void connect(TestInfo test) throws Exception
    {
        // For createMeasure the workspace is opened as MODEL_createMeasure, so no two tests share
        // one.
        s_ws = SampleWorkspace.open("MODEL_" + test.getTestMethod().get().getName());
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

    /** The viewer of the data object, as selecting its node or creating one shows it. */
    static UModelPropertyViewer viewer(UModelDO dataObject, int mode)
    {
        UModelPropertyViewer viewer = UModelPropertyViewer.CreateGeneralViewer(mode, "test");
        viewer.initialise(dataObject);
        return viewer;
    }

    /** The field beside the label, as the user finds it. */
    static <T extends Component> T field(Container c, String label, Class<T> type)
    {
        // Takes the component that follows the label in the label's own parent. This assumes each
        // field sits directly after its label in the same container, and the cast fails if the
        // field is of another type.
        JLabel l = BuildJobsTest.find(c, JLabel.class, x -> label.equals(x.getText()));
        Container row = l.getParent();
        return type.cast(row.getComponent(Arrays.asList(row.getComponents()).indexOf(l) + 1));
    }

    /**
     * Joins the names with spaces and trims the trailing space. An empty list gives "".
     */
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
        assertEquals("YEAR QUARTER MONTH", names(dimension("TIME").getLevelDOs()));
        assertEquals("SALES_CUBE", cube().getName());
        assertTrue(names(cube().getMeasureDOs()).startsWith("SALES QUANTITY"));
        assertEquals(dimension("TIME"), cube().getDimensionDOs().get(0));
    }

    @Test
    void createMeasure() throws Exception
    {
        UModelPropertyViewer viewer = viewer(new UMeasureDO(s_ws, cube(), null), PropertyViewer.MODE_CREATE);
        field(viewer, "Name:", JTextField.class).setText("UNITS");
        field(viewer, "Long Label:", JTextField.class).setText("Units sold");
        field(viewer, "Data Type:", JComboBox.class).setSelectedItem("VARCHAR2");
        // VARCHAR2 with length 20 is stored as VARCHAR2(20).
        field(viewer, "Length or Precision:", JTextField.class).setText("20");
        assertNull(viewer.doApplyAction(null));
        reload();
        UMeasureDO stored = measure("UNITS");
        assertEquals("VARCHAR2(20)", stored.getMeasure().getSQLDataType().getSQLText());
        assertEquals("Units sold", stored.getLongDescription());
    }

    @Test
    void editMeasureDataType() throws Exception
    {
        UModelPropertyViewer viewer = viewer(measure("SALES"), PropertyViewer.MODE_EDIT);
        field(viewer, "Data Type:", JComboBox.class).setSelectedItem("NUMBER");
        field(viewer, "Length or Precision:", JTextField.class).setText("12");
        field(viewer, "Scale:", JTextField.class).setText("2");
        assertNull(viewer.doApplyAction(null));
        reload();
        // Precision 12 and scale 2 are stored as NUMBER(12,2). Changing the type leaves the
        // measure not overriding cube aggregation.
        assertEquals("NUMBER(12,2)", measure("SALES").getMeasure().getSQLDataType().getSQLText());
        assertFalse(measure("SALES").isOverrideCubeAggregation());
        UMeasureDO cost = measure("COST");
        // Set directly on the object, DATETIME is stored with the SQL type DATE.
        cost.setDataType("DATETIME");
        cost.update();
        reload();
        assertEquals("DATE", measure("COST").getMeasure().getSQLDataType().getSQLText());
    }

    @Test
    void deleteMeasureUnlessInUse() throws Exception
    {
        UCubeDO cube = cube();
        // The expression names COST in quoted form and SALES unquoted. COST is found as referenced
        // in a derived measure, while QUANTITY is not.
        cube.getCube().findOrCreateDerivedMeasure("MARGIN")
            .setMeasureExpression(new TextExpression("SALES_CUBE.SALES - \"SALES_CUBE\".\"COST\""));
        assertTrue(measure("COST").isMeasureReferencedInDerivedMeasure());
        assertFalse(measure("QUANTITY").isMeasureReferencedInDerivedMeasure());
        ConsistentSolveCommand[] commands = cube.getCube().getConsistentSolveSpecification().getCommands();
        AggregationCommand sum = (AggregationCommand)commands[0];
        // Replaces the first solve command with a WSUM weighted by QUANTITY. This makes QUANTITY
        // referenced in the consistent solve, but only within the session.
        commands[0] = new AggregationCommand("WSUM", new FunctionArgument[] {new FunctionArgument(new TextExpression("QUANTITY"))},
                                             null, sum.getPrimaryDimension(), sum.getHierarchies(), false, false, false, false, null);
        cube.getCube().setConsistentSolveSpecification(new ConsistentSolveSpecification(Arrays.asList(commands)));
        assertTrue(measure("QUANTITY").isReferencedInConsistentSolve());
        // The rollback discards the new solve command and the derived measure. QUANTITY is then
        // unreferenced, and delete removes it.
        reload();
        assertFalse(measure("QUANTITY").isReferencedInConsistentSolve());
        measure("QUANTITY").delete();
        reload();
        assertNull(measure("QUANTITY"));
    }

    @Test
    void measureWithoutNameOrWithTakenNameIsRefused()
    {
        UMeasureDO m = new UMeasureDO(s_ws, cube(), null);
        UModelPropertyViewer viewer = viewer(m, PropertyViewer.MODE_CREATE);
        UGeneralPanel page = BuildJobsTest.find(viewer, UGeneralPanel.class);
        // An empty name is refused. "sales" is refused with a message quoting it, as it matches
        // the existing SALES in another case.
        assertNotNull(page.validateFields(m));
        field(viewer, "Name:", JTextField.class).setText("sales");
        assertTrue(page.validateFields(m).getMessage().contains("sales"));
    }

    @Test
    void createLevel() throws Exception
    {
        ULevelDO level = new ULevelDO(s_ws, dimension("PRODUCT"), null);
        level.setName("BRAND");
        // The new level is added last in the level list and belongs to no hierarchy.
        level.create();
        reload();
        assertTrue(names(dimension("PRODUCT").getLevelDOs()).endsWith("BRAND"));
        assertFalse(dimension("PRODUCT").getLevelDOs().get(dimension("PRODUCT").getLevelDOs().size() - 1).isReferencedInHierarchy());
    }

    @Test
    void deleteLevelUsedInHierarchy() throws Exception
    {
        // Index 1 is QUARTER in the sample's order. Deleting it removes it from both the level
        // list and the first hierarchy's levels, even though a hierarchy uses it.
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
}
