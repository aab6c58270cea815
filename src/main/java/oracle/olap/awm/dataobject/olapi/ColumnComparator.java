package oracle.olap.awm.dataobject.olapi;

import java.util.Comparator;

/**
 * Orders column maps by their column text, ignoring case; a null column sorts as empty text.
 */
public class ColumnComparator implements Comparator<Object>
{
    public int compare(Object o1, Object o2)
    {
        return text(o1).compareToIgnoreCase(text(o2));
    }

    private static String text(Object o)
    {
        String column = ((UModelMapDO)o).getColumn();
        return column == null ? "" : column;
    }
}
