/*
 * Starts the game once for the class with sound turned on. Each test then moves the cursor to one
 * main-menu item, opens it, checks the strings the next frame draws, and goes back with the right
 * soft key. The step before each test returns the screen to the menu whenever an earlier test left
 * it elsewhere, so the tests can run in any order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title and the main menu, played through the host: the game starts once for the class,
 * with sound switched on at the prompt.
 */
public class MenuTest extends GameHost {
    /**
     * The value of mainScreen.state while the main menu shows.
     */
    static final int MENU = 3;

    @BeforeClass
    public static void startToMenu() throws Exception {
        // start returns at once if the host is already running, so a second call in the same JVM
        // changes nothing.
        start();
        framesUntil("mainScreen.controller.skipReady", true, 40);
        key(SOFT_LEFT);                     // the "enable sound?" prompt: yes
        framesUntil("mainScreen.state", 2, 200);
        assertEquals(true, get("Game.soundEnabled"));
        assertTrue(frames(1).contains("按任意键开始") || frames(1).contains("按任意键开始"));
        key('7');                           // any key
        assertEquals(MENU, num("mainScreen.state"));
    }

    @Before
    public void backToMenu() throws Exception {
        // Each screen these tests open goes back to the menu on the right soft key, as the tests
        // themselves check, so one press is enough.
        if (num("mainScreen.state") != MENU) {
            key(SOFT_RIGHT);
        }
    }

    void toItem(int item) throws Exception {
        assertEquals(MENU, num("mainScreen.state"));
        // Seven presses cover the whole menu: UP from 0 lands on 6, so there are seven items and
        // the cursor wraps, which means any item is reachable from any start.
        for (int i = 0; i < 7 && num("mainScreen.menuIndex") != item; i++) {
            key(DOWN);
        }
        assertEquals(item, num("mainScreen.menuIndex"));
    }

    @Test
    public void menuCursorWrapsBothWays() throws Exception {
        toItem(0);
        key(UP);
        assertEquals(6, num("mainScreen.menuIndex"));
        // RIGHT moves down as DOWN does, so from 6 it wraps to 0.
        key(RIGHT);
        assertEquals(0, num("mainScreen.menuIndex"));
        // From 0 the cursor goes to 6 and then to 5.
        keys(LEFT, LEFT);
        assertEquals(5, num("mainScreen.menuIndex"));
        // DOWN gives 6, and the key '8' also moves down, wrapping to 0.
        keys(DOWN, '8');
        assertEquals(0, num("mainScreen.menuIndex"));
    }

    @Test
    public void continueWithoutSaveShowsNoSaveAndGoesBack() throws Exception {
        toItem(1);
        key(FIRE);
        assertTrue(frames(1).contains("暂无存档"));
        // Holds 1250 pixels for a 50 by 25 block whose top-left is (190, 295), read with a scan
        // length of 50.
        int[] corner = new int[50 * 25];            // the back label stands in the bottom-right corner
        invoke("Probe.screen", "getRGB", corner, 0, 50, 190, 295, 50, 25);
        boolean drawn = false;
        for (int rgb : corner) {
            // The mask drops alpha, so only a pixel with some colour other than black counts as
            // drawn.
            drawn |= (rgb & 0xFFFFFF) != 0;
        }
        assertTrue(drawn);
        key(SOFT_RIGHT);
        assertEquals(MENU, num("mainScreen.state"));
    }

    @Test
    public void soundSettingToggles() throws Exception {
        toItem(3);
        key(FIRE);
        // Read first, since the tests run in any order and an earlier one may have left sound on
        // or off.
        boolean before = (Boolean) get("Game.soundEnabled");
        assertTrue(frames(1).contains(before ? "声音：开" : "声音：关"));
        key(FIRE);
        assertEquals(!before, get("Game.soundEnabled"));
        assertTrue(frames(1).contains(before ? "声音：关" : "声音：开"));
        key(SOFT_RIGHT);
        assertEquals(MENU, num("mainScreen.state"));
    }

    @Test
    public void helpTurnsPagesAndGoesBack() throws Exception {
        toItem(4);
        key(FIRE);
        String first = frames(1);
        assertTrue(first.contains("游戏帮助"));
        assertTrue(first.contains("游戏操作"));
        // How many pages the controls text takes depends on the fonts the host has.
        boolean paged = (Integer) invoke("textBox", "getPageCount") > 1;
        assertEquals(paged, first.contains(">>"));
        key(RIGHT);
        // With a single page, RIGHT leaves the index at 1, so the index counts from 1.
        assertEquals(paged ? 2 : 1, invoke("textBox", "getPageIndex"));
        assertEquals(paged, frames(1).contains("<<"));
        key(LEFT);
        // Back on the first page, the frame draws exactly the same strings in the same order.
        assertEquals(first, frames(1));
        key(SOFT_RIGHT);
        assertEquals(MENU, num("mainScreen.state"));
    }

    @Test
    public void aboutShowsTheDeveloperText() throws Exception {
        toItem(5);
        key(FIRE);
        String text = frames(1);
        assertTrue(text.contains("游戏关于"));
        assertTrue(text.contains("开发商"));
        key(SOFT_RIGHT);
        assertEquals(MENU, num("mainScreen.state"));
    }
}
