/*
 * Checks the low-level rules the play rests on. These cover tile collision distances, box overlap,
 * what the level and sprite data readers produce, key-code mapping, text wrapping and record
 * storage. Most tests build their own objects, such as a LevelMap loaded from a level label, a
 * SpriteSet, a TextWrapper or a RecordStorage. They do not play a level. The keys test briefly
 * writes GameCanvas.currentState and puts it back, and the records test works on its own record
 * store named Test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: collisions, the data readers, the keys, the text and the records. */
public class RulesTest {

    @BeforeClass
    public static void device() throws Exception {
        // Starts the headless device once for the whole class, before any loader in these tests
        // runs.
        Play.start();
    }

    /**
     * n indexes GameConstants.LEVEL_LABELS, so 0 to 6 are the seven chapters.
     */
    static LevelMap level(int n) {
        LevelMap map = new LevelMap();
        map.loadLevel(GameConstants.LEVEL_LABELS[n]);
        return map;
    }

    @Test
    public void clipDistanceStopsAtSolidTilesAndTheMapEdge() {
        LevelMap map = level(0);
        // The box is {x, y, width, height}, followed by a direction and the most it may move.
        // Worked example: top 90 plus height 30 puts the bottom at 120, and the floor at 128
        // allows 8. Starting at y 98, the bottom already rests on 128, so the result is 0.
        assertEquals("falls to the floor at 128", 8, map.clipDistance(new int[] {100, 90, 12, 30}, 2, 31));
        assertEquals("stands on it", 0, map.clipDistance(new int[] {100, 98, 12, 30}, 2, 31));
        assertEquals("down into the pit", 24, map.clipDistance(new int[] {226, 90, 12, 30}, 2, 31));
        // Direction 1 moves right: the right edge at 432 + 12 = 444 stops 4 short of the wall at
        // 448.
        assertEquals("the wall at 448", 4, map.clipDistance(new int[] {432, 80, 12, 20}, 1, 10));
        // Direction 3 moves left and direction 0 moves up. A box 3 or 5 pixels from the map edge
        // gets only that far.
        assertEquals("the left edge", 3, map.clipDistance(new int[] {3, 100, 12, 10}, 3, 10));
        assertEquals("the top edge", 5, map.clipDistance(new int[] {100, 5, 12, 10}, 0, 10));
        // With no box, the full distance asked for comes back unchanged.
        assertEquals("no box", 7, map.clipDistance(null, 1, 7));
    }

    @Test
    public void collisionNeedsOverlapNotTouch() {
        int[] a = {0, 0, 10, 10};
        // A one-pixel overlap counts as a collision, while boxes that only share an edge, or a
        // null box, give 0.
        assertEquals(1, GameUtils.checkCollision(a, new int[] {9, 9, 10, 10}));
        assertEquals(0, GameUtils.checkCollision(a, new int[] {10, 0, 10, 10}));
        assertEquals(0, GameUtils.checkCollision(a, new int[] {0, 10, 10, 10}));
        assertEquals(0, GameUtils.checkCollision(a, null));
    }

    @Test
    public void everyLevelHasOnePlayerTheItemBarAndAnExit() {
        // Every one of the seven levels is loaded and checked in the same way.
        for (int n = 0; n < 7; n++) {
            LevelMap map = level(n);
            Sprite player = map.sprites[map.playerIndex];
            assertEquals(0, player.actionType);
            assertEquals("LV" + (n + 1) + " starts standing", 2, player.state);
            assertEquals("facing right", 1, player.direction);
            assertEquals(3, player.health);
            // The first three frameIndices name the item-bar sprites. Each is kind 13, with
            // startFrame equal to its slot and finished set.
            for (int i = 0; i < 3; i++) {
                Sprite item = map.sprites[map.frameIndices[i]];
                assertEquals(13, item.actionType);
                assertEquals(i, item.startFrame);
                assertTrue(item.finished);
            }
            int exits = 0;
            for (int i = 0; i < map.enemyCount; i++) {
                if (map.enemies[i].slotType == -2) exits++;
                // Each enemy's hit box starts half a tile left of its centerX; only one enemy per
                // level is the exit, slotType -2.
                assertEquals(map.enemies[i].centerX - (map.tileWidth >> 1), map.enemies[i].hitBox[0]);
                assertEquals(-1, map.enemies[i].eventState);
            }
            assertEquals(1, exits);
            // The map's extent, mapOffsetX and mapOffsetY shifted by shiftX and shiftY, must be at
            // least 130 in each direction.
            assertTrue(map.mapOffsetX << map.shiftX >= 130 && map.mapOffsetY << map.shiftY >= 130);
        }
    }

