/**
 * Keeps the player's movement and damage flags as static fields, so every GameState shares one
 * copy, alongside the instance's own Sprite. The constructor stores the sprite and calls
 * resetState, so building a new GameState also resets the flags seen through any earlier instance.
 */
public class GameState {

   
    final public static int state_STATE_COUNT = 48;
    public Sprite m_roleInfo; // 角色信息   
    public static int attackX;
    public static byte ledgePhase;
    public static int ceilingBlocked;
    public static boolean hanging;
    public static int fallSpeed;
    public static boolean atStepUp;
    public static boolean falling;
    public static byte crouchMode;
    public static byte landingFrames;
    public static int hitGraceFrames;
    public static int timeStopSeconds;
    public static boolean groundBelow;
    public static boolean levelFailed;
    public static int invulnerableTicks;
    public static boolean state_isH;
    public static boolean inLedgeArea;
    public static boolean gapJumpReady;
    public static int stateCountL;
    public static int state_newState;
    public static boolean holding;
    public static int drownX;
    public static boolean knockedBack;
    public static int drownY;
    public static boolean state_isN;
    public static byte state_byte_3;

    public GameState(Sprite role) {
        m_roleInfo = role;
        resetState();
    }

    /**
     * Sets every static field to its start value except state_isH, stateCountL and state_newState,
     * which keep whatever they held; fallSpeed restarts at 2 and state_isN at true, the rest at 0
     * or false.
     */
    public void resetState() {
        levelFailed = false;
        invulnerableTicks = 0;
        fallSpeed = 2;
        attackX = 0;
        ledgePhase = 0;
        ceilingBlocked = 0;
        atStepUp = false;
        falling = false;
        timeStopSeconds = 0;
        hitGraceFrames = 0;
        groundBelow = false;
        crouchMode = 0;
        landingFrames = 0;
        hanging = false;
        inLedgeArea = false;
        gapJumpReady = false;
        holding = false;
        drownX = 0;
        knockedBack = false;
        drownY = 0;
        state_isN = true;
        state_byte_3 = 0;
    }
}
