/*
 * Loads sprite animation sets and draws their frames. loadActions maps each action id to a
 * resource name and reads that name plus .anj into a byte buffer. An ActionData parses the buffer
 * with the shared little-endian readers and the cursor readPos, adding its image name to
 * imageNames once, and loadImages then loads one image per distinct name. The saved fields hold an
 * earlier set, placed there by pushState, so matching actions and images are reused instead of
 * read again. Drawing clips to each part's screen rectangle and offsets the whole sheet so only
 * that part shows.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSet {
    private InputStream resourceStream;
    private int dataLength;
    private byte[] data;
    private int readPos;
    private String currentName;
    private int actionCount;
    private short[] actionIds;
    private ActionData[] actions;
    private int imageCount;
    private String[] imageNames;
    public Image[] images;
    private Image[] spareImages = new Image[10];
    /**
     * Snapshot of an earlier set, filled by pushState; loadResources and loadImages take entries
     * from it by id and by name.
     */
    private int savedActionCount;
    private short[] savedIds;
    private ActionData[] savedActions;
    private int savedImageCount;
    private String[] savedNames;
    private Image[] savedImages;
    private int frameIndex;
    private int partIndex;
    public int totalFrames;

    public SpriteSet() {
    }

    /**
     * ids must hold at least count entries. internString appends from the current imageCount,
     * which is zero on a new SpriteSet and after pushState. imageNames gets count slots, enough
     * because each action adds at most one name. loadResources must run first, because it fills
     * the names that loadImages reads.
     */
    public void loadActions(int count, short[] ids) {
        actionCount = count;
        actionIds = new short[actionCount];
        actions = new ActionData[actionCount];
        imageNames = new String[actionCount];
        for (int i = 0; i < count; i++) {
            actionIds[i] = ids[i];
        }
        loadResources();
        loadImages();
    }

    /**
     * Drops every array so the images can be collected; the set cannot draw afterwards because
     * images is null.
     */
    public void release() {
        actions = null;
        actionIds = null;
        imageNames = null;
        images = null;
        spareImages = null;
        System.gc();
    }

    private byte readByte() {
        return data[readPos++];
    }

    private short readShort() {
        // (b + 256) & 0xFF turns a signed byte into 0..255, and the first byte is the low one.
        // Example: bytes 0x34, 0x12 give 0x1234; bytes 0xFF, 0xFF give -1 after the short cast.
        return (short) ((data[readPos++] + 256 & 0xFF) + ((data[readPos++] + 256 & 0xFF) << 8));
    }

    private int readInt() {
        return (data[readPos++] + 256 & 0xFF) + ((data[readPos++] + 256 & 0xFF) << 8)
                + ((data[readPos++] + 256 & 0xFF) << 16)
                + ((data[readPos++] + 256 & 0xFF) << 24);
    }

    /**
     * Reads a fixed-width, zero-padded field and always leaves readPos at its end. Example: length
     * 32 with a zero at position 5 reads 6 bytes, skips 26 and returns a 5-character string. With
     * no zero, all 32 bytes become the string.
     */
    private String readString(int length) {
        byte[] buffer = new byte[length];
        int i;
        for (i = 0; i < length; i++) {
            buffer[i] = readByte();
            if (buffer[i] == 0) {
                readPos += length - 1 - i;
                break;
            }
        }
        return new String(buffer, 0, i);
    }

    /**
     * INDEX_TABLE and SPRITE_NAMES are parallel arrays. An id not in the table runs the loop past
     * the end and throws ArrayIndexOutOfBoundsException.
     */
    private String resourceNameOf(short id) {
        int i;
        for (i = 0; id != GameConstants.INDEX_TABLE[i]; i++) {
        }
        return GameConstants.SPRITE_NAMES[i];
    }

    /**
     * Returns the index of value in imageNames, appending it when new. Example: with "a","b"
     * stored, "b" returns 1, while "c" is stored at 2 and imageCount becomes 3. The array needs
     * room for a new name.
     */
    private int internString(String value) {
        int i = 0;
        if (imageCount != 0) {
            while (!value.equals(imageNames[i])) {
                i++;
                if (i == imageCount) {
                    break;
                }
            }
            if (i == imageCount) {
                imageNames[i] = value;
                imageCount++;
            }
            return i;
        }
        imageNames[0] = value;
        imageCount++;
        return i;
    }

    private void pushState() {
        if (actions == null) return;
        savedActionCount = actionCount;
        savedIds = actionIds;
        savedActions = actions;
        savedImageCount = imageCount;
        savedNames = imageNames;
        savedImages = images;
        // Clearing the live fields makes the next loadActions start empty, with only the snapshot
        // available for reuse.
        actionCount = 0;
        actionIds = null;
        actions = null;
        imageCount = 0;
        imageNames = null;
        images = null;
    }

    /**
     * Forgets the snapshot so it no longer keeps old actions or images reachable.
     */
    private void popState() {
        savedActionCount = 0;
        savedIds = null;
        savedActions = null;
        savedImageCount = 0;
        savedNames = null;
        savedImages = null;
    }

    private void loadResources() {
        for (int i = 0; i < actionCount; i++) {
            // A reused ActionData has its imageIndex rewritten to point into the new imageNames
            // table, because the old index belonged to the snapshot's table. The object itself is
            // shared, not copied.
            for (int j = 0; j < savedActionCount; j++) {
                if (actionIds[i] == savedIds[j]) {
                    actions[i] = savedActions[j];
                    actions[i].imageIndex = internString(savedNames[savedActions[j].imageIndex]);
                    break;
                }
            }
        }
        // savedNames stays, because loadImages still needs it to match images.
        savedActions = null;
        for (int i = 0; i < actionCount; i++) {
            if (actions[i] == null) {
                actions[i] = new ActionData();
                currentName = resourceNameOf(actionIds[i]);
                try {
                    // The resource is read twice: the first pass only counts bytes to size the
                    // buffer, and the second fills it with readFully. An IOException is caught,
                    // and parsing still runs on whatever data holds.
                    resourceStream = getClass().getResourceAsStream(new StringBuffer().append(currentName).append(".anj").toString());
                    dataLength = 0;
                    while (resourceStream.read() != -1) {
                        dataLength++;
                    }
                    resourceStream.close();
                    resourceStream = getClass().getResourceAsStream(new StringBuffer().append(currentName).append(".anj").toString());
                    data = new byte[dataLength];
                    new java.io.DataInputStream(resourceStream).readFully(data, 0, dataLength);
                    resourceStream.close();
                } catch (IOException ignored) {
                }
                // The parse starts at offset 0 of this buffer, and the buffer is dropped right
                // after.
                readPos = 0;
                actions[i].readActionData();
                data = null;
            }
        }
    }

    private void loadImages() {
        RspImageLoader rspImageLoader = new RspImageLoader();
        images = new Image[imageCount];
        for (int i = 0; i < imageCount; i++) {
            // An image already in the snapshot under the same name is reused rather than loaded
            // again.
            for (int j = 0; j < savedImageCount; j++) {
                if (imageNames[i].equals(savedNames[j])) {
                    images[i] = savedImages[j];
                    break;
                }
            }
        }
        savedImages = null;
        for (int i = 0; i < imageCount; i++) {
            if (images[i] == null) {
                GameCanvas.waitResources();
                System.gc();
                images[i] = rspImageLoader.loadImage(imageNames[i]);
            }
        }
    }

    /**
     * Linear search of STATE_NAMES. A name not present runs past the end and throws
     * ArrayIndexOutOfBoundsException; indexOfId and indexOfFrame search the same way.
     */
    public static int indexOfName(String s) {
        int i = 0;
        while (!s.equals(GameConstants.STATE_NAMES[i])) {
            i++;
        }
        return i;
    }

    /**
     * actions and actionIds share positions, so the result is the setId the methods below expect.
     */
    public int indexOfId(short id) {
        int i = 0;
        while (id != actionIds[i]) {
            i++;
        }
        return i;
    }

    /**
     * actionIndexes holds STATE_NAMES positions, so this turns a state number into the action's
     * local slot, passed below as actionId or frameId.
     */
    public int indexOfFrame(int setId, int frameId) {
        int i = 0;
        while (frameId != actions[setId].actionIndexes[i]) {
            i++;
        }
        return i;
    }

    /**
     * An action with an empty frame list logs an error and gives 0, here and in the getters below,
     * instead of failing on the lookup.
     */
    public short getTicksPerFrame(int setId, int frameId) {
        if (actions[setId].actionFrames[frameId].length == 0) {
            System.out.println("Error:Action has no frame.");
            return 0;
        } else {
            return (short) (actions[setId].actionDurations[frameId]);
        }
    }

    public int getFrameCount(int setId, int frameId) {
        if (actions[setId].actionFrames[frameId].length == 0) {
            System.out.println("Error:Action has no frame.");
            return 0;
        } else {
            return actions[setId].actionFrameCounts[frameId];
        }
    }

    /**
     * flip selects an entry in that action's frame list. index selects one of the frame's two
     * boxes, which are stored in reverse file order.
     */
    public short getFrameOffsetX(int setId, int frameId, int flip, int index) {
        if (actions[setId].actionFrames[frameId].length == 0) {
            System.out.println("Error:Action has no frame.");
            return 0;
        } else {
            return actions[setId].layerX[actions[setId].actionFrames[frameId][flip]][index];
        }
    }

    public short getFrameOffsetY(int setId, int frameId, int flip, int index) {
        if (actions[setId].actionFrames[frameId].length == 0) {
            System.out.println("Error:Action has no frame.");
            return 0;
        } else {
            return actions[setId].layerY[actions[setId].actionFrames[frameId][flip]][index];
        }
    }

    public short getFrameWidth(int setId, int frameId, int flip, int index) {
        if (actions[setId].actionFrames[frameId].length == 0) {
            System.out.println("Error:Action has no frame.");
            return 0;
        } else {
            return actions[setId].layerWidth[actions[setId].actionFrames[frameId][flip]][index];
        }
    }

    public short getFrameHeight(int setId, int frameId, int flip, int index) {
        if (actions[setId].actionFrames[frameId].length == 0) {
            System.out.println("Error:Action has no frame.");
            return 0;
        } else {
            return actions[setId].layerHeight[actions[setId].actionFrames[frameId][flip]][index];
        }
    }

    /**
     * For each part, the clip is the part's screen rectangle, and the whole sheet is drawn shifted
     * back by the part's source corner so only that part shows. Example: a 10 by 10 part at source
     * x=20, placed at screen x=50, clips 50..59 and draws the sheet at x=30.
     */
    public void drawFrame(Graphics g, int posX, int posY, int setId, int actionId, int index) {
        frameIndex = actions[setId].actionFrames[actionId][index];
        for (int i = 0; i < actions[setId].partsPerFrame[frameIndex]; i++) {
            partIndex = actions[setId].partIndexes[frameIndex][i];
            g.setClip(posX + actions[setId].frameOffsetX[frameIndex] + actions[setId].partDx[frameIndex][i],
                    posY + actions[setId].frameOffsetY[frameIndex] + actions[setId].partDy[frameIndex][i],
                    actions[setId].partWidth[partIndex], actions[setId].partHeight[partIndex]);
            g.drawImage(images[actions[setId].imageIndex],
                    posX + actions[setId].frameOffsetX[frameIndex] + actions[setId].partDx[frameIndex][i]
                            - actions[setId].partX[partIndex],
                    posY + actions[setId].frameOffsetY[frameIndex] + actions[setId].partDy[frameIndex][i]
                            - actions[setId].partY[partIndex],
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    public void drawFrameMirrored(Graphics g, int baseX, int baseY, int setId, int actionId, int flip) {
        frameIndex = actions[setId].actionFrames[actionId][flip];
        for (int i = 0; i < actions[setId].partsPerFrame[frameIndex]; i++) {
            partIndex = actions[setId].partIndexes[frameIndex][i];
            // The part's x offset is taken leftwards from baseX and its width subtracted,
            // mirroring the parts' layout around baseX; y placement matches drawFrame.
            g.setClip(baseX + actions[setId].frameOffsetX[frameIndex] - actions[setId].partDx[frameIndex][i] - actions[setId].partWidth[partIndex],
                    baseY + actions[setId].frameOffsetY[frameIndex] + actions[setId].partDy[frameIndex][i],
                    actions[setId].partWidth[partIndex], actions[setId].partHeight[partIndex]);
            // Parts whose source corner lies outside the sheet are skipped, because drawRegion
            // rejects such a region.
            if (actions[setId].partX[partIndex] < images[actions[setId].imageIndex].getWidth() && actions[setId].partY[partIndex] < images[actions[setId].imageIndex].getHeight()) {
                // transform 2 is a horizontal mirror
                g.drawRegion(images[actions[setId].imageIndex], actions[setId].partX[partIndex], actions[setId].partY[partIndex],
                        actions[setId].partWidth[partIndex], actions[setId].partHeight[partIndex], 2,
                        baseX + actions[setId].frameOffsetX[frameIndex] - actions[setId].partDx[frameIndex][i] - actions[setId].partWidth[partIndex],
                        baseY + actions[setId].frameOffsetY[frameIndex] + actions[setId].partDy[frameIndex][i],
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Parsed contents of one .anj resource: part source rectangles on the sheet, frames built from
     * placed parts plus two boxes each, and named actions listing frame indexes with a duration.
     */
    private final class ActionData {
        private int imageIndex;
        private int partCount;
        private int[] partX;
        private int[] partY;
        private int[] partWidth;
        private int[] partHeight;
        private int frameCount;
        private short[] frameOffsetX;
        private short[] frameOffsetY;
        private int[] partsPerFrame;
        private short[][] partIndexes;
        private short[][] partDx;
        private short[][] partDy;
        private byte[] layerCount;
        private byte[][] layerIndexes;
        private short[][] layerX;
        private short[][] layerY;
        private short[][] layerWidth;
        private short[][] layerHeight;
        private int actionCount;
        private int[] actionIndexes;
        private int[] actionFrameCounts;
        private short[][] actionFrames;
        private byte[] actionDurations;

        private ActionData() {
        }

        /**
         * Reads the outer buffer at readPos in file order, so the reads below must keep the
         * resource's layout order. Corners are stored as right and bottom edges and turned into
         * widths and heights by subtraction.
         */
        private void readActionData() {
            readPos += 32; // skip unused header bytes
            // A 32-byte image name field, interned so that actions using the same sheet share one
            // image slot.
            imageIndex = internString(readString(32));
            readPos += 4; // skip unused bytes
            partCount = readInt();
            partX = new int[partCount];
            partY = new int[partCount];
            partWidth = new int[partCount];
            partHeight = new int[partCount];
            for (int i = 0; i < partCount; i++) {
                partX[i] = readInt();
                partY[i] = readInt();
                // Example: a part read as 20,0,30,10 gets width 10 and height 10.
                partWidth[i] = readInt() - partX[i];
                partHeight[i] = readInt() - partY[i];
            }
            frameCount = readInt();
            frameOffsetX = new short[frameCount];
            frameOffsetY = new short[frameCount];
            layerCount = new byte[frameCount];
            layerIndexes = new byte[frameCount][];
            layerX = new short[frameCount][];
            layerY = new short[frameCount][];
            layerWidth = new short[frameCount][];
            layerHeight = new short[frameCount][];
            partsPerFrame = new int[frameCount];
            partIndexes = new short[frameCount][];
            partDx = new short[frameCount][];
            partDy = new short[frameCount][];
            for (int j = 0; j < frameCount; j++) {
                readPos += 32; // skip unused frame bytes
                frameOffsetX[j] = readShort();
                frameOffsetY[j] = readShort();
                // Every frame gets exactly two boxes; the first one in the file lands at index 1
                // because the loop counts down.
                layerCount[j] = 2;
                layerIndexes[j] = new byte[layerCount[j]];
                layerX[j] = new short[layerCount[j]];
                layerY[j] = new short[layerCount[j]];
                layerWidth[j] = new short[layerCount[j]];
                layerHeight[j] = new short[layerCount[j]];
                int i = layerCount[j] - 1;
                while (i >= 0) {
                    layerIndexes[j][i] = (byte) i;
                    layerX[j][i] = (short) readInt();
                    layerY[j][i] = (short) readInt();
                    layerWidth[j][i] = (short) (readInt() - layerX[j][i]);
                    layerHeight[j][i] = (short) (readInt() - layerY[j][i]);
                    i--;
                }
                partsPerFrame[j] = readInt();
                partIndexes[j] = new short[partsPerFrame[j]];
                partDx[j] = new short[partsPerFrame[j]];
                partDy[j] = new short[partsPerFrame[j]];
                // Each part entry is 8 bytes: part index, x offset and y offset, then padding.
                for (i = 0; i < partsPerFrame[j]; i++) {
                    partIndexes[j][i] = readShort();
                    partDx[j][i] = readShort();
                    partDy[j][i] = readShort();
                    readPos += 2; // skip unused part bytes
                }
            }
            actionCount = readInt();
            actionIndexes = new int[actionCount];
            actionFrameCounts = new int[actionCount];
            actionFrames = new short[actionCount][];
            actionDurations = new byte[actionCount];
            for (int i = 0; i < actionCount; i++) {
                // The 32-byte action name is stored as its index in STATE_NAMES, so an unknown
                // name throws there.
                actionIndexes[i] = indexOfName(readString(32));
                // The stored duration is halved, with a minimum of 1: 7 becomes 3, and 0 or 1
                // become 1.
                actionDurations[i] = (byte) Math.max(1, readShort() * 50 / 100);
                actionFrameCounts[i] = readInt();
                actionFrames[i] = new short[actionFrameCounts[i]];
                for (int index = 0; index < actionFrameCounts[i]; index++) {
                    actionFrames[i][index] = readShort();
                }
            }
        }
    }
}
