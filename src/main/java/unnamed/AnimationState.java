/*
 * Base for animation states holding an id, cost, loop flag and length; subclasses evaluate, draw,
 * copy and reset them against a model.
 */
package unnamed;

public abstract class AnimationState
{
  public int id;

  public int cost;

  public boolean looping;

  public int animationLength;

  public abstract int evaluate(ModelTemplate model, int i, int j, int k);

  public abstract void draw(ModelTemplate model, int j);

  public abstract void copyFrom( final AnimationState copy);

  public abstract void reset();
}
