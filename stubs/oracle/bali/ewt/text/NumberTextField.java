// Stands in for the maker's Swing extension library; hands the work on to Swing.
package oracle.bali.ewt.text;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** A JTextField that takes only a whole number. */
public class NumberTextField extends JTextField {
    public NumberTextField(long value, int columns) {
        super(Long.toString(value), columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet a) throws BadLocationException {
                replace(fb, offset, 0, text, a);
            }

            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet a) throws BadLocationException {
                String now = fb.getDocument().getText(0, fb.getDocument().getLength());
                if ((now.substring(0, offset) + (text == null ? "" : text) + now.substring(offset + length)).matches("-?\\d*"))
                    fb.replace(offset, length, text, a);
            }
        });
    }
}
