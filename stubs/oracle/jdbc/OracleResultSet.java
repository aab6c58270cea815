// Stand-in for the thin JDBC driver's result set type: every result set of the stand-in
// driver (oracle.jdbc.OracleDriver) implements it; the program calls only ResultSet members.
package oracle.jdbc;

import java.sql.ResultSet;

public interface OracleResultSet extends ResultSet
{
}
