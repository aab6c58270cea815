/*
 * Shows a cube's storage options and lets the user change them: a compression check box, one
 * sparse check box per cube dimension and a data type combo for the measures. initialisePanel
 * reads the stored values from the cube object, then calls stateChanged with the viewer's current
 * dimensions. stateChanged can be called again to rebuild the sparse boxes when the dimension list
 * changes. Sparse changes are written straight into the dimension objects, while compression and
 * data type are read back through the getters.
 */
package oracle.olap.awm.dataobject.dialog.olapi.cube;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewerPanel;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.util.MiscUtils;
import oracle.olapi.metadata.deployment.AWCubeOrganization;

/**
 * Storage page of a cube: compression, which dimensions are stored sparse, and the data type of
 * the cube's measures.
 */
public class UPhysicalPropCubePanel extends PropertyViewerPanel
{
    /**
     * The choices of the data type combo; NUMBER is also what initialisePanel shows when the cube
     * has no stored type.
     */
    private static final String[] DATA_TYPES = {"NUMBER", "INTEGER", "DECIMAL", "BINARY_DOUBLE", "BINARY_FLOAT"};

    private final JCheckBox m_compressedCheck = MiscUtils.NewJCheckBox("PROPERTY_VIEWER.CUBE.STORAGE.COMPRESSED");
    private final JPanel m_sparsePanel = new JPanel();
    private final JComboBox<String> m_dataTypeCombo = new JComboBox<String>(DATA_TYPES);
    /**
     * Set while initialisePanel selects the stored type, because setSelectedItem fires an action
     * event that would otherwise mark the page dirty.
     */
    private boolean m_filling;

    public UPhysicalPropCubePanel(UCubePropertyViewer viewer)
    {
        super(viewer, new GridBagLayout());
        m_sparsePanel.setLayout(new BoxLayout(m_sparsePanel, BoxLayout.Y_AXIS));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(6, 10, 6, 10);
        // The sparse label, the sparse boxes and the compression box span both columns; the data
        // type label and combo share row 3.
        c.gridwidth = 2;
        add(MiscUtils.NewJLabel("PROPERTY_VIEWER.CUBE.STORAGE.SPARSE.LABEL"), c);
        c.gridy = 1;
        add(m_sparsePanel, c);
        c.gridy = 2;
        add(m_compressedCheck, c);
        c.gridy = 3;
        c.gridwidth = 1;
        add(MiscUtils.NewJLabel("PROPERTY_VIEWER.GENERAL.DATA_TYPE.LABEL"), c);
        c.weightx = c.weighty = 1.0;
        add(m_dataTypeCombo, c);
        m_compressedCheck.addActionListener(this);
        m_dataTypeCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!m_filling)
                    setDirty();
            }
        });
    }

    /** Shows the stored storage options of the cube. */
    public void initialisePanel(DataObject dobject)
    {
        UCubeDO cubeDO = (UCubeDO)dobject;
        // Requires the cube's organization to be an AWCubeOrganization, since it is cast to one to
        // read the compression setting.
        m_compressedCheck.setSelected(((AWCubeOrganization)cubeDO.getCube().getOrganization()).isCompressed());
        m_filling = true;
        m_dataTypeCombo.setSelectedItem(cubeDO.getDefaultDataType() == null ? "NUMBER" : cubeDO.getDefaultDataType());
        m_filling = false;
        stateChanged(((UCubePropertyViewer)getViewer()).getDimensionDOs());
    }

    /** One sparse check box per dimension of the cube. */
    public void stateChanged(List<UDimensionPreSummarizationDO> dims)
    {
        // Old boxes are removed first, so repeated calls leave one box per dimension; revalidate
        // then lays out the new set.
        m_sparsePanel.removeAll();
        for (UDimensionPreSummarizationDO dim : dims)
        {
            JCheckBox check = new JCheckBox(dim.getName(), dim.isSparse());
            check.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Each box writes its state straight into its own dimension object and marks
                    // the page dirty.
                    dim.setSparse(check.isSelected());
                    setDirty();
                }
            });
            m_sparsePanel.add(check);
        }
        m_sparsePanel.revalidate();
    }

    public void setCompressed(boolean compressed)
    {
        m_compressedCheck.setSelected(compressed);
    }

    public boolean isCompressed()
    {
        return m_compressedCheck.isSelected();
    }

    public String getDefaultDataType()
    {
        return (String)m_dataTypeCombo.getSelectedItem();
    }
}
