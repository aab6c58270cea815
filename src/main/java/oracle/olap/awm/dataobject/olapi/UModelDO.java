package oracle.olap.awm.dataobject.olapi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;

public class UModelDO
{
  public static List<String> GetOLAPDMLDependencies(Connection conn, WorkspaceDO wdo, String name)
    throws SQLException, IOException
  {
    String aw = wdo.getQualifiedName();
    String definition = DatabaseUtils.ExecuteSPL(conn, "fulldsc " + aw + "!" + name);
    List<String> dependencies = new ArrayList<String>();
    for (String op : new String[] { "eq", "ne" })
    {
      String names = DatabaseUtils.ExecuteSPL(conn, "aw attach " + aw + " rw first;"
        + "lmt name to obj(lockdfn name) eq no and obj(type) " + op + " 'PROGRAM';show values(name)");
      if (names.trim().equals("NA"))
        continue;
      for (String other : names.trim().split("\n"))
      {
        Pattern use = Pattern.compile("(?<![\\w$#])" + Pattern.quote(other.trim()) + "(?![\\w$#])",
                                      Pattern.CASE_INSENSITIVE);
        if (!other.trim().equalsIgnoreCase(name) && use.matcher(definition).find())
          dependencies.add(other.trim());
      }
    }
    return dependencies;
  }

  public static boolean IsExistsInAW(Connection conn, String qualifiedAWName, String name)
    throws SQLException, IOException
  {
    try
    {
      DatabaseUtils.ExecuteSPL(conn, "fulldsc " + qualifiedAWName + "!" + name);
      return true;
    }
    catch (SQLException e)
    {
      if (String.valueOf(e.getMessage()).startsWith("ORA-34492"))
        return false;
      throw e;
    }
  }

  public static String ReadFile(String fileName) throws IOException
  {
    return new String(Files.readAllBytes(Paths.get(fileName)));
  }
}
