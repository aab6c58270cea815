package oracle.olap.awm.util;

/**
 * An object to be created exists already.
 */
public class ItemExistsException extends Exception
{
}
