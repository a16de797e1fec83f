/*
 * Drives the screens outside the levels from the main menu and the pause menu. These are the
 * start-up sequence, Help, About, Sound, Exit, Continue with its chapter select, New Game,
 * pausing, and resuming after the app is hidden. Each test reaches its screen with the keys a
 * player would press through Play, then waits on GameCanvas.currentState. The start and exit tests
 * set Play.canvas to null, so that the next Play.start runs the MIDlet again from its beginning.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The screens around the levels, reached with the keys a player presses. */
public class ScreensTest {

    @Test
    public void startGoesThroughLogosSoundQuestionAndTitleToTheMenu() throws Exception {
        // Clearing the canvas makes start launch the MIDlet afresh, so the logos are seen from the
        // first frame.
        Play.canvas = null;
        Play.start();
        assertTrue("logos", Play.until(() -> GameCanvas.currentState == -2 && Play.canvas.titleImage != null, 10));
        assertTrue("sound question", Play.until(-14, 100));
        // DOWN then OK answers the sound question with no, which leaves musicOn false.
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        assertFalse("no sound", Play.canvas.musicOn);
        assertTrue("title", Play.until(-9, 10));
        Play.press(Play.FIRE);
        assertTrue("main menu", Play.until(-4, 10));
        assertNotNull(IntroScreen.wordImage);
        assertEquals(2, IntroScreen.animators.length);
    }

    @Test
    public void helpPagesThroughTheDescriptionAndCloses() throws Exception {
        Play.menu();
        Play.select(2);
        assertTrue(Play.until(() -> GameCanvas.currentState == -11 && Play.canvas.fadeHeight >= 30, 20));
        assertTrue(Play.canvas.textBox.getLineCount() > 1);
        // Each press moves menuIndex by one page, down to 1 and back up to 0.
        Play.press(Play.DOWN);
        assertEquals(1, Play.canvas.menuIndex);
        Play.press(Play.UP);
        assertEquals(0, Play.canvas.menuIndex);
        Play.press(Play.BACK);
        assertTrue(Play.until(-4, 20));
    }

    @Test
    public void aboutScrollsTheCredits() throws Exception {
        Play.menu();
        Play.select(3);
        assertTrue(Play.until(-8, 5));
        // Five frames later the first credit line must sit higher, at a smaller y, than it did at
        // first.
        int first = Play.canvas.creditLineY[0];
        Play.frames(5);
        assertTrue("the credits move up", Play.canvas.creditLineY[0] < first);
        Play.until(() -> Play.canvas.fadeHeight >= 30, 20);
        Play.press(Play.OK);
        assertTrue(Play.until(-4, 20));
    }

    @Test
    public void soundSetsAndSavesTheVolume() throws Exception {
        Play.menu();
        Play.select(4);
        assertTrue(Play.until(() -> GameCanvas.currentState == -10 && Play.canvas.fadeHeight >= 30, 20));
        // Steps the volume toward whichever side has room: from below 5 it goes up one, otherwise
        // down one. The new value is checked in record 1 of the Game store, first byte, and on the
        // canvas.
        int volume = Play.canvas.pendingVolume;
        Play.press(volume < 5 ? Play.RIGHT : Play.LEFT);
        Play.press(Play.OK);
        assertTrue(Play.until(-4, 20));
        int saved = new RecordStorage("Game").loadRecord(1)[0];
        assertEquals(volume < 5 ? volume + 1 : volume - 1, saved);
        assertEquals(saved, Play.canvas.volume);
    }

    @Test
    public void exitAsksAndQuits() throws Exception {
        Play.menu();
        Play.select(5);
        assertTrue(Play.until(-7, 5));
        // Paints the exit question onto a 130 by 130 image. Rows 39 to 48 must hold a lit pixel,
        // while rows 0 to 38 must all be black.
        Image screen = Image.createImage(130, 130);
        Play.canvas.paint(screen.getGraphics());
        assertTrue("the question just above y 49", lit(screen, 39, 49) && !lit(screen, 0, 39));
        Play.press(Play.BACK);
        assertTrue("No goes back", Play.until(-4, 5));
        Play.select(5);
        // The frame loop was stopped by start, so running is turned back on first; quitting can
        // then be seen as it goes false within 30 updates.
        Play.canvas.startRunning();
        Play.press(Play.OK);
        for (int i = 0; i < 30 && Play.canvas.running; i++) {
            Play.canvas.updateFrame();
        }
        assertFalse("the program has quit", Play.canvas.running);
        // The program has quit, so the next test has to start it again.
        Play.canvas = null;
    }

