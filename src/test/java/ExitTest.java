/*
 * Takes the main menu's exit item through its confirm and promo screens to the app's end.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameHost {

    @Test
    public void exitConfirmsThenShowsThePromoThenEnds() throws Exception {
        startToMenu(SOFT_RIGHT);
        keys(UP, FIRE);                     // item 6, exit
        assertTrue(frames(1).contains("确认退出"));
        key(SOFT_LEFT);
        assertTrue(frames(1).contains("尽在游戏频道"));
        assertEndsOn(SOFT_RIGHT);
    }
}
