package oracle.olap.awm.dataobject.olapi;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.util.importxml.ConflictRenameMap;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;
import oracle.olapi.xml.MetadataXMLException;
import oracle.olapi.xml.XMLParserCallback;

/**
 * Told by importXML of each object read and each error: gives objects the names of its rename map
 * and collects the errors, so that an import goes on past a name clash and the clashes can be
 * resolved afterwards.
 */
public class UXMLParserCallback implements XMLParserCallback
{
    private ConflictRenameMap m_renameMap;
    private final List<Exception> m_errors = new ArrayList<Exception>();

    /** The provider whose importXML calls back; the callback needs nothing of it. */
    public UXMLParserCallback(MdmMetadataProvider metadataProvider)
    {
    }

    public void setConflictRenameMap(ConflictRenameMap renameMap)
    {
        m_renameMap = renameMap;
    }

    /** The errors told since the callback was made. */
    public List<Exception> getErrors()
    {
        return m_errors;
    }

    public String getObjectName(String type, String name)
    {
        String rename = null;
        if (m_renameMap != null && type.equals("AW"))
            rename = m_renameMap.getRenameEntry(ConflictRenameMap.CONFLICT_TYPE_AW, "AW$" + name);
        else if (m_renameMap != null && type.equals("MdmCube"))
            rename = m_renameMap.getRenameEntry(ConflictRenameMap.CONFLICT_TYPE_CUBE, name);
        else if (m_renameMap != null && type.endsWith("Dimension"))
            rename = m_renameMap.getRenameEntry(ConflictRenameMap.CONFLICT_TYPE_DIMENSION, name);
        return rename == null ? name : rename;
    }

    public boolean handleError(MetadataXMLException e)
    {
        m_errors.add(e);
        return true;
    }
}
