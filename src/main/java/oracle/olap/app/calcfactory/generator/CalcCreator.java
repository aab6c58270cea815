package oracle.olap.app.calcfactory.generator;

import oracle.olap.app.olapmetadata.Cube;

/**
 * Creates the calculated measures the dialog generates; nothing is kept before commit.
 */
public interface CalcCreator {
    /**
     * Creates, or replaces, the derived measure name of the cube with the expression; returns the
     * new measure for setDescription.
     */
    Object createDerivedMeasure(Cube cube, String name, String classification, String expression);

    /**
     * type is DESCRIPTION, SHORT_DESCRIPTION or LONG_DESCRIPTION.
     */
    void setDescription(Cube cube, Object measure, String type, String description);

    boolean isMeasureCreated(Cube cube, String name);

    void commit() throws Exception;
}
