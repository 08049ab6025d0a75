/*
 * Declares Layer, a subtype of Renderable that adds no members.
 */
package unnamed;

public interface Layer extends Renderable {
}
