/*
 * Holds a level of a dimension, whose ID joins the two names: TIME and MONTH give TIME.MONTH.
 */
package oracle.olap.app.olapmetadata;

public class DimensionLevel extends NamedObjectWithDesc {
    private final Dimension dimension;

    DimensionLevel(Dimension dimension, String name, String description) {
        super(name, description);
        this.dimension = dimension;
    }

    /**
     * DIMENSION.LEVEL, the way expressions name it.
     */
    public String getID() {
        return dimension.getName() + "." + getName();
    }
}
