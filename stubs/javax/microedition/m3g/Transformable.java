// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

// translation, orientation (kept as a unit quaternion) and scale; composite = T * R * S (* M from a file)
public abstract class Transformable extends Object3D {
   float tx, ty, tz;
   float qx, qy, qz, qw = 1;
   float sx = 1, sy = 1, sz = 1;
   Transform matrix;

   public void setTranslation(float tx, float ty, float tz) {
      this.tx = tx;
      this.ty = ty;
      this.tz = tz;
   }

   public void translate(float dx, float dy, float dz) {
      tx += dx;
      ty += dy;
      tz += dz;
   }

   public void getTranslation(float[] xyz) {
      xyz[0] = tx;
      xyz[1] = ty;
      xyz[2] = tz;
   }

   public void setScale(float sx, float sy, float sz) {
      this.sx = sx;
      this.sy = sy;
      this.sz = sz;
   }

   public void setOrientation(float angle, float ax, float ay, float az) {
      qx = qy = qz = 0;
      qw = 1;
      postRotate(angle, ax, ay, az);
   }

   public void postRotate(float angle, float ax, float ay, float az) {
      float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
      if (len == 0) {
         return;
      }
      double h = Math.toRadians(angle) / 2;
      float s = (float) Math.sin(h) / len, bw = (float) Math.cos(h);
      float bx = ax * s, by = ay * s, bz = az * s;
      float x = qw * bx + qx * bw + qy * bz - qz * by;
      float y = qw * by - qx * bz + qy * bw + qz * bx;
      float z = qw * bz + qx * by - qy * bx + qz * bw;
      float w = qw * bw - qx * bx - qy * by - qz * bz;
      float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
      qx = x / n;
      qy = y / n;
      qz = z / n;
      qw = w / n;
   }

   // angle in degrees, then the unit axis (0, 0, 1 for no rotation)
   public void getOrientation(float[] angleAxis) {
      float s = (float) Math.sqrt(qx * qx + qy * qy + qz * qz);
      angleAxis[0] = (float) Math.toDegrees(2 * Math.atan2(s, qw));
      angleAxis[1] = s == 0 ? 0 : qx / s;
      angleAxis[2] = s == 0 ? 0 : qy / s;
      angleAxis[3] = s == 0 ? 1 : qz / s;
   }

   public void getCompositeTransform(Transform transform) {
      float[] o = new float[4];
      getOrientation(o);
      transform.setIdentity();
      transform.postTranslate(tx, ty, tz);
      transform.postRotate(o[0], o[1], o[2], o[3]);
      transform.postScale(sx, sy, sz);
      if (matrix != null) {
         transform.postMultiply(matrix);
      }
   }
}
