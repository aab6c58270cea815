// Stands in for the OLAP Java API (oracle.olapi): an expression.
package oracle.olapi.syntax;

public abstract class Expression extends SyntaxObject {
}
