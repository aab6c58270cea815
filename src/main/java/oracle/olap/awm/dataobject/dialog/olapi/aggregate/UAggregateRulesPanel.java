/*
 * Puts the aggregation rules grid above the maintain-count check box inside a titled border. Each
 * click on the box goes to the owning page's fieldValueChanged, which marks that page dirty.
 */
package oracle.olap.awm.dataobject.dialog.olapi.aggregate;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * The aggregation rules: the per-dimension grid and whether a count of each summary's members is
 * kept.
 */
public class UAggregateRulesPanel extends JPanel
{
    private final UDimensionModelOperatorGridPanel m_gridPanel;
    private final JCheckBox m_maintainCountCheck = MiscUtils.NewJCheckBox("PROPERTY_VIEWER.AGGREGATION.MAINTAIN_COUNT");

    public UAggregateRulesPanel(UAggregatePanel propertyPanel)
    {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(ResourceUtils.getString("PROPERTY_VIEWER.AGGREGATION.RULES")));
        // The grid also gets the owning page, so its operator edits reach fieldValueChanged as
        // well.
        m_gridPanel = new UDimensionModelOperatorGridPanel(propertyPanel);
        add(m_gridPanel, BorderLayout.CENTER);
        add(m_maintainCountCheck, BorderLayout.SOUTH);
        m_maintainCountCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                propertyPanel.fieldValueChanged();
            }
        });
    }

    public UDimensionModelOperatorGridPanel getUDimensionModelOperatorGridPane()
    {
        return m_gridPanel;
    }

    public boolean isMaintainCount()
    {
        return m_maintainCountCheck.isSelected();
    }

    public void setMaintainCount(boolean maintainCount)
    {
        // setSelected fires no ActionEvent, so loading a value here does not mark the page dirty.
        m_maintainCountCheck.setSelected(maintainCount);
    }
}
