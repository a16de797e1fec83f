/*
 * Breaks a string into lines and pages for a fixed-size text box and draws them with a bitmap
 * glyph font. wrap scans the text once and counts every character as the same glyph width. It
 * records each line as an inclusive start and end index pair in lineBounds, and stores in
 * lineStarts the running line total at each page break, so page p covers lines lineStarts[p] to
 * lineStarts[p + 1] - 1. setSize and setFont rerun the layout for the stored text. The draw
 * methods then cut page p's lines out as substrings and render them centered horizontally.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextWrapper {
    private String text;
    private int textLength;
    private int width;
    private int height;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int maxLines;
    private int maxLineWidth;
    private int lineCount;

    private int[] lineStarts;
    private int[] lineBounds;

    private int lineWidth;
    private int wordLength;
    private int position;
    private int charsOnLine;
    private int charTotal;
    private int boundsIndex;
    private int lineIndex;

    private BitmapFont measure;
    private Image image;

    public TextWrapper() {
        setSize(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        image = GameCanvas.resources.loadImage("word2");
        measure = new BitmapFont();
        measure.loadGlyphs(image, 7, 10);
        image = null;
        measure.setCharMap(0, 26, 36, GameConstants.PUNCTUATION);
    }

    public void release() {
        text = null;
        lineStarts = null;
        lineBounds = null;
    }

    private void reflow() {
        // Each line gets width - 4 pixels and each page (height - 2) / charHeight lines; a height
        // of 130 with a 10-pixel glyph height gives 12 lines.
        maxLineWidth = width - 4;
        maxLines = (height - 2) / measure.charHeight;
        if (text != null) {
            wrap(text);
        }
    }

    /**
     * Closes the current line at position, and the next line starts just after it; skip 1 drops
     * the two marker characters of "/n" from the line's end. charsOnLine counts lines on the
     * current page and charTotal counts finished lines, so when a page holds maxLines lines its
     * total is appended to lineStarts.
     */
    private void endLine(int skip) {
        charsOnLine++;
        position -= wordLength;
        wordLength = 0;
        lineWidth = 0;
        lineBounds[++boundsIndex] = (position - (skip << 1));
        lineBounds[++boundsIndex] = (position + 1);
        if (charsOnLine == maxLines) {
            lineCount++;
            charTotal += charsOnLine;
            lineStarts[++lineIndex] = charTotal;
            charsOnLine = 0;
        }
    }

    public void wrap(String source) {
        text = source;
        textLength = text.length();

        // Both arrays are sized from the text length: one page entry and two bound entries per
        // character.
        lineStarts = new int[textLength + 1];
        lineBounds = new int[textLength << 1];

        position = 0;
        wordLength = 0;
        lineWidth = 0;
        charsOnLine = 0;
        charTotal = 0;
        lineIndex = 0;
        boundsIndex = 0;
        lineStarts[lineIndex] = 0;
        lineBounds[boundsIndex] = 0;
        lineCount = 0;

        while(position < textLength) {
            String ch = text.substring(position, position + 1);
            if (ch.equals(" ") || ch.equals("/")) {
                // A space at the start of a line is skipped by moving that line's start past it.
                if (lineWidth == 0 && ch.equals(" ")) {
                    wordLength = 0;
                    position++;
                    lineBounds[boundsIndex] = position;
                } else if (ch.equals("/")) {
                    // "/n" breaks the line, "/p" breaks the page
                    position++;
                    wordLength = 0;
                    if (position < textLength) {
                        String next = text.substring(position, position + 1);
                        if (next.equals("n")) {
                            // A marker that ends the text breaks out with position on the slash,
                            // so it adds no empty line at the end.
                            if (position == textLength - 1) {
                                position--;
                                break;
                            }
                            endLine(1);
                        } else if (next.equals("p")) {
                            if (position == textLength - 1) {
                                position--;
                                break;
                            }
                            // This repeats endLine(1) but always closes the page, however many
                            // lines it holds.
                            charsOnLine++;
                            position -= wordLength;
                            wordLength = 0;
                            lineWidth = 0;
                            lineBounds[++boundsIndex] = (position - 2);
                            lineBounds[++boundsIndex] = (position + 1);
                            lineCount++;
                            charTotal += charsOnLine;
                            lineStarts[++lineIndex] = charTotal;
                            charsOnLine = 0;
                        } else {
                            // Any other character after a slash leaves the slash as one ordinary
                            // glyph. The decrement and the increment below cancel out, so the next
                            // pass reads that character.
                            lineWidth += measure.charWidth;
                            if (lineWidth >= maxLineWidth) {
                                if (lineWidth > maxLineWidth) {
                                    position--;
                                }
                                endLine(0);
                            }
                            position--;
                        }
                        position++;
                    }
                } else {
                    wordLength = 0;
                    lineWidth += measure.charWidth;
                    if (lineWidth >= maxLineWidth) {
                        if (lineWidth > maxLineWidth) {
                            position--;
                        }
                        endLine(0);
                    }
                    position++;
                }
            } else {
                wordLength++;
                lineWidth += measure.charWidth;
                // On an exact fit the word stays on the line only if a space follows it; otherwise
                // position rewinds to just before the word and the whole word moves to the next
                // line. A word starting at 20 that hits the limit at 24 rewinds position to 19, so
                // the new line starts at 20.
                if (lineWidth == maxLineWidth) {
                    if (position != textLength - 1) {
                        if (!text.substring(position + 1, position + 2).equals(" ")) {
                            position -= wordLength;
                            wordLength = 0;
                        }
                    } else {
                        position -= wordLength;
                        wordLength = 0;
                    }
                    endLine(0);
                } else if (lineWidth > maxLineWidth) {
                    position -= wordLength;
                    wordLength = 0;
                    endLine(0);
                }
                position++;
            }
        }

        // Closes the last partial line, ending at the final index, and counts both that line and
        // the page it ends.
        if (lineBounds[boundsIndex] < position - 1) {
            lineCount++;
            charTotal += charsOnLine + 1;
            lineBounds[++boundsIndex] = position - 1;
            lineStarts[++lineIndex] = charTotal;
        }
    }

    public void setFont(Font value) {
        font = value;
        reflow();
    }

    public void setSize(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        reflow();
    }

    /**
     * lineCount counts closed pages, so this is the page count, reported as at least 1 even for
     * empty text.
     */
    public int getLineCount() {
        return Math.max(1, lineCount);
    }

    public void drawCentered(Graphics g, int x, int y, int anchor, int lineIndex) {
        g.setColor(0x0197A3);
        g.setFont(font);

        // Line pairs sit at index (line << 1), because << binds more loosely than +. The block of
        // lines, each charHeight + 2 tall, is centered in height: with height 130, 3 lines and
        // charHeight 10, the first line is drawn at y + 47. Anchor 17 is Graphics.TOP |
        // Graphics.HCENTER.
        for (int i = 0; i < lineStarts[lineIndex + 1] - lineStarts[lineIndex]; i++) {
            measure.drawText(g, text.substring(lineBounds[(i + lineStarts[lineIndex] << 1)],
                        lineBounds[(i + lineStarts[lineIndex] << 1) + 1] + 1),
                    x + (width >> 1),
                    y + (height - (lineStarts[lineIndex + 1] - lineStarts[lineIndex]) * (measure.charHeight + 2) >> 1) + i * (measure.charHeight + 2),
                    17);
        }

        g.setClip(0, 0, 130, 130);
    }

    public void drawLines(Graphics g, int x, int y, int anchor, int lineIndex) {
        g.setColor(0x0197A3);
        g.setFont(font);

        for (int i = 0; i < lineStarts[lineIndex + 1] - lineStarts[lineIndex]; i++) {
            // Lines start at y with no vertical centering, and any line whose top falls outside 1
            // to 119 is skipped, so a caller can scroll the page by moving y.
            if (y + i * (measure.charHeight + 2) > 0 && y + i * (measure.charHeight + 2) < 120) {
                measure.drawText(g, text.substring(lineBounds[(i + lineStarts[lineIndex] << 1)],
                            lineBounds[(i + lineStarts[lineIndex] << 1) + 1] + 1),
                        x + (width >> 1),
                        y + i * (measure.charHeight + 2),
                        17);
            }
        }

        g.setClip(0, 0, 130, 130);
    }

    /**
     * charTotal holds the number of wrapped lines, so this gives the full text height at
     * charHeight + 2 pixels per line.
     */
    public int getTextHeight() {
        return charTotal * (measure.charHeight + 2);
    }
}
