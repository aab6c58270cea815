package oracle.olap.awm.dataobject.olapi;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmMeasure;

/**
 * The source columns of a cube's stored measure.
 */
public class UMeasureMapDO extends UModelMapDO
{
    public UMeasureMapDO(WorkspaceDO workspaceDO, UModelMapDO parentDO, MdmMeasure measure)
    {
        super(workspaceDO, parentDO, measure);
    }

    public MdmBaseMeasure getMeasure()
    {
        return (MdmBaseMeasure)getMetadataObject();
    }

    /** SCHEMA.TABLE of the current column, or "" when it has none. */
    public String getMappedTable()
    {
        return extractQualifiedTableName(getColumn());
    }
}
