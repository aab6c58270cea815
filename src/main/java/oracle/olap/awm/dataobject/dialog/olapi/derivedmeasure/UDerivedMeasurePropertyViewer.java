/*
 * Builds the property viewer of a calculated measure from a general page and a calculation page.
 * On the calculation page, two radio buttons choose between an OLAP DML expression and an OLAP DML
 * program. A card layout shows the matching panel under the names TYPE_EXPRESSION and
 * TYPE_PROGRAM. The fast step picks the type from the measure object, and the slow step attaches
 * the workspace and hands the stored text and data type to the panels. validateFields checks the
 * chosen input, creating a program when needed, and populateDataObject writes it back to the
 * measure as an OLAPDMLExpression.
 */
package oracle.olap.awm.dataobject.dialog.olapi.derivedmeasure;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.olap.app.Resources;
import oracle.olap.awm.connection.AwAttachmentManager;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.PropertyViewerPanel;
import oracle.olap.awm.dataobject.dialog.ValidationError;
import oracle.olap.awm.dataobject.dialog.olapi.UGeneralPanel;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olap.awm.dataobject.olapi.UDerivedMeasureDO;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.syntax.Expression;
import oracle.olapi.syntax.OLAPDMLExpression;
import oracle.olapi.syntax.SQLDataType;

/**
 * Viewer of a calculated measure: the general page and the calculation page, which hosts the OLAP
 * DML expression panel or the program panel by the measure's calculation type.
 */
public class UDerivedMeasurePropertyViewer extends UModelPropertyViewer
{
    /** The calculation types; UDerivedMeasureDO.isProgramCalc knows the expression type by its text. */
    public static final String TYPE_EXPRESSION = "OLAPDML_EXPRESSION";
    public static final String TYPE_PROGRAM = "OLAPDML_PROGRAM";

    /** The texts of the calculation panels, from the program's bundle. */
    static final Resources RESOURCES = new Resources()
    {
        // Each overload passes its arguments unchanged to the matching ResourceUtils call.
        public String getString(String key) { return ResourceUtils.getString(key); }
        public String getString(String key, String a) { return ResourceUtils.getString(key, a); }
        public String getString(String key, String a, String b) { return ResourceUtils.getString(key, a, b); }
    };

    public UDerivedMeasurePropertyViewer(int mode)
    {
        super(mode, "awmmod_cs_prop_calc_meas");
        addPanel(ResourceUtils.getString("PROPERTY_VIEWER.GENERAL.TAB"), new UGeneralPanel(this));
        addPanel(ResourceUtils.getString("PROPERTY_VIEWER.DERIVED.MEASURE.CALC.TAB"), new CalcPage(this));
    }

    static class CalcPage extends PropertyViewerPanel implements PanelChanged
    {
        final JRadioButton m_expressionButton = MiscUtils.NewJRadioButton("PROPERTY_VIEWER.DERIVED.MEASURE.TYPE.EXPRESSION");
        final JRadioButton m_programButton = MiscUtils.NewJRadioButton("PROPERTY_VIEWER.DERIVED.MEASURE.TYPE.PROGRAM");
        private final CardLayout m_cards = new CardLayout();
        private final JPanel m_cardPanel = new JPanel(m_cards);
        final OLAPDMLCalcPanel m_expression = new OLAPDMLCalcPanel(RESOURCES);
        final ProgramCalcPanel m_program = new ProgramCalcPanel(RESOURCES);

