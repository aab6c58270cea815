/*
 * Shows text as a blue label with a hand cursor. On each mouse click it calls every added listener
 * in the order they were added, passing the label as the source and its text as the command.
 */
package oracle.olap.awm.calcxml;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * A label shown as a link; a click tells the listeners, with the text as the command.
 */
public class HyperLabel extends JLabel {
    private final List<HyperLabelActionListener> m_listeners = new ArrayList<HyperLabelActionListener>();

    public HyperLabel(String text) {
        super(text);
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                for (HyperLabelActionListener listener : m_listeners) {
                    // The text is read at click time, so a later setText changes the command that
                    // listeners receive.
                    listener.actionPerformed(HyperLabel.this, getText());
                }
            }
        });
    }

    public void addActionListener(HyperLabelActionListener listener) {
        m_listeners.add(listener);
    }
}
