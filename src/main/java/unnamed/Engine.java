package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Engine
{
  public static Engine instance;

  public abstract void setScreen( final GameEntity screen);

  public abstract void paint( final Graphics graphics);

  public abstract void render( final ModelTemplate model,  Matrix4 transform);

  public abstract ModelTemplate getCamera();

  public abstract Projector getScene();

  public abstract Renderable createMesh( String modelPath, String texturePath, int renderMode);

  public abstract DepthSprite createSprite( boolean isScaled, String imagePath, int frameCount);

  public abstract void update();

  public abstract void showDialog( final SceneWorld scene, final SceneLoader scenes, final String dialog);

  public abstract StateGroup loadFont( final String prefix);

  public abstract Transformable3D getTimer();

  public abstract Matrix4 getRootTransform();
}
