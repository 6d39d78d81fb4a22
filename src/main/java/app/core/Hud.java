package app.core;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.io.ResourceReader;

/**
 * The sprite banks: frames (a blank placeholder image, its draw offset, body box and attack box)
 * and animations (frame steps, each with a duration in ticks and the motion it gives). A bank is
 * read from "/spr/name.bin":
 *
 * <pre>
 * varstring "SESPR"
 * u16 frames, each: u8 w, u8 h, s8 ox, s8 oy, s8 bodyX, s8 bodyY, u8 bodyW, u8 bodyH,
 *                   s8 hitX, s8 hitY, u8 hitW, u8 hitH, u8 r, u8 g, u8 b
 * u16 animations, each: u8 loop, u8 steps, then per step: u16 frame, u8 ticks, s8 dx, s8 dy
 * </pre>
 *
 * Offsets and boxes are relative to the sprite's position, as drawn facing right.
 */
public class Hud {
    static final int SLOTS = 8;
    static final Bank[] banks = new Bank[SLOTS];
    static boolean hidden;

    static class Bank {
        short id;
        Image[] images;
        /** Per frame: ox, oy, bodyX, bodyY, bodyW, bodyH, hitX, hitY, hitW, hitH. */
        short[][] frames;
        boolean[] loops;
        /** Per animation: frame, ticks, dx, dy for each step. */
        short[][] steps;
    }

    /**
     * Loads the bank file name as bank id into table slot n.
     */
    public static void load(short bank, String name, int n) {
        try {
            ResourceReader r = new ResourceReader("/spr/" + name + ".bin");
            if (!r.readVarString().equals("SESPR")) {
                throw new IOException("not a sprite bank: " + name);
            }
            Bank b = new Bank();
            b.id = bank;
            int count = r.readShort();
            b.images = new Image[count];
            b.frames = new short[count][10];
            for (int i = 0; i < count; i++) {
                int w = r.readUnsignedByte();
                int h = r.readUnsignedByte();
                for (int k = 0; k < 10; k++) {
                    int v = r.readUnsignedByte();
                    // Fields 4, 5, 8 and 9 are the box widths and heights, read unsigned; the rest
                    // are offsets, sign-extended through byte. A stored 0xF0 is 240 as a width and
                    // -16 as an offset.
                    b.frames[i][k] = (short) (k == 4 || k == 5 || k == 8 || k == 9 ? v : (byte) v);
                }
                // The frame image is only a w by h block filled with the frame's colour.
                Image image = Image.createImage(w, h);
                Graphics g = image.getGraphics();
                g.setColor(r.readUnsignedByte(), r.readUnsignedByte(), r.readUnsignedByte());
                g.fillRect(0, 0, w, h);
                b.images[i] = image;
            }
            count = r.readShort();
            b.loops = new boolean[count];
            b.steps = new short[count][];
            for (int i = 0; i < count; i++) {
                b.loops[i] = r.readUnsignedByte() == 1;
                // Each step takes four shorts (frame, ticks, dx, dy), so 3 steps give an array of
                // 12.
                b.steps[i] = new short[r.readUnsignedByte() * 4];
                for (int k = 0; k < b.steps[i].length; k += 4) {
                    b.steps[i][k] = r.readShort();
                    b.steps[i][k + 1] = (short) r.readUnsignedByte();
                    b.steps[i][k + 2] = (byte) r.readUnsignedByte();
                    b.steps[i][k + 3] = (byte) r.readUnsignedByte();
                }
            }
            r.close();
            // The slot is filled only after the whole file is read; on an IOException it keeps
            // whatever bank it held before.
            banks[n] = b;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first slot whose id matches, or null when that bank is not loaded; drawFrame
     * then draws nothing.
     */
    static Bank get(short id) {
        for (int i = 0; i < SLOTS; i++) {
            if (banks[i] != null && banks[i].id == id) {
                return banks[i];
            }
        }
        return null;
    }

    /**
     * While hidden no sprite is drawn; the pools hear of it through onHide and onShow.
     */
    public static void setHidden(boolean hide) {
        hidden = hide;
        // The pools are told on every call, even when the flag does not change.
        AbstractBehavior.showAll(!hide);
    }

    /**
     * Draws frame of bank with its position at the world point (worldX, worldY); flip draws it
     * mirrored.
     */
    public static void drawFrame(Graphics g, int worldX, int worldY, short bank, int frame, boolean flip) {
        Bank b = get(bank);
        // An unknown bank or an out-of-range frame draws nothing rather than throwing.
        if (hidden || b == null || frame < 0 || frame >= b.images.length) {
            return;
        }
        Image image = b.images[frame];
        // Mirroring reflects the frame about the sprite position. With ox 2 and width 10, the
        // frame spans 2..12 facing right and -12..-2 when flipped.
        int ox = flip ? -b.frames[frame][0] - image.getWidth() : b.frames[frame][0];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                worldX - Camera.getX() + ox, worldY - Camera.getY() + b.frames[frame][1], Graphics.TOP | Graphics.LEFT);
    }
}
