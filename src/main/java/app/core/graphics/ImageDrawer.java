package app.core.graphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the text label of a UI tab page: its label id, centred on (x, y) for anchor
 * HCENTER|VCENTER, the anchor SeuiFrame passes.
 */
public class ImageDrawer {

    public static void draw(Graphics g, int id, int x, int y, int anchor) {
        // Text takes no VCENTER anchor, so the vertical centring is done here.
        if ((anchor & Graphics.VCENTER) != 0) {
            // Moves the text up by half a font height, so drawing it from the top lands it centred
            // on y.
            y -= Font.getDefaultFont().getHeight() / 2;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        // The id is drawn as its decimal text.
        g.drawString(Integer.toString(id), x, y, anchor);
    }
}
