// Stands in for the OLAP Java API (oracle.olapi): a commit that was done but raised warnings.
package oracle.olapi.transaction;

public class CommitWarningsException extends RuntimeException {
  private final Exception m_base;
  public CommitWarningsException(Exception base) { super(base.getMessage(), base); m_base = base; }
  public Exception getBaseException() { return m_base; }
  public String getErrorText() { return m_base.getMessage(); }
}
