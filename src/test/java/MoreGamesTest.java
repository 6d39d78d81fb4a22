/*
 * Opens the more-games item and leaves it with back, then opens it again and confirms, which ends
 * the MIDlet and passes the host a message that carries the portal address.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest extends GameHost {

    @Test
    public void backReturnsAndConfirmOpensThePortalAndEnds() throws Exception {
        startToMenu(SOFT_RIGHT);
        keys(DOWN, DOWN, FIRE);             // item 2, more games
        assertTrue(frames(1).contains("游戏频道并退"));
        key(SOFT_RIGHT);
        assertEquals(3, num("mainScreen.state"));
        key(FIRE);
        assertEndsOn(SOFT_LEFT);
        Thread.sleep(200);
        assertTrue(hostMessages.toString().contains("http://games.portal.example/gamecms/go/jpgd"));
    }
}
