package oracle.olap.awm.dataobject;

/**
 * Base of the objects the navigator shows and the property viewers edit. A subclass that can be
 * created, changed or deleted overrides create, update and delete.
 */
public abstract class DataObject
{
    public abstract String getName();

    /** A property for the navigator's filters, or null where the object has none. */
    public String getProperty(String name)
    {
        return null;
    }

    public void create() throws Exception
    {
        throw new UnsupportedOperationException(getClass().getName() + ".create");
    }

    public void update() throws Exception
    {
        throw new UnsupportedOperationException(getClass().getName() + ".update");
    }

    public void delete() throws Exception
    {
        throw new UnsupportedOperationException(getClass().getName() + ".delete");
    }

    public String toString()
    {
        return getName();
    }
}
