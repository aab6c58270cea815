/*
 * Builds and edits the mapping of an OLAP dimension to relational columns as a tree of nodes and
 * ports shown on a mapping canvas. initialiseFieldsFast resets the data object to the star layout,
 * and updateMappings rebuilds the logical tree from the data object. Star and snowflake layouts
 * use a hierarchy-level tree, and the degenerate layout uses per-hierarchy attribute nodes; the
 * toolbar combo switches the layout and triggers the rebuild. autoMapToColumns fills empty member
 * and attribute maps from one table's column names, and populateDataObject derives star-schema
 * parent maps from member maps; validateFields and verifyMappings check the result. The Show SQL
 * button asks the data object for generated load SQL, reads it back from the cube build log and
 * displays it.
 */
package oracle.olap.awm.dataobject.dialog.olapi.dimensionmap;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import oracle.bali.ewt.button.PushButton;
import oracle.bali.share.nls.StringUtils;
import oracle.jdbc.OracleResultSet;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.ValidationError;
import oracle.olap.awm.dataobject.dialog.modelview.Mapping.AutoMap;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.mapping.UAbstractMappingPanel;
import oracle.olap.awm.dataobject.dialog.olapi.mapping.UModelNode;
import oracle.olap.awm.dataobject.dialog.olapi.mapping.UModelPort;
import oracle.olap.awm.dataobject.olapi.UAttributeDO;
import oracle.olap.awm.dataobject.olapi.UAttributeMapDO;
import oracle.olap.awm.dataobject.olapi.UAttributeProjectionMapDO;
import oracle.olap.awm.dataobject.olapi.UDimensionMapDO;
import oracle.olap.awm.dataobject.olapi.UHierarchyLevelMapDO;
import oracle.olap.awm.dataobject.olapi.UHierarchyMapDO;
import oracle.olap.awm.dataobject.olapi.ULanguageMapDO;
import oracle.olap.awm.dataobject.olapi.ULevelMapDO;
import oracle.olap.awm.dataobject.olapi.UModelMapDO;
import oracle.olap.awm.querydialog.QueryDialog;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.Lookup;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.jdbc.SQLParam;
import oracle.olap.awm.util.jdbc.SQLWrapper;
import oracle.olapi.data.source.BuildResult;
import oracle.olapi.metadata.mdm.MdmTimeDimension;

/**
 * GUI interface to create and edit dimension logical map and the corresponding
 * physical map.
 */
public class UDimMappingPanel extends UAbstractMappingPanel {
    /**
     * Layout selector. Its index is the stored mapping type minus one: index 0 is star and index 1
     * is snowflake. It is created in setUpToolBar.
     */
    private JComboBox m_mappingComboBox;

    /**
     * Label for the layout combo; setToolbarEnabled enables and disables it together with the
     * combo.
     */
    private JLabel m_dataTypeLabel;

    /**
     * Combo index that the listener last accepted. A refused switch to star puts the combo back to
     * this index, and getMaps keeps it in step when it moves the combo itself.
     */
    private int m_lastMappingType = 0;

    /**
     * The layout constants are combo indexes, while the data object stores index + 1. Star is
     * therefore mapping type 1, snowflake 2 and degenerate 3, which is why every comparison below
     * adds 1.
     */
    private static final int STAR_SCHEMA_MAP = 0;

    private static final int SNOW_FLAKE_SCHEMA_MAP = 1;

    private static final int DEGENERATIVE_SCHEMA_MAP = 2;

    /**
     * Action command of the Show SQL button; actionPerformed matches it with startsWith, and any
     * other command goes to the superclass.
     */
    private static final String ACTION_SHOW_SQL = "action_showsql";

    /**
     * Show SQL button on the inherited button bar; initialiseFieldsFast decides whether it is
     * visible and enabled.
     */
    private PushButton showSQLButton = null;

    /**
     * The button's events carry ACTION_SHOW_SQL as their command and are handled in
     * actionPerformed.
     */
    public UDimMappingPanel(UModelPropertyViewer aModelPropertyViewer) {
        super(aModelPropertyViewer);
        showSQLButton = this.getButtonBar().addCustomButton(
                ResourceUtils
                        .getString("OBJECT.SECURITY.DIALOG.SHOW_SQL.BUTTON"),
                ACTION_SHOW_SQL);
        jbInit();
    }

    /*
     * Returns a validation error if materialized views are on and something is
     * unmapped, or if a hierarchy is only partly mapped and partial mappings
     * are not supported.
     */
    public ValidationError validateFields(DataObject dataObject) {
        String errorKey = null;
        Component errorField = null;
        // The inherited checks take precedence; the dimension-specific rules run only when they
        // pass.
        ValidationError validationError = super.validateFields(dataObject);
        if (validationError != null)
            return validationError;
        UDimensionMapDO udimMapDO = (UDimensionMapDO) dataObject;
        // With materialized views on, any non-empty result of getUnmapped(true, true) selects the
        // materialized view error key.
        if (udimMapDO.isMVOn()
                && udimMapDO.getUnmapped(true, true).size() > 0) {
            errorKey = "PROPERTY_VIEWER.DIM.MAP.HIERARCHY.MV";
        }
        // For each hierarchy, the loop tracks whether at least one level is mapped and at least
        // one is not. Example: YEAR is mapped and QUARTER has an empty column, so both flags are
        // true. Without partial-mapping support the hierarchy error key is chosen, and it replaces
        // the materialized view key when both apply.
        Iterator iter = udimMapDO.getHierarchyDOs().iterator();
        while (iter.hasNext()) {
            UHierarchyMapDO uhierMapDO = (UHierarchyMapDO) iter.next();
            boolean mapped = false;
            boolean unmapped = false;
            Iterator it = uhierMapDO.getHierarchyLevelDOs().iterator();
            while (it.hasNext()) {
                UHierarchyLevelMapDO uhierLevelDO = (UHierarchyLevelMapDO) it
                        .next();
                // A level counts as unmapped when it has no member map, or when its first member
                // map has a null or empty column. Only the first map of each level is examined.
                List mapColumns = uhierLevelDO.getDimensionMaps();
                if (mapColumns.size() == 0) {
                    unmapped = true;
                }
                if (mapColumns.size() != 0) {
                    String column = ((UModelMapDO) mapColumns.get(0)).getColumn();
                    if (column == null || column.length() == 0) {
                        unmapped = true;
                    } else {
                        mapped = true;
                    }
                }
            }
            // The first offending hierarchy ends the scan, so at most one hierarchy key is
            // reported.
            if (!udimMapDO.isPartialMappingsSupported() && mapped && unmapped) {
                errorKey = "PROPERTY_VIEWER.DIM.MAP.FULL.HIERARCHY";
                break;
            }
        }

        // errorField stays null here, so the returned error names no field to focus.
        if (errorKey != null) {
            return new ValidationError(errorKey, null, this, errorField, null);
        }
        return null;
    }

    /**
     * Need to do nothing
     */
    public void enableFields() {
    }

    public void registerFieldListeners() {
        // Intentionally registers no listeners.
    }

