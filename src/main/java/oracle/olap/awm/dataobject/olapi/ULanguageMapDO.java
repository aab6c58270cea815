package oracle.olap.awm.dataobject.olapi;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;

/**
 * The source of one language of a multilingual attribute, with the lookup column of its values.
 */
public class ULanguageMapDO extends UModelMapDO
{
    private final UModelMapDO m_lookupMapDO;

    public ULanguageMapDO(WorkspaceDO workspaceDO, UModelMapDO parentDO, String language)
    {
        super(workspaceDO, parentDO, language);
        m_lookupMapDO = new UModelMapDO(workspaceDO, this, language);
    }

    public UModelMapDO getLookupMapDO()
    {
        return m_lookupMapDO;
    }
}
