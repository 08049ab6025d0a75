/*
 * A 3D transform with translation, orientation, scale and rotation that can fold them into one
 * Matrix4 written into an output the caller supplies. TransformNode gets its implementation from
 * Engine.createTransformable.
 */
package unnamed;

public interface Transformable3D {
   void getCompositeMatrix(Matrix4 output);
   
   void getOrientation(float[] output);
   void getTranslation(float[] output);
   
   void postRotate(float angle, float ax, float ay, float az);
   void setOrientation(float x, float y, float z, float w);
   void setScale(float sx, float sy, float sz);
   void setTranslation(float tx, float ty, float tz);
   void translate(float dx, float dy, float dz);
   void postRotateQuaternion(float ax, float ay, float az,
         float degAngle);
}
