package oracle.olap.awm.wizard.awbuild;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.buildlog.UBuildStatusDialog;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDimensionDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.ui.SwingWorker;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.UBuildLog;
import oracle.olap.awm.util.UBuildLog112;
import oracle.olap.awm.util.jdbc.SQLParam;
import oracle.olap.awm.util.jdbc.SQLWrapper;
import oracle.olap.awm.util.jdbc.plsql.PLSQLInParam;
import oracle.olap.awm.util.jdbc.plsql.PLSQLParam;
import oracle.olap.awm.util.jdbc.plsql.PLSQLWrapper;
import oracle.olapi.data.source.BuildProperties;
import oracle.olapi.syntax.BuildItem;
import oracle.olapi.syntax.BuildProcess;

/**
 * What the build wizard works out and runs: the parallel processes of a build, and the build itself.
 */
public class UBuildWizardHelper
{
  /** One process per cube to build, at least one. */
  public static int getnumofProcesses(Vector dataObjects)
  {
    int cubes = 0;
    for (Iterator it = dataObjects.iterator(); it.hasNext();)
      if (it.next() instanceof UCubeDO)
        cubes++;
    return Math.max(1, cubes);
  }

  /**
   * Creates the build log tables (which enables logging at the preferred level), then builds the
   * dimensions and then the cubes of the list under a new build id in the background, and shows
   * the build's status until the user closes it.
   * @return the build id
   */
  public static int runBuild(WorkspaceDO workspaceDO, List dataObjects, BuildProperties properties) throws Exception
  {
    Connection conn = workspaceDO.getConnection();
    UBuildLog buildLog = new UBuildLog112(conn);
    buildLog.createAllBuildLogTables();
    SQLParam seq = SQLWrapper.execute(conn, "select CUBE_BUILD_ID.nextval from dual");
    seq.getResultSet().next();
    final int buildId = seq.getResultSet().getInt(1);
    seq.closeResultSet();
    List<BuildItem> items = new ArrayList<BuildItem>();
    for (Object o : dataObjects)
      if (o instanceof UDimensionDO)
        items.add(new BuildItem(((UModelDO)o).getMetadataObject()));
    for (Object o : dataObjects)
      if (o instanceof UCubeDO)
        items.add(new BuildItem(((UModelDO)o).getMetadataObject()));
    final PLSQLParam[] params = {new PLSQLInParam(new BuildProcess(items).toSyntax()),
      new PLSQLInParam(properties.getRefreshMethod()), new PLSQLInParam(Boolean.FALSE),
      new PLSQLInParam(properties.getParallelism()), new PLSQLInParam(properties.isAtomicRefresh()),
      new PLSQLInParam(Boolean.TRUE), new PLSQLInParam(Boolean.FALSE), new PLSQLInParam(null), new PLSQLInParam(buildId)};
    final UBuildStatusDialog dialog = new UBuildStatusDialog(workspaceDO.getMetadataProvider(), conn, AwmFrame.getInstance(),
      ResourceUtils.getString("BUILD_WIZARD.STATUS.TITLE", workspaceDO.getName()), buildId, 0);
    new SwingWorker()
    {
      public Object construct()
      {
        try
        {
          PLSQLWrapper.execute(conn, null, "dbms_cube.build", params);
        }
        catch (Exception e)
        {
          return e;
        }
        return null;
      }

      public void finished()
      {
        if (get() != null)
        {
          Logger.logError("UBuildWizardHelper.runBuild", (Exception)get());
          dialog.setErrorOccured(true);
          dialog.setErrorException((Exception)get());
          MiscUtils.showError((Exception)get(), dialog);
        }
        dialog.enableClose();
      }
    }.start();
    dialog.showBuildStatus(buildId);
    return buildId;
  }
}
