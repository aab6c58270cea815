/*
 * Tests cube scripts with OLAP DML and load steps through their property viewers, against one
 * workspace opened once for the class. Viewer actions run through onEventThread. For the length of
 * each call, it installs a global AWT listener that records the text of each opened dialog in
 * s_dialogs and disposes of it, so apply and compile run without user input. Scripts on the first
 * cube are found by name or created, and steps are created through the script node. Results are
 * checked after a rollback by reading the stored steps, running a maintain build, and testing what
 * exists in the analytic workspace.
 */
package oracle.olap.awm.dataobject.dialog.olapi.olapdml;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.olap.awm.codeeditor.CodeEditor;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.SampleWorkspace;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UCubeScriptDO;
import oracle.olap.awm.dataobject.olapi.ULoadStepDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.dataobject.olapi.UOLAPDMLStepDO;
import oracle.olap.awm.dataobject.olapi.USolveDO;
import oracle.olap.awm.navigator.node.olapi.UCubeScriptNode;
import oracle.olap.awm.navigator.node.olapi.UCubeScriptStepNode;
import oracle.olap.awm.wizard.awbuild.MaintainTest;

/** Cube scripts with their OLAP DML and load steps, through the viewers, on the stand-in's sample cube. */
class CubeScriptTest
{
    /**
     * Opened once in connect and shared by every test. Changes made by one test stay visible to
     * the next.
     */
    static WorkspaceDO s_ws;
    /** The text of each dialog that opened, which is then closed. */
    static final List<String> s_dialogs = new ArrayList<String>();
    /**
     * Reacts to every window opening except frames. The dispose is queued with invokeLater, so it
     * runs after the opening event has been handled.
     */
    static final AWTEventListener CLOSE = e -> {
        if (e.getID() == WindowEvent.WINDOW_OPENED && !(e.getSource() instanceof javax.swing.JFrame))
        {
            Window w = (Window)e.getSource();
            s_dialogs.add(text(w));
            SwingUtilities.invokeLater(w::dispose);
        }
    };

    @BeforeAll
    static void connect() throws Exception
    {
        s_ws = SampleWorkspace.open("SCRIPTTEST");
    }

    static String text(Component c)
    {
        String s = c instanceof JTextComponent ? ((JTextComponent)c).getText() + "\n" : c instanceof JLabel ? ((JLabel)c).getText() + "\n" : "";
        for (Component k : c instanceof Container ? ((Container)c).getComponents() : new Component[0])
            s += text(k);
        return s;
    }

