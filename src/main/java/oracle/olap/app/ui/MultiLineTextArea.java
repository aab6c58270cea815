package oracle.olap.app.ui;

/**
 * Read-only wrapping text that looks like a label.
 */
public class MultiLineTextArea extends oracle.olap.awm.ui.MultiLineTextArea {
    public MultiLineTextArea(String text) {
        super(text);
    }
}
