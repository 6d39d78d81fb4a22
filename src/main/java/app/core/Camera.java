package app.core;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.io.ResourceReader;

/**
 * The loaded stage and the view on it. The stage is a grid of 16-pixel tiles (0 free, 1 solid,
 * 2 free but drawn over the units, 6/7/8/9 conveyors pushing up/down/left/right, 10 conveyor
 * end), a list of areas (each an entry, and an exit when it leads somewhere) and the units placed
 * on it. A stage is read from "/map/stage.bin":
 *
 * <pre>
 * varstring "SEMAP"
 * u8 cols, u8 rows, then cols * rows u8 tiles, row by row
 * u8 areas, each: u8 row, u8 col, u8 height, u8 width, u8 direction, s8 stage, u8 sub
 *                 (an exit when stage >= 0: it leads to area sub of that stage)
 * u16 units, each: u8 group, s16 x, s16 y, s16 type, u8 subtype, u8 count (a pickup's amount),
 *                 u8 level, u8 animation, s16 uid
 * </pre>
 *
 * The view follows one unit, or runs a scripted scroll to a point, and stays inside the map.
 */
public class Camera {
    /** The view's size in pixels; the canvas sets it. */
    public static int width, height;
    /** A scripted scroll still to go (shift) and its step per frame (vel); zero when none. */
    public static int shiftX, shiftY, velX, velY;

    /**
     * All state is static, so every Camera object shares the one stage and view.
     */
    static int viewX, viewY;
    static int cols, rows;
    static byte[] tiles = new byte[0];
    static short[][] areas = new short[0][];
    static boolean locked;
    static AbstractBehavior followed;
    static int followedSlot;
    static int clipX, clipY, clipWidth, clipHeight;

