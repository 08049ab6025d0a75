// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

// 4x4 matrix, row-major (translation at 3, 7, 11)
public class Transform {
   float[] m = new float[16];

   public Transform() {
      setIdentity();
   }

   public void setIdentity() {
      for (int i = 0; i < 16; i++) {
         m[i] = i % 5 == 0 ? 1 : 0;
      }
   }

   public void set(Transform transform) {
      System.arraycopy(transform.m, 0, m, 0, 16);
   }

   public void get(float[] matrix) {
      // A short array gives ArrayIndexOutOfBoundsException from arraycopy here, instead of
      // JSR-184's IllegalArgumentException.
      System.arraycopy(m, 0, matrix, 0, 16);
   }

   public void postMultiply(Transform transform) {
      multiply(transform.m);
   }

   public void postScale(float sx, float sy, float sz) {
      multiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
   }

   public void postTranslate(float tx, float ty, float tz) {
      multiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
   }

   // angle in degrees about the axis (x, y, z)
   public void postRotate(float angle, float x, float y, float z) {
      float len = (float) Math.sqrt(x * x + y * y + z * z);
      // A zero axis is ignored silently; JSR-184 throws IllegalArgumentException when the axis is
      // zero and the angle is not.
      if (angle == 0 || len == 0) {
         return;
      }
      x /= len;
      y /= len;
      z /= len;
      double a = Math.toRadians(angle);
      float c = (float) Math.cos(a), s = (float) Math.sin(a), t = 1 - c;
      multiply(new float[] { t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1 });
   }

   // Gauss-Jordan elimination with partial pivoting
   public void invert() {
      float[] a = new float[16];
      System.arraycopy(m, 0, a, 0, 16);
      Transform inverse = new Transform();
      float[] r = inverse.m;
      for (int c = 0; c < 4; c++) {
         int p = c;
         for (int i = c + 1; i < 4; i++) {
            if (Math.abs(a[i * 4 + c]) > Math.abs(a[p * 4 + c])) {
               p = i;
            }
         }
         if (a[p * 4 + c] == 0) {
            throw new ArithmeticException("singular transform");
         }
         for (int j = 0; j < 4; j++) {
            float t = a[p * 4 + j];
            a[p * 4 + j] = a[c * 4 + j];
            a[c * 4 + j] = t;
            t = r[p * 4 + j];
            r[p * 4 + j] = r[c * 4 + j];
            r[c * 4 + j] = t;
         }
         float d = a[c * 4 + c];
         for (int j = 0; j < 4; j++) {
            a[c * 4 + j] /= d;
            r[c * 4 + j] /= d;
         }
         for (int i = 0; i < 4; i++) {
            float f = a[i * 4 + c];
            if (i != c && f != 0) {
               for (int j = 0; j < 4; j++) {
                  a[i * 4 + j] -= f * a[c * 4 + j];
                  r[i * 4 + j] -= f * r[c * 4 + j];
               }
            }
         }
      }
      m = r;
   }

   // transforms each 4-vector of the array in place
   public void transform(float[] vectors) {
      // Elements past the last full group of four are left unchanged, where JSR-184 throws
      // IllegalArgumentException unless the length is a multiple of four.
      for (int n = 0; n + 3 < vectors.length; n += 4) {
         float x = vectors[n], y = vectors[n + 1], z = vectors[n + 2], w = vectors[n + 3];
         for (int i = 0; i < 4; i++) {
            vectors[n + i] = m[i * 4] * x + m[i * 4 + 1] * y + m[i * 4 + 2] * z + m[i * 4 + 3] * w;
         }
      }
   }

   private void multiply(float[] b) {
      float[] r = new float[16];
      for (int i = 0; i < 4; i++) {
         for (int j = 0; j < 4; j++) {
            r[i * 4 + j] = m[i * 4] * b[j] + m[i * 4 + 1] * b[4 + j] + m[i * 4 + 2] * b[8 + j] + m[i * 4 + 3] * b[12 + j];
         }
      }
      m = r;
   }
}
