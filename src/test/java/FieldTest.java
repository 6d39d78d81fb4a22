/*
 * Checks the hero on the field: walls and walking, speed from equipment weight, the cannon, the
 * auto-gun and the four skills. Every test starts on stage 5 with skills cleared, stats recomputed
 * and defenseStat 0. group.maxHp is the energy that shots and skills spend (300 when full),
 * group.goldValue the hero's armour, and an enemy's health is cell 4 of its row in pool 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hero on the field: walking, the cannon, the auto-gun and the skills.
 */
public class FieldTest extends GameHost {

    /**
     * The game starts once for all tests; freshStage resets the stage before each one.
     */
    @BeforeClass
    public static void field() throws Exception {
        startOnField();
    }

    @Before
    public void freshStage() throws Exception {
        toStage(5, 0);
        invoke("heroes", "clearSkills");
        invoke("group", "updateStats");
        set("group.defenseStat", 0);                 // no critical hits
    }

    static int x() throws Exception {
        return num("heroes.x.0");
    }

    static int health(int uid) throws Exception {
        // slot finds the row of the unit with this uid in allies; cell 4 of that row is its
        // health.
        return ((Number) invoke("TableLoader", "getStateCell", 1, slot("allies", uid), 4)).intValue();
    }

    @Test
    public void wallsStopTheHeroAndAReleaseStopsIt() throws Exception {
        placeHero(60, 300);
        press(LEFT);
        frames(8);
        release(LEFT);
        // its body box (10 pixels left of it) stops at the wall tile (column 0)
        assertTrue(x() >= 16 + 10 && x() < 16 + 10 + 9);
        // '6' moves right at 9 per frame; after release the hero must not drift in the next two
        // frames.
        press('6');
        frames(1);
        assertEquals(9, invoke("heroes", "getVelocityX", 0));
        release('6');
        frames(1);
        int stopped = x();
        frames(2);
        assertEquals(stopped, x());
        assertEquals(0, invoke("heroes", "getVelocityX", 0));
    }

    @Test
    public void theLoadClassSetsTheSpeed() throws Exception {
        // the scatter cannon (20) on a frame of 100 is a light load; armour (20) makes it normal,
        // the cannon (30) and light armour (10) beside it heavy
        set("group.equipSlotG", 4);
        int[] speed = {6, 4};
        for (int i = 0; i < 2; i++) {
            // Recomputed each pass so the newly set slots change the speed.
            invoke("group", "updateStats");
            placeHero(200, 300);
            press(RIGHT);
            frames(1);
            assertEquals(speed[i], invoke("heroes", "getVelocityX", 0));
            release(RIGHT);
            set("group.equipSlotH", 7);
            set("group.equipSlotI", 9);
        }
        set("group.equipSlotG", -1);
        set("group.equipSlotH", -1);
        set("group.equipSlotI", -1);
    }

    @Test
    public void theCannonCostsItsEnergyAndHitsForTheAttackStat() throws Exception {
        int attack = num("group.attackStat");
        int before = health(30);                    // the turret at (150, 200)
        placeHero(60, 200);
        fire(RIGHT);                                 // a key released before the next frame fires nothing
        // One shot spends exactly carry from a full 300 energy.
        assertEquals(300 - num("group.carry"), num("group.maxHp"));
        frames(14);
        int lost = before - health(30);
        // The loss must be between one hit at 80% of attack and three at 120%. Example: attack 100
        // gives 80 to 360.
        assertTrue(lost + " of " + before, lost >= attack * 8 / 10 && lost <= 3 * attack * 12 / 10);
    }

    @Test
    public void theCannonWithTooLittleEnergyShowsItsToastUnlessTheEnergyCoreRuns() throws Exception {
        int cost = num("group.carry");
        set("group.maxHp", cost - 1);
        key(FIRE);
        assertEquals(106, toast());
        assertEquals(cost - 1, num("group.maxHp"));
        // Unlocks the energy core; with it on, FIRE shoots at one energy short of carry and spends
        // nothing.
        invoke("group", "setUnlock", 2, 0, 1);
        key('7');                                    // the energy core costs nothing itself
        press(FIRE);
        frames(1);
        release(FIRE);
        assertEquals(cost - 1, num("group.maxHp"));
        assertEquals(9 + 2, invoke("TableLoader", "getStateValue", 3, 0, 0));
    }

    @Test
    public void theAutoGunSpendsAmmoAndSwitchesOffEmpty() throws Exception {
        set("group.level", 2);
        placeHero(150, 330);
        // The auto-gun uses group.level as ammo: from 2 it runs out within 20 frames, switches off
        // and shows toast 101.
        key('1');
        framesUntil("heroes.specialMode", false, 20);
        assertEquals(0, num("group.level"));
        assertFalse((Boolean) get("heroes.specialMode"));
        assertEquals(101, toast());
    }

    /**
     * An effect is counted once for each listed animation it matches, so lists hold distinct
     * values; dead effects are skipped.
     */
    static int effectsWithAnimation(int... animations) throws Exception {
        int n = 0;
        int[] anim = (int[]) get("effects.animation");
        for (int i = 0; i < anim.length; i++) {
            for (int a : animations) {
                if (!(Boolean) get("effects.dead." + i) && anim[i] == a) {
                    n++;
                }
            }
        }
        return n;
    }

