package oracle.olap.awm.util;

/**
 * Array helpers.
 */
public class CollectionUtils
{
  /**
   * Copies source into target (one longer) with value inserted at index.
   * @return target
   */
  public static Object[] insertIntoArray(Object[] source, Object[] target, int index, Object value)
  {
    System.arraycopy(source, 0, target, 0, index);
    target[index] = value;
    System.arraycopy(source, index, target, index + 1, source.length - index);
    return target;
  }
}
