package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* the MIDlet started headless, then its frames driven one by one */
public class GameStartTest {
   private static GameLevelScreen game;

   @BeforeClass
   public static void startMidlet() throws Exception {
      game = TestGame.boot();
      // Boot ends in state 33, the state these tests pair with the menu screen.
      assertEquals(33, game.state);
   }

   /**
    * Each test starts from the menu with no key held or pending, whatever the test before it left.
    */
   @Before
   public void backToMenu() {
      game.state = 33;
      GameCanvas.currentScreen = new MenuScreen(Game.canvas);
      GameCanvas.keyState = 0;
      Game.pendingKey = 0;
   }

   /**
    * One frame in the game's own order: keys read, state machine stepped, then the HUD updated.
    */
   private static void frame() {
      Game.canvas.readKeys();
      game.runStateMachine();
      game.updateHud();
   }

   private static void press(int mask) {
      // A pending key is taken up by the next frame's readKeys, so a press lasts that one frame.
      Game.pendingKey = mask;
      frame();
   }

   @Test
   public void arenaEntryStartsLevelAndQuitReturnsToMenu() {
      press(0x10);
      press(0x80);
      assertEquals(1, Game.mode);
      assertEquals(0, game.state);
      assertNotNull(Hud.instance);
      game.quitToMenu();
      frame();
      assertTrue(GameCanvas.currentScreen instanceof LoadingScreen);
      frame();
      frame();
      assertTrue(GameCanvas.currentScreen instanceof MenuScreen);
      assertEquals(33, game.state);
   }

   @Test
   public void newGameShowsIntroThatSkipsToTheFirstLevel() {
      press(0x80);
      assertTrue(GameCanvas.currentScreen instanceof IntroScreen);
      assertEquals(33, game.state);
      frame();
      GameCanvas.keyState = 2;
      frame();
      frame();
      assertEquals(0, Game.mode);
      assertTrue(Game.newGame);
      assertEquals(0, game.state);
   }

   @Test
   public void hudPausesResumesRestartsQuitsAndContinuesAfterDeath() {
      game.startLevel(0);
      Hud hud = Hud.instance;
      if (game.stage == null) {
         game.stage = new SceneWorld(game);
      }
      game.state = 7;
      game.onPointerPressed(90, 300);
      game.onPointerReleased(90, 300);
      // The tap counts as a key only once readKeys has run, so it must come before the HUD handles
      // keys.
      Game.canvas.readKeys();
      hud.clearAimAndHandleKeys();
      assertEquals(8, game.state);
      Game.pendingKey = 2;
      hud.clearAimAndHandleKeys();
      assertEquals(9, game.state);
      game.state = 8;
      // Two openings of the overlay with the same two keys end in 13 and then 22, so the overlay
      // keeps its cursor between openings.
      Game.pendingKey = 0x10;
      hud.clearAimAndHandleKeys();
      Game.pendingKey = 0x80;
      hud.clearAimAndHandleKeys();
      assertEquals(13, game.state);
      game.state = 8;
      Game.pendingKey = 0x10;
      hud.clearAimAndHandleKeys();
      Game.pendingKey = 0x80;
      hud.clearAimAndHandleKeys();
      assertEquals(22, game.state);
      game.state = 7;
      hud.clearAimAndHandleKeys();
      game.pauseLevel();   // a pause from an interruption opens on its first choice too
      Game.pendingKey = 0x80;
      hud.clearAimAndHandleKeys();
      assertEquals(9, game.state);

      game.state = 7;
      hud.health = 0;
      final String[] music = { "start" };   // the last call to the level's music
      PlayerController.instance.tramAudio = new SoundPlayer();
      // Every call on this Player stores its method name, so music[0] ends as the name of the last
      // call made.
      PlayerController.instance.tramAudio.player = (javax.microedition.media.Player)java.lang.reflect.Proxy.newProxyInstance(
         getClass().getClassLoader(), new Class[] { javax.microedition.media.Player.class }, (p, m, a) -> music[0] = m.getName());
      hud.showGameOver();
      assertEquals("the world held", 8, game.state);
      Game.pendingKey = 0x80;
      hud.clearAimAndHandleKeys();
      assertEquals("the music plays on after Continue", "start", music[0]);
      assertEquals(0, hud.state);
      assertEquals(9, game.state);
      assertEquals(PlayerController.instance.stats.health, hud.health);
      assertEquals(100, hud.health);

      /* quitting from game over leaves the player alive for the next game */
      PlayerController.instance.state = 32;
      hud.showGameOver();
      Game.pendingKey = 2;
      hud.clearAimAndHandleKeys();
      assertEquals(22, game.state);
      assertEquals(2, PlayerController.instance.state);
   }

   @Test
   public void subtitleHoldsUnderThePauseOverlay() throws Exception {
      game.startLevel(0);
      Hud.instance.showLine("K\u1ebb \u0111\u1ecbch \u0111ang chi\u1ebfm gi\u1eef", 0);
      java.lang.reflect.Field shown = ScrollingText.class.getDeclaredField("charsShown");
      shown.setAccessible(true);
      int before = shown.getInt(Hud.instance.subtitle);
      game.state = 8;
      // The sleeps are there because the typing follows the clock, not frames: 8 × 60 ms under the
      // overlay add no character, and 250 ms after the resume add just one, so paused time is not
      // caught up.
      for (int i = 0; i < 8; i++) {
         Thread.sleep(60);
         game.updateHud();
      }
      assertEquals(before, shown.getInt(Hud.instance.subtitle));
      game.state = 7;
      Thread.sleep(250);
      game.updateHud();
      assertEquals("typed on from the resume", before + 1, shown.getInt(Hud.instance.subtitle));
      game.quitToMenu();
   }

   @Test
   public void queuedCutsceneLinesFollowOneAnother() throws Exception {
      game.startLevel(0);
      Action line = new Action();
      line.actionType = 1;
      String[] texts = { "M\u1ed9t", "Hai", "Ba" };
      for (int i = 0; i < 3; i++) {
         line.text = texts[i];
         line.execute();
      }
      // Each of the two remaining queued lines shows only once the line before it goes inactive.
      for (int i = 0; i < 2; i++) {
         Hud.instance.subtitle.active = false;   // the line typed out
         game.updateHud();
         assertTrue("the next queued line shows", Hud.instance.subtitle.active);
      }
      game.quitToMenu();
   }

   @Test
   public void aCutsceneLineTakesTheAlignmentItAsksFor() throws Exception {
      game.startLevel(0);
      Action line = new Action();
      line.actionType = 2;   // a line with its alignment: 0, from the left edge of the box
      line.text = "Hai";
      line.execute();
      java.lang.reflect.Field offsets = ScrollingText.class.getDeclaredField("lineOffsets");
      offsets.setAccessible(true);
      assertEquals(0, ((short[])offsets.get(Hud.instance.subtitle))[0]);
      game.quitToMenu();
   }
}
