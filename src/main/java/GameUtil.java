/*
 * Gathers the static toolkit a MIDP game screen uses: key-code and game-action constants, index
 * constants paired with the string tables buttonLabels, equipmentMessages and tipMessages, screen
 * geometry, and small stateless helpers. Input arrives as raw key codes or pointer coordinates,
 * and the is* and in* predicates classify it. Output goes through a caller-supplied Graphics, on
 * which drawSoftKeys sets a clip and draws label strings at the bottom corners. Three overlap
 * tests differ in their edge rules: rectsOverlap and inCircle are strict, while boxesOverlap and
 * nearby count touching shapes. The screen-size fields read Game once, at class initialisation,
 * while random numbers come from ByteUtil.random and images from ImageLoader.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.base.GameBase;
import app.io.ByteUtil;
import app.io.ImageLoader;

/**
 * Every member is static, so the class works as a namespace. A subclass sees the constants without
 * qualification, and other code reaches them through GameUtil.
 */
public class GameUtil extends GameBase {
    /**
     * Values are the character codes of '0' through '9' (48 to 57), the same numbers MIDP's Canvas
     * uses for KEY_NUM0 to KEY_NUM9. KEY_STAR and KEY_POUND below are the codes of '*' (42) and
     * '#' (35).
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    /**
     * These match the MIDP Canvas game-action values UP=1, LEFT=2, RIGHT=5, DOWN=6 and FIRE=8, so
     * they can be compared with what getGameAction returns. isUp and its siblings below accept
     * either these or a numeric key code.
     */
    public static final byte ACTION_UP = 1;
    public static final byte ACTION_DOWN = 6;
    public static final byte ACTION_LEFT = 2;
    public static final byte ACTION_RIGHT = 5;
    public static final byte ACTION_FIRE = 8;
    public static final byte BYTE_6 = 3;
    public static final byte BYTE_7 = 4;
    public static final boolean FLAG_1 = true;
    /**
     * MIDP defines no soft-key constants. These negative codes are the values that isConfirm,
     * isBack and isLeftSoftKey compare raw key codes against.
     */
    public static final byte KEY_LEFT_SOFT = -6;
    public static final byte KEY_RIGHT_SOFT = -7;
    /**
     * Mutable fields that start with the same values as the two constants above. isBack and
     * isLeftSoftKey test the final constants, so assigning new values here does not change what
     * those methods accept.
     */
    public static byte leftSoftKey= -6;
    public static byte rightSoftKey = -7;
    // indices into buttonLabels
    public static final byte LABEL_CONFIRM = 0;
    public static final byte LABEL_BACK = 1;
    public static final byte LABEL_YES = 2;
    public static final byte LABEL_NO = 3;
    public static final byte LABEL_SKIP = 4;
    public static final byte LABEL_EXIT = 5;
    public static final byte LABEL_CHANGE = 6;
    /**
     * LABEL_NONE is not an index: drawSoftKeys treats -1 as "leave this side empty" and never
     * looks it up in buttonLabels.
     */
    public static final byte LABEL_NONE = -1;
    /**
     * Seven entries, so valid labels run from 0 to 6, matching LABEL_CONFIRM to LABEL_CHANGE.
     * drawHUDLeft and drawHUDRight index this array directly, so any other value that reaches them
     * throws ArrayIndexOutOfBoundsException. The reference is final but the elements are not, so
     * assigning an element changes every later soft-key draw.
     */
    public static String[] buttonLabels = {"确认", "返回", "是","否","跳过","退出","变更"};
    /**
     * These static finals are computed from Game.width and Game.height once, when GameUtil is
     * initialised, so later changes to those values are not reflected here. The shift halves with
     * truncation: a width of 241 gives centerX 120.
     */
    public static final int centerX = Game.width >> 1;
    public static final int centerY = Game.height >> 1;
    public static final byte SCREEN_TOP = 0;
    public static final int screenWidth = Game.width;
    public static final int screenHeight = Game.height;
    /**
     * inLeftSoftKeyArea and inRightSoftKeyArea use the literals 50 and 25 rather than these
     * constants, so changing these values alone does not resize the touch areas.
     */
    public static final byte SOFT_KEY_AREA_WIDTH = 50;
    public static final byte SOFT_KEY_AREA_HEIGHT = 25;
    // indices into equipmentMessages
    public static final short MSG_ALREADY_EQUIPPED = 0;
    public static final short MSG_EXP_NOT_FULL = 1;
    public static final short MSG_NOT_ENOUGH_MATERIAL = 2;
    public static final short MSG_NOT_ENOUGH_MONEY = 3;
    public static final short MSG_MAX_LEVEL = 4;
    public static final short MSG_PRESS_CONFIRM_TO_STOP = 5;
    public static final short MSG_UPGRADE_SUCCESS = 6;
    public static final short MSG_UPGRADE_FAILED = 7;
    public static final short MSG_LUCKY_UPGRADE = 8;
    public static final short MSG_SKILL_ENERGY_CORE = 9;
    public static final short MSG_SKILL_SHIELD = 10;
    public static final short MSG_SKILL_FIELD_WAVE = 11;
    public static final short MSG_SKILL_CANNON = 12;
    public static final short MSG_SKILL_ENERGY_CORE_DESC = 13;
    public static final short MSG_SKILL_SHIELD_DESC = 14;
    public static final short MSG_SKILL_FIELD_WAVE_DESC = 15;
    public static final short MSG_SKILL_CANNON_DESC = 16;
    public static final short MSG_NO_NEED_TO_USE = 17;
    public static final short MSG_CANNOT_USE = 18;
    public static final short MSG_SCATTER_CANNON_DESC = 19;
    public static final short MSG_LASER_CANNON_DESC = 20;
    public static final short MSG_HEAVY_CANNON_DESC = 21;
    public static final short MSG_CHOICE_SKIP = 22;
    public static final short MSG_CHOICE_ZHANG_FEI = 23;
    public static final short MSG_CHOICE_GUAN_YU = 24;
    public static final short MSG_CHOICE_ZHAO_YUN = 25;
    public static final short MSG_HANGAR_DESC = 26;
    public static final short MSG_TENT_HALL_DESC = 27;
    public static final short MSG_ENERGY_HALL_DESC = 28;
    public static final short MSG_ARMORY_DESC = 29;
    public static final short MSG_UPGRADE_HALL_DESC = 30;
    public static final short MSG_PORTAL_DESC = 31;
    /**
     * The index space runs without gaps from 0 to 111 across the message, name and shop entries.
     * equipmentMessages must hold the string for each constant at exactly that position, so
     * inserting or removing a string shifts the text of every later constant.
     */
    public static final short NAME_XIAN_DI = 32;
    public static final short NAME_YUAN_SHU = 33;
    public static final short NAME_LIU_ZHANG = 34;
    public static final short NAME_CAO_PI = 35;
    public static final short NAME_SIMA_ZHAO = 36;
    public static final short NAME_ZHAO_YUN = 37;
    public static final short NAME_GUAN_YU = 38;
    public static final short NAME_ZHANG_FEI = 39;
    public static final short NAME_LI_RU = 40;
    public static final short NAME_ZHANG_SONG = 41;
    public static final short NAME_JIANG_WEI = 42;
    public static final short NAME_GUO_JIA = 43;
    public static final short NAME_ZHOU_YU = 44;
    public static final short NAME_CAO_BAO = 45;
    public static final short NAME_ZHANG_REN = 46;
    public static final short NAME_LI_DIAN = 47;
    public static final short NAME_ZHANG_LIAO = 48;
    public static final short NAME_HUANG_ZHONG = 49;
    public static final short NAME_MENG_HUO = 50;
    public static final short NAME_ZHOU_CANG = 51;
    public static final short NAME_YAN_LIANG = 52;
    public static final short NAME_HUA_XIONG = 53;
    public static final short NAME_MA_CHAO = 54;
    public static final short NAME_LIAO_HUA = 55;
    public static final short NAME_YUE_JIN = 56;
    public static final short NAME_HUANG_GAI = 57;
    public static final short NAME_MA_DAI = 58;
    public static final short NAME_WANG_SHUANG = 59;
    public static final short NAME_WEN_CHOU = 60;
    public static final short NAME_CAO_REN = 61;
    public static final short NAME_GAN_NING = 62;
    public static final short NAME_WEI_YAN = 63;
    public static final short NAME_XU_ZHU = 64;
    public static final short NAME_LU_XUN = 65;
    public static final short NAME_FA_ZHENG = 66;
    public static final short NAME_LU_SU = 67;
    public static final short NAME_SIMA_YI = 68;
    public static final short NAME_HUA_TUO = 69;
    public static final short NAME_DIAN_WEI = 70;
    public static final short NAME_DIAO_CHAN = 71;
    public static final short NAME_ZHUGE_LIANG = 72;
    public static final short NAME_LU_BU = 73;
    public static final short NAME_LIU_BEI = 74;
    public static final short NAME_CAO_CAO = 75;
    public static final short NAME_SUN_QUAN = 76;
    public static final short MSG_SHOP_TITLE = 77;
    public static final short MSG_GET_INGOTS = 78;
    public static final short MSG_EXPAND_BAG = 79;
    public static final short MSG_ALL_WEAPONS = 80;
    public static final short MSG_BUY_GOLD_5000 = 81;
    public static final short MSG_BUY_GOLD_20000 = 82;
    public static final short MSG_BUY_GOLD_300000 = 83;
    public static final short MSG_FREE_TELEPORT_OFFER = 84;
    public static final short MSG_FREE_SUPPLY_OFFER = 85;
    public static final short MSG_BUY_ENERGY_CORE_SKILL = 86;
    public static final short MSG_BUY_CANNON_SKILL = 87;
    public static final short MSG_LIU_BEI_PACK = 88;
    public static final short MSG_CAO_CAO_PACK = 89;
    public static final short MSG_SUN_QUAN_PACK = 90;
    public static final short MSG_LEVEL_UP_BLESSING = 91;
    public static final short MSG_NOT_ENOUGH_INGOTS = 92;
    public static final short MSG_RETRY_QUIZ = 93;
    public static final short MSG_ABANDON_MISSION = 94;
    public static final short MSG_NO_MISSION = 95;
    public static final short MSG_SAVE_PROGRESS = 96;
    public static final short MSG_REFILL_SUPPLY = 97;
    public static final short MSG_TELEPORT_TO_BASE = 98;
    public static final short MSG_LEAVE_SUPPLY_STATION = 99;
    public static final short MSG_CANNOT_SAVE_HERE = 100;
    public static final short MSG_TEMPORARILY_UNAVAILABLE = 101;
    public static final short MSG_SAVE_COMPLETE = 102;
    public static final short MSG_NO_SAVE = 103;
    public static final short MSG_PURCHASE_SUCCESS = 104;
    public static final short MSG_SUPPLY_COMPLETE = 105;
    public static final short MSG_NO_AMMO = 106;
    public static final short MSG_NOT_OBTAINED = 107;
    public static final short MSG_FROM_ENERGY_HALL = 108;
    public static final short MSG_GRID_RED = 109;
    public static final short MSG_GRID_GREEN = 110;
    public static final short MSG_GRID_GRAY = 111;
  
