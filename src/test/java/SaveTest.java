import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The weapon choice of a new game, a save at the supply station and a script's save of the
 * quests, and Continue from the main menu bringing them back; then New game asks before
 * overwriting the save.
 */
public class SaveTest extends GameHost {

    @Test
    public void aStationSaveComesBackThroughContinue() throws Exception {
        startToMenu(SOFT_RIGHT);
        key(FIRE);                                   // new game, no save yet
        loaded();
        // State 8 is where a new game waits for the weapon choice, and the keys below pick from
        // it.
        assertEquals(8, num("GameScreen.state"));
        keys(RIGHT, RIGHT, LEFT, FIRE);              // the laser
        loaded();
        // Slot A holds 6 after the laser is picked, and Continue must bring back the same value.
        assertEquals(6, num("group.equipSlotA"));
        endScript();                                 // s1 aside
        set("group.storyStep", 4);

        set("group.gold", 1234);
        invoke("group", "setMaterial", 1, 7);
        invoke("group", "addItem", 10);
        invoke("group", "addItem", 10);
        placeHero(290, 548);                         // on the station
        frames(1);
        key(FIRE);
        key(FIRE);                                   // save
        assertEquals(0, num("GameScreen.state"));

        set("group.gold", 0);                        // what is not saved is lost
        // This item is added after the save, so Continue must show a count of 0 for it.
        invoke("group", "addItem", 9);
        // Two quests are started after the station save. After the script's save, Continue finds
        // only one, at index 0 with id 3.
        invoke("app.lib.store.FileStore", "startMission", 0);
        invoke("app.lib.store.FileStore", "startMission", 1);
        invoke("script", "saveGame");                // a script's save of the quests (op 48): the
                                                     // head quest is done and handed in
        key(SOFT_LEFT);
        keys(UP, FIRE, FIRE);                        // quit
        frames(1);
        waitUntil("mode", 0);
        assertEquals(1, num("mainScreen.menuIndex")); // the save is found: Continue
        key(FIRE);
        loaded();
        // The stage and the position come from the station save.
        assertEquals(0, num("group.currentStage"));
        assertEquals(290, num("heroes.x.0"));
        assertEquals(548, num("heroes.y.0"));
        assertEquals(1234, num("group.gold"));
        assertEquals(7, invoke("group", "getMaterial", 1));
        assertEquals(2, invoke("group.inventory", "countOf", 10));
        assertEquals(0, invoke("group.inventory", "countOf", 9));
        assertEquals(6, num("group.equipSlotA"));
        assertEquals(1, invoke("app.lib.store.FileStore", "count"));
        assertEquals(3, invoke("app.lib.store.FileStore", "getId", 0));

        key(SOFT_LEFT);
        keys(UP, FIRE, FIRE);
        frames(1);
        waitUntil("mode", 0);
        // The first FIRE must not leave the menu in state 3. Only the second FIRE goes ahead and
        // loads.
        keys(LEFT, FIRE);                            // New game over a save: asked first
        assertTrue(num("mainScreen.state") != 3);
        key(FIRE);
        loaded();
        // State 8 again, as at the first new game, so the overwrite went through.
        assertEquals(8, num("GameScreen.state"));
    }
}
