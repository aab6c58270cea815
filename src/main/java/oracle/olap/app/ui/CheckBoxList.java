/*
 * The renderer paints the list's own JCheckBox elements in selection colours, and the mouse and
 * key listeners flip those same boxes in place. The model must therefore hold only JCheckBoxes,
 * and callers read the checked state from the boxes themselves.
 */
package oracle.olap.app.ui;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list whose elements are JCheckBoxes: a click on a row or the space key toggles its box.
 */
public class CheckBoxList extends JList<Object> {
    public CheckBoxList() {
        setCellRenderer(new ListCellRenderer<Object>() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // The element itself is the painted component, so its selected state is what
                // shows. An element that is not a JCheckBox throws ClassCastException here.
                JCheckBox checkBox = (JCheckBox) value;
                checkBox.setBackground(isSelected ? getSelectionBackground() : getBackground());
                checkBox.setForeground(isSelected ? getSelectionForeground() : getForeground());
                return checkBox;
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                // locationToIndex also returns the last row for a click in the empty space below
                // it, so the bounds check stops such clicks from toggling that row.
                if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
                    toggle(index);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectedIndex() >= 0) {
                    toggle(getSelectedIndex());
                }
            }
        });
    }

    private void toggle(int index) {
        JCheckBox checkBox = (JCheckBox) getModel().getElementAt(index);
        checkBox.setSelected(!checkBox.isSelected());
        // The box is only painted, not a live child of the list, so its row must be repainted to
        // show the new state.
        repaint(getCellBounds(index, index));
    }
}
