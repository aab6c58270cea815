/*
 * Holds the OLAP DML text of a cube script step beside the step behavior it inherits; the text
 * starts empty, and setting null stores an empty string.
 */
package oracle.olap.awm.dataobject.olapi;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmObject;

/**
 * A cube script step that runs OLAP DML.
 */
public class UOLAPDMLStepDO extends USolveDO
{
    private String m_olapDML = "";

    public UOLAPDMLStepDO(WorkspaceDO workspaceDO, MdmObject step)
    {
        super(workspaceDO, step);
    }

    public String getOLAPDML()
    {
        return m_olapDML;
    }

    public void setOLAPDML(String olapDML)
    {
        m_olapDML = olapDML == null ? "" : olapDML;
    }
}
