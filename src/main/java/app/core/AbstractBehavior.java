package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * A pool of sprite slots: one object group of the game. Every per-slot member takes the slot
 * index first. A slot plays an animation of the pool's sprite bank; each animation step gives
 * the slot its motion for the tick, which the subclass may change (setVelocity, moveSprite)
 * before updateAnimation applies it. When an animation that does not loop ends, the pool calls
 * onActionEnd.
 */
public abstract class AbstractBehavior {
    /** Every pool, by group, so that one update ticks them all. */
    static final AbstractBehavior[] groups = new AbstractBehavior[8];

    /** moveSprite keeps the slots out of solid tiles. */
    final boolean solid;
    /** The Hud bank the slots are drawn from. */
    public short bank;
    byte group;
    int count;

    /**
     * Parallel per-slot arrays, all count long; a slot is free while dead is set.
     */
    int[] x, y, animation, step, stepTime, order;
    short[] type, uid, stepCount;
    /**
     * Velocities are bytes: a step's dx and dy wrap outside -128..127.
     */
    byte[] subType, velocityX, velocityY, counter, stepY, level, phase;
    boolean[] dead, mirrored, visible, looping;

    public AbstractBehavior(boolean solid) {
        this.solid = solid;
    }

    public abstract void onShow();

    public abstract void onHide();

    /** Called when the pool is cleared. */
    public abstract void onReset();

    /** One tick of a live slot. */
    public abstract void processCell(int slot);

    /** A slot's animation that does not loop has played to its end. */
    public abstract void onActionEnd(int slot);

    /**
     * Makes this the pool of count slots for the group.
     */
    public void setLayer(int count, byte group) {
        this.count = count;
        this.group = group;
        x = new int[count];
        y = new int[count];
        animation = new int[count];
        step = new int[count];
        stepTime = new int[count];
        order = new int[count];
        type = new short[count];
        uid = new short[count];
        stepCount = new short[count];
        subType = new byte[count];
        velocityX = new byte[count];
        velocityY = new byte[count];
        counter = new byte[count];
        stepY = new byte[count];
        level = new byte[count];
        phase = new byte[count];
        dead = new boolean[count];
        mirrored = new boolean[count];
        visible = new boolean[count];
        looping = new boolean[count];
        // Every slot starts free, so spawn can fill the pool from slot 0.
        for (int i = 0; i < count; i++) {
            dead[i] = true;
        }
        // group must be 0 to 7. A second pool of the same group replaces the first in update and
        // getGroup.
        groups[group] = this;
    }

    static AbstractBehavior getGroup(int group) {
        return groups[group];
    }

