package oracle.olap.app.olapmetadata;

/**
 * A level as it sits in a hierarchy.
 */
public class DimensionHierarchyLevel {
    private final DimensionLevel dimensionLevel;

    DimensionHierarchyLevel(DimensionLevel dimensionLevel) {
        this.dimensionLevel = dimensionLevel;
    }

    public DimensionLevel getDimensionLevel() {
        return dimensionLevel;
    }
}
