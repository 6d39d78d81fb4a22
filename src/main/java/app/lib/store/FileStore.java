package app.lib.store;

import java.io.IOException;

import app.io.RecordStorage;
import app.io.ResourceReader;

/**
 * The quest store: the mission table and the quests in hand, the newest first. Every mission has
 * an id (21 and below the main line, above it side quests), a key (the unit type whose death, or
 * the tent-hall entry whose talk, belongs to it; -1 for none), a title (which is also the name of
 * its script block), a text and its script file. The table is read from "/mission.dat":
 *
 * <pre>
 * varstring "SEMISSION"
 * u8 missions, each: u8 id, s16 key, varstring title, varstring text, varstring script file
 * </pre>
 *
 * The quests in hand and each mission's status are kept in the record store "quest" followed by
 * the slot.
 */
public class FileStore {
    static final String TABLE = "/mission.dat";

    /**
     * Empty until init, so setStatus and clear can run before a table is read.
     */
    static int[] ids = new int[0];
    static int[] keys;
    static String[] titles;
    static String[] texts;
    static String[] files;
    static byte[] status;
    static int[] active = new int[0];
    static int count;

    /**
     * Makes room for missions missions and active quests at once and reads the table. The
     * third argument is part of the call shape; the store keeps one table.
     */
    public static void init(int missions, int active, int unused) throws IOException {
        ids = new int[missions];
        keys = new int[missions];
        titles = new String[missions];
        texts = new String[missions];
        files = new String[missions];
        status = new byte[missions];
        FileStore.active = new int[active];
        count = 0;
        ResourceReader r = open(TABLE);
        // A one-byte count: at most 255 rows, and no more than init's missions.
        int n = r.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            readRow(r, i);
        }
        r.close();
    }

    static ResourceReader open(String path) throws IOException {
        ResourceReader r = new ResourceReader(path);
        if (!r.readVarString().equals("SEMISSION")) {
            throw new IOException("not a mission table: " + path);
        }
        return r;
    }

    static void readRow(ResourceReader r, int row) throws IOException {
        // Ids are 0..255.
        ids[row] = r.readUnsignedByte();
        keys[row] = r.readShort();
        titles[row] = r.readVarString();
        texts[row] = r.readVarString();
        files[row] = r.readVarString();
    }

    /**
     * Reads row slot of the mission table at path again.
     */
    public static void loadTable(String path, int slot) {
        try {
            ResourceReader r = open(path);
            // Skips the row count.
            r.readUnsignedByte();
            for (int i = 0; i <= slot; i++) {
                // Every row read up to slot lands in row slot, so it ends holding the file's row
                // slot.
                readRow(r, slot);
            }
            r.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Marks mission slot as taken. */
    public static void readMission(int slot) {
        status[slot] = 1;
    }

    /** Puts mission slot at the head of the quests in hand; with no room the oldest goes. */
    public static void startMission(int slot) {
        // When the list is full, count stays and the shift drops the oldest quest at the end.
        if (count < active.length) {
            count++;
        }
        // Shifts down to make room at index 0: [4, 7] with room for 3 becomes [slot, 4, 7].
        for (int i = count - 1; i > 0; i--) {
            active[i] = active[i - 1];
        }
        active[0] = slot;
    }

    /** The number of quests in hand. */
    public static int count() {
        return count;
    }

    public static int getId(int i) {
        return ids[active[i]];
    }

    public static String getTitle(int i) {
        return titles[active[i]];
    }

    public static String getText(int i) {
        return texts[active[i]];
    }

    public static String getScriptFile(int i) {
        return files[active[i]];
    }

    public static int find(int key) {
        return find(key, 0, 0);
    }

    /**
     * The first quest in hand, from index from on, whose field (0 the key, 1 the id) is value;
     * -1 if none.
     */
    public static int find(int value, int from, int field) {
        for (int i = from; i < count; i++) {
            // Field 0 matches the mission key; any other field matches the id.
            if ((field == 0 ? keys[active[i]] : ids[active[i]]) == value) {
                return i;
            }
        }
        return -1;
    }

    /** The status of the mission with this id: 0 open, 1 taken, 3 done. */
    public static void setStatus(int id, byte value) {
        for (int i = 0; i < ids.length; i++) {
            // Only rows read from the table count. Unread rows keep id 0, which would match id 0.
            if (ids[i] == id && titles[i] != null) {
                status[i] = value;
            }
        }
    }

    /** Drops quest i from those in hand. */
    public static void remove(int i) {
        for (; i < count - 1; i++) {
            active[i] = active[i + 1];
        }
        count--;
    }

    /**
     * Writes the quests in hand and the missions' status to the record store. A done quest
     * (status 3) is handed in here: it leaves the quests in hand.
     */
    public static void save(int slot) {
        // Goes backwards, so removing a quest does not shift an unchecked one into index i.
        for (int i = count - 1; i >= 0; i--) {
            if (status[active[i]] == 3) {
                remove(i);
            }
        }
        // 1 byte for the count, one a quest in hand, one a mission status.
        RecordStorage.openForWrite("quest" + slot, 1 + count + status.length);
        RecordStorage.writeByte((byte) count);
        for (int i = 0; i < count; i++) {
            RecordStorage.writeByte((byte) active[i]);
        }
        for (int i = 0; i < status.length; i++) {
            RecordStorage.writeByte(status[i]);
        }
        RecordStorage.flushRecord();
    }

    public static void load(int slot) {
        // Without a record the state in memory stays as it is.
        if (RecordStorage.loadRecord("quest" + slot)) {
            count = RecordStorage.readByte();
            for (int i = 0; i < count; i++) {
                active[i] = RecordStorage.readByte();
            }
            for (int i = 0; i < status.length; i++) {
                status[i] = RecordStorage.readByte();
            }
            RecordStorage.flushRecord();
        }
    }

    public static void clear() {
        count = 0;
        // After clear, init must run again before startMission, which writes active[0].
        ids = new int[0];
        active = new int[0];
    }
}
