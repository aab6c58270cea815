// Stands in for the OLAP Java API (oracle.olapi): how a cube or measure is solved (its aggregation commands).
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;

public class ConsistentSolveSpecification extends SyntaxObject {
  private final List<ConsistentSolveCommand> m_commands;

  public ConsistentSolveSpecification(List<? extends ConsistentSolveCommand> commands) {
    m_commands = new ArrayList<ConsistentSolveCommand>(commands);
  }
  public ConsistentSolveCommand[] getCommands() { return m_commands.toArray(new ConsistentSolveCommand[0]); }
  public List<SyntaxObject> getChildren() { return new ArrayList<SyntaxObject>(m_commands); }
  public String toSyntax() { return "SOLVE(" + join(m_commands) + ")"; }
}
