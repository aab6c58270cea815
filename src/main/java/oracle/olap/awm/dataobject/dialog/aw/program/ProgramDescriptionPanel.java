/*
 * Builds a Swing panel that shows and edits a ProgramDO's name, its Ld text and its return type,
 * which is a datatype, a dimension or none. The constructor lays out the widgets in jbInit and
 * then loads the object's values through initializeFields. populateDataObject copies the widget
 * values back into a ProgramDO, and validateFields then checks the name held in that object. In
 * edit mode the name and all return-type controls are disabled. Keystrokes in either text field
 * and clicks on any radio button notify an optional PanelChanged listener.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import oracle.bali.share.nls.StringUtils;
import oracle.olap.awm.connection.ConnectionManager;
import oracle.olap.awm.dataobject.aw.AwDataObject;
import oracle.olap.awm.dataobject.aw.ProgramDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.ui.RestrictedTextField;
import oracle.olap.awm.ui.Wrapper;
import oracle.olap.awm.ui.WrapperComboBox;
import oracle.olap.awm.util.CollectionUtils;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.deployment.AW;
import oracle.olapi.metadata.deployment.AWPrimaryDimensionOrganization;
import oracle.olapi.metadata.deployment.PrimaryDimensionOrganization;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;

/**
 * Three radio buttons pick the return type, and each of the two combo boxes supplies the value for
 * one of them.
 */
public class ProgramDescriptionPanel extends JPanel {

    /**
     * Holds the object last passed to initializeFields, which replaces it on every call.
     */
    private ProgramDO progDO = null;
	/**
	 * Its root schema supplies the dimensions that fill the dimension combo box.
	 */
	private MdmMetadataProvider mdp = null;
	/**
	 * When true, jbInit disables the name and return-type controls, and initializeFields puts an
	 * empty first entry in the dimension list.
	 */
	private boolean isEdit;
	/**
	 * May be null, so every listener checks it before calling changed().
	 */
	private PanelChanged changePanel = null;

	private JPanel namePanel = new JPanel();
	private JLabel nameLabel = new JLabel();
	private RestrictedTextField nameTextField = new RestrictedTextField(); 

	private JLabel ldLabel = new JLabel();
	private RestrictedTextField ldTextField = new RestrictedTextField(); 

	private JPanel returnTypePanel = new JPanel();
    private TitledBorder returnTypeBorder = null;
    /**
     * Filled once from ProgramDO.RETURN_DATATYPES with an empty entry first.
     */
    private WrapperComboBox datatypeComboBox = new WrapperComboBox();
    /**
     * Lists the dimension names for the program's workspace and is rebuilt when that workspace
     * changes.
     */
    private WrapperComboBox dimensionComboBox = new WrapperComboBox();
    private JRadioButton datatypeRadioButton = new JRadioButton();
    private JRadioButton dimensionRadioButton = new JRadioButton();
    private JRadioButton noReturnTypeRadioButton = new JRadioButton();
    /**
     * Grouping makes the three return-type buttons exclusive, so at most one is selected.
     */
    private ButtonGroup returnTypeRadioGroup = new ButtonGroup();

    /**
     * Constructor without a change listener
     * @param mdp
     * @param pdo
     * @param isEdit
     */
	public ProgramDescriptionPanel(
        MdmMetadataProvider mdp,
        ProgramDO pdo,
        boolean isEdit) {
        // Passes a null listener, so edits in this panel notify no one.
        this(null, mdp, pdo, isEdit);
    }

    /**
     * Constructor with a change listener
     * @param listener
     * @param mdp
     * @param pdo
     * @param isEdit
     */
	public ProgramDescriptionPanel(
        PanelChanged listener,
        MdmMetadataProvider mdp,
        ProgramDO pdo,
        boolean isEdit) {
		// The fields must be assigned before jbInit, which reads isEdit and wires listeners that
		// use changePanel. initializeFields runs last because it uses mdp and isEdit and fills
		// widgets that jbInit has already configured.
		changePanel = listener;
		this.mdp = mdp;
		this.isEdit = isEdit;
		jbInit();
        initializeFields(pdo);
	}