    public void initialiseFieldsFast(DataObject dataObject) {
        // Set mapping type, This needs to be done before
        // super.initialiseFieldsFast as the mapping panel depends on it
        UDimensionMapDO udimMapDO = (UDimensionMapDO) dataObject;
        // Every edit starts in the star schema layout.
        udimMapDO.setMappingType(STAR_SCHEMA_MAP + 1);
        super.initialiseFieldsFast(dataObject);
        // Show SQL is visible only when the data object supports build detail. It is enabled only
        // if getUnmapped() was empty at initialisation, so SQL cannot be requested from a partly
        // mapped dimension shown this way.
        if (udimMapDO.isBuildDetailSupported()) {
            showSQLButton.setVisible(true);
            if (!udimMapDO.getUnmapped().isEmpty()) {
                showSQLButton.setEnabled(false);
            } else {
                showSQLButton.setEnabled(true);
            }
        } else {
            showSQLButton.setVisible(false);
        }
    }

    public void populateDataObject(DataObject dataObject) {
        // The superclass copies the fields first. The update-mappings flag is then set for every
        // layout, not only for star.
        super.populateDataObject(dataObject);
        UDimensionMapDO udimMapDO = (UDimensionMapDO) dataObject;
        // Update all the mappings.
        udimMapDO.setUpdateMappings(true);
        // we populate the data object from the fields only if the schema map
        // type is STAR_SCHEMA_MAP
        if (udimMapDO.getMappingType() == STAR_SCHEMA_MAP + 1) {
            // The star layout keeps no parent maps of its own, so they are derived here. Each
            // level after the first gets a clone of the previous member map, renamed to the parent
            // label. Example: for YEAR, QUARTER, MONTH, QUARTER's parent is a clone of YEAR's
            // member map and MONTH's parent is a clone of QUARTER's.
            Iterator iter = udimMapDO.getHierarchyDOs().iterator();
            while (iter.hasNext()) {
                UHierarchyMapDO uhierMapDO = (UHierarchyMapDO) iter.next();
                boolean firstLevel = true;
                Iterator it = uhierMapDO.getHierarchyLevelDOs().iterator();
                UModelMapDO udim = null;
                while (it.hasNext()) {
                    UHierarchyLevelMapDO uhierLevelDO = (UHierarchyLevelMapDO) it
                            .next();
                    // Existing parent maps are cleared first, so repeated saves do not add clones
                    // on top of earlier ones. The first level of each hierarchy ends with no
                    // parent map.
                    List mapParentColumns = uhierLevelDO
                            .getDimensionParentMaps();
                    if (mapParentColumns != null) {
                        mapParentColumns.clear();
                    }
                    if (firstLevel == false) {
                        // clone the previous level's member map and set it as
                        // the parent map
                        UModelMapDO newUdim = null;
                        // udim holds the member map of the last earlier level that had one. A
                        // level without member maps leaves udim unchanged, so the following level
                        // clones an older map.
                        try {
                            newUdim = (UModelMapDO) udim.clone();
                            newUdim
                                    .setName(ResourceUtils
                                            .getString("MODELER.MAPPING.PARENT"));
                            uhierLevelDO.addDimensionParentMap(newUdim);
                        } catch (CloneNotSupportedException e) {
                            // A clone failure is only logged, and that level is left without a
                            // parent map.
                            Logger.logError("DimMappingPanel.populateDataObject",
                                    e);
                        }
                    }
                    firstLevel = false;

                    List mapColumns = uhierLevelDO.getDimensionMaps();
                    if (mapColumns.size() == 0) {
                        continue;
                    }
                    // Only the first member map of a level serves as the clone source for the next
                    // level.
                    udim = (UModelMapDO) mapColumns.get(0);
                    Iterator iter1 = uhierLevelDO.getAttributeProjectionDOs()
                            .iterator();
                    while (iter1.hasNext()) {
                        UAttributeProjectionMapDO uatrproj = (UAttributeProjectionMapDO) iter1
                                .next();
                        // Lookups are cleared on every attribute projection of a level that has a
                        // member map. Levels without one keep their lookups, because the continue
                        // above skips them.
                        uatrproj.clearLookup();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the tree from the data object, then makes the combo show the layout that getMapType
     * reports: type 2 selects snowflake, type 3 selects degenerate, and anything else selects
     * star. The combo is touched only when its index differs; the change is bracketed by
     * disableEvents calls, and m_lastMappingType is updated with it.
     */
    public void getMaps(UModelMapDO modelMapDO, UModelNode logicalObjectNode) {
        UDimensionMapDO udimMapDO = (UDimensionMapDO) modelMapDO;
        int schemaMap = udimMapDO.getMapType();
        updateMappings();
        // find out which entry is selected
        int index = 0;
        if (schemaMap == SNOW_FLAKE_SCHEMA_MAP + 1) {
            index = SNOW_FLAKE_SCHEMA_MAP;
        }
        if (schemaMap == DEGENERATIVE_SCHEMA_MAP + 1) {
            index = DEGENERATIVE_SCHEMA_MAP;
        }
        if (index != m_mappingComboBox.getSelectedIndex()) {
            disableEvents(false);
            m_mappingComboBox.setSelectedIndex(index);
            m_lastMappingType = index;
            disableEvents(true);
        }
    }

    public void getDegenerativeMaps(UModelMapDO modelMapDO,
            UModelNode logicalObjectNode) {
        UModelNode nextNode = null;
        UModelNode nextPort = null;

        UDimensionMapDO udimMapDO = (UDimensionMapDO) modelMapDO;
        // The degenerate layout first gets the usual dimension, level and hierarchy member/parent
        // nodes, without attributes. A Dimension Attributes group with one node per hierarchy is
        // then added.
        getHierarchyLevelMaps(modelMapDO, logicalObjectNode, false);

        nextNode = UModelNode.createUModelNode(logicalObjectNode,
                ResourceUtils.getString("MODELER.MAPPING.DIMENSION.ATTRIBUTES"));
        logicalObjectNode.addPort(nextNode);
        Iterator iter = udimMapDO.getHierarchyDOs().iterator();
        while (iter.hasNext()) {
            UHierarchyMapDO uhierMapDO = (UHierarchyMapDO) iter.next();
            nextPort = UModelNode.createUModelNode(nextNode, uhierMapDO);
            nextNode.addPort(nextPort);
            // We add attributes to each of the hierarchies
            // even though the hierarchies are degenerative
            // causing same attributes to be present for all hierarchies
            Iterator iter1 = udimMapDO.getAttributeDOs().iterator();
            while (iter1.hasNext()) {
                UAttributeMapDO uatrMapDO = (UAttributeMapDO) iter1.next();
                UModelNode attrNode = UModelNode.createUModelNode(nextNode,
                        uatrMapDO);
                nextPort.addPort(attrNode);
                // we step through all the hier levels and insert
                // the attribute maps into distinct nodes for each level,
                // so that if two hierarchies contain levels of the same name,
                // the attributes of each hierarchyLevel are mapped separately.
                Iterator it = uhierMapDO.getHierarchyLevelDOs().iterator();
                while (it.hasNext()) {
                    UHierarchyLevelMapDO uhierLevelDO = (UHierarchyLevelMapDO) it
                            .next();
                    // Do not create nodes for the levels does not have any
                    // attribute projections.
                    if (uhierLevelDO.getAttributeProjectionDOs().size() == 0) {
                        continue;
                    }
                    Iterator iterator = uhierLevelDO
                            .getAttributeProjectionDOs().iterator();
                    while (iterator.hasNext()) {
                        UAttributeProjectionMapDO uatProjDO = (UAttributeProjectionMapDO) iterator
                                .next();
                        // Projections are matched to the attribute by reference (==), not by name.
                        if (uatProjDO.getAttribute() == uatrMapDO
                                .getAttribute()) {
                            // When allowAllMappings() is false, a multilingual attribute takes the
                            // single Member/Value branch below. Otherwise each language gets its
                            // own level node, whose Member and Value labels carry the language
                            // name in parentheses.
                            if (uatProjDO.isMultiLingual() && allowAllMappings()) {
                                // we have a multilingual attribute
                                // first fill in the logical side, then the
                                // physical side
                                Iterator it1 = uatProjDO.getLanguages()
                                        .iterator();
                                while (it1.hasNext()) {
                                    ULanguageMapDO nLang = (ULanguageMapDO) it1
                                            .next();
                                    String lName = nLang.getName();
                                    UModelNode mNode = UModelNode
                                            .createUModelNode(attrNode,
                                                    uhierLevelDO);
                                    attrNode.addPort(mNode);
                                    // create a logical dimensionsource and
                                    // attribute nodes with the suitable names
                                    UModelPort port = UModelNode
                                            .createLeaf(
                                                    mNode,
                                                    nLang,
                                                    ResourceUtils
                                                            .getString("MODELER.MAPPING.MEMBER")
                                                            + " (" + lName
                                                            + ")");
                                    // The Value leaf wraps the language's lookup map, not the
                                    // language map itself. This method registers no edges, unlike
                                    // addAttributeProjections.
                                    UModelMapDO modelMap = nLang.getLookupMapDO();
                                    // Add logical dim source and attribute
                                    // ports to the corresponding logical node
                                    mNode.addPort(port);
                                    // Add the corresponding physical nodes
                                    mNode.addPort(UModelNode.createLeaf(
                                            mNode,
                                            modelMap,
                                            ResourceUtils
                                                    .getString("MODELER.MAPPING.VALUE")
                                                    + " (" + lName + ")"));
                                }
                            } else {
                                // we have non-multilingual attribute
                                UModelNode mNode = UModelNode.createUModelNode(
                                        attrNode, uhierLevelDO);
                                attrNode.addPort(mNode);
                                UModelPort port = UModelNode
                                        .createLeaf(
                                                mNode,
                                                uatProjDO,
                                                ResourceUtils
                                                        .getString("MODELER.MAPPING.MEMBER"));
                                // The Value leaf wraps the projection's lookup map, while the
                                // Member leaf wraps the projection.
                                UModelMapDO modelMap = uatProjDO
                                        .getLookupMapDO();
                                // Add logical dim source and attribute ports to
                                // corresponding logical node
                                mNode.addPort(port);
                                mNode
                                        .addPort(UModelNode.createLeaf(
                                                mNode,
                                                modelMap,
                                                ResourceUtils
                                                        .getString("MODELER.MAPPING.VALUE")));
                            }// multi else
                        }// if
                    }// while
                }// while
            }// while
        }// while
    }

    /*
     * Returns 2 if any hierarchy level has lookup-mapped attribute
     * projections, otherwise 1 if a parent column differs from the previous
     * level's member column, otherwise 0.
     */
    public int getHierarchyLevelMaps(UModelMapDO modelMapDO,
            UModelNode logicalObjectNode, boolean withAttributes) {
        UModelNode nextPort = null;
        UModelNode nextNode = null;
        UDimensionMapDO udimMapDO = (UDimensionMapDO) modelMapDO;
        boolean lookupMapped = false;
        boolean nonContiguous = false;

        // A dimension-level Member leaf is added only when the dimension has a unique native key
        // and no hierarchies or levels.
        addDimension(logicalObjectNode, udimMapDO);

        addLevels(logicalObjectNode, udimMapDO);

        // The Hierarchies group is created only when hierarchies exist. The loop below walks the
        // same list, so nextNode is set whenever the loop body runs.
        if (udimMapDO.getHierarchyDOs().size() > 0) {
            nextNode = UModelNode
                    .createUModelNode(
                            logicalObjectNode,
                            ResourceUtils
                                    .getString("MODELER.MAPPING.DIMENSION.HIERARCHIES"));
            logicalObjectNode.addPort(nextNode);
        }
        Iterator iter = udimMapDO.getHierarchyDOs().iterator();
        while (iter.hasNext()) {
            UHierarchyMapDO uhierMapDO = (UHierarchyMapDO) iter.next();
            nextPort = UModelNode.createUModelNode(nextNode, uhierMapDO);
            nextNode.addPort(nextPort);
            // A mappable hierarchy is mapped as a whole: one Member leaf, one Parent leaf and its
            // attribute projections sit directly on the hierarchy node. Otherwise each level gets
            // its own node.
            if (uhierMapDO.isMappable()) {
                addMemberMap(nextPort, uhierMapDO);
                addParentMap(nextPort, uhierMapDO);
                addAttributeProjections(uhierMapDO, nextPort);
            } else {
                boolean firstTime = true;
                List prevDimMapsList = null;
                Iterator it = uhierMapDO.getHierarchyLevelDOs().iterator();
                while (it.hasNext()) {
                    UHierarchyLevelMapDO uhierLevelDO = (UHierarchyLevelMapDO) it
                            .next();
                    UModelNode lNode = UModelNode.createUModelNode(nextPort,
                            uhierLevelDO);
                    nextPort.addPort(lNode);
                    List parentMapColumns = uhierLevelDO
                            .getDimensionParentMaps();
                    // Contiguity check. The parent column of this level is compared, ignoring
                    // case, with the member column of the previous level. Example: previous member
                    // S.T.YEAR_ID and parent s.t.year_id match. A parent of S.P.YEAR_ID differs,
                    // so the result becomes at least 1. Only first entries are compared, and null
                    // columns skip the test.
                    if (prevDimMapsList != null && parentMapColumns != null
                            && prevDimMapsList.size() > 0
                            && parentMapColumns.size() > 0) {
                        UModelMapDO prevUdim = (UModelMapDO) prevDimMapsList
                                .get(0);
                        UModelMapDO udim = (UModelMapDO) parentMapColumns
                                .get(0);
                        if (nonContiguous == false
                                && prevUdim.getColumn() != null
                                && udim.getColumn() != null
                                && !prevUdim.getColumn().toUpperCase().equals(
                                        udim.getColumn().toUpperCase())) {
                            nonContiguous = true;
                        }
                    }
                    // The previous level's member maps are remembered before this level's Member
                    // leaf is added; the next iteration compares its parent column against them.
                    prevDimMapsList = uhierLevelDO.getDimensionMaps();
                    addMemberMap(lNode, uhierLevelDO);

                    // For snowflake and degenerate types, every level except the first gets a
                    // Parent leaf.
                    if (udimMapDO.getMappingType() != STAR_SCHEMA_MAP + 1) {
                        // we do not create parent maps for a star schema
                        // mapping
                        if (firstTime == false) {
                            addParentMap(lNode, uhierLevelDO);
                        }
                        firstTime = false;
                    }// if

                    // The degenerate layout passes false here and builds its attribute nodes
                    // separately.
                    if (withAttributes) {
                        addAttributeProjections(uhierLevelDO, lNode);
                    }
                    // One lookup-mapped level is enough for result 2, which outranks the
                    // non-contiguous result 1.
                    if (uhierLevelDO.isAttributeProjectionsLookupMapped())
                        lookupMapped = true;
                }// while
            }// else
        }// while
        if (lookupMapped) {
            return 2;
        }
        if (nonContiguous) {
            return 1;
        }
        return 0;
    }// getHierarchyLevelMaps

    /**
     * Fills empty member and attribute maps from the column names of one table and returns true if
     * it set at least one column. Matched names are upper-cased and qualified as
     * schema.table.COLUMN. An empty-string column is first cleared to null so it counts as
     * unmapped; a column that already has a value is never overwritten.
     */
    public boolean autoMapToColumns(UModelMapDO modelMapDO, String schemaName,
            String tableName, ArrayList tableColumns) {
        boolean mapped = false;
        UModelMapDO udim = null;
        UDimensionMapDO udimMapDO = (UDimensionMapDO) modelMapDO;

        boolean autoLevelMap = false;
        // The level pass runs only when the awm.map.level preference is set; the hierarchy pass
        // below always runs.
        if (UDimensionMapDO.getPreference("awm.map.level")) {
            autoLevelMap = true;
        }

        if (autoLevelMap) {
            // The level pass removes used columns from the passed list itself. The copy taken here
            // is put back into the local variable at the end, so the hierarchy pass starts from
            // the full column list.
            ArrayList listWithAll = (ArrayList) tableColumns.clone();
            String matches = "";
            // even for star schema, map all levels first
            Iterator iter = udimMapDO.getLevelDOs().iterator();
            while (iter.hasNext()) {
                ULevelMapDO uLevelMap = (ULevelMapDO) iter.next();
                String levelName = uLevelMap.getName();

                // map the level if it is not already mapped
                List mapColumnsList = uLevelMap.getDimensionMaps();
                // Levels with no member map are skipped entirely, including their attributes.
                if (mapColumnsList.size() == 0) {
                    continue;
                }
                udim = (UModelMapDO) mapColumnsList.get(0);
                if (udim.getColumn() != null && udim.getColumn().length() == 0) {
                    udim.clearColumns();
                }
                if (udim.getColumn() == null) {
                    ArrayList matchedList = new ArrayList();

                    // Key search: first names built from the level name with suffix _ID, then from
                    // level_dimension with suffix _ID. The first candidate wins. Example: level
                    // CITY in dimension GEO tries CITY with _ID, then CITY_GEO with _ID.
                    matchedList = (AutoMap.findMatchingInListWithSuffix(
                            levelName, "_ID", tableColumns));

                    if (matchedList.size() == 0) {
                        matchedList = (AutoMap
                                .findMatchingInListWithSuffix(levelName + "_"
                                        + udimMapDO.getName(), "_ID",
                                        tableColumns));
                    }
                    if (matchedList.size() > 0) {
                        matches = ((String) matchedList.get(0));
                        matches = matches.toUpperCase();
                        String name = schemaName + "." + tableName + "."
                                + matches;
                        udim.setColumn(name);
                        mapped = true;
                        // The matched key is removed, so later levels cannot take it. matches
                        // keeps the key for the description handling below.
                        tableColumns.remove(matches);
                    }
                }

                List attrProjList = uLevelMap.getAttributeProjectionDOs();
                if (attrProjList.size() == 0) {
                    attrProjList = uLevelMap.getAttributeProjectionDOs();
                }
                Iterator iterator = attrProjList.iterator();
                int descrip = 0;
                String matches2 = "";
                while (iterator.hasNext()) {
                    UAttributeProjectionMapDO uatProjDO = (UAttributeProjectionMapDO) iterator
                            .next();
                    // Attributes in this pass are matched on LEVEL.ATTRIBUTE, for example
                    // CITY.LONG_DESCRIPTION.
                    String attrName = uLevelMap.getName() + "."
                            + uatProjDO.getAttributeName();
                    UModelMapDO modelMap = uatProjDO;
                    // For a multilingual attribute, only the first language map is filled; the
                    // other languages stay as they are.
                    if (uatProjDO.isMultiLingual()) {
                        modelMapDO.getWorkspaceDO().getAllLanguagesLookup();
                        if (uatProjDO.getLanguages().size() > 0) {
                            // map the first language of a multilingual
                            // attribute
                            modelMap = (UModelMapDO) uatProjDO.getLanguages().get(0);
                        }
                    }
                    if (modelMap.getColumn() != null
                            && modelMap.getColumn().length() == 0) {
                        modelMap.clearColumns();
                    }
                    if (modelMap.getColumn() == null) {
                        ArrayList matchLst2 = new ArrayList();
                        matchLst2 = (AutoMap.findMatchingInList(attrName,
                                tableColumns));
                        if (matchLst2.size() > 0) {
                            matches2 = ((String) matchLst2.get(0));
                            matches2 = matches2.toUpperCase();
                            String name2 = schemaName + "." + tableName + "."
                                    + matches2;
                            modelMap.setColumn(name2);
                            mapped = true;

                            // Description columns may be shared. The first description match stays
                            // in the list and replaces matches. The second removes its own column
                            // and, if different, the first one. Any other attribute removes its
                            // column at once. Example: LONG and SHORT description both matching
                            // CITY_NAME remove CITY_NAME once, after the second.
                            if (UAttributeDO.IsDescriptionType(uatProjDO
                                    .getAttribute())) {
                                descrip++;
                                if (descrip == 2) {
                                    tableColumns.remove(matches2);
                                    if (!matches.equals(matches2)) {
                                        tableColumns.remove(matches);
                                    }
                                } else {
                                    matches = matches2;
                                }
                            } else {
                                tableColumns.remove(matches2);
                            }
                       }
                    }
                }
            }
            tableColumns = listWithAll;
        }
        // map hierarchy levels
        ArrayList listWithAll2 = (ArrayList) tableColumns.clone();
        // lastLevel is the name of the previous level that had a member map, carried across
        // hierarchies; the time-dimension fallbacks read it.
        String lastLevel = "";
        Iterator iter = udimMapDO.getHierarchyDOs().iterator();
        while (iter.hasNext()) {
            UHierarchyMapDO uhierMapDO = (UHierarchyMapDO) iter.next();
            ArrayList listWithoutAttrs = (ArrayList) listWithAll2.clone();
            Iterator it = uhierMapDO.getHierarchyLevelDOs().iterator();
            while (it.hasNext()) {
                UHierarchyLevelMapDO uhierLevelDO = (UHierarchyLevelMapDO) it
                        .next();
                String matches = "";
                String levelName = uhierLevelDO.getLevelName();
                // levelContext qualifies the level with its hierarchy; for example, hierarchy STD
                // and level MONTH give STD_MONTH.
                String levelContext = uhierLevelDO.getHierarchyLevel().getLevelHierarchy().getName() + "_" + uhierLevelDO.getLevelName();

                List mapColumnsList = uhierLevelDO.getDimensionMaps();
                if (mapColumnsList.size() == 0) {
                    continue;
                }
                udim = (UModelMapDO) mapColumnsList.get(0);
                if (udim.getColumn() != null && udim.getColumn().length() == 0) {
                    udim.clearColumns();
                }
                if (udim.getColumn() == null) {
                    ArrayList matchList = new ArrayList();
                    // Prefer an exact hierarchy-qualified key, then an exact
                    // level key, then all partial matches.
                    List hierarchyList = AutoMap.findMatchingInListWithSuffix(
                            levelContext, "_ID", listWithoutAttrs);
                    List levelList = AutoMap
                            .findMatchingInListWithSuffix(levelName,
                                    "_ID", listWithoutAttrs);
                    List combinedList = new ArrayList();
                    // Example: when the matcher returns STD_MONTH_ID, level MONTH in hierarchy STD
                    // maps to it. Failing that, MONTH_ID is used. With neither exact name, the
                    // level's partial matches come before the hierarchy's.
                    if(hierarchyList.contains(levelContext+"_ID"))
                        combinedList.add(levelContext+"_ID");
                    else if(levelList.contains(levelName+"_ID"))
                        combinedList.add(levelName+"_ID");
                    else{
                        combinedList.addAll(levelList);
                        combinedList.addAll(hierarchyList);
                    }

                    matchList = (ArrayList) combinedList;
                    // Last resort: the level name joined with the dimension name, with suffix _ID.
                    if (matchList.size() == 0) {
                        matchList = (AutoMap.findMatchingInListWithSuffix(
                                levelName + "_" + udimMapDO.getName(),
                                "_ID", listWithoutAttrs));
                    }
                    if (matchList.size() > 0) {
                        matches = ((String) matchList.get(0));
                        // Upper-casing happens before removal. matches stays as this level's key
                        // for the description and END_DATE fallbacks below.
                        matches = matches.toUpperCase();
                        String name = schemaName + "." + tableName + "."
                                + matches;
                        udim.setColumn(name);
                        mapped = true;
                        listWithoutAttrs.remove(matches);
                    }
                }

                // When the hierarchy level has no projections, the underlying level's own
                // projections are mapped instead.
                List attrProjList = uhierLevelDO.getAttributeProjectionDOs();
                if (attrProjList.size() == 0) {
                    attrProjList = uhierLevelDO.getLevelDO()
                            .getAttributeProjectionDOs();
                }
                Iterator iterator = attrProjList.iterator();
                int descrip = 0;
                String descMatch = "";
                String matches2 = "";
                while (iterator.hasNext()) {
                    UAttributeProjectionMapDO uatProjDO = (UAttributeProjectionMapDO) iterator
                            .next();
                    // Candidate names for level MONTH in hierarchy STD with attribute END_DATE:
                    // MONTH.END_DATE, END_DATE.MONTH, STD_MONTH.END_DATE, plus the exact names
                    // MONTH_END_DATE and STD_MONTH_END_DATE.
                    String attrName = uatProjDO.getAttributeName();
                    String concat = levelName + "." + attrName;
                    String concatRev = attrName + "." + levelName;
                    String concatWithQualifer = levelContext + "." + attrName;
                    String matchFCattr = levelName + "_" + attrName;
                    String matchFQattr = levelContext + "_" + attrName;
                    UModelMapDO modelMap = uatProjDO;
                    if (uatProjDO.isMultiLingual()) {
                        modelMapDO.getWorkspaceDO().getAllLanguagesLookup();
                        if (uatProjDO.getLanguages().size() > 0) {
                            // map the first language of a multilingual
                            // attribute
                            modelMap = (UModelMapDO) uatProjDO.getLanguages().get(0);
                        }
                    }
                    if (modelMap.getColumn() != null
                            && modelMap.getColumn().length() == 0) {
                        modelMap.clearColumns();
                    }
                    if (modelMap.getColumn() == null) {
                        List matchLst2 = new ArrayList();
                        // For mapping attributes, first we will try to match
                        // with the fully qualified name.
                        // Now if that fails, we go for the local qualified
                        // name, and if that is also not
                        // present we take all partial matches.
                        List matchLstQ = AutoMap.findMatchingInList(
                                concatWithQualifer, listWithoutAttrs);
                        List local = new ArrayList();
                        local.add(concatRev);
                        local.add(concat);
                        List matchLstFC = AutoMap.findMatchingInList(local,
                                listWithoutAttrs);
                        List l = new ArrayList();
                        // An exact hierarchy-qualified column wins, then an exact level-qualified
                        // one. Otherwise a qualified match starting with the level context goes
                        // first, followed by all local matches and then all qualified matches, so
                        // that first match can appear twice.
                        if(matchLstQ.contains(matchFQattr))
                            l.add(matchFQattr);
                        else if(matchLstFC.contains(matchFCattr))
                            l.add(matchFCattr);
                        else{
                            // Prefer a qualified match that starts with the
                            // hierarchy-qualified level name.
                            if (matchLstQ.size() > 0) {
                                String s = (String) matchLstQ.get(0);
                                if (s.startsWith(levelContext)) {
                                    l.add(s);
                                }
                            }
                            l.addAll(matchLstFC);
                            l.addAll(matchLstQ);
                        }
                        

                        matchLst2 = l;
                        // Fallbacks when nothing matched. For a time dimension whose previous
                        // level name contains MONTH, TIME_SPAN gets the literal 1 and END_DATE
                        // gets this level's key column. LONG_DESCRIPTION and SHORT_DESCRIPTION get
                        // the level key column.
                        if (matchLst2.size() == 0) {
                            if (udimMapDO.getDimension() instanceof MdmTimeDimension) {
                                if ((attrName.equals("TIME_SPAN"))
                                        && (lastLevel.indexOf("MONTH") >= 0)) {
                                    l.add("1");
                                    matchLst2 = l;
                                }
                                if ((attrName.equals("END_DATE"))
                                        && (lastLevel.indexOf("MONTH") >= 0)
                                        && (matches.length() > 0)) {
                                    l.add(matches);
                                    matchLst2 = l;
                                }
                            }
                            // When long_description and short_description are
                            // not mapped, map them to the level key column
                            if ((attrName.equals("LONG_DESCRIPTION"))
                                    || (attrName.equals("SHORT_DESCRIPTION"))) {
                                l.add(matches);
                                matchLst2 = l;
                            }
                        }

                        if (matchLst2.size() > 0) {
                            // The literal 1 is stored as it is; any other non-empty candidate is
                            // qualified as schema.table.COLUMN. An empty candidate, where no level
                            // key was found, sets nothing.
                            matches2 = ((String) matchLst2.get(0)).toUpperCase();
                            String s = matches2;
                            if (s.equals("1") == false && s.length() > 0)
                                s = schemaName + "." + tableName + "." + s;
                            if (s != null && s.length() > 0) {
                                modelMap.setColumn(s);
                                mapped = true;
                            }

                            // Same description sharing as in the level pass, tracked in descMatch
                            // so that matches keeps the level key.
                            if (UAttributeDO.IsDescriptionType(uatProjDO
                                    .getAttribute())) {
                                descrip++;
                                if (descrip == 2) {
                                    listWithoutAttrs.remove(matches2);
                                    if (!descMatch.equals(matches2)) {
                                        listWithoutAttrs.remove(descMatch);
                                    }
                                } else {
                                    descMatch = matches2;
                                }
                            } else {
                                listWithoutAttrs.remove(matches2);
                            }
                        }
                    }
                }
                lastLevel = levelName;
            }
        }
        return mapped;
    }

    public void actionPerformed(ActionEvent evt) {
        // Show SQL: the data object generates the build SQL and returns a BuildResult, whose build
        // ID selects the rows written to cube_build_log.
        if (evt.getActionCommand().startsWith(ACTION_SHOW_SQL)) {
            BuildResult buildOutcome = new BuildResult();
            String sQueryNew = new String();
            UDimensionMapDO udimMapDO = (UDimensionMapDO) getModelDO();
            String SHOWSQL_SQLSCRIPT_SAVE_MSG_CODE = "AGGDEPLOY_WIZARD.PAGE.SHOW_SCRIPT.SQL_GENERATED";
            String COL_NAME_KEY = "MODELER.MAPPING.SHOWSQL.BUILD_SUB_OBJECT.COLUMN_NAME";
            String BUILD_SUB_OBJECT = ResourceUtils.getString(COL_NAME_KEY);
            // On a generation failure the error is logged and shown, and the method returns. The
            // finally block still runs before that return, with buildOutcome still the BuildResult
            // created above, and the log is read only if its build ID is above zero.
            try {
                buildOutcome = udimMapDO.getSQL();
            } catch (Exception ex) {
                // This happens if the mapping is such that SQL cannot be
                // generated
                Logger.logError("UDimMappingPanel.actionPerformed", ex);
                MiscUtils.showError(ex.getLocalizedMessage(), ex);
                return;
            } finally {
                int buildId = buildOutcome.getBuildID();
                if (buildId > 0) {
                    // The query selects rows with status SQL or FAILED for this build, ordered by
                    // sub-object. For SQL rows with output of at most 4000 characters, the /SQL
                    // element text is extracted from the XML. That text is stripped of newline
                    // characters (CHR(10)) at both ends, then of trailing '>' and trailing '/'.
                    // Other rows show the raw output, and the column headings are localized
                    // strings in double quotes.
                    sQueryNew = "select sqloutput.build_sub_object \""
                            + BUILD_SUB_OBJECT
                            + "\", "
                            + "case when (status = 'SQL') and (dbms_lob.getlength(sqloutput.output)<=4000) then "
                            + "to_clob(trim(trailing '/' from trim(trailing '>' from TRIM(BOTH CHR(10) from EXTRACTVALUE(sqloutput.xml_instance,'/SQL'))))) "
                            + "else sqloutput.output end as \""
                            + ResourceUtils
                                    .getString(SHOWSQL_SQLSCRIPT_SAVE_MSG_CODE)
                            + "\" from (SELECT build_object, "
                            + "build_sub_object, status, output, "
                            + "xmlparse(content output wellformed) as xml_instance "
                            + "from cube_build_log where status in ('SQL','FAILED') and build_id = "
                            + Integer.toString(buildId)
                            + " order by build_sub_object) sqloutput";
                    // The rows are counted first to choose between the result dialog and a no-SQL
                    // message. The dialog is given the same query text.
                    int rowCount = 0;
                    SQLParam result = null;
                    try {
                        result = SQLWrapper.execute(getConnection(), sQueryNew);
                        OracleResultSet rSet = result.getResultSet();
                        while (rSet.next()) {
                            rowCount++;
                        }
                    } catch (SQLException e) {
                        Logger.logError("UDimMappingPanel.actionPerformed", e);
                        MiscUtils.showError(e.getLocalizedMessage(), e);
                    } finally {
                        // The result set is closed on both paths. After a query error, the flow
                        // continues with whatever count was reached.
                        if (result != null)
                            result.closeResultSet();
                    }

                    if (rowCount > 0) {
                        QueryDialog queryDialog = new QueryDialog(
                                getConnection(),
                                AwmFrame.getInstance(),
                                sQueryNew,
                                ResourceUtils
                                        .getString("MODELER.MAPPING.SHOWSQL.SQL.GENERATED.DLG.TITLE",
                                                udimMapDO.getName()),
                                "awmmod_cs_dlg_sql_for_loading");
                        // Tall rows and auto-sized columns leave room for multi-line SQL text, and
                        // query run statistics are hidden.
                        queryDialog.setRowHeight(200);
                        queryDialog.setAutoResizeColumns(true);
                        queryDialog.setShowQueryRunStats(false);
                        queryDialog.show();
                    } else {
                        MiscUtils.showMessage(ResourceUtils.getString("MODELER.MAPPING.SHOWSQL.NO.SQL.GENERATED.MSG"), ResourceUtils.getString(SHOWSQL_SQLSCRIPT_SAVE_MSG_CODE), AwmFrame.getInstance());
                    }
                    // The build log entry for this build ID is deleted whether rows were shown or
                    // not; a failure is logged and reported.
                    try {
                        udimMapDO.getWorkspaceDO().getBuildLog()
                                .deleteBuildLogEntry(buildOutcome.getBuildID());
                    } catch (SQLException e) {
                        Logger.logError("UDimMappingPanel.actionPerformed", e);
                        MiscUtils.showError(e.getLocalizedMessage(), e);
                    }
                }
            }
        } else {
            super.actionPerformed(evt);
        }
    }

    protected void updateMappings() {
        // Rebuilds the logical tree from scratch. All edges are dropped and the top node's ports
        // are removed from index 0 until none remain, then the tree is rebuilt for the current
        // mapping type.
        UDimensionMapDO modelMapDO = (UDimensionMapDO) getModelDO();
        deleteAllEdges();

        while (getLogicalObjectTopNode().getPortCount() > 0) {
            getLogicalObjectTopNode().removePort(
                    getLogicalObjectTopNode().getPort(0));
        }

        // Types 1 (star) and 2 (snowflake) use the hierarchy-level tree with attributes; any other
        // value uses the degenerate tree.
        if (modelMapDO.getMappingType() == STAR_SCHEMA_MAP + 1
                || modelMapDO.getMappingType() == SNOW_FLAKE_SCHEMA_MAP + 1) {
            getHierarchyLevelMaps(getModelDO(), getLogicalObjectTopNode(), true);
        } else {
            getDegenerativeMaps(getModelDO(), getLogicalObjectTopNode());
        }
        // Links are sorted only when the dimension is column-mapped.
        if (!isNonColumnMapped(modelMapDO)) {
            sortLinks();
        }
        // The model is converted and the top node's window is packed to fit the new ports.
        this.convertToHArrayTwoDModel();
        getCanvas().getNodeWindow(getLogicalObjectTopNode()).pack();
    }

    protected void setUpToolBar(JToolBar toolBar) {
        // Adds a separator, the mapping-type label and the layout combo to the inherited toolbar.
        super.setUpToolBar(toolBar);
        toolBar.addSeparator();

        String label = ResourceUtils
                .getString("MODELER.DIMENSION.MAPPING.DATA.TYPE");
        // The label resource carries a mnemonic marker. It is stripped for display, and its index
        // and key code are set separately.
        m_dataTypeLabel = new JLabel(StringUtils.stripMnemonic(label));
        int index = StringUtils.getMnemonicIndex(label);
        m_dataTypeLabel.setDisplayedMnemonicIndex(index);
        m_dataTypeLabel.setDisplayedMnemonic(StringUtils
                .getMnemonicKeyCode(label));

        // Only star and snowflake are offered. The entry order must match the STAR_SCHEMA_MAP and
        // SNOW_FLAKE_SCHEMA_MAP indexes, because the listener compares indexes against them.
        m_mappingComboBox = new JComboBox(new String[] {
                ResourceUtils.getString("MODELER.DIMENSION.MAPPING.STAR.SCHEMA"),
                ResourceUtils
                        .getString("MODELER.DIMENSION.MAPPING.SNOW.FLAKE.SCHEMA") });

        m_mappingComboBox.setMaximumSize(new Dimension(200, 30));
        m_dataTypeLabel.setLabelFor(m_mappingComboBox);
        JPanel panelToAddDim = new JPanel();
        panelToAddDim.setLayout(new GridBagLayout());
        // Grid bag row: the label, the combo 12 pixels to its right, then an empty panel with
        // weight 1 that takes the spare width and keeps both at the left.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        panelToAddDim.add(m_dataTypeLabel, gc);
        gc.gridx++;
        gc.insets = new Insets(0, 12, 0, 0);
        panelToAddDim.add(m_mappingComboBox, gc);
        gc.gridx++;
        gc.weightx = 1.0;
        panelToAddDim.add(new JPanel(), gc);
        toolBar.add(panelToAddDim);
        toolBar.add(new JLabel(" "));

        // Selecting a layout writes index + 1 as the mapping type and rebuilds the tree. The
        // auto-map button is disabled first and re-enabled only on the star path.
        m_mappingComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                UDimensionMapDO dimModelDO = (UDimensionMapDO) getModelDO();
                disableEvents(true);
                setAutoMapButtonEnabled(false);

                if (m_mappingComboBox.getSelectedIndex() == DEGENERATIVE_SCHEMA_MAP) {
                    dimModelDO.setMappingType(DEGENERATIVE_SCHEMA_MAP + 1);
                }
                if (m_mappingComboBox.getSelectedIndex() == STAR_SCHEMA_MAP) {
                    // Star is refused unless getMapType() already reports star. In that case the
                    // combo goes back to m_lastMappingType and this call rebuilds nothing.
                    if (dimModelDO.getMapType() != STAR_SCHEMA_MAP + 1) {
                        // restore the previous selection
                        m_mappingComboBox.setSelectedIndex(m_lastMappingType);
                        disableEvents(false);
                        return;
                    }

                    setAutoMapButtonEnabled(true);
                    dimModelDO.setMappingType(STAR_SCHEMA_MAP + 1);
                }
                if (m_mappingComboBox.getSelectedIndex() == SNOW_FLAKE_SCHEMA_MAP) {
                    dimModelDO.setMappingType(SNOW_FLAKE_SCHEMA_MAP + 1);
                }
                // Remembered so that a later refused switch to star can restore this choice.
                m_lastMappingType = m_mappingComboBox.getSelectedIndex();
                updateMappings();
                disableEvents(false);
            }
        });
    }

    /**
     * Adds the Member leaf for a level, hierarchy or dimension. With no member map, a new empty
     * one named by the member label is created and attached to the data object, and no edge is
     * drawn. Otherwise the first existing map gets the leaf and is registered as an edge.
     */
    private void addMemberMap(UModelNode memberNode, UModelMapDO memberLevel) {
        List mapColumnsList = memberLevel.getDimensionMaps();
        UModelPort memberPort = null;
        // Add the corresponding udims
        if (mapColumnsList == null || mapColumnsList.size() <= 0) {
            UModelMapDO leaf = new UModelMapDO(
                    memberLevel.getWorkspaceDO(),
                    memberLevel,
                    ResourceUtils.getString("MODELER.MAPPING.MEMBER"));
            memberLevel.addDimensionMap(leaf);
            memberPort = UModelNode.createLeaf(memberNode, leaf);
        } else {
            UModelMapDO udim = (UModelMapDO) mapColumnsList.get(0);
            memberPort = UModelNode
                    .createLeaf(
                            memberNode,
                            udim,
                            ResourceUtils.getString("MODELER.MAPPING.MEMBER"));
            // Add the corresponding logical map to edgemap
            addEdge((UModelMapDO) mapColumnsList.get(0), memberPort);
        }
        memberNode.addPort(memberPort);
    }

    /**
     * Adds the Parent leaf with the same pattern. The first existing parent map gets a leaf and an
     * edge; otherwise a new empty parent map is created, attached and shown without an edge.
     */
    private void addParentMap(UModelNode parentNode, UModelMapDO parentLevel) {
        List mapColumnsList;
        UModelPort parentPort = null;
        mapColumnsList = parentLevel.getDimensionParentMaps();
        // Add the corresponding udims
        if (mapColumnsList != null && mapColumnsList.size() > 0) {
            parentPort = UModelNode.createLeaf(parentNode, (UModelMapDO) mapColumnsList.get(0), ResourceUtils.getString("MODELER.MAPPING.PARENT"));
            // Add PhysicalMap
            addEdge((UModelMapDO) mapColumnsList.get(0), parentPort);
        } else {
            UModelMapDO leaf = new UModelMapDO(parentLevel.getWorkspaceDO(), parentLevel, ResourceUtils.getString("MODELER.MAPPING.PARENT"));
            parentLevel.addDimensionParentMap(leaf);
            parentPort = UModelNode.createLeaf(parentNode, leaf);
        }
        if (parentPort != null) {
            parentNode.addPort(parentPort);
        }
    }

    private void addDimension(UModelNode logicalObjectNode,
            UDimensionMapDO udimMapDO) {
        // The dimension itself gets a Member leaf and its attribute projections only when its
        // native key is unique and it has neither hierarchies nor levels; otherwise nothing is
        // added.
        boolean nodeToBeCreated = false;
        // Add the dimension itself if it has a unique native key and no
        // hierarchies or levels.
        if (udimMapDO.isNativeKeyUnique()
                && udimMapDO.getHierarchyDOs().size() == 0
                && udimMapDO.getLevelDOs().size() == 0) {
            nodeToBeCreated = true;
        }
        if (nodeToBeCreated) {
            addMemberMap(logicalObjectNode, udimMapDO);
            addAttributeProjections(udimMapDO, logicalObjectNode);
        }
    }

    private boolean addLevels(UModelNode logicalObjectNode,
            UDimensionMapDO udimMapDO) {
        // Adds a Levels group when there are levels to show. By default only levels outside every
        // hierarchy are listed. All levels are listed when the awm.map.level preference is set or
        // isAnyLevelMapped() is true, and each listed level gets a Member leaf and its attribute
        // projections.
        List levels = udimMapDO.getLevelDOs();
        boolean hierarchyLevelMapped = false;

        List levelsNotInHierarchy = udimMapDO.getLevelDOsNotInHierarchy();
        List list = levelsNotInHierarchy; // default value when the level
                                            // preference is off

        boolean autoLevelMap = false;
        if (UDimensionMapDO.getPreference("awm.map.level")) {
            autoLevelMap = true;
        }

        if (autoLevelMap) {
            // This scan decides only the return value: true when the preference is set and some
            // level inside a hierarchy reports isMapped(). The listed set is chosen again below.
            Iterator it = levels.iterator();
            while (it.hasNext()) {
                ULevelMapDO lMap = (ULevelMapDO) it.next();
                boolean mapped = false;
                if (!levelsNotInHierarchy.contains(lMap)) {
                    if (lMap.isMapped()) {
                        mapped = true;
                    }
                }
                if (mapped) {
                    hierarchyLevelMapped = true;
                    list = levels;
                    break;
                }
            }
        }
        if (udimMapDO.isAnyLevelMapped()) {
            autoLevelMap = true;
        }
        if (autoLevelMap) {
            list = levels;
        }
        if (list.size() > 0) {
            UModelNode nextNode = UModelNode
                    .createUModelNode(
                            logicalObjectNode,
                            ResourceUtils
                                    .getString("MODELER.MAPPING.DIMENSION.LEVELS"));
            logicalObjectNode.addPort(nextNode);

            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ULevelMapDO uLevelMapDO = (ULevelMapDO) iter.next();
                UModelNode lNode = UModelNode.createUModelNode(nextNode,
                        uLevelMapDO);
                nextNode.addPort(lNode);
                addMemberMap(lNode, uLevelMapDO);
                addAttributeProjections(uLevelMapDO, lNode);

            }
        }
        return hierarchyLevelMapped;
    }

    private void addAttributeProjections(UModelMapDO nextLevel,
            UModelNode nextPort) {
        // Adds one leaf per attribute projection, labelled with the attribute name and registered
        // as an edge. A multilingual projection gets one leaf per language map instead. The
        // language name is appended in parentheses only when there is more than one language.
        List list = nextLevel.getAttributeProjectionDOs();
        UModelPort attributePort = null;

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            UAttributeProjectionMapDO uatMap = (UAttributeProjectionMapDO) iter
                    .next();
            // Get physical columns for each list
            String attr = uatMap.getAttributeName();
            if (uatMap.isMultiLingual() == false) {
                attributePort = UModelNode.createLeaf(nextPort, uatMap, attr);
                nextPort.addPort(attributePort);
                addEdge(uatMap, attributePort);
            } else {
                // we have a multilingual attribute
                Lookup allLanguagesLookup = nextLevel.getWorkspaceDO()
                        .getAllLanguagesLookup();
                Iterator it1 = uatMap.getLanguages().iterator();
                while (it1.hasNext()) {
                    UModelMapDO langMap = (UModelMapDO) it1.next();
                    String lang = langMap.getName();
                    String displayText = null;
                    if (allLanguagesLookup.getValue(lang) == null) {
                        displayText = lang;
                    }
                    displayText = attr;
                    // With a single language the leaf shows only the attribute name.
                    if (uatMap.getLanguages().size() > 1) {
                        displayText = attr + " (" + lang + ")";
                    }
                    attributePort = UModelNode.createLeaf(nextPort, langMap,
                            displayText);
                    nextPort.addPort(attributePort);
                    addEdge(langMap, attributePort);
                }
            }
        }
    }

