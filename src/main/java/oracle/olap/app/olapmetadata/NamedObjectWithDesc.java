package oracle.olap.app.olapmetadata;

/**
 * An OLAP object with a name and descriptions. The dictionary keeps one description, which also
 * serves as the short one; with none, the name stands in.
 */
public abstract class NamedObjectWithDesc {
    private final String name;
    private final String description;

    protected NamedObjectWithDesc(String name, String description) {
        this.name = name;
        this.description = description == null ? name : description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return description;
    }
}
