// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class Camera extends Node {
   private int projectionType = 48;
   private Transform projection = new Transform();

   // the OpenGL-style perspective matrix (fovy in degrees)
   public void setPerspective(float fovy, float aspectRatio, float near, float far) {
      float h = (float) Math.tan(Math.toRadians(fovy) / 2);
      float[] m = projection.m;
      projection.setIdentity();
      m[0] = 1 / (aspectRatio * h);
      m[5] = 1 / h;
      m[10] = (near + far) / (near - far);
      m[11] = 2 * near * far / (near - far);
      m[14] = -1;
      m[15] = 0;
      projectionType = 50;
   }

   // GENERIC (48) or PERSPECTIVE (50)
   public int getProjection(Transform transform) {
      transform.set(projection);
      return projectionType;
   }
}
