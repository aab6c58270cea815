/*
 * Wraps one OLAP derived measure that belongs to a cube data object, keeping its calculation type
 * and a pending expression alongside the metadata object. The type is stored on the measure as an
 * "AwmDescriptionType=<type>" classification; create also writes it as a description. Create and
 * update write it, and getExpressionType reads it back; isProgramCalc and getOLAPDMLExpr call
 * getExpressionType before they use the type. getProgramName unquotes a top-level OLAP DML
 * expression for isProgramCalc and deleteProgram. getOLAPDMLExpr compiles each nested OLAP DML
 * expression into a temporary workspace program to collect its dependencies.
 */
package oracle.olap.awm.dataobject.olapi;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.connection.AwAttachmentManager;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;
import oracle.olapi.metadata.mdm.MdmDescriptionType;
import oracle.olapi.metadata.mdm.MdmDimension;
import oracle.olapi.metadata.mdm.MdmMeasure;
import oracle.olapi.syntax.Expression;
import oracle.olapi.syntax.OLAPDMLExpression;
import oracle.olapi.syntax.SyntaxObject;

/**
 * Represents an OLAPI derived measure definition.
 */
public class UDerivedMeasureDO extends UModelDO {

    /**
     * Owning cube data object; create, update, delete, isDuplicate and the reference checks all
     * work on its cube.
     */
    private UCubeDO cubeDO;
    /**
     * Calculation type string, set by setType or getExpressionType, and written to the measure's
     * classification by create and update.
     */
    private String calculationType = null;
    /**
     * Filled by the anonymous visitor in getOLAPDMLExpr and replaced with a new list at the start
     * of each call, so it holds only the expressions found by the latest call.
     */
    private List<OLAPDMLExpression> olapDMLExpressions = new ArrayList<OLAPDMLExpression>();

    /**
     * Shared result of getAllMeasure; it is cleared on each call, so a list returned earlier
     * changes when the method runs again.
     */
    private ArrayList availMeasList = new ArrayList();
    private boolean m_isValid = true;
    /**
     * Expression to write to the measure. Create uses this object's value, while update takes the
     * value from the object passed in.
     */
    private Expression m_expression = null;

    public UDerivedMeasureDO(WorkspaceDO wdo, UCubeDO cubeDO, MdmDerivedMeasure dm) {
        super(wdo, dm);
        this.cubeDO = cubeDO;
        m_isValid = true;
    } // constructor

    public MdmDerivedMeasure getDerivedMeasure() {
        return (MdmDerivedMeasure)getMetadataObject();
    }

    public UCubeDO getOwnerCubeDO() {
        return this.cubeDO;
    }

    public boolean isValid() {
        return m_isValid;
    }

    public void setType(String str) {
        this.calculationType = str;
    }

    public String getType() {
        return this.calculationType;
    } // end of getType()

