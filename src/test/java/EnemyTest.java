import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The units of the shipped stages against the hero: each type acts as its code says, hits land
 * through the effects pool, and a kill pays out.
 */
public class EnemyTest extends GameHost {

    @BeforeClass
    public static void field() throws Exception {
        startOnField();
    }

    @Before
    public void fullArmour() throws Exception {
        // Every test starts from recomputed stats with defenseStat 0.
        invoke("group", "updateStats");
        set("group.defenseStat", 0);
    }

    static int state(int pool, int slot) throws Exception {
        // The state of slot in pool, read from row 0 of the state table.
        return ((Number) invoke("TableLoader", "getStateValue", pool, slot, 0)).intValue();
    }

    static int armour() throws Exception {
        // The hero's armour is kept in goldValue.
        return num("group.goldValue");
    }

    /** Frames until the hero's armour drops, for at most max frames. */
    static void untilHit(int max) throws Exception {
        int before = armour();
        for (int i = 0; i < max && armour() == before; i++) {
            frames(1);
        }
        // Fails when the armour has not dropped within max frames.
        assertTrue("no hit in " + max + " frames", armour() < before);
    }

    static boolean effectOf(int subType) throws Exception {
        boolean[] dead = (boolean[]) get("effects.dead");
        for (int i = 0; i < dead.length; i++) {
            if (!dead[i] && num("effects.subType." + i) == subType) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aKamikazeRunsAtTheHeroAndBlowsUp() throws Exception {
        toStage(0, 0);
        placeHero(200, 250);
        int kamikaze = slot("allies", 21);
        int x = num("allies.x." + kamikaze);
        untilHit(100);
        // The kamikaze starts left of the hero and must have moved right before the hit.
        assertTrue(num("allies.x." + kamikaze) > x);
        // It is gone within ten frames of hitting.
        framesUntil("allies.dead." + kamikaze, true, 10);
    }

    @Test
    public void aGunnerShootsTheHeroAndTheHitFloatsItsNumber() throws Exception {
        toStage(0, 0);
        placeHero(300, 300);
        untilHit(300);                               // a burst may pass above the hero
        assertTrue(effectOf(3));                     // its shots
        // Assumes the armour was 500 before the hit.
        int lost = 500 - armour();
        short[][] texts = (short[][]) get("group.floatingTexts");
        // textIndex is the next entry of a ring of 20, so the last written is one behind it: 0
        // gives 19.
        int at = (num("group.textIndex") + 19) % 20;
        assertEquals(lost, texts[at][2]);
        int y = texts[at][1];
        frames(1);
        // The number floats upward, its y falling frame by frame.
        assertTrue(((short[][]) get("group.floatingTexts"))[at][1] < y);
    }

    @Test
    public void aGunnerPausesAfterABurstSoTheHeroCanStepOutOfItsLine() throws Exception {
        toStage(0, 0);
        placeHero(300, 300);
        untilHit(300);
        int quiet = 0;
        // Up to 30 frames for 12 in a row without a loss.
        for (int i = 0, before = armour(); i < 30 && quiet < 12; i++, before = armour()) {
            frames(1);
            quiet = armour() < before ? 0 : quiet + 1;
        }
        assertTrue("no pause", quiet >= 12);
        assertEquals(0 + 2, state(3, 0));            // out of the hit state: keys count
        press(LEFT);
        frames(2);
        release(LEFT);
        assertTrue(num("heroes.x.0") < 300);
    }

    @Test
    public void aTrooperOfGroupTwoShootsThroughKeyScreen() throws Exception {
        toStage(0, 0);
        placeHero(200, 160);
        int before = num("enemies.y.0");
        untilHit(120);
        assertTrue(effectOf(4));                     // the trooper's bullets
        // Either the trooper has moved or it is in state 2.
        assertTrue(num("enemies.y.0") != before || state(2, 0) == 2);
    }

    /** Wakes a unit, ends its idle delay and puts it into state. */
    static void attack(int boss, int state) throws Exception {
        invoke("TableLoader", "setStateCell", 1, boss, 11, 1);
        invoke("TableLoader", "setStateCell", 1, boss, 3, 0);
        invoke("TableLoader", "setState", get("allies"), 1, boss, state);
    }

    @Test
    public void theGrabBossHoldsTheHeroWhileItsArmHasHim() throws Exception {
        toStage(2, 0);
        int boss = slot("allies", 41);
        // Fifty pixels left of the boss, where its arm comes down.
        placeHero(num("allies.x." + boss) - 50, 400);  // under where its arm comes down
        attack(boss, 4);
        // The boss is busy while it holds the hero, in state 5.
        framesUntil("allies.busy", true, 60);
        assertEquals(5, state(1, boss));
        int x = num("heroes.x.0");
        press(LEFT);
        frames(3);
        release(LEFT);
        assertEquals(x, num("heroes.x.0"));           // held: the keys do nothing
        untilHit(40);
        framesUntil("allies.busy", false, 200);
    }

    @Test
    public void theBeamBossHitsWhereItsFirstBeamIsDrawn() throws Exception {
        toStage(2, 0);
        int boss = slot("allies", 42);                        // at (260, 300)
        // just under the boss, where the first beam (from y + 5) is drawn and the old test
        // (from y + 13) missed
        placeHero(260, 310);
        attack(boss, 3);
        int before = armour();
        for (int i = 0; i < 3 && armour() == before; i++) {
            // The hit must land within three frames, before the animation passes frame 33.
            assertTrue((Integer) invoke("allies", "getAnimationFrame", boss) <= 33);
            frames(1);
        }
        assertTrue(armour() < before);
    }

    @Test
    public void aKilledUnitGivesExperienceAndAQuestBossStartsItsScript() throws Exception {
        toStage(2, 0);
        invoke("app.lib.store.FileStore", "startMission", 0);   // the quest after the grab boss
        int boss = slot("allies", 41);
        int weapon = num("group.slotIndexA");
        int experience = (Integer) invoke("group.inventory", "getAttr", weapon, 0);
        // Shot from 100 pixels left of the boss, firing right.
        shootDown(boss, 4, num("allies.x." + boss) - 100, 260, RIGHT);
        assertTrue((Integer) invoke("group.inventory", "getAttr", weapon, 0) > experience);
        assertTrue((Boolean) invoke("script", "isBusy"));   // 夺回港口 runs
        // The quest and its script are dropped so later tests start without them.
        dropQuests();
        endScript();
    }
}
