/*
 * Lets the user turn cube partitioning on and pick a dimension, then the level that partitions the
 * cube. initialisePanel reads the stored partition level, updateDimList offers only dimensions
 * with a non-empty level hierarchy, and fillLevels lists the chosen dimension's levels.
 * isPartitioned and getPartitionedHierarchyLevel hand the result to the caller. The m_filling flag
 * is raised while the code itself refills or selects combo entries, so the combo listeners then
 * neither refill levels nor mark the page dirty.
 */
package oracle.olap.awm.dataobject.dialog.olapi.cube;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewerPanel;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.dataobject.olapi.UHierarchyLevelDO;
import oracle.olap.awm.util.MiscUtils;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmLevelHierarchy;

/**
 * Partitioning page of a cube: whether the cube is stored in one partition per member of a level,
 * and that level, chosen among the level hierarchies of the cube's dimensions.
 */
public class UCubePartitionPanel extends PropertyViewerPanel
{
    private final JCheckBox m_partitionCheck = MiscUtils.NewJCheckBox("PROPERTY_VIEWER.CUBE.PARTITION.CHECK");
    private final JComboBox<UDimensionPreSummarizationDO> m_dimensionCombo = new JComboBox<UDimensionPreSummarizationDO>();
    private final JComboBox<UHierarchyLevelDO> m_levelCombo = new JComboBox<UHierarchyLevelDO>();
    /**
     * True while the combos are changed in code; changes made in code to a combo's items or
     * selection can fire ActionEvents, and the listeners must ignore those.
     */
    private boolean m_filling;

    public UCubePartitionPanel(UCubePropertyViewer viewer)
    {
        super(viewer, new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(6, 10, 6, 10);
        c.gridwidth = 2;
        add(m_partitionCheck, c);
        c.gridwidth = 1;
        c.gridy = 1;
        add(MiscUtils.NewJLabel("PROPERTY_VIEWER.CUBE.PARTITION.DIMENSION.LABEL"), c);
        add(m_dimensionCombo, c);
        c.gridy = 2;
        add(MiscUtils.NewJLabel("PROPERTY_VIEWER.CUBE.PARTITION.LEVEL.LABEL"), c);
        // Weight on the last cell pushes all the controls into the top-left corner through the
        // NORTHWEST anchor.
        c.weightx = c.weighty = 1.0;
        add(m_levelCombo, c);
        m_partitionCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                enableFields();
                setDirty();
            }
        });
        m_dimensionCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!m_filling)
                {
                    // A dimension the user picks refills the levels with no level to keep, so the
                    // first level ends up selected.
                    fillLevels(null);
                    setDirty();
                }
            }
        });
        m_levelCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!m_filling)
                    setDirty();
            }
        });
    }

    /** Shows the stored partitioning of the cube. */
    public void initialisePanel(DataObject dobject)
    {
        UCubeDO cubeDO = (UCubeDO)dobject;
        MdmHierarchyLevel level = ((AWCubeOrganization)cubeDO.getCube().getOrganization()).getPartitionLevel();
        m_partitionCheck.setSelected(level != null);
        updateDimList(cubeDO);
        if (level != null)
        {
            m_filling = true;
            // Selects the entry whose equals matches the level's primary dimension, the last one
            // if several match. With no match, the selection that updateDimList left stays.
            for (int i = 0; i < m_dimensionCombo.getItemCount(); i++)
                if (m_dimensionCombo.getItemAt(i).equals(level.getPrimaryDimension()))
                    m_dimensionCombo.setSelectedIndex(i);
            m_filling = false;
            // A new wrapper of the stored level is passed, and fillLevels can select it only if it
            // equals one of the listed wrappers.
            fillLevels(new UHierarchyLevelDO(cubeDO.getWorkspaceDO(), level));
        }
        enableFields();
    }

    /** Offers the cube's dimensions that have level hierarchies, keeping the choice made. */
    public void updateDimList(UCubeDO cubeDO)
    {
        Object dim = m_dimensionCombo.getSelectedItem();
        m_filling = true;
        m_dimensionCombo.removeAllItems();
        for (UDimensionPreSummarizationDO d : cubeDO.getDimensionDOs())
            for (MdmHierarchy h : d.getDimension().getHierarchies())
                if (h instanceof MdmLevelHierarchy && !((MdmLevelHierarchy)h).getHierarchyLevels().isEmpty())
                {
                    m_dimensionCombo.addItem(d);
                    break;
                }
        // If the earlier choice is not among the new entries, the uneditable combo keeps the first
        // item, which adding made current.
        if (dim != null)
            m_dimensionCombo.setSelectedItem(dim);
        m_filling = false;
        // The dimension combo's listener was muted during the refill, so the levels are refilled
        // here, keeping the earlier level when it is still offered.
        fillLevels((UHierarchyLevelDO)m_levelCombo.getSelectedItem());
        enableFields();
    }

    /** Offers the hierarchy levels of the chosen dimension, selecting the level given if it is one. */
    private void fillLevels(UHierarchyLevelDO level)
    {
        UDimensionPreSummarizationDO dim = (UDimensionPreSummarizationDO)m_dimensionCombo.getSelectedItem();
        m_filling = true;
        m_levelCombo.removeAllItems();
        // The levels of each level hierarchy are added in turn. With no dimension chosen the list
        // stays empty; otherwise the first added item becomes the selection unless a matching
        // level is selected below.
        for (MdmHierarchy h : dim == null ? java.util.Collections.<MdmHierarchy>emptyList() : dim.getDimension().getHierarchies())
            if (h instanceof MdmLevelHierarchy)
                for (MdmHierarchyLevel l : ((MdmLevelHierarchy)h).getHierarchyLevels())
                    m_levelCombo.addItem(new UHierarchyLevelDO(dim.getWorkspaceDO(), l));
        if (level != null)
            m_levelCombo.setSelectedItem(level);
        m_filling = false;
    }

    public void enableFields()
    {
        m_dimensionCombo.setEnabled(m_partitionCheck.isSelected());
        m_levelCombo.setEnabled(m_partitionCheck.isSelected());
    }

    public boolean isPartitioned()
    {
        // False when the box is checked but the chosen dimension offers no level to select.
        return m_partitionCheck.isSelected() && m_levelCombo.getSelectedItem() != null;
    }

    public UHierarchyLevelDO getPartitionedHierarchyLevel()
    {
        // Returns the level selection whether or not the box is checked, so isPartitioned tells
        // whether it applies.
        return (UHierarchyLevelDO)m_levelCombo.getSelectedItem();
    }
}
