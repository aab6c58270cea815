/*
 * One selectable choice of a parameter: display text, expression and a default flag, written as a
 * single Item XML element.
 */
package oracle.olap.app.calcfactory.calclist;

public class Item {
    private String text;
    private String expression;
    private String initialDefaultValue;
    private boolean defaultValue;
    
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
    
    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return this.expression;
    }
    
    /**
     * Reads the text last passed to setDefault(String), not the current flag, so
     * setDefault(boolean) does not change this answer.
     */
    public boolean getInitDefault() {
        if (initialDefaultValue != null && (initialDefaultValue.equalsIgnoreCase("true") ||
             initialDefaultValue.equalsIgnoreCase("yes") ) ) {
            return true;
        }
        return false;
    }
    
    /**
     * initialDefault must not be null; "true" or "yes" in any case set the flag, anything else
     * clears it.
     */
    public void setDefault(String initialDefault) {
        this.initialDefaultValue = initialDefault;
        this.defaultValue = false;
        if (initialDefault.equalsIgnoreCase("true") ||
             initialDefault.equalsIgnoreCase("yes") ) {
            this.defaultValue = true;
        }
    }

    public void setDefault(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
    
    public boolean isDefault() {
        return this.defaultValue;
    }
    
    /**
     * The default attribute appears only when the flag is set and is always written as yes.
     */
    public String toXML() {
        StringBuffer sb = new StringBuffer();
        String defaultXML = "";
        if (this.defaultValue) {
            defaultXML = " default=\"yes\"";
        }
        sb.append("<Item text=\"" + this.text + "\" " + "expression=\"" + this.expression + "\"" + defaultXML + "/>");
        return sb.toString();
    }
}
