/*
 * Runs the in-game screen of the program: loading and freeing its resources, setting up each
 * stage, drawing each frame, handling keys, and keeping the player's equipment, bag, materials and
 * save records. enterGame allocates the tables and arrays that everything else reads, and
 * leaveGame releases them, so every other method runs between those two calls. refreshScreen turns
 * nextState into the static state byte and places the hero. paint and onKeyPressed both branch on
 * that byte, so it decides which screen is drawn and which keys it takes. The equipment slots feed
 * updateStats, which derives the hero's numbers from the equipped items' levels. saveGame and
 * loadGame write and read the same fields in the same fixed order.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import app.core.AbstractBehavior;
import app.core.Camera;
import app.core.Hud;
import app.io.ImageLoader;
import app.io.RecordStorage;
import app.io.ResourceReader;
import app.lib.item.data.Inventory;
import app.lib.item.data.ItemData;
import app.lib.item.data.ItemTable;
import app.zenbeno.SeuiFrame;
import app.lib.store.FileStore;

public class GameScreen {

   /**
    * drawMessage counts toastTimer up to this value and then wraps it back to zero.
    */
   static final byte HINT_MAX = 30;
   /**
    * Used in three places: paintToast keeps a toast up while its timer is at most 15 / 3 = 5;
    * stopUpgrade compares gaugeTimer against 15 * 2 = 30; and the station menu's text box is
    * Game.width - 30 wide.
    */
   static final byte PANEL_ROWS = 15;
   static final int[] COLORS = new int[]{ 0xFFFFFF, 0xFF0000, 0x0000FF, 0xFFFF00 };
   static final byte BASE_INDEX = 0;
   static final byte SCROLL_LIMIT = 25;
   static final byte ROW_HEIGHT = 20;
   static final byte BAR_MAX = 50;
   static final byte BAR_FULL = 50;
   static final short MAX_TICKS = 200;
   static final String SAVE_PREFIX = "jmd";
   static final byte VIEW_MODES = 3;
   static final boolean DEBUG_ENABLED = false;
   static final boolean SKIP_INTRO = false;
   static final boolean ENABLE_MUSIC = false;
   static final boolean ENABLE_SOUND = true;
   static final boolean ENABLE_VIBRATE = true;
   static final byte TILE_WIDTH = 12;
   static final byte TILE_HEIGHT = 12;
   static final boolean DEBUG_MODE = false;
   static final String ZERO_CODE = "000";
   static final String TITLE_NAME = "\u7edd\u547d\u5c9b"; // 标题名称"绝命岛"
   static final String SAVE_FILE = "/jmd.dat";
   public static final String PHONE_MODEL = "N73";
   public static final String GAME_ID = "jmd";
   public static final boolean TRIAL_BUILD = false;
   /**
    * stopUpgrade uses half of this (10) as the upper bound of the short stop countdown, and the
    * station menu uses twice it (40) as its text box height.
    */
   public static final byte PANEL_HEIGHT = 20;
   /**
    * Inset of the loading screen's title and tip text. stopUpgrade also uses it as the lower bound
    * (5) of the short stop countdown.
    */
   public static final byte PANEL_MARGIN = 5;
   /**
    * The OPT values serve both as subMode and selection codes in the home menus and as plain 0 and
    * 1 arguments elsewhere.
    */
   public static final byte OPT_ZERO = 0;
   public static final byte OPT_ONE = 1;
   public static final byte OPT_TWO = 2;
   public static final byte OPT_THREE = 3;
   public static final byte OPT_FOUR = 4;
   /**
    * Spawn direction codes read from Camera.findSpawn: 0 places the hero one tile above the entry
    * area, 1 below it, 2 to its left, and SIDE_THREE (3) to its right.
    */
   public static final byte DIR_ZERO = 0;
   public static final byte DIR_ONE = 1;
   public static final byte DIR_TWO = 2;
   public static final byte SIDE_ZERO = 0;
   public static final byte SIDE_ONE = 1;
   public static final byte SIDE_TWO = 2;
   public static final byte SIDE_THREE = 3;
   public static final byte SIDE_FOUR = 4;
   public static boolean soundEnabled;
   /**
    * Sprite sheet built from the images array and the "/uijava.bin" layout; draw(graphics, frame,
    * null, x, y) paints one numbered panel or icon from it.
    */
   SeuiFrame spriteSheet;
   /**
    * Values seen here: 0 field, 1 pause menu, 2 load panel, 3 options, 4 help, 5 quit confirm, 6
    * status tabs, 7 home, 8 starting weapon choice, 9 station menu, 10 quest log, 11 and 12 end
    * panels, 100 after a pop request. It is static, so it is shared by every instance.
    */
   static byte state; // 画面主状态
   static byte prevState;
   static byte tickMode;
   static byte pendingMode;
   /**
    * Bag with 60 capacity, laid out as a 7-column, 4-row grid. Per-slot attributes: 0 experience,
    * 1 upgrade count (level minus one), 2 equipped mark, 3 critical upgrade count, 4 used mark.
    */
   Inventory inventory;
   boolean initialized;
   /**
    * Set by resetMessage and cleared by drawMessage, so the text box is laid out again only on the
    * first drawMessage after each reset.
    */
   boolean toastShowing;
   short toastTimer;
   /**
    * Fade state: strips are fadeStripWidth pixels wide, and fadeProgress counts from 32 down to 0
    * for a fade in or from 0 up to 32 for a fade out.
    */
   short fadeStripWidth;
   short fadeProgress;
   boolean fadeInActive;
   boolean fadeOutActive;
   /**
    * Next effect slot handed out by addEffect; it runs from 0 to 199 and then wraps, matching the
    * 200 effect entries reserved in enterGame.
    */
   int effectSlot;
   Image[] images;
   /**
    * Pause menu row, wrapped within 0 to 4. Both the key handler and the arrow positions (30
    * pixels per row) read it.
    */
   byte homeIndex;
   /**
    * Incremented once per paintGame. Its parity makes cursors and arrows jitter one pixel, and
    * modulo 4, 5, 7 or 30 it picks animation frames and blink phases.
    */
   int frameCounter;
   /**
    * Set by the quit confirmation and by setPopRequested, and acted on at the end of the next
    * paintGame, so the switch away from the screen happens after a full frame has been drawn.
    */
   boolean popRequested;
   /**
    * Status tab shown by paintMenuPage, wrapped within 0 to 2: 0 numbers, 1 equipment, 2 skills.
    */
   byte subIndex;
   /**
    * 0 while left and right switch tabs; 1 once the cursor is inside the equipment or skill tab.
    */
   byte selectingDepth;
   /**
    * Equipment page 0 to 4. Pages 0 to 3 list two slots each and page 4 lists one, which makes
    * nine rows for the nine equip slots.
    */
   byte page;
   byte cursor;
   /**
    * Home grid cell 0 to 5, three per row. At menuLevel 1 it also selects which home sub-screen is
    * drawn and handled.
    */
   byte menuIndex;
   byte menuLevel;
   /**
    * Mode inside a home sub-screen, such as a popup or picker; its meaning depends on menuIndex.
    */
   byte subMode;
   /**
    * Cursor inside a home sub-screen. Its range depends on the screen: menuCount rows, 11 redeem
    * cells, 3 actions, and so on.
    */
   byte selection;
   /**
    * Home list entries rebuilt every frame by paintHome: 23 to 25 are the job entry, 170 plus i is
    * unlock i, and 32 plus an item id is a bag item. Its 40 entries exceed the largest possible
    * list of 1 + 7 + 28 entries.
    */
   short[] menuItems;
   byte[][] unlocks; // [项目][0:已获得 1:已使用 2:类型]
   /**
    * Number of valid entries in menuItems for the current frame.
    */
   byte menuCount;
   /**
    * Bag capacity that addItems enforces. It starts at 14, is saved in the "pay" record, and the
    * home station offers its size option only while it is below 60.
    */
   byte slotCount;
   short equipSlotA;
   short equipSlotB;
   short equipSlotC;
   short equipSlotD;
   short equipSlotE;
   short equipSlotF;
   short equipSlotG;
   short equipSlotH;
   short equipSlotI;
   /**
    * Bag slot of each equipped item, cached by updateStats and read by addExperience. It is only
    * as fresh as the last updateStats call.
    */
   short slotIndexA;
   short slotIndexB;
   short slotIndexC;
   short slotIndexD;
   short slotIndexE;
   short slotIndexF;
   short slotIndexG;
   short slotIndexH;
   short slotIndexI;
   /**
    * The three upgrade materials. getMaterial and setMaterial address them as 0, 1 and 2.
    */
   short gems;
   short ores;
   short parts;
   short upgradeItem; // 正在强化的物品
   boolean upgrading;
   boolean upgradeStopping;
   short gaugePos;
   short gaugeTimer;
   boolean gaugeUp;
   /**
    * Toast state: showToast sets it, and paintToast draws equipmentMessages[messageId] for six
    * frames before clearing it.
    */
   boolean messagePending;
   byte messageId;
   byte messageTimer;
   /**
    * Spent at the station and on upgrades, and earned by selling and redeeming. It is an int,
    * unlike most stats here.
    */
   int gold;
   /**
    * Redeem balance. loadPayment replaces it with the value from the "pay" record.
    */
   int ticketCount;
   /**
    * Ticket value written to the "pay" record. Only saveGame copies ticketCount into it.
    */
   int savedTickets;
   /**
    * Screen refreshScreen opens next: 0 field, 7 home, 8 starting choice. It is 8 on a new game,
    * and loadGame sets it to the saved state.
    */
   byte nextState;
   /**
    * Starting weapon choice, clamped to 0 to 2 without wrapping. Choice n gives item 5 + n.
    */
   byte shopIndex;
   /**
    * updateStats sets it to 500 plus the armor of slots G, H and I, and copies the same value into
    * hp. The HUD draws goldValue out of hp as the green bar.
    */
   short goldValue;
   short hp;
   /**
    * Both set to 300 by updateStats. The HUD draws maxHp out of maxMp as the yellow bar.
    */
   short maxHp;
   short maxMp;
   short attackStat;
   short defenseStat;
   short speed;
   short luck;
   short rank;
   short level;
   short carry;
   short step;
   short tickets;
   short durability;
   short fame;
   short storyStep;
   short currentStage;
   short stageSub;
   byte shakeTimer; // 屏幕震动计时器
   /**
    * Set by the starting choice: item 5 gives 2, item 6 gives 1, item 7 gives 0. It picks the job
    * entry (23 + job) and filters item scripts.
    */
   byte job;
   /**
    * Index of the next tutorial that the job entry plays. 100 turns that entry off.
    */
   byte caseIndex;
   /**
    * Stage that the quest sub-screen sends the hero to on confirm.
    */
   byte pendingStage;
   /**
    * Marks that home was opened from the pause menu, so backing out of that sub-screen returns to
    * the pause menu instead of the home grid.
    */
   boolean craftRequested;
   /**
    * Ally index the hero is focused on, or -1. Fire on an ally of type 10, subtype 0 opens the
    * station menu.
    */
   byte hoverIndex;
   /**
    * Station menu row 0 to 3, wrapped. confirmState 1 or 2 means a ticket offer replaces the row
    * choice.
    */
   byte menuCursor;
   byte confirmState;
   /**
    * False until the first refreshScreen. Later refreshes stop and reset the script engine before
    * new scripts run.
    */
   boolean gameReady;
   /**
    * While set, checkMapExit ignores exits.
    */
   boolean dialogOpen;
   /**
    * Drop table read from "/drop.bin" in enterGame and exposed by getDropTable.
    */
   ItemTable itemTable;
   short[][] floatingTexts; // [索引][x, y, 数值, 剩余帧, 位数]
   /**
    * Next floatingTexts row to overwrite, 0 to 19.
    */
   byte textIndex;
   /**
    * One-time ticket purchases (redeem items 4 and 3) that make the station's second and third
    * services free.
    */
   boolean priceBoughtA;
   boolean priceBoughtB;
   /**
    * From the "pay" record. When set, loadPayment and refreshScreen put items 5, 6 and 7 back into
    * the bag if any is missing.
    */
   boolean hasSaveData;
   /**
    * Cleared at the start of every paintGame. While set, saving is refused with a toast.
    */
   boolean inputLocked;
   /**
    * When false, field keys are no longer passed to the hero; setControlEnabled also stops the
    * hero's current action.
    */
   boolean controlEnabled = true;
   /**
    * Hero position read from a save. refreshScreen applies it once, only if both values are
    * nonzero, and then clears it.
    */
   int pendingX;
   int pendingY;
   /**
    * Banner text drawn by paintMessage for six frames.
    */
   String message;
   boolean messageShowing;
   short messageFrames;
   /**
    * Exit id the hero spawned on. checkMapExit ignores that exit so the hero is not sent straight
    * back; -1 means no exit is ignored.
    */
   short lastTrigger;
   boolean firstFrame;
   /**
    * Counted down once per field frame. exitCombat sets it.
    */
   int timer;
   /**
    * Screen the quit confirmation returns to when cancelled: the pause menu or home.
    */
   byte returnState;
   Game canvas;
   static byte spare = 0;
   private int paintCount = 0;
   static final byte SCENE_ZERO = 0;
   static final byte SCENE_ONE = 1;
   static final byte SCENE_TWO = 2;
   static final byte SCENE_THREE = 3;

   public void onEnter() {
   }

   public void onExit() {
   }

   /**
    * 进入游戏：加载资源并初始化各项数据
    */
   public void enterGame() {
      // One pool per layer type, using getLayer's numbering: 0 pickups 20, 1 allies 50, 2 enemies
      // 50, 3 heroes 1, 4 effects 200. The 200 matches addEffect's wrap.
      TableLoader.init( 5 );
      TableLoader.reserve( 3, 1 );
      TableLoader.reserve( 0, 20 );
      TableLoader.reserve( 2, 50 );
      TableLoader.reserve( 4, 200 );
      TableLoader.reserve( 1, 50 );
      // Each updateLoading call advances the loading screen by one step, so the calls are spread
      // between the load stages.
      canvas.updateLoading();
      state = 0;
      canvas.heroes.reset();
      Hud.load( (short) 12, "tx", 1 );
      canvas.updateLoading();
      Hud.load( (short) 10, "goods", 2 );
      canvas.updateLoading();
      canvas.updateLoading();
      canvas.updateLoading();
      // A failure here is only printed, so images and spriteSheet stay unset, and any later draw
      // from them fails.
      try {
         images = ImageLoader.loadImages( "/da/ui.dat" );
         spriteSheet = new SeuiFrame( images, "/uijava.bin" );
      } catch ( IOException e ) {
         e.printStackTrace();
      }
      try {
         ItemData.load( "/goodsjava.bin" );
      } catch ( IOException e ) {
         e.printStackTrace();
      }
      menuItems = new short[40];
      menuCount = 0;
      // Seven unlock entries with three fields each. Column 2 is the icon type: 0 for entries 0 to
      // 3 and 1 for entries 4 to 6.
      unlocks = new byte[7][3];
      for ( int i = 0; i < 7; i++ ) {
         unlocks[i][0] = 0;
         unlocks[i][1] = 0;
         if ( i == 0 ) {
            unlocks[i][2] = 0;
         } else if ( i == 1 ) {
            unlocks[i][2] = 0;
         } else if ( i == 2 ) {
            unlocks[i][2] = 0;
         } else if ( i == 3 ) {
            unlocks[i][2] = 0;
         } else if ( i == 4 ) {
            unlocks[i][2] = 1;
         } else if ( i == 5 ) {
            unlocks[i][2] = 1;
         } else if ( i == 6 ) {
            unlocks[i][2] = 1;
         }
      }
      itemTable = new ItemTable();
      // The read and the close have separate try blocks, so the reader is still closed after a
      // failed read.
      ResourceReader reader = new ResourceReader( "/drop.bin" );
      try {
         itemTable.read( reader );
      } catch ( IOException e ) {
         e.printStackTrace();
      }
      try {
         reader.close();
      } catch ( IOException e ) {
         e.printStackTrace();
      }
      // Twenty rows of five values, matching textIndex's wrap at 20. All start at zero, which
      // paintFloatingTexts treats as empty.
      floatingTexts = new short[20][5];
      // Default capacity; loadPayment below may replace it with the saved value.
      slotCount = 14;
      // -1 marks an empty equip slot throughout: findSlot, updateStats and the stat helpers all
      // treat it as nothing equipped.
      equipSlotA = -1;
      equipSlotB = -1;
      equipSlotC = -1;
      equipSlotD = -1;
      equipSlotE = -1;
      equipSlotF = -1;
      equipSlotG = -1;
      equipSlotH = -1;
      equipSlotI = -1;
      gems = 0;
      ores = 0;
      parts = 0;
      messagePending = false;
      messageId = 0;
      messageTimer = 0;
      upgradeItem = -1;
      upgrading = false;
      upgradeStopping = false;
      gaugePos = 0;
      gaugeTimer = 0;
      gaugeUp = true;
      gold = 0;
      ticketCount = 0;
      goldValue = 0;
      hp = 0;
      maxHp = 0;
      maxMp = 0;
      attackStat = 0;
      defenseStat = 0;
      speed = 0;
      luck = 0;
      rank = 0;
      slotIndexA = 0;
      slotIndexB = 0;
      slotIndexC = 0;
      slotIndexD = 0;
      slotIndexE = 0;
      slotIndexF = 0;
      slotIndexG = 0;
      slotIndexH = 0;
      slotIndexI = 0;
      // A new game opens the starting choice screen first; refreshScreen then sets storyStep to 1.
      nextState = 8;
      shopIndex = 0;
      storyStep = 0;
      currentStage = 0;
      stageSub = 0;
      job = 0;
      caseIndex = 0;
      gameReady = false;
      dialogOpen = false;
      priceBoughtA = false;
      priceBoughtB = false;
      hasSaveData = false;
      pendingStage = 0;
      pendingX = 0;
      pendingY = 0;
      firstFrame = true;
      // 60 capacity with a 7 by 4 grid gives 28 visible cells, the cells every grid loop here
      // walks.
      inventory = new Inventory( 60, 0 );
      inventory.setGrid( 7, 4, false );
      try {
         FileStore.init( 100, 5, 1 );
      } catch ( IOException e ) {
         e.printStackTrace();
      }
      // Runs last because addItems needs inventory, which is created just above.
      loadPayment();
   }

   /**
    * 离开游戏：释放缓存数据与引用
    */
   public void leaveGame() {
      // Releases happen in an order that leaves no field pointing at freed data. Calling
      // refreshScreen or paint afterwards would hit the nulled arrays, so enterGame must run again
      // first.
      TableLoader.clear();
      for ( int i = 0; i < 20; i++ ) {
         floatingTexts[i] = null;
      }
      floatingTexts = null;
      itemTable.clear();
      itemTable = null;
      inventory.clear();
      inventory = null;
      ItemData.clear();
      spriteSheet.clear();
      for ( int i = 0; i < images.length; i++ ) {
         images[i] = null;
      }
      images = null;
      menuItems = null;
      for ( int i = 0; i < 7; i++ ) {
         unlocks[i] = null;
      }
      unlocks = null;
      canvas.heroes.clear();
      canvas.heroes.dispose();
      // Locks the camera and hides the HUD; refreshScreen undoes both.
      Camera.setLocked( true );
      Hud.setHidden( true );
      FileStore.clear();
      canvas.script.engine.stop();
   }

   /**
    * 刷新屏幕：载入地图、处理剧情进度并重置界面状态
    */
   public void refreshScreen() {
      canvas.updateLoading();
      // Undoes the lock and hide done by leaveGame.
      Camera.setLocked( false );
      Hud.setHidden( false );
      // On refreshes after the first, scripts from the previous stage are stopped and the engine
      // is reset before new ones start.
      if ( gameReady ) {
         canvas.script.engine.stop();
         canvas.script.engine.reset();
      }
      inputLocked = false;
      gameReady = true;
      // A continue request is consumed once. loadGame overwrites the fields from the save,
      // including nextState, which it sets to the saved state.
      if ( MainScreen.continueGame ) {
         MainScreen.continueGame = false;
         loadGame();
      }
      // No exit is ignored unless the spawn code below records the one the hero starts on.
      lastTrigger = -1;
      timer = 0;
      // Each refresh advances the opening story one step. Trace: the first refresh opens the
      // starting choice and sets step 1. Its confirm asks for home (nextState 7), but this branch
      // forces the field at stage 0 and runs "s1". The next two refreshes run "s2" and "s3".
      if ( storyStep == 1 ) {
         nextState = 0;
         currentStage = 0;
         storyStep = 2;
         canvas.script.run( "s1" );
      } else if ( storyStep == 2 ) {
         storyStep = 3;
         canvas.script.run( "s2" );
      } else if ( storyStep == 3 ) {
         storyStep = 4;
         canvas.script.run( "s3" );
      }
      // Field: loads the stage's map, then rebuilds each layer's states using the same type
      // numbers as getLayer.
      if ( nextState == 0 ) {
         state = 0;
         canvas.map.load( currentStage, 0, true );
         TableLoader.refreshStates( canvas.pickups, 0 );
         TableLoader.refreshStates( canvas.allies, 1 );
         TableLoader.refreshStates( canvas.enemies, 2 );
         TableLoader.refreshStates( canvas.effects, 4 );
         // Camera follows layer 3 (heroes), entry heroSlot.
         Renderer.follow( 3, Hero.heroSlot );
         // The first active quest, together with the stage, chooses a script. Some branches also
         // move storyStep forward. Ids 22 and above match on any stage.
         if ( FileStore.count() > 0 ) {
            if ( FileStore.getId( 0 ) == 3
                  && currentStage == 2 ) {
               canvas.script.run( "s7" );
            } else if ( FileStore.getId( 0 ) == 4
                  && currentStage == 3 ) {
               storyStep = 6;
               canvas.script.run( "s8" );
            } else if ( FileStore.getId( 0 ) == 5
                  && currentStage == 4 ) {
               storyStep = 7;
               canvas.script.run( "s9" );
            } else if ( FileStore.getId( 0 ) == 7
                  && currentStage == 8 ) {
               storyStep = 8;
               canvas.script.run( "s10" );
            } else if ( FileStore.getId( 0 ) == 9
                  && currentStage == 12 ) {
               storyStep = 9;
               canvas.script.run( "s11" );
            } else if ( FileStore.getId( 0 ) == 10
                  && currentStage == 13 ) {
               storyStep = 10;
               canvas.script.run( "s12" );
            } else if ( FileStore.getId( 0 ) == 11
                  && currentStage == 14 ) {
               storyStep = 11;
               canvas.script.run( "s13" );
            } else if ( FileStore.getId( 0 ) == 12
                  && currentStage == 15 ) {
               storyStep = 12;
               canvas.script.run( "s14" );
            } else if ( FileStore.getId( 0 ) == 15
                  && currentStage == 16 ) {
               storyStep = 13;
               canvas.script.run( "s15" );
            } else if ( FileStore.getId( 0 ) == 22 ) {
               canvas.script.run( "s16" );
            } else if ( FileStore.getId( 0 ) == 26 ) {
               canvas.script.run( "s17" );
            } else if ( FileStore.getId( 0 ) == 26 ) {
               canvas.script.run( "s17" );
            } else if ( FileStore.getId( 0 ) == 29 ) {
               canvas.script.run( "s18" );
            } else if ( FileStore.getId( 0 ) == 30 ) {
               canvas.script.run( "s19" );
            } else if ( FileStore.getId( 0 ) == 31 ) {
               canvas.script.run( "s20" );
            }
         }

         // Stages listed here have a fixed spawn point in pixels and direction. Any other stage
         // spawns next to the entry area whose id is stageSub.
         if ( currentStage == 1 ) {
            placeHero( 496, 592, 0 );
         } else if ( currentStage == 2 ) {
            placeHero( 688, 720, 0 );
         } else if ( currentStage == 3 ) {
            placeHero( 336, 848, 0 );
         } else if ( currentStage == 4 ) {
            placeHero( 416, 704, 0 );
         } else if ( currentStage == 8 ) {
            placeHero( 512, 864, 0 );
         } else if ( currentStage == 12 ) {
            placeHero( 256, 400, 0 );
         } else if ( currentStage == 13 ) {
            placeHero( 368, 288, 0 );
         } else if ( currentStage == 14 ) {
            placeHero( 384, 432, 0 );
         } else if ( currentStage == 15 ) {
            placeHero( 270, 970, 0 );
         } else if ( currentStage == 16 ) {
            placeHero( 112, 704, 0 );
         } else if ( currentStage == 22 ) {
            placeHero( 256, 528, 0 );
         } else if ( currentStage == 23 ) {
            placeHero( 368, 880, 0 );
         } else if ( currentStage == 24 ) {
            placeHero( 416, 32, 1 );
         } else if ( currentStage == 25 ) {
            placeHero( 208, 32, 1 );
         } else if ( currentStage == 26 ) {
            placeHero( 240, 560, 0 );
         } else if ( currentStage == 27 ) {
            placeHero( 592, 688, 0 );
         } else if ( currentStage == 28 ) {
            placeHero( 224, 1184, 0 );
         } else if ( currentStage == 29 ) {
            placeHero( 256, 240, 0 );
         } else if ( currentStage == 30 ) {
            placeHero( 288, 240, 0 );
         } else if ( currentStage == 31 ) {
            placeHero( 256, 240, 0 );
         } else {
            // 按入口区域与方向放置主角
            short[] spot = Camera.findSpawn( (byte) stageSub );
            // Spawn values are in 16-pixel tiles: row, column, height, width, direction. Example:
            // row 10, column 5, height 2, width 4 gives x 80, y 160, h 32, w 64.
            int spotX = spot[1] * 16;
            int spotY = spot[0] * 16;
            int spotH = spot[2] * 16;
            int spotW = spot[3] * 16;
            short dir = spot[4];
            System.out.println( "tx:" + spotX + " ty:" + spotY + " th:" + spotH + " tw:" + spotW );
            // Continuing the example: direction 0 gives (112, 144), centered one tile above.
            // Direction 1 gives (112, 208), below. Direction 2 gives (64, 176), left. Direction 3
            // gives (160, 176), right.
            switch ( dir ) {
            case DIR_ZERO:
               spotX += spotW / 2;
               spotY -= 16;
               break;
            case DIR_ONE:
               spotX += spotW / 2;
               spotY = spotY + spotH + 16;
               break;
            case DIR_TWO:
               spotX -= 16;
               spotY += spotH / 2;
               break;
            case SIDE_THREE:
               spotX = spotX + spotW + 16;
               spotY += spotH / 2;
               break;
            default:
               break;
            }
            placeHero( spotX, spotY, dir );
            // Remembers the entry the hero stands on so checkMapExit does not fire on it
            // immediately.
            lastTrigger = stageSub;
         }

         // A saved position wins over the stage spawn. Both values must be nonzero, and they are
         // cleared so only the first refresh after a load uses them.
         if ( pendingX != 0 && pendingY != 0 ) {
            placeHero( pendingX, pendingY, 0 );
            pendingX = 0;
            pendingY = 0;
         }
      } else if ( nextState == 7 ) {
         state = 7;
      } else if ( nextState == 8 ) {
         state = 8;
         storyStep = 1;
      }
      // Clears every floating number. Zeroed x and y mark a row empty.
      for ( int i = 0; i < 20; i++ ) {
         for ( int j = 0; j < 5; j++ ) {
            floatingTexts[i][j] = 0;
         }
      }
      textIndex = 0;
      initialized = true;
      effectSlot = 0;
      // Starts the fade in, which also blocks keys until it ends.
      canvas.allies.initUnits();
      startFadeIn();
      homeIndex = 0;
      frameCounter = 0;
      popRequested = false;
      subIndex = 0;
      selectingDepth = 0;
      page = 0;
      cursor = 0;
      menuIndex = 0;
      menuLevel = 0;
      subMode = 0;
      selection = 0;
      shakeTimer = 0;
      pendingMode = 0;
      craftRequested = false;
      hoverIndex = -1;
      menuCursor = 0;
      confirmState = 0;
      dialogOpen = false;
      message = null;
      messageShowing = false;
      messageFrames = 0;
      // Puts back any of the three starter items missing from the bag.
      if ( hasSaveData ) {
         if ( inventory.countOf( 5 ) <= 0 ) {
            addItems( 5, 1 );
         }
         if ( inventory.countOf( 6 ) <= 0 ) {
            addItems( 6, 1 );
         }
         if ( inventory.countOf( 7 ) <= 0 ) {
            addItems( 7, 1 );
         }
      }
      // Recomputes all stats from the equipment, so stat values read from a save are replaced by
      // derived ones. It also syncs speed and range to the hero.
      canvas.heroes.clearSkills();
      updateStats();
      canvas.script.setBlackoutFrames( 5 );
   }

   /**
    * 重置各类实体
    */
   public void clearBehaviors() {
      canvas.pickups.clear();
      canvas.allies.clear();
      canvas.enemies.clear();
      canvas.effects.clear();
   }

   public void tick() {
      if ( state == 0 ) {
      }
   }

   /**
    * 绘制载入界面：显示提示文字与进度条，进度完成后重置提示
    */
   public void paintLoading( Graphics graphics, int progress, int total ) {
      // The tip is chosen and laid out only on the first progress step; later frames just repaint
      // it.
      if ( progress == 1 ) {
         // The tip index comes from GameUtil.moveTowards(44, 58), the same helper that gives the
         // shake offsets.
         canvas.textBox.clear();
         canvas.textBox.setText( GameUtil.tipMessages[GameUtil.moveTowards( 44, 58 )], Game.width - 10, Game.height - 10 - canvas.textBox.getLineHeight() - 60, false, 0, 0xFFFFFF );
      }
      graphics.setColor( 0xFFFFFF );
      graphics.drawString( "\u6e38\u620f\u63d0\u793a", GameUtil.centerX, PANEL_MARGIN, 17 );
      canvas.textBox.paint( graphics, PANEL_MARGIN, PANEL_MARGIN + canvas.textBox.getLineHeight() + PANEL_MARGIN );
      graphics.setColor( 255, 255, 255 );
      // The percentage is progress * 2, so it reads 100% at progress 50, while the bar below
      // scales progress against total.
      graphics.drawString( ( progress * 2 ) + "%", GameUtil.centerX, Game.height - 50, 17 );
      graphics.fillRect( 0, Game.height - 30, GameUtil.scaleLong( progress, total, Game.width ), 4 );
      // Once loading ends, the text box is reset so the next drawMessage lays out its own text.
      if ( progress >= total ) {
         resetMessage();
      }
   }

   public void onSizeChanged( int size ) {
   }

   public void paintOverlay( Graphics graphics ) {
   }

   /**
    * 绘制游戏主场景：按当前状态分发各界面的绘制
    */
   private void paintGame( Graphics graphics ) {
      // Clearing the lock at the start of each frame means a lock set by setInputLocked lasts only
      // until the next paint.
      inputLocked = false;

      if ( state == 0 ) {
         // While shakeTimer runs, the drawing origin jumps by up to 5 pixels each frame. The frame
         // where it reaches zero translates by (0, 0).
         if ( shakeTimer != 0 ) {
            shakeTimer--;
            if ( shakeTimer == 0 ) {
               graphics.translate( 0, 0 );
            } else {
               graphics.translate( GameUtil.moveTowards( -5, 5 ), GameUtil.moveTowards( -5, 5 ) );
            }
         }

         // Updates run before painting. Layers are painted back to front: map, pickups, allies,
         // heroes, foreground, then overlays. A later call draws over an earlier one.
         canvas.allies.update( 0 );
         canvas.map.update( 0, 0, GameUtil.centerX, GameUtil.centerY, 1, 1 );

         Camera.paint( graphics );
         canvas.pickups.paint( graphics, canvas.view, false );
         canvas.allies.paint( graphics, canvas.view, true );
         canvas.heroes.paint( graphics, canvas.view, true );
         canvas.view.paintForeground( graphics );
         canvas.allies.drawSelection( graphics );
         canvas.heroes.render( graphics );
         canvas.enemies.paintAll( graphics );
         canvas.effects.paintAll( graphics );
         paintFloatingTexts( graphics );
         paintHudBar( graphics );
         paintToast( graphics );
         paintMessage( graphics );
         // Counts down the hit-free window set by exitCombat.
         if ( timer != 0 )
            timer--;
         // Script drawing comes after the HUD, toasts and banners, so dialogs stay on top.
         canvas.script.paint( graphics );
         if ( FileStore.count() > 0 && FileStore.getId( 0 ) == 0 && currentStage == 1 ) {
            if ( Camera.getY() < 500 ) {
               Renderer.drawBackdrop( 0, Camera.getY(), 800, 350 );
            } else {
               Renderer.drawBackdrop( 0, Camera.getY(), 800, 350 );
            }
         } else if ( currentStage == 1 ) {
         }
      } else if ( state == 1 ) {
         paintPauseMenu( graphics );
      } else if ( state == 2 ) {
         paintLoadMenu( graphics );
      } else if ( state == 3 ) {
         paintOptionsMenu( graphics );
      } else if ( state == 4 ) {
         paintHelpMenu( graphics );
      } else if ( state == 5 ) {
         paintQuitMenu( graphics );
      } else if ( state == 6 ) {
         paintMenuPage( graphics, 0 );
      } else if ( state == 7 ) {
         paintHome( graphics );
         canvas.script.paint( graphics );
      } else if ( state == 8 ) {
         paintShop( graphics );
      } else if ( state == 9 ) {
         paintStationMenu( graphics );
      } else if ( state == 10 ) {
         paintQuestLog( graphics );
      } else if ( state == 11 ) {
         graphics.setClip( 0, 0, Game.width, Game.height );
         graphics.setColor( 0 );
         graphics.fillRect( 0, 0, Game.width, Game.height );
         graphics.setColor( 0xFFFFFF );
         graphics.drawString( "\u6e38\u620f\u7ed3\u675f", Game.width / 2, Game.height / 2, 17 );
         // Only the left soft key label is drawn; confirm on this screen requests game state 2.
         Game.drawSoftKeys( graphics, (byte) 0, (byte) -1, 0xFFFFFF );
      } else if ( state == 12 ) {
         graphics.setClip( 0, 0, Game.width, Game.height );
         graphics.setColor( 0 );
         graphics.fillRect( 0, 0, Game.width, Game.height );
         graphics.setColor( 0xFFFFFF );
         graphics.drawString( "\u8bd5\u73a9\u7ed3\u675f", Game.width / 2, Game.height / 2, 17 );
         Game.drawSoftKeys( graphics, (byte) 0, (byte) -1, 0xFFFFFF );
      }

      // Fades are drawn after every screen so they cover whichever one is active.
      paintFadeIn( graphics );

      paintFadeOut( graphics );

      updateEffects();

      // Advanced here, after all drawing, so this frame's blink phase was used consistently.
      frameCounter++;
      // Exit checks run every frame but act only in the field while the hero moves.
      checkMapExit();
      // A script-set delay counts down one per frame. At zero, the script's focus X becomes
      // nextState and focus Y becomes the stage, then game state 3 is requested, the same request
      // that map exits make.
      if ( canvas.script.getDelay() != 0 ) {
         canvas.script.setDelay( canvas.script.getDelay() - 1 );
         if ( canvas.script.getDelay() == 0 ) {
            nextState = (byte) canvas.script.getFocusX();
            currentStage = (short) canvas.script.getFocusY();
            Game.changeState( (byte) 3 );
         }
      }
      // Handles a quit confirmed during the previous key press: state 100 leaves every screen
      // branch unmatched while game state 2 is requested.
      if ( popRequested ) {
         popRequested = false;
         state = 100;
         Game.changeState( (byte) 2 );
      }
   }

   /**
    * 按键按下：按当前状态分发按键处理
    */
   public void onKeyPressed( int key ) {
      // All keys are ignored during a fade.
      if ( fadeInActive || fadeOutActive )
         return;

      // A running script gets the key first; if it consumes the key, or stays busy, the screen
      // does nothing.
      if ( canvas.script.handleInput( key ) ) {
         return;
      }

      if ( canvas.script.isBusy() ) {
         return;
      }

      if ( state == 0 ) {
         // Fire while focused on a station-type ally (type 10, subtype 0) opens the station menu.
         if ( hoverIndex != -1 && GameUtil.isFireKey( key ) && canvas.allies.getType( hoverIndex ) == 10 && canvas.allies.getSubType( hoverIndex ) == 0 ) {
            state = 9;
            resetMessage();
            return;
         } else if ( key == 48 ) {
            state = 10;
            resetMessage();
            canvas.heroes.resetAction();
         } else if ( key == GameUtil.leftSoftKey ) {
            state = 1;
            canvas.heroes.resetAction();
         } else if ( key == GameUtil.rightSoftKey ) {
            state = 6;
            canvas.heroes.resetAction();
         } else if ( controlEnabled ) {
            canvas.heroes.keyPressed( key );
         }
      } else if ( state == 1 ) {
         // Five pause rows, wrapping at both ends.
         if ( GameUtil.isUp( key ) ) {
            homeIndex--;
            if ( homeIndex < 0 )
               homeIndex = 4;
         } else if ( GameUtil.isDown( key ) ) {
            homeIndex++;
            if ( homeIndex > 4 )
               homeIndex = 0;
         } else if ( GameUtil.isConfirm( key ) ) {
            if ( homeIndex == 0 ) {
               state = 0;
            } else if ( homeIndex == 1 ) {
               // Opens home directly inside its third cell (menuLevel 1, menuIndex 2).
               // craftRequested makes backing out return here.
               craftRequested = true;
               state = 7;
               System.out.println( "\u53f3\u8f6f\u952e\u8f6c\u5165\u80fd\u6e90\u5385~~~~~mHomeState = 1~~~~~~mHomeType = 2;~" );
               menuLevel = 1;
               menuIndex = 2;
            } else if ( homeIndex == 2 ) {
               state = 3;
            } else if ( homeIndex == 3 ) {
               // Clearing the text box makes paintHelpMenu lay out the help text again on its
               // first frame.
               canvas.textBox.clear();
               state = 4;
            } else if ( homeIndex == 4 ) {
               // Remembers that the quit confirmation came from the pause menu, so cancelling
               // returns here.
               returnState = state;
               state = 5;
            }
         } else if ( GameUtil.isBack( key ) ) {
            state = 0;
         }
      } else if ( state == 2 ) {
         // Confirm does nothing here; only back returns to the pause menu.
         if ( !GameUtil.isConfirm( key ) && GameUtil.isBack( key ) ) {
            state = 1;
         }
      } else if ( state == 3 ) {
         if ( GameUtil.isConfirm( key ) ) {
            // The options screen has a single toggle.
            Game.soundEnabled = !Game.soundEnabled;
         } else if ( GameUtil.isBack( key ) ) {
            state = 1;
         }
      } else if ( state == 4 ) {
         if ( GameUtil.isRight( key ) ) {
            canvas.textBox.nextPage();
         } else if ( GameUtil.isLeft( key ) ) {
            canvas.textBox.previousPage();
         } else if ( GameUtil.isBack( key ) ) {
            state = 1;
         }
      } else if ( state == 5 ) {
         if ( GameUtil.isConfirm( key ) ) {
            // The quit itself happens at the end of the next paintGame.
            popRequested = true;
         } else if ( GameUtil.isBack( key ) ) {
            state = returnState;
         }
      } else if ( state == 6 ) {
         handleMenuPageKey( key, 0 );
      } else if ( state == 7 ) {
         handleHomeKey( key );
      } else if ( state == 8 ) {
         // Left and right clamp rather than wrap, matching the arrows paintShop hides at each end.
         if ( GameUtil.isLeft( key ) ) {
            shopIndex--;
            if ( shopIndex < 0 )
               shopIndex = 0;
            resetMessage();
         } else if ( GameUtil.isRight( key ) ) {
            shopIndex++;
            if ( shopIndex > 2 )
               shopIndex = 2;
            resetMessage();
         } else if ( GameUtil.isConfirm( key ) ) {
            canvas.textBox.clear();
            // Choice 0 gives item 5 and job 2, choice 1 gives item 6 and job 1, choice 2 gives
            // item 7 and job 0. The weapon goes into its type's slot through equip.
            if ( shopIndex == 0 ) {
               addItems( 5, 1 );
               equip( 5, 0 );
               job = 2;
            } else if ( shopIndex == 1 ) {
               addItems( 6, 1 );
               equip( 6, 0 );
               job = 1;
            } else if ( shopIndex == 2 ) {
               addItems( 7, 1 );
               equip( 7, 0 );
               job = 0;
            }
            canvas.textBox.clear();
            // Asks for home next, but with storyStep at 1 the next refreshScreen overrides this
            // and opens the field.
            nextState = 7;
            Game.changeState( (byte) 3 );
         }
      } else if ( state == 9 ) {
         // confirmState 0 is the normal four-row menu; 1 and 2 show a ticket offer for the service
         // the player could not afford.
         if ( confirmState == 0 ) {
            if ( GameUtil.isUp( key ) ) {
               menuCursor--;
               if ( menuCursor < 0 )
                  menuCursor = 3;
               resetMessage();
            } else if ( GameUtil.isDown( key ) ) {
               menuCursor++;
               if ( menuCursor > 3 )
                  menuCursor = 0;
               resetMessage();
            } else if ( GameUtil.isConfirm( key ) ) {
               if ( menuCursor == 0 ) {
                  // Saving is refused on stages 1, 15, 18, 19 and 20 with toast 101. Otherwise it
                  // is refused only while input is locked (toast 100).
                  if ( currentStage == 1 || currentStage == 18 || currentStage == 19 || currentStage == 20 || currentStage == 15 ) {
                     showToast( 101 );
                     return;
                  }
                  if ( !inputLocked ) {
                     // State is set to 0 before saving, so the save records the field and a later
                     // load reopens it.
                     menuCursor = 0;
                     state = 0;
                     saveGame();
                     showToast( 102 );
                  } else {
                     showToast( 100 );
                  }
               } else if ( menuCursor == 1 ) {
                  // Service 1 is free once priceBoughtA is set and costs 1000 gold otherwise. Its
                  // effect is updateStats, which sets hp back to goldValue. Without enough gold it
                  // offers redeem item 4.
                  if ( priceBoughtA ) {
                     updateStats();
                     showToast( 105 );
                  } else if ( gold >= 1000 ) {
                     updateStats();
                     gold -= 1000;
                     showToast( 105 );
                  } else {
                     confirmState = 1;
                     resetMessage();
                  }
               } else if ( menuCursor == 2 ) {
                  // Service 2 has the same stage restriction as saving. It opens home for free
                  // with priceBoughtB, otherwise for 3000 gold, and otherwise offers redeem item
                  // 3.
                  if ( currentStage == 1 || currentStage == 18 || currentStage == 19 || currentStage == 20 || currentStage == 15 ) {
                     showToast( 101 );
                     return;
                  }
                  if ( !inputLocked ) {
                     if ( priceBoughtB ) {
                        menuCursor = 0;
                        state = 7;
                        resetMessage();
                     } else if ( gold >= 3000 ) {
                        menuCursor = 0;
                        gold -= 3000;
                        state = 7;
                        resetMessage();
                     } else {
                        confirmState = 2;
                        resetMessage();
                     }
                  } else {
                     showToast( 101 );
                  }
               } else if ( menuCursor == 3 ) {
                  menuCursor = 0;
                  state = 0;
                  resetMessage();
               }
            }
         } else if ( confirmState == 1 ) {
            // On a failed redeem, the offer stays open so the player can back out. The message box
            // is re-laid either way.
            if ( GameUtil.isConfirm( key ) ) {
               if ( redeem( 4 ) ) {
                  showToast( 104 );
                  confirmState = 0;
               }
               resetMessage();
            } else if ( GameUtil.isBack( key ) ) {
               confirmState = 0;
               resetMessage();
            }
         } else if ( confirmState == 2 ) {
            if ( GameUtil.isConfirm( key ) ) {
               if ( redeem( 3 ) ) {
                  showToast( 104 );
                  confirmState = 0;
               }
               resetMessage();
            } else if ( GameUtil.isBack( key ) ) {
               confirmState = 0;
               resetMessage();
            }
         }
      } else if ( state == 10 ) {
         if ( GameUtil.isBack( key ) ) {
            state = 0;
            resetMessage();
         }
      } else if ( state == 11 ) {
         // Both end panels leave through game state 2 on confirm.
         if ( GameUtil.isConfirm( key ) ) {
            Game.changeState( (byte) 2 );
         }
      } else if ( state == 12 ) {
         if ( GameUtil.isConfirm( key ) ) {
            Game.changeState( (byte) 2 );
         }
      }
   }

   public void onKeyReleased( int key ) {
      // The script sees every release before anything else, even while busy or fading.
      canvas.script.forwardMapKey( key );
      if ( canvas.script.isBusy() || fadeInActive || fadeOutActive ) {
         return;
      }
      if ( state == 0 ) {
         // -6 and -7 are the soft key codes compared against GameUtil.leftSoftKey; they are kept
         // from the hero, which never received them as presses.
         if ( key != -6 && key != -7 ) {
            canvas.heroes.keyReleased( key );
         }
      }
   }

   public void onPointerPressed( int x ) {
   }

   public void onPointerReleased( int x ) {
   }

   public void onPointerMoved( int x, int y ) {
   }

   /**
    * Ignores its arguments and releases every key the hero could be holding: digits 0 to 9, '*',
    * '#', and 1, 6, 2, 5, which are the MIDP Canvas UP, DOWN, LEFT and RIGHT game-action values.
    */
   public void onCommand( int key, int x ) {
      onKeyReleased( 48 );
      onKeyReleased( 49 );
      onKeyReleased( 50 );
      onKeyReleased( 51 );
      onKeyReleased( 52 );
      onKeyReleased( 53 );
      onKeyReleased( 54 );
      onKeyReleased( 55 );
      onKeyReleased( 56 );
      onKeyReleased( 57 );
      onKeyReleased( 42 );
      onKeyReleased( 35 );
      onKeyReleased( 1 );
      onKeyReleased( 6 );
      onKeyReleased( 2 );
      onKeyReleased( 5 );
   }

   public void onTouchDown( int x, int y ) {
   }

   public void onTouchUp( int x, int y ) {
   }

   public void onSoundEvent( byte type, int state ) {
      // Event type 1 stops any map scroll by zeroing its shift and velocity; other types are
      // ignored.
      if ( type == 1 ) {
         canvas.map.shiftX = 0;
         canvas.map.shiftY = 0;
         canvas.map.velX = 0;
         canvas.map.velY = 0;
      }
   }

   public void paint( Graphics g ) {
      // beginPaint runs before any drawing; paintCount only counts calls.
      canvas.beginPaint( g );
      paintGame( g );
      paintCount++;
   }

   public GameScreen( Game canvas ) {
      this.canvas = canvas;
   }

   public void release() {
      canvas = null;
   }

   public int getTimer() {
      return timer;
   }

   /**
    * Layer numbering shared with enterGame's pools and refreshScreen's state refresh: 0 pickups, 1
    * allies, 2 enemies, 3 heroes, 4 effects. Any other type returns null.
    */
   public AbstractBehavior getLayer( int type ) {
      if ( type == 0 )
         return canvas.pickups;
      if ( type == 1 )
         return canvas.allies;
      if ( type == 2 )
         return canvas.enemies;
      if ( type == 4 )
         return canvas.effects;
      if ( type == 3 )
         return canvas.heroes;
      return null;
   }

   public short addEffect( int x, int y, int spriteId, int frameCount, int animCount, boolean flipX, int bank, int colorIndex, int renderMode, int duration ) {
      // Returns the slot before advancing. Example: effectSlot 199 returns 199 and wraps to 0, so
      // the 201st effect reuses slot 0 while older ones may still run.
      short slot = (short) effectSlot;
      canvas.effects.spawn( effectSlot, x, y, (short) spriteId, (byte) frameCount, (byte) animCount, flipX, "n", (byte) bank, (byte) colorIndex, (byte) renderMode,
            (short) duration );
      // The step count is set equal to the animation count given.
      canvas.effects.setStepCount( effectSlot, (short) animCount );
      effectSlot++;
      if ( effectSlot >= 200 )
         effectSlot = 0;
      return slot;
   }

   /**
    * 绘制提示文本：需要时重新排版文本后绘制
    */
   public void drawMessage( Graphics g, String text, int x, int y, int width, int height ) {
      // While a script dialog is talking, nothing is drawn and the pending layout waits.
      if ( canvas.script.isTalking() ) {
         return;
      }
      // The text is laid out only on the first call after resetMessage. Callers that switch
      // strings must call resetMessage, or the old text keeps showing.
      if ( toastShowing ) {
         toastShowing = false;
         canvas.textBox.clear();
         canvas.textBox.setText( text, width, height, false, height, 0xFFFFFF );
      }
      g.setColor( 0xFFFFFF );
      // paintScrolled draws the laid-out text, then the clip is widened back to the whole screen
      // for later drawing.
      canvas.textBox.paintScrolled( g, x, y, -1, 0, true );
      g.setClip( 0, 0, Game.width, Game.height );
      toastTimer++;
      if ( toastTimer > HINT_MAX ) {
         toastTimer = 0;
      }
   }

   /**
    * 重置提示文本：下一次绘制时重新排版
    */
   public void resetMessage() {
      // Zeroes the counter and makes the next drawMessage lay out its text again.
      toastTimer = 0;
      toastShowing = true;
      canvas.textBox.clear();
   }

   /**
    * 主角移动时检查是否走到地图出口
    */
   public void checkMapExit() {
      if ( state == 0 ) {
         // Exits are checked only while the hero has velocity, so standing on an exit after a
         // dialog does not trigger it.
         if ( !dialogOpen && ( canvas.heroes.getVelocityX( Hero.heroSlot ) != 0 || canvas.heroes.getVelocityY( Hero.heroSlot ) != 0 ) ) {
            // findExit returns the target stage at [0] (-1 for none), the target entry at [1], and
            // the exit's own id at [2].
            short[] result = Camera.findExit( canvas.heroes.getX( Hero.heroSlot ),
                  canvas.heroes.getY( Hero.heroSlot ) );
            // The exit the hero spawned on is skipped. Example: spawning at entry 3 sets
            // lastTrigger to 3, and walking over exit 3 does nothing until another exit fires.
            if ( result[0] != -1 && lastTrigger != result[2] ) {
               currentStage = result[0];
               stageSub = result[1];
               Game.changeState( (byte) 3 );
            }
         }
      }
   }

   /**
    * 以指定坐标为中心设置镜头，并限制在地图范围内
    */
   public void centerCamera( int x, int y ) {
      // Turns a centre point into the top-left corner, then keeps it at least 1 and at most map
      // size minus screen size minus 1. Example: map 800 wide, screen 240, centre offset 120. x
      // 100 gives -20, raised to 1; x 750 gives 630, lowered to 559.
      int zx = x - GameUtil.centerX;
      int zy = y - GameUtil.centerY;
      if ( zx <= 0 ) {
         zx = 1;
      }
      if ( zy <= 0 ) {
         zy = 1;
      }
      if ( zx + Game.width >= Camera.getMapWidth() ) {
         zx = Camera.getMapWidth() - Game.width - 1;
      }
      if ( zy + Game.height >= Camera.getMapHeight() ) {
         zy = Camera.getMapHeight() - Game.height - 1;
      }
      Camera.setPosition( zx, zy );
   }

   /**
    * A fade in starts fully covered (progress 32) and shrinks each frame.
    */
   public void startFadeIn() {
      fadeStripWidth = 16;
      fadeProgress = 32;
      fadeInActive = true;
   }

   /**
    * A fade out starts uncovered (progress 0) and grows each frame.
    */
   public void startFadeOut() {
      fadeStripWidth = 16;
      fadeProgress = 0;
      fadeOutActive = true;
   }

   /**
    * 绘制淡入效果：黑色条带逐帧收缩
    */
   public void paintFadeIn( Graphics g ) {
      // A right-to-left wipe of 16-pixel strips over 32 frames. In this method the coverage
      // shrinks as fadeProgress counts down from 32, starting in fadeInActive. The method below
      // grows it from 0 and, when done, blacks the screen out for 5 frames.
      if ( fadeInActive ) {
         g.setColor( 0, 0, 0 );
         for ( byte i = 0; i < Game.width / fadeStripWidth; i++ ) {
            // A strip i is drawn only while fadeProgress - 8 is greater than i, and it is
            // fadeProgress - i pixels wide. At progress 20, strips 0 to 11 show, counting from the
            // right edge. Below progress 9 nothing is drawn, yet keys stay blocked until progress
            // reaches 0.
            if ( fadeProgress - ( fadeStripWidth >> 1 ) > i ) {
               g.fillRect( Game.width - i * fadeStripWidth - fadeStripWidth, 0, ( fadeProgress - i ), Game.height );
            }
         }
         fadeProgress--;
         if ( fadeProgress <= 0 ) {
            fadeInActive = false;
         }
      }
   }

   /**
    * 绘制淡出效果：黑色条带逐帧展开，完成后通知脚本
    */
   public void paintFadeOut( Graphics g ) {
      if ( fadeOutActive ) {
         g.setColor( 0, 0, 0 );
         for ( byte i = 0; i < Game.width / fadeStripWidth; i++ ) {
            // Same strip rule as the fade in, run in reverse: coverage grows as fadeProgress
            // rises.
            if ( fadeProgress - ( fadeStripWidth >> 1 ) > i ) {
               g.fillRect( Game.width - i * fadeStripWidth - fadeStripWidth, 0, ( fadeProgress - i ), Game.height );
            }
         }
         fadeProgress++;
         // Ends at 32 (fadeStripWidth * 2) and asks the script for 5 black frames.
         if ( fadeProgress >= fadeStripWidth << 1 ) {
            fadeOutActive = false;
            canvas.script.setBlackoutFrames( 5 );
         }
      }
   }

   /**
    * 按比例缩放数值
    */
   public int scaleBar( int value, int max, int scale ) {
      // Scales by 1000 first so integer division keeps precision. Example: value 250, max 500,
      // scale 50 gives 250000 / 500 = 500, then 500 * 50 / 1000 = 25. A zero value or max returns
      // 0.
      if ( max != 0 && value != 0 ) {
         return value * 1000 / max * scale / 1000;
      }
      return 0;
   }

   /**
    * 绘制HUD：血条、能量条、快捷栏冷却与软键图标
    */
   public void paintHudBar( Graphics graphics ) {
      // The HUD frame is 168 pixels wide and centered. Both bars are 50 pixels at full.
      int baseX = ( GameUtil.screenWidth - 168 ) / 2;
      spriteSheet.draw( graphics, 0, null, baseX, 0 );
      graphics.setColor( 0, 255, 0 );
      graphics.fillRect( baseX + 58, 4, scaleBar( goldValue, hp, 50 ), 3 );
      graphics.setColor( 255, 255, 0 );
      graphics.fillRect( baseX + 58, 12, scaleBar( maxHp, maxMp, 50 ), 3 );
      // Camera coordinates are added, as in every Hud.drawFrame call here.
      Hud.drawFrame( graphics, Camera.getX() + baseX + 20, Camera.getY() + 25, (short) 0, 106, false );
      Hud.drawFrame( graphics, Camera.getX() + baseX + 24, Camera.getY() + 25, (short) 0, 106, false );
      Hud.drawFrame( graphics, Camera.getX() + baseX + 28, Camera.getY() + 25, (short) 0, 106, false );
      // Draws the level as four digits with forceShow set, so it is zero-padded.
      drawNumber( graphics, 28, 6, level, baseX + 32, 20, 4, true, 0 );

      int skillX = GameUtil.screenWidth / 2;
      int skillY = GameUtil.screenHeight - 22;
      spriteSheet.draw( graphics, 3, null, skillX - 11, skillY );
      spriteSheet.draw( graphics, 2, null, skillX - 35, skillY );
      spriteSheet.draw( graphics, 1, null, skillX - 59, skillY );
      spriteSheet.draw( graphics, 4, null, skillX + 13, skillY );
      spriteSheet.draw( graphics, 5, null, skillX + 37, skillY );

      if ( canvas.heroes.getSkillCooldown( (byte) 1 ) > 0 ) {
         graphics.setColor( 0, 0, 0 );
         // Dark cooldown overlays grow with the remaining cooldown. The full values are 1440, 960,
         // 480 and 20 for skills 1 to 4. Example: 720 left of 1440 gives 720 * 1000 / 1440 * 17 /
         // 1000 = 8 pixels.
         graphics.fillRect( skillX - 31, skillY + 4, 16, scaleBar( canvas.heroes.getSkillCooldown( (byte) 1 ), 1440, 17 ) );
      }
      if ( canvas.heroes.getSkillCooldown( (byte) 2 ) > 0 ) {
         graphics.setColor( 0, 0, 0 );
         graphics.fillRect( skillX - 7, skillY + 4, 16, scaleBar( canvas.heroes.getSkillCooldown( (byte) 2 ), 960, 17 ) );
      }
      if ( canvas.heroes.getSkillCooldown( (byte) 3 ) > 0 ) {
         graphics.setColor( 0, 0, 0 );
         graphics.fillRect( skillX + 17, skillY + 4, 16, scaleBar( canvas.heroes.getSkillCooldown( (byte) 3 ), 480, 17 ) );
      }
      if ( canvas.heroes.getSkillCooldown( (byte) 4 ) > 0 ) {
         graphics.setColor( 0, 0, 0 );
         graphics.fillRect( skillX + 41, skillY + 4, 16, scaleBar( canvas.heroes.getSkillCooldown( (byte) 4 ), 20, 17 ) );
      }

      spriteSheet.draw( graphics, 55, null, 0, Game.height - 50 );

      spriteSheet.draw( graphics, 56, null, Game.width - 52, Game.height - 50 );

      // In the field, the two soft key labels swap sides when the left soft key code is not -6.
      if ( state == 0 ) {
         if ( GameUtil.leftSoftKey == -6 ) {
            graphics.drawImage( images[44], 0, GameUtil.screenHeight - 15, 0 );
            graphics.drawImage( images[43], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
         } else {
            graphics.drawImage( images[43], 0, GameUtil.screenHeight - 15, 0 );
            graphics.drawImage( images[44], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
         }
      }
   }

   /**
    * 绘制平铺背景
    */
   public void paintBackground( Graphics g ) {
      // One extra tile per axis covers the partial tile when the screen size is not a multiple of
      // 32.
      for ( byte i = 0; i < Game.width / 32 + 1; i++ ) {
         for ( byte j = 0; j < Game.height / 32 + 1; j++ ) {
            g.drawImage( images[47], i * 32, j * 32, 0 );
         }
      }
   }

   public void paintPauseMenu( Graphics graphics ) {
      paintBackground( graphics );
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      spriteSheet.draw( graphics, 16, null, baseX, baseY );
      spriteSheet.draw( graphics, 9, null, ( Game.width - 52 ) / 2, baseY + 25 );
      spriteSheet.draw( graphics, 53, null, ( Game.width - 40 ) / 2, baseY + 55 );
      spriteSheet.draw( graphics, 12, null, ( Game.width - 52 ) / 2, baseY + 85 );
      spriteSheet.draw( graphics, 13, null, ( Game.width - 52 ) / 2, baseY + 115 );
      spriteSheet.draw( graphics, 18, null, ( Game.width - 65 ) / 2, baseY + 145 );
      // Side arrows jitter one pixel per frame toward each other, and each row is 30 pixels,
      // matching the five entries above.
      graphics.drawImage( images[41], baseX + 17 + frameCounter % 2, baseY + 25 + homeIndex * 30, 0 );
      graphics.drawImage( images[40], baseX + 144 - frameCounter % 2, baseY + 25 + homeIndex * 30, 0 );
      graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
      graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
   }

   public void paintLoadMenu( Graphics graphics ) {
      paintBackground( graphics );
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      spriteSheet.draw( graphics, 16, null, baseX, baseY );
      spriteSheet.draw( graphics, 17, null, ( Game.width - 52 ) / 2, baseY + 6 );
      graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
      graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
   }

   public void paintOptionsMenu( Graphics graphics ) {
      paintBackground( graphics );
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      spriteSheet.draw( graphics, 29, null, baseX, baseY );
      spriteSheet.draw( graphics, 12, null, ( Game.width - 52 ) / 2, baseY + 6 );

      graphics.drawImage( images[116], baseX + 64, baseY + 80, 0 );
      graphics.drawImage( images[117], baseX + 64 + 15, baseY + 80, 0 );
      if ( !Game.soundEnabled ) {
         graphics.drawImage( images[119], baseX + 64 + 35, baseY + 80, 0 );
      } else {
         graphics.drawImage( images[118], baseX + 64 + 35, baseY + 80, 0 );
      }
      graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
      graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
   }

   public void paintHelpMenu( Graphics graphics ) {
      paintBackground( graphics );
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      spriteSheet.draw( graphics, 43, null, baseX, baseY );
      spriteSheet.draw( graphics, 13, null, ( Game.width - 52 ) / 2, baseY + 6 );

      if ( canvas.textBox.isEmpty() ) {
         canvas.textBox.setText( GameUtil.tipMessages[43], 136, 160, false, 0, 0xFFFFFF );
      }
      // The help text is laid out once when the box is empty; right and left then page it, with
      // "<<" and ">>" shown while there are pages in that direction.
      canvas.textBox.paint( graphics, ( Game.width - 176 ) / 2 + 20, ( Game.height - 200 ) / 2 + 20 );

      if ( canvas.textBox.hasPrev() ) {
         graphics.drawString( "<<", 10, GameUtil.centerY, 17 );
      }
      if ( canvas.textBox.hasMore() ) {
         graphics.drawString( ">>", Game.width - 10, GameUtil.centerY, 17 );
      }

      graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
   }

   public void paintQuitMenu( Graphics graphics ) {
      paintBackground( graphics );
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      spriteSheet.draw( graphics, 43, null, baseX, baseY );
      spriteSheet.draw( graphics, 18, null, ( Game.width - 65 ) / 2, Game.height / 2 - 10 );
      graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
      graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
   }

   /**
    * 绘制多标签菜单：属性页、装备页、说明页
    */
   public void paintMenuPage( Graphics g, int mode ) {
      paintBackground( g );
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      spriteSheet.draw( g, 19, null, baseX, baseY );
      // Tab images start at 209, one per tab, spaced 46 pixels. The arrows around the tab are
      // shown only while tabs are being switched.
      g.drawImage( images[209 + subIndex], baseX + 24 + subIndex * 46, baseY + 10, 0 );
      if ( selectingDepth == 0 ) {
         g.drawImage( images[40], baseX + 24 + subIndex * 46 - frameCounter % 2 - 15, baseY + 10, 0 );
         g.drawImage( images[41], baseX + 24 + subIndex * 46 + frameCounter % 2 + 27, baseY + 10, 0 );
      }
      if ( subIndex == 0 ) {
         spriteSheet.draw( g, 20, null, baseX, baseY + 32 );
         // Cycles the hero's animation frames 0, 1, 2, 1 with period 4, offset by three frames per
         // action base.
         if ( frameCounter % 4 == 0 ) {
            Hud.drawFrame( g, Camera.getX() + baseX + 48, Camera.getY() + baseY + 100, (short) 0, 0 + canvas.heroes.getActionBase() * 3, false );
         } else if ( frameCounter % 4 == 1 ) {
            Hud.drawFrame( g, Camera.getX() + baseX + 48, Camera.getY() + baseY + 100, (short) 0, 1 + canvas.heroes.getActionBase() * 3, false );
         } else if ( frameCounter % 4 == 2 ) {
            Hud.drawFrame( g, Camera.getX() + baseX + 48, Camera.getY() + baseY + 100, (short) 0, 2 + canvas.heroes.getActionBase() * 3, false );
         } else if ( frameCounter % 4 == 3 ) {
            Hud.drawFrame( g, Camera.getX() + baseX + 48, Camera.getY() + baseY + 100, (short) 0, 1 + canvas.heroes.getActionBase() * 3, false );
         }

         drawFraction( g, 58, 48, 6, goldValue, hp, baseX + 160, baseY + 60 );
         drawFraction( g, 58, 48, 6, maxHp, maxMp, baseX + 160, baseY + 92 );
         // The attack shown is attackStat plus 10 percent, with integer division. Example: 45
         // gives 45 + 4 = 49.
         drawFraction( g, 58, 48, 6, 15, attackStat + attackStat * 10 / 100, baseX + 110, baseY + 114 );
         drawNumber( g, 48, 6, defenseStat, baseX + 86, baseY + 128, 3, false, 0 );
         g.drawImage( images[59], baseX + 104, baseY + 128, 0 );

         drawFraction( g, 58, 48, 6, speed, luck, baseX + 110, baseY + 142 );
         // Rank images follow from 157, one each for ranks 0 to 2.
         g.drawImage( images[157 + rank], baseX + 83, baseY + 153, 0 );
         g.drawImage( images[160], baseX + 97, baseY + 153, 0 );

         drawNumber( g, 48, 6, gold, baseX + 56, baseY + 170, 9, false, 0 );

         drawNumber( g, 48, 6, gems, baseX + 106, baseY + 116, 9, false, 0 );
         drawNumber( g, 48, 6, ores, baseX + 106, baseY + 143, 9, false, 0 );
         drawNumber( g, 48, 6, parts, baseX + 106, baseY + 170, 9, false, 0 );
         g.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
      } else if ( subIndex == 1 ) {
         g.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
         g.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
         // Each equipment page shows two slots, except page 4, which shows one. Each shows the
         // item name, level (attribute 1 plus one), and experience out of the threshold in
         // ItemData value 9 plus that attribute.
         if ( page == 0 ) {
            spriteSheet.draw( g, 22, null, baseX, baseY + 32 );

            if ( equipSlotA != -1 ) {
               int slotA = findSlot( equipSlotA );
               g.setColor( 0xFFFFFF );
               g.drawString( ItemData.getText( equipSlotA, 1 ), Game.width / 2, baseY + 63, 17 );
               drawNumber( g, 0, 6, inventory.getAttr( slotA, 1 ) + 1, baseX + 87, baseY + 46, 1, false, 0 );
               drawFraction( g, 58, 48, 6, inventory.getAttr( slotA, 0 ),
                     ItemData.getValue( equipSlotA, 9 + inventory.getAttr( slotA, 1 ) ), baseX + 145, baseY + 47 );
            }

            if ( equipSlotB != -1 ) {
               int slotB = findSlot( equipSlotB );
               g.setColor( 0xFFFFFF );
               g.drawString( ItemData.getText( equipSlotB, 1 ), Game.width / 2, baseY + 118, 17 );
               drawNumber( g, 0, 6, inventory.getAttr( slotB, 1 ) + 1, baseX + 87, baseY + 101, 1, false, 0 );
               drawFraction( g, 58, 48, 6, inventory.getAttr( slotB, 0 ),
                     ItemData.getValue( equipSlotB, 9 + inventory.getAttr( slotB, 1 ) ), baseX + 145, baseY + 102 );
            }
         } else if ( page == 1 ) {
            spriteSheet.draw( g, 58, null, baseX, baseY + 32 );

            if ( equipSlotC != -1 ) {
               int slotC = findSlot( equipSlotC );
               g.setColor( 0xFFFFFF );
               g.drawString( ItemData.getText( equipSlotC, 1 ), Game.width / 2, baseY + 63, 17 );
               drawNumber( g, 0, 6, inventory.getAttr( slotC, 1 ) + 1, baseX + 87, baseY + 46, 1, false, 0 );
               drawFraction( g, 58, 48, 6, inventory.getAttr( slotC, 0 ),
                     ItemData.getValue( equipSlotC, 9 + inventory.getAttr( slotC, 1 ) ), baseX + 145, baseY + 47 );
            }

            if ( equipSlotD != -1 ) {
               int slotD = findSlot( equipSlotD );
               g.setColor( 0xFFFFFF );
               g.drawString( ItemData.getText( equipSlotD, 1 ), Game.width / 2, baseY + 118, 17 );
               drawNumber( g, 0, 6, inventory.getAttr( slotD, 1 ) + 1, baseX + 87, baseY + 101, 1, false, 0 );
               drawFraction( g, 58, 48, 6, inventory.getAttr( slotD, 0 ),
                     ItemData.getValue( equipSlotD, 9 + inventory.getAttr( slotD, 1 ) ), baseX + 145, baseY + 102 );
            }
         } else if ( page == 2 ) {
            spriteSheet.draw( g, 59, null, baseX, baseY + 32 );

            if ( equipSlotE != -1 ) {
               int slotE = findSlot( equipSlotE );
               g.setColor( 0xFFFFFF );
               g.drawString( ItemData.getText( equipSlotE, 1 ), Game.width / 2, baseY + 63, 17 );
               drawNumber( g, 0, 6, inventory.getAttr( slotE, 1 ) + 1, baseX + 87, baseY + 46, 1, false, 0 );
               drawFraction( g, 58, 48, 6, inventory.getAttr( slotE, 0 ),
                     ItemData.getValue( equipSlotE, 9 + inventory.getAttr( slotE, 1 ) ), baseX + 145, baseY + 47 );
            }

            if ( equipSlotF != -1 ) {
               int slotF = findSlot( equipSlotF );
               g.setColor( 0xFFFFFF );
               g.drawString( ItemData.getText( equipSlotF, 1 ), Game.width / 2, baseY + 118, 17 );
               drawNumber( g, 0, 6, inventory.getAttr( slotF, 1 ) + 1, baseX + 87, baseY + 101, 1, false, 0 );
               drawFraction( g, 58, 48, 6, inventory.getAttr( slotF, 0 ),
                     ItemData.getValue( equipSlotF, 9 + inventory.getAttr( slotF, 1 ) ), baseX + 145, baseY + 102 );
            }
         } else if ( page == 3 ) {
            spriteSheet.draw( g, 24, null, baseX, baseY + 32 );

            if ( equipSlotG != -1 ) {
               int slotG = findSlot( equipSlotG );
               g.setColor( 0xFFFFFF );
               g.drawString( ItemData.getText( equipSlotG, 1 ), Game.width / 2, baseY + 63, 17 );
               drawNumber( g, 0, 6, inventory.getAttr( slotG, 1 ) + 1, baseX + 87, baseY + 46, 1, false, 0 );
               drawFraction( g, 58, 48, 6, inventory.getAttr( slotG, 0 ),
                     ItemData.getValue( equipSlotG, 9 + inventory.getAttr( slotG, 1 ) ), baseX + 145, baseY + 47 );
            }

            if ( equipSlotH != -1 ) {
               int slotH = findSlot( equipSlotH );
               g.setColor( 0xFFFFFF );
               g.drawString( ItemData.getText( equipSlotH, 1 ), Game.width / 2, baseY + 118, 17 );
               drawNumber( g, 0, 6, inventory.getAttr( slotH, 1 ) + 1, baseX + 87, baseY + 101, 1, false, 0 );
               drawFraction( g, 58, 48, 6, inventory.getAttr( slotH, 0 ),
                     ItemData.getValue( equipSlotH, 9 + inventory.getAttr( slotH, 1 ) ), baseX + 145, baseY + 102 );
            }
         } else if ( page == 4 ) {
            spriteSheet.draw( g, 60, null, baseX, baseY + 32 );
            if ( equipSlotI != -1 ) {
               int slotI = findSlot( equipSlotI );
               g.setColor( 0xFFFFFF );
               g.drawString( ItemData.getText( equipSlotI, 1 ), Game.width / 2, baseY + 63, 17 );
               drawNumber( g, 0, 6, inventory.getAttr( slotI, 1 ) + 1, baseX + 87, baseY + 46, 1, false, 0 );
               drawFraction( g, 58, 48, 6, inventory.getAttr( slotI, 0 ),
                     ItemData.getValue( equipSlotI, 9 + inventory.getAttr( slotI, 1 ) ), baseX + 145, baseY + 47 );
            }
         }

         if ( selectingDepth == 1 ) {
            // Rows are 55 pixels apart, the same spacing as the two item blocks on each page.
            drawCursor( g, baseX, baseY + 40 + cursor * 55, 176, 50 );

            // The description follows the page and row. Only row 0 exists on page 4, so no text is
            // drawn for row 1 there.
            if ( page == 0 && cursor == 0 ) {
               drawMessage( g, describeItem( equipSlotA, false ), baseX + 9, baseY + 152, 158, 30 );
            } else if ( page == 0 && cursor == 1 ) {
               drawMessage( g, describeItem( equipSlotB, false ), baseX + 9, baseY + 152, 158, 30 );
            } else if ( page == 1 && cursor == 0 ) {
               drawMessage( g, describeItem( equipSlotC, false ), baseX + 9, baseY + 152, 158, 30 );
            } else if ( page == 1 && cursor == 1 ) {
               drawMessage( g, describeItem( equipSlotD, false ), baseX + 9, baseY + 152, 158, 30 );
            } else if ( page == 2 && cursor == 0 ) {
               drawMessage( g, describeItem( equipSlotE, false ), baseX + 9, baseY + 152, 158, 30 );
            } else if ( page == 2 && cursor == 1 ) {
               drawMessage( g, describeItem( equipSlotF, false ), baseX + 9, baseY + 152, 158, 30 );
            } else if ( page == 3 && cursor == 0 ) {
               drawMessage( g, describeItem( equipSlotG, false ), baseX + 9, baseY + 152, 158, 30 );
            } else if ( page == 3 && cursor == 1 ) {
               drawMessage( g, describeItem( equipSlotH, false ), baseX + 9, baseY + 152, 158, 30 );
            } else if ( page == 4 && cursor == 0 ) {
               drawMessage( g, describeItem( equipSlotI, false ), baseX + 9, baseY + 152, 158, 30 );
            }
         }
      } else if ( subIndex == 2 ) {
         spriteSheet.draw( g, 23, null, baseX, baseY + 32 );

         g.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
         g.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );

         spriteSheet.draw( g, 2, null, baseX + 8, baseY + 44 );
         spriteSheet.draw( g, 3, null, baseX + 8, baseY + 68 );
         spriteSheet.draw( g, 4, null, baseX + 8, baseY + 92 );
         spriteSheet.draw( g, 5, null, baseX + 8, baseY + 116 );
         g.setColor( 0xFFFFFF );
         g.drawString( GameUtil.equipmentMessages[9], baseX + 100, baseY + 44, 17 );
         g.drawString( GameUtil.equipmentMessages[10], baseX + 100, baseY + 68, 17 );
         g.drawString( GameUtil.equipmentMessages[11], baseX + 100, baseY + 92, 17 );
         g.drawString( GameUtil.equipmentMessages[12], baseX + 100, baseY + 116, 17 );

         // Skill hints come from equipmentMessages 13 to 16, one per skill row.
         String hint = GameUtil.equipmentMessages[13 + cursor];
         drawMessage( g, hint, baseX + 9, baseY + 150, 158, 40 );

         if ( selectingDepth == 1 ) {
            drawCursor( g, baseX, baseY + 40 + cursor * 24, 176, 30 );
         }
      }
   }

   public void handleMenuPageKey( int key, int type ) {
      // type 0 is the field version (state 6) and type 1 is home's first cell. They differ only in
      // where back leads.
      if ( selectingDepth == 0 ) {
         if ( GameUtil.isLeft( key ) ) {
            subIndex--;
            if ( subIndex < 0 ) {
               subIndex = 2;
            }
         } else if ( GameUtil.isRight( key ) ) {
            subIndex++;
            if ( subIndex > 2 ) {
               subIndex = 0;
            }
         } else if ( GameUtil.isDown( key ) || GameUtil.isConfirm( key ) ) {
            // The first tab has nothing to select, so down or confirm enters only the equipment
            // and skill tabs.
            if ( subIndex != 0 ) {
               selectingDepth = 1;
               resetMessage();
            }
         } else if ( GameUtil.isBack( key ) ) {
            if ( type == 0 ) {
               state = 0;
            } else {
               menuLevel = 0;
            }
            subIndex = 0;
            selectingDepth = 0;
            cursor = 0;
            resetMessage();
         }
      } else if ( selectingDepth == 1 ) {
         if ( subIndex == 1 ) {
            if ( GameUtil.isUp( key ) ) {
               cursor--;
               // Up at the top of page 0 stops. Elsewhere, going above row 0 moves to row 1 of the
               // previous page. Example: page 2, row 0, up gives page 1, row 1.
               if ( page == 0 ) {
                  if ( cursor < 0 ) {
                     cursor = 0;
                  }
               } else {
                  if ( cursor < 0 ) {
                     cursor = 1;
                     page--;
                  }
               }
               resetMessage();
            } else if ( GameUtil.isDown( key ) ) {
               cursor++;
               // Page 4 has one row, so down stops there. Elsewhere, going past row 1 moves to row
               // 0 of the next page.
               if ( page == 4 ) {
                  if ( cursor > 0 ) {
                     cursor = 0;
                  }
               } else {
                  if ( cursor > 1 ) {
                     page++;
                     cursor = 0;
                  }
               }
               resetMessage();
            } else if ( GameUtil.isConfirm( key ) ) {

            } else if ( GameUtil.isBack( key ) ) {
               cursor = 0;
               page = 0;
               selectingDepth = 0;
               resetMessage();
            }
         } else if ( subIndex == 2 ) {
            if ( GameUtil.isUp( key ) ) {
               cursor--;
               if ( cursor < 0 ) {
                  cursor = 3;
               }
               resetMessage();
            } else if ( GameUtil.isDown( key ) ) {
               cursor++;
               if ( cursor > 3 ) {
                  cursor = 0;
               }
               resetMessage();
            } else if ( GameUtil.isConfirm( key ) ) {

            } else if ( GameUtil.isBack( key ) ) {
               cursor = 0;
               selectingDepth = 0;
               resetMessage();
            }
         }
      }
   }

   /**
    * 用数字图片绘制数值，个位在最右
    */
   public void drawNumber( Graphics graphics, int baseImage, int spacing, int value, int x, int y, int digits, boolean forceShow, int gap ) {
      // pd is the place value (1, 10, 100 and so on) and zn the digit found at it. Digit i is
      // drawn at x + (digits - 1 - i) * spacing, so the ones digit lands rightmost.
      int pd = 1;
      int zn = 0;
      for ( int i = 0; i < digits; ++i ) {
         int dx = x + ( digits - 1 - i ) * spacing - i * gap;
         // The digit is computed only while the value reaches this place; otherwise it stays 0.
         if ( value >= pd && value != 0 && pd != 0 ) {
            zn = ( value / pd ) % 10;
         }
         if ( forceShow ) {
            graphics.drawImage( images[baseImage + zn], dx, y, 0 );
         } else if ( pd <= value || ( value == 0 && i == 0 ) ) {
            graphics.drawImage( images[baseImage + zn], dx, y, 0 );
         }
         pd = pd * 10;
         zn = 0;
      }
   }

   /**
    * 绘制"数值/上限"，右端对齐到 right
    */
   public void drawFraction( Graphics graphics, int slashImage, int digitImage, int spacing, int value, int max, int right, int y ) {
      int valueLen = ( "" + value ).length();
      int maxLen = ( "" + max ).length();
      // The whole "value/max" text ends at right. Example: 45/300 with spacing 6 and right 160
      // gives left 160 - 12 - 18 - 6 = 124, the slash at 136, and 300 from 142.
      int left = right - valueLen * spacing - maxLen * spacing - spacing;
      drawNumber( graphics, digitImage, spacing, value, left, y, valueLen, false, 0 );
      int slashX = left + valueLen * spacing;
      graphics.drawImage( images[slashImage], slashX, y, 0 );
      drawNumber( graphics, digitImage, spacing, max, slashX + spacing, y, maxLen, false, 0 );
   }

   public void paintHome( Graphics graphics ) {
      paintBackground( graphics );
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      spriteSheet.draw( graphics, 30, null, baseX, baseY );

      if ( menuLevel == 0 ) {
         spriteSheet.draw( graphics, 25, null, baseX, baseY + 32 );
         spriteSheet.draw( graphics, 31, null, ( Game.width - 56 ) / 2, baseY + 10 );

         // Cells are 51 pixels wide, three to a row, and the rows are 40 pixels apart.
         if ( menuIndex == 0 || menuIndex == 1 || menuIndex == 2 ) {
            drawCursor( graphics, baseX + 13 + menuIndex * 51, baseY + 39, 49, 41 );
         } else if ( menuIndex == 3 || menuIndex == 4 || menuIndex == 5 ) {
            drawCursor( graphics, baseX + 13 + ( menuIndex - 3 ) * 51, baseY + 79, 49, 41 );
         }

         // The prompt is hidden one frame in five, which makes it blink.
         if ( frameCounter % 5 != 0 ) {
            spriteSheet.draw( graphics, 54, null, ( Game.width - 50 ) / 2, baseY + 182 );
         }

         spriteSheet.draw( graphics, 1, null, baseX + 4, baseY + 156 );
         spriteSheet.draw( graphics, 2, null, baseX + 26, baseY + 156 );
         spriteSheet.draw( graphics, 3, null, baseX + 48, baseY + 156 );
         spriteSheet.draw( graphics, 4, null, baseX + 70, baseY + 156 );
         spriteSheet.draw( graphics, 5, null, baseX + 92, baseY + 156 );
         drawNumber( graphics, OPT_ZERO, 6, ticketCount, baseX + 130, baseY + 163, 6, false, OPT_ZERO );
         graphics.setColor( 0xFFFFFF );
         String msg = GameUtil.equipmentMessages[26 + menuIndex];
         drawMessage( graphics, msg, baseX + 9, baseY + 125, 158, 40 );

         paintToast( graphics );
         graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
         graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
      } else if ( menuLevel == 1 ) {
         if ( menuIndex == 0 ) {
            paintMenuPage( graphics, 1 );
         } else if ( menuIndex == 1 ) {
            spriteSheet.draw( graphics, 32, null, ( Game.width - 42 ) / 2, baseY + 10 );
            spriteSheet.draw( graphics, 26, null, baseX, baseY + 32 );

            // 列表顺序：职业项、未使用的解锁项、可用物品、已使用的解锁项、其余物品
            menuCount = 0;
            // Job entry: job 0 gives 23, job 1 gives 24, job 2 gives 25.
            if ( job == 0 ) {
               menuItems[menuCount++] = 23;
            } else if ( job == 1 ) {
               menuItems[menuCount++] = 24;
            } else if ( job == 2 ) {
               menuItems[menuCount++] = 25;
            }

            // Unlock entries are stored as 170 plus the index, so they test as 100 or more. Owned
            // unused ones come first.
            for ( int i = 0; i < 7; i++ ) {
               if ( unlocks[i][0] == 1 && unlocks[i][1] == 0 ) {
                  menuItems[menuCount++] = (short) ( 70 + i + 100 );
               }
            }
            for ( int row = 0; row < inventory.rows; ++row ) {
               for ( int col = 0; col < inventory.columns; ++col ) {
                  int index = inventory.itemAt( col, row );
                  int slot = getSlot( col, row );
                  // Starter items 5 to 7 are left out. Items at full level with the used mark
                  // clear and the ItemData value 16 flag set come before the used unlocks.
                  if ( index >= 0 && index != 7 && index != 6 && index != 5
                        && inventory.getAttr( slot, 1 ) >= ItemData.getValue( index, 8 ) && inventory.getAttr( slot, 4 ) == 0
                        && ItemData.getValue( index, 16 ) == 1 ) {
                     menuItems[menuCount++] = (short) ( 32 + index );
                  }
               }
            }
            for ( int i = 0; i < 7; i++ ) {
               if ( unlocks[i][0] == 1 && unlocks[i][1] == 1 ) {
                  menuItems[menuCount++] = (short) ( 70 + i + 100 );
               }
            }
            for ( int row = 0; row < inventory.rows; ++row ) {
               for ( int col = 0; col < inventory.columns; ++col ) {
                  int index = inventory.itemAt( col, row );
                  int slot = getSlot( col, row );
                  // The complement of the earlier test, so every other bag item appears exactly
                  // once. Combined, the list holds at most 1 + 7 + 28 entries.
                  if ( index >= 0 && index != 7 && index != 6 && index != 5
                        && ( inventory.getAttr( slot, 1 ) < ItemData.getValue( index, 8 ) || inventory.getAttr( slot, 4 ) != 0
                              || ItemData.getValue( index, 16 ) == 0 ) ) {
                     menuItems[menuCount++] = (short) ( 32 + index );
                  }
               }
            }

            int ty = baseY;
            // Rows are 22 pixels, and only those between baseY + 51 and baseY + 161 are drawn,
            // which makes 6 visible rows. Example: 10 entries with selection 7 shows entries 4 to
            // 9; selection 3 shows entries 2 to 7.
            if ( menuCount > 6 ) {
               if ( selection >= menuCount - 5 ) {
                  ty = baseY - ( menuCount - 6 ) * 22;
               } else if ( selection >= 2 ) {
                  ty = baseY - ( selection - 1 ) * 22;
               }
            }

            graphics.setColor( 0xFFFFFF );
            for ( int i = 0; i < menuCount; i++ ) {
               int iy = ty + 51 + i * 22;
               if ( iy < baseY + 51 ) {
                  continue;
               } else if ( iy > baseY + 161 ) {
                  break;
               }

               // Unlock entries index equipmentMessages at entry - 100 (70 to 76); their unlock
               // index is entry - 170.
               if ( menuItems[i] >= 100 ) {
                  graphics.drawString( GameUtil.equipmentMessages[menuItems[i] - 100], Game.width >> 1, iy - 4, 17 );
                  int unlock = menuItems[i] - 100 - 70;
                  if ( unlocks[unlock][0] == 1 && unlocks[unlock][1] == 0 ) {
                     if ( unlocks[unlock][2] == 0 ) {
                        graphics.drawImage( images[165], baseX + 50, iy - 2, 0 );
                        graphics.drawImage( images[166], baseX + 53, iy - 2, 0 );
                     } else if ( unlocks[unlock][2] == 1 ) {
                        if ( FileStore.count() == 0 ) {
                           graphics.drawImage( images[164], baseX + 53, iy - 2, 0 );
                        } else if ( FileStore.count() > 0 && FileStore.getId( 0 ) > 21
                              && FileStore.find( menuItems[i], 0, 0 ) >= 0 ) {
                           graphics.drawImage( images[163], baseX + 50, iy - 2, 0 );
                        }
                     } else if ( unlocks[unlock][2] == 2 ) {
                        graphics.drawImage( images[165], baseX + 50, iy - 2, 0 );
                        graphics.drawImage( images[166], baseX + 53, iy - 2, 0 );
                     }
                  }
               } else {
                  graphics.drawString( GameUtil.equipmentMessages[menuItems[i]], Game.width >> 1, iy - 4, 17 );

                  // The job entry shows an icon only while tutorials are on (caseIndex not 100),
                  // and the icon depends on whether quests exist and the first quest's id.
                  if ( i == 0 ) {
                     if ( caseIndex != 100 ) {
                        if ( FileStore.count() == 0 ) {
                           graphics.drawImage( images[164], baseX + 53, iy - 2, 0 );
                        } else if ( FileStore.count() > 0 && FileStore.getId( 0 ) <= 21 ) {
                           graphics.drawImage( images[163], baseX + 50, iy - 2, 0 );
                        }
                     }
                  } else {
                     int index = menuItems[i] - 32;
                     int slot = findSlot( index );
                     if ( inventory.getAttr( slot, 1 ) >= ItemData.getValue( index, 8 ) && inventory.getAttr( slot, 4 ) == 0
                           && ItemData.getValue( index, 16 ) == 1 ) {
                        if ( ItemData.getValue( index, 17 ) == 0 ) {
                           graphics.drawImage( images[165], baseX + 50, iy - 2, 0 );
                           graphics.drawImage( images[166], baseX + 53, iy - 2, 0 );
                        } else if ( ItemData.getValue( index, 17 ) == 1 ) {
                           if ( FileStore.count() == 0 ) {
                              graphics.drawImage( images[164], baseX + 53, iy - 2, 0 );
                           } else if ( FileStore.count() > 0 && FileStore.getId( 0 ) > 21
                                 && FileStore.find( menuItems[i], 0, 0 ) >= 0 ) {
                              graphics.drawImage( images[163], baseX + 50, iy - 2, 0 );
                           }
                        } else if ( ItemData.getValue( index, 17 ) == 2 ) {
                           graphics.drawImage( images[165], baseX + 50, iy - 2, 0 );
                           graphics.drawImage( images[166], baseX + 53, iy - 2, 0 );
                        }
                     }
                  }
               }

               if ( selection == i ) {
                  drawCursor( graphics, baseX + 42, iy - 6, 88, 24 );
               }
            }

            // Overlay prompt shown while a quest is pending for the chosen entry.
            if ( subMode == OPT_ONE ) {
               int px = ( Game.width - 176 ) / 2, py = ( Game.height - 32 ) / 2;
               spriteSheet.draw( graphics, 30, null, px, py );
               graphics.setColor( 0xFFFFFF );
               graphics.drawString( GameUtil.equipmentMessages[94], Game.width / 2, Game.height / 2 - 12, 17 );
            }

            graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
            graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
         } else if ( menuIndex == 2 ) {
            spriteSheet.draw( graphics, 35, null, ( Game.width - 42 ) / 2, baseY + 10 );

            if ( subMode == OPT_ZERO ) {
               spriteSheet.draw( graphics, 48, null, baseX, baseY + 32 );

               graphics.setColor( 0x165795 );
               graphics.fillRect( baseX + 17, baseY + 32 + 50, 140, 100 );
               graphics.setColor( 0xFFFF00 );
               graphics.drawString( GameUtil.equipmentMessages[77], Game.width >> 1, baseY + 53 + 5, 17 );

               drawCursor( graphics, baseX + 28, baseY + 51 + selection * 32, 120, 32 );
            } else if ( subMode == OPT_ONE ) {
               spriteSheet.draw( graphics, 47, null, baseX, baseY + 32 );

               // Redeem cells 0 to 4 sit on the top row, and cells 5 to 10 sit on a lower row
               // shifted left. All are 26 pixels apart.
               if ( selection > 4 ) {
                  drawCursor( graphics, baseX + 8 + ( selection - 5 ) * 26, baseY + 93, 28, 28 );
               } else {
                  drawCursor( graphics, baseX + 23 + selection * 26, baseY + 65, 28, 28 );
               }

               drawMessage( graphics, GameUtil.equipmentMessages[81 + selection], baseX + 8, baseY + 127, 160, 50 );

               drawNumber( graphics, OPT_ZERO, 6, ticketCount, baseX + 85, baseY + 180, 8, false, OPT_ZERO );
            }

            paintToast( graphics );
            graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
            graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
         } else if ( menuIndex == 3 ) {
            // The panel image depends on whether the bag still has the default 14 slots.
            if ( slotCount == 14 )
               spriteSheet.draw( graphics, 27, null, baseX, baseY + 32 );
            else
               spriteSheet.draw( graphics, 36, null, baseX, baseY + 32 );

            spriteSheet.draw( graphics, 33, null, ( Game.width - 42 ) / 2, baseY + 10 );

            for ( int row = 0; row < inventory.rows; ++row ) {
               for ( int col = 0; col < inventory.columns; ++col ) {
                  // Each bag cell is 23 by 24 pixels. Items that stack (ItemData value 5 not equal
                  // to 1) show a two-digit count, and equipped ones get the mark image 27.
                  int ix = baseX + 5 + col * 23;
                  int iy = baseY + 41 + row * 24;
                  int index = inventory.itemAt( col, row );
                  int slot = getSlot( col, row );

                  if ( index >= 0 ) {
                     graphics.drawImage( images[ItemData.getValue( index, 4 )], ix + 6, iy + 6, 0 );
                     if ( ItemData.getValue( index, 5 ) != 1 ) {
                        drawNumber( graphics, 28, 6, inventory.countAt( col, row ), ix + 11, iy + 16, 2, false, OPT_ZERO );
                     }
                     if ( inventory.getAttr( slot, 2 ) == 1 ) {
                        graphics.drawImage( images[27], ix + 5, iy + 5, 0 );
                     }
                  }

                  // Only the cell under the bag cursor gets the frame and the description.
                  if ( inventory.getCursorX() == col && inventory.getCursorY() == row ) {
                     drawCursor( graphics, ix, iy, 28, 28 );
                     drawMessage( graphics, describeItem( index, true ), baseX + 8, baseY + 147, 160, 40 );
                  }
               }
            }

            if ( subMode == OPT_ONE ) {
               int px = ( Game.width - 64 ) / 2, py = ( Game.height - 80 ) / 2;
               spriteSheet.draw( graphics, 37, null, px, py );
               graphics.drawImage( images[41], px + 3, py + 17 + selection * 15, 0 );
               graphics.drawImage( images[40], px + 45, py + 17 + selection * 15, 0 );
            } else if ( subMode == OPT_TWO ) {
               int px = ( Game.width - 176 ) / 2, py = ( Game.height - 70 ) / 2;
               spriteSheet.draw( graphics, 44, null, px, py );

               if ( equipSlotG != -1 ) {
                  graphics.setColor( 0xFFFFFF );
                  graphics.drawString( ItemData.getText( equipSlotG, 1 ), px + 116, py + 8, 17 );
               }
               if ( equipSlotH != -1 ) {
                  graphics.setColor( 0xFFFFFF );
                  graphics.drawString( ItemData.getText( equipSlotH, 1 ), px + 116, py + 24, 17 );
               }
               if ( equipSlotI != -1 ) {
                  graphics.setColor( 0xFFFFFF );
                  graphics.drawString( ItemData.getText( equipSlotI, 1 ), px + 116, py + 40, 17 );
               }

               drawCursor( graphics, px, py + 9 + selection * 16, 176, 20 );
            } else if ( subMode == OPT_THREE ) {
               paintItemCard( graphics, ( Game.width - 176 ) / 2, ( Game.height - 168 ) / 2 );
            }
            paintToast( graphics );
            graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
            // The back label is hidden during the gauge because back is ignored then.
            if ( !upgrading ) {
               graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
            }
         } else if ( menuIndex == 4 ) {
            spriteSheet.draw( graphics, 34, null, ( Game.width - 42 ) / 2, baseY + 10 );
            paintItemCard( graphics, baseX, baseY + 32 );

            if ( subMode == OPT_ZERO ) {
               if ( selection == OPT_ZERO ) {
                  drawCursor( graphics, baseX + 39, baseY + 44, 24, 24 );
               } else if ( selection == OPT_ONE ) {
                  drawCursor( graphics, baseX + 8, baseY + 162, 160, 24 );
               }
            } else if ( subMode == OPT_ONE ) {
               int px = ( Game.width - 176 ) / 2, py = ( Game.height - 168 ) / 2;
               spriteSheet.draw( graphics, 36, null, px, py );

               for ( int row = 0; row < inventory.rows; ++row ) {
                  for ( int col = 0; col < inventory.columns; ++col ) {
                     int ix = px + 5 + col * 23;
                     int iy = py + 9 + row * 24;
                     int index = inventory.itemAt( col, row );
                     int slot = getSlot( col, row );

                     if ( index >= 0 ) {
                        graphics.drawImage( images[ItemData.getValue( index, 4 )], ix + 6, iy + 6, 0 );
                        if ( ItemData.getValue( index, 5 ) != 1 ) {
                           drawNumber( graphics, 28, 6, inventory.countAt( col, row ), ix + 11, iy + 16, 2, false, OPT_ZERO );
                        }
                        if ( inventory.getAttr( slot, 2 ) == 1 ) {
                           graphics.drawImage( images[27], ix + 5, iy + 5, 0 );
                        }
                     }

                     if ( inventory.getCursorX() == col && inventory.getCursorY() == row ) {
                        drawCursor( graphics, ix, iy, 28, 28 );
                        drawMessage( graphics, describeItem( index, true ), px + 8, py + 110, 160, 40 );
                     }
                  }
               }
            }
            paintToast( graphics );
            graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
            if ( !upgrading ) {
               graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
            }
         } else if ( menuIndex == 5 ) {
            spriteSheet.draw( graphics, 51, null, ( Game.width - 26 ) / 2, baseY + 10 );
            spriteSheet.draw( graphics, 49, null, baseX, baseY + 32 );

            // Shows the first quest's title and text; with no quests the panel stays empty.
            if ( FileStore.count() > 0 ) {
               String chapter = FileStore.getTitle( 0 ) + ":" + FileStore.getText( 0 );
               drawMessage( graphics, chapter, baseX + 12, baseY + 58, 152, 116 );
            }

            paintToast( graphics );
            graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
            graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
         }
      }
   }

   public void handleHomeKey( int key ) {
      if ( menuLevel == 0 ) {
         if ( GameUtil.isUp( key ) ) {
            // Up and down move a whole row of three with wraparound. Example: cell 1 up gives -2,
            // then 4; cell 4 down gives 7, then 1.
            menuIndex -= 3;
            if ( menuIndex < 0 )
               menuIndex = (byte) ( 6 + menuIndex );
            resetMessage();
         } else if ( GameUtil.isDown( key ) ) {
            menuIndex += 3;
            if ( menuIndex > 5 )
               menuIndex -= 6;
            resetMessage();
         } else if ( GameUtil.isLeft( key ) ) {
            menuIndex--;
            if ( menuIndex < 0 )
               menuIndex = 5;
            resetMessage();
         } else if ( GameUtil.isRight( key ) ) {
            menuIndex++;
            if ( menuIndex > 5 )
               menuIndex = 0;
            resetMessage();
         } else if ( key == 48 ) {
            if ( !inputLocked ) {
               saveGame();
               showToast( 102 );
            } else {
               showToast( 101 );
            }
         } else if ( GameUtil.isConfirm( key ) ) {
            menuLevel = 1;
            resetMessage();
         } else if ( GameUtil.isBack( key ) ) {
            // Cancelling the quit confirmation returns here.
            returnState = state;
            state = 5;
            resetMessage();
         }
      } else if ( menuLevel == 1 ) {
         if ( menuIndex == 0 ) {
            handleMenuPageKey( key, 1 );
         } else if ( menuIndex == 1 ) {
            if ( subMode == OPT_ZERO ) {
               if ( GameUtil.isUp( key ) ) {
                  selection--;
                  if ( selection < 0 ) {
                     selection = (byte) ( menuCount - 1 );
                  }
               } else if ( GameUtil.isDown( key ) ) {
                  selection++;
                  if ( selection > menuCount - 1 ) {
                     selection = 0;
                  }
               } else if ( GameUtil.isConfirm( key ) ) {
                  // The job entry offers to settle a first quest with id 21 or less, or else plays
                  // tutorial caseIndex and moves to the next one.
                  if ( selection == 0 ) {
                     if ( caseIndex != 100 ) {
                        if ( FileStore.count() > 0 && FileStore.getId( 0 ) <= 21 ) {
                           subMode = 1;
                        } else {
                           playTutorial( caseIndex );
                           caseIndex++;
                        }
                     }
                  } else {
                     // Other entries open the quest prompt when the first quest has id above 21
                     // and FileStore finds this entry; otherwise they play the entry's script.
                     if ( FileStore.count() > 0
                           && FileStore.find( menuItems[selection], 0, 0 ) >= 0 && FileStore.getId( 0 ) > 21 ) {
                        subMode = 1;
                     } else {
                        playItemScript( menuItems[selection] );
                     }
                  }
               } else if ( GameUtil.isBack( key ) ) {
                  menuLevel = 0;
                  selection = 0;
                  resetMessage();
               }
            } else if ( subMode == OPT_ONE ) {
               if ( GameUtil.isConfirm( key ) ) {
                  // completeQuest runs in both branches. Only the id 21-or-less branch also steps
                  // caseIndex back, undoing the advance made when the tutorial that gave the quest
                  // played, so that tutorial is offered again.
                  if ( FileStore.getId( 0 ) > 21 ) {
                     completeQuest();
                  } else {
                     completeQuest();
                     caseIndex--;
                  }
                  subMode = 0;
               } else if ( GameUtil.isBack( key ) ) {
                  subMode = 0;
               }
            }
         } else if ( menuIndex == 2 ) {
            if ( subMode == OPT_ZERO ) {
               if ( GameUtil.isConfirm( key ) ) {
                  if ( selection == 0 ) {
                     subMode = 1;
                     selection = 0;
                     resetMessage();
                  } else if ( selection == 1 ) {
                     onSizeChanged( 1 );
                  } else if ( selection == 2 ) {
                     // Each option is gated by its own limit, and toast 17 is shown when the limit
                     // is reached.
                     if ( slotCount < 60 ) {
                        onSizeChanged( 2 );
                     } else {
                        showToast( 17 );
                     }
                  } else if ( selection == 3 ) {
                     if ( !hasSaveData ) {
                        onSizeChanged( 3 );
                     } else {
                        showToast( 17 );
                     }
                  }
               } else if ( GameUtil.isBack( key ) ) {
                  menuLevel = 0;
                  selection = 0;
                  // Returns to the pause menu when home was entered from it, resetting the cell to
                  // 0.
                  if ( craftRequested ) {
                     craftRequested = false;
                     state = 1;
                     menuIndex = 0;
                  }
                  resetMessage();
               }
            } else if ( subMode == OPT_ONE ) {
               // Eleven redeem cells, 0 to 10, with wraparound.
               if ( GameUtil.isLeft( key ) ) {
                  selection--;
                  if ( selection < 0 ) {
                     selection = 10;
                  }
                  resetMessage();
               } else if ( GameUtil.isRight( key ) ) {
                  selection++;
                  if ( selection > 10 ) {
                     selection = 0;
                  }
                  resetMessage();
               } else if ( GameUtil.isConfirm( key ) ) {
                  // The result is ignored here; redeem shows its own toasts.
                  redeem( selection );
               } else if ( GameUtil.isBack( key ) ) {
                  subMode = 0;
                  selection = 0;
               }
            }
         } else if ( menuIndex == 3 ) {
            if ( subMode == OPT_ZERO ) {
               if ( GameUtil.isUp( key ) ) {
                  // Up and down move a whole row, left and right one cell.
                  inventory.moveBack( inventory.columns );
                  resetMessage();
               } else if ( GameUtil.isDown( key ) ) {
                  inventory.moveForward( inventory.columns );
                  resetMessage();
               } else if ( GameUtil.isLeft( key ) ) {
                  inventory.moveBack( OPT_ONE );
                  resetMessage();
               } else if ( GameUtil.isRight( key ) ) {
                  inventory.moveForward( OPT_ONE );
                  resetMessage();
               } else if ( GameUtil.isConfirm( key ) ) {
                  // Actions open only when the bag has something in it.
                  if ( inventory.size() > 0 ) {
                     subMode = 1;
                  }
               } else if ( GameUtil.isBack( key ) ) {
                  menuLevel = 0;
                  // Stats are recomputed on leaving the bag, after any equip, sell or upgrade.
                  updateStats();
                  resetMessage();
               }
            } else if ( subMode == OPT_ONE ) {
               if ( GameUtil.isUp( key ) ) {
                  selection--;
                  if ( selection < 0 ) {
                     selection = 2;
                  }
               } else if ( GameUtil.isDown( key ) ) {
                  selection++;
                  if ( selection > 2 ) {
                     selection = 0;
                  }
               } else if ( GameUtil.isConfirm( key ) ) {
                  if ( selection == 0 ) {
                     // An item already marked as equipped cannot be equipped again (toast 0). Type
                     // 5 items first ask which of the three slots to use.
                     if ( inventory.getAttr( findSlot( inventory.getSelectedItem() ), 2 ) == 1 ) {
                        showToast( 0 );
                     } else {
                        if ( ItemData.getValue( inventory.getSelectedItem(), 0 ) != 5 ) {
                           equip( inventory.getSelectedItem(), 0 );
                           subMode = 0;
                        } else {
                           selection = 0;
                           subMode = 2;
                        }
                     }
                  } else if ( selection == 1 ) {
                     upgradeItem = (short) inventory.getSelectedItem();
                     subMode = 3;
                  } else if ( selection == 2 ) {
                     // Selling adds ItemData value 3 to gold, empties any slot holding the item,
                     // and then removes one.
                     gold += ItemData.getValue( inventory.getSelectedItem(), 3 );
                     unequip( inventory.getSelectedItem() );
                     inventory.removeSelected( 1 );
                     subMode = 0;
                  }
               } else if ( GameUtil.isBack( key ) ) {
                  selection = 0;
                  subMode = 0;
               }
            } else if ( subMode == OPT_TWO ) {
               if ( GameUtil.isUp( key ) ) {
                  selection--;
                  if ( selection < 0 ) {
                     selection = 2;
                  }
               } else if ( GameUtil.isDown( key ) ) {
                  selection++;
                  if ( selection > 2 ) {
                     selection = 0;
                  }
               } else if ( GameUtil.isConfirm( key ) ) {
                  equip( inventory.getSelectedItem(), selection );
                  subMode = 0;
                  selection = 0;
               } else if ( GameUtil.isBack( key ) ) {
                  selection = 0;
                  subMode = OPT_ONE;
               }
            } else if ( subMode == OPT_THREE ) {
               if ( GameUtil.isConfirm( key ) ) {
                  // While the gauge runs, checkUpgrade itself calls stopUpgrade and returns 5. So
                  // this test passes only when starting, and the stop happens inside checkUpgrade.
                  if ( checkUpgrade() == 4 ) {
                     if ( upgrading ) {
                        stopUpgrade();
                     } else {
                        startUpgrade();
                     }
                  }
               } else if ( GameUtil.isBack( key ) && !upgrading ) {
                  subMode = OPT_ONE;
                  resetMessage();
               }
            }
         } else if ( menuIndex == 4 ) {
            if ( subMode == OPT_ZERO ) {
               if ( GameUtil.isUp( key ) && !upgrading ) {
                  selection--;
                  if ( selection < 0 ) {
                     selection = 1;
                  }
               } else if ( GameUtil.isDown( key ) && !upgrading ) {
                  selection++;
                  if ( selection > 1 ) {
                     selection = 0;
                  }
               } else if ( GameUtil.isConfirm( key ) ) {
                  if ( selection == OPT_ZERO ) {
                     subMode = OPT_ONE;
                  } else if ( selection == OPT_ONE && upgradeItem != -1 && checkUpgrade() == 4 ) {
                     if ( upgrading ) {
                        stopUpgrade();
                     } else {
                        startUpgrade();
                     }
                  }
               } else if ( GameUtil.isBack( key ) && !upgrading ) {
                  menuLevel = 0;
                  selection = 0;
                  resetMessage();
               }
            } else if ( subMode == OPT_ONE ) {
               if ( GameUtil.isUp( key ) ) {
                  inventory.moveBack( inventory.columns );
                  resetMessage();
               } else if ( GameUtil.isDown( key ) ) {
                  inventory.moveForward( inventory.columns );
                  resetMessage();
               } else if ( GameUtil.isLeft( key ) ) {
                  inventory.moveBack( OPT_ONE );
                  resetMessage();
               } else if ( GameUtil.isRight( key ) ) {
                  inventory.moveForward( OPT_ONE );
                  resetMessage();
               } else if ( GameUtil.isConfirm( key ) ) {
                  if ( inventory.size() > 0 ) {
                     // Picking an item returns to the card with it chosen.
                     upgradeItem = (short) inventory.getSelectedItem();
                     subMode = OPT_ZERO;
                  }
               } else if ( GameUtil.isBack( key ) ) {
                  subMode = OPT_ZERO;
               }
            }
         } else if ( menuIndex == 5 ) {
            if ( GameUtil.isConfirm( key ) ) {
               // With a quest, goes to the field at pendingStage; with none, shows toast 95. The
               // text box is cleared in both cases.
               if ( FileStore.count() > 0 ) {
                  currentStage = (short) pendingStage;
                  nextState = 0;
                  Game.changeState( (byte) 3 );
               } else {
                  showToast( 95 );
               }
               canvas.textBox.clear();
            } else if ( GameUtil.isBack( key ) ) {
               menuLevel = 0;
               resetMessage();
            }
         }
      }
   }

   /**
    * 绘制四角闪动的选择框
    */
   public void drawCursor( Graphics g, int x, int y, int width, int height ) {
      // Draws one corner image four times, flipping it by transform code for the other corners. On
      // odd frames every corner moves one pixel outward.
      g.drawImage( images[42], x - frameCounter % 2, y - frameCounter % 2, 0 );
      GameUtil.drawTransformed( images[42], g, 2, x + width - images[42].getWidth() + frameCounter % 2, y - frameCounter % 2 );
      GameUtil.drawTransformed( images[42], g, 1, x - frameCounter % 2, y + height - images[42].getHeight() + frameCounter % 2 );
      GameUtil.drawTransformed( images[42], g, 3, x + width - images[42].getWidth() + frameCounter % 2, y + height - images[42].getHeight() + frameCounter % 2 );
   }

   /**
    * 向背包加入物品；返回 0 成功，1 背包已满，负数为未能放入的数量
    */
   public int addItems( int itemId, int qty ) {
      // ItemData value 5 is the stack size; 1 means every unit takes its own slot, and value 6 is
      // the number of attributes each new slot is cleared to.
      if ( ItemData.getValue( itemId, 5 ) == 1 ) {
         // Over capacity, fills the free slots and returns minus the units left over. Example: 14
         // slots, 12 used, 5 asked gives 2 added and returns -3. A full bag returns 1.
         if ( inventory.size() + qty > slotCount ) {
            int freeSlots = slotCount - inventory.size();
            if ( freeSlots > 0 ) {
               for ( int r = 0; r < freeSlots; r++ ) {
                  inventory.add( itemId, 1 );
                  for ( int y = 0; y < ItemData.getValue( itemId, 6 ); y++ ) {
                     inventory.setAttr( inventory.size() - 1, y, 0 );
                  }
               }
               return -( qty - freeSlots );
            }
            return 1;
         }
         for ( int i = 0; i < qty; i++ ) {
            inventory.add( itemId, 1 );
            for ( int y = 0; y < ItemData.getValue( itemId, 6 ); y++ ) {
               inventory.setAttr( inventory.size() - 1, y, 0 );
            }
         }
      } else if ( inventory.countOf( itemId ) % ItemData.getValue( itemId, 5 ) == 0 ) {
         if ( inventory.size() + 1 > slotCount ) {
            return 1;
         }
         inventory.add( itemId, qty );
      } else {
         // Otherwise the top stack has room. Example: stack 10, count 23 leaves room for 7. Asking
         // 5 adds 5. Asking 12 with a full bag adds 7 and returns -5; otherwise it hands all 12 to
         // add.
         int div = inventory.countOf( itemId ) % ItemData.getValue( itemId, 5 );
         int canAdd = ItemData.getValue( itemId, 5 ) - div;
         if ( qty <= canAdd ) {
            inventory.add( itemId, qty );
         } else {
            int rest = qty - canAdd;
            if ( inventory.size() + 1 > slotCount ) {
               inventory.add( itemId, canAdd );
               return -rest;
            }
            inventory.add( itemId, qty );
         }
      }
      return 0;
   }

   public int getSlot( int x, int y ) {
      return inventory.slotAt( x, y );
   }

   public int findSlot( int itemId ) {
      // Scans row by row and returns the first cell's slot holding the item, so with duplicates
      // the earliest copy wins. Returns -1 for a negative id or no match.
      for ( int y = 0; y < inventory.rows; y++ ) {
         for ( int x = 0; x < inventory.columns; x++ ) {
            if ( itemId >= 0 && inventory.itemAt( x, y ) == itemId ) {
               return getSlot( x, y );
            }
         }
      }
      return -1;
   }

   /**
    * 装备物品：按物品类型放入对应槽位，替换原有装备
    */
   public int equip( int itemId, int part ) {
      // Each branch clears the equipped mark on the slot's old item, stores the new id, and marks
      // it. part matters only for type 5, and a type with no branch changes nothing. It always
      // returns 0.
      if ( ItemData.getValue( itemId, 0 ) == 0 ) {
         if ( equipSlotB == -1 ) {
            equipSlotB = (short) itemId;
            int slot = findSlot( equipSlotB );
            inventory.setAttr( slot, 2, 1 );
         } else {
            int slot = findSlot( equipSlotB );
            inventory.setAttr( slot, 2, OPT_ZERO );
            equipSlotB = (short) itemId;
            slot = findSlot( equipSlotB );
            inventory.setAttr( slot, 2, 1 );
         }
      } else if ( ItemData.getValue( itemId, 0 ) == 1 ) {
         if ( equipSlotA == -1 ) {
            equipSlotA = (short) itemId;
            int slot = findSlot( equipSlotA );
            inventory.setAttr( slot, 2, 1 );
         } else {
            int slot = findSlot( equipSlotA );
            inventory.setAttr( slot, 2, OPT_ZERO );
            equipSlotA = (short) itemId;
            slot = findSlot( equipSlotA );
            inventory.setAttr( slot, 2, 1 );
         }
      } else if ( ItemData.getValue( itemId, 0 ) == 2 ) {
         if ( equipSlotC == -1 ) {
            equipSlotC = (short) itemId;
            int slot = findSlot( equipSlotC );
            inventory.setAttr( slot, 2, 1 );
         } else {
            int slot = findSlot( equipSlotC );
            inventory.setAttr( slot, 2, OPT_ZERO );
            equipSlotC = (short) itemId;
            slot = findSlot( equipSlotC );
            inventory.setAttr( slot, 2, 1 );
         }
      } else if ( ItemData.getValue( itemId, 0 ) == 3 ) {
         if ( equipSlotD == -1 ) {
            equipSlotD = (short) itemId;
            int slot = findSlot( equipSlotD );
            inventory.setAttr( slot, 2, 1 );
         } else {
            int slot = findSlot( equipSlotD );
            inventory.setAttr( slot, 2, OPT_ZERO );
            equipSlotD = (short) itemId;
            slot = findSlot( equipSlotD );
            inventory.setAttr( slot, 2, 1 );
         }
      } else if ( ItemData.getValue( itemId, 0 ) == 4 ) {
         if ( equipSlotE == -1 ) {
            equipSlotE = (short) itemId;
            int slot = findSlot( equipSlotE );
            inventory.setAttr( slot, 2, 1 );
         } else {
            int slot = findSlot( equipSlotE );
            inventory.setAttr( slot, 2, OPT_ZERO );
            equipSlotE = (short) itemId;
            slot = findSlot( equipSlotE );
            inventory.setAttr( slot, 2, 1 );
         }
      } else if ( ItemData.getValue( itemId, 0 ) == 5 ) {
         if ( part == 0 ) {
            if ( equipSlotG == -1 ) {
               equipSlotG = (short) itemId;
               int slot = findSlot( equipSlotG );
               inventory.setAttr( slot, 2, 1 );
            } else {
               int slot = findSlot( equipSlotG );
               inventory.setAttr( slot, 2, OPT_ZERO );
               equipSlotG = (short) itemId;
               slot = findSlot( equipSlotG );
               inventory.setAttr( slot, 2, 1 );
            }
         } else if ( part == 1 ) {
            if ( equipSlotH == -1 ) {
               equipSlotH = (short) itemId;
               int slot = findSlot( equipSlotH );
               inventory.setAttr( slot, 2, 1 );
            } else {
               int slot = findSlot( equipSlotH );
               inventory.setAttr( slot, 2, OPT_ZERO );
               equipSlotH = (short) itemId;
               slot = findSlot( equipSlotH );
               inventory.setAttr( slot, 2, 1 );
            }
         } else if ( part == 2 ) {
            if ( equipSlotI == -1 ) {
               equipSlotI = (short) itemId;
               int slot = findSlot( equipSlotI );
               inventory.setAttr( slot, 2, 1 );
            } else {
               int slot = findSlot( equipSlotI );
               inventory.setAttr( slot, 2, OPT_ZERO );
               equipSlotI = (short) itemId;
               slot = findSlot( equipSlotI );
               inventory.setAttr( slot, 2, 1 );
            }
         }
      } else if ( ItemData.getValue( itemId, 0 ) == 6 ) {
         if ( equipSlotF == -1 ) {
            equipSlotF = (short) itemId;
            int slot = findSlot( equipSlotF );
            inventory.setAttr( slot, 2, 1 );
         } else {
            int slot = findSlot( equipSlotF );
            inventory.setAttr( slot, 2, OPT_ZERO );
            equipSlotF = (short) itemId;
            slot = findSlot( equipSlotF );
            inventory.setAttr( slot, 2, 1 );
         }
      }

      updateStats();

      return 0;
   }

   public void unequip( int itemId ) {
      // Clears only the first slot holding the id, in order A to I.
      if ( equipSlotA == itemId ) {
         equipSlotA = -1;
      } else if ( equipSlotB == itemId ) {
         equipSlotB = -1;
      } else if ( equipSlotC == itemId ) {
         equipSlotC = -1;
      } else if ( equipSlotD == itemId ) {
         equipSlotD = -1;
      } else if ( equipSlotE == itemId ) {
         equipSlotE = -1;
      } else if ( equipSlotF == itemId ) {
         equipSlotF = -1;
      } else if ( equipSlotG == itemId ) {
         equipSlotG = -1;
      } else if ( equipSlotH == itemId ) {
         equipSlotH = -1;
      } else if ( equipSlotI == itemId ) {
         equipSlotI = -1;
      }

      updateStats();
   }

   public void showToast( int index ) {
      // Restarts the timer, so a new toast replaces one still showing.
      messagePending = true;
      messageId = (byte) index;
      messageTimer = 0;
   }

   public void paintToast( Graphics g ) {
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 32 ) / 2;

      if ( messagePending ) {
         spriteSheet.draw( g, 30, null, baseX, baseY );

         g.setColor( 0xFFFFFF );
         String msg = GameUtil.equipmentMessages[messageId];
         g.drawString( msg, Game.width / 2, Game.height / 2 - 12, 17 );

         messageTimer++;
         // Shows for 6 frames (timer 0 through 5). Resetting messageId also ends the level image
         // swap in paintItemCard.
         if ( messageTimer > PANEL_ROWS / 3 ) {
            messageTimer = 0;
            messagePending = false;
            messageId = 0;
         }
      }
   }

   public void startUpgrade() {
      // Starts the pointer at 0 moving right, with the speed counter at zero.
      upgrading = true;
      gaugePos = 0;
      gaugeTimer = 0;
      gaugeUp = true;
      upgradeStopping = false;
   }

   public void stopUpgrade() {
      upgradeStopping = true;

      // After more than 30 frames the stop countdown is 30. Otherwise it comes from
      // GameUtil.moveTowards(5, 10). paintItemCard counts it down and settles the result at zero.
      if ( gaugeTimer > PANEL_ROWS * 2 ) {
         gaugeTimer = 30;
      } else {
         gaugeTimer = (short) GameUtil.moveTowards( PANEL_MARGIN, PANEL_HEIGHT / 2 );
      }
   }

   /**
    * 检查强化条件：0 已满级，1 经验不足，2 材料不足，3 金币不足，4 可以强化，5 未选择或正在强化
    */
   public int checkUpgrade() {
      // Checks run only with an item chosen and the gauge idle. level here is attribute 1 plus
      // one.
      if ( upgradeItem != -1 && !upgrading ) {
         int slot = findSlot( upgradeItem );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int maxLevel = ItemData.getValue( upgradeItem, 8 );
         int exp = inventory.getAttr( slot, 0 );
         int nextExp = ItemData.getValue( upgradeItem, 9 + level - 1 );

         // Example: an item with a maximum of 3 and attribute 1 at 3 gives 3 >= 3, so toast 4 and
         // result 0.
         if ( level - 1 >= maxLevel ) {
            showToast( 4 );
            return 0;
         }
         // Experience must reach ItemData value 9 plus the current attribute 1.
         if ( exp < nextExp ) {
            showToast( 1 );
            return 1;
         }
         // Material then gold costs per level: 1 needs 10 ores, 2 parts, 100 gold; 2 needs 15, 5,
         // 500; 3 needs 30, 10, 2000; 4 needs 20 parts, 3 gems, 5000 gold. A level above 4 needs
         // nothing.
         if ( level == 1 ) {
            if ( ores < 10 || parts < 2 ) {
               showToast( 2 );
               return 2;
            }
            if ( gold < 100 ) {
               showToast( 3 );
               return 3;
            }
         } else if ( level == 2 ) {
            if ( ores < 15 || parts < 5 ) {
               showToast( 2 );
               return 2;
            }
            if ( gold < 500 ) {
               showToast( 3 );
               return 3;
            }
         } else if ( level == 3 ) {
            if ( ores < 30 || parts < 10 ) {
               showToast( 2 );
               return 2;
            }
            if ( gold < 2000 ) {
               showToast( 3 );
               return 3;
            }
         } else if ( level == 4 ) {
            if ( parts < 20 || gems < 3 ) {
               showToast( 2 );
               return 2;
            }
            if ( gold < 5000 ) {
               showToast( 3 );
               return 3;
            }
         }
         return 4;
      }
      // Here the gauge is running or no item is chosen. A running gauge is stopped.
      if ( upgrading ) {
         stopUpgrade();
      }
      return 5;
   }

   /**
    * 结算强化：按指针停下的位置判定成功、暴击或失败
    */
   public boolean finishUpgrade() {
      // Settles from where the pointer stopped, 0 to 17. Success raises the level, resets
      // experience and charges the cost. The critical position raises the level and the critical
      // count and charges nothing. Anything else charges the cost and fails.
      int slot = findSlot( upgradeItem );
      int level = inventory.getAttr( slot, 1 ) + 1;

      if ( level == 1 ) {
         // Level 1 succeeds at 2 to 7 or 10 to 15 and is critical at 9. For example, a stop at 8
         // or 16 fails.
         if ( gaugePos >= 2 && gaugePos <= 7 || gaugePos >= 10 && gaugePos <= 15 ) {
            inventory.setAttr( slot, 1, level );
            inventory.setAttr( slot, 0, 0 );
            showToast( 6 );
            ores -= 10;
            parts -= 2;
            gold -= 100;
            return true;
         } else if ( gaugePos == 9 ) {
            inventory.setAttr( slot, 1, level );
            inventory.setAttr( slot, 3, inventory.getAttr( slot, 3 ) + 1 );
            inventory.setAttr( slot, 0, 0 );
            showToast( 8 );
            return true;
         } else {
            ores -= 10;
            parts -= 2;
            gold -= 100;
         }
      } else if ( level == 2 ) {
         // Level 2 succeeds at 0, 4 to 7, 11 to 14 or 17, and is critical at 9.
         if ( gaugePos == 0 || gaugePos >= 4 && gaugePos <= 7 || gaugePos >= 11 && gaugePos <= 14 || gaugePos == 17 ) {
            inventory.setAttr( slot, 1, level );
            inventory.setAttr( slot, 0, 0 );
            showToast( 6 );
            ores -= 15;
            parts -= 5;
            gold -= 500;
            return true;
         } else if ( gaugePos == 9 ) {
            inventory.setAttr( slot, 1, level );
            inventory.setAttr( slot, 3, inventory.getAttr( slot, 3 ) + 1 );
            inventory.setAttr( slot, 0, 0 );
            showToast( 8 );
            return true;
         } else {
            ores -= 15;
            parts -= 5;
            gold -= 500;
         }
      } else if ( level == 3 ) {
         // Level 3 succeeds at 1 to 2, 7 to 9 or 14 to 15, and is critical at 11.
         if ( gaugePos >= 1 && gaugePos <= 2 || gaugePos >= 7 && gaugePos <= 9 || gaugePos >= 14 && gaugePos <= 15 ) {
            inventory.setAttr( slot, 1, level );
            inventory.setAttr( slot, 0, 0 );
            showToast( 6 );
            ores -= 30;
            parts -= 10;
            gold -= 2000;
            return true;
         } else if ( gaugePos == 11 ) {
            inventory.setAttr( slot, 1, level );
            inventory.setAttr( slot, 3, inventory.getAttr( slot, 3 ) + 1 );
            inventory.setAttr( slot, 0, 0 );
            showToast( 8 );
            return true;
         } else {
            ores -= 30;
            parts -= 10;
            gold -= 2000;
         }
      } else if ( level == 4 ) {
         // Level 4 succeeds at 4, 6 to 7, 12 to 13 or 16, and is critical at 2.
         if ( gaugePos == 4 || gaugePos >= 6 && gaugePos <= 7 || gaugePos >= 12 && gaugePos <= 13 || gaugePos == 16 ) {
            inventory.setAttr( slot, 1, level );
            inventory.setAttr( slot, 0, 0 );
            showToast( 6 );
            parts -= 20;
            gems -= 3;
            gold -= 5000;
            return true;
         } else if ( gaugePos == 2 ) {
            inventory.setAttr( slot, 1, level );
            inventory.setAttr( slot, 3, inventory.getAttr( slot, 3 ) + 1 );
            inventory.setAttr( slot, 0, 0 );
            showToast( 8 );
            return true;
         } else {
            parts -= 20;
            gems -= 3;
            gold -= 5000;
         }
      }

      // Only the failure path reaches this point. Success returns earlier without recomputing
      // stats, which happens later when the bag is left.
      updateStats();
      showToast( 7 );
      return false;
   }

   /**
    * 绘制强化面板：所需材料、金币与来回摆动的判定指针
    */
   public void paintItemCard( Graphics graphics, int x, int y ) {
      spriteSheet.draw( graphics, 28, null, x, y );

      // With no item chosen only the blank card is drawn.
      if ( upgradeItem == -1 ) {
         return;
      }

      graphics.drawImage( images[ItemData.getValue( upgradeItem, 4 )], x + 43, y + 16, 0 );
      graphics.setColor( 0xFFFFFF );
      graphics.drawString( ItemData.getText( upgradeItem, 1 ), x + 65, y + 18, 0 );

      int slot = findSlot( upgradeItem );
      int level = inventory.getAttr( slot, 1 ) + 1;

      drawNumber( graphics, 0, 6, level, x + 100, y + 9, 1, false, 0 );

      // Each level shows the needed amount over the amount held for its two materials and gold,
      // plus a level bar image from 38 to 41.
      if ( level == 1 ) {
         Hud.drawFrame( graphics, Camera.getX() + x + 68, Camera.getY() + y + 78, (short) 10, 27 + frameCounter % 7, false );
         Hud.drawFrame( graphics, Camera.getX() + x + 67, Camera.getY() + y + 111, (short) 10, 76 + frameCounter % 7, false );
         drawFraction( graphics, 58, 48, 6, 10, ores, x + 133, y + 67 );
         drawFraction( graphics, 58, 48, 6, 2, parts, x + 133, y + 105 );
         drawFraction( graphics, 58, 48, 6, 100, gold, x + 160, y + 118 );

         spriteSheet.draw( graphics, 38, null, x + 16, y + 138 );
      } else if ( level == 2 ) {
         Hud.drawFrame( graphics, Camera.getX() + x + 68, Camera.getY() + y + 78, (short) 10, 27 + frameCounter % 7, false );
         Hud.drawFrame( graphics, Camera.getX() + x + 67, Camera.getY() + y + 111, (short) 10, 76 + frameCounter % 7, false );
         drawFraction( graphics, 58, 48, 6, 15, ores, x + 133, y + 67 );
         drawFraction( graphics, 58, 48, 6, 5, parts, x + 133, y + 105 );
         drawFraction( graphics, 58, 48, 6, 500, gold, x + 160, y + 118 );

         spriteSheet.draw( graphics, 39, null, x + 16, y + 138 );
      } else if ( level == 3 ) {
         Hud.drawFrame( graphics, Camera.getX() + x + 68, Camera.getY() + y + 78, (short) 10, 27 + frameCounter % 7, false );
         Hud.drawFrame( graphics, Camera.getX() + x + 67, Camera.getY() + y + 115, (short) 10, 76 + frameCounter % 7, false );
         drawFraction( graphics, 58, 48, 6, 30, ores, x + 133, y + 67 );
         drawFraction( graphics, 58, 48, 6, 10, parts, x + 133, y + 105 );
         drawFraction( graphics, 58, 48, 6, 2000, gold, x + 160, y + 118 );

         spriteSheet.draw( graphics, 40, null, x + 16, y + 138 );
      } else if ( level == 4 ) {
         Hud.drawFrame( graphics, Camera.getX() + x + 68, Camera.getY() + y + 73, (short) 10, 76 + frameCounter % 7, false );
         Hud.drawFrame( graphics, Camera.getX() + x + 67, Camera.getY() + y + 111, (short) 10, 11 + frameCounter % 7, false );
         drawFraction( graphics, 58, 48, 6, 20, parts, x + 133, y + 67 );
         drawFraction( graphics, 58, 48, 6, 3, gems, x + 133, y + 105 );
         drawFraction( graphics, 58, 48, 6, 5000, gold, x + 160, y + 118 );

         spriteSheet.draw( graphics, 41, null, x + 16, y + 138 );
      }

      // Right after a success or critical toast, the bar of the previous level is drawn again,
      // until the toast ends and resets messageId.
      if ( messageId == 6 || messageId == 8 ) {
         if ( level == 2 ) {
            spriteSheet.draw( graphics, 38, null, x + 16, y + 138 );
         } else if ( level == 3 ) {
            spriteSheet.draw( graphics, 39, null, x + 16, y + 138 );
         } else if ( level == 4 ) {
            spriteSheet.draw( graphics, 40, null, x + 16, y + 138 );
         }
      }

      if ( upgrading ) {
         int offset = 1;
         // Speed rises with gaugeTimer: 1 below 10 frames, 2 below 20, 3 below 30, then 4. When
         // stopping, the countdown slows the pointer the same way.
         if ( gaugeTimer < 10 ) {
            offset = 1;
         } else if ( gaugeTimer < 20 ) {
            offset = 2;
         } else if ( gaugeTimer < 30 ) {
            offset = 3;
         } else {
            offset = 4;
         }

         if ( gaugeUp ) {
            gaugePos += offset;
         } else {
            gaugePos -= offset;
         }

         // The pointer bounces between 0 and 17. Example: at 16 moving right with speed 3 it
         // reaches 19, turns, and reflects to 17 - 2 = 15. At 1 moving left with speed 2 it
         // reaches -1 and reflects to 0.
         if ( gaugePos > 16 ) {
            gaugeUp = false;

            if ( gaugePos > 17 ) {
               gaugePos = (short) ( 17 - ( gaugePos - 17 ) );
            }
         } else if ( gaugePos < 1 ) {
            gaugeUp = true;
            if ( gaugePos < 0 ) {
               gaugePos = (short) ( -( gaugePos + 1 ) );
            }
         }

         // When stopping, the countdown reaching zero ends the gauge and settles the upgrade from
         // paint, so the result lands in the frame the pointer stops.
         if ( upgradeStopping ) {
            gaugeTimer--;
            if ( gaugeTimer == 0 ) {
               upgrading = false;
               finishUpgrade();
            }
         } else {
            gaugeTimer++;

            int px = ( Game.width - 176 ) / 2, py = ( Game.height - 70 ) / 2;
            spriteSheet.draw( graphics, 57, null, px, py );

            graphics.setColor( 0xFFFFFF );
            graphics.drawString( GameUtil.equipmentMessages[5], Game.width / 2, py + 4, 17 );

            graphics.setColor( 0xFFFF00 );
            graphics.drawString( GameUtil.equipmentMessages[109], Game.width / 2, py + 18, 17 );
            graphics.drawString( GameUtil.equipmentMessages[110], Game.width / 2, py + 32, 17 );
            graphics.drawString( GameUtil.equipmentMessages[111], Game.width / 2, py + 46, 17 );
         }
      }

      // Each gauge position is 8 pixels, so 0 to 17 spans 136 pixels. A flipped copy is drawn 18
      // pixels below.
      graphics.drawImage( images[173], x + 17 + gaugePos * 8, y + 128, 0 );
      GameUtil.drawTransformed( images[173], graphics, 1, x + 17 + gaugePos * 8, y + 146 );
   }

   /**
    * 生成物品说明文本，"#r"/"#R" 为换行标记
    */
   public String describeItem( int itemType, boolean simpleMode ) {
      // An empty slot (negative id) or a running dialog gives the placeholder text.
      if ( itemType < 0 ) {
         return "无";
      }

      if ( canvas.script.isTalking() ) {
         return "无";
      }

      int index = itemType;
      int slot = findSlot( index );

      String text = "";

      text += ItemData.getText( itemType, 1 );
      text += ":";
      text += ItemData.getText( itemType, 2 );
      text += "#r";
      text += "重量";
      // Weight is ItemData value 7. A value 9 of zero means the item cannot be upgraded; otherwise
      // its maximum, level and experience over the next threshold follow.
      text += ItemData.getValue( index, 7 );
      text += "#r";

      if ( ItemData.getValue( index, 9 ) == 0 ) {
         text += "不可强化。";
         text += "#R";
      } else {
         text += "最高强化次数：";
         text += ItemData.getValue( index, 8 );
         text += "#r";
         text += "当前等级：";
         text += inventory.getAttr( slot, 1 ) + 1;
         text += "#r";
         text += "当前经验：";
         text += inventory.getAttr( slot, 0 );
         text += "/";
         text += ItemData.getValue( index, 9 + inventory.getAttr( slot, 1 ) );
         text += "#r";
      }

      if ( ItemData.getValue( itemType, 0 ) == 0 ) {
         text += "弹药数量：";
         // simpleMode shows the full amount as the current one; otherwise the current value comes
         // from the level field.
         if ( simpleMode ) {
            text += ammoOf( index );
         } else {
            text += level;
         }
         text += "/";
         text += ammoOf( index );
      } else if ( ItemData.getValue( itemType, 0 ) == 1 ) {
         text += "攻击力：";
         text += attackOf( index );
         text += "#r";
         text += "能量消耗：";
         text += energyCostOf( index );
      } else if ( ItemData.getValue( itemType, 0 ) == 2 ) {
         text += "距离：";
         text += rangeOf( index );
      } else if ( ItemData.getValue( itemType, 0 ) == 3 ) {
         text += "暴击率：";
         text += critOf( index );
      } else if ( ItemData.getValue( itemType, 0 ) == 4 ) {
         text += "载重量：";
         text += loadOf( index );
      } else if ( ItemData.getValue( itemType, 0 ) == 5 ) {
         text += "装甲：";
         text += armorOf( index );
      } else if ( ItemData.getValue( itemType, 0 ) == 6 ) {
         text += "修补值：";
         text += repairOf( index );
         text += "%";
         text += "#r";
         text += "能量消耗：";
         text += repairCostOf( index );
         text += "#r";
         text += "可用次数：";
         // simpleMode shows the full use count; otherwise the current value comes from durability.
         if ( simpleMode ) {
            text += repairUsesOf( index );
         } else {
            text += durability;
         }
         text += "/";
         text += repairUsesOf( index );
      }

      return text;
   }

   public int ammoOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 0 items. Each level above 1 adds 20 percent, compounding. Example
      // base 50 gives 60, then 72, then 86, and any level past 4 gives 9999.
      if ( ItemData.getValue( itemId, 0 ) == 0 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 13 );

         if ( level > 1 ) {
            value += value * 20 / 100;
         }
         if ( level > 2 ) {
            value += value * 20 / 100;
         }
         if ( level > 3 ) {
            value += value * 20 / 100;
         }
         if ( level > 4 ) {
            value = 9999;
         }

         return value;
      }
      return 0;
   }

   public int attackOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 1. Each level above 1 adds half the base (value 13) plus half the
      // weight (value 7), and level 5 triples. Example base 20, weight 10: 20, 35, 50, 65, then
      // (65 + 15) * 3 = 240.
      if ( ItemData.getValue( itemId, 0 ) == 1 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 13 );

         if ( level > 1 ) {
            value = value + ItemData.getValue( index, 13 ) / 2 + ItemData.getValue( index, 7 ) / 2;
         }
         if ( level > 2 ) {
            value = value + ItemData.getValue( index, 13 ) / 2 + ItemData.getValue( index, 7 ) / 2;
         }
         if ( level > 3 ) {
            value = value + ItemData.getValue( index, 13 ) / 2 + ItemData.getValue( index, 7 ) / 2;
         }
         if ( level > 4 ) {
            value = ( value + ItemData.getValue( index, 13 ) / 2 + ItemData.getValue( index, 7 ) / 2 ) * 3;
         }

         return value;
      }
      return 0;
   }

   public int energyCostOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 1. Each level above 1 adds 10 percent of the weight. Example weight
      // 10 adds 1 per level.
      if ( ItemData.getValue( itemId, 0 ) == 1 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 14 );

         if ( level > 1 ) {
            value += ItemData.getValue( index, 7 ) * 10 / 100;
         }
         if ( level > 2 ) {
            value += ItemData.getValue( index, 7 ) * 10 / 100;
         }
         if ( level > 3 ) {
            value += ItemData.getValue( index, 7 ) * 10 / 100;
         }
         if ( level > 4 ) {
            value += ItemData.getValue( index, 7 ) * 10 / 100;
         }

         return value;
      }
      return 0;
   }

   public int rangeOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 2. Each level above 1 adds 2 plus the item's maximum level minus 1,
      // and level 5 doubles. Example base 30, maximum 4: 35, 40, 45, then (45 + 5) * 2 = 100.
      if ( ItemData.getValue( itemId, 0 ) == 2 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 13 );

         if ( level > OPT_ONE ) {
            value = value + 2 + ItemData.getValue( index, 8 ) - 1;
         }
         if ( level > OPT_TWO ) {
            value = value + 2 + ItemData.getValue( index, 8 ) - 1;
         }
         if ( level > 3 ) {
            value = value + 2 + ItemData.getValue( index, 8 ) - 1;
         }
         if ( level > 4 ) {
            value = ( value + 2 + ItemData.getValue( index, 8 ) - 1 ) * 2;
         }

         return value;
      }
      return 0;
   }

   public int critOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 3. Each level above 1 adds 10, and level 5 doubles. Example base 5:
      // 15, 25, 35, then 45 * 2 = 90.
      if ( ItemData.getValue( itemId, 0 ) == 3 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 13 );

         if ( level > 1 ) {
            value += 10;
         }
         if ( level > 2 ) {
            value += 10;
         }
         if ( level > 3 ) {
            value += 10;
         }
         if ( level > 4 ) {
            value += 10;
            value *= 2;
         }

         return value;
      }
      return 0;
   }

   public int loadOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 4. Each level above 1 adds 5, and level 5 doubles. Example base 100:
      // 105, 110, 115, then 120 * 2 = 240.
      if ( ItemData.getValue( itemId, 0 ) == 4 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 13 );

         if ( level > 1 ) {
            value += 5;
         }
         if ( level > 2 ) {
            value += 5;
         }
         if ( level > 3 ) {
            value += 5;
         }
         if ( level > 4 ) {
            value += 5;
            value *= 2;
         }

         return value;
      }
      return 0;
   }

   public int armorOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 5. Each level above 1 adds 30 percent, compounding with truncation,
      // and level 5 doubles. Example base 100: 130, 169, 219, then (219 + 65) * 2 = 568.
      if ( ItemData.getValue( itemId, 0 ) == 5 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 13 );

         if ( level > 1 ) {
            value += value * 30 / 100;
         }
         if ( level > 2 ) {
            value += value * 30 / 100;
         }
         if ( level > 3 ) {
            value += value * 30 / 100;
         }
         if ( level > 4 ) {
            value = ( value + value * 30 / 100 ) * 2;
         }

         return value;
      }
      return 0;
   }

   public int repairOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 6. Each level above 1 adds 2 percent, truncated. Example base 50: 51,
      // 52, 53, then (53 + 1) * 2 = 108.
      if ( ItemData.getValue( itemId, 0 ) == 6 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 13 );

         if ( level > 1 ) {
            value += value * 2 / 100;
         }
         if ( level > 2 ) {
            value += value * 2 / 100;
         }
         if ( level > 3 ) {
            value += value * 2 / 100;
         }
         if ( level > 4 ) {
            value = ( value + value * 2 / 100 ) * 2;
         }

         return value;
      }
      return 0;
   }

   public int repairUsesOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 6 and starts from value 15. Each level above 1 adds 1, and level 5
      // doubles. Example base 3: 4, 5, 6, then 7 * 2 = 14.
      if ( ItemData.getValue( itemId, 0 ) == 6 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 15 );

         if ( level > 1 ) {
            value += 1;
         }
         if ( level > 2 ) {
            value += 1;
         }
         if ( level > 3 ) {
            value += 1;
         }
         if ( level > 4 ) {
            value += 1;
            value *= 2;
         }

         return value;
      }
      return 0;
   }

   public int repairCostOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      // Applies only to type 6. Each level above 1 adds a third of the base (value 14). Example
      // base 9: 12, 15, 18, 21.
      if ( ItemData.getValue( itemId, 0 ) == 6 ) {
         int index = itemId;
         int slot = findSlot( index );
         int level = inventory.getAttr( slot, 1 ) + 1;
         int value = ItemData.getValue( index, 14 );

         if ( level > 1 ) {
            value += ItemData.getValue( index, 14 ) / 3;
         }
         if ( level > 2 ) {
            value += ItemData.getValue( index, 14 ) / 3;
         }
         if ( level > 3 ) {
            value += ItemData.getValue( index, 14 ) / 3;
         }
         if ( level > 4 ) {
            value += ItemData.getValue( index, 14 ) / 3;
         }

         return value;
      }
      return 0;
   }

   public int weightOf( int itemId ) {
      if ( itemId == -1 ) {
         return 0;
      }

      return ItemData.getValue( itemId, 7 );
   }

   /**
    * 按当前装备重新计算各项属性，并同步到主角
    */
   public void updateStats() {
      // Every stat is rebuilt from what the slots hold now. The helpers return 0 for an empty
      // slot, so only the fixed parts remain: step 70, defense 5, luck 100, goldValue 500.
      level = (short) ammoOf( equipSlotB );
      attackStat = (short) attackOf( equipSlotA );
      carry = (short) energyCostOf( equipSlotA );
      step = (short) ( 70 + rangeOf( equipSlotC ) );
      defenseStat = (short) ( 5 + critOf( equipSlotD ) );
      // speed is the total weight of all nine slots, and luck is 100 plus the load value of slot
      // E. The two together choose the rank below.
      speed = (short) ( weightOf( equipSlotA )
            + weightOf( equipSlotB )
            + weightOf( equipSlotC )
            + weightOf( equipSlotD )
            + weightOf( equipSlotE )
            + weightOf( equipSlotF )
            + weightOf( equipSlotG )
            + weightOf( equipSlotH )
            + weightOf( equipSlotI ) );
      luck = (short) ( 100 + loadOf( equipSlotE ) );
      goldValue = (short) ( 500
            + armorOf( equipSlotG )
            + armorOf( equipSlotH )
            + armorOf( equipSlotI ) );
      hp = goldValue;
      tickets = (short) repairOf( equipSlotF );
      durability = (short) repairUsesOf( equipSlotF );
      fame = (short) repairCostOf( equipSlotF );
      maxHp = 300;
      maxMp = 300;

      // Refreshes the slot cache that addExperience uses.
      slotIndexA = (short) findSlot( equipSlotA );
      slotIndexB = (short) findSlot( equipSlotB );
      slotIndexC = (short) findSlot( equipSlotC );
      slotIndexD = (short) findSlot( equipSlotD );
      slotIndexE = (short) findSlot( equipSlotE );
      slotIndexF = (short) findSlot( equipSlotF );
      slotIndexG = (short) findSlot( equipSlotG );
      slotIndexH = (short) findSlot( equipSlotH );
      slotIndexI = (short) findSlot( equipSlotI );

      // 按负重占载重量的比例决定状态
      if ( speed <= luck * 30 / 100 ) {
         rank = 0;
         canvas.heroes.setMoveSpeed( Hero.speedFast );
      } else if ( speed > luck * 30 / 100 && speed <= luck * 70 / 100 ) {
         rank = 1;
         canvas.heroes.setMoveSpeed( Hero.speedNormal );
      } else {
         rank = 2;
         canvas.heroes.setMoveSpeed( Hero.speedSlow );
      }

      // Starter items 5, 6 and 7 in slot A give action bases 2, 1 and 0, matching the preview in
      // paintShop.
      if ( equipSlotA == 5 ) {
         canvas.heroes.setActionBase( (byte) 2 );
      } else if ( equipSlotA == 6 ) {
         canvas.heroes.setActionBase( (byte) 1 );
      } else if ( equipSlotA == 7 ) {
         canvas.heroes.setActionBase( (byte) 0 );
      }

      canvas.heroes.setRange( step );
   }

   public int getGoldValue() {
      return goldValue;
   }

   public int getHp() {
      return hp;
   }

   public int getMaxHp() {
      return maxHp;
   }

   public int getMaxMp() {
      return maxMp;
   }

   public int getAttackStat() {
      return attackStat;
   }

   public int getDefenseStat() {
      return defenseStat;
   }

   public int getSpeed() {
      return speed;
   }

   public int getLuck() {
      return luck;
   }

   public int getRank() {
      return rank;
   }

   public int getSlotIndexB() {
      return slotIndexB;
   }

   public int getSlotIndexF() {
      return slotIndexF;
   }

   public int getLevel() {
      return level;
   }

   public int getCarry() {
      return carry;
   }

   public int getStep() {
      return step;
   }

   public int getTickets() {
      return tickets;
   }

   public int getDurability() {
      return durability;
   }

   public int getFame() {
      return fame;
   }

   public void setGoldValue( int value ) {
      // Setters keep only the low 16 bits, so a value above 32767 wraps negative. Example: 40000
      // becomes -25536.
      goldValue = (short) value;
   }

   public void setHp( int value ) {
      hp = (short) value;
   }

   public void setMaxHp( int value ) {
      maxHp = (short) value;
   }

   public void setMaxMp( int value ) {
      maxMp = (short) value;
   }

   public void setAttackStat( int value ) {
      attackStat = (short) value;
   }

   public void setDefenseStat( int value ) {
      defenseStat = (short) value;
   }

   public void setSpeed( int value ) {
      speed = (short) value;
   }

   public void setLuck( int value ) {
      luck = (short) value;
   }

   public void setRank( int value ) {
      rank = (short) value;
   }

   public void setSlotIndexB( int value ) {
      slotIndexB = (short) value;
   }

   public void setSlotIndexF( int value ) {
      slotIndexF = (short) value;
   }

   public void setLevel( int value ) {
      level = (short) value;
   }

   public void setCarry( int value ) {
      carry = (short) value;
   }

   public void setStep( int value ) {
      step = (short) value;
   }

   public void setTickets( int value ) {
      tickets = (short) value;
   }

   public void setDurability( int value ) {
      durability = (short) value;
   }

   public void setFame( int value ) {
      fame = (short) value;
   }

   /**
    * 绘制开局选择界面：展示可选武器与主角预览
    */
   public void paintShop( Graphics graphics ) {
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      int dir = 0;
      paintBackground( graphics );
      spriteSheet.draw( graphics, 45, null, baseX, baseY );

      // Each arrow shows only while there is a choice on that side.
      if ( shopIndex > OPT_ZERO ) {
         graphics.drawImage( images[40], baseX + 20 - frameCounter % 2, baseY + 60, 0 );
      }
      if ( shopIndex < 2 ) {
         graphics.drawImage( images[41], baseX + 141 + frameCounter % 2, baseY + 60, 0 );
      }

      graphics.setColor( 0xFFFFFF );
      graphics.drawString( ItemData.getText( 5 + shopIndex, 1 ), Game.width / 2, baseY + 8, 17 );

      drawMessage( graphics, GameUtil.equipmentMessages[19 + shopIndex], baseX + 10, baseY + 118, 156, 70 );

      // Choices 0, 1 and 2 preview action bases 2, 1 and 0, the same mapping updateStats applies
      // once the item is equipped.
      if ( shopIndex == OPT_ZERO ) {
         dir = 2;
      } else if ( shopIndex == OPT_ONE ) {
         dir = 1;
      } else if ( shopIndex == 2 ) {
         dir = 0;
      }
      canvas.heroes.setActionBase( (byte) dir );

      // The preview hero is moved into the panel in world coordinates, so the camera position is
      // added.
      canvas.heroes.setPosition( Hero.heroSlot, Camera.getX() + baseX + 85, Camera.getY() + baseY + 95 );
      // Every 30 frames pose 9 + dir is started and left to play. Any other pose is reset to idle
      // 0 + dir.
      if ( frameCounter % 30 == 0 ) {
         TableLoader.setStateDirection( canvas.heroes, 3, Hero.heroSlot, (byte) ( 9 + dir ), (byte) 1 );
      } else if ( TableLoader.getStateValue( 3, Hero.heroSlot, 0 ) != 9 + dir ) {
         TableLoader.setStateDirection( canvas.heroes, 3, Hero.heroSlot, (byte) ( 0 + dir ), (byte) 1 );
      }
      canvas.heroes.paintAll( graphics );

      canvas.heroes.render( graphics );
      canvas.effects.paintAll( graphics );

      graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
   }

   public void setShakeTimer( int value ) {
      shakeTimer = (byte) value;
   }

   public void drawArrowMarker( Graphics g, int icon, int x, int y ) {
      // Draws each image and a flipped copy side by side to build a symmetric marker. The icon
      // image at 174 + icon bobs one pixel with the frame parity.
      g.drawImage( images[190], x - 7, y + 12, 0 );
      GameUtil.drawTransformed( images[190], g, 2, x, y + 12 );
      g.drawImage( images[186], x - 7, y + frameCounter % 2, 0 );
      GameUtil.drawTransformed( images[186], g, 2, x, y + frameCounter % 2 );

      g.drawImage( images[174 + icon], x - 3, y + 3 + frameCounter % 2, 0 );
   }

   public void drawTargetMarker( Graphics g, int type, int id ) {
      int zx, zy;

      // Converts the entity's world position to the screen. getLayer must return a layer for type,
      // since null is not handled.
      zx = getLayer( type ).getX( id ) - Camera.getX();
      zy = getLayer( type ).getY( id ) - Camera.getY();
      int x, y, offset = 80;

      // Top parts sit 80 pixels above the entity, bottom parts 25 below, and side parts 50 pixels
      // out and 20 up, each bobbing one pixel.
      g.drawImage( images[191], zx - 7, zy + 9 - offset, 0 );
      GameUtil.drawTransformed( images[191], g, 2, zx, zy + 9 - offset );

      g.drawImage( images[187], zx - 7, zy + frameCounter % 2 - offset, 0 );
      GameUtil.drawTransformed( images[187], g, 2, zx, zy + frameCounter % 2 - offset );

      offset = 25;

      g.drawImage( images[192], zx - 7, zy + 7 + offset, 0 );
      GameUtil.drawTransformed( images[192], g, 1, zx - 1, zy + 7 + offset );

      g.drawImage( images[188], zx - 7, zy + frameCounter % 2 + offset, 0 );
      GameUtil.drawTransformed( images[188], g, 2, zx, zy + frameCounter % 2 + offset );

      offset = 50;
      y = zy - 20;
      x = zx - 12 - offset;
      GameUtil.drawTransformed( images[193], g, 2, x, y + 1 );
      GameUtil.drawTransformed( images[189], g, 2, x, y - 7 + frameCounter % 2 );
      x = zx + offset;
      g.drawImage( images[193], x, y + 1, 0 );
      g.drawImage( images[189], x, y - 7 + frameCounter % 2, 0 );
   }

   public int getJob() {
      return job;
   }

   public int getState() {
      return state;
   }

   public void setState( int s ) {
      state = (byte) s;
   }

   public int getCurrentStage() {
      return currentStage;
   }

   public int getMaterial( int index ) {
      // Index 0 gems, 1 ores, 2 parts; any other index reads as 0.
      if ( index == 0 ) {
         return gems;
      } else if ( index == 1 ) {
         return ores;
      } else if ( index == 2 ) {
         return parts;
      }
      return 0;
   }

   public void setMaterial( int index, int value ) {
      // Any other index is ignored. Values are cut to 16 bits.
      if ( index == 0 ) {
         gems = (short) value;
      } else if ( index == 1 ) {
         ores = (short) value;
      } else if ( index == 2 ) {
         parts = (short) value;
      }
   }

   public int getGold() {
      return gold;
   }

   public void setGold( int gold ) {
      this.gold = gold;
   }

   public int getMenuLevel() {
      return menuLevel;
   }

   public int getMenuIndex() {
      return menuIndex;
   }

   public int getSubMode() {
      return subMode;
   }

   /**
    * 载入并播放物品对应的剧情脚本
    */
   public void playItemScript( int id ) {
      // Script file names are "wj" plus the entry id. A load failure is only printed, and a block
      // is still run.
      String name = "wj" + id;
      try {
         canvas.script.engine.loadFile( name );
      } catch ( IOException e ) {
         e.printStackTrace();
      }

      // Unlock entries (id - 170) play "dh" when quests exist and the entry's icon type is 1.
      // Otherwise they play "sj" until marked used, and "dh" after.
      if ( id > 100 ) {
         int index = id - 70 - 100;
         if ( FileStore.count() > 0 && unlocks[index][2] == 1 ) {
            canvas.script.engine.runBlock( "dh" );
         } else {
            if ( unlocks[index][1] == 0 ) {
               canvas.script.engine.runBlock( "sj" );
            } else {
               canvas.script.engine.runBlock( "dh" );
            }
         }
      } else {
         int index = id - 32;

         // Item entries for another job's starter weapon stop here, after the file was loaded.
         // Example: job 0 skips items 5 and 6.
         if ( job == 0 ) {
            if ( index == 5 || index == 6 ) {
               return;
            }
         } else if ( job == 1 ) {
            if ( index == 5 || index == 7 ) {
               return;
            }
         } else if ( job == 2 ) {
            if ( index == 6 || index == 7 ) {
               return;
            }
         }

         int slot = findSlot( index );
         // An item entry plays "sj" only at full level, unused and flagged by value 16, and only
         // if the quest-linked case (value 17 of 1 with quests present) did not apply. Everything
         // else plays "dh".
         if ( FileStore.count() > 0 && ItemData.getValue( index, 17 ) == 1 ) {
            canvas.script.engine.runBlock( "dh" );
         } else if ( inventory.getAttr( slot, 1 ) >= ItemData.getValue( index, 8 ) && inventory.getAttr( slot, 4 ) == 0 ) {
            if ( ItemData.getValue( index, 16 ) == 1 ) {
               canvas.script.engine.runBlock( "sj" );
            } else {
               canvas.script.engine.runBlock( "dh" );
            }
         } else {
            canvas.script.engine.runBlock( "dh" );
         }
      }
   }

   public void paintNoticePanel( Graphics graphics ) {
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      paintBackground( graphics );
      spriteSheet.draw( graphics, 50, null, baseX, baseY );
      graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
   }

   public void setUnlock( int index, int field, int value ) {
      // No bounds checks: index must be 0 to 6 and field 0 to 2, or an
      // ArrayIndexOutOfBoundsException is thrown.
      unlocks[index][field] = (byte) value;
   }

   public int getUnlock( int index, int field ) {
      return unlocks[index][field];
   }

   public void paintBlankPanel( Graphics graphics ) {
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 200 ) / 2;
      paintBackground( graphics );
      spriteSheet.draw( graphics, 43, null, baseX, baseY );
      graphics.drawImage( images[45], 0, GameUtil.screenHeight - 15, 0 );
      graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
   }

   public void setTicketCount( int ticketCount ) {
      this.ticketCount = ticketCount;
   }

   public int getTicketCount() {
      return ticketCount;
   }

   public void playTutorial( int id ) {
      // Tutorial case 0 loads file "t1" and runs block "t1_start", and so on.
      String name = "t" + ( id + 1 );
      try {
         canvas.script.engine.loadFile( name );
      } catch ( IOException e ) {
         e.printStackTrace();
      }
      name = "t" + ( id + 1 ) + "_start";
      canvas.script.engine.runBlock( name );
   }

   public void setPendingStage( int value ) {
      pendingStage = (byte) value;
   }

   public void completeQuest() {
      // Marks the first quest with status 3, removes it from the front, then sets that id's status
      // to 0. The order follows the calls exactly.
      int index = FileStore.getId( 0 );
      FileStore.setStatus( index, (byte) 3 );
      FileStore.remove( 0 );
      FileStore.setStatus( index, (byte) 0 );
   }

   /**
    * Sets the hero's pose to 0 facing dir, stops any action, and centers the clamped camera on the
    * new spot.
    */
   public void placeHero( int tx, int ty, int dir ) {
      canvas.heroes.setPosition( Hero.heroSlot, tx, ty );
      TableLoader.setStateDirection( canvas.heroes, 3, Hero.heroSlot, (byte) 0, (byte) dir );
      canvas.heroes.resetAction();

      centerCamera( tx, ty );
   }

   public int getFocusedObject() {
      return hoverIndex;
   }

   public void setFocusedObject( int value ) {
      hoverIndex = (byte) value;
   }

   public void paintStationMenu( Graphics graphics ) {
      int baseX = ( Game.width - 64 ) / 2;
      int baseY = ( Game.height - 80 ) / 2;
      paintBackground( graphics );
      spriteSheet.draw( graphics, 52, null, baseX, baseY );

      // Station rows are 16 pixels apart, one per menuCursor value 0 to 3.
      drawCursor( graphics, baseX + 8, baseY + 5 + menuCursor * 16, 45, 21 );

      baseX = ( Game.width - 240 ) / 2;
      spriteSheet.draw( graphics, 46, null, baseX, GameUtil.screenHeight - 60 );

      // The help line follows the row. During a ticket offer it shows the offer's text instead.
      if ( confirmState == OPT_ZERO ) {
         String message = GameUtil.equipmentMessages[96 + menuCursor];
         drawMessage( graphics, message, PANEL_MARGIN * 3, Game.height - BAR_FULL, Game.width - PANEL_ROWS * 2, PANEL_HEIGHT * 2 );
      } else if ( confirmState == 1 ) {
         String message = GameUtil.equipmentMessages[85];
         drawMessage( graphics, message, PANEL_MARGIN * 3, Game.height - BAR_FULL, Game.width - PANEL_ROWS * 2, PANEL_HEIGHT * 2 );
      } else if ( confirmState == 2 ) {
         String message = GameUtil.equipmentMessages[84];
         drawMessage( graphics, message, PANEL_MARGIN * 3, Game.height - BAR_FULL, Game.width - PANEL_ROWS * 2, PANEL_HEIGHT * 2 );
      }

      paintToast( graphics );
   }

   // 积分兑换
   public boolean redeem( int item ) {
      // Ticket prices: 0 costs 2 for 5000 gold; 1 costs 5 for 20000; 2 costs 30 for 300000; 3 and
      // 4 cost 15 each, once only; 5 costs 12 and 6 costs 25, each once. Returns true only when a
      // purchase happens.
      if ( item == 0 ) {
         if ( ticketCount >= 2 ) {
            gold += 5000;
            ticketCount -= 2;
            showToast( 104 );
            return true;
         } else {
            onSizeChanged( 1 );
         }
      } else if ( item == 1 ) {
         if ( ticketCount >= 5 ) {
            gold += 20000;
            ticketCount -= 5;
            showToast( 104 );
            return true;
         } else {
            onSizeChanged( 1 );
         }
      } else if ( item == 2 ) {
         if ( ticketCount >= 30 ) {
            gold += 300000;
            ticketCount -= 30;
            showToast( 104 );
            return true;
         } else {
            onSizeChanged( 1 );
         }
      } else if ( item == 3 ) {
         // One-time purchases answer toast 17 when already owned and take no tickets.
         if ( priceBoughtB ) {
            showToast( 17 );
         } else {
            if ( ticketCount >= 15 ) {
               priceBoughtB = true;
               ticketCount -= 15;
               showToast( 104 );
               return true;
            } else {
               onSizeChanged( 1 );
            }
         }
      } else if ( item == 4 ) {
         if ( priceBoughtA ) {
            showToast( 17 );
         } else {
            if ( ticketCount >= 15 ) {
               priceBoughtA = true;
               ticketCount -= 15;
               showToast( 104 );
               return true;
            } else {
               onSizeChanged( 1 );
            }
         }
      } else if ( item == 5 ) {
         if ( unlocks[2][0] == 1 ) {
            showToast( 17 );
         } else {
            if ( ticketCount >= 12 ) {
               unlocks[2][0] = 1;
               ticketCount -= 12;
               showToast( 104 );
               return true;
            } else {
               onSizeChanged( 1 );
            }
         }
      } else if ( item == 6 ) {
         if ( unlocks[3][0] == 1 ) {
            showToast( 17 );
         } else {
            if ( ticketCount >= 25 ) {
               unlocks[3][0] = 1;
               ticketCount -= 25;
               showToast( 104 );
               return true;
            } else {
               onSizeChanged( 1 );
            }
         }
      } else if ( item == 7 ) {
         // Items 7, 8 and 9 cost 18 each, can be bought again, and set their unlock while adding
         // 100 ores, 60 parts or 30 gems.
         if ( ticketCount >= 18 ) {
            unlocks[4][0] = 1;
            ores += 100;
            ticketCount -= 18;
            showToast( 104 );
            return true;
         } else {
            onSizeChanged( 1 );
         }
      } else if ( item == 8 ) {
         if ( ticketCount >= 18 ) {
            unlocks[5][0] = 1;
            parts += 60;
            ticketCount -= 18;
            showToast( 104 );
            return true;
         } else {
            onSizeChanged( 1 );
         }
      } else if ( item == 9 ) {
         if ( ticketCount >= 18 ) {
            unlocks[6][0] = 1;
            gems += 30;
            ticketCount -= 18;
            showToast( 104 );
            return true;
         } else {
            onSizeChanged( 1 );
         }
      } else if ( item == 10 ) {
         if ( ticketCount >= 18 ) {
            // 所有可强化物品各升一级
            for ( int y = 0; y < inventory.rows; ++y ) {
               for ( int x = 0; x < inventory.columns; ++x ) {
                  int index = inventory.itemAt( x, y );
                  int slot = getSlot( x, y );

                  // Raises attribute 1 by one for every upgradeable bag item below its maximum.
                  // Items already at their maximum are left as they are.
                  if ( index >= 0 && ItemData.getValue( index, 8 ) > 0
                        && inventory.getAttr( slot, 1 ) < ItemData.getValue( index, 8 ) ) {
                     inventory.setAttr( slot, 1, inventory.getAttr( slot, 1 ) + 1 );
                  }
               }
            }
            ticketCount -= 18;
            showToast( 104 );
            return true;
         } else {
            onSizeChanged( 1 );
         }
      }
      return false;
   }

   public void setDialogOpen( boolean dialogOpen ) {
      this.dialogOpen = dialogOpen;
   }

   public void setCaseIndex( int value ) {
      caseIndex = (byte) value;
   }

   public void drawTime( Graphics graphics, int baseX, int baseY, int hours, int minutes, int seconds ) {
      // Draws hh:mm:ss with forced two-digit fields, using two dot images at each colon.
      drawNumber( graphics, 0, 6, hours, baseX, baseY, OPT_TWO, true, 0 );
      graphics.drawImage( images[11], baseX + 13, baseY + 1, 0 );
      graphics.drawImage( images[11], baseX + 13, baseY + 6, 0 );
      drawNumber( graphics, 0, 6, minutes, baseX + 18, baseY, 2, true, 0 );
      graphics.drawImage( images[11], baseX + 31, baseY + 1, 0 );
      graphics.drawImage( images[11], baseX + 31, baseY + 6, 0 );
      drawNumber( graphics, 0, 6, seconds, baseX + 36, baseY, 2, true, 0 );
   }

   /**
    * 标记列表项已使用：100 以上为解锁项，其余为物品
    */
   public void markUsed( int itemId ) {
      // Unlock entries (170 and up) set the used field at entry - 170. Item entries set attribute
      // 4 of the item's slot, which moves it to the later group of the home list.
      if ( itemId >= 100 ) {
         unlocks[itemId - 70 - 100][1] = 1;
      } else {
         inventory.setAttr( findSlot( itemId - 32 ), 4, 1 );
      }
   }

   public ItemTable getDropTable() {
      return itemTable;
   }

   public void paintQuestLog( Graphics graphics ) {
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = ( Game.height - 168 ) / 2;
      paintBackground( graphics );
      spriteSheet.draw( graphics, 49, null, baseX, baseY );
      if ( FileStore.count() > 0 ) {
         String text = FileStore.getTitle( 0 ) + ":" + FileStore.getText( 0 );
         drawMessage( graphics, text, baseX + 12, baseY + 26, 152, 116 );
      }
      graphics.drawImage( images[46], GameUtil.screenWidth - 27, GameUtil.screenHeight - 15, 0 );
   }

   public void addFloatingText( int x, int y, int damage ) {
      // Each entry lives 10 frames, rising 6 pixels per frame. The oldest of the 20 is overwritten
      // when the ring wraps.
      floatingTexts[textIndex][2] = (short) damage;
      floatingTexts[textIndex][3] = 10;
      String text = "" + GameUtil.abs( damage );
      floatingTexts[textIndex][4] = (short) text.length();
      // Centres the number on x by digit count: negative values use 10-pixel digits, others
      // 6-pixel ones. Example: -123 has 3 digits and starts at x - 15.
      if ( damage < 0 ) {
         floatingTexts[textIndex][0] = (short) ( x - floatingTexts[textIndex][4] * 10 / 2 );
      } else {
         floatingTexts[textIndex][0] = (short) ( x - floatingTexts[textIndex][4] * 6 / 2 );
      }
      floatingTexts[textIndex][1] = (short) y;
      textIndex++;
      if ( textIndex >= 20 ) {
         textIndex = 0;
      }
   }

   public void paintFloatingTexts( Graphics graphics ) {
      for ( int i = 0; i < 20; i++ ) {
         // A row counts as live only when both x and y are nonzero, so a number placed exactly at
         // x 0 or y 0 is never drawn.
         if ( floatingTexts[i][0] != 0 && floatingTexts[i][1] != 0 ) {
            if ( floatingTexts[i][2] < 0 ) {
               // Negative numbers are drawn from the digit images at 234, the others from those at
               // 244.
               drawNumber( graphics, 234, 10, GameUtil.abs( floatingTexts[i][2] ), floatingTexts[i][0], floatingTexts[i][1], floatingTexts[i][4], false, 0 );
            } else {
               drawNumber( graphics, 244, 6, floatingTexts[i][2], floatingTexts[i][0], floatingTexts[i][1], floatingTexts[i][4], false, 0 );
            }

            floatingTexts[i][3]--;
            floatingTexts[i][1] -= 6;
            if ( floatingTexts[i][3] <= 0 ) {
               floatingTexts[i][0] = 0;
               floatingTexts[i][1] = 0;
            }
         }
      }
   }

   /**
    * 给所有已装备物品增加经验，不超过当前等级上限
    */
   public void addExperience( int amount ) {
      // Each equipped item gains the amount, capped at its current threshold, ItemData value 9
      // plus attribute 1. Example: threshold 100, experience 90, gain 25 gives 115, capped to 100.
      // The slots are the ones updateStats cached.
      if ( equipSlotA >= 0 ) {
         inventory.setAttr( slotIndexA, 0, inventory.getAttr( slotIndexA, 0 ) + amount );
         if ( inventory.getAttr( slotIndexA, 0 ) > ItemData.getValue( equipSlotA, 9 + inventory.getAttr( slotIndexA, 1 ) ) ) {
            inventory.setAttr( slotIndexA, 0, ItemData.getValue( equipSlotA, 9 + inventory.getAttr( slotIndexA, 1 ) ) );
         }
      }
      if ( equipSlotB >= 0 ) {
         inventory.setAttr( slotIndexB, 0, inventory.getAttr( slotIndexB, 0 ) + amount );
         if ( inventory.getAttr( slotIndexB, 0 ) > ItemData.getValue( equipSlotB, 9 + inventory.getAttr( slotIndexB, 1 ) ) ) {
            inventory.setAttr( slotIndexB, 0, ItemData.getValue( equipSlotB, 9 + inventory.getAttr( slotIndexB, 1 ) ) );
         }
      }
      if ( equipSlotC >= 0 ) {
         inventory.setAttr( slotIndexC, 0, inventory.getAttr( slotIndexC, 0 ) + amount );
         if ( inventory.getAttr( slotIndexC, 0 ) > ItemData.getValue( equipSlotC, 9 + inventory.getAttr( slotIndexC, 1 ) ) ) {
            inventory.setAttr( slotIndexC, 0, ItemData.getValue( equipSlotC, 9 + inventory.getAttr( slotIndexC, 1 ) ) );
         }
      }
      if ( equipSlotD >= 0 ) {
         inventory.setAttr( slotIndexD, 0, inventory.getAttr( slotIndexD, 0 ) + amount );
         if ( inventory.getAttr( slotIndexD, 0 ) > ItemData.getValue( equipSlotD, 9 + inventory.getAttr( slotIndexD, 1 ) ) ) {
            inventory.setAttr( slotIndexD, 0, ItemData.getValue( equipSlotD, 9 + inventory.getAttr( slotIndexD, 1 ) ) );
         }
      }
      if ( equipSlotE >= 0 ) {
         inventory.setAttr( slotIndexE, 0, inventory.getAttr( slotIndexE, 0 ) + amount );
         if ( inventory.getAttr( slotIndexE, 0 ) > ItemData.getValue( equipSlotE, 9 + inventory.getAttr( slotIndexE, 1 ) ) ) {
            inventory.setAttr( slotIndexE, 0, ItemData.getValue( equipSlotE, 9 + inventory.getAttr( slotIndexE, 1 ) ) );
         }
      }
      if ( equipSlotF >= 0 ) {
         inventory.setAttr( slotIndexF, 0, inventory.getAttr( slotIndexF, 0 ) + amount );
         if ( inventory.getAttr( slotIndexF, 0 ) > ItemData.getValue( equipSlotF, 9 + inventory.getAttr( slotIndexF, 1 ) ) ) {
            inventory.setAttr( slotIndexF, 0, ItemData.getValue( equipSlotF, 9 + inventory.getAttr( slotIndexF, 1 ) ) );
         }
      }
      if ( equipSlotG >= 0 ) {
         inventory.setAttr( slotIndexG, 0, inventory.getAttr( slotIndexG, 0 ) + amount );
         if ( inventory.getAttr( slotIndexG, 0 ) > ItemData.getValue( equipSlotG, 9 + inventory.getAttr( slotIndexG, 1 ) ) ) {
            inventory.setAttr( slotIndexG, 0, ItemData.getValue( equipSlotG, 9 + inventory.getAttr( slotIndexG, 1 ) ) );
         }
      }
      if ( equipSlotH >= 0 ) {
         inventory.setAttr( slotIndexH, 0, inventory.getAttr( slotIndexH, 0 ) + amount );
         if ( inventory.getAttr( slotIndexH, 0 ) > ItemData.getValue( equipSlotH, 9 + inventory.getAttr( slotIndexH, 1 ) ) ) {
            inventory.setAttr( slotIndexH, 0, ItemData.getValue( equipSlotH, 9 + inventory.getAttr( slotIndexH, 1 ) ) );
         }
      }
      if ( equipSlotI >= 0 ) {
         inventory.setAttr( slotIndexI, 0, inventory.getAttr( slotIndexI, 0 ) + amount );
         if ( inventory.getAttr( slotIndexI, 0 ) > ItemData.getValue( equipSlotI, 9 + inventory.getAttr( slotIndexI, 1 ) ) ) {
            inventory.setAttr( slotIndexI, 0, ItemData.getValue( equipSlotI, 9 + inventory.getAttr( slotIndexI, 1 ) ) );
         }
      }
   }

   public void updateEffects() {
   }

   public void savePayment() {
      // The "pay" record holds, in order: the saved ticket int, the slot count byte, and the
      // save-data flag byte. loadPayment reads them in the same order.
      RecordStorage.openForWrite( "pay", 6 );
      RecordStorage.writeInt( savedTickets );
      RecordStorage.writeByte( slotCount );
      RecordStorage.writeByte( (byte) ( hasSaveData ? 1 : OPT_ZERO ) );
      RecordStorage.flushRecord();
   }

   public void loadPayment() {
      // Nothing changes when the record is missing.
      if ( RecordStorage.loadRecord( "pay" ) ) {
         savedTickets = RecordStorage.readInt();
         // Replaces the balance with the last saved one.
         ticketCount = savedTickets;
         slotCount = RecordStorage.readByte();
         hasSaveData = RecordStorage.readByte() == 1 ? true : false;
         if ( hasSaveData ) {
            if ( inventory.countOf( 5 ) <= 0 ) {
               addItems( 5, 1 );
            }
            if ( inventory.countOf( 6 ) <= 0 ) {
               addItems( 6, 1 );
            }
            if ( inventory.countOf( 7 ) <= 0 ) {
               addItems( 7, 1 );
            }
         }
         RecordStorage.flushRecord();
      }
   }

   public void saveGame() {
      // Write order is the record format, and loadGame reads the same order field by field. speed
      // is not written; updateStats derives it from the equipment.
      RecordStorage.openForWrite( "game", 121 );

      // Copied before savePayment runs below, so the "pay" record gets the current balance.
      savedTickets = ticketCount;

      RecordStorage.writeByte( state );

      for ( int i = 0; i < 7; i++ ) {
         for ( int j = OPT_ZERO; j < 3; j++ ) {
            RecordStorage.writeByte( unlocks[i][j] );
         }
      }

      RecordStorage.writeShort( equipSlotA );
      RecordStorage.writeShort( equipSlotB );
      RecordStorage.writeShort( equipSlotC );
      RecordStorage.writeShort( equipSlotD );
      RecordStorage.writeShort( equipSlotE );
      RecordStorage.writeShort( equipSlotF );
      RecordStorage.writeShort( equipSlotG );
      RecordStorage.writeShort( equipSlotH );
      RecordStorage.writeShort( equipSlotI );

      RecordStorage.writeShort( slotIndexA );
      RecordStorage.writeShort( slotIndexB );
      RecordStorage.writeShort( slotIndexC );
      RecordStorage.writeShort( slotIndexD );
      RecordStorage.writeShort( slotIndexE );
      RecordStorage.writeShort( slotIndexF );
      RecordStorage.writeShort( slotIndexG );
      RecordStorage.writeShort( slotIndexH );
      RecordStorage.writeShort( slotIndexI );

      RecordStorage.writeShort( gems );
      RecordStorage.writeShort( ores );
      RecordStorage.writeShort( parts );

      RecordStorage.writeInt( gold );
      RecordStorage.writeInt( ticketCount );
      RecordStorage.writeByte( nextState );
      RecordStorage.writeByte( shopIndex );
      RecordStorage.writeShort( goldValue );
      RecordStorage.writeShort( hp );
      RecordStorage.writeShort( maxHp );
      RecordStorage.writeShort( maxMp );
      RecordStorage.writeShort( attackStat );
      RecordStorage.writeShort( defenseStat );
      RecordStorage.writeShort( luck );
      RecordStorage.writeShort( rank );
      RecordStorage.writeShort( level );
      RecordStorage.writeShort( carry );
      RecordStorage.writeShort( step );
      RecordStorage.writeShort( tickets );
      RecordStorage.writeShort( durability );
      RecordStorage.writeShort( fame );

      RecordStorage.writeShort( storyStep );
      RecordStorage.writeShort( currentStage );
      RecordStorage.writeShort( stageSub );

      RecordStorage.writeByte( job );
      RecordStorage.writeByte( caseIndex );
      RecordStorage.writeByte( pendingStage );
      RecordStorage.writeByte( (byte) ( priceBoughtA ? 1 : OPT_ZERO ) );
      RecordStorage.writeByte( (byte) ( priceBoughtB ? 1 : OPT_ZERO ) );
      // The hero position is stored only in the field. Elsewhere (0, 0) is written, which
      // refreshScreen treats as no saved position.
      if ( state == 0 ) {
         RecordStorage.writeInt( canvas.heroes.getX( Hero.heroSlot ) );
         RecordStorage.writeInt( canvas.heroes.getY( Hero.heroSlot ) );
      } else {
         RecordStorage.writeInt( 0 );
         RecordStorage.writeInt( 0 );
      }

      RecordStorage.flushRecord();

      // Then the payment record, the bag's items and attributes, and the quest store are saved,
      // each separately.
      savePayment();

      inventory.saveItems( 1 );
      inventory.saveAttrs( 1 );
      try {
         FileStore.save( 1 );
      } catch ( Exception e1 ) {
         e1.printStackTrace();
      }
   }

   public void loadGame() {
      if ( RecordStorage.loadRecord( "game" ) ) {
         // Reads in exactly the order saveGame writes, with speed skipped in both.
         state = RecordStorage.readByte();

         for ( int i = 0; i < 7; i++ ) {
            for ( int j = OPT_ZERO; j < 3; j++ ) {
               unlocks[i][j] = RecordStorage.readByte();
            }
         }

         equipSlotA = RecordStorage.readShort();
         equipSlotB = RecordStorage.readShort();
         equipSlotC = RecordStorage.readShort();
         equipSlotD = RecordStorage.readShort();
         equipSlotE = RecordStorage.readShort();
         equipSlotF = RecordStorage.readShort();
         equipSlotG = RecordStorage.readShort();
         equipSlotH = RecordStorage.readShort();
         equipSlotI = RecordStorage.readShort();

         slotIndexA = RecordStorage.readShort();
         slotIndexB = RecordStorage.readShort();
         slotIndexC = RecordStorage.readShort();
         slotIndexD = RecordStorage.readShort();
         slotIndexE = RecordStorage.readShort();
         slotIndexF = RecordStorage.readShort();
         slotIndexG = RecordStorage.readShort();
         slotIndexH = RecordStorage.readShort();
         slotIndexI = RecordStorage.readShort();

         gems = RecordStorage.readShort();
         ores = RecordStorage.readShort();
         parts = RecordStorage.readShort();

         gold = RecordStorage.readInt();
         ticketCount = RecordStorage.readInt();
         nextState = RecordStorage.readByte();
         shopIndex = RecordStorage.readByte();
         goldValue = RecordStorage.readShort();
         hp = RecordStorage.readShort();
         maxHp = RecordStorage.readShort();
         maxMp = RecordStorage.readShort();
         attackStat = RecordStorage.readShort();
         defenseStat = RecordStorage.readShort();
         luck = RecordStorage.readShort();
         rank = RecordStorage.readShort();
         level = RecordStorage.readShort();
         carry = RecordStorage.readShort();
         step = RecordStorage.readShort();
         tickets = RecordStorage.readShort();
         durability = RecordStorage.readShort();
         fame = RecordStorage.readShort();

         storyStep = RecordStorage.readShort();
         currentStage = RecordStorage.readShort();
         stageSub = RecordStorage.readShort();
         job = RecordStorage.readByte();
         caseIndex = RecordStorage.readByte();
         pendingStage = RecordStorage.readByte();
         priceBoughtA = ( RecordStorage.readByte() == OPT_ONE ? true : false );
         priceBoughtB = ( RecordStorage.readByte() == OPT_ONE ? true : false );
         pendingX = RecordStorage.readInt();
         pendingY = RecordStorage.readInt();

         // The saved screen becomes the one refreshScreen opens.
         nextState = state;

         RecordStorage.flushRecord();

         // Re-reads the "pay" record, replacing the ticket count read above with the saved
         // balance.
         loadPayment();

         try {
            inventory.loadItems( 1 );
            inventory.loadAttrs( 1 );
         } catch ( RecordStoreException e ) {
            e.printStackTrace();
         }

         FileStore.load( OPT_ONE );
      }
   }

   public void setInputLocked( boolean inputLocked ) {
      this.inputLocked = inputLocked;
   }

   public void setPopRequested( boolean popRequested ) {
      this.popRequested = popRequested;
   }

   public void showMessage( String text ) {
      // Replaces any banner still showing and restarts its frame count.
      message = null;
      message = text;
      messageShowing = true;
      messageFrames = 0;
   }

   public void paintMessage( Graphics graphics ) {
      int baseX = ( Game.width - 176 ) / 2;
      int baseY = Game.height - 64;

      if ( messageShowing ) {
         if ( message == null ) {
            return;
         }
         spriteSheet.draw( graphics, 30, null, baseX, baseY );

         graphics.setColor( 0xFFFFFF );

         graphics.drawString( message, Game.width / 2, baseY + 4, 17 );

         messageFrames++;
         // Shows for 6 frames (counts 0 through 5), then clears.
         if ( messageFrames > 5 ) {
            messageFrames = 0;
            messageShowing = false;
            message = null;
         }
      }
   }

   /**
    * The end of a cutscene: the camera follows the hero again.
    */
   public void resume() {
      Renderer.follow( 3, Hero.heroSlot );
   }

   /**
    * Shows screen scene of the game (a value of state).
    */
   public void setScene( int scene ) {
      state = (byte) scene;
   }

   /**
    * Sets unlock index owned (1) or not (0).
    */
   public void unlock( int index, int value ) {
      setUnlock( index, 0, value );
   }

   /**
    * Sets the used flag of unlock index.
    */
   public void setFlag( int index, int value ) {
      setUnlock( index, 1, value );
   }

   /**
    * Recomputes everything the equipment and the unlocks give.
    */
   public void refreshFlags() {
      updateStats();
   }

   /**
    * Sets the tutorial case the tent hall's job entry plays next.
    */
   public void applySetting( int value ) {
      setCaseIndex( value );
   }

   /**
    * Shakes the field for frames frames.
    */
   public void setEnvironment( int frames ) {
      setShakeTimer( frames );
   }

   /**
    * With control off the hero takes no keys, and stops.
    */
   public void setControlEnabled( boolean enabled ) {
      controlEnabled = enabled;
      if ( !enabled ) {
         canvas.heroes.resetAction();
      }
   }

   /**
    * Gives one item id; a negative id takes one item -id away.
    */
   public void addItem( int id ) {
      if ( id >= 0 ) {
         // The result of addItems is ignored, so an item that does not fit is dropped.
         addItems( id, 1 );
      } else if ( inventory.countOf( -id ) > 0 ) {
         // Empties any slot holding the item before removing it, then recomputes the stats.
         unequip( -id );
         inventory.remove( -id );
         updateStats();
      }
   }

   /**
    * The story chapter: the tutorial case reached.
    */
   public int getChapter() {
      return caseIndex;
   }

   /**
    * 0 while the mission is still open; 1 once the hero is beaten.
    */
   public int getEndState() {
      return state == 11 ? 1 : 0;
   }

   /**
    * The current quest's id (0 with none): the escort missions' damage a frame when the escort
    * is lost.
    */
   public int getObjective() {
      return FileStore.count() > 0 ? FileStore.getId( 0 ) : 0;
   }

   /**
    * The hero leaves the fight: it takes no damage for frames frames.
    */
   public void exitCombat( int frames ) {
      // paintGame counts this down once per field frame.
      timer = frames;
   }
}