    /**
     * Builds the list in two passes: first the schema cubes that share at least one dimension name
     * with the owning cube, then the distinct measures of those cubes. For example, if the owning
     * cube uses TIME and PRODUCT, a schema cube using TIME and GEOGRAPHY is included and a cube
     * using only CHANNEL is not.
     */
    public ArrayList getAllMeasure() {
        String methodName = "getAllMeasures";

        UCubeDO cubeDO = getOwnerCubeDO();

        // Find the cubes that span the current cube to find all the
        // possible measures
        MdmCube thisCube = cubeDO.getCube();
        List dimensions = thisCube.getDimensions();
        ArrayList aCubeList = new ArrayList();
        WorkspaceDO wsDO = cubeDO.getWorkspaceDO();
        List cubeList;
        List measures = null;
        Iterator it;
        int flag;
        MdmDimension dim;
        MdmCube aCube;

        // Cleared before the try, so if an exception is logged and shown, the measures gathered up
        // to that point are still returned.
        availMeasList.clear();
        try {
            cubeList = wsDO.getSchema().getCubes();

            // collect the cubes that share a dimension with the current cube
            for (Iterator iter = dimensions.iterator(); iter.hasNext();) {
                MdmDimension tempDim = (MdmDimension)iter.next();
                String tempDimName = tempDim.getName();
                for (Iterator iterator = cubeList.iterator(); iterator.hasNext();) {
                    aCube = (MdmCube)iterator.next();
                    flag = 0;
                    for (Iterator iterator1 = aCube.getDimensions().iterator(); iterator1.hasNext();) {
                        dim = (MdmDimension)iterator1.next();
                        // Dimensions are matched by exact, case-sensitive name, not by object
                        // identity.
                        if (tempDimName.compareTo(dim.getName()) == 0) {
                            flag = 1;
                        }
                    }
                    // The contains check keeps a cube that matches through several dimensions from
                    // being added twice.
                    if ((flag == 1) && !aCubeList.contains(aCube)) {
                        aCubeList.add(aCube);
                    }
                }
            }

            // for each cube, get a distinct list of all measures
            Iterator iter = aCubeList.iterator();
            while (iter.hasNext()) {
                MdmCube aCubeInfo = (MdmCube)iter.next();
                measures = aCubeInfo.getMeasures();

                it = measures.iterator();
                while (it.hasNext()) {
                    MdmMeasure m = (MdmMeasure)it.next();
                    if (!availMeasList.contains(m)) {
                        availMeasList.add(m);
                    }
                } //while
            }// while

        } catch (Exception ex) {
            Logger.logError(methodName, ex);
            MiscUtils.showError(ex);
        }
        // The result is the instance list, filled anew on each call.
        return availMeasList;
    } // end of getAllMeasure()

    public List getCubeMeasures() {
       return getOwnerCubeDO().getCube().getMeasures();
    } //end of getCubeMeasures()

    /**
     * Reads the type from the description first, then lets any classification that starts with
     * "AwmDescriptionType" override it, taking the text after "="; if several match, the last one
     * wins. For example, "AwmDescriptionType=OLAPDML_EXPRESSION" yields "OLAPDML_EXPRESSION".
     */
    public void getExpressionType() {
        MdmDerivedMeasure dm = getDerivedMeasure();
        MdmDescriptionType descType = new MdmDescriptionType("AWMDescriptionType");
        String value = dm.getDescription(descType);
        for (String classification : (List<String>)dm.getObjectClassifications()) {
            if (classification.startsWith("AwmDescriptionType"))
                value = classification.substring(classification.indexOf("=")+1);
        }

        setType(value);
    }

    public void setCalcExpression(Expression e) {
        m_expression = e;
    }

    public Expression getCalcExpression() {
        return m_expression;
    }

    public boolean isProgramCalc() throws SQLException, IOException {
        // True only when the measure is not of the OLAP DML expression type and its expression is
        // OLAP DML whose text is non-empty once its quotes are removed.
        getExpressionType();
        // getProgramName returns an empty string when the top-level expression is not OLAP DML, so
        // such measures give false here.
        if (!"OLAPDML_EXPRESSION".equals(getType()) && getProgramName().length() > 0)
            return true;
        else
            return false;
    } // end of isProgramCalc()

