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
        System.out.println("P at " + Play.player().x + "," + Play.player().y + " s" + Play.player().state + " M " + GameScene.rules.stateFlagM + " sb " + GameScene.rules.stateByte + " flags " + GameScene.inputFlags);
        Play.frames(3);
        Play.until(() -> Play.player().state == 2 && !GameScene.rules.stateFlagA, 40);
    }

    /** Waits for the enemy to come close and attacks it until it is down. */
    static void fight(Sprite enemy) {
        for (int i = 0; i < 400 && enemy.health > 0; i++) {
            System.out.println("P " + Play.player().x + " s" + Play.player().state + " hp" + Play.player().health + " E " + enemy.x + " s" + enemy.state + " h" + enemy.health + " null=" + GameScene.rules.stateNull + " char=" + GameScene.rules.stateChar);
            if (Math.abs(enemy.x - Play.player().x) < 22 && Play.player().state == 2) Play.press(Play.FIRE);
            else Play.frame();
        }
        assertTrue("the enemy is down", enemy.health <= 0);
    }

    @Test
    public void chapterTwoByFightingAndAPlatform() throws Exception {
        Play.chapter(1);
        Play.walkTo(240);
        Play.closeMessage();
        Play.walkTo(200);
        fight(Play.find(25));
        Play.walkTo(330);
        Play.closeMessage();
        Play.walkTo(400);
        fight(Play.find(26));
        Play.walkTo(530);
        standing();
        Play.press(Play.UP);
        standing();
        assertEquals(93, Play.player().y);
        Play.walkTo(620);
        System.out.println("P end " + Play.player().x + "," + Play.player().y + " s" + Play.player().state + " fade " + Play.canvas.fadeIn + " done " + GameCanvas.level.levelComplete);
        finished(1);
    }

    /** Waits out the trap's strike, then walks past it. */
    static void pastTrap(Sprite trap, int x) {
        assertTrue(Play.until(() -> trap.state == 21, 100));
        assertTrue(Play.until(() -> trap.state == 1, 100));
        Play.walkTo(x);
    }

    @Test
    public void chapterThreeByTimingTheTrapsAndStoppingTime() throws Exception {
        Play.chapter(2);
        Play.walkTo(200);
        Play.closeMessage();
        Play.walkTo(210);
        Sprite lamp = Play.find(9);
        assertEquals(21, lamp.state);
        assertTrue(Play.until(() -> lamp.state == 22, 40));
        Play.press(Play.RIGHT);
        Play.walkTo(270);
        Play.walkTo(300);
        Play.closeMessage();
        Play.walkTo(320);
        pastTrap(Play.find(24), 370);
        pastTrap(Play.find(27), 470);
        Play.walkTo(500);
        Play.closeMessage();
        Play.walkTo(540);
        assertTrue(Play.until(() -> GameScene.visibleCount == 4, 30));
        Play.walkTo(550);
        Play.press(Play.STAR);
        assertTrue("time stands still", GameScene.rules.stateInt > 0 && GameScene.countdown > 0);
        Play.walkTo(680);
        assertEquals(3, Play.player().health);
        finished(2);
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
        assertEquals(108, Play.player().y);
        Play.walkTo(460);
        assertEquals(10, Play.player().state);
        Play.press(Play.UP);
        standing();
        assertEquals(60, Play.player().y);
        Play.walkTo(620);
        finished(0);
    }
}
