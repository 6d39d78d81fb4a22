package app.lib.item.data;

import java.io.IOException;

import app.io.ResourceReader;

/**
 * The item table, by item id: number columns (0 category, 3 price, 4 icon, 5 stack size, 6
 * attributes, 7 weight, 8 most upgrades, 9.. experience per upgrade, 13 base stat, 14 energy
 * cost, 15 repair uses, 16 tent-hall script, 17 marker style) and text columns (1 name, 2
 * description). Read from a file of this layout:
 *
 * <pre>
 * varstring "SEGOODS"
 * u16 items, u8 columns, then per item: columns s16 values, varstring name, varstring description
 * </pre>
 */
public class ItemData {
    static short[][] values;
    static String[][] texts;

    public static void load(String path) throws IOException {
        ResourceReader r = new ResourceReader(path);
        if (!r.readVarString().equals("SEGOODS")) {
            throw new IOException("not an item table: " + path);
        }
        int count = r.readShort();
        int columns = r.readUnsignedByte();
        values = new short[count][columns];
        // Text column 0 stays null, so name and description sit at the column numbers 1 and 2.
        texts = new String[count][3];
        for (int i = 0; i < count; i++) {
            for (int c = 0; c < columns; c++) {
                values[i][c] = r.readShort();
            }
            texts[i][1] = r.readVarString();
            texts[i][2] = r.readVarString();
        }
        r.close();
    }

    public static int getValue(int id, int column) {
        // id is the row index. This throws before load or after clear, and for an id past the
        // table.
        return values[id][column];
    }

    public static String getText(int id, int column) {
        return texts[id][column];
    }

    public static void clear() {
        // getValue and getText throw until the next load.
        values = null;
        texts = null;
    }
}
