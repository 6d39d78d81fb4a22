import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game's story: "s1" on stage 0, "s2" and "s3" on the next two stage loads, as
 * GameScreen.refreshScreen runs them.
 */
public class StoryTest extends GameHost {

    @Test
    public void theThreeStoryScriptsPlayInTurn() throws Exception {
        startToMenu(SOFT_RIGHT);
        key(FIRE);
        loaded();
        key(FIRE);                                   // the scatter cannon: job 2
        loaded();

        // s1: a cutscene freezes the units and takes the keys; its dialog turns its own pages
        assertTrue((Boolean) invoke("script", "isSkipEnabled"));
        // The script stays busy while the cutscene plays.
        assertTrue((Boolean) invoke("script", "isBusy"));
        int kamikaze = slot("allies", 21);
        // untilText waits up to 40 frames with no key pressed, so the page has to turn by itself.
        untilText("机甲神兵，出击！", 40);             // its second page, with no key
        // During the cutscene the hero does not move and the unit stays at x 120, so the units are
        // frozen.
        assertEquals(0, invoke("heroes", "getVelocityY", 0));
        assertEquals(120, num("allies.x." + kamikaze));
        untilText("赵云:是时候出发了。", 40);       // the speaker box: job 2's name
        key(FIRE);
        untilText("参谋:带上弹夹和修补器。", 5);     // a given speaker
        key(FIRE);
        assertPage("先按上键", "参谋:先按上键（2键）前进，再按5键开炮。");   // the prompts' keys
        key(FIRE);
        framesUntil("script.choiceOpen", true, 20);
        assertEquals(1, invoke("group.inventory", "countOf", 1));   // op 54: the ammo clip
        assertEquals(1, invoke("group.inventory", "countOf", 8));   // and the repair kit
        assertFalse((Boolean) invoke("script", "isSkipEnabled"));
        // The prompt stays open at index 1.
        key(FIRE);                                   // the first prompt wants up: no
        assertTrue((Boolean) get("script.choiceOpen"));
        assertEquals(1, num("script.choiceIndex"));
        // While the prompt is open, a held UP still reaches the hero, and the negative velocity
        // shows it.
        press(UP);                                   // handed to the hero
        frames(1);
        assertTrue(((Number) invoke("heroes", "getVelocityY", 0)).intValue() < 0);
        release(UP);
        frames(1);
        key(FIRE);
        framesUntil("script.choiceOpen", false, 5);

        // s2: tutorial pages wait for fire; the right soft key skips the rest
        set("group.currentStage", 5);
        set("group.stageSub", 0);
        set("Game.requestedState", 3);
        // This waits for the load that the three sets above asked for, which runs s2.
        loaded();
        untilText("北方就是港口，敌人的炮台守在路上。", 5);
        // Forty idle frames pass and the tutorial page stays.
        frames(40);
        assertTrue(frames(1).contains("北方就是港口，敌人的炮台守在路上。"));
        key(FIRE);
        untilText("按5键翻页，右软键跳过。", 5);
        key(SOFT_RIGHT);
        framesUntil("script.dialogOpen", false, 5);
        assertFalse((Boolean) invoke("script", "isSkipEnabled"));   // op 1 gives the field back

        // s3: units placed, made, moved, turned and shown; the hero walked; the camera scrolled
        set("Game.requestedState", 3);
        // This load keeps the same stage and runs s3, which sets the story step to 4.
        loaded();
        assertEquals(4, num("group.storyStep"));
        assertPage("按左键", "参谋:按左键（4键），再按右键（6键），然后击毁右边的敌人。");
        key(FIRE);
        framesUntil("script.mapMode", true, 200);
        int unit = slot("allies", 0);
        assertEquals(3, num("allies.type." + unit));
        assertEquals(290, num("allies.x." + unit));
        assertEquals(450, num("allies.y." + unit));
        assertEquals(1, invoke("TableLoader", "getStateCell", 1, unit, 4));
        int crate = slot("allies", 60);   // made at (0, 0), then moved
        assertEquals(18, num("allies.subType." + crate));
        assertEquals(260, num("allies.x." + crate));
        // The walk ends within a tile of (200, 450).
        assertTrue(Math.abs(num("heroes.x.0") - 200) <= 16);
        assertTrue(Math.abs(num("heroes.y.0") - 450) <= 16);
        // FIRE and UP do not answer this prompt. Only LEFT and then RIGHT end map mode.
        key(FIRE);                                   // wrong keys answer no prompt
        key(UP);
        assertTrue((Boolean) get("script.choiceOpen"));
        press(LEFT);
        frames(1);
        release(LEFT);
        press(RIGHT);
        frames(1);
        release(RIGHT);
        framesUntil("script.mapMode", false, 5);
        // The hero is placed 60 pixels left of the unit at x 290 and faces it with RIGHT, so the
        // shot hits.
        placeHero(230, 450);                         // op 33 waits for the placed unit's death
        key(RIGHT);
        press(FIRE);
        frames(1);
        release(FIRE);
        framesUntil("allies.dead." + unit, true, 30);
        untilText("参谋:很好！", 10);
        key(FIRE);

        // s3 after a save at the station and Continue: its walk reaches the drill on stage 0 too
        set("group.storyStep", 3);
        set("group.pendingX", 290);
        set("group.pendingY", 548);
        // With story step 3 and the station spot pending, loading stage 0 runs s3 again.
        toStage(0, 0);
        assertPage("按左键", "参谋:按左键（4键），再按右键（6键），然后击毁右边的敌人。");
        assertTrue(Math.abs(num("heroes.x.0") - 200) < 16);
        assertTrue(Math.abs(num("heroes.y.0") - 450) < 16);
    }
}
