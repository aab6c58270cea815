// Stands in for the OLAP Java API (oracle.olapi): a column of a source table.
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class ColumnExpression extends TypedExpression {
  private final Query m_query;
  private final String m_column;

  public ColumnExpression(Query query, String column) { m_query = query; m_column = column; }
  public Query getQuery() { return m_query; }
  public String getColumnName() { return m_column; }
  public String toSyntax() { return m_query.toSyntax() + "." + ident(m_column); }
  public List<SyntaxObject> getChildren() { List<SyntaxObject> l = new ArrayList<SyntaxObject>(); l.add(m_query); return l; }
}
