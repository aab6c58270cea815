/*
 * Drives the calculation factory dialog end to end against a live database and checks its smaller
 * parts directly. The two dialog tests point preferences at template files, open the modal dialog
 * through MdmCalcCreator.showDialog and use two Swing timers: one answers any message box or file
 * chooser that appears, and the other waits for the dialog and then performs the user's steps on a
 * separate thread. Results are checked after showDialog returns, from the collected messages, the
 * preview table, the saved files and the cube's measures read back through DatabaseImpl. The
 * helpers search a window's component tree depth first.
 */
package oracle.olap.app.calcfactory.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import oracle.olap.app.JavaXMLBind2;
import oracle.olap.app.calcfactory.calclist.Calc;
import oracle.olap.app.calcfactory.calclist.CalcGroup;
import oracle.olap.app.calcfactory.calclist.CalcList;
import oracle.olap.app.calcfactory.calclist.Param;
import oracle.olap.app.calcfactory.calcview.CalcGroupHyperView;
import oracle.olap.app.calcfactory.calcview.CalcHyperParamFactory;
import oracle.olap.app.calcfactory.generator.MdmCalcCreator;
import oracle.olap.app.olapmetadata.Measure;
import oracle.olap.app.olapmetadata.OLAPMetadataReader;
import oracle.olap.app.olapmetadata.Schema;
import oracle.olap.awm.util.jdbc.DatabaseImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A calculation template selects two measures and two calculations; a bad naming rule is
 * refused, an edited one names the measures, and Generate commits them to the cube.
 */
public class GenerateCalcsTest {
    /**
     * Set through addCalcList; the first test needs it set by the binding call before it adds
     * measures.
     */
    private CalcList template;
    /**
     * Text of every message box the dismiss timer answered, in order.
     */
    private final List<Object> messages = new ArrayList<Object>();
    /**
     * Column 1 of the preview table, read once when the dialog first shows.
     */
    private final List<String> preview = new ArrayList<String>();
    private final CalcFactoryResources res = new CalcFactoryResources();

    public void addCalcList(CalcList calcList) {
        template = calcList;
    }

