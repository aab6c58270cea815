package oracle.olap.awm.util;

/**
 * An object that was named does not exist.
 */
public class NoSuchItemException extends Exception
{
}
