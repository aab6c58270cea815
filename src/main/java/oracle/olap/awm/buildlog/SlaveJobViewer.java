/*
 * Shows the status of a build already logged for a scheduler job, without starting a run of its
 * own. getPanel looks up the build_id recorded for the bound job name in cube_build_log and passes
 * it to a UBuildStatusPanel, which it keeps for cleanup and showHelp. Unlike the other job
 * viewers, getPanel has no try block, so any failure from the query or the panel reaches the
 * caller. isViewerForType applies the same 11.2 compatibility test as those viewers.
 */
package oracle.olap.awm.buildlog;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.JPanel;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.app.db.RowSetCallBack;
import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.plugin.EditorPlugin;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.UBuildLog;
import oracle.olap.awm.util.UBuildLog112;
import oracle.olap.awm.util.jdbc.SQLParam;

public class SlaveJobViewer implements EditorPlugin 
{

  private String buildStr = new String("");
  private final String reportName = "SlaveJobViewer";
  private int validationSeqid;
  /**
   * Build id read from cube_build_log; if the query callback does not set it, it keeps its
   * previous value (0 at first).
   */
  private int buildSeqid;
  private int compatibleCount;
  private Connection m_conn;
  private JPanel panel;

  @SuppressWarnings("unchecked")
	@Override
	public JPanel getPanel(Connection conn, String type, Map bind_map) throws Exception 
	{
	
		m_conn = conn;
		final Map binder_map = bind_map;
		Map propMap = binder_map;
		String currbuildId = null, jobname = (String)propMap.get("job_name");
		SQLParam[] sp = {new SQLParam(jobname)};		
		String sql = "Select build_id from cube_build_log where scheduler_job = ?";
		final String[] params = {jobname};
		final String seqSql = "Select max(build_id) from cube_build_log";
		
		int buildLogsize = 0;

		for(Object key: propMap.keySet()){
			propMap.get(key);
		}

	  // The panel shows the build_id logged under this scheduler job, not a newly drawn sequence
	  // value.
	  DatabaseUtils.ExecuteSQL(conn, sql, new RowSetCallBack() {
			public void processRowSet(ResultSet rs) throws SQLException {
				if (rs != null) {
					buildSeqid = rs.getInt(1);
				}
			}
		}, null, params);
		
	  // A panel is built even when no row matched, using whatever buildSeqid holds at that point.
	  panel = new UBuildStatusPanel(m_conn,buildSeqid,binder_map,reportName);
	  AwmHelp.getInstance().setHelpID(panel, "awmmod_cs_dlg_maintenance_log");
	  return panel;
	  
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean isViewerForType(Connection conn, String type) {
		// Returns true only when at least one row of database_compatible_level has a value
		// starting with 11.2.
		String compatibleSql = "Select count(*) from database_compatible_level where value like '11.2%'";
		try {
			DatabaseUtils.ExecuteSQL(conn,compatibleSql, new RowSetCallBack() {
				public void processRowSet(ResultSet rs) throws SQLException {
					if(rs!=null){
						compatibleCount = rs.getInt(1);
					}
				}
			}, null, null);
		}catch(Exception e){
			Logger.logError("SlaveJobViewer.isViewerForReport",e);
			MiscUtils.showError(e);
		}
		
		if(compatibleCount > 0 )
			return true;
		return false;
	}

	public void cleanup(String reportTypeId) {
	    // The build shown is the job's own, so its log entry stays.
	    try{
	    	((UBuildStatusPanel)panel).setTimerOff();
	    }catch(RuntimeException e){
	    	// If getPanel never ran, panel is null and setTimerOff throws a NullPointerException,
	    	// which this handler logs and shows.
	    	Logger.logError("SlaveJobViewer.cleanup", e);
			MiscUtils.showError(e);
	    }
	}

	public void showHelp(Connection conn, Component parent, String type, Map map) 
	{
		// The help ID is set on the panel stored by getPanel.
		AwmHelp.getInstance().setHelpID(panel, "awmmod_cs_dlg_maintenance_log");
		AwmHelp.getInstance().showHelp(panel);
	}

	/**
	 * validate and save always return false, and revert and setValueChanged do nothing.
	 */
	public boolean validate(Connection conn, Component parent, String type, Map map) 
	{
		return false;
	}

	@SuppressWarnings("unchecked")
	public boolean save(Connection conn, Component parent, String type, Map map) 
	{
		return false;
	}

	public void revert(Connection conn, Component parent, String type, Map map) 
	{

	}

	public void setValueChanged(Connection conn, String type, Map map,PanelChanged changedListener) 
	{

	}

}
