import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: MicroEmulator's device with no window, so Image and Font work; then the game's data and a stage. */
final class Phone {
    /**
     * The emulator and the GameHost are built once for the whole test run.
     */
    private static boolean ready;

    /**
     * Synchronized so tests run together still build them only once.
     */
    static synchronized void start() throws Exception {
        if (!ready) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                // Resources come from the test classpath.
                public InputStream getResourceAsStream(String name) {
                    return Phone.class.getResourceAsStream(name);
                }

                // No outside platform requests are served.
                public boolean platformRequest(String url) {
                    return false;
                }
            };
            // The default device gives Image and Font a device to draw with.
            new Common(context).initParams(new java.util.ArrayList(), new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // images load through the current MIDlet's class
            MIDletBridge.setCurrentMIDlet(new GameMIDlet());
            new GameHost();
            ready = true;
        }
        // Set on every call, so a test that changes the screen size does not carry it into the
        // next.
        GameConfig.screenWidth = 240;
        GameConfig.screenHeight = 320;
    }

    /** A new stage, begun as a player does: the title menu's Start chosen with fire. */
    static ActorSprite stage() throws Exception {
        start();
        // every stage rolls the same numbers, so no test passes or fails by chance
        GameConfig.random.setSeed(1);
        MenuController.instance.showTitle();
        // Start is the title menu's first item, selected when it opens.
        press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        return Game.heroes[0];
    }

    /** The stage with one enemy of that type placed dx, dy pixels from the leader, facing it. */
    static ActorSprite stageWithEnemy(int type, int dx, int dy) throws Exception {
        ActorSprite hero = stage();
        // Only the leader in slot 0 stays.
        Game.actors.setSize(1);
        ActorSprite enemy = new ActorSprite(type, 1, 0);
        // no special move, nor the speed that comes with it
        enemy.specialMove = 0;
        enemy.moveSpeed = enemy.baseSpeed;
        enemy.posX = hero.posX + dx;
        enemy.posY = hero.posY + dy;
        // facing takes the vector from the enemy to the leader, so dx 80 gives direction 3, to the
        // left.
        enemy.direction = (byte) GameHost.facing(-dx, -dy);
        Game.actors.addElement(enemy);
        return enemy;
    }

    /**
     * No tick runs between press and release, so only what keyPressed does at once takes effect.
     */
    static void press(int keyCode) {
        GameHost.instance.keyPressed(keyCode);
        GameHost.instance.keyReleased(keyCode);
    }

    private static javax.microedition.lcdui.Image screen;

    /** Ticks of the game loop, each painted as the loop paints it. */
    static void ticks(int n) {
        if (screen == null) {
            // One 240 by 320 image is reused for every painted tick.
            screen = javax.microedition.lcdui.Image.createImage(240, 320);
        }
        for (int i = 0; i < n; i++) {
            GameHost.instance.tick();
            GameHost.instance.paint(screen.getGraphics());
        }
    }
}
