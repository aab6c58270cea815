/*
 * Adds a delete item to the tree menu of dmlprogram nodes. Before deleting, it finds everything in
 * the analytic workspace that refers to the program and lists those objects in a yes/no warning.
 * getDepObject does the lookup on a background worker behind a busy bar. It checks the OLAP DML
 * expressions of each cube script and derived measure of the workspace's cubes, repeatedly gathers
 * unlocked programs whose dependency lists reach the program, and scans unlocked non-program
 * objects. formatConfirmText turns the resulting depObject into message text, or into null when
 * nothing depends on the program or the lookup failed. On confirmation, handle runs one DML script
 * that attaches, deletes, updates and commits, and then sets the refresh flag.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import java.awt.Frame;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import oracle.AWXML.AW;
import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.connection.ConnectionManager;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UCubeScriptDO;
import oracle.olap.awm.dataobject.olapi.UDerivedMeasureDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.plugin.AWMPlugin;
import oracle.olap.awm.ui.BusyBarDialog;
import oracle.olap.awm.ui.SwingWorker;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.deployment.CubeOrganization;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDatabaseSchema;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

/**
 * Menu plugin that handles the AWM tree menu item for deleting DML programs.
 */
public class DMLProgramDeleteMenuPlugin implements AWMPlugin 
{
	/**
	 * Set once the user confirms a deletion, even if the delete script then fails, and returned by
	 * refreshTree.
	 */
	private boolean isRefreshNeeded = false;	

	/**
	 * Constructor for the Menu Plugin Class that handles deletion of DML Program.
	 */
	public DMLProgramDeleteMenuPlugin() 
	{
	}

	/**
	 * Returns whether this menu item applies to the selected tree node (a DML program).
	 */
	public boolean isSupported(Connection conn, String adapterName, Object adaperElement, AW aw, Map model)
	{
		Object obj = model.get("TYPE");

		// Unlike the create plugins, this one does not accept the type "program".
		if (obj != null && (((String) obj).equalsIgnoreCase("dmlprogram")))
			return true;
		else
			return false;

	}

