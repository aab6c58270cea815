/*
 * Holds one hierarchy of a dimension. OLAPMetadataReader appends its levels in ORDER_NUM order,
 * and each entry wraps a level object from the dimension's own list.
 */
package oracle.olap.app.olapmetadata;

import java.util.ArrayList;
import java.util.List;

public class DimensionHierarchy extends NamedObjectWithDesc {
    private final Dimension dimension;
    /**
     * True only when the dictionary's HIERARCHY_TYPE is LEVEL.
     */
    private final boolean levelBased;
    final List<DimensionHierarchyLevel> hierarchyLevels = new ArrayList<DimensionHierarchyLevel>();

    DimensionHierarchy(Dimension dimension, String name, boolean levelBased) {
        // Hierarchies are read without a description, so the name serves as both descriptions.
        super(name, null);
        this.dimension = dimension;
        this.levelBased = levelBased;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public boolean isLevelBased() {
        return levelBased;
    }

    /**
     * From the top level down.
     */
    public List<DimensionHierarchyLevel> getHierarchyLevels() {
        return hierarchyLevels;
    }
}