    /**
     * Returns the distinct object names that the nested OLAP DML expressions depend on. Each
     * expression is defined as a temporary program, its dependencies are read, and the program is
     * deleted.
     */
    public List<String> getOLAPDMLExpr() throws SQLException, IOException {
        List<String> dependencies = new ArrayList<String>();

        if (getDerivedMeasure() != null) {
            MdmDerivedMeasure derivedMeasure = getDerivedMeasure();
            Expression expression = derivedMeasure.getMeasureExpression();
            getExpressionType();

            olapDMLExpressions = new ArrayList<OLAPDMLExpression>();
            // Collects every OLAPDMLExpression node anywhere in the tree, not only at the root.
            SyntaxTree.Traverse(expression, new SyntaxVisitor() {
                public void visit(SyntaxObject o) throws SQLException {
                    if (o instanceof OLAPDMLExpression) {
                        OLAPDMLExpression ole = (OLAPDMLExpression)o;
                        olapDMLExpressions.add(ole);
                    }
                }

            });

            //get the database connection
            String wbName = getWorkspaceDO().getQualifiedName();
            Connection p_connection = getConnection();
            boolean originalState = false;
            // The worksheet dirty state is checked only when there is something to compile; the
            // finally block relies on the same condition.
            if (!olapDMLExpressions.isEmpty()) {
                AwAttachmentManager attachmentManager = AwAttachmentManager.getInstance();
                originalState = attachmentManager.isAWDirtyFromWorksheet(p_connection, getWorkspaceDO().getName());
            }
            try {

                for (Iterator it = olapDMLExpressions.iterator(); it.hasNext();) {
                    OLAPDMLExpression oe = (OLAPDMLExpression)it.next();

                    String executeSPLStr = "";
                    String olapDMLStr = oe.getOlapDML().toSyntax();
                    // Strips one surrounding single quote at each end, so 'x := 1' becomes x := 1;
                    // a lone quote becomes an empty string.
                    if (olapDMLStr.startsWith("'"))
                        olapDMLStr = olapDMLStr.substring(1, olapDMLStr.length());
                    if (olapDMLStr.endsWith("'"))
                        olapDMLStr = olapDMLStr.substring(0, olapDMLStr.length() - 1);
                    executeSPLStr = olapDMLStr;

                    // compile the expression into a temporary program to find its dependencies
                    final String tempProgram = "__AWM_TEMP_PROGRAM";
                    StringBuffer defineProgramBuff = new StringBuffer();
                    String deleteProgramBuff = "delete " + wbName + "!" + tempProgram;
                    defineProgramBuff.append("define " + tempProgram + " program");
                    defineProgramBuff.append("\nprogram\n" + executeSPLStr + "\nend");

                    // Deletes any temporary program left from an earlier run, because defining it
                    // again under the same name would collide.
                    if (UModelDO.IsExistsInAW(p_connection, wbName, tempProgram))
                        DatabaseUtils.ExecuteSPL(p_connection, deleteProgramBuff);
                    DatabaseUtils.ExecuteSPL(p_connection, defineProgramBuff.toString());
                    String[] affectedArray = UModelDO.GetOLAPDMLDependencies(p_connection, getWorkspaceDO(), tempProgram).toArray(new String[0]);
                    for (int i = 0; i < affectedArray.length; i++) {
                        String tmpStr = affectedArray[i];
                        // The temporary program itself is excluded by a case-insensitive match,
                        // and names already found for an earlier expression are skipped.
                        if (!dependencies.contains(tmpStr) && !tmpStr.equalsIgnoreCase(tempProgram)) {
                            dependencies.add(tmpStr);
                        }
                    }
                    DatabaseUtils.ExecuteSPL(p_connection, deleteProgramBuff);
                }
            } // try
            catch (SQLException sqlEx) {
                throw sqlEx;
            } catch (IOException ioEx) {
                throw ioEx;
            } finally {
                // Detaches the workspace and reattaches it read-write first only when it was not
                // already dirty from the worksheet before this call; otherwise its attachment is
                // left unchanged.
                if (!originalState && !olapDMLExpressions.isEmpty()) {
                    String detachStr = "aw detach " + wbName + ";";
                    String executeSPLStr = detachStr + "aw attach " + wbName + " rw first";
                    DatabaseUtils.ExecuteSPL(p_connection, executeSPLStr);
                }
            }

        }
        return dependencies;
    }   //end of getOLAPDMLExpr()


    /**
     * get the program referenced by this derived measure
     *  
     */
    public String getProgramName() throws SQLException, IOException {
        // An empty string means no program; this covers a null measure and an expression that is
        // not OLAP DML at the top level.
        String programName = "";
        String stringExpr = "";
        MdmDerivedMeasure derivedMeasure = getDerivedMeasure();
        if (derivedMeasure != null) {
            Expression expression = derivedMeasure.getMeasureExpression();
            if (expression instanceof OLAPDMLExpression) {
                stringExpr = ((OLAPDMLExpression)expression).getOlapDML().toSyntax();
                // Uses the same one-quote trimming as getOLAPDMLExpr, so "'MYPROG'" gives MYPROG.
                if (stringExpr.startsWith("'"))
                    stringExpr = stringExpr.substring(1, stringExpr.length());
                if (stringExpr.endsWith("'"))
                    stringExpr = stringExpr.substring(0, stringExpr.length() - 1);
                programName = stringExpr;
            } // if
        } // if
        return programName;
    } // getProgramName()