    static void unlockSkills() throws Exception {
        for (int i = 0; i < 4; i++) {
            invoke("group", "setUnlock", i, 0, 1);
        }
    }

    @Test
    public void skillsCheckTheirUnlockTheirEnergyAndTheirCooldown() throws Exception {
        placeHero(400, 580);                         // out of the enemies' sight
        String keys = "79*#";
        // Keys 7, 9, *, # run skills 1 to 4. Each is locked through its own unlock row (2, 0, 1,
        // 3), with toast 107 or 108.
        int[] unlock = {2, 0, 1, 3};
        int[] locked = {107, 107, 108, 108};
        int[] cost = {0, 50, 100, 10};
        for (int i = 0; i < 4; i++) {
            invoke("group", "setUnlock", unlock[i], 0, 0);
            key(keys.charAt(i));
            assertEquals(locked[i], toast());
        }
        assertEquals(300, num("group.maxHp"));
        unlockSkills();
        int energy = 300;
        // Energy falls 300, 300, 250, 150, 140. A second press while a skill runs gives toast 18
        // and spends nothing.
        for (int i = 0; i < 4; i++) {
            key(keys.charAt(i));
            energy -= cost[i];
            assertEquals(energy, num("group.maxHp"));
            assertTrue((Boolean) invoke("heroes", "isSkillActive", i + 1));
            key(keys.charAt(i));                     // running: refused
            assertEquals(18, toast());
            assertEquals(energy, num("group.maxHp"));
        }
        set("group.maxHp", 9);                       // the bomb's time and cooldown are 20 frames
        // After 20 frames the bomb has ended and its cooldown is 0, so toast 18 now means 9 energy
        // is one short of its 10.
        frames(20);
        assertFalse((Boolean) invoke("heroes", "isSkillActive", 4));
        assertEquals((short) 0, invoke("heroes", "getSkillCooldown", 4));
        key('#');
        assertEquals(18, toast());                   // too little energy
        set("group.maxHp", 10);
        key('#');
        assertTrue((Boolean) invoke("heroes", "isSkillActive", 4));
    }

    @Test
    public void repairNeedsDamageAKitUsesAndEnergy() throws Exception {
        placeHero(400, 580);
        int full = num("group.hp");
        // Repair first needs lost armour (toast 17), then an equipped kit (toast 107), then fame
        // in energy (toast 18).
        key('3');
        assertEquals(17, toast());                   // nothing to repair
        set("group.goldValue", 100);
        key('3');
        assertEquals(107, toast());                  // no repair kit
        invoke("group", "addItem", 8);
        invoke("group", "equip", 8, 0);
        invoke("group", "updateStats");
        set("group.goldValue", 100);
        set("group.maxHp", num("group.fame") - 1);
        key('3');
        assertEquals(18, toast());
        set("group.maxHp", 300);
        key('3');
        // Armour rises by tickets percent of full armour and energy falls by fame. Example: full
        // 400, tickets 25 gives 100 + 100 = 200.
        assertEquals(100 + full * num("group.tickets") / 100, num("group.goldValue"));
        assertEquals(300 - num("group.fame"), num("group.maxHp"));
        invoke("group", "addItem", -8);
    }

    @Test
    public void theShieldAddsHalfTheArmourForItsTime() throws Exception {
        placeHero(400, 580);
        unlockSkills();
        int full = num("group.hp");
        key('9');
        // The shield raises armour by half: full 400 gives 600. It still runs at frame 400 and
        // ends within 90 more, leaving armour and hp at full.
        assertEquals(full + full / 2, num("group.goldValue"));
        frames(400);
        assertTrue((Boolean) invoke("heroes", "isSkillActive", 2));
        framesUntil("heroes.rageActive", false, 90);
        assertEquals(full, num("group.goldValue"));
        assertEquals(full, num("group.hp"));
    }

    @Test
    public void theFieldWaveSendsFourSparksTwice() throws Exception {
        placeHero(240, 400);
        unlockSkills();
        key('*');
        frames(1);
        // One frame after '*' there are four sparks. The loops wait until they have flown off,
        // then for the second wave, which must come after frame 30 and no later than frame 40.
        assertEquals(4, effectsWithAnimation(1, 3, 5, 7));
        int frame = 0;
        while (effectsWithAnimation(1, 3, 5, 7) > 0 && frame++ < 40) {
            frames(1);                               // they fly off the screen
        }
        while (effectsWithAnimation(1, 3, 5, 7) == 0 && frame++ < 45) {
            frames(1);
        }
        assertEquals(4, effectsWithAnimation(1, 3, 5, 7));
        assertTrue(frame + "", frame > 30 && frame <= 40);
        framesUntil("heroes.auraActive", false, 41);
    }

    @Test
    public void theBombHitsEveryEnemyOnScreen() throws Exception {
        placeHero(150, 320);                         // the turret and the trooper in view
        unlockSkills();
        int before = health(30);
        key('#');
        // The bomb puts six effects up at once, and two frames later the turret in view has lost
        // health.
        assertEquals(6, effectsWithAnimation(15, 16, 17));
        frames(2);
        assertTrue(health(30) < before);
    }
}
