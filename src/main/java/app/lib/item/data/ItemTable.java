package app.lib.item.data;

import java.io.IOException;

import app.io.ResourceReader;

/**
 * The drop table: a row per drop kind of unit (uid - 100), holding for each pickup kind 0..4 an
 * amount and a percent weight. Layout:
 *
 * <pre>
 * varstring "SEDROP"
 * u16 rows, u8 columns, then rows * columns s16 values
 * </pre>
 */
public class ItemTable {
    short[][] values;

    public void read(ResourceReader r) throws IOException {
        if (!r.readVarString().equals("SEDROP")) {
            throw new IOException("not a drop table");
        }
        int rows = r.readShort();
        int columns = r.readUnsignedByte();
        values = new short[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int c = 0; c < columns; c++) {
                // Values are stored row by row, columns values a row.
                values[i][c] = r.readShort();
            }
        }
    }

    public int getValue(int row, int column) {
        // The row of a unit is uid - 100; the caller subtracts. This throws before read or after
        // clear.
        return values[row][column];
    }

    public void clear() {
        values = null;
    }
}
