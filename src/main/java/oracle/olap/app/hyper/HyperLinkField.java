package oracle.olap.app.hyper;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * An editable field set inline in a line of text.
 */
public class HyperLinkField extends JPanel {
    private final JTextComponent field;

    public HyperLinkField(JTextComponent field) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.field = field;
        add(field);
    }

    public void setText(String text) {
        field.setText(text);
    }
}
