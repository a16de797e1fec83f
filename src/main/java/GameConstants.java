/**
 * Gathers the game's shared constants: key codes, state and animation numbers, image and sprite
 * name lists, small numeric tables and the short keys that tag level property entries. Every field
 * is static final. The two static methods are mapKeyCode and toDirection. mapKeyCode folds device
 * key codes into a smaller set and reads GameCanvas.currentState for one code. toDirection turns a
 * button number into 1, 0 or 100.
 */
public final class GameConstants {
  

    //Key-codes values
    public static final byte KEY_CODE_A = -2;
    /**
     * KEY_CODE_A to KEY_CODE_P count down by one from -2 to -17; -1 has no constant here, and
     * mapKeyCode turns it into 3.
     */
    public static final byte KEY_CODE_B = -3;
    public static final byte KEY_CODE_C = -4;
    public static final byte KEY_CODE_D = -5;
    public static final byte KEY_CODE_E = -6;
    public static final byte KEY_CODE_F = -7;
    public static final byte KEY_CODE_G = -8;
    public static final byte KEY_CODE_H = -9;
    public static final byte KEY_CODE_I = -10;
    public static final byte KEY_CODE_J = -11;
    public static final byte KEY_CODE_K = -12;
    public static final byte KEY_CODE_L = -13;
    public static final byte KEY_CODE_M = -14;
    public static final byte KEY_CODE_N = -15;
    public static final byte KEY_CODE_O = -16;
    public static final byte KEY_CODE_P = -17;

    public static final byte STATE_NONE = -1;
    public static final byte ANIM_40 = 40;
    public static final byte ANIM_41 = 41;
    public static final byte ANIM_42 = 42;
    public static final byte ANIM_43 = 43;
    public static final byte ANIM_44 = 44;
    public static final byte ANIM_45 = 45;

    public static final byte DIR_2 = 2;
    public static final byte DIR_4 = 4;
    public static final byte DIR_6 = 6;
    public static final byte DIR_8 = 8;
    public static final byte DIR_10 = 10;
    public static final byte DIR_3 = 3;
    public static final byte DIR_5 = 5;
    /**
     * SPRITE_35 and SPRITE_42 carry the same numbers as the two key codes mapKeyCode passes
     * through unchanged, 35 and 42; DIR_5_ALT repeats DIR_5.
     */
    public static final byte SPRITE_35 = 35;
    public static final byte SPRITE_42 = 42;
    public static final byte DIR_5_ALT = 5;

    public static final int ZERO_A = 0;
    public static final byte ZERO_BYTE = 0;

    public static final byte ONE = 1;
    public static final byte TWO = 2;

    public static final String TITLE_NAME = "title";
    public static final String[] MENU_IMAGES = {"caidan1", "caidan"}; //菜单图片
    public static final String[] LEVEL_NUMBERS = {"1", "2", "3", "4", "5", "6", "7"}; //第几关图片

