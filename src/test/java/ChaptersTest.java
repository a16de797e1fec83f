/*
 * Plays each of the seven chapters to its end, the way a player would, through the Play helpers.
 * Those helpers step the canvas one frame at a time and feed it key presses. Every test enters
 * through Play.chapter, directly or through nearTheBee or venomRising. Each then alternates walkTo
 * and closeMessage to get past the hints, and most end with finished. All tests share the static
 * game state held by Play.canvas, GameScene and GameCanvas, so each starts by going back to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each chapter played through to its exit, as a player would, and the ending after the last. */
public class ChaptersTest {

    /**
     * The chapter argument is zero-based while the message counts from one. For example,
     * finished(1) waits up to 100 frames for currentChapter to become 2, then up to 40 more for
     * state -12.
     */
    static void finished(int chapter) {
        assertTrue("chapter " + (chapter + 1) + " ends", Play.until(() -> Play.canvas.currentChapter == chapter + 1, 100));
        assertTrue(Play.until(-12, 40));
    }

    @Test
    public void chapterTwoByFightingAndAPlatform() throws Exception {
        Play.nearTheBee();
        Play.fight(Play.find(25));
        Play.walkTo(330);
        // walkTo stops as soon as a message opens, so each hint is closed here and the walk goes
        // on from wherever it stopped.
        Play.closeMessage();
        Play.walkTo(400);
        Play.fight(Play.find(26));
        Play.walkTo(530);
        // Waits until he has landed both before and after the jump, so the asserted 93 is his
        // resting height on the platform and not a point in mid-air.
        Play.standing();
        Play.press(Play.UP);
        Play.standing();
        assertEquals(93, Play.player().y);
        Play.walkTo(620);
        finished(1);
    }

    @Test
    public void chapterThreeByTimingTheTrapsAndStoppingTime() throws Exception {
        Play.chapter(2);
        Play.walkTo(200);
        Play.closeMessage();
        Play.walkTo(210);
        Sprite lamp = Play.find(9);
        // The lamp must be seen in state 21 and then turn to 22 within 40 frames before he moves
        // on; a single tap of RIGHT then starts him off.
        assertEquals(21, lamp.state);
        assertTrue(Play.until(() -> lamp.state == 22, 40));
        Play.press(Play.RIGHT);
        Play.walkTo(270);
        Play.walkTo(300);
        Play.closeMessage();
        Play.walkTo(320);
        // pastTrap waits for the trap's strike and its return to rest before walking, so he passes
        // in the gap between strikes.
        Play.pastTrap(Play.find(24), 370);
        Play.pastTrap(Play.find(27), 470);
        Play.walkTo(500);
        Play.closeMessage();
        Play.walkTo(540);
        // The item picked up near x 540 shows as a fourth entry in the item bar before the STAR
        // key is used.
        assertTrue(Play.until(() -> GameScene.visibleCount == 4, 30));
        Play.walkTo(550);
        Play.press(Play.STAR);
        // Both the rule's time-stop length and the running countdown must be above zero once STAR
        // is pressed.
        assertTrue("time stands still", GameScene.rules.timeStopSeconds > 0 && GameScene.countdown > 0);
        Play.walkTo(680);
        // Walking on to 680 while time stands still must cost no health, so he still has 3.
        assertEquals(3, Play.player().health);
        finished(2);
    }

    @Test
    public void chapterFourByTheSwitchTheGateAndTheKey() throws Exception {
        Play.chapter(3);
        Play.walkTo(165);
        Play.closeMessage();
        // Walks to the same x again so he stands at 165 when FIRE is pressed, after the hint has
        // cut the first walk short.
        Play.walkTo(165);
        Play.press(Play.FIRE);
        Sprite gate = Play.find(23);
        assertTrue("the gate opens", Play.until(() -> gate.state == 22, 20));
        Play.walkTo(300);
        Play.closeMessage();
        Play.walkTo(390);
        Play.closeMessage();
        Play.walkTo(420);
        assertTrue("the key is held", GameCanvas.level.hasKey);
        Play.walkTo(620);
        finished(3);
    }

    @Test
    public void chapterFiveOverTheBridgeToJuliet() throws Exception {
        Play.chapter(4);
        Play.walkTo(160);
        Play.closeMessage();
        Play.walkTo(300);
        // A smaller y is higher up, so a y under 130 means he is on the bridge rather than down in
        // the pit.
        assertTrue("over the bridge, not in the pit", Play.player().y < 130);
        Play.walkTo(355);
        Play.press(Play.FIRE);
        Play.walkTo(560);
        assertTrue("Juliet speaks", Play.canvas.fadeIn);
        Play.closeMessage();
        assertTrue(GameCanvas.level.hasKey);
        Play.walkTo(680);
        finished(4);
    }

