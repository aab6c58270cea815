package oracle.olap.app.olapmetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A relational view of a dimension's members.
 */
public class DimensionView {
    private final String name;
    final List<DimensionViewColumn> columns = new ArrayList<DimensionViewColumn>();

    DimensionView(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The first column of that type (KEY, LEVEL_NAME, ...), or null.
     */
    public DimensionViewColumn findColumnType(String type) {
        for (DimensionViewColumn column : columns) {
            if (column.type.equals(type)) {
                return column;
            }
        }
        return null;
    }
}
