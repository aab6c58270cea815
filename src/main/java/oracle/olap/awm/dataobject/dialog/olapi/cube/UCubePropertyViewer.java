/*
 * Runs the tabbed property dialog for a cube: the main constructor builds the general,
 * aggregation, partitioning, storage and materialized-view panels and registers the viewer as its
 * own change listener, so each tab switch runs stateChanged. On each switch the cube data object's
 * dimension list is first synchronised with the general panel's selection. In create mode, leaving
 * the general tab is refused until a name and at least one dimension are chosen. initialise either
 * seeds create-mode defaults or loads an existing cube into the panels and into an aggregation
 * state that getDimensionDOs later rebuilds. cancel asks the user to confirm edits that force the
 * cube to be recreated, and getUnmapped reports the cube, measures and dimensions that lack source
 * mappings.
 */
package oracle.olap.awm.dataobject.dialog.olapi.cube;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.olapi.UAggregateViewer;
import oracle.olap.awm.dataobject.dialog.olapi.UAggregationState;
import oracle.olap.awm.dataobject.dialog.olapi.UCubeState;
import oracle.olap.awm.dataobject.dialog.olapi.UGeneralPanel;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.aggregate.UAggregatePanel;
import oracle.olap.awm.dataobject.olapi.CubeChange;
import oracle.olap.awm.dataobject.olapi.UAggregateDO;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.dataobject.olapi.UHierarchyLevelDO;
import oracle.olap.awm.dataobject.olapi.UMeasureDO;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mapping.CubeDimensionalityMap;
import oracle.olapi.metadata.mapping.CubeMap;
import oracle.olapi.metadata.mapping.MeasureMap;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;
import oracle.olapi.metadata.mdm.MdmObject;

public class UCubePropertyViewer extends UModelPropertyViewer implements UAggregateViewer, UCubeState, ChangeListener {

    private UDimensionSelectObjectPanel m_dimSelectObjectPanel;
    private UAggregatePanel m_aggregatePanel;
    /**
     * Taken from the aggregate panel at the end of initialise, and null before that.
     */
    private oracle.olap.awm.dataobject.dialog.olapi.aggregate.UAggregateRulesPanel m_aggregateRulesPanel;
    /**
     * Also set only at the end of initialise; while it is null, getDimensionDOs returns the
     * selection without rebuilding m_aggState.
     */
    private oracle.olap.awm.dataobject.dialog.olapi.aggregate.UDimensionModelOperatorGridPanel m_dimensionModelOperatorGridPanel;
    private UCubePartitionPanel m_partitionPanel;
    private UPhysicalPropCubePanel m_physicalPropCubePanel;
    private UMaterializedViewPanel m_uMaterializedViewPanel;
    /**
     * Holds per-dimension operator, based-on measure, aggregation order and from-level. initialise
     * and getDimensionDOs replace it with a new instance rather than updating it in place, and it
     * is null until initialise runs.
     */
    private UAggregationState m_aggState;
    private boolean m_skipSparsity = true;
    
    /**
     * Compared with getSelectedIndex in stateChanged to choose which panel to refresh and which
     * help ID to set.
     */
    private static final int    GENERAL_PAGE        = 0;
    private static final int    AGGREGATION_PAGE    = 1;
    private static final int    PARTITION_PAGE      = 2;
    private static final int    PHYSICAL_PAGE       = 3;
    private static final int    MATERIALIZED_VIEW_PAGE   = 4;

