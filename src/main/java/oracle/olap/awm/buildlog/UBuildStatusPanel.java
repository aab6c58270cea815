package oracle.olap.awm.buildlog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import oracle.jdbc.OracleResultSet;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.jdbc.SQLParam;
import oracle.olap.awm.util.jdbc.SQLWrapper;

/**
 * The steps of one build as the build log shows them: one line per command on an object (or per
 * generated SQL), with its latest status and output. It polls the log until the build's own line
 * says COMPLETED or FAILED. In a UBuildStatusDialog it has a Close button, enabled at the end.
 */
public class UBuildStatusPanel extends JPanel
{
  private static final String LOG_SQL = "select time, status, command, build_object, build_object_type, "
    + "build_sub_object, output from cube_build_log where build_id = ? order by seq_number";
  private static final int POLL_MILLIS = 1000;

  private final DefaultTableModel m_stepModel;
  private final JLabel m_statusLabel = new JLabel(" ");
  private final Timer m_timer = new Timer(POLL_MILLIS, new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      poll();
    }
  });
  private Connection m_connection;
  private UBuildStatusDialog m_dialog;
  private JButton m_closeButton;
  private int m_buildId;
  private List<Object[]> m_logRows = new ArrayList<Object[]>();
  private String m_buildStatus;

  /** A report's panel: shows the build's steps at once. */
  public UBuildStatusPanel(Connection conn, int buildId, Map bindMap, String reportName)
  {
    this(conn);
    showBuildStatus(buildId);
  }

  /** The panel of a build status dialog; showBuildStatus starts it. */
  public UBuildStatusPanel(UBuildStatusDialog dialog)
  {
    this(dialog.getConnection());
    m_dialog = dialog;
    m_closeButton = MiscUtils.NewJButton("BUILD_STATUS.CLOSE_BUTTON");
    m_closeButton.setEnabled(false);
    m_closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_dialog.closeBuildDialog();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(m_closeButton);
    add(buttons, BorderLayout.SOUTH);
  }

  private UBuildStatusPanel(Connection conn)
  {
    super(new BorderLayout(5, 5));
    setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    m_connection = conn;
    m_stepModel = new DefaultTableModel(ResourceUtils.getString("BUILD_STATUS.COLUMNS").split(","), 0)
    {
      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
    };
    JTable table = new JTable(m_stepModel);
    table.setName("buildSteps");
    add(m_statusLabel, BorderLayout.NORTH);
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public void showBuildStatus(int buildId)
  {
    m_buildId = buildId;
    poll();
    if (!isBuildEnded())
      m_timer.start();
  }

  private void poll()
  {
    try
    {
      populateAllBuildModels(m_connection);
      populateBuildStepModel();
    }
    catch (SQLException e)
    {
      Logger.logError("UBuildStatusPanel.poll", e);
      m_statusLabel.setText(e.getLocalizedMessage());
      m_buildStatus = "FAILED";
    }
    if (isBuildEnded())
      m_timer.stop();
  }

  private boolean isBuildEnded()
  {
    return "COMPLETED".equals(m_buildStatus) || "FAILED".equals(m_buildStatus);
  }

  /** Reads the build's log rows; the build's status is that of its lines without an object. */
  public void populateAllBuildModels(Connection conn) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    m_buildStatus = null;
    SQLParam result = SQLWrapper.execute(conn, LOG_SQL, new SQLParam(m_buildId));
    try
    {
      OracleResultSet rs = result.getResultSet();
      while (rs.next())
      {
        Object[] row = new Object[7];
        for (int i = 0; i < row.length; i++)
          row[i] = rs.getString(i + 1);
        if (row[3] == null)
          m_buildStatus = (String)row[1];
        rows.add(row);
      }
    }
    finally
    {
      result.closeResultSet();
    }
    m_logRows = rows;
    m_statusLabel.setText(rows.isEmpty() ? ResourceUtils.getString("BUILD_STATUS.NO_ENTRIES", m_buildId)
                          : ResourceUtils.getString("BUILD_STATUS.LABEL", m_buildId, m_buildStatus));
  }

  /** One line per command, object and sub-object, in the order they started, with the latest status. */
  public void populateBuildStepModel()
  {
    Map<String, Object[]> steps = new LinkedHashMap<String, Object[]>();
    for (Object[] row : m_logRows)
    {
      Object[] step = steps.computeIfAbsent(row[2] + "|" + row[3] + "|" + row[5], new Function<String, Object[]>()
      {
        public Object[] apply(String k)
        {
          return row.clone();
        }
      });
      step[1] = row[1];
      if (row[6] != null)
        step[6] = row[6];
    }
    m_stepModel.setRowCount(0);
    for (Object[] step : steps.values())
      m_stepModel.addRow(step);
  }

  public void enableCloseButton()
  {
    m_timer.stop();
    if (m_closeButton != null)
      m_closeButton.setEnabled(true);
  }

  /** Stops following the build. */
  public void abortBuild()
  {
    m_timer.stop();
    if (m_dialog != null)
      m_dialog.setAbortInvoked(true);
  }

  public void setTimerOff()
  {
    m_timer.stop();
  }
}
