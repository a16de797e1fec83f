/*
 * Static helpers for a 130 by 130 pixel screen: a bounded random number, an overlap test for [x,
 * y, width, height] boxes, three small markers whose size and grey pulse with the low three bits
 * of GameCanvas.frameCounter, and text or half an image pinned to a bottom corner by direction.
 * Each drawing method first resets the clip to the full screen, so a narrower clip left by earlier
 * drawing cannot cut it off.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
    public static int randomBelow(int bound) {
        // A zero bound would make the remainder below throw ArithmeticException. The result lies
        // in 0..|bound|-1, even for a negative bound.
        if (bound == 0) return 0;
        return Math.abs(GameCanvas.random.nextInt() % bound);
    }

    public static byte checkCollision(int[] a, int[] b) {
        if (a == null || b == null) {
            return 0;
        }
        // Compares doubled centre distances with summed sizes, so no halving is needed. Example:
        // a=[0,0,10,10] and b=[9,0,10,10] give |-18| < 20, a hit; with b at x=10 it is 20 < 20, so
        // boxes that only share an edge do not collide.
        if (Math.abs((a[0] - b[0] << 1) + a[2] - b[2]) < a[2] + b[2]
                && Math.abs((a[1] - b[1] << 1) + a[3] - b[3]) < a[3] + b[3]) {
            return 1;
        }
        return 0;
    }

    public static void drawWedge(Graphics g, int x, int y, int dir) {
        g.setClip(0, 0, 130, 130);
        // frameCounter & 7 runs 0..7, so the pulse p = |4 - that| goes 4,3,2,1,0,1,2,3, and the
        // grey goes from 191 at p=4 up to 255 at p=0.
        int shade = 255 - (Math.abs(4 - (GameCanvas.frameCounter & 7)) << 4);
        g.setColor(shade, shade, shade);
        switch (dir) {
            case 0:
                // Lines are drawn for i from p to 8 - p: nine lines at p=0 and one at p=4, so the
                // fan widens as it brightens. Direction 0 puts the tip on the left, direction 1 on
                // the right.
                for (int i = Math.abs(4 - (GameCanvas.frameCounter & 7));
                     i < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7));
                     i++) {
                    g.drawLine(x, y + 4, x + 10, y + i);
                }
                break;
            case 1:
                for (int i = Math.abs(4 - (GameCanvas.frameCounter & 7));
                     i < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7));
                     i++) {
                    g.drawLine(x, y + i, x + 10, y + 4);
                }
                break;
            default:
                break;
        }
    }

    public static void drawCross(Graphics g, int x, int y) {
        g.setClip(0, 0, 130, 130);
        int shade = 255 - (Math.abs(4 - (GameCanvas.frameCounter & 7)) << 4);
        g.setColor(shade, shade, shade);
        for (int i = Math.abs(4 - (GameCanvas.frameCounter & 7));
             i < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7));
             i++) {
            // The left fan ends on a column at x+5 where the right fan starts, giving a 10 pixel
            // wide diamond that pulses like drawWedge.
            g.drawLine(x, y + 4, x + 5, y + i);
        }
        for (int i = Math.abs(4 - (GameCanvas.frameCounter & 7));
             i < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7));
             i++) {
            g.drawLine(x + 5, y + i, x + 10, y + 4);
        }
    }

    public static void drawVerticalWedge(Graphics g, int x, int y, int dir) {
        g.setClip(0, 0, 130, 130);
        // The grey runs the other way from drawWedge: 255 when the shape is a single line (p=4)
        // and 191 at its widest.
        int shade = 191 + (Math.abs(4 - (GameCanvas.frameCounter & 7)) << 4);
        g.setColor(shade, shade, shade);
        switch (dir) {
            case 0:
                for (int i = Math.abs(4 - (GameCanvas.frameCounter & 7));
                     i < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7));
                     i++) {
                    // Direction 0 has its tip at the top and direction 1 at the bottom; each fan
                    // is 5 pixels tall.
                    g.drawLine(x + 4, y, x + i, y + 5);
                }
                break;
            case 1:
                for (int i = Math.abs(4 - (GameCanvas.frameCounter & 7));
                     i < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7));
                     i++) {
                    g.drawLine(x + i, y, x + 4, y + 5);
                }
                break;
            default:
                break;
        }
    }

    public static void drawLabel(Graphics g, String label, int dir, int color) {
        g.setClip(0, 0, 130, 130);
        g.setFont(Font.getFont(64, 0, 8));
        int drawY;
        int drawX;
        int anchor;
        // MIDP anchors: 40 is RIGHT|BOTTOM at the right edge, 36 is LEFT|BOTTOM at the left edge,
        // and any other direction gives 33, HCENTER|BOTTOM at the screen centre. The text ends 2
        // pixels above drawY.
        if (GameConstants.toDirection(dir) == 1) {
            anchor = 40;
            drawX = 128;
            drawY = 130;
        } else if (GameConstants.toDirection(dir) == 0) {
            anchor = 36;
            drawX = 2;
            drawY = 130;
        } else {
            anchor = 33;
            drawX = 130 - 65;
            drawY = 130 - 65;
        }
        g.setColor(color);
        g.drawString(label, drawX, drawY - 2, anchor);
    }

    public static void drawPortrait(Graphics g, Image portrait, String label, int dir) {
        g.setClip(0, 0, 130, 130);
        int halfWidth = 0;
        int spacing = 0;
        int bottom = 0;
        int drawX;
        int drawY;
        int anchor;
        if (GameConstants.toDirection(dir) == 1) {
            anchor = 40;
            drawX = 128;
            drawY = 130;
            // The clip is half the image wide. Right-anchored at drawX + w/2, the image spans
            // drawX - w/2 to drawX + w/2, so only its left half shows, ending at x=128.
            g.setClip(drawX - (portrait.getWidth() >> 1), drawY - 2 - portrait.getHeight(), portrait.getWidth() >> 1, portrait.getHeight());
            g.drawImage(portrait, drawX + (portrait.getWidth() >> 1), drawY - 2, anchor);
        } else if (GameConstants.toDirection(dir) == 0) {
            anchor = 36;
            drawX = 2;
            drawY = 130;
            // Left-anchored at drawX - w/2, the image is pushed left by half its width, so only
            // its right half shows, from x=2. Other directions draw nothing.
            g.setClip(drawX, drawY - 2 - portrait.getHeight(), portrait.getWidth() >> 1, portrait.getHeight());
            g.drawImage(portrait, drawX - (portrait.getWidth() >> 1), drawY - 2, anchor);
        }
    }
}
