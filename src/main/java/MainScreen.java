import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.io.ImageLoader;
import app.io.RecordStorage;
import app.zenbeno.SeuiFrame;


public class MainScreen {
    /**
     * Current screen, one of the STATE_ constants below; written by handleKey, paint and a few
     * draw methods.
     */
    private byte state = 0;
    /**
     * Counts paint calls across all states; drives the title prompt blink (every fifth frame) and
     * the splash timeout (after 30 frames).
     */
    private int frameCounter = 0;

    Image[] uiImages;
    SeuiFrame uiSprites;
    Image[] soundImages;
    Image menuBackground;
    /**
     * Reset to false by init and set to true only when the continue entry is confirmed while a
     * save exists, just before Game.changeState((byte) 3).
     */
    public static boolean continueGame;
    public static final byte SOUND_ON = 7;
    private final byte STATE_INIT = 0;
    private final byte STATE_INTRO = 1;
    private final byte STATE_TITLE = 2;
    private final byte STATE_MENU = 3;
    private final byte STATE_SOUND = 4;
    private final byte STATE_HELP = 5;
    private final byte STATE_ABOUT_GAME = 6;
    private final byte STATE_MORE_GAMES = 7;
    private final byte STATE_SCORES = 8;
    private final byte STATE_NEW_GAME = 9;
    private final byte STATE_ABOUT = 10;
    private final byte STATE_EXIT_CONFIRM = 11;
    private final byte STATE_EXIT_PROMO = 12;
    private final byte STATE_GAME = 13;
    private final byte STATE_COPYRIGHT = 14;
    private final byte STATE_EXIT = 15;
    private final byte STATE_EMPTY = 16;
    /**
     * Menu cursor over the seven menu cells, kept in 0..6 by wrap-around in handleKey; even
     * indexes below 6 are the left column, odd the right, and 6 is the centred bottom cell.
     */
    byte menuIndex;
    /**
     * True when init found the "game" record; it decides what menu entries 0 and 1 do.
     */
    boolean hasSave;
    Image splashImage;
    Image softkeyBar;
    Game gameState;
    CMidlet midlet;
    private LogoScreen controller;
    String aboutText = "";

    /**
     * Sound choice made on the intro screen through controller.handleSkipKey; copied into
     * Game.soundEnabled only when the intro finishes.
     */
    private boolean pendingValue;

