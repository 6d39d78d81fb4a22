import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The right soft key at the "enable sound?" prompt starts the game with sound off.
 */
public class SoundOffStartTest extends GameHost {

    @Test
    public void rightSoftKeyAtThePromptLeavesSoundOff() throws Exception {
        startToMenu(SOFT_RIGHT);
        // Menu state 3 is reached with the sound flag false.
        assertEquals(3, num("mainScreen.state"));
        assertEquals(false, get("Game.soundEnabled"));
    }
}
