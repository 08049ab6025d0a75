package unnamed;

public final class RecordRef
{
  public String key;
  public int version;
  public SaveStore store;
  
  public RecordRef(SaveStore store, String key, int version)
  {
    this.key = key;
    this.version = version;
    this.store = store;
  }
}
