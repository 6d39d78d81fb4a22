package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The window that shows a map sign: its image above its text, until it is closed.
 */
public class MessageWindow {
    public final Panel view;

    public MessageWindow(int width, int height) {
        view = new Panel(0, 0, width, height);
    }

    /** A message is on screen. */
    public boolean isActive() {
        return !view.isEmpty();
    }

    public void close() {
        view.clear();
    }

    /**
     * Draws the window with its top-left corner at (x, y), width wide.
     */
    public void paint(Graphics g, int x, int y, int width) {
        Image image = view.getImage();
        // With no image the text starts at the top padding; an image adds its height plus a 4 px
        // gap.
        int imageHeight = image == null ? 0 : image.getHeight() + 4;
        g.setColor(0x101830);
        // The box height is the image part, the text height and 4 px padding above and below.
        g.fillRect(x, y, width, imageHeight + view.height + 8);
        g.setColor(0xC8C8E6);
        // drawRect covers one pixel more than its size, so the -1 keeps the border on the filled
        // box.
        g.drawRect(x, y, width - 1, imageHeight + view.height + 7);
        if (image != null) {
            g.drawImage(image, x + width / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
        }
        view.paint(g, x + 4, y + 4 + imageHeight);
    }
}
