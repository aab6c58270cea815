/*
 * Wizard page where the user picks the cubes, measures and dimensions to build. validateFields
 * copies the panel's selection into the dataObjects field and returns an error text, or null when
 * the selection passes its checks: mappings, empty dimensions that selected cubes need, and partly
 * selected measures of cubes that are not cube-script compatible. onLeavePage hands that same list
 * to the wizard, sets the parallel process count and decides whether the atomic refresh option is
 * offered. When several MV cubes are selected, that decision queries user_dependencies. It also
 * resets the refresh method and the load-synch and sort flags.
 */
package oracle.olap.awm.wizard.awbuild;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.jdbc.OracleResultSet;
import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UCubeMapDO;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.dataobject.olapi.UDimensionMapDO;
import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.dataobject.olapi.UMeasureDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.jdbc.SQLParam;
import oracle.olap.awm.util.jdbc.SQLWrapper;

/**
 * 
 * Select objects to build wizard page.
 * 
 * 
 */

public class UBuildPageSelect extends UBuildWizardPage {

  /**
   * Cubes handed in by the caller and passed on to the selection panel; an empty Vector when the
   * one-argument constructor is used.
   */
  Vector m_cubesInAW = new Vector();
  private final static String IMAGE = "onepixel.gif";

  private UBuildPageSelectPanel m_panel = null;
  /**
   * Selection last stored by validateFields and read by onLeavePage; an empty Vector until
   * validateFields first runs.
   */
  private Vector                dataObjects = new Vector();
  private UModelDO              m_dObject = null;
  
  public UBuildPageSelect(WorkspaceDO workspaceDO)
  {
    super();
    m_panel = new UBuildPageSelectPanel(workspaceDO);
    String title = ResourceUtils.getString("BUILD_WIZARD.PAGE.SELECT_OBJECTS.TITLE");
    this.initialise(m_panel, IMAGE, title);    

  }
  
  public UBuildPageSelect(WorkspaceDO workspaceDO, UModelDO dObject, Vector awCubes, UBuildWizard buildWiz)
  {
    super();
    m_cubesInAW = awCubes;
    m_dObject = dObject;
    m_panel = new UBuildPageSelectPanel(workspaceDO, m_dObject, m_cubesInAW, buildWiz);
    
    String title = ResourceUtils.getString("BUILD_WIZARD.PAGE.SELECT_OBJECTS.TITLE");
    this.initialise(m_panel, IMAGE, title);    

  }

  protected void onEnterPage()
  {
    getWizard().setHelpID("awmmod_cs_wiz_build_select_objects_page");
    AwmHelp.getInstance().getHelpID(getWizard());
    // Buttons at indices 4 and 5 are relabelled with the Next and Finish texts each time the page
    // is entered.
    getBuildWizard().setButtonsText(4, ResourceUtils.getString("WIZARD_NEXT"));
    getBuildWizard().setButtonsText(5, ResourceUtils.getString("WIZARD_FINISH"));
  }

