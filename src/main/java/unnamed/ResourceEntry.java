package unnamed;

/**
 * Describes a level: its alias, scene, overlay and nav-mesh paths, child entries and bytes.
 */
public final class ResourceEntry {
    public String alias;
    public String path;
    public String overlayPath;
    public String navMeshPath;
    public ResourceEntry[] children;
    public byte[] bytes;

    public ResourceEntry(Level level) {
    }
}
