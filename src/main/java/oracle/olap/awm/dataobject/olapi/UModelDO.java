package oracle.olap.awm.dataobject.olapi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmDatabaseSchema;
import oracle.olapi.metadata.mdm.MdmDescriptionType;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;
import oracle.olapi.metadata.mdm.MdmObject;

/**
 * Base of the data objects over OLAP metadata objects: the name and labels, and create, update and
 * delete that commit through the OLAP API (rolling back when they fail). A data object is equal to
 * another of its class over the same metadata object, and to that metadata object itself.
 */
public class UModelDO extends DataObject
{
    private static final MdmDescriptionType SHORT_DESCRIPTION = new MdmDescriptionType("SHORT_DESCRIPTION");
    private static final MdmDescriptionType LONG_DESCRIPTION = new MdmDescriptionType("LONG_DESCRIPTION");
    private static final MdmDescriptionType PLURAL_DESCRIPTION = new MdmDescriptionType("PLURAL_DESCRIPTION");

    private final WorkspaceDO m_workspaceDO;
    private MdmObject m_metadataObject;
    private String m_name;
    private String m_shortDescription = "";
    private String m_longDescription = "";
    private String m_pluralName = "";

    public UModelDO(WorkspaceDO workspaceDO, MdmObject metadataObject)
    {
        m_workspaceDO = workspaceDO;
        m_metadataObject = metadataObject;
        readMetadata();
    }

    private void readMetadata()
    {
        if (m_metadataObject == null)
            return;
        m_name = m_metadataObject.getName();
        m_shortDescription = text(m_metadataObject.getDescription(SHORT_DESCRIPTION));
        m_longDescription = text(m_metadataObject.getDescription(LONG_DESCRIPTION));
        m_pluralName = text(m_metadataObject.getDescription(PLURAL_DESCRIPTION));
    }

    private static String text(String s)
    {
        return s == null ? "" : s;
    }

    /** Reads the fields again from the metadata object. */
    public void init()
    {
        readMetadata();
    }

    public WorkspaceDO getWorkspaceDO()
    {
        return m_workspaceDO;
    }

    public Connection getConnection()
    {
        return m_workspaceDO.getConnection();
    }

    public MdmMetadataProvider getMetadataProvider()
    {
        return m_workspaceDO.getMetadataProvider();
    }

    public MdmDatabaseSchema getSchema()
    {
        return m_workspaceDO.getSchema();
    }

    public boolean isSupported(String feature)
    {
        return m_workspaceDO.isSupported(feature);
    }

    public MdmObject getMetadataObject()
    {
        return m_metadataObject;
    }

    public void setMetadataObject(MdmObject metadataObject)
    {
        m_metadataObject = metadataObject;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getShortDescription() { return m_shortDescription; }
    public void setShortDescription(String s) { m_shortDescription = text(s); }
    public String getLongDescription() { return m_longDescription; }
    public void setLongDescription(String s) { m_longDescription = text(s); }
    public String getPluralName() { return m_pluralName; }
    public void setPluralName(String s) { m_pluralName = text(s); }

    /** True when an object of the same kind with this name exists already. */
    public boolean isDuplicate()
    {
        return false;
    }

    /** True when another of the metadata objects has this object's name (in any case). */
    public boolean isDuplicate(List referenceList)
    {
        for (Object o : referenceList)
            if (o != m_metadataObject && ((MdmObject)o).getName().equalsIgnoreCase(m_name))
                return true;
        return false;
    }

    /** Writes the labels to the metadata object (made by the subclass) and commits. */
    public void create(Connection connection) throws Exception
    {
        writeDescriptions(this);
        getWorkspaceDO().commitOLAPI();
    }

    /** Writes the labels of the updated object to this one's metadata object and commits. */
    public void update(Connection connection, DataObject updatedDO) throws Exception
    {
        writeDescriptions((UModelDO)updatedDO);
        getWorkspaceDO().commitOLAPI();
    }

    /** Commits the removal that the subclass made. */
    public void delete(Connection connection) throws SQLException
    {
        getWorkspaceDO().commitOLAPI();
    }

    private void writeDescriptions(UModelDO from)
    {
        m_metadataObject.setDescription(SHORT_DESCRIPTION, empty(from.m_shortDescription));
        m_metadataObject.setDescription(LONG_DESCRIPTION, empty(from.m_longDescription));
        m_metadataObject.setDescription(PLURAL_DESCRIPTION, empty(from.m_pluralName));
    }

    private static String empty(String s)
    {
        return s.length() == 0 ? null : s;
    }

    public void create() throws Exception
    {
        try
        {
            create(getConnection());
        }
        catch (Exception e)
        {
            rollback();
            throw e;
        }
    }

    public void update() throws Exception
    {
        try
        {
            update(getConnection(), this);
        }
        catch (Exception e)
        {
            rollback();
            throw e;
        }
    }

    public void delete() throws Exception
    {
        try
        {
            delete(getConnection());
        }
        catch (Exception e)
        {
            rollback();
            throw e;
        }
    }

    /** Drops the uncommitted metadata changes and reads this object again. */
    private void rollback()
    {
        m_workspaceDO.getDatabaseDO().rollbackOLAPI();
        init();
    }

    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (o instanceof MdmObject)
            return o == m_metadataObject;
        if (!(o instanceof UModelDO) || m_metadataObject == null)
            return false;
        return (getClass().isInstance(o) || o.getClass().isInstance(this))
            && ((UModelDO)o).m_metadataObject == m_metadataObject;
    }

    public int hashCode()
    {
        return m_metadataObject == null ? System.identityHashCode(this) : m_metadataObject.hashCode();
    }

    /** The names of the workspace's programs and formulas that the object's definition uses. */
    public static List<String> GetOLAPDMLDependencies(Connection conn, WorkspaceDO wdo, String name)
        throws SQLException, IOException
    {
        String aw = wdo.getQualifiedName();
        String definition = DatabaseUtils.ExecuteSPL(conn, "fulldsc " + aw + "!" + name);
        List<String> dependencies = new ArrayList<String>();
        for (String op : new String[] { "eq", "ne" })
        {
            String names = DatabaseUtils.ExecuteSPL(conn, "aw attach " + aw + " rw first;"
                + "lmt name to obj(lockdfn name) eq no and obj(type) " + op + " 'PROGRAM';show values(name)");
            if (names.trim().equals("NA"))
                continue;
            for (String other : names.trim().split("\n"))
            {
                Pattern use = Pattern.compile("(?<![\\w$#])" + Pattern.quote(other.trim()) + "(?![\\w$#])",
                                              Pattern.CASE_INSENSITIVE);
                if (!other.trim().equalsIgnoreCase(name) && use.matcher(definition).find())
                    dependencies.add(other.trim());
            }
        }
        return dependencies;
    }

    /** True when the workspace (OWNER.AW) holds an object of the name. */
    public static boolean IsExistsInAW(Connection conn, String qualifiedAWName, String name)
        throws SQLException, IOException
    {
        try
        {
            DatabaseUtils.ExecuteSPL(conn, "fulldsc " + qualifiedAWName + "!" + name);
            return true;
        }
        catch (SQLException e)
        {
            if (String.valueOf(e.getMessage()).startsWith("ORA-34492"))
                return false;
            throw e;
        }
    }

    public static String ReadFile(String fileName) throws IOException
    {
        return new String(Files.readAllBytes(Paths.get(fileName)));
    }
}