    /**
     * Initializes the data in the panel from the provided DO
     * @param progDO the ProgramDO to initialize the panel with
     */
    public void initializeFields(ProgramDO progDO) {
        // Can be called again with another object. It rebuilds the dimension list only when the
        // workspace differs, and it always reloads the text fields, combo selections and radio
        // choice.
        this.progDO = progDO;

        // Datatypes
        if (!datatypeComboBox.isInitialised()) {
            // Add an empty entry
            String[] datatypes = ProgramDO.RETURN_DATATYPES;
            // The target array is one longer than RETURN_DATATYPES, so the empty entry fits at
            // position 0 ahead of the real types. For example, three types give four entries with
            // "" first. The wrapper shows each entry through a resource key built from its
            // upper-cased value.
            String[] dataTypeArray = (String[])CollectionUtils.insertIntoArray(datatypes,
                new String[datatypes.length+1], 0, "");
            datatypeComboBox.initialise(dataTypeArray, new Wrapper() {
                public String getDisplayString() {
                    return  ResourceUtils.getString(
                        "PROPERTY_VIEWER.AW.DATATYPE." +
                        ((String) getObject()).toUpperCase() + ".DISPLAY_NAME");
                }
            });
        }

        // Rebuilds on first use, or when the stored context workspace is not equal to this
        // program's workspace. If the combo is initialised with a null context, the list is left
        // as it is.
        if (!dimensionComboBox.isInitialised() ||
            (dimensionComboBox.getContextObject() != null &&
             !((WorkspaceDO)dimensionComboBox.getContextObject())
             .equals(progDO.getWorkspaceDO()))) {
            // The workspace is stored first, so the next call can compare against it.
            dimensionComboBox.setContextObject(progDO.getWorkspaceDO());

            // Dimensions
            String[] dimensionNames = null;

            // If this is a new program, don't add the empty entry
            Object nullStringEntry = null;
            // New programs get no empty dimension entry. Edit mode needs one, for example so a
            // program that returns no dimension can still select an entry.
            if (isEdit)
                nullStringEntry = "";

            // Populate dimension combo box
            List dimensions = mdp.getRootSchema().getDatabaseSchema(
                ConnectionManager.getInstance().getUsername().toUpperCase()).getDimensions();

            // Filter dimensions based on AW name
            List vDimensions = new ArrayList();
            String workspaceName = progDO.getWorkspaceDO().getName();

            // Null entries are skipped. Only dimensions with an AW organization are kept. Those
            // whose AW is non-null and named differently from the workspace are dropped, so a
            // dimension whose getAW() returns null is still listed.
            for (Iterator iter = dimensions.iterator(); iter.hasNext(); ) {
                MdmPrimaryDimension dim = (MdmPrimaryDimension) iter.next();
                if (dim == null)
                    continue;
                PrimaryDimensionOrganization dimOrg = dim.getOrganization();
                if (dimOrg instanceof AWPrimaryDimensionOrganization) {
                    AW aw = ((AWPrimaryDimensionOrganization) dimOrg).getAW();
                    if (aw != null && !( aw.getName().equals(workspaceName))) {
                        continue;
                    }
                    vDimensions.add(dim.getName());
                }
            }

            // The raw list is copied into a String array, because insertIntoArray and initialise
            // take arrays.
            dimensionNames = new String[vDimensions.size()];
            for (int i = 0; i < vDimensions.size(); i++) {
                dimensionNames[i] = (String) vDimensions.get(i);
            }

            // A non-null value here means edit mode, so the list gains a leading "" and, for
            // example, two dimensions become three entries.
            if (nullStringEntry != null) {
                dimensionNames = (String[])CollectionUtils.insertIntoArray(
                    dimensionNames,
                    new String[dimensionNames.length+1],
                    0,
                    nullStringEntry);
            }

            // Initialize Dimension list
            dimensionComboBox.initialise(dimensionNames, null); 
        }

        nameTextField.setText(progDO.getName());
        // Resetting the caret keeps the start of a long name visible.
        nameTextField.setCaretPosition(0);

        ldTextField.setText(progDO.getLd());
        ldTextField.setCaretPosition(0);

        // Both combos are set from the object whatever the return type. The radio choice then
        // follows a priority order: a non-empty datatype wins, then a non-empty dimension, and
        // otherwise no return type. For example, datatype "" with a non-empty dimension selects
        // the dimension button.
        datatypeComboBox.select(progDO.getDataType());
        dimensionComboBox.select(progDO.getDimension());
        if (progDO.getDataType().length() > 0) {
            datatypeRadioButton.setSelected(true);
        } else if (progDO.getDimension().length() > 0) {
            dimensionRadioButton.setSelected(true);
        } else {
            noReturnTypeRadioButton.setSelected(true);
        }
    }

