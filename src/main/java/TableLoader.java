/*
 * Loads a binary resource of roles, links and zones, and keeps per-object state records for
 * several object groups, all in static arrays. init must run first: it sizes the per-group arrays
 * and reads the resource. reserve then allocates a group's records, and refreshStates or initUnit
 * bind each object to the role matching its type id and subtype. Later state and direction changes
 * go through applyTransition, which turns the role's zone entry into an animation and a linked
 * flag on the behaviour. The remaining static methods are box-overlap and range helpers.
 */
import app.core.AbstractBehavior;
import app.io.ResourceReader;
import java.io.IOException;

public class TableLoader
{
    /**
     * The number of state records reserved per group, indexed like states.
     */
    private static int[] counts;
    private static TileState[][] states;
    private static int count;
    private static int groupCount;
    /**
     * Roles read from the resource. An object finds its role by type id and subtype through
     * findGroup.
     */
    private static Group[] groups;
    private static int linkCount;
    private static Link[] links;
    private static int zoneSize;
    private static int zoneCount;
    private static Zone[] zones;

    private static final byte HEADER_END = 0x0a;
    /**
     * The resource that init loads.
     */
    private static final String RESOURCE_PATH = "/rdataj.bin";
    
    public static final byte MODE_NONE = 0;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;
    public static final byte MODE_THREE = 3;
    
    public static final byte FLAG_A = 0x01;
    public static final byte FLAG_B = 0x02;
    public static final byte FLAG_C = 0x04;
    public static final byte FLAG_D = 0x08;
    
    public static final byte KIND_ZERO = 0;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    
    public static final byte PHASE_ZERO = 0;
    public static final byte PHASE_ONE = 1;
    public static final byte PHASE_TWO = 2;
    public static final byte PHASE_THREE = 3;
    
    public static final byte LEVEL_ZERO = 0;
    public static final byte LEVEL_ONE = 1;
    public static final byte LEVEL_TWO = 2;
    public static final byte LEVEL_THREE = 3;

    /**
     * Resets every group's records to empty and reads the resource. An IOException is caught, so a
     * failed read leaves any tables filled so far in place and init returns normally.
     */
    public static void init(int count)
    {
        TableLoader.count = count;
        counts = new int[TableLoader.count];
        states = new TileState[TableLoader.count][];
        for (int i = 0; i < TableLoader.count; i++) {
            counts[i] = 0;
            states[i] = null;
        }
        try {
            loadFile(RESOURCE_PATH);
        } catch (IOException e) {
        }
    }

    public static void loadFile(String filename) throws IOException
    {
        byte[] magic = new byte[7]; // "SEROLE\n"
        ResourceReader r = new ResourceReader(filename);
        r.readBytes(magic, 0, 7);
        // The three sections are read only when all seven header bytes match, and they must be
        // read in file order: groups, then links, then zones.
        if (magic[0] == 0x53 && magic[1] == 0x45 && magic[2] == 0x52 && magic[3] == 0x4f
                && magic[4] == 0x4c && magic[5] == 0x45 && magic[6] == HEADER_END) {
            loadGroups(r);
            loadLinks(r);
            loadZones(r);
        }
        r.close();
    }

    private static void loadGroups(ResourceReader r) throws IOException
    {
        // Counts are unsigned bytes, so there are at most 255 roles. Each record holds a
        // variable-length name, a short type id, then unsigned bytes for the subtype, zone index,
        // link index and value count, followed by that many variable-length ints.
        groupCount = r.readUnsignedByte();
        if (groupCount <= 0) {
            r.close();
            return;
        }
        groups = new Group[groupCount];
        for (int i = 0; i < groupCount; i++) {
            groups[i] = new Group();
            groups[i].name = r.readVarString();
            groups[i].typeId = r.readShort();
            groups[i].subtype = r.readUnsignedByte();
            groups[i].zone = r.readUnsignedByte();
            groups[i].link = r.readUnsignedByte();
            groups[i].valueCount = r.readUnsignedByte();
            groups[i].values = new int[groups[i].valueCount];
            for (int j = 0; j < groups[i].valueCount; j++) {
                groups[i].values[j] = r.readVarInt();
            }
        }
    }

