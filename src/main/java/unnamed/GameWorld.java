/*
 * Holds one shared game-state object with hero stats, a power score, script dialogue state and
 * grids for a following sprite, plus the routines that act on them. buildMinimapGrid and
 * buildMapImage turn pixel rectangles and a 16-pixel tile map into a translucent minimap, which
 * drawMinimap blits. buildCollisionMap fills collisionMap, and updateChase hands that grid to
 * Game.chasePathFinder before stepping the chaser along the returned path. drawScene loads one
 * script section into three line lists and draws the current line or option box. updateMenu moves
 * the shared cursor through those lists and, after a reply, changes power and grants an item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld implements LoadableSet
{
    public static int debugTallyA = 0;
    public static int debugTallyB = 0;
    public static int coinCount = 0;
    public static int keyCount = 0;
    public static boolean fullClip = true;
    /**
     * Shared instance that updateMenu and updateChase also reach through GameWorld.instance.
     */
    static GameWorld instance = new GameWorld();
    long[] timers = new long[7];

    /**
     * Handed to Hud.drawLabel in drawScene as the name label for lines whose speaker kind is F;
     * Hud interprets the values.
     */
    public int[] elfName = {5, 46, 37, 39};

    /**
     * level is recomputed from killTotal on every updateChase call, and getTierFor then reads it.
     */
    public int heroHp = 100, heroMaxHp = 100, energy = 100, maxEnergy = 100, killTotal, level;
    /**
     * Set once level passes 5 and never cleared in this class. While it is true, updateChase may
     * start a random partner animation when the two sprites touch.
     */
    public boolean levelCleared;
    public int score;
    /**
     * power is kept in 0..100 by addPower and picks the treasure tier in updateMenu. updateChase
     * sets barWidth to level * 16, or to 100 past level 5.
     */
    public int power = 23, panelX = 34, panelY = 20, gapX = 40, barWidth = 60, itemSpacing = 10, gapY = 20;
    /**
     * drawBuffs shows icons only for indices 2 and 4, and counts index 4 down by one per call.
     */
    public int[] buffs = new int[6];

    //剧情脚本行，"$" 分隔各段
    public static StringBuffer[] scriptLines = new StringBuffer[500];

    public GameWorld( ) {
    }

    /**
     * Reset to 0 by updateMenu each time a round of dialogue finishes.
     */
    public byte phase = 0;

    /**
     * Filled by drawScene from one script section and emptied by updateMenu when the round ends;
     * an empty list is what makes drawScene reload.
     */
    private Vector dialogueLines = new Vector();
    private Vector choiceLines = new Vector();
    /**
     * The slots stay null until the first drawScene load creates them, so updateMenu's reply stage
     * depends on drawScene having run first.
     */
    private Vector[] replyLines = new Vector[3];

    /**
     * Set back to {0, 0} whenever drawScene loads a new section.
     */
    public byte[] cursor = new byte[2];
    private int cooldownPeriod = 1000;
    /**
     * Always 0, 1 or 2, because updateMenu wraps it at both ends. It selects the reply list and
     * the offset within a round's three powerDeltas.
     */
    private int chosenOption = 0;

    /**
     * elapsedTime is not advanced in this class. isCooldownReady compares it with lastTriggerTime
     * and sets cooldownMs to 0 when the cooldown opens.
     */
    public long elapsedTime = 0L;
    public long lastTriggerTime = 0L;
    public long cooldownMs = 50L;

    /**
     * Once shuffleOrder(int) has run, this holds a permutation of 0..20 that maps each round to a
     * script round. Until then every entry is 0.
     */
    public int[] shuffleOrder = new int[21];
    /**
     * Counts finished rounds from 0 to 20. When it reaches 21, updateMenu reshuffles and restarts
     * it at 0.
     */
    public int round = 0;
    //每轮三个选项对应的力量增减
    private int[] powerDeltas = {3, 0, -3, -3, 3, 0, 3, -3, 0, -3, 0, 3, 0, -3, 3, 3, 0, -3, 0, -3, 3, -3, 0, 3, 3, -3, 0, 3, 3,
            3, 0, -3, 3, 3, 0, -3, 3, 0, -3, 3, 3, 3, -3, 3, 0, -3, 3, 0, 3, 3, 3, -3, 3, 0, -3, 0, 3, -3, -3, 3, 3, -3,
            -3};

    //寻路相关
    public Vector path = new Vector();
    /**
     * True while the chaser follows path, as opposed to only turning to face the leader.
     */
    public boolean pathActive = false;

    /**
     * Pixel distance, on either axis, at which updateChase starts a path toward the leader.
     */
    private byte chaseRange = 64;
    /**
     * Chaser position seen on the previous updateChase call; any change picks the walking
     * direction.
     */
    private int lastChaserX = 0;
    private int lastChaserY = 0;
    /**
     * Pixels moved along one axis per updateChase call. The last stretch to a tile centre is
     * snapped rather than stepped.
     */
    private int chaseStep = 6;

    //格子大小48*48
    public int tileSizePx = 48;
    //追逐相关，可走区域为0，不能走为1
    public short[][] collisionMap;
    public short[][] itemTable;
    /**
     * Colour of the blinking position marker in drawMinimap.
     */
    private int colorRed = 16711680;
    public int colorGreen = 65280;
    /**
     * Colour of the 3x3-cell squares that buildMapImage draws for the current scene's entries.
     */
    private int doorColor = 16457727;
    /**
     * Rows by columns in units of tileSize: 1 where a rectangle or a tile-map wall covers the
     * cell, 0 elsewhere.
     */
    public int[][] minimapGrid;
    /**
     * Built once by buildMapImage. A non-null value makes later calls return at once, so it has to
     * be set to null before a rebuild.
     */
    Image mapImage;
    //从0到1循环切换，0为不绘制
    public byte minimapMode = 0;
    public byte viewMode = 1;
    public byte buttonMode = 3;

    /**
     * Draws the prebuilt minimap image, plus a blinking marker for (posX, posY), while minimapMode
     * is 1. The image goes at x = left and a fixed y of 30. The marker cell is posX / tileSize
     * plus one, because the image carries a one-cell border: with posX 100, tileSize 48, cellSize
     * 4 and left 10, the marker x is (2 + 1) * 4 + 10 = 22.
     */
    public final void drawMinimap(Image image, int tileSize, int cellSize, int left, int top, Graphics g, int posX, int posY, int markerSize) {
        // Key code 18 toggles minimapMode between 0 and 1. The keys are cleared so a single press
        // is not read again on the next frame.
        if(Input.lastKey == 18) {
            minimapMode++;
            if(minimapMode == 2)
            {
                minimapMode = 0;
            }
            Input.clearKeys();
        }
        if(minimapMode == 0) {
            return;
        }

        // Resets the clip to the whole view so that no clip set earlier cuts off the map or the
        // marker.
        g.setClip(0, 0, Screen.viewWidth, Screen.viewHeight);

        if(minimapMode == 1) {
            g.drawImage(image, left, 30, Graphics.TOP | Graphics.LEFT);
            // frameTick modulo 6 is above 2 on three ticks out of every six (3, 4 and 5), which
            // makes the marker blink.
            if(Input.frameTick % 6L > 2L) {
                g.setColor(colorRed);
                g.fillRect((posX / tileSize + 1) * cellSize + left, (posY / tileSize + 1) * cellSize + 30, markerSize, markerSize);
            }
        }
    }

    /**
     * Renders grid into an image with a one-cell black border, each cell size pixels square: 0
     * cells light grey, 1 cells dark grey, and the current scene's entries as larger squares. The
     * whole image is then made translucent. A grid of 10 columns by 8 rows with size 4 gives an
     * image of 48 by 40 pixels.
     */
    public final void buildMapImage(int[][] grid, int size) {
        if(mapImage != null)
        {
            return;
        }
        // One int per pixel of the final image; getRGB fills it later.
        int[] rgbData = new int[(grid[0].length + 2) * size * (grid.length + 2) * size];

        try {
            mapImage = Image.createImage((grid[0].length + 2) * size, (grid.length + 2) * size);
        } catch (Exception e) {
            // Ignore
        }

        Graphics g = mapImage.getGraphics();

        // 顶部边界
        g.setColor(0);
        for (int col = 0; col < grid[0].length + 2; col++) {
            g.fillRect(col * size, 0, size, size);
        }

        // 底部边界
        for (int col = 0; col < grid[0].length + 2; col++) {
            g.fillRect(col * size, (grid.length + 1) * size, size, size);
        }

        // 左侧边界
        for (int row = 0; row < grid.length + 2; row++) {
            g.fillRect(0, row * size, size, size);
        }

        // 右侧边界
        for (int row = 0; row < grid.length + 2; row++) {
            g.fillRect((grid[0].length + 1) * size, row * size, size, size);
        }

        // 地图区域
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[0].length; col++) {
                // A cell holding any other value is filled with whichever colour was set last.
                if (grid[row][col] == 0) {
                    g.setColor(0xCCCCCC);
                } else if (grid[row][col] == 1) {
                    g.setColor(0x5E5E5E);
                }
                g.fillRect((col + 1) * size, (row + 1) * size, size, size);
            }
        }

        // 当前场景的特殊区域
        int sectionIndex = 0;
        int lastGroup = -1;
        int targetSection = Game.nextScene;

        for (int index = 0; index < SceneData.entries.length; index++) {
            if (sectionIndex != targetSection) {
                if (SceneData.entries[index][0] == -1) {
                    sectionIndex++;
                }
            } else {
                if (SceneData.entries[index][0] == -1) {
                    break;
                }

                if (lastGroup != SceneData.entries[index][2]) {
                    // Entries with no y (-1) are skipped, and they do not update lastGroup.
                    if (SceneData.entries[index][1] != -1) {
                        g.setColor(this.doorColor);
                        g.fillRect((SceneData.entries[index][0] + 1) * size, (SceneData.entries[index][1] + 1) * size, size * 3, size * 3);
                        lastGroup = SceneData.entries[index][2];
                    }
                }
            }
        }

        // 应用半透明效果
        int opacity = 150;
        // Pixels of a mutable image come back with alpha 0xFF. Adding 150 << 24 therefore wraps in
        // the top byte and leaves alpha 0x95 (149), with the colour bits unchanged.
        mapImage.getRGB(rgbData, 0, mapImage.getWidth(), 0, 0, mapImage.getWidth(), mapImage.getHeight());
        // The mutable image is dropped before the RGB copy is created, so the two images are not
        // held at the same time.
        mapImage = null;

        for (int i = 0; i < rgbData.length; i++) {
            rgbData[i] += (opacity << 24);
        }

        // With processAlpha set to true, the new image honours the per-pixel alpha just written.
        mapImage = Image.createRGBImage(rgbData, (grid[0].length + 2) * size, (grid.length + 2) * size, true);
    }

    /**
     * Fills minimapGrid, sized mapHeight / tileSize rows by mapWidth / tileSize columns. A cell
     * becomes 1 if a rectangle {x, y, width, height} in pixels touches it, or if a wall of the
     * 16-pixel tileMap covers it. A rectangle thinner than a cell still marks one cell: x 10 and
     * width 20 with tileSize 48 give left 0 and right 0, and right is then widened to 1.
     */
    public final void buildMinimapGrid(int tileSize, boolean invertY, short[][] rects, byte[][] tileMap) {
        int mapCols = GameMap.mapWidth / tileSize;
        int mapRows = GameMap.mapHeight / tileSize;

        minimapGrid = new int[mapRows][mapCols];

        for (int frame = 0; frame < rects.length; frame++) {
            int x, y;
            int left = rects[frame][0] / tileSize;
            int top = rects[frame][1] / tileSize;
            int right = (rects[frame][0] + rects[frame][2]) / tileSize;
            int bottom = (rects[frame][1] + rects[frame][3]) / tileSize;

            if (left == right) {
                // 确保至少一个瓦片
                right++;
            }
            if (top == bottom) {
                // 确保至少一个瓦片
                bottom++;
            }

            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }
            // right and bottom are exclusive bounds, so clamping them to the count still keeps the
            // last column and row.
            if (right >= mapCols) {
                right = mapCols;
            }
            if (bottom >= mapRows) {
                bottom = mapRows;
            }

            for (x = left; x < right; x++) {
                for (y = top; y < bottom; y++) {
                    minimapGrid[y][x] = 1;
                }
            }
        }

        // The first index of tileMap is the vertical one: tileMap[col][row] is the 16-pixel tile
        // whose top is col << 4 and whose left is row << 4.
        for (int row = 0; row < tileMap[0].length; row++) {
            for (int col = 0; col < tileMap.length; col++) {
                if (tileMap[col][row] == 1) {
                    int pixelTop = col << 4;
                    int pixelLeft = row << 4;
                    int pixelBottom = (col + 1) << 4;
                    int pixelRight = (row + 1) << 4;

                    int tileTop = pixelTop / tileSize;
                    int tileLeft = pixelLeft / tileSize;
                    int tileBottom = pixelBottom / tileSize;
                    int tileRight = pixelRight / tileSize;

                    // 超过半格则向后取整
                    tileTop += pixelTop % tileSize > tileSize / 2 ? 1 : 0;
                    tileBottom += pixelBottom % tileSize > tileSize / 2 ? 1 : 0;
                    tileLeft += pixelLeft % tileSize > tileSize / 2 ? 1 : 0;
                    tileRight += pixelRight % tileSize > tileSize / 2 ? 1 : 0;

                    // Worked case for tileSize 48. Tile index 1 spans pixels 16..32: top 0 stays 0
                    // because 16 is not past 24, and bottom 0 becomes 1 because 32 is, so cell 0
                    // is marked. Index 2 spans 32..48: top rounds up to 1 and bottom is 1, so no
                    // cell is marked.
                    for (int v = tileTop; v < tileBottom; v++) {
                        for (int w = tileLeft; w < tileRight; w++) {
                            // Indexed [v][w], that is row then column, as in the rectangle loop
                            // above.
                            minimapGrid[v][w] = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds collisionMap from the same rectangles and 16-pixel tileMap as buildMinimapGrid. It
     * has one more row and column than whole tiles fit the map, so a mapWidth of 480 with tileSize
     * 48 gives 11 columns. Each rectangle edge rounds up when it lies more than half a tile into a
     * cell, so a rectangle marks the cells it mostly covers: x 30 and width 100 give columns 1 and
     * 2.
     */
    public final void buildCollisionMap(int tileSize, boolean flag, short[][] rects, byte[][] tileMap) {
        int colCount = GameMap.mapWidth / tileSize + 1;
        int rowCount = GameMap.mapHeight / tileSize + 1;
        this.collisionMap = new short[rowCount][colCount];
        System.out.println("跟随者碰撞数组行数为 " + rowCount);
        System.out.println("跟随者碰撞数组列数为 " + colCount);
        int x;
        for(x = 0; x < rects.length; ++x) {
            int left = rects[x][0] / tileSize;
            int top = rects[x][1] / tileSize;
            int right = (rects[x][0] + rects[x][2]) / tileSize;
            int bottom = (rects[x][1] + rects[x][3]) / tileSize;
            if(left < 0) {
                left = 0;
            }
    
            if(top < 0) {
                top = 0;
            }
    
            // Clamped to the last index before rounding, so the rounded exclusive bound can reach
            // the length but never pass it.
            if(right >= this.collisionMap[0].length) {
                right = this.collisionMap[0].length - 1;
            }
    
            if(bottom >= this.collisionMap.length) {
                bottom = this.collisionMap.length - 1;
            }
    
            // A negative coordinate gives a negative remainder, so that edge never rounds up.
            left += rects[x][0] % tileSize > tileSize / 2 ? 1 : 0;
            bottom += (rects[x][1] + rects[x][3]) % tileSize > tileSize / 2 ? 1 : 0;
            right += (rects[x][0] + rects[x][2]) % tileSize > tileSize / 2 ? 1 : 0;
            top += rects[x][1] % tileSize > tileSize / 2 ? 1 : 0;
            int ix = left;
            while(ix < right) {
                int iy = top;
                while(iy < bottom) {
                    this.collisionMap[iy][ix] = 1;
                    ++iy;
                }
    
                ++ix;
            }
        }
    
        for(x = 0; x < tileMap[0].length; ++x) {
            for(int y = 0; y < tileMap.length; ++y) {
                if(tileMap[y][x] == 1) {
                    // y is the first, vertical index of tileMap. y + 1 << 4 parses as (y + 1) <<
                    // 4, because + binds tighter than <<.
                    int yTop = y << 4;
                    int xLeft = x << 4;
                    int yBottom = y + 1 << 4;
                    int xRight = x + 1 << 4;
                    yTop = yTop / tileSize;
                    xLeft = xLeft / tileSize;
                    yBottom = yBottom / tileSize;
                    xRight = xRight / tileSize;
                    yTop += (y << 4) % tileSize > tileSize / 2 ? 1 : 0;
                    yBottom += (y + 1 << 4) % tileSize > tileSize / 2 ? 1 : 0;
                    xLeft += (x << 4) % tileSize > tileSize / 2 ? 1 : 0;
                    xRight += (x + 1 << 4) % tileSize > tileSize / 2 ? 1 : 0;
                    for(int v = yTop; v < yBottom; ++v) {
                        for(int u = xLeft; u < xRight; ++u) {
                            // Indexed [v][u], that is row then column, as collisionMap[iy][ix]
                            // above.
                            this.collisionMap[v][u] = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes level and barWidth from killTotal. Then, if the save has started and
     * Game.partner's animState is outside 8..11, it moves chaser toward leader on collisionMap and
     * sets chaser's facing. Sprite x and y are tile centres, so a tile index is (pixel -
     * tileSizePx / 2) / tileSizePx: x 120 gives (120 - 24) / 48 = 2. buildCollisionMap must have
     * run first, because collisionMap is dereferenced.
     */
    public final void updateChase(Sprite leader, Sprite chaser) {
        // Cumulative thresholds: level n needs diff[0] + ... + diff[n] kills. Example: 10 kills
        // give level 1, and 26 kills give level 2. After index 19 the sum stops growing, so the
        // loop caps at 100 tiers.
        int totalKills = this.killTotal;
        int tier = 0;
        for(int counter = 0; counter < 100; ++counter) {
            int lastIndex = counter > 19?19:counter;
            int[] diff = new int[]{10, 16, 21, 28, 37, 48, 62, 81, 106, 137, 179, 232, 302, 393, 511, 665, 865, 1124, 1461, 1900};
            int required = 0;
            int idx = 0;
            while(idx <= lastIndex) {
                required += diff[idx];
                ++idx;
            }
    
            if(totalKills < required) {
                break;
            }
    
            ++tier;
        }
    
        this.level = tier;
        // Level 5 gives barWidth 80. Any level above 5 fixes it at 100 and sets levelCleared.
        if(this.level > 5) {
            this.levelCleared = true;
            this.barWidth = 100;
        }
        else {
            this.barWidth = this.level * 16;
        }

        if(!Config2.saveData.started) {
            return;
        }

        // 8..11 is the range passed to Game.partner.setDirection below. While animState is in that
        // range, this call skips chasing and facing.
        if(Game.partner.animState >= 8 && Game.partner.animState <= 11) {
            return;
        }

        // The path finder takes its grid and bounds from here on every call, so a rebuilt
        // collisionMap takes effect at once.
        Game.chasePathFinder.costs = this.collisionMap;
        PathFinder.width = this.collisionMap[0].length;
        PathFinder.height = this.collisionMap.length;
        // A path that is already running is kept rather than cleared, so going out of range again
        // does not restart the search.
        if(Math.abs(leader.x - chaser.x) >= this.chaseRange || Math.abs(leader.y - chaser.y) >= this.chaseRange) {
            if(!this.pathActive) {
                this.path.removeAllElements();
            }
    
            this.pathActive = true;
        }
    
        if(this.pathActive) {
            Game.chasePathFinder.targetX = (leader.x - tileSizePx / 2) / tileSizePx;
            Game.chasePathFinder.targetY = (leader.y - tileSizePx / 2) / tileSizePx;
            Game.chasePathFinder.originX = (chaser.x - tileSizePx / 2) / tileSizePx;
            Game.chasePathFinder.originY = (chaser.y - tileSizePx / 2) / tileSizePx;
            //目标格不可走时，挪到相邻的可走格
            if(collisionMap[Game.chasePathFinder.targetY][Game.chasePathFinder.targetX] != 0) {
                // Tries the tile below, above, right, then left, and takes the first free one. Row
                // 0 and column 0 are never picked because those checks need a value above 0. If no
                // neighbour is free, the target stays on the blocked tile.
                if(Game.chasePathFinder.targetY + 1 < collisionMap.length
                        && collisionMap[Game.chasePathFinder.targetY + 1][Game.chasePathFinder.targetX] == 0) {
                    ++Game.chasePathFinder.targetY;
                }
                else if(Game.chasePathFinder.targetY - 1 > 0
                        && collisionMap[Game.chasePathFinder.targetY - 1][Game.chasePathFinder.targetX] == 0) {
                    --Game.chasePathFinder.targetY;
                }
                else if(Game.chasePathFinder.targetX + 1 < collisionMap[0].length
                        && collisionMap[Game.chasePathFinder.targetY][Game.chasePathFinder.targetX + 1] == 0) {
                    ++Game.chasePathFinder.targetX;
                }
                else if(Game.chasePathFinder.targetX - 1 > 0
                        && collisionMap[Game.chasePathFinder.targetY][Game.chasePathFinder.targetX - 1] == 0) {
                    --Game.chasePathFinder.targetX;
                }
            }
    
            // No search runs when the chaser already stands on the target tile or on a blocked
            // tile.
            if((Game.chasePathFinder.targetY != Game.chasePathFinder.originY || Game.chasePathFinder.targetX != Game.chasePathFinder.originX)
                    && collisionMap[Game.chasePathFinder.originY][Game.chasePathFinder.originX] == 0) {
                if(path.isEmpty()) {
                    // After the search, timestamp holds the time it took in milliseconds.
                    Game.chasePathFinder.timestamp = System.currentTimeMillis();
                    Game.chasePathFinder.search(Game.chasePathFinder.targetX, Game.chasePathFinder.targetY, Game.chasePathFinder.originX, Game.chasePathFinder.originY);//寻路
                    Game.chasePathFinder.buildPath(Game.chasePathFinder.originX, Game.chasePathFinder.originY, path);
                    Game.chasePathFinder.timestamp = System.currentTimeMillis() - Game.chasePathFinder.timestamp;
                    // A path with one element or none ends path mode.
                    if(path.size() > 1) {
                        path.removeElementAt(0);
                    }
                    else {
                        pathActive = false;
                        path.removeAllElements();
                    }
                }

                if(!path.isEmpty()) {
                    int[] step = (int[]) path.elementAt(0);
                    // The chaser has reached the step's tile when its centre sits exactly on it.
                    // Moves snap to tile centres, which lets this equality hold.
                    if(step[0] * tileSizePx == chaser.x - tileSizePx / 2
                            && step[1] * tileSizePx == chaser.y - tileSizePx / 2) {
                        path.removeElementAt(0);
                        step = new int[2];
                        if(path.size() > 0) {
                            step = (int[]) path.elementAt(0);
                        }
                        else {
                            // The path is used up. It searches again from the tile just reached
                            // toward the same target, and resumes only if the new path has more
                            // than one element.
                            pathActive = false;
                            Game.chasePathFinder.timestamp = System.currentTimeMillis();
                            path.removeAllElements();
                            Game.chasePathFinder.search(Game.chasePathFinder.targetX, Game.chasePathFinder.targetY, Game.chasePathFinder.originX, Game.chasePathFinder.originY);
                            Game.chasePathFinder.buildPath(Game.chasePathFinder.originX, Game.chasePathFinder.originY, path);
                            Game.chasePathFinder.timestamp = System.currentTimeMillis() - Game.chasePathFinder.timestamp;
                            if(path.size() > 1) {
                                path.removeElementAt(0);
                                step = (int[]) path.elementAt(0);
                                pathActive = true;
                            }
                            else {
                                pathActive = false;
                                path.removeAllElements();
                            }
                        }
                    }

                    if(pathActive) {
                        // Moves along x first, and along y only once x is aligned, so the chaser
                        // walks in L-shaped legs. From x 100 toward a centre at 120 the steps are
                        // 106, 112 and 118, and the last 2-pixel gap is snapped to 120.
                        if(step[0] * tileSizePx - (chaser.x - tileSizePx / 2) != 0) {
                            if(Math.abs(step[0] * tileSizePx - (chaser.x - tileSizePx / 2)) > chaseStep) {
                                chaser.x += (step[0] * tileSizePx - (chaser.x - tileSizePx / 2) > 0?1:-1) * chaseStep;
                            }
                            else {
                                chaser.x = step[0] * tileSizePx + tileSizePx / 2;
                            }
                        }
                        else if(step[1] * tileSizePx - (chaser.y - tileSizePx / 2) != 0) {
                            if(Math.abs(step[1] * tileSizePx - (chaser.y - tileSizePx / 2)) > chaseStep) {
                                chaser.y += (step[1] * tileSizePx - (chaser.y - tileSizePx / 2) > 0?1:-1) * chaseStep;
                            }
                            else {
                                chaser.y = step[1] * tileSizePx + tileSizePx / 2;
                            }
                        }
                    }
                }
            }
        }
    
        // Overlapping 48-pixel boxes centred on the two sprites end the path. After that, about
        // one call in 80 while levelCleared is set, the partner gets a random direction from 8..11
        // and the method returns before any facing update.
        if(Game.rectsOverlap(leader.x - 24, leader.y - 24, 48, 48, chaser.x - 24, chaser.y - 24, 48, 48)) {
            pathActive = false;
            this.path.removeAllElements();

            if(Math.abs(GameUtil.random.nextInt()) % 80 == 2 && GameWorld.instance.levelCleared
                    && (Game.partner.animState < 8 || Game.partner.animState > 11)) {
                Game.partner.setDirection(8 + Math.abs(GameUtil.random.nextInt()) % 4);
                return;
            }
        }

        // Facing follows the last move, with an x change taking priority over y: increasing x
        // gives 7, decreasing x 5, increasing y 6 and decreasing y 4.
        if(this.lastChaserX != chaser.x || this.lastChaserY != chaser.y) {
            if(chaser.x - this.lastChaserX > 0) {
                chaser.setDirection(7);
            }
            else if(chaser.x - this.lastChaserX < 0) {
                chaser.setDirection(5);
            }
            else if(chaser.y - this.lastChaserY > 0) {
                chaser.setDirection(6);
            }
            else {
                if(chaser.y - this.lastChaserY < 0) {
                    chaser.setDirection(4);
                }
            }
    
            this.lastChaserX = chaser.x;
            this.lastChaserY = chaser.y;
        }

        // While on a path, the facing set from movement stands; otherwise the chaser turns toward
        // the leader.
        if(this.pathActive) {
            return;
        }

        GameWorld.faceTarget(leader, chaser);
    }

    //让追随者朝向目标
    public static byte faceTarget(final Sprite leader, final Sprite chaser) {
        // Sets the chaser's direction from its offset to the leader: 2 or 0 when the leader is
        // below or above, 3 or 1 when it is right or left. Off-axis, integer division picks the
        // horizontal direction only when |dx| is at least twice |dy|: dx 40 and dy 20 give 2, so
        // direction 3, while dx 30 and dy 20 give 1, so direction 2. Equal positions give 0. The
        // return value is always 0.
        if(leader.x - chaser.x == 0) {
            if(leader.y - chaser.y > 0) {
                chaser.setDirection(2);
            }
            else {
                chaser.setDirection(0);
            }
        }
        else if(leader.y - chaser.y == 0) {
            if(leader.x - chaser.x > 0) {
                chaser.setDirection(3);
            }
            else {
                chaser.setDirection(1);
            }
        }
        else if(leader.x - chaser.x > 0 && leader.y - chaser.y > 0) {
            if((leader.x - chaser.x) / (leader.y - chaser.y) > 1) {
                chaser.setDirection(3);
            }
            else {
                chaser.setDirection(2);
            }
        }
        else if(leader.x - chaser.x > 0 && leader.y - chaser.y < 0) {
            if((leader.x - chaser.x) / Math.abs(leader.y - chaser.y) > 1) {
                chaser.setDirection(3);
            }
            else {
                chaser.setDirection(0);
            }
        }
        else if(leader.x - chaser.x < 0 && leader.y - chaser.y > 0) {
            if(Math.abs(leader.x - chaser.x) / (leader.y - chaser.y) > 1) {
                chaser.setDirection(1);
            }
            else {
                chaser.setDirection(2);
            }
        }
        else if(leader.x - chaser.x < 0 && leader.y - chaser.y < 0) {
            if(Math.abs(leader.x - chaser.x) / Math.abs(leader.y - chaser.y) > 1) {
                chaser.setDirection(1);
            }
            else {
                chaser.setDirection(0);
            }
        }

        return 0;
    }

    /**
     * 增加或减少力量值（power），并确保其在 0 到 100 的范围内。
     * @param delta 要增加或减少的力量值
     */
    public final void addPower(int delta) {
        this.power += delta;
        this.power = Math.max(0, this.power);
        this.power = Math.min(100, this.power);
    }


    /**
     * 洗牌算法，随机交换数组中的元素位置。
     * @param swapCount 未使用的参数
     */
    public final void shuffleOrder(int swapCount) {
        int index;

        // Starting from the identity means the result is always a permutation of 0..20, whatever
        // earlier shuffles did.
        for(index = 0; index < this.shuffleOrder.length; ++index) {
            this.shuffleOrder[index] = index;
        }

        // Fifty swaps of two random positions, which may be the same position.
        for(index = 0; index < 50; ++index) {
            int randomIndex1 = Math.abs(GameUtil.random.nextInt()) % this.shuffleOrder.length;
            int randomIndex2 = Math.abs(GameUtil.random.nextInt()) % this.shuffleOrder.length;
            int temp = this.shuffleOrder[randomIndex1];
            this.shuffleOrder[randomIndex1] = this.shuffleOrder[randomIndex2];
            this.shuffleOrder[randomIndex2] = temp;
        }
    }

    //剧情对话与选项的按键处理
    public final void updateMenu() {
        // Keys 0 and 2 move the highlighted option up and down with wrapping, but only in the
        // choice stage. Key 4 scrolls the current text or, once it has scrolled through, advances
        // the stage. Every handled key is cleared so that one press acts only once.
        switch(Input.lastKey) {
            case 0:
                if(this.cursor[0] == 1) {
                    if(this.chosenOption != 0) {
                        --this.chosenOption;
                    }
                    else {
                        this.chosenOption = 2;
                    }
                }

                Input.clearKeys();
                return;
            case 2:
                if(this.cursor[0] == 1) {
                    if(this.chosenOption != 2) {
                        ++this.chosenOption;
                    }
                    else {
                        this.chosenOption = 0;
                    }
                }

                Input.clearKeys();
                return;
            case 4:
                // Each press scrolls two lines until textScroll is at or below -(lineCount - 2) *
                // lineHeight. With lineCount 5 and lineHeight 16 the limit is -48: the presses
                // give -32, then -64, and the third press advances. Text of two lines or fewer
                // advances on the first press.
                if(GameUtil.textScroll > -1 * (GameUtil.lineCount - 2) * GameUtil.lineHeight) {
                    GameUtil.textScroll -= GameUtil.lineHeight * 2;
                }
                else {
                    GameUtil.textScroll = 0;
                    GameUtil.lineCount = 0;
                    // cursor[0] is the stage: 0 for dialogue lines, 1 for choosing among three
                    // options, 2 for the lines of the chosen option. cursor[1] is the line within
                    // the stage.
                    switch(this.cursor[0]) {
                        case 0: {
                            if(this.cursor[1] < this.dialogueLines.size() - 1) {
                                ++this.cursor[1];
                                break;
                            }

                            ++this.cursor[0];
                            this.cursor[1] = 0;
                            break;
                        }
                        // Key 4 in the choice stage confirms chosenOption and moves on to its
                        // reply lines.
                        case 1: {
                            ++this.cursor[0];
                            this.cursor[1] = 0;
                            break;
                        }
                        case 2: {
                            if(this.cursor[1] < this.replyLines[this.chosenOption].size() - 1) {
                                ++this.cursor[1];
                                break;
                            }

                            // powerDeltas holds three entries per round, one per option, indexed
                            // by the shuffled round. The 21 rounds need 63 entries.
                            this.addPower(this.powerDeltas[this.shuffleOrder[this.round] * 3 + this.chosenOption]);
                            GameWorld.instance.phase = 0;
                            ++GameWorld.instance.round;
                            if(this.round == 21) {
                                this.shuffleOrder(50);
                                this.round = 0;
                            }

                            // Clearing dialogueLines makes drawScene reload a script section on its
                            // next call.
                            this.dialogueLines.removeAllElements();
                            this.choiceLines.removeAllElements();
                            this.replyLines[0].removeAllElements();
                            this.replyLines[1].removeAllElements();
                            this.replyLines[2].removeAllElements();
                            GameUtil.random.nextInt();
                            // Row n is the item pool for treasure tier n; higher power reaches
                            // larger pools.
                            int[][] treasureTable = new int[][]{{84, 85, 86, 87}, {84, 85, 86, 87, 34}, {86, 87, 34, 14, 19, 20}, {66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 86, 87, 34, 14, 19, 20}, {66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 86, 87, 34, 13, 15, 16, 17, 18, 14, 19, 20}};
                            int treasureTier = 0;
                            // Power above 90 gives tier 4, above 80 tier 3, above 70 tier 2, above
                            // 60 tier 1, and anything else tier 0. Power 75 draws one of the six
                            // ids in row 2.
                            if(this.power > 90) {
                                treasureTier = 4;
                            }
                            else if(this.power > 80) {
                                treasureTier = 3;
                            }
                            else if(this.power > 70) {
                                treasureTier = 2;
                            }
                            else if(this.power > 60) {
                                treasureTier = 1;
                            }

                            int treasureId = treasureTable[treasureTier][Math.abs(GameUtil.random.nextInt()) % treasureTable[treasureTier].length];
                            // The toast colour 65280 matches colorGreen. When the bag is full, a
                            // toast in the colorRed value is shown instead.
                            if(GameUtil.addItemToBag(treasureId)) {
                                Hud.showToast("获得" + Config2.itemNameTable[treasureId].toString(), 65280);
                                break;
                            }

                            Hud.showToast("背包已满", 16711680);
                            break;
                        }
                        default:
                            break;
                    }
                }

                Input.clearKeys();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current script line for section scene, or the three-option box in the choice
     * stage. Section n is the text after the n-th "$" line in scriptLines, counting from 0, up to
     * the next "$" line. Lines whose kind is not L, X or D are ignored. Any D line whose option
     * character is neither 1 nor 2 goes to the third reply list.
     */
    public final void drawScene(Graphics g, int scene) {
        g.setClip(0, 0, Screen.viewWidth, Screen.viewHeight);

        // Script sections are loaded only when the lists are empty, which happens at the start and
        // after each finished round. The cursor and chosenOption reset with them.
        if(dialogueLines.isEmpty()) {
            GameUtil.lineCount = 0;
            GameUtil.textScroll = 0;
            cursor[0] = 0;
            cursor[1] = 0;
            this.chosenOption = 0;
            int sectionCount = 0;
            if(replyLines[0] == null) {
                this.replyLines[0] = new Vector();
                replyLines[1] = new Vector();
                replyLines[2] = new Vector();
            }

            //找到第 scene 段脚本，按行首标记分类
            scan:
            for(int start = 0; start < GameWorld.scriptLines.length; ++start) {
                if(GameWorld.scriptLines[start].toString().equals("$")) {
                    if(scene == sectionCount) {
                        for(int lineIdx = start + 1; lineIdx < GameWorld.scriptLines.length; ++lineIdx) {
                            if(GameWorld.scriptLines[lineIdx].toString().equals("$")) {
                                break scan;
                            }

                            // Line format: character 0 is the portrait id, character 1 the kind (L
                            // dialogue, X choice, D option lines), character 2 the option number for
                            // D, character 3 the speaker kind, and the text starts at index 4.
                            if(GameWorld.scriptLines[lineIdx].toString().charAt(1) == 'L')
                            {
                                dialogueLines.addElement(GameWorld.scriptLines[lineIdx]);
                            }
                            else if(GameWorld.scriptLines[lineIdx].toString().charAt(1) == 'X')
                            {
                                choiceLines.addElement(GameWorld.scriptLines[lineIdx]);
                            }
                            else if(GameWorld.scriptLines[lineIdx].toString().charAt(1) == 'D')
                            {
                                if(GameWorld.scriptLines[lineIdx].toString().charAt(2) == '1') {
                                    replyLines[0].addElement(GameWorld.scriptLines[lineIdx]);
                                }
                                else if(GameWorld.scriptLines[lineIdx].toString().charAt(2) == '2') {
                                    replyLines[1].addElement(GameWorld.scriptLines[lineIdx]);
                                }
                                else {
                                    replyLines[2].addElement(GameWorld.scriptLines[lineIdx]);
                                }
                            }
                        }
                        continue;
                    }
                    ++sectionCount;
                }
            }
        }

        StringBuffer line = new StringBuffer();
        // In the choice stage line stays an empty buffer; that branch returns before line is read.
        switch(this.cursor[0]) {
            case 0:
                line = (StringBuffer) dialogueLines.elementAt(this.cursor[1]);
                break;
            case 2:
                line = (StringBuffer) replyLines[this.chosenOption].elementAt(this.cursor[1]);
                break;
            default:
                break;
        }

        // Each option's text starts at character 4 and wraps at 8 characters, so 13 characters
        // take 2 lines. The box is 8 character widths plus 20 wide, centred horizontally, and
        // lines * lineHeight + 30 high. The second option starts 5 pixels below the first option's
        // lines, and the third 5 pixels below the second's. The highlight band covers the chosen
        // option with 3 pixels above and below.
        if(cursor[0] == 1) {
            int lineHeight = GameUtil.lineHeight;
            g.setColor(0);
            StringBuffer firstChoice = (StringBuffer) choiceLines.elementAt(0);
            StringBuffer secondChoice = (StringBuffer) choiceLines.elementAt(1);
            StringBuffer thirdChoice = (StringBuffer) choiceLines.elementAt(2);
            StringBuffer firstText = new StringBuffer(firstChoice.toString().substring(4, firstChoice.length()));
            StringBuffer secondText = new StringBuffer(secondChoice.toString().substring(4, secondChoice.length()));
            StringBuffer thirdText = new StringBuffer(thirdChoice.toString().substring(4, thirdChoice.length()));
            //每行8个字
            int firstLines = firstText.length() % 8 == 0 ? firstText.length() / 8 : firstText.length() / 8 + 1;
            int secondLines = secondText.length() % 8 == 0 ? secondText.length() / 8 : secondText.length() / 8 + 1;
            int thirdLines = thirdText.length() % 8 == 0 ? thirdText.length() / 8 : thirdText.length() / 8 + 1;
            int boxX = (Screen.viewWidth - 8 * Screen.fontWidth - 20) / 2;
            int boxY = (Screen.viewHeight - (GameUtil.lineHeight << 1) - 20 - ((firstLines + secondLines + thirdLines) * lineHeight + 10 + 10)) / 2;
            int boxWidth = 8 * Screen.fontWidth + 20;
            int boxHeight = (firstLines + secondLines + thirdLines) * lineHeight + 10 + 20;
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
            g.setColor(81, 81, 77);
            g.drawRect(boxX - 1, boxY - 1, boxWidth + 1, boxHeight + 1);
            g.drawRect(boxX - 2, boxY - 2, boxWidth + 3, boxHeight + 3);
            g.setColor(255);
            switch(this.chosenOption) {
                case 0:
                    g.fillRect(boxX, boxY + 10 - 3, boxWidth, 3 + firstLines * lineHeight + 3);
                    break;
                case 1:
                    g.fillRect(boxX, boxY + 10 + firstLines * lineHeight + 5 - 3, boxWidth, 3 + secondLines * lineHeight + 3);
                    break;
                case 2:
                    g.fillRect(boxX, boxY + 10 + (firstLines + secondLines) * lineHeight + 10 - 3, boxWidth, 3 + thirdLines * lineHeight + 3);
                    break;
                default:
                    break;
            }
            GameUtil.drawWrappedText(g, 8, lineHeight, firstText, Screen.viewWidth / 2, boxY + 10, 0, boxY + 10, Screen.viewWidth, GameUtil.lineHeight << 2, 16777215, 0);
            GameUtil.drawWrappedText(g, 8, lineHeight, secondText, Screen.viewWidth / 2, boxY + 10 + firstLines * lineHeight + 5, 0, boxY + 10 + firstLines * lineHeight + 5, Screen.viewWidth, GameUtil.lineHeight << 2,
                    16777215, 0);
            GameUtil.drawWrappedText(g, 8, lineHeight, thirdText, Screen.viewWidth / 2, boxY + 10 + (firstLines + secondLines) * lineHeight + 10, 0, boxY + 10 + (firstLines + secondLines) * lineHeight + 10,
                    Screen.viewWidth, GameUtil.lineHeight << 2, 16777215, 0);
            return;
        }

        int textColor = 0;
        // Character 3 picks the speaker. F draws region 91 shifted up 80 pixels, overlays region
        // 93 or 92 when character 0 is 1 or 0, and labels with elfName. Z draws region 74 and
        // labels with the player's name. Any other kind draws no portrait and uses text colour 0.
        if(line.toString().charAt(3) == 'F') {
            textColor = 16776960;
            g.translate(0, -80);
            GameUtil.drawImageRegion(g, 91, -4, 168, -4, 168, -1, 0);
            if(line.toString().charAt(0) == '1') {
                GameUtil.drawImageRegion(g, 93, 51, 221, 51, 221, -1, 0);
            }
            else if(line.toString().charAt(0) == '0') {
                GameUtil.drawImageRegion(g, 92, 51, 221, 51, 221, -1, 0);
            }

            g.translate(0, 80);
            Hud.drawFrame(g);
            Hud.drawLabel(g, instance.elfName, 253, 166, textColor);
        }
        else if(line.toString().charAt(3) == 'Z') {
            textColor = 16777215;
            g.translate(0, -80);
            GameUtil.drawImageRegion(g, 74, -8, 168, -8, 168, -1, 0);
            g.translate(0, 80);
            Hud.drawFrame(g);
            Hud.drawLabel(g, Config2.saveData.playerName, 253, 166, textColor);
        }

        StringBuffer text = new StringBuffer(line.toString().substring(4, line.length()));
        // The wrapped line count is kept in GameUtil.lineCount, which sets updateMenu's scroll
        // limit. textScroll is passed as the scroll offset.
        GameUtil.lineCount = (byte) GameUtil.drawWrappedText(g, GameUtil.charWidth, GameUtil.lineHeight, text, Screen.viewWidth / 2, Screen.viewHeight - (GameUtil.lineHeight << 1) - 10, 0, Screen.viewHeight - (GameUtil.lineHeight << 1) - 10,
                Screen.viewWidth, GameUtil.lineHeight << 1, textColor, GameUtil.textScroll);
    }

    public final boolean isCooldownReady() {
        // The cooldown opens once cooldownPeriod (1000) has passed on elapsedTime, and only when the
        // game has started. Opening records the time as the new start.
        if(elapsedTime - lastTriggerTime >= cooldownPeriod && Config2.saveData.started) {
            lastTriggerTime = elapsedTime;
            cooldownMs = 0L;
            return true;
        }

        return false;
    }

    //返回当前等级超过的阈值个数
    public final int getTierFor(int skillId) {
        // Each row is ascending, so selectedTier ends at the last threshold below level, and the
        // result is how many thresholds level exceeds, from 0 to 3. Row 0 with level 9 passes 2
        // and 8 but not 14, so the result is 2. A level equal to a threshold does not pass it.
        // skillId must be in 0..5.
        int[][] thresholds = {
                {2, 8, 14},
                {3, 9, 15},
                {4, 10, 19},
                {6, 11, 17},
                {5, 13, 16},
                {7, 12, 18}
        };

        int selectedTier = -1;

        for(int tier = 0; tier < thresholds[skillId].length; tier++) {
            if(level > thresholds[skillId][tier]) {
                selectedTier = tier;
            }
        }

        return selectedTier + 1;
    }

    //玩家属性值、状态增减，涉及装备耐久度
    public static void addStat(int statType, int stateType, int value) {
        // stateType 1 changes skillLevels[statType] and stateType 2 changes skillExp[statType].
        // Any other stateType adds value to every entry of both arrays and ignores statType.
        if(stateType == 1) {
            Config2.saveData.skillLevels[statType] += value;
        }
        else if(stateType == 2) {
            Config2.saveData.skillExp[statType] += value;
        }
        else {
            for(int i = 0; i < Config2.saveData.skillLevels.length; ++i) {
                Config2.saveData.skillLevels[i] += value;
                Config2.saveData.skillExp[i] += value;
            }
        }
    
        // Every slot is then clamped to 0..100, which assumes skillExp and skillIds are at least
        // as long as skillLevels. A negative skillExp is raised to 0 only when skillIds[i] is
        // non-zero. That raise shows the item's durability-zero toast unless the id lies in
        // minSpecialId..maxSpecialId.
        int i = 0;
        do {
            if(i >= Config2.saveData.skillLevels.length) {
                break;
            }
    
            if(Config2.saveData.skillLevels[i] > 100) {
                Config2.saveData.skillLevels[i] = 100;
            }
    
            if(Config2.saveData.skillLevels[i] < 0) {
                Config2.saveData.skillLevels[i] = 0;
            }
    
            if(Config2.saveData.skillExp[i] > 100) {
                Config2.saveData.skillExp[i] = 100;
            }
    
            if(Config2.saveData.skillExp[i] < 0 && Config2.saveData.skillIds[i] != 0) {
                Config2.saveData.skillExp[i] = 0;
                if(Config2.saveData.skillIds[i] < Config2.minSpecialId || Config2.saveData.skillIds[i] > Config2.maxSpecialId) {
                    Hud.showToast(Config2.itemNameTable[Config2.saveData.skillIds[i]].toString() + "耐久度为零", 16711680);
                }
            }

            ++i;
        }
        while(true);

    }

    //绘制状态图标
    public final void drawBuffs(Graphics g) {
        // Only buffs 2 and 4 draw icons, placed in the order found, two per row and 20 pixels
        // apart, starting at (118, 55). Buff 4 also counts down by one per call: Config2.animRate
        // stays at 1 while the count is positive and becomes 10 once it reaches 0. With buffs[4]
        // at 3, the next three calls use rate 1.
        int activeSlots = 0;

        for(int i = 0; i < this.buffs.length; ++i) {
            if(this.buffs[i] != 0 && (i == 2 || i == 4)) {
                int iconX = 118 + activeSlots % 2 * 20;
                int iconY = 55 + activeSlots / 2 * 20;
                GameUtil.drawImageRegion(g, 14, iconX - i % 6 * 20, iconY, iconX, iconY, 20, 20);
                ++activeSlots;
            }

            if(i == 4) {
                if(this.buffs[i] > 0) {
                    --this.buffs[i];
                    Config2.animRate = 1;
                }
                else {
                    Config2.animRate = 10;
                }
            }
        }
    }
}
