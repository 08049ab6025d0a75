/*
 * A Listener whose three methods all do nothing.
 */
package unnamed;

public final class NullRenderable implements Listener {
   public final void setDepthTest(boolean testEnabled) {
   }
   public final void applyRenderState(long filter, int stateId) {
   }
   public final void setVisible(boolean shown) {
   }
}
