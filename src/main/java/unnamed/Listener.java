/*
 * Marker interface adding no members to Renderable.
 */
package unnamed;

public interface Listener extends Renderable {
}