    /**
     * All panels are built before any is added, and listener registration comes last, after every
     * tab is in place.
     */
    public UCubePropertyViewer(int modeParam)
    {
        super(modeParam, "awmmod_cs_prop_cube_gen_tab");
        m_dimSelectObjectPanel = new UDimensionSelectObjectPanel(this);
        m_aggregatePanel = new UAggregatePanel(this);
        m_partitionPanel = new UCubePartitionPanel(this);
        m_physicalPropCubePanel = new UPhysicalPropCubePanel(this);
        // The field is declared as UMaterializedViewPanel; the cube-specific subclass is the one
        // created here.
        m_uMaterializedViewPanel = new UCubeMaterializedViewPanel(this);

        addPanel(ResourceUtils.getString("MODELER.CUBE.TYPE.GENERAL_PANEL.LABEL"), m_dimSelectObjectPanel);
        AwmHelp.getInstance().setHelpID(m_dimSelectObjectPanel, "awmmod_cs_prop_cube_gen_tab");
        setHelpID("awmmod_cs_prop_cube_gen_tab");
        addLanguagePanel("awmmod_cs_prop_cube_trans_tab");
        addPanel(ResourceUtils.getString("MODELER.CALC.PANEL.AGGREGATION"), m_aggregatePanel);
        AwmHelp.getInstance().setHelpID(m_aggregatePanel, "awmmod_cs_prop_cube_aggr_tab");
        addPanel(ResourceUtils.getString("PROPERTY_VIEWER.CUBE.PARTITIONING.TAB"), m_partitionPanel);
        AwmHelp.getInstance().setHelpID(m_partitionPanel, "awmmod_cs_prop_cube_partition_tab");
        addPanel(ResourceUtils.getString("PROPERTY_VIEWER.CUBE.ADVANCED.STORAGE.TAB"), m_physicalPropCubePanel);
        AwmHelp.getInstance().setHelpID(m_physicalPropCubePanel, "awmmod_cs_prop_cube_storage_tab");
        addPanel(ResourceUtils.getString("PROPERTY_VIEWER.CUBE.MATERIALIZED_VIEWS.TAB"), m_uMaterializedViewPanel);
        AwmHelp.getInstance().setHelpID(m_uMaterializedViewPanel, "awmmod_cs_prop_cube_matview_tab");
        addChangeListener(this);
    }

    /**
     * Unlike the other constructor, this one creates no panels and registers no change listener,
     * so every panel field stays null on an instance built this way.
     */
    public UCubePropertyViewer(int modeParam, String helpId) {
        super(modeParam, helpId);
    }

    public void stateChanged(ChangeEvent e)
    {
    	int page = getSelectedIndex();

        UCubeDO    cubeDO = (UCubeDO) getDataObject();
        // Syncing first means that the panel refreshes below see the dimensions just chosen on the
        // general tab.
        updateCubeDODimensionList();

        // verify if dimension is selected
        if(isCreate() && (page != GENERAL_PAGE)  &&  !(m_dimSelectObjectPanel.getCubeName() != null
        		&& m_dimSelectObjectPanel.getCubeName().length() != 0
        		&& m_dimSelectObjectPanel.getDimensions().size() != 0)) {
        	MiscUtils.showErrorMessage(ResourceUtils.getString("MODELER.OLAPI.CUBE.PROPERTY.VIEWER.SELECT_ONE_DIMENSION.MSG"),
        	   ResourceUtils.getString("MODELER.OLAPI.CUBE.PROPERTY.VIEWER.SELECT_ONE_DIMENSION.TITLE"),
        	   AwmFrame.getInstance());
           // Selecting the general tab again sends the user back there. page is reset as well, so
           // the general-tab branch below runs instead of the branch for the tab that was clicked.
           // For example, clicking the partitioning tab of a new cube that has a name but no
           // dimensions shows the error and lands on the general tab.
           this.getTab().setSelectedIndex(GENERAL_PAGE);
           page = GENERAL_PAGE;
        }

        if( page == GENERAL_PAGE) {
            setHelpID("awmmod_cs_prop_cube_gen_tab");
            // The default-measure list is refilled only for cubes that support a default measure.
            if(cubeDO.isDefaultMeasureSupported()) {
                m_dimSelectObjectPanel.fillAllDefaultMeasures(cubeDO);
            }
        }

    	if(page == AGGREGATION_PAGE) {
            setHelpID("awmmod_cs_prop_cube_aggr_tab");
            // getDimensionDOs also rebuilds m_aggState from the current UI operators once the
            // operator grid exists.
            m_aggregatePanel.stateChanged(getDimensionDOs());
        }

    	if(page == PARTITION_PAGE) {
            setHelpID("awmmod_cs_prop_cube_partition_tab");
            // The partition panel reads the cube's dimension list, which updateCubeDODimensionList
            // has just synchronised.
            m_partitionPanel.updateDimList(cubeDO);
    	}

    	if(page == PHYSICAL_PAGE) {
            m_physicalPropCubePanel.stateChanged(getDimensionDOs());
            setHelpID("awmmod_cs_prop_cube_storage_tab");
        }

    	if(page == MATERIALIZED_VIEW_PAGE) {
            m_uMaterializedViewPanel.mvTabSelectedCompatibilityTest(cubeDO);
            setHelpID("awmmod_cs_prop_cube_matview_tab");
        }
    }

