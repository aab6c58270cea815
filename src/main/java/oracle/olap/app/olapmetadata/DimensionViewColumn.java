/*
 * Holds one column of a dimension view. The type holds the dictionary's COLUMN_TYPE and is matched
 * by DimensionView.findColumnType.
 */
package oracle.olap.app.olapmetadata;

public class DimensionViewColumn {
    private final String name;
    final String type;

    DimensionViewColumn(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }
}