    /**
     * delete a program object from database
     *  
     */
    public void deleteProgram() throws SQLException, IOException {
        String programName = getProgramName();
        String wbqname = getWorkspaceDO().getQualifiedName();
        // With no program name nothing is sent, so measures that are not OLAP DML never issue a
        // delete.
        if (programName.length() > 0) {
            String program = wbqname + "!" + programName;
            String buffer = "delete " + program;

            Connection p_connection = getConnection();
            DatabaseUtils.ExecuteSPL(p_connection, buffer);
        }
    } // end of deleteProgram()


    @Override
    public boolean isDuplicate() {
       // Copies the owning cube's measures into a new list and passes it to the inherited
       // isDuplicate(List) check.
       List measures = cubeDO.getCube().getMeasures();
       List list = new ArrayList();
       Iterator iter = measures.iterator();
       while(iter.hasNext()) {
          MdmMeasure m = (MdmMeasure) iter.next();
          list.add(m);
       }
       return isDuplicate(list);
    }


    /**
     * create DM object.
     *  
     */
    public void create(Connection conn) throws Exception {
        assert (cubeDO != null);
        MdmCube cube = cubeDO.getCube();

        final MdmDescriptionType description = new MdmDescriptionType("AWMDescriptionType");
        // Reuses an existing derived measure with this name on the cube, or creates one.
        MdmDerivedMeasure dm = cube.findOrCreateDerivedMeasure(getName());
        String str = getType();
        // For type OLAPDML_EXPRESSION the classification becomes
        // "AwmDescriptionType=OLAPDML_EXPRESSION", which getExpressionType parses back.
        final String type = "AwmDescriptionType=" + str;
        dm.addObjectClassification(type);
        dm.setDescription(description, str);
        // The measure is set as this object's metadata object before its expression is set and the
        // superclass create runs.
        setMetadataObject(dm);

        Expression measureExp = getCalcExpression();
        dm.setMeasureExpression(measureExp);
        super.create(conn);
    } // end of create()


    /**
     * update.
     *  
     */
    public void update(Connection conn, DataObject dObj) throws Exception {
        assert (cubeDO != null);
        // The new type and expression come from the passed object; this object supplies only the
        // name and the owning cube.
        UDerivedMeasureDO dmDo = (UDerivedMeasureDO)dObj;

        MdmCube cube = cubeDO.getCube();
        String str = dmDo.getType();
        final MdmDescriptionType description = new MdmDescriptionType("AWMDescriptionType");
        MdmDerivedMeasure dm = cube.findOrCreateDerivedMeasure(getName());

        // classification
        final String type = "AwmDescriptionType=" + str;

        String origStringType = (dm.getMeasureExpression()).toString();

        // Clears the old description, so after an update getExpressionType reads the type only
        // from the classification.
        if (dm.getDescription(description) != null) {
            dm.setDescription(description, null);
        }

        List list = dm.getObjectClassifications();
        Iterator iter = list.iterator();
        String name = null;
        // Removes the existing classifications before adding the single new type entry.
        while (iter.hasNext()) {
            name = (String)iter.next();
            dm.removeObjectClassification(name);
        }
        dm.addObjectClassification(type);

        Expression expr = dmDo.getCalcExpression();
        dm.setMeasureExpression(expr);

        super.update(conn, dObj);
    } // end of update()


    /**
     * delete model object.
     *  
     */
    public void delete(Connection conn) throws SQLException {
        // Removes the measure from the owning cube's metadata before the superclass delete runs.
        MdmDerivedMeasure dm = getDerivedMeasure();
        MdmCube cube = getOwnerCubeDO().getCube();
        cube.removeMeasure(dm);
        super.delete(conn);
    } // end of delete()


    public boolean isMeasureReferencedInDerivedMeasure() {
        // Delegates to the owning cube, passing this measure's metadata object.
        return cubeDO.isMeasureReferencedInDerivedMeasure(getDerivedMeasure());
    } // end of isMeasureReferencedInDerivedMeasure()


    public boolean isReferencedInConsistentSolve() {
        // Delegates to the owning cube, passing this measure's name.
        return cubeDO.isReferencedInConsistentSolve(getName());
    }
} //end of UDerivedMeasureDO()
