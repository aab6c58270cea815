/*
 * Models an analytic workspace by owner and name. It reaches the database and OLAP metadata
 * through a DatabaseDO, which it builds from a bare connection when none was given. Metadata calls
 * run from getDatabaseDO to the metadata provider and then to the owner's schema, whose
 * dimensions, cubes and AWs are filtered by this workspace's name. Equality and hashing use
 * OWNER.NAME, so both should be set before the object is used as a key. Each version check queries
 * database_compatible_level again.
 */
package oracle.olap.awm.dataobject.aw;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.util.Lookup;
import oracle.olap.awm.util.UBuildLog;
import oracle.olap.awm.util.UBuildLog112;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.deployment.AWPrimaryDimensionOrganization;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDatabaseSchema;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;

/**
 * An analytic workspace, named by its owner and name.
 */
public class WorkspaceDO extends DataObject
{
    private DatabaseDO m_databaseDO;
    private Connection m_connection;
    private String m_owner;
    private String m_name;

    public WorkspaceDO()
    {
    }

    public WorkspaceDO(DatabaseDO databaseDO)
    {
        m_databaseDO = databaseDO;
        // The owner defaults to the connected user in upper case, and a null username leaves it
        // null.
        m_owner = databaseDO.getUsername() == null ? null : databaseDO.getUsername().toUpperCase();
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getProperty(String name)
    {
        // Only "Name", matched in any case, is given to the navigator's filters, and any other
        // property returns null.
        return "Name".equalsIgnoreCase(name) ? m_name : null;
    }

    public String getOwner()
    {
        return m_owner;
    }

    public void setOwner(String owner)
    {
        m_owner = owner;
    }

    public String getQualifiedName()
    {
        // For example, owner SCOTT and name SALES give "SCOTT.SALES"; an unset part shows as
        // "null".
        return m_owner + "." + m_name;
    }

    public DatabaseDO getDatabaseDO()
    {
        // Built once from the connection, with the owner as username and no connect string, then
        // cached.
        if (m_databaseDO == null && m_connection != null)
            m_databaseDO = new DatabaseDO(m_connection, m_owner, null);
        return m_databaseDO;
    }

    public Connection getConnection()
    {
        // A connection set on the workspace wins; otherwise the DatabaseDO's connection is used,
        // or null when there is neither.
        return m_connection != null || m_databaseDO == null ? m_connection : m_databaseDO.getConnection();
    }

    public void setConnection(Connection connection)
    {
        m_connection = connection;
    }

    public boolean equals(Object o)
    {
        return o instanceof WorkspaceDO && getQualifiedName().equals(((WorkspaceDO)o).getQualifiedName());
    }

    public int hashCode()
    {
        return getQualifiedName().hashCode();
    }

    public MdmMetadataProvider getMetadataProvider()
    {
        return getDatabaseDO().getMetadataProvider();
    }

    /** The OLAP objects of the workspace's owner. */
    public MdmDatabaseSchema getSchema()
    {
        // This needs an owner, because the schema is looked up by the owner in upper case.
        return getMetadataProvider().getRootSchema().getDatabaseSchema(m_owner.toUpperCase());
    }

    /** The cube build log of the workspace's connection. */
    public UBuildLog getBuildLog()
    {
        return new UBuildLog112(getConnection());
    }

    public void commitOLAPI() throws SQLException
    {
        getDatabaseDO().commitOLAPI();
    }

    /** The dimensions stored in this workspace. */
    public List<UDimensionDO> getDimensionDOs()
    {
        List<UDimensionDO> list = new ArrayList<UDimensionDO>();
        // Keeps only dimensions stored in a workspace whose name equals this one exactly.
        for (MdmPrimaryDimension dim : getSchema().getDimensions())
            if (dim.getOrganization() instanceof AWPrimaryDimensionOrganization
                && m_name.equals(((AWPrimaryDimensionOrganization)dim.getOrganization()).getAW().getName()))
                list.add(new UDimensionDO(this, dim));
        return list;
    }

    /** The cubes stored in this workspace. */
    public List<UCubeDO> getCubeDOs()
    {
        List<UCubeDO> list = new ArrayList<UCubeDO>();
        // Applies the same exact-name filter to cube organizations.
        for (MdmCube cube : getSchema().getCubes())
            if (cube.getOrganization() instanceof AWCubeOrganization
                && m_name.equals(((AWCubeOrganization)cube.getOrganization()).getAW().getName()))
                list.add(new UCubeDO(this, cube));
        return list;
    }

    /** The model features (e.g. DIM_DETECT_DATA_TYPE) need a database compatible with 11.2 or later. */
    public boolean isSupported(String feature)
    {
        try (Statement st = getConnection().createStatement();
             ResultSet rs = st.executeQuery("select value from database_compatible_level"))
        {
            String[] version = (rs.next() ? rs.getString(1) : "0.0").split("\\.");
            return Integer.parseInt(version[0]) * 100 + Integer.parseInt(version[1]) >= 1102;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The languages of the workspace's labels, the default one first. */
    public List<String> getULanguages()
    {
        // Returns the languages of the first AW with this exact name, or an empty list when no AW
        // matches.
        for (oracle.olapi.metadata.deployment.AW aw : getSchema().getAWs())
            if (aw.getName().equals(m_name))
                return aw.getLanguages();
        return new ArrayList<String>();
    }

    /** Display names of the languages by name. */
    public Lookup getAllLanguagesLookup()
    {
        Lookup lookup = new Lookup();
        for (String language : getULanguages())
            lookup.put(language, language.charAt(0) + language.substring(1).toLowerCase());
        return lookup;
    }

    /** Templates can be written in an older file format on a database compatible with 11.2.0.2 or later. */
    public boolean isExportFileFormatSupported()
    {
        try (Statement st = getConnection().createStatement();
             ResultSet rs = st.executeQuery("select value from database_compatible_level"))
        {
            // The padding guarantees four parts, so "11.2" reads as 11, 2, 0, 0.
            String[] v = ((rs.next() ? rs.getString(1) : "0") + ".0.0.0").split("\\.");
            int n = 0;
            for (int i = 0; i < 4; i++)
                n = n * 100 + Integer.parseInt(v[i]);
            return n >= 11020002;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
