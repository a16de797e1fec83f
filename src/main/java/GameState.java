public class GameState {

   
    final public static int state_STATE_COUNT = 48;
    public Sprite m_roleInfo; // 角色信息   
    public static int stateTry;
    public static byte stateByte;
    public static int stateValue;
    public static boolean stateFlagElse;
    public static int stateLevel;
    public static boolean stateFlagM;
    public static boolean stateFlagA;
    public static byte stateByteB;
    public static byte stateByteFor;
    public static int stateCase;
    public static int stateInt;
    public static boolean stateFlagJ;
    public static boolean stateFlagG;
    public static int stateChar;
    public static boolean state_isH;
    public static boolean stateFlagF;
    public static boolean stateFlagGoto;
    public static int stateCountL;
    public static int state_newState;
    public static boolean holding;
    public static int stateCountB;
    public static boolean stateNull;
    public static int stateVoid;
    public static boolean state_isN;
    public static byte state_byte_3;

    public GameState(Sprite role) {
        m_roleInfo = role;
        resetState();
    }

    public void resetState() {
        stateFlagG = false;
        stateChar = 0;
        stateLevel = 2;
        stateTry = 0;
        stateByte = (byte) 0;
        stateValue = 0;
        stateFlagM = false;
        stateFlagA = false;
        stateInt = 0;
        stateCase = 0;
        stateFlagJ = false;
        stateByteB = (byte) 0;
        stateByteFor = (byte) 0;
        stateFlagElse = false;
        stateFlagF = false;
        stateFlagGoto = false;
        holding = false;
        stateCountB = 0;
        stateNull = false;
        stateVoid = 0;
        state_isN = true;
        state_byte_3 = (byte) 0;
    }
}