    /**
     * Holds 37 entries, each equal to its own position (0 to 36), the same count as SPRITE_NAMES
     * below.
     */
    public static final short[] INDEX_TABLE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36};

    // 精灵名字
    public static final String[] SPRITE_NAMES = {"hero", "taijie", "taijie1", "anjian1", "anjian2", "duye1", "duye2", "xiangzi", "duqi", "deng", "diren",
            "guohuo", "guihuo1", "daoju", "daoju1", "daoju2", "pubu", "pubu1", "huoyan", "daoju3", "zhiwu", "deng1", "xiangzi1", "men",
            "dici", "mifeng", "youlin", "huo", "huo1", "huo2", "huo3", "pubu2", "jiantou", "jiantou1", "jiantou2", "jiantou3", "zly"};

    /**
     * STATE_STAND through STATE_25 use values from 0 to 25, with 14 and 18 skipped; STATE_NAMES
     * below has 26 entries, so each of these values is a valid position in it.
     */
    public static final byte STATE_STAND = 0;
    public static final byte STATE_NORMAL_ROW = 1;
    public static final byte STATE_2 = 2;
    public static final byte STATE_3 = 3;
    public static final byte STATE_4 = 4;
    public static final byte STATE_5 = 5;
    public static final byte STATE_6 = 6;
    public static final byte STATE_7 = 7;
    public static final byte STATE_8 = 8;
    public static final byte STATE_9 = 9;
    public static final byte STATE_10 = 10;
    public static final byte STATE_11 = 11;
    public static final byte STATE_12 = 12;
    public static final byte STATE_13 = 13;
    public static final byte STATE_15 = 15;
    public static final byte STATE_16 = 16;
    public static final byte STATE_17 = 17;
    public static final byte STATE_19 = 19;
    public static final byte STATE_20 = 20;
    public static final byte STATE_21 = 21;
    public static final byte STATE_22 = 22;
    public static final byte STATE_23 = 23;
    public static final byte STATE_24 = 24;
    public static final byte STATE_25 = 25;
    public static final String[] STATE_NAMES = {"none", "normal", "stand_r", "move_r", "run_r", "squat_r", "squatmove_r", "jump_r", "jumpnormal_r",
            "jumpup_r", "hang_r", "climbup_r", "climbdown_r", "attack1_r", "attack2_r", "magic_r", "death_r", "wait1_r", "wait2_r",
            "soffer_r", "airstate_r", "state1", "state2", "state3", "state4", "state5"};


    //显示的关卡级别   
    public static final String[] LEVEL_LABELS = {"LV1", "LV2", "LV3", "LV4", "LV5", "LV6", "LV7"};
    public static final int VALUE_10 = 10;


    /**
     * Many constants in this block and the next repeat a value under another name, such as VALUE_2
     * and VALUE_2_ALT, VALUE_195 and VALUE_195_ALT, or LIMIT_100 through LIMIT_100_D; each is its
     * own field, so editing one leaves its twins unchanged.
     */
    public static final byte LIMIT_100 = 100;

    public static final int VALUE_2 = 2;
    public static final int VALUE_2_ALT = 2;
    public static final int SIZE_32 = 32;
    public static final int VALUE_97 = 97;
    public static final int VALUE_43 = 43;
    public static final int VALUE_86 = 86;
    public static final int VALUE_130 = 130;
    public static final int VALUE_195 = 195;
    public static final int VALUE_195_ALT = 195;
    public static final int VALUE_130_ALT = 130;
    public static final int ONE_ALT = 1;
    public static final int TWO_ALT = 2;
    public static final int THREE = 3;

    public static final int ONE_B = 1;
    public static final int TWO_B = 2;

    public static final int ZERO_B = 0;
    public static final int ONE_C = 1;
    public static final int TWO_C = 2;

    public static final byte MASK_31 = 31;
    public static final byte MASK_30 = 30;

    public static final byte CODE_0 = 0;
    public static final byte CODE_1 = 1;
    public static final byte CODE_2 = 2;
    public static final byte CODE_3 = 3;
    public static final byte CODE_8 = 8;
    public static final byte CODE_9 = 9;
    public static final byte CODE_10 = 10;
    public static final byte CODE_11 = 11;
    public static final byte CODE_13 = 13;
    public static final byte CODE_14 = 14;
    public static final byte CODE_15 = 15;
    public static final byte CODE_19 = 19;
    public static final byte CODE_23 = 23;
    public static final byte CODE_24 = 24;
    public static final byte CODE_25 = 25;
    public static final byte CODE_26 = 26;
    public static final byte CODE_27 = 27;
    public static final byte CODE_36 = 36;
    public static final byte CODE_7 = 7;

    public static final byte CODE_35 = 35;

    public static final byte LIMIT_100_B = 100;
    
    public static final short VALUE_0_SHORT = 0;
    public static final short VALUE_100_SHORT = 100;

    public static final short VALUE_102_SHORT = 102;
    public static final short VALUE_127_SHORT = 127;
    public static final short VALUE_110_SHORT = 110;
    public static final byte NEG_1 = -1;
    public static final byte NEG_2 = -2;

    public static final byte NEG_1_B = -1;
    public static final byte NEG_2_B = -2;
    public static final byte NEG_3 = -3;
    public static final byte NEG_4 = -4;
    public static final byte NEG_5 = -5;

    public static final byte ONE_D = 1;
    public static final int LIMIT_100_C = 100;
    public static final int TEN = 10;
    public static final int ZERO_C = 0;
    public static final int ONE_E = 1;
    public static final int ONE_F = 1;
    public static final byte LIMIT_100_D = 100;

    //levelMap addSpriteTile()
    public static final short KEY_18554 = 18554;
    /**
     * Every KEY_* short in this group appears as a case in LevelMap.addSpriteTile, where it picks
     * which field a map property entry fills. That switch is written with the literal numbers, not
     * these names, so changing a value here does not change how maps are read.
     */
    public static final short KEY_6254 = 6254;
    public static final short KEY_NEG_1715 = -1715;
    public static final short KEY_13367 = 13367;
    public static final short KEY_2984 = 2984;
    public static final short KEY_NEG_27908 = -27908;
    public static final short KEY_4455= 4455;
    public static final short KEY_5791= 5791;
    public static final short KEY_NEG_7306 = -7306;

    public static final short KEY_NEG_15735 = -15735; // vertical
    public static final short KEY_27756 = 27756; // In Air
    public static final short KEY_NEG_2836 = -2836;
    public static final short KEY_26390 = 26390;
    public static final short KEY_6319 = 6319;
    public static final short KEY_NEG_571 = -571;

    public static final short KEY_NEG_15771 = -15771;
    public static final short KEY_NEG_14653 = -14653;
    public static final short KEY_NEG_11414 = -11414;
    public static final short KEY_NEG_23011 = -23011;
    public static final short KEY_NEG_8797 = -8797;
    public static final short KEY_NEG_2023 = -2023;

    public final static int[] OFFSETS_A = {-8, -8, 0};
    public final static int[] OFFSETS_B = {16, 16, 16};
    public final static int[] SHIFTS = {40, 24, 8};
    public final static int[] RECTS = {131, 4, 139, 4, 155, 4, 163, 4};
    public final static int[] PAUSE_MENU_ROWS = {6, 2, 4, 5};
    /**
     * ANIMATOR_POSITIONS holds twelve values, twice the six entries of ANIMATOR_MIRRORED and
     * ANIMATOR_DIRECTIONS; ANIMATOR_MIRRORED holds only 0 and 1, ANIMATOR_DIRECTIONS only 1, 2 and
     * 4.
     */
    public final static int[] ANIMATOR_POSITIONS = {20, 112, 108, 112, 37, 90, 19, 112, 87, 120, 142, 137};

    public final static byte[] ANIMATOR_MIRRORED = {1, 0, 0, 1, 1, 0};
    public final static byte[] ANIMATOR_DIRECTIONS = {1, 4, 4, 2, 1, 2};

    /**
     * Nine rows of three values: rows 0 to 7 hold -1, then their own row number plus one, then 0,
     * and the last row is {1, 0, 0}.
     */
    public static final int[][] DIRECTIONS = {{-1, 1, 0}, {-1, 2, 0},
        {-1, 3, 0}, {-1, 4, 0}, {-1, 5, 0}, {-1, 6, 0}, {-1, 7, 0},
        {-1, 8, 0}, {1, 0, 0}};

    /**
     * Four values that step down by 16 from 64, skipping 32.
     */
    public static final int[] TIMER_DIGIT_X = {64, 48, 16, 0};

    /**
     * Eight values that start and end with 0 and sum to 57.
     */
    public static final int[] JUMP_STEPS = {0, 12, 11, 7, 12, 12, 3, 0};

    /**
     * Row i lists position i of a six-place ring together with its neighbours, wrapping past 5
     * back to 0. Rows 0 and 1 take two on each side, so row 0 is 4, 5, 0, 1, 2. Rows 2 to 5 take
     * one on each side, so row 5 is 4, 5, 0.
     */
    public static final int[][] NEIGHBORS = {{4, 5, 0, 1, 2}, {5, 0, 1, 2, 3},
        {1, 2, 3}, {2, 3, 4}, {3, 4, 5}, {4, 5, 0}};

    public static final char[] PUNCTUATION = {'.', ',', '/', '?', '!', '@',
        '[', ']', ':', '(', ')', ';', '#', '*', '\'', '-'};
   
    /**
     * Both screen sizes are 130, the same number as VALUE_130.
     */
    public static final int SCREEN_WIDTH = 130;
    public static final int SCREEN_HEIGHT = 130;

    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;

    /**
     * Folds raw key codes into a smaller set. Keypad digits 2, 4, 5, 6 and 8 (codes 50 to 56, the
     * MIDP Canvas KEY_NUM values) return the digit itself. Each of 2, 4, 6 and 8 also has one
     * negative code, -59 to -62, that returns the same digit; for example 54 and -62 both give 6.
     * Codes 35 and 42 (KEY_POUND and KEY_STAR) come back unchanged.
     */
    public static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case -1:
                return 3;
            case 35:
                return 35;
            case 42:
                return 42;
            case -62:
            case 54:
                return 6;
            case -61:
            case 52:
                return 4;
            case -60:
            case 56:
                return 8;
            // -26 reads the shared GameCanvas.currentState: states -5 and -16 turn it into 5, the
            // value 53 gives, and any other state into 10, the value -4 always gives.
            case -26:
                // on some key layouts this code acts as the fire key
                if (GameCanvas.currentState != -5 && GameCanvas.currentState != -16) {
                    return 10;
                }
                return 5;
            case -4:
                return 10;
            case 53:
                return 5;
            case -59:
            case 50:
                return 2;
            // Anything unlisted, such as 49 or -5, is returned as is, so callers receive a mix of
            // folded and raw values.
            default:
                return keyCode;
        }
    }

    /**
     * Maps button 1 to 1 and button 2 to 0; every other number, including 0, gives 100.
     */
    public static int toDirection(int button) {
        return button == 1 ? 1 : button == 2 ? 0 : 100;
    }
}
