/*
 * Runs the follow-up step of a template import after name conflicts. It collects
 * duplicate-metadata-ID causes from the import errors and builds a ConflictRenameMap from the
 * previewed AW, cube and dimension names. It shows UAWImportConflictDialog and copies the chosen
 * names back into the map. On a SwingWorker it then imports through a UXMLParserCallback that
 * carries the map, gives imported dimensions, hierarchies and cubes ET view names of at most 30
 * bytes that avoid the schema's existing views, commits, and runs OLAP DML. The constructor used
 * fixes the mode: a DatabaseDO with the template string, or a WorkspaceDO with a file; on failure
 * the pending OLAPI changes are rolled back.
 */
package oracle.olap.awm.util.importxml;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.businessobject.SchemaBO;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.olapi.awimport.UAWImportConflictDialog;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UCubeMapDO;
import oracle.olap.awm.dataobject.olapi.UDimensionMapDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.dataobject.olapi.UXMLParserCallback;
import oracle.olap.awm.navigator.node.olapi.UModelNode;
import oracle.olap.awm.ui.BusyBarDialog;
import oracle.olap.awm.ui.SwingWorker;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.DuplicateMetadataIDException;
import oracle.olapi.metadata.InvalidMetadataException;
import oracle.olapi.metadata.InvalidMetadataObjectInfo;
import oracle.olapi.metadata.deployment.AW;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDatabaseSchema;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;
import oracle.olapi.metadata.mdm.MdmStandardDimension;
import oracle.olapi.metadata.mdm.MdmTimeDimension;
import oracle.olapi.transaction.CommitWarningsException;
import oracle.olapi.xml.MetadataXMLException;

/*
 * Handles the rename operation through the UAWImportConflictDialog class to
 * create forced unique names for imported objects, then performs the import.
 */

public class ImportNameConflictResolver
{
    //------------------------------------------
    // Defines
    //------------------------------------------
    static public final int TEMPLATE_TYPE_DIM = 1;
    /**
     * m_importNodeType only ever holds TEMPLATE_TYPE_DIM (1, set by the WorkspaceDO constructors)
     * or this value (set by the DatabaseDO constructors); each branch in ResolveConflict tests it
     * to pick the AW-level or workspace-level path.
     */
    static public final int TEMPLATE_TYPE_AW = 2;

    //------------------------------------------
    // Members
    //------------------------------------------
    int m_importNodeType;

    /**
     * Only the one matching the constructor used is assigned, and each branch on m_importNodeType
     * reads only that one.
     */
    WorkspaceDO m_workspaceDO = null;
    DatabaseDO m_databaseDO = null;

    /**
     * Iterated without a null check at the start of ResolveConflict, as are the two previewed name
     * lists, so callers must pass non-null lists.
     */
    List<Exception>     m_importErrors = null;
    /**
     * Used only in database mode, where it becomes the map key "AW$" followed by this name.
     */
    String              m_previewedAWName = null;
    List<String>        m_previewedCubeNameList = null;
    List<String>        m_previewedDimNameList = null;
    /**
     * In workspace mode the file is imported through UCubeDO.CreateFromFile; in both modes it is
     * also scanned for DML file names.
     */
    String              m_fileName = null;
    /**
     * Template XML given to importXML and GetDMLFromXML; the WorkspaceDO constructors leave it
     * null.
     */
    String              m_inputString = null;
    /**
     * m_createDML gates running the DML files named in the import file; m_includeOLAPDML gates the
     * DML embedded in the XML and defaults to true.
     */
    private boolean     m_createDML = false;
    private boolean     m_includeOLAPDML = true;