  protected void onLeavePage()
  {
    // Let the wizard now the data object list 
    getBuildWizard().refreshBuildCandidates(dataObjects);
    // Calculate number of processes to be used for parallel builds
    getBuildWizard().setnumofParallelProc(UBuildWizardHelper.getnumofProcesses(dataObjects));
    //check for MV On.
    List mvDimensions = new ArrayList();
    List mvCubes = new ArrayList();
    
    // Collects the selected cubes and dimensions whose MV setting is on. Measures are counted in
    // dataObjects but land in neither list.
    for (Iterator it = dataObjects.iterator(); it.hasNext();) {
      Object o = it.next();
      if(o instanceof UCubeDO)
      {
        UCubeDO ucdo = (UCubeDO)o;
        if(ucdo.isMVOn())
        {
          mvCubes.add(ucdo);
        }
      }
      if(o instanceof UDimensionDO)
      {
        UDimensionDO uddo = (UDimensionDO)o;
        if(uddo.isMVOn())
        {
          mvDimensions.add(uddo);
        }
      }
    }
    
    // Atomic refresh is offered when no selected object has MV on, when every selected object is
    // an MV dimension, or when the selection is a single MV cube. For example, one MV cube plus
    // one of its measures gives sizes 1 and 2, so none of these cases holds and the option stays
    // off.
    boolean bEnableAtomic = false;
    if(mvCubes.isEmpty() && mvDimensions.isEmpty())
    {
      //Enable Atomic option if mv is off
      bEnableAtomic = true;
    }
    // For MV on all pre summ dimensions.
    if(mvDimensions.size() == dataObjects.size() || 
     (mvCubes.size() == dataObjects.size() && dataObjects.size() == 1) )
    {
      //if there are only pre summ dimensions, or a single cube, for MV on then enable Atomic option.
       bEnableAtomic = true;
    }
    
    //If only MV on cubes are selected, enable Atomic option when none of them depends on a cube outside the selection
    String cubeNamesInList = "in (";
    // This branch runs only when every selected object is an MV cube and there are at least two,
    // so bEnableAtomic is still false on entry. For cubes A and B, the loop builds the clause in
    // ('A', 'B').
    if(mvCubes.size() == dataObjects.size() && dataObjects.size() > 1)
    {
      int cubeIndex = 1;
      for(Iterator it = mvCubes.iterator(); it.hasNext();)
      {
        UCubeDO ucdo = (UCubeDO)it.next();
        String cubeName = ucdo.getName();
        // escape quotes for the SQL literal
        if(cubeName != null)
          cubeName = cubeName.replace("'", "''");
        if(cubeIndex == mvCubes.size())
          cubeNamesInList += "'"+cubeName+"')";
        else
          cubeNamesInList +="'"+cubeName+"', ";
        cubeIndex++;
      }
      
      // Returns selected cubes that reference a cube outside the selection; any returned row keeps
      // the option off.
      String sqlQuery = "select name from user_dependencies where type = 'CUBE' and referenced_type = 'CUBE' and name "
        + cubeNamesInList +" and referenced_name not "+cubeNamesInList;
      
      List cubeDependency = new ArrayList();
      String cubeName = "";
      
      Connection conn = getBuildWizard().getWorkspaceDO().getConnection();
      SQLParam sqlParam = null;
      try
      {
        sqlParam = SQLWrapper.execute(conn, sqlQuery);
        OracleResultSet rs = sqlParam.getResultSet();
        while(rs.next())
        {
          cubeName = rs.getString("NAME");
          cubeDependency.add(cubeName.toUpperCase());
        }
        
        // Enabled only when the query answered with no outside dependencies.
        if(cubeDependency.isEmpty())
          bEnableAtomic = true;
      }
      catch (SQLException ex)
      {
        // On a database error the option stays off, because bEnableAtomic is set only inside the
        // try, after the rows are read.
        Logger.logError("Exception in UBuildPageSelect.onLeavePage", ex);
        MiscUtils.showError(ex);
      }
      
      finally
      {
        // Only the result set is closed; the connection obtained from the workspace is left open.
        if(sqlParam!= null)
        {
          sqlParam.closeResultSet();
        }
      }
      
    }
    
    getBuildWizard().setEnableAtomicRefreshOption(bEnableAtomic);
    
    // When the option is not offered, an atomic refresh chosen earlier is switched off in the
    // build properties.
    if(!bEnableAtomic)
      getBuildWizard().getBuildProperties().setAtomicRefresh(false);
    
    // The refresh method and the load-synch and sort flags are reset every time the page is left,
    // whatever the selection.
    getBuildWizard().getBuildProperties().setRefreshMethod(null);
    
     getBuildWizard().clearLoadSynchOnFlags();
     getBuildWizard().clearSortOnFlags();
  }

