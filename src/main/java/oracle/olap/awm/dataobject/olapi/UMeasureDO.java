/*
 * Wraps an OLAP measure of a cube, tracking its SQL data type, its auto data type change flag and
 * its aggregation settings. The constructor and init read the type from the metadata measure when
 * there is one. Otherwise the cube's default data type is used, or NUMBER when that is empty.
 * create finds or creates the base measure in the cube and writes the type and flag onto it.
 * Unless cube aggregation is chosen, it also sets a consistent solve specification built from the
 * cube's dimensions. getAggregateDO builds its result lazily and caches it until resetAggregateDO
 * clears it, which init does.
 */
package oracle.olap.awm.dataobject.olapi;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.OracleSQLDataType;
import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmMeasure;
import oracle.olapi.syntax.ConsistentSolveSpecification;
import oracle.olapi.syntax.SQLDataType;

public class UMeasureDO extends UModelDO
{

    private UCubeDO          m_cubeDO;
    /**
     * NUMBER stays as the type when there is no measure and the cube gives no non-empty default.
     */
    private OracleSQLDataType m_dataType       = new OracleSQLDataType("NUMBER");
    private UAggregateDO     m_aggregateDO;

    private boolean          m_useCubeAgg;
    private boolean          m_syncDataType;


    public UMeasureDO(WorkspaceDO dobjWorkspace, UCubeDO dobjCube, MdmMeasure measure)
    {
        super(dobjWorkspace, measure);

        // With no measure, the sync flag keeps its default of false.
        if (measure != null)
        {
            final String sqlText = measure.getSQLDataType().getSQLText();
            m_dataType = new OracleSQLDataType(sqlText);

            if (measure instanceof MdmBaseMeasure)
                m_syncDataType = ((MdmBaseMeasure) measure).allowAutoDataTypeChange();
        }
        else
        {
            final String defaultDT = dobjCube.getDefaultDataType();
            if (defaultDT != null && defaultDT.length() > 0)
            {
                m_dataType = new OracleSQLDataType(defaultDT);
            }

        }

        m_cubeDO = dobjCube;

    }

    public MdmMeasure getMeasure()
    {
        return (MdmMeasure) getMetadataObject();
    }

    public boolean isOverrideCubeAggregation()
    {
        if (getMeasure() != null)
        {
            // Assumes the measure is an MdmBaseMeasure. It returns true only when the measure
            // carries its own specification, not one inherited from the cube.
            final MdmBaseMeasure baseMeasure = (MdmBaseMeasure) getMeasure();
            final ConsistentSolveSpecification css = baseMeasure
                    .getConsistentSolveSpecification();

            return (css == null) ? false : true;
        }
        return false;
    }

    public void setUseCubeAgg(boolean use)
    {
        m_useCubeAgg = use;
    }

    public boolean getUseCubeAgg()
    {
        return m_useCubeAgg;
    }

    /**
     * @return Returns the m_syncDataType.
     */
    public boolean isSyncDataType()
    {
        return m_syncDataType;
    }

    /**
     * @param syncDataType
     *            The m_syncDataType to set.
     */
    public void setSyncDataType(boolean syncDataType)
    {
        m_syncDataType = syncDataType;
    }

    /**
     * Returns the data type of this measure.
     * 
     * @return a string representing the data type of a measure
     */
    public String getDataType()
    {
        return m_dataType.getDataType();
    }

    public void setDataType(String s)
    {
        m_dataType.setDataType(s);
    }

    /**
     * Returns the data size of this measure.
     * 
     * @return a string representing the data size of a measure
     */
    public String getDataTypeSize()
    {
        return m_dataType.getDataTypeSize();
    }

    public void setDataTypeSize(String s)
    {
        m_dataType.setDataTypeSize(s);
    }

    /**
     * Returns the data scale of this measure.
     * 
     * @return a string representing the data scale of a measure
     */
    public String getDataTypeScale()
    {
        return m_dataType.getDataTypeScale();
    }

    public void setDataTypeScale(String s)
    {
        m_dataType.setDataTypeScale(s);
    }

    public boolean isTextMeasure()
    {
        return false;
    }

    public UCubeDO getCubeDO()
    {
        return m_cubeDO;
    }

    public String getCubeMeasureName()
    {
        // Needs a metadata measure. For example, cube SALES and measure AMOUNT give
        // "SALES.AMOUNT".
        return getMeasure().getCube().getName() + "." + getName();
    }

    public UAggregateDO getAggregateDO()
    {
        // The object is built once and reused until resetAggregateDO. Without a measure, the
        // specification stays null and the aggregate object is built with null.
        if (m_aggregateDO == null)
        {

            ConsistentSolveSpecification css = null;
            if (getMeasure() != null)
            {
                final MdmBaseMeasure baseMeasure = (MdmBaseMeasure) getMeasure();
                css = baseMeasure.getConsistentSolveSpecification();
                // Falls back to the cube's specification when the measure has none of its own.
                if (css == null)
                {
                    final UCubeDO cubeDO = getCubeDO();
                    css = cubeDO.getCube().getConsistentSolveSpecification();
                }
            }

            m_aggregateDO = new UAggregateDO(getWorkspaceDO(), getCubeDO(), css);
        }

        return m_aggregateDO;
    }

