/*
 * Edits a cube's aggregation: the rules grid over the viewer's dimension objects, the rules
 * panel's maintain-count box, and a cost-based check with a 0 to 100 percent spinner.
 * initialisePanel and stateChanged pass the dimension list to the grid, and initialiseFieldsFast
 * loads the aggregate object's settings. populateDataObject writes back the type, the percent and
 * the count flag, while rule edits go straight onto the dimension objects. Every control's change
 * calls setDirty, either directly or through fieldValueChanged.
 */
package oracle.olap.awm.dataobject.dialog.olapi.aggregate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.PropertyViewerPanel;
import oracle.olap.awm.dataobject.dialog.olapi.UAggregateViewer;
import oracle.olap.awm.dataobject.olapi.UAggregateDO;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.util.MiscUtils;

/**
 * Aggregation page: the rules (operator and aggregate-from level per dimension) and the share of
 * summaries precomputed by cost-based aggregation.
 */
public class UAggregatePanel extends PropertyViewerPanel
{
    private final UAggregateViewer m_viewer;
    private final UAggregateRulesPanel m_rulesPanel = new UAggregateRulesPanel(this);
    private final JCheckBox m_costBasedCheck = MiscUtils.NewJCheckBox("PROPERTY_VIEWER.AGGREGATION.COST_BASED");
    /**
     * An integer model from 0 to 100 in steps of 1, so its value can be cast to Integer in
     * populateDataObject.
     */
    private final JSpinner m_percentSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));

    public UAggregatePanel(UAggregateViewer viewer)
    {
        super((PropertyViewer)viewer, new BorderLayout());
        m_viewer = viewer;
        JPanel precompute = new JPanel(new FlowLayout(FlowLayout.LEFT));
        precompute.add(m_costBasedCheck);
        precompute.add(m_percentSpinner);
        precompute.add(MiscUtils.NewJLabel("PROPERTY_VIEWER.AGGREGATION.PERCENT"));
        add(m_rulesPanel, BorderLayout.CENTER);
        add(precompute, BorderLayout.SOUTH);
        m_costBasedCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                enableFields();
                setDirty();
            }
        });
        m_percentSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                setDirty();
            }
        });
    }

    public UAggregateRulesPanel getUAggregateRulesPanel()
    {
        return m_rulesPanel;
    }

    /** Shows the aggregation of the stored dimensions. */
    public void initialisePanel(DataObject dobject)
    {
        // The dimension objects come from the viewer; this method does not read dobject.
        stateChanged(m_viewer.getDimensionDOs());
    }

    /** Shows the rules of these dimensions. */
    public void stateChanged(List<UDimensionPreSummarizationDO> dims)
    {
        m_rulesPanel.getUDimensionModelOperatorGridPane().setDimensions(dims);
    }

    public void initialiseFieldsFast(DataObject dataObject)
    {
        UAggregateDO aggDO = ((UCubeDO)dataObject).getAggregateDO();
        // setSelected fires no ActionEvent, so loading leaves the spinner's enablement to a
        // separate enableFields call. Setting the spinner to a different value does fire its
        // change listener, and with it setDirty.
        m_costBasedCheck.setSelected(aggDO.getAggregationType() == UAggregateDO.AggregationType.COST_BASED_AGG);
        m_percentSpinner.setValue(aggDO.getPrecomputePercent());
        m_rulesPanel.setMaintainCount(aggDO.isMaintainCount());
    }

    public void populateDataObject(DataObject dataObject)
    {
        UAggregateDO aggDO = ((UCubeDO)dataObject).getAggregateDO();
        // An unchecked box means NONE. The percent is written either way, even while the spinner
        // is disabled.
        aggDO.setAggregationType(m_costBasedCheck.isSelected() ? UAggregateDO.AggregationType.COST_BASED_AGG
                                 : UAggregateDO.AggregationType.NONE);
        aggDO.setPrecomputePercent((Integer)m_percentSpinner.getValue());
        aggDO.setMaintainCount(m_rulesPanel.isMaintainCount());
    }

    public void enableFields()
    {
        // Called from the check box's listener, so the spinner follows each click.
        m_percentSpinner.setEnabled(m_costBasedCheck.isSelected());
    }

    /** A rule changed. */
    public void fieldValueChanged()
    {
        setDirty();
    }
}
