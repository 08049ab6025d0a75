/*
 * Static helpers for a game's vector math, where vectors are float arrays indexed x=0, y=1, z=2,
 * with an optional fourth slot at 3. Most "XZ" helpers read and write only indices 0 and 2 and
 * leave index 1 of the destination untouched, so they work on the horizontal plane. init() must
 * run before rotateAroundAxis, which reuses the one scratch matrix it creates, and before any use
 * of random or the two 16-float matrix arrays. The public scratch arrays are shared by every
 * caller, so a value left in one is overwritten by the next code that uses it.
 */
package unnamed;

import java.util.Random;

public final class MathUtil {
    private static final float DEG2RAD = 0.01745328f;
    public static Random random;
    public static long scratchTime;
    public static long gameTime;
    /**
     * Four floats each, so they can be passed where index 3 is written, as rotateAroundAxis does
     * to its vector.
     */
    public static float[] scratchVecA = {0.0f, 0.0f, 0.0f, 0.0f};
    public static float[] scratchVecB = {0.0f, 0.0f, 0.0f, 0.0f};
    public static float[] scratchVecC = {0.0f, 0.0f, 0.0f, 0.0f};
    public static float scratchValue;
    private static Matrix4 matrixScratch;
    public static float[] cameraMatrix;
    public static float[] targetMatrix;

    public static void init() {
        Engine renderer = Engine.instance;
        random = new Random();
        MathUtil.matrixScratch = renderer.createMatrix();
        MathUtil.cameraMatrix = new float[16];
        MathUtil.targetMatrix = new float[16];
    }

    public static float degToRad() { return DEG2RAD; }

    public static float cos(float degrees) {
        return (float) Math.cos(DEG2RAD * degrees);
    }

    public static float sin(float degrees) {
        return (float) Math.sin(DEG2RAD * degrees);
    }

    public static int abs(int value) {
        return (value < 0) ? -value : value;
    }

    /**
     * Unlike isTiny, no absolute value is taken, so every negative input counts as near zero; the
     * normalizers below pass sums of squares, which are not negative.
     */
    public static boolean isNearZero(float value) {
        if (value < 1.0E-5f) return true;
        else return false;
    }

    // Quantizes the absolute value to an angle step in degrees
    public static float angleFromCos(double cos) {
        // Worked case: an input of -0.6 becomes 0.6, fails every test up to 0.5 and passes the one
        // below 0.6427..., so the method returns 35; inputs of 0.999390827 or more fall through to
        // 90.
        if (cos < 0) cos = -cos;
        if (cos < 0.03489949554204941) return 0;
        else if (cos < 0.1736481785774231) return 5;
        else if (cos < 0.3420201539993286) return 15;
        else if (cos < 0.5) return 25;
        else if (cos < 0.6427876353263855) return 35;
        else if (cos < 0.7660444378852844) return 45;
        else if (cos < 0.8660253882408142) return 55;
        else if (cos < 0.9396926164627075) return 65;
        else if (cos < 0.984807753) return 75;
        else if (cos < 0.999390827) return 85;
        return 90;
    }

    public static boolean isTiny(float value) {
        if (value < 0.0f) value = -value;

        if (value < 1.0E-4f) return true;
        else return false;
    }

    public static boolean withinRange(float value, float maxDelta) {
        if (value < 0.0f) value = -value;
        if (value <= maxDelta) return true;
        else return false;
    }

    /**
     * Writes only dest[0] and dest[2]; src and dest may be the same array because each output
     * index reads only its own input index.
     */
    public static void scaleXZ(float[] src, float dist, float[] dest) {
        dest[0] = dist * src[0];
        dest[2] = dist * src[2];
    }

    public static void scaleXYZ(float[] src, float dist, float[] dest) {
        dest[0] = dist * src[0];
        dest[1] = dist * src[1];
        dest[2] = dist * src[2];
    }

    /**
     * The result is co minus src: for src (1,_,2) and co (4,_,6), dest becomes (3,_,4).
     */
    public static void subtractXZ(float[] src, float[] co, float[] dest) {
        dest[0] = co[0] - src[0];
        dest[2] = co[2] - src[2];
    }

    public static void addXZ(float[] src, float[] to, float[] dest) {
        dest[0] = src[0] + to[0];
        dest[2] = src[2] + to[2];
    }

    public static float dotXZ(float[] src, float[] to) {
        return (src[0] * to[0] + src[2] * to[2]);
    }

    public static float length3(float a, float b, float c) {
        return (float) Math.sqrt(a * a + b * b + c * c);
    }

    public static float length2(float a, float b) {
        return (float) Math.sqrt(a * a + b * b);
    }

    public static float lengthSqXZ(float[] src) {
        return (src[0] * src[0] + src[2] * src[2]);
    }

