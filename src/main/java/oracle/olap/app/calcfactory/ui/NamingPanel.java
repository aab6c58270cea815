/*
 * Edits the naming rules of a CalcList in a table whose rows are the calcs that have a
 * CalcNameFormat, and the rows list keeps table row i tied to its calc. An edit writes the rule
 * into that calc's format and into the owning CalcFactoryDialog, then recomputes the preview
 * column from the name the dialog generates. save pushes every shown rule to the dialog, and
 * save(fileName) also writes the calc list as XML. setDefaultCalcList keeps a fallback list that
 * useDefaultNameTemplate restores.
 */
package oracle.olap.app.calcfactory.ui;

import java.awt.GridLayout;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.olap.app.calcfactory.calclist.Calc;
import oracle.olap.app.calcfactory.calclist.CalcList;
import oracle.olap.app.calcfactory.calclist.CalcNameFormat;
import oracle.olap.app.calcfactory.stringexpr.NameSyntaxParseException;

/**
 * The naming rules of a calc list, one row per calc with a name format: the rules for the name
 * and the three descriptions can be edited, and the last column previews the name they give.
 */
public class NamingPanel extends JPanel {
    /**
     * Rule field names in column order: table column i+1 edits FIELDS[i].
     */
    private static final String[] FIELDS = {"name", "description", "shortDescription", "longDescription"};
    private final CalcFactoryDialog dialog;
    private final DefaultTableModel model;
    private final JTable table;
    private final List<Calc> rows = new ArrayList<Calc>();
    private CalcList defaultCalcList;
    private CalcList calcList;

    public NamingPanel(CalcFactoryDialog dialog) {
        super(new GridLayout(1, 1));
        this.dialog = dialog;
        String[] keys = {"CALCFACTORY.DLG.PREVIEW.COL.TYPE", "CALCFACTORY.DLG.PREVIEW.COL.NAME",
                         "CALCFACTORY.DLG.PREVIEW.COL.DESC", "CALCFACTORY.DLG.PREVIEW.COL.SHORT.DESC",
                         "CALCFACTORY.DLG.PREVIEW.COL.LONG.DESC", "CALCFACTORY.NAMING.COL.PREVIEW"};
        Object[] columns = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            columns[i] = dialog.getResourceString(keys[i]);
        }
        model = new DefaultTableModel(columns, 0) {
            public boolean isCellEditable(int row, int column) {
                // Columns 1 to 4 hold the rules; column 0, the calc name, and column 5, the
                // preview, are read-only.
                return column >= 1 && column <= FIELDS.length;
            }

            public void setValueAt(Object value, int row, int column) {
                super.setValueAt(value, row, column);
                // updatePreview also calls setValueAt, for the read-only preview column; this
                // check keeps that write from being taken as a rule edit.
                if (isCellEditable(row, column)) {
                    rows.get(row).getCalcNameFormat().setRule(FIELDS[column - 1], (String) value);
                    // The dialog gets the rule before updatePreview runs, because the preview is
                    // generated by the dialog from the rules it holds.
                    NamingPanel.this.dialog.setNamingRule(rows.get(row), FIELDS[column - 1], (String) value);
                    updatePreview(row);
                }
            }
        };
        table = new JTable(model);
        add(new JScrollPane(table));
    }

    /**
     * The rules "Use Default" returns to; shown when no other rules are.
     */
    public void setDefaultCalcList(CalcList calcList) {
        defaultCalcList = calcList;
        // The shown list is replaced only when none is set, so a list already loaded is kept.
        if (this.calcList == null) {
            setCalcList(calcList);
        }
    }

    public void setCalcList(CalcList calcList) {
        this.calcList = calcList;
        // rows and the model are cleared together so their row indexes stay aligned.
        rows.clear();
        model.setRowCount(0);
        for (Calc calc : calcList.getCalcs()) {
            CalcNameFormat format = calc.getCalcNameFormat();
            // Calcs without a name format get no row, and their rules are never touched here.
            if (format != null) {
                rows.add(calc);
                model.addRow(new Object[] {calc.getName(), format.getName(), format.getDescription(),
                                           format.getShortDescription(), format.getLongDescription(), ""});
                // The preview is computed right after the row exists, since updatePreview indexes
                // both rows and the model by that row number.
                updatePreview(rows.size() - 1);
            }
        }
    }

    /**
     * Shows the default rules and gives them to the dialog's calculations.
     */
    public void useDefaultNameTemplate() {
        setCalcList(defaultCalcList);
        // Only showing the default rules would leave the dialog with the old ones; save hands the
        // default rules to it.
        save();
    }

    /**
     * Ends an edit in progress and gives every shown rule to the dialog's calculations.
     */
    public void save() {
        // A cell being edited keeps its text in the editor rather than the model; stopping the
        // edit commits it through setValueAt before the rules are read.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        for (int row = 0; row < rows.size(); row++) {
            for (int i = 0; i < FIELDS.length; i++) {
                // Rules are read back from the model, so the dialog gets exactly what is shown,
                // null cells included.
                dialog.setNamingRule(rows.get(row), FIELDS[i], (String) model.getValueAt(row, i + 1));
            }
            updatePreview(row);
        }
    }

    /**
     * Writes the rules as a naming template (UTF-8); a failure is reported to the user.
     */
    public void save(String fileName) {
        // save first commits any open cell edit, so that edit also reaches the written file.
        save();
        try {
            // The declared encoding matches the UTF-8 charset used to write the bytes.
            Files.writeString(Path.of(fileName), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                              + calcList.toXML(true, false), StandardCharsets.UTF_8);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                dialog.getResourceString("CALCFACTORY.NAMING.UNABLE.TO.SAVE.FILE.MSG", fileName, e.getMessage()),
                dialog.getResourceString("CALCFACTORY.TEMPLATE.FILEDLG.TITLE"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void updatePreview(int row) {
        String preview;
        try {
            // The preview shows only the generated name, not the generated descriptions.
            preview = dialog.getGeneratedName(rows.get(row), "name");
        } catch (NameSyntaxParseException e) {
            // A rule that can't be parsed shows the invalid-syntax text instead of stopping the
            // edit.
            preview = dialog.getResourceString("CALCFACTORY.INVALID.SYNTAX");
        }
        // Column 5, just after the four rule columns.
        model.setValueAt(preview, row, FIELDS.length + 1);
    }
}
