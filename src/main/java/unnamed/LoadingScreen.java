package unnamed;

import javax.microedition.lcdui.Graphics;

/* shown after quitting a level, until the menu is back */
public final class LoadingScreen extends Component {
   private static String label = "\u0110ang t\u1ea3i...";

   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.setFont(GameCanvas.font);
      g.setColor(0xFFFFFF);
      g.drawString(label, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
            Graphics.BASELINE | Graphics.HCENTER);
   }

   public final void update() {
      // The first update only advances state, so the label is painted at least once before
      // MenuScreen's constructor loads the index.
      if (state == 0) {
         state = 1;
         return;
      }
      GameCanvas.currentScreen = new MenuScreen(Game.canvas);
   }
}
