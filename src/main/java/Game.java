import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.core.Camera;
import app.core.Hud;
import app.core.MessageWindow;
import app.core.Panel;

/**
 * The game's one full-screen canvas. Its thread repaints every FRAME_DELAY milliseconds while
 * running; paint and keys go to the title and main menu (MainScreen), or in the game to
 * GameScreen. A state change asked for with changeState is carried out by that thread, between
 * frames, behind the loading screen.
 */
public class Game extends Canvas implements Runnable {
    /**
     * 8 frames a second: the script clock and the skill timers count 8 frames to the second.
     */
    static final int FRAME_DELAY = 125;
    /** The loading bar is full at this many steps (GameScreen.paintLoading shows twice the step as percent). */
    static final int LOADING_STEPS = 50;
    static final int MENU = 0, LOADING = 1, PLAYING = 2;
    /** The Hud bank of the units' sprites (the game's own banks are 0, 10 and 12). */
    static final short UNIT_BANK = 1;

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
    /**
     * Written by the loop thread through setMode, and read by paint and the key handlers on the
     * event thread.
     */
    volatile int mode = MENU;
    int loadingStep;
    public Panel textBox;

    public GameScreen group;
    public Hero heroes;
    public BattleController allies;
    public RewardTrigger pickups;
    public KeyScreen enemies;
    public Agent effects;
    public MissionScript script;
    public MessageWindow messages;
    public Camera map;
    public Camera view;

    public Game(CMidlet midlet) {
        this.midlet = midlet;
        // Full-screen mode is set first, so that getWidth and getHeight below give the whole
        // screen.
        setFullScreenMode(true);
        // Set before anything touches GameUtil, whose screen constants copy them at class load.
        width = getWidth();
        height = getHeight();
        GameUtil.panelY = height;
        Camera.width = width;
        Camera.height = height;
        Renderer.game = this;
        textBox = new Panel(0, 0, width, height);
        LogoScreen logo = new LogoScreen(width, height, -1, true, true);
        mainScreen = new MainScreen();
        mainScreen.init(this, midlet, logo);
    }

    /**
     * Asks for a state: 2 the main menu, 3 the game (a stage, the base or the weapon choice, as
     * the game's state says). The loop carries it out before its next frame, outside paint and
     * key handling.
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
                // The request is taken and cleared before enterState runs, so a changeState made
                // during the change is kept for the next frame.
                byte state = requestedState;
                requestedState = -1;
                enterState(state);
            }
            repaint();
            // serviceRepaints waits for the frame to be painted, so frames never queue up; the
            // sleep then sets the pace.
            serviceRepaints();
            try {
                Thread.sleep(FRAME_DELAY);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Waits for the frame or key being handled, then switches what paint and keys go to.
     */
    synchronized void setMode(int mode) {
        this.mode = mode;
    }

    void enterState(byte state) {
        // From here until the new mode is set, paint shows the loading screen and keys are
        // ignored.
        setMode(LOADING);
        loadingStep = 0;
        if (state == 3) {
            // No GameScreen means the game is entered from the menu. Re-entering from inside the
            // game reuses everything and only clears the pools.
            if (group == null) {
                // The menu is released before the game's objects and screen are made.
                mainScreen.release();
                mainScreen = null;
                makeObjects();
                group = new GameScreen(this);
                group.enterGame();
                Hud.load(UNIT_BANK, "unit", 3);
            } else {
                group.clearBehaviors();
            }
            script.resetState();
            group.refreshScreen();
            // Steps already taken by newGame count toward the bar; the rest are shown here, so the
            // bar is always full before play.
            while (loadingStep < LOADING_STEPS) {
                updateLoading();
            }
            setMode(PLAYING);
        } else if (state == 2 && group != null) {
            messages.close();
            group.clearBehaviors();
            group.leaveGame();
            group.release();
            group = null;
            mainScreen = new MainScreen();
            mainScreen.init(this, midlet, null);
            setMode(MENU);
        }
    }

