/*
 * Lists every measure of the load step's owner cube, preselects those the step already targets,
 * and shows the step's load synch flag as a checkbox. validateFields requires at least one measure
 * to be selected. populateDataObject replaces the step's targets with the selected measures and
 * writes the checkbox back. registerFieldListeners marks the viewer dirty on any change of
 * selection or of the checkbox.
 */
package oracle.olap.awm.dataobject.dialog.olapi.olapdml;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.PropertyViewerPanel;
import oracle.olap.awm.dataobject.dialog.ValidationError;
import oracle.olap.awm.dataobject.olapi.UIMeasureSelectionDO;
import oracle.olap.awm.dataobject.olapi.ULoadStepDO;
import oracle.olap.awm.dataobject.olapi.UMeasureDO;
import oracle.olap.awm.util.MiscUtils;

/**
 * The measures a load step loads, picked from its cube's stored measures, and whether the load
 * replaces the values of the cells the source no longer has.
 */
public class ULoadStepPanel extends PropertyViewerPanel
{
    private final DefaultListModel<UMeasureDO> m_measures = new DefaultListModel<UMeasureDO>();
    private final JList<UMeasureDO> m_list = new JList<UMeasureDO>(m_measures);
    private final JCheckBox m_synch = MiscUtils.NewJCheckBox("MODELER.CUBE.SCRIPT.LOAD.SYNCH");

    public ULoadStepPanel(PropertyViewer viewer)
    {
        super(viewer, new BorderLayout());
        add(MiscUtils.NewJLabel("MODELER.CUBE.SCRIPT.LOAD.MEASURES"), BorderLayout.NORTH);
        add(new JScrollPane(m_list), BorderLayout.CENTER);
        add(m_synch, BorderLayout.SOUTH);
    }

    public void initialiseFieldsFast(DataObject dataObject)
    {
        ULoadStepDO step = (ULoadStepDO)dataObject;
        // The list and selection are cleared first, so loading another step does not keep its
        // measures or picks.
        m_measures.clear();
        m_list.clearSelection();
        List<UMeasureDO> targets = step.getTargetMeasures();
        for (UMeasureDO measure : step.getOwnerCubeDO().getMeasureDOs())
        {
            m_measures.addElement(measure);
            if (targets.contains(measure))
                m_list.addSelectionInterval(m_measures.size() - 1, m_measures.size() - 1);
        }
        m_synch.setSelected(step.getLoadSynch());
    }

    public ValidationError validateFields(DataObject dataObject)
    {
        return m_list.isSelectionEmpty()
            ? new ValidationError("MODELER.CUBE.SCRIPT.ERROR.LOAD.NO_MEASURE", null, this, m_list, null) : null;
    }

    public void populateDataObject(DataObject dataObject)
    {
        // The data object is cast both to UIMeasureSelectionDO and to ULoadStepDO, so it must be
        // both.
        UIMeasureSelectionDO step = (UIMeasureSelectionDO)dataObject;
        // All targets are removed before the selection is added, so a measure that was deselected
        // is dropped from the step.
        step.removeAllTargetMeasures();
        for (UMeasureDO measure : m_list.getSelectedValuesList())
            step.addTargetMeasure(measure);
        ((ULoadStepDO)dataObject).setLoadSynch(m_synch.isSelected());
    }

    public void registerFieldListeners()
    {
        m_list.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                setDirty();
            }
        });
        m_synch.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDirty();
            }
        });
    }
}