   /**
    * The strings are stored as Unicode escapes. Position i holds what a caller gets when it
    * indexes with the constant whose value is i. There is no mapping layer, so a constant whose
    * value lies past the last element throws at lookup. The elements stay assignable despite the
    * final reference.
    */
   public static final String[] equipmentMessages = {"\u5df2\u7ecf\u88c5\u5907",
            "\u7ecf\u9a8c\u672a\u6ee1\uff0c\u65e0\u6cd5\u5f3a\u5316",
            "\u6750\u6599\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5f3a\u5316",
            "\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5f3a\u5316",
            "\u6b64\u88c5\u5907\u5df2\u7ecf\u4e3a\u6700\u9ad8\u7b49\u7ea7", "\u6309\u786e\u8ba4\u952e\u505c\u6b62",
            "\u5f3a\u5316\u6210\u529f", "\u5f3a\u5316\u5931\u8d25", "\u5e78\u8fd0\u5f3a\u5316",
            "\u5b54\u660e\u80fd\u6e90\u6838", "\u5178\u97e6\u62a4\u76fe", "\u8c82\u8749\u78c1\u573a\u6ce2",
            "\u5415\u5e03\u65e0\u53cc\u70ae",
            "\u9700\u8981\u5728\u201c\u4e09\u56fd\u5143\u5b9d\u8d85\u5e02\u201d\u4e2d\u83b7\u5f97\u540e\u624d\u53ef\u4ee5\u4f7f\u7528\u3002\u6240\u6709\u70ae\u5f39\u4e0d\u6d88\u8017\u80fd\u6e90\uff0c\u6301\u7eed1\u5206\u949f\u30023\u5206\u949f\u51b7\u5374\u3002",
            "\u673a\u7532\u795e\u5175\u7684\u62a4\u7532\u7acb\u5373\u63d0\u5347\u6700\u5927\u503c\u768450%\uff0c\u5e76\u4e14\u7528\u8f66\u8eab\u51b2\u649e\u654c\u4eba\u4e5f\u53ef\u4ee5\u7ed9\u4e88\u654c\u4eba\u3010\u5b50\u5f39+\u5f53\u524d\u70ae\u5f39\u3011\u7684\u4f24\u5bb3\uff0c\u6301\u7eed1\u5206\u949f\uff0c\u6d88\u801750\u80fd\u91cf\uff0c\u51b7\u53742\u5206\u949f\u3002\u5267\u60c5\u4e2d\u83b7\u5f97\uff0c\u83b7\u5f97\u540e\u4fbf\u53ef\u4f7f\u7528\u3002",
            "\u4f7f\u5728\u573a\u7684\u6240\u6709\u654c\u4eba\u7acb\u5373\u505c\u6b62\u6240\u6709\u673a\u80fd\uff0c\u5904\u4e8e\u762b\u75ea\u72b6\u6001\uff0c\u539f\u5730\u4e0d\u52a8\uff0c\u6301\u7eed20\u79d2\uff08BOSS\u762b\u75ea\u7684\u65f6\u95f4\u4f1a\u968f\u65f6\u4e2d\u65ad\uff09\uff0c\u6d88\u8017100\u80fd\u91cf\u3002\u51b7\u53741\u5206\u949f\u3002\u5267\u60c5\u4e2d\u83b7\u5f97\uff0c\u83b7\u5f97\u540e\u4fbf\u53ef\u4f7f\u7528\u3002",
            "\u9700\u8981\u5728\u201c\u4e09\u56fd\u5143\u5b9d\u8d85\u5e02\u201d\u4e2d\u83b7\u5f97\u540e\u624d\u53ef\u4ee5\u4f7f\u7528\u3002\u7528\u6b64\u6280\u80fd\u540e\uff0c\u4f1a\u6709\u5f88\u591a\u7684\u8fdc\u7a0b\u5bfc\u5f39\u6a2a\u7a7a\u800c\u51fa\uff0c\u51fb\u6bc1\u5c4f\u5e55\u5185\u6240\u6709\u654c\u4eba\u548c\u5b50\u5f39\uff0c\u4ed8\u8d39\u540e\u53ef\u4f7f\u7528\u3002\u6d88\u801710\u80fd\u91cf\u3002\u65e0\u51b7\u5374\u65f6\u95f4\u3002",
            "\u65e0\u9700\u4f7f\u7528", "\u65e0\u6cd5\u4f7f\u7528",
            "\u8d75\u4e91\u70ae\u3010\u6563\u5c04\u70ae\u3011\uff0c\u4e09\u4e2a\u65b9\u5411\u540c\u65f6\u5f00\u70ae\uff0c\u53ef\u4ee5\u653b\u51fb\u7684\u8303\u56f4\u6bd4\u8f83\u5927\uff0c\u4f46\u70ae\u5f39\u7684\u5a01\u529b\u8f83\u5c0f\u3002",
            "\u5173\u7fbd\u70ae\u3010\u6fc0\u5149\u70ae\u3011\uff0c\u4e00\u5b9a\u8ddd\u79bb\u7684\u76f4\u7ebf\u6fc0\u5149\u653b\u51fb\uff0c\u5728\u5f00\u70ae\u671f\u95f4\uff0c\u654c\u4eba\u78b0\u5230\u6fc0\u5149\u90fd\u4f1a\u53d7\u4f24\uff0c\u4f46\u6b64\u70ae\u6781\u8017\u80fd\u6e90\u3002",
            "\u5f20\u98de\u70ae\u3010\u52a0\u519c\u70ae\u3011\uff0c\u843d\u5730\u540e\u4f1a\u6709\u4e00\u4e2a\u5c0f\u8303\u56f4\u7684\u7206\u70b8\u3002\u5a01\u529b\u5de8\u5927\u3002",
            "\u8df3\u8fc7", "\u5f20\u98de", "\u5173\u7fbd", "\u8d75\u4e91",
            "\u8fdb\u884c\u673a\u7532\u795e\u5175\u7684\u6574\u5907\u3002",
            "\u4e09\u56fd\u6b66\u5c06\u4f1a\u5728\u519b\u5e10\u5385\u4e2d\u51fa\u73b0\uff0c\u53ef\u4ee5\u63a5\u4ea4\u4efb\u52a1\u3002",
            "\u80fd\u6e90\u5385\u4e2d\u62e5\u6709\u5927\u91cf\u7684\u5b9d\u7269\uff0c\u90fd\u662f\u5e73\u5e38\u65e0\u6cd5\u5f97\u5230\u7684\u91cd\u8981\u8d44\u6e90\u3002",
            "\u5728\u6218\u573a\u4e0a\u83b7\u5f97\u7684\u6240\u6709\u88c5\u5907\u90fd\u5728\u8fd9\u91cc\uff0c\u88c5\u5907\u5e93\u8fdb\u884c\u6269\u5145\u540e\u624d\u53ef\u4ee5\u5b58\u653e\u66f4\u591a\u7684\u88c5\u5907\u3002",
            "\u8fdb\u884c\u88c5\u5907\u3001\u914d\u4ef6\u7684\u5f3a\u5316\uff01\u5f3a\u5316\u4e4b\u540e\u80fd\u529b\u66f4\u5f3a\uff0c\u8fd8\u53ef\u4ee5\u7ee7\u7eed\u5347\u7ea7\u3002",
            "\u63a5\u5230\u4efb\u52a1\u4e4b\u540e\uff0c\u53ef\u4ee5\u5728\u6b64\u524d\u5f80\u6218\u573a\u3002",
            "\u732e\u5e1d", "\u8881\u672f", "\u5218\u748b", "\u66f9\u4e15", "\u53f8\u9a6c\u662d", "\u8d75\u4e91",
            "\u5173\u7fbd", "\u5f20\u98de", "\u674e\u5112", "\u5f20\u677e", "\u59dc\u7ef4", "\u90ed\u5609",
            "\u5468\u745c", "\u66f9\u8c79", "\u5f20\u4efb", "\u674e\u5178", "\u5f20\u8fbd", "\u9ec4\u5fe0",
            "\u5b5f\u83b7", "\u5468\u4ed3", "\u989c\u826f", "\u534e\u96c4", "\u9a6c\u8d85", "\u5ed6\u5316",
            "\u4e50\u8fdb", "\u9ec4\u76d6", "\u9a6c\u5cb1", "\u738b\u53cc", "\u6587\u4e11", "\u66f9\u4ec1",
            "\u7518\u5b81", "\u9b4f\u5ef6", "\u8bb8\u8bf8", "\u9646\u900a", "\u6cd5\u6b63", "\u9c81\u8083",
            "\u53f8\u9a6c\u61ff", "\u534e\u4f57", "\u5178\u97e6", "\u8c82\u8749", "\u8bf8\u845b\u4eae", "\u5415\u5e03",
            "\u5218\u5907", "\u66f9\u64cd", "\u5b59\u6743", "\u4e09\u56fd\u5143\u5b9d\u8d85\u5e02",
            "\u83b7\u53d6\u4e09\u56fd\u5143\u5b9d", "\u6269\u5145\u673a\u7532\u80cc\u5305",
            "\u5168\u90e8\u6b66\u5668\u5236\u9738",
            "\u7acb\u5373\u83b7\u5f975000\u9ec4\u91d1\u3002\u9700\u89812\u5143\u5b9d\u3002",
            "\u7acb\u5373\u83b7\u5f9720000\u9ec4\u91d1\u3002\u9700\u89815\u5143\u5b9d\u3002",
            "\u7acb\u5373\u83b7\u5f97300000\u9ec4\u91d1\u3002\u9700\u898130\u5143\u5b9d\u3002",
            "\u9ec4\u91d1\u4e0d\u8db3\uff0c\u5f00\u542f\u514d\u8d39\u4f20\u9001\u529f\u80fd\u9700\u898115\u4e2a\u4e09\u56fd\u5143\u5b9d\u3002",
            "\u9ec4\u91d1\u4e0d\u8db3\uff0c\u5f00\u542f\u514d\u8d39\u8865\u5145\u529f\u80fd\u9700\u898115\u4e2a\u4e09\u56fd\u5143\u5b9d\u3002",
            "\u83b7\u5f97\u6280\u80fd\uff1a\u5b54\u660e\u80fd\u6e90\u6838\uff0c\u5728\u4e00\u5b9a\u65f6\u95f4\u5185\uff0c\u4e3b\u70ae\u4e0d\u6d88\u8d39\u80fd\u6e90\uff01\u9700\u898112\u5143\u5b9d\u3002",
            "\u83b7\u5f97\u6280\u80fd\uff1a\u5415\u5e03\u65e0\u53cc\u70ae\uff0c\u5168\u5c4f\u8303\u56f4\u5185\u7684\u4f4e\u6d88\u8017\u653b\u51fb\u5927\u62db\uff01\u9700\u898125\u5143\u5b9d\u3002",
            "\u5218\u5907\u5927\u793c\u5305\uff1a\u7acb\u5373\u83b7\u5f97100\u5757\u8d85\u5408\u91d1\uff0c\u7b2c\u4e00\u6b21\u8d2d\u4e70\u540e\uff0c\u8ba9\u5218\u5907\u51fa\u73b0\u5728\u519b\u5e10\u5385\u4e2d\u3002\u9700\u898118\u5143\u5b9d\u3002",
            "\u66f9\u64cd\u5927\u793c\u5305\uff1a\u7acb\u5373\u83b7\u5f9760\u6876\u50ac\u5316\u5242\uff0c\u7b2c\u4e00\u6b21\u8d2d\u4e70\u540e\uff0c\u8ba9\u66f9\u64cd\u51fa\u73b0\u5728\u519b\u5e10\u5385\u4e2d\u3002\u9700\u898118\u5143\u5b9d\u3002",
            "\u5b59\u6743\u5927\u793c\u5305\uff1a\u7acb\u5373\u83b7\u5f9730\u5757\u80fd\u6e90\u6838\uff01\u7b2c\u4e00\u6b21\u8d2d\u4e70\u540e\uff0c\u8ba9\u5b59\u6743\u51fa\u73b0\u5728\u519b\u5e10\u5385\u4e2d\u3002\u9700\u898118\u5143\u5b9d\u3002",
            "\u7acb\u5373\u83b7\u5f97\u5317\u6597\u8d50\u798f\uff0c\u6240\u6709\u83b7\u5f97\u7684\u53ef\u5347\u7ea7\u7684\u88c5\u5907\u7acb\u5373\u63d0\u53471\u4e2a\u7b49\u7ea7\uff01\u9700\u898118\u5143\u5b9d\u3002",
            "\u5143\u5b9d\u4e0d\u8db3",
            "\u53ea\u8981\u652f\u4ed83\u4e2a\u5143\u5b9d\u5c31\u53ef\u4ee5\u91cd\u65b0\u7b54\u9898\uff01\u60f3\u8981\u5f25\u8865\u8fd9\u4e2a\u9057\u61be\u5417\uff1f\u5f3a\u529b\u9053\u5177\uff0c\u4e09\u56fd\u6b66\u5668\u5175\u5668\u7b49\u4f60\u53bb\u62ff\uff01",
            "\u653e\u5f03\u4efb\u52a1\uff1f", "\u65e0\u4efb\u52a1", "\u4fdd\u5b58\u5f53\u524d\u8fdb\u5ea6\u3002",
            "\u628a\u88c5\u7532\u3001\u80fd\u91cf\u3001\u5f39\u836f\u5168\u90e8\u8865\u6ee1\uff0c\u9700\u8981\u9ec4\u91d11000\u3002\u5143\u5b9d\u5f00\u542f\u514d\u8d39\u8865\u7ed9\u540e\u5219\u514d\u8d39\u8865\u7ed9\u3002",
            "\u77ac\u95f4\u4f20\u9001\u56de\u57fa\u5730\uff0c\u9700\u8981\u9ec4\u91d13000\u3002\u5143\u5b9d\u5f00\u542f\u514d\u8d39\u4f20\u9001\u540e\u5219\u514d\u8d39\u4f20\u9001\u3002",
            "\u79bb\u5f00\u8865\u7ed9\u7ad9\u3002", "\u6b64\u5904\u65e0\u6cd5\u4fdd\u5b58",
            "\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528", "\u4fdd\u5b58\u5b8c\u6210", "\u65e0\u5b58\u6863",
            "\u8d2d\u4e70\u6210\u529f", "\u8865\u7ed9\u5b8c\u6210",
            "\u6ca1\u6709\u5f39\u836f\uff0c\u65e0\u6cd5\u4f7f\u7528", "\u672a\u83b7\u5f97\u65e0\u6cd5\u4f7f\u7528",
            "\u80fd\u6e90\u5385\u4e2d\u83b7\u5f97",
            "\u7ea2\u8272\u65b9\u683c\uff1a\u5b8c\u7f8e\uff0c\u4e0d\u6d88\u8017\u6750\u6599",
            "\u7eff\u8272\u65b9\u683c\uff1a\u6210\u529f",
            "\u7070\u8272\u65b9\u683c\uff1a\u5931\u8d25\uff0c\u6750\u6599\u4e22\u5931"};
    // indices into tipMessages
    public static final short TXT_CONFIG_0 = 0;
    /**
     * These indices into tipMessages are also contiguous, from 0 to 67. TXT_ACTIVATION_ID to
     * TXT_REVIVE_DESC come in five groups of three (ID, PRICE, DESC). The ID of group k sits at 4
     * + 3k, with its PRICE and DESC right after it; for example, k = 2 gives 10, 11 and 12 for the
     * expand-box entries.
     */
    public static final short TXT_CONFIG_1 = 1;
    public static final short TXT_CONFIG_2 = 2;
    public static final short TXT_CONFIG_3 = 3;
    public static final short TXT_ACTIVATION_ID = 4;
    public static final short TXT_ACTIVATION_PRICE = 5;
    public static final short TXT_ACTIVATION_DESC = 6;
    public static final short TXT_INGOTS_ID = 7;
    public static final short TXT_INGOTS_PRICE = 8;
    public static final short TXT_INGOTS_DESC = 9;
    public static final short TXT_EXPAND_BOX_ID = 10;
    public static final short TXT_EXPAND_BOX_PRICE = 11;
    public static final short TXT_EXPAND_BOX_DESC = 12;
    public static final short TXT_ALL_CANNONS_ID = 13;
    public static final short TXT_ALL_CANNONS_PRICE = 14;
    public static final short TXT_ALL_CANNONS_DESC = 15;
    public static final short TXT_REVIVE_ID = 16;
    public static final short TXT_REVIVE_PRICE = 17;
    public static final short TXT_REVIVE_DESC = 18;
    public static final short TXT_CONFIG_19 = 19;
    public static final short TXT_CONFIG_20 = 20;
    public static final short TXT_CONFIRM = 21;
    public static final short TXT_BACK = 22;
    public static final short TXT_REGISTER_GAME = 23;
    public static final short TXT_ON = 24;
    public static final short TXT_OFF = 25;
    public static final short TXT_START_GAME = 26;
    public static final short TXT_SETTINGS = 27;
    public static final short TXT_HELP = 28;
    public static final short TXT_ABOUT = 29;
    public static final short TXT_EXIT_GAME = 30;
    public static final short TXT_CONTINUE_GAME = 31;
    public static final short TXT_MAIN_MENU = 32;
    public static final short TXT_SOUND_ON = 33;
    public static final short TXT_SOUND_OFF = 34;
    public static final short TXT_VERSION = 35;
    public static final short TXT_CHANNEL = 36;
    public static final short TXT_PREV_ARROWS = 37;
    public static final short TXT_NEXT_ARROWS = 38;
    public static final short TXT_SAVE_GAME = 39;
    public static final short TXT_GAME_TITLE = 40;
    public static final short TXT_BUY_ITEMS = 41;
    public static final short TXT_NETWORK_ERROR = 42;
    public static final short TXT_CONTROLS_HELP = 43;
    public static final short TXT_TIP_REPAIR = 44;
    public static final short TXT_TIP_RADAR = 45;
    public static final short TXT_TIP_SCOPE = 46;
    public static final short TXT_TIP_CAO_CAO = 47;
    public static final short TXT_TIP_INGOTS = 48;
    public static final short TXT_TIP_LIGHT_LOAD = 49;
    public static final short TXT_TIP_HEAVY_LOAD = 50;
    public static final short TXT_TIP_SUPPLY = 51;
    public static final short TXT_TIP_EXPERIENCE = 52;
    public static final short TXT_TIP_AIR_UNITS = 53;
    public static final short TXT_TIP_UPGRADE = 54;
    public static final short TXT_TIP_UPGRADE_LUCK = 55;
    public static final short TXT_TIP_BUILDINGS = 56;
    public static final short TXT_TIP_SKILL_ENERGY = 57;
    public static final short TXT_TIP_CATALYST = 58;
    public static final short TXT_ENABLE_SOUND_PROMPT = 59;
    public static final short TXT_PRESS_ANY_KEY = 60;
    public static final short TXT_TUTORIAL_FIRE = 61;
    public static final short TXT_TUTORIAL_CANNON = 62;
    public static final short TXT_TUTORIAL_CANNON_AGAIN =63;
    public static final short TXT_TUTORIAL_MOVE = 64;
    public static final short TXT_TUTORIAL_MOVE_KEYS = 65;
    public static final short TXT_TUTORIAL_GUN = 66;
    public static final short TXT_TUTORIAL_ENEMY = 67;
    /**
     * Position i holds the text for the TXT_ constant with value i. Several early positions hold
     * short numeric strings rather than prose, so their exact content matters to whatever reads
     * them. Some entries embed markers such as #r and #c0 inside the text; edits should keep those
     * markers intact.
     */
    public static final String[] tipMessages = {"", "5", "1", "3", "200", "40",
            "\u300a\u673a\u7532\u4e09\u56fd\u6740\u300b\u8d44\u8d394\u5143\u5267\u60c5\u6fc0\u6d3b\uff01\u5929\u9f99\u56fd\u5371\u5728\u65e6\u5915\uff0c\u6253\u51fb\u6050\u6016\u4fb5\u7565\u91cd\u4efb\u5728\u80a9\uff0c\u4e0e\u65e0\u6570\u4e09\u56fd\u540d\u5c06\u5171\u540c\u52aa\u529b\uff0c\u5b9e\u73b0\u81ea\u5df1\u7684\u6240\u6709\u68a6\u60f3\uff01",
            "1", "20", "\u8d44\u8d392\u5143\u83b7\u5f9720\u4e2a\u4e09\u56fd\u5143\u5b9d\u3002", "2", "20",
            "\u8d44\u8d392\u5143\u7acb\u5373\u6269\u5145\u673a\u7532\u7bb1\u6700\u5927\u4e0a\u9650\u3002", "3", "20",
            "\u8d44\u8d392\u5143\u7acb\u5373\u83b7\u5f97\u5168\u90e8\u4e3b\u70ae\u6b66\u5668\uff0c\u5e94\u4ed8\u6240\u6709\u6218\u51b5\u3002",
            "4", "20", "\u8d44\u8d392\u5143\u8ba9\u673a\u7532\u795e\u5175\u590d\u6d3b\u3002", "5", "", "\u786e\u8ba4",
            "\u8fd4\u56de", "\u6ce8\u518c\u6e38\u620f", "\u5f00\u542f", "\u5173\u95ed", "\u5f00\u59cb\u6e38\u620f",
            "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
            "\u6e38\u620f\u9000\u51fa", "\u7ee7\u7eed\u6e38\u620f", "\u56de\u4e3b\u83dc\u5355",
            "\u58f0\u97f3\uff1a\u5f00", "\u58f0\u97f3\uff1a\u5173", "\u7248\u672c\u53f7\uff1a",
            "\u901a\u9053\u53f7\uff1a", "<<", ">>", "\u4fdd\u5b58\u6e38\u620f", "\u673a\u7532\u4e09\u56fd",
            "\u8d2d\u4e70\u9053\u5177", "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01",
            "\u6e38\u620f\u64cd\u4f5c#r\u5982\u679c\u652f\u6301\u6309\u952e#r#c0\u56db\u65b9\u5411\u79fb\u52a8\uff1a#c0\u4e0a/\u4e0b/\u5de6/\u53f3\u65b9\u5411\u952e\u62162/8/4/6\u952e#r#c0\u4e3b\u70ae\u653b\u51fb\uff1a#c0 OK\u952e/5\u952e#r\u526f\u67aa\u653b\u51fb\uff1a1\u952e\u4e3a\u81ea\u52a8\u526f\u67aa\u653b\u51fb/\u518d\u6309\u4e00\u6b211\u952e\u662f\u505c\u6b62\u526f\u67aa\u653b\u51fb#r\u6280\u80fd\uff1a#r3\u952e\uff1a\u6b66\u5c06\u4fee\u8865\u5668\uff08\u83b7\u5f97\u540e\u53ef\u4f7f\u7528\uff09#r7\u952e\uff1a\u8c82\u8749\u78c1\u573a\u6ce2\uff08\u83b7\u5f97\u540e\u53ef\u4f7f\u7528\uff09#r9\u952e\uff1a\u5178\u97e6\u62a4\u76fe\uff08\u83b7\u5f97\u540e\u53ef\u4f7f\u7528\uff09#r*\u952e\uff1a\u5b54\u660e\u80fd\u6e90\u6838\uff08\u83b7\u5f97\u540e\u53ef\u4f7f\u7528\uff09#r#\u952e\uff1a\u5415\u5e03\u65e0\u53cc\u70ae\uff08\u83b7\u5f97\u540e\u53ef\u4f7f\u7528\uff09#r\u5de6\u8f6f\u952e\uff1a\u7cfb\u7edf\u83dc\u5355#r\u53f3\u8f6f\u952e\uff1a\u5c5e\u6027\u83dc\u5355",
            "\u88c5\u7532\u53d7\u635f\u4e25\u91cd\u65f6\uff0c\u4e00\u5b9a\u8981\u8bb0\u5f97\u53ca\u65f6\u8fdb\u884c\u4fee\u8865\u3002\u5982\u679c3\u952e\u4e0a\u88c5\u5907\u4e86\u6b66\u5c06\u201c\u4fee\u8865\u5668\u201d\u5c31\u53ef\u4ee5\u63093\u952e\u8fdb\u884c\u4fee\u8865\u4e86\uff01",
            "\u96f7\u8fbe\u53ef\u4ee5\u63d0\u9ad8\u673a\u7532\u795e\u5175\u7684\u5c04\u7a0b\uff01",
            "\u7784\u51c6\u5668\u80fd\u589e\u52a0\u7834\u7532\u80fd\u529b\uff0c\u63d0\u9ad8\u66b4\u51fb\u503c\uff0c\u5982\u679c\u66b4\u51fb\u7684\u8bdd\uff0c\u4f1a\u9020\u6210\u53cc\u500d\u4f24\u5bb3\uff01",
            "\u60f3\u8981\u8ba9\u66f9\u64cd\u51fa\u73b0\u5728\u519b\u5e10\u5385\u4e2d\uff0c\u5c31\u53bb\u201c\u80fd\u6e90\u5385\u201d\u770b\u770b\u5427\uff01",
            "\u62e5\u6709\u66f4\u591a\u7684\u201c\u4e09\u56fd\u5143\u5b9d\u201d\uff0c\u5c31\u4f1a\u4f7f\u6e38\u620f\u8fdb\u884c\u7684\u66f4\u987a\u5229\uff01",
            "\u8f7d\u91cd\u91cf\u8d8a\u5c11\uff0c\u673a\u7532\u795e\u5175\u7684\u79fb\u52a8\u901f\u5ea6\u5c31\u4f1a\u8d8a\u5feb\uff01",
            "\u8fc7\u91cd\u7684\u8f7d\u91cd\u91cf\uff0c\u4f1a\u5f71\u54cd\u673a\u7532\u7684\u79fb\u52a8\u901f\u5ea6\uff0c\u4f46\u88c5\u7532\u8981\u539a\u5f88\u591a\u3002",
            "\u80fd\u91cf\u548c\u5b50\u5f39\u6570\u91cf\u4e0d\u8db3\u65f6\uff0c\u53ef\u4ee5\u5728\u4f20\u9001\u9635\u91cc\u8fdb\u884c\u8865\u7ed9\u3002",
            "\u6240\u6709\u7684\u88c5\u5907\uff0c\u6253\u602a\u5c31\u53ef\u4ee5\u83b7\u5f97\u7ecf\u9a8c\u6765\u5347\u7ea7\u3002",
            "\u654c\u519b\u7684\u98de\u884c\u90e8\u961f\uff0c\u662f\u65e0\u89c6\u4efb\u4f55\u5730\u5f62\uff0c\u7545\u901a\u65e0\u963b\uff0c\u7edd\u5bf9\u662f\u5de8\u5927\u7684\u5a01\u80c1\uff01",
            "\u5347\u7ea7\u540e\u7684\u88c5\u5907\uff0c\u53ef\u4ee5\u8fdb\u884c\u5f3a\u5316\u3002\u5f3a\u5316\u8fc7\u540e\u5c31\u53ef\u4ee5\u7ee7\u7eed\u5347\u7ea7\u4e86\u3002",
            "\u5f3a\u5316\u88c5\u5907\u65f6\uff0c\u4e0d\u5149\u662f\u80fd\u6210\u529f\uff0c\u8fd8\u4f1a\u6709\u5931\u8d25\u7684\u65f6\u5019\uff0c\u8fd0\u6c14\u597d\u7684\u8bdd\uff0c\u8fd8\u80fd\u4e0d\u6d88\u8017\u6750\u6599\uff01",
            "\u4e0d\u5c11\u5efa\u7b51\u7269\u90fd\u53ef\u4ee5\u7834\u574f\uff0c\u6709\u53ef\u80fd\u4f1a\u5f97\u5230\u597d\u4e1c\u897f\uff01",
            "\u4f7f\u7528\u6280\u80fd\u90fd\u4f1a\u6d88\u8017\u80fd\u6e90\uff0c\u5982\u679c\u80fd\u6e90\u4e0d\u8db3\uff0c\u5c31\u8fde\u4e3b\u70ae\u90fd\u6253\u51fa\u3002",
            "\u50ac\u5316\u5242\u548c\u80fd\u6e90\u6838\u53ef\u4ee5\u5728\u80fd\u6e90\u5385\u4e2d\u5f97\u5230\u3002",
            "\u662f\u5426\u5f00\u542f\u58f0\u97f3?", "\u6309\u4efb\u610f\u952e\u7ee7\u7eed",
            "\u63095\u952e\u5f00\u70ae\u53cd\u51fb\u3002",
            "\u6765\u7684\u6b63\u597d\uff0c\u4e00\u80a1\u6c14\u6d88\u706d\u5e72\u51c0\u5427\uff01\u6309#\u952e\u65bd\u653e\u201c\u65e0\u53cc\u70ae\u201d\uff01",
            "#\u952e\u662f\u5427\uff1f\u5c31\u518d\u542c\u4f60\u4e00\u6b21\uff01",
            "\u5148\u662f\u79fb\u52a8\uff0c\u524d\u8fdb\u662f2\u952e\uff0c\u540e\u9000\u662f8\u952e\uff0c\u800c\u5de6\u53f3\u79fb\u52a8\u662f4\u952e\u548c6\u952e\u3002\u5e76\u4e0d\u662f\u5f88\u96be\uff0c\u73b0\u5728\u5c31\u64cd\u63a7\u4e00\u4e0b\uff01",
            "\u63092\u952e\u30014\u952e\u30016\u952e\u30018\u952e\u8fdb\u884c\u79fb\u52a8\u64cd\u4f5c\u3002",
            "\u53ea\u8981\u88c5\u5907\u4efb\u4f55\u201c\u4e09\u56fd\u4eba\u7269\u5f39\u5939\u201d\uff0c\u8fd9\u53f0\u795e\u5175\u5c31\u53ef\u4ee5\u6309\u201c1\u952e\u201d\u81ea\u52a8\u5c04\u51fb\u5b50\u5f39\uff0c\u60f3\u505c\u6b62\u5c04\u51fb\u7684\u8bdd\uff0c\u5c31\u518d\u6309\u4e00\u6b21\u201c1\u952e\u201d\uff0c\u56e0\u4e3a\u5b50\u5f39\u662f\u6709\u5f39\u91cf\u9650\u5236\u7684\uff01",
            "\u6709\u70ed\u611f\uff01\u524d\u65b9\u6709\u654c\u4eba\u51fa\u73b0\uff0c\u4f46\u4e0d\u662f\u5f88\u5389\u5bb3\uff0c\u75281\u952e\u7684\u201c\u673a\u8f7d\u67aa\u201d\u5c31\u53ef\u4ee5\u8f7b\u677e\u6d88\u706d\u3002\u4f46\u522b\u5fd8\u4e86\uff0c\u6309\u201c5\u952e\u201d\u8fd8\u662f\u80fd\u6253\u51fa\u4e3b\u70ae\uff0c\u4e3b\u70ae\u4f1a\u6d88\u8017\u80fd\u6e90\u7684\uff01\u53bb\u5427\uff01\u6d88\u706d\u524d\u65b9\u7684\u654c\u4eba\uff01"};
    /**
     * From here on the constants form runs that each restart at 0; for instance, BYTE_19 to
     * BYTE_23 run from 0 to 4, and BYTE_24 starts again at 0. Each run is its own index space, so
     * equal values from different runs are not interchangeable.
     */
    public static final byte BYTE_19 = 0;
    public static final byte BYTE_20 = 1;
    public static final byte BYTE_21 = 2;
    public static final byte BYTE_22 = 3;
    public static final byte BYTE_23 = 4;
    public static final short SHORT_181 = 20;
    /**
     * SHORT_182 and SHORT_183 both hold 50, so code cannot tell them apart by value.
     */
    public static final short SHORT_182 = 50;
    public static final short SHORT_183 = 50;
    public static final short SHORT_184 = 1;
    public static final short SHORT_185 = 200;
    public static final byte BYTE_24 = 0;
    public static final byte BYTE_25 = 1;
    public static final byte BYTE_26 = 2;
    public static final byte BYTE_27 = 3;
    public static final byte BYTE_28 = 4;
    public static final byte BYTE_29 = 5;
    public static final byte BYTE_30 = 6;
    public static final byte BYTE_31 = 7;
    public static final byte BYTE_32 = 8;
    public static final byte BYTE_33 = 9;
    public static final byte BYTE_34 = 10;
    /**
     * BYTE_35 jumps to 12 after BYTE_34 holds 10, so no constant in this run has the value 11.
     * BYTE_36 to BYTE_40 then step by 3: 0, 3, 6, 9, 12.
     */
    public static final byte BYTE_35 = 12;
    public static final byte BYTE_36 = 0;
    public static final byte BYTE_37 = 3;
    public static final byte BYTE_38 = 6;
    public static final byte BYTE_39 = 9;
    public static final byte BYTE_40 = 12;
    public static final byte BYTE_41 = 0;
    public static final byte BYTE_42 = 1;
    public static final byte BYTE_43 = 2;
    public static final byte BYTE_44 = 3;
    public static final byte BYTE_45 = 4;
    public static final byte BYTE_46 = 5;
    public static final byte BYTE_47 = 6;
    public static final byte BYTE_48 = 7;
    public static final byte BYTE_49 = 8;
    public static final byte BYTE_50 = 9;
    public static final byte BYTE_51 = 10;
    public static final byte BYTE_52 = 11;
    public static final byte BYTE_53 = 0;
    public static final byte BYTE_54 = 1;
    /**
     * BYTE_54 and BYTE_55 both hold 1.
     */
    public static final byte BYTE_55 = 1;
    public static final byte BYTE_56 = 0;
    public static final byte BYTE_57 = 1;
    public static final byte BYTE_58 = 0;
    public static final byte BYTE_59 = 1;
    public static final byte BYTE_60 = 2;
    public static final byte BYTE_61 = 3;
    public static final byte BYTE_62 = 4;
    public static final byte BYTE_63 = 0;
    public static final byte BYTE_64 = 1;
    public static final byte BYTE_65 = 2;
    public static final byte BYTE_66 = 3;
    public static final byte BYTE_67 = 4;
    public static final byte BYTE_68 = 5;
    public static final byte BYTE_69 = 0;
    public static final byte BYTE_70 = 1;
    public static final byte BYTE_71 = 2;
    public static final byte BYTE_72 = 3;
    public static final byte BYTE_73 = 0;
    public static final byte BYTE_74 = 1;
    public static final byte BYTE_75 = 2;
    public static final byte BYTE_76 = 3;
    public static final byte BYTE_77 = 0;
    public static final byte BYTE_78 = 1;
    public static final byte BYTE_79 = 2;
    public static final byte BYTE_80 = 3;
    public static final byte BYTE_81 = 4;
    public static final byte BYTE_82 = 0;
    public static final byte BYTE_83 = 1;
    public static final byte BYTE_84 = 2;
    public static final byte BYTE_85 = 0;
    public static final byte BYTE_86 = 1;
    public static final byte BYTE_87 = 2;
    public static final byte BYTE_88 = 0;
    public static final byte BYTE_89 = 1;
    public static final byte BYTE_90 = 2;
    public static final byte BYTE_91 = 3;
    public static final byte BYTE_92 = 0;
    public static final byte BYTE_93 = 1;
    public static final byte BYTE_94 = 2;
    public static final byte BYTE_95 = 3;
    public static final byte BYTE_96 = 0;
    public static final byte BYTE_97 = 1;
    public static final byte BYTE_98 = 2;
    public static final byte BYTE_99 = 3;
    public static final byte BYTE_100 = 4;
    public static final byte BYTE_101 = 5;
    public static final byte BYTE_102 = 0;
    public static final byte BYTE_103 = 1;
    public static final byte BYTE_104 = 2;
    public static final byte BYTE_105 = 0;
    public static final byte BYTE_106 = 1;
    public static final byte BYTE_107 = 2;
    public static final byte BYTE_108 = 3;
    public static final byte BYTE_109 = 4;
    public static final byte BYTE_110 = 0;
    public static final byte BYTE_111 = 1;
    public static final byte BYTE_112 = 2;
    public static final byte BYTE_113 = 3;
    public static final byte BYTE_114 = 4;
    public static final byte BYTE_115 = 5;
    public static final byte BYTE_116 = 6;
    public static final byte BYTE_117 = 7;
    public static final byte BYTE_118 = 0;
    public static final byte BYTE_119 = 1;
    public static final byte BYTE_120 = 2;
    public static final byte BYTE_121 = 0;
    public static final byte BYTE_122 = 1;
    public static final byte BYTE_123 = 2;
    public static final byte BYTE_124 = 3;
    public static final byte BYTE_125 = 4;
    public static final byte BYTE_126 = 5;
    public static final byte BYTE_127 = 6;
    public static final byte BYTE_128 = 7;
    public static final byte BYTE_129 = 8;
    public static final byte BYTE_130 = 9;
    public static final byte BYTE_131 = 10;
    public static final byte BYTE_132 = 11;
    public static final byte BYTE_133 = 12;
    public static final byte BYTE_134 = 13;
    public static final byte BYTE_135 = 0;
    public static final byte BYTE_136 = 1;
    public static final byte BYTE_137 = 2;
    public static final byte BYTE_138 = 3;
    public static final byte BYTE_139 = 4;
    public static final byte BYTE_140 = 5;
    public static final byte BYTE_141 = 6;
    public static final byte BYTE_142 = 7;
    public static final byte BYTE_143 = 0;
    public static final byte BYTE_144 = 1;
    public static final byte BYTE_145 = 2;
    public static final byte BYTE_146 = 3;
    public static final byte BYTE_147 = 4;
    public static final byte BYTE_148 = 5;
    public static final byte BYTE_149 = 6;
    public static final byte BYTE_150 = 7;
    public static final byte BYTE_151 = 8;
    public static final byte BYTE_152 = 9;
    public static final byte BYTE_153 = 10;
    public static final byte BYTE_154 = 11;
    public static final byte BYTE_155 = 12;
    public static final byte BYTE_156 = 0;
    public static final byte BYTE_157 = 1;
    public static final byte BYTE_158 = 2;
    public static final byte BYTE_159 = 3;
    public static final byte BYTE_160 = 4;
    public static final byte BYTE_161 = 5;
    /**
     * BYTE_161 and BYTE_162 both hold 5. From BYTE_162 to BYTE_170 the values no longer count
     * upward. BYTE_167 holds 121, close to the byte maximum of 127, so arithmetic that can exceed
     * that must be done in int.
     */
    public static final byte BYTE_162 = 5;
    public static final byte BYTE_163 = 40;
    public static final byte BYTE_164 = 7;
    public static final byte BYTE_165 = 3;
    public static final byte BYTE_166 = 21;
    public static final byte BYTE_167 = 121;
    public static final byte BYTE_168 = 10;
    public static final byte BYTE_169 = 20;
    public static final byte BYTE_170 = 5;
    public static final byte BYTE_171 = 0;
    public static final byte BYTE_172 = 1;
    public static final byte BYTE_173 = 2;
    public static final byte BYTE_174 = 3;
    public static final byte BYTE_175 = 4;
    public static final byte BYTE_176 = 15;
    /**
     * BYTE_177 to BYTE_253 count from 0 to 76 without gaps, 77 constants in all.
     */
    public static final byte BYTE_177 = 0;
    public static final byte BYTE_178 = 1;
    public static final byte BYTE_179 = 2;
    public static final byte BYTE_180 = 3;
    public static final byte BYTE_181 = 4;
    public static final byte BYTE_182 = 5;
    public static final byte BYTE_183 = 6;
    public static final byte BYTE_184 = 7;
    public static final byte BYTE_185 = 8;
    public static final byte BYTE_186 = 9;
    public static final byte BYTE_187 = 10;
    public static final byte BYTE_188 = 11;
    public static final byte BYTE_189 = 12;
    public static final byte BYTE_190 = 13;
    public static final byte BYTE_191 = 14;
    public static final byte BYTE_192 = 15;
    public static final byte BYTE_193 = 16;
    public static final byte BYTE_194 = 17;
    public static final byte BYTE_195 = 18;
    public static final byte BYTE_196 = 19;
    public static final byte BYTE_197 = 20;
    public static final byte BYTE_198 = 21;
    public static final byte BYTE_199 = 22;
    public static final byte BYTE_200 = 23;
    public static final byte BYTE_201 = 24;
    public static final byte BYTE_202 = 25;
    public static final byte BYTE_203 = 26;
    public static final byte BYTE_204 = 27;
    public static final byte BYTE_205 = 28;
    public static final byte BYTE_206 = 29;
    public static final byte BYTE_207 = 30;
    public static final byte BYTE_208 = 31;
    public static final byte BYTE_209 = 32;
    public static final byte BYTE_210 = 33;
    public static final byte BYTE_211 = 34;
    public static final byte BYTE_212 = 35;
    public static final byte BYTE_213 = 36;
    public static final byte BYTE_214 = 37;
    public static final byte BYTE_215 = 38;
    public static final byte BYTE_216 = 39;
    public static final byte BYTE_217 = 40;
    public static final byte BYTE_218 = 41;
    public static final byte BYTE_219 = 42;
    public static final byte BYTE_220 = 43;
    public static final byte BYTE_221 = 44;
    public static final byte BYTE_222 = 45;
    public static final byte BYTE_223 = 46;
    public static final byte BYTE_224 = 47;
    public static final byte BYTE_225 = 48;
    public static final byte BYTE_226 = 49;
    public static final byte BYTE_227 = 50;
    public static final byte BYTE_228 = 51;
    public static final byte BYTE_229 = 52;
    public static final byte BYTE_230 = 53;
    public static final byte BYTE_231 = 54;
    public static final byte BYTE_232 = 55;
    public static final byte BYTE_233 = 56;
    public static final byte BYTE_234 = 57;
    public static final byte BYTE_235 = 58;
    public static final byte BYTE_236 = 59;
    public static final byte BYTE_237 = 60;
    public static final byte BYTE_238 = 61;
    public static final byte BYTE_239 = 62;
    public static final byte BYTE_240 = 63;
    public static final byte BYTE_241 = 64;
    public static final byte BYTE_242 = 65;
    public static final byte BYTE_243 = 66;
    public static final byte BYTE_244 = 67;
    public static final byte BYTE_245 = 68;
    public static final byte BYTE_246 = 69;
    public static final byte BYTE_247 = 70;
    public static final byte BYTE_248 = 71;
    public static final byte BYTE_249 = 72;
    public static final byte BYTE_250 = 73;
    public static final byte BYTE_251 = 74;
    public static final byte BYTE_252 = 75;
    public static final byte BYTE_253 = 76;

