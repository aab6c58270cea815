package oracle.olap.awm.dataobject.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmObject;

/**
 * A cube script (its steps come with job 10).
 */
public class UCubeScriptDO extends UModelDO
{
    public UCubeScriptDO(WorkspaceDO workspaceDO, MdmObject script)
    {
        super(workspaceDO, script);
    }

    /** The OLAP DML objects its steps use. */
    public List<String> getOLAPDMLExpr()
    {
        return new ArrayList<String>();
    }
}
