/*
 * Describes one calculation parameter: its type, name, editable flag, default value and list of
 * Item choices, written as a Param element enclosing its items. The first default is kept apart
 * from later updates, so the starting value can still be read back.
 */
package oracle.olap.app.calcfactory.calclist;

import java.util.ArrayList;
import java.util.List;

public class Param {
    private List<Item> items;
    private String type;
    private String name;
    /**
     * Starts editable; setEditable changes it only for recognised text.
     */
    private boolean editable=true;
    private String initialDefaultValue;
    private String defaultValue;
    
    public Param() {
        this.items = new ArrayList<Item>();
    }

    public List<Item> getItems() {
        return this.items;
    }
    
    public void addItem(Item item) {
        this.items.add(item);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Sets both the starting and the current default; for example setDefault("A") then
     * updateDefault("B") leaves getInitialDefault at A and getDefault at B.
     */
    public void setDefault(String defaultValue) {
        this.initialDefaultValue = defaultValue;
        this.defaultValue = defaultValue;
    }

    public void updateDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    
    public String getDefault() {
        return this.defaultValue;
    }

    public String getInitialDefault() {
        return this.initialDefaultValue;
    }
    
    /**
     * NO or FALSE clear the flag and YES or TRUE set it, ignoring case; null or other text keeps
     * the current value.
     */
    public void setEditable(String input) {
        if (input != null && (input.equalsIgnoreCase("NO") || input.equalsIgnoreCase("FALSE"))) {
            this.editable = false;
        } else if (input != null && (input.equalsIgnoreCase("YES") || input.equalsIgnoreCase("TRUE"))) {
            this.editable = true;
        }
    }
    
    public boolean isEditable() {
        return this.editable;
    }
    
    /**
     * Matches by identity: every item is cleared and only the one that is the same object as
     * defaultItem is set, so an item not in the list leaves none marked default. The string
     * default is not touched.
     */
    public void setDefault(Item defaultItem) {
        for (Item item : this.items) {
            item.setDefault(false);
            if (item == defaultItem) {
               item.setDefault(true);
            }
        }
    }
    
    /**
     * Writes the current default, not the starting one, and only when it is non-null.
     */
    public String toXML() {
        StringBuffer sb = new StringBuffer();
        sb.append( "  " + "<Param type=\"" + this.type + "\" name=\"" + this.name + "\"");
        if (defaultValue != null) {
            sb.append(" default=\"" + this.defaultValue + "\"");
        }
        sb.append(">\n");
        if (items != null) {
            for (Item item : items) {
                sb.append("    " + item.toXML() + "\n");
            }
        }
        sb.append("  </Param>\n");
        return (sb.toString());
    }
}
