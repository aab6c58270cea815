/*
 * Holds a measure of a cube. Its ID joins the cube and measure names: SALES and UNITS give
 * SALES.UNITS.
 */
package oracle.olap.app.olapmetadata;

public class Measure extends NamedObjectWithDesc {
    private final Cube cube;
    /**
     * True when the dictionary's MEASURE_TYPE is DERIVED.
     */
    private final boolean derived;

    Measure(Cube cube, String name, String description, boolean derived) {
        super(name, description);
        this.cube = cube;
        this.derived = derived;
    }

    public Cube getCube() {
        return cube;
    }

    public boolean isDerived() {
        return derived;
    }

    /**
     * CUBE.MEASURE, the way expressions name it.
     */
    public String getID() {
        return cube.getName() + "." + getName();
    }
}
