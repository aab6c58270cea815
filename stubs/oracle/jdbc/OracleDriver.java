// Stand-in for the database's thin JDBC driver: accepts jdbc:oracle:thin:@host:port:sid and
// jdbc:oracle:thin:@//host:port/service and runs the stand-in database server in-process on H2
// (standin.db.Server); host and port are not used. Connections, statements and result sets are
// proxies that route PL/SQL calls to the stand-in packages and report errors as ORA-nnnnn.
package oracle.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.db.Server;

public class OracleDriver implements Driver
{
  private static final Pattern URL =
    Pattern.compile("(?i)jdbc:oracle:thin:[^@]*@(?://)?[^:/]+(?::\\d+)?[:/]([\\w$#.]+)");
  private static final Set<String> SQL_METHODS = Set.of("execute", "executeQuery", "executeUpdate",
    "executeLargeUpdate", "addBatch", "prepareStatement", "prepareCall", "nativeSQL");

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    Matcher m = URL.matcher(url);
    if (!m.matches())
      return null;
    Connection h2 = Server.connect(m.group(1), info == null ? null : info.getProperty("user"));
    return (Connection)wrap(h2, Connection.class, null);
  }

  /** A proxy of the given JDBC interface over target; root holds the connection proxy. */
  private static Object wrap(Object target, Class<?> type, Object[] root)
  {
    Object[] r = root == null ? new Object[1] : root;
    Object p = Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type},
      (proxy, m, args) -> {
        if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(m.getName()))
          args[0] = Server.rewrite((String)args[0]);
        Object v;
        try
        {
          v = m.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
          throw Server.ora(e.getCause());
        }
        if (v instanceof Connection)
          return r[0];
        if (v instanceof ResultSet)
          return wrap(v, OracleResultSet.class, r);
        if (v instanceof Statement || v instanceof DatabaseMetaData)
          return wrap(v, m.getReturnType(), r);
        return v;
      });
    if (root == null)
      r[0] = p;
    return p;
  }

  public boolean acceptsURL(String url)
  {
    return URL.matcher(url).matches();
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 11;
  }

  public int getMinorVersion()
  {
    return 2;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
