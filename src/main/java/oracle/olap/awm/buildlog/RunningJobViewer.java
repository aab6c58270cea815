/*
 * Shows the progress of a running scheduler job by starting a separate VALIDATE build derived from
 * that job's own DBMS_CUBE.BUILD call. getPanel draws a fresh CUBE_BUILD_ID sequence value and
 * reads the job's action text from all_scheduler_jobs. It rewrites that text into a validate call
 * tagged with the sequence value, runs it, and hands the value to a UBuildStatusPanel; when the
 * job has no action text it shows a message panel instead. The fields validationSeqid and panel
 * carry state from getPanel to cleanup, which stops the panel's timer and deletes the validate
 * run's log entry, so cleanup depends on getPanel having run first.
 */
package oracle.olap.awm.buildlog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.app.db.RowSetCallBack;
import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.plugin.EditorPlugin;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.UBuildLog;
import oracle.olap.awm.util.UBuildLog112;
import oracle.olap.awm.util.jdbc.SQLParam;

public class RunningJobViewer implements EditorPlugin 
{

  private String buildStr = new String("");
  private final String reportName = "RunningViewer";
  /**
   * Value drawn from CUBE_BUILD_ID in getPanel, used as the build id of the validate run and as
   * the log entry key that cleanup deletes; it stays 0 until getPanel sets it.
   */
  private int validationSeqid;
  private String buildSeqid;
  /**
   * Row count set by isViewerForType and kept between calls, so a failed query leaves the previous
   * count in place (0 on the first call).
   */
  private int compatibleCount;
  private Connection m_conn;
  private JPanel panel;

	@Override
	public JPanel getPanel(Connection conn, String type, Map bind_map) throws Exception {
		
		m_conn = conn;
		final Map binder_map = bind_map;
		Map propMap = binder_map;
		String currbuildId = null, jobname = (String)propMap.get("job_name");
		SQLParam[] sp = {new SQLParam(jobname)};		
		String sql = "Select job_action from all_scheduler_jobs where job_name = ?";
		final String[] params = {jobname};
		final String seqSql = "select CUBE_BUILD_ID.nextval from dual";
		
		final String namePattern = "BEGIN DBMS_CUBE.BUILD('";

		Statement stmt = null;
		String validateStmt = "";
		
		try {
		    // The sequence value is drawn before anything else because it is written into the
		    // validate call built below.
		    DatabaseUtils.ExecuteSQL(conn, seqSql, new RowSetCallBack() {
				public void processRowSet(ResultSet rs) throws SQLException {
					if(rs != null){
						validationSeqid = rs.getInt(1);
					}
				}
			}, null, null);
			
			// A null job_action leaves buildStr null, which sends the code to the message panel
			// branch.
			DatabaseUtils.ExecuteSQL(conn, sql, new RowSetCallBack() {
				public void processRowSet(ResultSet rs) throws SQLException {
					if (rs != null) {
						buildStr = rs.getString(1);
					}
				}
			}, null, params);

			if(buildStr != null && !buildStr.equalsIgnoreCase("")){
				// Rebuild the job's DBMS_CUBE.BUILD call as a VALIDATE run
				String buildstr = buildStr;
				int stridx = params[0].length()+1;
				// If the action text does not contain namePattern, indexOf returns -1, substring
				// throws, and the generic catch logs and shows the error; a missing comma or END;
				// later on fails the same way.
				String beginStr = buildstr.substring(buildstr.indexOf(namePattern));
				// 23 is the length of namePattern, so callPrefix is exactly that pattern and
				// afterPrefix starts at the first argument's text.
				String callPrefix = beginStr.substring(0, 23);
				String afterPrefix = beginStr.substring(23);
				
				int commaPos = afterPrefix.indexOf("',");
				String firstArg = afterPrefix.substring(0, commaPos+2);

				String afterFirstArg = afterPrefix.substring(commaPos+2);
				int nextCommaPos = afterFirstArg.indexOf(",");
				String secondArg = afterFirstArg.substring(0, nextCommaPos);

				String afterSecondArg = afterFirstArg.substring(nextCommaPos+1);
				nextCommaPos = afterSecondArg.indexOf(",");
				String thirdArg = afterSecondArg.substring(0, nextCommaPos);

				String afterThirdArg = afterSecondArg.substring(nextCommaPos+1);
				int posit = afterThirdArg.indexOf(",");
				String afterFourthArg = afterThirdArg.substring(posit);
				posit = afterFourthArg.indexOf("END;");
				String end_str = afterFourthArg.substring(0, posit);
				
				// Example: for the action BEGIN DBMS_CUBE.BUILD('SALES', 'C', false, 4, true,
				// 'JOB1'); END; the pieces are SALES', then 'C', then false, and end_str is ,
				// true, 'JOB1'); so buildstr becomes BEGIN DBMS_CUBE.BUILD('VALIDATE SALES', 'C',
				// false, 0, true, 'JOB1'); with the fourth argument replaced by 0 and END;
				// dropped.
				buildstr = callPrefix + "VALIDATE " +firstArg + secondArg +","+ thirdArg +", 0"+ end_str;

				//Add the seq id column to the validate command
				stridx = buildstr.indexOf(jobname);
			    stmt = m_conn.createStatement();
			    // Cutting one character before the job name also drops its opening quote.
			    // Continuing the example, currbuildId is never assigned, so the text null is
			    // appended, and with a sequence value of 42 the statement ends with true,
			    // null,42); END; If the job name is absent, stridx-1 is -2 and substring throws.
			    validateStmt = buildstr.substring(0, stridx-1);
			    validateStmt += currbuildId+","+validationSeqid+"); END;";			 
			   
			    // The validate run is executed on the same connection before the panel that
			    // receives validationSeqid is created.
			    stmt.executeUpdate(validateStmt);  
				stmt.close();

				panel = new UBuildStatusPanel(m_conn,validationSeqid,binder_map,reportName);
			}else{
				// Shown when the action text is null or empty: a single centred label naming the
				// job.
				panel = new JPanel();
				panel.setLayout(new GridBagLayout());
				String errMessage = ResourceUtils.getString("BUILD_WIZARD.REPORT.RUNNING_ERROR_MESSAGE", jobname);
				JLabel runningErrorMssg = new JLabel(errMessage);
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridwidth = 1;
				gridBagConstraints.gridheight = 1;
				gridBagConstraints.weightx = 0.0;
				gridBagConstraints.weighty = 0.0;
				gridBagConstraints.fill = GridBagConstraints.BOTH;
				gridBagConstraints.anchor = GridBagConstraints.CENTER;
				gridBagConstraints.insets = new Insets(0, 0, 0, 0);
				panel.add(runningErrorMssg, gridBagConstraints);
			}
			AwmHelp.getInstance().setHelpID(panel, "awmmod_cs_dlg_maintenance_log");
		}catch (SQLException e) {
			// SQL errors go to the caller, after the validate statement is closed. Other errors are
			// logged and shown, and panel is still returned: null, or the panel from an earlier call.
			if (stmt != null)
				stmt.close();
			throw e;
		}catch (Exception e) {
			Logger.logError("RunningJobViewer.getReportPanel", e);
			MiscUtils.showError(e);
		}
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
			Logger.logError("RunningJobViewer.isViewerForReport",e);
			MiscUtils.showError(e);
		}
		
