package unnamed;

/**
 * No members; an instance holds and does nothing.
 */
public final class Profiler {
}
