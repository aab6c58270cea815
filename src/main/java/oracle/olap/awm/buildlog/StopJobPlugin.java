/*
 * Adds a stop action for scheduler jobs listed under the running-jobs node of the navigator tree.
 * isSupported accepts only that node, matched case-insensitively against the localized label with
 * an awmtree_ prefix, and only when BIND_MAP holds a non-blank job_name. handle asks for
 * confirmation, then calls dbms_scheduler.stop_job with that name and reports either success or
 * the error. refreshTree reports whether a stop was ever confirmed.
 */
package oracle.olap.awm.buildlog;

import java.awt.Frame;
import java.sql.Connection;
import java.util.Map;

import javax.swing.JOptionPane;

import oracle.AWXML.AW;
import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.plugin.AWMPlugin;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

public class StopJobPlugin implements AWMPlugin
{
  /**
   * Set once a stop is confirmed and never reset in this class, so refreshTree returns true on
   * every later call on the same instance.
   */
  private boolean isRefreshNeeded = false;
  
	@SuppressWarnings("unchecked")
	public boolean isSupported(Connection conn, String labelName, Object object, AW awSession, Map propertyMap) 
	{
		if(labelName != null && labelName.equalsIgnoreCase("awmtree_" + ResourceUtils.getString("NAVIGATOR.NODE.REPORTS.JOBS_RUNNING.LABEL")))
		{
			propertyMap.get("TYPE");
			// This node must carry a BIND_MAP; without one, the get on the next line throws a
			// NullPointerException.
			Map bindMap = (Map)propertyMap.get("BIND_MAP");		
			String jobname = (String)bindMap.get("job_name");
			if(jobname != null && jobname.trim().length() > 0)
				return true;
			else
				return false;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public void handle(Frame frame, Connection c, String labelName, Object object, AW awSession, Map propertyMap ) 
	{
		// BIND_MAP is read again without a null check; a blank or null job name makes handle do
		// nothing.
		String jobname = (String)(((Map )propertyMap.get("BIND_MAP")).get("job_name"));
		Connection conn = null;
		
		if (jobname != null && jobname.trim().length() > 0)
		{
			int retValue = JOptionPane.NO_OPTION;
			String stopQuestion = ResourceUtils.getString("JOBQMGR_STOPJOBPLUGIN_CONFIRM_MSG", jobname);
			String successMessage = ResourceUtils.getString("JOBQMGR_STOPJOBPLUGIN_COMPLETED_MSG", jobname);
			// The confirmation dialog is modal and parented to the main frame; only YES goes on to
			// stop the job.
			retValue =  JOptionPane.showConfirmDialog(AwmFrame.getInstance(), MiscUtils.getMessagePanel(stopQuestion), ResourceUtils.getString("JOBQMGR_STOPJOBPLUGIN_STOP_JOB_LABEL"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      		if (retValue == JOptionPane.YES_OPTION)			
      		{				
      			String statement = "dbms_scheduler.stop_job";
      			Object[] params = {jobname};
      			
      			try
      			{
      				// The procedure runs on the connection argument c with the job name as its
      				// only argument; the success dialog appears only when it returns without an
      				// exception.
      				DatabaseUtils.ExecuteStoredProc(c, statement, params);
      				JOptionPane.showMessageDialog(AwmFrame.getInstance(), MiscUtils.getMessagePanel(successMessage), ResourceUtils.getString("JOBQMGR_STOPJOBPLUGIN_STOP_JOB_LABEL"), JOptionPane.INFORMATION_MESSAGE);
      			}
      			catch (Exception e)
      			{
      				MiscUtils.showError(e);
      			}
      			// Set after any confirmed attempt, whether it succeeded or failed, so the tree is
      			// refreshed in both cases.
      			isRefreshNeeded=true;
      		}
		}
	}

	public String getMenu(Connection c, String labelName, Object object, AW awSession, Map propertyMap)
	{		
		return "1,"+ResourceUtils.getString("JOBQMGR_STOPJOBPLUGIN_STOP_JOB_LABEL");
	}

	public boolean refreshTree(Connection conn, String labelName, Object object, AW awSession, Map propertyMap) {
	  
	  return isRefreshNeeded;
	}
}
