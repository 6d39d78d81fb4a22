package app.base;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What the screens reach through GameUtil that GameUtil itself does not declare.
 */
public class GameBase {
    /**
     * Random depth, in pixels below the screen, from which the bomb skill's missiles rise.
     */
    public static int spread = 80;

    /**
     * Bottom edge of the dialog panels; the canvas sets it to the screen height at start.
     */
    public static int panelY;

    /**
     * Draws the whole image with a MIDP Sprite transform (1 vertical flip, 2 mirror, 3 rotate
     * 180) at its top-left corner.
     */
    public static void drawTransformed(Image img, Graphics g, int transform, int x, int y) {
        // With a TOP|LEFT anchor, the corner of the transformed image, not of the source, lands on
        // (x, y).
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
