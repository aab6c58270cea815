/*
 * Holds one calculation's settings (name, expression, UI template, type, selected and editor
 * flags, and an optional name format) and writes them as XML. The short form nests the name format
 * inside a Calc element. The detailed form puts type, selection, UI and expression as attributes
 * of one self-closing element. Two calcs are equal when their names are equal, and the hash
 * follows the name.
 */
package oracle.olap.app.calcfactory.calclist;

public class Calc {
    private String name;
    private String expression;
    private String ui;
    private String type;
    private boolean selected;
    private boolean hasEditor;
    private CalcNameFormat calcNameFormat;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUi(String ui) {
        this.ui = ui;
    }

    public String getUi() {
        return ui;
    }

    /**
     * True when type starts with TIME in any case, so "Time Series" or "timeOffset" qualify; a
     * null type gives false.
     */
    public boolean isTime() {
        if (type!= null && type.toUpperCase().startsWith("TIME")) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any earlier format, just like setCalcNameFormat; only one format is held.
     */
    public void addCalcNameFormat(CalcNameFormat calcNameFormat) {
        this.calcNameFormat = calcNameFormat;
    }

    public void setCalcNameFormat(CalcNameFormat calcNameFormat) {
        this.calcNameFormat = calcNameFormat;
    }

    public CalcNameFormat getCalcNameFormat() {
        return calcNameFormat;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Only "yes" or "true", ignoring case, turn the flag on; any other text or null leaves it
     * unchanged, so this never clears it.
     */
    public void setHasEditor(String input) {
        if (input != null && (input.equalsIgnoreCase("yes") || input.equalsIgnoreCase("true"))) {
            this.hasEditor = true;
        }
    }

    public boolean getHasEditor() {
        return hasEditor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same parsing as setHasEditor: it can set selected but never clear it; the boolean overload
     * is the way to clear.
     */
    public void setSelected(String input) {
        if (input != null && (input.equalsIgnoreCase("yes") || input.equalsIgnoreCase("true"))) {
            this.selected = true;
        }
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public String toXML() {
        return this.toXML(false);
    }

    /**
     * Values go into the attributes as they are, without escaping, and a null field prints as the
     * text null; in the detailed form selected is written only when true and ui only when
     * non-empty.
     */
    public String toXML(boolean detailed) {
        StringBuffer sb = new StringBuffer();
        if (!detailed) {
            sb.append("  <Calc name=\"" + name + "\">\n");
            if (calcNameFormat != null) {
                sb.append("    " + calcNameFormat.toXML() + "\n");
            }
            sb.append("  </Calc>\n");
        } else {
            sb.append("    <Calc name=\"" + name + "\" type=\"" + type + "\"");
            if (selected) {
                sb.append(" selected=\"true\"");
            }
            sb.append("\n");
            if (ui != null && ui.length() > 0) {
                sb.append("          ui=\"" + ui + "\"\n");
            }
            sb.append("          expression=\"" + expression + "\"");
            sb.append("    />\n");
        }
        return sb.toString();
    }
    
    /**
     * Compares names only, so both objects need a non-null name: a null name on the argument
     * throws NullPointerException here, as a null name on this object does in hashCode.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Calc) {
            Calc calc = (Calc) obj;
            if (calc.name.equals(this.name)) {
                result = true;
            }
        }
        return result;
    }

    public int hashCode() {
        return name.hashCode();
    }

}