    /**
     * Depth-first search for the first component of the type. When text is given, the component is
     * cast to AbstractButton to compare it, so text may only be passed with button types.
     */
    static <T> T find(Component c, Class<T> type, String text)
    {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText())))
            return type.cast(c);
        for (Component k : c instanceof Container ? ((Container)c).getComponents() : new Component[0])
            if (find(k, type, text) != null)
                return find(k, type, text);
        return null;
    }

    /**
     * Returns the cube's script of that name if one exists. Otherwise it creates and stores one,
     * so repeated calls reuse the same script.
     */
    static UCubeScriptDO script(String name) throws Exception
    {
        UCubeDO cube = s_ws.getCubeDOs().get(0);
        for (UCubeScriptDO s : cube.getCubeScriptDOs())
            if (s.getName().equals(name))
                return s;
        UCubeScriptDO script = new UCubeScriptDO(s_ws, cube, null);
        script.setName(name);
        script.create();
        return script;
    }

    /** A viewer creating a new step of the kind in the script, as the script node's create does. */
    static PropertyViewer stepViewer(UCubeScriptDO script, Class kind) throws Exception
    {
        // The node builds the new step from the class name of the kind. Only ULoadStepDO takes the
        // load-step branch below; any other kind is cast to UOLAPDMLStepDO.
        USolveDO step = (USolveDO)new UCubeScriptNode(script).getNewDataObject(kind.getName());
        PropertyViewer viewer = kind == ULoadStepDO.class ? new UCubeScriptStepNode((ULoadStepDO)step).createPropertyViewer(PropertyViewer.MODE_CREATE)
                                                          : new UCubeScriptStepNode((UOLAPDMLStepDO)step).createPropertyViewer(PropertyViewer.MODE_CREATE);
        viewer.initialise(step);
        return viewer;
    }

    /** Runs the task on the event thread; each dialog it opens is noted in s_dialogs and closed. */
    static String onEventThread(java.util.concurrent.Callable<String> task) throws Exception
    {
        String[] result = new String[1];
        // The listener is present only for this call, so dialogs outside it are neither recorded
        // nor closed.
        Toolkit.getDefaultToolkit().addAWTEventListener(CLOSE, AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            SwingUtilities.invokeAndWait(() -> {
                try
                {
                    result[0] = task.call();
                }
                catch (Exception e)
                {
                    // Checked exceptions are wrapped because a Runnable cannot throw them.
                    // invokeAndWait then raises InvocationTargetException, which fails the test.
                    throw new IllegalStateException(e);
                }
            });
        }
        finally
        {
            Toolkit.getDefaultToolkit().removeAWTEventListener(CLOSE);
        }
        return result[0];
    }

    @Test
    void olapDMLAndLoadStepsAreSavedAndRunByTheBuild() throws Exception
    {
        UCubeScriptDO script = script("BUILD_SCRIPT");
        PropertyViewer viewer = stepViewer(script, UOLAPDMLStepDO.class);
        // doApplyAction returns an error message, or null on success. An empty DML step is refused
        // with a prompt to enter the OLAP DML.
        assertTrue(onEventThread(() -> viewer.doApplyAction(null)).contains("Enter the OLAP DML"));
        find(viewer, CodeEditor.class, null).setText("define MARKER program\nprogram\nreturn\nend");
        assertNull(onEventThread(() -> viewer.doApplyAction(null)));

        PropertyViewer load = stepViewer(script, ULoadStepDO.class);
        // Selecting the first entry of the list chooses SALES as the load target, as the later
        // check confirms.
        find(load, JList.class, null).setSelectedIndex(0);
        assertNull(onEventThread(() -> load.doApplyAction(null)));

        // Rolls back and reads the script again, so the steps come from storage in their stored
        // order.
        s_ws.getDatabaseDO().rollbackOLAPI();
        List<USolveDO> steps = script("BUILD_SCRIPT").getStepDOs();
        assertEquals("define MARKER program\nprogram\nreturn\nend", ((UOLAPDMLStepDO)steps.get(0)).getOLAPDML());
        assertEquals(List.of("SALES"), ((ULoadStepDO)steps.get(1)).getTargetMeasures().stream().map(m -> m.getName()).toList());

        // Running the build proves the DML step executed: the program it defines exists in the
        // workspace afterwards.
        List<String> built = MaintainTest.maintain(s_ws);
        assertTrue(built.contains("COMPLETED LOAD SALES_CUBE"), built.toString());
        assertTrue(UModelDO.IsExistsInAW(s_ws.getConnection(), "OLAPDEMO.SALES_AW", "MARKER"));
    }

    @Test
    void compileReportsSuccessOrTheErrors() throws Exception
    {
        PropertyViewer viewer = stepViewer(script("COMPILE_SCRIPT"), UOLAPDMLStepDO.class);
        CodeEditor editor = find(viewer, CodeEditor.class, null);
        AbstractButton compile = find(viewer, AbstractButton.class, "Compile");
        // s_dialogs is static, so entries from earlier tests are cleared before counting.
        s_dialogs.clear();
        // The first text is a complete DO block and compiles cleanly. The second lacks DOEND, and
        // its dialog shows the error under an "Expression" label.
        editor.setText("do\nreturn\ndoend");
        onEventThread(() -> { compile.doClick(); return null; });
        editor.setText("do\nreturn");
        onEventThread(() -> { compile.doClick(); return null; });
        assertEquals(2, s_dialogs.size(), s_dialogs.toString());
        assertTrue(s_dialogs.get(0).contains("compiled without errors"), s_dialogs.get(0));
        assertTrue(s_dialogs.get(1).contains("Expression\nLine 1: DO without DOEND."), s_dialogs.get(1));
        // Compiling must not leave its temporary program behind in the workspace.
        assertFalse(UModelDO.IsExistsInAW(s_ws.getConnection(), "OLAPDEMO.SALES_AW", "__AWM_TEMP_PROGRAM"));
    }
}
