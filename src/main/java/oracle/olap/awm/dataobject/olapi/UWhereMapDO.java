package oracle.olap.awm.dataobject.olapi;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;

/**
 * A condition that filters the source rows of a cube map.
 */
public class UWhereMapDO extends UModelMapDO
{
    public UWhereMapDO(WorkspaceDO workspaceDO, UModelMapDO parentDO, String name)
    {
        super(workspaceDO, parentDO, name);
    }
}
