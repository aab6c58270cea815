/*
 * Lets the user build a cube's dimension list by moving entries between an available list and a
 * selected list with the two arrow buttons, and pick a default measure from a combo box of the
 * cube's measure names. initialiseFieldsFast must run first, because it stores the cube object
 * that getDefaultMeasure reads. It also fills the lists in create mode and shows the combo only
 * when the cube supports a default measure. fillAllDefaultMeasures and the combo's listener share
 * the m_filling flag, so rebuilding the combo does not mark the page dirty. validateFields refuses
 * an empty selected list.
 */
package oracle.olap.awm.dataobject.dialog.olapi.cube;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.ValidationError;
import oracle.olap.awm.dataobject.dialog.olapi.UGeneralPanel;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;
import oracle.olapi.metadata.mdm.MdmMeasure;

/**
 * General page of a cube: name and labels, the dimensions of the cube chosen from the
 * workspace's, and the default measure.
 */
public class UDimensionSelectObjectPanel extends UGeneralPanel
{
    /**
     * Both models hold the same kind of entry; move removes an entry from one model before adding
     * it to the other, so a move never duplicates it.
     */
    private final DefaultListModel<UDimensionPreSummarizationDO> m_availableModel = new DefaultListModel<UDimensionPreSummarizationDO>();
    private final DefaultListModel<UDimensionPreSummarizationDO> m_selectedModel = new DefaultListModel<UDimensionPreSummarizationDO>();
    private final JList<UDimensionPreSummarizationDO> m_availableList = new JList<UDimensionPreSummarizationDO>(m_availableModel);
    private final JList<UDimensionPreSummarizationDO> m_selectedList = new JList<UDimensionPreSummarizationDO>(m_selectedModel);
    private final JButton m_addButton = new JButton(">");
    private final JButton m_removeButton = new JButton("<");
    private final JLabel m_defaultMeasureLabel = MiscUtils.NewJLabel("PROPERTY_VIEWER.CUBE.DEFAULT_MEASURE.LABEL");
    private final JComboBox<String> m_defaultMeasureCombo = new JComboBox<String>();
    private UCubeDO m_cubeDO;
    /**
     * True only while fillAllDefaultMeasures rebuilds the combo, whose removeAllItems, addItem and
     * setSelectedItem calls fire action events that must not mark the page dirty.
     */
    private boolean m_filling;