    /**
     * Set the fields in the DO from the current values in the panel 
     * @param pdo
     */
    public void populateDataObject(ProgramDO pdo) {
        // Writes the panel's values into the given object, which need not be the one shown. Only
        // the selected return type's combo value is kept and the other field is set to "".
        pdo.setName(nameTextField.getText());
        pdo.setLd(ldTextField.getText());
        
        if (datatypeRadioButton.isSelected()) {
            pdo.setDataType((String) datatypeComboBox.getSelected());
            pdo.setDimension("");
        } else if (dimensionRadioButton.isSelected()) {
            pdo.setDataType("");
            String s = (String)dimensionComboBox.getSelected();
            // A null dimension selection, such as from an empty list, is stored as "".
            s = s == null ? "" : s;
            pdo.setDimension(s);
        } else {
            pdo.setDataType("");
            pdo.setDimension("");

        }
	}

    /**
     * Validates all the fields in the panel.
     * @param pdo
     * @return true if valid
     */
	public boolean validateFields(ProgramDO pdo) {
        // Empty name
        if (pdo.getName().length() == 0) {
            // Checks the object passed in, not the widgets, so populateDataObject must run first
            // for the check to reflect what the user typed. An empty name shows an error and
            // returns false before the syntax check runs.
            MiscUtils.showError(
                ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BASIC.ERROR.NO_NAME"),
                null);
            return false;
        }
        // Invalid name
        if (!AwDataObject.isNameValid(pdo.getName())) {
            // A name that fails AwDataObject.isNameValid shows its own error and returns false.
            MiscUtils.showError(
                ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BASIC.ERROR.INVALID_NAME"),
                null);
            return false;
        }

   		return true;
	}

	/**
	 * Sets the widgets' text and behaviour, arranges them in grid-bag layouts, applies edit-mode
	 * disabling and attaches the change listeners.
	 */
	private void jbInit() {
		this.setLayout(new GridBagLayout());
        String label = null;
        int index = 0;


		// Each resource label carries a mnemonic marker. It is stripped for the visible text, and
		// its index and key code set the underline and shortcut. setLabelFor moves focus from the
		// label's mnemonic to the text field.
		label = ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BASIC.NAME.LABEL");
		nameLabel.setText(StringUtils.stripMnemonic(label));
		index = StringUtils.getMnemonicIndex(label);
        nameLabel.setDisplayedMnemonicIndex(index);
        nameLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(label));
        nameLabel.setLabelFor(nameTextField);

