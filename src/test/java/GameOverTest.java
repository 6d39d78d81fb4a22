/*
 * Plays a new game onto the field, sets group.goldValue to 1 and places the hero where an enemy
 * reaches it, then checks the game-over text and that confirming it returns to the main menu
 * state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The end of the game when the armour runs out.
 */
public class GameOverTest extends GameHost {

    @Test
    public void atNoArmourTheGameIsOverAndConfirmGoesToTheMenu() throws Exception {
        startOnField();
        set("group.goldValue", 1);
        placeHero(200, 250);                         // the kamikaze comes
        framesUntil("group.state", 11, 150);
        String texts = "";
        // Paints up to 40 frames, stopping at the first one that draws the game-over text; the
        // assert then shows the last frame's texts if none did.
        for (int i = 0; i < 40 && !texts.contains("游戏结束"); i++) {
            texts = frames(1);
        }
        assertTrue(texts, texts.contains("游戏结束"));
        key(FIRE);
        frames(1);
        waitUntil("mode", 0);
        assertEquals(3, num("mainScreen.state"));
    }
}
