/*
 * Abstract rendering backend that applies a camera, paints to an LCDUI Graphics and renders models
 * under a transform; it also creates models, meshes, sprites, matrices, projectors and
 * transformables, and loads animations.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Engine
{
  /**
   * Shared backend; nothing in this class assigns it, so it is null until other code does.
   */
  public static Engine instance;

  public abstract void applyCamera( final GameEntity screen);

  public abstract void paint( final Graphics graphics);

  public abstract void render( final ModelTemplate model,  Matrix4 transform);

  public abstract ModelTemplate createModelTemplate();

  public abstract Projector createProjector();

  public abstract Renderable createMesh( String modelPath, String texturePath, int renderMode);

  public abstract DepthSprite createSprite( boolean isScaled, String imagePath, int frameCount);

  public abstract void finish();

  public abstract void applyVertexColors( final SceneWorld scene, final SceneLoader scenes, final String colorFilePath);

  public abstract StateGroup loadAnimation( final String animationPath);

  public abstract Transformable3D createTransformable();

  public abstract Matrix4 createMatrix();
}