    /**
     * The game's objects, made once, when the game is first entered.
     */
    void makeObjects() {
        // The pools stay registered by group and are reused on every later entry.
        if (heroes != null) {
            return;
        }
        heroes = new Hero(this);
        heroes.bank = 0;
        pickups = new RewardTrigger(true, this);
        // setLayer takes the slot count and the group. The groups (pickups 0, allies 1, enemies 2,
        // effects 4) set the order in which one update ticks them.
        pickups.setLayer(20, (byte) 0);
        pickups.bank = 10;
        allies = new BattleController(true, this);
        allies.setLayer(50, (byte) 1);
        allies.bank = UNIT_BANK;
        enemies = new KeyScreen(true, this);
        enemies.setLayer(50, (byte) 2);
        enemies.bank = UNIT_BANK;
        effects = new Agent(false, this);
        effects.setLayer(200, (byte) 4);
        effects.bank = 12;
        script = new MissionScript(this);
        // 20 pixels of margin on each side, as paint uses, and three text lines high.
        messages = new MessageWindow(width - 40, 3 * textBox.getLineHeight());
        map = new Camera();
        // One Camera object under both names.
        view = map;
    }

    /**
     * Shows the next step of the loading screen.
     */
    public void updateLoading() {
        loadingStep++;
        repaint();
        serviceRepaints();
    }

    /**
     * A step of the loading screen, taken while a new game's hero is built.
     */
    public void newGame() {
        updateLoading();
    }

    /**
     * Starts a frame of the game: the whole screen, untranslated and black.
     */
    public void beginPaint(Graphics g) {
        // translate adds to the current origin, so translating by its negation puts the origin
        // back at the screen's corner.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        Renderer.graphics = g;
    }

    protected synchronized void paint(Graphics g) {
        if (mode == MENU) {
            mainScreen.paint(g);
        } else if (mode == LOADING) {
            beginPaint(g);
            if (group != null) {
                group.paintLoading(g, loadingStep, LOADING_STEPS);
            }
        } else {
            // In PLAYING, group and messages are set, since the mode is only reached after
            // enterState has built them.
            group.paint(g);
            if (messages.isActive()) {
                // The window is drawn in screen coordinates, whatever translation and clip the
                // field left behind.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.setClip(0, 0, width, height);
                messages.paint(g, 20, height / 3, width - 40);
            }
        }
    }

    /**
     * Soft keys, digits, '*' and '#' pass raw; the arrows and select become the MIDP game actions
     * (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), which GameUtil's key tests expect.
     */
    int toKey(int keyCode) {
        // MIDP gives the device keys negative codes. The soft keys are passed on before
        // getGameAction, so they are not remapped.
        if (keyCode >= 0 || keyCode == GameUtil.KEY_LEFT_SOFT || keyCode == GameUtil.KEY_RIGHT_SOFT) {
            return keyCode;
        }
        return getGameAction(keyCode);
    }

    protected synchronized void keyPressed(int keyCode) {
        int key = toKey(keyCode);
        if (mode == MENU) {
            mainScreen.handleKey(key);
        } else if (mode == PLAYING) {
            if (messages.isActive()) {
                // A confirm or back key closes the sign's window; the field waits until then.
                if (GameUtil.isConfirm(key) || GameUtil.isBack(key)) {
                    messages.close();
                }
                return;
            }
            group.onKeyPressed(key);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        int key = toKey(keyCode);
        if (mode == MENU) {
            mainScreen.keyReleased(key);
        } else if (mode == PLAYING) {
            group.onKeyReleased(key);
        }
    }

    /**
     * A hidden canvas gets no key releases, so every key is released, and the hero stops.
     */
    protected synchronized void hideNotify() {
        if (mode == PLAYING) {
            group.onCommand(0, 0);
        }
    }

    protected synchronized void showNotify() {
        if (mode == PLAYING) {
            group.onSoundEvent((byte) 1, 0);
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
