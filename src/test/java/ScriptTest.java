import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scripts past the story: the tent hall's tutorials and item talk, the first quest's field
 * and its end, and the second quest's held stage.
 */
public class ScriptTest extends GameHost {

    /**
     * The game starts once for the whole class. Each test then resets the quests and the stage
     * before it runs.
     */
    @BeforeClass
    public static void field() throws Exception {
        startOnField();
    }

    @Before
    public void stage0() throws Exception {
        // Quests left by an earlier test are dropped, so the FileStore counts start from the same
        // state in every test.
        dropQuests();
        toStage(0, 0);
        invoke("group", "updateStats");
    }

    /** Through the station's teleport to the base, then into the tent hall. */
    static void toTentHall() throws Exception {
        set("group.gold", 3000);
        // This is the station's spot. One frame lets it take the focus before the menu keys.
        placeHero(290, 548);
        frames(1);
        keys(FIRE, DOWN, DOWN, FIRE);
        BaseTest.hall(1);
        assertEquals(1, num("group.menuLevel"));
    }

    /** From the tent hall to the portal, and through it. */
    static void throughThePortal() throws Exception {
        key(SOFT_RIGHT);
        BaseTest.hall(5);
        key(FIRE);
        loaded();
        assertEquals(0, num("GameScreen.state"));
    }

    @Test
    public void theFirstTutorialAsksPaysGivesTheQuestAndItsFieldTalks() throws Exception {
        toTentHall();
        key(FIRE);                                   // t1
        untilText("参谋：港口被敌军占领了。", 5);     // a tutorial page waits for fire
        // Forty frames pass with no key and the page is still shown, so it waits for fire.
        frames(40);
        assertTrue(frames(1).contains("参谋：港口被敌军占领了。"));
        key(FIRE);
        untilText("先回答一个问题。", 5);
        key(FIRE);
        untilText("主炮用哪个键发射？", 5);
        // The answer keys are only sent once the fade is over.
        framesUntil("group.fadeInActive", false, 40); // keys wait for the tutorial's fade
        // The four moves cancel out, which leaves the first answer selected.
        keys(DOWN, DOWN, UP, UP, FIRE);              // the first answer is right
        untilText("参谋:回答正确！", 5);
        assertEquals(1, invoke("group", "getUnlock", 0, 1));   // its reward: unlock 0 used
        // This presses at most 80 times and stops as soon as the quiz closes. Each press gets a
        // frame so the fades can pass.
        for (int i = 0; i < 80 && (Boolean) get("script.quizOpen"); i++) {
            key(FIRE);                               // op 53's fades hold the keys
            frames(1);
        }
        frames(1);
        assertEquals(200, num("group.gold"));        // qa_right's 52: 200 gold
        untilText("接受任务吗？", 60);               // after op 47 and op 53
        // The quest gets id 3 in the FileStore and stage 2 is pending before the player answers
        // yes.
        framesUntil("group.fadeInActive", false, 60);        assertEquals(3, invoke("app.lib.store.FileStore", "getId", 0));
        assertEquals(2, num("group.pendingStage"));
        key(FIRE);                                   // yes: task_y
        untilText("参谋:出发吧，从传送门前往港口。", 5);
        key(FIRE);
        framesUntil("script.quizOpen", false, 5);

        throughThePortal();                          // s7 on the quest's field
        assertEquals(2, num("group.currentStage"));
        assertTrue((Boolean) invoke("script", "isSkipEnabled"));
        // The two scroll targets are 380 here and 560 after op 19.
        framesUntil("app.core.Camera.viewX", 500 - 120, 60);   // op 16 scrolls to the boss
        untilText("港口的首领机甲就在前方。", 20);
        key(FIRE);
        untilText("击毁它！", 5);
        key(FIRE);
        framesUntil("script.skipEnabled", false, 10); // op 1 ends the cutscene
        framesUntil("app.core.Camera.viewX", 800 - 240, 60);   // op 19: back on the hero, at the map's edge
    }

