/*
 * Checks stage 0's non-combat objects by driving the game through the GameHost helpers: it places
 * the hero, runs frames, presses keys, and reads or calls game state by dotted path. The class
 * starts the game on the field once, and each test then starts again on stage 0. Several tests
 * leave stage 0, so that per-test reset keeps them independent of one another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What stage 0 holds besides its fighting units: pickups, the supply station, a mine, a barrier,
 * a crate, a gate, the exit north, and a sign.
 */
public class StageTest extends GameHost {

    @BeforeClass
    public static void field() throws Exception {
        startOnField();
    }

    @Before
    public void stage0() throws Exception {
        // Tests that move to stages 2, 22 or 5 would otherwise leave the next test on the wrong
        // map.
        toStage(0, 0);
        invoke("group", "updateStats");
        set("group.defenseStat", 0);
    }

    /**
     * Converts a tile's row and column into the pixel point that getTileAt takes, with 16-pixel
     * tiles and the column as x; for example, tile(13, 26) asks for the point (416, 208).
     */
    static int tile(int row, int col) throws Exception {
        return (Integer) invoke("app.core.Camera", "getTileAt", col * 16, row * 16);
    }

    @Test
    public void pickupsAddTheirAmountAndSayItButNotUnderAMessage() throws Exception {
        int alloy = (Integer) invoke("group", "getMaterial", 1);
        int core = (Integer) invoke("group", "getMaterial", 0);
        // While the window is open, the pickup under the hero must not be collected, which the
        // next assertion checks after two frames.
        invoke("messages.view", "setText", "…");     // a message window is open
        placeHero(300, 400);
        frames(2);
        assertEquals(alloy, invoke("group", "getMaterial", 1));
        // Once the window closes, the same spot pays out within two frames, and the returned frame
        // text carries the pickup's message.
        invoke("messages", "close");
        String texts = frames(2);
        assertEquals(alloy + 10, invoke("group", "getMaterial", 1));
        assertTrue(texts, texts.contains("获得超合金：10。"));
        placeHero(330, 420);
        frames(2);
        assertEquals(core + 2, invoke("group", "getMaterial", 0));
    }

    @Test
    public void theSupplyStationTakesTheFocusWhileTheHeroStandsOnIt() throws Exception {
        int station = slot("allies", 20);
        placeHero(290, 548);
        frames(1);
        assertEquals(station, invoke("group", "getFocusedObject"));
        placeHero(290, 480);
        frames(1);
        assertEquals(-1, invoke("group", "getFocusedObject"));
        // Each pair is a stage id and the allies key of that stage's supply station.
        for (int[] field : new int[][] {{2, 40}, {22, 50}}) {   // the quest fields' stations, off their exits
            toStage(field[0], 0);
            station = slot("allies", field[1]);
            placeHero(num("allies.x." + station), num("allies.y." + station));
            frames(1);
            assertEquals(station, invoke("group", "getFocusedObject"));
            // Walking down for 40 frames must not change the stage, which shows the station does
            // not sit on an exit.
            press(DOWN);                             // off it, down to the wall
            frames(40);
            release(DOWN);
            assertEquals(field[0], num("group.currentStage"));
            loaded();
        }
    }

    @Test
    public void aMineGoesOffUnderTheHero() throws Exception {
        int mine = slot("allies", 25);
        int armour = num("group.goldValue");
        placeHero(160, 420);
        framesUntil("allies.dead." + mine, true, 20);
        assertTrue(num("group.goldValue") < armour);
    }

    @Test
    public void aBarrierShutsItsTilesUntilItIsShotDown() throws Exception {
        int barrier = slot("allies", 26);           // at (424, 224): tiles (13, 26) and (13, 27)
        assertEquals(1, tile(13, 26));
        assertEquals(1, tile(13, 27));
        // The barrier is shot from below, at y 300, facing up; shootDown then leaves it destroyed
        // before the tiles are read again.
        shootDown(barrier, 0, 424, 300, UP);
        assertEquals(0, tile(13, 26));
        assertEquals(0, tile(13, 27));
    }

    @Test
    public void aShotCrateDropsFromItsRow() throws Exception {
        int crate = slot("allies", 100);             // drop row 0
        shootDown(crate, 0, 300, 470, RIGHT);
        // a roll past the row's weights (50 + 20 + 15 + 10 + 5 = 100) never happens: it drops
        int drop = slot("pickups", 0);
        // slot returns a negative number when no pickup with key 0 exists, so this check proves
        // the crate dropped one.
        assertTrue(drop >= 0);
        assertFalse((Boolean) get("pickups.dead." + drop));
        assertEquals(400, num("pickups.x." + drop));
        assertEquals(10, num("pickups.type." + drop));
    }

    @Test
    public void aGateKeepsItsPassageOpenAndShutsItWhenDestroyed() throws Exception {
        int gate = slot("allies", 27);              // at (72, 560): column 4, row 35
        assertEquals(1, tile(35, 1));                // its side walls
        assertEquals(1, tile(35, 7));
        assertEquals(0, tile(36, 4));
        shootDown(gate, 0, 72, 500, DOWN);
        assertEquals(1, tile(36, 4));
    }

    @Test
    public void theNorthExitLoadsStage5AtItsEntryAndTheExitBesideItLeadsBack() throws Exception {
        // This places the hero at (232, 70), the middle of column 14, before holding up.
        placeHero(14 * 16 + 8, 4 * 16 + 6);          // a step below the exit's rows (2, 3)
        press(UP);
        waitUntil("group.currentStage", 5);
        release(UP);
        loaded();
        assertEquals(5, num("group.currentStage"));
        // a tile above its entry (row 38, columns 13 to 16), centred
        assertEquals(13 * 16 + 32, num("heroes.x.0"));
        // With that entry, the hero lands at (240, 592).
        assertEquals(38 * 16 - 16, num("heroes.y.0"));
        press(RIGHT);                                // the exit back: row 38, columns 17 to 20
        frames(6);
        release(RIGHT);
        press(DOWN);
        waitUntil("group.currentStage", 0);
        release(DOWN);
        loaded();
        // a tile below stage 0's entry from stage 5 (row 2, columns 17 to 20), beside its exit
        assertEquals(17 * 16 + 32, num("heroes.x.0"));
        // Back on stage 0, the hero lands at (304, 80).
        assertEquals(4 * 16 + 16, num("heroes.y.0"));
    }

    @Test
    public void aSignShowsItsImageAndText() throws Exception {
        // This is the centre of tile column 10, row 33, at (168, 536); standing there for two
        // frames opens the sign's message.
        placeHero(10 * 16 + 8, 33 * 16 + 8);
        String texts = frames(2);
        assertTrue((Boolean) invoke("messages", "isActive"));
        assertTrue(texts, texts.contains("北方是港口，小心敌军的炮台。"));
        assertTrue(get("messages.view.image") != null);
        // A single fire press closes the sign's window.
        key(FIRE);
        assertFalse((Boolean) invoke("messages", "isActive"));
    }
}
