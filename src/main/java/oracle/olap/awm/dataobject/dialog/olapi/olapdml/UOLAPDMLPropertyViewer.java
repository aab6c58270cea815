/*
 * Shows an OLAP DML step of a cube script on one General tab, with a solve status panel placed
 * above the tabs. After each initialise, the general panel's actionPerformed runs with a null
 * event, so the panel reacts to every newly loaded step.
 */
package oracle.olap.awm.dataobject.dialog.olapi.olapdml;

import java.awt.BorderLayout;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.util.ResourceUtils;

/**
 * The viewer of an OLAP DML step of a cube script: its command, with Compile, and the solve status.
 */
public class UOLAPDMLPropertyViewer extends PropertyViewer
{
    private final USolveStatusPanel m_solveStatusPanel = new USolveStatusPanel();
    private final UOLAPDMLGeneralPanel m_generalPanel;

    public UOLAPDMLPropertyViewer(int mode)
    {
        super(mode, "cube_script_olapdml_step");
        m_generalPanel = new UOLAPDMLGeneralPanel(this);
        addPanel(ResourceUtils.getString("PROPERTY_VIEWER.GENERAL.TAB"), m_generalPanel);
        add(m_solveStatusPanel, BorderLayout.NORTH);
    }

    public USolveStatusPanel getSolveStatusPanel()
    {
        return m_solveStatusPanel;
    }

    public void initialise(DataObject dataObject)
    {
        super.initialise(dataObject);
        // The event passed is null, so the general panel's handler must not rely on it.
        m_generalPanel.actionPerformed(null);
    }
}
