/*
 * Checks single player actions inside a level, one per test: walking and running, ducking, hints,
 * fighting, dying, picking up health, hiding, and the exit message surviving the pause menu. Each
 * test starts a chapter through Play, drives keys frame by frame, and reads the player sprite and
 * the GameScene and GameCanvas statics. Some tests write the player's health or x directly to
 * reach a situation quickly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What the player does in a level, one job a test. */
public class PlayTest {

    @Test
    public void walkingMovesFivePixelsAFrameAndATapMoreRuns() throws Exception {
        Play.chapter(0);
        // A held key needs two frames to take effect; the third frame is then measured as one
        // walking step of 5 pixels in state 3.
        Play.canvas.keyPressed(Play.RIGHT);
        Play.frames(2);
        int x = Play.player().x;
        Play.frame();
        assertEquals(3, Play.player().state);
        assertEquals(x + 5, Play.player().x);
        Play.canvas.keyReleased(Play.RIGHT);
        // Six idle frames let him come to rest. Then a quick tap of LEFT followed by holding it
        // makes him run, state 4, at 10 pixels a frame, twice the walking pace.
        Play.frames(6);
        Play.press(Play.LEFT);
        Play.canvas.keyPressed(Play.LEFT);
        Play.frames(2);
        x = Play.player().x;
        Play.frame();
        assertEquals("runs", 4, Play.player().state);
        assertEquals(x - 10, Play.player().x);
        assertEquals("faces the way he walks", 3, Play.player().direction);
        Play.canvas.keyReleased(Play.LEFT);
    }

    @Test
    public void duckingCrawlsSlowlyAndUpStandsAgain() throws Exception {
        Play.chapter(0);
        // DOWN puts him in a duck, state 5. Holding RIGHT then crawls him, state 6, at 2 pixels a
        // frame.
        Play.press(Play.DOWN);
        assertEquals(5, Play.player().state);
        Play.canvas.keyPressed(Play.RIGHT);
        Play.frames(2);
        int x = Play.player().x;
        Play.frame();
        assertEquals(6, Play.player().state);
        assertEquals(x + 2, Play.player().x);
        Play.canvas.keyReleased(Play.RIGHT);
        Play.frame();
        // UP and two more frames bring him back to standing, state 2, with crouchMode cleared.
        Play.press(Play.UP);
        Play.frames(2);
        assertEquals(2, Play.player().state);
        assertEquals(0, GameScene.rules.crouchMode);
    }

    @Test
    public void aHintShowsOnceAndPagesClosed() throws Exception {
        Play.chapter(0);
        Play.walkTo(200);
        assertTrue(Play.canvas.fadeIn);
        assertEquals(Strings.HINTS[1], GameCanvas.level.messageText);
        Play.closeMessage();
        assertFalse(Play.canvas.fadeIn);
        // Walking back to 130 and then to 200 again must not reopen the hint, so each hint shows
        // only once per play.
        Play.walkTo(130);
        Play.walkTo(200);
        assertFalse("not again", Play.canvas.fadeIn);
    }

    @Test
    public void anAttackDownsTheBeeThatComesClose() throws Exception {
        Play.nearTheBee();
        Sprite bee = Play.find(25);
        Play.fight(bee);
        // After its health is gone the bee reaches state 22. It must then return to state 1 with
        // health restored to maxHealth within 60 frames.
        assertTrue(Play.until(() -> bee.state == 22, 10));
        assertTrue("it comes back", Play.until(() -> bee.state == 1 && bee.health == bee.maxHealth, 60));
    }

    @Test
    public void dyingRestartsTheChapter() throws Exception {
        Play.chapter(1);
        Play.walkTo(240);
        Play.closeMessage();
        // Health set to 1 so that a single hit from the bee kills him, state 16.
        Play.player().health = 1;
        Play.walkTo(260);
        assertTrue("hit by the bee", Play.until(() -> Play.player().state == 16, 80));
        // Waits for the level's state 40 after the death; playing then waits until the reloaded
        // level is in state 41 and he has walked in.
        assertTrue(Play.until(() -> GameCanvas.level.currentState == 40, 60));
        Play.playing();
        assertEquals(1, Play.canvas.currentChapter);
        assertEquals(Play.player().startX, Play.player().x);
        // The restart keeps chapter two, puts him back at his start x and restores full health of
        // 3.
        assertEquals(3, Play.player().health);
    }

    @Test
    public void theHealthBottleGivesBackAPoint() throws Exception {
        Play.nearTheBee();
        Play.fight(Play.find(25));
        Play.walkTo(340);
        Play.closeMessage();
        // One point short, so the bottle at about x 370 brings him back to 3.
        Play.player().health = 2;
        Play.walkTo(370);
        assertEquals(3, Play.player().health);
        assertTrue("it joins the item bar", Play.until(() -> GameScene.visibleCount == 4, 20));
    }

    @Test
    public void hidingNeedsItsItemAndMakesThePlayerUntouchable() throws Exception {
        Play.chapter(3);
        Play.walkTo(200);
        Play.closeMessage();
        Play.press(Play.POUND);
        // Pressing # with no hiding item in hand leaves the countdown at -1.
        assertEquals("nothing to hide with", -1, GameScene.countdown);
        Play.walkTo(230);
        Play.closeMessage();
        Play.walkTo(260);
        assertTrue(Play.until(() -> GameScene.visibleCount == 4, 20));
        // Scans the visible item bar for a kind 15 item in state 23, the sign that it can be used.
        assertTrue("ready in the item bar", Play.until(() -> {
            for (int i = 0; i < GameScene.visibleCount; i++) {
                Sprite item = GameScene.world.sprites[GameScene.visibleIndices[i]];
                if (item.actionType == 15 && item.state == 23) return true;
            }
            return false;
        }, 20));
        Play.press(Play.POUND);
        assertTrue(GameScene.countdown > 0);
        assertTrue("untouchable", GameScene.rules.invulnerableTicks > 0);
    }

    @Test
    public void theExitAsksForTheKeyAndTheMessageSurvivesThePauseMenu() throws Exception {
        Play.chapter(3);
        // Moving him straight to 560 skips the level, so the walk reaches the exit, which asks for
        // the key he lacks.
        Play.player().x = 560;
        Play.walkTo(600);
        assertTrue(Play.canvas.fadeIn);
        assertEquals(Strings.HINTS[7], GameCanvas.level.messageText);
        // Waits for the message box to finish opening before pausing. The pause and resume must
        // then bring the same message back, still open.
        Play.until(() -> Play.canvas.fadeHeight >= 30, 10);
        Play.press(Play.OK);
        assertTrue(Play.until(-13, 5));
        Play.press(Play.OK);
        assertTrue(Play.until(-5, 5));
        assertTrue("the message is open again", Play.canvas.fadeIn);
        Play.closeMessage();
        assertEquals(3, Play.canvas.currentChapter);
        assertFalse(GameCanvas.level.levelComplete);
    }
}
