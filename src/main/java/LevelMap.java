/*
 * Builds and holds one level. It has TileMapRenderer load a map, then turns each placed object
 * into an Actor (type numbers above 100) or a Sprite, applies that object's property entries and
 * hands the collected action ids to SpriteSet. loadLevel must reset the id list before
 * buildSprites runs. buildSprites frees the renderer's per-object lists only after every object
 * has read them, then loads and attaches actions before sortSprites orders the sprites. Drawing,
 * repeat flags and view caches pass straight to the renderer, and clipDistance measures free space
 * against its pass values.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelMap {

    private int m_spriteCount;
    /**
     * Distinct action ids in first-seen order; only the first m_spriteCount entries are used, and
     * that count goes with the array to SpriteSet.loadActions.
     */
    private short[] actionIds;
    public int mapOffsetX;   
    public int mapOffsetY;
    public int tileWidth;
    public int tileHeight;
    public int shiftX;
    public int shiftY;
    /**
     * Length of spriteOrder; buildSprites indexes spriteOrder by each sprite's pose, so every pose
     * a map sets must be below this count.
     */
    public int attrCount;  // 层数
    public int objectCount;     
    public Sprite[] sprites;        // 精灵
    /**
     * For each pose, one more than the highest facing among the map's sprites with that pose, or 0
     * when none; for example facings 2 and 5 on pose 0 leave spriteOrder[0] at 6.
     */
    public int[] spriteOrder; // 精灵信息
    /**
     * -1 until a sprite of type 0 is built; sortSprites then moves it to that sprite's place in
     * the sorted array.
     */
    public int playerIndex; // 角色索引
    public int enemyCount;   // 额外精灵
    /**
     * Map objects with type numbers above 100; buildSprites allocates 100 slots, so a map may hold
     * at most 100 such objects.
     */
    public Actor[] enemies;   // 额外精灵动作
    public TileMapRenderer m_tileMap; // 地图数据
    public SpriteSet m_spriteSet;   // 精灵动作/角色动作
    /**
     * Positions in sprites of the three type-13 sprites appended by buildSprites, indexed by their
     * startFrame 0, 1 and 2; filled by sortSprites.
     */
    public int[] frameIndices = new int[3];  // 索引引导

    public LevelMap() {
        playerIndex = -1;
        if (m_tileMap == null) {
            m_tileMap = new TileMapRenderer(this);
        }

        if (m_spriteSet == null) {
            m_spriteSet = new SpriteSet();
        }
    }

    /**
     * Appends actionId unless already present, keeping ids distinct. A full array grows by one
     * slot, which the three type-13 additions can need beyond the animCount length loadLevel
     * starts with. For example, with a full {3, 5}, adding 5 changes nothing, while adding 7
     * copies into a three-slot {3, 5, 7}.
     */
    private void addSprite(short actionId) {
        int index = 0;
        if (m_spriteCount == 0) {
            actionIds[m_spriteCount++] = actionId;
        } else {
            do {
                if (actionId == actionIds[index]) {
                    break;
                }
            } while (++index != m_spriteCount);

            if (index == m_spriteCount) {
                if (m_spriteCount == actionIds.length) {
                    short[] oldIds = actionIds;
                    actionIds = new short[m_spriteCount + 1];

                    for (int i = 0; i < m_spriteCount; ++i) {
                        actionIds[i] = oldIds[i];
                    }

                    oldIds = null;
                }

                actionIds[m_spriteCount] = actionId;
                ++m_spriteCount;
            }
        }
    }

    /**
     * Drops the sprite and actor arrays and has the renderer and sprite set free their data; the
     * renderer and sprite set objects themselves are kept.
     */
    public void release() {
        sprites = null;
        spriteOrder = null;
        enemies = null;
        if (m_tileMap != null) {
            m_tileMap.releaseLayers();
        }

        if (m_spriteSet != null) {
            m_spriteSet.release();
        }

    }

    /**
     * The renderer must load first: animCount sizes actionIds, and buildSprites reads the
     * renderer's per-object lists.
     */
    public void loadLevel(String mapName) {
        m_tileMap.load(mapName);
        m_spriteCount = 0;
        actionIds = new short[m_tileMap.animCount];
        buildSprites();
    }

    public void setFlags(int layer, boolean repeatX, boolean repeatY) {
        m_tileMap.setRepeat(layer, repeatX, repeatY);
    }

    public void setFrame(int layer, int x, int y) {
        m_tileMap.buildViewCache(layer, x, y);
    }

    public void paintLevel(Graphics graphics, int levelX, int levelY, int mode) {
        m_tileMap.draw(graphics, levelX, levelY, mode);
    }

    /**
     * Measures how far a box can move, up to range pixels, before meeting a tile whose pass value
     * is 1 or 2. bounds is read as x, y, width, height, and direction 0 scans the strip above the
     * box (smaller y), 1 to its right, 2 below and 3 to its left. A null box or any other
     * direction returns range. Otherwise it returns the smallest allowance over all blocking
     * tiles, which can be 0 or less when a tile already overlaps the box edge.
     */
    public int clipDistance(int[] bounds, int direction, int range) {
        if (bounds == null) {
            return range;
        } else {
            int result = range;
            int left;
            int right;
            int top;
            int bottom;
            switch (direction) {
                case 0:
                    left = bounds[0];
                    right = bounds[0] + bounds[2];
                    top = bounds[1] - range;
                    bottom = bounds[1];
                    break;
                case 1:
                    left = bounds[0] + bounds[2];
                    right = bounds[0] + bounds[2] + range;
                    top = bounds[1];
                    bottom = bounds[1] + bounds[3];
                    break;
                case 2:
                    left = bounds[0];
                    right = bounds[0] + bounds[2];
                    top = bounds[1] + bounds[3];
                    bottom = bounds[1] + bounds[3] + range;
                    break;
                case 3:
                    left = bounds[0] - range;
                    right = bounds[0];
                    top = bounds[1];
                    bottom = bounds[1] + bounds[3];
                    break;
                default:
                    return range;
            }

            // right - 1 and bottom - 1 are shifted after subtracting, so a strip ending on a tile
            // boundary stays out of the next tile. For direction 1 with 8-pixel tiles (shiftX 3),
            // bounds {0, 0, 8, 16} and range 12, the strip spans x 8 to 20, which is columns 1 and
            // 2. A blocked column 2 starting at 16 gives 12 - (20 - 16) = 8, the gap up to that
            // tile.
            for (int col = left >> shiftX; col <= right - 1 >> shiftX; ++col) {
                for (int row = top >> shiftY; row <= bottom - 1 >> shiftY; ++row) {
                    if (m_tileMap.getPass(col, row) == 1 || m_tileMap.getPass(col, row) == 2) {
                        switch (direction) {
                            case 0:
                                result = Math.min(result, range - ((row + 1 << shiftY) - top));
                                break;
                            case 1:
                                result = Math.min(result, range - (right - (col << shiftX)));
                                break;
                            case 2:
                                result = Math.min(result, range - (bottom - (row << shiftY)));
                                break;
                            case 3:
                                result = Math.min(result, range - ((col + 1 << shiftX) - left));
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * Makes an Actor or Sprite for each map object, then appends three type-13 sprites, which is
     * why sprites has animCount + 3 slots. objectCount and enemyCount point at the object being
     * filled while addSpriteTile runs. They are raised only after its entries are applied.
     */
    private void buildSprites() {
        int property = 0;
        objectCount = 0;
        sprites = new Sprite[m_tileMap.animCount + 3];
        enemyCount = 0;
        enemies = new Actor[100];
        spriteOrder = new int[attrCount];

        int i;
        for (i = 0; i < attrCount; ++i) {
            spriteOrder[i] = 0;
        }

        for (i = 0; i < m_tileMap.animCount; ++i) {
            if (m_tileMap.m_spriteListArray[i] > 100) {
                // Hit box: tileWidth wide, centred on centerX, from tileHeight above limitY to 4
                // below it; with 16-pixel tiles, centerX 100 and limitY 200 it is {92, 184, 16,
                // 20}.
                enemies[enemyCount] = new Actor(m_tileMap.m_spriteListArray[i]);
                enemies[enemyCount].typeId = 100;
                enemies[enemyCount].centerX = m_tileMap.animDelays[i];
                enemies[enemyCount].limitY = m_tileMap.animSpeeds[i];
                enemies[enemyCount].hitBox = new int[4];
                enemies[enemyCount].hitBox[0] = enemies[enemyCount].centerX - (tileWidth >> 1);
                enemies[enemyCount].hitBox[1] = enemies[enemyCount].limitY - tileHeight;
                enemies[enemyCount].hitBox[2] = tileWidth;
                enemies[enemyCount].hitBox[3] = tileHeight + 4;

                for (property = 0; property < m_tileMap.animStepCounts[i]; ++property) {
                    addSpriteTile(i, property);
                }

                ++enemyCount;
            } else {
                sprites[objectCount] = new Sprite(m_tileMap.m_spriteListArray[i]);
                sprites[objectCount].actionType = (byte) m_tileMap.m_spriteListArray[i];
                sprites[objectCount].startX = m_tileMap.animDelays[i];
                sprites[objectCount].startY = m_tileMap.animSpeeds[i];

                if (sprites[objectCount].actionType == 0) {
                    // The player starts with inAir set, which a 27756 property entry applied below
                    // can still clear.
                    playerIndex = objectCount;
                    sprites[objectCount].inAir = true;
                } else if (sprites[objectCount].actionType != 1 && sprites[objectCount].actionType != 2) {
                    if (sprites[objectCount].actionType != 3 && sprites[objectCount].actionType != 4) {
                        if (sprites[objectCount].actionType != 5 && sprites[objectCount].actionType != 6) {
                            if (sprites[objectCount].actionType != 9 && sprites[objectCount].actionType != 21) {
                                if (sprites[objectCount].actionType != 26 && sprites[objectCount].actionType != 26) {
                                    if (sprites[objectCount].actionType >= 27 && sprites[objectCount].actionType <= 30) {
                                        sprites[objectCount].actionType = 27;
                                    } else if (sprites[objectCount].actionType != 7 && sprites[objectCount].actionType != 22) {
                                        if (sprites[objectCount].actionType >= 32 && sprites[objectCount].actionType <= 35) {
                                            sprites[objectCount].actionType = 35;
                                        }
                                    } else {
                                        sprites[objectCount].actionType = 7;
                                    }
                                } else {
                                    sprites[objectCount].aiMode = 6;
                                }
                            } else {
                                sprites[objectCount].actionType = 9;
                            }
                        } else {
                            sprites[objectCount].actionType = 3;
                        }
                    } else {
                        sprites[objectCount].actionType = 2;
                    }
                } else {
                    sprites[objectCount].actionType = 1;
                }

                // The raw map type is recorded, not the folded actionType, so 3 and 4 still load
                // as separate action sets.
                addSprite(m_tileMap.m_spriteListArray[i]);

                for (property = 0; property < m_tileMap.animStepCounts[i]; ++property) {
                    addSpriteTile(i, property);
                }

                // Runs after the property entries so pose and facing are the values the map gave.
                if (sprites[objectCount].facing >= spriteOrder[sprites[objectCount].pose]) {
                    spriteOrder[sprites[objectCount].pose] = sprites[objectCount].facing + 1;
                }

                ++objectCount;
            }
        }

        // The extras get startFrame 0, 1 and 2 and x 10, 28 and 46 at y 20; objectCount is raised
        // only after the loop so its bounds stay fixed.
        for (i = objectCount; i < objectCount + 3; ++i) {
            sprites[i] = new Sprite((short) 13);
            sprites[i].actionType = 13;
            sprites[i].finished = true;
            sprites[i].startFrame = i - objectCount;
            sprites[i].startX = 10 + 18 * (i - objectCount);
            sprites[i].startY = 20;
            sprites[i].initialState = 23;
            sprites[i].maxHealth = 1;
            addSprite((short) 13);
        }

        objectCount += 3;
        // Frees the renderer's per-object lists, after which addSpriteTile cannot run; loadActions
        // must come before the attachData loop that gives each sprite the loaded sets.
        m_tileMap.releaseAnimations();
        m_spriteSet.loadActions(m_spriteCount, actionIds);

        for (i = 0; i < objectCount; ++i) {
            sprites[i].attachData(m_spriteSet);
        }

        sortSprites();
    }

    /**
     * Sorts by ascending x when mapOffsetX is at least mapOffsetY, otherwise by ascending y,
     * swapping each out-of-order pair, which is quadratic in objectCount. Positions change, so
     * playerIndex and frameIndices are rebuilt afterwards and the player sprite is locked.
     */
    private void sortSprites() {
        int i;
        int j;
        Sprite temp;
        if (mapOffsetX >= mapOffsetY) {
            for (i = 0; i < objectCount - 1; ++i) {
                for (j = i + 1; j < objectCount; ++j) {
                    if (sprites[i].x > sprites[j].x) {
                        temp = sprites[i];
                        sprites[i] = sprites[j];
                        sprites[j] = temp;
                    }
                }
            }
        } else {
            for (i = 0; i < objectCount - 1; ++i) {
                for (j = i + 1; j < objectCount; ++j) {
                    if (sprites[i].y > sprites[j].y) {
                        temp = sprites[i];
                        sprites[i] = sprites[j];
                        sprites[j] = temp;
                    }
                }
            }
        }

        for (i = 0; i < objectCount; ++i) {
            if (sprites[i].actionType == 0) {
                playerIndex = i;
                sprites[i].locked = true;
            }

            if (sprites[i].startFrame > -1 && sprites[i].actionType == 13) {
                frameIndices[sprites[i].startFrame] = i;
            }
        }

    }

    // Applies one property entry of a placed sprite; the keys are the KEY_* values of GameConstants.
    private void addSpriteTile(int entry, int property) {
        // The key picks the field, and the value comes from byteArgs, shortArgs, intArgs or
        // stringArgs at the same position. Keys that test the map type write an Actor above 100
        // and a Sprite otherwise. Keys without the test assume the kind: -2023 fits only actors,
        // and the others only sprites. Unknown keys are ignored.
        switch (m_tileMap.stepArgs[entry][property]) {
            case -27908:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    enemies[enemyCount].messageId = m_tileMap.byteArgs[entry][property];
                } else {
                    sprites[objectCount].initialState = m_tileMap.byteArgs[entry][property];
                }
                break;
            case -23011:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    enemies[enemyCount].slotX = m_tileMap.shortArgs[entry][property];
                } else {
                    // Sprite slot fields live on the sprite's controller, while an Actor holds
                    // them directly.
                    sprites[objectCount].controller.slotX = m_tileMap.shortArgs[entry][property];
                }
                break;
            case -15771:
                sprites[objectCount].cooldown = m_tileMap.shortArgs[entry][property];
                break;
            case -15735:
                sprites[objectCount].hitCount = m_tileMap.shortArgs[entry][property];
                break;
            case -14653:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    enemies[enemyCount].slotType = m_tileMap.byteArgs[entry][property];
                } else {
                    sprites[objectCount].controller.slotType = m_tileMap.byteArgs[entry][property];
                }
                break;
            case -11414:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    enemies[enemyCount].slotValue = m_tileMap.intArgs[entry][property];
                } else {
                    sprites[objectCount].controller.slotValue = m_tileMap.intArgs[entry][property];
                }
                break;
            case -8797:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    enemies[enemyCount].slotTimer = m_tileMap.intArgs[entry][property];
                } else {
                    sprites[objectCount].controller.slotTimer = m_tileMap.intArgs[entry][property];
                }
                break;
            case -7306:
                sprites[objectCount].stepIndex = m_tileMap.intArgs[entry][property];
                sprites[objectCount].pauseFrames = sprites[objectCount].stepIndex;
                break;
            case -2836:
                sprites[objectCount].jumpTimer = m_tileMap.shortArgs[entry][property];
                break;
            case 26390:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    enemies[enemyCount].side = m_tileMap.byteArgs[entry][property];
                } else {
                    sprites[objectCount].actionState = m_tileMap.byteArgs[entry][property];
                }
                break;
            case -2023:
                enemies[enemyCount].label = m_tileMap.stringArgs[entry][property];
                break;
            case -1715:
                sprites[objectCount].stance = m_tileMap.byteArgs[entry][property];
                sprites[objectCount].heading = sprites[objectCount].stance;
                break;
            case -571:
                sprites[objectCount].frameDelay = m_tileMap.shortArgs[entry][property];
                break;
            case 2984:
                sprites[objectCount].pose = m_tileMap.byteArgs[entry][property];
                break;
            case 4455:
                sprites[objectCount].initialDirection = m_tileMap.byteArgs[entry][property];
                break;
            case 5791:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    enemies[enemyCount].state = m_tileMap.byteArgs[entry][property];
                } else {
                    // For sprites one value fills maxHealth, health and energy alike.
                    sprites[objectCount].maxHealth = m_tileMap.byteArgs[entry][property];
                    sprites[objectCount].health = sprites[objectCount].maxHealth;
                    sprites[objectCount].energy = sprites[objectCount].maxHealth;
                }
                break;
            case 6254:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    enemies[enemyCount].subtype = m_tileMap.shortArgs[entry][property];
                } else {
                    sprites[objectCount].moveRate = m_tileMap.shortArgs[entry][property];
                }
                break;
            case 6319:
                sprites[objectCount].blinkTimer = m_tileMap.byteArgs[entry][property];
                break;
            case 13367:
                sprites[objectCount].facing = m_tileMap.byteArgs[entry][property];
                break;
            case 18554:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    enemies[enemyCount].slotTarget = m_tileMap.shortArgs[entry][property];
                } else {
                    sprites[objectCount].reach.width = m_tileMap.shortArgs[entry][property];
                }
                break;
            case 27756:
                // 0 sets inAir; any other value clears it.
                if (m_tileMap.byteArgs[entry][property] == 0) {
                    sprites[objectCount].inAir = true;
                } else {
                    sprites[objectCount].inAir = false;
                }
        }

    }
}