    /**
     * Reads rows from top up to, but not including, bottom across the full width of 130. It masks
     * off alpha, so any pixel that is not black counts as lit.
     */
    static boolean lit(Image image, int top, int bottom) {
        int[] rows = new int[130 * (bottom - top)];
        image.getRGB(rows, 0, 130, 0, top, 130, bottom - top);
        for (int pixel : rows) {
            if ((pixel & 0xffffff) != 0) return true;
        }
        return false;
    }

    @Test
    public void continueOffersTheChaptersReachedAfterARestart() throws Exception {
        Play.chapter(0);
        // Removes any saved progress, so that only the chapter finished here counts as reached.
        try {
            RecordStore.deleteRecordStore("SaveGame");
        } catch (Exception none) {
        }
        Play.canvas.unlockedLevel = 0;
        // Moving him to x 590, y 60 brings him to chapter one's exit, which finishes the chapter.
        Play.player().x = 590;
        Play.player().y = 60;
        assertTrue("chapter one is finished", Play.until(-12, 60));
        // Reading the save back shows one more chapter unlocked.
        Play.canvas.loadGame();
        assertEquals(1, Play.canvas.unlockedLevel);
        Play.menu();
        Play.select(1);
        assertTrue(Play.until(() -> GameCanvas.currentState == -15 && Play.canvas.fadeHeight >= 30, 20));
        // Two presses of RIGHT stop at chapter index 1, the last chapter reached.
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        assertEquals("only the chapters reached", 1, Play.canvas.levelSelect);
        Play.press(Play.OK);
        Play.playing();
        assertEquals(1, Play.canvas.currentChapter);
    }

    @Test
    public void newGameShowsTheCarriageAndThePoemBeforeChapterOne() throws Exception {
        Play.menu();
        Play.select(0);
        assertTrue("the carriage", Play.until(() -> GameCanvas.currentState == -12 && Play.canvas.chapterImage != null, 5));
        assertTrue("the poem", Play.until(-17, 40));
        Play.frames(5);
        Play.press(Play.OK);
        Play.playing();
        assertEquals(0, Play.canvas.currentChapter);
        // He ends 6 pixels below startY once he has landed.
        assertEquals("landed where the level puts him", Play.player().startY + 6, Play.player().y);
    }

    @Test
    public void pauseMenuResumesHelpsAndExitsWithYesOrNo() throws Exception {
        Play.chapter(0);
        // OK in a level opens the pause menu, state -13.
        Play.press(Play.OK);
        assertTrue(Play.until(-13, 5));
        Play.press(Play.OK);
        assertTrue("Resume", Play.until(-5, 5));
        Play.press(Play.OK);
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        assertTrue("Help", Play.until(() -> GameCanvas.currentState == -11 && Play.canvas.fadeHeight >= 30, 20));
        Play.press(Play.OK);
        assertTrue("back to the pause menu", Play.until(-13, 20));
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        assertTrue("Exit game?", Play.until(-6, 5));
        Play.press(Play.OK);
        assertTrue("No", Play.until(-13, 5));
        Play.press(Play.OK);
        Play.until(-6, 5);
        // LEFT moves the exit question's choice from No to Yes, which ends the level.
        Play.press(Play.LEFT);
        Play.press(Play.OK);
        assertTrue("Yes", Play.until(-4, 5));
        assertFalse(GameCanvas.levelActive);
    }

    @Test
    public void hiddenAndShownAgainAsksToResume() throws Exception {
        Play.chapter(0);
        // Hiding and showing the canvas again brings up the resume question, state -16.
        Play.canvas.hideNotify();
        Play.canvas.showNotify();
        assertTrue(Play.until(-16, 3));
        // FIRE does not close the question; only OK goes back to the level.
        Play.press(Play.FIRE);
        assertEquals(-16, GameCanvas.currentState);
        Play.press(Play.OK);
        assertTrue(Play.until(-5, 3));
        Play.walkTo(140);
        // The player still walks after resuming, to within 5 pixels of 140.
        assertEquals(140, Play.player().x, 5);
    }
}