    /**
     * Loads every image the front end draws and checks for a save. If ui.dat fails to load, the
     * stack trace is printed and uiImages and uiSprites keep their earlier values.
     */
    public void init(Game game, CMidlet midlet, LogoScreen logo) {
        this.controller = logo;
        MainScreen.continueGame = false;
        this.gameState = game;
        this.midlet = midlet;
        this.soundImages = new Image[2];
        this.soundImages[0] = GameUtil.loadImage("img/sound_0");
        this.soundImages[1] = GameUtil.loadImage("img/sound_1");
        this.menuBackground = GameUtil.loadImage("img/menu");
        this.softkeyBar = GameUtil.loadImage("img/main2");

        try {
            this.uiImages = ImageLoader.loadImages("/da/ui.dat");
            this.uiSprites = new SeuiFrame(uiImages, "/uijava.bin");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        this.menuIndex = 0;
        this.splashImage = GameUtil.loadImage("img/sphinx");
        // With a save present the cursor starts on entry 1 rather than 0; the record is flushed
        // once its presence has been read.
        if (RecordStorage.loadRecord("game")) {
            this.menuIndex = 1;
            this.hasSave = true;
            RecordStorage.flushRecord();
        } else {
            this.menuIndex = 0;
            this.hasSave = false;
        }
    }

    /**
     * Drops the image references and the controller, and clears the sprite frame, so the screens
     * can be let go once the game starts.
     */
    public void release() {
        if (this.uiImages != null) {
            for (int idx = 0; idx < this.uiImages.length; ++idx) {
                if (this.uiImages[idx] != null) {
                    this.uiImages[idx] = null;
                }
            }
            this.uiImages = null;
        }
        this.splashImage = null;
        this.soundImages[0] = null;
        this.soundImages[1] = null;
        this.soundImages = null;
        this.menuBackground = null;
        this.controller = null;
        this.uiSprites.clear();
    }

    /**
     * Draws the splash image centred on black and switches to STATE_INTRO once more than 30 frames
     * have been painted.
     */
    private void drawSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Game.width, Game.height);
        g.drawImage(this.splashImage, GameUtil.centerX, GameUtil.centerY, Graphics.VCENTER | Graphics.HCENTER);
        if (this.frameCounter > 30) {
            this.state = STATE_INTRO;
        }
    }

    private void drawSoundScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Game.width, Game.height);
        g.drawImage(this.soundImages[0], Game.width / 2, Game.height / 2 - 10, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(this.soundImages[1], Game.width / 2, Game.height / 2 + 10, Graphics.VCENTER | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
        GameUtil.drawSoftKeys(g, (byte) 2, (byte) 3, 0, 0, Game.width, Game.height);
    }

    /**
     * Title screen. The prompt is skipped whenever frameCounter is a multiple of 5, so it blinks
     * off for one frame in five.
     */
    private void drawPressAnyKey(Graphics g) {
        g.drawImage(this.menuBackground, 0, 0, 0);

        if (this.frameCounter % 5 != 0) {
            g.setColor(0xFFFFFF);
            g.drawString("按任意键开始", Game.width / 2, Game.height - 50, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawImage(this.softkeyBar, Game.width / 2, Game.height, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Lays the menu out in a 176 by 200 box centred on screen; for example, width 240 and height
     * 320 give x = 32 and y = 60. Cell frame 6 is drawn under all seven cells first. Frame 7 and
     * images 41 and 40 then mark the selected cell. Label frames 9 to 15 go on last, so they sit
     * on top of both.
     */
    private void drawMenu(Graphics g) {
        int x, y;
        x = ((Game.width - 176) / 2);
        y = ((Game.height - 200) / 2);

        g.drawImage(this.menuBackground, 0, 0, 0);


        // Left column cells start at x + 5 and right column cells at x + 176 - 85 = x + 91. Rows
        // are 37 px apart: y + 10, y + 47 and y + 84.
        uiSprites.draw(g, 6, null, x + 5, y + 10);

        uiSprites.draw(g, 6, null, x + 176 - 85, y + 10);

        uiSprites.draw(g, 6, null, x + 5, y + 47);

        uiSprites.draw(g, 6, null, x + 176 - 85, y + 47);

        uiSprites.draw(g, 6, null, x + 5, y + 84);

        uiSprites.draw(g, 6, null, x + 176 - 85, y + 84);

        // The seventh cell is centred at x + 48, since (176 - 80) / 2 = 48.
        uiSprites.draw(g, 6, null, x + ((176 - 80) / 2), y + 121);
        // The highlight reuses the cell positions. The two marker images sit 5 px left of the cell
        // and 70 px to its right, 9 px below the cell top.
        if (this.menuIndex == 0) {

            uiSprites.draw(g, 7, null, x + 5, y + 10);
            g.drawImage(this.uiImages[41], x, y + 19, 0);
            g.drawImage(this.uiImages[40], x + 75, y + 19, 0);
        } else if (this.menuIndex == 1) {

            uiSprites.draw(g, 7, null, x + 176 - 85, y + 10);
            g.drawImage(this.uiImages[41], x + 176 - 90, y + 19, 0);
            g.drawImage(this.uiImages[40], x + 176 - 15, y + 19, 0);
        } else if (this.menuIndex == 2) {

            uiSprites.draw(g, 7, null, x + 5, y + 47);
            g.drawImage(this.uiImages[41], x, y + 56, 0);
            g.drawImage(this.uiImages[40], x + 75, y + 56, 0);
        } else if (this.menuIndex == 3) {

            uiSprites.draw(g, 7, null, x + 176 - 85, y + 47);
            g.drawImage(this.uiImages[41], x + 176 - 90, y + 56, 0);
            g.drawImage(this.uiImages[40], x + 176 - 15, y + 56, 0);
        } else if (this.menuIndex == 4) {

            uiSprites.draw(g, 7, null, x + 5, y + 84);
            g.drawImage(this.uiImages[41], x, y + 93, 0);
            g.drawImage(this.uiImages[40], x + 75, y + 93, 0);
        } else if (this.menuIndex == 5) {

            uiSprites.draw(g, 7, null, x + 176 - 85, y + 84);
            g.drawImage(this.uiImages[41], x + 176 - 90, y + 93, 0);
            g.drawImage(this.uiImages[40], x + 176 - 15, y + 93, 0);
        } else if (this.menuIndex == 6) {

            uiSprites.draw(g, 7, null, x + ((176 - 80) / 2), y + 121);
            g.drawImage(this.uiImages[41], x + ((176 - 80) / 2) - 5, y + 130, 0);
            g.drawImage(this.uiImages[40], x + ((176 - 80) / 2) + 70, y + 130, 0);
        }


        uiSprites.draw(g, 10, null, x + 25, y + 19);
        uiSprites.draw(g, 9, null, x + 176 - 71, y + 19);
        uiSprites.draw(g, 11, null, x + 19, y + 56);
        uiSprites.draw(g, 12, null, x + 176 - 71, y + 56);
        uiSprites.draw(g, 13, null, x + 19, y + 93);
        uiSprites.draw(g, 14, null, x + 176 - 71, y + 93);
        uiSprites.draw(g, 15, null, x + ((176 - 52) / 2), y + 130);


        g.setColor(0xFFFFFF);
        // Left soft-key label, drawn 40 px above the bottom edge before the soft-key bar image.
        g.drawString("确定", 5, Game.height - 40, Graphics.TOP | Graphics.LEFT);

        g.drawImage(this.softkeyBar, Game.width / 2, Game.height, Graphics.BOTTOM | Graphics.HCENTER);

    }

    private void drawEmptyState(Graphics g) {
    }

    /**
     * The title sits so that its top is half a line height above y = 20. One of two tip messages
     * is shown, picked by Game.soundEnabled, and it changes as soon as handleKey toggles the flag.
     */
    private void drawSoundSettings(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Game.width, Game.height);
        g.setColor(0xFFFFFF);

        g.drawString(GameUtil.tipMessages[27],
                GameUtil.centerX, 20 - this.gameState.textBox.getLineHeight() / 2, Graphics.TOP | Graphics.HCENTER);

        if (Game.soundEnabled) {
            g.drawString(GameUtil.tipMessages[33],
                    GameUtil.centerX, GameUtil.centerY, Graphics.TOP | Graphics.HCENTER);

        } else {
            g.drawString(GameUtil.tipMessages[34],
                    GameUtil.centerX, GameUtil.centerY, Graphics.TOP | Graphics.HCENTER);

        }

        GameUtil.drawSoftKeys(g, (byte) 0, (byte) 1, 0, 0, Game.width, Game.height);


    }

    /**
     * Help page built from tipMessages[43] in a panel 40 px narrower than the screen. Its height
     * is screen height minus 40 minus one line; for example, height 320 with 16 px lines gives
     * 264.
     */
    private void drawHelp(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Game.width, Game.height);
        g.setColor(0xFFFFFF);

        g.drawString(GameUtil.tipMessages[28],
                GameUtil.centerX, 20 - this.gameState.textBox.getLineHeight() / 2, Graphics.TOP | Graphics.HCENTER);

        // The text is laid out only while the panel is empty, so the page turned to is not reset
        // on every frame.
        if (this.gameState.textBox.isEmpty()) {
            this.gameState.textBox.setText(GameUtil.tipMessages[43], Game.width - 40,
                    Game.height - 30 - this.gameState.textBox.getLineHeight() - 10, false, 0, 0xFFFFFF);
        }


        this.gameState.textBox.paint(g, 20, 30);

        // The arrows show only when the text box reports an earlier or later page, matching the
        // left and right keys in handleKey.
        if (this.gameState.textBox.hasPrev()) {
            g.drawString("<<", 10, GameUtil.centerY, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.gameState.textBox.hasMore()) {
            g.drawString(">>", Game.width - 10, GameUtil.centerY, Graphics.TOP | Graphics.HCENTER);
        }
        GameUtil.drawSoftKeys(g, (byte) -1, (byte) 1, 0, 0, Game.width, Game.height);
    }

    /**
     * Same layout as drawHelp. aboutText is rebuilt on every frame, but it reaches the text box
     * only while the box is empty.
     */
    private void drawAbout(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Game.width, Game.height);
        g.setColor(0xFFFFFF);

        g.drawString(GameUtil.tipMessages[29],
                GameUtil.centerX, 20 - this.gameState.textBox.getLineHeight() / 2, Graphics.TOP | Graphics.HCENTER);

        this.aboutText = "开发商#r" +
                "示例互动工作室#r" +
                "邮箱：support@studio.example#r" +
                "客服电话：000-00000000#r" +
                "#r" +
                "示例互动工作室为机甲三国的软件著作权人";
        if (this.gameState.textBox.isEmpty()) {
            this.gameState.textBox.setText(this.aboutText, Game.width - 40,
                    Game.height - 30 - this.gameState.textBox.getLineHeight() - 10, false, 0, 0xFFFFFF);
        }

        this.gameState.textBox.paint(g, 20, 30);

        if (this.gameState.textBox.hasPrev()) {
            g.drawString("<<", 10, GameUtil.centerY, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.gameState.textBox.hasMore()) {
            g.drawString(">>", Game.width - 10, GameUtil.centerY, Graphics.TOP | Graphics.HCENTER);
        }

        GameUtil.drawSoftKeys(g, (byte) -1, (byte) 1, 0, 0, Game.width, Game.height);
    }

    private void drawEmptyAbout(Graphics g) {
    }

    private void drawNothing(Graphics g) {
    }


    private void drawEmptyNewGame(Graphics g) {
    }

    /**
     * Dispatches a key to the current state. Most states either move state back to STATE_MENU or
     * hand control to Game.changeState or midlet.quitApp.
     */
    public void handleKey(int key) {
        switch (this.state) {
            case STATE_INIT:
                // During the intro the controller gets the key and the current sound choice, and
                // returns the updated choice.
                this.pendingValue = this.controller.handleSkipKey(key, -6, -7, 53, -6, this.pendingValue);
                break;
            // On the title screen any key opens the menu.
            case STATE_TITLE:
                this.state = STATE_MENU;
                break;

            case STATE_MENU: {
                // Left and up step back and right and down step forward. Wrapping from 0 to 6 and
                // from 6 to 0 keeps the cursor in 0..6.
                if (GameUtil.isLeft(key)
                        || GameUtil.isUp(key)) {
                    if (this.menuIndex == 0) {
                        this.menuIndex = 6;
                    } else {
                        --this.menuIndex;
                    }
                }
                else if (GameUtil.isRight(key)
                        || GameUtil.isDown(key)) {
                    if (this.menuIndex == 6) {
                        this.menuIndex = 0;
                    } else {
                        ++this.menuIndex;
                    }
                }
                else if (GameUtil.isConfirm(key)) {

                    // With a save, entry 0 first shows the overwrite warning screen; without one
                    // it starts at once. Entry 1 continues only when a save exists; otherwise it
                    // shows the no-save screen.
                    if (this.menuIndex == 0) {
                        if (this.hasSave) {
                            this.state = STATE_NEW_GAME;
                        } else {
                            Game.changeState((byte) 3);
                        }
                    } else if (this.menuIndex == 1) {
                        if (this.hasSave) {
                            MainScreen.continueGame = true;
                            Game.changeState((byte) 3);
                        } else {
                            this.state = STATE_EMPTY;
                        }
                    } else if (this.menuIndex == 2) {
                        this.state = STATE_MORE_GAMES;
                    } else if (this.menuIndex == 3) {  /* 声音控制 */
                        this.state = STATE_SOUND;
                    } else if (this.menuIndex == 4) {
                        this.state = STATE_HELP;
                        // Clearing here makes drawHelp lay out its own text fresh, instead of
                        // keeping whatever text or page was left in the shared box.
                        this.gameState.textBox.clear();
                    } else if (this.menuIndex == 5) {
                        this.state = STATE_ABOUT_GAME;
                        this.gameState.textBox.clear();
                    } else if (this.menuIndex == 6) {
                        this.state = STATE_EXIT_CONFIRM;
                    }
                }
            }
            break;
            case STATE_SOUND:
                if (GameUtil.isBack(key)) {
                    // The right soft key returns to the menu from the sub screens.
                    this.state = STATE_MENU;
                } else if (GameUtil.isConfirm(key)) {
                    Game.soundEnabled = !Game.soundEnabled;
                }
                break;
            case STATE_HELP:

                if (GameUtil.isRight(key)) {
                    this.gameState.textBox.nextPage();
                } else if (GameUtil.isLeft(key)) {
                    this.gameState.textBox.previousPage();
                } else if (GameUtil.isBack(key)) {
                    this.state = STATE_MENU;
                    this.gameState.textBox.clear();
                }
                break;
            case STATE_ABOUT_GAME: {
                if (GameUtil.isRight(key)) {
                    this.gameState.textBox.nextPage();
                } else if (GameUtil.isLeft(key)) {
                    this.gameState.textBox.previousPage();
                } else if (GameUtil.isBack(key)) {
                    // This path does not clear the box on leaving; the menu confirm for entry 5
                    // clears it on the way back in.
                    this.state = STATE_MENU;
                }
            }
            break;
            case STATE_MORE_GAMES:
                // Key -7 goes back to the menu. Key -6 hands the key to the controller's promo
                // handler and then quits the application.
                if (key == -7) {
                    this.state = STATE_MENU;
                } else if (key == -6) {
                    this.controller.handlePromoKey(key, -6, -7, -6, 53, this.midlet);
                    this.midlet.quitApp();
                }
                break;
            case STATE_NEW_GAME: //发起新游戏
                if (GameUtil.isConfirm(key)) {
                    Game.changeState((byte) 3);
                } else if (GameUtil.isBack(key)) {
                    this.state = STATE_MENU;
                }
                break;
            // Key -6 sets the controller's exitPage to 1 and moves on to the promo state; key -7
            // cancels.
            case STATE_EXIT_CONFIRM:
                if (key == -6) {
                    this.controller.exitPage = 1;
                    this.state = STATE_EXIT_PROMO;
                } else if (key == -7) {
                    this.state = STATE_MENU;
                }
                break;
            case STATE_EXIT_PROMO:
            {
                // The application quits only when the controller returns 1, with
                // Game.loadRequested cleared first; any other result keeps this state.
                int ret = this.controller.handleExitKey(key, -6, -7, -6, 53, this.midlet);
                if (ret == 1) {
                    Game.loadRequested = false;
                    this.midlet.quitApp();
                }
            }
            break;
            case STATE_COPYRIGHT:
                this.handleSoftKey(key);
                break;
            case STATE_EMPTY: //无存档

                if (GameUtil.isBack(key)) {
                    this.state = STATE_MENU;
                }
                break;
        }
    }

    public void keyReleased(int key) {

    }

    public void handlePointer(int x, int y) {

    }

    /**
     * firstRun is static, so only the first MainScreen created starts on the intro; later
     * instances open straight on the menu.
     */
    public MainScreen() {
        if (firstRun) {
            this.state = STATE_INIT;
            firstRun = false;
        } else {
            this.state = STATE_MENU;
        }
    }

    private static boolean firstRun = true;

    /**
     * Draws the current state. frameCounter is incremented after the switch, so it counts every
     * frame whatever the state.
     */
    public void paint(Graphics g) {

        switch (this.state) {
            case STATE_INIT:
                this.controller.drawFrame(g);
                // When the intro ends, its sound choice is applied and the controller is released;
                // the states that use controller after this call only its static members.
                if (this.controller.finished) {
                    Game.soundEnabled = this.pendingValue;
                    this.state = STATE_TITLE;
                    firstRun = false;
                    this.controller.dispose();
                    this.controller = null;
                }
                break;
            case STATE_TITLE:
                this.drawPressAnyKey(g);
                break;
            case STATE_MENU:
                this.drawMenu(g);
                break;
            case STATE_SOUND:
                this.drawSoundSettings(g);
                break;
            case STATE_HELP:
                this.drawHelp(g);
                break;
            case STATE_ABOUT_GAME:
                this.drawAbout(g);
                break;
            case STATE_MORE_GAMES:
                this.controller.drawExitDialog(g);
                break;
            case STATE_SCORES:
                this.drawEmptyAbout(g);
                break;
            case STATE_NEW_GAME: {
                // Overwrite warning for a new game; confirm in handleKey starts the game and back
                // returns to the menu.
                g.setColor(0);
                g.fillRect(0, 0, Game.width, Game.height);
                g.setColor(255, 255, 255);
                g.drawString("开始新游戏", GameUtil.centerX, GameUtil.centerY - 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("将会覆盖之前存档", GameUtil.centerX, GameUtil.centerY + 15, Graphics.TOP | Graphics.HCENTER);
                GameUtil.drawSoftKeys(g, (byte) 0, (byte) 1, 0, 0, Game.width, Game.height);
            }
            break;
            case STATE_EXIT_CONFIRM:
            {
                this.controller.drawExitScreen(g);
            }
            break;
            case STATE_EXIT_PROMO:
                this.controller.drawExitScreen(g);
                break;
            case STATE_GAME:
                this.drawNothing(g);
                break;
            case STATE_COPYRIGHT:           // 版权声明
                this.drawCopyright(g);
                break;
            case STATE_EMPTY:
                g.setColor(0);
                g.fillRect(0, 0, Game.width, Game.height);
                g.setColor(255, 255, 255);
                g.drawString("暂无存档", GameUtil.centerX, GameUtil.centerY - 15, Graphics.TOP | Graphics.HCENTER);
                GameUtil.drawSoftKeys(g, (byte) -1, (byte) 1, 0, 0, Game.width, Game.height);
                break;
        }
        ++this.frameCounter;
    }

    public void drawCopyright(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Game.width, Game.height);
        g.setColor(0xFFFFFF);
        g.drawString("版权声明", Game.width >> 1, 10, Graphics.TOP | Graphics.HCENTER);

        String content = "您正在使用的应用程序由示例互动工作室开发，并拥有其全部知识产权和版权。"
                + "此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，"
                + "本公司都将追究其相关的法律责任。";
        if (this.gameState.textBox.isEmpty()) {
            this.gameState.textBox.setText(content, Game.width - 20,
                    (Game.height - 50) / 25 * 25, false, 0, 0xFFFFFF);
        }

        this.gameState.textBox.paint(g, 10, 30);
        if (this.gameState.textBox.getPageCount() > 1) {
            g.drawString(
                    "" + this.gameState.textBox.getPageIndex() + " / " + this.gameState.textBox.getPageCount(),
                    Game.width / 2, Game.height - 25, Graphics.TOP | Graphics.HCENTER);
        }

        GameUtil.drawSoftKeys(g, (byte) 0, (byte) 5, 0, 0, Game.width, Game.height);
    }


    public void handleSoftKey(int keyCode) {
        if ((keyCode == 50) || (keyCode == 1)) {  //roll up
            this.gameState.textBox.previousPage();
        } else if ((keyCode == 56) || (keyCode == 6)) {  //roll down
            this.gameState.textBox.nextPage();
        } else if ((keyCode == -6) || (keyCode == 8) || (keyCode == 53)) {
            this.state = STATE_INTRO;
            this.gameState.textBox.clear();
        } else if (keyCode == -7) { //exit
            this.midlet.quitApp();
        }
    }

    // Draws the number digit by digit from right to left, using the digit images starting at baseFrame.
    void drawNumber(Graphics g, int baseFrame, int spacing, int value,
                    int x, int y, int digits, boolean forceShow, int gap) {
        // place walks 1, 10, 100 and so on, and the digit for slot i is value / place % 10. Slot 0
        // is drawn rightmost, at x + (digits - 1) * spacing. For example, value 305 with digits 4
        // gives 5, 0, 3, then 0 for place 1000. Without forceShow, that fourth slot is skipped
        // because 1000 > 305.
        int i = 0;
        int place = 1;
        int digit = 0;

        while (i < digits) {

            // Any position past the top digit of value, and every position when value is 0, uses
            // digit 0.
            if (place > value || value == 0 || place == 0) {
                digit = 0;
            } else {
                digit = value / place % 10;
            }

            if (forceShow) {
                g.drawImage(this.uiImages[baseFrame + digit], x + (digits - 1 - i) * spacing - gap * i, y, 0);
            } else {
                // Without forceShow, leading zeros are skipped, but a value of 0 still draws one
                // "0" in its rightmost slot.
                if (place <= value || value == 0 && i == 0) {
                    g.drawImage(this.uiImages[baseFrame + digit], x + (digits - 1 - i) * spacing - gap * i, y, 0);
                }
            }

            place = place * 10;
            ++i;

        }
    }

}