    private static void loadLinks(ResourceReader r) throws IOException
    {
        // Each link stores an entry count followed by three shorts per entry. Example: a count of
        // 4 reads 12 shorts. A count of 0 leaves values null.
        linkCount = r.readUnsignedByte();
        if (linkCount > 0) {
            links = new Link[linkCount];
            for (int i = 0; i < linkCount; i++) {
                links[i] = new Link();
                links[i].count = r.readUnsignedByte();
                if (links[i].count > 0) {
                    // three values per entry
                    int valueCount = links[i].count * 3;
                    links[i].values = new int[valueCount];
                    for (int k = 0; k < valueCount; k++) {
                        links[i].values[k] = r.readShort();
                    }
                }
            }
        }
    }

    private static void loadZones(ResourceReader r) throws IOException
    {
        // Every zone has zoneSize (animation, kind) byte pairs stored interleaved. Example: a zone
        // size of 8 reads 16 bytes per zone.
        zoneSize = r.readUnsignedByte();
        zoneCount = r.readUnsignedByte();
        if (zoneSize > 0 && zoneCount > 0) {
            zones = new Zone[zoneCount];
            for (int i = 0; i < zoneCount; i++) {
                zones[i] = new Zone();
                zones[i].animations = new int[zoneSize];
                zones[i].kinds = new int[zoneSize];
                for (int j = 0; j < zoneSize; j++) {
                    zones[i].animations[j] = r.readUnsignedByte();
                    zones[i].kinds[j] = r.readUnsignedByte();
                }
            }
        }
    }
    
    /**
     * Drops all tables, so init must run again before any other call.
     */
    public static void clear()
    {
        counts = null;
        states = null;
        groups = null;
        links = null;
        zones = null;
    }

    /**
     * The group must be below the count given to init. New records start with no values, and their
     * role slot is set later by refreshStates or initUnit.
     */
    public static void reserve(int group, int stateCount)
    {
        counts[group] = stateCount;
        states[group] = new TileState[stateCount];
        for (int i = 0; i < counts[group]; i++) {
            states[group][i] = new TileState();
            states[group][i].valueCount = 0;
            states[group][i].values = null;
        }
    }
    
