/*
 * Modal dialog that holds a NamingPanel loaded with the given calc list, with an OK button below
 * it. Pressing OK saves the panel's rules to the owning CalcFactoryDialog and disposes the dialog;
 * closing the window any other way saves nothing.
 */
package oracle.olap.app.calcfactory.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import oracle.olap.app.calcfactory.calclist.CalcList;

/**
 * The naming rules of a calc list in a dialog of their own; OK gives them to the calculations.
 */
public class NamingDialog extends JDialog {
    public NamingDialog(CalcFactoryDialog dialog, CalcList calcList) {
        // The third argument true makes the dialog modal, so setVisible blocks its caller until
        // the dialog closes.
        super(dialog, dialog.getResourceString("CALCFACTORY.DLG.NAME.GEN.RULES"), true);
        final NamingPanel namingPanel = new NamingPanel(dialog);
        namingPanel.setCalcList(calcList);
        JButton okButton = new JButton(dialog.getResourceString("CALCFACTORY.DLG.OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                namingPanel.save();
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        getContentPane().add(namingPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(600, 400);
        setLocationRelativeTo(dialog);
    }
}
