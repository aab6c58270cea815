package oracle.olap.app.calcfactory.ui;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import oracle.bali.ewt.button.ButtonBar;
import oracle.bali.ewt.button.DialogButtonBar;
import oracle.bali.share.nls.StringUtils;
import oracle.olap.app.JavaXMLBind2;
import oracle.olap.app.Preferences;
import oracle.olap.app.Resources;
import oracle.olap.app.UISettings;
import oracle.olap.app.calcfactory.calclist.Calc;
import oracle.olap.app.calcfactory.calclist.CalcGroup;
import oracle.olap.app.calcfactory.calclist.CalcList;
import oracle.olap.app.calcfactory.calclist.CalcNameFormat;
import oracle.olap.app.calcfactory.calcview.CalcGroupHyperView;
import oracle.olap.app.calcfactory.calcview.CalcMetadata;
import oracle.olap.app.calcfactory.generator.CalcCreator;
import oracle.olap.app.calcfactory.stringexpr.NameSyntaxParseException;
import oracle.olap.app.db.Database;
import oracle.olap.app.olapmetadata.Cube;
import oracle.olap.app.olapmetadata.Dimension;
import oracle.olap.app.olapmetadata.DimensionHierarchy;
import oracle.olap.app.olapmetadata.Measure;
import oracle.olap.app.olapmetadata.OLAPMetadataReader;
import oracle.olap.app.olapmetadata.Schema;
import oracle.olap.app.ui.CheckBoxList;
import oracle.olap.app.ui.MultiLineTextArea;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

/**
 * CalcFactoryDialog.java
 *
 * The main dialog for the Calculation Factory
 *
 * Creates calculations for the measures of a cube
 * <BR>
 *
 * Preferences used:
 * <UL>
 * <LI>
 * "calc.template.dir"
 * The directory last used in the template file choosers
 * </LI>
 * <LI>
 * "calc.template"
 * XML file with customizations on which calculations are displayed
 * </LI>
 * <LI>
 * "calc.name.template"
 * XML file with customizations on name and description generation
 * </LI>
 * </UL>
 *
 */
public class CalcFactoryDialog extends JDialog {

    private JLabel hierarchyLabel;
    private AlwaysSelectableComboBox hierarchyComboBox;
    private DefaultComboBoxModel timeHierarchyComboBoxModel;
    private JLabel timeDimensionLabel;
    private JLabel timeDimensionNameLabel;
    private JButton helpButton;

    private Preferences preferences;

    // Database connection
    private Database database;
    // Schema for cube
    private Schema schema;
    // Metadata provider used when creating calculations
    private MdmMetadataProvider mdp;
    // Input, cube for calcs
    private Cube cube;
    // Time dimension that has the hierarchy for the calcs
    private Dimension timeDimension;
    // Frame for dialogs
    private Frame parentFrame;
    // Default calculation list
    private CalcList defaultCalcList;
    // Calculation list
    private CalcList calcList;
    /**
     * Elements are JCheckBox objects, one per measure, in display order.
     */
    private DefaultListModel measureListModel;
    private CheckBoxList measureList;
    // Pairing of calculation group with panel on what hierarchy level is to be used
    private List<CalcGroupHyperView> calcGroupHyperViews;
    /**
     * Holds the group titles and calc checkboxes, and is refilled by displayCalcs.
     */
    private JPanel calcCheckBoxPanel;
    private JPanel calcCheckBoxScrollPanel;
    private JLabel previewLabel;
    private JTable previewTable;
    private DefaultTableModel previewTableModel;
    private JLabel nameTemplateFileLabel;
    private JLabel calcTemplateFileLabel;
    // Panel with components to manage naming
    private NamingPanel namingPanel;

    // Index of the previously selected tab
    private int prevTabIndex;
    // Returns if dialog was cancelled
    private boolean cancel;
    // Creates calculations
    private CalcCreator calcCreator;

    // Plugin resources
    private Resources resources;

    // Name of file holding calculations to be displayed
    private String calcTemplateFileName;
    // Name of file holding calculation naming rules
    private String calcNameTemplateFileName;

    // Name of package that holds the calcList classes
    private static String NAME_PACKAGE_NAME;

    // Preference that holds the directory for the calc template file
    private static String CALC_DIR = "calc.template.dir";
    // Preference that holds the name of the calc template file
    private static String CALC_FILE_NAME = "calc.template";
    // Preference that holds the name of the naming template file
    private static String CALC_NAME_FILE_NAME = "calc.name.template";

    /**
     * CalcFactoryDialog
     */
    public CalcFactoryDialog( Frame parentFrame,
                              Resources resources,
                              Preferences preferences,
                              Database database,
                              MdmMetadataProvider mdp,
                              CalcCreator calcCreator,
                              Cube cube)
        throws Exception
    {
        super( parentFrame );

        // The package name is static but assigned on each construction, and every XML load in this
        // class binds against it.
        NAME_PACKAGE_NAME = "oracle.olap.app.calcfactory.calclist";

        this.parentFrame = parentFrame;
        this.resources = resources;
        this.preferences = preferences;
        this.database = database;
        this.mdp = mdp;
        this.calcCreator = calcCreator;

        setTitle(getResourceString("CALCFACTORY.DLG.TITLE"));

        // Reload the schema metadata so the cube and dimension information is current
        this.schema = new Schema( cube.getSchema().getName() );
        // A fresh Schema is built from the cube's schema name alone and reloaded. From here on
        // this.cube is the reloaded cube looked up by name, and the cube passed in is used only
        // for its names.
        OLAPMetadataReader reader = new OLAPMetadataReader( this.database, this.schema );

        // The finally restores the normal cursor even when loadMetadata throws and the exception
        // leaves the constructor.
        setBusyCursor();
        try {
            reader.loadMetadata();
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            // return to default cursor anyway.
            setDefaultCursor();
        }
        // Busy again for the rest of the setup. Only the last statement of the constructor
        // restores the cursor, so an exception after this point leaves the wait cursor set.
        setBusyCursor();

        // Find the reloaded cube from the schema
        this.cube = this.schema.findCube(cube.getName());

        setSize(625,675);

        // Because the dialog is modal, the caller's setVisible(true) returns only after create()
        // or cancel() disposes it, and isCancel is read after that.
        setModal(true);
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

        setLocationRelativeTo(parentFrame);

        // Create default combo model for the hierarchies
        timeHierarchyComboBoxModel = new DefaultComboBoxModel();
        // Create default list model for the measures
        measureListModel = new DefaultListModel();

        // Created before addUI because its text doubles as the flag for a found time dimension; an
        // empty text hides the time widgets further down.
        timeDimensionNameLabel = new JLabel();
        // With no cube found, the measure list and the hierarchy model stay empty and
        // timeDimension stays null.
        if (this.cube != null) {
            // fill in the dimensions from the schema
            for (Dimension dimension : this.cube.getDimensions()) {
                // Only the first time dimension of the cube is used; the break below ends the
                // search.
                if (!dimension.isTime()) {
                    continue;
                }

                this.timeDimension = dimension;
                this.timeDimensionNameLabel.setText( timeDimension.getName() );
                // Add hierarchies to time dimension combo box
                for (DimensionHierarchy hierarchy : this.timeDimension.getHierarchies()) {
                    // only add level based hierarchies
                    if (hierarchy.isLevelBased()) {
                        // Only level-based hierarchies are offered. hierarchySelectionChanged
                        // applies the same filter when mapping the chosen name back to a
                        // hierarchy.
                        this.timeHierarchyComboBoxModel.addElement(hierarchy.getName());
                    }
                }

                // only one time dimension
                break;
            }

            // Create measure list
            ChangeListener measureChangeListener = new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        measureSelected();
                    }
                };

