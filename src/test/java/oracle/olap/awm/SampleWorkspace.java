/*
 * Opens a JDBC thin connection to the local database with the given SID and returns a WorkspaceDO
 * named SALES_AW over it, so tests reach the sample workspace the same way.
 */
package oracle.olap.awm;

import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;

/** The sample workspace in a stand-in database of a test class's own. */
public class SampleWorkspace
{
    public static WorkspaceDO open(String sid) throws SQLException
    {
        WorkspaceDO ws = new WorkspaceDO(new DatabaseDO(DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid,
                                                                                    "olapdemo", "olapdemo"), "olapdemo", sid));
        ws.setName("SALES_AW");
        return ws;
    }
}