    /**
     * Unlike Play.find, this does not skip item-bar sprites and takes no start x; it returns the
     * first sprite of the kind, or null.
     */
    static Sprite kind(LevelMap map, int actionType) {
        for (int i = 0; i < map.objectCount; i++) {
            if (map.sprites[i].actionType == actionType) return map.sprites[i];
        }
        return null;
    }

    @Test
    public void levelPropertiesLandInTheFieldsThePlayReads() {
        LevelMap map = level(3);
        Sprite gate = kind(map, 23), sw = kind(map, 2);
        assertEquals("same group", sw.actionState, gate.actionState);
        // The switch's stepIndex is 100 and its pauseFrames must hold the same value.
        assertEquals(100, sw.stepIndex);
        assertEquals(sw.stepIndex, sw.pauseFrames);
        assertEquals(3, gate.direction);
        int exit = map.enemyCount - 1;
        while (map.enemies[exit].slotType != -2) exit--;
        assertEquals("asks for the key", 7, map.enemies[exit].messageId);
        // LV4 with one tile image and a jump timer after the switch's group
        map = new LevelMap();
        map.loadLevel("LV4one");
        assertEquals("same group", kind(map, 23).actionState, kind(map, 2).actionState);
        assertEquals(30, kind(map, 2).jumpTimer);
        // one reader going from a list of one image to two and back reads what a new reader reads
        for (String name : new String[] {"LV4", "LV4one"}) {
            map.m_tileMap.load(name);
            TileMapRenderer fresh = new LevelMap().m_tileMap;
            fresh.load(name);
            assertArrayEquals(name, fresh.layers, map.m_tileMap.layers);
            assertArrayEquals(name, fresh.passMap, map.m_tileMap.passMap);
            assertEquals(name, fresh.animCount, map.m_tileMap.animCount);
        }
    }

    @Test
    public void aRepeatingLayerWrapsAtAWholeLayerToTheLeft() {
        LevelMap map = level(0);
        // With the layer set to repeat, scrolling exactly one whole layer to the left must produce
        // the same view cache as scrolling to 0.
        map.setFlags(0, true, true);
        map.setFrame(0, -map.mapOffsetX * map.tileWidth, 0);
        short[] wrapped = map.m_tileMap.viewCache[0][0].clone();
        map.setFrame(0, 0, 0);
        assertArrayEquals(map.m_tileMap.viewCache[0][0], wrapped);
    }

    @Test
    public void spritesHaveEveryStateTheirBoxesAndAMirroredBox() {
        SpriteSet set = new SpriteSet();
        set.loadActions(1, new short[] {0});
        Sprite hero = new Sprite((short) 0);
        hero.attachData(set);
        // Resets the animation for every named state, so a missing state's data would fail here.
        for (int s = 0; s < GameConstants.STATE_NAMES.length; s++) {
            hero.resetAnimation(s);
        }
        hero.resetAnimation(7);
        // The jump animation must last 7 ticks in all, frameCount times ticksPerFrame.
        assertEquals("the jump fits JUMP_STEPS", 7, hero.frameCount * hero.ticksPerFrame);
        hero.x = 100;
        hero.y = 50;
        hero.direction = 1;
        // Facing right at x 100, y 50, the body box is {94, 24, 12, 30}. Facing left, direction 3,
        // the box is mirrored and its left edge moves to 93.
        assertArrayEquals(new int[] {94, 24, 12, 30}, hero.computeBounds(0).clone());
        hero.direction = 3;
        assertEquals("mirrored", 93, hero.computeBounds(0)[0]);
    }

