package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A paged text panel. setText breaks the text into lines of the given width, at every "#r" (or
 * "#R") and wherever a line is full, and into pages of as many lines as the given height holds;
 * paint draws the current page. Colour marks ("#c" and a digit) are dropped: the panel draws in
 * one colour.
 */
public class Panel {
    protected int x, y, width, height;
    Font font = Font.getDefaultFont();
    String[] lines;
    int pageLines;
    int page;
    int color;
    int scroll;
    int scrollStart;
    Image image;

    public Panel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Drops the text, so isEmpty is true until the next setText.
     */
    public void clear() {
        lines = null;
        image = null;
        page = 0;
        scroll = 0;
    }

    public boolean isEmpty() {
        return lines == null;
    }

    /**
     * Lays out text for a box of w by h pixels, drawn in color. The text starts scrollStart pixels
     * below the box top when drawn by paintScrolled. The flag is part of the call shape the screens
     * use; the text is always laid out left-aligned.
     */
    public void setText(String text, int w, int h, boolean flag, int scrollStart, int color) {
        this.width = w;
        this.height = h;
        this.color = color;
        this.scrollStart = scrollStart;
        this.scroll = 0;
        this.page = 0;
        // At least one line a page, even when h is less than a line height, so page arithmetic
        // never divides by zero.
        this.pageLines = Math.max(1, h / getLineHeight());
        Vector out = new Vector();
        StringBuffer line = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // "#r" ends the line even when it is empty, so "#r#r" leaves a blank line.
            if (c == '#' && i + 1 < text.length() && (text.charAt(i + 1) == 'r' || text.charAt(i + 1) == 'R')) {
                out.addElement(line.toString());
                line.setLength(0);
                i += 2;
                continue;
            }
            // Skips "#c" and the one character after it. A "#c" in the last two characters has no
            // digit after it, so it is drawn as text.
            if (c == '#' && i + 2 < text.length() && text.charAt(i + 1) == 'c') {
                i += 3;
                continue;
            }
            // Breaks before the character that would overflow w. The first character of a line is
            // always placed, so a character wider than w still gets a line of its own.
            if (line.length() > 0 && font.stringWidth(line.toString() + c) > w) {
                out.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
            i++;
        }
        // An empty last line is dropped, so text ending in "#r" gets no blank line after it.
        if (line.length() > 0) {
            out.addElement(line.toString());
        }
        lines = new String[out.size()];
        out.copyInto(lines);
    }

    /**
     * Lays out text for the panel's own box, in white.
     */
    public void setText(String text) {
        setText(text, width, height, false, 0, 0xFFFFFF);
    }

    /**
     * An image to show with the text.
     */
    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public int getLineHeight() {
        return font.getHeight() + 2;
    }

    public int getCharWidth() {
        // The width of a CJK ideograph, used as the full-width character measure.
        return font.charWidth('\u4e00');
    }

    /**
     * Draws the current page with its top-left corner at (x, y).
     */
    public void paint(Graphics g, int x, int y) {
        if (lines == null) {
            return;
        }
        g.setColor(color);
        g.setFont(font);
        // The last page may hold fewer lines.
        int end = Math.min(lines.length, (page + 1) * pageLines);
        for (int i = page * pageLines; i < end; i++) {
            g.drawString(lines[i], x, y + (i - page * pageLines) * getLineHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws every line inside the laid-out box, moved by step pixels on each call; text taller than
     * the box runs through it and, with loop set, starts again from below.
     */
    public void paintScrolled(Graphics g, int x, int y, int step, int unused, boolean loop) {
        if (lines == null) {
            return;
        }
        int top = y + scrollStart + scroll;
        int total = lines.length * getLineHeight();
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, top + i * getLineHeight(), Graphics.TOP | Graphics.LEFT);
        }
        // Text that fits and starts at the top never moves.
        if (total > height || scrollStart > 0) {
            scroll += step;
            // Once the last line has passed above the box top, scroll is set so that top becomes y
            // + height, just below the box.
            if (loop && top + total < y) {
                scroll = height - scrollStart;
            }
        }
    }

    public boolean hasPrev() {
        return page > 0;
    }

    public boolean hasMore() {
        return lines != null && (page + 1) * pageLines < lines.length;
    }

    public void nextPage() {
        if (hasMore()) {
            page++;
        }
    }

    public void previousPage() {
        if (hasPrev()) {
            page--;
        }
    }

    public int getPageCount() {
        // Rounds up: 7 lines at 3 a page make 3 pages. An empty panel has 0 pages.
        return lines == null ? 0 : (lines.length + pageLines - 1) / pageLines;
    }

    /**
     * The current page counted from 1, as the page footer shows it.
     */
    public int getPageIndex() {
        return page + 1;
    }

    /**
     * The kind of a grid panel's cell (0 empty, 1 a unit) and its value; this panel holds no
     * cells.
     */
    public byte getCellKind(int column, int row) {
        return 0;
    }

    public short getCellValue(int column, int row) {
        return 0;
    }
}
