/*
 * Runs the game's lifecycle as a numbered state machine: runStateMachine advances the state each
 * frame and paintState draws the screen for that state. A worker thread runs run(), which loads
 * the class table and the player in launch mode 1 (from startEngineThread), or the configuration
 * and the current level in launch mode 2 (from state 0). Loading ends in state 5, which primes one
 * frame; state 6 resets timing and steps the camera, and state 7 plays frames through updateFrame.
 * onSuspend moves the game to state 8 and state 9 resumes it, while onRestart reloads the level
 * and returns to state 5. The save index record holds a checkpoint flag and the current level's
 * name.
 */
package unnamed;

import com.sodita.engine.framework.IUMidlet;
import com.sodita.engine.framework.IUMidletBase;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCore extends Game implements Runnable
{
  public LevelLoader map;
  public SceneWorld stage;
  /**
   * Class table built from /config/class.def, mapping keys to loaded classes. It is set only by
   * run() in launch mode 1, and loadClass and createInstance read it.
   */
  private static ConfigFile configFile;
  public Engine renderer;
  public GameEntity player;
  /**
   * Fixed step in milliseconds that every tick call here receives; the constructor sets it to 40.
   */
  public int stepMs;
  /**
   * Static guard so that the class table, the renderer and the shared setup are built only on the
   * first launch-mode-1 run.
   */
  private static boolean classesLoaded = false;
  private PerfProbe probe;
  private Vector levels;
  private String startLevelName;
  public Level currentLevel;
  public boolean updating;
  /**
   * State number read by runStateMachine and paintState; run() also writes it from its worker
   * thread.
   */
  public byte state;
  /**
   * Milliseconds summed by accumulateTime. gameTime is zeroed on each entry to state 6, while
   * totalTime keeps growing.
   */
  public long totalTime;
  public long gameTime;
  /**
   * Game.currentTime at the last accumulation, which is where the next counted interval starts.
   */
  private long lastTick;
  /**
   * Cleared by onSuspend and set again in state 9, so time spent suspended is not added to the
   * totals.
   */
  private boolean timingActive;
  /**
   * Taken from the config key alive, and -1 when that key is absent.
   */
  public int levelIndex;
  public boolean saveEnabled = false;
  private String storeName;
  private String recordName;
  private String mapName;
  public ExitZone exitZone;
  public boolean flag;
  private SaveStore saveStore;
  /**
   * These two paths are used only on the first initSession call, which then sets both to null.
   */
  private String callControlPath = "/_FILE_call_control.sia";
  private String netAccessPath = "/_FILE_net_access.sia";
  /**
   * A value of 1 makes run() load classes and the player; any other value makes it load the
   * configured level.
   */
  private static int launchMode = 0;
  public static String playerPath  = "/entities/mars.sia";
  public int counterF;
  public int counterG;
  public int counterH;
  public int counterI;
  public int counterJ;
  public NavMesh navMesh;
  public int defaultActiveLimit = 0xA;
  public static boolean debugFlag;
  /**
   * Set by onRestart when the midlet asks for a restore, or by run() from checkpointSaved.
   */
  public boolean restoreNeeded;
  public boolean indexDirty;
  public static boolean started;
  /**
   * Both fields are filled by loadIndex from the GameIndex record.
   */
  public String savedLevelName;
  public boolean checkpointSaved;

  public static GameCore getInstance()
  {
    return instance;
  }

  /**
   * Sets the 40 ms step, makes this object the shared instance and starts in state 0 with timing
   * active. If the probe image is missing, the error is only printed and probe stays null.
   */
  public GameCore()
  {
    stepMs = 0x28;
    flag = false;
    debugFlag = false;
    
    if (probe == null)
    {
      try {
        Image image = Image.createImage("/config/8500.png");
        probe = new PerfProbe(image, 0x8, 0xC);
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
    instance = this;
    levels = new Vector();
    timingActive = true;
    levelIndex = -1;
    state = 0;

    new CountdownTimer();
    new CountdownTimer();
  }

  /**
   * Requires run() in launch mode 1 to have set configFile first.
   */
  public static Class loadClass(String className)
  {
    return configFile.findClass(className);
  }

  /* matches by reference, not by content */
  public final Level findLevel(String objName)
  {
    for (int i = 0; i < levels.size(); i++)
    {
      Level res = (Level)levels.elementAt(i);
      {
        if (res.objectName == objName)
        {
          return res;
        }
      }
    }
    
    return null;
  }
  
  
  /**
   * Linear search with equals that returns the first match, or null when the list is empty or
   * nothing matches. Unlike findLevel, equal strings from different sources match here.
   */
  private Level findLevelByName(String entityName)
  {
    int count = levels.size();
    int index = 0;
    {
      index = 0;
      do
      {
        if (index >= count)
        {
          return null;
        }
        Level res = (Level)levels.elementAt(index);
        {
          if (res.objectName.equals(entityName))
          {
            return res;
          }
        }
        index++;
      } while (true);
    }
  }
  
  /**
   * Reads the current level's data from its resource (header skipped), then loads the map from the
   * level's resource paths. It does nothing when there is no current level.
   */
  public final void loadLevelFile()
  {
    DataInputStream stream = null;
    InputStream is = null;

    if (currentLevel != null)
    {
      is = currentLevel.getClass().getResourceAsStream(currentLevel.resourcePath);

      if (is != null)
      {
        stream = new DataInputStream(is);
        try
        {
          BinaryUtils.skipHeader(stream);
          currentLevel.readLevel(stream);
          stream.close();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }

      // Runs even when the level stream was missing or failed, so the map still loads.
      if (currentLevel.resource != null)
      {
        map.load(currentLevel.resource.path, currentLevel.resource.overlayPath, currentLevel.resource.navMeshPath);
      }
    }
  }

  public void onStart()
  {
  }

  /**
   * Rebuilds the current level in place, running System.gc between the heavy steps.
   */
  public void onRestart()
  {
    started = false;
    // State 3 makes paintState draw the progress bar during the reload; runStateMachine does
    // nothing in state 3.
    state = 3;
    progress.start();
    stage.swapCaches();
    System.gc();
    stage.reset();
    System.gc();
    map.restartUnits();
    System.gc();
    // The map is cleared before the level reloads its contents, and is loaded again only
    // afterwards, from the reloaded resource paths.
    map.clear();
    currentLevel.reloadAll();
    if (IUMidletBase.instance.shouldRestore())
    {
      restoreNeeded = true;
    }
    System.gc();
    if (currentLevel.resource != null)
    {
      map.load(currentLevel.resource.path, currentLevel.resource.overlayPath, 
          currentLevel.resource.navMeshPath);
    }

    System.gc();
    if (IUMidletBase.instance.shouldRestore())
    {
      onStart();
    }

    System.gc();
    // State 5 sends the reloaded level through the same priming frame and state-6 entry as a first
    // load.
    state = 5;
  }

  public void quitToMenu()
  {
  }
  
  public final void setStartLevelName(String name)
  {
    startLevelName = name;
  }
  
  /**
   * Appends a new Level without checking for duplicates, so both lookups return the earliest
   * registration with a given name.
   */
  public final void registerLevel(String sourcePath, String targetId, boolean charEncoding, String assetName)
  {
    Level res = new Level(sourcePath, targetId, true, assetName);
    levels.addElement(res);
  }

  public void registerLevels()
  {
  }

  public void chooseLevel()
  {
  }

  /**
   * Shows the progress bar (state 3), restarts the map units and prepares the player before the
   * exit zone starts.
   */
  public void startLoading()
  {
    state = 3;
    progress.start();
    final ExitZone player = this.exitZone;
    final GameCore gc = GameCore.instance;
    gc.map.restartUnits();
    gc.player.prepare();
    // The exit zone runs on its own thread and in a RepeatingTask. The task is stopped after a 100
    // ms sleep, but the thread keeps running.
    final Thread thread = new Thread(player);
    final RepeatingTask task = new RepeatingTask(player);
    task.startTask(100L, 100L);
    thread.start();
    try
    {
      Thread.sleep(100);
    }
    catch (InterruptedException ie)
    {
      ie.printStackTrace();
    }
    task.stopTask();
  }

  /**
   * One play frame: first the queued tasks, then the time totals, then the player's step. The map,
   * stage and camera tick only while the player's step left the state at 7.
   */
  public void updateFrame()
  {
    if (TaskQueue.running)
    {
      TaskQueue.runTasks();
    }
    if (timingActive)
    {
      accumulateTime();
    }
    this.player.tick(this, stepMs);
    if (state != 7)
    {
      return;   // an exit zone changed the level under the player's step: the new level starts in state 6
    }
    if (this.map != null)
    {
      this.map.tick(this, stepMs);
    }
    this.stage.tick(this, stepMs);
    // Outside state 6 the camera ticks here only in motion mode 1.
    if (player.camera.motionMode == 1)
    {
      this.player.camera.tick(this, stepMs);
    }
  }
  
  protected void runStateMachine()
  {
    Level target = null;

    switch (state)
    {
      case 0:
      {

        // State 4 is set before the worker starts, so this case runs only once; run() moves the
        // state on to 5 when loading ends.
        GameCore.instance.progress.start();

        state = 4;
        launchMode = 2;

        /* loads the level on a separate thread, see run() */
        Thread thread = new Thread(this);
        thread.start();
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException ie)
        {
          ie.printStackTrace();
        }
        break;
      }
      case 2:
      {
        startLoading();
        break;
      }
      case 1:
      case 3:
      case 4:
        break;
      // Priming frame: map time, stage frame, then one tick each for the player, the stage and, in
      // motion mode 1, the camera.
      case 5:
      {
        if (map != null)
        {
          map.advanceTime();
        }
        stage.updateFrame();
        // The updating flag is saved and put back after the ticks, so the priming frame leaves it
        // as it was.
        boolean updating = this.updating;
        player.tick(this, stepMs);
        this.updating = updating;
        stage.tick(this, stepMs);
        if (player.camera.motionMode == 1)
        {
          player.camera.tick(this, stepMs);
        }
        this.updating = updating;

        state = 6;

        keysChanged = false;
        player.fade = 0.0F;
        break;
      }
      case 6:
      {
        // Zeroing gameTime and anchoring lastTick to now keeps loading time out of the first
        // accumulation in state 7.
        gameTime = 0L;
        stage.lastTime = 0L;
        lastTick = currentTime;
        stage.onEnter();
        map.onEnter();

        // Steps the camera eight times (320 ms at the default 40 ms step) before play begins.
        updating = true;
        player.camera.tick(this, stepMs);
        player.camera.tick(this, stepMs);
        player.camera.tick(this, stepMs);
        player.camera.tick(this, stepMs);
        player.camera.tick(this, stepMs);
        player.camera.tick(this, stepMs);
        player.camera.tick(this, stepMs);
        player.camera.tick(this, stepMs);

        keysChanged = false;
        player.fade = 0.0F;
        state = 7;
        break;
      }
      case 7:
      {
        updateFrame();
        break;
      }
      case 8:
      case 10:
        break;
      // Resume after onSuspend: lastTick is moved to now before timing restarts, so the suspended
      // gap is not counted.
      case 9:
      {
        state = 7;
        lastTick = currentTime;
        timingActive = true;

        stage.run();
        if (map != null)
        {
          map.run();
        }
        break;
      }
      case 13:
      {
        onRestart();
        break;
      }
      // Destroys the current level only when findLevel finds a level whose objectName is null by
      // reference.
      case 14:
        target = findLevel(null);

        if (target != null && this.currentLevel != null)
        {
          this.currentLevel.destroy();
        }

        break;
      default:
        break;
    }
  }
    
  /**
   * Adds the time since lastTick to both totals. For example, with lastTick 1000 and currentTime
   * 1040, both totals grow by 40 and lastTick becomes 1040.
   */
  public final void accumulateTime()
  {
    long currentTick = Game.currentTime;
    totalTime = totalTime + (currentTick - lastTick);
    gameTime = gameTime + (currentTick - lastTick);
    lastTick = Game.currentTime;
  }
  
  /**
   * Adds the last interval before timing stops, so time up to the suspension is kept. It then
   * tells the stage and the map that they are exiting.
   */
  public final void onSuspend()
  {
    state = 8;
    
    accumulateTime();
    
    this.timingActive = false;
    this.stage.onExit();
    if (this.map != null)
    {
      this.map.onExit();
    }
  }
  
  public void paintState(Graphics g)
  {
    switch (this.state)
    {
      case 0:
      case 10:
      {
        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        break;
      }
      case 2:
        break;
      // State 3 clears using GameCanvas.screenWidth and screenHeight, while the other states use
      // the canvas size.
      case 3:
      {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.progress.paint(g);
        break;
      }
      case 4:
      {
        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        this.progress.paint(g);
        break;
      }
      // States 5 and 6 also run gc and block the painting thread for 100 ms on each paint.
      case 5:
      {
        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        this.progress.paint(g);
        System.gc();
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException ie1)
        {
          ie1.printStackTrace();
        }
        break;
      }
      case 6:
      {
        this.paintScene(g);
        this.progress.paint(g);
        System.gc();
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException ie1)
        {
          ie1.printStackTrace();
        }
        break;
      }
      case 7:
      case 8:
      case 9:
      {
        paintScene(g);
        break;
      }
      // Draws nothing and hands over to state 14, which the next runStateMachine call handles.
      case 15:
      {
        this.state = 14;
        break;
      }
      default:
        break;
    }
  }
  
  /**
   * Draw order: the renderer's own paint, the camera taken from the player, then the stage, the
   * map and the player controller. finish runs even when a draw throws.
   */
  public final void paintScene(Graphics g)
  {
    try
    {
      renderer.paint(g);
      renderer.applyCamera(player);
      stage.render(renderer);
      map.draw(renderer);
      PlayerController.instance.render(renderer);
    }
    finally
    {
      renderer.finish();
    }
  }
  
  /**
   * Returns null when the key has no class or the class cannot be instantiated; the errors are
   * only printed.
   */
  public static GameObject createInstance(String className)
  {
    Class value = configFile.findClass(className);
    if (value != null)
    {
      try
      {
        return (GameObject)value.newInstance();
      }
      catch (InstantiationException ie1)
      {
        ie1.printStackTrace();
      }
      catch (IllegalAccessException iae1)
      {
        iae1.printStackTrace();
      }
    }
    return null;
  }
  
  /**
   * Builds gameConfig from the file, then lays any saved record over it before choosing the
   * current level.
   */
  private void loadConfig(String filePath)
  {
    gameConfig = new ConfigFile(filePath);
    GameCore core = this;

    String temp;
    // Saving is on only when the value is exactly "true".
    temp = (String)core.gameConfig.values.get("save");
    core.saveEnabled = temp != null && temp.equals("true");

    core.recordName = core.gameConfig.getValue("game");
    
    temp = (String)core.gameConfig.values.get("alive");
    
    // Integer.valueOf throws NumberFormatException for a non-numeric value.
    core.levelIndex = temp == null ? -1 : Integer.valueOf(temp).intValue();
    
    core.storeName = core.gameConfig.getValue("name");
    
    String levelName = core.startLevelName;
    
    if (core.saveEnabled && SaveStore.storeExists(core.storeName))
    {
      if (core.storeName != null)
      {
        core.saveStore = new SaveStore(core.storeName);
      }
      
      if (core.saveStore == null)
      {
        // Without a store name, the midlet's shared store is used and created on first need.
        if (IUMidlet.saveStore == null)
        {
          IUMidlet.saveStore = new SaveStore(IUMidlet.getStoreName());
        }
        core.saveStore = IUMidlet.saveStore;
      }

      if (core.recordName == null)
      {
        core.recordName = "game";
      }
      
      if (core.saveStore.has(core.recordName))
      {
        RecordRef ref = core.saveStore.getRecord(core.recordName);

        RecordInputStream recordStream = new RecordInputStream(ref);
        
        DataInputStream stream = new DataInputStream(recordStream);
        try
        {
          // Saved values load into the same config, so a saved level key overrides the file's.
          core.gameConfig.load(stream, false);
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
        try
        {
          recordStream.close();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }

      // The field is released and set to null, so getIndexStore later creates the GameIndex store
      // fresh.
      core.saveStore.release();
      core.saveStore = null;
    }
    
    temp = core.gameConfig.getValue("level");
    if (temp != null)
    {
      levelName = temp;
    }
    // The level named in the config wins over startLevelName, and null results when neither names
    // a registered level.
    core.currentLevel = core.findLevelByName(levelName);
  }

  /**
   * Worker body for both launch modes; each mode ends with gc and a 100 ms sleep.
   */
  public void run()
  {
    if (launchMode == 1)
    {
      if (!classesLoaded)
      {
        classesLoaded = true;

        ConfigFile file = new ConfigFile("/config/class.def");
        IUMidlet.classConfig = file;
        configFile = file;
        /* replaces each class name in the definitions by its loaded class */
        Enumeration keys = file.values.keys();
        while (keys.hasMoreElements())
        {
          Object key = keys.nextElement();
          String className = (String)file.values.get(key);
          if (className != null)
          {
            try
            {
              Class classRef = null;
              // These two names map to null instead of a loaded class.
              if (!className.equals("XMessage")
                  && !className.equals("XConnection"))
              {
                classRef = Class.forName(className);
              }
              // When Class.forName throws, the put is skipped and the entry keeps its name string.
              file.values.put(key, classRef);
            }
            catch (ClassNotFoundException cnfe1)
            {
              cnfe1.printStackTrace();
            }
          }
        }
        IUMidlet.registerClasses(IUMidlet.classConfig);
        
        try
        {
          GameCore.instance.renderer = (Engine)GameCore.loadClass("renderer").newInstance();
        }
        catch (InstantiationException ie1)
        {
          ie1.printStackTrace();
        }
        catch (IllegalAccessException iae1)
        {
          iae1.printStackTrace();
        }

        MathUtil.init();
        GameObject.initShared();
      }
      // Runs on every launch-mode-1 call: loads the player from playerPath, registers levels and
      // marks the engine as finished.
      updating = false;
      player = (GameEntity)GameObject.loadObject(this, playerPath);
      registerLevels();
      GameFlags.finished = true;
    }
    else
    {
      GameCore core = this;
      // A resumed game restores the saved level name and takes the checkpoint flag as
      // restoreNeeded.
      if (core.resumed)
      {
        try
        {
          core.loadIndex();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
        core.currentLevelName = core.savedLevelName;
        core.restoreNeeded = core.checkpointSaved;
      }
      core.chooseLevel();
      if (core.stage == null)
      {
        core.stage = new SceneWorld(core);
      }
      if (core.player == null)
      {
        core.player = new GameEntity();
      }
      String config = null;
      if (core.launchConfig != null)
      {
        config = core.launchConfig.getValue("config");
        if (config != null)
        {
          core.loadConfig(config);
          // Without a map key, the current level's resource path is used as the map name.
          String map = core.gameConfig.getValue("map");
          if (map == null)
          {
            map = core.currentLevel.resourcePath;
          }
          if (core.map == null)
          {
            core.map = new LevelLoader(core);
          }
          core.mapName = map;
        }
      }
      
      core.loadLevelFile();
 
      // Hands the loaded level to runStateMachine's priming frame.
      core.state = 5;
    }
    System.gc();
    try
    {
      Thread.sleep(100);
    }
    catch (InterruptedException ie1)
    {
      ie1.printStackTrace();
    }
  }

  /**
   * Launch mode 1 makes the new thread load the classes and the player.
   */
  public final void startEngineThread()
  {
    launchMode = 1;
    Thread thread = new Thread(this);
    thread.start();
  }

  /**
   * Picks the triangle under (x, y), or the nearest one when none contains the point. It returns
   * the child mesh whose m_id equals that triangle's id, or the whole mesh when no child matches.
   */
  public final NavMesh findNavMesh(float x, float y)
  {
    if (this.navMesh == null)
    {
      return null;
    }
    NavNode res = this.navMesh.pickTriangle(x, y);
    if (res == null)
    {
      res = this.navMesh.nearestTriangle(x, y);
    }
    int count = this.navMesh.children.size();
    int index = 0;
    {
      index = 0;
      do
      {
        if (index >= count)
        {
          return this.navMesh;
        }
        NavMesh obj = (NavMesh)this.navMesh.children.elementAt(index);
        {
          if (obj.m_id == res.id)
          {
            return obj;
          }
        }
        index++;
      } while (true);
    }
  }

  public static NavMesh getNavMesh()
  {
    if (instance.navMesh == null)
    {
      return null;
    }
    return instance.navMesh;
  }

  public int getMode(final int nameIndex)
  {
    return 0;
  }

  public void pauseLevel()
  {
  }

  public void restartLevel()
  {
  }

  public void resumeLevel()
  {
  }

  public void continueAfterDeath()
  {
  }

  public void startNextLevel()
  {
  }

  public void syncHud()
  {
  }

  public void skipCutscene()
  {
  }

  /**
   * Record layout: a boolean, then a UTF name, which is empty when there is no level.
   */
  public final void saveIndex() throws IOException
  {
    SaveStore store = getIndexStore();
    RecordRef ref = store.getRecord("GameIndex");
    Event event = new Event(ref);
    event.writeBoolean(this.currentLevel != null);   // no level, no checkpoint to continue
    String value = "";
    if (this.currentLevel != null)
    {
      value = this.currentLevel.objectName;
    }
    event.writeUTF(value);
    event.close();
    flushIndex();
  }
  
  /**
   * Missing record leaves savedLevelName and checkpointSaved unchanged.
   */
  public final void loadIndex() throws IOException
  {
    SaveStore store = getIndexStore();
    if (store.has("GameIndex"))
    {
      RecordRef ref = store.getRecord("GameIndex");
      RecordInputStream recordStream = new RecordInputStream(ref);
      // Reads in the same order as saveIndex writes: the flag, then the name.
      this.checkpointSaved = RecordInputStream.readBoolean();
      this.savedLevelName = RecordInputStream.readText();
      // A checkpoint saved for another level is dropped and the index is marked dirty.
      if ((this.currentLevel != null)
          && !this.currentLevel.objectName.equals(this.savedLevelName))
      {
        this.checkpointSaved = false;
        this.indexDirty = true;
      }
      recordStream.close();
    }
    flushIndex();
  }
  
  /**
   * Creates the GameIndex store on first use and reopens it on later calls; flushIndex closes it
   * after each save or load.
   */
  private SaveStore getIndexStore()
  {
    if (this.saveStore == null)
    {
      this.saveStore = new SaveStore("GameIndex");
    }
    else
    {
      SaveStore.openStore(this.saveStore);
    }
    return this.saveStore;
  }

  /**
   * Deleting the whole store makes the next loadIndex find no record.
   */
  public static void clearIndex()
  {
    SaveStore.deleteStore("GameIndex");
  }
  
  private void flushIndex()
  {
    if (this.saveStore != null)
    {
      SaveStore.closeStore(this.saveStore);
    }
  }

  public void saveCheckpoint(boolean hasFocus)
  {
  }

  /**
   * Queries the session with 1 and returns the code of a LoadException, or 0 when the query
   * returns normally or fails with IOException. For example, a LoadException with code 3 gives 3.
   */
  public final int readSetting(final int settingInfo)
  {
    int settingResult = 0;
    try
    {
      session.query(1);
    }
    catch (LoadException e)
    {
      if (e.code != 0)
      {
        settingResult = e.code;
      }
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    return settingResult;
  }
  
  public final int getLevelIndex()
  {
    return session.store.tileSize;
  }

  public void setCounterValue(final int levelIndex, final int newCounterValue)
  {
  }

  public final int getLevelCount()
  {
    return session.store.widthTiles;
  }

  public final int getLevelWidth()
  {
    return session.store.heightTiles;
  }
  
  public final int getLevelHeight()
  {
    return session.bestScore;
  }
  
  public final int getTileCount()
  {
    return session.coins;
  }
  
  public final long getElapsedTime()
  {
    return this.gameTime;
  }
  
  public final void beginTransaction()
  {
    session.saveStats();
  }
  
  public final void endTransaction()
  {
    session.loadStats();
  }
  
  /**
   * A LoadException is ignored silently, while an IOException is printed.
   */
  public final void recordStart()
  {
    try
    {
      session.pollSession();
    }
    catch (LoadException e)
    {
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
  
  public final void recordStop()
  {
    try
    {
      session.sendMessage();
    }
    catch (LoadException e)
    {
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
  
  /**
   * The checker and the session are created only when absent; bScoreIndex matters only when the
   * session is created.
   */
  public final void initSession(final byte bScoreIndex)
  {
    if (checker == null)
    {
      checker = new ResourceIndex(this.callControlPath);
    }
    if (session == null)
    {
      session = new GameSession(this.netAccessPath, bScoreIndex);
    }
    this.netAccessPath = null;
    this.callControlPath = null;
  }
  
  /**
   * Reloads the stats before reading soundOn, so the result reflects the stored state.
   */
  public final boolean isReady()
  {
    session.loadStats();
    return session.soundOn;
  }
  
  /**
   * Changes only the in-memory value; beginTransaction is the method that saves stats.
   */
  public final void markReady()
  {
    session.soundOn = true;
  }
  
  public final String getSessionName()
  {
    return session.store.textureName;
  }
  
  public final String getSessionKey()
  {
    return session.store.extraName;
  }
  
  public final void setServerName(String serverName)
  {
    session.nameFirst = serverName;
  }
  
  public final void setServerPath(String serverPath)
  {
    session.nameSecond = serverPath;
  }
  
  public final void setSmsAddress(String smsAddress)
  {
    session.loader.address = "sms://" + smsAddress;
  }
}
