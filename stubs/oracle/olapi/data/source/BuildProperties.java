// Stands in for the OLAP Java API (oracle.olapi): options of a build.
package oracle.olapi.data.source;

public class BuildProperties {
  private boolean m_atomic;
  private String m_method;
  private int m_parallelism;
  public boolean isAtomicRefresh() { return m_atomic; }
  public void setAtomicRefresh(boolean b) { m_atomic = b; }
  /** Refresh method letters (C complete, F fast, ...), null for the default. */
  public String getRefreshMethod() { return m_method; }
  public void setRefreshMethod(String m) { m_method = m; }
  public int getParallelism() { return m_parallelism; }
  public void setParallelism(int p) { m_parallelism = p; }
}
