import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs Main in MicroEmulator's headless device and steps its canvas frame by frame, as run() does. */
public final class Play {
    /**
     * The digit keys are their character codes ('2' is 50, '*' is 42); OK and BACK are the
     * device's negative codes.
     */
    public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, STAR = 42, POUND = 35, OK = -4, BACK = -1;
    public static GameCanvas canvas;

    /** Starts the MIDlet (again, once it has quit) and takes its frame loop over. */
    public static GameCanvas start() throws Exception {
        // The MIDlet is started once and reused; setting canvas to null makes the next call start
        // it again.
        if (canvas == null) {
            Headless.main(new String[] {"--usesystemclassloader", "Main"});
            Object midlet = MIDletBridge.getCurrentMIDlet();
            Field field = Main.class.getDeclaredField("canvas");
            field.setAccessible(true);
            canvas = (GameCanvas) field.get(midlet);
            Field thread = Main.class.getDeclaredField("canvasThread");
            thread.setAccessible(true);
            // Its own loop is stopped and its thread joined, so only the tests step frames and
            // none run in between.
            canvas.stopRunning();
            ((Thread) thread.get(midlet)).join();
        }
        return canvas;
    }

    public static void frame() {
        canvas.exitState();
        canvas.dispatchKeys();
        canvas.processStateChange();
        canvas.updateFrame();
        canvas.serviceRepaints();
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Presses and releases a key, one frame each. */
    public static void press(int key) {
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
        frame();
    }

    /** Steps until the condition holds, at most n frames; true if it does. */
    public static boolean until(BooleanSupplier done, int n) {
        // The condition is checked before each frame, so one that already holds costs no frames.
        for (int i = 0; i < n && !done.getAsBoolean(); i++) frame();
        return done.getAsBoolean();
    }

    public static boolean until(int state, int n) {
        return until(() -> GameCanvas.currentState == state, n);
    }

    /** The main menu, from wherever the game is: through the logos and questions, or out of a level. */
    public static void menu() throws Exception {
        start();
        // It waits for the main menu (-4), a level (-5) or the sound question (-14).
        until(() -> GameCanvas.currentState == -4 || GameCanvas.currentState == -5 || GameCanvas.currentState == -14, 300);
        if (GameCanvas.currentState == -5) {
            // From a level: OK opens the pause menu, three DOWNs reach Exit, and LEFT then OK
            // answers Yes.
            playing();
            press(OK);
            press(DOWN); press(DOWN); press(DOWN);
            press(OK);
            until(-6, 20);
            press(LEFT);
            press(OK);
        } else if (GameCanvas.currentState == -14) {
            // The sound question takes its current answer, then FIRE leaves the title (-9).
            press(OK);
            until(-9, 20);
            press(FIRE);
        }
        until(-4, 50);
    }

    /** Chapter two, past its first hint, where its bee patrols. */
    public static void nearTheBee() throws Exception {
        chapter(1);
        walkTo(240);
        closeMessage();
        walkTo(200);
    }

    /** Moves the main menu's cursor to the item (0 New Game ... 5 Exit) and selects it. */
    public static void select(int item) {
        // One press per item at most, so a missing item cannot loop forever.
        for (int i = 0; i < 6 && IntroScreen.selectedIndex != item; i++) press(RIGHT);
        press(OK);
    }

    /** Chapter n (0 to 6) through Continue and its chapter select, played once the walk-in is over. */
    public static void chapter(int n) throws Exception {
        menu();
        // Unlocking every chapter lets Continue's select reach any index from 0 to 6.
        canvas.unlockedLevel = 6;
        select(1);
        until(() -> canvas.fadeHeight >= 30, 20);
        for (int i = 0; i < n; i++) press(RIGHT);
        press(OK);
        playing();
    }

    /** Steps until the level is loaded and the player has walked in to where the level puts him, and landed. */
    public static void playing() {
        // All of these must hold at once: the level at 41, the player standing at startX, not
        // knocked back, and no input held.
        until(() -> GameCanvas.currentState == -5 && GameScene.rules != null && GameCanvas.level.currentState == 41
                && player().state == 2 && !GameScene.rules.knockedBack && GameScene.inputFlags == 0 && player().x == player().startX, 200);
    }

    public static Sprite player() {
        return GameScene.world.sprites[GameScene.world.playerIndex];
    }

    /** Holds 4 or 6 (pressed again whenever the game drops it) until the player reaches x, a message opens or he hangs. */
    public static void walkTo(int x) {
        // The direction is fixed once, so passing x in either way ends the walk.
        int key = x > player().x ? RIGHT : LEFT;
        int bit = key == RIGHT ? 2 : 8;
        for (int i = 0; i < 200 && GameScene.world != null && (key == RIGHT ? player().x < x : player().x > x) && !canvas.fadeIn && player().state != 10; i++) {
            // The game clears bit 2 (right) or 8 (left) when it drops the key, so the key is
            // released and pressed again to count as new.
            if ((GameScene.inputFlags & bit) == 0) {
                canvas.keyReleased(key);
                canvas.keyPressed(key);
            }
            frame();
        }
        // The key is let go with one frame after it, so the next step starts with nothing held.
        canvas.keyReleased(key);
        frame();
    }

    /** Pages through an open message until it is closed. */
    public static void closeMessage() {
        for (int i = 0; i < 40 && canvas.fadeIn; i++) press(FIRE);
        // Three frames let the closing message finish before play goes on.
        frames(3);
    }

    /** The first sprite of the kind in the level (not in the item bar), from x on. */
    public static Sprite find(int kind, int x) {
        for (int i = 0; i < GameScene.world.objectCount; i++) {
            Sprite s = GameScene.world.sprites[i];
            // A negative startFrame leaves out the item bar, whose sprites have startFrame 0 to 2.
            if (s.actionType == kind && s.startFrame < 0 && s.startX >= x) return s;
        }
        return null;
    }

    public static Sprite find(int kind) {
        return find(kind, 0);
    }

    public static void standing() {
        // Three frames first, so a jump just started has left state 2 before the wait checks for
        // it.
        frames(3);
        until(() -> player().state == 2 && !GameScene.rules.falling, 40);
    }

    /** Waits for the enemy to come close and attacks it until it is down. */
    public static void fight(Sprite enemy) {
        for (int i = 0; i < 400 && enemy.health > 0; i++) {
                // He attacks only within 22 pixels and while standing; otherwise a frame passes.
                if (Math.abs(enemy.x - player().x) < 22 && player().state == 2) press(FIRE);
            else frame();
        }
        assertTrue("the enemy is down", enemy.health <= 0);
    }

    /** Waits out the trap's strike, then walks past it. */
    public static void pastTrap(Sprite trap, int x) {
        // The strike (21) is awaited and then the rest (1), so he walks past between strikes.
        assertTrue(until(() -> trap.state == 21, 100));
        assertTrue(until(() -> trap.state == 1, 100));
        walkTo(x);
    }
}
