/*
 * Loads a level from binary resources into shared static state and renders it through an
 * off-screen image that wraps around in both axes. loadMap reads the tile layers, the style table
 * and the one map image the level uses, and turns object records into short arrays added to the
 * three caller-supplied vectors. centerOn must then run to place the camera and size the buffer
 * before drawMap is used. moveCamera eases camX and camY toward a target each frame and reports
 * whether the view moved. drawMap repaints into the buffer only the tile strips that scrolled into
 * view, then copies the visible part to the screen in up to four clipped pieces. unloadMap
 * releases the images.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 处理关卡地图
 */
final public class Config implements GameKeyListener {

    /**
     * Camera position after the last centerOn or the last moveCamera that moved; moveCamera
     * compares against it to decide its return value.
     */
    private static int lastCamX = 0;
    private static int lastCamY = 0;
    /**
     * Top-left corner of the viewport in map pixels, kept within the limits set by clampCamera.
     */
    public static int camX = 0;            //地图X坐标
    public static int camY = 0;            //地图Y坐标

    /**
     * Holds the visible tiles plus a spare column and row; tiles sit at map pixel positions taken
     * modulo bufferWidth and bufferHeight, so scrolling overwrites the strip that just left the
     * view.
     */
    private static Image buffer = null;
    private static Graphics bufferGraphics = null;
    private static int bufferWidth = 0;
    private static int bufferHeight = 0;
    /**
     * Map size in tiles, read from the map file; every tile index is checked against these.
     */
    private static short mapCols = 0;
    private static short mapRows = 0; //地图图片格式大小,假想的分格子大小

    public static short tileHeight = 16;
    public static short tileWidth = 16;

    /**
     * Map size in pixels, mapCols * tileWidth and mapRows * tileHeight; for example 40 columns of
     * 16 px give 640.
     */
    public static int mapWidthPx;
    public static int mapHeightPx;

    /**
     * Bits 0 to 2 mark tile layers 1 to 3; bits 3, 4 and 5 (0x08, 0x10, 0x20) mark the object
     * lists for cLayer, eLayer and rLayer. drawTiles only paints layers 2 and 3.
     */
    private static byte layerFlags = 0;        // 存储每层有无 0-6:第一层到第七层
    private static int backgroundColor = 0;        //背景色
    /**
     * Picks which image in mapImgsDic.bin is loaded and which mapStyle_ file is read.
     */
    private static short mapIndex = 0;        //地图索引值

    public static int[][] tileIds = null;
    public static short[][] tileAttrs = null;

    public static byte frameLimit = 60;

    /**
     * Indexed [column][row], one unsigned byte per cell; 0 is an empty cell and n > 0 selects
     * mapStyles row n - 1.
     */
    public static byte[][] layer1Tiles = null;
    private static byte[][] layer2Tiles = null;
    private static byte[][] layer3Tiles = null;

    /**
     * Sized to the number of dictionary entries, but only slot mapIndex is filled; the others stay
     * null.
     */
    private static CachedImage[] mapImages = null;
    /**
     * Each row is image id, source x, source y, frame width, frame height, transform; for colour
     * blocks the source x and y hold the high and low parts of the colour.
     */
    private static short[][] mapStyles = null;

    /**
     * Used by moveCamera: an offset from centre above scrollThreshold moves by the offset capped
     * at scrollMaxStep, a smaller one moves by offset / scrollDivisor.
     */
    public static int scrollDivisor = 4;
    private static int scrollThreshold = 4;
    public static int scrollMaxStep = 6;

    // 视口缓存变量
    private static int cachedStartCol;
    private static int cachedEndCol;
    private static int cachedStartRow;
    private static int cachedEndRow;
    /**
     * Forces drawMap to clear and repaint the whole buffer; set by centerOn and unloadMap.
     */
    private static boolean needRedraw = true;


    //==============
    //地图逻辑部分
    //==============

