/*
 * Runs each test request on the game's event thread. serially posts a Runnable with callSerially
 * and blocks the test thread until that Runnable finishes, handing back a value through result and
 * an error through failure. Paths such as heroes.x.0 or Game.soundEnabled go through split and
 * resolve, which walk fields and array elements from midlet.game or from a named class; field
 * searches each class up the superclass chain. frames repaints the game into screen through
 * Recorder, which forwards every call to a real Graphics and copies each drawn string into texts.
 * attach must run first, because serially, resolve and frames rely on midlet and screen.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The test's hand inside the game. GameHost loads it through the MIDlet's class loader, so it
 * sees the game's own classes and objects; everything it does runs on the host's event thread,
 * in turn with the game's keys and paints. It uses no host or JUnit class, and no lambda (the
 * host's class rewriter reads Java 8 class files, but not invokedynamic).
 */
public class Probe {
    /**
     * The root object for any path that has no class part.
     */
    static CMidlet midlet;
    /**
     * Off-screen image that every frame paints into; tests read its pixels through the path
     * Probe.screen.
     */
    static Image screen;
    /**
     * Filled only by Recorder on the event thread, and read by texts() from the test thread after
     * serially has returned.
     */
    static Vector texts = new Vector();
    /**
     * Return slot for get and invoke: the event-thread action stores into it, and the caller reads
     * it once serially returns.
     */
    static Object result;
    /**
     * What the last action threw, or null; it is reset at the start of each serially call.
     */
    static Throwable failure;

    public static void attach(Object m) {
        midlet = (CMidlet) m;
        // screen matches the game's own width and height, so pixel positions read from it are in
        // the game's coordinates.
        screen = Image.createImage(Game.width, Game.height);
    }

    /** Runs r on the event thread and waits for it; what it throws is thrown here. */
    static synchronized void serially(final Runnable r) throws Exception {
        // A one-slot array, because the inner class can only capture final locals; it is also the
        // monitor that the two threads meet on.
        final boolean[] done = new boolean[1];
        failure = null;
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                // Every Throwable is caught, so done is always set and the waiting thread never
                // stalls on an action that failed.
                try {
                    r.run();
                } catch (Throwable t) {
                    failure = t;
                }
                // Setting done under the lock and notifying wakes the waiter below at once,
                // instead of at its next 100 ms poll.
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Waits at most 20 seconds, polling every 100 ms, so a blocked event thread shows up
            // as an error rather than a hung test.
            long end = System.currentTimeMillis() + 20000;
            while (!done[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        if (!done[0]) {
            throw new IllegalStateException("the event thread did not run the action");
        }
        // An Exception comes back unchanged; an Error or any other Throwable is wrapped, because
        // this method only declares Exception.
        if (failure instanceof Exception) {
            throw (Exception) failure;
        } else if (failure != null) {
            throw new RuntimeException(failure);
        }
    }

    /** n frames of the game's own paint into an off-screen image; texts() are the last one's. */
    public static void frames(final int n) throws Exception {
        // With n of 0 nothing is painted, but the call still waits for the event thread to reach
        // it, which is how a key sent earlier is known to have been handled.
        serially(new Runnable() {
            public void run() {
                for (int i = 0; i < n; i++) {
                    // Cleared inside the loop, so with n of 3 the first two frames' strings are
                    // dropped; with n of 0 the previous contents stay.
                    texts.removeAllElements();
                    // A fresh Recorder over a new Graphics of screen each frame, so the game's
                    // paint draws off-screen and not on the device display.
                    midlet.game.paint(new Recorder(screen.getGraphics()));
                }
            }
        });
    }

    public static String texts() {
        // Each string is followed by a newline, so an empty frame gives an empty string, and a
        // frame that draws A and then B gives A, newline, B, newline.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < texts.size(); i++) {
            b.append(texts.elementAt(i)).append('\n');
        }
        return b.toString();
    }

    public static Object get(final String path) throws Exception {
        serially(new Runnable() {
            public void run() {
                // Primitive fields and array elements come back boxed by reflection.
                result = resolve(path, 0);
            }
        });
        return result;
    }

    public static void set(final String path, final Object value) throws Exception {
        serially(new Runnable() {
            public void run() {
                // For group.storyStep the owner is whatever group resolves to, and the field is
                // storyStep; with no dot the whole path names a field of midlet.game.
                int dot = path.lastIndexOf('.');
                Object owner = dot < 0 ? midlet.game : resolve(path, 1);
                try {
                    Field f = field(owner, path.substring(dot + 1));
                    // Field.set only widens, so a boxed Integer sent from the test must be
                    // narrowed by hand for byte and short fields.
                    if (f.getType() == byte.class) {
                        f.setByte(owner, ((Number) value).byteValue());
                    } else if (f.getType() == short.class) {
                        f.setShort(owner, ((Number) value).shortValue());
                    } else {
                        f.set(owner, value);
                    }
                } catch (Exception e) {
                    // Only the exception's text survives, inside a RuntimeException that serially
                    // rethrows to the test thread.
                    throw new RuntimeException(e.toString());
                }
            }
        });
    }

    public static Object invoke(final String path, final String name, final Object[] args) throws Exception {
        serially(new Runnable() {
            public void run() {
                Object owner = resolve(path, 0);
                // A path that ends at a class, such as app.lib.store.FileStore, yields the Class
                // itself, so its static methods are searched and then called with a null receiver.
                Class c = owner instanceof Class ? (Class) owner : owner.getClass();
                for (; c != null; c = c.getSuperclass()) {
                    Method[] ms = c.getDeclaredMethods();
                    for (int i = 0; i < ms.length; i++) {
                        // Methods match by name and argument count only; parameter types are not
                        // compared, and the first match found is called.
                        if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                            try {
                                // Lets private and package-private methods of the game's classes
                                // be called.
                                ms[i].setAccessible(true);
                                result = ms[i].invoke(owner instanceof Class ? null : owner, convert(ms[i].getParameterTypes(), args));
                                return;
                            } catch (java.lang.reflect.InvocationTargetException e) {
                                // The game method's own exception becomes the cause, which keeps
                                // its stack trace for the test's report.
                                throw new RuntimeException(e.getCause());
                            } catch (Exception e) {
                                throw new RuntimeException(e.toString());
                            }
                        }
                    }
                }
                // Reached when no class from the owner's up to Object declares a method with this
                // name and this argument count.
                throw new RuntimeException("no method " + name);
            }
        });
        return result;
    }