    /**
     * Reads rgb from offset 0 with a scan length equal to width, so the array is consumed row by
     * row and must hold at least width*height ints. Passing true keeps each pixel's alpha byte, so
     * transparent pixels leave what is beneath visible.
     */
    private static void drawRgb(Graphics graphics, int[] rgb, int x, int y, int width, int height) {
        graphics.drawRGB(rgb, 0, width, x, y, width, height, true);
    }

    /**
     * Draws the whole image with transform 0 (no rotation or mirroring), which behaves like
     * drawImage at (x, y) with the given anchor. The image must not be null, because its width and
     * height are read first.
     */
    public static void drawImageRegion(Image image, Graphics graphics, int x, int y, int anchor) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), x, y, anchor, 0);
    }

    /**
     * Integer.MIN_VALUE has no positive int counterpart, so negating it gives it back unchanged
     * and the result stays negative, the same as Math.abs.
     */
    public static int abs(int value) {
        return value >= 0 ? value : -value;
    }

    /**
     * Compares the centre-to-centre distance on each axis with half the combined size. "width1 +
     * width2 >> 1" parses as (width1 + width2) >> 1 because + binds tighter than >>. Example:
     * x1=0, w1=10, x2=8, w2=10 give centres 5 and 13, so dx is 8 < 10 and the x axis overlaps.
     * With x2=10, dx equals 10, and the strict < rejects boxes that only touch. Halving truncates,
     * so odd sizes lose half a pixel.
     */
    public static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        int dx = abs(x1 + (width1 >> 1) - (x2 + (width2 >> 1)));
        int dy = abs(y1 + (height1 >> 1) - (y2 + (height2 >> 1)));
        return dx < abs(width1 + width2 >> 1) && dy < abs(height1 + height2 >> 1);
    }

    /**
     * Maps value/total onto a 0..scale range through thousandths: value*1000/total truncates
     * first, then the result is multiplied by scale and divided by 1000. Example: value=30,
     * total=120, scale=50 gives 30000/120=250, then 250*50=12500, then /1000=12 (the exact answer
     * is 12.5). A zero total or value returns 0 before any division, so total=0 never throws. The
     * cast to int wraps results outside int range.
     */
    public static int scaleLong(long value, long total, long scale) {
        if (total != 0L && value != 0L) {
            return (int)(value * 1000L / total * scale / 1000L);
        } else {
            return 0;
        }
    }

    // returns from plus a random offset below the distance to target
    public static int moveTowards(int from, int to) {
        // randomInt(0) returns 0 without touching the generator, so this early return gives the
        // same result the general path would.
        if (from == to) {
            return from;
        } else {
            // Example: from=10, to=14 gives range 4; randomInt(4) yields -3..3, and abs folds that
            // to 0..3, so the result is 10..13. The offset is never negative.
            int range = Math.abs(to - from);
            return from + abs(randomInt(range));
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so the result lies strictly between -|bound| and
     * |bound| and is negative whenever nextInt() is; for example, -17 % 5 is -2. Callers that need
     * a non-negative value wrap the result in abs, as moveTowards does. Checking for a zero bound
     * avoids the ArithmeticException that % 0 would throw.
     */
    public static int randomInt(int bound) {
        return bound == 0?0:ByteUtil.random.nextInt() % bound;
    }

    /**
     * Builds a resource path rooted at "/": the name "hero" becomes "/hero.dat". An IOException is
     * printed and turned into null, so callers must check the result before drawing. Other
     * exception types are not caught here.
     */
    public static Image loadImage(String name) {
        try {
            return ImageLoader.loadImage("/" + name + ".dat");
        } catch (IOException e) {
            System.out.println("InitImg:" + e);
            return null;
        }
    }

    /**
     * Label positions come from the screen corners, not from x, y, width and height; those only
     * shape the clip, and a label outside the clip is not drawn. LABEL_NONE (-1) on either side
     * skips that side. The clip stays set after return, so later drawing on the same Graphics
     * stays confined until the caller resets it.
     */
    public static void drawSoftKeys(Graphics graphics, byte leftLabel, byte rightLabel, int x, int y, int width, int height) {
        // setClip replaces the current clip rather than intersecting with it, so any clip the
        // caller set beforehand is discarded.
        graphics.setClip(x, y, width, height);
        if(leftLabel != -1) {
            drawSoftKey(graphics, leftLabel,true, x, y, width, height);
        }

        if(rightLabel != -1) {
            drawSoftKey(graphics, rightLabel,false, x, y, width, height);
        }

    }

    /**
     * Only picks the corner; the region arguments pass through unchanged, and both drawers ignore
     * them.
     */
    private static void drawSoftKey(Graphics graphics, byte label,boolean left, int x, int y, int width, int height) {
        if(left) {
            drawHUDLeft(graphics, label, x, y, width, height);
        } else {
            drawHUDRight(graphics, label, x, y, width, height);
        }

    }
    private static void drawHUDLeft(Graphics graphics, byte label, int x, int y, int width, int height) {
        // Anchor 36 is Graphics.BOTTOM (32) | Graphics.LEFT (4). The text's bottom-left corner
        // therefore sits 5 pixels in from the left edge and 5 up from the bottom, in the current
        // font and colour.
        graphics.drawString(buttonLabels[label], 5, Game.height - 5, 36);
    }

    private static void drawHUDRight(Graphics graphics, byte label, int x, int y, int width, int height) {
        // Anchor 40 is BOTTOM (32) | RIGHT (8), so the text ends 5 pixels from the right edge and
        // labels of any width stay right-aligned.
        graphics.drawString(buttonLabels[label], Game.width - 5, Game.height - 5, 40);
    }

    public static boolean inLeftSoftKeyArea(int x, int y) {
        // The y test is strict: with a height of 320, y=295 misses and y=296 hits. x < 50 accepts
        // columns 0 to 49.
        return y > Game.height - 25 && x < 50;
    }

    public static boolean inRightSoftKeyArea(int x, int y) {
        // Mirrors the left test: with a width of 240, x must exceed 190, so only columns 191 and
        // up count.
        return y > Game.height - 25 && x > Game.width - 50;
    }

    /**
     * Accepts either a game action (1 = UP) or the raw code of the 2 key (50), so callers may pass
     * whichever they have. The same pairing holds below: DOWN 6 with the 8 key (56), LEFT 2 with 4
     * (52), RIGHT 5 with 6 (54) and FIRE 8 with 5 (53). Both kinds share one int, so a raw code
     * equal to a game-action number is classed as that direction too.
     */
    public static boolean isUp(int keyCode) {
        return keyCode == 1 || keyCode == 50;
    }

    public static boolean isDown(int keyCode) {
        return keyCode == 6 || keyCode == 56;
    }

    public static boolean isLeft(int keyCode) {
        return keyCode == 2 || keyCode == 52;
    }

    public static boolean isRight(int keyCode) {
        return keyCode == 5 || keyCode == 54;
    }

    public static boolean isFireKey(int keyCode) {
        return keyCode == 8 || keyCode == 53;
    }

    public static boolean isConfirm(int keyCode) {
        // Confirm adds the left soft key (-6) to the two fire values. A left soft-key press is
        // therefore true for both isConfirm and isLeftSoftKey, and the order of checks at the call
        // site decides which action wins.
        return keyCode == 8 || keyCode == 53 || keyCode == -6;
    }

    public static boolean isBack(int keyCode) {
        // Only the right soft key counts as back. It is compared with the constant KEY_RIGHT_SOFT,
        // not with the mutable rightSoftKey.
        return keyCode == KEY_RIGHT_SOFT;
    }

    public static boolean isLeftSoftKey(int keyCode) {
        return keyCode == KEY_LEFT_SOFT;
    }

    /**
     * Tests the half-open interval [min, max): min passes and max fails. When min >= max, no value
     * passes.
     */
    public static boolean inRange(int value, int min, int max) {
        return value >= min && value < max;
    }

    public static boolean inRect(int px, int py, int x, int y, int width, int height) {
        // Because inRange excludes the upper bound, a point on the right or bottom edge (px == x +
        // width) is outside. A rectangle with zero width or height contains no points.
        return inRange(px, x, x + width) && inRange(py, y, y + height);
    }

    public static boolean inScreen(int x, int y) {
        // Valid coordinates are 0..Game.width-1 and 0..Game.height-1. Game.width and Game.height
        // are read on every call, unlike screenWidth and screenHeight, which were fixed at
        // initialisation.
        return inRect(x, y, 0, 0, Game.width, Game.height);
    }

    public static boolean inCircle(int x1, int y1, int radius1, int x2, int y2, int radius2) {
        // Compares the squared distance with the squared sum of the radii, which avoids a square
        // root. The test is strict, so circles that only touch do not count. Example: (0,0,r=3)
        // and (4,3,r=2) give 16+9=25 against 25, which is false; with r=3 for both, 25 < 36 is
        // true. The squares are computed in int, so centres farther apart than about 46340
        // overflow.
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) < (radius1 + radius2) * (radius1 + radius2);
    }

    // one-dimensional overlap test of the spans [pos1, pos1 + size1] and [pos2, pos2 + size2]
    public static boolean nearby(int pos1, int size1, int pos2, int size2) {
        // The left side is twice the distance between the span midpoints and the right side is
        // twice their half-sum. Doubling avoids the truncation that halving would cause. The <=
        // makes touching spans count. Example: pos1=0, size1=10, pos2=10, size2=5 gives
        // |0-20+10-5| = 15 <= 15, which is true; pos2=11 gives 17 > 15, which is false.
        return abs(pos1 + pos1 - pos2 - pos2 + size1 - size2) <= size1 + size2;
    }

    public static boolean boxesOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        // Both axes are inclusive, so boxes that share only an edge or a corner count as
        // overlapping, unlike rectsOverlap, which rejects them. Choose the test whose edge rule
        // the caller needs.
        return nearby(x1, width1, x2, width2) && nearby(y1, height1, y2, height2);
    }

}
