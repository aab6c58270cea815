// Stands in for the OLAP Java API (oracle.olapi): one command of a solve specification.
package oracle.olapi.syntax;

public abstract class ConsistentSolveCommand extends SyntaxObject {
}
