import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each chapter played through to its exit, as a player would, and the ending after the last. */
public class ChaptersTest {

    static void finished(int chapter) {
        assertTrue("chapter " + (chapter + 1) + " ends", Play.until(() -> Play.canvas.currentChapter == chapter + 1, 100));
        assertTrue(Play.until(-12, 40));
    }

    static void standing() {
        Play.frames(3);
        Play.until(() -> Play.player().state == 2 && !GameScene.rules.stateFlagA, 40);
    }

    @Test
    public void chapterOneByJumpStepAndLedge() throws Exception {
        Play.chapter(0);
        Play.walkTo(214);
        Play.closeMessage();
        Play.walkTo(214);
        Play.press(Play.UP);
        standing();
        Play.walkTo(330);
        Play.closeMessage();
        Play.walkTo(330);
        Play.press(Play.UP);
        standing();
        assertEquals(112, Play.player().y);
        Play.walkTo(460);
        assertEquals(10, Play.player().state);
        Play.press(Play.UP);
        standing();
        assertEquals(64, Play.player().y);
        Play.walkTo(620);
        finished(0);
    }
}
