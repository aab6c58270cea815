// Stands in for the OLAP Java API (oracle.olapi): an expression that has a value.
package oracle.olapi.syntax;

public abstract class TypedExpression extends Expression {
}
