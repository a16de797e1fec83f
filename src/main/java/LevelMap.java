import javax.microedition.lcdui.Graphics;

public final class LevelMap {

    private int m_spriteCount;
    private short[] actionIds;
    public int m_mapWidth;   
    public int m_mapHeight;
    public int m_cellWidth;
    public int m_cellHeight;
    public int m_log2Column;
    public int m_log2Row;
    public int m_layerCount;  // 层数
    public int m_spriteTotal;     
    public Sprite[] m_spriteArray;        // 精灵
    public int[] m_spriteInfo; // 精灵信息
    public int m_playerIndex; // 角色索引
    public int m_extraSprites;   // 额外精灵
    public Actor[] m_extraSpriteArray;   // 额外精灵动作
    public TileMapRenderer m_tileMap; // 地图数据
    public SpriteSet m_spriteSet;   // 精灵动作/角色动作
    public int[] m_spriteIndexGuide = new int[3];  // 索引引导

    public LevelMap() {
        m_playerIndex = -1;
        if (m_tileMap == null) {
            m_tileMap = new TileMapRenderer(this);
        }

        if (m_spriteSet == null) {
            m_spriteSet = new SpriteSet();
        }
    }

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

    public void release() {
        m_spriteArray = null;
        m_spriteInfo = null;
        m_extraSpriteArray = null;
        if (m_tileMap != null) {
            m_tileMap.releaseLayers();
        }

        if (m_spriteSet != null) {
            m_spriteSet.release();
        }

    }

