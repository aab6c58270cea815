/*
 * Drives the cube property viewer against a sample workspace that is opened once for the class,
 * then reads the stored cube back to check what was saved. Each test builds a viewer through
 * viewer(), which initialises it on the event thread. click and apply also run on the event
 * thread, and apply hands back the message doApplyAction returns, where null means the apply went
 * through. stored() rolls back the OLAP API session before looking the cube up by name, so the
 * checks see stored metadata rather than pending edits. Any dialog the viewer raises is answered
 * through NavigatorTest.answer, which has to be armed before the action that opens it.
 */
package oracle.olap.awm.navigator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.SampleWorkspace;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.cube.UCubePropertyViewer;
import oracle.olap.awm.dataobject.olapi.CubeChange;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.dataobject.olapi.UMeasureDO;
import oracle.olapi.metadata.deployment.AWCubeOrganization;

/** Cube create and edit, through the cube viewer on the stand-in's sample workspace. */
class CubeViewerTest
{
    /**
     * Shared by every test in the class and set only once, so a change one test stores in
     * SALES_CUBE is still there for the tests that run after it.
     */
    static WorkspaceDO s_ws;

    @BeforeAll
    static void connect() throws Exception
    {
        s_ws = SampleWorkspace.open("CUBETEST");
    }

    /** The cube as stored, read again as after a restart. */
    static UCubeDO stored(String name)
    {
        // Rolling back the OLAP API session first makes the lookup see what was stored. The result
        // is null when no cube has the name.
        s_ws.getDatabaseDO().rollbackOLAPI();
        return s_ws.getCubeDOs().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    static UCubePropertyViewer viewer(int mode, UCubeDO cube) throws Exception
    {
        // The viewer is built on the calling thread, but initialise runs on the event thread, and
        // invokeAndWait blocks until it has returned.
        UCubePropertyViewer viewer = new UCubePropertyViewer(mode);
        SwingUtilities.invokeAndWait(() -> viewer.initialise(cube));
        return viewer;
    }

    static void click(UCubePropertyViewer viewer, String text) throws Exception
    {
        // Clicks the first button anywhere in the viewer whose text equals the given text exactly.
        // If no button matches, the NullPointerException is thrown inside invokeAndWait and comes
        // back as an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> NavigatorTest.find(viewer, AbstractButton.class, text).doClick());
    }

    static String apply(UCubePropertyViewer viewer) throws Exception
    {
        // A one-element array lets the lambda hand back the message, because a lambda cannot
        // assign a local variable.
        String[] result = new String[1];
        // doApplyAction is given a null argument. The tests treat a null result as a successful
        // apply and a non-null result as a refused one.
        SwingUtilities.invokeAndWait(() -> result[0] = viewer.doApplyAction(null));
        return result[0];
    }

    @Test
    void newCubeOverSampleDimensionsWithMeasureIsStored() throws Exception
    {
        // A fresh cube object with no name and no dimensions, to be filled in through the
        // create-mode viewer.
        UCubeDO cube = new UCubeDO(s_ws, null);
        UCubePropertyViewer viewer = viewer(PropertyViewer.MODE_CREATE, cube);
        SwingUtilities.invokeAndWait(() -> {
            // The first text field found in the viewer is taken to be the name field.
            NavigatorTest.find(viewer, JTextField.class, null).setText("UNITS_CUBE");
            JList<?> available = NavigatorTest.find(viewer, JList.class, null);
            // Selects every entry of the first list in the viewer, so that '>' moves all of them
            // across.
            available.setSelectionInterval(0, available.getModel().getSize() - 1);
        });
        click(viewer, ">");
        assertNull(apply(viewer));
        // The measure is added to the stored cube directly, not through the viewer, and only after
        // the apply has stored the cube.
        UMeasureDO units = new UMeasureDO(s_ws, stored("UNITS_CUBE"), null);
        units.setName("UNITS");
        units.create();
        UCubeDO created = stored("UNITS_CUBE");
        // The dimension order is part of the check: TIME has to come before PRODUCT.
        assertEquals("[TIME, PRODUCT]", created.getDimensionDOs().toString());
        assertEquals("UNITS", created.getMeasureDOs().get(0).getName());
        AWCubeOrganization org = (AWCubeOrganization)created.getCube().getOrganization();
        // The organisation a new cube is expected to get: compressed, a precompute percent of 35,
        // and two sparse dimensions.
        assertTrue(org.isCompressed() && org.getPrecomputePercent() == 35 && org.getSparseDimensions().size() == 2);
    }

    @Test
    void operatorAndAggregateFromLevelAreSaved() throws Exception
    {
        UCubePropertyViewer viewer = viewer(PropertyViewer.MODE_EDIT, stored("SALES_CUBE"));
        JTable table = NavigatorTest.find(viewer.getUAggregatePanel().getUAggregateRulesPanel().getUDimensionModelOperatorGridPane(), JTable.class, null);
        // Each pair is a column index and the item to pick in row 0. Column 1 gets MAX, which is
        // later read back as the operator, and column 2 gets QUARTER, which is read back as the
        // aggregate-from level.
        for (String[] edit : new String[][] {{"1", "MAX"}, {"2", "QUARTER"}})
            SwingUtilities.invokeAndWait(() -> {
                // editCellAt starts the cell's editor, and the combo box it installs then takes
                // the selection.
                table.editCellAt(0, Integer.parseInt(edit[0]));
                ((JComboBox<?>)table.getEditorComponent()).setSelectedItem(edit[1]);
            });
        assertTrue(viewer.isDirty());
        // The Yes answer is armed before apply, so its polling thread is already running when the
        // confirmation dialog shows.
        NavigatorTest.answer(UIManager.getString("OptionPane.yesButtonText"));
        assertNull(apply(viewer));
        // Read again from storage, the first dimension's pre-summarization has to carry both
        // edits.
        UDimensionPreSummarizationDO time = stored("SALES_CUBE").getDimensionDOs().get(0);
        assertEquals("MAX", time.getOperator());
        assertEquals("QUARTER", time.getAggFromLevel());
    }

    @Test
    void openingTheAggregateFromLevelPickerAgainChangesNothing() throws Exception
    {
        UCubePropertyViewer viewer = viewer(PropertyViewer.MODE_EDIT, stored("SALES_CUBE"));
        JTable table = NavigatorTest.find(viewer.getUAggregatePanel().getUAggregateRulesPanel().getUDimensionModelOperatorGridPane(), JTable.class, null);
        // Two open-and-cancel rounds, because opening the picker a second time must not mark the
        // viewer dirty either.
        for (int open = 0; open < 2; open++)
            SwingUtilities.invokeAndWait(() -> {
                table.editCellAt(0, 2);
                // Cancelling keeps the cell's value, so any dirty flag could only come from
                // opening the editor.
                table.getCellEditor().cancelCellEditing();
            });
        assertFalse(viewer.isDirty());
    }

    @Test
    void compressionOffAsksAndNoKeepsTheCube() throws Exception
    {
        UCubePropertyViewer viewer = viewer(PropertyViewer.MODE_EDIT, stored("SALES_CUBE"));
        // Turning compression off on the stored cube asks for confirmation. Answering No has to
        // make apply return a message and leave the cube compressed.
        click(viewer, "Use compression");
        NavigatorTest.answer(UIManager.getString("OptionPane.noButtonText"));
        assertNotNull(apply(viewer));
        assertTrue(((AWCubeOrganization)stored("SALES_CUBE").getCube().getOrganization()).isCompressed());
    }

    @Test
    void recreateChangesComparePagesWithStoredCube() throws Exception
    {
        UCubeDO cube = stored("SALES_CUBE");
        UCubePropertyViewer viewer = viewer(PropertyViewer.MODE_EDIT, cube);
        // The sample cube has to be empty before its recreate changes are checked.
        assertTrue(cube.isEmpty());
        // Each click flips the current state of a checkbox: compression goes off, the box labelled
        // PRODUCT toggles, and the maintain-count option toggles.
        for (String check : new String[] {"Use compression", "PRODUCT", "Maintain a count of the members of each summary"})
            click(viewer, check);
        SwingUtilities.invokeAndWait(() -> {
            // getPanels is indexed by page. The combo on page 3 is set to DECIMAL and the one on
            // page 2 to its second entry, which the list below expects as DATATYPE and
            // PARTITION_CHANGE.
            NavigatorTest.find((Container)viewer.getPanels().get(3), JComboBox.class, null).setSelectedItem("DECIMAL");
            NavigatorTest.find((Container)viewer.getPanels().get(2), JComboBox.class, null).setSelectedIndex(1);
            // populateDataObject copies the aggregate page into the cube. getRecreateChanges is
            // then compared as an ordered list, so the order of the changes is checked too.
            viewer.getUAggregatePanel().populateDataObject(cube);
        });
        assertEquals(Arrays.asList(CubeChange.COMPRESSED_OFF, CubeChange.PARTITION_CHANGE, CubeChange.DIMENSION_SPARSITY,
                                   CubeChange.DATATYPE, CubeChange.AGGREGATION_MAINTAINCOUNT), cube.getRecreateChanges());
        // Clicking this turns partitioning off. After that, PRODUCT is dropped from the selected
        // dimensions and the tab is switched, and only then are the changes read again.
        click(viewer, "Partition the cube, one partition per member of a level");
        SwingUtilities.invokeAndWait(() -> {
            viewer.getDimensionSelectPanel().getSelectedListModel().removeElementAt(1);
            viewer.getTab().setSelectedIndex(1);
        });
        List<CubeChange> changes = cube.getRecreateChanges();
        assertTrue(changes.contains(CubeChange.PARTITION_OFF) && changes.contains(CubeChange.DIMENSIONALITY));
        // With PRODUCT gone, its sparsity change must no longer be in the list.
        assertFalse(changes.contains(CubeChange.DIMENSION_SPARSITY));
    }

    @Test
    void cubeWithoutNameOrDimensionsStaysOnGeneralPage() throws Exception
    {
        UCubePropertyViewer viewer = viewer(PropertyViewer.MODE_CREATE, new UCubeDO(s_ws, null));
        // Neither an empty name nor a name with no dimensions may leave the first page.
        for (String name : new String[] {"", "NEW_CUBE"})
        {
            // The answer has to be armed again in every round, because its thread stops after a
            // single click.
            NavigatorTest.answer(UIManager.getString("OptionPane.okButtonText"));
            SwingUtilities.invokeAndWait(() -> {
                NavigatorTest.find(viewer, JTextField.class, null).setText(name);
                viewer.getTab().setSelectedIndex(1);
            });
            // Index 0 means the viewer refused the tab change.
            assertEquals(0, viewer.getSelectedIndex());
        }
    }
}
