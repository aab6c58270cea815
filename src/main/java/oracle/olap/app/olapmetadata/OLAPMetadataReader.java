/*
 * loadMetadata runs nine dictionary queries, each through query, which binds the schema name as
 * the OWNER and returns every row as strings. Later queries look up objects that earlier ones
 * created, by name, so the order matters: dimensions come before levels and hierarchies, those
 * before hierarchy levels, views before view columns, and cubes before their dimensionality and
 * measures. Objects are shared rather than copied, so a cube's dimensions are the same objects as
 * those in schema.dimensions.
 */
package oracle.olap.app.olapmetadata;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.app.db.Database;

/**
 * Fills a Schema with its dimensions (levels, hierarchies, views) and cubes (dimensionality,
 * measures) from the data dictionary of OLAP objects.
 */
public class OLAPMetadataReader {
    private final Database database;
    private final Schema schema;

    public OLAPMetadataReader(Database database, Schema schema) {
        this.database = database;
        this.schema = schema;
    }

    /**
     * Replaces whatever the schema held before.
     */
    public void loadMetadata() throws SQLException {
        // Cleared first, so a second call to loadMetadata does not add every object twice.
        schema.dimensions.clear();
        schema.cubes.clear();
        // Ordered by name, so dimensions list alphabetically. A null DESCRIPTION falls back to the
        // name in NamedObjectWithDesc.
        for (String[] r : query("select DIMENSION_NAME, DIMENSION_TYPE, DESCRIPTION from ALL_CUBE_DIMENSIONS where OWNER = ? order by DIMENSION_NAME")) {
            schema.dimensions.add(new Dimension(schema, r[0], r[2], "TIME".equals(r[1])));
        }
        for (String[] r : query("select DIMENSION_NAME, LEVEL_NAME, DESCRIPTION from ALL_CUBE_DIM_LEVELS where OWNER = ?")) {
            Dimension dimension = find(schema.dimensions, r[0]);
            dimension.levels.add(new DimensionLevel(dimension, r[1], r[2]));
        }
        // Ordered by name, so each dimension's hierarchies list alphabetically.
        for (String[] r : query("select DIMENSION_NAME, HIERARCHY_NAME, HIERARCHY_TYPE, IS_DEFAULT from ALL_CUBE_HIERARCHIES where OWNER = ? order by HIERARCHY_NAME")) {
            Dimension dimension = find(schema.dimensions, r[0]);
            DimensionHierarchy hierarchy = new DimensionHierarchy(dimension, r[1], "LEVEL".equals(r[2]));
            dimension.hierarchies.add(hierarchy);
            // Values such as Y or YES mark the default. If several hierarchies do, the one read
            // last, which is alphabetically last, wins.
            if (r[3] != null && r[3].startsWith("Y")) {
                dimension.defaultHierarchy = hierarchy;
            }
        }
        // Rows come in ORDER_NUM order, so each hierarchy's levels are appended in that order. The
        // level object is the one already in the dimension's list, not a new one.
        for (String[] r : query("select DIMENSION_NAME, HIERARCHY_NAME, LEVEL_NAME from ALL_CUBE_HIER_LEVELS where OWNER = ? order by ORDER_NUM")) {
            Dimension dimension = find(schema.dimensions, r[0]);
            find(dimension.hierarchies, r[1]).hierarchyLevels.add(new DimensionHierarchyLevel(find(dimension.levels, r[2])));
        }
        // Only views with no hierarchy, the dimension's own views, are kept. If a dimension had
        // several, the last one read would replace the others.
        for (String[] r : query("select DIMENSION_NAME, VIEW_NAME from ALL_CUBE_DIM_VIEWS where OWNER = ? and HIERARCHY_NAME is null")) {
            find(schema.dimensions, r[0]).view = new DimensionView(r[1]);
        }
        // This returns the columns of every view of the owner. A row is kept only when its view
        // name equals some dimension's own view, which is found by scanning all dimensions.
        for (String[] r : query("select VIEW_NAME, COLUMN_NAME, COLUMN_TYPE from ALL_CUBE_DIM_VIEW_COLUMNS where OWNER = ?")) {
            for (Dimension dimension : schema.dimensions) {
                if (dimension.view != null && dimension.view.getName().equals(r[0])) {
                    dimension.view.columns.add(new DimensionViewColumn(r[1], r[2]));
                }
            }
        }
        for (String[] r : query("select CUBE_NAME, DESCRIPTION from ALL_CUBES where OWNER = ? order by CUBE_NAME")) {
            schema.cubes.add(new Cube(schema, r[0], r[1]));
        }
        // ORDER_NUM gives each cube its dimensions in dimensionality order.
        for (String[] r : query("select CUBE_NAME, DIMENSION_NAME from ALL_CUBE_DIMENSIONALITY where OWNER = ? order by ORDER_NUM")) {
            schema.findCube(r[0]).dimensions.add(find(schema.dimensions, r[1]));
        }
        // There is no order by, so measures appear in whatever order the database returns them.
        for (String[] r : query("select CUBE_NAME, MEASURE_NAME, MEASURE_TYPE, DESCRIPTION from ALL_CUBE_MEASURES where OWNER = ?")) {
            Cube cube = schema.findCube(r[0]);
            cube.measures.add(new Measure(cube, r[1], r[3], "DERIVED".equals(r[2])));
        }
    }

    /**
     * Does a linear, case-sensitive match on the name and returns the first match, or null when
     * there is none.
     */
    private static <T extends NamedObjectWithDesc> T find(List<T> objects, String name) {
        for (T object : objects) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Rows of a query whose one bind parameter is the schema's name.
     */
    private List<String[]> query(String sql) throws SQLException {
        List<String[]> rows = new ArrayList<String[]>();
        try (PreparedStatement stmt = database.getConnection().prepareStatement(sql)) {
            // Each query has exactly one placeholder, the OWNER.
            stmt.setString(1, schema.getName());
            try (ResultSet rs = stmt.executeQuery()) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[columns];
                    for (int i = 0; i < columns; i++) {
                        // Every column is read as a string, so callers index rows by position in
                        // the select list: r[2] is the third column.
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
