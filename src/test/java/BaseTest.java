/*
 * Drives the game by key presses from one shared start on the field and checks screen states,
 * toasts, rendered text and group fields read or set by name. In the asserts, GameScreen.state 0
 * is the field, 1 the pause menu, 3 the sound screen, 5 the quit question, 6 the status menu, 7
 * the base's hall grid, 9 the station and 10 the quest log. Each test starts on stage 0 with no
 * quest in hand. toStation leads to the station menu, toBase goes on through its teleport, and
 * hall enters one of the six halls, so hall only works after toBase.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Off the field: the pause and status menus, the quest log, the supply station and the base's
 * six halls.
 */
public class BaseTest extends GameHost {

    /**
     * Starts the game once for every test of the class; stage0 then brings each test back to stage
     * 0.
     */
    @BeforeClass
    public static void field() throws Exception {
        startOnField();
    }

    @Before
    public void stage0() throws Exception {
        // No quest in hand is what the quest log test asserts first and what makes the portal
        // answer with toast 95.
        dropQuests();
        toStage(0, 0);
        invoke("group", "updateStats");
    }

    /**
     * Puts the hero at the station; one frame lets the new position count before FIRE opens the
     * station menu (state 9).
     */
    static void toStation() throws Exception {
        placeHero(290, 548);
        frames(1);
        key(FIRE);
        assertEquals(9, num("GameScreen.state"));
    }

    /** Through the station's teleport, for 3000 gold, to the base's hall grid. */
    static void toBase() throws Exception {
        set("group.gold", 3000);
        toStation();
        // DOWN, DOWN picks the third station entry, the teleport. Gold was set to exactly 3000,
        // and the check of 0 below shows it was the whole price.
        keys(DOWN, DOWN, FIRE);
        assertEquals(7, num("GameScreen.state"));
        assertEquals(0, num("group.gold"));
    }

    /** From the hall grid into hall i (0..5, left to right, top row first). */
    static String hall(int i) throws Exception {
        // At most six RIGHT presses, so a hall index that never matches ends the loop instead of
        // hanging; menuIndex is read again before each press.
        for (int k = 0; k < 6 && num("group.menuIndex") != i; k++) {
            key(RIGHT);
        }
        key(FIRE);
        // menuLevel 1 shows the hall itself is open, not the grid; the returned text is the hall's
        // first frame.
        assertEquals(1, num("group.menuLevel"));
        return frames(1);
    }

    @Test
    public void thePauseMenuResumesTogglesSoundPagesHelpAndOpensTheEnergyHall() throws Exception {
        key(SOFT_LEFT);
        assertEquals(1, num("GameScreen.state"));
        // The third pause item is the sound screen.
        keys(DOWN, DOWN, FIRE);                      // sound
        assertEquals(3, num("GameScreen.state"));
        // The flag is read first, so the toggle is checked from whichever value an earlier test
        // left.
        boolean sound = (Boolean) get("Game.soundEnabled");
        key(FIRE);
        assertEquals(!sound, get("Game.soundEnabled"));
        // SOFT_RIGHT backs out of the sound screen, and DOWN moves from sound to help.
        keys(SOFT_RIGHT, DOWN, FIRE);                // help
        String page = frames(1);
        assertTrue(page, page.contains("游戏操作"));
        // RIGHT turns the help page; the first page's heading is gone afterwards.
        key(RIGHT);
        assertFalse(frames(1).contains("游戏操作"));
        // LEFT goes back a page and SOFT_RIGHT leaves help. UP, UP reaches the entry that opens
        // the grid with hall 2, the energy hall, selected.
        keys(LEFT, SOFT_RIGHT, UP, UP, FIRE);        // the energy hall
        assertEquals(7, num("GameScreen.state"));
        assertEquals(2, num("group.menuIndex"));
        assertTrue(frames(1).contains("三国元宝超市"));
        // SOFT_RIGHT from the hall grid returns to the pause menu (state 1), not to the field.
        key(SOFT_RIGHT);
        assertEquals(1, num("GameScreen.state"));
        keys(UP, FIRE);                              // resume
        assertEquals(0, num("GameScreen.state"));
    }