    /**
     * Narrows boxed numbers to the parameter's primitive type, because Method.invoke only widens:
     * an Integer 1 for a short parameter becomes Short 1. Arguments that are not numbers, and
     * parameters of other types, pass through unchanged.
     */
    static Object[] convert(Class[] types, Object[] args) {
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            out[i] = args[i];
            if (args[i] instanceof Number) {
                Number n = (Number) args[i];
                if (types[i] == byte.class) {
                    out[i] = Byte.valueOf(n.byteValue());
                } else if (types[i] == short.class) {
                    out[i] = Short.valueOf(n.shortValue());
                } else if (types[i] == int.class) {
                    out[i] = Integer.valueOf(n.intValue());
                }
            }
        }
        return out;
    }

    /**
     * "a.b.c" from the canvas (midlet.game), or from a class when a part starts with a capital ("Game.soundEnabled", "app.core.Camera.viewX"); a number indexes an array ("heroes.x.0"); the last drop parts are
     * left out.
     */
    static Object resolve(String path, int drop) {
        String[] parts = split(path);
        Object o = midlet.game;
        int start = 0;
        String name = "";
        // Builds the dotted name part by part; app.core.Camera.viewY stops at Camera, loads
        // app.core.Camera and continues with viewY. Because the loop ends at parts.length - drop,
        // a capitalised last part that set leaves out is never taken as a class.
        for (int k = 0; k < parts.length - drop; k++) {
            name = k == 0 ? parts[0] : name + "." + parts[k];
            if (Character.isUpperCase(parts[k].charAt(0))) {
                try {
                    // Class.forName uses Probe's own class loader, which is the MIDlet's, so the
                    // game's classes resolve.
                    o = Class.forName(name);
                    start = k + 1;
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e.toString());
                }
                break;
            }
        }
        // If no part was a class, start stays 0 and every part is a field taken from midlet.game.
        for (int i = start; i < parts.length - drop; i++) {
            try {
                if (o != null && o.getClass().isArray()) {
                    // A part that follows an array is parsed as an index; a part that is not a
                    // number, or an index out of range, throws and ends up in failure.
                    o = java.lang.reflect.Array.get(o, Integer.parseInt(parts[i]));
                } else if (o instanceof Class) {
                    o = field((Class) o, parts[i]).get(null);
                } else {
                    o = field(o, parts[i]).get(o);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e.toString());
            }
        }
        return o;
    }

    static String[] split(String path) {
        Vector v = new Vector();
        int from = 0;
        // i runs one past the end so the last part is emitted: group.storyStep gives group and
        // storyStep, and a.0 gives a and 0.
        for (int i = 0; i <= path.length(); i++) {
            if (i == path.length() || path.charAt(i) == '.') {
                v.addElement(path.substring(from, i));
                from = i + 1;
            }
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    static Field field(Object owner, String name) {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        // Searches from the object's own class upward, so a field declared in a subclass hides one
        // of the same name in a superclass.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new RuntimeException("no field " + name);
    }

    /** Draws through to a real off-screen Graphics and keeps every text drawn. */
    static class Recorder extends Graphics {
        /**
         * The real off-screen Graphics that every call forwards to; Recorder only adds text
         * capture on top of it.
         */
        final Graphics g;

        Recorder(Graphics g) {
            this.g = g;
        }

        /**
         * Recorded whether or not the string lands inside the clip, so texts() can hold strings a
         * player would not see.
         */
        public void drawString(String s, int x, int y, int a) {
            texts.addElement(s);
            g.drawString(s, x, y, a);
        }

        public void drawSubstring(String s, int o, int l, int x, int y, int a) {
            // Records only the characters drawn: drawSubstring of HELLO with offset 1 and length 3
            // records ELL.
            texts.addElement(s.substring(o, o + l));
            g.drawSubstring(s, o, l, x, y, a);
        }

        public void drawChar(char c, int x, int y, int a) {
            // Each character becomes its own entry, so a word drawn one character at a time never
            // matches a contains check on the whole word.
            texts.addElement(String.valueOf(c));
            g.drawChar(c, x, y, a);
        }

        public void drawChars(char[] d, int o, int l, int x, int y, int a) {
            texts.addElement(new String(d, o, l));
            g.drawChars(d, o, l, x, y, a);
        }

        /**
         * Clip and translation calls forward unchanged, so the game's clipping and offsets apply
         * to the real drawing.
         */
        public void clipRect(int x, int y, int w, int h) {
            g.clipRect(x, y, w, h);
        }

        public void drawArc(int x, int y, int w, int h, int s, int e) {
            g.drawArc(x, y, w, h, s, e);
        }

        public void drawImage(Image i, int x, int y, int a) {
            g.drawImage(i, x, y, a);
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
            g.drawLine(x1, y1, x2, y2);
        }

        public void drawRect(int x, int y, int w, int h) {
            g.drawRect(x, y, w, h);
        }

        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
            g.drawRoundRect(x, y, w, h, aw, ah);
        }

        public void fillArc(int x, int y, int w, int h, int s, int e) {
            g.fillArc(x, y, w, h, s, e);
        }

        public void fillRect(int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
        }

        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
            g.fillRoundRect(x, y, w, h, aw, ah);
        }

        /**
         * The getters answer from g, so any state the game sets through this Recorder and reads
         * back is what g holds.
         */
        public int getBlueComponent() {
            return g.getBlueComponent();
        }

        public int getGreenComponent() {
            return g.getGreenComponent();
        }

        public int getRedComponent() {
            return g.getRedComponent();
        }

        public int getClipHeight() {
            return g.getClipHeight();
        }

        public int getClipWidth() {
            return g.getClipWidth();
        }

        public int getClipX() {
            return g.getClipX();
        }

        public int getClipY() {
            return g.getClipY();
        }

        public int getColor() {
            return g.getColor();
        }

        public Font getFont() {
            return g.getFont();
        }

        public int getGrayScale() {
            return g.getGrayScale();
        }

        public int getStrokeStyle() {
            return g.getStrokeStyle();
        }

        public int getTranslateX() {
            return g.getTranslateX();
        }

        public int getTranslateY() {
            return g.getTranslateY();
        }

        public void setClip(int x, int y, int w, int h) {
            g.setClip(x, y, w, h);
        }

        public void setColor(int rgb) {
            g.setColor(rgb);
        }

        public void setColor(int r, int gr, int b) {
            g.setColor(r, gr, b);
        }

        public void setFont(Font f) {
            g.setFont(f);
        }

        public void setGrayScale(int v) {
            g.setGrayScale(v);
        }

        public void setStrokeStyle(int s) {
            g.setStrokeStyle(s);
        }

        public void translate(int x, int y) {
            g.translate(x, y);
        }

        /**
         * Region, pixel-array and triangle drawing forward unchanged, and none of them adds to
         * texts, even when the pixels they draw show letters.
         */
        public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {
            g.drawRegion(i, sx, sy, w, h, t, x, y, a);
        }

        public void drawRGB(int[] d, int o, int s, int x, int y, int w, int h, boolean a) {
            g.drawRGB(d, o, s, x, y, w, h, a);
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
        }

        public void copyArea(int x, int y, int w, int h, int dx, int dy, int a) {
            g.copyArea(x, y, w, h, dx, dy, a);
        }

        /**
         * Like the getters above, this answers from g.
         */
        public int getDisplayColor(int c) {
            return g.getDisplayColor(c);
        }
    }
}
