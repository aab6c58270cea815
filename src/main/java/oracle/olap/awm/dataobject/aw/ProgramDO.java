package oracle.olap.awm.dataobject.aw;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.olap.app.db.DatabaseUtils;

/**
 * An OLAP DML program of a workspace: name, description (LD), return type (a data type or a
 * dimension, or neither), body and properties.
 */
public class ProgramDO extends AwDataObject
{
  /** The data types a program can return. */
  public static final String[] RETURN_DATATYPES = {
    "BOOLEAN", "DATE", "DECIMAL", "ID", "INTEGER", "NTEXT", "NUMBER", "SHORTDECIMAL",
    "SHORTINTEGER", "TEXT" };

  /** A PROPERTY line of describe output: the quoted name, then the quoted value. */
  private static final Pattern PROPERTY_LINE =
    Pattern.compile("PROPERTY\\s+'((?:[^'\\\\]|\\\\.)*)'\\s+'((?:[^'\\\\]|\\\\.)*)'\\s*",
                    Pattern.CASE_INSENSITIVE);

  private String m_name = "";
  private String m_ld = "";
  private String m_dataType = "";
  private String m_dimension = "";
  private String m_body = "";
  private boolean m_exists = false;

  /**
   * Builds a program from one fragment of describe output:
   * DEFINE name PROGRAM [type], then LD and PROPERTY lines, then PROGRAM, the body and END.
   */
  public static ProgramDO fromDescribeOutput(String fragment)
  {
    ProgramDO pdo = new ProgramDO();
    String[] lines = fragment.trim().split("\n");
    String[] header = lines[0].trim().split("\\s+");
    pdo.m_name = header[1].substring(header[1].indexOf('!') + 1);
    if (header.length > 3)
    {
      if (Arrays.asList(RETURN_DATATYPES).contains(header[3].toUpperCase()))
        pdo.m_dataType = header[3].toUpperCase();
      else
        pdo.m_dimension = header[3];
    }
    int i = 1;
    for (; i < lines.length && !lines[i].trim().equalsIgnoreCase("PROGRAM"); i++)
    {
      Matcher m = PROPERTY_LINE.matcher(lines[i].trim());
      if (lines[i].trim().regionMatches(true, 0, "LD ", 0, 3))
        pdo.m_ld = lines[i].trim().substring(3).trim();
      else if (m.matches())
        pdo.getProperties().add(new Property(unquote(m.group(1)), unquote(m.group(2))));
    }
    int end = lines.length;
    if (end > i + 1 && lines[end - 1].trim().equalsIgnoreCase("END"))
      end--;
    pdo.m_body = String.join("\n", Arrays.copyOfRange(lines, Math.min(i + 1, end), end));
    return pdo;
  }

  /**
   * Defines the program in its workspace with its description, body and properties.
   */
  public void create(Connection conn) throws SQLException, IOException
  {
    String type = m_dataType.length() > 0 ? m_dataType : m_dimension;
    DatabaseUtils.ExecuteSPL(conn, "define " + getQualifiedName() + " program " + type
                                   + (m_ld.length() > 0 ? "\nld " + m_ld : ""));
    writeBody(conn);
    for (Object p : getProperties())
      writeProperty(conn, (Property)p);
    m_exists = true;
  }

  /**
   * Writes the description, body and properties of edited where they differ from this program's,
   * which then takes edited's values.
   */
  public void update(Connection conn, ProgramDO edited) throws SQLException, IOException
  {
    if (!m_ld.equals(edited.m_ld))
      DatabaseUtils.ExecuteSPL(conn, "cns " + getQualifiedName() + ";ld " + edited.m_ld);
    m_ld = edited.m_ld;
    if (!m_body.equals(edited.m_body))
    {
      m_body = edited.m_body;
      writeBody(conn);
    }
    Vector<Property> old = new Vector<Property>(getProperties());
    for (Property p : old)
      if (find(edited.getProperties(), p.getName()) == null)
        DatabaseUtils.ExecuteSPL(conn, "cns " + getQualifiedName() + ";property delete "
                                       + quote(p.getName()));
    for (Object o : edited.getProperties())
    {
      Property p = (Property)o;
      Property was = find(old, p.getName());
      if (was == null || !was.getValue().equals(p.getValue()))
        writeProperty(conn, p);
    }
    setProperties(new Vector<Property>(edited.getProperties()));
  }

  private void writeBody(Connection conn) throws SQLException, IOException
  {
    DatabaseUtils.ExecuteSPL(conn, "cns " + getQualifiedName() + ";PROGRAM;" + m_body + ";end;");
  }

  private void writeProperty(Connection conn, Property p) throws SQLException, IOException
  {
    DatabaseUtils.ExecuteSPL(conn, "cns " + getQualifiedName() + ";property "
                                   + quote(p.getName()) + " " + quote(p.getValue()));
  }

  private static Property find(Vector properties, String name)
  {
    for (Object p : properties)
      if (((Property)p).getName().equalsIgnoreCase(name))
        return (Property)p;
    return null;
  }

  /** @return s as an OLAP DML text literal */
  private static String quote(String s)
  {
    return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
  }

  private static String unquote(String s)
  {
    return s.replaceAll("\\\\(.)", "$1");
  }

  /** @return OWNER.AW!NAME */
  public String getQualifiedName()
  {
    return getWorkspaceDO().getQualifiedName() + "!" + m_name;
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getLd()
  {
    return m_ld;
  }

  public void setLd(String ld)
  {
    m_ld = ld;
  }

  /** @return the return data type, "" when the program returns a dimension value or nothing */
  public String getDataType()
  {
    return m_dataType;
  }

  public void setDataType(String dataType)
  {
    m_dataType = dataType;
  }

  /** @return the dimension whose values the program returns, or "" */
  public String getDimension()
  {
    return m_dimension;
  }

  public void setDimension(String dimension)
  {
    m_dimension = dimension;
  }

  public String getBody()
  {
    return m_body;
  }

  public void setBody(String body)
  {
    m_body = body;
  }

  /** Marks the program as defined in its workspace. */
  public void setExists(boolean exists)
  {
    m_exists = exists;
  }
}
