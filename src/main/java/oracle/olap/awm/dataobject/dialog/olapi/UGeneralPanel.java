/*
 * Lays out label and field rows on m_namePanel, then decides for each data object which rows show:
 * the plural row only for dimensions, and the data type, size and scale rows only for measures.
 * initialiseFieldsFast fills the fields and sets that visibility. validateFields and
 * populateDataObject act only on fields that are still in a container and visible, so a subclass
 * that removes or hides a row also takes that row out of checking and saving. The name is set and
 * checked only on create; in edit mode the name field is read-only.
 */
package oracle.olap.awm.dataobject.dialog.olapi;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.PropertyViewerPanel;
import oracle.olap.awm.dataobject.dialog.ValidationError;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.dataobject.olapi.UMeasureDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.util.ResourceUtils;

/**
 * General page of a model object: name, short and long labels, the plural label of a dimension,
 * the ID, and a measure's data type. Subclasses may remove rows from m_namePanel and add their own
 * with c.
 */
public class UGeneralPanel extends PropertyViewerPanel
{
    /**
     * Choices shared by all instances; each combo copies them into its own model, so a type that
     * initialiseFieldsFast adds stays in that panel only.
     */
    private static final String[] DATA_TYPES = {"NUMBER", "INTEGER", "DECIMAL", "BINARY_DOUBLE",
                                                "BINARY_FLOAT", "VARCHAR2", "DATE"};

    /**
     * Used by the constructor and by subclasses; its last settings (column 0, horizontal fill,
     * NORTHWEST, panel insets) are still in place afterwards, so a subclass must set gridy and any
     * other field it relies on.
     */
    protected final GridBagConstraints c = new GridBagConstraints();
    protected final JPanel m_namePanel = new JPanel(new GridBagLayout());
    protected final JLabel m_nameLabel1 = label("PROPERTY_VIEWER.GENERAL.NAME.LABEL");
    protected final JLabel m_shortNameLabel = label("PROPERTY_VIEWER.GENERAL.SHORT_LABEL.LABEL");
    protected final JLabel m_longNameLabel = label("PROPERTY_VIEWER.GENERAL.LONG_LABEL.LABEL");
    protected final JLabel m_pluralNameLabel = label("PROPERTY_VIEWER.GENERAL.PLURAL_LABEL.LABEL");
    protected final JLabel m_idLabel = label("PROPERTY_VIEWER.GENERAL.ID.LABEL");
    protected final JLabel m_idNameLabel = new JLabel();
    protected final JTextField m_nameTextField = new JTextField(30);
    protected final JTextField m_shortNameTextField = new JTextField(30);
    protected final JTextField m_longNameTextField = new JTextField(30);
    protected final JTextField m_pluralNameTextField = new JTextField(30);
    private final JLabel m_dataTypeLabel = label("PROPERTY_VIEWER.GENERAL.DATA_TYPE.LABEL");
    private final JComboBox<String> m_dataTypeCombo = new JComboBox<String>(DATA_TYPES);
    private final JLabel m_sizeLabel = label("PROPERTY_VIEWER.GENERAL.DATA_SIZE.LABEL");
    private final JTextField m_sizeTextField = new JTextField(6);
    private final JLabel m_scaleLabel = label("PROPERTY_VIEWER.GENERAL.DATA_SCALE.LABEL");
    private final JTextField m_scaleTextField = new JTextField(6);

