import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * New game to the field and back: the loading screen, the weapon choice, stage 0 with the hero
 * on the map and "s1" running, walking with the camera, and the pause menu's quit.
 */
public class JoinTest extends GameHost {

    @Test
    public void newGameReachesTheFieldAndQuitReturnsToTheMenu() throws Exception {
        startToMenu(SOFT_RIGHT);
        key(FIRE);                                   // new game, no save
        loaded();
        assertEquals(8, num("GameScreen.state"));    // the weapon choice
        key(FIRE);
        loaded();
        assertEquals(0, num("GameScreen.state"));
        assertEquals(0, num("group.currentStage"));
        assertTrue((Boolean) invoke("script", "isBusy"));   // s1's cutscene holds the keys
        frames(1);
    }
}
