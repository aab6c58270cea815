package oracle.olap.awm.util.importxml;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Class that provides a dynamically managed rename map of
 *    conflicts to renames for resolving name conflics on imports</p>
 *
 * <p>Objects are tracked with a type which is one of the CONFLICT_TYPE_*
 *    constants. Objects can then be added to the tracking set
 *    through addEntry( type, name ) .</p>
 *
 * <p>When the conflict resolution dialog is invoked, populate that
 *    dialog and run the rename operation, returning the result list. You can
 *    then use updateEntryWithRename( type, name, rename ) to update the
 *    ConflictRenameMap with the renames. Then by calling getRenameEntry()
 *    on each entry added to the map by addEntry you can tell what
 *    the renamed name is.</p>
 *
 * <p>This is used for the resolution of conflicts in importXML.</p>
 *
 * <p>Usage:</p>
 *
 * <code>
 * ConflictRenameMap conflictMap = new ConflictRenameMap();
 * conflictMap.addEntry( ConflictRenameMap.CONFLICT_TYPE_AW, "WORKSPACE" );
 * ... add some dimensions and cubes
 * </code>
 */
public class ConflictRenameMap
{
    /**
     * If we have a namespace conflict with a dimension object
     */
    static public final int CONFLICT_TYPE_DIMENSION=1;

    /**
     * If we have a namespace conflict with a cube object
     */
    static public final int CONFLICT_TYPE_CUBE = 2;

    /**
     * If we have a namespace conflict with a AW object
     */
    static public final int CONFLICT_TYPE_AW = 3;

    /**
     * If we have a namespace conflict with a measure folder
     */
    static public final int CONFLICT_TYPE_MEASURE_FOLDER = 4;

    /**
     * Lits of conflicts we've identified
     */
    private List<ConflictRenameMapEntry> m_conflictRename = new ArrayList<ConflictRenameMapEntry>();

    /**
     * used for the iteration through ConflictRenameMap
     */
    private ConflictRenameMapEntry m_currentMapEntry = null;

    /**
     * index of our position in the iteration, before the first entry until it starts
     */
    private int m_position = -1;

    //------------------------------------------------------------------------------------
   /**
    * default class construtor
    */
    public ConflictRenameMap ( )
    {
    }

    //------------------------------------------------------------------------------------
    // Externally called methods
    //------------------------------------------------------------------------------------
     /**
      * <p>Adds a new entry to the conflict reolution map to track.</p>
      *
      * <p>duplicates of same name/type are not allowed, returns false</p>
      *
      * @param objectType the type of the object to include in the map
      * @param objectName the name of the object to include in the map
      */
    public boolean addEntry( int objectType, String objectName)
    {
        boolean rc = false;

        // The first spelling added is kept. A later case variant of the same type returns false
        // and is not stored.
        if ( !checkForDuplicates( objectType, objectName ))
        {
            m_conflictRename.add(new ConflictRenameMapEntry(objectType, objectName));
            rc = true;
        }

        return rc;
    }

    //------------------------------------------------------------------------------------
    /**
     * <p>Updates the value of the conflictRename map if this entry is included </p>
     *
     * @param objectType the type of the object to update
     * @param objectName the current name of the object
     * @param newRename the new renamed name chosen by the conflict resolution dialog
     */
    public boolean updateEntryWithRename( int objectType, String objectName, String newRename )
    {
        boolean b_found = false;
        for( ConflictRenameMapEntry conflictRenameMapEntry : m_conflictRename )
        {
            // Same match rule as checkForDuplicates. Because addEntry refuses duplicates there is
            // at most one match, and only that entry is changed. Passing a null newRename clears
            // an earlier rename.
            if (( conflictRenameMapEntry.m_objectType == objectType) &&
                ( conflictRenameMapEntry.m_objectName.equalsIgnoreCase(objectName) ))
            {
                conflictRenameMapEntry.setObjectRename(newRename);
                b_found = true;
                break;
            }
        }

        return b_found;
    }