    /**
     * A linear search that returns the first role matching both keys, or -1.
     */
    private static int findGroup(int typeId, int subtype)
    {
        for (int i = 0; i < TableLoader.groupCount; i++) {
            if (groups[i].typeId == typeId && groups[i].subtype == subtype) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Reads the kind and base animation for state cell from the object's role zone. It acts only
     * when the state or direction differs from the stored slots; force only skips the check that
     * the animation already matches. Kind 0 adds 1 for direction 1 and 2 for directions 2 and 3,
     * and direction 2 also sets linked. Example: base 10 with direction 2 gives animation 12,
     * linked. Kind 1 with direction 0 or 1 keeps the object's mirrored flag.
     */
    private static void applyTransition(AbstractBehavior b, int group, int index, int cell, int mode, boolean force)
    {
        // The object's role slot must hold a valid index, so this is only reached after findGroup
        // succeeded.
        int tz = zones[groups[states[group][index].slots[3]].zone].kinds[cell];
        int tm = zones[groups[states[group][index].slots[3]].zone].animations[cell];
        boolean linked = false;
        if (states[group][index].slots[0] != cell || states[group][index].slots[1] != mode) {
            states[group][index].slots[0] = cell;
            states[group][index].slots[1] = mode;
            if (tz == 0) {
                if (mode == 1) {
                    tm += 1;
                } else if (mode == 2) {
                    tm += 2;
                    linked = true;
                } else if (mode == 3) {
                    tm += 2;
                }
            } else if (tz == 2 && mode == 2) {
                linked = true;
            } else if (tz == 1) {
                if (mode == 2) {
                    linked = true;
                } else if (mode == 0 || mode == 1) {
                    linked = b.isMirrored(index);
                }
            }
            if (force || tm != b.getAnimation(index)) {
                try {
                    b.setAnimation(index, tm, 0);
                } catch (Exception e) {
                    // A failed setAnimation prints the object's identifiers instead of
                    // propagating. The linked flag is still applied afterwards.
                    System.out.println("aIndex:" + index + " tm:" + tm + " uid:" + b.getUid(index) + " typeid:" + b.getType(index) + " type:" + b.getSubType(index));
                }
            }
            b.setLinked(index, linked);
        }
    }

    /**
     * Changes the state and keeps the stored direction, forcing the animation to be set.
     */
    public static void setState(AbstractBehavior b, int group, int index, byte tm)
    {
        applyTransition(b, group, index, tm, states[group][index].slots[1], true);
    }

    public static void setStateDirection(AbstractBehavior b, int group, int index, byte from, byte to)
    {
        applyTransition(b, group, index, from, to, true);
    }

    /**
     * Changes only the direction. The call is not forced, so setAnimation is skipped when the
     * animation is unchanged.
     */
    public static void setFacingDir(AbstractBehavior b, byte group, int index, byte to)
    {
        applyTransition(b, group, index, states[group][index].slots[0], to, false);
    }

    public static int getStateValue(int group, int index, int num)
    {
        return states[group][index].slots[num];
    }

    /**
     * Rebinds every live object in the group to its role. Dead objects keep their old slots.
     */
    public static void refreshStates(AbstractBehavior b, int group)
    {
        for (int i = 0; i < counts[group]; i++) {
            states[group][i].values = null;
            states[group][i].valueCount = 0;
            if (!b.isDead(i)) {
                int typeId = b.getType(i);
                int subtype = b.getSubType(i);
                // Zeroing state and direction guarantees that the (0, 1) transition below differs
                // from the stored pair and actually runs.
                states[group][i].slots[0] = 0;
                states[group][i].slots[1] = 0;
                states[group][i].slots[3] = findGroup(typeId, subtype);
                if (states[group][i].slots[3] == -1) {
                    states[group][i].valueCount = 0;
                } else {
                    states[group][i].valueCount = groups[states[group][i].slots[3]].valueCount;
                    if (states[group][i].valueCount > 0) {
                        int valueCount = states[group][i].valueCount;
                        // Each object gets its own copy of the role's values, so setStateCell
                        // changes never reach the role's defaults read by getGroupValue.
                        states[group][i].values = new int[valueCount];
                        for (int k = 0; k < valueCount; k++) {
                            states[group][i].values[k] = groups[states[group][i].slots[3]].values[k];
                        }
                    }
                    setStateDirection(b, group, i, (byte) 0, (byte) 1);
                }
            }
        }
    }

    /**
     * Does the same binding as refreshStates for a single object, without checking isDead.
     */
    public static void initUnit(AbstractBehavior b, int group, int i)
    {
        states[group][i].values = null;
        states[group][i].valueCount = 0;
        int typeId = b.getType(i);
        int subtype = b.getSubType(i);
        states[group][i].slots[0] = 0;
        states[group][i].slots[1] = 0;
        states[group][i].slots[3] = findGroup(typeId, subtype);
        if (states[group][i].slots[3] == -1) {
            if (states[group][i].valueCount > 0) {
                states[group][i].values = null;
            }
            states[group][i].valueCount = 0;
        } else {
            states[group][i].valueCount = groups[states[group][i].slots[3]].valueCount;
            if (states[group][i].valueCount > 0) {
                int valueCount = states[group][i].valueCount;
                if (states[group][i].values == null) {
                    states[group][i].values = new int[valueCount];
                }
                for (int k = 0; k < valueCount; k++) {
                    states[group][i].values[k] = groups[states[group][i].slots[3]].values[k];
                }
            }
            setStateDirection(b, group, i, (byte) 0, (byte) 1);
        }
    }

    public static boolean withinReach(int pos1, int size1, int pos2, int size2)
    {
        // A one-axis overlap test that uses doubled coordinates to avoid halving: the distance
        // between doubled centres is compared with the summed sizes. Example: position 0 size 10
        // and position 10 size 10 give |10-30| = 20 <= 20, so touching edges count as overlap.
        if (GameUtil.abs((pos1 + pos1) - pos2 - pos2 + size1 - size2) <= size1 + size2) {
            return true;
        }
        return false;
    }

    public static boolean withinBounds(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if (withinReach(x1, w1, x2, w2) && withinReach(y1, h1, y2, h2)) {
            return true;
        }
        return false;
    }

    public static boolean inRange(int value, int min, int max)
    {
        // Half-open range: min is included and max is excluded.
        return value >= min && value < max;
    }

    public static boolean inArea(int x, int y, int left, int top, int width, int height)
    {
        // Example: left 0 and width 10 accept x from 0 to 9.
        return inRange(x, left, left + width) && inRange(y, top, top + height);
    }

    /**
     * Each flag picks which box is used for that object, the hit box when true or the regular box
     * when false. Both are offsets from the object's position.
     */
    public static boolean overlaps(AbstractBehavior npc1, int npcId, boolean b1, AbstractBehavior npc2, int id2, boolean b2)
    {
        int x1 = 0;
        int y1 = 0;
        int w1 = 0;
        int h1 = 0;
        int x2 = 0;
        int y2 = 0;
        int w2 = 0;
        int h2 = 0;
        if (b1) {
            x1 = npc1.getX(npcId) + npc1.getHitX(npcId);
            y1 = npc1.getY(npcId) + npc1.getHitY(npcId);
            w1 = npc1.getHitWidth(npcId);
            h1 = npc1.getHitHeight(npcId);
        } else {
            x1 = npc1.getX(npcId) + npc1.getBoxX(npcId);
            y1 = npc1.getY(npcId) + npc1.getBoxY(npcId);
            w1 = npc1.getBoxWidth(npcId);
            h1 = npc1.getBoxHeight(npcId);
        }
        if (b2) {
            x2 = npc2.getX(id2) + npc2.getHitX(id2);
            y2 = npc2.getY(id2) + npc2.getHitY(id2);
            w2 = npc2.getHitWidth(id2);
            h2 = npc2.getHitHeight(id2);
        } else {
            x2 = npc2.getX(id2) + npc2.getBoxX(id2);
            y2 = npc2.getY(id2) + npc2.getBoxY(id2);
            w2 = npc2.getBoxWidth(id2);
            h2 = npc2.getBoxHeight(id2);
        }
        return withinBounds(x1, y1, w1, h1, x2, y2, w2, h2);
    }
    
    public static int getStateCell(int group, int index, int cell)
    {
        // Reads the object's own value copy, which exists only when its role has values.
        return states[group][index].values[cell];
    }

    public static void setStateCell(int group, int index, int cell, int value)
    {
        states[group][index].values[cell] = value;
    }

    public static int getLinkCount(int group, int index)
    {
        return links[groups[states[group][index].slots[3]].link].count;
    }

    public static int getLinkValue(int group, int index, int cell, int slot)
    {
        // Entries are stored in groups of three, so slot must be 0 to 2. Example: cell 2, slot 1
        // reads index 7.
        return links[groups[states[group][index].slots[3]].link].values[cell * 3 + slot];
    }

    public static int getGroupValue(int group, int index, int slot)
    {
        // Reads the role's default values, not the object's copy.
        return groups[states[group][index].slots[3]].values[slot];
    }

    /**
     * One object's state: slots 0 state, 1 direction, 3 role (group) index, and its copy of the
     * role's values.
     */
    static class TileState {
        int valueCount;
        int[] values;
        int[] slots = new int[4];
    }

    /**
     * A role: the objects of one type id and subtype, their zone of animations, their link and
     * their starting values.
     */
    static class Group {
        String name;
        int typeId;
        int subtype;
        int zone;
        int link;
        int valueCount;
        int[] values;
    }

    /** A role's links: count entries of three values. */
    static class Link {
        int count;
        int[] values;
    }

    /** Per state, the base animation and how the direction turns it (its kind). */
    static class Zone {
        /**
         * Both arrays have zoneSize entries indexed by state.
         */
        int[] animations;
        int[] kinds;
    }
}