    @Test
    public void theStatusMenuShowsTheEquipmentAndTheSkills() throws Exception {
        // SOFT_RIGHT on the field opens the status menu; each RIGHT turns one page, equipment
        // first, then skills.
        key(SOFT_RIGHT);
        assertEquals(6, num("GameScreen.state"));
        key(RIGHT);
        assertTrue(frames(1).contains("散射炮"));
        key(RIGHT);
        assertTrue(frames(1).contains("典韦护盾"));
        key(SOFT_RIGHT);
        assertEquals(0, num("GameScreen.state"));
    }

    @Test
    public void theQuestLogShowsTheQuestInHand() throws Exception {
        // The '0' key opens the quest log.
        key('0');
        assertEquals(10, num("GameScreen.state"));
        assertFalse(frames(1).contains("夺回港口"));
        // A mission is started while the log is open; the log is asserted to show it only after
        // resetMessage.
        invoke("app.lib.store.FileStore", "startMission", 0);
        invoke("group", "resetMessage");
        assertTrue(frames(1).contains("夺回港口:"));
        key(SOFT_RIGHT);
        assertEquals(0, num("GameScreen.state"));
    }

    @Test
    public void theStationSavesWhereItMayAndRefillsForGoldOrOnceBought() throws Exception {
        set("group.currentStage", 15);               // a stage that refuses saving
        toStation();
        key(FIRE);
        assertEquals(101, toast());
        assertEquals(9, num("GameScreen.state"));
        set("group.currentStage", 0);
        // Back on stage 0 the same entry saves (toast 102) and closes the station.
        key(FIRE);                                   // save
        assertEquals(102, toast());
        assertEquals(0, num("GameScreen.state"));

        set("group.gold", 1000);
        set("group.goldValue", 10);
        toStation();
        // goldValue is the hero's armour; the refill spends all 1000 gold and brings it up to hp.
        keys(DOWN, FIRE);                            // refill
        assertEquals(0, num("group.gold"));
        assertEquals(num("group.hp"), num("group.goldValue"));
        // With 0 gold the refill turns into an ingot offer, confirmState 1.
        key(FIRE);                                   // short of gold: the ingot offer
        assertEquals(1, num("group.confirmState"));
        // With no ingots (ticketCount) the offer stays open and priceBoughtA stays false.
        key(FIRE);                                   // no ingots: it stays
        assertEquals(1, num("group.confirmState"));
        assertFalse((Boolean) get("group.priceBoughtA"));
        set("group.ticketCount", 15);
        // With 15 ingots the offer is taken: all 15 are spent and the offer closes.
        key(FIRE);
        assertEquals(0, num("group.confirmState"));
        assertEquals(0, num("group.ticketCount"));
        set("group.goldValue", 10);
        // Armour was set down to 10 again; once bought, the refill fills it at 0 gold.
        // priceBoughtA is reset next so later refills cost again.
        key(FIRE);                                   // bought: free
        assertEquals(num("group.hp"), num("group.goldValue"));
        set("group.priceBoughtA", false);
        // From the refill entry, DOWN, DOWN reaches leave.
        keys(DOWN, DOWN, FIRE);                      // leave
        assertEquals(0, num("GameScreen.state"));
    }

    @Test
    public void theBaseGridSavesOnZeroAndBackAsksToQuit() throws Exception {
        toBase();
        // On the hall grid the '0' key saves (toast 102).
        key('0');
        assertEquals(102, toast());
        // The first SOFT_RIGHT asks to quit (state 5); a second one answers no and goes back to
        // the grid (state 7).
        key(SOFT_RIGHT);
        assertEquals(5, num("GameScreen.state"));
        key(SOFT_RIGHT);
        assertEquals(7, num("GameScreen.state"));
        hall(0);                                     // the hangar: the status menu
        key(RIGHT);
        assertTrue(frames(1).contains("散射炮"));
    }