    /**
     * Must run before the aggregation-state getters are used, because m_aggState is null until
     * this point.
     */
    public void initialise(DataObject dobject)
    {
        UCubeDO cubedo = (UCubeDO)dobject;
        // Each call starts from an empty aggregation state, so state left over from an earlier
        // call is discarded.
        m_aggState = new UAggregationState();
        if(isCreate())
        {
           // Create-mode defaults: a sparse cube with cost-based aggregation that precomputes 35
           // percent, and compressed storage.
           cubedo.setSparse(true);
           UAggregateDO aggdo = cubedo.getAggregateDO();
           aggdo.setAggregationType(UAggregateDO.AggregationType.COST_BASED_AGG);
           aggdo.setPrecomputePercent(35);
           m_physicalPropCubePanel.setCompressed(true);
        }
        if(isEdit())
        {
        	// The cube object is initialised before any panel reads from it.
        	cubedo.init();
           m_dimSelectObjectPanel.initTableWithDimObjects((UCubeDO)dobject);
           // Seeds the state from each dimension's stored operator, whereas getDimensionDOs later
           // uses the UI operator.
           for(UDimensionPreSummarizationDO preSumDO : cubedo.getDimensionDOs())
              m_aggState.setOperator(preSumDO, preSumDO.getOperator(),
                preSumDO.getBasedOnMeasureId(),
                preSumDO.getAggregationOrder(), preSumDO.getAggFromLevel());
           m_physicalPropCubePanel.initialisePanel(dobject);
           m_partitionPanel.initialisePanel(dobject);
           m_aggregatePanel.initialisePanel(dobject);
        }
        super.initialise(dobject);
        // The materialized-view panel is initialised in both modes, and only after the superclass
        // initialise.
        m_uMaterializedViewPanel.initialisePanel(dobject);
        // The grid panel is looked up only after the aggregate panel exists and, in edit mode, has
        // been initialised. Once it is set, getDimensionDOs starts rebuilding m_aggState.
        m_aggregateRulesPanel = m_aggregatePanel.getUAggregateRulesPanel();
        m_dimensionModelOperatorGridPanel = m_aggregateRulesPanel.getUDimensionModelOperatorGridPane();
    }

    public void setSkipSparsity (boolean value)
    {
      m_skipSparsity = value;
    }

    public UDimensionSelectObjectPanel getDimensionSelectPanel() {
      return m_dimSelectObjectPanel;      
    }

    /**
     * Returns the general panel's selection as that panel returns it. When the operator grid
     * exists, each call also replaces m_aggState, built from getUIOperator for every selected
     * dimension.
     */
    public List<UDimensionPreSummarizationDO> getDimensionDOs()
    {
        List<UDimensionPreSummarizationDO> list = m_dimSelectObjectPanel.getDimensions();
        if(m_dimensionModelOperatorGridPanel != null)
        {
            m_aggState = new UAggregationState();
            for(UDimensionPreSummarizationDO preSumDO : list)
            {               
                m_aggState.setOperator(preSumDO, preSumDO.getUIOperator(),
                    preSumDO.getBasedOnMeasureId(),
                    preSumDO.getAggregationOrder(), preSumDO.getAggFromLevel());
            }
        }
        return list;
    }

