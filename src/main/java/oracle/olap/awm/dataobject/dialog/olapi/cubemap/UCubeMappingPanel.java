/*
 * Lets the user map a cube's measures and dimensions to relational source columns, check those
 * mappings, and preview the SQL a build would run. getMaps builds the tree the view draws: a
 * measures group, a dimensions group with key, level and join ports, and a where-filter leaf, with
 * an edge for each existing column map. validateFields, isMappable and verifyMappings apply the
 * cube's mapping rules, autoMapToColumns fills unset maps by matching names against a table's
 * columns, and actionPerformed runs a build for the show-SQL button and reads the generated
 * statements back from cube_build_log. joinPortMap is filled by getMaps and later read by
 * showJoins and deleteAllMappings, so those two do nothing until getMaps has run; the showJoins
 * flag, set by the table and graphical view switches, decides whether join ports are attached.
 */
package oracle.olap.awm.dataobject.dialog.olapi.cubemap;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import oracle.bali.ewt.button.PushButton;
import oracle.jdbc.OracleResultSet;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.ValidationError;
import oracle.olap.awm.dataobject.dialog.modelview.Mapping.AutoMap;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.mapping.UAbstractMappingPanel;
import oracle.olap.awm.dataobject.dialog.olapi.mapping.UModelNode;
import oracle.olap.awm.dataobject.dialog.olapi.mapping.UModelPort;
import oracle.olap.awm.dataobject.olapi.UCubeMapDO;
import oracle.olap.awm.dataobject.olapi.UDimensionMapDO;
import oracle.olap.awm.dataobject.olapi.ULevelMapDO;
import oracle.olap.awm.dataobject.olapi.UMeasureMapDO;
import oracle.olap.awm.dataobject.olapi.UModelMapDO;
import oracle.olap.awm.querydialog.QueryDialog;
import oracle.olap.awm.util.IconCache;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.jdbc.SQLParam;
import oracle.olap.awm.util.jdbc.SQLWrapper;
import oracle.olapi.data.source.BuildResult;

/**
 * Cube-specific mapping panel: adds a show-SQL button, a join port per dimension hierarchy,
 * where-filter handling and cube validation rules on top of the base mapping panel.
 */
public class UCubeMappingPanel extends UAbstractMappingPanel
{

    /**
     * True while the table view is shown; getMaps reads it to decide whether to attach each new
     * join port, and showJoins() reads it to add or remove the ports already built.
     */
    boolean showJoins;
    /**
     * One entry per hierarchy node created in getMaps, pointing at that node's join port; replaced
     * by a new map on every getMaps call and null before the first one.
     */
    private Map<UModelNode, UModelPort> joinPortMap;
    /**
     * Command string for the show-SQL button; actionPerformed tests incoming commands with
     * startsWith against it.
     */
    private final static String ACTION_SHOW_SQL = "action_showsql";    
    private PushButton showSQLButton = null;

    /**
     * Static, so it is loaded once on the first getMaps call and shared by every panel; it marks
     * the level the cube aggregates up from.
     */
    private static Icon aggregateUpIcon;


    /*****************************************************************************
     **  Public methods
     *****************************************************************************/
    public UCubeMappingPanel(UModelPropertyViewer viewer)
    {
        super(viewer);
        
        // Registers the show-SQL button with the command actionPerformed checks for; the field is
        // kept so initialiseFieldsFast can enable, disable or hide it per cube.
        showSQLButton = getButtonBar().addCustomButton(ResourceUtils.getString("OBJECT.SECURITY.DIALOG.SHOW_SQL.BUTTON"), ACTION_SHOW_SQL);
        jbInit();
    }

    /**
     * initialise the fields
     */
    public void initialiseFieldsFast(DataObject modelDO)
    {
        // The cast assumes the panel is only given cube maps; any other data object throws
        // ClassCastException here.
        UCubeMapDO mapDO = (UCubeMapDO)modelDO;
        
        // Base fields are initialised first; the button state below depends only on the cube map,
        // not on anything the base sets.
        super.initialiseFieldsFast(modelDO);
        
        // When build detail is unsupported the button is hidden rather than disabled, because the
        // SQL preview depends on a build result.
        if(mapDO.isBuildDetailSupported())
        {
            //determine whether we can enable or disable the show SQL button
            Set unMapped = mapDO.getUnmapped();
            // Starts enabled; only entries in the unmapped set can turn it off, so an empty set
            // leaves the button enabled.
            boolean isEnable = true;
            
            // Example: cube mapped, measures M1 and M2 both in the unmapped set, so hasMeasures
            // stays false and the button is disabled even when every dimension is mapped.
            if ( !unMapped.isEmpty() )
            {
                //if cube is not mapped at all, disable
                if (unMapped.contains(mapDO.getCube()))
                    isEnable = false;
                else
                {
                    //cube itself is mapped, at least check for measures
                    List measureMaps = mapDO.getMeasureDOs();
                    boolean hasMeasures = false;
                    // Any single measure missing from the unmapped set counts as mapped; the loop
                    // does not stop early, but extra matches cannot change the result.
                    for(Iterator iter = measureMaps.iterator(); iter.hasNext();)
                    {
                        UMeasureMapDO measureMap = (UMeasureMapDO)iter.next();
                        if ( !unMapped.contains(measureMap.getMeasure()))
                            hasMeasures = true;
                    }
                    if (!hasMeasures)
                        isEnable = false;

                    // This check runs even when the measures already disabled the button, and it
                    // can only set the flag false, never back to true.
                    for (Iterator iter = mapDO.getDimensionDOs().iterator(); iter.hasNext();)
                    {
                        // if any dimension is not mapped, disable
                        UDimensionMapDO dimensionDO = (UDimensionMapDO)iter.next();
                        if ( unMapped.contains(dimensionDO.getDimension()))
                        {
                            isEnable = false;
                            break;
                        }
                    }
                }
            }
            showSQLButton.setEnabled(isEnable);
        }
        else
            showSQLButton.setVisible(false);        
    }
    
