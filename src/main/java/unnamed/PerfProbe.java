/*
 * The constructor queries the runtime and the clock, keeps neither result and ignores its
 * arguments.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PerfProbe {
   
   public PerfProbe(Image bg, int onWidth, int onHeight) {
      Runtime.getRuntime();
      System.currentTimeMillis();
   }
}
