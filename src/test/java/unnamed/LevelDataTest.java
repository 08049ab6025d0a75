package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/* the level file, the checkpoint and the purchase module, through the game's own load and save code */
public class LevelDataTest {
   private static GameLevelScreen game;

   @BeforeClass
   public static void boot() throws Exception {
      if (GameCore.instance == null) {
         org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "unnamed.GameMidlet" });
      }
      long end = System.currentTimeMillis() + 20000;
      while (!(GameCanvas.nextScreen != null && GameCore.instance.level != null)) {
         assertTrue("boot done", System.currentTimeMillis() < end);
         Thread.sleep(50);
      }
      game = (GameLevelScreen)GameCore.instance;
      Game.canvas.running = false;
      Thread.sleep(300);
   }

   @Test
   public void levelFileGivesItsPartsAndDropsThemOnUnload() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.write(new byte[7]);
      out.writeUTF("/map/a_scene.sia");
      out.writeUTF("");
      out.writeUTF("/map/a_nav.sia");
      out.writeInt(1);
      out.writeUTF("cellar");
      out.writeUTF("/map/b_scene.sia");
      out.writeUTF("/map/b_over.sia");
      out.writeUTF("/map/b_nav.sia");
      out.writeInt(0);
      out.writeInt(0);
      Level level = new Level("x", "/map/x.sia", true, "y");
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
      BinaryUtils.skipHeader(in);
      level.readLevel(in);

      assertEquals("/map/a_scene.sia", level.resource.path);
      assertEquals("", level.resource.mimeType);
      assertEquals("/map/a_nav.sia", level.resource.key);
      ResourceEntry part = (ResourceEntry)level.entries.elementAt(0);
      assertEquals("cellar", part.alias);
      assertEquals("/map/b_over.sia", part.mimeType);
      assertEquals("/map/b_nav.sia", part.key);
      level.unload();
      assertNull(level.resource);
      assertEquals(0, level.entries.size());
   }

   @Test
   public void purchaseAnswersUnpaidAndStatsPersist() {
      game.initSession((byte)0);
      assertEquals(SessionLoader.UNPAID, game.readSetting(0));

      GameSession.bestScore = 1234;
      GameSession.coins = 56;
      game.markReady();
      game.beginTransaction();
      GameSession.bestScore = 0;
      GameSession.coins = 0;
      GameSession.soundOn = false;
      assertTrue(game.isReady());
      assertEquals(1234, game.getLevelHeight());
      assertEquals(56, game.getTileCount());
   }
}