    @Test
    public void theTentHallPlaysTheNextTutorialAndAbandonsAQuest() throws Exception {
        toBase();
        hall(1);
        // The job entry sets caseIndex 1 and runs a script whose text is waited for, then ended.
        key(FIRE);                                   // the job entry: t1
        assertEquals(1, num("group.caseIndex"));
        untilText("港口被敌军占领了", 5);
        endScript();
        invoke("app.lib.store.FileStore", "startMission", 0);
        // With a mission in hand the same entry asks to abandon it (subMode 1); FIRE confirms,
        // which empties the mission count and resets caseIndex.
        key(FIRE);                                   // a quest in hand: abandon it?
        assertEquals(1, num("group.subMode"));
        key(FIRE);
        assertEquals(0, invoke("app.lib.store.FileStore", "count"));
        assertEquals(0, num("group.caseIndex"));
    }

    @Test
    public void theEnergyHallRedeemsForIngotsAndRefusesShort() throws Exception {
        toBase();
        hall(2);
        key(FIRE);                                   // the ingot shop
        assertEquals(1, num("group.subMode"));
        set("group.ticketCount", 1);
        // One ingot is short of the two this costs: gold stays 0 (toBase spent it all) and the
        // ingot is kept.
        key(FIRE);                                   // 5000 gold for 2 ingots
        assertEquals(0, num("group.gold"));
        assertEquals(1, num("group.ticketCount"));
        set("group.ticketCount", 2);
        // With two ingots the trade goes through: 5000 gold, 0 ingots.
        key(FIRE);
        assertEquals(5000, num("group.gold"));
        assertEquals(0, num("group.ticketCount"));
    }

    @Test
    public void theArmoryEquipsArmourInTheChosenSlotOpensTheCardAndSells() throws Exception {
        toBase();
        // The armour count before adding, so the sale can be shown to bring it back.
        int armour = (Integer) invoke("group.inventory", "countOf", 4);
        invoke("group", "addItem", 4);               // armour, the last cell of the bag
        hall(3);
        // Sixty presses are more than the bag needs; the assert below shows the cursor ends on the
        // armour.
        for (int i = 0; i < 60; i++) {
            key(RIGHT);
        }
        assertEquals(4, invoke("group.inventory", "getSelectedItem"));
        // Equipping armour asks which armour slot (subMode 2); DOWN picks the second, equipSlotH.
        keys(FIRE, FIRE);                            // equip: which armour slot?
        assertEquals(2, num("group.subMode"));
        keys(DOWN, FIRE);
        assertEquals(4, num("group.equipSlotH"));
        // FIRE, DOWN, FIRE on the equipped item opens its upgrade card (subMode 3).
        keys(FIRE, DOWN, FIRE);                      // the upgrade card
        assertEquals(3, num("group.subMode"));
        // Selling pays 400 gold from 0, clears equipSlotH to -1 and removes the added armour.
        keys(SOFT_RIGHT, DOWN, FIRE);                // sell
        assertEquals(400, num("group.gold"));
        assertEquals(-1, num("group.equipSlotH"));
        assertEquals(armour, invoke("group.inventory", "countOf", 4));
    }

    @Test
    public void stackableItemsShareCellsUpToTheirStack() throws Exception {
        int cells = (Integer) invoke("group.inventory", "size");
        // Six boxes fill one stack of 5 and start a second cell with 1; four more bring it to 5,
        // so still two cells and 10 boxes.
        invoke("group", "addItems", 10, 6);          // supply boxes stack by 5
        assertEquals(cells + 2, invoke("group.inventory", "size"));
        invoke("group", "addItems", 10, 4);
        assertEquals(cells + 2, invoke("group.inventory", "size"));
        assertEquals(10, invoke("group.inventory", "countOf", 10));
        // Two pieces of armour take one cell each.
        invoke("group", "addItems", 4, 2);           // armour does not stack
        assertEquals(cells + 4, invoke("group.inventory", "size"));
    }

