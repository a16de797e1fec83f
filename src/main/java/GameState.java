public class GameState {

   
    final public static int state_STATE_COUNT = 48;
    public Sprite m_roleInfo; // 角色信息   
    public static int state_char_index;
    public static byte state_byte;
    public static int state_value;
    public static boolean state_isElse;
    public static int state_level;
    public static boolean state_isM;
    public static boolean state_isA;
    public static byte state_byte_1;
    public static byte state_byte_2;
    public static int state_intBN;
    public static int state_int;
    public static boolean state_isK;
    public static boolean state_isG;
    public static int state_char;
    public static boolean state_isH;
    public static boolean state_isO;
    public static boolean state_isGoto;
    public static int state_intB;
    public static int state_newState;
    public static boolean state_isD;
    public static int state_intC;
    public static boolean state_isC;
    public static int state_long;
    public static boolean state_isN;
    public static byte state_byte_3;

    public GameState(Sprite role) {
        m_roleInfo = role;
        resetState();
    }

    public void resetState() {
        state_isG = false;
        state_char = 0;
        state_level = 2;
        state_char_index = 0;
        state_byte = (byte) 0;
        state_value = 0;
        state_isM = false;
        state_isA = false;
        state_int = 0;
        state_intBN = 0;
        state_isK = false;
        state_byte_1 = (byte) 0;
        state_byte_2 = (byte) 0;
        state_isElse = false;
        state_isO = false;
        state_isGoto = false;
        state_isD = false;
        state_intC = 0;
        state_isC = false;
        state_long = 0;
        state_isN = true;
        state_byte_3 = (byte) 0;
    }
}
