package oracle.olap.awm.dataobject.aw;

import java.sql.Connection;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.SchemaDO;

/**
 * An analytic workspace of a schema.
 */
public class WorkspaceDO extends DataObject
{
    private final SchemaDO m_schemaDO;
    private final String m_name;

    public WorkspaceDO(SchemaDO schemaDO, String name)
    {
        m_schemaDO = schemaDO;
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public SchemaDO getSchemaDO()
    {
        return m_schemaDO;
    }

    public String getSchemaName()
    {
        return m_schemaDO.getName();
    }

    public Connection getConnection()
    {
        return m_schemaDO.getDatabaseDO().getConnection();
    }

    public boolean equals(Object o)
    {
        return o instanceof WorkspaceDO && m_name.equals(((WorkspaceDO)o).m_name)
            && m_schemaDO.equals(((WorkspaceDO)o).m_schemaDO);
    }

    public int hashCode()
    {
        return m_name.hashCode();
    }
}