    public UDimensionSelectObjectPanel(UCubePropertyViewer viewer)
    {
        super(viewer);
        // Sizes the combo to twenty wide letters instead of to its longest measure name, so its
        // width stays the same when the list is refilled.
        m_defaultMeasureCombo.setPrototypeDisplayValue("MMMMMMMMMMMMMMMMMMMM");
        // The default-measure label and combo take row 8 of the name panel, the label in the first
        // column and the combo in the second.
        c.gridy = 8;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.insets = getLabelInsets();
        m_namePanel.add(m_defaultMeasureLabel, c);
        c.gridx = 1;
        m_namePanel.add(m_defaultMeasureCombo, c);

        // The dimension area is a three-column grid: available list, the stacked > and < buttons,
        // then selected list, with labels above the two lists in row 0.
        JPanel buttons = new JPanel(new GridLayout(2, 1, 4, 4));
        buttons.add(m_addButton);
        buttons.add(m_removeButton);
        JPanel dims = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.anchor = GridBagConstraints.WEST;
        d.insets = getLabelInsets();
        dims.add(MiscUtils.NewJLabel("PROPERTY_VIEWER.CUBE.AVAILABLE_DIMENSIONS.LABEL"), d);
        d.gridx = 2;
        dims.add(MiscUtils.NewJLabel("PROPERTY_VIEWER.CUBE.SELECTED_DIMENSIONS.LABEL"), d);
        d.gridy = 1;
        // Only the list cells take extra space; the button column keeps its natural width.
        d.weightx = d.weighty = 1.0;
        d.fill = GridBagConstraints.BOTH;
        d.gridx = 0;
        dims.add(new JScrollPane(m_availableList), d);
        d.gridx = 2;
        dims.add(new JScrollPane(m_selectedList), d);
        d.gridx = 1;
        d.weightx = 0.0;
        d.fill = GridBagConstraints.NONE;
        dims.add(buttons, d);
        // The dimension area fills the page below the name panel and grows with it.
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = getPanelInsets();
        add(dims, c);
        m_addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(m_availableList, m_selectedModel);
            }
        });
        m_removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(m_selectedList, m_availableModel);
            }
        });
    }

    protected boolean getUIAdded()
    {
        return true;
    }

    /**
     * Moves every selected entry of the source list to the end of the target model. The source
     * model is cast to DefaultListModel, which holds for both lists here. With nothing selected,
     * nothing moves and the page is not marked dirty.
     */
    private void move(JList<UDimensionPreSummarizationDO> from, DefaultListModel<UDimensionPreSummarizationDO> to)
    {
        for (UDimensionPreSummarizationDO dim : from.getSelectedValuesList())
        {
            ((DefaultListModel<UDimensionPreSummarizationDO>)from.getModel()).removeElement(dim);
            to.addElement(dim);
            setDirty();
        }
    }

    public String getCubeName()
    {
        return m_nameTextField.getText().trim();
    }

    /** The dimensions of the cube, in the order they were chosen. */
    public List<UDimensionPreSummarizationDO> getDimensions()
    {
        // Returns a new list copied from the model, so later moves don't change a list already
        // handed out.
        return Collections.list(m_selectedModel.elements());
    }

    /**
     * The live model, unlike getDimensions: changes made to it show in the selected list at once.
     */
    public DefaultListModel getSelectedListModel()
    {
        return m_selectedModel;
    }

    /** Shows the cube's dimensions as chosen and the workspace's others as available. */
    public void initTableWithDimObjects(UCubeDO cubeDO)
    {
        // Both lists are cleared first, so a second call does not stack entries. Available entries
        // are new wrappers built from the workspace dimensions, while selected entries are the
        // cube's own objects.
        m_availableModel.clear();
        m_selectedModel.clear();
        for (UDimensionPreSummarizationDO dim : cubeDO.getDimensionDOs())
            m_selectedModel.addElement(dim);
        for (UDimensionDO dim : cubeDO.getWorkspaceDO().getDimensionDOs())
            if (!cubeDO.getDimensionDOs().contains(dim))
                m_availableModel.addElement(new UDimensionPreSummarizationDO(cubeDO.getWorkspaceDO(), cubeDO, dim.getDimension()));
    }

    /** Lists the cube's measures as choices of its default measure, keeping the choice made. */
    public void fillAllDefaultMeasures(UCubeDO cubeDO)
    {
        // The current choice is read before the items are removed. If it is not among the new
        // names, setSelectedItem leaves the selection on the blank entry, which the combo picked
        // when that entry was added first. A measure that no longer exists therefore falls back to
        // no default, and with no cube only the blank entry is listed.
        Object chosen = m_defaultMeasureCombo.getSelectedItem();
        m_filling = true;
        m_defaultMeasureCombo.removeAllItems();
        // The blank entry stands for no default measure; getDefaultMeasureName turns it into null.
        m_defaultMeasureCombo.addItem("");
        for (MdmMeasure m : cubeDO.getCube() == null ? Collections.<MdmMeasure>emptyList() : cubeDO.getCube().getMeasures())
            m_defaultMeasureCombo.addItem(m.getName());
        m_defaultMeasureCombo.setSelectedItem(chosen);
        m_filling = false;
    }

    /**
     * Finds the measure whose name matches the combo's choice. Gives null when nothing is chosen,
     * the cube is not built or no measure has that name, and reads m_cubeDO, so
     * initialiseFieldsFast must have run.
     */
    private MdmMeasure getDefaultMeasure()
    {
        String name = getDefaultMeasureName();
        if (name != null && m_cubeDO.getCube() != null)
            for (MdmMeasure m : m_cubeDO.getCube().getMeasures())
                if (m.getName().equals(name))
                    return m;
        return null;
    }

    public boolean isDefaultMeasureDerived()
    {
        // False when there is no default measure, since instanceof is false for null.
        return getDefaultMeasure() instanceof MdmDerivedMeasure;
    }

    public String getDefaultMeasureName()
    {
        String name = (String)m_defaultMeasureCombo.getSelectedItem();
        return name == null || name.length() == 0 ? null : name;
    }

    public void initialiseFieldsFast(DataObject dataObject)
    {
        super.initialiseFieldsFast(dataObject);
        m_cubeDO = (UCubeDO)dataObject;
        m_cubeDO.setCubeState((UCubePropertyViewer)getViewer());
        // Only a new cube has its dimension lists filled here.
        if (isCreate())
            initTableWithDimObjects(m_cubeDO);
        // The default-measure controls are hidden when the cube doesn't support a default measure,
        // and the combo is then not refilled.
        boolean supported = m_cubeDO.isDefaultMeasureSupported();
        m_defaultMeasureLabel.setVisible(supported);
        m_defaultMeasureCombo.setVisible(supported);
        if (supported)
            fillAllDefaultMeasures(m_cubeDO);
        MdmMeasure stored = m_cubeDO.getCube() == null ? null : m_cubeDO.getCube().getDefaultMeasure();
        // Selects the stored default by name, or the blank entry when none is stored; this runs
        // even when the controls are hidden.
        m_defaultMeasureCombo.setSelectedItem(stored == null ? "" : stored.getName());
    }

    public ValidationError validateFields(DataObject dataObject)
    {
        ValidationError error = super.validateFields(dataObject);
        // An error from the superclass wins. Otherwise at least one dimension must be chosen, and
        // the error points at the available list so the user can pick one.
        if (error == null && m_selectedModel.isEmpty())
            return new ValidationError("MODELER.OLAPI.CUBE.PROPERTY.VIEWER.SELECT_ONE_DIMENSION.MSG", null, this, m_availableList, null);
        return error;
    }

    public void registerFieldListeners()
    {
        super.registerFieldListeners();
        m_defaultMeasureCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Skips the events fired while fillAllDefaultMeasures rebuilds the combo.
                if (!m_filling)
                    setDirty();
            }
        });
    }
}
