// Stands in for the OLAP Java API (oracle.olapi): commits or rolls back the metadata changes of a provider.
package oracle.olapi.transaction;

import oracle.olapi.metadata.mdm.MdmMetadataProvider;

public class TransactionProvider {
  private final MdmMetadataProvider m_mp;
  public TransactionProvider(MdmMetadataProvider mp) { m_mp = mp; }

  /** Stores the metadata of every loaded schema in the database and fills the dictionary tables. */
  public void commitCurrentTransaction() throws java.sql.SQLException { m_mp.commit(); }

  /** Returns every loaded object to its last committed state; objects made since are dropped. */
  public void rollbackCurrentTransaction() throws java.sql.SQLException { m_mp.rollback(); }
}
