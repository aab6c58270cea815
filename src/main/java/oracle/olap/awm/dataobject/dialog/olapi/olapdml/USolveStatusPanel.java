package oracle.olap.awm.dataobject.dialog.olapi.olapdml;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import oracle.olap.awm.ui.MultiLineTextArea;
import oracle.olap.awm.util.ResourceUtils;

/**
 * Tells what becomes of the cube's aggregated values when an OLAP DML step changes its data; a cube
 * that stores dimensions sparse aggregates them in its solve step, so the note is hidden for it.
 */
public class USolveStatusPanel extends JPanel
{
    private final MultiLineTextArea m_status = new MultiLineTextArea(ResourceUtils.getString("MODELER.CUBE.SCRIPT.SOLVE.STATUS"));

    public USolveStatusPanel()
    {
        super(new BorderLayout());
        add(m_status, BorderLayout.CENTER);
    }

    public void hideStatusUI(boolean hide)
    {
        m_status.setVisible(!hide);
    }
}
