/*
 * Loads an image kept as a .rsp resource. The file's first eight bytes hold a magic number and a
 * payload length as little-endian ints, and the payload is read into the buffer at offset 16.
 * Every eighth payload byte is then restored, and a fixed 16-byte header is written in front
 * before Image.createImage decodes the buffer. loaded is false during a load and after any
 * failure, true after success.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class RspImageLoader {
   
    private InputStream resourceStream;   
    private byte[] resourceHeader;
    private InputStream ins;
    private int inLen;
    private byte[] resourceData;
    private int resourceLength;
    private byte[] pngHeader;
    private final int RSP_MAGIC;
    public boolean loaded;

    public RspImageLoader() {
        RSP_MAGIC = 808594993;
        pngHeader = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0,13, 73, 72, 68, 82 };
        loaded = true;
        resourceLength = 0;
    }

    // Reads a little-endian int from resourceData at the current position.
    private int readInt() {
        // Each byte goes through (b + 256) & 255 to lose its sign, so -1 counts as 255; bytes 1,
        // 0, 0, 0 give 1.
        return ((resourceData[resourceLength++] + 256) & 255) + (((resourceData[resourceLength++] + 256) & 255) << 8)
                + (((resourceData[resourceLength++] + 256) & 255) << 16)
                + (((resourceData[resourceLength++] + 256) & 255) << 24);
    }

    public void resetBuffer() {
        resourceLength = 0;
        resourceData = null;
        inLen = 0;
    }

    public Image loadImage(String name) {
        loaded = false;
        Object none = null;
        int dotIndex;
        // Only the text before the first dot is kept, so "bg.png" and "bg.x.png" both open
        // "bg.rsp".
        if ((dotIndex = name.indexOf(".")) > -1) {
            name = name.substring(0, dotIndex);
        }

        try {
            ins = getClass().getResourceAsStream(name + ".rsp");
            if (ins == null) {
                return null;
            }

            java.io.DataInputStream in = new java.io.DataInputStream(ins);
            resourceData = new byte[8];
            in.readFully(resourceData, 0, 8);
            resourceLength = 0;
            int magic = readInt();
            if (magic != RSP_MAGIC) {
                ins.close();
                return null;
            }

            int dataLength = readInt();
            // The stream's remaining bytes after its 8-byte header land at offset 16, leaving the
            // first 16 buffer bytes free for the header written below; inLen is therefore 16
            // larger than the stored length.
            inLen = 16 + dataLength;
            resourceData = null;
            resourceData = new byte[inLen];
            in.readFully(resourceData, 16, inLen - 16);
            resourceLength = 0;
            ins.close();
        } catch (IOException e) {
            System.out.println("Resource() error:" + e);
            return null;
        }


        // Every eighth byte of the payload is stored scrambled.
        for (int i = 16; i < inLen; i += 8) {
            resourceData[i] = (byte) (~(resourceData[i] - 170));
        }


        // The RSP header is replaced by the PNG signature and IHDR chunk start.
        for (int i = 0; i < 16; ++i) {
            resourceData[i] = pngHeader[i];
        }

        // Both loops above must finish first; createImage throws IllegalArgumentException on
        // undecodable data, which is not caught here and leaves loaded false.
        Image image = Image.createImage(resourceData, 0, inLen);

        loaded = true;
        return image;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
