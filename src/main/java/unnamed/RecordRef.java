package unnamed;

public final class RecordRef
{
  public String key;
  public int recordId;
  public SaveStore store;
  
  /**
   * Stores the version argument as recordId, alongside the store and key.
   */
  public RecordRef(SaveStore store, String key, int version)
  {
    this.key = key;
    this.recordId = version;
    this.store = store;
  }
}
