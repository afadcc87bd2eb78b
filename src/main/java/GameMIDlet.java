/*
 * Starts the game once: startApp builds a GameHost, shows GameHost.instance, sets its running flag
 * and runs it on a new thread. destroyApp clears that flag, and exit calls destroyApp before
 * notifyDestroyed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/*  GameMIDlet – the start: shows the GameHost canvas and runs its loop */
public final class GameMIDlet extends MIDlet {
    static GameMIDlet instance;

    protected void startApp() throws MIDletStateChangeException {
        // The platform calls startApp again when the MIDlet resumes from a pause, and this guard
        // stops a second host and thread from being made.
        if (instance == null) {
            instance = this;
            try {
                new GameHost();
            } catch (IOException e) {
                throw new MIDletStateChangeException(e.toString());
            }
            Display.getDisplay(this).setCurrent(GameHost.instance);
            GameHost.instance.running = true;
            new Thread(GameHost.instance).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameHost.instance.running = false;
    }

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
