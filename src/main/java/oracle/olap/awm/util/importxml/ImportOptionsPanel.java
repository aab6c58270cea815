/*
 * Swing panel of template import options: a heading label above a "modify if exists" checkbox and
 * an "include OLAP DML" checkbox, whose states are read back by modifyIfExists() and
 * includeOLAPDML(). jbInit builds the layout and default states, then the constructor applies the
 * caller's modifyIfExists value.
 */
package oracle.olap.awm.util.importxml;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.olap.awm.util.MiscUtils;

public class ImportOptionsPanel extends JPanel
{

    private JCheckBox modifyIfExistsCheckbox;
    private JCheckBox includeOLAPDMLCheckbox;

    private boolean m_isWorkspaceImport;

    private JLabel olapOptionsLabel = new JLabel();
    private JPanel olapOptionsPanel = new JPanel();

    public ImportOptionsPanel(boolean workspace, boolean modifyIfExists)
    {
        m_isWorkspaceImport = workspace;
        jbInit();
        // Runs after jbInit, so it overrides the false that jbInit sets; a workspace import can
        // therefore show the box checked but disabled.
        modifyIfExistsCheckbox.setSelected( modifyIfExists );
    }

    public boolean modifyIfExists()
    {
        return modifyIfExistsCheckbox.isSelected();
    }

    public boolean includeOLAPDML()
    {
        return includeOLAPDMLCheckbox.isSelected();
    }

    private void jbInit()
    {

        modifyIfExistsCheckbox = MiscUtils.NewJCheckBox( "READ_FROM_TEMPLATE_DLG.OPTIONS_TAB_MODIFYIFEXISTS_OPTION" );

        includeOLAPDMLCheckbox = MiscUtils.NewJCheckBox( "READ_FROM_TEMPLATE_DLG.OPTIONS_TAB_INCLUDE_OLAPDML_OPTION" );
        olapOptionsLabel = MiscUtils.NewJLabel( "SAVE_TO_TEMPLATE_DLG.OPTIONS_TAB_OLAPSCHEMA_OPTIONS" );

        // OLAP options
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // RELATIVE stacks the label and the two checkboxes in one column, in the order they are
        // added.
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTH;
        c.weighty = 0.05;
        c.fill = GridBagConstraints.HORIZONTAL;

        olapOptionsPanel.setLayout(new GridBagLayout() );
        c.insets = new Insets(10, 5, 0, 0);
        olapOptionsPanel.add(olapOptionsLabel, c);
        c.insets = new Insets(0, 10, 0, 0);
        c.weighty = 0.05;
        olapOptionsPanel.add(modifyIfExistsCheckbox, c);
        // The last checkbox takes most of the vertical weight, so spare height collects below it
        // and the options stay near the top.
        c.weighty = 0.9;
        olapOptionsPanel.add(includeOLAPDMLCheckbox, c);

        this.setLayout(new GridBagLayout() );
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.insets = new Insets(0, 5, 0, 5);

        c.anchor = GridBagConstraints.CENTER;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        this.add(olapOptionsPanel, c);

        // Default only; the constructor sets the caller's value next.
        modifyIfExistsCheckbox.setSelected(false);

        if ( m_isWorkspaceImport )    // disable the checkbox only when importing a workspace.
        {
            modifyIfExistsCheckbox.setEnabled(false);
        }
        else
        {
            modifyIfExistsCheckbox.setEnabled(true);
        }

        // The DML option starts selected and enabled in both modes.
        includeOLAPDMLCheckbox.setSelected(true);
        includeOLAPDMLCheckbox.setEnabled(true);
    }
}
