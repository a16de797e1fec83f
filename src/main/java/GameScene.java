/*
 * Runs one level of a side-scrolling platform game on a 130 by 130 screen as a small state
 * machine. changeState performs the entry action for states 40 (staged loading or level reset), 41
 * (play), 43 and 44 (timed transitions) and 45 (leave to menu), while stepState, renderState and
 * the two key handlers dispatch on currentState. Negative nextState values are handed back to the
 * host as requests. Each play frame applies gravity to the player, turns the held-key bits in
 * inputFlags into player states, moves the camera, groups the sprites near the view by pose and
 * facing, and then updates every grouped sprite and its contact with the player. Most shared state
 * is static, chiefly world, rules, inputFlags, the camera and the item bar lists, so static
 * helpers such as setObjectState and useItem work on it directly. Loading must create world, rules
 * and the group arrays before state 41 runs, because rebuildCells, updateObjects and drawWorld
 * index them directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    GameCanvas host; // Owning canvas
    /**
     * Its meaning depends on the state. While loading it is both the load step and the width of
     * the progress bar. In play it counts the open and close fade, where 10 is fully black and 0
     * fully open. In state 44 it counts the frames left in the closing transition. Changing the
     * values one state writes can break the checks another state makes on it.
     */
    public int fadeStep; // Frame counter used by the loading progress and the screen transitions
    /**
     * -1 means no request; stepState resets it on every call before it looks at nextState.
     */
    private int pendingState; // State handed back by stepState()

    /**
     * Values 40 to 45 name states of this scene and are entered by changeState. A value below 40
     * is a request for the host: stepState returns it once and then puts currentState back here.
     */
    protected int nextState; // State requested for the next cycle
    protected int currentState; // State currently running
    /**
     * Bit 1 comes from key 2 and drives climbing and jumping, bit 2 from key 6 (direction 1, x
     * grows), bit 4 from key 8 and drives crouching and dropping, and bit 8 from key 4 (direction
     * 3, x shrinks). Writing 15 sets all four bits at once. That locks out new presses, because
     * handleActionKey only adds a bit while the low four bits are clear.
     */
    public static byte inputFlags; // Bit mask of the direction keys being held
    public static LevelMap world; // Loaded level data and its sprites
    public static int savedStage; // Stage index, reset to -1 on construction
    public static int stageIndex; // Stage index, reset to -1 on construction
    public static int cameraX; // Current X position of the viewport
    public static int cameraY; // Current Y position of the viewport
    /**
     * Width and height stay 130 from the constructor. updateCamera copies x and y in after it
     * calls collectVisible, so the proximity test there uses the previous frame's view.
     */
    private int[] viewBounds; // The bounds of the viewport: x, y, width, height
    private int spareA; // Unused
    private int spareB; // Unused
    private int spareC; // Unused
    /**
     * Set in resetCamera from the map extent minus one screen; both minimum values are set to 0
     * there.
     */
    private int maxCameraX; // Maximum allowed value of X in the viewport
    private int maxCameraY; // Maximum allowed value of Y in the viewport
    private int minCameraX; // Minimum allowed value of X in the viewport
    private int minCameraY; // Minimum allowed value of Y in the viewport
    private int halfViewW; // Half of the viewport width
    private int focusOffsetY; // Vertical offset of the player inside the viewport
    private int focusOffsetX; // Horizontal offset of the player inside the viewport
    private int gridStep; // Grid cell size
    private int[] drawOrder; // Order in which the map layers are painted
    /**
     * Allocated in updateLoad as [attrCount][spriteOrder[pose]][objectCount], so one group can
     * hold every sprite. rebuildCells refills it each frame, and drawWorld and updateObjects walk
     * it in pose, facing and insertion order.
     */
    public static int[][][] cellObjects; // Sprite indices grouped by the sprite's pose and facing values
    public static int[][] cellCounts; // Number of sprites in each pose/facing group
    private int spareD; // Unused
    private int spareE; // Unused
    public static GameState rules; // Player movement rules and status flags
    public static int clearedMask; // Bit mask read by Sprite.refreshState: a set bit starts that group (controller.slotType) in state 0
    public int prevCameraX; // Camera X of the previous frame
    public int prevCameraY; // Camera Y at the last camera reset
    public int cameraDelta; // Correction applied when the camera jumps more than half a screen
    public int moveRate; // Not used by this class
    public int spareG; // Not used by this class
    public int playerIndex; // Not used by this class
    public static int visibleCount; // Number of sprites listed in visibleIndices
    /**
     * The position in this array is the item's bar slot, taken from its startFrame, not the order
     * in which the items were picked up. collectVisible rewrites it each frame and there is room
     * for 10 slots.
     */
    public static int[] visibleIndices = new int[10]; // Sprite indices drawn in screen coordinates, by slot
    public Image backImage; // Image released together with the scene
    public Image digitSheet; // Strip of digit glyphs
    /**
     * Entry [0] runs 0 to 9 inside each power-up second, so one second of countdown equals ten
     * calls of tickTimer.
     */
    public static int[] timerDigits = new int[6]; // [0] tick within a second, [1] and [2] the shown digits
    public boolean levelComplete; // Set once the level's goal has been reached
    public boolean hasKey; // Set once the key (or Juliet) has been picked up; opens the exit
    /**
     * Refilled from scratch by every collectVisible; the array has room for 100 entries.
     */
    public int[] candidateIndices = new int[100]; // Sprites near the viewport, processed this frame
    public int candidateCount; // Number of entries in candidateIndices
    private byte hintState; // Unused
    private byte tickStage; // Unused
    /**
     * Cleared again when the player is blocked, pushed out of a sprite by alignPosition, or when
     * no direction key is held.
     */
    private byte runMode; // 1 while running after a quick second key press, else 0
    private static byte enemyCount; // Number of type-1 sprites collected near the viewport
    /**
     * checkCeiling, checkBelow, knockBack and the knocked-back fall in updatePlayer treat these
     * sprites as solid; collectVisible refills the list each frame.
     */
    private static int[] enemyIndices = new int[50]; // Indices of the type-1 sprites near the viewport
    /**
     * Reset at the start of updateObjects and set by resolveCollision. Once it is set, sprites the
     * player does not touch no longer put the player back in the air for the rest of the frame.
     */
    private boolean blocked; // Set when the player stands on a platform this frame
    private byte phase; // Loading sub-step
    private int startX; // Player X the intro walk stops at
    private boolean started; // Set once the intro walk has finished
    /**
     * travelOffset and travelBase are seeded from the player position when a climb, drop or jump
     * starts, and are then moved by updateCamera each frame. In those states the camera follows
     * them instead of the sprite.
     */
    private int travelOffset; // Y the camera follows during climbs and drops
    private int travelBase; // X the camera follows during jumps
    private boolean touchingSwitch; // Set while the player overlaps a switch (type-2 sprite)
    /**
     * -1 means no switch is running. drawWorld shows the running switch's remaining frames above
     * it.
     */
    private int activeSwitch; // Switch whose timer is running, or -1
    private int lastSwitch; // Last switch touched
    private int openGate; // Type-23 gate opened by the active switch
    /**
     * Indexed by a platform's actionState, so platforms that share an actionState also share one
     * flag.
     */
    private boolean[] triggered = new boolean[40]; // Marks platforms activated by the player
    public static int eventStep; // Step of the item bar animation
    public static boolean showHud; // Whether the soft key label is drawn
    /**
     * While it is 0 or more, keys 35 and 42 cannot start another power-up and drawTimer shows the
     * digits. It drops by one every ten calls of tickTimer.
     */
    public static int countdown; // Seconds left on the power-up timer, -1 when off
    /**
     * Set to 512 on load and reset. In chapter 6 it follows the type-3 sprite as that sprite
     * rises.
     */
    public static int floorY; // Top of the rising fill area
    /**
     * A second press of the direction the player already faces, made before this reaches 5, starts
     * running. Example: a press resets it to 0 and walks; tapTimer grows to 3 over three frames;
     * pressing the same direction again then gives runMode 1.
     */
    public byte tapTimer; // Frames since the last direction key press, capped at 5
    public Image flashImage; // Hit flash image
    /**
     * -1 means nothing waits; handleActionKey sets the waiting sprite to state 0 once the last
     * message line has been read.
     */
    public int pendingIndex; // Sprite removed once its message is dismissed
    public int gateIndex; // Last type-23 gate seen
    public int targetIndex; // Type-3 sprite that raises the fill area
    public String messageText; // Text of the last message shown

    /**
     * currentState -1 with nextState 40 makes the first changeState enter the loading screen.
     * Clearing inputFlags and the two stage indexes resets the static state left by an earlier
     * scene.
     */
    public GameScene(GameCanvas canvas) {
        this.host = canvas;
        inputFlags = 0;
        this.currentState = -1;
        this.nextState = 40;
        savedStage = -1;
        stageIndex = -1;
        this.viewBounds = new int[4];
        this.viewBounds[2] = 130;
        this.viewBounds[3] = 130;
        this.activeSwitch = -1;
        this.openGate = -1;
        this.started = false;
    }

    // Releases images, lists and the level data
    public void release() {
        // world.release runs only when a level was loaded. The static group arrays are nulled so
        // the next load allocates them again.
        this.viewBounds = null;
        cellObjects = null;
        cellCounts = null;
        this.drawOrder = null;
        this.backImage = null;
        this.digitSheet = null;
        this.flashImage = null;
        messageText = null;
        if (world != null) {
            world.release();
            world = null;
        }
    }

    // Process necessary actions according to the game state
    public void changeState() {
        // Runs an entry action only on a real change to one of this scene's own states. A value
        // below 40 is a host request and is left for stepState to hand out.
        if (this.nextState == this.currentState || this.nextState < 40) {
            return;
        }
        // Gives the new state a fresh frame count on the host.
        this.host.frameCounter = 0;
        switch (this.nextState) {
            case 40:
                enterLoadScreen();
                break;
            case 41:
                startPlay();
                break;
            case 43:
                enterCountdown();
                break;
            case 44:
                enterReady();
                break;
            case 45:
                enterMenuExit();
                break;
        }
        // Written after the entry action, so during the entry action currentState still holds the
        // state being left.
        this.currentState = this.nextState;
    }

    // Updates logic constantly and returns the state requested outside this scene, or -1
    public int stepState() {
        // A request below 40 is returned exactly once. Example: drawFade sets -12 while
        // currentState is 41; this call returns -12 and sets nextState back to 41, so the next
        // call returns -1.
        this.pendingState = -1;
        switch (this.currentState) {
            case 40:
                updateLoad();
                break;
            case 41:
                updatePlay();
                break;
            case 43:
                updateCountdown();
                break;
            case 44:
                updateReady();
                break;
            case 45:
                exitToMenu();
                break;
        }
        if (this.nextState < 40) {
            this.pendingState = this.nextState;
            this.nextState = this.currentState;
        }
        return this.pendingState;
    }

    // Draws the game sequence
    public void renderState(Graphics g) {
        switch (this.currentState) {
            case 40:
                drawLoading(g);
                break;
            case 41:
                drawWorld(g);
                break;
            case 43:
                drawCountdown(g);
                break;
            case 44:
                drawTransition(g);
                break;
            case 45:
                drawBlank(g);
                break;
        }
    }

    // Determines actions according to the keys pressed
    public void onKeyPressed(int keyCode) {
        switch (this.currentState) {
            case 40:
                onLoadKey(keyCode);
                break;
            case 41:
                // Play keys are ignored during the intro walk, after the level is won or lost, and
                // while the player has no control (aiMode 0 after dying, -1 after drowning).
                if (!this.levelComplete && !rules.levelFailed && world.sprites[world.playerIndex].aiMode > 0 && this.started) {
                    handleActionKey(keyCode);
                    break;
                }
                break;
            case 43:
                onCountdownKey(keyCode);
                break;
            case 44:
                onReadyKey(keyCode);
                break;
            case 45:
                onMenuExitKey(keyCode);
                break;
        }
    }

    // Detects keys being released during the game
    public void onKeyReleased(int keyCode) {
        switch (this.currentState) {
            case 40:
                onLoadKeyReleased(keyCode);
                break;
            case 41:
                releaseKey(keyCode);
                break;
            case 43:
                onCountdownKeyReleased(keyCode);
                break;
            case 44:
                onReadyKeyReleased(keyCode);
                break;
            case 45:
                onMenuExitKeyReleased(keyCode);
                break;
        }
    }

    // Initializes the starting values of the match. Executed during the status transition.
    public void startPlay() {
        // fadeStep 10 makes drawFade open from full black, one step per drawn frame.
        this.fadeStep = 10;
        showHud = true;
        // Done only once per level. The player starts 70 px behind its start position, against its
        // facing, in state 4; updatePlay then walks it back at 10 px per frame, so the walk takes
        // 7 frames once the fade has opened.
        if (!this.started) {
            this.startX = world.sprites[world.playerIndex].x;
            if (world.sprites[world.playerIndex].direction == 1) {
                world.sprites[world.playerIndex].x -= 70;
            } else {
                world.sprites[world.playerIndex].x += 70;
            }
            setObjectState(world.playerIndex, (byte) 4);
        }
        // Primes gravity, camera and sprite groups so the first drawn frame is complete.
        // rebuildCells must follow updateCamera, because updateCamera's collectVisible fills the
        // candidate list that rebuildCells sorts.
        updatePlayer();
        updateCamera();
        rebuildCells();
        updateObjects();
    }

    // Process all game logic during match.
    private void updatePlay() {
        // musicState 1 marks play music as running, so the track is started only once per entry
        // into play; updateLoad pauses it and sets 2.
        if (this.host.musicOn && this.host.musicState != 1) {
            this.host.sound.play(100);
            this.host.musicState = 1;
        }
        updatePlayer();
        // Until the intro walk ends the player gets no input, camera, item bar or timer updates.
        // The walk itself waits until drawFade has brought fadeStep down to 0.
        if (!this.started) {
            if (this.fadeStep == 0) {
                // Intro walk: the player walks in until it reaches its start position
                world.sprites[world.playerIndex].update();
                if (world.sprites[world.playerIndex].direction == 1) {
                    world.sprites[world.playerIndex].x += 10;
                } else {
                    world.sprites[world.playerIndex].x -= 10;
                }
                // The walk ends when the player reaches or passes startX in the direction it
                // faces, and the snap to startX removes any overshoot.
                if ((world.sprites[world.playerIndex].x >= this.startX && world.sprites[world.playerIndex].direction == 1) || (world.sprites[world.playerIndex].x <= this.startX && world.sprites[world.playerIndex].direction == 3)) {
                    this.started = true;
                    world.sprites[world.playerIndex].x = this.startX;
                }
                updateObjects();
                return;
            }
            return;
        }
        // Input and collisions must run before updateCamera so the camera follows this frame's
        // position. rebuildCells must run before updateObjects so the groups updateObjects walks
        // are current.
        updatePlayerState();
        updateCamera();
        rebuildCells();
        updateObjects();
        advanceItemBar();
        tickTimer();
    }

    // Shows the entrance and exit animation in the match
    public void drawFade(Graphics g) {
        // In play fadeStep falls to 0 to reveal the level. After a loss or a win it climbs back to
        // 10, which covers the screen again.
        if (this.fadeStep > 0 && !rules.levelFailed && !this.levelComplete) {
            this.fadeStep--;
        }
        if ((this.fadeStep < 10 && rules.levelFailed) || (this.fadeStep < 10 && this.levelComplete)) {
            this.fadeStep++;
        }
        // Once the screen is fully black after a win or a loss, state 40 runs the reload path.
        // That path calls resetLevel after a loss and hands -12 to the host after a win. When
        // host.restartLevel is set, -12 is requested here at once, along with the finished and won
        // flags.
        if ((rules.levelFailed && this.fadeStep >= 10) || (this.levelComplete && this.fadeStep >= 10)) {
            if (!this.host.restartLevel) {
                this.nextState = 40;
            } else {
                this.nextState = -12;
                this.host.finished = this.host.restartLevel;
                this.host.gameWon = this.levelComplete;
            }
        }
        // fadeStep 9 and 10 paint solid black and 0 paints nothing.
        if (this.fadeStep > 8 || this.fadeStep <= 0) {
            if (this.fadeStep > 0) {
                g.setClip(0, 0, 130, 130);
                g.setColor(0);
                g.fillRect(0, 0, 130, 130);
                return;
            }
            return;
        }
        // Two bars close toward the middle line at y 65. Example: fadeStep 8 gives a 65 px top bar
        // and a bottom bar starting at 65, so the screen is fully covered; fadeStep 4 gives a 33
        // px top bar and a bottom bar from y 97.
        g.setClip(0, 0, 130, 130);
        g.setColor(0);
        g.fillRect(0, 0, 130, 65 - ((8 - this.fadeStep) * 8));
        g.fillRect(0, 65 + ((8 - this.fadeStep) * 8), 130, 65);
    }

    // Draws the stage sequence.
    public void drawWorld(Graphics g) {
        // The white fill shows wherever no map layer paints.
        g.setClip(0, 0, 130, 130);
        g.setColor(16777215);
        g.fillRect(0, 0, 130, 130);
        // Each map layer is painted before the sprites grouped under the same pose index, so those
        // sprites appear above that layer and below later ones. Only sprites that updateObjects
        // marked active are drawn.
        for (int layer = 0; layer < world.attrCount; layer++) {
            world.paintLevel(g, drawOrder[layer], cameraX, cameraY);
            for (int row = 0; row < world.spriteOrder[layer]; row++) {
                for (int slot = 0; slot < cellCounts[layer][row]; slot++) {
                    if (world.sprites[cellObjects[layer][row][slot]].active) {
                        world.sprites[cellObjects[layer][row][slot]].draw(g, cameraX, cameraY);
                        // trail and shotCount hold the screen position stored by knockBack or
                        // checkBump, so the hit flash stays where the hit happened even if the
                        // camera moves.
                        if (world.sprites[cellObjects[layer][row][slot]].stunned || (world.sprites[cellObjects[layer][row][slot]].actionType == 0 && world.sprites[cellObjects[layer][row][slot]].state == 19)) {
                            drawFlash(g, world.sprites[cellObjects[layer][row][slot]].trail, world.sprites[cellObjects[layer][row][slot]].shotCount);
                        }
                    }
                }
            }
        }
        g.setClip(0, 0, 130, 130);
        // The switch shows its remaining frames in tens through drawNumber.
        if (this.activeSwitch > -1) {
            drawNumber(g, world.sprites[this.activeSwitch].pauseFrames, world.sprites[this.activeSwitch].x, world.sprites[this.activeSwitch].y);
        }
        // The loss check for the fill area runs here in the draw pass. A player lower than the
        // type-3 sprite loses control (aiMode -1), gets state 16 and waits 20 frames.
        if (this.host.currentChapter >= 6 && this.started && this.targetIndex > -1) {
            if (world.sprites[world.playerIndex].y > world.sprites[this.targetIndex].y && world.sprites[world.playerIndex].aiMode > 0) {
                world.sprites[world.playerIndex].aiMode = -1;
                world.sprites[world.playerIndex].waitCounter = 20;
                world.sprites[world.playerIndex].vertical = 0;
                if (world.sprites[world.playerIndex].state != 16) {
                    setObjectState(world.playerIndex, (byte) 16);
                }
            }
            g.setColor(1880596);
            // The 240 by 512 rectangle reaches past the screen edges; the 130 by 130 clip set
            // above keeps the drawing on screen.
            g.fillRect(0, floorY - cameraY, 240, 512);
        }
        // Item bar sprites already hold screen positions, so they are drawn with a zero camera
        // offset.
        for (int c = 0; c < visibleCount; c++) {
            world.sprites[visibleIndices[c]].draw(g, 0, 0);
        }
        if (this.host.targetState == -5) {
            this.host.drawFadePanel(g, this.host.fadeIn, 2);
        }
        if (showHud) {
            GameUtils.drawPortrait(g, this.host.softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
        }
        drawTimer(g);
        // drawFade comes last so its black bars also cover the HUD and the timer.
        drawFade(g);
    }

    // Determines actions according to the keys pressed during the match
    private void handleActionKey(int keyCode) {
        switch (keyCode) {
            // Bit 1 is added only when no direction bit is held, so only one direction key counts
            // at a time.
            case 2:
                if ((inputFlags & 15) == 0) {
                    inputFlags = (byte) (inputFlags | 1);
                    return;
                }
                return;
            // Ignored while ledgePhase is 2 (hanging) or Byte.MAX_VALUE (a move in progress).
            // Facing the other way forces tapTimer to 5, so a turn always starts at walking speed.
            case 4:
                if ((inputFlags & 15) == 0) {
                    if (rules.ledgePhase < 2) {
                        if (world.sprites[world.playerIndex].direction != 3) {
                            this.tapTimer = 5;
                        }
                        if (this.tapTimer == 5) {
                            this.runMode = 0;
                            this.tapTimer = 0;
                        } else {
                            this.runMode = 1;
                        }
                        inputFlags = (byte) (inputFlags | 8);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                // With the message panel open far enough (fadeHeight at least 30), the key shows
                // the next line of text. On the last line it marks the panel as selected and
                // finally clears the sprite that waited for the message.
                if (this.host.fadeIn && this.host.fadeHeight >= 30) {
                    if (this.host.menuIndex < this.host.textBox.getLineCount() - 1) {
                        GameCanvas gameCanvas = this.host;
                        gameCanvas.menuIndex++;
                        return;
                    }
                    this.host.selected = true;
                    if (this.pendingIndex > -1) {
                        setObjectState(this.pendingIndex, (byte) 0);
                        return;
                    }
                    return;
                } else if (!this.host.fadeIn) {
                    // A press on a touched switch starts it only if it is not already in state 21.
                    // The switch counts its stepIndex down in updateByType, and while its onGround
                    // flag is set, linked platforms and gates react.
                    if (this.touchingSwitch) {
                        this.activeSwitch = this.lastSwitch;
                        if (world.sprites[this.activeSwitch].state != 21) {
                            setObjectState(this.activeSwitch, (byte) 21);
                            world.sprites[this.activeSwitch].onGround = true;
                            world.sprites[this.activeSwitch].pauseFrames = world.sprites[this.activeSwitch].stepIndex;
                            return;
                        }
                        return;
                    } else if (!rules.knockedBack && (rules.invulnerableTicks <= 0 || (countdown < 0 && rules.invulnerableTicks > 0))) {
                        world.sprites[world.playerIndex].pauseFrames = 0;
                        if (rules.ledgePhase == 0 && (world.sprites[world.playerIndex].state == 2 || world.sprites[world.playerIndex].state == 3)) {
                            setObjectState(world.playerIndex, (byte) 14);
                            rules.attackX = world.sprites[world.playerIndex].x;
                            // All four direction bits are set to lock direction input during the
                            // slide. updatePlayer's landing step later writes 0 to free it.
                            inputFlags = 15;
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 6:
                if ((inputFlags & 15) == 0) {
                    if (rules.ledgePhase < 2) {
                        if (world.sprites[world.playerIndex].direction != 1) {
                            this.tapTimer = 5;
                        }
                        if (this.tapTimer == 5) {
                            this.runMode = 0;
                            this.tapTimer = 0;
                        } else {
                            this.runMode = 1;
                        }
                        inputFlags = (byte) (inputFlags | 2);
                        return;
                    }
                    return;
                }
                return;
            case 8:
                // The same panel paging as key 5. Outside a message it adds the crouch and drop
                // bit.
                if (this.host.fadeIn && this.host.fadeHeight >= 30) {
                    if (this.host.menuIndex < this.host.textBox.getLineCount() - 1) {
                        GameCanvas gameCanvas2 = this.host;
                        gameCanvas2.menuIndex++;
                        return;
                    }
                    this.host.selected = true;
                    if (this.pendingIndex > -1) {
                        setObjectState(this.pendingIndex, (byte) 0);
                        return;
                    }
                    return;
                } else if (!this.host.fadeIn && (inputFlags & 15) == 0) {
                    inputFlags = (byte) (inputFlags | 4);
                    return;
                } else {
                    return;
                }
            case 10:
                // A pause request (-13) is only passed on with no direction held and with the
                // message panel either closed (height 0) or fully open.
                if ((inputFlags & 15) == 0 && (this.host.fadeHeight >= 30 || this.host.fadeHeight == 0)) {
                    showHud = false;
                    this.host.pauseMenuIndex = 0;
                    this.nextState = -13;
                    return;
                }
                return;
            case 35:
                // Keys 35 and 42 use power-up types 15 and 14, and only while no power-up
                // countdown is running.
                if (countdown < 0) {
                    useItem(15);
                    return;
                }
                return;
            case 42:
                if (countdown < 0) {
                    useItem(14);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Process logic for keys released during the match
    private void releaseKey(int keyCode) {
        // The masks -2, -9, -3 and -5 are the complements of bits 1, 8, 2 and 4, so each release
        // clears only its own bit. Example: after a slide set 15, releasing key 4 leaves 7.
        switch (keyCode) {
            case 2:
                inputFlags = (byte) (inputFlags & -2);
                return;
            case 4:
                inputFlags = (byte) (inputFlags & -9);
                return;
            case 6:
                inputFlags = (byte) (inputFlags & -3);
                return;
            case 8:
                inputFlags = (byte) (inputFlags & -5);
                return;
            default:
                return;
        }
    }

    // Shows the loading section for each level
    private void enterLoadScreen() {
        // On the first load the digit strip is fetched and the staged load starts at step 1. Once
        // the intro walk has ended, fadeStep 0 selects the reset branch of updateLoad instead.
        this.host.overlayImage = null;
        if (!this.started) {
            System.gc();
            if (this.digitSheet == null) {
                this.digitSheet = this.host.resources.loadImage("word1");
            }
            this.fadeStep = 1;
            this.phase = 0;
            return;
        }
        this.fadeStep = 0;
    }

    // Processes all loading logic for the level
    private void updateLoad() {
        // musicState 2 marks the play music as paused, so updatePlay restarts it on the next entry
        // into play.
        if (this.host.musicOn && this.host.musicState == 1) {
            this.host.sound.pause();
            this.host.musicState = 2;
        }
        if (!this.started) {
            // Each frame runs one load step and sets fadeStep to the next step's value.
            // drawLoading uses that same value as the progress bar width, so the bar grows as the
            // steps run.
            if (this.fadeStep > 0) {
                if (this.fadeStep == 1) {
                    this.host.fadeIn = false;
                    this.host.selected = false;
                    this.fadeStep = 14;
                } else if (this.fadeStep == 14) {
                    // Platform trigger flags from a previous level are cleared before the new one
                    // loads.
                    for (int i = 0; i < this.triggered.length; i++) {
                        this.triggered[i] = false;
                    }
                    this.fadeStep = 28;
                } else if (this.fadeStep == 28) {
                    this.host.fadeIn = false;
                    this.host.selected = false;
                    this.host.fadeAmount = 0;
                    this.host.fadeHeight = 0;
                    this.host.menuIndex = 0;
                    this.levelComplete = false;
                    this.hasKey = false;
                    countdown = -1;
                    floorY = 512;
                    this.tapTimer = 5;
                    // Each load fetches the hit flash image again; the marker fields are set to -1
                    // so no switch message or fill target is taken from an earlier level.
                    this.flashImage = this.host.resources.loadImage("shanguang");
                    this.pendingIndex = -1;
                    this.targetIndex = -1;
                    this.fadeStep = 42;
                } else if (this.fadeStep == 42) {
                    // The next steps read world.attrCount, spriteOrder and the sprites, so
                    // loadLevel must come first.
                    loadLevel();
                    this.fadeStep = 56;
                } else if (this.fadeStep == 56) {
                    // The group arrays are built only while null, so they keep the size of the
                    // level that created them until release clears them.
                    if (cellObjects == null) {
                        cellObjects = new int[world.attrCount][][];
                        for (int i2 = 0; i2 < world.attrCount; i2++) {
                            cellObjects[i2] = new int[world.spriteOrder[i2]][world.objectCount];
                        }
                    }
                    this.fadeStep = 70;
                } else if (this.fadeStep == 70) {
                    if (cellCounts == null) {
                        cellCounts = new int[world.attrCount][];
                        for (int i3 = 0; i3 < world.attrCount; i3++) {
                            cellCounts[i3] = new int[world.spriteOrder[i3]];
                        }
                    }
                    // rules is built from the player sprite. The player's stepIndex of 40 is the
                    // count of idle frames handleInput waits before the idle pose.
                    rules = null;
                    rules = new GameState(world.sprites[world.playerIndex]);
                    world.sprites[world.playerIndex].stepIndex = 40;
                    this.fadeStep = 84;
                } else if (this.fadeStep == 84) {
                    this.fadeStep = 117;
                } else if (this.fadeStep == 117 && this.phase == 0) {
                    // resetCamera ends with refreshView, which fills cellCounts, so it must follow
                    // the array steps above. phase keeps it from running twice.
                    resetCamera();
                    this.phase = (byte) (this.phase + 1);
                } else if (this.phase == 1) {
                    // A later frame starts play, so the request for state 41 comes one frame after
                    // the camera setup.
                    this.host.overlayImage = null;
                    System.gc();
                    this.nextState = 41;
                }
            }
        } else if (this.fadeStep == 0) {
            if (!this.levelComplete) {
                resetLevel();
            }
            this.fadeStep++;
        } else if (this.fadeStep < 10) {
            this.fadeStep++;
        } else if (this.fadeStep >= 0) {
            if (!this.levelComplete) {
                this.nextState = 41;
            } else {
                this.nextState = -12;
            }
        }
    }

    // Draws the loading section before matches
    private void drawLoading(Graphics g) {
        g.setClip(0, 0, 130, 130);
        g.setColor(0);
        g.fillRect(0, 0, 130, 130);
        if (!this.started) {
            if (this.host.overlayImage != null) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, and halving the free space centres
                // the overlay image.
                g.drawImage(this.host.overlayImage, (130 - this.host.overlayImage.getWidth()) >> 1, (130 - this.host.overlayImage.getHeight()) >> 1, 20);
            }
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the text is centred on x 65.
            this.host.font.drawText(g, "Loading", 65, 70, 17);
            if (this.fadeStep != 10) {
                g.setColor(16777215);
                g.drawRect(5, 120, 120, 5);
                // The outline spans x 5 to 125 and the fill starts at x 7, so step 117 reaches x
                // 124 and fills the bar.
                g.fillRect(7, 122, this.fadeStep, 2);
            }
        }
    }

    private void onLoadKey(int keyCode) {
    }

    private void onLoadKeyReleased(int keyCode) {
    }

    // Prepares initial values for the beginning of the countdown
    private void enterCountdown() {
        // Music is stopped and rewound rather than paused, so the next play starts the track from
        // the beginning.
        this.fadeStep = 0;
        if (this.host.musicOn) {
            this.host.sound.stopAndRewind();
            this.host.musicState = 0;
        }
    }

    // Processes logic for the beginning of the countdown
    private void updateCountdown() {
        // Counts down only while fadeStep is above 0; the frame it reaches 0 requests state 45.
        if (this.fadeStep > 0) {
            this.fadeStep--;
            if (this.fadeStep == 0) {
                this.nextState = 45;
            }
        }
    }

    private void drawCountdown(Graphics g) {
    }

    private void onCountdownKey(int keyCode) {
    }

    private void onCountdownKeyReleased(int keyCode) {
    }

    // Prepares the closing transition and stops the music
    private void enterReady() {
        // Nine frames of closing bars follow before state 45 is requested.
        this.fadeStep = 9;
        if (this.host.musicOn) {
            this.host.sound.stopAndRewind();
            this.host.musicState = 0;
        }
    }

    // Runs the closing transition
    private void updateReady() {
        if (this.fadeStep > 0) {
            this.fadeStep--;
            if (this.fadeStep == 0) {
                this.nextState = 45;
            }
        }
    }

    private void drawTransition(Graphics g) {
        g.setClip(0, 0, 130, 130);
        g.setColor(0);
        // Each bar grows 16 px per frame from the top and the bottom. Example: fadeStep 5 gives
        // two 64 px bars leaving a 2 px gap, and fadeStep 4 gives 80 px bars that overlap and
        // cover the screen.
        g.fillRect(0, 0, 130, (9 - this.fadeStep) << 4);
        g.fillRect(0, 130 - ((9 - this.fadeStep) << 4), 130, (9 - this.fadeStep) << 4);
    }

    private void onReadyKey(int keyCode) {
    }

    private void onReadyKeyReleased(int keyCode) {
    }

    private void enterMenuExit() {
    }

    // Comes out to the main menu
    private void exitToMenu() {
        // Marks the level as no longer running on the host and requests -4 from it.
        this.host.levelActive = false;
        this.nextState = -4;
    }

    // Draws a black screen
    private void drawBlank(Graphics g) {
        g.setClip(0, 0, 130, 130);
        g.setColor(0);
        g.fillRect(0, 0, 130, 130);
    }

    private void onMenuExitKey(int keyCode) {
    }

    private void onMenuExitKeyReleased(int keyCode) {
    }

    // Loads stage resources
    public void loadLevel() {
        // The LevelMap object is reused across levels and only reloaded with the chapter's label.
        // drawOrder starts as the identity, so the layers paint in index order.
        if (world == null) {
            world = new LevelMap();
        }
        world.loadLevel(GameConstants.LEVEL_LABELS[this.host.currentChapter]);
        this.drawOrder = new int[world.attrCount];
        for (int i = 0; i < world.attrCount; i++) {
            this.drawOrder[i] = i;
        }
    }

    // Runs the sprite's own update when the current power-ups allow it
    public void updateObject(int objectIndex) {
        // The player is updated by updatePlayerState, and sprites at state 0 or below are skipped.
        if (world.sprites[objectIndex].state <= 0 || objectIndex == world.playerIndex) {
            return;
        }
        // Item types 13, 14, 15 and 19 keep animating during a time stop. Every other type freezes
        // while timeStopSeconds is above 0, except a type-25 sprite with no health left, so its
        // defeat still plays.
        if (world.sprites[objectIndex].actionType == 13 || world.sprites[objectIndex].actionType == 14 || world.sprites[objectIndex].actionType == 15 || world.sprites[objectIndex].actionType == 19) {
            world.sprites[objectIndex].update();
        } else if (rules.timeStopSeconds <= 0) {
            world.sprites[objectIndex].update();
        } else if (world.sprites[objectIndex].actionType == 25 && world.sprites[objectIndex].health <= 0) {
            world.sprites[objectIndex].update();
        }
    }

    // Applies falling to the player and handles the landing
    public void updatePlayer() {
        int fall = 0;
        // A player without control (aiMode 0 or below) gets no gravity, so a dying or drowning
        // pose stays in place.
        if (world.sprites[world.playerIndex].aiMode <= 0) {
            return;
        }
        if (world.sprites[world.playerIndex].inAir) {
            int[] bounds = world.sprites[world.playerIndex].computeBounds(0);
            // Direction 2 is downward; fall is the distance clipDistance reports for the box, at
            // most fallSpeed.
            fall = world.clipDistance(bounds, 2, rules.fallSpeed);
            world.sprites[world.playerIndex].y += fall;
            if (fall > 0) {
                // Speed grows by 8 per falling frame and is capped at 31. Starting from 2 after a
                // landing, the frame moves are 2, 10, 18, 26 and then 31 px.
                rules.fallSpeed += 8;
                if (rules.fallSpeed > 31) {
                    rules.fallSpeed = 31;
                }
                rules.falling = true;
                rules.landingFrames = 2;
                // A knocked-back player also drifts up to 10 px per falling frame away from its
                // facing. The flash position is stored 5 px toward the hit side.
                if (rules.knockedBack) {
                    // Knocked back while falling: push the player away from the hit
                    int pushDirection;
                    if (world.sprites[world.playerIndex].direction == 1) {
                        pushDirection = 3;
                    } else {
                        pushDirection = 1;
                    }
                    int push = world.clipDistance(world.sprites[world.playerIndex].computeBounds(0), pushDirection, 10);
                    if (world.sprites[world.playerIndex].direction == 1) {
                        world.sprites[world.playerIndex].x -= push;
                        world.sprites[world.playerIndex].trail = (world.sprites[world.playerIndex].x - cameraX) + 5;
                    } else {
                        world.sprites[world.playerIndex].x += push;
                        world.sprites[world.playerIndex].trail = (world.sprites[world.playerIndex].x - cameraX) - 5;
                    }
                    // Only the first overlapping type-1 sprite whose y lies above the player is
                    // resolved, then the last seen gate; both push the player out against the
                    // drift direction.
                    for (int i = 0; i < enemyCount; i++) {
                        if (world.sprites[enemyIndices[i]].state != 0 && world.sprites[world.playerIndex].y > world.sprites[enemyIndices[i]].y && GameUtils.checkCollision(world.sprites[world.playerIndex].computeBounds(0), world.sprites[enemyIndices[i]].computeBounds(0)) > 0) {
                            alignPosition(world.playerIndex, enemyIndices[i], pushDirection);
                            break;
                        }
                    }
                    if (GameUtils.checkCollision(world.sprites[world.playerIndex].computeBounds(0), world.sprites[this.gateIndex].computeBounds(0)) > 0) {
                        alignPosition(world.playerIndex, this.gateIndex, pushDirection);
                    }
                    world.sprites[world.playerIndex].shotCount = (world.sprites[world.playerIndex].y - cameraY) - 35;
                }
                if (world.sprites[world.playerIndex].state != 20) {
                    setObjectState(world.playerIndex, (byte) 20);
                }
                // Direction input stays locked while falling; the landing below writes 0 to free
                // it.
                inputFlags = 15;
            }
        }
        // fall 0 after a fall shows the landing pose for two frames: the first frame drops
        // landingFrames to 1, the second to 0, which ends the fall, restores standing and resets
        // the speed to 2.
        if (rules.falling && fall <= 0) {
            rules.landingFrames--;
            if (world.sprites[world.playerIndex].state != 5) {
                setObjectState(world.playerIndex, (byte) 5);
            }
            if (rules.landingFrames <= 0) {
                rules.falling = false;
                rules.groundBelow = true;
                // A landing after a knockback grants 10 frames of hit grace and 10 invulnerable
                // ticks, unless the player is already invulnerable.
                if (rules.knockedBack) {
                    if (rules.invulnerableTicks <= 0) {
                        rules.hitGraceFrames = 10;
                        rules.invulnerableTicks = 10;
                    }
                    rules.knockedBack = false;
                }
                if (world.sprites[world.playerIndex].state != 2) {
                    setObjectState(world.playerIndex, (byte) 2);
                }
                rules.fallSpeed = 2;
                inputFlags = 0;
            }
        }
    }

    // Controls the coordinates of the viewport
    public void updateCamera() {
        // In states 11, 12 and 8 the camera follows travelOffset, moved 7, 7 and 5 px per frame;
        // in states 8 and 7 it also follows travelBase, moved 2 and 8 px. This lets the view glide
        // during climbs, drops and jumps.
        if (world.sprites[world.playerIndex].state == 11) {
            this.travelOffset -= 7;
            cameraY = Math.max(this.minCameraY, Math.min(this.travelOffset - this.focusOffsetY, this.maxCameraY));
        } else if (world.sprites[world.playerIndex].state == 12) {
            this.travelOffset += 7;
            cameraY = Math.max(this.minCameraY, Math.min(this.travelOffset - this.focusOffsetY, this.maxCameraY));
        } else if (world.sprites[world.playerIndex].state == 8) {
            this.travelOffset -= 5;
            cameraY = Math.max(this.minCameraY, Math.min(this.travelOffset - this.focusOffsetY, this.maxCameraY));
            if (world.sprites[world.playerIndex].direction == 1) {
                this.travelBase += 2;
            } else {
                this.travelBase -= 2;
            }
            cameraX = Math.min(Math.max(this.travelBase - this.focusOffsetX, this.minCameraX), this.maxCameraX);
        } else if (world.sprites[world.playerIndex].state == 7) {
            if (world.sprites[world.playerIndex].direction == 1) {
                this.travelBase += 8;
            } else {
                this.travelBase -= 8;
            }
            cameraX = Math.min(Math.max(this.travelBase - this.focusOffsetX, this.minCameraX), this.maxCameraX);
        }
        // Outside states 7 and 8 the camera keeps the player 65 px from its left edge. Example:
        // player x 300 gives 235, clamped into the range from minCameraX to maxCameraX.
        if (!(world.sprites[world.playerIndex].state == 8 || world.sprites[world.playerIndex].state == 7)) {
            cameraX = Math.min(Math.max(world.sprites[world.playerIndex].x - this.focusOffsetX, this.minCameraX), this.maxCameraX);
        }
        // Vertical follow pauses in climbing, jumping, crouching and dying states. While falling
        // (state 20) it waits until the player is within 40 px of the bottom edge: with cameraY
        // 100 it follows once y passes 190.
        if (!(world.sprites[world.playerIndex].state == 11 || world.sprites[world.playerIndex].state == 12 || world.sprites[world.playerIndex].state == 8 || world.sprites[world.playerIndex].state == 9 || world.sprites[world.playerIndex].state == 5 || world.sprites[world.playerIndex].state == 16)) {
            if ((world.sprites[world.playerIndex].state == 20 && world.sprites[world.playerIndex].y > (cameraY + 130) - 40) || world.sprites[world.playerIndex].state != 20) {
                cameraY = Math.max(this.minCameraY, Math.min(world.sprites[world.playerIndex].y - this.focusOffsetY, this.maxCameraY));
            }
        }
        // A horizontal move of more than half a screen is undone for this frame. Example:
        // prevCameraX 100 and a new value of 200 gives a delta of 100, so cameraX goes back to
        // 100.
        if (Math.abs(cameraX - this.prevCameraX) > 65) {
            this.cameraDelta = Math.abs(cameraX - this.prevCameraX);
            if (cameraX > this.prevCameraX) {
                cameraX -= this.cameraDelta;
            } else {
                cameraX += this.cameraDelta;
            }
        }
        // collectVisible runs before viewBounds takes the new position, so its distance test uses
        // the previous view.
        collectVisible();
        this.viewBounds[0] = cameraX;
        this.viewBounds[1] = cameraY;
        this.prevCameraX = cameraX;
    }

    // Groups the objects that will be shown on the screen
    public void refreshView() {
        collectVisible();
        rebuildCells();
    }

    // Collects the sprites near the viewport and the held items
    public void collectVisible() {
        // While the player has no control, the sprite lists are left unchanged.
        if (world.sprites[world.playerIndex].aiMode <= 0) {
            return;
        }
        this.candidateCount = 0;
        enemyCount = 0;
        visibleCount = 0;
        for (int i = 0; i < world.objectCount; i++) {
            // Held items (finished set) go only into the item bar list, at the slot named by
            // startFrame. They never become candidates, so the world update and the world draw
            // skip them.
            if ((world.sprites[i].actionType == 13 || world.sprites[i].actionType == 14 || world.sprites[i].actionType == 15 || world.sprites[i].actionType == 19) && world.sprites[i].finished) {
                visibleIndices[world.sprites[i].startFrame] = i;
                visibleCount++;
            } else if ((this.host.currentChapter == 6 && world.sprites[i].actionType == 3) || world.sprites[i].actionType == 2 || world.sprites[i].actionType == 23) {
                this.candidateIndices[this.candidateCount] = i;
                this.candidateCount++;
                if (world.sprites[i].actionType == 23) {
                    this.gateIndex = i;
                }
                if (world.sprites[i].actionType == 3) {
                    this.targetIndex = i;
                }
            } else if (world.sprites[i].x + world.sprites[i].getFrameWidth() > this.viewBounds[0] - 100 && world.sprites[i].x - world.sprites[i].getFrameWidth() < this.viewBounds[0] + this.viewBounds[2] + 100 && world.sprites[i].y + world.sprites[i].getFrameHeight() > this.viewBounds[1] - 50 && world.sprites[i].y - world.sprites[i].getFrameHeight() < this.viewBounds[1] + this.viewBounds[3] + 50) {
                this.candidateIndices[this.candidateCount] = i;
                this.candidateCount++;
                if (world.sprites[i].actionType == 1) {
                    enemyIndices[enemyCount] = i;
                    enemyCount = (byte) (enemyCount + 1);
                }
            }
        }
    }

    // Groups objects for their proper drawing
    public void rebuildCells() {
        // All counts are zeroed first, so every frame's groups hold only the current candidates.
        for (int i = 0; i < world.attrCount; i++) {
            for (int j = 0; j < world.spriteOrder[i]; j++) {
                cellCounts[i][j] = 0;
            }
        }
        for (int i2 = 0; i2 < this.candidateCount; i2++) {
            // Each candidate is appended to the group named by its pose and facing. pose must be
            // below attrCount and facing below spriteOrder[pose], or the index is out of range.
            cellObjects[world.sprites[this.candidateIndices[i2]].pose][world.sprites[this.candidateIndices[i2]].facing][cellCounts[world.sprites[this.candidateIndices[i2]].pose][world.sprites[this.candidateIndices[i2]].facing]] = this.candidateIndices[i2];
            cellCounts[world.sprites[this.candidateIndices[i2]].pose][world.sprites[this.candidateIndices[i2]].facing]++;
        }
    }

    // Sets a sprite's state and restarts its animation
    public static void setObjectState(int objectIndex, byte newState) {
        // Every branch calls resetAnimation with the new state; only state 0 also marks the sprite
        // inactive, so it is no longer drawn.
        world.sprites[objectIndex].state = newState;
        if (newState == 0) {
            world.sprites[objectIndex].resetAnimation(newState);
            world.sprites[objectIndex].active = false;
        } else if (newState == 1 || newState == 21 || newState == 22 || newState == 23 || newState == 24 || newState == 25) {
            world.sprites[objectIndex].resetAnimation(newState);
        } else if (objectIndex != world.playerIndex && world.sprites[objectIndex].actionType != 26) {
            world.sprites[objectIndex].resetAnimation(newState);
        } else {
            world.sprites[objectIndex].resetAnimation(newState);
        }
    }

    // Applies logic for the current player state
    public void updatePlayerState() {
        if (world.sprites[world.playerIndex].state > 0) {
            // The walking and running animations (states 3 and 4) advance only on even
            // invulnerableTicks values. Since those ticks drop by one per frame, the animation
            // runs at half speed while they count down.
            if (world.sprites[world.playerIndex].state == 3 || world.sprites[world.playerIndex].state == 4) {
                if (rules.invulnerableTicks % 2 == 0) {
                    world.sprites[world.playerIndex].update();
                }
            } else {
                world.sprites[world.playerIndex].update();
            }
        }
        // The slide skips collision checks, and a knockback skips both input and collisions, until
        // the landing clears it.
        if (!rules.levelFailed && world.sprites[world.playerIndex].aiMode > 0) {
            if (!this.host.fadeIn && !rules.knockedBack) {
                handleInput();
            }
            if (world.sprites[world.playerIndex].state != 7) {
                rules.gapJumpReady = false;
            }
            if (world.sprites[world.playerIndex].state != 14 && !rules.knockedBack) {
                checkCollisions();
            }
        }
        // Death waits until the player is on the ground and the knockback has ended. It then
        // removes control, starts a 5-frame wait and sets state 16.
        if (world.sprites[world.playerIndex].health <= 0 && world.sprites[world.playerIndex].aiMode > 0 && !rules.falling && !rules.knockedBack) {
            world.sprites[world.playerIndex].aiMode = 0;
            world.sprites[world.playerIndex].waitCounter = 5;
            if (world.sprites[world.playerIndex].state != 16) {
                setObjectState(world.playerIndex, (byte) 16);
            }
        }
        if (this.tapTimer < 5) {
            this.tapTimer = (byte) (this.tapTimer + 1);
        }
        // Without a running power-up, invulnerableTicks counts down with hitGraceFrames and is
        // cleared when the grace ends. After a landing both start at 10 and end together. While a
        // power-up countdown runs, tickTimer handles the ticks instead.
        if (rules.hitGraceFrames > 0) {
            rules.hitGraceFrames--;
            if (countdown < 0 && rules.invulnerableTicks > 0) {
                rules.invulnerableTicks--;
                return;
            }
            return;
        }
        if (countdown < 0 && rules.invulnerableTicks > 0) {
            rules.invulnerableTicks = 0;
        }
    }

    // Applies all logic for the state and actions of the player character
    public void handleInput() {
        // No new move starts during a fall or a slide, but updateAttack at the end still runs
        // every frame.
        if (!rules.falling && world.sprites[world.playerIndex].state != 14) {
            // With no direction held, the run stops and a stand-up from crouch (crouchMode 2)
            // ends.
            if ((inputFlags & 15) == 0) {
                this.runMode = 0;
                if (rules.crouchMode == 2) {
                    rules.crouchMode = 0;
                }
                if (rules.ledgePhase == 0) {
                    // pauseFrames counts idle frames up to stepIndex. Returning to standing resets
                    // it to 0, so the idle pose (17, or 18 with 1 health or less) starts after 40
                    // calls for the player.
                    if (world.sprites[world.playerIndex].pauseFrames < world.sprites[world.playerIndex].stepIndex) {
                        world.sprites[world.playerIndex].pauseFrames++;
                    }
                    if (world.sprites[world.playerIndex].state != 2 && rules.crouchMode == 0) {
                        if (world.sprites[world.playerIndex].pauseFrames < world.sprites[world.playerIndex].stepIndex) {
                            setObjectState(world.playerIndex, (byte) 2);
                            world.sprites[world.playerIndex].pauseFrames = 0;
                        }
                    } else if (world.sprites[world.playerIndex].state != 5 && rules.crouchMode == 1) {
                        setObjectState(world.playerIndex, (byte) 5);
                    }
                    if (world.sprites[world.playerIndex].pauseFrames == world.sprites[world.playerIndex].stepIndex && world.sprites[world.playerIndex].state == 2) {
                        if (world.sprites[world.playerIndex].health > 1) {
                            setObjectState(world.playerIndex, (byte) 17);
                        } else {
                            setObjectState(world.playerIndex, (byte) 18);
                        }
                    }
                }
            } else if ((inputFlags & 5) == 1) {
                world.sprites[world.playerIndex].pauseFrames = 0;
                // A crouched player stands up (crouchMode 2) only when clipDistance finds the full
                // 15 px free above the box, direction 0.
                if (rules.crouchMode == 1) {
                    if (world.clipDistance(world.sprites[world.playerIndex].computeBounds(0), 0, 15) == 15) {
                        rules.crouchMode = 2;
                        if (world.sprites[world.playerIndex].state != 2) {
                            setObjectState(world.playerIndex, (byte) 2);
                        }
                        inputFlags = 0;
                    }
                } else if (rules.crouchMode == 0) {
                    // A gap jump starts from a -5 area or a stance -3 platform. The camera follows
                    // travelBase, and ledgePhase Byte.MAX_VALUE marks the move so the ledge checks
                    // ignore it until updateObjects clears it.
                    if (rules.gapJumpReady) {
                        rules.groundBelow = true;
                        world.sprites[world.playerIndex].inAir = false;
                        rules.falling = false;
                        if (world.sprites[world.playerIndex].state != 7) {
                            setObjectState(world.playerIndex, (byte) 7);
                        }
                        this.travelBase = world.sprites[world.playerIndex].x;
                        rules.ledgePhase = Byte.MAX_VALUE;
                    } else if (rules.ledgePhase == 0 && !rules.atStepUp) {
                        checkCeiling();
                        if (rules.ceilingBlocked == 1) {
                            inputFlags = 0;
                            return;
                        }
                        setObjectState(world.playerIndex, (byte) 9);
                        world.sprites[world.playerIndex].inAir = false;
                        inputFlags = 15;
                        updateAttack();
                        return;
                    } else if (rules.ledgePhase == 1 || (rules.atStepUp && rules.ledgePhase == 0)) {
                        setObjectState(world.playerIndex, (byte) 8);
                        world.sprites[world.playerIndex].inAir = false;
                        rules.ledgePhase = Byte.MAX_VALUE;
                        this.travelOffset = world.sprites[world.playerIndex].y;
                        this.travelBase = world.sprites[world.playerIndex].x;
                        inputFlags = 0;
                    } else {
                        // While hanging (ledgePhase 2) the key climbs up with state 11. Any other
                        // ledgePhase, such as the move marker, does nothing.
                        if (rules.ledgePhase == 2 && world.sprites[world.playerIndex].state != 11) {
                            setObjectState(world.playerIndex, (byte) 11);
                            world.sprites[world.playerIndex].inAir = false;
                            this.travelOffset = world.sprites[world.playerIndex].y;
                            inputFlags = 0;
                        }
                        updateAttack();
                        return;
                    }
                }
            } else if ((inputFlags & 5) == 4) {
                world.sprites[world.playerIndex].pauseFrames = 0;
                // Dropping from a hang shifts the player away from the wall (10 px back when
                // facing direction 1, 14 px when facing 3) and clears the hang, so gravity takes
                // over.
                if (rules.ledgePhase == 2 && world.sprites[world.playerIndex].state == 10) {
                    if (world.sprites[world.playerIndex].direction == 1) {
                        world.sprites[world.playerIndex].x -= 10;
                    } else {
                        world.sprites[world.playerIndex].x += 14;
                    }
                    rules.ledgePhase = 0;
                    rules.hanging = false;
                } else if (rules.ledgePhase == 0 && world.sprites[world.playerIndex].state != 5) {
                    rules.crouchMode = 1;
                    setObjectState(world.playerIndex, (byte) 5);
                }
            } else if ((inputFlags & 10) == 2 || (inputFlags & 10) == 8) {
                world.sprites[world.playerIndex].pauseFrames = 0;
                if (world.sprites[world.playerIndex].direction != 1 && (inputFlags & 10) == 2) {
                    world.sprites[world.playerIndex].direction = 1;
                    world.sprites[world.playerIndex].state = 2;
                } else if (world.sprites[world.playerIndex].direction != 3 && (inputFlags & 10) == 8) {
                    world.sprites[world.playerIndex].direction = 3;
                    world.sprites[world.playerIndex].state = 2;
                }
                tryMove();
            }
        }
        updateAttack();
    }

    // Lifts the player 16 pixels when nothing blocks above; ceilingBlocked is 1 when blocked
    public void checkCeiling() {
        int flag = 0;
        int[] box = world.sprites[world.playerIndex].computeBounds(1);
        // clearance is the free distance straight up, at most 15. The box is then raised 16 px to
        // test for type-1 sprites in the spot the player would occupy.
        int clearance = world.clipDistance(box, 0, 15);
        box[1] = box[1] - 16;
        for (int c = 0; c < enemyCount; c++) {
            if (world.sprites[enemyIndices[c]].state != 0 && GameUtils.checkCollision(box, world.sprites[enemyIndices[c]].computeBounds(1)) > 0) {
                flag = 1;
                break;
            }
        }
        // Both conditions must pass: 15 px free in the map and no type-1 sprite overlapping the
        // raised box. Only then does the player move up by 16.
        if (clearance >= 15 && flag == 0) {
            rules.ceilingBlocked = 0;
            world.sprites[world.playerIndex].y -= 16;
            return;
        }
        rules.ceilingBlocked = 1;
    }

    // Sets groundBelow when the player has ground or a platform right below
    public static void checkBelow() {
        int onPlatform = 0;
        int onGround = 0;
        int[] box = world.sprites[world.playerIndex].computeBounds(0);
        // groundBelow is cleared first, so it ends up true only if this call finds map ground
        // within 15 px below or a type-1 sprite overlapping the box shifted 10 px down.
        rules.groundBelow = false;
        if (world.clipDistance(box, 2, 15) < 15) {
            onGround = 1;
        }
        box[1] = box[1] + 10;
        for (int i = 0; i < enemyCount; i++) {
            if (world.sprites[enemyIndices[i]].state != 0 && GameUtils.checkCollision(box, world.sprites[enemyIndices[i]].computeBounds(0)) > 0) {
                onPlatform = 1;
                break;
            }
        }
        if (onGround != 0 || onPlatform != 0) {
            rules.groundBelow = true;
        }
    }

    // Pushes the sliding player forward when there is room
    public void updateAttack() {
        // Acts only in the slide state 14 and only when clipDistance reports its full 16 px on the
        // checked side. The player then moves by what clipDistance returns in its facing
        // direction.
        if (world.sprites[world.playerIndex].state == 14) {
            int room;
            if (world.sprites[world.playerIndex].direction == 1) {
                room = world.clipDistance(world.sprites[world.playerIndex].computeBounds(0), 3, 16);
            } else {
                room = world.clipDistance(world.sprites[world.playerIndex].computeBounds(0), 1, 16);
            }
            if (room == 16) {
                int step = world.clipDistance(world.sprites[world.playerIndex].computeBounds(0), world.sprites[world.playerIndex].direction, 0);
                if (world.sprites[world.playerIndex].direction == 1) {
                    world.sprites[world.playerIndex].x += step;
                } else {
                    world.sprites[world.playerIndex].x -= step;
                }
            }
        }
    }

    // Testing for collisions when the character is going to move
    public void tryMove() {
        // Speeds: 5 px walking, 10 running, 2 crawling. crouchMode 2 is turned back to 0 before
        // the choice, so a stand-up ends in a walk.
        if (rules.crouchMode == 2) {
            rules.crouchMode = 0;
        }
        if (rules.crouchMode == 0) {
            if (this.runMode < 1) {
                world.sprites[world.playerIndex].moveRate = 5;
            } else {
                world.sprites[world.playerIndex].moveRate = 10;
            }
        } else {
            world.sprites[world.playerIndex].moveRate = 2;
        }
        // The move is clipped to the free distance in the facing direction. Example: running at 10
        // with a wall 4 px ahead moves 4 px; a wall at 0 px restores the standing or crouching
        // pose and stops the run.
        int moveRate = world.clipDistance(world.sprites[world.playerIndex].computeBounds(0), world.sprites[world.playerIndex].direction, world.sprites[world.playerIndex].moveRate);
        if (moveRate <= 0) {
            if (rules.crouchMode == 0) {
                setObjectState(world.playerIndex, (byte) 2);
            } else {
                setObjectState(world.playerIndex, (byte) 5);
            }
            this.runMode = 0;
            return;
        }
        if (rules.crouchMode == 0) {
            if (this.runMode < 1) {
                if (world.sprites[world.playerIndex].state != 3) {
                    setObjectState(world.playerIndex, (byte) 3);
                }
            } else if (world.sprites[world.playerIndex].state != 4) {
                setObjectState(world.playerIndex, (byte) 4);
            }
        } else if (rules.crouchMode == 1 && world.sprites[world.playerIndex].state != 6) {
            setObjectState(world.playerIndex, (byte) 6);
        }
        if (world.sprites[world.playerIndex].direction == 1) {
            world.sprites[world.playerIndex].x += moveRate;
            return;
        }
        world.sprites[world.playerIndex].x -= moveRate;
    }

    // Checks the player against the level's event areas
    public void checkCollisions() {
        // Step-up and ledge-area flags are rebuilt from scratch each frame; the ledge-area flag is
        // kept while the player climbs down (state 12).
        if (world.sprites[world.playerIndex].state != 12) {
            rules.inLedgeArea = false;
        }
        rules.atStepUp = false;
        int[] box = world.sprites[world.playerIndex].computeBounds(0);
        // During state 9 the box is shifted 15 px forward, so event areas just ahead register.
        if (world.sprites[world.playerIndex].state == 9) {
            if (world.sprites[world.playerIndex].direction == 1) {
                box[0] = box[0] + 15;
            } else {
                box[0] = box[0] - 15;
            }
        }
        for (int i = 0; i < world.enemyCount; i++) {
            if (GameUtils.checkCollision(box, world.enemies[i].hitBox) > 0 && !rules.knockedBack) {
                handleEvent(world.enemies[i], world.playerIndex, i);
                continue;
            }
            // A -2 area's hint marks itself -101 and is made ready again once the player stands
            // outside it. The -100 mark from -1 areas is not reset here, so those hints show once.
            if (world.enemies[i].eventState == -101) {
                world.enemies[i].eventState = -1;
            }
        }
    }

    // Update all objects in play
    public void updateObjects() {
        // The whole world freezes while a message panel is open or after the level is lost.
        if (this.host.fadeIn || rules.levelFailed) {
            return;
        }
        for (int i = 0; i < visibleCount; i++) {
            world.sprites[visibleIndices[i]].update();
        }
        // Byte.MAX_VALUE and the hang and climb values of ledgePhase only last while the player is
        // in states 7 to 12. Any other state puts ledgePhase back to 0.
        if (rules.ledgePhase != 0 && world.sprites[world.playerIndex].state != 8 && world.sprites[world.playerIndex].state != 9 && world.sprites[world.playerIndex].state != 10 && world.sprites[world.playerIndex].state != 11 && world.sprites[world.playerIndex].state != 12 && world.sprites[world.playerIndex].state != 7) {
            rules.ledgePhase = 0;
        }
        // These flags are rebuilt by the collision checks in the loop below.
        this.blocked = false;
        this.touchingSwitch = false;
        rules.stateCountL = 0;
        for (int c = 0; c < world.attrCount; c++) {
            for (int i2 = 0; i2 < world.spriteOrder[c]; i2++) {
                for (int j = 0; j < cellCounts[c][i2]; j++) {
                    int objIndex = cellObjects[c][i2][j];
                    // Types 7 and 35 get no update or interaction, but their active flag is still
                    // set below.
                    if (world.sprites[objIndex].actionType != 7 && world.sprites[objIndex].actionType != 35) {
                        updateObject(objIndex);
                        if (world.sprites[objIndex].actionType == 13 || world.sprites[objIndex].actionType == 14 || world.sprites[objIndex].actionType == 15 || world.sprites[objIndex].actionType == 19) {
                            updateByType(objIndex);
                        } else if (rules.timeStopSeconds <= 0) {
                            updateByType(objIndex);
                        } else if ((world.sprites[objIndex].actionType == 25 || world.sprites[objIndex].actionType == 26) && world.sprites[objIndex].health <= 0) {
                            updateByType(objIndex);
                        }
                        checkInteractions(objIndex);
                        checkEnemyDeath(objIndex);
                    }
                    // Only sprites within 50 px of the view stay active, and drawWorld draws only
                    // active sprites.
                    if (world.sprites[objIndex].x + world.sprites[objIndex].getFrameWidth() > this.viewBounds[0] - 50 && world.sprites[objIndex].x - world.sprites[objIndex].getFrameWidth() < this.viewBounds[0] + this.viewBounds[2] + 50 && world.sprites[objIndex].y + world.sprites[objIndex].getFrameHeight() > this.viewBounds[1] - 50 && world.sprites[objIndex].y - world.sprites[objIndex].getFrameHeight() < this.viewBounds[1] + this.viewBounds[3] + 50) {
                        world.sprites[objIndex].active = true;
                    } else {
                        world.sprites[objIndex].active = false;
                    }
                }
            }
        }
        // With a single candidate the loop has at most one sprite to test. The player is put in
        // the air here under the same conditions resolveCollision uses.
        if (this.candidateCount == 1 && rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
            world.sprites[world.playerIndex].inAir = true;
        }
    }

    // Rotates the held items along the item bar
    public static void rotateItemBar() {
        for (int i = 0; i < visibleCount; i++) {
            // The entry in the last slot wraps to slot 0 at x 10, y 20 with state 25; every other
            // entry moves one slot right with state 23.
            if (world.sprites[visibleIndices[i]].startFrame == visibleCount - 1) {
                world.sprites[visibleIndices[i]].startFrame = 0;
                world.sprites[visibleIndices[i]].x = 10;
                world.sprites[visibleIndices[i]].y = 20;
                setObjectState(visibleIndices[i], (byte) 25);
            } else {
                world.sprites[visibleIndices[i]].startFrame++;
                // The start x overshoots the final slot position by (5 - slot) * slot px, which
                // advanceItemBar removes later. Example: slot 1 starts at 32 and ends at 28, slot
                // 2 starts at 52 and ends at 46.
                world.sprites[visibleIndices[i]].x = 10 + (18 * world.sprites[visibleIndices[i]].startFrame) + ((5 - world.sprites[visibleIndices[i]].startFrame) * world.sprites[visibleIndices[i]].startFrame);
                if (world.sprites[visibleIndices[i]].state != 23) {
                    setObjectState(visibleIndices[i], (byte) 23);
                }
            }
        }
        // -5 delays the snap by five calls of advanceItemBar before the first entry is placed.
        eventStep = -5;
    }

    // Moves the item bar entries to their slot positions one per frame
    public static void advanceItemBar() {
        // eventStep reaches 0 after the delay and then walks the list one entry per call, snapping
        // each state-23 entry to x = 10 + 18 * slot. It stops at visibleCount until rotateItemBar
        // resets it.
        if (eventStep < visibleCount) {
            if (eventStep > -1 && world.sprites[visibleIndices[eventStep]].state == 23 && world.sprites[visibleIndices[eventStep]].x != 10 + (18 * world.sprites[visibleIndices[eventStep]].startFrame)) {
                world.sprites[visibleIndices[eventStep]].x = 10 + (18 * world.sprites[visibleIndices[eventStep]].startFrame);
            }
            eventStep++;
        }
    }

    // Uses a held item of the given type
    public static void useItem(int eventType) {
        for (int i = 0; i < visibleCount; i++) {
            if (world.sprites[visibleIndices[i]].actionType == eventType) {
                // A held power-up fires only in state 23. It moves to state 24 and the tick
                // counter restarts, so the first tickTimer call takes the countdown from 10 to 9.
                if (world.sprites[visibleIndices[i]].state == 23 && (world.sprites[visibleIndices[i]].actionType == 15 || world.sprites[visibleIndices[i]].actionType == 14)) {
                    setObjectState(visibleIndices[i], (byte) 24);
                    timerDigits[0] = 0;
                    if (world.sprites[visibleIndices[i]].actionType == 15) {
                        // invulnerableTicks also drops by one per tickTimer call, so 100 ticks run
                        // out about when the ten-second countdown ends.
                        rules.invulnerableTicks = 100;
                        countdown = 10;
                    }
                    if (world.sprites[visibleIndices[i]].actionType == 14) {
                        rules.timeStopSeconds = 10;
                        countdown = rules.timeStopSeconds;
                    }
                    return;
                }
                // A type-13 item is used in any state when the player has 2 health or less,
                // otherwise only in state 23. knockBack calls this before it removes health.
                if (world.sprites[visibleIndices[i]].actionType == 13) {
                    if (world.sprites[world.playerIndex].health <= 2) {
                        setObjectState(visibleIndices[i], (byte) 24);
                        return;
                    }
                    if (world.sprites[visibleIndices[i]].state == 23) {
                        setObjectState(visibleIndices[i], (byte) 24);
                        return;
                    }
                }
            }
        }
    }

    // Uses the first held type-13 item
    public static void releaseHeld() {
        // Only the first held type-13 item is used; clearing finished takes it out of the bar list
        // on the next collectVisible.
        for (int i = 0; i < visibleCount; i++) {
            if (world.sprites[visibleIndices[i]].actionType == 13 && world.sprites[visibleIndices[i]].finished) {
                setObjectState(visibleIndices[i], (byte) 24);
                world.sprites[visibleIndices[i]].finished = false;
                return;
            }
        }
    }

    // Closes the gap left in the item bar by a used item of the given type
    public static void removeEntry(int entryType) {
        int i = 0;
        while (i < visibleCount) {
            // The used entry is the one of this type that is no longer held. Every entry in a
            // higher slot moves down one. Example: with slots 0 to 2, using slot 1 makes slot 2
            // become slot 1.
            if (world.sprites[visibleIndices[i]].actionType != entryType || world.sprites[visibleIndices[i]].finished) {
                i++;
            } else {
                for (int c = 0; c < visibleCount; c++) {
                    if (world.sprites[visibleIndices[c]].startFrame > world.sprites[visibleIndices[i]].startFrame) {
                        world.sprites[visibleIndices[c]].startFrame--;
                    }
                }
                return;
            }
        }
    }

    // Runs the timer of a moving platform
    public void stepObject(int objectIndex) {
        // State 0 counts pauseFrames up to stepIndex and then moves to state 22. In state 1 the
        // count runs down while the trigger flag is set. At 0 the flag is cleared, and on the next
        // call the platform enters state 21.
        if (world.sprites[objectIndex].pauseFrames == world.sprites[objectIndex].stepIndex && world.sprites[objectIndex].state == 0) {
            setObjectState(objectIndex, (byte) 22);
        } else if (world.sprites[objectIndex].state == 1 && world.sprites[objectIndex].pauseFrames > 0 && this.triggered[world.sprites[objectIndex].actionState]) {
            world.sprites[objectIndex].pauseFrames--;
        } else if (world.sprites[objectIndex].state == 1 && world.sprites[objectIndex].pauseFrames == 0) {
            if (this.triggered[world.sprites[objectIndex].actionState]) {
                this.triggered[world.sprites[objectIndex].actionState] = false;
            } else {
                setObjectState(objectIndex, (byte) 21);
            }
        } else if (world.sprites[objectIndex].pauseFrames < world.sprites[objectIndex].stepIndex && world.sprites[objectIndex].state == 0) {
            world.sprites[objectIndex].pauseFrames++;
        }
    }

    // Updates a sprite according to its action type
    public void updateByType(int objectIndex) {
        // Type-1 sprites continue in state 0 so their timer can bring them back; other types stop
        // there, and the player is never handled here.
        if (world.sprites[objectIndex].state <= 0 && world.sprites[objectIndex].actionType != 1) {
            return;
        }
        if (objectIndex != world.playerIndex) {
            if (world.sprites[objectIndex].actionType == 1) {
                // A running switch links each platform with the same actionState by setting its
                // onGround flag.
                if (this.activeSwitch > -1 && world.sprites[this.activeSwitch].onGround && world.sprites[objectIndex].actionState == world.sprites[this.activeSwitch].actionState && !world.sprites[objectIndex].onGround) {
                    world.sprites[objectIndex].onGround = true;
                }
                // Platforms with actionState 20 or below run their timer only while linked to a
                // switch; those above 20 always run it.
                if (world.sprites[objectIndex].onGround && world.sprites[objectIndex].actionState <= 20) {
                    stepObject(objectIndex);
                    return;
                } else if (world.sprites[objectIndex].actionState > 20) {
                    stepObject(objectIndex);
                    return;
                } else {
                    return;
                }
            } else if (world.sprites[objectIndex].actionType == 9) {
                // Type 9 spends pauseFrames in steps of 5 in states 21 and 24 before moving on to
                // 23 and 22; checkTrigger starts state 21 on contact.
                if (world.sprites[objectIndex].state == 21) {
                    if (world.sprites[objectIndex].pauseFrames > 0) {
                        world.sprites[objectIndex].pauseFrames -= 5;
                        return;
                    } else {
                        setObjectState(objectIndex, (byte) 23);
                        return;
                    }
                } else if (world.sprites[objectIndex].state != 24) {
                    return;
                } else {
                    if (world.sprites[objectIndex].pauseFrames > 0) {
                        world.sprites[objectIndex].pauseFrames -= 5;
                        return;
                    } else {
                        setObjectState(objectIndex, (byte) 22);
                        return;
                    }
                }
            } else if ((world.sprites[objectIndex].actionType == 13 && world.sprites[objectIndex].state == 23) || (world.sprites[objectIndex].actionType == 14 && world.sprites[objectIndex].state == 23) || (world.sprites[objectIndex].actionType == 15 && world.sprites[objectIndex].state == 23) || (world.sprites[objectIndex].actionType == 19 && world.sprites[objectIndex].state == 23)) {
                // Picked-up item flies up, then joins the item bar
                if (world.sprites[objectIndex].y > cameraY) {
                    world.sprites[objectIndex].y -= 40;
                    return;
                }
                // Once the picked-up item rises past the top of the view, the entry in slot 0 gets
                // state 22 and the new item is held at x 10, y 7. Its slot is the current count,
                // so it is appended after the existing entries.
                setObjectState(visibleIndices[0], (byte) 22);
                setObjectState(objectIndex, (byte) 21);
                world.sprites[objectIndex].x = 10;
                world.sprites[objectIndex].y = 7;
                world.sprites[objectIndex].finished = true;
                world.sprites[objectIndex].startFrame = visibleCount;
                world.sprites[objectIndex].waitCounter = 0;
                return;
            } else if (world.sprites[objectIndex].actionType == 3 && this.host.currentChapter == 6) {
                // aiMode serves as a delay: 20 is spent in one call, so the fill rises every
                // second call. It rises 16 px while more than 96 px below the player and 2 px
                // otherwise, and floorY follows it.
                if (world.sprites[objectIndex].aiMode > 0) {
                    world.sprites[objectIndex].aiMode -= 20;
                    return;
                }
                if (world.sprites[objectIndex].y - world.sprites[world.playerIndex].y > 96) {
                    world.sprites[objectIndex].y -= 16;
                } else {
                    world.sprites[objectIndex].y -= 2;
                }
                world.sprites[objectIndex].aiMode = 20;
                floorY = world.sprites[objectIndex].y;
                return;
            } else if (world.sprites[objectIndex].actionType == 23 && !world.sprites[objectIndex].onGround) {
                // The same switch link as for platforms: a gate with the running switch's
                // actionState is flagged and opens in state 21.
                if (this.activeSwitch > -1 && world.sprites[this.activeSwitch].onGround && world.sprites[objectIndex].actionState == world.sprites[this.activeSwitch].actionState && !world.sprites[objectIndex].onGround) {
                    world.sprites[objectIndex].onGround = true;
                }
                // Once flagged, the gate is no longer handled here, because the branch needs
                // onGround false; the switch clears the flag when its time runs out.
                if (world.sprites[objectIndex].onGround) {
                    if (world.sprites[objectIndex].state != 21) {
                        setObjectState(objectIndex, (byte) 21);
                    }
                    this.openGate = objectIndex;
                    return;
                } else if (world.sprites[objectIndex].state != 22) {
                    return;
                } else {
                    setObjectState(objectIndex, (byte) 23);
                    return;
                }
            } else if (world.sprites[objectIndex].actionType == 2) {
                // A started switch counts down one frame per call. At 0 it unflags itself and its
                // gate, frees activeSwitch and returns to state 1.
                if (world.sprites[objectIndex].onGround) {
                    if (world.sprites[objectIndex].pauseFrames > 0) {
                        world.sprites[objectIndex].pauseFrames--;
                        return;
                    }
                    world.sprites[objectIndex].onGround = false;
                    world.sprites[this.openGate].onGround = false;
                    this.activeSwitch = -1;
                    setObjectState(objectIndex, (byte) 1);
                    return;
                }
                return;
            } else if (world.sprites[objectIndex].actionType == 24) {
                // Types 24 and 27 wait pauseFrames frames and then switch to state 21, in which
                // resolveCollision hurts the player.
                if (world.sprites[objectIndex].pauseFrames > 0) {
                    world.sprites[objectIndex].pauseFrames--;
                    return;
                } else if (world.sprites[objectIndex].state != 21) {
                    setObjectState(objectIndex, (byte) 21);
                    return;
                } else {
                    return;
                }
            } else if (world.sprites[objectIndex].actionType == 25) {
                // A defeated type-25 sprite leaves its walking states for 21. In state 22 it
                // spends aiMode one per call and then moves to state 23, but not during a time
                // stop.
                if (world.sprites[objectIndex].health <= 0) {
                    if (world.sprites[objectIndex].state == 1 || world.sprites[objectIndex].state == 24 || world.sprites[objectIndex].state == 25) {
                        setObjectState(objectIndex, (byte) 21);
                    }
                    if (world.sprites[objectIndex].state == 22 && rules.timeStopSeconds <= 0) {
                        if (world.sprites[objectIndex].aiMode > 0) {
                            world.sprites[objectIndex].aiMode--;
                            return;
                        } else {
                            setObjectState(objectIndex, (byte) 23);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (world.sprites[objectIndex].stunned) {
                    return;
                } else {
                    // Alive and not stunned: after its pause it starts walking, state 25 for
                    // direction 1 and 24 otherwise.
                    if (world.sprites[objectIndex].pauseFrames > 0) {
                        world.sprites[objectIndex].pauseFrames--;
                    } else if (world.sprites[objectIndex].state == 1) {
                        if (world.sprites[objectIndex].direction == 1) {
                            setObjectState(objectIndex, (byte) 25);
                        } else {
                            setObjectState(objectIndex, (byte) 24);
                        }
                    }
                    if (world.sprites[objectIndex].state == 25 || world.sprites[objectIndex].state == 24) {
                        int step;
                        // A patrol of cooldown px ends in a turn, a pause of stepIndex frames and
                        // speed 4 again.
                        if (world.sprites[objectIndex].jumpCount >= world.sprites[objectIndex].cooldown) {
                            setObjectState(objectIndex, (byte) 1);
                            world.sprites[objectIndex].pauseFrames = world.sprites[objectIndex].stepIndex;
                            if (world.sprites[objectIndex].direction == 1) {
                                world.sprites[objectIndex].direction = 3;
                            } else {
                                world.sprites[objectIndex].direction = 1;
                            }
                            world.sprites[objectIndex].jumpCount = 0;
                            world.sprites[objectIndex].moveRate = 4;
                            return;
                        }
                        // The last step is cut so the patrol covers exactly cooldown px. Example:
                        // cooldown 30 and moveRate 4 gives seven steps of 4, then a step of 2.
                        int oldCount = world.sprites[objectIndex].jumpCount;
                        world.sprites[objectIndex].jumpCount += world.sprites[objectIndex].moveRate;
                        if (world.sprites[objectIndex].jumpCount > world.sprites[objectIndex].cooldown) {
                            step = world.sprites[objectIndex].cooldown - oldCount;
                        } else {
                            step = world.sprites[objectIndex].moveRate;
                        }
                        if (world.sprites[objectIndex].direction == 1) {
                            world.sprites[objectIndex].x += step;
                            return;
                        }
                        world.sprites[objectIndex].x -= step;
                        return;
                    }
                    return;
                }
            } else if (world.sprites[objectIndex].actionType == 26 && world.sprites[objectIndex].state != 0) {
                // A defeated type-26 sprite only switches to state 16.
                if (world.sprites[objectIndex].health <= 0) {
                    if (world.sprites[objectIndex].state != 16) {
                        setObjectState(objectIndex, (byte) 16);
                        return;
                    }
                    return;
                } else if (world.sprites[objectIndex].stunned) {
                    return;
                } else {
                    // The same trimmed patrol as type 25, with speed 2, state 3 and no pause at
                    // the turns; checkTrigger can raise the speed to 6.
                    if (world.sprites[objectIndex].jumpCount >= world.sprites[objectIndex].cooldown) {
                        if (world.sprites[objectIndex].direction == 1) {
                            world.sprites[objectIndex].direction = 3;
                        } else {
                            world.sprites[objectIndex].direction = 1;
                        }
                        world.sprites[objectIndex].jumpCount = 0;
                        setObjectState(objectIndex, (byte) 3);
                        world.sprites[objectIndex].moveRate = 2;
                        return;
                    }
                    int oldCount2 = world.sprites[objectIndex].jumpCount;
                    world.sprites[objectIndex].jumpCount += world.sprites[objectIndex].moveRate;
                    int step2;
                    if (world.sprites[objectIndex].jumpCount > world.sprites[objectIndex].cooldown) {
                        step2 = world.sprites[objectIndex].cooldown - oldCount2;
                    } else {
                        step2 = world.sprites[objectIndex].moveRate;
                    }
                    if (world.sprites[objectIndex].direction == 1) {
                        world.sprites[objectIndex].x += step2;
                        return;
                    }
                    world.sprites[objectIndex].x -= step2;
                    return;
                }
            } else if (world.sprites[objectIndex].actionType == 27) {
                // Type 27 waits like type 24 but keeps running after state 21 is reached.
                if (world.sprites[objectIndex].pauseFrames > 0) {
                    world.sprites[objectIndex].pauseFrames--;
                } else if (world.sprites[objectIndex].state != 21) {
                    setObjectState(objectIndex, (byte) 21);
                }
            }
        }
    }

    // Applies a slide hit to type 25 and 26 sprites
    public void checkBump(int i, int c) {
        // Only the slide (state 14) hurts sprites. Any other state, or no overlap, just clears the
        // target's stunned flag.
        if (world.sprites[i].state == 14) {
            if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                if ((world.sprites[c].actionType == 25 || world.sprites[c].actionType == 26) && world.sprites[c].health > 0) {
                    // One health point is taken per frame of overlap, so a sprite with 3 health
                    // falls after three overlapping frames; it stays stunned while health remains.
                    world.sprites[c].health--;
                    if (world.sprites[c].health > 0) {
                        world.sprites[c].stunned = true;
                    } else {
                        world.sprites[c].stunned = false;
                    }
                    if (world.sprites[c].actionType == 25) {
                        // The flash is placed at the top of a type-25 sprite and 10 px above the
                        // middle of a type-26 sprite, which also enters state 19.
                        world.sprites[c].trail = world.sprites[c].x - cameraX;
                        world.sprites[c].shotCount = (world.sprites[c].y - cameraY) - world.sprites[c].getFrameHeight();
                    } else {
                        world.sprites[c].trail = world.sprites[c].x - cameraX;
                        world.sprites[c].shotCount = ((world.sprites[c].y - cameraY) - (world.sprites[c].getFrameHeight() >> 1)) - 10;
                        if (world.sprites[c].state != 19) {
                            setObjectState(c, (byte) 19);
                        }
                    }
                }
            } else {
                world.sprites[c].stunned = false;
            }
        } else {
            world.sprites[c].stunned = false;
        }
    }

    // Draw clash effect
    public void drawFlash(Graphics g, int x, int y) {
        g.setClip(0, 0, 130, 130);
        // Anchor 17 centres the flash image horizontally on x with its top at y.
        g.drawImage(this.flashImage, x, y, 17);
    }

    // Turns a type-10 sprite away from the player once its health reaches zero
    public void checkEnemyDeath(int objectIndex) {
        // Acts once, at health exactly 0: the sprite turns to the opposite of the player's
        // direction, health -1 stops a repeat, and state 16 starts unless it is already 16 or 18.
        if (world.sprites[objectIndex].actionType != 10 || world.sprites[objectIndex].health != 0) {
            return;
        }
        if (world.sprites[world.playerIndex].direction == 1) {
            world.sprites[objectIndex].direction = 3;
        } else {
            world.sprites[objectIndex].direction = 1;
        }
        world.sprites[objectIndex].health = -1;
        if (world.sprites[objectIndex].state != 16 && world.sprites[objectIndex].state != 18) {
            setObjectState(objectIndex, (byte) 16);
        }
    }

    // Controls object interactions with the player character
    public void checkInteractions(int i) {
        // Nothing is checked after the level is won, while the player is at state 0, for the
        // player itself, or for sprites at state 0 or below.
        if (!this.levelComplete && world.sprites[world.playerIndex].state > 0) {
            int c = i;
            if (c != world.playerIndex && world.sprites[c].state > 0) {
                resolveCollision(world.playerIndex, c);
                checkTrigger(world.playerIndex, c);
                checkBump(world.playerIndex, c);
            }
        }
    }

    // Controls player collisions between objects and their attributes.
    public void resolveCollision(int i, int c) {
        // A type-1 platform holds the player when the player's y is less than 16 px below the
        // platform's and the boxes overlap. The player is then set 3 px above the box top and
        // marked blocked. Touching a platform with a full timer also sets its trigger flag.
        if (world.sprites[c].actionType == 1 && world.sprites[i].y < world.sprites[c].y + 16 && world.sprites[c].state != 0) {
            if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                int[] box = world.sprites[c].computeBounds(0);
                world.sprites[i].y = box[1] - 3;
                this.blocked = true;
                if (world.sprites[c].state == 1 && world.sprites[c].pauseFrames == world.sprites[c].stepIndex) {
                    this.triggered[world.sprites[c].actionState] = true;
                }
                world.sprites[i].inAir = false;
            } else if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                world.sprites[i].inAir = true;
            }
        } else if (((inputFlags & 10) != 2 && (inputFlags & 10) != 8) || (world.sprites[c].actionType != 1 && world.sprites[c].actionType != 23) || world.sprites[c].state == 0) {
            // This branch handles every pairing except one: a single horizontal direction held
            // against a live type-1 or type-23 sprite, which is pushed out below instead.
            if (world.sprites[c].actionType == 2) {
                if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                    this.touchingSwitch = true;
                    this.lastSwitch = c;
                } else if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                    world.sprites[i].inAir = true;
                }
            } else {
                // A type-9 hit knocks the player back 15 px, plus the gap between the sprites if
                // the player faces away from it. Example: facing direction 1 at x 110 with the
                // sprite at x 100 gives 25.
                if (world.sprites[c].actionType == 9 && world.sprites[i].health > 0 && !rules.knockedBack && rules.hitGraceFrames <= 0 && rules.invulnerableTicks <= 0) {
                    if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                        if ((world.sprites[i].direction == 1 && world.sprites[i].x > world.sprites[c].x) || (world.sprites[i].direction == 3 && world.sprites[i].x < world.sprites[c].x)) {
                            knockBack(i, 15 + Math.abs(world.sprites[i].x - world.sprites[c].x));
                            return;
                        }
                        knockBack(i, 15);
                        return;
                    }
                    if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                        world.sprites[i].inAir = true;
                    }
                    return;
                }
                // Items are not collected during a slide, and type 13 only at 1 or 2 health.
                // Touching one starts its rise in state 23; a type-13 item in state 1 gives one
                // health and type 19 sets hasKey.
                if (((world.sprites[c].actionType == 13 && world.sprites[i].health < 3 && world.sprites[i].health > 0) || world.sprites[c].actionType == 14 || world.sprites[c].actionType == 15 || world.sprites[c].actionType == 19) && world.sprites[i].state != 14) {
                    if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                        if (world.sprites[c].actionType == 13 && world.sprites[c].state == 1) {
                            world.sprites[i].health++;
                        }
                        if (world.sprites[c].actionType == 19) {
                            this.hasKey = true;
                        }
                        setObjectState(c, (byte) 23);
                    } else if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                        world.sprites[i].inAir = true;
                    }
                } else {
                    // The type-3 fill only matters while the player is in the air, on a platform
                    // or hanging. Touching it removes control for 20 frames, sets state 16 and
                    // stores the player's x with the fill's top edge.
                    if (world.sprites[c].actionType == 3 && world.sprites[i].aiMode > 0 && !rules.knockedBack && (world.sprites[i].inAir || this.blocked || world.sprites[i].state == 10)) {
                        if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                            world.sprites[i].aiMode = -1;
                            world.sprites[i].waitCounter = 20;
                            world.sprites[i].vertical = 0;
                            if (world.sprites[i].state != 16) {
                                setObjectState(i, (byte) 16);
                            }
                            rules.drownX = world.sprites[i].x;
                            rules.drownY = world.sprites[c].y - world.sprites[c].getFrameHeight();
                            return;
                        }
                        if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                            world.sprites[i].inAir = true;
                        }
                        return;
                    }
                    // A type-23 gate in state 23 hurts on contact unless the player is protected
                    // by knockback, grace or invulnerability.
                    if (world.sprites[c].actionType == 23 && world.sprites[c].state == 23 && !rules.knockedBack && rules.hitGraceFrames <= 0 && rules.invulnerableTicks <= 0) {
                        if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                            knockBack(i, 15);
                            return;
                        }
                        if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                            world.sprites[i].inAir = true;
                        }
                        return;
                    }
                    // Types 24 and 27 hurt only in state 21 and are tested with bounds mode 1,
                    // unlike most checks here.
                    if ((world.sprites[c].actionType == 24 || world.sprites[c].actionType == 27) && world.sprites[i].health > 0 && world.sprites[c].state == 21 && !rules.knockedBack && rules.hitGraceFrames <= 0 && rules.invulnerableTicks <= 0) {
                        if (GameUtils.checkCollision(world.sprites[i].computeBounds(1), world.sprites[c].computeBounds(1)) > 0) {
                            knockBack(i, 15);
                            return;
                        }
                        if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                            world.sprites[i].inAir = true;
                        }
                        return;
                    }
                    // Type 25 hurts in states 1, 24 and 25, but not during a slide.
                    if (world.sprites[c].actionType == 25 && world.sprites[i].state != 14 && (world.sprites[c].state == 1 || world.sprites[c].state == 24 || world.sprites[c].state == 25) && world.sprites[i].health > 0 && rules.invulnerableTicks <= 0 && !rules.knockedBack && rules.hitGraceFrames <= 0) {
                        if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                            knockBack(i, 15);
                            return;
                        }
                        if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                            world.sprites[i].inAir = true;
                        }
                        return;
                    }
                    if (world.sprites[c].actionType == 26 && world.sprites[i].state != 14 && world.sprites[c].state == 3 && world.sprites[i].health > 0 && world.sprites[c].health > 0 && rules.invulnerableTicks <= 0 && !rules.knockedBack && rules.hitGraceFrames <= 0) {
                        if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                            // A type-26 sprite in state 3 hurts on contact. When the player is on
                            // the side it faces and time is not stopped, it also enters state 13.
                            if (((world.sprites[c].direction == 1 && world.sprites[c].x < world.sprites[i].x) || (world.sprites[c].direction == 3 && world.sprites[c].x > world.sprites[i].x)) && rules.timeStopSeconds <= 0) {
                                setObjectState(c, (byte) 13);
                            }
                            knockBack(i, 15);
                            return;
                        }
                        if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                            world.sprites[i].inAir = true;
                        }
                        return;
                    }
                    if (world.sprites[c].actionType == 36 && world.sprites[c].state == 1 && world.sprites[i].state != 14 && !rules.knockedBack) {
                        // Touching an active type-36 sprite sets hasKey and opens the message
                        // panel with hint 13. The sprite's state is set to 0 directly;
                        // pendingIndex lets the key that closes the panel finish that change
                        // through setObjectState.
                        if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                            this.hasKey = true;
                            this.host.fadeIn = true;
                            if (world.sprites[i].state != 2) {
                                setObjectState(i, (byte) 2);
                            }
                            this.host.textBox.wrap(Strings.HINTS[13]);
                            this.messageText = Strings.HINTS[13];
                            this.host.fadeAmount = 0;
                            this.host.fadeHeight = 0;
                            this.host.menuIndex = 0;
                            world.sprites[c].state = 0;
                            this.pendingIndex = c;
                            return;
                        }
                        if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                            world.sprites[i].inAir = true;
                        }
                        return;
                    }
                    // Sliding into a gate bounces the player 8 px back against its facing.
                    if (world.sprites[c].actionType == 23 && world.sprites[i].state == 14) {
                        if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
                            if (world.sprites[i].direction == 1) {
                                world.sprites[i].x -= 8;
                            } else {
                                world.sprites[i].x += 8;
                            }
                        } else if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                            world.sprites[i].inAir = true;
                        }
                    } else if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
                        world.sprites[i].inAir = true;
                    }
                }
            }
        } else if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(0)) > 0) {
            // Pushes the player out of the side of the platform or gate it walks into, on the side
            // it faces.
            alignPosition(i, c, world.sprites[i].direction);
        } else if (rules.ledgePhase == 0 && !this.blocked && !rules.hanging && !rules.gapJumpReady) {
            world.sprites[i].inAir = true;
        }
    }

    // Knocks the player back by the given distance after a hit and takes one health point
    public void knockBack(int objectIndex, int distance) {
        // Hanging players move 5 px down and others 5 px up. ledgePhase Byte.MAX_VALUE cancels any
        // ledge move, and the knockback flag blocks input until updatePlayer lands the player.
        if (world.sprites[objectIndex].state != 19) {
            setObjectState(objectIndex, (byte) 19);
        }
        if (rules.ledgePhase != 2) {
            world.sprites[objectIndex].y -= 5;
        } else {
            world.sprites[objectIndex].y += 5;
        }
        rules.ledgePhase = Byte.MAX_VALUE;
        world.sprites[objectIndex].inAir = false;
        rules.knockedBack = true;
        rules.gapJumpReady = false;
        this.blocked = false;
        rules.hanging = false;
        world.sprites[world.playerIndex].pauseFrames = 0;
        int pushDirection;
        if (world.sprites[objectIndex].direction == 1) {
            pushDirection = 3;
        } else {
            pushDirection = 1;
        }
        // The push is clipped to the free space behind the player. Example: distance 15 with a
        // wall 6 px behind moves the player 6 px, and the flash is stored 5 px toward the hit
        // side.
        int push = world.clipDistance(world.sprites[objectIndex].computeBounds(0), pushDirection, distance);
        if (world.sprites[objectIndex].direction == 1) {
            world.sprites[objectIndex].x -= push;
            world.sprites[objectIndex].trail = (world.sprites[objectIndex].x - cameraX) + 5;
        } else {
            world.sprites[objectIndex].x += push;
            world.sprites[objectIndex].trail = (world.sprites[objectIndex].x - cameraX) - 5;
        }
        // As in the falling drift of updatePlayer, only the first overlapping type-1 sprite above
        // the player and then the last seen gate are resolved.
        for (int i = 0; i < enemyCount; i++) {
            if (world.sprites[enemyIndices[i]].state != 0 && world.sprites[objectIndex].y > world.sprites[enemyIndices[i]].y && GameUtils.checkCollision(world.sprites[objectIndex].computeBounds(0), world.sprites[enemyIndices[i]].computeBounds(0)) > 0) {
                alignPosition(objectIndex, enemyIndices[i], pushDirection);
                break;
            }
        }
        if (GameUtils.checkCollision(world.sprites[objectIndex].computeBounds(0), world.sprites[this.gateIndex].computeBounds(0)) > 0) {
            alignPosition(objectIndex, this.gateIndex, pushDirection);
        }
        world.sprites[objectIndex].shotCount = (world.sprites[objectIndex].y - cameraY) - 35;
        // A held type-13 item is used before the hit takes its one point of health.
        useItem(13);
        world.sprites[objectIndex].health--;
    }

    // Moves a sprite out of an overlapping sprite and returns the player to standing
    public void alignPosition(int subjectIndex, int otherIndex, int direction) {
        // Bounds are x, y, width, height. Example: facing direction 1 with a right edge at 120
        // against a box starting at 110 moves the player 11 px back, leaving its right edge at
        // 109.
        int[] subjectRect = world.sprites[subjectIndex].computeBounds(0);
        int[] objectRect = world.sprites[otherIndex].computeBounds(0);
        if (direction == 1 && subjectRect[0] + subjectRect[2] > objectRect[0]) {
            world.sprites[subjectIndex].x -= ((subjectRect[0] + subjectRect[2]) - objectRect[0]) + 1;
        } else if (direction == 3 && objectRect[0] + objectRect[2] > subjectRect[0]) {
            world.sprites[subjectIndex].x += ((objectRect[0] + objectRect[2]) - subjectRect[0]) + 1;
        }
        // After the push the player stands or crouches again and any run ends.
        this.runMode = 0;
        if (rules.crouchMode == 0) {
            if (world.sprites[world.playerIndex].state != 2) {
                setObjectState(world.playerIndex, (byte) 2);
            }
        } else if (world.sprites[world.playerIndex].state != 5) {
            setObjectState(world.playerIndex, (byte) 5);
        }
    }

    // Checks platform edges, ladders and hazards touched by the player
    public void checkTrigger(int i, int c) {
        // At a stance -1 platform edge, a standing player facing the platform's way, with y no
        // more than 4 px above the platform's y, sets ledgePhase 1 so the climb key starts state
        // 8. Any other player state clears it.
        if (world.sprites[c].actionType == 1 && world.sprites[i].y >= world.sprites[c].y - 4 && rules.ledgePhase < 2 && world.sprites[c].stance == -1) {
            if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(1)) > 0) {
                if (world.sprites[i].state == 2) {
                    if (world.sprites[i].direction == world.sprites[c].direction) {
                        rules.ledgePhase = 1;
                        if (world.sprites[c].state == 1 && world.sprites[c].pauseFrames == world.sprites[c].stepIndex) {
                            this.triggered[world.sprites[c].actionState] = true;
                        }
                    }
                    return;
                }
                rules.ledgePhase = 0;
            }
            return;
        }
        // A stance -2 ledge is grabbed from below when facing it, and only while the ledge is in
        // state 1. During states 9 and 20 the box reaches 15 px forward. The player then hangs 43
        // px below the ledge's y at its near edge.
        if (world.sprites[c].actionType == 1 && world.sprites[c].stance == -2 && world.sprites[i].y >= world.sprites[c].y && !rules.hanging) {
            int[] box = world.sprites[world.playerIndex].computeBounds(0);
            if (world.sprites[world.playerIndex].state == 9 || world.sprites[world.playerIndex].state == 20) {
                if (world.sprites[world.playerIndex].direction == 1) {
                    box[0] = box[0] + 15;
                } else {
                    box[0] = box[0] - 15;
                }
            }
            if (GameUtils.checkCollision(box, world.sprites[c].computeBounds(1)) > 0 && world.sprites[i].direction == world.sprites[c].direction && world.sprites[i].state != 12 && world.sprites[c].state == 1) {
                this.triggered[world.sprites[c].actionState] = true;
                grabLedge(i, c, (world.sprites[c].x - (world.sprites[c].getFrameWidth() >> 1)) - 6, (world.sprites[c].x + (world.sprites[c].getFrameWidth() >> 1)) + 9, world.sprites[c].y + 43);
                inputFlags = 0;
                rules.hanging = true;
            }
            return;
        }
        // From above and facing away from a stance -2 ledge, walking off its side turns the player
        // around to climb down.
        if (world.sprites[c].actionType == 1 && world.sprites[c].stance == -2 && rules.ledgePhase == 0 && world.sprites[i].y < world.sprites[c].y && world.sprites[i].direction != world.sprites[c].direction) {
            if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(1)) > 0 && !rules.knockedBack) {
                checkSideSwitch(1, i, c, (world.sprites[c].x - (world.sprites[c].getFrameWidth() >> 1)) - 5, (world.sprites[c].x + (world.sprites[c].getFrameWidth() >> 1)) + 7, world.sprites[i].y + 6);
            }
            return;
        }
        // A stance -3 platform faced from above arms the gap jump for the climb key.
        if (world.sprites[c].actionType == 1 && world.sprites[c].stance == -3 && rules.ledgePhase == 0 && world.sprites[i].y < world.sprites[c].y && world.sprites[c].direction == world.sprites[i].direction) {
            if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(1)) > 0) {
                rules.gapJumpReady = true;
            }
            return;
        }
        // Touching a type-9 sprite in state 1 starts it unless the player is protected or time is
        // stopped.
        if (world.sprites[c].actionType == 9 && rules.timeStopSeconds <= 0 && rules.hitGraceFrames <= 0 && rules.invulnerableTicks <= 0 && world.sprites[c].state == 1) {
            if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(1)) > 0) {
                setObjectState(c, (byte) 21);
            }
            return;
        }
        // When the player is on the side a type-25 or type-26 sprite faces, its speed becomes 6
        // and any pause ends.
        if ((world.sprites[c].actionType == 25 || world.sprites[c].actionType == 26) && rules.invulnerableTicks <= 0 && rules.timeStopSeconds <= 0 && rules.hitGraceFrames <= 0) {
            if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), world.sprites[c].computeBounds(1)) > 0 && ((world.sprites[i].x <= world.sprites[c].x && world.sprites[c].direction == 3) || (world.sprites[i].x >= world.sprites[c].x && world.sprites[c].direction == 1))) {
                world.sprites[c].moveRate = 6;
                world.sprites[c].pauseFrames = 0;
            }
            return;
        }
        if (world.sprites[c].actionType == 23 && world.sprites[c].state == 1 && !rules.knockedBack && world.sprites[i].state != 14) {
            // Extend the sprite's box by its reach in the facing direction
            int[] box = world.sprites[c].computeBounds(0);
            if (world.sprites[c].direction == 1) {
                box[2] = box[2] + world.sprites[c].reach.width;
            } else {
                box[0] = box[0] - world.sprites[c].reach.width;
                box[2] = box[2] + world.sprites[c].reach.width;
            }
            // Entering a type-23 sprite's reach fails the level at once; drawFade then fades out
            // and requests the reload.
            if (GameUtils.checkCollision(world.sprites[i].computeBounds(0), box) > 0) {
                world.sprites[i].aiMode = 0;
                rules.levelFailed = true;
            }
        }
    }

    // Activates actions according to the event area type
    public void handleEvent(Slot slot, int i, int c) {
        // world.enemies holds the level's event areas; c indexes the area and i is the player.
        switch (slot.slotType) {
            case -5:
                // A -5 area arms the gap jump while the player stands facing the area's side.
                if (world.sprites[i].direction == world.enemies[c].side && world.sprites[i].state == 2 && !rules.knockedBack) {
                    rules.gapJumpReady = true;
                }
                break;
            case -4:
                // In a -4 area, facing its side from below limitY grabs the ledge at centerX - 12
                // or centerX + 8, 36 px below limitY. Facing the other way goes to the side
                // switch. Either way the area flag is set.
                if (world.sprites[i].direction == world.enemies[c].side) {
                    if (rules.ledgePhase == 0 && world.sprites[world.playerIndex].y > world.enemies[c].limitY && !rules.hanging) {
                        rules.hanging = true;
                        rules.falling = false;
                        inputFlags = 0;
                        grabLedge(i, c, world.enemies[c].centerX - 12, world.enemies[c].centerX + 8, world.enemies[c].limitY + 36);
                    }
                } else {
                    checkSideSwitch(0, i, c, world.enemies[c].centerX - 12, world.enemies[c].centerX + 6, world.enemies[c].limitY - 17);
                }
                rules.inLedgeArea = true;
                break;
            case -3:
                // A -3 area enables the step-up climb for a player facing its side and below
                // limitY.
                if (world.sprites[i].direction == world.enemies[c].side && world.sprites[world.playerIndex].y > world.enemies[c].limitY) {
                    rules.atStepUp = true;
                }
                break;
            case -2:
                // An exit (-2) completes the level when the key is held or its messageId is 0. It
                // advances the chapter, and fadeStep 0 lets drawFade fade out from an open screen.
                if (world.sprites[world.playerIndex].health > 0) {
                    if (!this.levelComplete && (this.hasKey || world.enemies[c].messageId == 0)) {
                        this.host.currentChapter++;
                        this.levelComplete = true;
                        this.fadeStep = 0;
                        break;
                    }
                    // Without the key, the exit's hint opens once per visit; it needs an idle area
                    // (-1), the inAir flag, an open fade and no fall. -101 marks the visit until
                    // checkCollisions sees the player outside.
                    if (!this.hasKey && Strings.HINTS[world.enemies[c].messageId] != null && world.enemies[c].eventState == -1 && world.sprites[world.playerIndex].inAir && this.fadeStep == 0 && !rules.falling) {
                        this.host.fadeIn = true;
                        if (world.sprites[i].state != 2) {
                            setObjectState(i, (byte) 2);
                        }
                        this.host.textBox.wrap(Strings.HINTS[world.enemies[c].messageId]);
                        this.messageText = Strings.HINTS[world.enemies[c].messageId];
                        this.host.fadeAmount = 0;
                        this.host.fadeHeight = 0;
                        this.host.menuIndex = 0;
                        world.enemies[c].eventState = -101;
                    }
                }
                break;
            case -1:
                // A -1 area opens its hint under the same conditions, but the -100 mark it leaves
                // is not reset by checkCollisions.
                if (Strings.HINTS[world.enemies[c].messageId] != null && world.enemies[c].eventState == -1 && world.sprites[world.playerIndex].inAir && this.fadeStep == 0 && !rules.falling) {
                    this.host.fadeIn = true;
                    if (world.sprites[i].state != 2) {
                        setObjectState(i, (byte) 2);
                    }
                    this.host.textBox.wrap(Strings.HINTS[world.enemies[c].messageId]);
                    this.messageText = Strings.HINTS[world.enemies[c].messageId];
                    this.host.fadeAmount = 0;
                    this.host.fadeHeight = 0;
                    this.host.menuIndex = 0;
                    world.enemies[c].eventState = -100;
                }
                break;
            default:
                break;
        }
    }

    // Puts a sprite into the hanging state at the given position
    public void grabLedge(int objectIndex, int anchorIndex, int leftX, int rightX, int newY) {
        // Repositions only on the first grab; later calls while in state 10 just keep the player
        // out of the air.
        if (world.sprites[objectIndex].state != 10) {
            world.sprites[objectIndex].y = newY;
            if (world.sprites[objectIndex].direction == 1) {
                world.sprites[objectIndex].x = leftX;
            } else {
                world.sprites[objectIndex].x = rightX;
            }
            setObjectState(objectIndex, (byte) 10);
            rules.ledgePhase = 2;
        }
        world.sprites[objectIndex].inAir = false;
    }

    // Turns the sprite around onto the other side of a ledge when it walks off facing away
    public void checkSideSwitch(int mode, int objectIndex, int otherIndex, int leftX, int rightX, int newY) {
        // Mode 0 measures against an event area's centerX and limitY; mode 1 measures against the
        // sprite's x and half frame width. Only a player facing away from the ledge and past its
        // edge turns.
        boolean turnRight = false;
        boolean turnLeft = false;
        switch (mode) {
            case 0:
                if (world.sprites[objectIndex].y < world.enemies[otherIndex].limitY) {
                    if (world.sprites[objectIndex].x < world.enemies[otherIndex].centerX && world.sprites[objectIndex].direction == 3) {
                        turnRight = true;
                        break;
                    }
                    if (world.sprites[objectIndex].x > world.enemies[otherIndex].centerX && world.sprites[objectIndex].direction == 1) {
                        turnLeft = true;
                    }
                }
                break;
            case 1:
                if (world.sprites[objectIndex].x < world.sprites[otherIndex].x - (world.sprites[otherIndex].getFrameWidth() >> 1) && world.sprites[objectIndex].direction == 3 && world.sprites[otherIndex].direction == 1) {
                    turnRight = true;
                    break;
                }
                if (world.sprites[objectIndex].x > world.sprites[otherIndex].x + (world.sprites[otherIndex].getFrameWidth() >> 1) + 7 && world.sprites[objectIndex].direction == 1 && world.sprites[otherIndex].direction == 3) {
                    turnLeft = true;
                }
                break;
            default:
                break;
        }
        // The turn faces the player back toward the ledge at the given x and sets ledgePhase 3.
        if (turnRight) {
            world.sprites[objectIndex].direction = 1;
            world.sprites[objectIndex].x = leftX;
            rules.ledgePhase = 3;
        } else if (turnLeft) {
            world.sprites[objectIndex].direction = 3;
            world.sprites[objectIndex].x = rightX;
            rules.ledgePhase = 3;
        }
        // Climbing down (state 12) clears input and crouching. The camera then follows
        // travelOffset, which moves 7 px per frame from the player's y.
        if (rules.ledgePhase == 3) {
            world.sprites[objectIndex].y = newY;
            if (world.sprites[objectIndex].state != 12) {
                setObjectState(objectIndex, (byte) 12);
            }
            inputFlags = 0;
            rules.crouchMode = 0;
            world.sprites[objectIndex].inAir = false;
            this.travelOffset = world.sprites[world.playerIndex].y;
        }
    }

    // Draws value / 10 + 1 as two digits above a sprite
    public void drawNumber(Graphics g, int value, int offsetX, int offsetY) {
        // The digit strip has 11 equal cells, and cell n shows when the clip is one cell wide and
        // the image is shifted n cells left. Example: value 40 gives 5, drawn as ones only; 95
        // gives 10, drawn as 1 and 0.
        int digitsCount = (value / 10) + 1;
        if (digitsCount / 10 > 0) {
            g.setClip((offsetX - cameraX) - 20, (offsetY - cameraY) - 40, this.digitSheet.getWidth() / 11, this.digitSheet.getHeight());
            g.drawImage(this.digitSheet, ((offsetX - cameraX) - 20) - ((this.digitSheet.getWidth() / 11) * (digitsCount / 10)), (offsetY - cameraY) - 40, 0);
        }
        g.setClip(((offsetX - cameraX) - 20) + (this.digitSheet.getWidth() / 11), (offsetY - cameraY) - 40, this.digitSheet.getWidth() / 11, this.digitSheet.getHeight());
        g.drawImage(this.digitSheet, (((offsetX - cameraX) - 20) + (this.digitSheet.getWidth() / 11)) - ((this.digitSheet.getWidth() / 11) * (digitsCount % 10)), (offsetY - cameraY) - 40, 0);
    }

    // Draws the power-up timer
    public void drawTimer(Graphics g) {
        // Cells for timerDigits[2], [1] and [0] are drawn at the offsets from GameConstants. Cell
        // 10 at x 98 shows only during the first five ticks of each second.
        if (countdown >= 0) {
            for (int c = 0; c <= 2; c++) {
                g.setClip(130 - GameConstants.TIMER_DIGIT_X[c], 15, this.digitSheet.getWidth() / 11, this.digitSheet.getHeight());
                g.drawImage(this.digitSheet, (130 - GameConstants.TIMER_DIGIT_X[c]) - ((this.digitSheet.getWidth() / 11) * timerDigits[2 - c]), 15, 0);
            }
            if (timerDigits[0] < 5) {
                g.setClip(98, 15, this.digitSheet.getWidth() / 11, this.digitSheet.getHeight());
                g.drawImage(this.digitSheet, 98 - ((this.digitSheet.getWidth() / 11) * 10), 15, 0);
            }
        }
    }

    // Advances the power-up timer by one frame
    public void tickTimer() {
        // Nothing counts while a message panel is open. Each tick-0 call takes a second off the
        // countdown and redraws its digits. Example: countdown 10 becomes 9, giving digits 0 and
        // 9.
        if (!this.host.fadeIn) {
            if (countdown >= 0) {
                if (timerDigits[0] == 0) {
                    countdown--;
                    timerDigits[2] = (countdown % 60) / 10;
                    timerDigits[1] = (countdown % 60) % 10;
                }
                if (rules.invulnerableTicks > 0) {
                    rules.invulnerableTicks--;
                }
                if (timerDigits[0] < 9) {
                    timerDigits[0]++;
                } else {
                    // After ticks 0 to 9 the counter wraps and the time stop loses one second; a
                    // time stop left over after the countdown ends is cleared below.
                    timerDigits[0] = 0;
                    rules.timeStopSeconds--;
                }
            } else if (rules.timeStopSeconds > 0) {
                rules.timeStopSeconds = 0;
            }
        }
    }

    // Restores default values after a match ends
    public void resetLevel() {
        // Every sprite returns to its start position, state, facing and health. aiMode is 6 for
        // type 26 and 20 otherwise, which also gives the player control again.
        for (int c = 0; c < world.objectCount; c++) {
            world.sprites[c].x = world.sprites[c].startX;
            world.sprites[c].y = world.sprites[c].startY;
            world.sprites[c].state = world.sprites[c].initialState;
            if (world.sprites[c].actionType == 26) {
                world.sprites[c].aiMode = 6;
            } else {
                world.sprites[c].aiMode = 20;
            }
            world.sprites[c].direction = world.sprites[c].initialDirection;
            world.sprites[c].vertical = world.sprites[c].initialDirection;
            world.sprites[c].health = world.sprites[c].maxHealth;
            world.sprites[c].pauseFrames = world.sprites[c].stepIndex;
            world.sprites[c].waitCounter = 0;
            world.sprites[c].onGround = false;
            world.sprites[c].jumpCount = 0;
            world.sprites[c].dead = false;
            world.sprites[c].weight = 0;
            world.sprites[c].lives = 0;
            world.sprites[c].visible = false;
            world.sprites[c].finished = false;
            world.sprites[c].startFrame = -1;
            setObjectState(c, world.sprites[c].state);
        }
        // The sprites listed in world.frameIndices become the held items in slots 0 to 2, the
        // starting contents of the item bar.
        for (int c2 = 0; c2 < 3; c2++) {
            world.sprites[world.frameIndices[c2]].finished = true;
            world.sprites[world.frameIndices[c2]].startFrame = c2;
        }
        enemyIndices = null;
        enemyIndices = new int[50];
        // The player is put in the air so gravity settles it on the ground, with the 40-frame idle
        // delay restored.
        rules.resetState();
        world.sprites[world.playerIndex].inAir = true;
        world.sprites[world.playerIndex].stepIndex = 40;
        world.sprites[world.playerIndex].pauseFrames = 0;
        for (int i = 0; i < this.triggered.length; i++) {
            this.triggered[i] = false;
        }
        inputFlags = 0;
        floorY = 512;
        this.activeSwitch = -1;
        this.hasKey = false;
        this.pendingIndex = -1;
        this.targetIndex = -1;
        countdown = -1;
        this.host.fadeIn = false;
        this.host.selected = false;
        this.host.fadeAmount = 0;
        this.host.fadeHeight = 0;
        this.host.menuIndex = 0;
        // Must run last, because it reads the restored player position and rebuilds the sprite
        // lists.
        resetCamera();
    }

    // Adjusts initial camera values
    public void resetCamera() {
        // The map extent in pixels is the map size shifted by its shift values; one screen is
        // subtracted so the view never passes the far edge. Example: 40 shifted by 4 gives 640, so
        // maxCameraX is 510.
        this.maxCameraX = (world.mapOffsetX << world.shiftX) - 130;
        this.maxCameraY = (world.mapOffsetY << world.shiftY) - 130;
        this.minCameraX = 0;
        this.minCameraY = 0;
        this.halfViewW = 65;
        this.focusOffsetX = 65;
        this.focusOffsetY = 97;
        this.gridStep = 32;
        // The focus offsets keep the player centred horizontally and 97 px below the top edge, the
        // same rules updateCamera uses.
        cameraX = Math.min(Math.max(world.sprites[world.playerIndex].x - this.focusOffsetX, this.minCameraX), this.maxCameraX);
        cameraY = Math.max(this.minCameraY, Math.min(world.sprites[world.playerIndex].y - this.focusOffsetY, this.maxCameraY));
        this.viewBounds[0] = cameraX;
        this.viewBounds[1] = cameraY;
        // Matching prevCameraX to the new position stops updateCamera's half-screen guard from
        // undoing the move on the next frame.
        this.prevCameraX = cameraX;
        this.prevCameraY = cameraY;
        this.cameraDelta = 0;
        refreshView();
    }
}
