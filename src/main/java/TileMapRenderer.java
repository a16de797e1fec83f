/*
 * Loads a binary ".sce" scene (header, tile image list, tile layers, a passability grid and
 * animation step tables) into public arrays, and draws a tile layer through a 130x130 pixel view.
 * load reads the whole resource into a byte buffer, and readBody then parses it section by section
 * with little-endian readers that share the cursor pos. Header values go into the shared LevelMap,
 * and later parsing and drawing read tile size, shifts, map size and layer count back from it.
 * draw keeps an off-screen ring buffer per layer and repaints only the column or row that scrolls
 * into view.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapRenderer {

    /**
     * Receives tile size, shifts, map size in tiles and layer count from readHeader; draw and
     * getPass read them back.
     */
    private LevelMap config;
    private InputStream bis;
    private int size;
    private byte[] data;
    /**
     * Read cursor into data; each read method advances it by the bytes it consumes.
     */
    private int pos;
    private byte byteVal;
    private short shtVal;
    private int intVal;
    private java.lang.String strVal;
    private short flags;
    public int[] layerWidths;
    public int[] layerHeights;
    public byte[][] passMap;
    /**
     * Holds the image count from readImages; per-layer horizontal repeat lives in repeatX_.
     */
    public int repeatX;
    public java.lang.String[] imageNames;
    public short tileCount;
    /**
     * For a single-layer map, one image per tile id; for several layers, one whole source image
     * per name.
     */
    public Image[] layerBuffers;
    public boolean[] repeatX_;
    public boolean[] repeatY;
    /**
     * Per layer, visible tile ids indexed [column][row], with -1 for empty cells.
     */
    public short[][][] viewCache;
    /**
     * Per layer, tile ids indexed [x][y]; negative ids mean no tile.
     */
    public short[][][] layers;
    public short tileId;
    /**
     * Counts columns in buildViewCache; cacheCol counts rows there.
     */
    public int cacheRow;
    public int cacheCol;
    public int animCount;
    public short[] m_spriteListArray;
    public int[] animDelays;
    public int[] animSpeeds;
    public int[] animStepCounts;
    public short[][] stepTypes;
    public short[][] stepArgs;
    public byte[][] byteArgs;
    public short[][] shortArgs;
    public int[][] intArgs;
    public java.lang.String[][] stringArgs;
    /**
     * Per-layer ring buffer, visibleCols by visibleRows tiles, that draw scrolls through.
     */
    private Image[] layerImages;
    private Graphics[] layerGraphics;
    /**
     * Tile column and row of the previous draw for each layer, used to tell a one-tile scroll from
     * a jump.
     */
    private int[] lastX;
    private int[] lastY;
    private int visibleCols;
    private int visibleRows;
    private int tileCol;
    private int tileRow;
    /**
     * Buffer column and row that currently hold the view's first tile column and row.
     */
    private int[] offsetX;
    private int[] offsetY;
    private int srcRow;
    /**
     * Row offset used to paint a new column when the view also moves vertically in the same call.
     */
    private int wrapShift;

    public TileMapRenderer(LevelMap config) {
        this.config = config;
    }

    public void load(java.lang.String name) {
        try {
            // The length is not known in advance, so the stream is read once to count bytes and
            // then reopened to fill an array of exactly that size.
            this.bis = this.getClass().getResourceAsStream(name + ".sce");
            this.size = 0;
            while (this.bis.read() != -1) {
                this.size++;
            }
            this.bis.close();
            this.bis = this.getClass().getResourceAsStream(name + ".sce");
            this.data = new byte[this.size];
            new java.io.DataInputStream(this.bis).readFully(this.data, 0, this.size);
            this.bis.close();
        } catch (Exception ie) {
            System.out.println(name + ".sce not exist!");
            return;
        }
        this.pos = 0;
        this.readBody();
        // The raw buffer is dropped after parsing; reading again needs a new load.
        this.data = null;
    }

    /**
     * Only parsed map and animation data is released; tile images, image names and ring buffers
     * remain.
     */
    public void releaseLayers() {
        this.layerWidths = null;
        this.layerHeights = null;
        this.passMap = null;
        this.repeatX_ = null;
        this.repeatY = null;
        this.viewCache = null;
        this.layers = null;
        this.m_spriteListArray = null;
        this.animDelays = null;
        this.animSpeeds = null;
        this.animStepCounts = null;
        this.stepTypes = null;
        this.stepArgs = null;
        this.byteArgs = null;
        this.shortArgs = null;
        this.intArgs = null;
        this.stringArgs = null;
    }

    private byte readByte() {
        this.byteVal = this.data[this.pos++];
        return this.byteVal;
    }

    private short readShort() {
        // Little-endian: bytes 0x34, 0x12 give 0x1234, and values with the top bit set come out
        // negative after the short cast.
        this.shtVal = (short) (((this.data[this.pos++] + 256) & 0xff) + (((this.data[this.pos++] + 256) & 0xff) << 8));
        return this.shtVal;
    }

    private int readInt() {
        // Little-endian over four bytes, lowest byte first.
        this.intVal = ((this.data[this.pos++] + 256) & 0xff) + (((this.data[this.pos++] + 256) & 0xff) << 8) + (((this.data[this.pos++] + 256) & 0xff) << 16) + (((this.data[this.pos++] + 256) & 0xff) << 24);
        return this.intVal;
    }

    /**
     * Reads a fixed-width, zero-terminated field and always consumes len bytes: with len 32 and
     * the zero at index 5, six bytes are read and pos skips the other 26. The bytes are decoded
     * with the platform default charset.
     */
    private java.lang.String readString(int len) {
        byte[] str = new byte[len];
        int i = 0;
        for (; i < len; i++) {
            str[i] = this.readByte();
            if (str[i] == 0) {
                this.pos += len - 1 - i;
                break;
            }
        }
        this.strVal = new java.lang.String(str, 0, i);
        return this.strVal;
    }

    private void readBody() {
        this.readHeader();
        this.readImages();
        // The low four flag bits mark the layers, 0x20 a pass map and 0x10 animation data; the
        // sections follow each other in this order.
        if ((this.flags & 15) != 0) {
            this.readLayers();
        }
        if ((this.flags & 0x20) == 0x20) {
            this.readPassMap();
        }
        if ((this.flags & 0x10) == 0x10) {
            this.readAnimations();
        }
    }

    private void readHeader() {

        // Read in pixels here and turned into map size in tiles below.
        this.config.mapOffsetX = this.readInt();
        this.config.mapOffsetY = this.readInt();
        this.config.tileWidth = this.readByte();
        this.config.tileHeight = this.readByte();
        // Tiles needed to cover 130 pixels plus one for a partly visible tile: 16-pixel tiles give
        // 145/16 + 1 = 10.
        this.visibleCols = ((130 + this.config.tileWidth - 1) / this.config.tileWidth) + 1;
        this.visibleRows = ((130 + this.config.tileHeight - 1) / this.config.tileHeight) + 1;
        // Only 16 and 32 pixel tiles set the shifts; other sizes keep whatever shifts the LevelMap
        // already held.
        if (this.config.tileWidth == 16) {
            this.config.shiftX = 4;
        } else if (this.config.tileWidth == 32) {
            this.config.shiftX = 5;
        }
        if (this.config.tileHeight == 16) {
            this.config.shiftY = 4;
        } else if (this.config.tileHeight == 32) {
            this.config.shiftY = 5;
        }
        // Pixels to tiles: 640 with 16-pixel tiles gives 40.
        this.config.mapOffsetX = this.config.mapOffsetX >> this.config.shiftX;
        this.config.mapOffsetY = this.config.mapOffsetY >> this.config.shiftY;
        this.flags = this.readShort();
        this.config.attrCount = 0;
        // Each of the four low bits adds one layer, so flags 0x0B mean three layers.
        if ((this.flags & 1) == 1) {
            this.config.attrCount++;
        }
        if ((this.flags & 2) == 2) {
            this.config.attrCount++;
        }
        if ((this.flags & 4) == 4) {
            this.config.attrCount++;
        }
        if ((this.flags & 8) == 8) {
            this.config.attrCount++;
        }
        this.layerImages = new Image[this.config.attrCount];
        this.layerGraphics = new Graphics[this.config.attrCount];
        this.lastX = new int[this.config.attrCount];
        this.lastY = new int[this.config.attrCount];
        this.offsetX = new int[this.config.attrCount];
        this.offsetY = new int[this.config.attrCount];
        // The off-screen buffer that draw needs is created only when there is exactly one layer,
        // e.g. 160x160 pixels for 16-pixel tiles.
        if (this.config.attrCount == 1) {
            this.layerImages[this.config.attrCount - 1] = Image.createImage(this.visibleCols * this.config.tileWidth, this.visibleRows * this.config.tileHeight);
        }
    }

    private void readImages() {
        RspImageLoader loader = new RspImageLoader();
        int imageCount = this.repeatX = this.readInt();
        java.lang.String name = this.readString(32);
        // 图片与已加载的相同时跳过
        if (this.imageNames != null && (name.equals(this.imageNames[0]) || this.imageNames.length > 1 && name.equals(this.imageNames[1]))) {
            // Skips the remaining 32-byte names plus the 2-byte tile count so pos lands on the
            // next section, and layerBuffers from the earlier load is kept.
            this.pos += ((imageCount - 1) * 32 + 2);
            return;
        }
        this.imageNames = null;
        this.imageNames = new java.lang.String[imageCount];
        this.imageNames[0] = name;

        for (int i = 1; i < imageCount; i++) {
            this.imageNames[i] = this.readString(32);
        }
        int tileCount = (this.tileCount = this.readShort());
        if (this.config.attrCount == 1) {

            // Tile ids are laid out as if every source image were 256 pixels wide, so 16-pixel
            // tiles give 16 ids per row.
            int alphaTileWidth = 256 >> this.config.shiftX;

            this.layerBuffers = new Image[tileCount];
            int n = 0;
            int temp = 0;
            int temp_h = 0;
            Image rawTileImage = null;
            for (int i = 0; i < imageCount; i++) {
                // Waits on GameCanvas resources and collects garbage before each image load.
                GameCanvas.waitResources();
                System.gc();
                rawTileImage = GameCanvas.resources.loadImage(this.imageNames[i]);
                temp = rawTileImage.getWidth() >> this.config.shiftX;
                temp_h = rawTileImage.getHeight() >> this.config.shiftY;


                // Every grid slot uses up an id, but only slots inside the image width get a tile
                // image: a 64x32 image with 16-pixel tiles uses 32 ids and fills columns 0 to 3 of
                // two rows. tileCount must cover all ids used.
                for (int k = 0; k < (alphaTileWidth * temp_h); k++) {
                    if ((k % alphaTileWidth) < temp) {
                        layerBuffers[n] = Image.createImage(this.config.tileWidth, this.config.tileHeight);
                        layerBuffers[n].getGraphics().drawImage(rawTileImage, -((k % alphaTileWidth) << this.config.shiftX), -((k / alphaTileWidth) << this.config.shiftY), Graphics.LEFT | Graphics.TOP);
                    }
                    n++;
                }


            }
            loader = null;
        } else if (this.config.attrCount > 1) {
            // With several layers the images are not cut into tiles; each whole image is kept at
            // its name index.
            this.layerBuffers = new Image[imageCount];
            for (int i = 0; i < imageCount; i++) {
                this.layerBuffers[i] = GameCanvas.resources.loadImage(this.imageNames[i]);
            }
        }
    }

    private void readLayers() {
        this.repeatX_ = new boolean[this.config.attrCount];
        this.repeatY = new boolean[this.config.attrCount];
        this.layerWidths = new int[this.config.attrCount];
        this.layerHeights = new int[this.config.attrCount];
        this.layers = new short[this.config.attrCount][][];
        this.viewCache = new short[this.config.attrCount][][];
        for (int i = 0; i < this.config.attrCount; i++) {
            this.repeatX_[i] = false;
            this.repeatY[i] = false;
            this.layerWidths[i] = this.readInt();
            this.layerHeights[i] = this.readInt();
            this.layers[i] = new short[this.layerWidths[i]][this.layerHeights[i]];
            // For 16 or 32 pixel tiles this equals the ring buffer size, enough to cover a
            // 130-pixel view.
            this.viewCache[i] = new short[((130 + this.config.tileWidth - 1) >> this.config.shiftX) + 1][((130 + this.config.tileHeight - 1) >> this.config.shiftY) + 1];

            // Tiles are read row by row from the file but stored column-first as [x][y].
            for (int j = 0; j < this.layerHeights[i]; j++) {
                for (int k = 0; k < this.layerWidths[i]; k++) {
                    this.layers[i][k][j] = this.readShort();
                }
            }
        }
    }

    private void readPassMap() {
        // Sized by the map width and height in tiles from the header, and filled row by row into
        // [x][y].
        this.passMap = new byte[this.config.mapOffsetX][this.config.mapOffsetY];
        for (int i = 0; i < this.config.mapOffsetY; i++) {
            for (int j = 0; j < this.config.mapOffsetX; j++) {
                this.passMap[j][i] = this.readByte();
            }
        }
    }

    private void readAnimations() {
        this.animCount = this.readInt();
        if (this.animCount == 0) {
            return;
        }
        this.m_spriteListArray = new short[this.animCount];
        this.animDelays = new int[this.animCount];
        this.animSpeeds = new int[this.animCount];
        this.animStepCounts = new int[this.animCount];
        this.stepTypes = new short[this.animCount][];
        this.stepArgs = new short[this.animCount][];
        this.byteArgs = new byte[this.animCount][];
        this.shortArgs = new short[this.animCount][];
        this.intArgs = new int[this.animCount][];
        this.stringArgs = new java.lang.String[this.animCount][];
        for (int i = 0; i < this.animCount; i++) {
            this.m_spriteListArray[i] = this.readShort();
            this.animDelays[i] = this.readInt();
            this.animSpeeds[i] = this.readInt();
            // 36 bytes per animation are skipped without being read.
            this.pos += 36;
            this.animStepCounts[i] = this.readInt();
            this.stepTypes[i] = new short[this.animStepCounts[i]];
            this.stepArgs[i] = new short[this.animStepCounts[i]];
            this.byteArgs[i] = new byte[this.animStepCounts[i]];
            this.shortArgs[i] = new short[this.animStepCounts[i]];
            this.intArgs[i] = new int[this.animStepCounts[i]];
            this.stringArgs[i] = new java.lang.String[this.animStepCounts[i]];
            for (int j = 0; j < this.animStepCounts[i]; j++) {
                this.stepTypes[i][j] = this.readShort();
                this.stepArgs[i][j] = this.readShort();
                // The step type selects the argument: 0 a byte, 1 a short, 2 an int, and any other
                // type a string whose field width is type minus 3, so type 11 reads an 8-byte
                // field.
                switch (this.stepTypes[i][j]) {
                    case 0:
                        this.byteArgs[i][j] = this.readByte();
                        break;
                    case 1:
                        this.shortArgs[i][j] = this.readShort();
                        break;
                    case 2:
                        this.intArgs[i][j] = this.readInt();
                        break;
                    default:
                        this.stringArgs[i][j] = this.readString(this.stepTypes[i][j] - 3);
                }
            }
        }
    }

    // 坐标超出图层范围时循环取值
    private short tileAt(int layer, int x, int y) {
        // Wraps coordinates into the layer so that repeating layers tile endlessly: with width 10,
        // 13 maps to 3, -3 to (10 + -3) % 10 = 7, and -10 to 0.
        if (x >= this.layerWidths[layer]) {
            x %= this.layerWidths[layer];
        } else if (x < 0) {
            x = (this.layerWidths[layer] + (x % this.layerWidths[layer])) % this.layerWidths[layer];
        }
        if (y >= this.layerHeights[layer]) {
            y %= this.layerHeights[layer];
        } else if (y < 0) {
            y = (this.layerHeights[layer] + (y % this.layerHeights[layer])) % this.layerHeights[layer];
        }
        return this.layers[layer][x][y];
    }

    /**
     * Frees only the animation tables; layers and the pass map stay loaded.
     */
    public void releaseAnimations() {
        this.m_spriteListArray = null;
        this.animDelays = null;
        this.animSpeeds = null;
        this.animStepCounts = null;
        this.stepTypes = null;
        this.stepArgs = null;
        this.byteArgs = null;
        this.shortArgs = null;
        this.intArgs = null;
        this.stringArgs = null;
    }

    /**
     * @param x      瓦片列数 0开始
     * @param y      瓦片行数 0开始
     * @param passed 1:阻塞 0:通过
     */
    public void setPass(int x, int y, int passed) {
        // passMap must be loaded and x, y must lie inside the map.
        this.passMap[x][y] = (byte) passed;
    }

    public void setRepeat(int layerIndex, boolean repeatx, boolean repeaty) {
        this.repeatX_[layerIndex] = repeatx;
        this.repeatY[layerIndex] = repeaty;
    }

    public byte getPass(int x, int y) {
        // With no pass map every tile is passable, while any tile outside the map counts as
        // blocked.
        if (this.passMap == null) {
            return 0;
        }
        if ((x < this.config.mapOffsetX && y < this.config.mapOffsetY) && (x >= 0 && y >= 0)) {
            return this.passMap[x][y];
        } else {
            return 1;
        }

    }

    /**
     * Fills viewCache[layerIndex] with the tile ids visible from pixel position cx, cy, leaving -1
     * where there is no tile. With 16-pixel tiles and cx 15, columns 0 to 9 are visited, which
     * fills all ten cache columns.
     */
    public void buildViewCache(int layerIndex, int cx, int cy) {
        for (int i = 0; i < this.viewCache[layerIndex].length; i++) {
            for (int j = 0; j < this.viewCache[layerIndex][i].length; j++) {
                this.viewCache[layerIndex][i][j] = -1;
            }
        }
        this.cacheRow = 0;

        // Columns outside a non-repeating layer are skipped but still advance cacheRow, so cache
        // positions stay aligned with the screen.
        for (int i = cx >> this.config.shiftX; i <= (cx + 130) >> this.config.shiftX; i++) {
            if (this.repeatX_[layerIndex] || i >= 0 && i < this.layerWidths[layerIndex]) {
                this.cacheCol = 0;
                for (int j = cy >> this.config.shiftY; j <= (cy + 130) >> this.config.shiftY; j++) {
                    if (this.repeatY[layerIndex] || j >= 0 && j < this.layerHeights[layerIndex]) {
                        this.tileId = this.tileAt(layerIndex, i, j);
                        if (this.tileId > -1) {
                            this.viewCache[layerIndex][this.cacheRow][this.cacheCol] = this.tileId;
                        }
                    }
                    this.cacheCol++;
                }
            }
            this.cacheRow++;
        }
    }

    public void draw(Graphics g, int layerIndex, int cx, int cy) {

        // Integer division gives the map tile at the view's top left.
        this.tileCol = cx / this.config.tileWidth;
        this.tileRow = cy / this.config.tileHeight;
        // Repaints the whole buffer on a layer's first draw or after a jump of more than one tile;
        // otherwise only the newly exposed column and row are painted. layerImages[layerIndex]
        // must exist, and readHeader creates it only for single-layer maps.
        if ((this.layerGraphics[layerIndex] == null || Math.abs(this.tileCol - this.lastX[layerIndex]) > 1) || Math.abs(this.tileRow - this.lastY[layerIndex]) > 1) {
            this.layerGraphics[layerIndex] = this.layerImages[layerIndex].getGraphics();
            for (int i = 0; i < this.visibleCols; i++) {
                if (this.repeatX_[layerIndex] || ((i + this.tileCol) >= 0 && (i + this.tileCol) < this.layerWidths[layerIndex])) {
                    this.cacheCol = 0;
                    for (int j = 0; j < this.visibleRows; j++) {
                        if (this.repeatY[layerIndex] || ((j + this.tileRow) >= 0 && (j + this.tileRow) < this.layerHeights[layerIndex])) {

                            this.tileId = this.tileAt(layerIndex, i + this.tileCol, j + this.tileRow);
                            if (((this.tileId > -1) && (this.layerBuffers[this.tileId] != null))) {
                                // View tile i goes to buffer column (offsetX + i) mod visibleCols,
                                // and rows work the same way; cells with no tile keep their
                                // earlier contents.
                                if (i < this.visibleCols - this.offsetX[layerIndex]) {
                                    if (j < this.visibleRows - this.offsetY[layerIndex]) {
                                        this.layerGraphics[layerIndex].drawImage(this.layerBuffers[this.tileId], (this.offsetX[layerIndex] + i) * this.config.tileWidth, (this.offsetY[layerIndex] + j) * this.config.tileHeight, 20);
                                    } else {
                                        this.layerGraphics[layerIndex].drawImage(this.layerBuffers[this.tileId], (this.offsetX[layerIndex] + i) * this.config.tileWidth, (j - (this.visibleRows - this.offsetY[layerIndex])) * this.config.tileHeight, 20);
                                    }
                                } else if (j < this.visibleRows - this.offsetY[layerIndex]) {
                                    this.layerGraphics[layerIndex].drawImage(this.layerBuffers[this.tileId], (i - (this.visibleCols - this.offsetX[layerIndex])) * this.config.tileWidth, (this.offsetY[layerIndex] + j) * this.config.tileHeight, 20);
                                } else {
                                    this.layerGraphics[layerIndex].drawImage(this.layerBuffers[this.tileId], (i - (this.visibleCols - this.offsetX[layerIndex])) * this.config.tileWidth, (j - (this.visibleRows - this.offsetY[layerIndex])) * this.config.tileHeight, 20);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (this.tileCol != this.lastX[layerIndex]) { // 画列
                if (this.tileCol < this.lastX[layerIndex]) { // 左移
                    // Scrolling left first moves the ring start back one column, then paints the
                    // new leftmost map column into it.
                    this.offsetX[layerIndex] = (this.offsetX[layerIndex] + this.visibleCols - 1) % this.visibleCols;
                    this.srcRow = this.tileCol;
                } else {
                    // Scrolling right paints the new rightmost column into the slot of the column
                    // that just left the view, then offsetX advances below: with 10 columns and
                    // offsetX 3, column tileCol+9 goes to slot 3 and offsetX becomes 4.
                    this.srcRow = this.tileCol + this.visibleCols - 1;
                }
                // offsetY changes only in the row step below, so the column is painted with the
                // row offset it will have after that step.
                if (this.tileRow < this.lastY[layerIndex]) {
                    this.wrapShift = (this.offsetY[layerIndex] + this.visibleRows - 1) % this.visibleRows;
                } else if (this.tileRow > this.lastY[layerIndex]) {
                    this.wrapShift = (this.offsetY[layerIndex] + 1) % this.visibleRows;
                } else {
                    this.wrapShift = this.offsetY[layerIndex];
                }
                if (this.repeatX_[layerIndex] || (this.srcRow >= 0 && this.srcRow < this.layerWidths[layerIndex])) {
                    for (int i = 0; i < this.visibleRows; i++) {
                        if (this.repeatY[layerIndex] || ((i + this.tileRow) >= 0 && (i + this.tileRow) < this.layerHeights[layerIndex])) {
                            this.tileId = this.tileAt(layerIndex, this.srcRow, i + this.tileRow);
                            if (((this.tileId > -1) && (this.layerBuffers[this.tileId] != null))) {
                                // Row i of the column goes to buffer row (i + wrapShift) mod
                                // visibleRows.
                                if (i < this.visibleRows - this.wrapShift) {
                                    this.layerGraphics[layerIndex].drawImage(this.layerBuffers[this.tileId], this.offsetX[layerIndex] * this.config.tileWidth, (i + this.wrapShift) * this.config.tileHeight, 20);
                                } else {
                                    this.layerGraphics[layerIndex].drawImage(this.layerBuffers[this.tileId], this.offsetX[layerIndex] * this.config.tileWidth, (i - (this.visibleRows - this.wrapShift)) * this.config.tileHeight, 20);
                                }
                            }
                        }
                    }
                }
                if (this.tileCol >= this.lastX[layerIndex]) {
                    this.offsetX[layerIndex] = (this.offsetX[layerIndex] + 1) % this.visibleCols;
                }
            }
            // The row step runs after the column step, so a diagonal move uses the already updated
            // offsetX.
            if (this.tileRow != this.lastY[layerIndex]) { // 画行
                if (this.tileRow < this.lastY[layerIndex]) {
                    // Mirrors the column case: moving up steps offsetY back before painting, and
                    // moving down paints first, then advances.
                    this.offsetY[layerIndex] = (this.offsetY[layerIndex] + this.visibleRows - 1) % this.visibleRows;
                    this.srcRow = this.tileRow;
                } else {
                    this.srcRow = this.tileRow + this.visibleRows - 1;
                }
                if (this.repeatY[layerIndex] || (this.srcRow >= 0 && this.srcRow < this.layerHeights[layerIndex])) {
                    for (int i = 0; i < this.visibleCols; i++) {
                        if (this.repeatX_[layerIndex] || ((i + this.tileCol) >= 0 && (i + this.tileCol) < this.layerWidths[layerIndex])) {
                            this.tileId = this.tileAt(layerIndex, i + this.tileCol, this.srcRow);
                            if (((this.tileId > -1) && (this.layerBuffers[this.tileId] != null))) {
                                if (i < this.visibleCols - this.offsetX[layerIndex]) {
                                    this.layerGraphics[layerIndex].drawImage(this.layerBuffers[this.tileId], (i + this.offsetX[layerIndex]) * this.config.tileWidth, this.offsetY[layerIndex] * this.config.tileHeight, 20);
                                } else {
                                    this.layerGraphics[layerIndex].drawImage(this.layerBuffers[this.tileId], (i - (this.visibleCols - this.offsetX[layerIndex])) * this.config.tileWidth, this.offsetY[layerIndex] * this.config.tileHeight, 20);
                                }
                            }
                        }
                    }
                }
                if (this.tileRow >= this.lastY[layerIndex]) {
                    this.offsetY[layerIndex] = (this.offsetY[layerIndex] + 1) % this.visibleRows;
                }
            }
        }

        // The buffer is drawn four times, split at offsetX and offsetY, so the wrapped ring shows
        // in map order: buffer column offsetX lands at -(cx % tileWidth), and column 0 follows
        // straight after the last column.
        g.drawImage(this.layerImages[layerIndex], -(cx % this.config.tileWidth) - this.offsetX[layerIndex] * this.config.tileWidth, -(cy % this.config.tileHeight) - this.offsetY[layerIndex] * this.config.tileHeight, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.layerImages[layerIndex], -(cx % this.config.tileWidth) + (this.visibleCols - this.offsetX[layerIndex]) * this.config.tileWidth, -(cy % this.config.tileHeight) - this.offsetY[layerIndex] * this.config.tileHeight, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.layerImages[layerIndex], -(cx % this.config.tileWidth) - this.offsetX[layerIndex] * this.config.tileWidth, -(cy % this.config.tileHeight) + (this.visibleRows - this.offsetY[layerIndex]) * this.config.tileHeight, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.layerImages[layerIndex], -(cx % this.config.tileWidth) + (this.visibleCols - this.offsetX[layerIndex]) * this.config.tileWidth, -(cy % this.config.tileHeight) + (this.visibleRows - this.offsetY[layerIndex]) * this.config.tileHeight, Graphics.LEFT | Graphics.TOP);
        // The clip is set after the four draws, so it limits only what is drawn on g afterwards.
        g.setClip(0, 0, 130, 130);
        // Saved so that the next call can tell how far the view moved.
        this.lastX[layerIndex] = this.tileCol;
        this.lastY[layerIndex] = this.tileRow;
    }

}
