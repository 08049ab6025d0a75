package unnamed;

import java.util.Vector;

// a group of animation states of a model template
public abstract class StateGroup {
   public int id;
   public Vector bindings;
   public Vector states;

   protected StateGroup() {
      states = bindings = new Vector();
   }

   public abstract void attachTo(ModelTemplate template);
}
