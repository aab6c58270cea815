/*
 * Implements CalcCreator on the OLAP API metadata provider, so every change stays in the
 * provider's current transaction until commit. showDialog builds both the provider and the
 * program's own metadata model for one cube and runs the generator dialog with a new creator. Once
 * setVisible returns, it rolls back whatever was created but not committed. The pending flag is
 * set by each createDerivedMeasure and cleared by commit, and committed records that a commit
 * succeeded.
 */
package oracle.olap.app.calcfactory.generator;

import java.awt.Frame;
import java.sql.Connection;

import oracle.olap.app.Preferences;
import oracle.olap.app.calcfactory.ui.CalcFactoryDialog;
import oracle.olap.app.calcfactory.ui.CalcFactoryResources;
import oracle.olap.app.olapmetadata.Cube;
import oracle.olap.app.olapmetadata.OLAPMetadataReader;
import oracle.olap.app.olapmetadata.Schema;
import oracle.olap.awm.util.jdbc.DatabaseImpl;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;
import oracle.olapi.metadata.mdm.MdmDescriptionType;
import oracle.olapi.metadata.mdm.MdmMeasure;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.syntax.Expression;
import oracle.olapi.syntax.SyntaxObject;

/**
 * The program's CalcCreator: derived measures made through the OLAP API, typed the way the
 * calculated measure editor types them.
 */
public class MdmCalcCreator implements CalcCreator {
    private final MdmMetadataProvider mdp;
    /**
     * True from the first create until the next commit; showDialog rolls back while it is set.
     */
    private boolean pending;
    /**
     * Stays true once any commit succeeded, even if later uncommitted changes are rolled back.
     */
    private boolean committed;

    public MdmCalcCreator(MdmMetadataProvider mdp) {
        this.mdp = mdp;
    }

    /**
     * Opens the generator on a cube and waits until it closes; true when it committed calculated
     * measures. What it created without committing is rolled back.
     */
    public static boolean showDialog(Frame owner, Connection connection, String schemaName, String cubeName) throws Exception {
        MdmMetadataProvider mdp = MdmMetadataProvider.forConnection(connection);
        // the schema's metadata is in the dictionary once the API has read it
        mdp.getRootSchema().getDatabaseSchema(schemaName);
        DatabaseImpl database = new DatabaseImpl();
        database.setConnection(connection);
        Schema schema = new Schema(schemaName);
        // Loads the program's own model of the schema, in which the cube is then looked up by
        // name.
        new OLAPMetadataReader(database, schema).loadMetadata();
        Cube cube = schema.findCube(cubeName);
        MdmCalcCreator creator = new MdmCalcCreator(mdp);
        new CalcFactoryDialog(owner, new CalcFactoryResources(),
                              new Preferences(java.util.prefs.Preferences.userNodeForPackage(CalcFactoryDialog.class)),
                              database, mdp, creator, cube).setVisible(true);
        // Changes made after the last commit, or with no commit at all, are discarded so they do
        // not remain in the provider's transaction.
        if (creator.pending) {
            mdp.getTransactionProvider().rollbackCurrentTransaction();
        }
        return creator.committed;
    }

    private MdmCube getCube(Cube cube) {
        // Maps the program's cube to the API cube with the same schema name and cube name.
        return mdp.getRootSchema().getDatabaseSchema(cube.getSchema().getName()).findOrCreateCube(cube.getName());
    }

    public Object createDerivedMeasure(Cube cube, String name, String classification, String expression) {
        // Set before any change, so even a partly applied create is rolled back by showDialog when
        // no commit follows.
        pending = true;
        MdmDerivedMeasure measure = getCube(cube).findOrCreateDerivedMeasure(name);
        // Old classifications are cleared so a replaced measure carries only the new one.
        for (String old : measure.getObjectClassifications()) {
            measure.removeObjectClassification(old);
        }
        // The classification is stored twice: as an object classification with a prefix, and as a
        // description of type AWMDescriptionType.
        measure.addObjectClassification("AwmDescriptionType=" + classification);
        measure.setDescription(new MdmDescriptionType("AWMDescriptionType"), classification);
        // The expression text is parsed in the context of the cube's schema, so names in it
        // resolve there.
        measure.setMeasureExpression((Expression) SyntaxObject.fromSyntax(expression, mdp, cube.getSchema().getName()));
        return measure;
    }

    public void setDescription(Cube cube, Object measure, String type, String description) {
        ((MdmObject) measure).setDescription(new MdmDescriptionType(type), description);
    }

    public boolean isMeasureCreated(Cube cube, String name) {
        // Names are compared exactly and with case, against every measure the API cube returns.
        for (MdmMeasure measure : getCube(cube).getMeasures()) {
            if (measure.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void commit() throws Exception {
        // The flags change only after the commit returns, so a failed commit leaves pending set
        // and showDialog rolls back.
        mdp.getTransactionProvider().commitCurrentTransaction();
        pending = false;
        committed = true;
    }
}