    @Override
    public void init()
    {
        final MdmMeasure measure = getMeasure();
        if (measure != null)
        {
            final String sqlText = measure.getSQLDataType().getSQLText();

            m_dataType = new OracleSQLDataType(sqlText);

            if (measure instanceof MdmBaseMeasure)
                m_syncDataType = ((MdmBaseMeasure) measure).allowAutoDataTypeChange();
        }

        // Drops the cached aggregate object so the next getAggregateDO rebuilds it from the
        // refreshed metadata.
        resetAggregateDO();

        super.init();
    }

    public void resetAggregateDO()
    {
        m_aggregateDO = null;
    }

    @Override
    public boolean isDuplicate()
    {
        // Copies the cube's measures into a new list and checks this object against them with the
        // inherited list form of isDuplicate.
        final List list = m_cubeDO.getCube().getMeasures();
        final List referenceList = new ArrayList();
        for (final Iterator it = list.iterator(); it.hasNext();)
        {
            final MdmMeasure measure = (MdmMeasure) it.next();
            referenceList.add(measure);
        }

        return isDuplicate(referenceList);
    }

    @Override
    public void create(Connection _olapiConnection) throws Exception
    {
        assert (m_cubeDO != null);

        // An existing base measure with this name is reused rather than a second one being made.
        final MdmBaseMeasure measure = m_cubeDO.getCube().findOrCreateBaseMeasure(getName());

        String dataType = m_dataType.toString();

        // A DATETIME source type is created as DATE
        if(dataType.equals("DATETIME") )
        {
            dataType = "DATE";
        }

        measure.setSQLDataType(new SQLDataType(dataType));
        measure.setAllowAutoDataTypeChange(m_syncDataType);

        // Must come before updateMetadata, which reads the measure back through getMeasure.
        setMetadataObject(measure);

        // When cube aggregation is chosen, create leaves the measure's specification as
        // findOrCreate returned it.
        if (!m_useCubeAgg)
            updateMetadata(this);

        // Resets the owning cube after its measure set has changed, before the superclass create
        // runs.
        m_cubeDO.reset();

        super.create(_olapiConnection);
    }

    /**
     * Builds consistent solve commands from the cube's dimension objects, using the cube's script
     * compatibility flag. It sets them on the given object's measure, or sets null when that
     * object uses cube aggregation.
     */
    private static void updateMetadata(UMeasureDO updatedDO)
    {
        final MdmBaseMeasure measure = (MdmBaseMeasure) updatedDO.getMeasure();

        final UCubeDO ucdo = updatedDO.getCubeDO();
        // Makes sure the given object's aggregate object is built and cached before the commands
        // are generated.
        updatedDO.getAggregateDO();

        final List dimensionDOs = ucdo.getDimensionDOs();

        final List list = UAggregateDO.GetConsistentSolveCommands(updatedDO.getMetadataProvider(),
                dimensionDOs, ucdo.getUCubeMVDO().isCubeScriptCompatible());

        final ConsistentSolveSpecification newCSS = new ConsistentSolveSpecification(list);

        if (!updatedDO.getUseCubeAgg())
        {
            measure.setConsistentSolveSpecification(newCSS);
        }
        else
        {
            measure.setConsistentSolveSpecification(null);
        }
    }

    @Override
    public void update(Connection _olapiConnection, final DataObject updatedDO) throws Exception
    {

        // Generate the new CSS command list for the measure.

        final UMeasureDO updatedMeasureDataObject = (UMeasureDO) updatedDO;

        // The solve specification is written to the updated object's measure, while the type
        // values below go to this object's measure.
        UMeasureDO.updateMetadata(updatedMeasureDataObject);

        // Update the data type parameters

        final MdmMeasure oldMeasure = this.getMeasure();

        if (oldMeasure instanceof MdmBaseMeasure)
        {
            MdmBaseMeasure oldBaseMeasure = (MdmBaseMeasure) this.getMeasure();
            oldBaseMeasure.setAllowAutoDataTypeChange(updatedMeasureDataObject.isSyncDataType());
            // Reads the updated object's private type directly, since both objects are the same
            // class.
            final OracleSQLDataType dt = updatedMeasureDataObject.m_dataType;
            // A DATETIME type is written as DATE, as create does
            oldBaseMeasure.setSQLDataType(new SQLDataType(dt.toString().equals("DATETIME") ? "DATE" : dt.toString()));
        }

        super.update(_olapiConnection, updatedDO);

    }

    @Override
    public void delete(Connection _olapiConnection) throws SQLException
    {
        // The measure is removed from the cube and the cube reset before the superclass delete
        // runs.
        m_cubeDO.getCube().removeMeasure(this.getMeasure());
        m_cubeDO.reset();
        super.delete(_olapiConnection);
    }

    public boolean isMeasureReferencedInDerivedMeasure()
    {

        return this.getCubeDO().isMeasureReferencedInDerivedMeasure(this.getMeasure());

    }

    public boolean isDetectDataTypeSupported()
    {
        // Asks the workspace whether the DIM_DETECT_DATA_TYPE feature is supported.
        return this.getWorkspaceDO().isSupported("DIM_DETECT_DATA_TYPE");
    }

    /**
     * Check if the measure is referenced in the consistent solve of its cube.
     * 
     */
    public boolean isReferencedInConsistentSolve()
    {

        return this.getCubeDO().isReferencedInConsistentSolve(this.getName());
    }

}
