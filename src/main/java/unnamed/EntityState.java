/*
 * Holds an entity's runtime state: a cursor, its path position, two countdown timers, many byte
 * state slots, two navigation meshes, and speed and offset values. The constructor starts the
 * entity with an empty cursor and not busy.
 */
package unnamed;

public class EntityState
{

  public boolean started = false;
  public CyclicCursor cursor;
  public int pathIndex;
  public int pathSize;
  public boolean busy;
  public long startTime;
  public CountdownTimer stateTimer = new CountdownTimer();
  public byte stateA;
  public byte stateB;
  public byte stateC;
  public byte stateD;
  public byte stateE;
  public byte stateF;
  public byte stateG;
  public NavMesh navMesh;
  public NavMesh activeMesh;
  public byte stateH;
  public byte stateI;
  public byte stateS;
  public byte stateT;
  public byte stateU;
  public byte stateV;
  public byte stateW;
  public byte stateX;
  public CountdownTimer sequenceTimer = new CountdownTimer();
  public long lastTick;
  public byte mode;
  
  public int hitCount;
  
  public byte facing;
  public float speedX;
  public float speedY;
  public float speedZ;
  public float offsetX;
  public float offsetY;
  public float offsetZ;
  
  public EntityState()
  {
    cursor = new CyclicCursor(null, false);
    busy = false;
  }
  
  public void wake(final long tickDuration)
  {
  }
  
  /**
   * Zeroes the path counters, start time, mode, speeds, offsetX and the byte slots A to D, F, H,
   * I, S, T and V to X. It also clears the cursor and resets both timers, returning the entity to
   * its constructed idle condition.
   */
  public void reset()
  {
    busy = false;
    cursor.clear();
    pathIndex = 0;
    pathSize = 0;
    startTime = 0;
    stateTimer.reset();
    stateA = 0;
    stateB = 0;
    stateC = 0;
    stateD = 0;
    stateF = 0;
    stateH = 0;
    stateI = 0;
    speedX = 0;
    speedY = 0;
    speedZ = 0;
    stateS = 0;
    stateT = 0;
    stateV = 0;
    stateW = 0;
    stateX = 0;
    sequenceTimer.reset();
    lastTick = 0;
    mode = 0;
    offsetX = 0;
  }
}
