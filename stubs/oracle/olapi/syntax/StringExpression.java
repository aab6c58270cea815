// Stands in for the OLAP Java API (oracle.olapi): a quoted string literal.
package oracle.olapi.syntax;

public class StringExpression extends LiteralExpression {
  public StringExpression(String value) { super(value); }
  public String toSyntax() { return "'" + getValue().replace("'", "''") + "'"; }
}
