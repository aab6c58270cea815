/*
 * Holds the four naming rules of a calc and writes them back as one CalcNameFormat XML element.
 * The setters have the setX(String) form that JavaXMLBind2 calls for attributes, while setRule
 * lets a caller pick the field by a name known only at run time. toXML leaves out every attribute
 * whose rule is null, so a rule that was never set is still unset when the XML is read back.
 */
package oracle.olap.app.calcfactory.calclist;

/**
 * Naming rules (string expressions) for the name and the three descriptions of a calc; a null
 * rule keeps the default.
 */
public class CalcNameFormat {
    private String name;
    private String description;
    private String shortDescription;
    private String longDescription;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    /**
     * fieldName is name, description, shortDescription or longDescription, in any case.
     */
    public void setRule(String fieldName, String rule) {
        // A field name matching none of the four is ignored, leaving every rule unchanged.
        if (fieldName.equalsIgnoreCase("name")) {
            name = rule;
        } else if (fieldName.equalsIgnoreCase("description")) {
            description = rule;
        } else if (fieldName.equalsIgnoreCase("shortDescription")) {
            shortDescription = rule;
        } else if (fieldName.equalsIgnoreCase("longDescription")) {
            longDescription = rule;
        }
    }

    public String toXML() {
        // Attributes follow a fixed order; with only name set to N the result is <CalcNameFormat
        // name="N"/>.
        StringBuffer sb = new StringBuffer("<CalcNameFormat");
        append(sb, "name", name);
        append(sb, "description", description);
        append(sb, "shortDescription", shortDescription);
        append(sb, "longDescription", longDescription);
        return sb.append("/>").toString();
    }

    private static void append(StringBuffer sb, String attr, String value) {
        // A null value writes nothing, while an empty string still writes the attribute with empty
        // quotes.
        if (value != null) {
            sb.append(" " + attr + "=\"" + value + "\"");
        }
    }
}