    @Test
    public void chapterSixDownTheLedgeAndOverTheVenom() throws Exception {
        Play.chapter(5);
        Play.walkTo(200);
        // walkTo stops on state 10, so he is hanging from the ledge before x 200; DOWN then drops
        // him to the floor at y 124.
        assertEquals("hangs from the ledge", 10, Play.player().state);
        Play.press(Play.DOWN);
        Play.standing();
        assertEquals(124, Play.player().y);
        Play.walkTo(256);
        Sprite lamp = Play.find(9);
        assertTrue(Play.until(() -> lamp.state == 22, 40));
        Play.press(Play.RIGHT);
        Play.walkTo(310);
        Play.fight(Play.find(25));
        Play.walkTo(380);
        // Both traps share kind 27; the second argument picks the first one at or after that x, so
        // the calls reach the two traps in order.
        Play.pastTrap(Play.find(27, 0), 500);
        Play.pastTrap(Play.find(27, 500), 570);
        Play.walkTo(590);
        Play.press(Play.UP);
        Play.standing();
        assertTrue("over the venom", Play.player().x > 630 && Play.player().y == 124);
        Play.walkTo(760);
        finished(5);
    }

    /** Chapter seven after its hint, with the venom already rising. */
    static Sprite venomRising() throws Exception {
        Play.chapter(6);
        Play.walkTo(60);
        Play.closeMessage();
        // Kind 3 is the rising venom that both chapter-seven tests watch.
        return Play.find(3);
    }

    @Test
    public void chapterSevenUpTheLedgesBeforeTheVenomAndTheEnding() throws Exception {
        Sprite venom = venomRising();
        int climbs = 0;
        // At most 20 rounds; the loop ends early once the chapter counter moves past six.
        for (int round = 0; round < 20 && Play.canvas.currentChapter == 6; round++) {
            // A person's pace, about 2 s a round: 6 held 4 frames, then 2, then a wait
            int y = Play.player().y;
            Play.canvas.keyPressed(Play.RIGHT);
            Play.frames(4);
            Play.canvas.keyReleased(Play.RIGHT);
            Play.press(Play.UP);
            // Gives each jump up to 15 frames and leaves early if the chapter ends in the middle
            // of a round.
            Play.until(() -> Play.canvas.currentChapter != 6, 15);
            if (Play.canvas.currentChapter == 6) {
                // Each round must leave him above the venom with aiMode above zero; the drowning
                // test waits for aiMode to fall below zero.
                assertTrue("above the venom", Play.player().y < venom.y && Play.player().aiMode > 0);
                // A round counts as a climb only if his y went down, which means he got higher;
                // exactly five are needed.
                if (Play.player().y < y) climbs++;
            }
        }
        assertEquals("up five ledges", 5, climbs);
        assertEquals("the last chapter ends", 7, Play.canvas.currentChapter);
        assertTrue(Play.until(-12, 40));
        assertTrue("the ending is told", Play.until(() -> Play.canvas.endImage != null, 10));
        // After the ending image, up to 200 frames are allowed to get back to state -4, the main
        // menu.
        assertTrue("then the main menu", Play.until(-4, 200));
    }

    @Test
    public void chapterSevenDrownsARomeoWhoStandsStill() throws Exception {
        Sprite venom = venomRising();
        // At the start the venom lies more than 48 pixels below him, so the drowning seen later
        // comes from its rise.
        assertTrue("below him at first", venom.y - Play.player().y > 48);
        assertTrue("the venom rises to him", Play.until(() -> Play.player().aiMode < 0, 200));
        assertEquals("drowned", 16, Play.player().state);
    }

    @Test
    public void chapterOneByJumpStepAndLedge() throws Exception {
        Play.chapter(0);
        Play.walkTo(214);
        Play.closeMessage();
        Play.walkTo(214);
        // Jumps from 214 and waits to land before the next walk.
        Play.press(Play.UP);
        Play.standing();
        Play.walkTo(330);
        Play.closeMessage();
        Play.walkTo(330);
        Play.press(Play.UP);
        Play.standing();
        // His resting height after the second jump; walking on then brings him to a ledge, state
        // 10.
        assertEquals(108, Play.player().y);
        Play.walkTo(460);
        assertEquals(10, Play.player().state);
        Play.press(Play.UP);
        Play.standing();
        assertEquals(60, Play.player().y);
        Play.walkTo(620);
        finished(0);
    }
}
