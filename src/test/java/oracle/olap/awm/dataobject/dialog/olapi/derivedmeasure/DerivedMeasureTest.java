/*
 * Tests calculated measures of the sample cube made through their property viewer. It covers
 * expression and program kinds, editing and validation, a program panel used on its own, a measure
 * whose program is gone, templates copied to another cube, and computed data after maintenance.
 * The workspace is opened once for the class, and measures made through the create helper go on
 * its first cube. Because the workspace is shared, measures made in one test stay visible to the
 * tests that run after it. The create helper drives the viewer's pages on the event thread and
 * applies them. Results are read back from the cube's measure list, from the workspace's DML
 * descriptions or from the data after a build.
 */
package oracle.olap.awm.dataobject.dialog.olapi.derivedmeasure;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.codeeditor.CodeEditor;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.SampleWorkspace;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.aw.program.DMLProgramDeleteMenuPlugin;
import oracle.olap.awm.dataobject.dialog.olapi.UBiBeanUtil;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDerivedMeasureDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.dataobject.olapi.UXMLParserCallback;
import oracle.olap.awm.navigator.node.olapi.UModelNode;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olap.awm.ui.RestrictedTextField;
import oracle.olap.awm.wizard.awbuild.MaintainTest;

/** Calculated measures created and edited through their viewer, on the stand-in's sample workspace. */
@Timeout(120)
class DerivedMeasureTest
{
    /**
     * One temporary directory for the whole class, since the field is static.
     */
    @TempDir
    static File s_dir;
    static WorkspaceDO s_ws;

    @BeforeAll
    static void connect() throws Exception
    {
        s_ws = SampleWorkspace.open("CALCTEST");
    }

    static UCubeDO cube()
    {
        // The create helper adds every measure to this first cube.
        return s_ws.getCubeDOs().get(0);
    }

    static UDerivedMeasureDO find(String name)
    {
        // Matches the name exactly and returns null when no measure of the cube has it.
        for (UDerivedMeasureDO dm : cube().getDerivedMeasureDOs())
            if (dm.getName().equals(name))
                return dm;
        return null;
    }

    /** Fills a create viewer's pages, then applies it; returns the page for further checks. */
    static void create(String name, boolean program, String text, String body, String type) throws Exception
    {
        UDerivedMeasureDO dm = new UDerivedMeasureDO(s_ws, cube(), null);
        UDerivedMeasurePropertyViewer viewer = new UDerivedMeasurePropertyViewer(PropertyViewer.MODE_CREATE);
        // The second panel of the viewer is the page with the expression and program choices.
        UDerivedMeasurePropertyViewer.CalcPage page = (UDerivedMeasurePropertyViewer.CalcPage)viewer.getPanels().get(1);
        String[] error = new String[1];
        // On the event thread the helper sets the name on the first page, clicks the kind button,
        // enters the program name for program measures, and fills in the editor text and data
        // type; for example, create("MARGIN", true, "MARGIN_PRG", body, "NUMBER") puts MARGIN in
        // the name field, MARGIN_PRG in the program name field and body in the program's editor.
        SwingUtilities.invokeAndWait(() -> {
            viewer.initialise(dm);
            field((Container)viewer.getPanels().get(0), JTextField.class).setText(name);
            (program ? page.m_programButton : page.m_expressionButton).doClick();
            if (program)
                field(page.m_program, RestrictedTextField.class).setText(text);
            field(program ? page.m_program : page.m_expression, CodeEditor.class).setText(program ? body : text);
            field(program ? page.m_program : page.m_expression, JComboBox.class).setSelectedItem(type);
            // A null result from the apply counts as success; anything else fails the assertion
            // below.
            error[0] = viewer.doApplyAction(null);
        });
        assertNull(error[0]);
    }

