package oracle.olap.awm.dataobject.dialog.olapi.cube;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.PropertyViewerPanel;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.util.MiscUtils;

/**
 * Materialized view page: whether the object's materialized view is refreshed, fast or complete,
 * and whether queries may be rewritten to it. A subclass reads and tests the object.
 */
public abstract class UMaterializedViewPanel extends PropertyViewerPanel
{
    protected final JCheckBox m_refreshCheck = MiscUtils.NewJCheckBox("PROPERTY_VIEWER.MV.REFRESH.CHECK");
    protected final JRadioButton m_fastRadio = MiscUtils.NewJRadioButton("PROPERTY_VIEWER.MV.REFRESH.FAST");
    protected final JRadioButton m_completeRadio = MiscUtils.NewJRadioButton("PROPERTY_VIEWER.MV.REFRESH.COMPLETE");
    protected final JCheckBox m_rewriteCheck = MiscUtils.NewJCheckBox("PROPERTY_VIEWER.MV.REWRITE.CHECK");
    /** Why the object can't have a materialized view; empty when it can. */
    protected final JLabel m_reasonLabel = new JLabel();
    private boolean m_compatible = true;

    protected UMaterializedViewPanel(PropertyViewer viewer)
    {
        super(viewer, new GridBagLayout());
        ButtonGroup group = new ButtonGroup();
        group.add(m_fastRadio);
        group.add(m_completeRadio);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.insets = new Insets(6, 10, 6, 10);
        add(m_refreshCheck, c);
        c.insets = new Insets(2, 30, 2, 10);
        add(m_fastRadio, c);
        add(m_completeRadio, c);
        c.insets = new Insets(6, 10, 6, 10);
        add(m_rewriteCheck, c);
        c.weightx = c.weighty = 1.0;
        add(m_reasonLabel, c);
        for (java.awt.Component b : new java.awt.Component[] {m_refreshCheck, m_fastRadio, m_completeRadio, m_rewriteCheck})
            ((javax.swing.AbstractButton)b).addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    enableFields();
                    setDirty();
                }
            });
    }

    public abstract void initialisePanel(DataObject dobject);

    /** Checks, when the page is shown, that the cube as now defined can have a materialized view. */
    public abstract void mvTabSelectedCompatibilityTest(UCubeDO cubeDO);

    /** Shows the reasons (none: compatible) and allows the options only when there are none. */
    protected void setIncompatibleReasons(String reasons)
    {
        m_compatible = reasons.length() == 0;
        m_reasonLabel.setText(m_compatible ? "" : "<html>" + reasons.replace("\n", "<br>") + "</html>");
        if (!m_compatible)
            m_refreshCheck.setSelected(false);
        enableFields();
    }

    public void enableFields()
    {
        m_refreshCheck.setEnabled(m_compatible);
        for (javax.swing.AbstractButton b : new javax.swing.AbstractButton[] {m_fastRadio, m_completeRadio, m_rewriteCheck})
            b.setEnabled(m_compatible && m_refreshCheck.isSelected());
    }

    public boolean isMVOn()
    {
        return m_refreshCheck.isSelected();
    }

    public boolean isFastRefresh()
    {
        return m_fastRadio.isSelected();
    }
}
