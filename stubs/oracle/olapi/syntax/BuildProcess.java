// Stands in for the OLAP Java API (oracle.olapi): the script of a build, "[SQL ONLY ]OWNER.OBJ, ...".
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class BuildProcess extends SyntaxObject {
  /** Options: build normally, or only generate (and log) the SQL. */
  public static final int BUILD = 0, SQL_ONLY = 1;
  private final List<BuildItem> m_items;
  private final int m_options;

  public BuildProcess(List<BuildItem> items, int options) { m_items = new ArrayList<BuildItem>(items); m_options = options; }
  public BuildProcess(List<BuildItem> items) { this(items, BUILD); }
  public List<SyntaxObject> getChildren() { return new ArrayList<SyntaxObject>(m_items); }

  public String toSyntax() {
    return ((m_options & SQL_ONLY) != 0 ? "SQL ONLY " : "") + join(m_items);
  }
}