	/**
	 * Asks the user to confirm the deletion of the DML program, listing the objects that depend on it,
	 * and deletes the program from the AW if confirmed.
	 */
	public void handle(Frame frame, Connection conn, String adapterName,
			Object adaperElement, AW aw, Map model)
	{
	                Map bindMap = (Map) model.get("BIND_MAP");
	                String awName = (String)(bindMap.get("aw_name"));
	                String username = ConnectionManager.getInstance().getUsername().toUpperCase();                           		                
	                // The AW name is qualified with the schema from the bind map, while the
	                // connected user's name is only given to the DatabaseDO.
	                String schemaname = bindMap.get("schema").toString();
	                String fullyQualAWName = schemaname + "." + awName;
	                
	                
	                String deleteProgramName = (String) bindMap.get("program");   
	                
	                String fullyQualProgramName = fullyQualAWName +  "!" + deleteProgramName; 
                
	                String dialogTitle = "";
	                String dialogMessage =  ResourceUtils.getString("NAVIGATOR.DELETE_CONFIRMATION.TEXT");	                 	           	               

	                String objectType = ResourceUtils.getString("DISPLAY_TYPE.ORACLE.OLAP.AWM.DATAOBJECT.AW.PROGRAMDO");
	                dialogTitle = ResourceUtils.getString("NAVIGATOR.DELETE_CONFIRMATION.TITLE");

	                String dependentsText =  "";
	                String headerText =  "";
	                String footerText =  "";

	                MdmMetadataProvider dataProvider = (MdmMetadataProvider)model.get( "DATAPROVIDER");
	                
	                DatabaseDO ddo = new DatabaseDO(conn);
	                ddo.setMetadataProvider(dataProvider);
	                ddo.setUsername(username);
	                WorkspaceDO wsdo = new WorkspaceDO(ddo);
	                wsdo.setName(awName);               	               
	                
	                // Only cubes stored in this workspace are checked for cube scripts and derived
	                // measures that use the program.
	                List<UCubeDO> cubeDOList = _getCubeDOs(dataProvider, schemaname, wsdo);// cubes
                
	                dependentsText =  getProgramConfirmationText(conn, fullyQualAWName, deleteProgramName, wsdo, cubeDOList);

	                // A null result means no dependents were found or the lookup failed. The
	                // standard confirmation pattern is then filled with the object type, the
	                // program name and an empty third argument.
	                if (dependentsText == null)   
	                	dialogMessage =  MessageFormat.format( dialogMessage, 
	                		new Object[] {objectType, deleteProgramName, ""});
	                	
	                else// list the dependent objects in the confirmation message
	                {
	                	headerText =  ResourceUtils.getString("NAVIGATOR.DELETE_PROGRAM_CONFIRMATION.TEXT1");	   
	                	footerText =  ResourceUtils.getString("NAVIGATOR.DELETE_PROGRAM_CONFIRMATION.TEXT5");
	                	// Header, dependents and footer are joined first and then formatted as one
	                	// pattern, with the program name as argument {0}.
	                	dialogMessage = headerText + "\n" + dependentsText + "\n" + footerText;
	                	    
	                	dialogMessage =  MessageFormat.format( dialogMessage, new Object[] {deleteProgramName});	                	
	                }
                
	                boolean isOK = JOptionPane.showConfirmDialog( AwmFrame.getInstance(), MiscUtils.getMessagePanel(dialogMessage),
	                		dialogTitle, JOptionPane.YES_NO_OPTION,
	                		JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;

	                if (isOK)
	                {
	                	// The statements are separated by semicolons and sent in one ExecuteSPL
	                	// call, so a failure anywhere in them reaches the single catch below.
	                	String strScript = "aw attach " + fullyQualAWName + " first;";
	                	strScript += "delete " + deleteProgramName + ";";
	                	strScript += "update " + fullyQualAWName + ";commit;";
 	                	try
	                	{   
	                		DatabaseUtils.ExecuteSPL(conn, strScript);
	                	}
	                	catch( Exception exn)
	                	{
	                	    Logger.logError( "DMLProgramDeleteMenuPlugin.handle_2", exn);
                 	        MiscUtils.showError( exn);
                 	        // Reattaching read-write uses the same attach mode as the queries in
                 	        // getDepObject; a failure of this recovery script is ignored.
                 	        String strDetach = "aw detach " + fullyQualAWName + ";";
                 	        strDetach = strDetach + "aw attach " + fullyQualAWName + " rw first";
                 	        try{
                 	        	DatabaseUtils.ExecuteSPL( conn, strDetach);
                 	        }catch (Exception e){}
	                	}
	                	
	                	isRefreshNeeded = true;
	                } 
	}// end of handle method
	
	/**
	 * Collects the objects that depend on the program and returns them formatted for the
	 * confirmation dialog, or null if there are none.
	 */		
	public String getProgramConfirmationText(Connection connection, 
			String fullyQualAWName, 
			String deleteProgramName,
			WorkspaceDO wsdo, 
			List<UCubeDO> cubes)
	{
		String dialogMessage = null;
    	depObject depObjRet = null;
		depObjRet =	getDepObject(connection,  
			fullyQualAWName, deleteProgramName, 
			wsdo, cubes, null);
		
		// Moving the program names into the general AW object list makes formatConfirmText show
		// them under the same heading as other dependent objects, instead of as the
		// comma-separated first line. Clearing the program list keeps them from being shown twice.
		depObjRet.depAWObjectNames.addAll(depObjRet.depAWProgramObjectNames);
		depObjRet.depAWProgramObjectNames.clear();
	        
		dialogMessage = formatConfirmText(depObjRet);
        
		return dialogMessage;
	}
	
	/**
	 * Collects the objects that depend on the program, skipping the given derived measure,
	 * and returns them formatted for the confirmation dialog, or null if there are none.
	 */		
	
	public String getDerivedMeasureConfirmationText(Connection connection, 
											String fullyQualAWName, 
											String deleteProgramName,
											WorkspaceDO wsdo, 
											List<UCubeDO> cubes,
											String derivedMeasureName)
	{
		String dialogMessage = null;
    	depObject depObjRet = null;
		depObjRet =	getDepObject(connection,  
			fullyQualAWName, deleteProgramName, 
			wsdo, cubes, derivedMeasureName);

		// Program names stay in their own list here, so formatConfirmText prints them as one
		// comma-separated line ahead of the other sections. When a derived measure name is given,
		// that list starts with the program itself.
		dialogMessage = formatConfirmText(depObjRet);
    	
		return dialogMessage;
	}
	
	/**
	 * This method formats the depObject properties into a string that is ready to be displayed.
	 */
	private String formatConfirmText(depObject depObjRet)
	{
		String dialogMessage = null;
        
        // Text is produced only when the lookup raised no exception and at least one list has
        // names; otherwise null goes back to the caller.
        if (!depObjRet.isException && 
          (!depObjRet.depCubeScriptNames.isEmpty() || 
          !depObjRet.depDerivedMeasNames.isEmpty() || 
          !depObjRet.depAWProgramObjectNames.isEmpty()  ||
          !depObjRet.depAWObjectNames.isEmpty()))
        {
       	  StringBuffer sbawobjs_of_program = new StringBuffer();        	  
       	  StringBuffer sbderivedmeas = new StringBuffer(); 
       	  StringBuffer sbcubescripts = new StringBuffer();
       	  StringBuffer sbawobjs = new StringBuffer();
       	  	                 	  
       	  String initIndent = "    ";
       	  // Section headings get four spaces of indent and each listed name gets eight, with one
       	  // name per line.
       	  String subIndent = initIndent + initIndent;
       	
       	  if (!depObjRet.depDerivedMeasNames.isEmpty())
       	  {
       		sbderivedmeas.append(initIndent + ResourceUtils.getString("NAVIGATOR.DELETE_PROGRAM_CONFIRMATION.TEXT2"));
       		
       		for (String s : depObjRet.depDerivedMeasNames)
       				sbderivedmeas.append(subIndent + s + "\n");        				
       	  }        	  
        
       	  if (!depObjRet.depCubeScriptNames.isEmpty())
       	  {
       		sbcubescripts.append(initIndent + ResourceUtils.getString("NAVIGATOR.DELETE_PROGRAM_CONFIRMATION.TEXT3"));
       		
       		for (String s : depObjRet.depCubeScriptNames)
       				sbcubescripts.append(subIndent + s + "\n");        				
       	  }  
        
       	  if (!depObjRet.depAWObjectNames.isEmpty())
       	  {
       	    sbawobjs.append(initIndent + ResourceUtils.getString("NAVIGATOR.DELETE_PROGRAM_CONFIRMATION.TEXT4"));
       		
       		for (String s : depObjRet.depAWObjectNames)
       			sbawobjs.append(subIndent + s + "\n");
       	  }  	

       	  if (!depObjRet.depAWProgramObjectNames.isEmpty())
       	  {                		
       		// Names are joined on one line: a list holding P and A gives "P, A" followed by a
       		// newline.
       		for (String s : depObjRet.depAWProgramObjectNames)
       		{
       			if (sbawobjs_of_program.length() == 0)
       				sbawobjs_of_program.append(s);
       			else
       				sbawobjs_of_program.append(", " + s);  
       		}
       		sbawobjs_of_program.append("\n");          		
       	  }
       	       		                
       	  // Sections appear in the order programs, derived measures, cube scripts, other AW
       	  // objects; an empty section adds nothing because its buffer stays empty.
       	  dialogMessage = sbawobjs_of_program.toString() + sbderivedmeas.toString() + sbcubescripts.toString() + sbawobjs.toString();
        }
        
        return dialogMessage;	
	}
	
	/**
	 * Collects the cube scripts, derived measures, programs and other AW objects that depend on the
	 * DML program, showing a busy bar while the dependencies are looked up.
	 */
	public depObject getDepObject(Connection connection, 
											String fullyQualAWName, 
											String deleteProgramName,
											WorkspaceDO wsdo, 
											List<UCubeDO> cubes,
											String derivedMeasureToRemove)
	{
		// The parameters are copied into final locals so the anonymous SwingWorker below can read
		// them.
		final String programName = deleteProgramName;
		final String fullyQualifiedAWName = fullyQualAWName; 
			
		final Connection con = connection;
	
		// The worker fills these lists, and they are handed to the caller in the returned
		// depObject after the busy bar returns.
		final List<String> depCubeScriptNames = new ArrayList();
		final List<String> depDerivedMeasNames = new ArrayList();
		final List<String> depAWProgramObjectNames = new ArrayList();
		final List<String> depAWObjectNames = new ArrayList();				
		final List<UCubeDO> cubeDOs = cubes;
		final WorkspaceDO workspaceDO = wsdo;
		boolean isException = false;
		final String excludeThisDerivedMeasure = derivedMeasureToRemove;
            
            String busyBarTitle =  ResourceUtils.getString("NAVIGATOR.POPUP_MENU.DELETE_PROGRAM.LABEL", deleteProgramName);
                
            String busyBarMessage =  ResourceUtils.getString("NAVIGATOR.DELETE_PROGRAM_BUSYBAR.TEXT");
                
            final BusyBarDialog busyBar = new BusyBarDialog(AwmFrame.getInstance(), busyBarTitle, busyBarMessage);
                     
        SwingWorker worker = new SwingWorker()
        {            
            public Object construct()
        	{
           	  	try
           	  	{                            	        
           	  		for (UCubeDO ucube : cubeDOs)
           	  		{
           	  			List programList = new ArrayList();
 
           	  		    // A cube script depends on the program when one of its OLAP DML expression
           	  		    // strings equals the program name, ignoring case. Each match adds
           	  		    // cube.script, so a script that names the program twice is listed twice.
           	  		    for (UCubeScriptDO ucsdo : ucube.getCubeScriptDOs())
           	  			{
           	  				List<String> exprList = ucsdo.getOLAPDMLExpr();
           	  				
           	  				for (String s : exprList)
               	  			{
           	  					if (programName.equalsIgnoreCase(s))
           	  						depCubeScriptNames.add(ucube.getName() + "." + ucsdo.getName());
               	  			}           
           	  			} 
           	  		    
           	  		    for (UDerivedMeasureDO udmdo : ucube.getDerivedMeasureDOs())
           	  			{
           	  				// The derived measure named by the caller is skipped, so it is not
           	  				// counted as a dependent of the program.
           	  				if ((excludeThisDerivedMeasure != null) && 
           	  					(excludeThisDerivedMeasure.equalsIgnoreCase(udmdo.getName())))
           	  				{
           	  					continue; // skip the excluded derived measure
           	  				}
           	  				            	  				
           	  				List<String> exprList = udmdo.getOLAPDMLExpr();
           	  				
           	  				for (String s : exprList)
               	  			{
           	  					 // A match is recorded as cube.measure, in the same way as for
           	  					 // cube scripts.
           	  					 if (programName.equalsIgnoreCase(s.toUpperCase()))
           	  						depDerivedMeasNames.add(ucube.getName() + "." + udmdo.getName());
               	  			}           
           	  			} 
           	  		}
                         
           	  		//Retrieve the names of the unlocked programs in the AW	                
           	  		String scriptDepStr = "aw attach " + fullyQualifiedAWName + " rw first;";
           	  		// Keeps only PROGRAM objects whose lockdfn value is no and prints their names;
           	  		// the result is split on newlines below.
           	  		scriptDepStr = scriptDepStr + "lmt name to obj(lockdfn name) eq no and obj(type) eq 'PROGRAM';";
           	  		scriptDepStr = scriptDepStr + "show values(name)";
    		
           	  		String str = DatabaseUtils.ExecuteSPL(con, scriptDepStr);

           	  		String objectNames[] = null;
           	  						
           	  		// A result of exactly "NA" is taken as no names, and the closure over programs
           	  		// below is skipped.
           	  		if (!str.equals("NA"))
           	  		{
           	  			objectNames = str.split("\n");  
           	  			int len = objectNames.length; 
                    	
           	  			// When a derived measure name is given, the program and every name in its
           	  			// own dependency list start the set, so programs that refer to any of
           	  			// those names are pulled in as well.
           	  			if (excludeThisDerivedMeasure != null)
           	  			{
           	  				depAWProgramObjectNames.add(deleteProgramName); 
           	  				List<String> depObjs =
           	  					UModelDO.GetOLAPDMLDependencies(con, workspaceDO, deleteProgramName);
               	  			
           	  				for (String s : depObjs)
           	  				{
           	  					depAWProgramObjectNames.add(s);
           	  				}               	  				
           	  			}
                		
           	  			// The loop runs until a pass adds nothing. Suppose P is deleted, A lists P
           	  			// among its dependencies, B lists A, and names come back in the order B,
           	  			// A. The first pass adds only A, because B is checked before A is in the
           	  			// set. The second pass adds B, and the third adds nothing and stops.
           	  			boolean isChange = true;
                		
           	  			// Repeat until no further dependent programs are found
           	  			while (isChange)
           	  			{
           	  				isChange = false;	
           	  				
           	  				for (int i = 0; i < len; i++)
           	  				{       	
           	  					List<String> objDepList =
           	              			UModelDO.GetOLAPDMLDependencies(con, workspaceDO, objectNames[i]);
           	  					
           	  					// Iterating a copy lets names be added to depAWProgramObjectNames
           	  					// inside this loop without disturbing the iteration.
           	  					List<String> tempList = new ArrayList<String>(depAWProgramObjectNames);
               	  			
           	  					for (String s : tempList)
               	  				{
               	  					if (objDepList.contains(s))
               	  					{
               	  						// The contains check keeps each program listed once, and
               	  						// sets isChange only when the set really grew, so the
               	  						// while loop can end.
               	  						if (!depAWProgramObjectNames.contains(objectNames[i]))
               	  						{
               	  							depAWProgramObjectNames.add(objectNames[i]);    
               	  							isChange = true;
               	  						}
               	  					}
               	  				}           
               	  			
           	  					// Direct dependents of the deleted program are caught here even
           	  					// while the set is still empty, which is what starts the closure
           	  					// when no derived measure name was given.
           	  					if (objDepList.contains(deleteProgramName))
           	  					{
           	  						if (!depAWProgramObjectNames.contains(objectNames[i]))
           	  						{
           	  							depAWProgramObjectNames.add(objectNames[i]);    
           	  							isChange = true;
           	  						}
           	  					}                	
           	  				}
           	  			}                		
           	  		}                		
                					
           	  		scriptDepStr = "aw attach " + fullyQualifiedAWName + " rw first;";
           	  		// The second query covers unlocked objects of any type other than PROGRAM.
           	  		// Each is kept only if its dependency list names the program directly, with no
           	  		// repeated passes over them.
           	  		scriptDepStr = scriptDepStr + "lmt name to obj(lockdfn name) eq no and obj(type) ne 'PROGRAM';";
           	  		scriptDepStr = scriptDepStr + "show values(name)";
           	  				
           	  		str = DatabaseUtils.ExecuteSPL(con, scriptDepStr);
           	  								
           	  		if (!str.equals("NA"))
           	  		{
           	  			objectNames = str.split("\n"); 
           	  			int len = objectNames.length;
           	  			
           	  			for (int i = 0; i < len; i++)
           	  			{
           	  				List<String> olapObjects = 
           	  					UModelDO.GetOLAPDMLDependencies(con, workspaceDO, objectNames[i]);
           	  				
           	  				if (olapObjects.contains(deleteProgramName))
           	  				{                	
           	  					depAWObjectNames.add(objectNames[i]);
           	  				}                	  				
               	  		}                		
           	  		}
           	  	}
           	  	catch(Exception exn)
           	  	{
           	  		// The exception becomes the worker's result instead of being thrown. The lists
           	  		// may hold partial results, which formatConfirmText ignores because
           	  		// isException gets set.
           	  		return exn;
           	  	}
       	  		return null;
        	}   
        	public void finished()
        	{
        	    // Closes the busy bar once construct has returned, whatever its result.
        	    busyBar.stop();
           	}
        	};        	
        // The worker is started before the modal busy bar is shown, so the lookup is already
        // running while the bar is up.
        worker.start();
        busyBar.startModal();
        
        // A non-null result is the exception returned by construct. It is shown and logged here,
        // so callers see only isException.
        if (worker.get() != null)
        {
        	Exception exn = (Exception)worker.get();
        	MiscUtils.showError( exn);
        	Logger.logError( "DMLProgramDeleteMenuPlugin.handle_1", exn);
        	isException = true;
        }
        
        // depObject is an inner class, so it is created with this instance as its enclosing
        // instance.
        depObject depObjectRet = this.new depObject();
        depObjectRet.isException = isException;
        depObjectRet.depCubeScriptNames = depCubeScriptNames;
        depObjectRet.depDerivedMeasNames = depDerivedMeasNames;
        depObjectRet.depAWProgramObjectNames = depAWProgramObjectNames;
        depObjectRet.depAWObjectNames = depAWObjectNames;
        
        
        return depObjectRet;
	}
	
	/**
	 * Carries the lookup results: an exception flag and four name lists, for cube scripts as
	 * cube.script, derived measures as cube.measure, dependent programs, and other dependent AW
	 * objects.
	 */
	public class depObject
	{
		boolean isException;
		List<String> depCubeScriptNames;
		List<String> depDerivedMeasNames;
		List<String> depAWProgramObjectNames;
		List<String> depAWObjectNames;				
	}
	
	/**
	 * Keeps the schema's cubes that are organized in an analytic workspace whose name equals the
	 * workspace's name, or whose AW is null. Null entries and cubes with any other organization
	 * are skipped.
	 */
	private List<UCubeDO> _getCubeDOs(MdmMetadataProvider dataProvider, String schemaname, WorkspaceDO wsdo)
	{
	  List<UCubeDO> list = new ArrayList<UCubeDO>();
	  MdmDatabaseSchema database_schema = _getSchema(dataProvider, schemaname);
	  
	  for (MdmCube mdmcube : database_schema.getCubes())
	  {
		if (mdmcube == null)
			continue;
		
	    CubeOrganization co = mdmcube.getOrganization();
	    if (co instanceof AWCubeOrganization)
	    {
	      oracle.olapi.metadata.deployment.AW aw = ((AWCubeOrganization) co).getAW();
	      if ((aw == null) || aw.getName().equals(wsdo.getName()))
	      {
	        list.add(new UCubeDO(wsdo, mdmcube));
	      }
	    }
	  }
	  
	  return list;
	}
	  
	/**
	 * Looks up the schema by its upper-cased name; if that lookup throws, the error is shown and
	 * null is returned.
	 */
	private MdmDatabaseSchema _getSchema(MdmMetadataProvider mdmMDP, String parentName)
	{
	  MdmDatabaseSchema schema = null;
	  
	  try
	  {
	    schema = mdmMDP.getRootSchema().getDatabaseSchema(parentName.toUpperCase());
	  }
	  catch (Exception e)
	  {
	    MiscUtils.showError(e);
	  }
	  
	  return schema;
	}
	    
	/**
	 * Provides the display menu item in the UI Tree for the DML Program deletion facility.
	 */
	public String getMenu(Connection con, String adapterName, Object adaperElement, AW aw, Map model)
	{
		Map bindMap = (Map)model.get( "BIND_MAP");
		String progname =  (String) bindMap.get( "program");  
		
		// The menu label is filled with the program name taken from the bind map.
		return "4,"+ ResourceUtils.getString("NAVIGATOR.POPUP_MENU.DELETE_PROGRAM.LABEL", progname);	
	}
  
	public boolean refreshTree(Connection con, String adapterName, Object adaperElement, AW aw, Map model)
	{
		return isRefreshNeeded;
	}

}
