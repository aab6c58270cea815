/*
 * Holds a schema's cube with its dimensions and measures in package-private lists that
 * OLAPMetadataReader fills. The getters return those same lists, so a change made through them
 * changes the cube.
 */
package oracle.olap.app.olapmetadata;

import java.util.ArrayList;
import java.util.List;

public class Cube extends NamedObjectWithDesc {
    private final Schema schema;
    final List<Dimension> dimensions = new ArrayList<Dimension>();
    final List<Measure> measures = new ArrayList<Measure>();

    Cube(Schema schema, String name, String description) {
        super(name, description);
        this.schema = schema;
    }

    public Schema getSchema() {
        return schema;
    }

    /**
     * In the order of the cube's dimensionality.
     */
    public List<Dimension> getDimensions() {
        return dimensions;
    }

    public List<Measure> getMeasures() {
        return measures;
    }
}
