/*
 * Edits a numeric param in a NumberTextField wrapped in a hyperlink field, starting at "1". The
 * field's text is both the value and the expression, and every document change writes that text
 * back to the param as its default.
 */
package oracle.olap.app.calcfactory.calcview;

import java.awt.Component;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.text.NumberTextField;
import oracle.olap.app.hyper.HyperLinkField;

public class CalcHyperParamNumber extends CalcHyperParam {

    private HyperLinkField hyperLinkField;
    private NumberTextField tf = new NumberTextField(1, 4); 

    public CalcHyperParamNumber() 
    {
       tf.setText("1");
       this.hyperLinkField = new HyperLinkField(tf);
       // The number typed is recorded as the param default, so a saved template keeps it.
       tf.getDocument().addDocumentListener(new DocumentListener() {
           public void insertUpdate(DocumentEvent e) { updateDefault(); }
           public void removeUpdate(DocumentEvent e) { updateDefault(); }
           public void changedUpdate(DocumentEvent e) { updateDefault(); }
       });
    }

    private void updateDefault()
    {
        // With no param there is nothing to record, as happens right after construction before a
        // param is set.
        if (getParam() != null) {
            // Runs on every edit event, so intermediate text such as an empty field is recorded as
            // well.
            getParam().updateDefault(tf.getText());
        }
    }

    public void setNumber(int number)
    {
        tf.setText(Integer.toString(number));
    }
    
    @Override
    public Component getComponent()
    {
        return this.hyperLinkField;
    }

    @Override
    public List<CalcHyperParamType> getDependantParams() {
        // No other param affects this one.
        return null;
    }

    @Override
    public String getExpression() {
        return tf.getText();
    }

    @Override
    public CalcHyperParamType getType() {
        return CalcHyperParamType.NUMBER;
    }

    @Override
    public Object getValue() {
        // Returns the text of the field, not a parsed number.
        return tf.getText();
    }

    @Override
    public void setValue(Object obj) {
       // Strings and Integers are passed to the hyperlink field as text; any other type is
       // ignored.
       if (obj instanceof String)
       {
         hyperLinkField.setText((String)obj);
       }
       
       if (obj instanceof Integer) 
       {
          hyperLinkField.setText(((Integer)obj).toString());
       }
       
    }


}
