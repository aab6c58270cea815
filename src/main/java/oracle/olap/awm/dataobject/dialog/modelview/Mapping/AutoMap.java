package oracle.olap.awm.dataobject.dialog.modelview.Mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds source columns whose names fit a model object's name. A dotted name (LEVEL.ATTRIBUTE)
 * stands for its parts joined by '_'. Exact matches, ignoring case, come first, then the columns
 * that hold every part of the name; columns are returned as the list spells them.
 */
public class AutoMap
{
    public static ArrayList findMatchingInList(String name, List columns)
    {
        return findMatchingInListWithSuffix(name, "", columns);
    }

    /** The matches of each name in turn, each column once. */
    public static ArrayList findMatchingInList(List names, List columns)
    {
        ArrayList found = new ArrayList();
        for (Object name : names)
            for (Object column : findMatchingInList((String)name, columns))
                if (!found.contains(column))
                    found.add(column);
        return found;
    }

    /** As findMatchingInList, with the columns also ending in the suffix (e.g. _ID). */
    public static ArrayList findMatchingInListWithSuffix(String name, String suffix, List columns)
    {
        String[] parts = name.toUpperCase().split("\\.");
        String exact = String.join("_", parts) + suffix.toUpperCase();
        ArrayList found = new ArrayList();
        ArrayList partial = new ArrayList();
        for (Object o : columns)
        {
            String column = ((String)o).toUpperCase();
            if (column.equals(exact))
                found.add(o);
            else if (column.endsWith(suffix.toUpperCase()) && containsAll(column, parts))
                partial.add(o);
        }
        found.addAll(partial);
        return found;
    }

    private static boolean containsAll(String column, String[] parts)
    {
        for (String part : parts)
            if (column.indexOf(part) < 0)
                return false;
        return true;
    }
}
