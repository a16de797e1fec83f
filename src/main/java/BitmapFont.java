/*
 * Draws strings with glyph images cut from one horizontal strip, falling back to the device font
 * for characters that have no glyph. loadGlyphs must run before drawText, and setCharMap decides
 * which strip index each letter, digit and symbol uses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    Image glyphs[];
    /**
     * Default layout: 26 letters from index 0, ten digits from 26, symbols from 36.
     */
    public byte letterBase = 0;
    public byte digitBase = 26;
    public byte symbolBase = 26 + 10;
    public char[] symbols;
    /**
     * Static, so loadGlyphs on any instance changes the cell size that every instance's drawText
     * uses.
     */
    public static byte charWidth = 7;
    public static byte charHeight = 10;

    public void loadGlyphs(Image image, int i1, int i2) {
        BitmapFont.charWidth = (byte) i1;
        BitmapFont.charHeight = (byte) i2;
        // Integer division: a 100-pixel strip with 7-pixel cells gives 14 glyphs, and the last 2
        // pixels are unused.
        this.glyphs = new Image[image.getWidth() / i1];
        for (int i = 0; i < (image.getWidth() / i1); i++) {
            this.glyphs[i] = Image.createImage(image, i * i1, 0, i1, i2, 0);
        }
    }

    public void clearGlyphs() {
        this.glyphs = null;
    }

    public void setCharMap(int letterBase, int digitBase, int symbolBase, char[] symbols) {
        // Stored as bytes, so bases above 127 wrap negative; -1 turns off that class of
        // characters.
        this.letterBase = (byte) letterBase;
        this.digitBase = (byte) digitBase;
        this.symbolBase = (byte) symbolBase;
        this.symbols = symbols;
    }

    public void drawText(Graphics g, java.lang.String str, int x, int y, int anchor) {
        int x_ = x;
        int y_ = y;
        // Anchor bits follow Graphics: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM; "ab" centred at
        // x=50 with 7-pixel cells starts at 50-14/2=43.
        if ((anchor & 1) > 0) {
            x_ = x - (str.length() * BitmapFont.charWidth / 2);
        } else if ((anchor & 8) > 0) {
            x_ = x - (str.length() * BitmapFont.charWidth);
        }
        if ((anchor & 2) > 0) {
            y_ = y - (BitmapFont.charHeight / 2);
        } else if ((anchor & 32) > 0) {
            y_ = y - BitmapFont.charHeight;
        }

        for (int i = 0; i < str.length(); i++) {
            if ((((str.charAt(i) >= 'a') && (str.charAt(i) <= 'z')) ||
                    ((str.charAt(i) >= 'A') && (str.charAt(i) <= 'Z'))) &&
                    (this.letterBase > -1)) {
                // Upper and lower case share the same 26 glyphs.
                if (str.charAt(i) >= 'a') {
                    g.drawImage(this.glyphs[this.letterBase + (str.charAt(i) - 'a')], x_ + (BitmapFont.charWidth * i), y_, 0);
                } else {
                    g.drawImage(this.glyphs[this.letterBase + (str.charAt(i) - 'A')], x_ + (BitmapFont.charWidth * i), y_, 0);
                }
            } else if ((str.charAt(i) >= '0') && (str.charAt(i) <= '9') &&
                    (this.digitBase > -1)) {
                g.drawImage(this.glyphs[this.digitBase + (str.charAt(i) - '0')], x_ + (BitmapFont.charWidth * i), y_, 0);
            } else {
                boolean flag = false;
                // Also reached for letters or digits whose base is -1; symbols must be non-null
                // here.
                for (int j = 0; j < this.symbols.length; j++) {
                    if (this.symbols[j] == str.charAt(i)) {
                        g.drawImage(this.glyphs[this.symbolBase + j], x_ + (BitmapFont.charWidth * i), y_, 0);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    // Centres the device-font character in its fixed-width cell so it advances
                    // like the glyphed characters.
                    g.drawString(str.charAt(i) + "", x_ + (BitmapFont.charWidth * i) + (BitmapFont.charWidth / 2), y_, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }

    }

}