    @Deprecated
    public DefaultListModel getSelectedListModel() {
        return m_dimSelectObjectPanel.getSelectedListModel();  
    }


    /**
     * Synchronises the cube's dimension list with the dimensions selected in the
     * general panel, keeping the selection order.
     */
    public void updateCubeDODimensionList()
    {
        // Dimensions already in the cube list keep their relative order. For example, cube [C,A]
        // with selection [A,C] stays [C,A], because neither pass moves an existing entry.
        UCubeDO cubedo = (UCubeDO) getDataObject();
        boolean isCreate = isCreate();

        if( isCreate || true) {
            List<UDimensionPreSummarizationDO> list = cubedo.getDimensionDOs();

            // First pass: removes from the cube list each dimension that no longer equals any
            // selected dimension.
            Iterator<UDimensionPreSummarizationDO> it = list.iterator();
            while(it.hasNext()) {
                UDimensionDO udo = it.next();
                boolean bfound = false;
                for(UDimensionDO udo1 : m_dimSelectObjectPanel.getDimensions()) {
                    if (udo.equals(udo1)) {
                        bfound = true;
                        break;
                    }
                }
                if(!bfound)
                    it.remove();
            }

            UDimensionPreSummarizationDO selectedDO = null;
            // Second pass: inserts each missing selected dimension directly after the selected
            // dimension before it, or at the front if it comes first. For example, cube [A,C] with
            // selection [B,A,C] gives [B,A,C] (B goes in at 0), and selection [A,B,C] gives
            // [A,B,C] (B goes in after A, at index 1).
            for(Iterator it1 = m_dimSelectObjectPanel.getDimensions().iterator(); it1.hasNext();) {
                // previousDO is the previous selected dimension; it is already in the cube list,
                // either found there or inserted on the prior pass.
                UDimensionPreSummarizationDO previousDO = selectedDO;
                selectedDO = (UDimensionPreSummarizationDO)it1.next();

                boolean bfound = false;
                for(Iterator it2 = cubedo.getDimensionDOs().iterator(); it2.hasNext();) {
                    UDimensionDO udo = (UDimensionDO)it2.next();

                    if (udo.equals(selectedDO)) {
                        bfound = true;
                        break;
                    }
                }
                if(!bfound) {
                    if(previousDO != null) {
                        int idx = cubedo.getDimensionDOs().indexOf(previousDO);
                        cubedo.getDimensionDOs().add(idx+1, selectedDO);
                    } else {
                        cubedo.getDimensionDOs().add(0, selectedDO);
                    }
                    // Only newly inserted dimensions are marked selected with all hierarchies
                    // selected; dimensions already in the list keep their current flags.
                    selectedDO.setSelected(true);
                    selectedDO.selectAllHierarchy(true);
                }
            }
        }
    }

    public UGeneralPanel getGeneralPanel()
    {
        return m_dimSelectObjectPanel;
    }

    public UAggregatePanel getUAggregatePanel() {
        return m_aggregatePanel;
    }

    public boolean isPartitioned() {
        return m_partitionPanel.isPartitioned();
    }

    public UHierarchyLevelDO getPartitionedHierarchyLevel() {
        return m_partitionPanel.getPartitionedHierarchyLevel();
    }

    public boolean isCompressed() {
        return m_physicalPropCubePanel.isCompressed();
    }

    public boolean isMVOn() {
        return m_uMaterializedViewPanel.isMVOn();
    }

    public boolean isDefaultMeasureDerived() {
        return m_dimSelectObjectPanel.isDefaultMeasureDerived();
    }

    public String getDefaultMeasureName() {
        return m_dimSelectObjectPanel.getDefaultMeasureName();
    }

    public boolean isFastRefresh() {
        return m_uMaterializedViewPanel.isFastRefresh();
    }

    /**
     * Callers get whichever instance is current at the time; a later initialise or getDimensionDOs
     * call swaps in a new one.
     */
    public UAggregationState getAggregationState()
    {
        return m_aggState;
    }