    //------------------------------------------------------------------------------------
    /**
     * Constructor uses a Database DO for the import
     */
    public ImportNameConflictResolver( DatabaseDO databaseDO,
                                       List<Exception> importErrors,
                                       String previewedAWName,
                                       List<String> previewedCubeNameList,
                                       List<String> previewedDimNameList,
                                       String fileName,
                                       String inputString )
    {
        // Delegates with b_createDML false, so DML files named in the template are not run.
        this( databaseDO,
              importErrors,
              previewedAWName,
              previewedCubeNameList,
              previewedDimNameList,
              fileName,
              inputString,
              false);
    }

    //------------------------------------------------------------------------------------
    /**
     * Constructor uses a Database DO for the import
     */
    public ImportNameConflictResolver( DatabaseDO databaseDO,
                                       List<Exception> importErrors,
                                       String previewedAWName,
                                       List<String> previewedCubeNameList,
                                       List<String> previewedDimNameList,
                                       String fileName,
                                       String inputString,
                                       boolean b_createDML )
    {
        m_databaseDO = databaseDO;
        m_importErrors = importErrors;
        m_previewedAWName = previewedAWName;
        m_previewedCubeNameList = previewedCubeNameList;
        m_previewedDimNameList = previewedDimNameList;
        m_fileName = fileName;
        m_inputString = inputString;
        m_createDML = b_createDML;

        // Database mode: the worker imports m_inputString into the schema and commits through
        // m_databaseDO.
        m_importNodeType = TEMPLATE_TYPE_AW;

        // If there's no AW in the template, initialize that name with default
        if ( m_previewedAWName == null )
        {
            // Example: user "hr" with no AW in the template gives "HR_AW", later keyed in the map
            // as "AW$HR_AW".
            m_previewedAWName = ( databaseDO.getUsername( ).toUpperCase( ) + "_AW" );
        }
    }

    //------------------------------------------------------------------------------------
    /**
     * Constructor uses a Workspace DO for the import
     */
    public ImportNameConflictResolver( WorkspaceDO workspaceDO,
                                       List<Exception> importErrors,
                                       List<String> previewedCubeNameList,
                                       List<String> previewedDimNameList,
                                       String fileName )
    {
        // Delegates with b_createDML false.
        this( workspaceDO,
              importErrors,
              previewedCubeNameList,
              previewedDimNameList,
              fileName,
              false );
    }

    //------------------------------------------------------------------------------------
    /**
     * Constructor uses a Workspace DO for the import
     */
    public ImportNameConflictResolver( WorkspaceDO workspaceDO,
                                       List<Exception> importErrors,
                                       List<String> previewedCubeNameList,
                                       List<String> previewedDimNameList,
                                       String fileName,
                                       boolean b_createDML )
    {
        // m_inputString and m_previewedAWName stay null on this path, so no AW entry is added to
        // the conflict map.
        m_workspaceDO = workspaceDO;
        m_importErrors = importErrors;
        m_previewedCubeNameList = previewedCubeNameList;
        m_previewedDimNameList = previewedDimNameList;
        m_fileName = fileName;
        m_createDML = b_createDML;

        m_importNodeType = TEMPLATE_TYPE_DIM;
    }

    //------------------------------------------------------------------------------------
    // Externally available methods
    //------------------------------------------------------------------------------------
    /**
     * Whether the OLAP DML objects the template carries are created (the import option)
     */
    public void setIncludeOLAPDML( boolean b_includeOLAPDML )
    {
        // When false the worker uses an empty map instead of GetDMLFromXML, so no embedded DML
        // runs; DML files still depend only on m_createDML.
        m_includeOLAPDML = b_includeOLAPDML;
    }

