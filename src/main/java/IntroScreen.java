/*
 * Runs the title menu. initResources loads the word strip, the overlay picture and two sprites on
 * its first run. update starts the menu music and moves the sprites. paint draws them with the
 * selected menu word, and handleKey moves the selection or requests another state by setting
 * game.targetState. Every field is static, so loaded images, sprite positions and the selection
 * carry over from one IntroScreen instance to the next.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen {
    /**
     * Static but set in the constructor, so each new IntroScreen repoints it for every instance.
     */
    static GameCanvas game;
    public static Image wordImage;
    public static Image iconSheet;
    public static int selectedIndex;
    public static Sprite[] animators;
    public static SpriteSet spriteSet;
    /**
     * The single action id loaded into spriteSet; it matches the type and actionType given to both
     * sprites.
     */
    public static short[] spriteIds = new short[]{11};
    public static int tickCount;
    public static int wordWidth;
    public static int menuCount;

    public IntroScreen(GameCanvas game) {
        this.game = game;
        game.titleImage = null;
        game.backgroundImage = null;
    }

    public void onLeave() {
    }

    /**
     * The null checks make repeat calls cheap: each image loads once, and the sprite block, which
     * also zeroes selectedIndex, runs only while spriteSet is null.
     */
    public void initResources() {
        game.endImage = null;
        if (wordImage == null) {
            wordImage = game.resources.loadImage("word");
        }
        game.finished = false;
        if (game.overlayImage == null) {
            game.overlayImage = game.resources.loadImage(GameConstants.MENU_IMAGES[1]);
        }
        if (spriteSet == null) {
            menuCount = 0;
            tickCount = 0;
            wordWidth = wordImage.getWidth();
            spriteSet = new SpriteSet();
            animators = new Sprite[2];
            for (int i = 0; i < 2; i++) {
                animators[i] = new Sprite((short) 11);
            }
            // The action data has to be loaded before attachData gives the set to each sprite.
            spriteSet.loadActions(1, spriteIds);
            for (int i = 0; i < 2; i++) {
                animators[i].attachData(spriteSet);
                // Animation 0 with state 0 marks a fresh sprite; update switches it to animation
                // 21 on its first tick.
                animators[i].resetAnimation(0);
                animators[i].state = 0;
                animators[i].direction = GameConstants.ANIMATOR_DIRECTIONS[i];
                animators[i].actionType = 11;
                // ANIMATOR_POSITIONS holds x,y pairs, so sprite i reads entries 2i and 2i+1. The
                // start point stays fixed as the anchor that stepAnimator moves around.
                animators[i].startX = GameConstants.ANIMATOR_POSITIONS[i * 2];
                animators[i].x = animators[i].startX;
                animators[i].startY = GameConstants.ANIMATOR_POSITIONS[i * 2 + 1];
                animators[i].y = animators[i].startY;
            }
            selectedIndex = 0;
        }
    }

    public int update() {
        // Music is requested once, and only while targetState is -4; setting musicState to 1 makes
        // later ticks skip this.
        if (game.musicOn && game.musicState != 1 && game.targetState == -4) {
            game.sound.play(100);
            game.musicState = 1;
        }
        for (int i = 0; i < 2; i++) {
            if (animators[i].state == 0) {
                animators[i].resetAnimation(21);
                animators[i].state = 21;
            }
            stepAnimator(i, GameConstants.ANIMATOR_MIRRORED[i]);
            animators[i].update();
        }
        return -1;
    }

    /**
     * Moves a sprite one pixel per call around a 4 by 4 pixel square, with direction as the leg: 1
     * sideways out, 2 down, 3 sideways back, 4 up, then 1 again. Flag 0 goes out to the right and
     * any other flag to the left. A turn after leg 1 or 3 lets the vertical step run in the same
     * call. A turn after leg 2 or 4 takes a call with no movement. Bounds are matched with ==, so
     * x and y have to move in single steps from the start point.
     */
    public void stepAnimator(int i, int flag) {
        if (flag == 0) {
            if (animators[i].direction == 1 && animators[i].x < animators[i].startX + 4) {
                animators[i].x++;
            } else if (animators[i].direction == 1 && animators[i].x == animators[i].startX + 4) {
                animators[i].direction = 2;
            }
            if (animators[i].direction == 3 && animators[i].x > animators[i].startX) {
                animators[i].x--;
            } else if (animators[i].direction == 3 && animators[i].x == animators[i].startX) {
                animators[i].direction = 4;
            }
        } else {
            if (animators[i].direction == 3 && animators[i].x < animators[i].startX) {
                animators[i].x++;
            } else if (animators[i].direction == 3 && animators[i].x == animators[i].startX) {
                animators[i].direction = 4;
            }
            if (animators[i].direction == 1 && animators[i].x > animators[i].startX - 4) {
                animators[i].x--;
            } else if (animators[i].direction == 1 && animators[i].x == animators[i].startX - 4) {
                animators[i].direction = 2;
            }
        }
        if (animators[i].direction == 2 && animators[i].y < animators[i].startY + 4) {
            animators[i].y++;
        } else if (animators[i].direction == 2 && animators[i].y == animators[i].startY + 4) {
            animators[i].direction = 3;
        }
        if (animators[i].direction == 4 && animators[i].y > animators[i].startY) {
            animators[i].y--;
        } else if (animators[i].direction == 4 && animators[i].y == animators[i].startY) {
            animators[i].direction = 1;
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 130, 130);
        g.setColor(0);
        g.fillRect(0, 0, 130, 130);
        // Shift binds looser than minus, so this is (130 - width) >> 1, which centres the overlay.
        g.drawImage(game.overlayImage, 130 - game.overlayImage.getWidth() >> 1, 130 - game.overlayImage.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < 2; i++) {
            animators[i].draw(g, 0, 0);
        }
        // The word image stacks seven equal rows. The clip shows one row at y=100, and the image
        // is raised by selectedIndex rows. Example: height 140 gives 20-pixel rows, and selection
        // 2 draws the image at y=60, so row 2 fills 100..119.
        g.setClip(65 - (wordImage.getWidth() >> 1), 100, wordImage.getWidth(), wordImage.getHeight() / 7);
        g.drawImage(wordImage, 65 - (wordImage.getWidth() >> 1), 100 - selectedIndex * (wordImage.getHeight() / 7), 0);
        GameUtils.drawPortrait(g, game.softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
    }

    public void handleKey(int key) {
        switch (key) {
            case 4:
                // Both arrow keys wrap over the six entries 0..5: back from 0 goes to 5, and
                // forward from 5 goes to 0.
                if (selectedIndex > -1) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = 5;
                    }
                }
                break;
            case 6:
                if (selectedIndex > -1) {
                    if (selectedIndex < 5) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                }
                break;
            // Acts only while a level is active.
            case 3:
                if (GameCanvas.levelActive) {
                    game.targetState = -5;
                }
                break;
            // Confirm maps each entry to a target state: 2 to -11, 3 to -8, 4 to -10.
            case 10:
                switch (selectedIndex) {
                    case 5:
                        if (!GameCanvas.levelActive) {
                            game.targetState = -7;
                        } else {
                            // The current state is saved in returnState before switching to -6.
                            game.returnState = game.currentState;
                            game.targetState = -6;
                        }
                        break;
                    case 3:
                        game.targetState = -8;
                        break;
                    case 4:
                        game.targetState = -10;
                        break;
                    // Entry 0 starts from chapter 0 with the prologue on and no level restart;
                    // entry 1 switches with the prologue off.
                    case 0:
                        game.showPrologue = true;
                        game.restartLevel = false;
                        game.currentChapter = 0;
                        game.targetState = -12;
                        break;
                    case 2:
                        game.targetState = -11;
                        break;
                    case 1:
                        game.showPrologue = false;
                        game.targetState = -15;
                        break;
                }
            default:
                break;
        }
    }

    public void onKeyReleased(int code) {
    }

}