    static void showAll(boolean show) {
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != null) {
                if (show) {
                    groups[i].onShow();
                } else {
                    groups[i].onHide();
                }
            }
        }
    }

    /**
     * Puts a slot into play. count starts the step count; counter and stepY start the slot's
     * two byte registers; the name is not used by the game.
     */
    public void spawn(int slot, int x, int y, short type, byte subType, byte count, boolean flip, String name, byte counter,
            byte stepY, byte animation, short uid) {
        this.x[slot] = x;
        this.y[slot] = y;
        this.type[slot] = type;
        this.subType[slot] = subType;
        this.stepCount[slot] = count;
        this.mirrored[slot] = flip;
        this.counter[slot] = counter;
        this.stepY[slot] = stepY;
        this.uid[slot] = uid;
        // The level is reset; Camera.load writes a unit's level after the spawn.
        this.level[slot] = 0;
        this.dead[slot] = false;
        this.visible[slot] = true;
        // This comes last, because setAnimation reads the bank and loads the first step's motion.
        setAnimation(slot, animation, 0);
    }

    /**
     * spawn into the first free slot; returns it, or -1 when the pool is full.
     */
    public int spawn(int x, int y, short type, byte subType, byte count, boolean flip, String name, byte counter, byte stepY,
            byte animation, short uid) {
        // First fit: a freed slot is reused before any later one.
        for (int i = 0; i < this.count; i++) {
            if (dead[i]) {
                spawn(i, x, y, type, subType, count, flip, name, counter, stepY, animation, uid);
                return i;
            }
        }
        return -1;
    }

    /**
     * The slot holding uid: a live one first, else a removed one that last held it; -1 if none.
     */
    public int indexOf(short uid) {
        // clear and setRemoved leave uid in place, so a freed slot still answers to its last uid
        // until it is reused. With duplicates, the first live slot wins.
        int removed = -1;
        for (int i = 0; i < count; i++) {
            if (this.uid[i] == uid) {
                if (!dead[i]) {
                    return i;
                }
                if (removed < 0) {
                    removed = i;
                }
            }
        }
        return removed;
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            dead[i] = true;
        }
        // Only dead is reset; the slots' other values stay until their next spawn.
        onReset();
    }

    /**
     * One tick of every pool: each live slot takes its animation step's motion, then its
     * processCell. The game calls it on one pool once a frame; the argument is not used.
     */
    public void update(int unused) {
        // Every pool ticks, in group order, whichever pool this is called on. Calling it on two
        // pools would tick everything twice.
        for (int g = 0; g < groups.length; g++) {
            AbstractBehavior p = groups[g];
            for (int i = 0; p != null && i < p.count; i++) {
                if (!p.dead[i]) {
                    // The step's motion is loaded first, so processCell can read it and replace it
                    // before updateAnimation applies it.
                    p.loadMotion(i);
                    p.processCell(i);
                }
            }
        }
    }

    void loadMotion(int slot) {
        short[] s = steps(slot);
        if (s == null) {
            velocityX[slot] = 0;
            velocityY[slot] = 0;
            return;
        }
        // A step is four shorts: frame, ticks it lasts, dx, dy. Step 2 is s[8] to s[11].
        int k = step[slot] * 4;
        // Mirroring reverses the horizontal motion only.
        velocityX[slot] = (byte) (mirrored[slot] ? -s[k + 2] : s[k + 2]);
        velocityY[slot] = (byte) s[k + 3];
    }

    short[] steps(int slot) {
        Hud.Bank b = Hud.get(bank);
        // null for no bank, for an animation outside the bank, or for one with no steps; callers
        // then use no motion and frame -1.
        if (b == null || animation[slot] < 0 || animation[slot] >= b.steps.length || b.steps[animation[slot]].length == 0) {
            return null;
        }
        return b.steps[animation[slot]];
    }

    /**
     * Applies the tick's motion and advances the animation by one tick.
     */
    public void updateAnimation(int slot) {
        x[slot] += velocityX[slot];
        y[slot] += velocityY[slot];
        short[] s = steps(slot);
        // The step is held until stepTime reaches its duration. A duration of 3 advances on the
        // third tick; 0 or 1 advances on every tick.
        if (s == null || ++stepTime[slot] < s[step[slot] * 4 + 1]) {
            return;
        }
        stepTime[slot] = 0;
        // Another step is left when its four shorts fit in s.
        if (step[slot] * 4 + 4 < s.length) {
            step[slot]++;
        } else if (looping[slot]) {
            step[slot] = 0;
        } else if (phase[slot] == 0) {
            phase[slot] = 1;
            onActionEnd(slot);
        }
    }

    /**
     * Starts animation anim of the pool's bank at step frame.
     */
    public void setAnimation(int slot, int anim, int frame) {
        animation[slot] = anim;
        step[slot] = frame;
        stepTime[slot] = 0;
        phase[slot] = 0;
        Hud.Bank b = Hud.get(bank);
        // An animation outside the bank's loop table does not loop.
        looping[slot] = b != null && anim >= 0 && anim < b.loops.length && b.loops[anim];
        // A start step past the animation's end falls back to step 0.
        if (steps(slot) == null || frame * 4 >= steps(slot).length) {
            step[slot] = 0;
        }
        loadMotion(slot);
    }

    public int getAnimation(int slot) {
        return animation[slot];
    }

    /** The bank frame the slot shows now, or -1. */
    public int getAnimationFrame(int slot) {
        short[] s = steps(slot);
        return s == null ? -1 : s[step[slot] * 4];
    }

    /** 1 once an animation that does not loop has ended, until the next setAnimation. */
    public int getPhase(int slot) {
        return phase[slot];
    }

    public int getState(int slot) {
        return getPhase(slot);
    }

    public void setLooping(int slot, boolean loop) {
        looping[slot] = loop;
    }

    public int getX(int slot) {
        return x[slot];
    }

    public int getY(int slot) {
        return y[slot];
    }

    public void setPosition(int slot, int x, int y) {
        this.x[slot] = x;
        this.y[slot] = y;
    }

    /**
     * Gives the slot the motion (dx, dy) for this tick. In a solid pool a step that would bring
     * the body box into a solid tile is dropped, axis by axis.
     */
    public void moveSprite(int slot, byte dx, byte dy) {
        if (solid) {
            // x is tested alone, then y with the x kept, so a diagonal move into a wall still
            // slides along it.
            if (blocked(slot, dx, 0)) {
                dx = 0;
            }
            if (blocked(slot, dx, dy)) {
                dy = 0;
            }
        }
        velocityX[slot] = dx;
        velocityY[slot] = dy;
    }

    boolean blocked(int slot, int dx, int dy) {
        int left = x[slot] + getBoxX(slot) + dx;
        int top = y[slot] + getBoxY(slot) + dy;
        // Edges are inclusive; a box of width or height 0 is tested as a one-pixel line.
        int right = left + Math.max(getBoxWidth(slot) - 1, 0);
        int bottom = top + Math.max(getBoxHeight(slot) - 1, 0);
        // Sampling every 15 pixels, under the 16-pixel tile size, misses no tile, and the last
        // sample is the edge itself. Left 0 and right 40 sample 0, 15, 30 and 40.
        for (int px = left; ; px = Math.min(px + 15, right)) {
            for (int py = top; ; py = Math.min(py + 15, bottom)) {
                // Only tile 1 blocks. Outside the map counts as 1, so the map's edge blocks too.
                if (Camera.getTileAt(px, py) == 1) {
                    return true;
                }
                if (py == bottom) {
                    break;
                }
            }
            if (px == right) {
                return false;
            }
        }
    }

    public int getVelocityX(int slot) {
        return velocityX[slot];
    }

    public int getVelocityY(int slot) {
        return velocityY[slot];
    }

    public void setVelocity(int slot, byte dx, byte dy) {
        velocityX[slot] = dx;
        velocityY[slot] = dy;
    }

    public short getType(int slot) {
        return type[slot];
    }

    public byte getSubType(int slot) {
        return subType[slot];
    }

    public short getUid(int slot) {
        return uid[slot];
    }

    public boolean isDead(int slot) {
        return dead[slot];
    }

    public void setRemoved(int slot, boolean removed) {
        dead[slot] = removed;
    }

    public void setVisible(int slot, boolean show) {
        visible[slot] = show;
    }

    public short getStepCount(int slot) {
        return stepCount[slot];
    }

    public void setStepCount(int slot, short value) {
        stepCount[slot] = value;
    }

    public byte getCounter(int slot) {
        return counter[slot];
    }

    public void setCounter(int slot, byte value) {
        counter[slot] = value;
    }

    public byte getStepY(int slot) {
        return stepY[slot];
    }

    public byte getLevel(int slot) {
        return level[slot];
    }

    public void setMode(int slot, byte value) {
        level[slot] = value;
    }

    public boolean isMirrored(int slot) {
        return mirrored[slot];
    }

    public void setLinked(int slot, boolean mirror) {
        mirrored[slot] = mirror;
    }

    /**
     * Tests the slot's anchor point only, not its boxes.
     */
    public boolean isOnScreen(int slot) {
        return x[slot] >= Camera.getX() && x[slot] < Camera.getX() + Camera.width && y[slot] >= Camera.getY()
                && y[slot] < Camera.getY() + Camera.height;
    }

    /** One value of the current frame's boxes, mirrored with the slot: 2 body x ... 9 hit h. */
    short box(int slot, int k) {
        Hud.Bank b = Hud.get(bank);
        int f = getAnimationFrame(slot);
        // With no frame every box value is 0, so blocked tests the single point at the slot's
        // position.
        if (b == null || f < 0 || f >= b.frames.length) {
            return 0;
        }
        short[] fr = b.frames[f];
        // Mirrored, a box's left edge becomes -(x + width): x 2 with width 10 becomes x -12.
        if (mirrored[slot] && (k == 2 || k == 6)) {
            return (short) (-fr[k] - fr[k + 2]);
        }
        return fr[k];
    }

    public short getBoxX(int slot) {
        return box(slot, 2);
    }

    public short getBoxY(int slot) {
        return box(slot, 3);
    }

    public short getBoxWidth(int slot) {
        return box(slot, 4);
    }

    public short getBoxHeight(int slot) {
        return box(slot, 5);
    }

    public short getHitX(int slot) {
        return box(slot, 6);
    }

    public short getHitY(int slot) {
        return box(slot, 7);
    }

    public short getHitWidth(int slot) {
        return box(slot, 8);
    }

    public short getHitHeight(int slot) {
        return box(slot, 9);
    }

    /**
     * Draws the live, visible slots near the view; sorted draws them from the top of the map
     * down, so that lower sprites stand in front.
     */
    public void paint(Graphics g, Camera view, boolean sorted) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            // Slots up to 64 pixels beside or above the view, and 96 below it, are drawn too.
            if (!dead[i] && visible[i] && x[i] > Camera.getX() - 64 && x[i] < Camera.getX() + Camera.width + 64
                    && y[i] > Camera.getY() - 64 && y[i] < Camera.getY() + Camera.height + 96) {
                // Insertion into order by y; the strict comparison keeps slots of equal y in slot
                // order.
                int k = n++;
                while (sorted && k > 0 && y[order[k - 1]] > y[i]) {
                    order[k] = order[k - 1];
                    k--;
                }
                order[k] = i;
            }
        }
        for (int k = 0; k < n; k++) {
            draw(g, order[k]);
        }
    }

    /**
     * Draws every live, visible slot.
     */
    public void paintAll(Graphics g) {
        for (int i = 0; i < count; i++) {
            if (!dead[i] && visible[i]) {
                draw(g, i);
            }
        }
    }

    void draw(Graphics g, int slot) {
        Hud.drawFrame(g, x[slot], y[slot], bank, getAnimationFrame(slot), mirrored[slot]);
    }
}