    public static float distXZ(float[] a, float[] b) {
        float dx = b[0] - a[0];
        float dz = b[2] - a[2];
        return (float) Math.sqrt(dx * dx + dz * dz);
    }

    public static float distSqXZ(float[] a, float[] b) {
        float dx = b[0] - a[0];
        float dz = b[2] - a[2];
        return (dx * dx + dz * dz);
    }

    public static float distSq3(float[] a, float[] b) {
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        float dz = b[2] - a[2];
        return (dx * dx + dy * dy + dz * dz);
    }

    public static float distSqToPoint(float x, float y, float z, float[] v) {
        x -= v[0];
        y -= v[1];
        z -= v[2];
        return (x * x + y * y + z * z);
    }

    public static float lengthXZ(float[] src) {
        return (float) Math.sqrt(src[0] * src[0] + src[2] * src[2]);
    }

    /**
     * Returns the length before scaling, or 0 with src unchanged when the squared length is under
     * 1e-5; for (3,0,4) the square is 25, the length 5, and src becomes (0.6,0,0.8).
     */
    public static float normalize3(float[] src) {
        float product;
        if (isNearZero(product = src[0] * src[0] + src[1] * src[1] + src[2] * src[2])) return 0.0f;
        float len = (float) Math.sqrt(product);
        final float n = (float) (1.0 / len);
        src[0] *= n;
        src[1] *= n;
        src[2] *= n;
        return len;
    }

    public static void copy3(float[] src, float[] dest) {
        dest[0] = src[0];
        dest[1] = src[1];
        dest[2] = src[2];
    }

    public static float normalizeXZ(float[] src) {
        float product;
        if (isNearZero(product = src[0] * src[0] + src[2] * src[2])) return 0.0f;
        float n = (float) Math.sqrt(product);
        final float len = (float) (1.0 / n);
        src[0] *= len;
        src[2] *= len;
        return n;
    }

    /**
     * Same as normalizeXZ but leaves src intact and writes the unit vector into dest; dest is not
     * written at all when 0 is returned.
     */
    public static float normalizeXZInto(float[] dest, float[] src) {
        float product;
        if (isNearZero(product = src[0] * src[0] + src[2] * src[2])) return 0.0f;
        float n = (float) Math.sqrt(product);
        final float len = (float) (1.0 / n);
        dest[0] = src[0] * len;
        dest[2] = src[2] * len;
        return n;
    }

    public static void cross3(float[] a, float[] b, float[] dest) {
        dest[0] = a[1] * b[2] - a[2] * b[1];
        dest[1] = a[2] * b[0] - a[0] * b[2];
        dest[2] = a[0] * b[1] - a[1] * b[0];
    }

    /**
     * Returns a.z*b.x - a.x*b.z, which equals the y component that cross3(a, b) would produce.
     */
    public static float cross2DXZ(float[] a, float[] b) {
        return (a[2] * b[0] - a[0] * b[2]);
    }

    public static float cosAngleXZ(float[] a, float[] b) {
        return dotXZ(a, b) / (lengthXZ(a) * lengthXZ(b));
    }

    /**
     * Clamps into min..1, testing the upper bound first, so if min exceeds 1 any value above 1
     * still returns 1.
     */
    public static float clampUnit(float value, float min, float eps) {
        if (value > 1.0f) return 1.0f;
        else if (value < min) return min;
        else return value;
    }

    /**
     * Rotates src in place through the shared matrix made by init(); index 3 is set to 0 first, so
     * src must hold at least four floats.
     */
    public static void rotateAroundAxis(float[] src, float[] axis, float angle) {
        final Matrix4 matrix = matrixScratch;
        matrix.setIdentity();
        matrix.postRotate(angle, axis[0], axis[1], axis[2]);
        src[3] = 0.0f;
        matrix.transform(src);
    }

    /**
     * Copies src into dest first, so src is never modified and dest, which needs four slots,
     * receives the rotated vector.
     */
    public static void rotateAroundAxis(float[] dest, float[] src, float[] axis, float angle) {
        dest[0] = src[0];
        dest[1] = src[1];
        dest[2] = src[2];
        dest[3] = 0.0f;
        final Matrix4 matrix = matrixScratch;
        matrix.setIdentity();
        matrix.postRotate(angle, axis[0], axis[1], axis[2]);
        matrix.transform(dest);
    }

    /**
     * b is reused as the running maximum: for (3, 1, 7, 5) it becomes 3, then 7, then stays 7.
     */
    public static byte maxByte(byte a, byte b, byte c, byte d) {
        b = ((a < b) ? b : a);
        b = ((b < c) ? c : b);
        b = ((b < d) ? d : b);
        return b;
    }
}
