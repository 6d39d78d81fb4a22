package app.core.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.io.ByteUtil;

/**
 * Drawing helpers for the UI skin (SeuiFrame) and the image packs (ImageLoader). Transforms are
 * the MIDP Sprite transform codes, passed straight to Graphics.drawRegion.
 */
public class GraphicsUtil {

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor, int transform) {
        // Draws the whole image.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /**
     * Draws the w by h region of img that starts at (srcX, srcY).
     */
    public static void drawImageClip(Graphics g, Image img, int x, int y, int anchor, int transform, int srcX, int srcY, int w, int h) {
        g.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
    }

    public static void setPaletteColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    /**
     * One colour line of a frame edge, from (x0, y0) to (x1, y1).
     */
    public static void fillRect(Graphics g, int x0, int y0, int x1, int y1) {
        g.drawLine(x0, y0, x1, y1);
    }

    /**
     * The colour bytes come straight from the data, so they are read unsigned.
     */
    public static void setColor(Graphics g, byte r, byte gr, byte b) {
        // The & 255 reads each byte unsigned: byte -56 gives 200.
        g.setColor(r & 255, gr & 255, b & 255);
    }

    public static void fillRectArea(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static int rgbToInt(byte a, byte r, byte g, byte b) {
        // Packs ARGB: a 0xFF, r 0x10, g 0x20, b 0x30 give 0xFF102030.
        return (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
    }

    /**
     * Little-endian, as ByteUtil.bytesToInt: the first byte is the lowest.
     */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return ByteUtil.bytesToInt(b0, b1, b2, b3);
    }
}
