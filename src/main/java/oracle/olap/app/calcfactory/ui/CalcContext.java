package oracle.olap.app.calcfactory.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.app.calcfactory.calcview.CalcMetadata;
import oracle.olap.app.db.Database;
import oracle.olap.app.olapmetadata.Cube;
import oracle.olap.app.olapmetadata.Dimension;
import oracle.olap.app.olapmetadata.Schema;

/**
 * What the template parameters of a dialog draw on: the cube, its dimensions, the base dimension
 * (see CalcMetadata), the database and the dialog itself.
 */
public class CalcContext {
    private final Component parentComponent;
    private final Database database;
    private final CalcMetadata metadata;

    public CalcContext(Component parentComponent, Database database, Schema schema, CalcMetadata metadata) {
        this.parentComponent = parentComponent;
        this.database = database;
        this.metadata = metadata;
    }

    public Component getParentComponent() {
        return parentComponent;
    }

    public Database getDatabase() {
        return database;
    }

    public Cube getCube() {
        return metadata.getCube();
    }

    public List<Dimension> getCubeDimensions() {
        return getCube().getDimensions();
    }

    public Dimension getBaseDimension() {
        return metadata.getBaseDimension();
    }

    /**
     * The base dimension is a time dimension of its own.
     */
    public Dimension getTimeDimension() {
        return getBaseDimension();
    }

    /**
     * A time dimension other than the base one, which is offered apart.
     */
    public boolean isTimeDimension(Dimension dimension) {
        return dimension.isTime() && dimension != getBaseDimension();
    }

    /**
     * The cube's dimensions other than the base one.
     */
    public List<Dimension> getReferenceDimensions() {
        List<Dimension> dimensions = new ArrayList<Dimension>(getCubeDimensions());
        dimensions.remove(getBaseDimension());
        return dimensions;
    }
}