		label = ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BASIC.LD.LABEL");
		ldLabel.setText(StringUtils.stripMnemonic(label));
		index = StringUtils.getMnemonicIndex(label);
        ldLabel.setDisplayedMnemonicIndex(index);
        ldLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(label));
        ldLabel.setLabelFor(ldTextField);

		label = ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BASIC.DATATYPE.LABEL");
		datatypeRadioButton.setText(StringUtils.stripMnemonic(label));
		index = StringUtils.getMnemonicIndex(label);
        datatypeRadioButton.setDisplayedMnemonicIndex(index);
        datatypeRadioButton.setMnemonic(StringUtils.getMnemonicKeyCode(label));

		label = ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BASIC.DIMENSION.LABEL");
		dimensionRadioButton.setText(StringUtils.stripMnemonic(label));
		index = StringUtils.getMnemonicIndex(label);
        dimensionRadioButton.setDisplayedMnemonicIndex(index);
        dimensionRadioButton.setMnemonic(StringUtils.getMnemonicKeyCode(label));

		label = ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BASIC.NO_RETURN_TYPE.LABEL");
		noReturnTypeRadioButton.setText(StringUtils.stripMnemonic(label));
		index = StringUtils.getMnemonicIndex(label);
        noReturnTypeRadioButton.setDisplayedMnemonicIndex(index);
        noReturnTypeRadioButton.setMnemonic(StringUtils.getMnemonicKeyCode(label));

        nameTextField.setColumns(15);
        // The name field accepts only characters that pass the name filter, up to 64 of them.
        nameTextField.setFilterMode(RestrictedTextField.FILTER_NAME);
        nameTextField.setMaximumLength(64);

        ldTextField.setColumns(15);

        // Group radio buttons
        returnTypeRadioGroup.add(datatypeRadioButton);
        returnTypeRadioGroup.add(dimensionRadioButton);
        returnTypeRadioGroup.add(noReturnTypeRadioButton);

        // The outer panel stacks the name panel over the return-type panel in column 0. weightx 1
        // with horizontal fill stretches both to the panel width.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = 0;
        gbc.gridwidth = 1; gbc.gridheight = 1;
        gbc.weightx = 1; gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5,5,5,5);
        this.add(namePanel, gbc);

        gbc.gridy++;
        gbc.insets = new Insets(10,5,5,5);
        this.add(returnTypePanel, gbc);

        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        this.add(new JPanel(), gbc);


		namePanel.setLayout(new GridBagLayout());

		gbc = new GridBagConstraints();
		// RELATIVE places each component to the right of the one before it in the same row, so the
		// label and field share row 0.
		gbc.gridx = GridBagConstraints.RELATIVE; gbc.gridy = 0;
		gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.weightx = 0; gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5,5,5,5);
		namePanel.add(nameLabel, gbc);

		// Only the text field gets horizontal weight, so extra width goes to it and not to the
		// label.
		gbc.weightx = 1;
		gbc.insets = new Insets(5,10,5,5);
		namePanel.add(nameTextField, gbc);

 		// Moves to row 1 for the Ld label and field, keeping the same column logic.
 		gbc.gridx = GridBagConstraints.RELATIVE; gbc.gridy++;
 		gbc.weightx = 0;
		gbc.insets = new Insets(5,5,5,5);
		namePanel.add(ldLabel, gbc);

 		gbc.weightx = 1;
 		gbc.gridwidth = 1;
 		gbc.insets = new Insets(5,10,5,5);
		namePanel.add(ldTextField, gbc);

		// An empty label in column 2 spans both rows with small left padding.
		gbc.gridx = 2; gbc.gridy = 0;
		gbc.gridwidth = 1; gbc.gridheight = 2;
		gbc.weightx = 0; gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0,5,0,0);
		JLabel bufferLabel = new JLabel();
		namePanel.add(bufferLabel, gbc);


		returnTypePanel.setLayout(new GridBagLayout());
        returnTypeBorder =
            new TitledBorder(ResourceUtils.getString("PROPERTY_VIEWER.AW.PROGRAM.BASIC.RETURN_TYPE_BORDER.TITLE"));
		returnTypePanel.setBorder(returnTypeBorder);
		returnTypePanel.setLayout(new GridBagLayout());

 		// The constraints object is reused, so the insets of (0,5,0,0) set for the buffer label
 		// still apply to every return-type row.
 		gbc.gridx = 0; gbc.gridy = 0;
        gbc.gridwidth = 1; gbc.gridheight = 1;
        gbc.weightx = 0; gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        returnTypePanel.add(datatypeRadioButton, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Each combo sits to the right of its radio button and takes the spare width.
        returnTypePanel.add(datatypeComboBox, gbc);

        gbc.gridx = 0; gbc.gridy++;
        gbc.gridwidth = 1; gbc.gridheight = 1;
        gbc.weightx = 0; gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        returnTypePanel.add(dimensionRadioButton, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        returnTypePanel.add(dimensionComboBox, gbc);

        gbc.gridx = 0; gbc.gridy++;
        // The no-return-type button has no combo, so it spans both columns.
        gbc.gridwidth = 2; gbc.gridheight = 1;
        gbc.weightx = 0; gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        returnTypePanel.add(noReturnTypeRadioButton, gbc);

        // Edit mode leaves only the Ld field enabled. The name and return type are shown but
        // cannot be changed.
        if (isEdit) {
            nameTextField.setEnabled(false);
            datatypeRadioButton.setEnabled(false);
            dimensionRadioButton.setEnabled(false);
            noReturnTypeRadioButton.setEnabled(false);
            datatypeComboBox.setEnabled(false);
            dimensionComboBox.setEnabled(false);
        }

        // All three key callbacks call changed(), so a single keystroke can notify the listener
        // several times.
        nameTextField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                if (changePanel != null) {
                    changePanel.changed();
                }
            }
            public void keyPressed(KeyEvent e) {
                if (changePanel != null) {
                    changePanel.changed();
                }
            }
            public void keyReleased(KeyEvent e) {
                if (changePanel != null) {
                    changePanel.changed();
                }
            }
        });

        // The Ld field notifies the same way as the name field.
        ldTextField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                if (changePanel != null) {
                    changePanel.changed();
                }
            }
            public void keyPressed(KeyEvent e) {
                if (changePanel != null) {
                    changePanel.changed();
                }
            }
            public void keyReleased(KeyEvent e) {
                if (changePanel != null) {
                    changePanel.changed();
                }
            }
        });


        // Each radio button notifies on selection, so switching the return type marks the panel
        // changed even though the combo values stay as they are.
        datatypeRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (changePanel != null) {
                    changePanel.changed();
                }           
            }
        });

        dimensionRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (changePanel != null) {
                    changePanel.changed();
                }           
            }
        });

        noReturnTypeRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (changePanel != null) {
                    changePanel.changed();
                }           
            }
        });
	}

}
