import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The way a player reaches the base, with keys and frames alone: New game, s1's prompts, the
 * gold of stages 0 and 5 (two rounds, with s2 and s3 on the way back and forth) and the supply
 * station's teleport. The test only reads the game, as a player reads the screen.
 */
public class PlayTest extends GameHost {

    static int x() throws Exception {
        return num("heroes.x.0");
    }

    static int y() throws Exception {
        return num("heroes.y.0");
    }

    /** Holds dir until the hero's x (left, right) or y (up, down) reaches to, or it stops. */
    static void go(int dir, int to) throws Exception {
        boolean across = dir == LEFT || dir == RIGHT;
        // One test for every direction. (to - at) * sign <= 0 once to is reached or passed. UP to
        // 40 from 300: (40 - 300) * -1 = 260, go on. At 40 it is 0, stop.
        int sign = dir == LEFT || dir == UP ? -1 : 1;
        press(dir);
        int last = Integer.MIN_VALUE;
        // still counts frames in a row without movement. After 20 such frames the hero is blocked
        // and go returns without failing.
        for (int still = 0; still < 20; ) {
            int at = across ? x() : y();
            // A stage change also ends the walk, since the position then belongs to the next
            // stage.
            if ((to - at) * sign <= 0 || num("requestedState") != -1 || num("mode") != 2) {
                break;
            }
            still = at == last ? still + 1 : 0;
            last = at;
            frames(1);
        }
        release(dir);
        // One frame after the release, so the game has seen the key go up before the next key.
        frames(1);
    }

    /** Walks to (tx, ty): first along x, then along y. */
    static void walk(int tx, int ty) throws Exception {
        go(tx < x() ? LEFT : RIGHT, tx);
        go(ty < y() ? UP : DOWN, ty);
    }

    /** The live layer-1 slot of uid, read off the pool. */
    static int unit(int uid) throws Exception {
        short[] uids = (short[]) get("allies.uid");
        boolean[] dead = (boolean[]) get("allies.dead");
        for (int i = 0; i < uids.length; i++) {
            if (uids[i] == uid && !dead[i]) {
                return i;
            }
        }
        return -1;
    }

    /** Fires toward dir until the layer-1 unit uid is gone. */
    static void shoot(int uid, int dir) throws Exception {
        // At most 10 shots, 10 frames apart. The assert below fails if the unit still stands.
        for (int shot = 0; shot < 10 && unit(uid) >= 0; shot++) {
            fire(dir);
            frames(10);
        }
        assertEquals("uid " + uid + " stands", -1, unit(uid));
    }

    /** Shoots the crate uid at (cx, cy) from 60 pixels to its side, then takes what it drops. */
    static void crate(int uid, int cx, int cy, int dir) throws Exception {
        // Stands 60 pixels to the side of the crate on its row, so a shot toward dir crosses it.
        walk(dir == LEFT ? cx + 60 : cx - 60, cy);
        shoot(uid, dir);
        walk(cx, cy);
        frames(2);
    }

    /** Stage 0's gold: two pickups and three crates. */
    static void stage0() throws Exception {
        walk(x(), 560);
        walk(420, 560);
        crate(100, 400, 470, RIGHT);
        crate(102, 440, 400, RIGHT);
        walk(x(), 460);
        walk(120, 460);
        crate(103, 60, 480, LEFT);
    }

    /** Stage 5's gold: two pickups and three crates. */
    static void stage5() throws Exception {
        walk(x(), 560);
        walk(120, 560);
        crate(102, 60, 440, LEFT);
        walk(x(), 460);
        walk(380, 460);
        crate(101, 420, 500, RIGHT);
        crate(103, 440, 340, RIGHT);
    }

    /** Up the middle of stage 0, through its north exit, to stage 5. */
    static void north() throws Exception {
        // From x below 200 the hero keeps its row. Otherwise it first goes to y 480, then along x
        // to 232 and up.
        walk(232, x() < 200 ? y() : 480);
        go(UP, 40);
        loaded();
        assertEquals(5, num("group.currentStage"));
    }

    /** Through stage 5's south exit, beside its entry, back to stage 0. */
    static void south() throws Exception {
        walk(300, 600);
        go(DOWN, 620);
        loaded();
        assertEquals(0, num("group.currentStage"));
    }

    @Test
    public void newGameReachesTheBaseByKeys() throws Exception {
        startToMenu(SOFT_RIGHT);
        key(FIRE);                                   // New game
        loaded();
        key(FIRE);                                   // the scatter cannon
        loaded();
        framesUntil("script.quizOpen", true, 200);   // s1
        key(FIRE);
        frames(1);
        key(FIRE);
        assertPage("先按上键", "参谋:先按上键（2键）前进，再按5键开炮。");
        key(FIRE);
        framesUntil("script.choiceOpen", true, 20);
        key(UP);
        frames(2);
        key(FIRE);
        framesUntil("script.choiceOpen", false, 20);
        stage0();
        north();
        framesUntil("script.dialogOpen", true, 20);  // s2's two pages
        key(FIRE);
        frames(1);
        key(FIRE);
        framesUntil("group.fadeInActive", false, 100);
        stage5();
        // One round of both stages stays under 3000 gold. The second round, checked below, reaches
        // it.
        assertTrue(num("group.gold") < 3000);        // a round does not pay for the teleport
        south();
        assertPage("按左键", "参谋:按左键（4键），再按右键（6键），然后击毁右边的敌人。");   // s3
        key(FIRE);
        framesUntil("script.choiceOpen", true, 20);
        key(LEFT);
        frames(1);
        key(RIGHT);
        framesUntil("script.choiceOpen", false, 20);
        shoot(0, RIGHT);                             // the drill's unit
        untilText("参谋:很好！", 20);
        key(FIRE);
        go(DOWN, 400);
        stage0();
        north();
        stage5();
        south();
        walk(250, 548);
        walk(290, 548);                              // the supply station
        assertTrue(num("group.gold") >= 3000);
        key(FIRE);
        assertEquals(9, num("GameScreen.state"));
        keys(DOWN, DOWN, FIRE);                      // its teleport
        assertEquals(7, num("GameScreen.state"));    // the base's hall grid
    }
}
