package unnamed;

import com.sodita.engine.framework.IUMidletBase;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* the main menu: new story game, continue, the two arenas, exit */
public final class MenuScreen extends Component {
   private static String[] labels = {
         "Ch\u01a1i m\u1edbi",
         "Ti\u1ebfp t\u1ee5c",
         "\u0110\u1ea5u tr\u01b0\u1eddng 1",
         "\u0110\u1ea5u tr\u01b0\u1eddng 2",
         "Tho\u00e1t"
   };
   private Canvas canvas;
   private int selected;
   private boolean canContinue;

   public MenuScreen(Canvas canvas) {
      this.canvas = canvas;
      try {
         GameCore.instance.loadIndex();
      } catch (IOException e) {
         e.printStackTrace();
      }
      // Read once here; a checkpoint saved later shows only in a new MenuScreen.
      canContinue = GameCore.instance.checkpointSaved;
   }

   public final void paint(Graphics g) {
      int w = canvas.getWidth();
      int h = canvas.getHeight();
      g.setColor(0);
      g.fillRect(0, 0, w, h);
      g.setFont(GameCanvas.font);
      int row = GameCanvas.font.getHeight() + 6;
      int y = (h - row * labels.length) >> 1;
      for (int i = 0; i < labels.length; i++) {
         g.setColor(i == 1 && !canContinue ? 0x666666 : i == selected ? 0xFFDD00 : 0xFFFFFF);
         g.drawString(labels[i], w >> 1, y + i * row, Graphics.TOP | Graphics.HCENTER);
      }
   }

   public final void update() {
      int key = Game.pendingKey;
      // The key is consumed even when it is ignored below, so presses made during boot are
      // dropped.
      Game.pendingKey = 0;
      /* the boot thread still loads the classes and the player */
      if (key == 0 || GameCore.instance.player == null) {
         return;
      }
      if ((key & 0x208) != 0) {
         // Adding labels.length keeps the result non-negative: moving up from 0 gives 4.
         selected = (selected + labels.length - 1) % labels.length;
         // Continue is skipped without a checkpoint; moving up from 2 passes 1 and lands on 0.
         if (selected == 1 && !canContinue) {
            selected = 0;
         }
      } else if ((key & 0x8010) != 0) {
         selected = (selected + 1) % labels.length;
         if (selected == 1 && !canContinue) {
            selected = 2;
         }
      } else if ((key & 0x1081) != 0) {
         // The cast requires the running core to be a GameLevelScreen.
         GameLevelScreen game = (GameLevelScreen)GameCore.instance;
         switch (selected) {
         case 0:
            game.setGameMode((byte)0);
            GameCanvas.currentScreen = new IntroScreen();
            break;
         case 1:
            game.setGameMode((byte)0);
            // Continue starts level 1 directly; a new game goes through IntroScreen first.
            game.startLevel(1);
            break;
         case 2:
         case 3:
            game.setGameMode((byte)1);
            // Rows 2 and 3 map to arena index 0 and 1.
            game.setArenaIndex((byte)(selected - 2));
            game.startLevel(0);
            break;
         default:
            Game.canvas.running = false;
            IUMidletBase.instance.notifyDestroyed();
         }
      }
   }
}
