/*
 * Names one schema and keeps the database it belongs to. Equality and hashing use only the name.
 */
package oracle.olap.awm.dataobject;

/**
 * A database schema shown under its connection.
 */
public class SchemaDO extends DataObject
{
    private final DatabaseDO m_databaseDO;
    private final String m_name;

    public SchemaDO(DatabaseDO databaseDO, String name)
    {
        m_databaseDO = databaseDO;
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public DatabaseDO getDatabaseDO()
    {
        return m_databaseDO;
    }

    /**
     * Schemas of different connections are equal when their names match exactly, case included.
     */
    public boolean equals(Object o)
    {
        return o instanceof SchemaDO && m_name.equals(((SchemaDO)o).m_name);
    }

    public int hashCode()
    {
        return m_name.hashCode();
    }
}