    /** The first component of the class inside the container. */
    static <T> T field(Container c, Class<T> type)
    {
        // Depth-first in component order, returning the first component of the type or null.
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                return type.cast(child);
            T found = child instanceof Container ? field((Container)child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void expressionAndProgramMeasuresAreCreatedAndReadBack() throws Exception
    {
        create("SALES_X2", false, "SALES_CUBE.SALES * 2", null, "NUMBER");
        create("MARGIN", true, "MARGIN_PRG", "return SALES_CUBE.SALES - SALES_CUBE.COST\nEND", "NUMBER");
        // The measures are looked up after the OLAPI rollback, so the checks see what remained
        // after it.
        s_ws.getDatabaseDO().rollbackOLAPI();
        UDerivedMeasureDO expr = find("SALES_X2"), prog = find("MARGIN");
        expr.getExpressionType();
        prog.getExpressionType();
        assertEquals(UDerivedMeasurePropertyViewer.TYPE_EXPRESSION, expr.getType());
        // An expression measure has an empty DML expression list, while the program measure lists
        // its program's name.
        assertEquals("[]", expr.getOLAPDMLExpr().toString());
        assertFalse(expr.isProgramCalc());
        assertEquals(UDerivedMeasurePropertyViewer.TYPE_PROGRAM, prog.getType());
        assertEquals("MARGIN_PRG", prog.getProgramName());
        assertEquals("[MARGIN_PRG]", prog.getOLAPDMLExpr().toString());
        // the program's body ended in END: defined once, no second END after it
        assertTrue(DatabaseUtils.ExecuteSPL(s_ws.getConnection(), "fulldsc SALES_AW!MARGIN_PRG").endsWith("COST\nEND"));
        // deleting the measure offers its program first
        assertTrue(new DMLProgramDeleteMenuPlugin().getDerivedMeasureConfirmationText(s_ws.getConnection(),
            s_ws.getQualifiedName(), "MARGIN_PRG", s_ws, s_ws.getCubeDOs(), "MARGIN").startsWith("MARGIN_PRG\n"));
    }

    @Test
    void editShowsTheExpressionAndItsTypeAndABlankOneIsRefused() throws Exception
    {
        create("SALES_TEXT", false, "'High'", null, "VARCHAR2");
        create("SALES_X3", false, "SALES_CUBE.SALES * 3", null, "NUMBER");
        create("SALES_X3_PLUS", false, "SALES_CUBE.SALES_X3 + 1", null, "NUMBER");
        // SALES_X3_PLUS uses SALES_X3, so only the latter counts as referenced by another
        // calculated measure.
        assertTrue(find("SALES_X3").isMeasureReferencedInDerivedMeasure());
        assertFalse(find("SALES_X3_PLUS").isMeasureReferencedInDerivedMeasure());
        UDerivedMeasurePropertyViewer viewer = new UDerivedMeasurePropertyViewer(PropertyViewer.MODE_EDIT);
        UDerivedMeasurePropertyViewer.CalcPage page = (UDerivedMeasurePropertyViewer.CalcPage)viewer.getPanels().get(1);
        UDerivedMeasureDO dm = find("SALES_TEXT");
        SwingUtilities.invokeAndWait(() -> viewer.initialise(dm));
        assertEquals("'High'", page.m_expression.getDMLExpression());
        assertEquals("VARCHAR2", page.m_expression.getDataType());
        // A blank expression must make validation return an error message.
        field(page.m_expression, CodeEditor.class).setText("  ");
        assertNotNull(page.validateFields(dm));
    }

    /** Collects the text of the next message dialog and presses its OK button. */
    static StringBuilder answer()
    {
        StringBuilder text = new StringBuilder();
        new Thread(() -> {
            for (int i = 0; i < 400; i++)
            {
                for (java.awt.Window w : java.awt.Window.getWindows())
                {
                    // Any showing window with an option pane counts, even one opened before the
                    // call, because no snapshot of open windows is taken.
                    javax.swing.JOptionPane pane = w.isShowing() ? field((Container)w, javax.swing.JOptionPane.class) : null;
                    if (pane != null)
                    {
                        // A text-area message is read as its text; any other message is appended
                        // as an object.
                        text.append(pane.getMessage() instanceof javax.swing.JTextArea
                            ? ((javax.swing.JTextArea)pane.getMessage()).getText() : pane.getMessage());
                        // Presses the first JButton of the pane on the event thread, then stops
                        // polling after this one dialog.
                        SwingUtilities.invokeLater(() -> field(pane, javax.swing.JButton.class).doClick());
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
        return text;
    }

    @Test
    void programPanelAloneCreatesTheProgramAndIsReusedForANewOne() throws Exception
    {
        // as the panel's own start does: a Database, a program name, create mode
        oracle.olap.app.db.Database db = new oracle.olap.awm.util.jdbc.DatabaseImpl();
        db.setConnection(s_ws.getConnection());
        ProgramCalcPanel panel = new ProgramCalcPanel(null);
        boolean[] created = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            panel.init(db, null, s_ws.getOwner(), s_ws.getName(), "SOLO_PRG", "NUMBER", false);
            field(panel, CodeEditor.class).setText("return 1");
            created[0] = panel.create();
            // The second init passes no program name or type; the asserts below expect this to
            // leave the name field and the type list enabled for a new program.
            panel.init(db, null, s_ws.getOwner(), s_ws.getName(), null, null, false);
        });
        assertTrue(created[0]);
        assertTrue(UModelDO.IsExistsInAW(s_ws.getConnection(), s_ws.getQualifiedName(), "SOLO_PRG"));
        assertTrue(field(panel, RestrictedTextField.class).isEnabled());
        assertTrue(field(panel, JComboBox.class).isEnabled());
    }

    @Test
    void aProgramMeasureWhoseProgramIsGoneShowsTheErrorOnOpenAndOnCompile() throws Exception
    {
        create("LOST", true, "LOST_PRG", "return SALES_CUBE.SALES", "NUMBER");
        // The measure is kept, but its program is deleted and the change committed, so the viewer
        // must report the missing program.
        DatabaseUtils.ExecuteSPL(s_ws.getConnection(), "delete " + s_ws.getQualifiedName() + "!LOST_PRG\nupdate\ncommit");
        UDerivedMeasurePropertyViewer viewer = new UDerivedMeasurePropertyViewer(PropertyViewer.MODE_EDIT);
        UDerivedMeasurePropertyViewer.CalcPage page = (UDerivedMeasurePropertyViewer.CalcPage)viewer.getPanels().get(1);
        // Each poller is started before the action it answers: first opening the viewer, then
        // pressing the button below.
        StringBuilder opened = answer();
        SwingUtilities.invokeAndWait(() -> viewer.initialise(find("LOST")));
        assertTrue(opened.toString().startsWith("ORA-34492"), opened.toString());
        StringBuilder compiled = answer();
        // Presses the first button of the first button bar in the program page.
        SwingUtilities.invokeAndWait(() -> field(field(page.m_program, oracle.bali.ewt.button.ButtonBar.class), javax.swing.JButton.class).doClick());
        assertTrue(compiled.toString().startsWith("ORA-34492"), compiled.toString());
    }

    @Test
    void templateOfAProgramMeasureIsCreatedUnderAnotherCube() throws Exception
    {
        create("PROFIT", true, "PROFIT_PRG", "return SALES_CUBE.SALES - SALES_CUBE.COST", "NUMBER");
        File template = new File(s_dir, "PROFIT.xml");
        // The template is written before the cube copy is made, so the program body in it still
        // names SALES_CUBE.
        Files.writeString(template.toPath(), UModelNode.ToXML(find("PROFIT"), false, "NONE_MAPPED_QUALIFIED", null));
        // Every SALES_CUBE in the exported cube XML becomes OTHER_CUBE and the self-closing
        // derived-measure elements are dropped, so the copy starts without calculated measures.
        String cube = s_ws.getMetadataProvider().exportXML(List.of(cube().getCube()), true, "ALL_MAPPED_QUALIFIED").replace("SALES_CUBE", "OTHER_CUBE")
            .replaceAll("<MdmDerivedMeasure[^>]*/>", "");
        s_ws.getMetadataProvider().importXML(cube, s_ws.getSchema(), false, null, null);
        // The target cube is static state; it is set only around the import from the template and
        // cleared right after it.
        UXMLParserCallback.SetTargetCube("OTHER_CUBE");
        UModelDO.UCreateFromFile(s_ws, template.getPath(), new UXMLParserCallback(s_ws.getMetadataProvider()), false);
        UXMLParserCallback.SetTargetCube(null);
        s_ws.commitOLAPI();
        // The copied measure on OTHER_CUBE must still call PROFIT_PRG with type NUMBER.
        assertEquals("OLAP_DML_EXPRESSION('PROFIT_PRG', NUMBER)", ((MdmCube)s_ws.getSchema().getMetadataProvider()
            .getMetadataObject("OLAPDEMO.OTHER_CUBE")).findOrCreateDerivedMeasure("PROFIT").getMeasureExpression().toSyntax());
        // The DML read from the template is keyed by program name.
        assertTrue(UModelDO.GetDMLFromXML(template.getPath()).get("PROFIT_PRG").contains("SALES_CUBE.COST"));
    }

    @Test
    void dataOfAnArithmeticMeasureIsComputedWhenTheCubeIsMaintained() throws Exception
    {
        create("COST_X10", false, "SALES_CUBE.COST * 10", null, "NUMBER");
        List<String> steps = MaintainTest.maintain(s_ws);
        assertTrue(steps.contains("COMPLETED LOAD SALES_CUBE"), steps.toString());
        try (java.sql.Statement st = s_ws.getConnection().createStatement())
        {
            javax.swing.table.DefaultTableModel data = new UBiBeanUtil(s_ws).getData(find("COST_X10"));
            // The expected value is ten times the fact table's total cost; for example, a total of
            // 12.5 gives 125.0.
            java.sql.ResultSet rs = st.executeQuery("SELECT 10 * SUM(COST) FROM SALES_FACT");
            rs.next();
            double sum = 0;
            // Sums column 2 over every row of the measure's data; the total must match within
            // 0.001.
            for (int r = 0; r < data.getRowCount(); r++)
                sum += ((Number)data.getValueAt(r, 2)).doubleValue();
            assertEquals(rs.getDouble(1), sum, 0.001);
        }
    }
}