    public UGeneralPanel(PropertyViewer viewer)
    {
        super(viewer, new GridBagLayout());
        // Row order gives the grid row: 0 name, 1 short label, 2 long label, 3 plural, 4 ID, 5
        // data type, 6 size, 7 scale.
        Component[][] rows = {{m_nameLabel1, m_nameTextField}, {m_shortNameLabel, m_shortNameTextField},
                              {m_longNameLabel, m_longNameTextField}, {m_pluralNameLabel, m_pluralNameTextField},
                              {m_idLabel, m_idNameLabel}, {m_dataTypeLabel, m_dataTypeCombo},
                              {m_sizeLabel, m_sizeTextField}, {m_scaleLabel, m_scaleTextField}};
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < rows.length; i++)
        {
            c.gridy = i;
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.insets = getLabelInsets();
            m_namePanel.add(rows[i][0], c);
            c.gridx = 1;
            c.weightx = 1.0;
            // Only the first four text fields stretch; the size field in row 6 is a JTextField but
            // keeps its 6-column width.
            c.fill = rows[i][1] instanceof JTextField && i < 4 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
            m_namePanel.add(rows[i][1], c);
            // the data type rows show only for measures (see initialiseFieldsFast)
            rows[i][0].setVisible(i < 5);
            rows[i][1].setVisible(i < 5);
        }
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = getPanelInsets();
        add(m_namePanel, c);
        // getUIAdded runs inside this constructor before any subclass fields are set, so an
        // override must not depend on them. Without subclass UI, the filler takes the spare height
        // and keeps the name panel at the top.
        if (!getUIAdded())
        {
            c.gridy = 1;
            c.weighty = 1.0;
            add(new JPanel(), c);
            c.weighty = 0.0;
        }
    }

    private static JLabel label(String key)
    {
        return new JLabel(ResourceUtils.stripMnemonic(ResourceUtils.getString(key)));
    }

    /**
     * Also called from the constructor, so an override must not depend on subclass fields.
     */
    protected Insets getLabelInsets()
    {
        return new Insets(4, 4, 4, 8);
    }

    protected Insets getPanelInsets()
    {
        return new Insets(10, 10, 10, 10);
    }

    /** True when a subclass adds its own components below the name panel. */
    protected boolean getUIAdded()
    {
        return false;
    }

    public boolean isEdit()
    {
        return !isCreate();
    }

    /**
     * On create the name gets focus; on edit the short label gets it, since the name can't be
     * edited.
     */
    protected void setFocus()
    {
        (isCreate() ? m_nameTextField : m_shortNameTextField).requestFocusInWindow();
    }

    private boolean shown(Component field)
    {
        // A row removed from m_namePanel has no parent and counts as not shown.
        return field.getParent() != null && field.isVisible();
    }

    public void initialiseFieldsFast(DataObject dataObject)
    {
        UModelDO model = (UModelDO)dataObject;
        m_nameTextField.setText(model.getName());
        m_shortNameTextField.setText(model.getShortDescription());
        m_longNameTextField.setText(model.getLongDescription());
        m_pluralNameTextField.setText(model.getPluralName());
        // The ID is left blank when the object has no metadata object.
        m_idNameLabel.setText(model.getMetadataObject() == null ? "" : model.getMetadataObject().getID());
        boolean dimension = model instanceof UDimensionDO;
        m_pluralNameLabel.setVisible(dimension);
        m_pluralNameTextField.setVisible(dimension);
        boolean measure = model instanceof UMeasureDO;
        for (Component comp : new Component[] {m_dataTypeLabel, m_dataTypeCombo, m_sizeLabel, m_sizeTextField,
                                               m_scaleLabel, m_scaleTextField})
            comp.setVisible(measure);
        if (measure)
        {
            UMeasureDO measureDO = (UMeasureDO)model;
            // A type that is not among the choices is added first, so setSelectedItem can show it;
            // the added item stays for later fills.
            if (((javax.swing.DefaultComboBoxModel)m_dataTypeCombo.getModel()).getIndexOf(measureDO.getDataType()) < 0)
                m_dataTypeCombo.addItem(measureDO.getDataType());
            m_dataTypeCombo.setSelectedItem(measureDO.getDataType());
            m_sizeTextField.setText(measureDO.getDataTypeSize());
            m_scaleTextField.setText(measureDO.getDataTypeScale());
        }
        // Runs before the viewer calls enableFields.
        setFocus();
    }

    public ValidationError validateFields(DataObject dataObject)
    {
        UModelDO model = (UModelDO)dataObject;
        if (shown(m_nameTextField) && isCreate())
        {
            String name = m_nameTextField.getText().trim();
            if (name.length() == 0)
                return new ValidationError("PROPERTY_VIEWER.ERROR.NAME_BLANK", null, this, m_nameTextField, null);
            // The name goes into the model before isDuplicate, which reads it from there.
            model.setName(name);
            if (model.isDuplicate())
                return new ValidationError("PROPERTY_VIEWER.ERROR.NAME_EXISTS", null, this, m_nameTextField,
                                           new Object[] {name});
        }
        // Checked only when the measure rows show: after trimming, size and scale must hold digits
        // only, so an empty field passes, "10" passes, and "1.5" and "-1" fail.
        if (shown(m_dataTypeCombo))
            for (JTextField field : new JTextField[] {m_sizeTextField, m_scaleTextField})
                if (!field.getText().trim().matches("[0-9]*"))
                    return new ValidationError("PROPERTY_VIEWER.ERROR.DATA_SIZE", null, this, field, null);
        return null;
    }

    public void populateDataObject(DataObject dataObject)
    {
        UModelDO model = (UModelDO)dataObject;
        // The name is written only on create; on edit the field is read-only and the stored name
        // is kept.
        if (shown(m_nameTextField) && isCreate())
            model.setName(m_nameTextField.getText().trim());
        if (shown(m_shortNameTextField))
            model.setShortDescription(m_shortNameTextField.getText());
        if (shown(m_longNameTextField))
            model.setLongDescription(m_longNameTextField.getText());
        if (shown(m_pluralNameTextField))
            model.setPluralName(m_pluralNameTextField.getText());
        if (shown(m_dataTypeCombo))
        {
            UMeasureDO measureDO = (UMeasureDO)model;
            measureDO.setDataType((String)m_dataTypeCombo.getSelectedItem());
            measureDO.setDataTypeSize(m_sizeTextField.getText());
            measureDO.setDataTypeScale(m_scaleTextField.getText());
            // This page keeps the measure's choice between its own and the cube's aggregation.
            measureDO.setUseCubeAgg(!measureDO.isOverrideCubeAggregation());
        }
    }

    public void enableFields()
    {
        // Only a new object may have its name edited.
        m_nameTextField.setEditable(isCreate());
    }

    public void registerFieldListeners()
    {
        // The viewer registers these once; field events during later fills are dropped by the
        // viewer.
        for (JTextField field : new JTextField[] {m_nameTextField, m_shortNameTextField, m_longNameTextField,
                                                  m_pluralNameTextField, m_sizeTextField, m_scaleTextField})
            listenForChanges(field);
        // Also fires on setSelectedItem during a fill, which the viewer ignores.
        m_dataTypeCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDirty();
            }
        });
    }
}
