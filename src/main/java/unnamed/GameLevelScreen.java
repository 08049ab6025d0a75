/*
 * Game screen on top of GameCore: it registers the story levels, chained one to two to three, plus
 * two arenas, drives the menu, loading and in-game states through runStateMachine and paintState,
 * maps three bottom-screen touch zones to keys, and exposes player counters by integer key. Menu
 * code calls startLevel, setGameMode and setArenaIndex, and chooseLevel turns the mode into a
 * start level name; runStateMachine handles states 7, 8, 16, 17, 21, 22 and 33 itself and passes
 * the rest to GameCore. getMode and setCounterValue share one key numbering for weapons, ammo,
 * lives and armor.
 */
package unnamed;

import com.sodita.engine.framework.IUMidletBase;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameLevelScreen extends GameCore {
    /**
     * Indices 0 to 2 are story levels and 3 and 4 arenas; chooseLevel reads index arenaIndex + 3,
     * so arenaIndex 0 selects arena_1 and 1 selects arena_2.
     */
    public static final String[] levelNames = new String[]{"one", "two", "three", "arena_1", "arena_2"};
    private Hud hud;
    private byte arenaIndex;


    public GameLevelScreen() {
        playerPath = "/entities/mars.sia";
        // State 21 makes the first runStateMachine call install the menu screen, switch to state
        // 33 and start the engine thread.
        state = 21;
    }

    public final void startLoading() {
        super.startLoading();
    }

    public final void registerLevels() {
        // The last argument names the level startNextLevel loads after this one; null ends the
        // chain.
        registerLevel("one", "/map/level_unit_1.sia", true, "two");
        registerLevel("two", "/map/level_unit_2.sia", true, "three");
        registerLevel("three", "/map/level_unit_3.sia", true, null);
        registerLevel("arena_1", "/map/level_arena_1.sia", true, null);
        registerLevel("arena_2", "/map/level_arena_2.sia", true, null);
    }

    public final void createProgressScreen() {
        progress = new ProgressScreen();
        progress.loadImages();
    }

    public final void onRestart() {
        super.onRestart();
        if (progress.active) {
            progress.finish();
        }
    }

    /**
     * Only a cutscene in phase 1 that locks input moves to phase 2; the player's input count is
     * reset and waitingRelease set, as resumeLevel also does.
     */
    public final void skipCutscene() {
        Vector objects = stage.objects;

        for (int i = 0; i < objects.size(); ++i) {
            GameObject object;
            if ((object = (GameObject) objects.elementAt(i)) instanceof CutsceneArea) {
                CutsceneArea mesh = (CutsceneArea) object;
                if (mesh.phase == 1 && mesh.locksInput) {
                    mesh.phase = 2;
                    PlayerController.instance.inputCount = 0;
                    PlayerController.instance.waitingRelease = true;
                }
            }
        }

    }

    /**
     * State 13 is handled by GameCore's runStateMachine; only the tram audio is stopped here.
     */
    public final void restartLevel() {
        state = 13;
        if (PlayerController.instance.tramAudio != null) {
            PlayerController.instance.tramAudio.stop();
        }

    }

    public final void pauseLevel() {
        onSuspend();
        if (PlayerController.instance.tramAudio != null) {
            PlayerController.instance.tramAudio.stop();
        }

    }

    /**
     * Returns to state 9 with the pending key cleared; tram audio restarts only when
     * IUMidletBase.b is true and audio was loaded.
     */
    public final void resumeLevel() {
        state = 9;
        Game.pendingKey = 0;
        PlayerController.instance.waitingRelease = true;
        PlayerController.instance.inputCount = 0;
        if (IUMidletBase.b && PlayerController.instance.tramAudio != null) {
            PlayerController.instance.tramAudio.play();
        }

    }

    public final void continueAfterDeath() {
        // Health goes back to 100, on both player and HUD, only when a session store exists and
        // the session mode is 2; the respawn happens in every case.
        if (GameSession.store != null && GameSession.mode == 2) {
            PlayerController.instance.stats.health = 100;
            Hud.instance.health = 100;
        }

        PlayerController.instance.respawn();
        state = 9;
    }

    /**
     * Unloads and drops the current level, so none loaded under the previous mode stays in place.
     */
    public final void setGameMode(byte mode) {
        if (currentLevel != null) {
            currentLevel.unload();
        }

        currentLevel = null;
        Game.mode = mode;
    }

    public final void setArenaIndex(byte index) {
        arenaIndex = index;
    }

    public final void startLevel(int startMode) {
        if (GameFlags.finished) {
            PlayerController.instance.loadTramAudio();
        }

        started = true;
        newGame = false;
        launchConfig = new ConfigFile("/config/game.ini");
        // Mode 1 starts fresh without touching weapon flags; startMode 0 is a new game that also
        // clears all four ownership flags; startMode 1 resumes. Outside mode 1, any other
        // startMode leaves state and resumed as they were.
        if (mode == 1) {
            resumed = false;
            state = 0;
        } else if (startMode == 0) {
            resumed = false;
            state = 0;
            PlayerController.hasRifle = false;
            PlayerController.hasMp5 = false;
            PlayerController.hasGrenade = false;
            PlayerController.hasKnife = false;
            newGame = true;
        } else if (startMode == 1) {
            state = 0;
            resumed = true;
        }

        // A new Hud is created on each start; state 22 in runStateMachine disposes it.
        hud = new Hud(Game.canvas, this);
        hud.start();
        keysChanged = false;

    }

    public final void quitToMenu() {
        // State 22 lets runStateMachine dispose the HUD and show the loading screen; level,
        // entities and map are released here first.
        state = 22;
        keysChanged = false;
        if (currentLevel != null) {
            currentLevel.unload();
        }

        currentLevel = null;

        if (stage != null) {
            stage.clearAllEntities();
        }

        if (map != null) {
            map.clear();
        }

        if (GameFlags.finished && PlayerController.instance.tramAudio != null) {
            PlayerController.instance.tramAudio.stop();
        }

    }

    public final void onStart() {
        // Only mode 0 saves the current level; an IOException is printed and effects are cleared
        // anyway.
        if (mode == 0) {
            try {
                currentLevel.save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Effects.clearEffects();
    }

    public final void chooseLevel() {
        switch (mode) {
            case 0:
                // In mode 0 the stored level name is kept when IUMidletBase.a.d() returns true,
                // otherwise play starts at the first level. Mode 1 picks the arena; other modes
                // set no start level.
                if (IUMidletBase.a.d()) {
                    setStartLevelName(currentLevelName);
                } else {
                    currentLevelName = levelNames[0];
                    setStartLevelName(levelNames[0]);
                }
                break;
            case 1:
                setStartLevelName(levelNames[arenaIndex + 3]);
        }

        Hud.instance.setMode(mode);
    }

    public final void syncHud() {
        Hud.instance.playTime = PlayerController.instance.timeOffset;
        Hud.instance.levelId = currentLevel.objectId;
    }

    /**
     * Runs with the progress screen up in state 3: stage and map are reset, the next level in the
     * chain is found and loaded, and state 5 follows. With no next level, currentLevel stays as it
     * was and only the reset happens.
     */
    public final void startNextLevel() {
        newGame = false;
        if (PlayerController.instance.tramAudio != null) {
            PlayerController.instance.tramAudio.stop();
        }

        instance.progress.start();
        state = 3;
        stage.swapCaches();
        stage.reset();
        map.restartUnits();
        map.clear();
        if (currentLevel.nextLevel != null) {
            String nextLevel = currentLevel.nextLevel;
            currentLevel.unload();
            currentLevel = null;
            currentLevel = findLevel(nextLevel);
            resumed = false;
            currentLevelName = nextLevel;
            loadLevelFile();
        }

        state = 5;
    }

    protected final void runStateMachine() {
        switch (state) {
            // States 7 and 8 both clear the aim through the HUD, but only 7 advances the frame, so
            // the world stands still in 8.
            case 7:
                hud.clearAimAndHandleKeys();
                super.updateFrame();
                break;
            case 8:
                hud.clearAimAndHandleKeys();
                break;
            case 16:
                break;
            case 17:
                break;
            // The menu screen is installed once; state 33 then updates whatever screen is current.
            case 21:
                GameCanvas.currentScreen = new MenuScreen(Game.canvas);
                state = 33;
                startEngineThread();
                break;
            case 22:
                // The HUD is disposed and its reference dropped before the collection request, so
                // it can be reclaimed before the loading screen appears.
                if (hud != null) {
                    hud.dispose();
                    hud = null;
                    System.gc();
                }

                GameCanvas.currentScreen = new LoadingScreen();

                try {
                    // Pauses the calling thread 200 ms; an interruption is only printed.
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                state = 33;
                break;
            case 33:
                GameCanvas.currentScreen.update();
                break;
            default:
                super.runStateMachine();
        }

    }

    public final void paintState(Graphics g) {
        switch (state) {
            case 7:
                // In state 7 the scene is skipped while the HUD is in state 2, so the HUD draws
                // alone.
                if (hud.state != 2) {
                    paintScene(g);
                }
                hud.draw(g);
                break;
            case 8:
                paintScene(g);
                hud.draw(g);
                break;
            case 16:
                Game.canvas.draw(g, 0, 0, Game.canvas.getWidth(), Game.canvas.getHeight());
                break;
            case 17:
                Game.canvas.draw(g, 0, 0, Game.canvas.getWidth(), Game.canvas.getHeight());
                break;
            // States 18 and 19 paint the progress screen for a single frame, then switch to 16 and
            // 17, which paint the canvas.
            case 18:
                progress.paint(g);
                state = 16;
                break;
            case 19:
                progress.paint(g);
                state = 17;
                break;
            case 21:
                break;
            case 33:
                GameCanvas.currentScreen.paint(g);
                break;
            default:
                super.paintState(g);
        }

    }

    public final void updateHud() {
        super.updateHud();
        // The HUD updates only when it exists, is not disposed and is in state 0.
        if (Hud.instance != null) {
            if (!Hud.instance.disposed) {
                if (Hud.instance.state == 0) {
                    Hud.instance.update();
                }
            }
        }
    }

    public final void updateFrame() {
        super.updateFrame();
    }

    /**
     * Touches below y 270 press one of three zones, bounds exclusive: x 82 to 111, 127 to 158 and
     * 170 to 203. For example (100, 280) sets the left touch key's bit in keyState; touches in the
     * gaps set nothing.
     */
    public final void onPointerPressed(int x, int y) {
        // Touch buttons along the bottom edge of the screen
        if (y > 270) {
            int mask;
            if (81 < x && x < 112) {
                mask = Game.canvas.keyMask(GameCanvas.touchKeyLeft);
                Game.canvas.keyState |= mask;
            } else if (126 < x && x < 159) {
                mask = Game.canvas.keyMask(GameCanvas.touchKeyMiddle);
                Game.canvas.keyState |= mask;
            } else if (169 < x && x < 204) {
                mask = Game.canvas.keyMask(GameCanvas.touchKeyRight);
                Game.canvas.keyState |= mask;
            }

        }
    }

    public final void onPointerReleased(int x, int y) {
        if (y > 270) {
            int mask;
            if (81 < x && x < 112) {
                mask = Game.canvas.keyMask(GameCanvas.touchKeyLeft);
                // Only bits that were down are added to releasedKeys before being cleared from
                // keyState, so releasing a zone never pressed reports no release.
                Game.canvas.releasedKeys |= mask & Game.canvas.keyState;
                Game.canvas.keyState &= ~mask;
            } else if (126 < x && x < 159) {
                mask = Game.canvas.keyMask(GameCanvas.touchKeyMiddle);
                Game.canvas.releasedKeys |= mask & Game.canvas.keyState;
                Game.canvas.keyState &= ~mask;
            } else if (169 < x && x < 204) {
                mask = Game.canvas.keyMask(GameCanvas.touchKeyRight);
                Game.canvas.releasedKeys |= mask & Game.canvas.keyState;
                Game.canvas.keyState &= ~mask;
            }

        }
    }

    public final void saveCheckpoint(boolean paused) {
        try {
            Level level;
            // Writes a checkpoint into the level's stored record, flushes it and saves the index;
            // on IOException the trace is printed, resumed stays as it was, and the HUD call below
            // still runs.
            Event event = new Event((level = currentLevel).getStore().getRecord(level.objectName));
            level.writeCheckpoint(event);
            event.close();
            level.flush();
            GameCore.instance.saveIndex();
            resumed = true;   // this game has a checkpoint now: a restart plays on from it, as after Continue
        } catch (IOException e) {
            e.printStackTrace();
        }

        Hud.instance.showHurt(paused);
    }

    /**
     * Keys 0, 2, 7 and 15 report ownership flags as 0 or 1; 1, 3, 4 and 5 reserve shots; 6 lives;
     * 8 to 10 magazine sizes; 11 armor; 13 and 14 always 1; any other key 0.
     */
    public final int getMode(int key) {
        switch (key) {
            case 0:
                if (PlayerController.hasMp5) {
                    return 1;
                }

                return 0;
            case 1:
                return PlayerController.instance.grenade.shots;
            case 2:
                if (PlayerController.hasGrenade) {
                    return 1;
                }

                return 0;
            case 3:
                return PlayerController.instance.rifle.shots;
            case 4:
                return PlayerController.instance.ak47.shots;
            case 5:
                return PlayerController.instance.mp5.shots;
            case 6:
                return PlayerController.instance.stats.lives;
            case 7:
                if (PlayerController.hasKnife) {
                    return 1;
                }

                return 0;
            case 8:
                return PlayerController.instance.ak47.maxAmmo;
            case 9:
                return PlayerController.instance.mp5.maxAmmo;
            case 10:
                return PlayerController.instance.rifle.maxAmmo;
            case 11:
                return PlayerController.instance.stats.armor;
            case 13:
                return 1;
            case 14:
                return 1;
            case 15:
                if (PlayerController.hasRifle) {
                    return 1;
                }

                return 0;
        }
        return 0;
    }

    /**
     * Uses getMode's key numbering. Ownership keys take value 1 or 0 and ignore any other value;
     * counter keys add value and cap at 999, e.g. rifle shots 990 plus 20 become 999. The cap
     * applies only upward, and keys 12 to 14 change nothing.
     */
    public final void setCounterValue(int key, int value) {
        switch (key) {
            case 0:
                if (value == 1) {
                    PlayerController.hasMp5 = true;
                } else if (value == 0) {
                    PlayerController.hasMp5 = false;
                }

                return;
            case 1:
                PlayerController.instance.grenade.shots += value;
                if (PlayerController.instance.grenade.shots > 999) {
                    PlayerController.instance.grenade.shots = 999;
                }

                return;
            case 2:
                if (value == 1) {
                    PlayerController.hasGrenade = true;
                } else if (value == 0) {
                    PlayerController.hasGrenade = false;
                }

                return;
            case 3:
                PlayerController.instance.rifle.shots += value;
                if (PlayerController.instance.rifle.shots > 999) {
                    PlayerController.instance.rifle.shots = 999;
                }

                return;
            case 4:
                PlayerController.instance.ak47.shots += value;
                if (PlayerController.instance.ak47.shots > 999) {
                    PlayerController.instance.ak47.shots = 999;
                }

                return;
            case 5:
                PlayerController.instance.mp5.shots += value;
                if (PlayerController.instance.mp5.shots > 999) {
                    PlayerController.instance.mp5.shots = 999;
                }

                return;
            case 6:
                PlayerController.instance.stats.lives += value;
                if (PlayerController.instance.stats.lives > 999) {
                    PlayerController.instance.stats.lives = 999;
                }

                return;
            case 7:
                if (value == 1) {
                    PlayerController.hasKnife = true;
                } else if (value == 0) {
                    PlayerController.hasKnife = false;
                }

                return;
            case 8:
                PlayerController.instance.ak47.maxAmmo += value;
                if (PlayerController.instance.ak47.maxAmmo > 999) {
                    PlayerController.instance.ak47.maxAmmo = 999;
                }

                return;
            case 9:
                PlayerController.instance.mp5.maxAmmo += value;
                if (PlayerController.instance.mp5.maxAmmo > 999) {
                    PlayerController.instance.mp5.maxAmmo = 999;
                }

                return;
            case 10:
                PlayerController.instance.rifle.maxAmmo += value;
                if (PlayerController.instance.rifle.maxAmmo > 999) {
                    PlayerController.instance.rifle.maxAmmo = 999;
                }

                return;
            case 11:
                PlayerController.instance.stats.armor += value;
                if (PlayerController.instance.stats.armor > 999) {
                    PlayerController.instance.stats.armor = 999;
                }

                return;
            case 15:
                if (value == 1) {
                    PlayerController.hasRifle = true;
                } else if (value == 0) {
                    PlayerController.hasRifle = false;
                }
        }
    }
}