    /*
     * Search the model for multiple columns used to map one hierarchy level.
     * This happens if the level has a multi-column key and each column key
     * component was previously mapped to columns from a different table.
     */
    public String verifyMappings() {
        UDimensionMapDO udimModelDO = (UDimensionMapDO) getModelDO();
        // get all the tables used for level key mapping.
        ArrayList usedTableList = new ArrayList();
        // get all the hierarchies.
        if (udimModelDO.getMappingType() == STAR_SCHEMA_MAP + 1) {
            Iterator iterHierarchy = udimModelDO.getHierarchyDOs().iterator();
            UModelMapDO udim;
            while (iterHierarchy.hasNext()) {
                UHierarchyMapDO hier = (UHierarchyMapDO) iterHierarchy.next();
                usedTableList = new ArrayList();
                ArrayList usedTableList2 = new ArrayList();
                Iterator iterHierLevel = hier.getHierarchyLevelDOs().iterator();
                while (iterHierLevel.hasNext()) {
                    UHierarchyLevelMapDO hierlevel = (UHierarchyLevelMapDO) iterHierLevel
                            .next();
                    // A level whose member list is null is skipped.
                    if (hierlevel.getDimensionMaps() == null) {
                        continue;
                    }
                    Iterator iterUdim = hierlevel.getDimensionMaps().iterator();
                    while (iterUdim.hasNext()) {
                        udim = (UModelMapDO) iterUdim.next();
                        usedTableList2 = new ArrayList();
                        Iterator iterPhysicalMaps = udim.getColumns()
                                .iterator();
                        while (iterPhysicalMaps.hasNext()) {
                            UModelMapDO physicalMap = (UModelMapDO) iterPhysicalMaps
                                    .next();
                            String value = physicalMap.getColumn();
                            // Null or empty columns are ignored, so an unmapped key component
                            // never counts as another table.
                            if (value != null && value.length() > 0) {
                                String tablename = UModelMapDO
                                        .extractQualifiedTableName(value);
                                // usedTableList2 is reset for every member map, so only the
                                // physical columns of one map are compared. The first column of
                                // another table returns the message.
                                if (!usedTableList2.isEmpty() && !usedTableList2.contains(tablename)) {
                                    // we are going to return an error as the
                                    // level is using columns from multiple
                                    // tables for its key.
                                    return ResourceUtils
                                            .getString("MODELER.DIMENSION.MAPPING.MULTIPLE.KEY.ERROR");
                                }
                                usedTableList2.add(tablename);
                            }
                        }
                    }
                }
            }
        }
        return null;

    }