    public void loadLevel(String mapName) {
        m_tileMap.load(mapName);
        m_spriteCount = 0;
        actionIds = new short[m_tileMap.m_spriteListCount];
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

            for (int col = left >> m_log2Column; col <= right - 1 >> m_log2Column; ++col) {
                for (int row = top >> m_log2Row; row <= bottom - 1 >> m_log2Row; ++row) {
                    if (m_tileMap.getPass(col, row) == 1 || m_tileMap.getPass(col, row) == 2) {
                        switch (direction) {
                            case 0:
                                result = Math.min(result, range - ((row + 1 << m_log2Row) - top));
                                break;
                            case 1:
                                result = Math.min(result, range - (right - (col << m_log2Column)));
                                break;
                            case 2:
                                result = Math.min(result, range - (bottom - (row << m_log2Row)));
                                break;
                            case 3:
                                result = Math.min(result, range - ((col + 1 << m_log2Column) - left));
                        }
                    }
                }
            }

            return result;
        }
    }

    private void buildSprites() {
        int property = 0;
        m_spriteTotal = 0;
        m_spriteArray = new Sprite[m_tileMap.m_spriteListCount + 3];
        m_extraSprites = 0;
        m_extraSpriteArray = new Actor[100];
        m_spriteInfo = new int[m_layerCount];

        int i;
        for (i = 0; i < m_layerCount; ++i) {
            m_spriteInfo[i] = 0;
        }

        for (i = 0; i < m_tileMap.m_spriteListCount; ++i) {
            if (m_tileMap.m_spriteListArray[i] > 100) {
                m_extraSpriteArray[m_extraSprites] = new Actor(m_tileMap.m_spriteListArray[i]);
                m_extraSpriteArray[m_extraSprites].m_typeId = 100;
                m_extraSpriteArray[m_extraSprites].m_tileCol = m_tileMap.m_tileCols[i];
                m_extraSpriteArray[m_extraSprites].m_tileRow = m_tileMap.m_tileRows[i];
                m_extraSpriteArray[m_extraSprites].m_spriteRect = new int[4];
                m_extraSpriteArray[m_extraSprites].m_spriteRect[0] = m_extraSpriteArray[m_extraSprites].m_tileCol - (m_cellWidth >> 1);
                m_extraSpriteArray[m_extraSprites].m_spriteRect[1] = m_extraSpriteArray[m_extraSprites].m_tileRow - m_cellHeight;
                m_extraSpriteArray[m_extraSprites].m_spriteRect[2] = m_cellWidth;
                m_extraSpriteArray[m_extraSprites].m_spriteRect[3] = m_cellHeight + 4;

                for (property = 0; property < m_tileMap.m_actionListCount[i]; ++property) {
                    addSpriteTile(i, property);
                }

                ++m_extraSprites;
            } else {
                m_spriteArray[m_spriteTotal] = new Sprite(m_tileMap.m_spriteListArray[i]);
                m_spriteArray[m_spriteTotal].m_typeId = (byte) m_tileMap.m_spriteListArray[i];
                m_spriteArray[m_spriteTotal].m_drawX = m_tileMap.m_tileCols[i];
                m_spriteArray[m_spriteTotal].m_drawY = m_tileMap.m_tileRows[i];

                if (m_spriteArray[m_spriteTotal].m_typeId == 0) {
                    m_playerIndex = m_spriteTotal;
                    m_spriteArray[m_spriteTotal].m_inAir = true;
                } else if (m_spriteArray[m_spriteTotal].m_typeId != 1 && m_spriteArray[m_spriteTotal].m_typeId != 2) {
                    if (m_spriteArray[m_spriteTotal].m_typeId != 3 && m_spriteArray[m_spriteTotal].m_typeId != 4) {
                        if (m_spriteArray[m_spriteTotal].m_typeId != 5 && m_spriteArray[m_spriteTotal].m_typeId != 6) {
                            if (m_spriteArray[m_spriteTotal].m_typeId != 9 && m_spriteArray[m_spriteTotal].m_typeId != 21) {
                                if (m_spriteArray[m_spriteTotal].m_typeId != 26 && m_spriteArray[m_spriteTotal].m_typeId != 26) {
                                    if (m_spriteArray[m_spriteTotal].m_typeId >= 27 && m_spriteArray[m_spriteTotal].m_typeId <= 30) {
                                        m_spriteArray[m_spriteTotal].m_typeId = 27;
                                    } else if (m_spriteArray[m_spriteTotal].m_typeId != 7 && m_spriteArray[m_spriteTotal].m_typeId != 22) {
                                        if (m_spriteArray[m_spriteTotal].m_typeId >= 32 && m_spriteArray[m_spriteTotal].m_typeId <= 35) {
                                            m_spriteArray[m_spriteTotal].m_typeId = 35;
                                        }
                                    } else {
                                        m_spriteArray[m_spriteTotal].m_typeId = 7;
                                    }
                                } else {
                                    m_spriteArray[m_spriteTotal].m_routeSource = 6;
                                }
                            } else {
                                m_spriteArray[m_spriteTotal].m_typeId = 9;
                            }
                        } else {
                            m_spriteArray[m_spriteTotal].m_typeId = 3;
                        }
                    } else {
                        m_spriteArray[m_spriteTotal].m_typeId = 2;
                    }
                } else {
                    m_spriteArray[m_spriteTotal].m_typeId = 1;
                }

                addSprite(m_tileMap.m_spriteListArray[i]);

                for (property = 0; property < m_tileMap.m_actionListCount[i]; ++property) {
                    addSpriteTile(i, property);
                }

                if (m_spriteArray[m_spriteTotal].m_flip >= m_spriteInfo[m_spriteArray[m_spriteTotal].m_segmentIndex]) {
                    m_spriteInfo[m_spriteArray[m_spriteTotal].m_segmentIndex] = m_spriteArray[m_spriteTotal].m_flip + 1;
                }

                ++m_spriteTotal;
            }
        }

        for (i = m_spriteTotal; i < m_spriteTotal + 3; ++i) {
            m_spriteArray[i] = new Sprite((short) 13);
            m_spriteArray[i].m_typeId = 13;
            m_spriteArray[i].m_isActive = true;
            m_spriteArray[i].m_frameIndex = i - m_spriteTotal;
            m_spriteArray[i].m_drawX = 10 + 18 * (i - m_spriteTotal);
            m_spriteArray[i].m_drawY = 20;
            m_spriteArray[i].m_currentFrame = 23;
            m_spriteArray[i].m_health = 1;
            addSprite((short) 13);
        }

        m_spriteTotal += 3;
        m_tileMap.releaseAnimations();
        m_spriteSet.loadActions(m_spriteCount, actionIds);

        for (i = 0; i < m_spriteTotal; ++i) {
            m_spriteArray[i].attachData(m_spriteSet);
        }

        sortSprites();
    }

    private void sortSprites() {
        int i;
        int j;
        Sprite temp;
        if (m_mapWidth >= m_mapHeight) {
            for (i = 0; i < m_spriteTotal - 1; ++i) {
                for (j = i + 1; j < m_spriteTotal; ++j) {
                    if (m_spriteArray[i].m_worldX > m_spriteArray[j].m_worldX) {
                        temp = m_spriteArray[i];
                        m_spriteArray[i] = m_spriteArray[j];
                        m_spriteArray[j] = temp;
                    }
                }
            }
        } else {
            for (i = 0; i < m_spriteTotal - 1; ++i) {
                for (j = i + 1; j < m_spriteTotal; ++j) {
                    if (m_spriteArray[i].m_worldY > m_spriteArray[j].m_worldY) {
                        temp = m_spriteArray[i];
                        m_spriteArray[i] = m_spriteArray[j];
                        m_spriteArray[j] = temp;
                    }
                }
            }
        }

        for (i = 0; i < m_spriteTotal; ++i) {
            if (m_spriteArray[i].m_typeId == 0) {
                m_playerIndex = i;
                m_spriteArray[i].m_isPlayer = true;
            }

            if (m_spriteArray[i].m_frameIndex > -1 && m_spriteArray[i].m_typeId == 13) {
                m_spriteIndexGuide[m_spriteArray[i].m_frameIndex] = i;
            }
        }

    }

    // Applies one property entry of a placed sprite; the keys are the KEY_* values of GameConstants.
    private void addSpriteTile(int entry, int property) {
        switch (m_tileMap.m_actionIndices[entry][property]) {
            case -27908:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    m_extraSpriteArray[m_extraSprites].m_animationId = m_tileMap.m_datasetA[entry][property];
                } else {
                    m_spriteArray[m_spriteTotal].m_currentFrame = m_tileMap.m_datasetA[entry][property];
                }
                break;
            case -23011:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    m_extraSpriteArray[m_extraSprites].m_actions = m_tileMap.m_datasetB[entry][property];
                } else {
                    m_spriteArray[m_spriteTotal].m_controller.actions = m_tileMap.m_datasetB[entry][property];
                }
                break;
            case -15771:
                m_spriteArray[m_spriteTotal].m_pauseRemaining = m_tileMap.m_datasetB[entry][property];
                break;
            case -15735:
                m_spriteArray[m_spriteTotal].m_vertical = m_tileMap.m_datasetB[entry][property];
                break;
            case -14653:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    m_extraSpriteArray[m_extraSprites].m_directionId = m_tileMap.m_datasetA[entry][property];
                } else {
                    m_spriteArray[m_spriteTotal].m_controller.playerDirectionId = m_tileMap.m_datasetA[entry][property];
                }
                break;
            case -11414:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    m_extraSpriteArray[m_extraSprites].m_drawX = m_tileMap.m_datasetC[entry][property];
                } else {
                    m_spriteArray[m_spriteTotal].m_controller.actionProgress = m_tileMap.m_datasetC[entry][property];
                }
                break;
            case -8797:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    m_extraSpriteArray[m_extraSprites].m_currentState = m_tileMap.m_datasetC[entry][property];
                } else {
                    m_spriteArray[m_spriteTotal].m_controller.animationDirectionId = m_tileMap.m_datasetC[entry][property];
                }
                break;
            case -7306:
                m_spriteArray[m_spriteTotal].m_routeStepCount = m_tileMap.m_datasetC[entry][property];
                m_spriteArray[m_spriteTotal].m_routeTotal = m_spriteArray[m_spriteTotal].m_routeStepCount;
                break;
            case -2836:
                m_spriteArray[m_spriteTotal].m_turnAxis = m_tileMap.m_datasetB[entry][property];
            case 26390:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    m_extraSpriteArray[m_extraSprites].m_targetSpriteId = m_tileMap.m_datasetA[entry][property];
                } else {
                    m_spriteArray[m_spriteTotal].m_slotId = m_tileMap.m_datasetA[entry][property];
                }
                break;
            case -2023:
                m_extraSpriteArray[m_extraSprites].m_bitmapKey = m_tileMap.m_actionTextArray[entry][property];
                break;
            case -1715:
                m_spriteArray[m_spriteTotal].m_routeNextIndex = m_tileMap.m_datasetA[entry][property];
                m_spriteArray[m_spriteTotal].m_pathPauseTicks = m_spriteArray[m_spriteTotal].m_routeNextIndex;
                break;
            case -571:
                m_spriteArray[m_spriteTotal].m_directionFlag = m_tileMap.m_datasetB[entry][property];
                break;
            case 2984:
                m_spriteArray[m_spriteTotal].m_segmentIndex = m_tileMap.m_datasetA[entry][property];
                break;
            case 4455:
                m_spriteArray[m_spriteTotal].m_spawnBehavior = m_tileMap.m_datasetA[entry][property];
                break;
            case 5791:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    m_extraSpriteArray[m_extraSprites].m_targetTileRow = m_tileMap.m_datasetA[entry][property];
                } else {
                    m_spriteArray[m_spriteTotal].m_health = m_tileMap.m_datasetA[entry][property];
                    m_spriteArray[m_spriteTotal].m_directionCode = m_spriteArray[m_spriteTotal].m_health;
                    m_spriteArray[m_spriteTotal].m_directionRange = m_spriteArray[m_spriteTotal].m_health;
                }
                break;
            case 6254:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    m_extraSpriteArray[m_extraSprites].m_frameSpeed = m_tileMap.m_datasetB[entry][property];
                } else {
                    m_spriteArray[m_spriteTotal].m_frameSpeed = m_tileMap.m_datasetB[entry][property];
                }
                break;
            case 6319:
                m_spriteArray[m_spriteTotal].m_isDragging = m_tileMap.m_datasetA[entry][property];
                break;
            case 13367:
                m_spriteArray[m_spriteTotal].m_flip = m_tileMap.m_datasetA[entry][property];
                break;
            case 18554:
                if (m_tileMap.m_spriteListArray[entry] > 100) {
                    m_extraSpriteArray[m_extraSprites].m_moveAxis = m_tileMap.m_datasetB[entry][property];
                } else {
                    m_spriteArray[m_spriteTotal].m_moveAxis = m_tileMap.m_datasetB[entry][property];
                }
                break;
            case 27756:
                if (m_tileMap.m_datasetA[entry][property] == 0) {
                    m_spriteArray[m_spriteTotal].m_inAir = true;
                } else {
                    m_spriteArray[m_spriteTotal].m_inAir = false;
                }
        }

    }
}
