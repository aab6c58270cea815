package oracle.olap.app.calcfactory.calclist;

/**
 * A measure named in a calculation template, with its selection.
 */
public class Measure {
    private String name;
    private boolean selected;

    public Measure() {
    }

    public Measure(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * "yes" or "true", in any case, select it.
     */
    public void setSelected(String input) {
        selected = input.equalsIgnoreCase("yes") || input.equalsIgnoreCase("true");
    }

    public boolean isSelected() {
        return selected;
    }

    public String toXML() {
        return "  <Measure name=\"" + name + "\" selected=\"" + selected + "\"/>\n";
    }
}
