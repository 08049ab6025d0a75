/*
 * Shows a fixed block of intro text scrolling in a centred panel, then moves to screen 0 of the
 * midlet base when key bit 2 is pressed or the text ends. update drives a state machine in the
 * inherited state field: 0 jumps to 2, 2 scrolls and checks for exit, and 3 releases the panel and
 * switches screens. paint draws the text and the skip label only in state 2.
 */
package unnamed;

import com.sodita.engine.framework.IUMidletBase;

import javax.microedition.lcdui.Graphics;

public final class IntroScreen extends Component {
   private ScrollingText textPanel;
   
   /**
    * Handed to ScrollingText in this order, one entry per line.
    */
   private static String[] lines = {
         " Ch\u00ednh ph\u1ee7 My\u0303 nh\u00e2\u0323n \u0111\u01b0\u1ee3c",
         "nh\u1eadn \u0111\u01b0\u1ee3c th\u01b0 c\u1ee7a",
         "y\u00eau c\u1ea7u chuy\u1ec3n nh\u01b0\u1ee3ng",
         "quy\u1ec1n l\u1ef1c ch\u00ednh tr\u1ecb trong",
         "qu\u1ed1c gia h\u00f9ng m\u1ea1nh nh\u1ea5t",
         "kh\u1ee7ng b\u1ed1",
         "t\u1ed5 ch\u1ee9c, n\u1ebfu kh\u00f4ng",
         "tr\u01b0\u1eddng h\u1ee3p s\u1ebd b\u1ecb x\u1eed l\u00fd",
         "h\u00f3a h\u1ecdc v\u00e0",
         "t\u00ean l\u1eeda t\u1ea5n c\u00f4ng sinh h\u1ecdc",
         "t\u1ea7m trung, trong \u0111\u00f3",
         "k\u1ebb kh\u1ee7ng b\u1ed1 c\u00f3",
         "nh\u1eadn \u0111\u01b0\u1ee3c tr\u00ean th\u1ecb tr\u01b0\u1eddng ch\u1ee3 \u0111en",
         "Li\u00ean X\u00f4 c\u0169.",
         "Theo c\u00e1c m\u1ed1i \u0111e d\u1ecda b\u1eadt ra \u0111\u01b0\u1ee3c cu\u1ed9c s\u1ed1ng",
         "10.000.000 ng\u01b0\u1eddi.",
         "Tr\u01b0\u1edbc khi tung ra c\u00e1c t\u00ean l\u1eeda tr\u00e1i",
         "h\u01a1n 4 gi\u1edd ...",
         "\u0110\u1ec3 gi\u1ea3i quy\u1ebft",
         "cu\u1ed9c kh\u1ee7ng ho\u1ea3ng hi\u1ec7n nay,",
         "th\u00e0nh l\u1eadp m\u1ed9t \u0111\u1eb7c bi\u1ec7t",
         "V\u1ee5 \"K\", m\u00e0 t\u00f4i",
         "thu\u1ed9c. ",
         "c\u00f3 th\u1ec3 ph\u00e1t hi\u1ec7n c\u01a1 s\u1edf",
         "\u0111\u1ed1i ph\u01b0\u01a1ng, v\u00e0 t\u00f4i \u0111\u00e3 n\u00e9m",
         "\u0111\u1ec3 lo\u1ea1i b\u1ecf c\u00e1c m\u1ed1i \u0111e d\u1ecda ..."
   };
   
   private static String skipLabel = "B\u1ecf qua";

   public IntroScreen() {
      textPanel = new ScrollingText();
      
      // The panel fills the middle three fifths of the screen, starting one fifth in from the left
      // and top; a 240x320 screen gives a panel at (48, 64) of size 144x192.
      textPanel.setLines(lines, GameCanvas.font, GameCanvas.screenWidth / 5, GameCanvas.screenHeight / 5,
            GameCanvas.screenWidth * 3 / 5, GameCanvas.screenHeight * 3 / 5, 5, 1,
            0x00FF00, 0x00FF00, 200, 100);
      textPanel.align((byte) 1);
      textPanel.disableClip();
   }
   
   public final void paint(Graphics g) {
      // clear previous background
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      
      if (state == 2) {
         textPanel.paint(g);
         
         // draw message
         g.setFont(GameCanvas.font);
         g.setColor(0xFFDDAA);
         // Anchored at the bottom-right corner of the screen.
         g.drawString(skipLabel, GameCanvas.screenWidth,
               GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
      }
   }
   
   public final void update() {

      switch (state) {
      case 0:
         state = 1;
         state = 2;
         return;
      case 1:
         return;
      case 2:
         // Key bit 2 skips the rest of the text.
         if ((GameCanvas.keyState & 2) != 0) {
            state = 3;
            break;
         }

         // The panel reports itself inactive once its text has finished.
         if (!textPanel.active) {
            state = 3;
            break;
         }

         textPanel.update();
         return;
      case 3:
         // Only state 2 paints the panel, so nulling it here cannot reach paint; the screen switch
         // follows at once.
         textPanel.release();
         textPanel = null;
         GameCanvas.currentScreen = IUMidletBase.instance.getScreen(0);
         break;
      default:
         break;
      }
   }
   
   
}
