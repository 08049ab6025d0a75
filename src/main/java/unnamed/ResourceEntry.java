package unnamed;

public final class ResourceEntry {
    public String alias;
    public String path;
    public String mimeType;
    public String key;
    public ResourceEntry[] children;
    public byte[] bytes;

    public ResourceEntry(Level level) {
    }
}
