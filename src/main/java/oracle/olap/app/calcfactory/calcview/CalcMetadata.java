package oracle.olap.app.calcfactory.calcview;

import oracle.olap.app.olapmetadata.Cube;
import oracle.olap.app.olapmetadata.Dimension;

/**
 * What the calculations are made for: a cube, and the dimension whose member they may refer to,
 * its first time dimension (the base period).
 */
public class CalcMetadata {
    private final Cube cube;

    public CalcMetadata(Cube cube) {
        this.cube = cube;
    }

    public Cube getCube() {
        return cube;
    }

    /**
     * Null when there is no cube or it has no time dimension.
     */
    public Dimension getBaseDimension() {
        if (cube != null) {
            for (Dimension dimension : cube.getDimensions()) {
                if (dimension.isTime()) {
                    return dimension;
                }
            }
        }
        return null;
    }
}
