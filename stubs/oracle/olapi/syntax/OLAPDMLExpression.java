// Stands in for the OLAP Java API (oracle.olapi): a calculation written in OLAP DML.
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class OLAPDMLExpression extends TypedExpression {
  private final StringExpression m_dml;
  private final SQLDataType m_type;

  public OLAPDMLExpression(String olapDML, SQLDataType type) { m_dml = new StringExpression(olapDML); m_type = type; }
  public StringExpression getOlapDML() { return m_dml; }
  public SQLDataType getDataType() { return m_type; }
  public List<SyntaxObject> getChildren() { List<SyntaxObject> l = new ArrayList<SyntaxObject>(); l.add(m_dml); return l; }
  public String toSyntax() { return "OLAP_DML_EXPRESSION(" + m_dml.toSyntax() + ", " + m_type.toSyntax() + ")"; }
}
