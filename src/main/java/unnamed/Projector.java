/*
 * Sets a perspective projection and copies it into a Matrix4.
 */
package unnamed;

public interface Projector {
    void setPerspective(float fov, float aspect, float nearPlane, float farPlane);
    void copyProjection(Matrix4 camera);
}
