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
    private static String s_targetCube;
    private ConflictRenameMap m_renameMap;
    private final List<Exception> m_errors = new ArrayList<Exception>();
    private final String m_targetCube = s_targetCube;

    /** Callbacks made from now on put a template's calculated measures into this cube; null: the template's own. */
    public static void SetTargetCube(String cubeName)
    {
        s_targetCube = cubeName;
    }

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

    public boolean hasErrors()
    {
        return !m_errors.isEmpty();
    }

    /** The errors told, one a line. */
    public String getErrorMessage()
    {
        StringBuilder b = new StringBuilder();
        for (Exception e : m_errors)
            b.append(b.length() > 0 ? "\n" : "").append(e.getMessage());
        return b.toString();
    }

    public String getObjectName(String type, String name)
    {
        if (m_targetCube != null && type.equals("MdmCube"))
            return m_targetCube;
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
