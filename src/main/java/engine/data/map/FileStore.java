package engine.data.map;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.io.ResourceReader;

/**
 * The map events: signs on the stages, each an area of tiles with an image ("/map/e" and the
 * event's number, ".png") and a text. They are read from "/map/events.bin":
 *
 * <pre>
 * varstring "SEEVENT"
 * u8 events, each: u8 stage, u8 layer, u8 column, u8 row, u8 width, u8 height, varstring text
 * </pre>
 */
public class FileStore {
    /**
     * Each entry holds stage, layer, column, row, width and height, in the file's order.
     */
    static short[][] areas;
    static String[] texts;
    /**
     * The event the previous lookup landed in, or -1; starting at -1 lets the first lookup inside
     * an area report it.
     */
    static int last = -1;

    /**
     * The event whose area the tile (tileX, tileY) of map's layer lies in, once when the tile is
     * stepped on from outside it; -1 otherwise.
     */
    public static int lookup(int map, int layer, int tileX, int tileY) {
        if (areas == null) {
            read();
        }
        int found = -1;
        for (int i = 0; i < areas.length; i++) {
            short[] a = areas[i];
            // An area covers columns a[2] to a[2] + a[4] - 1; where areas overlap, the later entry
            // wins.
            if (a[0] == map && a[1] == layer && tileX >= a[2] && tileX < a[2] + a[4] && tileY >= a[3] && tileY < a[3] + a[5]) {
                found = i;
            }
        }
        // Staying in one area reports -1; stepping out sets last to -1, so coming back reports the
        // event again.
        int result = found == last ? -1 : found;
        last = found;
        return result;
    }

    static void read() {
        // Left empty when the tag differs or reading fails, so lookup finds nothing and never
        // reads again.
        areas = new short[0][];
        try {
            ResourceReader r = new ResourceReader("/map/events.bin");
            if (r.readVarString().equals("SEEVENT")) {
                int n = r.readUnsignedByte();
                areas = new short[n][6];
                texts = new String[n];
                for (int i = 0; i < n; i++) {
                    for (int k = 0; k < 6; k++) {
                        // Each byte is read unsigned, 0 to 255.
                        areas[i][k] = (short) r.readUnsignedByte();
                    }
                    texts[i] = r.readVarString();
                }
            }
            r.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Image getImage(int event) throws IOException {
        return Image.createImage("/map/e" + event + ".png");
    }

    public static String getText(int event) {
        return texts[event];
    }
}
