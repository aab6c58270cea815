// Stands in for the OLAP Java API (oracle.olapi): the outcome of a build: its ID in the build log.
package oracle.olapi.data.source;

public class BuildResult {
  private int m_buildID;
  public int getBuildID() { return m_buildID; }
  void setBuildID(int id) { m_buildID = id; }
}
