package oracle.olap.awm.dataobject.olapi;

import java.awt.Component;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.MiscUtils;
import oracle.olapi.data.source.BuildProperties;
import oracle.olapi.data.source.BuildResult;
import oracle.olapi.data.source.DataProvider;
import oracle.olapi.metadata.mdm.MdmDatabaseSchema;
import oracle.olapi.metadata.mdm.MdmDescriptionType;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.metadata.deployment.AW;
import oracle.olapi.syntax.BuildProcess;
import oracle.olapi.xml.MetadataXMLException;
import oracle.olapi.xml.XMLParserCallback;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base of the data objects over OLAP metadata objects: the name and labels, and create, update and
 * delete that commit through the OLAP API (rolling back when they fail). A data object is equal to
 * another of its class over the same metadata object, and to that metadata object itself.
 */
public class UModelDO extends DataObject implements Cloneable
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
    private String m_busyTitle;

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
        m_translations.clear();
        readMetadata();
    }

    /** The metadata object's ID, OWNER.NAME. */
    public String getID()
    {
        return getMetadataObject().getID();
    }

    public WorkspaceDO getWorkspaceDO()
    {
        return m_workspaceDO;
    }

    public Connection getConnection()
    {
        return m_workspaceDO.getConnection();
    }

    public DatabaseDO getDatabaseDO()
    {
        return m_workspaceDO.getDatabaseDO();
    }

    /** Builds can log the SQL they generate (Show SQL). */
    public boolean isBuildDetailSupported()
    {
        return isSupported("BUILD_DETAIL");
    }

    /** This database loads only dimensions and cubes that are mapped completely. */
    public boolean isPartialMappingsSupported()
    {
        return false;
    }

    /** Shows the busy cursor with the title while the next build runs. */
    public void setBusyBarStart(boolean start, String title, String message)
    {
        m_busyTitle = start ? title : null;
    }

    /** The busy cursor ends with the build. */
    public void setBusyBarStop(boolean stop)
    {
    }

    /** Runs the build process in the database; the result takes its build ID. */
    public void build(BuildProcess process, BuildProperties properties, BuildResult result) throws Exception
    {
        Component frame = m_busyTitle == null ? null : AwmFrame.getInstance();
        m_busyTitle = null;
        if (frame != null)
            MiscUtils.setBusyCursor(frame);
        try
        {
            new DataProvider(getConnection()).executeBuild(process, properties, result);
        }
        finally
        {
            if (frame != null)
                MiscUtils.setDefaultCursor(frame);
        }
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

    public String getProperty(String name)
    {
        return "Name".equalsIgnoreCase(name) ? m_name : null;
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
        for (Map.Entry<String, String> e : from.m_translations.entrySet())
        {
            String[] typeAndLanguage = e.getKey().split("\\.");
            m_metadataObject.setDescription(new MdmDescriptionType(typeAndLanguage[0]), empty(e.getValue()), typeAndLanguage[1]);
        }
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

    private final Map<String, String> m_translations = new HashMap<String, String>();

    /** The label of a description type (e.g. LONG_DESCRIPTION) in a language other than the default one. */
    public String getTranslation(String type, String language)
    {
        String key = type + "." + language;
        if (m_translations.containsKey(key))
            return m_translations.get(key);
        return m_metadataObject == null ? "" : text(m_metadataObject.getDescription(new MdmDescriptionType(type), language));
    }

    public void setTranslation(String type, String language, String text)
    {
        m_translations.put(type + "." + language, text(text));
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

    /**
     * Reads a template file into the workspace's schema, its dimensions and cubes stored in the
     * workspace; returns the objects read.
     */
    public static List UCreateFromFile(WorkspaceDO wdo, String fileName, XMLParserCallback callback,
                                       boolean modifyIfExists) throws IOException, MetadataXMLException
    {
        AW aw = null;
        for (AW a : wdo.getSchema().getAWs())
            if (a.getName().equals(wdo.getName()))
                aw = a;
        return wdo.getMetadataProvider().importXML(ReadFile(fileName), wdo.getSchema(), modifyIfExists, aw, callback);
    }

    /**
     * The OLAP DML definitions (name to DEFINE text) a template carries in its OLAPDML elements;
     * takes the template's XML or its file name, and null for none.
     */
    public static Map<String, String> GetDMLFromXML(String xml) throws Exception
    {
        Map<String, String> dml = new LinkedHashMap<String, String>();
        if (xml == null)
            return dml;
        String text = xml.trim().startsWith("<") ? xml : ReadFile(xml);
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(text))).getDocumentElement().getElementsByTagName("OLAPDML");
        for (int i = 0; i < nodes.getLength(); i++)
            dml.put(((Element)nodes.item(i)).getAttribute("name"), nodes.item(i).getTextContent());
        return dml;
    }

    public static void ExecuteCreateDML(Connection conn, String qualifiedAWName, Map dmlMap)
        throws SQLException, IOException
    {
        ExecuteCreateDML(conn, qualifiedAWName, dmlMap, false);
    }

    /** Defines the OLAP DML objects in the workspace and stores them; an existing one is replaced only when asked. */
    public static void ExecuteCreateDML(Connection conn, String qualifiedAWName, Map dmlMap, boolean modifyIfExists)
        throws SQLException, IOException
    {
        DatabaseUtils.ExecuteSPL(conn, "aw attach " + qualifiedAWName + " rw first");
        for (Object name : dmlMap.keySet())
        {
            if (IsExistsInAW(conn, qualifiedAWName, (String)name))
            {
                if (!modifyIfExists)
                    continue;
                DatabaseUtils.ExecuteSPL(conn, "delete " + qualifiedAWName + "!" + name);
            }
            DatabaseUtils.ExecuteSPL(conn, (String)dmlMap.get(name));
        }
        DatabaseUtils.ExecuteSPL(conn, "update " + qualifiedAWName + ";commit");
    }
}