    @Test
    public void generatesTheSelectedCalculations(@TempDir Path dir) throws Exception {
        JavaXMLBind2.BindToJavaStr(JavaXMLBind2.LoadDocument(CalcFactoryDialog.class, "calcs.xml"),
                                   "oracle.olap.app.calcfactory.calclist", this);
        // Builds the template by hand: the measure section, then three groups with only three
        // calculations checked, so the preview has two measures times three calcs, six rows.
        StringBuilder xml = new StringBuilder("<CalcList>\n");
        template.addMeasure("SALES", true);
        template.addMeasure("COST", true);
        xml.append(template.getMeasureXML());
        List<CalcGroup> groups = template.getCalcGroups();
        for (CalcGroup group : List.of(groups.get(0), groups.get(1), groups.get(3))) { // the base period's views exist before a build
            for (Calc calc : group.getCalcs()) {
                // Every calc is set, not just the matches, so calcs that calcs.xml checks by
                // default end up unchecked.
                calc.setSelected(calc.getName().matches("Period to Date|Prior Period|Index to Base Period"));
            }
            xml.append(group.toXML());
        }
        Path file = Files.writeString(dir.resolve("two.xml"), xml.append("</CalcList>\n").toString());
        // The dialog reads its starting template and naming rules from these preference keys; both
        // are removed in finally so other tests start from the defaults.
        Preferences prefs = Preferences.userNodeForPackage(CalcFactoryDialog.class);
        prefs.put("calc.template", file.toString());
        // The naming template file is a plain copy of calcs.xml.
        Path names = Files.writeString(dir.resolve("names.xml"), JavaXMLBind2.LoadDocument(CalcFactoryDialog.class, "calcs.xml"));
        prefs.put("calc.name.template", names.toString());

        // Windows already answered. Without this list, the next tick could find the same dialog,
        // still showing until the queued click runs, and record its message twice.
        List<Window> answered = new ArrayList<Window>();
        Timer dismiss = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() && !answered.contains(w) ? find((Container) w, JOptionPane.class) : null;
                if (pane != null) {
                    answered.add(w);
                    messages.add(pane.getMessage());
                    // The option pane's first button is clicked later on the event thread, which
                    // closes the box and releases the modal wait of the code that showed it.
                    SwingUtilities.invokeLater(find(pane, JButton.class)::doClick);
                }
            }
        });
        Timer drive = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                // Stops its own timer on the first tick that finds the dialog, so the steps below
                // run only once.
                if (w instanceof CalcFactoryDialog && w.isShowing()) {
                    ((Timer) e.getSource()).stop();
                    CalcFactoryDialog dialog = (CalcFactoryDialog) w;
                    JTable table = find(dialog, MyJTable2.class);
                    for (int row = 0; row < table.getRowCount(); row++) {
                        preview.add((String) table.getValueAt(row, 1));
                    }
                    JTable rules = find(find(dialog, NamingPanel.class), JTable.class);
                    // off the event thread, so each message's modal loop waits there while the event thread answers it
                    new Thread(() -> {
                        // An unfinished rule in row 0: create refuses it and shows the
                        // invalid-syntax message, the first message recorded.
                        rules.setValueAt("{measure} ||", 0, 1);
                        dialog.create();
                        rules.setValueAt("{measure} || '_PP' || {hierarchy_level}", 0, 1); // a group without a level: empty
                        // The valid rule lets create commit the six measures, which shows the
                        // created message with a count of 6.
                        dialog.create();
                        if (dialog.isDisplayable()) {
                            dialog.cancel(); // a refused rule fails the run instead of leaving it open
                        }
                    }).start();
                }
            }
        });
        dismiss.setCoalesce(false); // a coalescing timer stops for good after its action throws
        // Opened before the timers start; the same connection later reads the committed measures
        // back.
        Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:calcgen", "olapdemo", "olapdemo");
        try {
            dismiss.start();
            drive.start();
            // Blocks in the modal dialog until it closes; it returns true here after creating
            // calculations and false in the cancelled test below.
            assertTrue(MdmCalcCreator.showDialog(null, conn, "OLAPDEMO", "SALES_CUBE"));
            assertEquals(names.toString(), prefs.get("calc.name.template", null)); // the next dialog loads it again
        } finally {
            // Stopped even when the dialog fails, so no timer keeps clicking into later tests.
            dismiss.stop();
            drive.stop();
            prefs.remove("calc.template");
            prefs.remove("calc.name.template");
        }
        // The preview shows template names from before the rule edit, for example COST_PRIOR_1 for
        // Prior Period, with COST's three before SALES's.
        assertEquals(List.of("COST_PRIOR_1", "COST_YEAR_TD", "COST_INDEX", "SALES_PRIOR_1", "SALES_YEAR_TD", "SALES_INDEX"), preview);
        // Exactly two messages, the refused rule and the success, so no other box appeared.
        assertEquals(List.of(res.getString("CALCFACTORY.DLG.MSG.FIX.INVALID.SYNTAX"),
                             res.getString("CALCFACTORY.DLG.MSG.CALCS.CREATED", "6")), messages);

        DatabaseImpl db = new DatabaseImpl();
        db.setConnection(conn);
        Schema schema = new Schema("OLAPDEMO");
        // Reloads the schema's metadata from the database, so the measures checked are the
        // committed ones and not the dialog's.
        new OLAPMetadataReader(db, schema).loadMetadata();
        List<String> derived = new ArrayList<String>();
        for (Measure m : schema.findCube("SALES_CUBE").getMeasures()) {
            if (m.isDerived()) {
                derived.add(m.getName() + " " + m.getDescription());
            }
        }
        derived.sort(null);
        // Row 0's edited rule renamed only the prior-period measures: COST_PRIOR_1 in the preview
        // is committed as COST_PP, with the empty level adding nothing after _PP. The other four
        // keep their preview names.
        assertEquals(List.of("COST_INDEX Cost Index to TIME", "COST_PP Cost 1 Period(s) Ago", "COST_YEAR_TD Cost Year to Date",
                             "SALES_INDEX Sales Index to TIME", "SALES_PP Sales 1 Period(s) Ago", "SALES_YEAR_TD Sales Year to Date"), derived);
        // With LIKE, the % lets any text stand between the hierarchy and AT LEVEL; a non-empty
        // result proves the year-to-date expression was stored.
        assertFalse(db.executeSQL("select 1 from ALL_CUBE_MEASURES where MEASURE_NAME = 'SALES_YEAR_TD' and EXPRESSION like "
            + "'SUM(SALES_CUBE.SALES) OVER HIERARCHY (TIME.CALENDAR %AT LEVEL TIME.YEAR)'").isEmpty());
        conn.close();
    }

    @Test
    public void aNumberTypedIntoAParameterIsTheDefaultItSaves() {
        // The parameter's default is 1. Typing 3 into its generated text field must update the
        // default with no Enter or focus change, so that toXML writes default="3".
        Param n = new Param();
        n.setType("NUMBER");
        n.setName("N");
        n.setDefault("1");
        find((Container) CalcHyperParamFactory.getInstance().getHyperParam(null, null, n).getComponent(), JTextField.class).setText("3");
        assertTrue(n.toXML().contains("default=\"3\""), n.toXML());
    }

    @Test
    public void aGroupUiBuildsAgainWithUnknownAndUnsetParams() throws Exception {
        // A UI string with every kind of placeholder: a number, a text, a hierarchy level and an
        // unclosed brace.
        CalcGroup group = new CalcGroup();
        group.setUi("Lag {N} by {T} within {LEVEL} {unclosed");
        for (String[] p : new String[][] {{"N", "NUMBER"}, {"T", "TEXT"}, {"LEVEL", "HIERARCHY_LEVEL"}}) {
            Param param = new Param();
            param.setName(p[0]);
            param.setType(p[1]);
            group.addParam(param);
        }
        Calc calc = new Calc();
        calc.setName("Lag");
        calc.setExpression("LAG({N}) {LEVEL}");
        group.addCalc(calc);
        CalcGroupHyperView view = new CalcGroupHyperView(null, new CalcList(), null, group);
        // The first build must finish within ten seconds; run preemptively, it executes on another
        // thread and is abandoned if it runs past the limit.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> view.getPanel());
        JPanel panel = view.getPanel(); // built again, as a reload does
        // Sets the first text field of the rebuilt panel, the N field, so the rebuilt controls
        // must still feed the calc.
        find(panel, JTextField.class).setText("3");
        List<String> labels = new ArrayList<String>();
        for (Component c : panel.getComponents()) {
            labels.add(c instanceof JLabel ? ((JLabel) c).getText() : "");
        }
        // Text before, between and after placeholders stays as labels. N and LEVEL become
        // non-label controls (the empty entries), T is shown as the label PARAM:T, and the
        // unclosed brace is kept as literal text.
        assertEquals(List.of("Lag ", "", " by ", "PARAM:T", " within ", "", " ", "{unclosed"), labels);
        assertEquals("LAG(3) ", view.getCalcs().get(0).getExpression(null, null, null)); // no hierarchy: no level
    }

    @Test
    public void savedTemplateKeepsUncheckedCalcsAndACancelledNamingChooserKeepsTheGroups(@TempDir Path dir) throws Exception {
        Preferences prefs = Preferences.userNodeForPackage(CalcFactoryDialog.class);
        // No starting templates are set, so the dialog opens on its default template.
        prefs.remove("calc.template");
        prefs.remove("calc.name.template");
        // Answers file choosers: a save dialog is given dir/saved and approved, and any other
        // chooser is cancelled.
        Timer dismiss = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                JFileChooser chooser = w instanceof JDialog && w.isShowing() ? find((Container) w, JFileChooser.class) : null;
                if (chooser != null && chooser.getDialogType() == JFileChooser.SAVE_DIALOG) {
                    chooser.setSelectedFile(dir.resolve("saved").toFile());
                    chooser.approveSelection();
                } else if (chooser != null) {
                    chooser.cancelSelection();
                }
            }
        });
        // Records whether Prior Period still had a check box after Use Default; it is read on the
        // test thread after showDialog returns.
        List<Boolean> shown = new ArrayList<Boolean>();
        Timer drive = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof CalcFactoryDialog && w.isShowing()) {
                    ((Timer) e.getSource()).stop();
                    CalcFactoryDialog dialog = (CalcFactoryDialog) w;
                    new Thread(() -> {
                        // Unchecks Prior Period so the saved file shows whether unchecked calcs
                        // are kept.
                        checkBox(dialog, "Prior Period").doClick(); // selected in the default template
                        buttons(dialog, res.getString("CALCFACTORY.DLG.SAVE")).get(0).doClick();
                        // buttons lists matches depth first, so get(0) and get(1) pick the first
                        // and second button with that text in component order.
                        buttons(dialog, res.getString("CALCFACTORY.DLG.LOAD")).get(1).doClick(); // naming rules, cancelled
                        // Resets the groups; the check that follows is that cancelling the naming
                        // chooser did not empty them.
                        buttons(dialog, res.getString("CALCFACTORY.DLG.CALC.BUTTON.USE.DEFAULT")).get(0).doClick();
                        shown.add(checkBox(dialog, "Prior Period") != null);
                        // Cancel closes the dialog, so showDialog returns false.
                        buttons(dialog, res.getString("CALCFACTORY.DLG.CANCEL")).get(0).doClick();
                    }).start();
                }
            }
        });
        Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:calctpl", "olapdemo", "olapdemo");
        try {
            dismiss.start();
            drive.start();
            assertFalse(MdmCalcCreator.showDialog(null, conn, "OLAPDEMO", "SALES_CUBE"));
        } finally {
            dismiss.stop();
            drive.stop();
            prefs.remove("calc.template");
            prefs.remove("calc.template.dir");
            conn.close();
        }
        assertEquals(List.of(true), shown);
        // The chooser was given saved and the file read is saved.xml, so saving adds the
        // extension.
        String saved = Files.readString(dir.resolve("saved.xml"));
        // The unchecked Prior Period calc is still written to the saved template, along with its
        // type.
        assertTrue(saved.contains("<Calc name=\"Prior Period\" type=\"TIME_PRIOR_PERIOD\"\n"), saved);
    }

    /**
     * Returns the first check box, depth first, whose text equals the given text exactly, or null
     * when there is none.
     */
    private static JCheckBox checkBox(Container c, String text) {
        for (JCheckBox box : all(c, JCheckBox.class)) {
            if (text.equals(box.getText())) {
                return box;
            }
        }
        return null;
    }

    private static List<JButton> buttons(Container c, String text) {
        List<JButton> found = new ArrayList<JButton>();
        for (JButton button : all(c, JButton.class)) {
            if (text.equals(button.getText())) {
                found.add(button);
            }
        }
        return found;
    }

    /**
     * Returns every component of the given type under c, each parent before its children; the
     * container c itself is not tested.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /**
     * Returns the first match in the same order as all, stopping at the first hit, or null when
     * there is none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
