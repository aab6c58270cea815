// Stands in for the OLAP Java API (oracle.olapi): aggregation of a cube over one dimension's hierarchies.
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;

/**
 * Keeps the function, dimension, hierarchies, four flags, member condition, arguments and cases,
 * and prints them in the fixed AGGREGATE order that SyntaxParser.aggregate reads back by position.
 */
public class AggregationCommand extends ConsistentSolveCommand {
  private final String m_function;
  private final FunctionArgument[] m_args;
  private final AggregationCase[] m_cases;
  private final MdmPrimaryDimension m_dim;
  private final MdmHierarchy[] m_hiers;
  private final boolean[] m_flags;
  private final Condition m_members;

  public AggregationCommand(String function, FunctionArgument[] args, AggregationCase[] cases, MdmPrimaryDimension dim,
                            MdmHierarchy[] hiers, boolean ignoreNulls, boolean allowOverflow, boolean allowDivisionByZero,
                            boolean maintainCount, Condition membersCondition) {
    m_function = function.toUpperCase(); m_args = args; m_cases = cases; m_dim = dim; m_hiers = hiers;
    m_flags = new boolean[] {ignoreNulls, allowOverflow, allowDivisionByZero, maintainCount};
    m_members = membersCondition;
  }

  public String getFunctionName() { return m_function; }
  public FunctionArgument[] getArguments() { return m_args; }
  public AggregationCase[] getAggregationCases() { return m_cases; }
  public MdmPrimaryDimension getPrimaryDimension() { return m_dim; }
  public MdmHierarchy[] getHierarchies() { return m_hiers; }
  public boolean getIgnoreNulls() { return m_flags[0]; }
  public boolean getAllowOverflow() { return m_flags[1]; }
  public boolean getAllowDivisionByZero() { return m_flags[2]; }
  public boolean getMaintainCount() { return m_flags[3]; }
  public Condition getMembersCondition() { return m_members; }

  public List<SyntaxObject> getChildren() {
    List<SyntaxObject> l = new ArrayList<SyntaxObject>();
    if (m_args != null) l.addAll(Arrays.asList(m_args));
    if (m_cases != null) l.addAll(Arrays.asList(m_cases));
    if (m_members != null) l.add(m_members);
    return l;
  }

  /** AGGREGATE(fn, dimension ID, (hierarchies), 4 flags, WHERE(condition)|NULL, ARGS(...)|NULL, CASES(...)|NULL) */
  public String toSyntax() {
    StringBuilder b = new StringBuilder("AGGREGATE(").append(m_function).append(", ");
    for (String p : m_dim.getID().split("\\.")) b.append(ident(p)).append('.');
    b.setLength(b.length() - 1);
    b.append(", (");
    for (int i = 0; m_hiers != null && i < m_hiers.length; i++) b.append(i > 0 ? ", " : "").append(ident(m_hiers[i].getName()));
    b.append(")");
    for (boolean f : m_flags) b.append(", ").append(f ? "TRUE" : "FALSE");
    b.append(", ").append(m_members == null ? "NULL" : "WHERE(" + m_members.toSyntax() + ")");
    b.append(", ").append(m_args == null ? "NULL" : "ARGS(" + join(Arrays.asList(m_args)) + ")");
    b.append(", ").append(m_cases == null ? "NULL" : "CASES(" + join(Arrays.asList(m_cases)) + ")");
    return b.append(")").toString();
  }
}
