/*
 * Implements Matrix4 on top of the M3G Transform, so each method casts its Matrix4 argument to
 * Transform.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class Matrix4Impl extends Transform implements Matrix4 {
   public final void multiplyBy(Matrix4 other) {
      postMultiply((Transform) other);
   }

   public final void copyFrom(Matrix4 source) {
      set((Transform) source);
   }
}
