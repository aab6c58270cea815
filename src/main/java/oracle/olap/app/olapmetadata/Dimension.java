/*
 * Holds a schema's dimension. OLAPMetadataReader fills its levels, hierarchies, default hierarchy
 * and view through package-private fields, and the getters return the live lists.
 */
package oracle.olap.app.olapmetadata;

import java.util.ArrayList;
import java.util.List;

public class Dimension extends NamedObjectWithDesc {
    private final Schema schema;
    /**
     * True when the dictionary's DIMENSION_TYPE is TIME.
     */
    private final boolean time;
    final List<DimensionLevel> levels = new ArrayList<DimensionLevel>();
    final List<DimensionHierarchy> hierarchies = new ArrayList<DimensionHierarchy>();
    /**
     * The last hierarchy read whose IS_DEFAULT starts with Y.
     */
    DimensionHierarchy defaultHierarchy;
    DimensionView view;

    Dimension(Schema schema, String name, String description, boolean time) {
        super(name, description);
        this.schema = schema;
        this.time = time;
    }

    public Schema getSchema() {
        return schema;
    }

    public boolean isTime() {
        return time;
    }

    public List<DimensionHierarchy> getHierarchies() {
        return hierarchies;
    }

    /**
     * Null when no hierarchy is marked default.
     */
    public DimensionHierarchy getDefaultHierarchy() {
        return defaultHierarchy;
    }

    /**
     * The dimension's own view; null before it has one.
     */
    public DimensionView getView() {
        return view;
    }
}