    /**
     * Delegates to the dimension data object; updateMappings skips link sorting when this returns
     * true.
     */
    public boolean isNonColumnMapped(UModelMapDO modelMapDO) {
        return ((UDimensionMapDO) modelMapDO).isNonColumnMapped();
    }

    /**
     * Delegates to the dimension data object; the cast expects a UDimensionMapDO.
     */
    public boolean isMappable(UModelMapDO mappingDO) {
        return ((UDimensionMapDO) (mappingDO)).isMappable();
    }

    /**
     * The message text comes from a resource, with the mapping's name inserted.
     */
    public String getUnmappableErrorMessage(UModelMapDO mappingDO) {
        return ResourceUtils.getString("DIMENSION.UNMAPPABLE.ERROR.MSG",
                mappingDO.getName());
    }

    /**
     * The data type label and layout combo follow the inherited toolbar's enabled state. Both are
     * created in setUpToolBar.
     */
    public void setToolbarEnabled(boolean enabled) {
        super.setToolbarEnabled(enabled);
        m_dataTypeLabel.setEnabled(enabled);
        m_mappingComboBox.setEnabled(enabled);
    }

    /**
     * Removes every mapping through the dimension data object; the tree is not rebuilt here.
     */
    public void deleteAllMappings(UModelMapDO mapping) {
        ((UDimensionMapDO) mapping).deleteMappings();
    }
}