    /**
     * Loads stage; with units set, its units are put into their pools. Layer 0 is the only tile
     * layer the stages hold.
     */
    public void load(int stage, int layer, boolean units) {
        // A wrong header, or any read error, is only printed; whatever was read before it stays
        // loaded.
        try {
            // Stage 3 reads "/map/3.bin".
            ResourceReader r = new ResourceReader("/map/" + stage + ".bin");
            if (!r.readVarString().equals("SEMAP")) {
                throw new IOException("not a stage: " + stage);
            }
            cols = r.readUnsignedByte();
            rows = r.readUnsignedByte();
            tiles = new byte[cols * rows];
            r.readBytes(tiles, 0, tiles.length);
            areas = new short[r.readUnsignedByte()][7];
            for (int i = 0; i < areas.length; i++) {
                for (int k = 0; k < 7; k++) {
                    // The stage byte is read signed: 255 becomes -1, an area that is only an
                    // entry.
                    areas[i][k] = (short) (k == 5 ? (byte) r.readUnsignedByte() : r.readUnsignedByte());
                }
            }
            int count = r.readShort();
            for (int i = 0; i < count; i++) {
                // Every unit's record is read in full even when it is not spawned, so the next
                // record stays aligned. A group with no pool is skipped.
                AbstractBehavior pool = AbstractBehavior.getGroup(r.readUnsignedByte());
                short x = r.readShort();
                short y = r.readShort();
                short type = r.readShort();
                byte sub = (byte) r.readUnsignedByte();
                byte amount = (byte) r.readUnsignedByte();
                byte level = (byte) r.readUnsignedByte();
                byte anim = (byte) r.readUnsignedByte();
                short uid = r.readShort();
                if (units && pool != null) {
                    // Units are placed unmirrored with both registers 0; a full pool drops the
                    // unit.
                    int slot = pool.spawn(x, y, type, sub, amount, false, "", (byte) 0, (byte) 0, anim, uid);
                    if (slot >= 0) {
                        pool.setMode(slot, level);
                    }
                }
            }
            r.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A new stage drops any scroll and view limit, even when loading failed.
        shiftX = shiftY = velX = velY = 0;
        clipWidth = 0;
    }

    public static int getMapWidth() {
        return cols * 16;
    }

    public static int getMapHeight() {
        return rows * 16;
    }

    /**
     * Writes outside the map are ignored.
     */
    public static void setTile(int row, int col, byte value) {
        if (row >= 0 && row < rows && col >= 0 && col < cols) {
            tiles[row * cols + col] = value;
        }
    }

    /**
     * The tile at a world pixel; outside the map everything is solid.
     */
    public static int getTileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= cols * 16 || y >= rows * 16) {
            return 1;
        }
        // x >> 4 is x / 16 for the non-negative coordinates left here: (37, 20) is column 2, row
        // 1.
        return tiles[(y >> 4) * cols + (x >> 4)];
    }

    /**
     * Area sub as an entry: {row, column, height, width, direction}, in tiles.
     */
    public static short[] findSpawn(byte sub) {
        // sub must be an area of the loaded stage; an entry can be any area, exit or not.
        short[] a = areas[sub];
        return new short[] {a[0], a[1], a[2], a[3], a[4]};
    }

    /**
     * The exit area under a world point: {stage, sub, area}, or {-1, 0, -1} when there is none.
     */
    public static short[] findExit(int x, int y) {
        int col = x >> 4;
        int row = y >> 4;
        for (short i = 0; i < areas.length; i++) {
            short[] a = areas[i];
            // Areas with a negative stage are skipped; the first exit holding the point wins.
            if (a[5] >= 0 && row >= a[0] && row < a[0] + a[2] && col >= a[1] && col < a[1] + a[3]) {
                return new short[] {a[5], a[6], i};
            }
        }
        return new short[] {-1, 0, -1};
    }

    public static int getX() {
        return viewX;
    }

    public static int getY() {
        return viewY;
    }

    public static void setPosition(int x, int y) {
        viewX = x;
        viewY = y;
    }

    /**
     * A locked view does not move.
     */
    public static void setLocked(boolean lock) {
        locked = lock;
    }

    public static void follow(AbstractBehavior pool, int slot) {
        followed = pool;
        followedSlot = slot;
    }

    /**
     * A scripted scroll that brings the view's centre to (x, y), speed pixels a frame on each
     * axis; the view stops following until the next follow.
     */
    public static void scrollTo(int x, int y, int speedX, int speedY) {
        followed = null;
        // The shift is how far the view's corner must still move: with a view 240 wide at 0, x 400
        // gives 280.
        shiftX = x - width / 2 - viewX;
        shiftY = y - height / 2 - viewY;
        // speed is a magnitude; the sign comes from the direction of the shift.
        velX = shiftX < 0 ? -speedX : speedX;
        velY = shiftY < 0 ? -speedY : speedY;
    }

    public static boolean isScrolling() {
        return shiftX != 0 || shiftY != 0;
    }

    /**
     * Keeps the view inside the world rectangle given; a width of 0 lifts the limit.
     */
    public static void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
    }

    /**
     * One frame of the view: a scripted scroll moves on; otherwise the view moves towards the
     * followed unit standing at (anchorX + offsetX, anchorY + offsetY) of the view, by 1/divX
     * and 1/divY of the way. The view stays inside the map.
     */
    public void update(int offsetX, int offsetY, int anchorX, int anchorY, int divX, int divY) {
        if (locked) {
            return;
        }
        if (isScrolling()) {
            // The last step is cut to what is left, so the shift ends at exactly 0: 10 at 4 a
            // frame goes 4, 4, 2.
            int dx = Math.abs(velX) >= Math.abs(shiftX) ? shiftX : velX;
            int dy = Math.abs(velY) >= Math.abs(shiftY) ? shiftY : velY;
            shiftX -= dx;
            shiftY -= dy;
            viewX += dx;
            viewY += dy;
        } else if (followed != null && !followed.isDead(followedSlot)) {
            // Integer division moves the view 1/div of the gap, rounded toward zero. A gap of 30
            // with div 4 moves 7, and a gap under div does not move it at all.
            viewX += (followed.getX(followedSlot) - anchorX - offsetX - viewX) / divX;
            viewY += (followed.getY(followedSlot) - anchorY - offsetY - viewY) / divY;
        }
        // The scripted limit comes first; the map bounds below win over it.
        if (clipWidth > 0) {
            viewX = Math.max(clipX, Math.min(viewX, clipX + clipWidth - width));
            viewY = Math.max(clipY, Math.min(viewY, clipY + clipHeight - height));
        }
        // On a map smaller than the view, the upper bound goes negative and the view stays at 0.
        viewX = Math.max(0, Math.min(viewX, getMapWidth() - width));
        viewY = Math.max(0, Math.min(viewY, getMapHeight() - height));
    }

    /**
     * Draws the map's tiles in view (blank placeholder colours).
     */
    public static void paint(Graphics g) {
        paintTiles(g, false);
    }

    /**
     * Draws the tiles that stand over the units.
     */
    public void paintForeground(Graphics g) {
        paintTiles(g, true);
    }

    static void paintTiles(Graphics g, boolean foreground) {
        // Only the rows and columns that overlap the view are visited.
        for (int row = Math.max(0, viewY >> 4); row < rows && row * 16 < viewY + height; row++) {
            for (int col = Math.max(0, viewX >> 4); col < cols && col * 16 < viewX + width; col++) {
                int t = tiles[row * cols + col];
                // Each tile is drawn in one pass only: tile 2 in the foreground, every other tile
                // in the background.
                if (foreground != (t == 2)) {
                    continue;
                }
                g.setColor(t == 1 ? 0x505868 : t == 2 ? 0x2f5a2f : t >= 6 ? 0x6a5a30 : 0x283828);
                g.fillRect(col * 16 - viewX, row * 16 - viewY, 16, 16);
            }
        }
    }
}
