import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the game in MicroEmulator's headless host inside the test JVM (the host keeps one MIDlet
 * per JVM, so surefire forks one for each test class), sends keys the way the host does, and
 * reaches the game's own objects through Probe, loaded by the MIDlet's class loader.
 */
public class GameHost {
    /**
     * Key codes as the host passes them. Soft and navigation keys are negative codes. Digit keys
     * are sent as their characters, such as '7'.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * Filled by the listener in start, on the host's thread, and read by tests on theirs. Vector's
     * methods are synchronized.
     */
    static final Vector<String> hostMessages = new Vector<String>();
    static Class<?> probe;
    static Object midlet;

    static void start() throws Exception {
        // The MIDlet starts once per JVM. Later calls reuse it, so every test in a class shares
        // the game's state.
        if (probe != null) {
            return;
        }
        // Registered before the MIDlet starts, so messages the host shows while starting are kept
        // too.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                hostMessages.addElement(text);
            }
        });
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "CMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // Loaded through the MIDlet's loader so that Probe's references to CMidlet and Game bind
        // to the running game's classes.
        probe = midlet.getClass().getClassLoader().loadClass("Probe");
        // Must come before any other Probe call. serially needs the midlet for its Display, and
        // frames paints into the image attach creates.
        call("attach", midlet);
    }

    /** Starts the game, answers the sound prompt with key, and opens the main menu. */
    static void startToMenu(int soundKey) throws Exception {
        start();
        // The prompt is answered only once skipReady reads true. Up to 40 frames are painted to
        // get there.
        framesUntil("mainScreen.controller.skipReady", true, 40);
        key(soundKey);
        framesUntil("mainScreen.state", 2, 200);
        key(FIRE);
    }

    /**
     * Starts the game and plays a new game to stage 0, through s1's cutscene and key prompts,
     * with the scatter cannon; the next stage loads then play no story script (s2, s3).
     */
    static void startOnField() throws Exception {
        startToMenu(SOFT_RIGHT);
        key(FIRE);
        loaded();
        key(FIRE);
        loaded();
        // s1's speaker boxes. Each FIRE closes one, and a frame runs before the next key.
        framesUntil("script.quizOpen", true, 200);
        key(FIRE);
        frames(1);
        key(FIRE);
        frames(1);
        key(FIRE);                                   // the page that names the prompts' keys
        framesUntil("script.choiceOpen", true, 40);
        key(UP);                                     // its two key prompts: up, then fire
        frames(2);
        key(FIRE);
        framesUntil("script.choiceOpen", false, 20);
        frames(2);
        set("group.storyStep", 4);
    }

    /** Drops every quest in hand. */
    static void dropQuests() throws Exception {
        // Always removes index 0 and loops until count reads 0. Every count and remove is its own
        // trip to the event thread.
        while (((Number) invoke("app.lib.store.FileStore", "count")).intValue() > 0) {
            invoke("app.lib.store.FileStore", "remove", 0);
        }
    }

    /** Stops the script that runs, as its end would. */
    static void endScript() throws Exception {
        invoke("script", "resetState");
        invoke("script", "hideIntro");
    }

    /** The slot of uid in pool ("allies", "pickups"...). */
    static int slot(String pool, int uid) throws Exception {
        return ((Number) invoke(pool, "indexOf", uid)).intValue();
    }

    /** The toast on screen, or -1. */
    static int toast() throws Exception {
        // messageId is read only while a message is pending, so an id left over from an earlier
        // toast reads as -1.
        return (Boolean) get("group.messagePending") ? num("group.messageId") : -1;
    }

    /** Faces the hero toward dir and fires the cannon once. */
    static void fire(int dir) throws Exception {
        key(dir);
        // FIRE stays down across one painted frame. key() would release it before any frame runs.
        press(FIRE);
        frames(1);
        release(FIRE);
    }

    /**
     * Leaves the layer-1 unit in slot with 1 in its health cell (4 for a unit, 0 for a map
     * object), fires at it from (x, y) toward dir and waits until it is gone.
     */
    static void shootDown(int slot, int cell, int x, int y, int dir) throws Exception {
        // Health 1, then one shot from fire(). The wait fails if the unit is not dead within 30
        // frames.
        invoke("TableLoader", "setStateCell", 1, slot, cell, 1);
        placeHero(x, y);
        fire(dir);
        // Read by slot, so the slot must still hold this unit when it dies.
        framesUntil("allies.dead." + slot, true, 30);
    }

    /** Frames until the frame draws text, for at most max frames; returns that frame's texts. */
    static String untilText(String text, int max) throws Exception {
        String texts = "";
        // Stops at the first frame whose texts contain text. The texts returned and asserted are
        // that frame's.
        for (int i = 0; i < max && !texts.contains(text); i++) {
            texts = frames(1);
        }
        org.junit.Assert.assertTrue(text + " not in " + texts, texts.contains(text));
        return texts;
    }

    /** Frames until a page starts with start; the page, wrapped or not, reads text. */
    static void assertPage(String start, String text) throws Exception {
        // texts() ends every drawn string with a newline. Dropping them joins a wrapped page back
        // into one line.
        String page = untilText(start, 200).replace("\n", "");
        org.junit.Assert.assertTrue(page, page.contains(text));
    }

    /** Loads stage number through the game's own loop, with the hero at its entry sub. */
    static void toStage(int number, int sub) throws Exception {
        set("group.currentStage", number);
        set("group.stageSub", sub);
        set("group.nextState", 0);
        set("Game.requestedState", 3);
        // Each set above is its own event-thread call. requestedState comes last, so stage and sub
        // are already in place when the request is made.
        loaded();
    }

    static void placeHero(int x, int y) throws Exception {
        invoke("heroes", "setPosition", 0, x, y);
        frames(1);
    }

    /** Waits for the game's loop to finish a change of state, then for its fade to end. */
    static void loaded() throws Exception {
        // requestedState and mode change in the game's own loop, not by painting, so they are
        // waited on in real time. The fades advance with painted frames, so they are run in
        // frames.
        waitUntil("requestedState", -1);
        waitUntil("mode", 2);
        framesUntil("group.fadeInActive", false, 40);
        framesUntil("group.fadeOutActive", false, 40);
    }

    /** The last key ends the program: the game's loop stops and the host's launcher takes over. */
    static void assertEndsOn(int code) throws Exception {
        keyOnly(code);
        // Polls up to 100 times, 50 ms apart, about five seconds, for the host to put another
        // MIDlet in place.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        org.junit.Assert.assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Read straight off the class, not through Probe.get, which would go through the ended
        // MIDlet's event thread.
        org.junit.Assert.assertEquals(false, staticField("Game", "running"));
    }

    static Object call(String name, Object... args) throws Exception {
        // Matched by name and argument count only. Probe must not have two public methods with one
        // name and one count.
        for (Method m : probe.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    // null target: Probe's methods are static.
                    return m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // Exceptions from the game are rethrown as they are. Errors become
                    // AssertionError so JUnit reports a failure.
                    if (e.getCause() instanceof Exception) {
                        throw (Exception) e.getCause();
                    }
                    throw new AssertionError(e.getCause());
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A field of the game, by path ("mainScreen.state") or a static one ("Game.soundEnabled"). */
    static Object get(String path) throws Exception {
        return call("get", path);
    }

    static int num(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    static void set(String path, Object value) throws Exception {
        call("set", path, value);
    }

    /** Calls a method of the object at path, on the host's event thread. */
    static Object invoke(String path, String method, Object... args) throws Exception {
        // args goes as one element, the Object[] of Probe.invoke's third parameter.
        return call("invoke", path, method, args);
    }

    /** Presses and releases a key through the host, then waits until the game has handled it. */
    static void key(int code) throws Exception {
        keyOnly(code);
        // frames(0) paints nothing. It still waits for its turn on the event thread, behind the
        // key events already queued.
        call("frames", 0);
    }

    /** Holds a key down through the host. */
    static void press(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        call("frames", 0);
    }

    static void release(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        call("frames", 0);
    }

    /** Presses and releases a key through the host, without waiting. */
    static void keyOnly(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
    }

    /** A static field of a game class, read directly, for when the game has ended. */
    static Object staticField(String className, String name) throws Exception {
        // Probe's loader is the MIDlet's, so this is the game's class. No event thread is
        // involved.
        java.lang.reflect.Field f = probe.getClassLoader().loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    /** Runs n frames of the game's own paint; returns the texts the last one drew. */
    static String frames(int n) throws Exception {
        call("frames", n);
        return (String) call("texts");
    }

    /** Runs frames until path holds value, for at most max frames. */
    static void framesUntil(String path, Object value, int max) throws Exception {
        for (int i = 0; i < max; i++) {
            // Compared as strings, so an Integer 2 matches a byte or short field holding 2, and
            // true matches a Boolean.
            if (String.valueOf(value).equals(String.valueOf(get(path)))) {
                return;
            }
            frames(1);
        }
        throw new AssertionError(path + " is " + get(path) + ", not " + value + ", after " + max + " frames");
    }

    /** Waits, up to ten seconds, until the game's own loop has set path to value. */
    static void waitUntil(String path, Object value) throws Exception {
        // 200 checks, 50 ms apart: ten seconds.
        for (int i = 0; i < 200; i++) {
            if (String.valueOf(value).equals(String.valueOf(get(path)))) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(path + " is " + get(path) + ", not " + value);
    }
}
