package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Weapon
  extends Unit
{
  /**
   * Static and shared by every weapon; w = 1 marks a point, not a direction.
   */
  public static final float[] aimPoint = { 0.0f, 13.0f, 0.0f, 1.0f };
  public float[] offsetA;
  public float[] offsetB;
  public float[] offsetC;
  public PlayerController world;
  private int[] bounds;
  public GameLevelScreen game;
  public int shots;
  public int maxAmmo;
  public Unit target;
  public int fired;
  public int ammo;
  public Weapon next;
  public CountdownTimer leftMove;
  public CountdownTimer rightMove;
  public CountdownTimer upMove;
  public float radius;
  public int score;
  public long leftDelay;
  public long rightDelay;
  public long upDelay;
  public byte slot;
  public SpriteEffect effect;
  public byte facing;
  
  public Weapon()
  {
    offsetA = new float[] { 10.0f, -8.0f, -9.0f };
    offsetB = new float[] { -2.0f, 0.0f, -30.0f };
    offsetC = new float[] { 5.0f, -5.0f, -50.0f };
    // Overwritten below from Hud.instance.aimBounds, so a Hud must exist before construction.
    bounds = new int[] { 106, 140, 134, 180 };
    maxAmmo = 30;
    radius = 20.0f;
    leftDelay = 20L;
    leftMove = new CountdownTimer();
    rightMove = new CountdownTimer();
    upMove = new CountdownTimer();
    rightDelay = 500L;
    upDelay = 500L;
    for (int i = 0; i < 4; i++) {
      bounds[i] = Hud.instance.aimBounds[i];
    }
    facing = 0;
  }
  
  public final boolean inBounds(int x, int y)
  {
    // Bounds are {minX, minY, maxX, maxY} and exclusive, so a point on an edge is outside.
    if ((x > bounds[0]) && (x < bounds[2]) && (y > bounds[1]) && (y < bounds[3])) {
      return true;
    }
    return false;
  }
  
  public byte idleAnimation = 0;
  public byte fireAnimation = 1;
  public byte takeOutAnimation = 2;
  public byte putAwayAnimation = 3;
  
  
  public static void disableInput()
  {
    PlayerController.instance.inputEnabled = false;
  }
  
  public static void enableInput()
  {
    PlayerController.instance.inputEnabled = true;
  }
  
  public void render(Engine engine)
  {
    if (GameCore.instance.state == 7) {
      applyState();
    }
    // The weapon follows the camera, shifted by offsetA; the static scratch matrix is reset before
    // each use.
    orientation.copyFrom(PlayerController.instance.camera.orientation);
    GameObject.sharedMatrix.setIdentity();
    GameObject.sharedMatrix.postTranslate(offsetA[0], offsetA[1], offsetA[2]);
    orientation.multiplyBy(GameObject.sharedMatrix);
    engine.render(modelTemplate, orientation);
  }
  


  public final boolean canAttack(GameCore game, PlayerController controller, int i, float f){ return false;}

  
  public final void onStart(GameCore game)
  {
    if (modelTemplate != null) {
      modelTemplate.setPartsDepthTest(false);
    }
  }
  
  public final void setupAI() {}
  
  public final void onPause() {}


  public final void onExit()
  {
    teamId = 1;
    setState(2);
    enableCollision();
  }
  


  public final void onPositionChanged() {}
  
  public void takeOut()
  {
    syncAmmo();
  }
  
  public void syncAmmo()
  {
    if (Hud.instance != null) {
      Hud.instance.ammo = ammo;
    }
  }
  
  public void onIdle() {}

  
  public void onLand()
  {
    state = 16;
    setPendingState(takeOutAnimation);
  }
  
  public void reload() {}

  public final void resetToIdle() {}

  public void readExtra(DataInputStream stream) throws IOException
  {
    label = stream.readUTF();
    attachModel(label);
  }
  
  /**
   * Unlike onStart, this assumes modelTemplate is set.
   */
  public void onCreate()
  {
    disableCollision();
    setPositionArray(lastPosition);
    modelTemplate.setPartsDepthTest(false);
  }
  
  public void switchTo(Weapon replacement)
  {
    world.currentWeapon = replacement;
    replacement.takeOut();
    next = null;
  }
  
  public void update(GameCore core, int delta)
  {
    update();
    updateState(core, delta);
  }
  
  /**
   * Splits a total into a loaded clip and a reserve: 45 with maxAmmo 30 gives ammo 30, shots 15; 7
   * gives 7 and 0.
   */
  public void setTotalAmmo(int total)
  {
    shots = total;
    if (shots > maxAmmo)
    {
      ammo = maxAmmo;
      shots -= maxAmmo;
    }
    else
    {
      ammo = shots;
      shots = 0;
    }
  }
  
  public final void updateTimerState() {}
  
  public final void setAmmo(int ammo, int shots, int maxAmmo)
  {
    this.ammo = ammo;
    this.shots = shots;
    this.maxAmmo = maxAmmo;
  }
  
  /**
   * consumeAmmo has no floor at zero, and the HUD shows whatever results.
   */
  public void onFire()
  {
    consumeAmmo();
    if (Hud.instance != null) {
      Hud.instance.ammo = ammo;
    }
  }
  
  public boolean hasAmmo()
  {
    if (ammo > 0) {
      return true;
    }
    return false;
  }
  
  public boolean isActive()
  {
    // State 2 is the one onExit, resetState and resetForIdle set.
    if (state == 2) {
      return true;
    }
    return false;
  }
  
  public final void onTargeted(PlayerController controller) {}
  
  public boolean canFire()
  {
    return false;
  }
  
  public void consumeAmmo()
  {
    ammo -= 1;
  }
  
  public final void clearFlags() {}
  
  public final void resetState()
  {
    state = 2;
    setPendingState(defaultState);
  }
  
  public final void onMoveComplete() {}
  
  public final void onEnter()
  {
    // Throws ClassCastException when the running game is not a GameLevelScreen.
    game = ((GameLevelScreen)Game.instance);
    world = PlayerController.instance;
  }
  
  public final void onDraw() {}
  
  public final void resetForIdle()
  {
    hitCount = 0;
    state = 2;
    setPendingState(defaultState);
  }
  

  
  /**
   * Run this only once, since a second call would throw on the nulled timers; effect is null for
   * weapons without one.
   */
  public void destroy()
  {
    super.destroy();
    offsetA = null;
    offsetB = null;
    offsetC = null;
    world = null;
    game = null;
    next = null;
    bounds = null;
    target = null;
    leftMove.reset();
    rightMove.reset();
    upMove.reset();
    leftMove = null;
    rightMove = null;
    upMove = null;
    if (effect != null) {
      effect.destroy();
    }
    effect = null;
  }
}
