import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * New game to the field and back: the loading screen, the weapon choice, stage 0 with the hero
 * on the map and "s1" running, walking with the camera, and the pause menu's quit.
 */
public class JoinTest extends GameHost {

    /**
     * Expects the menu cursor on new game. Each loaded() waits for the loop and the fade before a
     * state is read.
     */
    static void newGameToStage0() throws Exception {
        key(FIRE);                                   // new game, no save
        loaded();
        assertEquals(8, num("GameScreen.state"));    // the weapon choice
        key(FIRE);
        loaded();
        assertEquals(0, num("GameScreen.state"));
        assertEquals(0, num("group.currentStage"));
    }

    @Test
    public void newGameReachesTheFieldAndQuitReturnsToTheMenu() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGameToStage0();
        assertTrue((Boolean) invoke("script", "isBusy"));   // s1's cutscene holds the keys
        assertFalse((Boolean) get("heroes.dead.0"));
        framesUntil("script.quizOpen", true, 200);          // its two speaker boxes close on fire
        key(FIRE);
        assertTrue(frames(1).contains("参谋:带上弹夹和修补器。"));
        key(FIRE);
        frames(1);
        key(FIRE);                                          // the page that names the keys
        framesUntil("script.choiceOpen", true, 40);         // then the key prompts: up first
        assertFalse((Boolean) invoke("script", "isBusy"));

        int y = num("heroes.y.0");
        assertEquals(640 - 320, num("app.core.Camera.viewY"));  // the view keeps inside the map
        press(UP);
        frames(12);
        release(UP);
        frames(2);
        int moved = y - num("heroes.y.0");                  // 9 pixels a tick, for the light load
        // Held for 12 frames, so at least 12 steps of 9. Frames after the release may add more,
        // but only whole steps: 108, 117, ...
        assertTrue(moved + "", moved >= 12 * 9 && moved % 9 == 0);
        // The camera then follows the hero, its view 160 pixels above the hero's y.
        assertEquals(num("heroes.y.0") - 160, num("app.core.Camera.viewY"));

        key(FIRE);                                          // the last prompt, and s1 ends
        frames(2);
        assertFalse((Boolean) get("script.choiceOpen"));
        key(SOFT_LEFT);                                     // the pause menu
        assertEquals(1, num("GameScreen.state"));
        keys(UP, FIRE);                                     // quit
        assertEquals(5, num("GameScreen.state"));
        key(FIRE);
        frames(1);
        waitUntil("mode", 0);
        assertEquals(3, num("mainScreen.state"));

        newGameToStage0();                                  // and a new game starts again
    }
}