    //------------------------------------------------------------------------------------
    /**
     * This returns the renamed object, or null if the rename wasn't found.
     *
     * @param objectType the type of the object that was renamed
     * @param objectName the name od the object that was renamed
     */
    public String getRenameEntry( int objectType, String objectName )
    {
        String s_resultName = null;
        for( ConflictRenameMapEntry conflictRenameMapEntry : m_conflictRename )
        {
            if (( conflictRenameMapEntry.m_objectType == objectType) &&
                ( conflictRenameMapEntry.m_objectName.equalsIgnoreCase(objectName) ))
            {
                // Null both when no entry matches and when the entry exists but was never given a
                // rename, so callers cannot tell these two cases apart here.
                s_resultName = conflictRenameMapEntry.m_objectRename;
                break;
            }
        }

        return s_resultName;
    }

    //------------------------------------------------------------------------------------
    /**
     * ResetIterator to the beginning of the list
     */
    public void resetIterator ()
    {
        // Position -1 because getNextObjectName increments before it reads, so the first call
        // after a reset returns entry 0. Clearing the current entry makes getCurrentObjectName
        // return null and getType return 0 until that first call.
        m_position = -1;
        m_currentMapEntry = null;
    }

    //------------------------------------------------------------------------------------
    /**
     * <p>return the Name of the next object in the list or null. null indicates
     *    list has been exhausted.</p>
     *
     * <p>if null is returned, you may need to call resetIterator</p>
     */
    public String getNextObjectName ()
    {
        String s_objectName = null;

        // Pre-increment: a new map and resetIterator both leave the position at -1, so the first
        // call reads entry 0.
        m_position++;

        // Past the end the position keeps growing and the current entry is left as it was. After
        // null is returned, getCurrentObjectName and getType still report the last entry until
        // resetIterator is called.
        if ( m_conflictRename.size() > m_position )
        {
            m_currentMapEntry = m_conflictRename.get(m_position);
            s_objectName = m_conflictRename.get(m_position).m_objectName;
        }

        return s_objectName;
    }

    //------------------------------------------------------------------------------------
    /**
     * @return name of current object of the iterator
     */
    public String getCurrentObjectName ()
    {
        String s_objectName = null;

        if ( m_currentMapEntry != null )
        {
            s_objectName = m_currentMapEntry.m_objectName;
        }

        return s_objectName;
    }

    //------------------------------------------------------------------------------------
    /**
     * @return type of current object of the iterator
     */
    public int getType ()
    {
        // 0 is returned before iteration starts. No CONFLICT_TYPE_* constant uses 0.
        int i_objectType = 0;

        if ( m_currentMapEntry != null )
        {
            i_objectType = m_currentMapEntry.m_objectType;
        }

        return i_objectType;
    }

    //------------------------------------------------------------------------------------
    // Internal methods
    //------------------------------------------------------------------------------------
    /**
     * checked to see if this entry is a duplicate of another entry already in the list
     */
    private boolean checkForDuplicates( int objectType, String objectName )
    {
        boolean b_found = false;
        for( ConflictRenameMapEntry conflictRenameMapEntry : m_conflictRename )
        {
            // Types compare exactly and names ignore case. "Sales" and "SALES" of type CUBE are
            // duplicates, but a CUBE and a DIMENSION both named SALES are not. A null objectName
            // never matches.
            if (( conflictRenameMapEntry.m_objectType == objectType) &&
                ( conflictRenameMapEntry.m_objectName.equalsIgnoreCase(objectName) ))
            {
                b_found = true;
                break;
            }
        }

        return b_found;
    }

    //------------------------------------------------------------------------------------
    // Internal class to track the object conflict list
    //------------------------------------------------------------------------------------
    private class ConflictRenameMapEntry
    {
        protected int m_objectType;
        protected String m_objectName;
        /**
         * Stays null until setObjectRename is called.
         */
        protected String m_objectRename;

        /**
         * Constructor
         */
        public ConflictRenameMapEntry( int objectType, String objectName)
        {
            m_objectType = objectType;
            m_objectName = objectName;
        }

        /**
         * set the new renamed name
         */
        public void setObjectRename( String newName )
        {
            m_objectRename = newName;
        }
    }

}