    @Test
    public void anItemsTalkRetriesForIngotsAndSellsItsUpgradeForGold() throws Exception {
        invoke("group", "addItem", 2);               // the radar
        toTentHall();
        // Item entries are numbered 32 plus the item id, so the radar, item 2, is entry 34.
        entry(32 + 2);
        key(FIRE);                                   // wj34's sj
        untilText("雷达能做什么？", 5);
        keys(DOWN, FIRE);                            // wrong: qa_wrong, the retry panel
        framesUntil("script.taskOpen", true, 5);
        key(FIRE);                                   // no ingots: refused
        assertTrue((Boolean) get("script.taskOpen"));
        key(SOFT_RIGHT);                             // back: the panel closes
        assertFalse((Boolean) get("script.taskOpen"));
        // Clearing attribute 4 of the radar's slot brings its question back.
        invoke("group.inventory", "setAttr", invoke("group", "findSlot", 2), 4, 0);   // unasked again
        frames(1);
        key(FIRE);
        untilText("雷达能做什么？", 5);
        keys(DOWN, FIRE);
        framesUntil("script.taskOpen", true, 5);
        set("group.ticketCount", 3);
        // The retry takes all three ingots.
        key(FIRE);                                   // 3 ingots: the question again
        assertEquals(0, num("group.ticketCount"));
        untilText("雷达能做什么？", 5);
        key(FIRE);                                   // right: its 52 pays 300 gold
        untilText("支付500黄金，强化雷达？", 10);
        assertEquals(300, num("group.gold"));
        set("group.gold", 600);
        // The count is taken just before paying, so the +1 below comes from the upgrade alone.
        int radars = (Integer) invoke("group.inventory", "countOf", 2);
        key(FIRE);                                   // pay: jiayi_y gives a radar
        frames(2);
        // 600 - 500 = 100.
        assertEquals(100, num("group.gold"));
        assertEquals(radars + 1, invoke("group.inventory", "countOf", 2));

        talk(32 + 2, "赵云:这是我的雷达。");          // answered: now the radar only talks

        // the other entries play gives: the clip's and the kit's (s1), the shield's (used by t1)
        talk(32 + 1, "袁术:");
        talk(32 + 8, "李儒:");
        // With unlocks (0, 0) and (0, 1) set, entry 170 plays its talk.
        invoke("group", "setUnlock", 0, 0, 1);
        invoke("group", "setUnlock", 0, 1, 1);
        talk(170, "典韦:");
        invoke("group", "setUnlock", 1, 0, 1);       // the field wave's (q1): asked first
        entry(171);
        key(FIRE);
        untilText("我的技能用哪个键发动？", 5);
        keys(DOWN, FIRE);                            // wrong: the retry, refused, then back
        framesUntil("script.taskOpen", true, 5);
        keys(FIRE, SOFT_RIGHT);
        talk(171, "貂蝉:");
    }

    /** Moves the tent hall's selection down to the entry id. */
    static void entry(int id) throws Exception {
        frames(1);
        // This takes at most ten steps down. The assert after the loop fails if the id is never
        // reached.
        for (int i = 0; i < 10 && num("group.menuItems." + num("group.selection")) != id; i++) {
            key(DOWN);
        }
        assertEquals(id, num("group.menuItems." + num("group.selection")));
    }

    /** Entry id's talk: its page starts with text. */
    static void talk(int id, String text) throws Exception {
        entry(id);
        key(FIRE);
        untilText(text, 5);
        key(FIRE);
    }

    @Test
    public void theQuestBossKillPaysUnlocksSavesAndGoesToTheBase() throws Exception {
        toStage(2, 0);
        set("group.gold", 0);
        invoke("group", "setMaterial", 0, 0);
        invoke("group", "setUnlock", 0, 0, 0);
        int radars = (Integer) invoke("group.inventory", "countOf", 2);
        invoke("app.lib.store.FileStore", "startMission", 0);
        int boss = slot("allies", 41);
        shootDown(boss, 4, num("allies.x." + boss) - 100, 260, RIGHT);
        untilText("港口夺回来了。", 60);              // q1: its own pages
        framesUntil("Game.requestedState", 3, 120);  // op 22: to the base
        loaded();
        assertEquals(7, num("GameScreen.state"));
        // Gold, material 0 and unlock (0, 0) were zeroed above, so these values are the quest's
        // reward alone.
        assertEquals(1000, num("group.gold"));       // op 52
        assertEquals(2, invoke("group", "getMaterial", 0));
        assertEquals(1, invoke("group", "getUnlock", 1, 0));   // op 62: the field wave
        assertEquals(1, invoke("group", "getUnlock", 0, 0));   // op 49: the shield
        assertEquals(radars + 1, invoke("group.inventory", "countOf", 2));   // op 54: a radar
        // The one quest started above is gone.
        assertEquals(0, invoke("app.lib.store.FileStore", "count"));   // op 48 handed the quest in
    }

    @Test
    public void theHeldStageSendsItsWavesUntilTheClockRunsOut() throws Exception {
        set("group.caseIndex", 1);
        toTentHall();
        key(FIRE);                                   // t2
        untilText("参谋：敌军正向阵地进攻。", 5);
        key(FIRE);
        untilText("守住阵地！", 5);
        key(FIRE);
        framesUntil("group.pendingStage", 22, 60);   // ops 47 and 53
        assertEquals(22, invoke("app.lib.store.FileStore", "getId", 0));
        framesUntil("group.fadeInActive", false, 60);
        throughThePortal();                          // s16
        assertEquals(22, num("group.currentStage"));
        set("group.goldValue", 30000);
        framesUntil("script.timerOn", true, 100);    // op 67
        int units = 0;
        int frames = 0;
        // The loop is capped at 400 frames, so a clock that never stops fails the test instead of
        // hanging it.
        while ((Boolean) get("script.timerOn") && frames++ < 400) {
            frames(1);
            boolean[] dead = (boolean[]) get("allies.dead");
            int live = 0;
            for (int i = 0; i < dead.length; i++) {
                // Only live units of type 2 are counted.
                if (!dead[i] && num("allies.type." + i) == 2) {
                    live++;
                }
            }
            // This keeps the peak count, so units already gone by the end still count.
            units = Math.max(units, live);
        }
        assertTrue(units > 0);                       // op 6 placed its waves
        // 150 leaves ten frames of slack on the 160-frame clock.
        assertTrue(frames >= 150);                   // the clock ran its 160 frames
        untilText("参谋:任务完成！", 40);            // op 69: the quest's own block
        assertEquals(800, num("group.gold"));        // its reward, op 52
        key(FIRE);
        framesUntil("Game.requestedState", 3, 40);   // q2's op 22: to the base
        loaded();
        assertEquals(7, num("GameScreen.state"));
    }
}