        CalcPage(PropertyViewer viewer)
        {
            super(viewer, new BorderLayout());
            ButtonGroup group = new ButtonGroup();
            JPanel types = new JPanel();
            // Both buttons share one group, so at most one type is chosen; a click switches the
            // card and marks the page dirty.
            for (JRadioButton b : new JRadioButton[] {m_expressionButton, m_programButton})
            {
                group.add(b);
                types.add(b);
                b.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        showType();
                        setDirty();
                    }
                });
            }
            // The card names are the type constants, so showType can pick a card straight from the
            // chosen button.
            m_cardPanel.add(m_expression, TYPE_EXPRESSION);
            m_cardPanel.add(m_program, TYPE_PROGRAM);
            add(types, BorderLayout.NORTH);
            add(m_cardPanel, BorderLayout.CENTER);
        }

        private void showType()
        {
            // Any state other than a selected program button shows the expression card, including
            // the case where neither button is selected.
            m_cards.show(m_cardPanel, m_programButton.isSelected() ? TYPE_PROGRAM : TYPE_EXPRESSION);
        }

        /**
         * Receives the change notices of the two calculation panels, which registerFieldListeners
         * hands this page to.
         */
        public void changed()
        {
            setDirty();
        }

        public void initialiseFieldsFast(DataObject dataObject)
        {
            UDerivedMeasureDO dm = (UDerivedMeasureDO)dataObject;
            if (dm.getDerivedMeasure() != null)
                dm.getExpressionType();
            (TYPE_PROGRAM.equals(dm.getType()) ? m_programButton : m_expressionButton).setSelected(true);
            showType();
        }

        public boolean isInitialiseFieldsSlowNecessary(DataObject dataObject)
        {
            // Always true, so the slow step runs for every measure, new or existing.
            return true;
        }

        /** Attaches the workspace and fills the panel of the measure's type from its expression. */
        public void initialiseFieldsSlow(Connection connection, DataObject dataObject) throws SQLException
        {
            UDerivedMeasureDO dm = (UDerivedMeasureDO)dataObject;
            WorkspaceDO wdo = dm.getWorkspaceDO();
            Connection conn = dm.getConnection();
            // The workspace is attached on the measure's connection before both panels are
            // initialised with that same connection.
            AwAttachmentManager.getInstance().attach(conn, wdo, wdo.getQualifiedName(), 1);
            Expression e = dm.getDerivedMeasure() == null ? null : dm.getDerivedMeasure().getMeasureExpression();
            boolean dml = e instanceof OLAPDMLExpression;
            // An OLAP DML expression gives its DML source; any other expression is written out as
            // syntax; with no measure or no expression the text is empty.
            String text = e == null ? "" : dml ? ((OLAPDMLExpression)e).getOlapDML().getValue() : e.toSyntax();
            // Only an OLAP DML expression carries its own data type here; every other case,
            // including no expression, uses NUMBER.
            String type = dml ? ((OLAPDMLExpression)e).getDataType().toSyntax() : "NUMBER";
            boolean program = m_programButton.isSelected();
            // Both panels are always initialised, but only the one for the chosen type gets the
            // stored text and type; the other gets an empty expression or a null program name.
            m_expression.init(conn, getViewer(), wdo.getOwner(), wdo.getName(), program ? "" : text, type);
            m_program.init(conn, getViewer(), wdo.getOwner(), wdo.getName(), program ? text : null, program ? type : null, program);
        }

        public void enableFields()
        {
            // The calculation type can be switched only while the measure is being created.
            m_expressionButton.setEnabled(isCreate());
            m_programButton.setEnabled(isCreate());
        }

        public void registerFieldListeners()
        {
            m_expression.setPanelChanged(this);
            m_program.setPanelChanged(this);
        }

        /** An empty expression or program name is refused; a program is defined, compiled and saved here. */
        public ValidationError validateFields(DataObject dataObject)
        {
            // Expression mode needs only non-blank text.
            if (!m_programButton.isSelected())
                return m_expression.getDMLExpression().trim().length() > 0 ? null
                    : new ValidationError("PROPERTY_VIEWER.DERIVED.MEASURE.EXPRESSION.BLANK", null, this, null, null);
            if (m_program.getProgramName().trim().length() == 0)
                return new ValidationError("PROGRAM.CALC.SPECIFY.FUNCTION.NAME", null, this, null, null);
            // A false result from create becomes the not-saved error, so the page cannot be
            // completed until the program is created.
            return m_program.create() ? null
                : new ValidationError("PROPERTY_VIEWER.DERIVED.MEASURE.PROGRAM.NOT_SAVED", null, this, null, null);
        }

        public void populateDataObject(DataObject dataObject)
        {
            UDerivedMeasureDO dm = (UDerivedMeasureDO)dataObject;
            boolean program = m_programButton.isSelected();
            dm.setType(program ? TYPE_PROGRAM : TYPE_EXPRESSION);
            // A program is stored by its name, trimmed and upper-cased, as the expression text: "
            // calc_sales " becomes "CALC_SALES". The data type comes from the chosen panel and is
            // wrapped in SQLDataType.
            String text = program ? m_program.getProgramName().trim().toUpperCase() : m_expression.getDMLExpression().trim();
            String type = program ? m_program.getDataType() : m_expression.getDataType();
            dm.setCalcExpression(new OLAPDMLExpression(text, new SQLDataType(type)));
        }
    }
}