    public String getDefaultDataType() {
        return m_physicalPropCubePanel.getDefaultDataType();
    }

    /**
     * Delegates to m_aggState, so initialise must have run first.
     */
    public String getOperator(UDimensionDO dimDO)
    {
        return m_aggState.getOperator(dimDO);
    }

    public String getBasedon(UDimensionDO dimDO)
    {
        return m_aggState.getBasedon(dimDO);
    }

    /**
     * Returns true when the apply is to be cancelled: the user answered No (1) to recreating the
     * cube for the edits made. Create mode, an unedited cube or an SQLException give false.
     */
    public boolean cancel(DataObject dobject)
    {

        boolean response = false;

        if(isCreate()) {
            return response;
        }
        else {
            UCubeDO cubeDO = (UCubeDO)dobject;
            boolean bmaintainCount = false;
            boolean bagg = false;
            try {
                if (cubeDO.isEmpty())
                { // return if no edit made to the property viewer dialog
                    return response;
                }
                // Lists the edits that require recreating the cube; each one adds a line to the
                // message shown to the user.
                List<CubeChange> changeList = cubeDO.getRecreateChanges();

                StringBuffer sb = new StringBuffer();
                for(CubeChange n : changeList)
                {
                        // Each recognised change adds its own two-space-indented line, so one
                        // message can list several edits.
                        if(n == CubeChange.COMPRESSED_OFF)
                            sb.append("  "+ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.COMPRESSION.OFF")+"\n");
                        if(n == CubeChange.COMPRESSED_ON)
                            sb.append("  "+ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.COMPRESSION.ON")+"\n");
                        if(n == CubeChange.PARTITION_OFF)
                            sb.append("  "+ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.PARTITION.OFF")+"\n");
                        if(n == CubeChange.PARTITION_ON)
                            sb.append("  "+ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.PARTITION.ON")+"\n");
                        if(n == CubeChange.PARTITION_CHANGE)
                            sb.append("  "+ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.PARTITION.CHANGE")+"\n");
                        if(n == CubeChange.DIMENSIONALITY)
                            sb.append("  "+ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.DIMENSIONALITY")+"\n");
                        if(n == CubeChange.DIMENSION_SPARSITY)
                            sb.append("  "+ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.DIMENSION_SPARSITY")+"\n");
                        if(n == CubeChange.DATATYPE)
                            sb.append("  "+ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.DATATYPE")+"\n");
                        if(n == CubeChange.AGGREGATION)
                        { 
                            sb.append("  "+ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.AGGREGATION") +"\n");
                            bagg = true;
                            
                        }
                        // The maintain-count text is added, unindented, only when it is the sole
                        // change. When it comes with other changes, only the flag is set and the
                        // message lists just the other edits.
                        if(n == CubeChange.AGGREGATION_MAINTAINCOUNT)
                        {
                            if(changeList.size() == 1)
                                sb.append(ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.MAINTAINCOUNT")+ "\n");
                            bmaintainCount = true;
                        }
                }
                // A result of 1 (No) from the confirm dialog cancels the apply. If this prompt is
                // accepted, the flow continues and the general recreate question is asked with the
                // same text.
                if(changeList.size() == 1 && bmaintainCount
                        && JOptionPane.NO_OPTION == MiscUtils.showConfirmMessage(sb.toString(),ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.RECREATE.TITLE"))) {
                    return true;
                }
                // When aggregation is the only change, a re-aggregate notice is prefixed to its
                // line, and the answer decides the result at once, skipping the general recreate
                // question.
                if(changeList.size() == 1 && bagg) {
                    StringBuffer sb2 = new StringBuffer (ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.CUBE.REAGG") + "\n"+sb.toString());
                    if(JOptionPane.NO_OPTION == MiscUtils.showConfirmMessage(sb2.toString(),ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.RECREATE.TITLE"))) {
                    return true;
                    }
                    else
                    return false;
                }
                // Reached with several changes, or after an accepted maintain-count prompt. For
                // example, the list [COMPRESSED_ON, DATATYPE] builds two lines, and answering No
                // returns true.
                boolean rDeleteData = false;
                // An empty change list leaves sb empty, so no question is asked and the apply goes
                // ahead.
                if((!cubeDO.isEmpty()) && (sb.length() > 0)) {
                    if(JOptionPane.NO_OPTION == MiscUtils.showConfirmMessage(ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.RECREATE.QUESTION")+ "\n" + sb.toString(),ResourceUtils.getString("PROPERTY_VIEWER.UCUBE.EDIT.RECREATE.TITLE")))
                        rDeleteData = true;
                }
                return rDeleteData;
            } catch (SQLException sqe) {
                return false;
            }
        }
    }

    /**
     * Returns the MDM objects that have no mapping. With no cube maps at all, the set holds only
     * the cube; otherwise it holds stored (not derived) measures without a measure map and
     * dimensions without a dimensionality map.
     */
    public Set<MdmObject> getUnmapped() {
	// found is reassigned for each measure and each dimension, so no value carries over between
	// items.
	boolean found = false;
    	Set<MdmObject> unmapped = new HashSet<MdmObject>();
    	UCubeDO cubeDO = (UCubeDO)getDataObject();
	MdmCube cube = cubeDO.getCube();
	List<CubeMap> lmaps = cube.getCubeMaps();
	// A cube with no cube maps is reported as a whole, and its measures and dimensions are not
	// examined.
	if (lmaps == null || lmaps.size() <= 0) {
		unmapped.add(cube);
		return unmapped;
	}
    	List<UMeasureDO> lm = cubeDO.getMeasureDOs();
	Iterator<UMeasureDO> im = lm.iterator();
	while (im.hasNext()) {
		UMeasureDO umdo = im.next();
		oracle.olapi.metadata.mdm.MdmMeasure meas = umdo.getMeasure();
		// derived measures have no measure maps to search, and need none
		found = meas instanceof MdmDerivedMeasure;
		if (!(meas instanceof MdmDerivedMeasure)) {
		    	Iterator<CubeMap> iter = lmaps.iterator();
			// The search over all cube maps stops at the first measure map whose measure equals
			// this one.
			while (iter.hasNext() && !found) {
				CubeMap cmap = iter.next();
				List<MeasureMap> lmm = cmap.getMeasureMaps();
				Iterator<MeasureMap> jter = lmm.iterator();
				while (jter.hasNext()  && !found) {
					MeasureMap mmap = jter.next();
					if (mmap.getMeasure().equals(meas)) {
						found = true;
					}
				}
			}
		}
		if (!found) {
			unmapped.add(meas);
		}
	}
    	// Uses getDimensionDOs, so when the operator grid exists this call also rebuilds
    	// m_aggState.
    	List<UDimensionPreSummarizationDO> lpdim = getDimensionDOs();
	Iterator<UDimensionPreSummarizationDO> ip = lpdim.iterator();
	while (ip.hasNext()) {
		UDimensionPreSummarizationDO pdo = ip.next();
		oracle.olapi.metadata.mdm.MdmPrimaryDimension pdim = pdo.getDimension();
		found = false;
	    	Iterator<CubeMap> iter = lmaps.iterator();
		while (iter.hasNext() && !found) {
			CubeMap cmap = iter.next();
			List<CubeDimensionalityMap> ldm = cmap.getDimensionalityMaps();
			Iterator<CubeDimensionalityMap> jter = ldm.iterator();
			while (jter.hasNext()  && !found) {
				CubeDimensionalityMap dmap = jter.next();
				// A dimension counts as mapped when any dimensionality map of any cube map refers
				// to it.
				if (dmap.getDimensionality().getDimension().equals(pdim)) {
					found = true;
				}
			}
		}
		if (!found) {
			unmapped.add(pdim);
		}
	}
	// Because the result is a HashSet, its iteration order is not defined and equal objects appear
	// once.
	return unmapped;
    }
}
