// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

// renders nothing: clear() fills the viewport of the bound lcdui Graphics with the background colour
public final class Graphics3D {
   private static Graphics3D instance;

   private Graphics target;
   private int viewX, viewY, viewWidth, viewHeight;
   private Camera camera;
   private Transform cameraTransform;

   private Graphics3D() {
   }

   public static Graphics3D getInstance() {
      if (instance == null) {
         instance = new Graphics3D();
      }
      return instance;
   }

   public void bindTarget(Object target) {
      this.target = (Graphics) target;
      setViewport(this.target.getClipX(), this.target.getClipY(), this.target.getClipWidth(), this.target.getClipHeight());
   }

   public void releaseTarget() {
      target = null;
   }

   public void setViewport(int x, int y, int width, int height) {
      viewX = x;
      viewY = y;
      viewWidth = width;
      viewHeight = height;
   }

   public void setCamera(Camera camera, Transform transform) {
      this.camera = camera;
      this.cameraTransform = transform;
   }

   public void clear(Background background) {
      int color = target.getColor();
      target.setColor(background == null ? 0 : background.color & 0xFFFFFF);
      target.fillRect(viewX, viewY, viewWidth, viewHeight);
      target.setColor(color);
   }

   public void render(Node node, Transform transform) {
   }
}
