import java.util.Random;

import javax.microedition.lcdui.Font;

/*  GameConfig – the canvas size, the font and the handset settings */
public final class GameConfig {
    /**
     * These are defaults until sizeChanged reports the canvas size.
     */
    static int screenWidth = 240;
    static int screenHeight = 320;
    static Font font = Font.getDefaultFont();
    static int fontHeight = font.getHeight();
    /**
     * One generator, used by Game.random.
     */
    static Random random = new Random();
    /** Handset code; "08" hides the ring of kind-20 effects. */
    static String platform = "";
}