    /**
     * Perform the conflict resolution work
     */
    public void ResolveConflict()
    {
        // connection and owner are set in the mode branch below and later used to list the
        // schema's existing views.
        Connection connection = null;
        String     owner = null;
        Throwable        metadataXMLException = null;
        ConflictRenameMap conflictMap = new ConflictRenameMap();

        // First we iterate through the error list for this operation to identify namespace
        // conflicts so we can set these in the auto-renaming dialog appropriately
        List metadataConflictIDs = new ArrayList<String>();
        DuplicateMetadataIDException dupIDErr;

        // Gather the objects to be resolved
        for ( Exception e : m_importErrors )
        {
            // now we have to find the true meta conflict error
            if ( e instanceof MetadataXMLException )
            {
                // The conflict is carried as the cause of the MetadataXMLException, so it is
                // unwrapped before the type test.
                metadataXMLException = ( ( MetadataXMLException )e ).getCause();

              if ( metadataXMLException instanceof DuplicateMetadataIDException )
              {
                  dupIDErr = ( DuplicateMetadataIDException )metadataXMLException;
                  String metaID =  dupIDErr.getMetadataID();

                  // truncate the schema name if found in metadataID
                  int i_dotIndex = metaID.indexOf(".");
                  // Everything up to the first dot is dropped, for example "HR.UNITS_CUBE" becomes
                  // "UNITS_CUBE".
                  if ( i_dotIndex != -1 )
                  {
                      metaID = metaID.substring( i_dotIndex + 1 );
                  }

                  // The test runs on the truncated ID, so "HR.SALES.AW" becomes "SALES.AW" and is
                  // not added.
                  if( !metaID.endsWith(".AW") )
                  {
                      metadataConflictIDs.add(metaID );
                  }
              }
            }
        }

        // Get the a roll back so we have a clean slate...
        if ( m_importNodeType == TEMPLATE_TYPE_DIM )
        {
            // these nodes have a workspaceDO
            m_workspaceDO.getDatabaseDO().rollbackOLAPI();
            // In workspace mode the owner comes from the workspace; in database mode it comes from
            // the connected user. Both are upper-cased to match the catalog names.
            connection = m_workspaceDO.getDatabaseDO().getConnection();
            owner = m_workspaceDO.getOwner().toUpperCase();
        }
        else
        {
            m_databaseDO.rollbackOLAPI();
            connection = m_databaseDO.getConnection();
            owner = m_databaseDO.getUsername().toUpperCase();
        }

        // Construct the map so we can immediately pass it on to the dialog
        if ( m_importNodeType == TEMPLATE_TYPE_AW )
        {
            // Added first, so in database mode the AW is the first entry the iterator and dialog
            // see.
            conflictMap.addEntry( ConflictRenameMap.CONFLICT_TYPE_AW, "AW$" + m_previewedAWName );
        }

        // addEntry drops a name already present for the same type, ignoring case, so the map can
        // hold fewer entries than the lists.
        for ( String cubeName : m_previewedCubeNameList )
        {
            conflictMap.addEntry( ConflictRenameMap.CONFLICT_TYPE_CUBE, cubeName );
        }

        for ( String dimName : m_previewedDimNameList )
        {
            conflictMap.addEntry( ConflictRenameMap.CONFLICT_TYPE_DIMENSION, dimName );
        }

        UAWImportConflictDialog dialog = null;
        if ( m_importNodeType == TEMPLATE_TYPE_DIM )
        {
            // The dialog receives the map itself, so it works from the entries added above;
            // "aw_name" is passed unchanged in both modes.
            dialog = new UAWImportConflictDialog(
                AwmFrame.getInstance(),
                ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG_RESOLVE_DIM_TEMPLATE_TITLE"),
                m_workspaceDO.getConnection(),
                m_workspaceDO.getOwner(),
                "aw_name",
                conflictMap );
        }
        else
        {
            dialog = new UAWImportConflictDialog(
                AwmFrame.getInstance(),
                ResourceUtils.getString("NAMESPACE_CONFLICT_DIALOG_RESOLVE_AW_TEMPLATE_TITLE"),
                m_databaseDO.getConnection(),
                m_databaseDO.getUsername().toUpperCase(),
                "aw_name",
                conflictMap );
        }
        dialog.setMinimumSize(new Dimension(600, 600));
        // A true result means the user confirmed the renames; otherwise the else branch only
        // disposes the dialog and nothing is imported.
        if( dialog.runDialog() == true )
        {
            // update the conflict map with the results
            List allRenamedObjects = dialog.getAllRenamedObjects();

            // get an iterater from the rename map which has been updated
            int iterationIndex = 0;
            // The map's iterator position may already have moved, so it is set back before the
            // walk.
            conflictMap.resetIterator();
            String currentName;
            // getNextObjectName returns null once it passes the last entry, which ends the loop.
            while ( null != ( currentName = conflictMap.getNextObjectName()) )
            {
                currentName = conflictMap.getCurrentObjectName();
                // Pairs the n-th map entry with the n-th element of the dialog's list. The list
                // must have one element per entry, in the order the entries were added; a shorter
                // list makes get throw.
                conflictMap.updateEntryWithRename( conflictMap.getType(),
                                                   currentName,
                                                   ( String )allRenamedObjects.get( iterationIndex ) );

                iterationIndex++;
            }

            // Disposed before the import starts, so the dialog is gone while the busy bar runs.
            dialog.dispose();

            try
            {
                // Look up the existing view names of the schema so the generated
                // ET view names of the imported objects can be made unique.
                final String[] fileNameArray = new String[ 1 ];
                // Holds the file name for the anonymous worker, which passes it to CreateFromFile
                // and GetDMLFileNames.
                fileNameArray[ 0 ] = m_fileName;

                // Null in database mode; the worker reads it only on the workspace path.
                final WorkspaceDO workspace = m_workspaceDO;
                final ConflictRenameMap renameMap = conflictMap;
                // Read once before the worker starts; generated names are checked only against
                // this list, using Vector.contains, which matches strings exactly.
                final Vector     schemaViews = SchemaBO.getViewsForSchema( connection, owner, "" );

                final BusyBarDialog bb = new BusyBarDialog(
                    AwmFrame.getInstance( ),
                    ResourceUtils.getString( "NAVIGATOR.MODELER.OBJECTS.TEMPLATE.TITLE" ),
                    ResourceUtils.getString( "NAVIGATOR.MODELER.OBJECTS.TEMPLATE.MESSAGE" ) );

                // construct returns null on success or the exception it caught; the caller reads
                // that value with get and rethrows it.
                final SwingWorker worker = new SwingWorker()
                {
                    public Object construct()
                    {
                        Exception result = null;
                        List metaList;
                        try
                        {
                            UXMLParserCallback callback = null;
                            // The callback is built on the metadata provider of whichever object
                            // drives the import.
                            if (m_importNodeType == TEMPLATE_TYPE_DIM)
                            {
                                callback = new UXMLParserCallback(workspace.
                                    getMetadataProvider());
                            }
                            else
                            {
                                callback = new UXMLParserCallback(m_databaseDO.
                                    getMetadataProvider());
                            }
                            // Attached before parsing so the callback has the renames chosen in
                            // the dialog.
                            callback.setConflictRenameMap(renameMap);

                            // Create the metadata for the objects being imported
                            MdmDatabaseSchema schema = null;

                            // In database mode the schema is kept, because its AW list is walked
                            // again after the loop; in workspace mode it stays null and is not
                            // used.
                            if ( m_importNodeType == TEMPLATE_TYPE_AW )
                            {
                                schema = m_databaseDO.getSchema( );
                                metaList = m_databaseDO.getMetadataProvider( ).importXML( m_inputString, schema, false, null, callback );
                            }
                            else
                            {
                                String filename = fileNameArray[ 0 ];
                                metaList = UCubeDO.CreateFromFile( workspace, filename, callback, false );
                            }

                            List         cubeDOs = new ArrayList();
                            MdmObject      mdmObject = null;
                            MdmCube    importCube = null;
                            MdmStandardDimension       newDim = null;
                            // One counter is shared by dimensions and cubes and never reset, so
                            // each shortened name in one import carries a different base number.
                            int              count = 0;
                            AW     newAW = null;

                            for (Object o : metaList)
                            {
                                mdmObject = null;
                                if (o instanceof MdmObject)
                                {
                                    mdmObject = (MdmObject) o;

                                    // clean up the mappings of the imported dimension
                                    if (mdmObject instanceof MdmStandardDimension)
                                    {
                                        newDim = (MdmStandardDimension) mdmObject;
                                        // Only standard dimensions have their mappings cleaned
                                        // here; time dimensions only get view names.
                                        UDimensionMapDO.CleanMappings(newDim);
                                    }

                                    /**
                                     * Generate unique ET view names based on the list of existing
                                     * views of the schema, keeping them within 30 bytes.
                                     */

                                    /**
                                     * Do dimension ET Views
                                     */
                                    if ((mdmObject instanceof MdmStandardDimension) || (mdmObject instanceof MdmTimeDimension))
                                    {
                                        // Example: the second dimension imported gets count 2
                                        // before any name is made.
                                        count++;
                                        MdmPrimaryDimension localDim = (MdmPrimaryDimension) mdmObject;

                                        // set the ET view name on the dimension
                                        String viewName = localDim.getName() + "_VIEW";
                                        // Measured in bytes of the platform default charset, not
                                        // characters. A name that fits is kept as name plus
                                        // "_VIEW"; a longer one keeps its first 12 characters plus
                                        // count plus "_VIEW".
                                        if (viewName.getBytes().length > 30)
                                        {
                                            viewName = viewName.substring(0, 12) + count + "_VIEW";
                                            boolean b_isUnique = false;
                                            while (false == b_isUnique)
                                            {
                                                if (true == schemaViews.contains(viewName))
                                                {
                                                    // Example: "SALES_FORECA3_VIEW" is taken, so count
                                                    // becomes 5 and the name "SALES_FORECA5_VIEW".
                                                    // Re-cutting the shortened name keeps the same 12
                                                    // characters, and the raised count carries on to
                                                    // later objects.
                                                    count = count + 2;
                                                    viewName = viewName.substring(0, 12) +
                                                    count + "_VIEW";
                                                }
                                                else
                                                {
                                                    b_isUnique = true;
                                                }
                                            }
                                        }
                                        localDim.setETViewName(viewName);

                                        // now set the hierarchy view names if needed
                                        List hierList = localDim.getHierarchies();
                                        MdmHierarchy localHier;
                                        // Numbers the hierarchies of this dimension from 1; a
                                        // collision raises it by 2, and the following hierarchies
                                        // continue from that value.
                                        int localCount = 0;
                                        for (Iterator i_hier = hierList.iterator(); i_hier.hasNext(); )
                                        {
                                            localCount++;
                                            localHier = (MdmHierarchy) i_hier.next();

                                            // The hierarchy name is built from the dimension and
                                            // hierarchy names and is shortened only when over 30
                                            // bytes; count is the value the enclosing dimension
                                            // got.
                                            String hierViewName = localDim.getName() + "_" +
                                                localHier.getName() +
                                                "_" + "VIEW";

                                            // set the ET view name on the hierarchy
                                            if (hierViewName.getBytes().length > 30)
                                            {
                                                // Example: dimension "CUSTOMER" and hierarchy
                                                // "SHIPMENTS_ROLLUP_HIER" give 35 bytes. With count
                                                // 1 and localCount 1 the name becomes
                                                // "CUSTOM_SHIPME1_1_VIEW". A name shorter than six
                                                // characters is taken whole.
                                                hierViewName = localDim.getName().substring(0, Math.min(6, localDim.getName().length())) + "_" +
                                                    localHier.getName().substring(0, Math.min(6, localHier.getName().length())) +
                                                    count + "_" + localCount + "_" + "VIEW";
                                                boolean b_isUnique = false;
                                                while (false == b_isUnique)
                                                {
                                                    if (true == schemaViews.contains(hierViewName))
                                                    {
                                                        // Rebuilds the whole name from the original
                                                        // dimension and hierarchy names with the raised
                                                        // localCount until the result is not among the
                                                        // existing views.
                                                        localCount = localCount + 2;
                                                        hierViewName =
                                                            localDim.getName().substring(0, Math.min(6, localDim.getName().length())) +
                                                            "_" +
                                                            localHier.getName().substring(0, Math.min(6, localHier.getName().length())) + count +
                                                            "_" + localCount + "_" + "VIEW";
                                                    }
                                                    else
                                                    {
                                                        b_isUnique = true;
                                                    }
                                                }
                                            }
                                            localHier.setETViewName(hierViewName);
                                        }
                                    }

                                    /**
                                     * Do Cube ET Views
                                     */
                                    if (mdmObject instanceof MdmCube)
                                    {
                                        // Cubes share the counter with dimensions; a cube after
                                        // two dimensions starts at 3, or higher if collisions
                                        // raised it.
                                        count++;
                                        importCube = (MdmCube) mdmObject;
                                        String viewName = importCube.getName() + "_VIEW";

                                        // Same 12-character cut and retry by steps of 2 as for
                                        // dimensions, but the result is set with setViewName.
                                        if (viewName.getBytes().length > 30)
                                        {
                                            viewName = viewName.substring(0, 12) + count + "_VIEW";
                                            boolean b_isUnique = false;
                                            while (false == b_isUnique)
                                            {
                                                if (true == schemaViews.contains(viewName))
                                                {
                                                    count = count + 2;
                                                    viewName = viewName.substring(0, 12) +
                                                        count + "_VIEW";
                                                }
                                                else
                                                {
                                                    b_isUnique = true;
                                                }
                                            }
                                        }
                                        importCube.setViewName(viewName);

                                        // Mappings are cleaned after the view name is set.
                                        UCubeMapDO.CleanMappings(importCube);

                                        // keep a cube data object for each imported cube
                                        if (m_importNodeType == TEMPLATE_TYPE_DIM)
                                        {
                                            // Only workspace mode keeps UCubeDO objects, because
                                            // only that mode has a WorkspaceDO to build them on.
                                            cubeDOs.add(new UCubeDO(workspace, importCube));
                                        }
                                    }
                                }

                                // Is this an AW? If so store it
                                if (o instanceof AW)
                                {
                                    // If the list holds several AWs, the last one is kept.
                                    newAW = (AW) o;
                                }
                            }
                            // Runs before the commit, so the MV settings are committed together
                            // with the imported objects.
                            if ( m_importNodeType == TEMPLATE_TYPE_DIM )
                            {
                                UCubeDO tempCubeDO = null;
                                // enable MV refresh on the imported cubes that have MVs turned on
                                for( Object cubeDOobject : cubeDOs )
                                {
                                    tempCubeDO = (UCubeDO) cubeDOobject;
                                    if( tempCubeDO.isMVOn() )
                                    {
                                        tempCubeDO.getUCubeMVDO().setMVRefreshEnable( true );
                                        tempCubeDO.getUCubeMVDO().forceAllDimensionMVs();
                                    }
                                }
                            }

                            // Loop through schema AW objects. Any AW that's not persistent
                            // gets the tablespace cleared.
                            if ( m_importNodeType == TEMPLATE_TYPE_AW )
                            {
                                // getAWs returns a raw list, so it is cast through List to iterate
                                // as AW.
                                for ( AW importAW : ( List<AW> ) ( List ) schema.getAWs( ) )
                                {
                                    if ( !importAW.isPersistent( ) )
                                    {
                                        importAW.setTablespace( "" );
                                    }
                                }
                            }

                            try
                            {
                               // The commit goes through the DatabaseDO or the WorkspaceDO
                               // matching the mode.
                               if ( m_importNodeType == TEMPLATE_TYPE_AW )
                               {
                                   m_databaseDO.commitOLAPI( );
                               }
                               else
                               {
                                   m_workspaceDO.commitOLAPI( );
                               }
                            }
                            catch ( CommitWarningsException cwe )
                            {
                                // Only a base exception of type InvalidMetadataException can be
                                // tolerated; any other warning is rethrown.
                                cwe.printStackTrace( );
                                boolean ignore_warning = false;
                                Exception exc = cwe.getBaseException( );
                                if ( exc instanceof InvalidMetadataException )
                                {
                                    InvalidMetadataException iex = (InvalidMetadataException)exc;
                                    for ( Object s : iex.getInvalidObjectIds( ) )
                                    {
                                        for ( Object o : iex.getErrorInfoList( (String)s ) )
                                        {
                                            if ( o instanceof InvalidMetadataObjectInfo )
                                            {
                                                InvalidMetadataObjectInfo im = (InvalidMetadataObjectInfo)o;
                                                // Only an error info with facility "XOQ" and number
                                                // 2512 sets the flag; the break leaves just the
                                                // inner loop.
                                                if ( im.getFacility( ).equals( "XOQ" ) && im.getNumber( ) == 2512 )
                                                {
                                                    // we know about this one and just want to
                                                    // continue exec
                                                    ignore_warning = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }
                                if ( !ignore_warning )
                                {
                                    // Rethrown inside construct, so the outer catch returns it as
                                    // the worker result; the caller then rethrows it into the
                                    // CommitWarningsException handler.
                                    throw cwe;
                                }
                            }

                            // Read any OLAP DML from the import XML, when the option asks for
                            // it, and run it against the imported AW or the workspace.
                            String awname = null;
                            String ownername = null;
                            String qualifiedName = null;
                            Connection olapConnection = null;
                            Map olapDMLMap = null;

                            // With the option off, an empty map stands in, so the isEmpty test
                            // below skips ExecuteCreateDML.
                            olapDMLMap = m_includeOLAPDML ? UModelDO.GetDMLFromXML( m_inputString ) : new HashMap();

                            // Check regardless to see if there are any DML files specified in
                            // the import file
                            List dmlFilenameList = UModelNode.GetDMLFileNames( fileNameArray );

                            if( m_importNodeType == TEMPLATE_TYPE_AW )
                            {
                                olapConnection = m_databaseDO.getConnection();
                                // Without an imported AW there is no target for the embedded DML
                                // or the DML files, so both are skipped.
                                if( newAW != null )
                                {
                                    // Example: owner "HR" and AW "SALES_AW" give "HR.SALES_AW",
                                    // the target for both DML steps.
                                    awname = newAW.getName();
                                    ownername = newAW.getOwnerName();
                                    qualifiedName = ownername + "." + awname;
                                }
                                else
                                {
                                    // there's no AW to run the DML against, so skip it
                                    olapDMLMap = new HashMap();
                                    dmlFilenameList = null;
                                }
                            }
                            else if( m_importNodeType == TEMPLATE_TYPE_DIM )
                            {
                                // In workspace mode the DML runs against the workspace itself, so
                                // no imported AW is needed.
                                olapConnection = m_workspaceDO.getConnection();
                                qualifiedName = m_workspaceDO.getQualifiedName();
                            }

                            // Embedded DML runs first, before any DML files.
                            if( false == olapDMLMap.isEmpty() )
                            {
                                UModelDO.ExecuteCreateDML( olapConnection, qualifiedName, olapDMLMap );
                            }

                            // Requires both the option and a file list; database mode with no
                            // imported AW has set the list to null above.
                            if( m_createDML && ( dmlFilenameList != null ) )
                            {
                                // store the dml if the user had clicked that option
                                try
                                {
                                    String fileRead = null;
                                    // The AW is attached read-write, each file's contents run in
                                    // list order, then "update" and commit persist the results.
                                    DatabaseUtils.ExecuteSPL(
                                        olapConnection, "aw attach " + qualifiedName + " rw" );
                                    for( String dmlFileName : ( List<String> ) dmlFilenameList )
                                    {
                                        fileRead = UModelDO.ReadFile(dmlFileName);
                                        DatabaseUtils.ExecuteSPL(olapConnection, fileRead);
                                    }

                                    DatabaseUtils.ExecuteSPL(olapConnection, "update " + qualifiedName );
                                    olapConnection.commit();
                                }
                                catch( SQLException sqlEx )
                                {
                                    // On failure the error is shown and the AW is detached and
                                    // reattached read-write; the import itself still counts as
                                    // successful.
                                    MiscUtils.showError( sqlEx );

                                    DatabaseUtils.ExecuteSPL(
                                        olapConnection, "aw detach " + qualifiedName );
                                    DatabaseUtils.ExecuteSPL(
                                        olapConnection, "aw attach " + qualifiedName + " rw" );
                                }
                            }

                            // Always null here, meaning success to the caller.
                            return result;
                        } catch (Exception exc)
                        {
                            // Every failure inside the worker, including a rethrown commit
                            // warning, becomes the return value rather than propagating.
                            return exc;
                        }
                    }

                    public void finished()
                    {
                        // Ends the busy bar opened by startModal.
                        bb.stop();
                    }
                };

                // Each outcome below, success or either catch, sets the default cursor again.
                MiscUtils.setBusyCursor(AwmFrame.getInstance());
                worker.start();
                bb.startModal();
                // The worker result is null on success, otherwise the exception construct caught.
                Exception error = ( Exception )worker.get();

                // Rethrowing sends the worker's failure into the matching catch below.
                if ( error != null )
                    throw error;
                else
                {
                    MiscUtils.setDefaultCursor( AwmFrame.getInstance() );
                    // Refresh the tree so the schema node shows the newly
                    // imported AW.
                    AwmFrame.getInstance( ).getNavigator( ).refreshTree( );
                    // grab focus so you don't have to click the tree
                    // to activate first
                    AwmFrame.getInstance( ).getNavigator( ).grabFocus( );
                }
            }
            catch ( CommitWarningsException cwe )
            {
                // Reached when a commit warning other than the tolerated one was thrown; the
                // objects are treated as imported, so the navigator is refreshed before the
                // warning text is shown.
                MiscUtils.setDefaultCursor( AwmFrame.getInstance( ) );

                // Not that an AW would ever be flagged with this, but warnings
                // indicate that there was a successful import of the object. So
                // we should update the tree here.
                if ( m_importNodeType == TEMPLATE_TYPE_AW )
                {
                    // Database mode refreshes the workspace data objects; workspace mode refreshes
                    // the whole tree.
                    AwmFrame.getInstance( ).getNavigator( ).refreshDataObjects( WorkspaceDO.class, null );
                }
                else
                {
                    AwmFrame.getInstance( ).getNavigator( ).refreshTree( );
                }

                // grab focus so you don't have to click the tree
                // to activate first
                AwmFrame.getInstance( ).getNavigator( ).grabFocus( );

                MiscUtils.showMessage( ResourceUtils.getString( "IMPORT.XML.WARNING", cwe.getErrorText( ) ), "", AwmFrame.getInstance( ) );
            }
            catch ( Exception e )
            {
                // Any other failure is shown, then the pending OLAPI changes are rolled back
                // through the same DatabaseDO used for the import.
                MiscUtils.showError( e.getLocalizedMessage( ), e );

                // roll back on failure
                if ( m_importNodeType == TEMPLATE_TYPE_AW )
                {
                    m_databaseDO.rollbackOLAPI( );
                }
                else
                {
                    m_workspaceDO.getDatabaseDO().rollbackOLAPI( );
                }

                MiscUtils.setDefaultCursor( AwmFrame.getInstance( ) );
            }
        }
        else
        {
            // The user cancelled, so the dialog is only disposed; nothing is imported or rolled
            // back.
            dialog.dispose();
        }
    }
}