    @Test
    public void rspImagesDecodeToTheirPngAndMissingOnesAreNull() {
        RspImageLoader loader = new RspImageLoader();
        Image font = loader.loadImage("word2.png");
        assertEquals(364, font.getWidth());
        assertEquals(10, font.getHeight());
        assertTrue(loader.isLoaded());
        // A name with no image behind it returns null instead of throwing.
        assertNull(loader.loadImage("nothing"));
    }

    @Test
    public void keysMapToTheGamesCodes() {
        // The soft keys -4 and -1 and the digit keys 5, 2, 8, 4 and 6 map to the game's codes; 42
        // passes through as it is.
        assertEquals(10, GameConstants.mapKeyCode(-4));
        assertEquals(3, GameConstants.mapKeyCode(-1));
        assertEquals(5, GameConstants.mapKeyCode(53));
        assertEquals(2, GameConstants.mapKeyCode(50));
        assertEquals(8, GameConstants.mapKeyCode(56));
        assertEquals(4, GameConstants.mapKeyCode(52));
        assertEquals(6, GameConstants.mapKeyCode(54));
        assertEquals(42, GameConstants.mapKeyCode(42));
        // Key -26 maps differently by screen, so currentState is set for each case and put back
        // afterwards for the tests that follow.
        int state = GameCanvas.currentState;
        GameCanvas.currentState = -4;
        assertEquals("OK in the menus", 10, GameConstants.mapKeyCode(-26));
        GameCanvas.currentState = -5;
        assertEquals("fire in a level", 5, GameConstants.mapKeyCode(-26));
        GameCanvas.currentState = state;
    }

    @Test
    public void textWrapsIntoPagesOfTheBoxAndBreaksWhereTold() {
        TextWrapper text = new TextWrapper();
        // /n breaks a line and /p breaks a page, and the count returned is in pages. Four short
        // lines fit one 120 by 55 box, while a /p makes two pages.
        text.setSize(120, 55);
        text.wrap("Press Up/nor 2/nto go/nup");
        assertEquals("four lines fit a page", 1, text.getLineCount());
        text.wrap("Press Up/por 2");
        assertEquals("a page break", 2, text.getLineCount());
        text.wrap(Strings.HINTS[3]);
        assertEquals("wrapped at the width", 2, text.getLineCount());
    }

    @Test
    public void aRecordSavedUnderAnIdIsReadBackUnderIt() throws Exception {
        // Deletes any store left over from an earlier run; the exception thrown when none exists
        // is ignored.
        try {
            RecordStore.deleteRecordStore("Test");
        } catch (Exception none) {
        }
        RecordStorage store = new RecordStorage("Test");
        // An id that was never saved reads back as null.
        assertNull(store.loadRecord(1));
        assertTrue(store.saveRecord(3, new byte[] {7}));
        assertArrayEquals(new byte[] {7}, store.loadRecord(3));
        store.saveRecord(3, new byte[] {8});
        assertArrayEquals(new byte[] {8}, store.loadRecord(3));
        // Once id 3 has been saved, id 1 also reads back as not null.
        assertNotNull(store.loadRecord(1));
        RecordStore open = RecordStore.openRecordStore("Test", false);
        // One byte more than the store has room for makes the save fail, and the value saved
        // before stays as it was.
        byte[] tooBig = new byte[open.getSizeAvailable() + 1];
        open.closeRecordStore();
        assertFalse("the store is full", store.saveRecord(3, tooBig));
        assertArrayEquals(new byte[] {8}, store.loadRecord(3));
    }
}
