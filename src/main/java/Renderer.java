import javax.microedition.lcdui.Graphics;

import app.core.Camera;

/**
 * Keeps the camera on a unit, runs the scripts' camera scrolls and draws over the field with the
 * frame's graphics.
 */
public class Renderer {
    /** getScrollState once a scroll has arrived. */
    public static final int scrollDone = 0;
    static final int SCROLLING = 1;

    static Game game;
    /** The graphics of the frame being painted. */
    static Graphics graphics;

    /** The camera follows the unit in slot of the pool of group. */
    public static void follow(int group, int slot) {
        // group is the number the pool was given in setLayer; the pool is looked up by it through
        // the game's GameScreen.
        Camera.follow(game.group.getLayer(group), slot);
    }

    /** Scrolls the camera until (x, y) is at the view's centre, speedX and speedY a frame. */
    public static void scrollTo(int x, int y, int speedX, int speedY) {
        Camera.scrollTo(x, y, speedX, speedY);
    }

    public static int getScrollState() {
        return Camera.isScrolling() ? SCROLLING : scrollDone;
    }

    /** Keeps the camera inside a world rectangle; a width of 0 lifts it. */
    public static void setClip(int x, int y, int w, int h) {
        Camera.setClip(x, y, w, h);
    }

    /**
     * Shades the world rectangle (x, y, w, h) of this frame: a backdrop of half-dark blank art.
     */
    public static void drawBackdrop(int x, int y, int w, int h) {
        // The world rectangle is turned into screen pixels and cut to the screen; nothing is drawn
        // when none of it is visible.
        int left = Math.max(0, x - Camera.getX());
        int top = Math.max(0, y - Camera.getY());
        int right = Math.min(Game.width, x - Camera.getX() + w);
        int bottom = Math.min(Game.height, y - Camera.getY() + h);
        if (right <= left || bottom <= top) {
            return;
        }
        // One row serves every line. drawRGB with processAlpha blends its 0x80 alpha, half over
        // the field.
        int[] row = new int[right - left];
        for (int i = 0; i < row.length; i++) {
            row[i] = 0x80101828;
        }
        for (int line = top; line < bottom; line++) {
            graphics.drawRGB(row, 0, row.length, left, line, row.length, 1, true);
        }
    }
}
