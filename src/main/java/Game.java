import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.core.Panel;

/**
 * The game's one full-screen canvas. Its thread repaints every FRAME_DELAY milliseconds while
 * running; paint and keys go to the title and main menu (MainScreen). A state change asked for
 * with changeState is carried out by that thread, between frames.
 */
public class Game extends Canvas implements Runnable {
    /**
     * 8 frames a second: the script clock and the skill timers count 8 frames to the second.
     */
    static final int FRAME_DELAY = 125;

    public static int width;
    public static int height;
    public static boolean soundEnabled;
    public static boolean running;
    public static boolean loadRequested;
    /**
     * The state changeState asked for, or -1.
     */
    static byte requestedState = -1;

    CMidlet midlet;
    MainScreen mainScreen;
    public Panel textBox;

    public Game(CMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // Set before anything touches GameUtil, whose screen constants copy them at class load.
        width = getWidth();
        height = getHeight();
        GameUtil.panelY = height;
        textBox = new Panel(0, 0, width, height);
        LogoScreen logo = new LogoScreen(width, height, -1, true, true);
        mainScreen = new MainScreen();
        mainScreen.init(this, midlet, logo);
    }

    /**
     * Asks for a state: 2 the main menu, 3 the game. The loop carries it out before its next
     * frame, outside paint and key handling.
     */
    public static void changeState(byte state) {
        requestedState = state;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            if (requestedState != -1) {
                byte state = requestedState;
                requestedState = -1;
                enterState(state);
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(FRAME_DELAY);
            } catch (InterruptedException e) {
            }
        }
    }

    void enterState(byte state) {
    }

    protected void paint(Graphics g) {
        if (mainScreen != null) {
            mainScreen.paint(g);
        }
    }

    /**
     * Soft keys, digits, '*' and '#' pass raw; the arrows and select become the MIDP game actions
     * (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), which GameUtil's key tests expect.
     */
    int toKey(int keyCode) {
        if (keyCode >= 0 || keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        return getGameAction(keyCode);
    }

    protected void keyPressed(int keyCode) {
        if (mainScreen != null) {
            mainScreen.handleKey(toKey(keyCode));
        }
    }

    protected void keyReleased(int keyCode) {
        if (mainScreen != null) {
            mainScreen.keyReleased(toKey(keyCode));
        }
    }

    /**
     * Soft-key labels at the bottom corners, drawn in color (label -1: none).
     */
    public static void drawSoftKeys(Graphics g, byte left, byte right, int color) {
        g.setColor(color);
        GameUtil.drawSoftKeys(g, left, right, 0, 0, width, height);
    }
}
