package oracle.olap.app.olapmetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A database schema with the cubes and dimensions OLAPMetadataReader loaded.
 */
public class Schema {
    private final String name;
    final List<Cube> cubes = new ArrayList<Cube>();
    final List<Dimension> dimensions = new ArrayList<Dimension>();

    public Schema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the schema holds no cube of that name.
     */
    public Cube findCube(String name) {
        for (Cube cube : cubes) {
            if (cube.getName().equals(name)) {
                return cube;
            }
        }
        return null;
    }
}
