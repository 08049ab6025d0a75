package unnamed;

/**
 * Made before a resident scene is read (SceneLoader); holds nothing of its own.
 */
public final class LoadContext {
}
