/*
 * Exports analytic-workspace and cube metadata to XML templates and imports them back into the
 * same schema, where the names clash and have to be renamed. Each test connects to a database
 * chosen by its method name. An import collects its conflict errors in a UXMLParserCallback, and
 * ImportNameConflictResolver turns those errors into renames through a dialog that resolve answers
 * with its default button. Afterwards the OLAP API session is rolled back and the copy's metadata
 * is read fresh. The last test drives the rename dialog's name rules directly.
 */
package oracle.olap.awm.util.importxml;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.olapi.awimport.UAWImportConflictDialog;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.dataobject.olapi.UXMLParserCallback;
import oracle.olap.awm.navigator.node.olapi.UModelNode;

/** Saving to and creating from templates, with name clashes resolved, on the stand-in's sample. */
class TemplateTest
{
    /**
     * A JUnit temporary directory shared by the whole class, into which each test writes template
     * files under its own names.
     */
    @TempDir
    static File s_dir;
    /**
     * Set again before every test, and static so that the static helpers can reach them.
     */
    static DatabaseDO s_db;
    static WorkspaceDO s_ws;

    /** Each test has a stand-in database of its own, so that none sees the copies another made. */
    @BeforeEach
    void connect(TestInfo test) throws Exception
    {
        // For example, workspaceTemplateCreatedUnderNewName connects to the SID
        // TEMPL_workspaceTemplateCreatedUnderNewName.
        String sid = "TEMPL_" + test.getTestMethod().get().getName();
        s_db = new DatabaseDO(DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid, "olapdemo", "olapdemo"),
                              "olapdemo", sid);
        s_ws = workspace("SALES_AW");
        // The returned list is not kept. The call is made only so that the schema's workspaces are
        // loaded.
        s_ws.getSchema().getAWs();
    }

    static WorkspaceDO workspace(String name)
    {
        WorkspaceDO ws = new WorkspaceDO(s_db);
        ws.setName(name);
        return ws;
    }

    static File write(String name, String text) throws Exception
    {
        File f = new File(s_dir, name);
        // Written in the platform's default charset, replacing any earlier file of the same name.
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /** Runs the resolver on the event thread, pressing OK in its rename dialog; returns the new names. */
    static List<String> resolve(ImportNameConflictResolver resolver) throws Exception
    {
        List<String> names = new ArrayList<String>();
        // The listener sees every window event in the application but acts only when the conflict
        // dialog opens.
        AWTEventListener ok = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof UAWImportConflictDialog)
            {
                UAWImportConflictDialog d = (UAWImportConflictDialog)e.getSource();
                JTable t = find(d, JTable.class);
                // Column 2 of each row holds the proposed new name. The names are read before OK
                // so the result shows what the dialog offered.
                for (int r = 0; r < t.getRowCount(); r++)
                    names.add((String)t.getValueAt(r, 2));
                // The press of the root pane's default button is queued, not made at once, so the
                // dialog finishes handling its opening event first.
                SwingUtilities.invokeLater(() -> d.getRootPane().getDefaultButton().doClick());
            }
        };
        // Registered before the resolver runs so the dialog's WINDOW_OPENED event cannot be
        // missed.
        Toolkit.getDefaultToolkit().addAWTEventListener(ok, AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            // ResolveConflict runs on the event thread. assertTimeoutPreemptively waits for it
            // from another thread and fails the test after 60 seconds, for example when no dialog
            // opens to be answered.
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> SwingUtilities.invokeAndWait(resolver::ResolveConflict));
        }
        finally
        {
            // Removed in finally so that a failed test does not leave the listener pressing
            // buttons in later dialogs.
            Toolkit.getDefaultToolkit().removeAWTEventListener(ok);
        }
        return names;
    }

    static <T> T find(Component c, Class<T> type)
    {
        // Depth-first search that returns c itself when it matches. A component that is not a
        // container has no children to search.
        if (type.isInstance(c))
            return type.cast(c);
        for (Component k : c instanceof Container ? ((Container)c).getComponents() : new Component[0])
            if (find(k, type) != null)
                return find(k, type);
        return null;
    }

    @Test
    void workspaceTemplateCreatedUnderNewName() throws Exception
    {
        // Adds a program P1, so the template carries an OLAPDML object whose copy is checked at
        // the end.
        DatabaseUtils.ExecuteSPL(s_db.getConnection(), "aw attach OLAPDEMO.SALES_AW rw first;define P1 program integer\n"
                                 + "program\nreturn 1\nend\nupdate OLAPDEMO.SALES_AW;commit");
        String xml = UModelNode.ToXML(s_ws, false, "NONE_MAPPED_QUALIFIED", null);
        // The export has to hold P1 and no OLAPDEMO. prefix. On failure the assertion message
        // shows the whole XML.
        assertTrue(xml.contains("<OLAPDML name=\"P1\">") && !xml.contains("OLAPDEMO."), xml);
        File file = write("aw.xml", xml);
        // P2 is defined only in this file next to aw.xml, yet the last check expects it in the
        // copy.
        write("aw.dml", "define P2 program\nprogram\nreturn\nend");

        UXMLParserCallback callback = new UXMLParserCallback(s_db.getMetadataProvider());
        // Importing into the schema the template came from clashes on names, and the callback
        // gathers the errors.
        s_db.getMetadataProvider().importXML(xml, s_db.getSchema(), false, null, callback);
        assertEquals(4, callback.getErrors().size());
        // Each proposed name is the old one with _1 added, in the order workspace, cube, then the
        // two dimensions.
        List<String> names = resolve(new ImportNameConflictResolver(s_db, callback.getErrors(), "SALES_AW",
            List.of("SALES_CUBE"), List.of("TIME", "PRODUCT"), file.getPath(), xml, true));
        assertEquals(List.of("SALES_AW_1", "SALES_CUBE_1", "TIME_1", "PRODUCT_1"), names);

        // Rolled back so the copy is read as the import stored it.
        s_db.rollbackOLAPI();
        WorkspaceDO copy = workspace("SALES_AW_1");
        assertEquals(List.of("TIME_1", "PRODUCT_1"), copy.getDimensionDOs().stream().map(d -> d.getName()).toList());
        UCubeDO cube = copy.getCubeDOs().get(0);
        assertEquals("SALES_CUBE_1", cube.getName());
        // The copied cube has to use the renamed dimensions, not TIME and PRODUCT.
        assertEquals(List.of("TIME_1", "PRODUCT_1"), cube.getCube().getDimensions().stream().map(d -> d.getName()).toList());
        assertEquals(3, cube.getMeasureDOs().size());
        assertTrue(UModelDO.IsExistsInAW(s_db.getConnection(), copy.getQualifiedName(), "P1"));
        assertTrue(UModelDO.IsExistsInAW(s_db.getConnection(), copy.getQualifiedName(), "P2"));
    }

    @Test
    void workspaceTemplateRenamedWithoutItsOLAPDMLObjects() throws Exception
    {
        // A connection of its own with a fixed SID, separate from s_db.
        DatabaseDO db = new DatabaseDO(DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:TEMPLNODML", "olapdemo", "olapdemo"),
                                       "olapdemo", "TEMPLNODML");
        WorkspaceDO ws = new WorkspaceDO(db);
        ws.setName("SALES_AW");
        ws.getSchema().getAWs();
        String xml = UModelNode.ToXML(ws, false, "NONE_MAPPED_QUALIFIED", null);
        UXMLParserCallback callback = new UXMLParserCallback(db.getMetadataProvider());
        db.getMetadataProvider().importXML(xml, db.getSchema(), false, null, callback);
        ImportNameConflictResolver resolver = new ImportNameConflictResolver(db, callback.getErrors(), "SALES_AW", List.of("SALES_CUBE"),
            List.of("TIME", "PRODUCT"), write("nodml.xml", xml).getPath(), xml, false);
        // With OLAPDML excluded, programs in the template must not reach the renamed copy.
        resolver.setIncludeOLAPDML(false);
        assertEquals("SALES_AW_1", resolve(resolver).get(0));
        // SHOW_SALES is in both the template and the source workspace, so its absence from the
        // copy can only come from setIncludeOLAPDML(false).
        assertTrue(xml.contains("<OLAPDML name=\"SHOW_SALES\">") && UModelDO.IsExistsInAW(db.getConnection(), "OLAPDEMO.SALES_AW", "SHOW_SALES"));
        assertFalse(UModelDO.IsExistsInAW(db.getConnection(), "OLAPDEMO.SALES_AW_1", "SHOW_SALES"));
    }

    @Test
    void workspaceTemplateWithAShortHierarchyOfALongNamedDimension() throws Exception
    {
        // Replaces whole words only: PRODUCT becomes a long dimension name and STANDARD becomes
        // the short hierarchy name STD.
        String xml = UModelNode.ToXML(s_ws, false, "NONE_MAPPED_QUALIFIED", null)
            .replaceAll("\\bPRODUCT\\b", "PRODUCT_DIMENSION_OF_SALES").replaceAll("\\bSTANDARD\\b", "STD");
        UXMLParserCallback callback = new UXMLParserCallback(s_db.getMetadataProvider());
        s_db.getMetadataProvider().importXML(xml, s_db.getSchema(), false, null, callback);
        resolve(new ImportNameConflictResolver(s_db, callback.getErrors(), "SALES_AW", List.of("SALES_CUBE"),
            List.of("TIME", "PRODUCT_DIMENSION_OF_SALES"), write("short.xml", xml).getPath(), xml, false));
        s_db.rollbackOLAPI();
        // The long-named dimension has to keep its name, while TIME gains the _1 suffix.
        assertEquals(List.of("TIME_1", "PRODUCT_DIMENSION_OF_SALES"),
                     workspace("SALES_AW_1").getDimensionDOs().stream().map(d -> d.getName()).toList());
    }

    @Test
    void cubeTemplateIntoItsWorkspaceIsRenamed() throws Exception
    {
        UCubeDO cube = s_ws.getCubeDOs().get(0);
        // The same XML export, here of a single cube and with NON_OWNER_MAPPED_QUALIFIED.
        File file = write("cube.xml", UModelNode.ToXML(cube, false, "NON_OWNER_MAPPED_QUALIFIED", null));
        ReadTemplAccessoryPanel panel = new ReadTemplAccessoryPanel(s_ws);
        // Sends the panel the event a file chooser fires on a new selection, which makes it read
        // the template's cube and dimension names.
        panel.propertyChange(new PropertyChangeEvent(this, JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, null, file));
        assertEquals(List.of("SALES_CUBE"), panel.getCubeNames());

        UXMLParserCallback callback = new UXMLParserCallback(s_db.getMetadataProvider());
        // Creating the cube from the file in its own workspace clashes with the cube itself.
        UCubeDO.CreateFromFile(s_ws, file.getPath(), callback, false);
        List<String> names = resolve(new ImportNameConflictResolver(s_ws, callback.getErrors(), panel.getCubeNames(),
                                                                    panel.getDimensionNames(), file.getPath()));
        s_db.rollbackOLAPI();
        // The copy is looked up by the name the dialog proposed, and get() fails the test if no
        // cube has it.
        UCubeDO copy = s_ws.getCubeDOs().stream().filter(c -> c.getName().equals(names.get(0))).findFirst().get();
        // A cube copy keeps the original's dimensions, unlike a workspace copy, which renames
        // them.
        assertEquals(cube.getCube().getDimensions(), copy.getCube().getDimensions());
        assertEquals(3, copy.getMeasureDOs().size());
    }

    @Test
    void renameRules()
    {
        ConflictRenameMap map = new ConflictRenameMap();
        // The dialog proposes SALES_AW_ followed by digits for this entry, so the AW$ prefix does
        // not end up in the new name.
        map.addEntry(ConflictRenameMap.CONFLICT_TYPE_AW, "AW$SALES_AW");
        map.addEntry(ConflictRenameMap.CONFLICT_TYPE_CUBE, "SALES_CUBE");
        map.addEntry(ConflictRenameMap.CONFLICT_TYPE_DIMENSION, "NEWDIM");
        // A dimension name that differs only in case counts as a duplicate, so addEntry refuses it
        // and returns false.
        assertFalse(map.addEntry(ConflictRenameMap.CONFLICT_TYPE_DIMENSION, "newdim"));
        UAWImportConflictDialog dialog = new UAWImportConflictDialog(null, "", s_db.getConnection(), "olapdemo", "aw_name", map);
        List<String> names = dialog.getAllRenamedObjects();
        assertTrue(names.get(0).matches("SALES_AW_\\d+") && names.get(1).matches("SALES_CUBE_\\d+"), names.toString());
        // NEWDIM is expected to keep its name unchanged.
        assertEquals("NEWDIM", names.get(2));
        // null means every proposed name is accepted.
        assertNull(dialog.validateNames());
        JTable table = find(dialog.getContentPane(), JTable.class);
        // Row 2, column 2 is the dimension's new name. The lowercase product is refused as already
        // held, so the check ignores case.
        table.setValueAt("product", 2, 2);
        assertTrue(dialog.validateNames().contains("already holds"));
        // Giving the dimension the cube's proposed name repeats a name within the dialog.
        table.setValueAt(names.get(1), 2, 2);
        assertTrue(dialog.validateNames().contains("more than one"));
        // A name that begins with a digit is refused.
        table.setValueAt("1DIM", 2, 2);
        assertTrue(dialog.validateNames().contains("not a valid name"));
        dialog.dispose();
    }
}