    @Test
    public void theUpgradeHallRunsTheGaugeAndChargesItsCost() throws Exception {
        toBase();
        int weapon = num("group.slotIndexA");
        // The gold and materials set below are exactly one upgrade's cost: 100 gold, 100 / 10 = 10
        // of material 1, and 100 / 50 = 2 of material 2.
        invoke("group.inventory", "setAttr", weapon, 0, 50);   // the experience a level needs
        invoke("group", "setMaterial", 1, 10);
        invoke("group", "setMaterial", 2, 2);
        set("group.gold", 100);
        hall(4);
        // Picks the first item, the cannon, as upgradeItem 5.
        keys(FIRE, FIRE);                            // pick the first item: the cannon
        assertEquals(5, num("group.upgradeItem"));
        keys(DOWN, FIRE);                            // start the gauge
        assertTrue((Boolean) get("group.upgrading"));
        // Five frames of gauge movement, then FIRE stops it; the test waits up to 40 frames for
        // the upgrade to finish.
        frames(5);
        key(FIRE);                                   // stop it
        framesUntil("group.upgrading", false, 40);
        int level = (Integer) invoke("group.inventory", "getAttr", weapon, 1);
        // Where the gauge stops is not fixed. Level 1 with gold untouched is the red stop, which
        // is free; any other stop spends the whole cost.
        if (level == 1 && num("group.gold") == 100) {
            return;                                  // red: perfect, free
        }
        assertEquals(0, num("group.gold"));          // green or gray: charged
        assertEquals(0, invoke("group", "getMaterial", 1));
        assertEquals(0, invoke("group", "getMaterial", 2));
    }

    @Test
    public void upgradeOutcomesFollowWhereTheGaugeStops() throws Exception {
        int weapon = num("group.slotIndexA");
        set("group.upgradeItem", 5);
        // finishUpgrade is invoked directly with gaugePos set, so the gauge's timing does not
        // decide the outcome.
        int[] stops = {9, 2, 8};                     // at level 1: red, green, gray
        int[] levels = {1, 1, 0};
        int[] cost = {0, 100, 100};
        for (int i = 0; i < 3; i++) {
            // Each round starts again at level 0, 500 gold and 100 of each material. Example,
            // green: level 1, gold 400, material 1 at 90, material 2 at 98.
            invoke("group.inventory", "setAttr", weapon, 1, 0);
            set("group.gold", 500);
            invoke("group", "setMaterial", 1, 100);
            invoke("group", "setMaterial", 2, 100);
            set("group.gaugePos", stops[i]);
            invoke("group", "finishUpgrade");
            assertEquals(levels[i], invoke("group.inventory", "getAttr", weapon, 1));
            assertEquals(500 - cost[i], num("group.gold"));
            assertEquals(100 - cost[i] / 10, invoke("group", "getMaterial", 1));
            assertEquals(100 - cost[i] / 50, invoke("group", "getMaterial", 2));
        }
    }

    @Test
    public void thePortalGoesToTheQuestStageOrSaysThereIsNone() throws Exception {
        toBase();
        hall(5);
        key(FIRE);
        // No quest in hand: the portal answers with toast 95 and does nothing.
        assertEquals(95, toast());
        invoke("app.lib.store.FileStore", "startMission", 0);
        invoke("group", "setPendingStage", 2);
        // With a quest and stage 2 pending, FIRE loads stage 2 and returns to the field.
        key(FIRE);
        loaded();
        assertEquals(2, num("group.currentStage"));
        assertEquals(0, num("GameScreen.state"));
        endScript();                                 // s7, on arriving
    }
}