    //加载地图
    public static void loadMap(final int map, Vector cLayer, Vector eLayer, Vector rLayer) {
        // With any vector null nothing is cleared or loaded and the previous map state stays.
        if (cLayer == null
                || eLayer == null
                || rLayer == null
        ) {
            return;
        }
        // Cleared first so objects of the previous level never remain, even if a read below fails.
        cLayer.removeAllElements();
        eLayer.removeAllElements();
        rLayer.removeAllElements();

        {
            short cmapStyleId = 0;
            short cmapStyleTransform = 0;
            short dimgType = 0;
            short layerIndex = 0, layerResType = 0;
            int entryCount;

            // First, short pass over the map file: only backgroundColor and mapIndex are needed
            // before the image dictionary, and any failure here is ignored.
            DataInputStream dis = null;
            String resPath = "/res/ks/map_" + map + ".bin";
            try {
                dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resPath));
                backgroundColor = Camera.readInt(dis);
                mapIndex = Camera.readShort(dis);        //地图索引 号
            } catch (Exception e) {
            } finally {
                if (dis != null)
                    try {
                        dis.close();
                    } catch (Exception ee) {
                    }
            }

            //图片
            resPath = "/res/ks/mapImgsDic.bin";
            try {

                dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resPath));

                // The dictionary is a count followed by that many strings.
                entryCount = Camera.readShort(dis);
                mapImages = new CachedImage[entryCount];

                String pImageString = null;
                for (int i = 0; i < entryCount; i++) {

                    // Every name is read even when it is not loaded, since the strings follow one
                    // another in the stream and skipping one would misalign the next.
                    pImageString = Camera.readString(dis);

                    // Only the entry matching mapIndex is loaded, with a leading slash added to
                    // form the resource path.
                    if (i == mapIndex) {
                        mapImages[i] = CachedImage.load("/" + pImageString, false);
                    }
                }

                System.out.println("[success to load map imgs]");
            } catch (Exception e) {
                System.out.println("[==fail to load map imgs:" + e + "==]");
                e.printStackTrace();
            } finally {
                if (dis != null)
                    try {
                        dis.close();
                        dis = null;
                    } catch (IOException ee) {
                    }
            }

            //地图信息
            resPath = "/res/ks/map_" + map + ".bin";
            try {
                // The stream is opened again from the start, so background colour and index are
                // read again to reach the tile size fields.
                dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resPath));
                backgroundColor = Camera.readInt(dis);
                mapIndex = Camera.readShort(dis);

                //单个格子占格图片的大小
                tileWidth = Camera.readShort(dis);
                tileHeight = Camera.readShort(dis);
                mapCols = Camera.readShort(dis);
                mapRows = Camera.readShort(dis);
                mapWidthPx = mapCols * tileWidth;
                mapHeightPx = mapRows * tileHeight;

                //是否有第n层, 每一位对应一个层 (0：无， 1 ： 有)
                //以字节值表示,位运算判断是否存在或没有
                layerFlags = Camera.readByte(dis);
                // Layer data is stored column by column: all rows of column 0, then column 1, and
                // so on, one byte per cell.
                if ((layerFlags & 0x01) != 0) {
                    layer1Tiles = new byte[mapCols][mapRows];
                    for (int i = 0; i < mapCols; i++) {
                        for (int j = 0; j < mapRows; j++) {
                            layer1Tiles[i][j] = Camera.readByte(dis);
                        }
                    }
                }

                if ((layerFlags & (0x01 << 1)) != 0) {
                    layer2Tiles = new byte[mapCols][mapRows];
                    for (int i = 0; i < mapCols; i++) {
                        for (int j = 0; j < mapRows; j++) {
                            layer2Tiles[i][j] = Camera.readByte(dis);
                        }
                    }
                }

                if ((layerFlags & (0x01 << 2)) != 0) {
                    layer3Tiles = new byte[mapCols][mapRows];
                    for (int i = 0; i < mapCols; i++) {
                        for (int j = 0; j < mapRows; j++) {
                            layer3Tiles[i][j] = Camera.readByte(dis);
                        }
                    }
                }

                // Each object record is 12 bytes: x byte, y byte, type short, id short, style id
                // short, transform short, mode byte.
                if ((layerFlags & 0x08) != 0) {

                    entryCount = Camera.readShort(dis);

                    for (int i = 0; i < entryCount; i++) {
                        int x = 0;
                        int y = 0;
                        //物体所在地图中的格子位置x
                        x = Camera.readByte(dis) & 0xff;
                        //物体所在地图中的格子位置y
                        y = Camera.readByte(dis) & 0xff;
                        //物体种类
                        layerResType = Camera.readShort(dis);
                        //id
                        layerIndex = Camera.readShort(dis);
                        cmapStyleId = Camera.readShort(dis);
                        cmapStyleTransform = Camera.readShort(dis);
                        //模式
                        dimgType = Camera.readByte(dis);

                        // Stored as short[7] with the cell turned into the pixel centre of that
                        // cell; cell (3, 2) with 16 px tiles becomes (56, 40).
                        cLayer.addElement(new short[]{layerResType, (short) (x * tileWidth + tileWidth / 2),
                                (short) (y * tileHeight + tileHeight / 2), layerIndex, cmapStyleId, cmapStyleTransform, dimgType});
                    }
                }

                // Same record layout as above, added to eLayer.
                if ((layerFlags & 0x10) != 0) {

                    entryCount = Camera.readShort(dis);
                    for (int i = 0; i < entryCount; i++) {
                        int x = 0;
                        int y = 0;
                        //物体所在地图中的格子位置x
                        x = Camera.readByte(dis) & 0xff;
                        //物体所在地图中的格子位置y
                        y = Camera.readByte(dis) & 0xff;

                        //物体种类
                        layerResType = Camera.readShort(dis);
                        //id
                        layerIndex = Camera.readShort(dis);
                        cmapStyleId = Camera.readShort(dis);
                        cmapStyleTransform = Camera.readShort(dis);
                        dimgType = Camera.readByte(dis);                //图片模式

                        eLayer.addElement(new short[]{layerResType, (short) (x * tileWidth + tileWidth / 2),
                                (short) (y * tileHeight + tileHeight / 2), layerIndex, cmapStyleId, cmapStyleTransform, dimgType});
                    }
                }

                // Same record layout again, added to rLayer.
                if ((layerFlags & 0x20) != 0) {

                    entryCount = Camera.readShort(dis);
                    for (int i = 0; i < entryCount; i++) {
                        int x = 0;
                        int y = 0;
                        //物体所在地图中的格子位置x
                        x = Camera.readByte(dis) & 0xff;
                        //物体所在地图中的格子位置y
                        y = Camera.readByte(dis) & 0xff;

                        //物体种类
                        layerResType = Camera.readShort(dis);
                        //id
                        layerIndex = Camera.readShort(dis);
                        cmapStyleId = Camera.readShort(dis);
                        cmapStyleTransform = Camera.readShort(dis);
                        dimgType = Camera.readByte(dis);                //图片模式
                        rLayer.addElement(new short[]{layerResType, (short) (x * tileWidth + tileWidth / 2),
                                (short) (y * tileHeight + tileHeight / 2), layerIndex, cmapStyleId, cmapStyleTransform, dimgType});


                    }

                }

                System.out.println("[success to load map]");
            } catch (Exception e) {
                // On failure, records already added stay in the vectors and layers already read
                // stay set.
                System.out.println("[==fail to load map " + resPath + e + "==]");
                e.printStackTrace();
            } finally {
                if (dis != null)
                    try {
                        dis.close();
                        dis = null;
                    } catch (IOException ee) {
                    }

            }


            // The style table is chosen by mapIndex, not by the map number, so maps with the same
            // index share one table.
            resPath = "/res/ks/mapStyle_" + mapIndex + ".bin";
            try {
                dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resPath));
                entryCount = Camera.readShort(dis);
                mapStyles = new short[entryCount][6];

                for (int i = 0; i < entryCount; i++) {
                    mapStyles[i][0] = Camera.readShort(dis);
                    mapStyles[i][1] = Camera.readShort(dis);
                    mapStyles[i][2] = Camera.readShort(dis);
                    mapStyles[i][3] = Camera.readShort(dis);
                    mapStyles[i][4] = Camera.readShort(dis);
                    // The transform is stored as one unsigned byte, giving 0 to 255.
                    mapStyles[i][5] = (short) (Camera.readByte(dis) & 0xff);
                }

                System.out.println("[success to load mapStyle]");
            } catch (Exception e) {
                System.out.println("[==fail to load mapStyle:" + e + "==]");
                e.printStackTrace();
            } finally {
                if (dis != null)
                    try {
                        dis.close();
                    } catch (IOException ee) {
                    }
            }


        }


    }

    /**
     * Puts (x, y) at the screen centre, clamps, and syncs the last position so the next moveCamera
     * measures from here.
     */
    public static void centerOn(final int x, final int y) {
        camX = x - Camera.maxWidth / 2;
        camY = y - Camera.maxHeight / 2;
        clampCamera();
        lastCamX = camX;
        lastCamY = camY;
        needRedraw = true;

        //缓存一个刚好容下地图相关的大小空间
        if (Camera.maxWidth > tileWidth * mapCols) {
            bufferWidth = tileWidth * mapCols;
        } else {
            bufferWidth = (Camera.maxWidth / tileWidth + ((Camera.maxWidth % tileWidth) == 0 ? 1 : 2)) * tileWidth;
        }
        if (Camera.maxHeight > tileHeight * mapRows) {
            bufferHeight = tileHeight * mapRows;
        } else {
            bufferHeight = (Camera.maxHeight / tileHeight + ((Camera.maxHeight % tileHeight) == 0 ? 1 : 2)) * tileHeight;
        }
        //create a mutable Image and get her graphics
        if (buffer == null || buffer.getWidth() != bufferWidth || buffer.getHeight() != bufferHeight) {
            buffer = Image.createImage(bufferWidth, bufferHeight);
        }
        bufferGraphics = buffer.getGraphics();


    }

    /**
     * Drops tile layers and styles and releases each loaded image; object vectors, camera and
     * buffer are left as they are, and the next drawMap repaints fully.
     */
    public static void unloadMap() {
        layer1Tiles = null;
        layer2Tiles = null;
        layer3Tiles = null;

        if (mapImages != null) {
            for (int i = 0; i < mapImages.length; i++) {
                if (mapImages[i] != null) {
                    mapImages[i].release();
                }
                mapImages[i] = null;
            }
            mapImages = null;
        }

        mapStyles = null;
        needRedraw = true;
    }

    /**
     * 移动地图
     */
    public static boolean moveCamera(int targetX, int targetY) {
        // Locals keep the position before this step, since the statics with the same names are
        // only updated when the camera moves.
        final int lastCamX = Config.lastCamX;
        final int lastCamY = Config.lastCamY;
        int pxDiff;
        int halfViewW = Camera.maxWidth / 2;
        int halfViewH = Camera.maxHeight / 2;

        // The offset is how far the target is from screen centre. With defaults 4, 6 and 4: offset
        // 10 moves 6, 5 moves 5, 4 moves 4 / 4 = 1, 3 moves 0 (the target may rest up to 3 px off
        // centre), -9 moves -6; offset 0 matches neither branch.
        if (targetX - camX > halfViewW) {
            if (targetX - camX - halfViewW > scrollThreshold) {
                if ((pxDiff = targetX - camX - halfViewW) > scrollMaxStep) {
                    pxDiff = scrollMaxStep;
                }
                camX += pxDiff;
            } else {
                camX += (targetX - camX - halfViewW) / scrollDivisor;
            }

        } else if (targetX - camX < halfViewW) {
            if ((pxDiff = targetX - camX - halfViewW) < -scrollThreshold) {
                if ((pxDiff = targetX - camX - halfViewW) < -scrollMaxStep) {
                    pxDiff = -scrollMaxStep;
                }
                camX += pxDiff;
            } else {
                camX += (targetX - camX - halfViewW) / scrollDivisor;
            }
        }

        if (targetY - camY > halfViewH) {

            if (targetY - camY - halfViewH > scrollThreshold) {
                if ((pxDiff = targetY - halfViewH - (camY)) > scrollMaxStep) {
                    pxDiff = scrollMaxStep;
                }
                camY += pxDiff;
            } else {
                camY += (targetY - camY - halfViewH) / scrollDivisor;
            }
        } else if (targetY - camY < halfViewH) {
            if ((pxDiff = targetY - camY - halfViewH) < -scrollThreshold) {
                if ((pxDiff = targetY - halfViewH - (camY)) < -scrollMaxStep) {
                    pxDiff = -scrollMaxStep;
                }
                camY += pxDiff;
            } else {
                camY += (targetY - camY - halfViewH) / scrollDivisor;
            }
        }

        // Clamping before the comparison makes a target pressed against a map edge report no
        // movement.
        clampCamera();
        if (lastCamX == camX && lastCamY == camY) {
            return false;
        }
        //重新赋值
        Config.lastCamX = camX;
        Config.lastCamY = camY;
        return true;
    }

    /**
     * 地图可最大活动范围
     */
    private static void clampCamera() {
        // The upper bound is applied after the lower one, so on a map narrower than the screen
        // camX ends up negative, for example 200 - 240 = -40.
        if (camX < 0) camX = 0;
        if (camX > mapWidthPx - Camera.maxWidth) {
            camX = mapWidthPx - Camera.maxWidth;
        }
        if (camY < 0) camY = 0;
        // The vertical limit lets the view go 32 px past the map bottom; a 320 px map on a 320 px
        // screen allows camY up to 32.
        if (camY > mapHeightPx + 32 - Camera.maxHeight) {
            camY = mapHeightPx + 32 - Camera.maxHeight;
        }
    }


    /**
     * Works out the visible tile range, repaints the buffer fully or only the new strips, then
     * copies the screen area out of the wrapping buffer.
     */
    public static void drawMap(Graphics g) {
        final int startX = camX;
        final int startY = camY;
        int bXMin, bYMin, bXMax, bYMax;

        // 计算视口覆盖的瓦片范围
        int startCol = startX / tileWidth;
        // Adds the screen width in tiles, rounded up, so a partial right-hand column is included:
        // camX 20, 16 px tiles, width 240 gives columns 1 to 16, pixels 16 to 271, covering 20 to
        // 259.
        int endCol = startCol + (Camera.maxWidth + tileWidth - 1) / tileWidth;
        if (endCol >= mapCols) endCol = mapCols - 1;

        int startRow = startY / tileHeight;
        int endRow = startRow + (Camera.maxHeight + tileHeight - 1) / tileHeight;
        if (endRow >= mapRows) endRow = mapRows - 1;

        if (needRedraw) {
            Camera.fillRectClip(bufferGraphics, 0, 0, bufferWidth, bufferHeight, backgroundColor);
            needRedraw = false;
            drawTiles(bufferGraphics, startCol, startRow, endCol, endRow);
            cachedStartCol = startCol;
            cachedStartRow = startRow;
            cachedEndCol = endCol;
            cachedEndRow = endRow;
        }

        //cache横向视口是否发生变化，发生变化就重绘
        if (cachedStartCol != startCol) {
            if (cachedStartCol < startCol) {
                drawTiles(bufferGraphics, cachedEndCol + 1, startRow, endCol, endRow);
            } else {
                drawTiles(bufferGraphics, startCol, startRow, cachedStartCol - 1, endRow);
            }
            cachedStartCol = startCol;
            cachedEndCol = endCol;
        }
        //cache纵向视口是否发生变化，发生变化就重绘
        if (cachedStartRow != startRow) {
            if (cachedStartRow < startRow) {
                drawTiles(bufferGraphics, startCol, cachedEndRow + 1, endCol, endRow);
            } else {
                drawTiles(bufferGraphics, startCol, startRow, endCol, cachedStartRow - 1);
            }
            cachedStartRow = startRow;
            cachedEndRow = endRow;
        }

        // Screen left and right edges in buffer coordinates; when the right edge is not past the
        // left one, the view wraps around the buffer edge.
        bXMin = startX % bufferWidth;
        bYMin = startY % bufferHeight;
        bXMax = (startX + Camera.maxWidth) % bufferWidth;
        bYMax = (startY + Camera.maxHeight) % bufferHeight;

        // Example: buffer 256, camX 100, width 240 gives 100 and 84, so buffer 100..255 goes to
        // screen 0 and buffer 0..83 to screen 156. A right edge exactly on the buffer end gives 0
        // and a second piece of width 0.
        if (bXMax > bXMin) {
            //只需要一份图
            if (bYMax > bYMin) {
                drawClipped(g, bXMin, bYMin, Camera.maxWidth, Camera.maxHeight, 0, 0);
            } else {
                //需要2分图
                drawClipped(g, bXMin, bYMin, Camera.maxWidth, Camera.maxHeight - bYMax, 0, 0);
                drawClipped(g, bXMin, 0, Camera.maxWidth, bYMax, 0, 0 + Camera.maxHeight - bYMax);
            }
        } else {
            if (bYMax > bYMin) {
                drawClipped(g, bXMin, bYMin, Camera.maxWidth - bXMax, Camera.maxHeight, 0, 0);
                drawClipped(g, 0, bYMin, bXMax, Camera.maxHeight, Camera.maxWidth - bXMax, 0);
            } else {
                //需要4分图//11
                drawClipped(g, bXMin, bYMin, Camera.maxWidth - bXMax, Camera.maxHeight - bYMax, 0, 0);
                //12
                drawClipped(g, bXMin, 0, Camera.maxWidth - bXMax, bYMax, 0, 0 + Camera.maxHeight - bYMax);
                //21
                drawClipped(g, 0, bYMin, bXMax, Camera.maxHeight - bYMax, Camera.maxWidth - bXMax, 0);
                //22
                drawClipped(g, 0, 0, bXMax, bYMax, Camera.maxWidth - bXMax, 0 + Camera.maxHeight - bYMax);
            }
        }
    }

    /**
     * 绘制显示在视口区域的地图
     *
     * @param g        目的地型Graphics
     * @param startCol 瓦片起始列
     * @param startRow 瓦片起始行
     * @param endCol   瓦片结束列
     * @param endRow   瓦片结束行
     */
    private static void drawTiles(Graphics g, int startCol, int startRow, int endCol, int endRow) {

        // Paints the inclusive tile range into the buffer, each cell cleared to the background
        // colour, then layer 2, then layer 3 drawn over it.
        int drawX;
        int drawY;
        int landTypeIndex;
        int tileIndex;

        //初始化视口位置
        drawX = tileWidth * Camera.clampInt(startCol, 0, mapCols);
        drawY = tileHeight * Camera.clampInt(startRow, 0, mapRows);
        startCol = Camera.clampInt(startCol, 0, mapCols);
        endCol = Camera.clampInt(endCol, 0, mapCols);
        startRow = Camera.clampInt(startRow, 0, mapRows);
        endRow = Camera.clampInt(endRow, 0, mapRows);

        int bXMin, bYMin;

        bXMin = drawX % bufferWidth;
        bYMin = drawY % bufferHeight;
        drawX = bXMin;
        drawY = bYMin;

        for (int j = startRow; j <= endRow; j++) {
            if (j < 0 || j >= mapRows) {
                System.out.println("drawMapBuffer Y index out :" + j);
                continue;
            }

            // Each row restarts at the buffer x of startCol, since drawX wraps while crossing a
            // row.
            bXMin = startCol * tileWidth % bufferWidth;
            drawX = bXMin;
            // 绘制所有显示在视口区域的瓦片
            for (int i = startCol; i <= endCol; i++) {
                if (i < 0 || i >= mapCols) {
                    System.out.println("drawMapBuffer X index out :" + i);
                    continue;
                }

                //先绘制背景色
                Camera.fillRectClip(g, drawX, drawY, tileWidth, tileHeight, backgroundColor);

                //根据是否存在地图层来绘制地图对象
                //地图背景层
                if ((layerFlags & 2) != 0) {
                    // Values above 0 select style row value - 1; getLayerValue returns -1 out of
                    // range, which is skipped as well.
                    if ((landTypeIndex = getLayerValue((byte) 2, i, j)) > 0) {

                        landTypeIndex--;
                        short mImageID = mapStyles[landTypeIndex][0];
                        short rectX = mapStyles[landTypeIndex][1];
                        short rectY = mapStyles[landTypeIndex][2];
                        short frameWidth = mapStyles[landTypeIndex][3];
                        short frameHeight = mapStyles[landTypeIndex][4];
                        short transform = mapStyles[landTypeIndex][5];
                        // Code 1 means a colour block whose colour is (rectX << 16) + rectY, so
                        // 0x00FF and 0x1234 give 0xFF1234; code 0 means a frame cut from a loaded
                        // map image.
                        short resType = Camera.getDataTypeCode(mImageID);
                        if (resType == 1) {
                            //为颜色块
                            Camera.fillRectClip(g, drawX, drawY, frameWidth, frameHeight, (rectX << 16) + rectY);
                        } else if (resType == 0) {
                            //为Img
                            CachedImage mImage = mapImages[mImageID];
                            Camera.drawImageTrans(g, mImage.image, drawX, drawY, rectX, rectY, frameWidth, frameHeight, transform);
                        } else {
                            System.out.println("Error resType:" + resType);
                        }
                    }
                }

                if ((layerFlags & 4) != 0) {

                    // Same lookup as above for the third tile layer, drawn over the second.
                    if ((tileIndex = getLayerValue((byte) 4, i, j)) > 0) {
                        tileIndex--;
                        short mImageID = mapStyles[tileIndex][0];
                        short rectX = mapStyles[tileIndex][1];
                        short rectY = mapStyles[tileIndex][2];
                        short frameWidth = mapStyles[tileIndex][3];
                        short frameHeight = mapStyles[tileIndex][4];
                        short transform = mapStyles[tileIndex][5];

                        short resType = Camera.getDataTypeCode(mImageID);
                        //为颜色块
                        if (resType == 1) {
                            Camera.fillRectClip(g, drawX, drawY, frameWidth, frameHeight, (rectX << 16) + rectY);

                        } else if (resType == 0) {
                            CachedImage mImage = mapImages[mImageID];
                            Camera.drawImageTrans(g, mImage.image, drawX, drawY, rectX, rectY, frameWidth, frameHeight, transform);

                        } else {
                            System.out.println("Error resType:" + resType);
                        }

                    }
                }


                // Keeps the draw position inside the buffer so tiles wrap in a ring.
                drawX += tileWidth;
                if (drawX >= bufferWidth) {
                    drawX -= bufferWidth;
                }

            }
            // Same wrap for rows.
            drawY += tileHeight;
            if (drawY >= bufferHeight) {
                drawY -= bufferHeight;
            }

        }
    }

    //获取选中地图层值
    private static int getLayerValue(byte layer, int i, int j) {
        // The layer argument is the flag bit (1, 2 or 4), not a layer number; results are 0 to
        // 255, or -1 for an index outside the map or any other layer value.
        if ((i < 0) || (i >= mapCols) || (j < 0) || (j >= mapRows)) {
            return -1;
        }

        if (layer == 1) {
            return layer1Tiles[i][j] & 0xff;
        } else if (layer == 2) {
            return layer2Tiles[i][j] & 0xff;
        } else if (layer == 4) {
            return layer3Tiles[i][j] & 0xff;
        }
        return -1;
    }

    // 分裂区域绘制
    private static void drawClipped(Graphics g, int x, int y, int w, int h, int gx, int gy) {
        // Limits drawing to the screen rectangle (gx, gy, w, h) and shifts the whole buffer so its
        // point (x, y) lands at (gx, gy).
        if (g == null)
            return;

        g.setClip(gx, gy, w, h);
        g.drawImage(buffer, gx - x, gy - y, 0);

    }

}
