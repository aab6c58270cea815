/*
 * Shows a scheduled job's build by starting a VALIDATE run built from the job's DBMS_CUBE.BUILD
 * action and following it in a UBuildStatusPanel. getPanel takes a CUBE_BUILD_ID sequence value,
 * fetches job_action from all_scheduler_jobs for the bound job name, and splices the action into a
 * validate call that carries the sequence value. It executes that call and passes the value to the
 * status panel, or shows a message label when no action text exists. cleanup later deletes the log
 * entry stored under that value, so it relies on getPanel having stored both the connection and
 * the id.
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

public class ScheduleJobViewer implements EditorPlugin 
{

  private String buildStr = new String("");
  private final String reportName = "ScheduledViewer";
  /**
   * Id of the validate run, taken from CUBE_BUILD_ID in getPanel and reused by cleanup; it is 0
   * before getPanel runs.
   */
  private int validationSeqid;
  private String buildSeqid;
  /**
   * Holds the last count read by isViewerForType; if the query throws, the earlier count decides
   * the result.
   */
  private int compatibleCount;
  private Connection m_conn;
  private JPanel panel;

	@Override
	public JPanel getPanel(Connection conn, String type, Map bind_map) throws Exception{
	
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
			// The sequence value must exist before the validate statement is assembled, since it
			// becomes that statement's last argument.
			DatabaseUtils.ExecuteSQL(conn, seqSql, new RowSetCallBack() {
				public void processRowSet(ResultSet rs) throws SQLException {
					if(rs != null){
						validationSeqid = rs.getInt(1);
					}
				}
			}, null, null);
			
			// A job with a null job_action leaves buildStr null and leads to the message panel.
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
				// A missing namePattern makes indexOf return -1 and substring throw; this and any
				// other failed cut are caught by the generic handler below.
				String beginStr = buildstr.substring(buildstr.indexOf(namePattern));
				// Taking 23 characters takes exactly namePattern, so afterPrefix begins at the
				// first argument's text.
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
				
				// Trace: the action BEGIN DBMS_CUBE.BUILD('X', 'Y', true, 2, false, 'J2'); END;
				// yields firstArg X', secondArg 'Y', thirdArg true, and end_str , false, 'J2');
				// giving BEGIN DBMS_CUBE.BUILD('VALIDATE X', 'Y', true, 0, false, 'J2'); with the
				// fourth argument set to 0.
				buildstr = callPrefix + "VALIDATE " +firstArg + secondArg +","+ thirdArg +", 0"+ end_str;

				//Add the seq id column to the validate command
				stridx = buildstr.indexOf(jobname);
			    stmt = m_conn.createStatement();
			    // Cutting at stridx-1 drops the quote before the job name. currbuildId stays null,
			    // so the text null is appended, and with a sequence value of 7 the trace above
			    // ends as false, null,7); END; A job name absent from the text gives -2 here and a
			    // thrown exception.
			    validateStmt = buildstr.substring(0, stridx-1);
			    validateStmt += currbuildId+","+validationSeqid+"); END;";			 
			    
			    // The validate call runs before the status panel is built from validationSeqid.
			    stmt.executeUpdate(validateStmt);  
				stmt.close();
								
				panel = new UBuildStatusPanel(m_conn,validationSeqid,binder_map,reportName);
			}else{
				// Used when job_action is null or empty: one centred label naming the job.
				panel = new JPanel();
				panel.setLayout(new GridBagLayout());
				String errMessage = ResourceUtils.getString("BUILD_WIZARD.REPORT.SCHEDULED_ERROR_MESSAGE", jobname);
				JLabel scheduledErrorMssg = new JLabel(errMessage);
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
				panel.add(scheduledErrorMssg, gridBagConstraints);
			}
			AwmHelp.getInstance().setHelpID(panel, "awmmod_cs_dlg_maintenance_log");
		}catch (SQLException e) {
			// Only SQL errors reach the caller, after the validate statement is closed. Anything
			// else is logged and shown, and the previous or null panel is returned.
			if (stmt != null)
				stmt.close();
			throw e;
		}catch (Exception e) {
			Logger.logError("ScheduleJobViewer.getReportPanel", e);
			MiscUtils.showError(e);
		}
		return panel;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean isViewerForType(Connection conn, String type) {
		// Returns true only if some row of database_compatible_level has a value beginning with
		// 11.2.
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
			Logger.logError("ScheduleJobViewer.isViewerForReport",e);
			MiscUtils.showError(e);
		}
		
		if(compatibleCount > 0 )
			return true;
		return false;
	}

	
	public void cleanup(String reportTypeId) {
	    // The helper is built on the connection kept from the last getPanel call.
	    UBuildLog buildLog = new UBuildLog112(m_conn);
	    try{
	    	// Unlike RunningJobViewer's cleanup, no panel timer is stopped here; only the validate
	    	// run's log entry is deleted. A SQL error is logged and shown.
	    	buildLog.deleteBuildLogEntry(validationSeqid);
	    }catch(SQLException e){
	    	Logger.logError("ScheduleJobViewer.cleanup", e);
			MiscUtils.showError(e);
	    }
	}

	
	public void showHelp(Connection conn, Component parent, String type, Map map) {
		// The help ID goes on the panel from the last getPanel call.
		AwmHelp.getInstance().setHelpID(panel, "awmmod_cs_dlg_maintenance_log");
		AwmHelp.getInstance().showHelp(panel);
	}

	
	/**
	 * validate and save always report false, and revert and setValueChanged are empty.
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
