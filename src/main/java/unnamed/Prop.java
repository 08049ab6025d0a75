/*
 * Prop adds no members of its own and inherits all behaviour from GameObject.
 */
package unnamed;

public class Prop extends GameObject {
}
