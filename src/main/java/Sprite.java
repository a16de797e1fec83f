/*
 * Holds one animated game object: its position, facing and health, a set of per-type counters, and
 * an animation cursor into a shared SpriteSet. That cursor is made of a frame entry for the id, a
 * sequence within it and a step within that sequence. attachData must run before updating or
 * drawing, because every lookup goes through the SpriteSet. On each tick, update advances
 * stateTimer and derives animStep from it and ticksPerFrame. When a sequence runs out, update
 * picks the next state and sequence from the pair of state and actionType, sometimes moving the
 * object or changing shared GameState and GameScene fields. computeBounds and draw then read the
 * same cursor.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
    SpriteSet data;
    protected int frame;
    protected int animIndex;
    /**
     * Reused by every computeBounds call, holding x, y, width and height in that order.
     */
    protected int[] bounds;
    private int flags;
    public int x;
    public int y;
    public short actionType;
    public short frameDelay;
    public byte state;
    public byte pose;
    public byte initialState;
    public short stateTimer;
    public short ticksPerFrame;
    public int frameCount;
    public short animStep;
    public int sequence;
    public short spriteId;
    public boolean active;
    public byte actionState;
    public byte facing;
    public boolean inAir;
    public byte prevState;
    public byte heading;
    public short hitCount;
    public int lastState;
    public int startX;
    public int startY;
    public int moveMode;
    public byte vertical;
    public byte initialDirection;
    public byte direction;
    public int health;
    public int maxHealth;
    public short jumpTimer;
    public byte stance;
    public byte blinkTimer;
    public short cooldown;
    public Slot controller;
    public int energy;
    public int stepIndex;
    public int pauseFrames;
    public int waitCounter;
    public boolean onGround;
    public int jumpCount;
    public boolean dead;
    public byte weight;
    public byte lives;
    public boolean visible;
    public boolean finished;
    public int startFrame;
    public int aiMode;
    public boolean locked;
    public boolean stunned;
    public int trail;
    public int shotCount;
    public int moveRate;
    public Reach reach = new Reach();

    /**
     * Health and maxHealth start at -1, which refreshState treats as not yet set for actionType 0.
     */
    public Sprite(short id) {
        spriteId = id;
        stateTimer = 0;
        animStep = 0;
        active = false;
        inAir = false;
        prevState = 0;
        lastState = -1;
        pose = 0;
        initialState = 0;
        direction = 0;
        vertical = -1;
        maxHealth = -1;
        health = -1;
        prevState = 0;
        hitCount = 0;
        stance = 0;
        blinkTimer = 0;
        cooldown = 0;
        jumpTimer = 0;
        heading = 0;
        energy = 0;
        controller = new Slot();
        bounds = new int[4];
        stepIndex = 0;
        pauseFrames = 0;
        waitCounter = 0;
        onGround = false;
        jumpCount = 0;
        dead = false;
        weight = 0;
        lives = 0;
        visible = false;
        finished = false;
        startFrame = -1;
        aiMode = 20;
        locked = false;
        stunned = false;
        trail = 0;
        shotCount = 0;
    }

    public void release() {
        data = null;
        bounds = null;
    }

    /**
     * With an id of -1 the data is only stored: no frame lookup happens and the sprite is not
     * reset to its start state.
     */
    public void attachData(SpriteSet spriteSet) {
        data = spriteSet;

        if (spriteId == -1) {
            return;
        }

        frame = data.indexOfId(spriteId);
        refreshState();
    }

    /**
     * Restarts the timer and the step, then looks up the sequence index, tick length and frame
     * count for the given sequence of the current frame entry, so frame must already be set.
     */
    public void resetAnimation(int flag) {
        sequence = flag;
        stateTimer = 0;
        animStep = 0;
        animIndex = data.indexOfFrame(frame, sequence);
        ticksPerFrame = data.getTicksPerFrame(frame, animIndex);
        frameCount = data.getFrameCount(frame, animIndex);
    }

    /**
     * Returns the shared bounds array, so a caller that keeps a box must copy it before the next
     * call.
     */
    public int[] computeBounds(int box) {
        if (actionType != 0 && actionType != 26) {
            bounds[0] = x + data.getFrameOffsetX(frame, animIndex, animStep, box);
        } else if (direction == 3) {
            bounds[0] = x - (data.getFrameWidth(frame, animIndex, animStep, box) - Math.abs(data.getFrameOffsetX(frame, animIndex, animStep, box))) - 1;
        } else {
            bounds[0] = x + data.getFrameOffsetX(frame, animIndex, animStep, box);
        }

        bounds[1] = y + data.getFrameOffsetY(frame, animIndex, animStep, box);
        bounds[2] = data.getFrameWidth(frame, animIndex, animStep, box);
        bounds[3] = data.getFrameHeight(frame, animIndex, animStep, box);

        // A box with zero width or height is moved to the midpoint of its other side; a 0 by 10
        // box, for example, moves down by 5.
        if (bounds[2] == 0 || bounds[3] == 0) {
            bounds[0] += bounds[2] >> 1;
            bounds[1] += bounds[3] >> 1;
        }

        return bounds;
    }

    public int getFrameWidth() {
        return data.getFrameWidth(frame, animIndex, animStep, 0);
    }

    public int getFrameHeight() {
        return data.getFrameHeight(frame, animIndex, animStep, 0);
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        // A negative state hides the sprite, and update skips it as well.
        if (state < 0) {
            return;
        }

        if (actionType == 0 || actionType == 26) {
            // the player blinks: skipped on odd ticks
            if ((actionType != 0 || GameState.invulnerableTicks % 2 != 0) && actionType == 0) {
                return;
            }

            // For these two types only directions 1 and 3 are drawn, so any other direction draws
            // nothing.
            if (direction == 1) {
                data.drawFrame(g, x - offsetX, y - offsetY, frame, animIndex, animStep);
            } else if (direction == 3) {
                data.drawFrameMirrored(g, x - offsetX, y - offsetY, frame, animIndex, animStep);
            }
        } else {
            data.drawFrame(g, x - offsetX, y - offsetY, frame, animIndex, animStep);
        }
    }

    /**
     * Unlike resetAnimation, this keeps stateTimer and animStep, so the new id carries on from the
     * same step of the same sequence.
     */
    public void setSpriteId(short spriteId) {
        this.spriteId = spriteId;

        if (data != null) {
            frame = data.indexOfId(spriteId);
            animIndex = data.indexOfFrame(frame, sequence);
            ticksPerFrame = data.getTicksPerFrame(frame, animIndex);
            frameCount = data.getFrameCount(frame, animIndex);
        }
    }

    public void refreshState() {
        x = startX;
        y = startY;

        // For actionType 0 a health value already set survives the reset. Every other sprite, and
        // a player whose health is still -1, gets maxHealth again.
        if (actionType == 0 && health != -1) {
        } else {
            health = maxHealth;
        }

        direction = initialDirection;
        // If bit (slotType - 1) of clearedMask is set, for example bit 2 for slotType 3,
        // initialState itself is overwritten with 0, so later resets also start in state 0.
        if (controller.slotType != -1 && (GameScene.clearedMask >> controller.slotType - 1 & 1) == 1) {
            initialState = 0;
        }

        state = initialState;
        // normalizeDirection returns its argument unchanged, so the initial state also picks the
        // sequence number.
        moveMode = normalizeDirection(initialState);
        resetAnimation(moveMode);
    }

    private int normalizeDirection(int direction) {
        if (direction == 0) {
            return 0;
        }
        if (direction == 1) {
            return 1;
        }
        return direction;
    }

    public void update() {
        if (state < 0) {
            return;
        }

        // The timer reaches 2 on the second tick and stays there while waitCounter climbs to 10.
        // From the eleventh tick it advances again, so that step is held through tick 10.
        if (state == 17 && actionType == 0) {
            if (stateTimer < 2) {
                stateTimer++;
            }

            if (waitCounter < 10) {
                waitCounter++;
            } else {
                stateTimer++;
            }

            animStep = (byte) (stateTimer / ticksPerFrame);
        } else if (state == 14 && actionType == 0) {
            stateTimer++;
            animStep = (byte) (stateTimer / ticksPerFrame);

            // While the timer is between 9 and 11, x is pinned to GameState.attackX.
            if (stateTimer > 8 && stateTimer <= 11) {
                x = GameState.attackX;
            }
        } else if (state == 16 && actionType == 0) {
            // The timer stops at 4. After the first steps the sprite stays put while waitCounter
            // counts down, and reaching zero sets levelFailed.
            if (stateTimer < 4) {
                stateTimer++;
            }

            if (stateTimer <= 3) {
                animStep = (byte) (stateTimer / ticksPerFrame);
            } else {
                if (aiMode == -1) {
                    // The snap to the drown point happens on the tick when waitCounter equals 20.
                    // Otherwise y bobs between drownY and drownY + 4: vertical 0 raises y by one
                    // per tick and vertical 1 lowers it.
                    if (waitCounter == 20) {
                        x = GameState.drownX;
                        y = GameState.drownY;
                    } else {
                        if (vertical == 0 && y < GameState.drownY + 4) {
                            y++;
                        } else {
                            vertical = 1;
                        }

                        if (vertical == 1 && y > GameState.drownY) {
                            y--;
                        } else {
                            vertical = 0;
                        }
                    }
                } else if (aiMode == -2) {
                    y = GameState.drownY;
                }

                // Health drains by one per tick while it is above zero; holding is set and
                // releaseHeld is called on each of those ticks.
                if (health > 0) {
                    GameState.holding = true;
                    GameScene.releaseHeld();
                    health--;
                }

                if (waitCounter > 0) {
                    waitCounter--;
                } else {
                    GameState.levelFailed = true;
                }
            }
        } else if (state == 7) {
            // The jump advances only while ground is reported below. x moves by
            // JUMP_STEPS[stateTimer] toward the facing side, so that table needs an entry for
            // every timer value reached.
            if (GameState.groundBelow) {
                stateTimer++;

                if (direction == 1) {
                    x += GameConstants.JUMP_STEPS[stateTimer];
                } else {
                    x -= GameConstants.JUMP_STEPS[stateTimer];
                }

                animStep = (byte) (stateTimer / ticksPerFrame);
            }

            // At timer 4 the ground is checked again. With none, animStep is forced to 7, and once
            // that reaches frameCount the end handling below switches to the falling state 20.
            if (stateTimer == 4) {
                GameScene.checkBelow();

                if (!GameState.groundBelow) {
                    animStep = 7;
                }
            }
        } else {
            stateTimer++;
            animStep = (byte) (stateTimer / ticksPerFrame);
        }

        // The rest runs when the sequence has played out, and the next state is chosen from the
        // pair of state and actionType. Each transition restarts its sequence with resetAnimation
        // before the state is set.
        if (animStep >= frameCount) {
            if (state == 7) {
                GameState.gapJumpReady = false;

                if (GameState.groundBelow) {
                    resetAnimation(2);
                    state = 2;
                } else {
                    resetAnimation(20);
                    state = 20;
                }
            } else if (state == 8) {
                // Finishing state 8 moves 15 pixels toward the facing side and 30 up, returns to
                // state 2 and clears the input flags.
                if (direction == 1) {
                    x += 15;
                } else {
                    x -= 15;
                }

                y -= 30;
                GameState.ledgePhase = 0;
                resetAnimation(2);
                state = 2;
                GameScene.inputFlags = 0;
            } else if (state == 11) {
                GameState.ledgePhase = 0;

                // Finishing state 11 shifts x by 10 to the right or 13 to the left, moves 54 up
                // and ends hanging. State 12 instead drops 54 down into state 10 and returns at
                // once.
                if (direction == 1) {
                    x += 10;
                } else {
                    x -= 13;
                }

                y -= 54;
                GameState.hanging = false;
                resetAnimation(2);
                state = 2;
            } else {
                if (state == 12) {
                    resetAnimation(10);
                    state = 10;
                    GameState.ledgePhase = 2;
                    y += 54;
                    return;
                }

                if (state == 17 || state == 18) {
                    if (actionType == 0) {
                        // For actionType 0, state 18 replays from step 0 until waitCounter reaches
                        // 4, which is five plays when the counter starts at zero. State 17 arrives
                        // with waitCounter at 10 and goes straight back to 2.
                        if (waitCounter < 4 && state == 18) {
                            waitCounter++;
                            stateTimer = 0;
                            animStep = 0;
                        } else {
                            waitCounter = 0;
                            pauseFrames = 0;
                            resetAnimation(2);
                            state = 2;
                        }
                    }
                } else if (state == 14 && actionType == 0) {
                    resetAnimation(2);
                    state = 2;
                    GameScene.inputFlags = 0;
                } else if (state == 13) {
                    if (actionType == 26) {
                        resetAnimation(3);
                        state = 3;
                    } else {
                        visible = false;
                    }
                } else if (state == 22 && actionType == 1) {
                    resetAnimation(1);
                    state = 1;
                } else if (state == 21 && actionType == 1) {
                    resetAnimation(0);
                    state = 0;
                    pauseFrames = 0;

                    if (stance == -2 && (GameState.hanging || GameState.ledgePhase > 1) && !GameState.inLedgeArea) {
                        GameState.hanging = false;

                        if (GameState.ledgePhase != 127) {
                            GameState.ledgePhase = 0;
                        }
                    }
                } else if (state == 21 && actionType == 23) {
                    resetAnimation(22);
                    state = 22;
                } else if (state == 23 && actionType == 23) {
                    resetAnimation(1);
                    state = 1;
                } else if (state == 21 && actionType == 11) {
                    resetAnimation(23);
                    state = 23;
                } else if (state == 21 && (actionType == 13 || actionType == 14 || actionType == 15 || actionType == 19)) {
                    // For actionTypes 13, 14, 15 and 19, state 21 loops. The first completion only
                    // bumps waitCounter, and each later one rotates the item bar.
                    if (waitCounter < 1) {
                        waitCounter++;
                    } else {
                        GameScene.rotateItemBar();
                    }

                    stateTimer = 0;
                    animStep = 0;
                } else if (state == 25 && (actionType == 13 || actionType == 14 || actionType == 15 || actionType == 19)) {
                    resetAnimation(23);
                    state = 23;
                } else if (state == 24 && (actionType == 13 || actionType == 14 || actionType == 15 || actionType == 19)) {
                    resetAnimation(0);
                    state = 0;

                    // When nothing is held, the entry for this actionType is removed and eventStep
                    // is set to -5.
                    if (!GameState.holding) {
                        finished = false;
                        GameScene.removeEntry(actionType);
                        GameScene.eventStep = -5;
                    }
                } else if (state == 22 && actionType == 11) {
                    resetAnimation(0);
                    state = 0;
                } else if (state == 21 && actionType == 24) {
                    resetAnimation(1);
                    state = 1;
                    // For these types pauseFrames takes the value of stepIndex whenever they
                    // return to state 1 or 24.
                    pauseFrames = stepIndex;
                } else if (state == 23 && actionType == 9) {
                    resetAnimation(24);
                    state = 24;
                    pauseFrames = stepIndex;
                } else if ((state == 22 && actionType == 9) || (state == 21 && actionType == 27)) {
                    resetAnimation(1);
                    state = 1;
                    pauseFrames = stepIndex;
                } else if (state == 21 && actionType == 25) {
                    resetAnimation(22);
                    state = 22;
                } else if (state == 23 && actionType == 25) {
                    resetAnimation(1);
                    state = 1;
                    // actionType 25 finishes its 21, 22, 23 chain back in state 1, with health
                    // refilled and aiMode reset to 20.
                    health = maxHealth;
                    aiMode = 20;
                } else if (state == 19 && actionType == 26) {
                    resetAnimation(3);
                    state = 3;
                } else if (state == 16 && actionType == 26) {
                    resetAnimation(0);
                    state = 0;
                } else {
                    // Any other finished sequence loops from its first step without changing
                    // state.
                    stateTimer = 0;
                    animStep = 0;
                }
            }
        }
    }
}
