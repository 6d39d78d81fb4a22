import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it makes the one Game canvas, shows it and starts its loop.
 */
public class CMidlet extends MIDlet {
    Game game;

    protected void startApp() {
        // startApp runs again after every pause; only the first call builds the canvas and starts
        // its thread.
        if (game == null) {
            game = new Game(this);
            Display.getDisplay(this).setCurrent(game);
            game.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Game.running = false;
    }

    /**
     * Ends the program.
     */
    public void quitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