    /**
     * validate the cube mappings
     */
    public ValidationError validateFields(DataObject modelDO)
    {
        // mainMsg holds a resource key given to ValidationError as is, while jointMsg holds text
        // already resolved through ResourceUtils with its arguments filled in.
        String mainMsg = null;
        String jointMsg = null;
        Component focusComp = null;
 
        UCubeMapDO mapDO = (UCubeMapDO)modelDO;
        boolean isMVOn = mapDO.isMVOn();
        
        // Base-class errors take priority: the cube rules below run only when the base validation
        // passes.
        ValidationError vErr = super.validateFields(modelDO);
        if ( vErr != null )
            return vErr;
        
        //check level and dimension maps
        List dimensions = mapDO.getDimensionDOs();
        
        // If partial mappings are not supported and MV is on, every dimension
        // with levels must have at least one mapped level
        if(!mapDO.isPartialMappingsSupported() && isMVOn)
        {
            boolean allMVDimension = true;
            for (Iterator iterator = dimensions.iterator(); iterator.hasNext();)
            {
                UDimensionMapDO dimDO = (UDimensionMapDO) iterator.next();
                List levels = dimDO.getLevelDOs();
                // Dimensions without levels do not count against the rule; only dimensions with at
                // least one level need a level with columns.
                if(levels.size() > 0)
                {
                    boolean isDimensioMvEnabled = false;
                    for(Iterator lvIterator = levels.iterator(); lvIterator.hasNext();)
                    {
                        ULevelMapDO levelDO = (ULevelMapDO)lvIterator.next();
                        if(levelDO.getColumns().size() > 0)
                        {
                            isDimensioMvEnabled = true;
                            break;
                        }
                    }
                    if(!isDimensioMvEnabled)
                        allMVDimension = false;
                }
            }
            // Later checks can overwrite this key, for example the partial-mapping check further
            // down sets its own key in mainMsg.
            if(!allMVDimension)
                mainMsg = "PROPERTY_VIEWER.CUBE.MAP.ALL.DIMENSIONS.MV";
        }

        //collect cube measure tables
        Set cubeTables = new HashSet();
        boolean hasUnion = false;
        for (Iterator iter = mapDO.getMeasureDOs().iterator(); iter.hasNext();)
        {
            UMeasureMapDO measureMapDO = (UMeasureMapDO)iter.next();
            Set maps = measureMapDO.getColumns();
            // A measure with more than one column map is a union of sources; hasUnion is consulted
            // only by the where-filter check.
            if (maps.size() > 1)
                hasUnion = true;
            for (Iterator mapIter = maps.iterator(); mapIter.hasNext();)
            {
                UModelMapDO columnMap = (UModelMapDO)mapIter.next();
                String schema = columnMap.getSourceSchemaName();
                String table = columnMap.getSourceTableName();
                // Column maps with an empty schema or table name add nothing to the set, so they
                // never make a level need a join.
                if (( schema.length() > 0) &&
                    (table.length() > 0))
                {
                    cubeTables.add(schema + "." + table);
                }
            }
        }
        
        //if there are any level columns not in cube measure tables, 
        //a join must be specified
        
        // track which dimension levels need to specify the join conditions
        List joinDimLevels = new ArrayList();

        // Both flags accumulate across dimensions and are never reset, so the check at the end of
        // the loop fires as soon as one mapped and one unmapped dimension have been seen, e.g.
        // TIME mapped then PRODUCT unmapped.
        boolean hasMap = false;
        boolean hasLvlUnmapped = false;
        for (Iterator iter = dimensions.iterator(); iter.hasNext();)
        {
            UDimensionMapDO dimensionDO = (UDimensionMapDO)iter.next();
            List lvls = dimensionDO.getLevelDOs();
            if (lvls.size() > 0)
            {
                // Dimension is being Mapped using Levels
                // Check that at least one Level has mapping
                boolean isValueDefined = false;
                // Only the first level that has columns is examined: the break after its column
                // loop ends the level loop, and that level alone decides isValueDefined and the
                // join check.
                for (Iterator i2 = lvls.iterator(); i2.hasNext();)
                {
                    ULevelMapDO lvlMapDO = (ULevelMapDO)i2.next();
                    Set maps = lvlMapDO.getColumns();
                    if (maps.size() > 0)
                    {
                        isValueDefined = true; 
                        for (Iterator mapIter = maps.iterator(); mapIter.hasNext();)
                        {
                            UModelMapDO columnMap = (UModelMapDO)mapIter.next();
                            // Only maps for which isColumnExpression is true are compared against
                            // the measure tables; others are skipped.
                            if(!columnMap.isColumnExpression())
                                continue;
                            String schema = columnMap.getSourceSchemaName();
                            String table = columnMap.getSourceTableName();
                            String fqTable = schema + "." + table;
                            // With no measure tables collected there is nothing to compare
                            // against, so no join is required.
                            if( cubeTables.size() > 0)
                            {
                                boolean matchTable = false;
                                for (Iterator iter2 = cubeTables.iterator(); iter2.hasNext();)
                                {
                                    String existingTable = (String) iter2.next();
                                    // Exact string comparison of "SCHEMA.TABLE"; a level on
                                    // SH.TIMES with measures on SH.SALES does not match and so
                                    // needs a join.
                                    if(existingTable.equals(fqTable))
                                    {
                                        matchTable = true;
                                        break;
                                    }
                                }
                                if(!matchTable)
                                {
                                    //if the join criteria is not defined, this will cause problems
                                    if ( dimensionDO.getCubeJoinMapDO().getColumns().size() == 0 )
                                    {
                                        joinDimLevels.add(lvlMapDO);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                if (!isValueDefined)
                    hasLvlUnmapped = true;
                else
                    hasMap = true;
            }
            else
            {
                // A dimension without levels is judged by its own key column set.
                if(dimensionDO.getColumns().size() == 0)
                {
                    //no key mapped
                    hasLvlUnmapped = true;
                }
                else
                    hasMap = true;
            }
            // When MV is on or partial mappings are not supported,
            // dimensions should be mapped either completely or not at all
            if ((mapDO.isMVOn() || !mapDO.isPartialMappingsSupported())&& hasLvlUnmapped && hasMap)
            {
                
                mainMsg = "PROPERTY_VIEWER.CUBE.MAP.ALL.DIMENSIONS";
                break;
            }
        }
        
        if (joinDimLevels.size() > 0)
        {
            // Example: dimensions TIME and PRODUCT give "TIME,PRODUCT," and the trailing comma is
            // trimmed off before the message is built.
            String dimList = "";
            for (Iterator iter2 = joinDimLevels.iterator(); iter2.hasNext();)
            {
                ULevelMapDO lvlMapDO = (ULevelMapDO)iter2.next();
                
                dimList += lvlMapDO.getDimensionDO().getName() + ",";
            }
            if ( dimList.length() > 0 )
                dimList = dimList.substring(0, dimList.length() - 1);
            jointMsg = ResourceUtils.getString("PROPERTY_VIEWER.CUBE.MAP.DIMENSION.JOIN.REQD", dimList);
        }
        // Check that no joins are Cartesian Joins
        if(mainMsg == null && jointMsg == null)
        {
            for (Iterator iterator = dimensions.iterator(); iterator.hasNext();)
            {
                UDimensionMapDO dimMapDO = (UDimensionMapDO) iterator.next();
                if(mapDO.isCubeDimensionMappedAsCartesian(dimMapDO))
                {
                    // Cartesian Joins are not supported
                    jointMsg = ResourceUtils.getString("CUBE_MAPPING_CARTESIAN_JOIN_VALIDATION_ERROR_MSG",dimMapDO.getName());
                    break;
                }
            }
        }
        
        // A where filter must not be combined with union maps across several source tables
        if(mainMsg == null && jointMsg == null)
        {
            // The where map can be null here, unlike in getMaps, which uses it without checking.
            UModelMapDO wMap = mapDO.getWhereMapDO();
            if(wMap != null)
            {
                Set iCols = wMap.getColumns();
                // No filter columns means no filter, so nothing to check.
                if( iCols.size() >= 1)
                {                    
                    // With exactly one filter map the error needs a non-empty column text, a
                    // measure with several maps and more than one measure table, e.g. measures on
                    // SH.SALES and SH.COSTS with one union measure.
                    if(iCols.size() == 1)
                    {
                        boolean validExprFound = false;
                        Iterator colIter = iCols.iterator();
                        // First look if there are any valid column expressions
                        while(colIter.hasNext())
                        {
                            UModelMapDO eMap = (UModelMapDO) colIter.next();
                            if(eMap.getColumn() != null && eMap.getColumn().length() > 0)
                            {
                                validExprFound = true;
                            }
                        }
                        if(validExprFound)
                        {                        
                            // the filter would apply across a union of several source tables
                            if(hasUnion && cubeTables.size() > 1)
                            {
                                mainMsg = "INVALID_CUBE_MAPPING_UNION_MAPS_AND_FILTER_ERR_MSG";
                            }                            
                        }
                    }
                    else if(cubeTables.size() > 1 )
                    {
                        //multiple filter expression columns does not make sense considering source tables are more than 1                        
                        mainMsg = "INVALID_CUBE_MAPPING_UNION_MAPS_AND_FILTER_ERR_MSG";
                    }
                }
            }
        }

        // Null signals that the mapping is valid; any message produces a ValidationError with this
        // panel as source and no focus component.
        if (mainMsg == null && jointMsg == null)
            return null;
        return new ValidationError(mainMsg, jointMsg, this, focusComp, null);  
    }

    public void populateDataObject(DataObject modelDO)
    {
        // The base class populates the data object first; the loop below only touches the
        // per-dimension level maps.
        super.populateDataObject(modelDO);
        
        // setting each level map from the dimension map of a unique-key
        // dimension is disabled
        UCubeMapDO cubeMapDO = (UCubeMapDO)modelDO;
        List dims = cubeMapDO.getDimensionDOs();
        for (Iterator iter = dims.iterator(); iter.hasNext();)
        {
            UDimensionMapDO dimensionMapDO = (UDimensionMapDO)iter.next();
            dimensionMapDO.isNativeKeyUnique();
            if (false)
            {
                for (Iterator iter2 = dimensionMapDO.getLevelDOs().iterator(); iter2.hasNext();)
                {
                    ULevelMapDO lvlMapDO = (ULevelMapDO)iter2.next();
                    lvlMapDO.setColumn(dimensionMapDO.getColumn());
                }
            }
        }
    }
    /*****************************************************************************
     **  AbstractMappingPanel methods
     *****************************************************************************/
    /**
     * get the maps
     */
    public void getMaps(UModelMapDO modelDO, UModelNode rootNode)
    {
        // A fresh map each call, so join ports from a previously built tree are no longer reached
        // by showJoins or deleteAllMappings.
        joinPortMap = new HashMap<UModelNode, UModelPort>();
        
        // Lazy load of the shared icon on the first tree build.
        if (aggregateUpIcon == null)
        {
            aggregateUpIcon = IconCache.getInstance().getIcon("aggregateup.png");
        }
        
        UCubeMapDO cubeMapDO = (UCubeMapDO)modelDO;

        // add the measures
        String measureHeader = ResourceUtils.getString("MODELER.MAPPING.CUBE.MEASURES");
        // Measures group node directly under the root; each measure becomes a leaf under it.
        UModelNode measuresNode = UModelNode.createUModelNode(rootNode, measureHeader);
        rootNode.addPort(measuresNode);
        List measures = cubeMapDO.getMeasureDOs();
        for (Iterator iter = measures.iterator(); iter.hasNext();)
        {
            UMeasureMapDO measureMapDO = (UMeasureMapDO)iter.next();
            UModelPort measureNode = UModelPort.createLeaf(measuresNode, measureMapDO);
            measuresNode.addPort(measureNode);
            // When all mappings are allowed every stored map of the measure becomes an edge;
            // otherwise only the single column string is used and an edge is drawn only if it is
            // non-empty.
            if (allowAllMappings())
            {
                measureMapDO.setColumn(cubeMapDO.getMeasureMaps(measureMapDO));
                Set maps = measureMapDO.getColumns();
                for (Iterator iter2 = maps.iterator(); iter2.hasNext();)
                {
                    addEdge((UModelMapDO)iter2.next(), measureNode);
                }
            }
            else
            {
                measureMapDO.setColumn(cubeMapDO.getMeasureMap(measureMapDO));
                if ( (measureMapDO.getColumn() != null) && (measureMapDO.getColumn().length() > 0) )
                {
                    addEdge(measureMapDO, measureNode);
                }
            }
        }
        
        // add the dimensions
        String dimensionsHeader = ResourceUtils.getString("MODELER.MAPPING.CUBE.DIMENSIONS");
        UModelNode dimensionsNode = UModelNode.createUModelNode(rootNode, dimensionsHeader);
        rootNode.addPort(dimensionsNode);
        List dimensions = cubeMapDO.getDimensionDOs();
        for (Iterator iter = dimensions.iterator(); iter.hasNext();)
        {
            UDimensionMapDO dimensionMapDO = (UDimensionMapDO)iter.next();
            UModelPort dimensionNode = null;
            dimensionMapDO.isNativeKeyUnique();

            // When the cube maps this dimension as a dimension, the key is shown and the level
            // leaves and join port below are not built.
            boolean showHierStruct = cubeMapDO.isMappableAsDimension(dimensionMapDO);

            if (dimensionMapDO.isMappableAtCube() || showHierStruct)
            {
                UModelPort keyNode = null;
                // A dimension with levels becomes a group node whose first leaf is labelled with
                // the dimension name plus " (KEY)"; without levels the dimension itself is the
                // leaf and serves as the key.
                if (dimensionMapDO.getLevelDOs().size() > 0)
                {
                    dimensionNode = UModelNode.createUModelNode(dimensionsNode, dimensionMapDO);
                    dimensionsNode.addPort(dimensionNode);
                    keyNode = UModelPort.createLeaf((UModelNode) dimensionNode, dimensionMapDO, dimensionMapDO.getName() + " (KEY)");
                    ((UModelNode) dimensionNode).addPort(keyNode);
                }
                else
                {
                    dimensionNode = UModelPort.createLeaf(dimensionsNode, dimensionMapDO);
                    dimensionsNode.addPort(dimensionNode);
                    keyNode = dimensionNode;
                }
                // Key maps are fetched with a null level and false, then each stored map becomes
                // an edge into the key port.
                dimensionMapDO.setColumn(cubeMapDO.getDimensionLevelMaps(
                    dimensionMapDO, null, false));
                Set maps = dimensionMapDO.getColumns();
                for (Iterator iter2 = maps.iterator(); iter2.hasNext();)
                {
                    addEdge((UModelMapDO)iter2.next(), keyNode);
                }
            }
            // Level leaves and the join port are built only for dimensions that have levels and
            // are not mapped as dimensions.
            if (dimensionMapDO.getLevelDOs().size() > 0 && !showHierStruct)
            {
                UModelNode hierNode;
                // If no key node was made above, a group node without a key leaf is created so the
                // levels still have a parent.
                if (dimensionNode == null)
                {
                    hierNode = UModelNode.createUModelNode(dimensionsNode, dimensionMapDO);
                    dimensionsNode.addPort(hierNode);
                }
                else
                    hierNode = (UModelNode) dimensionNode;

                // When a value hierarchy is defined no level leaves are built, but the join port
                // below is still added.
                if(!dimensionMapDO.isValueHierarchyDefined())
                {
                    ULevelMapDO alevelMapDO = cubeMapDO.getAggFromLevel(dimensionMapDO) ;
                    List levels = dimensionMapDO.getSortedLevelDOs();
                    ULevelMapDO lastLevel = null;
                    if(levels.size() > 0)
                    {
                        // The last of the sorted levels is the only one for which true is passed
                        // to getDimensionLevelMaps.
                        lastLevel = (ULevelMapDO)levels.get(levels.size() -1);
                    }
                    for (Iterator iter2 = levels.iterator();iter2.hasNext();)
                    {
                        Icon icon = null;
                        ULevelMapDO level = (ULevelMapDO)iter2.next();
                        // Only the level equal to the cube's aggregate-from level gets the icon;
                        // the rest pass a null icon.
                        if(level.equals(alevelMapDO)) 
                            icon = aggregateUpIcon;
                        UModelPort levelNode = UModelPort.createLeaf(hierNode, level,icon);
                        hierNode.addPort(levelNode);
                        level.setColumn(cubeMapDO.getDimensionLevelMaps(dimensionMapDO, level, level.equals(lastLevel)));
                        Set maps = level.getColumns();
                        for (Iterator iter3 = maps.iterator(); iter3.hasNext();)
                        {
                            addEdge((UModelMapDO)iter3.next(), levelNode);
                        }         
                    }
                }
                // add join for the dimension
                UModelMapDO joinMapDO = dimensionMapDO.getCubeJoinMapDO();
                // Cleared before refilling so the join map shows exactly the cube's current join
                // conditions, not leftovers from an earlier build.
                joinMapDO.clearColumns();
                for (UModelMapDO joinCond : cubeMapDO.getJoinCondition(dimensionMapDO))
                    joinMapDO.setColumn(joinCond.getColumn());
                UModelPort joinNode = UModelPort.createLeaf(hierNode, joinMapDO);
                // The join port is always recorded so showJoins can attach it later; it is
                // attached now only when the table view is active.
                joinPortMap.put(hierNode, joinNode);
                if (showJoins)
                    hierNode.addPort(joinNode);
            }
        }

        // add where predicate condition
        UModelNode emptyNode = UModelNode.createUModelNode(rootNode, "");
        rootNode.addPort(emptyNode);

        UModelMapDO whereMapDO = cubeMapDO.getWhereMapDO();
        // Same clear-then-set pattern as the join map, so the where leaf reflects the cube's
        // current condition.
        whereMapDO.clearColumns();
        whereMapDO.setColumn(cubeMapDO.getWhereCondition());
        UModelPort whereNode = UModelPort.createLeaf(rootNode, whereMapDO);
        rootNode.addPort(whereNode);
    }
    
    /**
     * auto-map the cube to columns
     */
    public boolean autoMapToColumns(UModelMapDO modelMap, String schemaName, String tableName, ArrayList tableColumns)
    {
        // True when at least one measure, key or level got a new column; returned to the caller.
        boolean hasChanged = false;
        UCubeMapDO cubeMapDO = (UCubeMapDO)modelMap;
        
        List measureMaps = cubeMapDO.getMeasureDOs();
        for (Iterator iter = measureMaps.iterator(); iter.hasNext();)
        {
            UMeasureMapDO measureMapDO = (UMeasureMapDO)iter.next();
            String measureColumn = measureMapDO.getName();
            // is it present in the map but not set
            if ((measureMapDO.getColumn() != null) && (measureMapDO.getColumn().length() == 0))
                measureMapDO.clearColumns();
            
            if (measureMapDO.getColumn() == null)
            {
                // Name matching is done by AutoMap; only the first match is used, written as
                // SCHEMA.TABLE.COLUMN with the column upper-cased, e.g. "SH.SALES.AMOUNT_SOLD".
                ArrayList fndColumns = AutoMap.findMatchingInList(measureColumn, tableColumns);
                if (fndColumns.size() > 0)
                {
                    String fromColumn = schemaName + "." + tableName + "." + ((String)fndColumns.get(0)).toUpperCase();
                    measureMapDO.setColumn(fromColumn);
                    hasChanged = true;
                    // The matched column is removed from the caller's list, so measures claim
                    // columns first, then dimension keys, then levels, and no column is given to
                    // two objects in one call.
                    tableColumns.remove(fndColumns.get(0));
                }
            }
        }
        List dimensionMaps = cubeMapDO.getDimensionDOs();
        for (Iterator iter = dimensionMaps.iterator(); iter.hasNext();)
        {
            UDimensionMapDO dimensionMapDO = (UDimensionMapDO)iter.next();
            // Only dimensions with a unique native key and no levels have the key itself matched
            // by dimension name.
            if ((dimensionMapDO.isNativeKeyUnique()) && (dimensionMapDO.getLevelDOs().size() == 0))
            {  
                //a unique key without levels maps the dimension key directly
                if ((dimensionMapDO.getColumn() != null) && (dimensionMapDO.getColumn().length() == 0))
                {
                    dimensionMapDO.clearColumns();
                }
                if (dimensionMapDO.getColumn() == null)
                {
                    ArrayList fndColumns = AutoMap.findMatchingInList(dimensionMapDO.getName(), tableColumns);
                    if (fndColumns.size() > 0)
                    {
                        String fromColumn = schemaName + "." + tableName + "." + ((String)fndColumns.get(0)).toUpperCase();
                        dimensionMapDO.setColumn(fromColumn);
                        hasChanged = true;
                        tableColumns.remove(fndColumns.get(0));
                    }
                }    
            }
            // Only the last of the sorted levels is auto-mapped; other levels are left as they
            // are.
            List levelMaps = dimensionMapDO.getSortedLevelDOs();
            ULevelMapDO lastLevel = null;
            if (levelMaps.size() > 0)
                lastLevel = (ULevelMapDO)levelMaps.get(levelMaps.size() -1);
            // Dimensions without levels stop here, after their key was handled.
            if(lastLevel == null) continue;
            String levelColumn = lastLevel.getName();
            // is it present in the map but not set
            if ((lastLevel.getColumn() != null) && (lastLevel.getColumn().length() == 0))
                lastLevel.clearColumns();
            
            if (lastLevel.getColumn() == null)
            {
                // First tries the level name with an "_ID" suffix, e.g. level MONTH against
                // MONTH_ID, then falls back to the dimension name with "_ID".
                ArrayList fndColumns = AutoMap.findMatchingInListWithSuffix(levelColumn, "_ID", tableColumns);
                if (fndColumns.size() > 0)
                {
                    String fromColumn = schemaName + "." + tableName + "." + ((String)fndColumns.get(0)).toUpperCase();
                    lastLevel.setColumn(fromColumn);
                    hasChanged = true;
                    tableColumns.remove(fndColumns.get(0));
                }    
                else
                {
                    fndColumns = AutoMap.findMatchingInListWithSuffix(dimensionMapDO.getName(), "_ID", tableColumns);
                    if (fndColumns.size() > 0)
                    {
                        String fromColumn = schemaName + "." + tableName + "." + ((String)fndColumns.get(0)).toUpperCase();
                        lastLevel.setColumn(fromColumn);
                        hasChanged = true;
                        tableColumns.remove(fndColumns.get(0));
                    }
                }
            }    
        }
 
        return hasChanged;    
    }
    
    /**
     * check to see if the map is possible
     */
    public boolean isMappable(UModelMapDO modelDO)
    {
        UCubeMapDO cubeMapDO = (UCubeMapDO)modelDO;
        List cubemeasures = cubeMapDO.getMeasureDOs();
        // A cube without measures can never be mapped.
        if (cubemeasures.size() == 0)
            return false;
        
        boolean hasLvl = false;
        List dimensionMaps = cubeMapDO.getDimensionDOs();
        for (Iterator iter = dimensionMaps.iterator(); iter.hasNext();)
        {
            UDimensionMapDO dimensionMapDO = (UDimensionMapDO)iter.next();
            // Recomputed for each dimension; its value after the loop is not used.
            hasLvl = dimensionMapDO.getLevelDOs().size() > 0;            
            // A dimension with no levels is mappable only through a unique native key; one such
            // dimension without it makes the whole cube unmappable.
            if ( (!hasLvl) && (!dimensionMapDO.isNativeKeyUnique()) )
            {
                return false; 
            }
            else if(!cubeMapDO.isPartialMappingsSupported())
            {
                if(!dimensionMapDO.isMapped())
                    return false;
            }
        }
        return true;
    }
    
    public boolean isNonColumnMapped(UModelMapDO domap)
    {
        // Delegates the decision entirely to the cube map.
        return ((UCubeMapDO)domap).isNonColumnMapped();
    }
    
    public String getUnmappableErrorMessage(UModelMapDO modelDO)
    {
        // The message is resolved with the map's name as its argument.
        return ResourceUtils.getString("CUBE.UNMAPPABLE11.ERROR.MSG", modelDO.getName());
    }
    
    /**
     * check to see if mapping is valid
     * in this case, make sure that each level of a dimension is using the
     * same table/column, unless the dimension key is unique
     * 
     * return a String indicating the problem if any, or null if none
     */
    public String verifyMappings()
    {
        // Works on the panel's current model rather than a parameter, so the model must be set
        // before this is called.
        UCubeMapDO cubeMapDO = (UCubeMapDO)getModelDO();
        List dimensions = cubeMapDO.getDimensionDOs();
        for (Iterator it = dimensions.iterator(); it.hasNext();)
        {
            UDimensionMapDO dim = (UDimensionMapDO)it.next();
                
            // Per dimension, one record per distinct source table, holding the first level and
            // column seen from that table.
            ArrayList ltcs = new ArrayList();
                
            List levels = dim.getLevelDOs();
            for (Iterator it2 = levels.iterator(); it2.hasNext();)
            {
                ULevelMapDO lvl = (ULevelMapDO)it2.next();
                    
                Set cols = lvl.getColumns();
                for (Iterator it3 = cols.iterator(); it3.hasNext();)
                {   
                    UModelMapDO col = (UModelMapDO)it3.next();   

                    String colname = col.getColumn();
                    String qtabname = col.getSourceTableName();
                        
                    // Maps with a null or empty column are ignored and never recorded.
                    if (colname != null && colname.length() > 0)
                    {
                        // check pairs of (level,table,column) - tables can differ, 
                        // columns cant as long as the levels dont
                        if (!ltcs.isEmpty())
                        {
                            // For non-unique keys, a column from a level not yet recorded is an
                            // error; e.g. YEAR on T.YR is recorded, then MONTH on T.MON is not
                            // found, so only one level may be mapped.
                            if (!dim.isNativeKeyUnique())
                            {	    
                                boolean found = false;
                                
                                for (Iterator ltcIter = ltcs.iterator(); ltcIter.hasNext();)
                                {
                                    levelTableColumn ltc = (levelTableColumn)ltcIter.next();
                                    if(ltc.level.equals(lvl.getName()) )
                                    {   
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found)
                                {
                                    //multiple levels have been mapped
                                    StringBuilder msg = new StringBuilder();
                                    msg.append(ResourceUtils.getString("MODELER.CUBE.MAPPING.MULTIPLE.LEVEL.MAP.EROR",dim.getName()));
                                    return msg.toString();
                                }
                            }
                                    
                            // Checks whether the first record for the same table names the same
                            // column; the loop stops at that record.
                            boolean foundTable = false;
                            boolean foundCol = false;
                            for (Iterator ltcIter = ltcs.iterator(); ltcIter.hasNext();)
                            {
                                levelTableColumn ltc = (levelTableColumn)ltcIter.next();
                                if (!ltc.table.equals(qtabname)) 
                                {
                                    continue;
                                }   
                    
                                foundTable = true;
                                        
                                if (ltc.column.equals(colname))
                                {
                                    foundCol = true;
                                }
                                break;
                            }
                            // Same table but a different column is rejected, e.g. with a unique
                            // key, YEAR on T.YR then MONTH on T.MON fails here; a second table for
                            // the same level is allowed.
                            if (foundTable && !foundCol)
                            {
                                //multiple columns for a given level have been mapped,
                                //which is not allowed
                                StringBuilder msg = new StringBuilder();
                                msg.append(ResourceUtils.getString("MODELER.CUBE.MAPPING.MULTIPLE.LEVEL.SAME.COL.ERROR",dim.getName()));
                                return msg.toString();
                            }
                        }
                        boolean foundTable = false;
                        for (Iterator ltcIter = ltcs.iterator(); ltcIter.hasNext();)
                        {
                            levelTableColumn ltc = (levelTableColumn)ltcIter.next();
                            if (ltc.table.equals(qtabname))
                            {
                                foundTable = true;
                                break;
                            }
                        }
                        // Only the first column seen per table is recorded, so later comparisons
                        // against that table all use it.
                        if (!foundTable)
                        {
                            levelTableColumn ltc = new levelTableColumn();
                                
                            ltc.level = lvl.getName();
                            ltc.table = qtabname;
                            ltc.column = colname;
                                
                            ltcs.add(ltc);
                        }
                    }
                }       
            }
        }
        return null;
    }
    
    /**
     * verify that the column does not identify a different table for this level
     */
    private String verifyIsSingleTable(String mapStr, ArrayList mapTables)
    {
        // When all mappings are allowed there is no single-table restriction.
        if (allowAllMappings())
            return null;
        
        String err = null;
        if ( (mapStr != null) && (mapStr.length() > 0) )
        {
            String tabname = UModelMapDO.extractQualifiedTableName(mapStr);
            // The caller's list is filled with the first table seen; each later string must name
            // the same qualified table or the error text is returned.
            if(mapTables.size() == 0)
                mapTables.add(tabname);
            if (!mapTables.get(0).equals(tabname))
            {
                err = ResourceUtils.getString("MODELER.CUBE.MAPPING.MULTIPLE.TABLE.ERROR");
            }
        }
        return err;
    }    
    
    /**
     * Record of one level, table and column as collected in verifyMappings; compared by field
     * values, not identity.
     */
    private class levelTableColumn 
    {
        String level;
        String table;
        String column;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        // All other commands go to the base class.
        if (actionEvent.getActionCommand().startsWith(ACTION_SHOW_SQL))
        {
            UCubeMapDO mapDO = (UCubeMapDO)getModelDO();
            // A default result is created so the finally block can still read a build ID when
            // getSQL throws.
            BuildResult buildResult = new BuildResult();
            String stmtColName = ResourceUtils.getString("MODELER.MAPPING.SHOWSQL.STATEMENT_NUM.COLUMN_NAME");
            try
            {
                buildResult = mapDO.getSQL();
            } catch (Exception e){
                Logger.logError("UCubeMappingPanel.actionPerformed", e);
                MiscUtils.showError(e.getLocalizedMessage(), e);
            } finally{
                // A query runs only when the build returned a positive ID; otherwise the click
                // ends after the error report.
                int lastrun = buildResult.getBuildID();
                if (lastrun > 0) {
                    // Reads this build's SQL and FAILED log rows, numbered by rownum and ordered
                    // by sub-object; SQL rows up to 4000 characters have their /SQL XML text
                    // extracted and trimmed of newlines, trailing '>' and '/', and other rows show
                    // raw output.
                    String stmtSql = "select rownum \"" + stmtColName +"\", " +
                        "case when (status = 'SQL') and (dbms_lob.getlength(sqloutput.output)<=4000) then " +
                        "to_clob(trim(trailing '/' from trim(trailing '>' from TRIM(BOTH CHR(10) from EXTRACTVALUE(sqloutput.xml_instance,'/SQL'))))) " +
                        "else sqloutput.output end as \"" +
                        ResourceUtils.getString("AGGDEPLOY_WIZARD.PAGE.SHOW_SCRIPT.SQL_GENERATED") +"\" "+
                        "from (SELECT build_object, " +
                        "build_sub_object, status, output, " +
                        "xmlparse(content output wellformed) as xml_instance " +
                        "from cube_build_log " +
                        "where status in ('SQL','FAILED') " +
                        "and build_id =" +
                        Integer.toString(lastrun) +
                        " order by build_sub_object) sqloutput";
                    OracleResultSet ors = null;
                    SQLParam result = null;
                    // Rows are only counted to choose between the dialog and the no-SQL message;
                    // the dialog is handed the statement text and the connection.
                    int rowCount = 0;
                    try
                    {
                        result = SQLWrapper.execute(getConnection(), stmtSql);
                        ors = result.getResultSet();
                        while (ors.next()){
                            rowCount++;
                        }
                    } catch (SQLException sqlE)
                    {
                        Logger.logError("UCubeMappingPanel.actionPerformed", sqlE);
                        MiscUtils.showError(sqlE.getLocalizedMessage(), sqlE);
                    } finally
                    {
                        // The result set is closed even when iteration fails; rowCount then keeps
                        // whatever was counted before the failure.
                        if (result != null)
                            result.closeResultSet();
                    }
                    if (rowCount <= 0){
                        MiscUtils.showMessage(
                        ResourceUtils.getString("MODELER.MAPPING.SHOWSQL.NO.SQL.GENERATED.MSG"),
                        ResourceUtils.getString("AGGDEPLOY_WIZARD.PAGE.SHOW_SCRIPT.SQL_GENERATED"),
                        AwmFrame.getInstance());
                    }else
                    {
                        String [] args = {Integer.toString(lastrun)};
                        QueryDialog dlg = new QueryDialog(getConnection(),
                            AwmFrame.getInstance(), 
                            stmtSql,
                            ResourceUtils.getString("MODELER.MAPPING.SHOWSQL.SQL.GENERATED.DLG.TITLE", mapDO.getName()),
                            "awmmod_cs_dlg_sql_for_loading");
                        // Tall rows and auto-resized columns leave room for multi-line SQL text.
                        dlg.setRowHeight(200);
                        dlg.setAutoResizeColumns(true);
                        dlg.setShowQueryRunStats(false);
                        dlg.show();
                    }
                    try {
                        // The build log entry is deleted whether or not rows were found; a failure
                        // is logged and shown to the user.
                        mapDO.getWorkspaceDO().getBuildLog().deleteBuildLogEntry(buildResult.getBuildID());
                    } catch (SQLException sqle) {
                        Logger.logError("UCubeMappingPanel.actionPerformed", sqle);
                        MiscUtils.showError(sqle.getLocalizedMessage(), sqle);
                    }                 
                }
            }
        }
        else
            super.actionPerformed(actionEvent);

    }
    
    protected void showTableView()
    {
        // The flag is set before showJoins() so the join ports are attached before the base class
        // switches views.
        showJoins = true;
        showJoins();
        super.showTableView();
    }
    
    protected void showGraphicalView()
    {
        // Join ports are detached before the graphical view is shown.
        showJoins = false;
        showJoins();
        super.showGraphicalView();
    }
    
    /**
     * Also clears the join ports, which the graphical view detaches from the rows.
     */
    public void deleteAllMappings(UModelMapDO mapping)
    {
        // Base mappings are deleted first; join maps are cleared only if getMaps has built them.
        super.deleteAllMappings(mapping);
        if (joinPortMap != null)
            for (UModelPort joinPort : joinPortMap.values())
                joinPort.getDataObject().clearColumns();
    }

    /***************************************************************************
    * Adds/Removes join nodes depending on the view currently displayed
    ***************************************************************************/
    public void showJoins()
    {
        // Nothing to do before getMaps has filled the map.
        if(joinPortMap == null)
            return;
        
        Set nodes = joinPortMap.keySet();
        Iterator iter = nodes.iterator();
        while(iter.hasNext())
        {
            UModelNode node = (UModelNode)iter.next();
            UModelPort joinPort = joinPortMap.get(node);
            if (showJoins)
            {
                boolean found = false;
                // Linear search over the node's ports so that showing the table view repeatedly
                // never adds the same join port twice.
                for (int i = 0; i < node.getPortCount(); i++)
                {
                    if (node.getPort(i).equals(joinPort))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    node.addPort(joinPort);
            }
            else
                node.removePort(joinPort);
        }
        
    }

    /**
     * @see oracle.olap.awm.dataobject.dialog.olapi.mapping.UAbstractMappingPanel#reset()
     */
    public void reset()
    {
        ((UCubeMapDO)(getViewer().getDataObject())).reset();
    }

    /**
     * @see oracle.olap.awm.dataobject.dialog.olapi.mapping.UAbstractMappingPanel#initialiseFieldsAfterUpdate()
     */
    public boolean initialiseFieldsAfterUpdate()
    {
        // Always true for cube panels.
        return true;
    }

    /**
     * @see oracle.olap.awm.dataobject.dialog.olapi.mapping.UAbstractMappingPanel#isMultiTableMapAllowed()
     */
    public boolean isMultiTableMapAllowed()
    {
        // Cube mappings always accept columns from several tables.
        return true;
    }
 }
