package app.lib.item.data;

import javax.microedition.rms.RecordStoreException;

import app.io.RecordStorage;

/**
 * The bag: a list of cells, each an item id, a count and its attributes (0 experience, 1
 * upgrades, 2 equipped, 3 lucky upgrades, 4 script used), shown on a grid of columns by rows
 * with a cursor on the used cells. Stackable items (ItemData column 5 above 1) share cells up to
 * the stack size. The bag is kept in the record stores "items" and "attrs" followed by the slot.
 */
public class Inventory {
    static final int ATTRS = 8;

    public int columns;
    public int rows;
    boolean wrap;
    int[] items;
    int[] counts;
    int[][] attrs;
    int size;
    int cursor;

    /**
     * A bag of capacity cells with the cursor on cell cursor.
     */
    public Inventory(int capacity, int cursor) {
        items = new int[capacity];
        counts = new int[capacity];
        attrs = new int[capacity][ATTRS];
        this.cursor = cursor;
    }

    /**
     * The grid the bag is shown on; with wrap the cursor goes round from the last cell to the
     * first.
     */
    public void setGrid(int columns, int rows, boolean wrap) {
        this.columns = columns;
        this.rows = rows;
        this.wrap = wrap;
    }

    /**
     * Adds qty of item id: into its cells while their stacks have room, then into new cells.
     */
    public void add(int id, int qty) {
        // A stack size below 1 counts as 1. Each cell then holds at least one item, so n is never
        // 0 and the loops end.
        int stack = Math.max(1, ItemData.getValue(id, 5));
        // Partial stacks of the item are topped up before new cells are used. With stack 5 and a
        // cell holding 3, adding 9 gives 5, then new cells of 5 and 2.
        for (int i = 0; qty > 0 && i < size; i++) {
            if (items[i] == id && counts[i] < stack) {
                int n = Math.min(qty, stack - counts[i]);
                counts[i] += n;
                qty -= n;
            }
        }
        // Whatever does not fit once every cell is used is not added.
        while (qty > 0 && size < items.length) {
            int n = Math.min(qty, stack);
            items[size] = id;
            counts[size] = n;
            // A new cell starts with all attributes at 0.
            attrs[size] = new int[ATTRS];
            size++;
            qty -= n;
        }
    }

    public int countOf(int id) {
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (items[i] == id) {
                n += counts[i];
            }
        }
        return n;
    }

    /** Cells in use. */
    public int size() {
        return size;
    }

    public int slotAt(int column, int row) {
        // Row-major order; setGrid must have set columns first.
        return row * columns + column;
    }

    /** The item in a grid cell, or -1 when the cell is empty. */
    public int itemAt(int column, int row) {
        int slot = slotAt(column, row);
        // A grid cell past the used cells is empty.
        return slot < size ? items[slot] : -1;
    }

    public int countAt(int column, int row) {
        int slot = slotAt(column, row);
        return slot < size ? counts[slot] : 0;
    }

    /** An attribute of a cell; a cell that does not exist (slot -1) has none. */
    public int getAttr(int slot, int attr) {
        return slot >= 0 && slot < size ? attrs[slot][attr] : 0;
    }

    public void setAttr(int slot, int attr, int value) {
        if (slot >= 0 && slot < size) {
            attrs[slot][attr] = value;
        }
    }

    public int getCursorX() {
        // Needs columns set by setGrid; 0 columns throws ArithmeticException.
        return cursor % columns;
    }

    public int getCursorY() {
        return cursor / columns;
    }

    /** Moves the cursor back by step cells, staying on the used cells. */
    public void moveBack(int step) {
        cursor -= step;
        if (cursor < 0) {
            // The max keeps the cursor at 0 in an empty bag.
            cursor = wrap ? Math.max(size - 1, 0) : 0;
        }
    }

    public void moveForward(int step) {
        cursor += step;
        if (cursor > size - 1) {
            cursor = wrap ? 0 : Math.max(size - 1, 0);
        }
    }

    /** The item under the cursor, or -1. */
    public int getSelectedItem() {
        return cursor < size ? items[cursor] : -1;
    }

    /** Takes n from the cell under the cursor; an emptied cell goes and the rest move up. */
    public void removeSelected(int n) {
        if (cursor >= size) {
            return;
        }
        // An n at least equal to the cell's count empties the cell.
        counts[cursor] -= n;
        if (counts[cursor] <= 0) {
            for (int i = cursor; i < size - 1; i++) {
                items[i] = items[i + 1];
                counts[i] = counts[i + 1];
                // Attribute rows move by reference along with their cells.
                attrs[i] = attrs[i + 1];
            }
            size--;
            // After the shift the last two slots share one attribute array, so the freed slot gets
            // a fresh one.
            attrs[size] = new int[ATTRS];
            // The cursor is pulled back onto the last used cell; at 0 it stays, even in an emptied
            // bag.
            if (cursor > 0 && cursor >= size) {
                cursor = size - 1;
            }
        }
    }

    /** Takes one item id out of the bag. */
    public void remove(int id) {
        for (int i = 0; i < size; i++) {
            if (items[i] == id) {
                // The cursor is moved to the cell taken from, then put back, clamped to the used
                // cells.
                int keep = cursor;
                cursor = i;
                removeSelected(1);
                cursor = Math.min(keep, Math.max(size - 1, 0));
                return;
            }
        }
    }

    public void clear() {
        // Cells past size are ignored and are overwritten by add.
        size = 0;
        cursor = 0;
    }

    public void saveItems(int slot) {
        // 2 bytes for the count plus two shorts a cell: 3 cells take 14 bytes.
        RecordStorage.openForWrite("items" + slot, 2 + size * 4);
        RecordStorage.writeShort((short) size);
        for (int i = 0; i < size; i++) {
            // Ids and counts are written as shorts; values outside -32768..32767 do not come back
            // the same.
            RecordStorage.writeShort((short) items[i]);
            RecordStorage.writeShort((short) counts[i]);
        }
        RecordStorage.flushRecord();
    }

    public void saveAttrs(int slot) {
        // 2 bytes plus 8 shorts (16 bytes) a cell.
        RecordStorage.openForWrite("attrs" + slot, 2 + size * ATTRS * 2);
        RecordStorage.writeShort((short) size);
        for (int i = 0; i < size; i++) {
            for (int k = 0; k < ATTRS; k++) {
                RecordStorage.writeShort((short) attrs[i][k]);
            }
        }
        RecordStorage.flushRecord();
    }

    public void loadItems(int slot) throws RecordStoreException {
        if (!RecordStorage.loadRecord("items" + slot)) {
            throw new RecordStoreException("no items" + slot);
        }
        size = RecordStorage.readShort();
        for (int i = 0; i < size; i++) {
            items[i] = RecordStorage.readShort();
            counts[i] = RecordStorage.readShort();
        }
        RecordStorage.flushRecord();
        // After a load the cursor is on the first cell.
        cursor = 0;
    }

    public void loadAttrs(int slot) throws RecordStoreException {
        if (!RecordStorage.loadRecord("attrs" + slot)) {
            throw new RecordStoreException("no attrs" + slot);
        }
        // The attribute record carries its own count; size comes only from loadItems.
        int n = RecordStorage.readShort();
        for (int i = 0; i < n; i++) {
            attrs[i] = new int[ATTRS];
            for (int k = 0; k < ATTRS; k++) {
                attrs[i][k] = RecordStorage.readShort();
            }
        }
        RecordStorage.flushRecord();
    }
}