  /**
   * Returns null when the selection passes every check, otherwise the message of the first failing
   * check. The checks run in this order: mapping, missing dimensions, then partial measure
   * selection.
   */
  protected String validateFields()
  {
    // Stores the selection in the field that onLeavePage later reads.
    dataObjects = m_panel.getObjectsSelectedToBeBuilt();
    // test for objects selected
    List cubes = new ArrayList();
    List dimensions = new ArrayList();
    
    String errorMsg = null;

    int noObjsSelected = dataObjects.size();
    if (noObjsSelected == 0) {
      return ResourceUtils.getString("BUILD_WIZARD.PAGE.SELECT_OBJECTS.ERROR.NO_OBJECT_SELECTED");
    } else {
      //validate all the cubes and measures are properly mapped before building
      Object o=null;
      
      boolean bValidMapping = true;
      String errorNames = "";
      // A dimension is checked whenever it is not mapped for build; cubes and measures are checked
      // only when their cube has MV on. A cube fails only if the cube itself is unmapped, and a
      // measure fails if its cube or the measure is unmapped. Failing names are joined with
      // commas, e.g. TIME, SALES.
      for(Iterator it=dataObjects.iterator(); it.hasNext();)
      {
        o = it.next();
        if(o instanceof UDimensionDO)
        {
          UDimensionDO uddo = (UDimensionDO)o;
          dimensions.add(uddo);
          UDimensionMapDO udmdo = new UDimensionMapDO(uddo);
          
          if(!udmdo.isMappedForBuild())
          {
            Set unmapped = udmdo.getUnmapped();
            if(!unmapped.isEmpty())
            {
              bValidMapping = false;
              if(errorNames != "")
                errorNames +=", "+ uddo.getName();
              else
                errorNames = uddo.getName();
            }
          }
        }
        else if(o instanceof UCubeDO)
        {
          UCubeDO ucdo = (UCubeDO)o;
          cubes.add(ucdo);
          if(ucdo.isMVOn())
          {
            UCubeMapDO ucmdo = new UCubeMapDO(ucdo);
            Set unmapped = ucmdo.getUnmapped();
            if(!unmapped.isEmpty())
            {
              if(unmapped.contains(ucdo.getCube()))
              {
                bValidMapping = false;
                if(errorNames != "")
                  errorNames +=", "+ ucdo.getName();
                else
                  errorNames = ucdo.getName();
              }
            }
            
          }
        }
        else if(o instanceof UMeasureDO)
        {
          UMeasureDO umdo = (UMeasureDO)o;
          UCubeDO ucdo = umdo.getCubeDO();
          // A selected measure adds its cube to cubes, so the same cube can appear more than once
          // and its dimensions are then checked below.
          cubes.add(ucdo);
          if(ucdo.isMVOn())
          {
            UCubeMapDO ucmdo = new UCubeMapDO(ucdo);
            Set unmapped = ucmdo.getUnmapped();
            if(unmapped.contains(ucdo.getCube()) || unmapped.contains(umdo.getMeasure()))
            {
              bValidMapping = false;
              if(errorNames != "")
                errorNames +=", "+ umdo.getName();
              else
                errorNames = umdo.getName();
            }
          }
        }
      }
      
      if(!bValidMapping)
      {
        errorMsg = MessageFormat.format(ResourceUtils.getString("MODELER.CUBE.SCRIPT.STEP.VALIDATION.MAPPINGERROR"), errorNames);
        return errorMsg;
      }
      
      //the code below first gets all the dimensions which used by cube(s), 
      //then check if dimension needs to be rebuilt before cubes can be build, if detected to-be-built dimensions missing, 
      //display a message to prompt user to select the missing dimension(s)
      List listOfDimsNeedsToBuild = new ArrayList();
      // Any dimension of these cubes that is not itself selected and is empty is reported once. A
      // SQLException from the emptiness test is logged and shown, and that dimension is skipped.
      for(Iterator it = cubes.iterator(); it.hasNext(); )
      {
        UCubeDO ucdo = (UCubeDO)it.next();
        List cubeDims = new ArrayList();
        cubeDims = ucdo.getDimensionDOs();
        for(Iterator cubedimit = cubeDims.iterator(); cubedimit.hasNext(); )
        {
          UDimensionPreSummarizationDO uddo = (UDimensionPreSummarizationDO)cubedimit.next();
          try
          {
            if(!dimensions.contains(uddo) && uddo.isEmpty() && !listOfDimsNeedsToBuild.contains(uddo))
              listOfDimsNeedsToBuild.add(uddo);
          }
          catch (SQLException ex)
          {
            Logger.logError("UBuildPageSelect.validateFields()", ex);
            MiscUtils.showError(ex);
          }
        }
      }
      if(!listOfDimsNeedsToBuild.isEmpty())
      {
        StringBuffer msgbuf = new StringBuffer();
        for(Iterator dimit = listOfDimsNeedsToBuild.iterator(); dimit.hasNext(); )
        {
          UDimensionDO udimDO = (UDimensionDO)dimit.next();
          msgbuf.append(udimDO.getName());
          msgbuf.append("\n");
        }
        
        // The message lists one dimension name per line.
        errorMsg = MessageFormat.format(ResourceUtils.getString("BUILD_WIZARD.PAGE.SELECT_OBJECTS.DIM_REBUILD_REQUIRED_ERROR"), msgbuf.toString());
        return errorMsg;
      }
      
      
      List fastRefreshCubeNames = new ArrayList();
      List rewriteCubeNames = new ArrayList();
      
      Map cubeMeasureMap = new HashMap();
      List cubesNotCompatible = new ArrayList();
      UCubeDO ucdo;
      UMeasureDO umdo;
      // Groups the selected measures by cube ID, only for cubes that are not cube-script
      // compatible. Each such cube gets a list in the map, so the lookup in the next loop always
      // finds one.
      for(Iterator it=dataObjects.iterator(); it.hasNext();)
      {
        o = it.next();
        if(o instanceof UMeasureDO)
        {
           umdo = (UMeasureDO)o ;
           ucdo = ((UMeasureDO)o).getCubeDO();
          if(!ucdo.getUCubeMVDO().isCubeScriptCompatible())
          {
			      List measures  = new ArrayList();
            if(!cubesNotCompatible.contains(ucdo))
              cubesNotCompatible.add(ucdo);
            if(cubeMeasureMap.containsKey(ucdo.getID()))
              measures = (List)cubeMeasureMap.get(ucdo.getID());
            
            measures.add(umdo);
            cubeMeasureMap.put(ucdo.getID(), measures);
          }
        }
      }
      int measuresSelected = 0;
      for(Iterator it = cubesNotCompatible.iterator(); it.hasNext();)
      {
        ucdo = (UCubeDO)it.next();
		    List measuresSelectedList = new ArrayList();
        measuresSelectedList = (List)cubeMeasureMap.get(ucdo.getID());
        measuresSelected = measuresSelectedList.size();
        // A cube counts only when some but not all of its measures are selected. For example, two
        // of three measures on a FAST_REFRESH cube put it in the fast-refresh list; REWRITE or
        // REWRITE_READY put it in the rewrite list, and other options put it in neither.
        if(ucdo.getMeasureDOs().size() != measuresSelected)
        {
          String mvOption = ucdo.getUCubeMVDO().getMVOption();
          if(mvOption.equalsIgnoreCase("FAST_REFRESH") || mvOption.equalsIgnoreCase("FAST_REFRESH_READY"))
          {
            if(!fastRefreshCubeNames.contains((ucdo.getName())))
              fastRefreshCubeNames.add((ucdo.getName()));
          }
          if(mvOption.equalsIgnoreCase("REWRITE") || mvOption.equalsIgnoreCase("REWRITE_READY"))
          {
            if(!rewriteCubeNames.contains((ucdo.getName())))
              rewriteCubeNames.add((ucdo.getName()));
          }
        }
      }
      
      if(!(fastRefreshCubeNames.isEmpty() && rewriteCubeNames.isEmpty()))
      {
        String msg = "";
        String message = "";
        StringBuffer buffer = null;
        if(!fastRefreshCubeNames.isEmpty())
        {
          // One name uses a single-cube message. Several names are joined with ", " and the
          // trailing separator is cut, so A, B, becomes A, B.
          if(fastRefreshCubeNames.size() == 1)
            msg = MessageFormat.format(ResourceUtils.getString("BUILD_WIZARD.PAGE.SELECT_OBJECTS.MEASURE_SELECTION_ERROR3"),
                                       fastRefreshCubeNames.get(0));
            
          else
          {
            buffer = new StringBuffer();
            for(Iterator it = fastRefreshCubeNames.iterator(); it.hasNext();)
            {
              String fastRefreshCubeName =(String)it.next();
              buffer.append(fastRefreshCubeName);
              buffer.append(", ");
              
            }
            message = buffer.toString();
            
            String updatedMessage = message.substring(0, message.length() - 2);
            msg = MessageFormat.format(ResourceUtils.getString("BUILD_WIZARD.PAGE.SELECT_OBJECTS.MEASURE_SELECTION_ERROR"),
                                       updatedMessage);
          }
          // The newline separates the fast-refresh text from any rewrite text appended after it.
          msg = msg + "\n";
        }
        if(!rewriteCubeNames.isEmpty())
        {
          if(rewriteCubeNames.size() == 1)
            msg = msg + MessageFormat.format(ResourceUtils.getString("BUILD_WIZARD.PAGE.SELECT_OBJECTS.MEASURE_SELECTION_ERROR4"),
                                             rewriteCubeNames.get(0));
          else
          {
            buffer = new StringBuffer();
            for(Iterator it = rewriteCubeNames.iterator(); it.hasNext();)
            {
              String cubeName =(String)it.next();
              buffer.append(cubeName);
              buffer.append(", ");
              
            
            }
            message = buffer.toString();
            
            String updatedMessage = message.substring(0, message.length() - 2);
            msg = msg + MessageFormat.format(ResourceUtils.getString("BUILD_WIZARD.PAGE.SELECT_OBJECTS.MEASURE_SELECTION_ERROR2"),
                                             updatedMessage);
          }
        }
        return msg;
      }
    }
    // Reached with errorMsg still null, which marks the selection as valid.
    return errorMsg;
  }
}