            // Order is non-derived measures sorted by name, then derived ones sorted by name.
            // Example: Sales, Cost and derived Margin, Avg give Cost, Sales, Avg, Margin. This
            // order decides which measure is first for name previews.
            List measures = this.cube.getMeasures();
            List names = new ArrayList();
            List derivedNames = new ArrayList();
            // Put derived measures last
            for (Iterator iter = measures.iterator(); iter.hasNext();) {
                Measure measure = (Measure) iter.next();
                if (measure.isDerived()) {
                    derivedNames.add(measure.getName());
                } else {
                    names.add(measure.getName());
                }

            }
            // Sort all the measures
            Collections.sort( names );
            Collections.sort( derivedNames );
            names.addAll( derivedNames );
            // Add checkbox for all the measures
            for (Iterator iter = names.iterator(); iter.hasNext();) {
                String name = (String) iter.next();
                JCheckBox checkBox = new JCheckBox(name);
                // The checkbox itself is the list element. Its text is the only link back to the
                // Measure, which is looked up by exact name wherever it is needed.
                this.measureListModel.addElement( checkBox );
                checkBox.addChangeListener( measureChangeListener );
            }
        }

        // Load all calculations in default calclist
        this.loadCalcsFromXML( null, true );
        // Save default calculation list
        this.defaultCalcList = this.calcList;

        // Read in XML that specifies the calcs the user wants to display
        String calcTemplateFileName = preferences.get(CALC_FILE_NAME);
        if( calcTemplateFileName != null ) {
            this.calcTemplateFileName = calcTemplateFileName;

            // Kept so the naming formats of the default list can be merged into the list read from
            // the user's calculation file.
            CalcList saveCalcList = this.calcList;
            // Load up file
            if (this.loadCalcsFromXML( this.calcTemplateFileName, false)) {
                // merge results with default metadata
                mergeNameFormatFromCalcList( saveCalcList );

            } else {
                // For a missing file the name becomes empty, and the label is later shown with the
                // default-template text.
                this.calcTemplateFileName = "";
            }
        }

        try {
            // The naming panel must exist before addUI, which places it in the naming tab. addUI
            // in turn must run before setupAndDisplayCalcs, which fills the panels and labels it
            // creates.
            this.namingPanel = new NamingPanel( this );
        } catch (Exception exc) {
                throw exc;
        }

        // Create UI
        this.addUI();
        // Display calcs in dialog
        this.setupAndDisplayCalcs( database, this.schema );

        // Set the default naming rules
        this.namingPanel.setDefaultCalcList( this.calcList );
        // Read in XML that specifies the naming
        String calcNameFileName = preferences.get( CALC_NAME_FILE_NAME );
        if (calcNameFileName != null) {
            // The current list with the displayed calc groups is kept. After the naming file
            // loads, its rules are applied to the views, and then the kept groups are moved into
            // the newly loaded list.
            CalcList saveCalcList = this.calcList;
            // Load up file
            if ( this.loadCalcsFromXML( calcNameFileName, false)) {
                this.calcNameTemplateFileName = calcNameFileName;
                this.setupNamingRules();
                mergeCalcFromCalcList( saveCalcList );
                if( calcNameFileName != null ) {
                    this.nameTemplateFileLabel.setText( calcNameFileName );
                }
                // Set the current naming rules
                this.namingPanel.setCalcList( this.calcList );

                updatePreviewTable();
            } else {
                // Only the local variable is cleared. The label stays empty and is replaced by the
                // default-name text below.
                calcNameFileName = "";
            }
        }

        // Check if there is a time dimension
        if (this.timeDimensionNameLabel.getText().length() == 0) {
            this.timeDimensionLabel.setVisible( false );
            this.timeDimensionNameLabel.setVisible( false );
        } else {
            // Show the time dimension name in the hierarchy label
            String mnemonicStr = getResourceString("CALCFACTORY.DLG.HIERARCHY", this.timeDimension.getName());
            // addUI set the generic hierarchy text; here it is replaced with the dimension name
            // inserted. The mnemonic set in addUI is left as it was.
            this.hierarchyLabel.setText( StringUtils.stripMnemonic( mnemonicStr ) );
        }
        // Check if there is a hierarchy
        if( this.timeHierarchyComboBoxModel.getSize() == 0 ){
            // Time calculation groups were already skipped in setupAndDisplayCalcs under the same
            // empty-model condition.
            this.hierarchyLabel.setVisible( false );
            this.hierarchyComboBox.setVisible( false );
        }

        // select first measure
        if( this.measureListModel.getSize() > 0 ) {
            this.measureList.setSelectedIndex(0);
        }
        // An empty label at this point means no file was loaded.
        if( nameTemplateFileLabel.getText().length() == 0 ) {
            nameTemplateFileLabel.setText(getResourceString("CALCFACTORY.FILE.NAME.USE.DEFAULT"));
        }
        if( this.calcTemplateFileLabel.getText().length() == 0 ) {
            this.calcTemplateFileLabel.setText(getResourceString("CALCFACTORY.FILE.CALC.USE.DEFAULT"));
        }
        setDefaultCursor();
    }

    /**
     * setBusyCursor
     */
    private void setBusyCursor() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * setDefaultCursor
     */
    private void setDefaultCursor() {
        this.setCursor(Cursor.getDefaultCursor());
    }


    /**
     * measureSelected
     *    Measure has been selected/deselected
     */
    private void measureSelected() {
        // A ChangeListener on a checkbox also fires on rollover and press, so the preview can be
        // rebuilt several times for one click.
        updatePreviewTable();
    }

    /**
     * updatePreviewTable
     *      Update the table showing what calculations will be created
     * @return boolean success
     */
    private boolean updatePreviewTable() {
        // Rebuilds one row per checked measure and selected calculation, in list order. Example: 2
        // checked measures and 3 selected calculations give 6 rows. Returns false if any naming
        // rule fails to parse, and create() then refuses to run.
        boolean noErrors = true;
        // Clear old table contents
        this.previewTableModel.getDataVector().removeAllElements();
        // For each measure
        for (Enumeration e =  this.measureListModel.elements() ; e.hasMoreElements() ;) {
            JCheckBox checkBox = (JCheckBox) e.nextElement();
            if (checkBox.isSelected()) {
                String measureName = checkBox.getText();
                // Find measure
                Measure measure = null;
                // A name with no match leaves measure null, and the names are then generated with
                // a null measure.
                for (Iterator iter = this.cube.getMeasures().iterator(); iter.hasNext();) {
                    Measure tempMeasure = (Measure) iter.next();
                    if (tempMeasure.getName().equals(measureName)) {
                        measure = tempMeasure;
                        break;
                    }
                }
                // Loop through all the CalcGroupHyperViews
                for (Iterator iter = this.calcGroupHyperViews.iterator();iter.hasNext();) {
                    CalcGroupHyperView calcGroupHyperView = (CalcGroupHyperView) iter.next();
                    // Loop through checkboxes
                    for (Iterator iterator = calcGroupHyperView.getCalcs().iterator(); iterator.hasNext();) {
                        CalcView calc = (CalcView) iterator.next();
                        // Select the calculations that the user has selected
                        if (calc.isSelected()) {
                            // Get names
                            String name = getResourceString("CALCFACTORY.INVALID.SYNTAX");
                            String description = getResourceString("CALCFACTORY.INVALID.SYNTAX");
                            String shortDescription = getResourceString("CALCFACTORY.INVALID.SYNTAX");
                            String longDescription = getResourceString("CALCFACTORY.INVALID.SYNTAX");
                            try  {
                                name = getGeneratedName(calc, "name", measure);
                                description = getGeneratedName(calc, "description", measure);
                                shortDescription = getGeneratedName(calc, "shortDescription", measure);
                                longDescription = getGeneratedName(calc, "longDescription", measure);
                            } catch (NameSyntaxParseException ex) {
                                noErrors = false;
                            }
                            // Add row
                            Object[] dataVector = { calc.getDesc(), name, description, shortDescription, longDescription };
                            previewTableModel.addRow(dataVector);

                        }
                    }
                }
            }
        }

        int tableCount = previewTableModel.getRowCount();
        // The header shows the row count, which is the number of calculations that would be
        // created.
        previewLabel.setText(  getResourceString( "CALCFACTORY.DLG.PREVIEW.HEADER", Integer.toString( tableCount ) ) );

        // Rows were removed through the raw data vector, which sends no table event; this one
        // notification covers the clear.
        this.previewTableModel.fireTableDataChanged();

        return noErrors;
    }

    /**
     * getGeneratedName
     *    Get the name
     * @param calcView
     * @param type
     * @param measure
     * @return String
     */
    private String getGeneratedName( CalcView calcView, String type, Measure measure ) throws NameSyntaxParseException {
        return calcView.generateName(type,measure,null,"");
    }

    /**
     * setNamingRule
     *
     * Set the naming rule of a calculation
     * @param calc The calculation to look at
     * @param fieldName The field name that was edited (name, description, ...)
     * @param rule The name generation formula
     */
    public void setNamingRule( Calc calc, String fieldName, String rule ){
        // Loop through all the CalcGroupHyperViews
        for (Iterator iterator = this.calcGroupHyperViews.iterator(); iterator.hasNext();) {
            // The rule is set on the view's own name format, not on the Calc. Only the first view
            // whose Calc equals calc is changed. A calc with no view, such as a time calc hidden
            // when there is no time hierarchy, is ignored.
            CalcGroupHyperView calcGroupHyperView = (CalcGroupHyperView) iterator.next();
            for (Iterator viewIterator = calcGroupHyperView.getCalcs().iterator(); viewIterator.hasNext();) {
                CalcView calcView = (CalcView) viewIterator.next();
                // If they are the same object
                if( calcView.getCalc().equals( calc ) ) {
                    // Set the rule on the view's name format
                    CalcNameFormat calcNameFormat = calcView.getCalcNameFormat();
                    calcNameFormat.setRule( fieldName, rule );
                    return;
                }
            }
        }
    }

    /**
     * getGeneratedName
     * @param calc The calculation to use
     * @param type The field name (name, description, ...)
     * @return The preview of the new name
     * @exception NameSyntaxParseException invalid name generation rule
     */
    public String getGeneratedName( Calc calc, String type ) throws NameSyntaxParseException {

        // Get a measure for naming purposes
            Measure measure = null;
        // The last checked measure in list order wins, because the loop never breaks. With none
        // checked, the first listed measure is used. With an empty list the measure is null.
        Measure firstMeasure = null;

        // Calculate previews using a selected measure if one is selected otherwise the first measure
        // For each measure
        for (Enumeration e =  this.measureListModel.elements() ; e.hasMoreElements() ;) {
            JCheckBox checkBox = (JCheckBox) e.nextElement();

            // Save first measure
            if (firstMeasure == null)  {
                firstMeasure = getMeasureFromName( checkBox.getText()  );
                }

            if (checkBox.isSelected() ) {
                measure = getMeasureFromName( checkBox.getText() );
                }
        }
        // If there is not a measure, use the first one.
        // Occurs if this method is called when displaying the dialog before any measure is checked
        if( measure == null){
            measure = firstMeasure;
        }

        // Loop through all the CalcGroupHyperViews
        for (Iterator iterator = this.calcGroupHyperViews.iterator(); iterator.hasNext();) {
            CalcGroupHyperView calcGroupHyperView = (CalcGroupHyperView) iterator.next();

            for (Iterator viewIterator = calcGroupHyperView.getCalcs().iterator(); viewIterator.hasNext();) {
                CalcView calcView = (CalcView) viewIterator.next();
                // If they are the same object
                if ( calcView.getCalc().equals( calc ) ) {
                    return getGeneratedName( calcView, type, measure );
                }
            }
        }

        // Returned when no displayed view holds this calc.
        return "";
    }

    /**
     * getMeasureFromName
     *
     * Get the measure for a particular name
     * @param name The name for a measure
     * @return The measure with the name
     */
    private Measure getMeasureFromName( String name ){
        // First exact, case-sensitive name match, or null when none matches.
        Measure measure = null;
        // For each measure
        for (Iterator iter = this.cube.getMeasures().iterator(); iter.hasNext();) {
            Measure tempMeasure = (Measure) iter.next();
            if (tempMeasure.getName().equals( name )) {
                measure = tempMeasure;
                break;
            }
        }
        return measure;
    }

    /**
     * getResourceString
     *
     * @param key key
     * @return The resource (source) string
     */
    public String getResourceString(String key){
        if( this.resources != null ) {
            return this.resources.getString(key);
        }
        // Without resources the key itself is shown, so the text stays identifiable.
        return key;
    }

    /**
     * getResourceString
     *
     * @param key key
     * @param arg1 argument 1
     * @return The resource (source) string with insertions of the arguments
     */
    public String getResourceString(String key,String arg1){
        if( this.resources != null ) {
            return this.resources.getString(key,arg1);
        }
        // Example: key A.B with argument 3 gives "A.B 3".
        return key + " " + arg1;

    }

    /**
     * getResourceString
     *
     * @param key key
     * @param arg1 argument 1
     * @param arg2 argument 2
     * @return The resource (source) string with insertions of the arguments
     */
    public String getResourceString(String key,String arg1,String arg2){
        if( this.resources != null ) {
            return this.resources.getString(key,arg1,arg2);
        }
        // Example: key A.B with arguments 1 and 2 gives "A.B 1 2".
        return key + " " + arg1 + " " + arg2;
    }

    /**
     * setupAndDisplayCalcs
     *
     * Display calculations in dialog
     * @param database The database connection
     * @param schema The schema
     * @exception SQLException problems?
     */
    private void setupAndDisplayCalcs( Database database, Schema schema )
        throws SQLException{
        // The view list is rebuilt from scratch on every call, so views from an earlier template
        // are dropped. Naming rules go onto the new views before they are displayed, and the
        // preview runs last so it sees both.
        this.calcGroupHyperViews = new ArrayList<CalcGroupHyperView>();

        CalcContext context = new CalcContext( this, database, schema, new CalcMetadata( this.cube ) );

        // Loop through all the calculation groups and setup the views
        for (Iterator iter = this.calcList.getCalcGroups().iterator(); iter.hasNext();) {
            CalcGroup calcGroup = (CalcGroup) iter.next();
            // Skip time calculations if there is no time hierarchy
            if ( this.timeHierarchyComboBoxModel.getSize() == 0 && calcGroup.isTimeCalcs()) {
                // No view exists for a skipped time group, so lookups by Calc find nothing for its
                // calcs.
                continue;
            }
            this.calcGroupHyperViews.add(new CalcGroupHyperView(context, this.calcList, this.calcCreator, calcGroup));
        }

        // Set the text in for the calculations templates files
        if (this.calcTemplateFileName != null) {
            // An empty name sets an empty label, which the constructor later replaces with the
            // default text.
            calcTemplateFileLabel.setText( calcTemplateFileName );
        }

        // Read in the naming rules
        setupNamingRules();
        // Display the calculations
        displayCalcs();
        // Make sure all the selected measures are selected
        setSelectedMeasures();
        // update previews
        updatePreviewTable();
        // repaint
        measureList.repaint();

    }

    /**
     * hierarchySelectionChanged
     * Update the views and table
     */
    private void hierarchySelectionChanged(){
        // Get the name of the hierarchy that was selected
        String hierarchyName = (String) this.timeHierarchyComboBoxModel.getSelectedItem();

        // Find the hierarchy and set it on the views
        DimensionHierarchy selectedHierarchy = null;
        // For each hierarchy
        for(Iterator i = this.timeDimension.getHierarchies().iterator(); i.hasNext();){
            // Both the item listener and the action listener call this method, so one change can
            // apply the hierarchy twice. Every level-based hierarchy with the chosen name is
            // applied, so with duplicate names the last one wins.
            DimensionHierarchy hierarchy = (DimensionHierarchy) i.next();
            // Level based hierarchies
            if (hierarchy.isLevelBased() ) {
                // Find the "selected" hierarchy
                if( hierarchy.getName().equals(hierarchyName) ) {
                    this.setHierarchyForCalcGroupHyper( hierarchy );
                }
            }
        }
    }

    /**
     * setHierarchyForCalcGroupHyper
     *
     * Set the hierarchy for all the Calc Group views
     * @param hierarchy the hierarchy
     */
    private void setHierarchyForCalcGroupHyper(DimensionHierarchy hierarchy ){
        // For each of the calculation groups/views
        for( Iterator iterator = this.calcGroupHyperViews.iterator(); iterator.hasNext();){
            CalcGroupHyperView calcGroupHyperView = (CalcGroupHyperView) iterator.next();
            // Set hierarchy
            calcGroupHyperView.setHierarchy( hierarchy );
        }
    }

    /**
     * useDefaultCalcTemplateAction
     *    Use the default calculations
     */
    public void useDefaultCalcTemplateAction(){
        // Clear measures
        for (Enumeration e =  this.measureListModel.elements() ; e.hasMoreElements() ;) {
            // All measure checks are cleared first so that selections made under the old template
            // are not carried over. setSelectedMeasures then checks only what the default list
            // marks.
            JCheckBox checkBox = (JCheckBox)e.nextElement();
            checkBox.setSelected( false );
        }

        try {
            // this.calcList becomes the default list object itself, so merging the current naming
            // formats into it changes defaultCalcList as well.
            CalcList temp = this.calcList;
            this.calcList = defaultCalcList;
            this.mergeNameFormatFromCalcList( temp );

            // So next time will not load this calculation list
            this.preferences.set( CALC_FILE_NAME, "");
            // From here calcTemplateFileName holds the display text, not a path. create() stores
            // this value in the calc template preference.
            this.calcTemplateFileName = this.getResourceString("CALCFACTORY.FILE.CALC.USE.DEFAULT");
            this.calcTemplateFileLabel.setText( this.getResourceString("CALCFACTORY.FILE.CALC.USE.DEFAULT") );
            this.setupAndDisplayCalcs(this.database, this.schema);
            // Force redraw
            this.calcTemplateFileLabel.repaint();
            this.getContentPane().repaint();

        } catch (SQLException sqle) {
            // A failure is only printed, and the dialog keeps whatever was built before it.
            sqle.printStackTrace();
        }
    }

    /**
     * useDefaultNameTemplateAction
     */
    public void useDefaultNameTemplateAction(){
        // So next time will not load this naming rules
        this.nameTemplateFileLabel.setText( this.getResourceString("CALCFACTORY.FILE.NAME.USE.DEFAULT") );
        this.preferences.set(CALC_NAME_FILE_NAME, "");
        this.calcNameTemplateFileName = null;
        // Reloading the bundled calcs replaces calcList and defaultCalcList. The views already
        // shown are not rebuilt here.
        this.loadCalcsFromXML( null, true );
        // Save default calculation list
        this.defaultCalcList = this.calcList;
        // Failures are swallowed and leave the naming panel on its previous rules.
        try {
            this.namingPanel.setDefaultCalcList( this.defaultCalcList );
            this.namingPanel.useDefaultNameTemplate();
        } catch (Exception e) {
            // Should not fail
        }
    }


    /**
     * create
     * Does the actual calculation creation
     */
    public void create(){

        // Steps: validate the naming rules through the preview, warn about calculations that
        // already exist, create the calcs for each checked measure, then commit once. The early
        // returns keep the dialog open; otherwise the template preferences are saved and the
        // dialog is disposed, even after a reported failure.
        Enumeration e =  this.measureListModel.elements() ;

        int calculationCount = 0;
        int measuresCreated = 0;

        // Determine if calculations were valid syntax
        if (!updatePreviewTable()) {
            String title = this.getResourceString("CALCFACTORY.DLG.TITLE");
            String message = this.getResourceString("CALCFACTORY.DLG.MSG.FIX.INVALID.SYNTAX");
            JOptionPane.showMessageDialog(this.parentFrame,
                                          message,
                                          title,
                                          JOptionPane.ERROR_MESSAGE);
            // Do not proceed
            return;
        }
        try {
            // Collects the generated name of the first existing calculation for each checked
            // measure, not the measure name itself.
            List alreadyCreatedMeasures = new ArrayList();
            // Put up confirm dialog if measures already exist
            while (e.hasMoreElements()) {
                JCheckBox checkBox = (JCheckBox) e.nextElement();
                // If checkbox is checked/selected
                if (checkBox.isSelected()) {
                    // Check if already created
                    String measureName = isMeasureCreated( checkBox.getText() );
                    // If it has already been created
                    if( measureName != null ) {
                        alreadyCreatedMeasures.add( measureName );
                    }
                }
            }
            // There are some measures that will be replaced
            if( alreadyCreatedMeasures.size() > 0 ) {
                // Joined with ", " and the trailing separator dropped: A and B give "A, B, " and
                // then "A, B". The size check above keeps this from running on an empty buffer.
                StringBuffer sb = new StringBuffer();
                for (Iterator iter = alreadyCreatedMeasures.iterator(); iter.hasNext();) {
                    String name = (String) iter.next();
                    sb.append( name);
                    sb.append(", ");
                }
                sb.delete(sb.length()-2,sb.length());

                String title = this.getResourceString("CALCFACTORY.DLG.TITLE");
                String message = this.getResourceString("CALCFACTORY.DLG.MSG.FIX.MEASURE.EXISTS", sb.toString() );
                // Only an explicit No stops here. Any other result, including closing the confirm
                // box, goes on with creation.
                int result = JOptionPane.showConfirmDialog( this.parentFrame,
                                                            message,
                                                            title,
                                                            JOptionPane.YES_NO_OPTION);
                // If "No" return
                if( result == JOptionPane.NO_OPTION ) return;
            }

            // A fresh enumeration is needed because the first one was used up by the existence
            // check.
            e =  this.measureListModel.elements() ;
            // For each measure
            while (e.hasMoreElements()) {
                // get check boxes
                JCheckBox checkBox = (JCheckBox) e.nextElement();
                // If checkbox is checked/selected
                if (checkBox.isSelected()) {
                    // The count is the selected calcs times the checked measures. For example, 4
                    // calcs for 3 measures gives 12. Commit is called only once, after every
                    // measure.
                    calculationCount += this.createHyperCalcs(checkBox.getText());

                    measuresCreated++;
                }
            }

            // If no measure is selected return.
            if( measuresCreated == 0 ) {
                String message = this.getResourceString("CALCFACTORY.DLG.MSG.SELECT.MEASURE");
                String title = this.getResourceString("CALCFACTORY.DLG.MSG.TITLE.SELECT.MEASURE");
                JOptionPane.showMessageDialog(this.parentFrame,
                                              message,
                                              title,
                                              JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            Cursor oldCursor = this.getCursor();
            // cursor indicates that there is something going on
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // Commit the created calculations
                this.calcCreator.commit();
                String message = this.getResourceString("CALCFACTORY.DLG.MSG.CALCS.CREATED", Integer.toString( calculationCount ) );
                String title = this.getResourceString("CALCFACTORY.DLG.TITLE");
                JOptionPane.showMessageDialog(this.parentFrame,
                                              message,
                                              title,
                                              JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                this.setCursor(oldCursor) ;

                JOptionPane.showMessageDialog(
                    this,
                    this.getResourceString(
                        "CALCFACTORY.DLG.MSG.CALCS.CREATE.FAIL",
                        ex.getMessage() == null?ex.getClass().toString():ex.getMessage() ),
                    this.getResourceString("CALCFACTORY.DLG.TITLE"),
                    JOptionPane.ERROR_MESSAGE);
            }
            finally {
                this.setCursor(oldCursor) ;
            }
        } catch (Exception e2) {
            // Failures before the commit step land here, such as a bad naming rule from
            // isMeasureCreated or an SQL error from createHyperCalcs. Execution then carries on to
            // save the preferences and close the dialog.
            JOptionPane.showMessageDialog(
                this,
                e2.getMessage() == null?e2.getClass().toString():e2.getMessage(),
                this.getResourceString("CALCFACTORY.DLG.TITLE"),
                JOptionPane.ERROR_MESSAGE);
        }

        // Save changes to default file templates
        this.preferences.set(CALC_FILE_NAME, this.calcTemplateFileName);
        // The naming file name stays null until one is loaded or saved in this dialog; in that
        // case the preference gets an empty string.
        String calcNameTemplateFileName = this.calcNameTemplateFileName;
        if( calcNameTemplateFileName == null ) calcNameTemplateFileName = "";
        this.preferences.set( CALC_NAME_FILE_NAME, calcNameTemplateFileName );
        this.dispose();
    }

    /**
     * getMeasureForName
     *
     * Get the Measure meta data object
     */
    private Measure getMeasureForName( String name ) {
        // Same lookup as getMeasureFromName: exact name, first match, null when absent.
        Measure measure = null;
        // For each measure
        for (Iterator iter = this.cube.getMeasures().iterator(); iter.hasNext();) {
            Measure tempMeasure = (Measure) iter.next();
            if (tempMeasure.getName().equals(name)) {
                measure = tempMeasure;
                break;
            }
        }
        return measure;
    }

    /**
     * isMeasureCreated
     *
     * Is the measure already created
     *
     * @param measureName The name of the measure
     * @return The name of the measure if it has already been created otherwise null
     */
    public String isMeasureCreated( String measureName ) throws NameSyntaxParseException {
        // Find measure meta data object
        Measure measure = getMeasureForName( measureName );
        // For each calculation view
        Iterator i = this.calcGroupHyperViews.iterator();
        // Returns at the first selected calculation whose generated name, built with the view's
        // name suffix, already exists in the cube. The name returned is that calculation name, not
        // measureName. A bad naming rule throws instead.
        while (i.hasNext()) {
            CalcGroupHyperView calcGroupHyperView = (CalcGroupHyperView) i.next();
            List calcViews = calcGroupHyperView.getCalcs();
            // For each calcview
            for (int k = 0; k < calcViews.size(); k++) {
                CalcView calcView = (CalcView) calcViews.get(k);
                // If selected
                if (calcView.isSelected()) {
                    // If the measure has already been created
                    String name = calcView.generateName( measure, null, calcView.getNameSuffix() );
                    if ( this.calcCreator.isMeasureCreated( cube, name  ) ) {
                        return name;
                    }
                }
            }
        }
        return null;
    }

    /**
     * createHyperCalcs
     *
     * Create the calculations in local view
     *
     * @param measureName The name of the measure
     * @exception NameSyntaxParseException The name generation has invalid name
     * @exception SQLException
     * @return The number of calculations created
     */
    public int createHyperCalcs( String measureName )
        throws NameSyntaxParseException, SQLException
    {
        // Number of calcs created
        int count = 0;
        // Find measure meta data object
        Measure measure = this.getMeasureForName( measureName );
        // For each calculation view
        Iterator i = this.calcGroupHyperViews.iterator();
        // Every selected view in every group is created for this measure, so the count equals this
        // measure's preview rows. Nothing is committed here; create() commits once after all
        // measures.
        while (i.hasNext()) {
            CalcGroupHyperView calcGroupHyperView = (CalcGroupHyperView) i.next();
            List calcViews = calcGroupHyperView.getCalcs();
            // For each calcview
            for (int k = 0; k < calcViews.size(); k++) {
                CalcView calcView = (CalcView) calcViews.get(k);
                // If selected
                if (calcView.isSelected()) {
                    calcView.create( this.mdp, measure, null, null );
                    // Increment count
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * cancel
     *
     *   Cancelling calculator
     */
    public void cancel() {
        // The flag is set before dispose, so isCancel is already true when the caller's modal
        // setVisible returns.
        this.cancel = true;
        this.dispose();
    }

    /**
     * isCancel
     * @return If the dialog was cancelled
     */
    public boolean isCancel(){
        return this.cancel;
    }

    /**
     * showHelp
     */
    private void showHelp(){
    }

    /**
     * addCalcList
     * @param calcList List of calclist
     */
    public void addCalcList(CalcList calcList ){
        // Replaces the list only. Views, the preview and defaultCalcList are left as they are.
        this.calcList = calcList;
    }

    /**
     * bindToJava
     *
     * Load XML definition of calculations
     */
    private void bindToJava( String fileName, String packageName, Object factoryObject ) throws Exception {
        JavaXMLBind2.BindToJava( fileName, packageName, factoryObject );
    }

    /**
     * bindToJavaStr
     */
    private void bindToJavaStr( String xmlStr, String packageName, Object factoryObject ) throws Exception {
        JavaXMLBind2.BindToJavaStr( xmlStr, packageName, factoryObject );
    }

    /**
     *    Load Naming rules into CalcLists
     */
    private void loadNamingRulesFromXMLFile( String fileName ){

         // Save calc list
        CalcList tempCalcList = this.calcList;
        // The file's list lives in this.calcList only during this call. Its name formats are
        // copied onto same-named calcs of the saved list, with names compared ignoring case. The
        // saved list is restored even if binding fails, and a missing file changes nothing.
        try {
            File file = new File( fileName );
            // If the file exists with values, update defaults
            if (file.exists()) {
                this.bindToJava( fileName, this.NAME_PACKAGE_NAME, this );
                // Merge results with defaults
                for (Iterator iterator = this.calcList.getCalcs().iterator(); iterator.hasNext();) {
                    Calc calc = (Calc) iterator.next();
                    // Find the default Calc
                    for (Iterator defaultIterator = tempCalcList.getCalcs().iterator(); defaultIterator.hasNext();) {
                        Calc defaultCalc = (Calc) defaultIterator.next();
                        // If found the same calculation
                        if( calc.getName().equalsIgnoreCase(defaultCalc.getName())){
                            CalcNameFormat calcNameFormat = calc.getCalcNameFormat();
                            // A null format never overwrites the default calc's format.
                            if( calcNameFormat != null ) {
                                defaultCalc.setCalcNameFormat( calcNameFormat );
                            }
                        }

                    }
                }

            }
        } catch (java.lang.Exception exp) {
            exp.printStackTrace();
        }

        // Restore calc list
        this.calcList = tempCalcList;
    }

    /**
     * loadCalcsFromXML
     *
     * Load calculations from XML specification
     */
    private boolean loadCalcsFromXML(String fileName, boolean useXMLFile) {
        // The two overloads take the same arguments in opposite order. When the flag is true the
        // bundled file is used and the file name is ignored.
        return loadCalcsFromXML(useXMLFile, fileName);
    }

    /**
     * loadCalcsFromXML
     *
     * Load calculations from XML specification
     */
    private boolean loadCalcsFromXML(
        boolean useXMLFile,
        String fileName) {
        try {
            String separator = "";
            if (useXMLFile) {
                // Load the bundled default calculations
                String s = JavaXMLBind2.LoadDocument(CalcFactoryDialog.class, "calcs.xml");
                // calcs.xml is read as a resource next to this class, not from the file system.
                bindToJavaStr( s,
                               this.NAME_PACKAGE_NAME,
                               this );
                return true;
            }
            else {
                File file = new File(fileName);
                // If the passed name exists with values
                if( file.exists() ){
                    this.bindToJava( fileName,
                              this.NAME_PACKAGE_NAME,
                              this );
                    return true;
                }

                // False when the named file does not exist.
                return false;
            }
        }
        catch (java.lang.Exception exp) {
            exp.printStackTrace();
            // A file that fails to parse or bind is printed and reported as not loaded; the list
            // is left as it was.
            return false;
        }
    }

    /**
     * setupNamingRules
     *
     * Help integrate metadata into the dialog generated UI
     */
    private void setupNamingRules(){
        // Get the list of calculations
        for (Iterator iterator = this.calcList.getCalcs().iterator(); iterator.hasNext();) {
            // For every calc in the list, each view whose description equals the calc name,
            // ignoring case, takes that calc's name format. Calcs with no name or no format leave
            // the views unchanged. All groups are searched, so one name can set several views.
            Calc calc = (Calc) iterator.next();
            // For each calculation
            for (Iterator groupIterator = this.calcGroupHyperViews.iterator(); groupIterator.hasNext();) {
                CalcGroupHyperView hyperView = (CalcGroupHyperView) groupIterator.next();

                // Get the calculations for the view
                for (Iterator viewIterator = hyperView.getCalcs().iterator(); viewIterator.hasNext();) {
                    // for each calculation in view
                    CalcView calcView = (CalcView) viewIterator.next();

                    // Match the calculation name with the view description
                    if (calc.getName() != null && calc.getName().toUpperCase().equals(calcView.getDesc().toUpperCase())) {
                        // Get the naming rules from the XML
                        CalcNameFormat calcNameFormat = calc.getCalcNameFormat();
                        // Set naming rules on view
                        if ( calcNameFormat != null ) {
                                calcView.setCalcNameFormat(calcNameFormat);
                        }
                    }
                }
            }
        }
    }

    /**
     * saveCalcTemplateAction
     *
     * Prompt user for file to save calculation specification to
     */
    private void saveCalcTemplateAction(){
        JFileChooser fileChooser = new JFileChooser();
        // The first chooser is replaced either way; the remembered directory only decides where it
        // opens.
        String dir = preferences.get(CALC_DIR);
        if (dir == null) {
            fileChooser = new JFileChooser();
        } else {
            fileChooser = new JFileChooser(dir);
        }

        fileChooser.setFileFilter(new SimpleFileFilter(getResourceString("CALCFACTORY.DLG.TEMPLATE"), "xml"));

        if (calcTemplateFileName != null) {
            fileChooser.setSelectedFile(new java.io.File(calcTemplateFileName));
        }

        int result = fileChooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            // store this for future dialogs
            preferences.set(CALC_DIR, fileChooser.getSelectedFile().getParent());
            this.saveCalcXML(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * saveCalcXML
     */
    private void saveCalcXML( String fileName ){
        // A blank name writes nothing and shows nothing.
        if ( fileName.trim().length() > 0) {
            String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
            StringBuffer sb = new StringBuffer(XML_HEADER);
            sb.append("<CalcList>\n");
            // Clear out all measures
            this.calcList.removeAllMeasures();
            // Add back the selected measures
            for (Enumeration e =  this.measureListModel.elements() ; e.hasMoreElements() ;) {
                JCheckBox checkBox = (JCheckBox) e.nextElement();
                if (checkBox.isSelected()) {
                    String name = checkBox.getText();
                    // The live calcList now records exactly the checked measures, and this lasts
                    // beyond the save.
                    this.calcList.addMeasure( name, true );
                }
            }
            // XML for measures
            sb.append( this.calcList.getMeasureXML() );
            // Mark selected calculations
            // Translate to calculations
            for (Iterator iterator = this.calcGroupHyperViews.iterator(); iterator.hasNext();) {
                CalcGroupHyperView calcGroupHyperView = (CalcGroupHyperView) iterator.next();
                List selectedCalcs = new ArrayList();

                for (Iterator viewIterator = calcGroupHyperView.getCalcs().iterator(); viewIterator.hasNext();) {
                    CalcView calcView = (CalcView) viewIterator.next();
                    // Each calc takes its checkbox's state. Every calc of the group is passed to
                    // toXML, selected or not.
                    calcView.getCalc().setSelected( calcView.getCheckBox().isSelected() );
                    selectedCalcs.add( calcView.getCalc() );
                }

                // A group with no views is left out of the file.
                if( selectedCalcs.size() > 0 ) {
                    sb.append( calcGroupHyperView.getCalcGroup().toXML( selectedCalcs ) );
                }
            }
            sb.append("</CalcList>\n");

            try {

                // force the filename to end in .xml or .XML
                if( ( fileName.toUpperCase().equals(fileName ) ) &&
                    (! fileName.toUpperCase().endsWith( ".XML") ) ) {
                    fileName += ".XML";
                }
                if(
                    ! fileName.toLowerCase().endsWith( ".xml" ) ) {
                    fileName += ".xml";
                }
                // The text is written as UTF-8. A name that already ends in .xml, in any case, is
                // kept as it is.
                FileOutputStream fos = new FileOutputStream( fileName );
                OutputStreamWriter streamWriter = new OutputStreamWriter( fos, "UTF-8");
                BufferedWriter os = new BufferedWriter( streamWriter );

                try {
                    os.write( sb.toString() );
                } finally {
                    // Closing the buffered writer flushes the text to the file; it is closed even
                    // when the write fails.
                    os.close();
                }
                streamWriter.close();
                fos.close();

            } catch (IOException exc) {
                exc.printStackTrace();
                JOptionPane.showMessageDialog(this,
                                              getResourceString("CALCFACTORY.NAMING.UNABLE.TO.SAVE.FILE.MSG",
                                                                fileName,
                                                                exc.getMessage()),
                                              getResourceString("CALCFACTORY.TEMPLATE.FILEDLG.TITLE"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * saveNameTemplateAction
     *
     *   Save the calculation naming rules
     */
    private void saveNameTemplateAction(){
        JFileChooser fileChooser;
        // Uses the same directory preference as the calculation template choosers, and no file is
        // preselected.
        String dir = preferences.get(CALC_DIR);
        if (dir == null) {
            fileChooser = new JFileChooser();
        } else {
            fileChooser = new JFileChooser(dir);
        }

        fileChooser.setFileFilter(new SimpleFileFilter(getResourceString("CALCFACTORY.DLG.TEMPLATE"), "xml"));

        int result = fileChooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            // store this for future dialogs
            preferences.set(CALC_DIR, fileChooser.getSelectedFile().getParent());
            saveNameCalcXML(fileChooser.getSelectedFile().getAbsolutePath());
        }

    }

    /**
     *     Save Naming Rules
     */
    private void saveNameCalcXML( String fileName ){
        // The naming panel writes the file. The name is kept so that create() saves it as the
        // naming preference.
        this.namingPanel.save(fileName);
        this.calcNameTemplateFileName = fileName;
    }

    /**
     * mergeNameFormatFromCalcList
     *
     *   Set the naming rules info from another calculation list
     * @param calcListWithNamingRules The calculation list with naming rules
     */
    private void mergeNameFormatFromCalcList( CalcList calcListWithNamingRules ){
        // Get the list of calculations
        for (Iterator iterator = calcListWithNamingRules.getCalcs().iterator(); iterator.hasNext();) {
            // Only calcs that carry a name format take part in the merge.
            Calc calcNameToClone = (Calc) iterator.next();
            if( calcNameToClone.getCalcNameFormat() != null ) {
                boolean foundCalcFormat = false;
                for (Iterator calcIterator = this.calcList.getCalcs().iterator(); calcIterator.hasNext();) {
                    Calc calc = (Calc) calcIterator.next();
                    // Names are compared case-sensitively here, unlike setupNamingRules. A
                    // same-named calc without its own format counts as not found, so the incoming
                    // calc is added next to it.
                    if ( calc.getName().equals( calcNameToClone.getName() ) && calc.getCalcNameFormat() != null ) {
                        calc.setCalcNameFormat( calcNameToClone.getCalcNameFormat() );
                        foundCalcFormat = true;
                        break;
                    }
                }
                if (!foundCalcFormat) {
                        this.calcList.addCalc( calcNameToClone );
                }
            }
        }
    }

    /**
     * mergeCalcFromCalcList
     *
     *   Replace the calculation groups with a different calculation list
     */
    private void mergeCalcFromCalcList( CalcList mergeCalcList ) {
        // Replace specification
        this.calcList.removeAllCalcGroups();
        // Populate most recent calculation list
        for (Iterator  iter = mergeCalcList.getCalcGroups().iterator(); iter.hasNext();) {
            // All groups of the current list are dropped and the other list's groups are added in
            // order. Everything else in the current list is untouched here.
            this.calcList.addCalcGroup((CalcGroup) iter.next());
        }
    }

    /**
     * loadNameTemplateAction
     *
     * User wants to load a new naming template
     */
    private void loadNameTemplateAction(){
        try {
            // Save calc list
            CalcList tempCalcList = this.calcList;
            String title = this.getResourceString("CALCFACTORY.DLG.TEMPLATE");

            // A cancelled chooser returns null, which replaces the remembered naming file name.
            this.calcNameTemplateFileName = this.openFileUsingChooser( this.preferences.get(CALC_DIR),
                                                         this.calcNameTemplateFileName,
                                                         title );

            // Load the naming rules from the chosen file
            if( this.calcNameTemplateFileName != null ) {
                // Load up file
                loadCalcsFromXML( this.calcNameTemplateFileName, false);

                // Rules from the new file are applied to the views still on screen before the
                // groups of the previous list are moved in.
                this.setupNamingRules();
            }

            // Keep the calculation groups of the previous calculation list
            if( this.calcList != tempCalcList ) this.mergeCalcFromCalcList( tempCalcList );

            if( this.calcNameTemplateFileName != null ) {
                this.nameTemplateFileLabel.setText( calcNameTemplateFileName );
                // The preference is written right away here, and written again from
                // calcNameTemplateFileName when create() finishes.
                this.preferences.set(CALC_NAME_FILE_NAME, calcNameTemplateFileName);
            }
            // Set the naming rules
            this.namingPanel.setCalcList( this.calcList );
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * loadCalcTemplateAction
     *
     * User wants to load a new calculation template
     */
    private void loadCalcTemplateAction(){
        try {
            // Save calc list
            CalcList tempCalcList = this.calcList;
            String title = this.getResourceString("CALCFACTORY.DLG.TEMPLATE");

            // On cancel the chooser returns null and nothing is loaded, but the remembered
            // calculation file name becomes null.
            this.calcTemplateFileName = this.openFileUsingChooser(
                    this.preferences.get(CALC_DIR),
                    this.calcTemplateFileName,
                    title );

            if( this.calcTemplateFileName != null ) {
                // Load up file
                this.loadCalcsFromXML( this.calcTemplateFileName, false);
                // Order: the new file's own rules go onto the current views, then the previous
                // list's formats are merged in, then the views are rebuilt from the new list,
                // which applies the merged rules again.
                this.setupNamingRules();

                // Keep the naming rules of the previous calculation list
                this.mergeNameFormatFromCalcList( tempCalcList );
                // Display the new calculations
                this.setupAndDisplayCalcs( this.database, this.schema );
            }

        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    /**
     * setSelectedMeasures
     *
     * Check the measures that were checked in the XML specification
     */
    private void setSelectedMeasures(){
        // Only checks the boxes the list marks; boxes that are already checked stay checked.
        for (Enumeration e =  this.measureListModel.elements() ; e.hasMoreElements() ;) {
            JCheckBox checkBox = (JCheckBox) e.nextElement();
            String name = checkBox.getText();
            if (this.calcList.isMeasureSelected( name )) {
                checkBox.setSelected( true );
            }
        }
    }

    /**
     * showNamingDialog
     */
    private void showNamingDialog(){
        try {
            NamingDialog namingDialog =  new NamingDialog(this, this.calcList );
            namingDialog.setVisible( true );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * openFileUsingChooser
     * @param dir default directory
     * @param file current file name
     * @param title Dialog title
     */
    private String openFileUsingChooser(String dir, String file, String title) {
        JFileChooser fileChooser;
        // Returns the absolute path on approval and null on cancel. The title doubles as the
        // filter description.
        if (dir != null) {
            fileChooser = new JFileChooser(dir);
        } else {
            fileChooser = new JFileChooser();
        }

        fileChooser.setFileFilter(new SimpleFileFilter(title, "xml"));

        if (file != null) {
            fileChooser.setSelectedFile(new java.io.File(file));
        }

        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile().getAbsolutePath();
        }

        return null;
    }

    /**
     * displayCalcs
     *
     * Display the calculations in accordion like fashion
     */
    private void displayCalcs()
        throws SQLException {
        // The scroll panel is emptied and given a new scroll pane around the same calc panel on
        // every call, so it never holds two.
        this.calcCheckBoxScrollPanel.removeAll();
        this.calcCheckBoxScrollPanel.setLayout(new GridLayout(1,1));
        JScrollPane scrollPane = new JScrollPane(this.calcCheckBoxPanel);
        this.calcCheckBoxScrollPanel.add( scrollPane );

        // One gridy per row: the group title, the group's own panel if it has one, one row per
        // calc checkbox, and a separator between groups. Example: two groups of three calcs
        // without panels use rows 1 to 9 with the separator on row 5, and the filler on row 10.
        this.calcCheckBoxPanel.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;c.gridwidth = 2;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = UISettings.getPanelInsets();
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 0.0;

        c.insets = UISettings.getLabelInsets();

        int i = 0;
        // Add in CalcGroups with checkboxes for each calculation in the group
        for (Iterator iter = this.calcGroupHyperViews.iterator(); iter.hasNext();) {
            CalcGroupHyperView calcGroupHyperView = (CalcGroupHyperView) iter.next();

            c.gridy++;
            c.gridwidth = 2;
            c.weightx = 1.0;
            c.insets = new Insets( 5, 5, 5, 12 );
            c.fill = GridBagConstraints.HORIZONTAL;
            JLabel label = new JLabel( "<html><b>" + calcGroupHyperView.getName() + "</b></html>" );
            this.calcCheckBoxPanel.add( label, c );

            // Get the panel of the calcgroup
            JPanel panel = calcGroupHyperView.getPanel();
            // If null will use more simple layout in lieu of panel
            if( panel != null ){
                c.gridy++;
                c.gridwidth = 2;
                c.gridheight = 1;
                c.weightx = 1.0;
                c.weighty = 1.0;
                c.anchor = GridBagConstraints.NORTH;
                c.fill = GridBagConstraints.BOTH;
                c.insets = new Insets( 5, 5, 5, 12 );
                // A left inset of 10 indents the group panel; checkboxes use 20 so they sit
                // further in.
                c.insets.left = 10;
                this.calcCheckBoxPanel.add( panel, c );
            }

            // Makes sure preview table updates
            ActionListener buttonListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        measureSelected();
                    }
                };

            // For each calculation in CalcView
            for (Iterator viewIterator = calcGroupHyperView.getCalcs().iterator(); viewIterator.hasNext();) {
                CalcView calcView = (CalcView) viewIterator.next();
                JCheckBox checkBox = calcView.getCheckBox();

                c.gridy++;
                c.gridwidth = 2;
                c.gridheight = 1;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.anchor = GridBagConstraints.WEST;
                c.fill = GridBagConstraints.NONE;
                c.insets = new Insets( 0, 20, 0, 12 );

                this.calcCheckBoxPanel.add( checkBox, c );

                checkBox.addActionListener(buttonListener);
            }

            i++;
            // Add separator if not last item
            if (i < this.calcGroupHyperViews.size()) {
                // add separator between groups
                JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
                c.gridy++;
                c.fill = GridBagConstraints.HORIZONTAL;
                this.calcCheckBoxPanel.add(sep, c);
            }
        }

        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // The empty panel takes all the extra height (weighty 1), so the rows stay at the top.
        this.calcCheckBoxPanel.add( new JPanel(), c );

        // Revalidate so the replaced scroll pane is laid out again.
        this.calcCheckBoxScrollPanel.revalidate();
    }

    /**
     * getHelpButton
     * @return The JButton used for help
     */
    public JButton getHelpButton(){
        return this.helpButton;
    }

    /**
     * setHelpButtonVisible
     * @param helpButtonVisible true is visible
     */
    public void setHelpButtonVisible( boolean helpButtonVisible ){
        // Valid only after addUI, which the constructor runs. The button starts hidden.
        this.helpButton.setVisible( helpButtonVisible );
    }

    /**
     * addUI
     *
     * Generate the UI
     */
    private void addUI(){


        // Builds two tabs. The calculation tab holds the measures, calc checkboxes, hierarchy,
        // preview and calc template row; the naming tab holds the naming panel and naming template
        // row. An OK, Cancel and Help bar sits below. The calc checkbox content is filled later by
        // displayCalcs.
        MultiLineTextArea  dialogTopDescText;               // top dialog desc
        JLabel  namingTemplateLabel;                        // naming template label
        JLabel  calcTemplateLabel;                          // calculation template label

        //check box headers
        JLabel calcSelectionsLabel;


        // Dialog Description
        dialogTopDescText = new MultiLineTextArea( getResourceString( "CALCFACTORY.DLG.TOP.DESC" ) );

        // File name for naming rules
        this.nameTemplateFileLabel = new JLabel();
        // File name for calculations to create
        this.calcTemplateFileLabel = new JLabel();

        namingTemplateLabel = new JLabel( getResourceString("CALCFACTORY.DLG.NAME.TEMPLATE") );

        calcTemplateLabel = new JLabel( getResourceString("CALCFACTORY.DLG.CALC.TEMPLATE") );

        String mnemonicStr;

        // Time dimension and hierarchy drop down
        timeDimensionLabel =  new JLabel(getResourceString("CALCFACTORY.DLG.TIME.DIM") );
        mnemonicStr = getResourceString("CALCFACTORY.DLG.HIERARCHY");
        this.hierarchyLabel = new JLabel( StringUtils.stripMnemonic( mnemonicStr ) );
        this.hierarchyLabel.setDisplayedMnemonic( StringUtils.getMnemonicKeyCode( mnemonicStr ) );
        // The combo box shares the model the constructor filled.
        hierarchyComboBox = new AlwaysSelectableComboBox( this.timeHierarchyComboBoxModel);
        this.hierarchyLabel.setLabelFor( this.hierarchyComboBox );

        mnemonicStr = getResourceString("CALCFACTORY.DLG.MEASURES");
        JLabel measuresLabel =  new JLabel( StringUtils.stripMnemonic( mnemonicStr ) );
        measuresLabel.setDisplayedMnemonic( StringUtils.getMnemonicKeyCode( mnemonicStr ) );

        mnemonicStr = getResourceString("CALCFACTORY.DLG.CALC.SELECTIONS");
        calcSelectionsLabel = new JLabel( StringUtils.stripMnemonic( mnemonicStr ) );
        calcSelectionsLabel.setDisplayedMnemonic( StringUtils.getMnemonicKeyCode( mnemonicStr ) );

        // Load naming rules button
        JButton loadNamingRulesetButton = new JButton( getResourceString("CALCFACTORY.DLG.LOAD") );
        // Save naming rules button
        JButton saveNamingRulesetButton = new JButton( getResourceString("CALCFACTORY.DLG.SAVE") );

        // Use the default button
        JButton useDefaultNamingRulesetButton = new JButton( getResourceString("CALCFACTORY.DLG.NAME.BUTTON.USE.DEFAULT"));

        this.measureList = new CheckBoxList();
        measuresLabel.setLabelFor( this.measureList );
        this.measureList.setModel(this.measureListModel);
        this.measureList.setVisibleRowCount(5);

        this.previewLabel = new JLabel( getResourceString( "CALCFACTORY.DLG.PREVIEW.HEADER", "0") );
        // The column order must match the row arrays in updatePreviewTable: type, name,
        // description, short description, long description.
        this.previewTableModel = new DefaultTableModel();
        this.previewTable = new MyJTable2(this.previewTableModel);
        this.previewLabel.setLabelFor( this.previewTable );

        // Columns: type, name, description, short description, long description
        this.previewTableModel.addColumn( getResourceString("CALCFACTORY.DLG.PREVIEW.COL.TYPE") );
        this.previewTableModel.addColumn( getResourceString("CALCFACTORY.DLG.PREVIEW.COL.NAME") );
        this.previewTableModel.addColumn( getResourceString("CALCFACTORY.DLG.PREVIEW.COL.DESC") );
        this.previewTableModel.addColumn( getResourceString("CALCFACTORY.DLG.PREVIEW.COL.SHORT.DESC") );
        this.previewTableModel.addColumn( getResourceString("CALCFACTORY.DLG.PREVIEW.COL.LONG.DESC") );


        // calculation naming rules
        JLabel namingRulesLabel = new JLabel( getResourceString("CALCFACTORY.DLG.NAME.GEN.RULES") );
        JButton namingRulesButton = new JButton( getResourceString("CALCFACTORY.DLG.NAMING.RULES") );

        // Calculation template buttons
        JButton saveCalcTemplateButton = new JButton( getResourceString("CALCFACTORY.DLG.SAVE"));
        JButton loadCalcTemplateButton = new JButton( getResourceString("CALCFACTORY.DLG.LOAD"));
        JButton useDefaultCalcTemplateButton = new JButton( getResourceString("CALCFACTORY.DLG.CALC.BUTTON.USE.DEFAULT"));

        // and now the "ok" and "cancel" button
        JButton okButton = new JButton( getResourceString("CALCFACTORY.DLG.OK") );
        JButton cancelButton = new JButton( getResourceString("CALCFACTORY.DLG.CANCEL") );
        helpButton = new JButton( getResourceString("CALCFACTORY.DLG.HELP") );
        helpButton.setVisible( false );

        // CALCULATION SELECTION PANEL
        // Add Calculation Selection panel
        JPanel detailsPanelCalcSelection = new JPanel();
        detailsPanelCalcSelection.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;c.gridwidth = 2;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = UISettings.getPanelInsets();

                JPanel calcFactoryPanel = new JPanel();
                calcFactoryPanel.setLayout( new GridBagLayout() );
        calcFactoryPanel.add( detailsPanelCalcSelection ,c );


        // The calculation tab uses a four-column grid. Full-width rows span 4, the hierarchy row
        // is a label of 1 plus a combo of 3, and the template row puts the label, file name and
        // button bar one column each.
        int panelWidth = 4;
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;c.gridwidth = panelWidth;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = UISettings.getLabelInsets();


        c.gridy++;
        c.gridwidth = panelWidth;
        c.weightx = UISettings.getLabelWeightX();
        c.insets = UISettings.getLabelInsets();
        detailsPanelCalcSelection.add( measuresLabel , c );

        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.3;
        c.insets = UISettings.getTextFieldInsets();
        detailsPanelCalcSelection.add( new JScrollPane( this.measureList ) , c );

        // ScrollPanel is main element
        this.calcCheckBoxPanel = new JPanel();
        this.calcCheckBoxPanel.setLayout( new GridBagLayout() );

        // ScrollPane for Panel
        this.calcCheckBoxScrollPanel = new JPanel();
        this.calcCheckBoxScrollPanel.setLayout(new GridLayout(1,1));
        JScrollPane scrollPane = new JScrollPane(this.calcCheckBoxPanel);
        this.calcCheckBoxScrollPanel.add( scrollPane);

        c.gridy++;
        c.weighty = 0.0;
        c.gridwidth = panelWidth;
        c.weightx = UISettings.getLabelWeightX();
        c.insets = UISettings.getLabelInsets();
        detailsPanelCalcSelection.add( calcSelectionsLabel , c );

        calcSelectionsLabel.setLabelFor( this.calcCheckBoxScrollPanel );

        c.gridy+=1;
        c.weightx=1.0;
        c.weighty = 1.0;
        c.insets = UISettings.getTextFieldInsets();
        c.gridwidth = panelWidth;
        detailsPanelCalcSelection.add( this.calcCheckBoxScrollPanel , c );

        c.gridy++;
        c.gridwidth = 1;
        c.weighty = 0.0;
        c.weightx = UISettings.getLabelWeightX();
        c.insets = UISettings.getLabelInsets();
        detailsPanelCalcSelection.add( this.hierarchyLabel , c );

        c.weightx = UISettings.getTextFieldWeightX();
        c.insets = UISettings.getTextFieldInsets();
        c.gridwidth = panelWidth-1;
        detailsPanelCalcSelection.add( this.hierarchyComboBox , c );
        JSeparator hierarchySepEnd = new JSeparator(SwingConstants.HORIZONTAL);
        c.gridy++;
        c.weighty = 0.0;
        c.weightx = 1.0;
        c.gridwidth = panelWidth;
        c.insets = UISettings.getTextFieldInsets();
        c.fill = GridBagConstraints.HORIZONTAL;
        detailsPanelCalcSelection.add( hierarchySepEnd, c );
        // preview table
        c.gridy++;
        c.gridwidth = panelWidth;
        c.weightx = UISettings.getLabelWeightX();
        c.weighty = 0.0;
        c.insets = UISettings.getLabelInsets();
        detailsPanelCalcSelection.add( this.previewLabel , c );

        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.5;
        c.gridwidth = panelWidth;
        c.fill = GridBagConstraints.BOTH;
        c.insets = UISettings.getTextFieldInsets();
        detailsPanelCalcSelection.add( new JScrollPane( this.previewTable ), c );

        // template buttons
        ButtonBar calcTemplateButtonBar = new ButtonBar();
        calcTemplateButtonBar.add( loadCalcTemplateButton );
        calcTemplateButtonBar.add( saveCalcTemplateButton );
        calcTemplateButtonBar.add( useDefaultCalcTemplateButton );

        // TEMPLATE
        c.gridy++;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.weightx = UISettings.getLabelWeightX();
        c.insets = UISettings.getLabelInsets();
        detailsPanelCalcSelection.add ( calcTemplateLabel, c );
        c.weightx = UISettings.getTextFieldWeightX();
        c.insets = UISettings.getTextFieldInsets();


        detailsPanelCalcSelection.add ( this.calcTemplateFileLabel, c );

        // iconbar
        c.insets = UISettings.getTextFieldInsets();
        c.weightx = 0.0;
        c.insets = UISettings.getLabelInsets();
        c.anchor = GridBagConstraints.EAST;

        detailsPanelCalcSelection.add ( calcTemplateButtonBar, c );

        // SEPARATOR
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.0;

        DialogButtonBar okCancelBar = new DialogButtonBar();
        okCancelBar.add( okButton,  DialogButtonBar.CONSTRAINT_APPLY );
        okCancelBar.add( cancelButton, DialogButtonBar.CONSTRAINT_CANCEL );
        okCancelBar.add( this.helpButton, DialogButtonBar.CONSTRAINT_HELP );

        // naming panel UI
        JPanel namingRulesPanel = new JPanel( new GridBagLayout() );
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = panelWidth;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = UISettings.getLabelInsets();

        c.gridwidth = panelWidth;
        c.weightx = 1.0;
        c.weighty = 1.0;
        namingRulesPanel.add( this.namingPanel, c );


        // naming template buttons
        ButtonBar namingIconBar = new ButtonBar();
        namingIconBar.add( loadNamingRulesetButton );
        namingIconBar.add( saveNamingRulesetButton );
        namingIconBar.add( useDefaultNamingRulesetButton );

        // TEMPLATE
        c.gridy++;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.weightx = UISettings.getLabelWeightX();
        c.insets = UISettings.getLabelInsets();
        namingRulesPanel.add( namingTemplateLabel, c );
        c.weightx = UISettings.getTextFieldWeightX();
        c.insets = UISettings.getTextFieldInsets();

        c.insets = UISettings.getLabelInsets();
        c.weightx = 1.0;
        namingRulesPanel.add( this.nameTemplateFileLabel,  c );

        // iconbar
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.EAST;
        namingRulesPanel.add( namingIconBar, c );

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add( getResourceString("CALCFACTORY.DLG.CALC.TAB"), calcFactoryPanel );
        tabbedPane.add( getResourceString("CALCFACTORY.DLG.NAMING.TAB"), namingRulesPanel );
        this.prevTabIndex = tabbedPane.getSelectedIndex();

        // MAIN PANEL
        JPanel mainPanel = new JPanel( new GridBagLayout() );

        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;

        c.insets = UISettings.getLabelInsets();
        // Overview description
        c.weighty = 0.0;
        c.insets = UISettings.getTextFieldInsets();
        mainPanel.add( dialogTopDescText, c );

        c.gridy++;
        c.weighty = 1.0;
        mainPanel.add( tabbedPane, c );

        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        mainPanel.add( okCancelBar, c );


        this.setContentPane( mainPanel );

        // tabbedPane is read inside this listener, so it must stay effectively final. Index 0 is
        // the calculation tab; returning to it saves the naming panel and redraws the preview so
        // edited rules show up.
        tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Save naming rules and refresh previews when the calculation tab is shown
                    if( tabbedPane.getSelectedIndex() == 0 )  {
                        namingPanel.save();
                        updatePreviewTable();
                    }
                    prevTabIndex = tabbedPane.getSelectedIndex();
                }
            });

        // BUTTON LISTENERS
        okButton.addActionListener(
            new ActionListener() {
            public void actionPerformed(
                    ActionEvent evt ) {
                CalcFactoryDialog.this.create();
            }
        });

        cancelButton.addActionListener(
            new ActionListener() {
            public void actionPerformed(
                    ActionEvent evt ) {
                CalcFactoryDialog.this.cancel();
            }
        });

        helpButton.addActionListener(
            new ActionListener() {
            public void actionPerformed(
                    ActionEvent evt ) {
                CalcFactoryDialog.this.showHelp();
            }
        });


        // The item listener reacts only to SELECTED, while the action listener reacts to every
        // action; both call hierarchySelectionChanged.
        this.hierarchyComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    hierarchySelectionChanged();
                }
            }
        });
        this.hierarchyComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hierarchySelectionChanged();
            }
        });

        namingRulesButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showNamingDialog();
            }
        });

        saveCalcTemplateButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveCalcTemplateAction();
            }
        });

        loadCalcTemplateButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadCalcTemplateAction();
            }
        });

        loadNamingRulesetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadNameTemplateAction();
            }
        });

        saveNamingRulesetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveNameTemplateAction();
            }
        });

        useDefaultCalcTemplateButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useDefaultCalcTemplateAction();
            }
        });

        useDefaultNamingRulesetButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useDefaultNameTemplateAction();
            }
        });
    }

    /**
     * Utility method used to create a panel containing a text field
     * and a button.
     *
     * @param field the text field.
     * @param button the button.
     * @return the file panel.
     */
    private static JPanel getFilePanel( JTextField field, JButton button ) {
        JPanel panel = new JPanel();
        panel.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = UISettings.getLabelInsets();
        // GridBagLayout copies the constraints and their Insets on add. Changing the insets after
        // the field is added therefore affects only the button: the field gets right 0, and the
        // button gets left 0 and right 0.
        c.insets.right = 0;
        panel.add( field, c );

        c.insets.left = 0;
        c.weightx = 0.0;
        panel.add( button, c );

        return panel;
    }
}