		if(compatibleCount > 0 )
			return true;
		return false;
	}

	
	public void cleanup(String reportTypeId) {
	    // The log helper uses the connection stored by the last getPanel call.
	    UBuildLog buildLog = new UBuildLog112(m_conn);
	    try{
	    	// Only a status panel has a timer to stop; the message panel is skipped.
	    	if (panel instanceof UBuildStatusPanel)
	    		((UBuildStatusPanel)panel).setTimerOff();
	    	// Deletes the log entry of the validate run started in getPanel. A SQL failure is
	    	// logged and shown, not rethrown.
	    	buildLog.deleteBuildLogEntry(validationSeqid);
	    }catch(SQLException e){
	    	Logger.logError("RunningJobViewer.cleanup", e);
			MiscUtils.showError(e);
	    }
	}

	
	/**
	 * The help ID is attached to the panel from the last getPanel call before help is shown.
	 */
	public void showHelp(Connection conn, Component parent, String type, Map map) {
		AwmHelp.getInstance().setHelpID(panel, "awmmod_cs_dlg_maintenance_log");
		AwmHelp.getInstance().showHelp(panel);
	}

	
	/**
	 * validate and save always return false, and revert and setValueChanged do nothing.
	 */
	public boolean validate(Connection conn, Component parent, String type, Map map) {
		return false;
	}

	
	public boolean save(Connection conn, Component parent, String type, Map map) {
		return false;
	}

	
	public void revert(Connection conn, Component parent, String type, Map map) {

	}

	
	public void setValueChanged(Connection conn, String type, Map map,
			PanelChanged changedListener) {

	}

}
