/*
 * Runs one playable scene. It loads the scene in steps spread over frames, and each frame it
 * advances the player, partner, NPCs, monsters and scripted events. It also draws the map, sprites
 * and overlay interface, and answers the script engine's conditions and actions. While stateStep
 * is non-zero, update only calls loadScene, which runs one loadStage stage per call until
 * stateStep reaches 100. After loading, update walks a priority chain in which pauses, camera
 * moves, rewards, dialogs, warps and scripted NPC moves return early and hold back play. Timed
 * script actions clear actionDone, and update or drawEffects set it again when they end. Quest
 * tasks live as flat records in taskData.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most state is static and shared with Util, Dialog, GameState and World, so static helpers such
 * as addNpc, drawOverlay and the task methods reach sprites, npcs and taskData directly. The
 * instance holds staticSprites, effectSprites and the pause, camera and frame counters.
 */
public final class GameScene implements GameKeyListener, Updatable {
    /**
     * Set by drawDamageNumbers when totalAtk drops to 0 or below. While it is set, update ignores
     * all play and waits for an OK or soft key, then calls GameCanvas.setState(3) and clears it.
     * drawOverlay paints image 196 over the screen.
     */
    public static boolean gameOver = false;
    /**
     * Flat list of Integer task records, appended by three script actions in turn. Action 19
     * (startTask) writes eight header values: -questId as the head, then type, scene, marker, a
     * done flag at offset 4 and three zeros. One of actions 20 to 23 writes gold at offset 8, exp
     * at offset 9 and the goal values from offset 10. Action 29 appends four reward item ids. The
     * scans treat any negative element as the start of a record.
     */
    public static Vector taskData = new Vector();
    /**
     * Marker state per marker id (a sprite's linkA), stored as state + 1 so that 0 means no
     * marker. drawScene and drawOverlay take a non-zero entry and draw icon taskStates - 1 over
     * the sprite and on its minimap cell. Example: startTask stores state 6 as 7, which
     * drawActorIcon shows with cursorG. A met goal stores 8 and shows cursorH.
     */
    public static int[] taskStates = new int[200];
    /**
     * Offset from a record's head to its goal values. Eight header values plus gold and exp make
     * 10, so a kill task keeps its first target type at head + 10 and its first progress at head +
     * 12.
     */
    public static int taskRecordSize = 10;
    /**
     * Quest status by quest id, compared by condition 8. startTask sets 1, and checkTasks sets 2
     * when the goal is met and 1 again if it is lost. completeTask sets 3 after paying the reward.
     */
    public static int[] taskStatus = new int[100];
    public static int pendingAction = 0;
    public static int lastSceneId = 0;
    /**
     * Set after a tile trigger loads script 103 or 128. update clears it on every frame of its
     * loading branch.
     */
    public static boolean tileScriptPlayed = false;
    /**
     * 为 true 时脚本条件一律不成立，脚本动作也不执行。
     */
    private static boolean blockEvents = false;
    /**
     * Set by condition 6 just before loadEventScript, which returns without reading anything while
     * this is false.
     */
    public static boolean resourceLoadPending = false;
    /**
     * Scripted NPC slots. Action 8 fills them; action 9, action 18 and stage 2 of a load clear
     * them. Actions 9, 12 and 14 treat target 99 as the player before they index this array, so
     * slot numbers run from 0 to 9.
     */
    public static AnimSprite[] npcs = new AnimSprite[10];
    /**
     * 对话头像编号；与 20~22 一样，对话文字不按 '#' 拆分，说话人显示为玩家名字。
     */
    private static int heroSpeakerId = 19;
    /**
     * Per NPC slot; a 1 makes update test trigger type 3 with that slot number. addNpc and
     * removeNpc reset a slot to 0. update clears every slot as soon as one death trigger fires, so
     * each frame starts at most one death script.
     */
    public static int[] deadNpcFlags = new int[10];
    private static int lastDialogType = -1;
    /**
     * Progress value per quest name, at the same index as questNames. Action 6 writes it through
     * setQuestValue and condition 3 compares it for equality.
     */
    public static int[] questProgress = new int[100];
    /**
     * 剧情变量名表，下标与 questProgress 对应。
     */
    private static String[] questNames = { "start", "home", "explor", "LKDOOR", "LK1", "LK2", "LK3", "gan", "MFS", "EL", "LR", "YY", "FJS", "HWT", "QA", "LK4", "STAR", "STAR2", "KLR", "MY", "SL", "STAR3", "DOOR1", "DOOR2", "DOOR3", "曼跌库", "传令者", "野猪王", "武戈贝", "斯科文", "下层", "上层", "救援", "克拉克", "永恒树", "结局", "TJ", "", "", "", "", "", "", "", "", "", "", "" };
    /**
     * Pending icon overlays from action 14, four entries per icon: target (99 for the player,
     * otherwise an NPC slot), an extra value, the sprite to draw and the frames left. drawEffects
     * counts the last entry down and empties the whole queue when any icon runs out.
     */
    private static Vector overlayQueue = new Vector();
    /**
     * 移动状态标记数组，用于标记NPC是否正在移动，1表示正在移动，0表示完成移动。
     */
    private static int[] npcMoveActive = new int[10];
    /**
     * NPC 是否在等待动作播放完毕，1 表示等待中。
     */
    private static int[] npcWaitActive = new int[10];
    /**
     * 用于存储每个NPC的目标位置坐标，数组形式为 [NPC索引][目标坐标(x, y)]，其中目标坐标为 [0] 和 [1]。
     */
    private static int[][] npcTargets = new int[10][2];
    /**
     * Animation loops still to play per NPC while npcWaitActive is set. update lowers it once per
     * loop and ends the wait at 0 or below.
     */
    private static int[] npcWaitTimers = new int[10];
    /**
     * True while at least one slot has npcMoveActive set. update recomputes it each frame and sets
     * actionDone on the first frame no NPC is still walking.
     */
    private static boolean npcMoving = false;
    private static boolean npcWaiting = false;
    /**
     * Set by action 12 for the player, with heroPoseLoops loops. While it is set, update only
     * advances the player animation and ends the pose after that many complete cycles.
     */
    private static boolean heroPosing = false;
    private static int heroPoseLoops = 0;
    /**
     * Cleared by action 9 with id 99, and when the menu opens after the player's 16 to 19
     * animation. Set again when a load reaches 100, and at stage 10 of scene 35.
     */
    public static boolean playerVisible = true;
    public static StringBuffer messageBuffer;
    /**
     * Sprite bank that every AnimSprite and createSprite call in this class draws from. A new
     * scene nulls its clips and unloads most actor ids before sprites are rebuilt. drawScene
     * compares a sprite's bank to it before applying its type-based skip rules.
     */
    public static Animation gameMap = null;
    public static AnimSprite player = null;
    public static AnimSprite partner = null;
    /**
     * 当前场景的静态精灵。
     */
    private Vector staticSprites = new Vector();
    /**
     * Sprites of the current scene that take part in depth sorting, triggers and chest targets.
     * TileMap.loadScene fills it with short[] records, and stage 1 replaces them with AnimSprite
     * objects at the same index. Stage 4 removes the player and partner markers, and stage 14
     * sorts the list by the y of each sprite's first bounds rectangle. addNpc inserts in that
     * order.
     */
    static Vector sprites = new Vector();
    /**
     * Effect sprites of the scene. Stage 3 builds them; they animate each frame and draw in the
     * first pass of drawScene without joining the depth sort.
     */
    private Vector effectSprites = new Vector();
    /**
     * Scene being loaded or shown. loadScene sets it and nextScene together on the first step.
     * Triggers and task records read nextScene, while stages, tile sizes and collision patches
     * read currentScene.
     */
    public static int currentScene = 0;
    public static int nextScene = 0;
    /**
     * 场景加载进度，每次加载调用后增加 stateStepSize。
     */
    public static byte stateStep = 0;
    /**
     * 用于控制 stateStep 数值变化的步长。
     */
    private static byte stateStepSize = 2;
    /**
     * 场景加载完成后经过的帧数。
     */
    private int frameCount = 0;
    static Map chasePathFinder = new Map();
    /**
     * Argument vector shared by every trigger check in update. It is cleared and refilled before
     * each ScriptEngine.checkTrigger call, so its contents describe only the check in progress.
     */
    private static Vector triggerArgs = new Vector();
    /**
     * Horizontal margin added on each side of the view when drawScene culls sprites. With
     * viewRangeY it widens the tested rectangle by twice each value; for example, a 240-wide view
     * tests 380 starting 70 left of viewX.
     */
    public static int viewRangeX = 70;
    /**
     * 绘制裁剪时 Y 方向在视口外额外保留的范围。
     */
    public static int viewRangeY = 80;
    /**
     * Scratch buffer filled by getBounds in stage 5. It holds four values per rectangle, and
     * getBounds returns how many rectangles it wrote.
     */
    private int[] spriteBounds = new int[TileMap.boundsSize];
    private String pendingText = null;
    /**
     * Frames left in a script pause from action 10. While it is above 0, update returns right
     * after sprite animation and drops keys.
     */
    private int pauseTimer = 0;
    /**
     * 相机移动标志，表示相机是否正在移动。
     */
    private boolean cameraMoving = false;
    /**
     * Camera target in pixels, set by moveCameraTo from tile coordinates and chased by
     * TileMap.scrollToward while cameraMoving is set.
     */
    private int cameraTargetX = 0;
    private int cameraTargetY = 0;
    /**
     * View position in pixels last set by action 7.
     */
    private int scrollX = 0;
    private int scrollY = 0;
    private int scrollSpeed = 0;
    private boolean sceneBlocked = false;
    /**
     * 当前脚本动作是否已经完成。
     */
    static boolean actionDone = true;

    /**
     * Registers this scene with the script engine. Stage 10 of every scene load registers it again
     * right after ScriptEngine.reset().
     */
    public GameScene() {
        ScriptEngine.register(this);
    }

    /**
     * 分帧加载场景，每次调用推进一个加载步骤。
     *
     * @param sceneId 当前要加载的场景ID
     */
    public final void loadScene(int sceneId) {
        // The first call for a new scene drops everything from the previous one: map image, the
        // three sprite lists, tile data and every cached clip of gameMap. It then records the
        // scene id in currentScene and nextScene before any stage reads them.
        if (stateStep == 0) {
            World.instance.mapImage = null;
            staticSprites.removeAllElements();
            sprites.removeAllElements();
            effectSprites.removeAllElements();
            TileMap.reset();
            for (int i = 0; i < gameMap.clips.length; i++) {
                gameMap.clips[i] = null;
            }
            System.gc();
            currentScene = sceneId;
            nextScene = sceneId;
        }
        // Raw progress, captured before the increment. stateStepSize is 2, so progress runs 0, 2,
        // 4 and so on, and loadStage runs stage step / 2. The cases below match raw values
        // instead, so case 2 runs alongside stage 1, and case 98 alongside stage 49 as the last
        // call before progress reaches 100.
        byte step = stateStep;
        switch (step) {
            case 0:
                try {
                    // Unloads actor ids 0 to 227 except 28, 29, 30, 172 and 181, which stay loaded
                    // across scenes; 29 and 30 are the ids later passed to createSprite for the
                    // player and several HUD sprites. The try surrounds the whole loop, so the
                    // first exception stops the remaining unloads while the load carries on.
                    for (int i = 0; i < 228; i++) {
                        if (i != 28 && i != 29 && i != 30 && i != 172 && i != 181) {
                            gameMap.unloadActor(i);
                        }
                    }
                } catch (Exception e) {
                }
                System.gc();
                break;
            case 2:
                // Resets dialog and HUD state and empties every NPC slot, so the new scene's
                // scripts start with no dialog open and no leftover NPCs.
                Dialog.hudActive = false;
                Dialog.dialogOpen = false;
                Dialog.dialogType = 0;
                Dialog.hudRunning = false;
                GameState.level.hudMode = -1;
                World.instance.player = new Vector();
                World.instance.eventFlag = false;
                Util.textShowing = false;
                for (int i = 0; i < npcs.length; i++) {
                    if (npcs[i] != null) {
                        npcs[i] = null;
                    }
                }
                break;

            case 98:
                // Centres the view on the player created in stage 4, or on the origin when there
                // is none, just before the load ends.
                if (player != null) {
                    TileMap.setView(player.posX, player.posY);
                } else {
                    TileMap.setView(0, 0);
                }
                break;
            default:
                break;
        }
        // Runs after the per-step work above, so on the first call TileMap.loadScene fills lists
        // that were just emptied.
        loadStage(step, stateStepSize);

        // Fifty calls take progress from 0 to 100, the value update waits for.
        stateStep += stateStepSize;
    }

    /**
     * 执行一个场景加载步骤。
     *
     * @param step 当前加载进度
     * @param divisor 进度步长
     */
    private void loadStage(int step, int divisor) {
        // Maps progress to a stage number, so stage n runs when progress equals 2n. Stages 2, 13
        // and 15 and above have no case and only use up a frame.
        switch (step / divisor) {
            case 0:
                // Stage 0: a fresh 200-entry image cache drops the previous scene's images.
                // TileMap.loadScene then fills the three sprite lists with short[] records and
                // builds the tile grid that GameState.loadTiles reads.
                Util.images = new Image[200];
                System.out.println("清空myutil图片数组");
                TileMap.loadScene(currentScene, staticSprites, sprites, effectSprites);
                GameState.loadTiles(TileMap.tiles);
                return;

            case 1:
                // Stage 1 turns each record into a live AnimSprite in place, keeping list order.
                // The record values are sprite id, x, y, linkA marker, action and frame, applied
                // in that order. The same conversion for effectSprites waits until stage 3.
                for (int i = 0; i < staticSprites.size(); i++) {
                    short[] spriteData = (short[]) staticSprites.elementAt(i);
                    Sprite sprite;
                    (sprite = new AnimSprite(gameMap, spriteData[0], true)).setActionId(0);
                    sprite.setPosition(spriteData[1], spriteData[2]);
                    sprite.linkA = spriteData[3];
                    sprite.setActionChecked(spriteData[4], false);
                    sprite.setFrame(spriteData[5]);
                    staticSprites.setElementAt(sprite, i);
                }

                for (int i = 0; i < sprites.size(); i++) {
                    short[] spriteData = (short[]) sprites.elementAt(i);
                    Sprite sprite;
                    (sprite = new AnimSprite(gameMap, spriteData[0], true)).setActionId(0);
                    sprite.setPosition(spriteData[1], spriteData[2]);
                    sprite.linkA = spriteData[3];
                    sprite.setActionChecked(spriteData[4], false);
                    sprite.setFrame(spriteData[5]);
                    sprites.setElementAt(sprite, i);
                }
                break;

            case 3:
                for (int i = 0; i < effectSprites.size(); i++) {
                    short[] spriteData = (short[]) effectSprites.elementAt(i);
                    Sprite sprite;
                    (sprite = new AnimSprite(gameMap, spriteData[0], true)).setActionId(0);
                    sprite.setPosition(spriteData[1], spriteData[2]);
                    sprite.linkA = spriteData[3];
                    sprite.setActionChecked(spriteData[4], false);
                    sprite.setFrame(spriteData[5]);
                    effectSprites.setElementAt(sprite, i);
                }
                break;

            case 4: {
                AnimSprite spr;
                player = null;
                partner = null;
                for (int i = 0; i < sprites.size(); i++) {
                    // Only the first type-29 marker becomes the player. Its position is copied and
                    // the marker is removed, and i = -1 restarts the scan at 0 because the list
                    // shifted.
                    if ((spr = (AnimSprite) sprites.elementAt(i)).getTypeId() == 29 && player == null) {
                        int px = spr.posX;
                        int py = spr.posY;
                        // Scene 35 creates the player with action 69. Actions 69 to 76 are the
                        // range that update's loading branch leaves alone instead of reducing them
                        // to a facing direction.
                        if (currentScene == 35) {
                            player = Util.createSprite(gameMap, 29, 69, 0, 0, 0, true);
                        } else {
                            player = Util.createSprite(gameMap, 29, 0, 0, 0, 0, true);
                        }
                        player.setPosition(px, py);
                        sprites.removeElementAt(i);
                        i = -1;
                    }
                    // The first type-28 marker supplies the partner. When
                    // World.instance.levelCleared is set, a new sprite 201 in action 1 takes the
                    // marker's position; otherwise the marker sprite itself becomes the partner.
                    // Either way the marker leaves sprites and the scan restarts.
                    if (spr.getTypeId() == 28 && partner == null) {
                        if (World.instance.levelCleared) {
                            int px = spr.posX;
                            int py = spr.posY;
                            partner = Util.createSprite(gameMap, 201, 1, 0, 0, 0, true);
                            partner.setPosition(px, py);
                            sprites.removeElementAt(i);
                            i = -1;
                        } else {
                            partner = spr;
                            sprites.removeElementAt(i);
                            i = -1;
                        }
                    }

                    // Once both are found the scan stops, leaving any later markers in the list. A
                    // pending restore (Util.dataLoaded) moves the player to Util.targetX and
                    // Util.targetY and sets both sprites to action 2, once. Otherwise a pending
                    // level event is queued with pendingEvent - 1.
                    if (Util.dataLoaded && player != null && partner != null) {
                        player.posX = Util.targetX;
                        player.posY = Util.targetY;
                        player.setActionId(2);
                        partner.setActionId(2);
                        Util.dataLoaded = false;
                        break;
                    } else if ((GameState.level.pendingEvent != -1 || GameState.level.eventFlag) && player != null && partner != null) {
                        GameState.level.queueEvent(GameState.level.pendingEvent - 1);
                        break;
                    }
                }
                // Fallbacks for scenes without markers. They use the same arguments as the
                // ordinary player sprite and the replacement partner, and copy no marker position.
                if (player == null) {
                    player = Util.createSprite(gameMap, 29, 0, 0, 0, 0, true);
                }
                if (partner == null) {
                    partner = Util.createSprite(gameMap, 201, 1, 0, 0, 0, true);
                    return;
                }
                break;
            }

            case 5: {
                // Stage 5 fills TileMap.spawnTable with one row per bounds rectangle of each
                // ordinary sprite: the four bounds values, the type and the action, counted from
                // row 0. The player, the partner and types 23, 24, 26, 28, 29 and 77 add no rows.
                // Example: a sprite whose getBounds returns 2 fills two consecutive rows with the
                // same type and action. pathRects gets one empty row per spawnCount.
                int spawnIndex = 0;
                TileMap.spawnTable = new short[500][6];
                TileMap.pathRects = new int[GameState.level.spawnCount][4];
                for (int i = 0; i < sprites.size(); i++) {
                    AnimSprite spr;
                    if ((spr = (AnimSprite) sprites.elementAt(i)).getTypeId() != 23 && spr.getTypeId() != 24 && spr.getTypeId() != 26 && spr != player && spr != partner && spr.getTypeId() != 77 && spr.getTypeId() != 28 && spr.getTypeId() != 29) {
                        int count = spr.getBounds(spriteBounds, 1, 0, 0);
                        for (int j = 0; j < count; j++) {
                            TileMap.spawnTable[spawnIndex][0] = (short) spriteBounds[j * 4];
                            TileMap.spawnTable[spawnIndex][1] = (short) spriteBounds[j * 4 + 1];
                            TileMap.spawnTable[spawnIndex][2] = (short) spriteBounds[j * 4 + 2];
                            TileMap.spawnTable[spawnIndex][3] = (short) spriteBounds[j * 4 + 3];
                            TileMap.spawnTable[spawnIndex][4] = (short) spr.getTypeId();
                            TileMap.spawnTable[spawnIndex][5] = (short) spr.getActionId();
                            spawnIndex++;
                        }
                    }
                }
                break;
            }

            case 6:
                // Stage 6 picks the cell size per scene: 48 for scene 0, 36 for scene 26 and 24
                // elsewhere. World, Monster and Enemy get the same value, so the collision grid
                // built next and monster movement agree on cell size.
                if (currentScene == 0) {
                    World.instance.tileSizePx = 48;
                } else if (currentScene == 26) {
                    World.instance.tileSizePx = 36;
                } else {
                    World.instance.tileSizePx = 24;
                }
                if (currentScene == 0) {
                    Monster.tileSize = 48;
                } else if (currentScene == 26) {
                    Monster.tileSize = 36;
                } else {
                    Monster.tileSize = 24;
                }
                if (currentScene == 0) {
                    Enemy.tileSize = 48;
                } else if (currentScene == 26) {
                    Enemy.tileSize = 36;
                } else {
                    Enemy.tileSize = 24;
                }
                World.instance.buildCollisionMap(World.instance.tileSizePx, false, TileMap.spawnTable, TileMap.tiles);
                return;

            case 7:
                // Stage 7 patches the collision grid by scene. Each patch row holds a column then
                // a row, hence [1] then [0] into collisionMap[row][column]; 1 blocks the cell and
                // 0 opens it. Each loop condition includes the scene test, so loops for other
                // scenes end at once. Order settles conflicts: scenes 0 and 26 block then open,
                // while 27 and 30 open then block. A cell in both lists therefore ends open in the
                // first two scenes and blocked in the last two.
                for (int i = 0; i < CollisionPatches.scene0Blocked.length && currentScene == 0; i++) {
                    World.instance.collisionMap[CollisionPatches.scene0Blocked[i][1]][CollisionPatches.scene0Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene0Open.length && currentScene == 0; i++) {
                    World.instance.collisionMap[CollisionPatches.scene0Open[i][1]][CollisionPatches.scene0Open[i][0]] = 0;
                }
                for (int i = 0; i < CollisionPatches.scene1Blocked.length && currentScene == 1; i++) {
                    World.instance.collisionMap[CollisionPatches.scene1Blocked[i][1]][CollisionPatches.scene1Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene26Blocked.length && currentScene == 26; i++) {
                    World.instance.collisionMap[CollisionPatches.scene26Blocked[i][1]][CollisionPatches.scene26Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene26Open.length && currentScene == 26; i++) {
                    World.instance.collisionMap[CollisionPatches.scene26Open[i][1]][CollisionPatches.scene26Open[i][0]] = 0;
                }
                for (int i = 0; i < CollisionPatches.scene27Open.length && currentScene == 27; i++) {
                    World.instance.collisionMap[CollisionPatches.scene27Open[i][1]][CollisionPatches.scene27Open[i][0]] = 0;
                }
                for (int i = 0; i < CollisionPatches.scene3Blocked.length && currentScene == 3; i++) {
                    World.instance.collisionMap[CollisionPatches.scene3Blocked[i][1]][CollisionPatches.scene3Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene5Blocked.length && currentScene == 5; i++) {
                    World.instance.collisionMap[CollisionPatches.scene5Blocked[i][1]][CollisionPatches.scene5Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene6Blocked.length && currentScene == 6; i++) {
                    World.instance.collisionMap[CollisionPatches.scene6Blocked[i][1]][CollisionPatches.scene6Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene10Blocked.length && currentScene == 10; i++) {
                    World.instance.collisionMap[CollisionPatches.scene10Blocked[i][1]][CollisionPatches.scene10Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene12Blocked.length && currentScene == 12; i++) {
                    World.instance.collisionMap[CollisionPatches.scene12Blocked[i][1]][CollisionPatches.scene12Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene13Blocked.length && currentScene == 13; i++) {
                    World.instance.collisionMap[CollisionPatches.scene13Blocked[i][1]][CollisionPatches.scene13Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene14Blocked.length && currentScene == 14; i++) {
                    World.instance.collisionMap[CollisionPatches.scene14Blocked[i][1]][CollisionPatches.scene14Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene15Blocked.length && currentScene == 15; i++) {
                    World.instance.collisionMap[CollisionPatches.scene15Blocked[i][1]][CollisionPatches.scene15Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene19Blocked.length && currentScene == 19; i++) {
                    World.instance.collisionMap[CollisionPatches.scene19Blocked[i][1]][CollisionPatches.scene19Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene23Blocked.length && currentScene == 23; i++) {
                    World.instance.collisionMap[CollisionPatches.scene23Blocked[i][1]][CollisionPatches.scene23Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene27Blocked.length && currentScene == 27; i++) {
                    World.instance.collisionMap[CollisionPatches.scene27Blocked[i][1]][CollisionPatches.scene27Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene28Blocked.length && currentScene == 28; i++) {
                    World.instance.collisionMap[CollisionPatches.scene28Blocked[i][1]][CollisionPatches.scene28Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene29Blocked.length && currentScene == 29; i++) {
                    World.instance.collisionMap[CollisionPatches.scene29Blocked[i][1]][CollisionPatches.scene29Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene30Open.length && currentScene == 30; i++) {
                    World.instance.collisionMap[CollisionPatches.scene30Open[i][1]][CollisionPatches.scene30Open[i][0]] = 0;
                }
                for (int i = 0; i < CollisionPatches.scene30Blocked.length && currentScene == 30; i++) {
                    World.instance.collisionMap[CollisionPatches.scene30Blocked[i][1]][CollisionPatches.scene30Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene31Blocked.length && currentScene == 31; i++) {
                    World.instance.collisionMap[CollisionPatches.scene31Blocked[i][1]][CollisionPatches.scene31Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene32Blocked.length && currentScene == 32; i++) {
                    World.instance.collisionMap[CollisionPatches.scene32Blocked[i][1]][CollisionPatches.scene32Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene33Blocked.length && currentScene == 33; i++) {
                    World.instance.collisionMap[CollisionPatches.scene33Blocked[i][1]][CollisionPatches.scene33Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene34Blocked.length && currentScene == 34; i++) {
                    World.instance.collisionMap[CollisionPatches.scene34Blocked[i][1]][CollisionPatches.scene34Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene42Blocked.length && currentScene == 42; i++) {
                    World.instance.collisionMap[CollisionPatches.scene42Blocked[i][1]][CollisionPatches.scene42Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene35Blocked.length && currentScene == 35; i++) {
                    World.instance.collisionMap[CollisionPatches.scene35Blocked[i][1]][CollisionPatches.scene35Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene36Blocked.length && currentScene == 36; i++) {
                    World.instance.collisionMap[CollisionPatches.scene36Blocked[i][1]][CollisionPatches.scene36Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene37Blocked.length && currentScene == 37; i++) {
                    World.instance.collisionMap[CollisionPatches.scene37Blocked[i][1]][CollisionPatches.scene37Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene39Blocked.length && currentScene == 39; i++) {
                    World.instance.collisionMap[CollisionPatches.scene39Blocked[i][1]][CollisionPatches.scene39Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene41Blocked.length && currentScene == 41; i++) {
                    World.instance.collisionMap[CollisionPatches.scene41Blocked[i][1]][CollisionPatches.scene41Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene44Blocked.length && currentScene == 44; i++) {
                    World.instance.collisionMap[CollisionPatches.scene44Blocked[i][1]][CollisionPatches.scene44Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene45Blocked.length && currentScene == 45; i++) {
                    World.instance.collisionMap[CollisionPatches.scene45Blocked[i][1]][CollisionPatches.scene45Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene47Blocked.length && currentScene == 47; i++) {
                    World.instance.collisionMap[CollisionPatches.scene47Blocked[i][1]][CollisionPatches.scene47Blocked[i][0]] = 1;
                }
                for (int i = 0; i < CollisionPatches.scene38Blocked.length && currentScene == 38; i++) {
                    World.instance.collisionMap[CollisionPatches.scene38Blocked[i][1]][CollisionPatches.scene38Blocked[i][0]] = 1;
                }
                // Monster.wallGrid and Enemy.map share World's grid object, so later changes to
                // collisionMap reach them. itemTable instead receives a cell-by-cell copy with the
                // same dimensions.
                Monster.wallGrid = World.instance.collisionMap;
                Enemy.map = World.instance.collisionMap;
                World.instance.itemTable = new short[World.instance.collisionMap.length][World.instance.collisionMap[0].length];
                for (int i = 0; i < World.instance.itemTable.length; i++) {
                    for (int j = 0; j < World.instance.itemTable[i].length; j++) {
                        World.instance.itemTable[i][j] = World.instance.collisionMap[i][j];
                    }
                }
                break;

            case 8:
                // Stage 8 derives the minimap grid and renders it into World.instance.mapImage;
                // drawOverlay reads both every frame.
                World.instance.buildMinimapGrid(TileMap.tileWidth, false, TileMap.spawnTable, TileMap.tiles);
                World.instance.buildMapImage(World.instance.minimapGrid, World.instance.cellSize);
                return;

            case 9:
                return;

            case 10:
                // Stage 10 clears the script engine and registers this scene again, so conditions
                // and actions resolve here. In scene 35 it also makes the player visible again.
                ScriptEngine.reset();
                ScriptEngine.register(this);
                if (currentScene == 35) {
                    playerVisible = true;
                    return;
                }
                break;

            case 11:
                // Stage 11 starts the particle effect that drawOverlay draws for special scenes.
                if (Util.isSpecialScene(currentScene)) {
                    Util.initParticles(true, Camera.screenW, Camera.screenH);
                    return;
                }
                break;

            case 12:
                // Stage 12 loads the scene's monster table, one row per template, and spawns from
                // it. It runs after stage 7 has built the collision grid and itemTable.
                Actor.monsterData = Util.loadIntTable("res/data.bin", currentScene);
                prepareScene();
                break;

            case 14:
                // Stage 14 bubble-sorts sprites ascending by the y of each sprite's first bounds
                // rectangle, so sprites lower on screen come later in the list. A type-72 sprite
                // counts as y 0 in each comparison and ends near the front. Example: y values 50,
                // 20, 30 become 20, 30, 50 after the passes.
                AnimSprite spr1;
                AnimSprite spr2;
                for (int i = 0; i < sprites.size(); i++) {
                    for (int j = 0; j < sprites.size() - i - 1; j++) {
                        spr1 = (AnimSprite) sprites.elementAt(j);
                        spr2 = (AnimSprite) sprites.elementAt(j + 1);
                        int[] bounds1 = new int[TileMap.boundsSize];
                        int[] bounds2 = new int[TileMap.boundsSize];
                        spr1.getBounds(bounds1, 1, 0, 0);
                        spr2.getBounds(bounds2, 1, 0, 0);
                        if (spr1.getTypeId() == 72) {
                            bounds1[1] = 0;
                        } else if (spr2.getTypeId() == 72) {
                            bounds2[1] = 0;
                        }
                        if (bounds1[1] > bounds2[1]) {
                            sprites.setElementAt(spr1, j + 1);
                            sprites.setElementAt(spr2, j);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 生成当前场景的怪物，并重建界面使用的精灵。
     */
    private void prepareScene() {
        // Resets the frame counter, so the scene-entry trigger in update gets its one chance on
        // the first frames after loading. That trigger fires only when frameCount equals 1, or 3
        // in scene 43.
        frameCount = 0;
        GameState.level.actionLock = 0;
        for (int i = 0; i < GameState.level.slotStats.length; i++) {
            GameState.level.slotStats[i][0] = 0;
            GameState.level.slotStats[i][1] = 0;
            GameState.level.slotStats[i][2] = 0;
        }
        // A scene whose first trigger point is set starts with autoTrigger on. update consumes it
        // when nextScene matches triggerPoints[2].
        if (GameState.level.triggerPoints[0] != -1) {
            GameState.level.autoTrigger = true;
        }
        GameState.level.lastEventTime = System.currentTimeMillis();
        // Existing monsters and enemies release their sprites, and both lists and counters are
        // emptied before new ones spawn.
        for (int i = 0; i < Monster.instances.size(); i++) {
            Actor actor;
            (actor = (Monster) Monster.instances.elementAt(i)).sprite.dispose();
            actor.sprite = null;
        }
        Monster.instances.removeAllElements();
        Monster.count = 0;
        for (int i = 0; i < Enemy.instances.size(); i++) {
            Actor actor;
            (actor = (Enemy) Enemy.instances.elementAt(i)).sprite.dispose();
            actor.sprite = null;
        }
        Enemy.instances.removeAllElements();
        Enemy.count = 0;
        // Scene 35 spawns nothing. The table's first half holds Monster templates and the second
        // half Enemy templates. Column 0 is the copy count, column 1 the sprite type, and a 1 in
        // column 26 keeps the row from spawning here. trySpawn and pickSpawn decide each copy and
        // set the spawn position the constructor reads. Example: an 8-row table gives rows 0 to 3
        // to monsters and 4 to 7 to enemies.
        if (currentScene != 35) {
            for (int i = 0; i < Actor.monsterData.length / 2; i++) {
                for (int j = 0; j < Actor.monsterData[i][0]; j++) {
                    if (Actor.monsterData[i][26] != 1 && Monster.trySpawn(Monster.maxCount, Monster.count)) {
                        new Monster(Monster.spawnTileX, Monster.spawnTileY, Actor.monsterData[i][1], Actor.monsterData[i][2], Actor.monsterData[i][3], Actor.monsterData[i][4], Actor.monsterData[i][5], Actor.monsterData[i][6], Actor.monsterData[i][7], Actor.monsterData[i][8], Actor.monsterData[i][9], Actor.monsterData[i][10] != 0, Actor.monsterData[i][11], Actor.monsterData[i][12], Actor.monsterData[i][13], Actor.monsterData[i][14], Actor.monsterData[i][15], Actor.monsterData[i][16], Actor.monsterData[i][17], Actor.monsterData[i][18], Actor.monsterData[i][19], Actor.monsterData[i][20], Actor.monsterData[i][22], Actor.monsterData[i][23], Actor.monsterData[i][24], Actor.monsterData[i][25], Actor.monsterData[i][26], Actor.monsterData[i][27], Actor.monsterData[i][28], Actor.monsterData[i][29], -1);
                    }
                }
            }
            for (int i = Actor.monsterData.length / 2; i < Actor.monsterData.length; i++) {
                for (int j = 0; j < Actor.monsterData[i][0]; j++) {
                    if (Actor.monsterData[i][26] != 1 && Enemy.pickSpawn(Enemy.maxCount, Enemy.count)) {
                        // Types 131, 202, 213 and 226 become SpecialEnemy, the same split
                        // spawnObject uses. The Monster constructor above omits column 21, while
                        // both enemy constructors pass it.
                        if (Actor.monsterData[i][1] != 131 && Actor.monsterData[i][1] != 202 && Actor.monsterData[i][1] != 213 && Actor.monsterData[i][1] != 226) {
                            new Enemy(Enemy.spawnX, Enemy.spawnY, Actor.monsterData[i][1], Actor.monsterData[i][2], Actor.monsterData[i][3], Actor.monsterData[i][4], Actor.monsterData[i][5], Actor.monsterData[i][6], Actor.monsterData[i][7], Actor.monsterData[i][8], Actor.monsterData[i][9], Actor.monsterData[i][10] != 0, Actor.monsterData[i][11], Actor.monsterData[i][12], Actor.monsterData[i][13], Actor.monsterData[i][14], Actor.monsterData[i][15], Actor.monsterData[i][16], Actor.monsterData[i][17], Actor.monsterData[i][18], Actor.monsterData[i][19], Actor.monsterData[i][20], Actor.monsterData[i][21], Actor.monsterData[i][22], Actor.monsterData[i][23], Actor.monsterData[i][24], Actor.monsterData[i][25], Actor.monsterData[i][26], Actor.monsterData[i][27], Actor.monsterData[i][28], Actor.monsterData[i][29], -1);
                        } else {
                            new SpecialEnemy(Enemy.spawnX, Enemy.spawnY, Actor.monsterData[i][1], Actor.monsterData[i][2], Actor.monsterData[i][3], Actor.monsterData[i][4], Actor.monsterData[i][5], Actor.monsterData[i][6], Actor.monsterData[i][7], Actor.monsterData[i][8], Actor.monsterData[i][9], Actor.monsterData[i][10] != 0, Actor.monsterData[i][11], Actor.monsterData[i][12], Actor.monsterData[i][13], Actor.monsterData[i][14], Actor.monsterData[i][15], Actor.monsterData[i][16], Actor.monsterData[i][17], Actor.monsterData[i][18], Actor.monsterData[i][19], Actor.monsterData[i][20], Actor.monsterData[i][21], Actor.monsterData[i][22], Actor.monsterData[i][23], Actor.monsterData[i][24], Actor.monsterData[i][25], Actor.monsterData[i][26], Actor.monsterData[i][27], Actor.monsterData[i][28], Actor.monsterData[i][29], -1);
                        }
                    }
                }
            }
        }
        // HUD and dialog sprites are nulled and recreated from gameMap, so each scene gets fresh
        // instances after the load emptied the bank's clips. tipSprite is only created when
        // missing. It starts on its last frame, which drawScene treats as not showing.
        GameState.level.nodeSprites[0] = null;
        GameState.level.nodeSprites[1] = null;
        GameState.level.bannerSprite = null;
        GameState.level.pulseSprite = null;
        GameState.level.flashSprite = null;
        GameState.level.iconA = null;
        GameState.level.iconB = null;
        GameState.level.iconC = null;
        GameState.level.iconD = null;
        GameState.level.iconE = null;
        GameState.level.iconF = null;
        GameState.level.iconG = null;
        GameState.level.iconH = null;
        GameState.level.iconI = null;
        GameState.level.iconI = null;
        GameState.level.iconJ = null;
        GameState.level.cursorA = null;
        GameState.level.cursorB = null;
        GameState.level.cursorC = null;
        GameState.level.cursorD = null;
        GameState.level.cursorE = null;
        GameState.level.cursorF = null;
        GameState.level.cursorG = null;
        GameState.level.cursorH = null;
        GameState.level.mainSprite = null;
        GameState.level.dialogSprite = null;
        GameState.level.portrait = null;
        GameState.level.menuSprite = null;
        Dialog.panelA = null;
        Dialog.panelB = null;
        Dialog.panelC = null;
        Dialog.panelD = null;
        Dialog.panelE = null;
        Dialog.panelF = null;
        Dialog.panelG = null;
        Dialog.panelH = null;
        Dialog.panelI = null;
        Dialog.panelJ = null;
        Dialog.panelK = null;
        Dialog.imgBase = null;
        if (Dialog.imgBase == null) {
            Dialog.imgBase = Util.createSprite(gameMap, 196, 0, 0, 0, 0, true);
        }
        if (GameState.level.portrait == null) {
            GameState.level.portrait = Util.createSprite(gameMap, 197, 0, 0, 0, 0, true);
        }
        if (GameState.level.mainSprite == null) {
            GameState.level.mainSprite = Util.createSprite(gameMap, 219, 0, 0, 0, 0, true);
        }
        if (GameState.level.menuSprite == null) {
            GameState.level.menuSprite = Util.createSprite(gameMap, 30, 11, 0, 0, 0, true);
        }
        if (GameState.level.dialogSprite == null) {
            GameState.level.dialogSprite = Util.createSprite(gameMap, 221, 0, 0, 0, 0, true);
        }
        if (GameState.level.nodeSprites[0] == null) {
            GameState.level.nodeSprites[0] = Util.createSprite(gameMap, 30, 1, 0, 0, 0, true);
        }
        if (GameState.level.nodeSprites[1] == null) {
            GameState.level.nodeSprites[1] = Util.createSprite(gameMap, 127, 1, 0, 0, 0, true);
        }
        if (GameState.level.bannerSprite == null) {
            GameState.level.bannerSprite = Util.createSprite(gameMap, 121, 1, 0, 0, 0, true);
        }
        if (GameState.level.pulseSprite == null) {
            GameState.level.pulseSprite = Util.createSprite(gameMap, 195, 0, 0, 0, 0, true);
        }
        if (GameState.level.flashSprite == null) {
            GameState.level.flashSprite = Util.createSprite(gameMap, 180, 1, 0, 0, 0, true);
        }
        if (GameState.level.iconA == null) {
            GameState.level.iconA = Util.createSprite(gameMap, 125, 0, 0, 0, 0, true);
        }
        if (GameState.level.iconB == null) {
            GameState.level.iconB = Util.createSprite(gameMap, 125, 1, 0, 0, 0, true);
        }
        if (GameState.level.iconC == null) {
            GameState.level.iconC = Util.createSprite(gameMap, 125, 2, 0, 0, 0, true);
        }
        if (GameState.level.iconD == null) {
            GameState.level.iconD = Util.createSprite(gameMap, 173, 0, 0, 0, 0, true);
        }
        if (GameState.level.iconE == null) {
            GameState.level.iconE = Util.createSprite(gameMap, 174, 0, 0, 0, 0, true);
        }
        if (GameState.level.iconF == null) {
            GameState.level.iconF = Util.createSprite(gameMap, 175, 0, 0, 0, 0, true);
        }
        if (GameState.level.iconG == null) {
            GameState.level.iconG = Util.createSprite(gameMap, 176, 0, 0, 0, 0, true);
        }
        if (GameState.level.iconH == null) {
            GameState.level.iconH = Util.createSprite(gameMap, 177, 0, 0, 0, 0, true);
        }
        if (GameState.level.iconI == null) {
            GameState.level.iconI = Util.createSprite(gameMap, 178, 0, 0, 0, 0, true);
        }
        if (GameState.level.iconJ == null) {
            GameState.level.iconJ = Util.createSprite(gameMap, 179, 0, 0, 0, 0, true);
        }
        if (GameState.level.cursorA == null) {
            GameState.level.cursorA = Util.createSprite(gameMap, 182, 0, 0, 0, 0, true);
        }
        if (GameState.level.cursorB == null) {
            GameState.level.cursorB = Util.createSprite(gameMap, 182, 1, 0, 0, 0, true);
        }
        if (GameState.level.cursorC == null) {
            GameState.level.cursorC = Util.createSprite(gameMap, 182, 2, 0, 0, 0, true);
        }
        if (GameState.level.cursorD == null) {
            GameState.level.cursorD = Util.createSprite(gameMap, 182, 3, 0, 0, 0, true);
        }
        if (GameState.level.cursorE == null) {
            GameState.level.cursorE = Util.createSprite(gameMap, 182, 4, 0, 0, 0, true);
        }
        if (GameState.level.cursorF == null) {
            GameState.level.cursorF = Util.createSprite(gameMap, 182, 5, 0, 0, 0, true);
        }
        if (GameState.level.cursorG == null) {
            GameState.level.cursorG = Util.createSprite(gameMap, 182, 6, 0, 0, 0, true);
        }
        if (GameState.level.cursorH == null) {
            GameState.level.cursorH = Util.createSprite(gameMap, 182, 7, 0, 0, 0, true);
        }
        if (GameState.level.tipSprite == null) {
            GameState.level.tipSprite = Util.createSprite(gameMap, 30, 8, 0, 0, 0, true);
            GameState.level.tipSprite.elapsed = GameState.level.tipSprite.totalTime() - 1;
        }
        // Ten fresh damage-number slots, drawn and freed by drawDamageNumbers.
        GameState.level.activeSprites = new AnimSprite[10];
        GameState.level.spriteTypes = new int[10];
        GameState.level.spriteFrames = new int[10];
        GameState.level.inBattle = 0;
        GameState.level.walkTicks = 0;
        // Each stat base goes to drawCharacterFace as 0 when it is 0, and otherwise lowered by a
        // fixed amount. For example, a statBase[0] of 55 becomes 2.
        Util.drawCharacterFace((GameState.level.statBase[0] == 0 ? 0 : GameState.level.statBase[0] - 53), (GameState.level.statBase[2] == 0 ? 0 : GameState.level.statBase[2] - 59), (GameState.level.statBase[7] == 0 ? 0 : GameState.level.statBase[7] - 77), GameCanvas.graphics);
    }

    public final void update() {
        // Play is frozen while loading or while Util.busy is set. Loading only advances when
        // Util.animationStep is 55, one stage per frame; reaching 100 moves the animation on and
        // resets actionDone and playerVisible. Keys are dropped. The player is reduced to its
        // facing action (action % 4) unless it is in 69 to 76, so action 26 becomes 2.
        if (Util.busy || stateStep != 0) {
            tileScriptPlayed = false;
            if (Util.animationStep == 55) {
                loadScene(currentScene);
                if (stateStep >= 100) {
                    Util.animationStep += Util.animationStride;
                    actionDone = true;
                    playerVisible = true;
                }
            }
            GameCanvas.clearKeys();
            if (player != null && (player.getActionId() < 69 || player.getActionId() > 76)) {
                player.setActionId(player.getActionId() % 4);
            }
            return;
        }

        Util.refreshGameState();

        // While a HUD page or dialog is open, the streak meter and the equipment bonuses are
        // recomputed here.
        if (GameState.level.hudMode != -1 || Dialog.dialogOpen) {
            // Once streak reaches streakMax, streakValue falls one unit per frame but pauses for
            // 10 frames at each multiple of Util.scale. The timer is armed when the value lands on
            // a multiple, and the drop resumes when the timer runs out. Example with scale 10:
            // from 20 it waits 10 frames, steps to 19, then drops each frame to 10 and waits
            // again. Falling below -streak * scale wraps it to streakMax * scale. Below streakMax
            // all three values reset.
            if (GameState.level.streak >= GameState.level.streakMax) {
                if (GameState.level.streakTimer == 0) {
                    --GameState.level.streakValue;
                } else {
                    --GameState.level.streakTimer;
                    if (GameState.level.streakTimer == 0) {
                        --GameState.level.streakValue;
                    }
                }
                if (GameState.level.streakValue < -GameState.level.streak * Util.scale) {
                    GameState.level.streakValue = GameState.level.streakMax * Util.scale;
                }
                if (GameState.level.streakValue % Util.scale == 0 && GameState.level.streakTimer == 0) {
                    GameState.level.streakTimer = 10;
                }
            } else {
                GameState.level.streakTimer = 10;
                GameState.level.streakValue = 0;
                GameState.level.streak = 0;
            }

            if (Util.isQuickKeyThird(GameCanvas.keyHeld)) {
                GameState.level.flagToggle = !GameState.level.flagToggle;
            }

            // Bonuses are rebuilt from zero every frame, so an effect only counts while it stays
            // in effectTable.
            GameState.level.atkBonus = 0;
            GameState.level.defBonus = 0;
            GameState.level.hpBonus = 0;
            GameState.level.spdBonus = 0;
            GameState.level.mpBonus = 0;
            GameState.level.luckBonus = 0;
            GameState.level.expBonus = 0;
            GameState.level.goldBonus = 0;
            GameState.level.skillBonus = 0;
            GameState.level.critBonus = 0;
            GameState.level.dodgeBonus = 0;

            // Entries whose id lies between effectLo and effectHi add effectTable[i][0] to one
            // stat, chosen by effectType[i]. Other entries pack several bonuses, each as type *
            // 100 + value. For example, 305 adds 5 to hpBonus, and 1004 adds 8 to critBonus
            // because type 10 doubles its value. Types outside 1 to 11 are ignored.
            for (int i = 0; i < GameState.level.effectTable.length; i++) {
                if (GameState.level.effectIds[i] >= GameState.effectLo && GameState.level.effectIds[i] <= GameState.effectHi) {
                    switch (GameState.level.effectType[i]) {
                        case 0:
                            GameState.level.atkBonus += GameState.level.effectTable[i][0];
                            break;
                        case 1:
                            GameState.level.mpBonus += GameState.level.effectTable[i][0];
                            break;
                        case 2:
                            GameState.level.spdBonus += GameState.level.effectTable[i][0];
                            break;
                        case 3:
                            GameState.level.atkBonus += GameState.level.effectTable[i][0];
                            break;
                        case 4:
                            GameState.level.defBonus += GameState.level.effectTable[i][0];
                            break;
                        case 5:
                            GameState.level.hpBonus += GameState.level.effectTable[i][0];
                            break;
                        case 6:
                            GameState.level.luckBonus += GameState.level.effectTable[i][0];
                            break;
                        case 7:
                            GameState.level.dodgeBonus += GameState.level.effectTable[i][0];
                            break;
                        case 8:
                            GameState.level.critBonus += GameState.level.effectTable[i][0];
                            break;
                        case 9:
                            GameState.level.skillBonus += GameState.level.effectTable[i][0];
                            break;
                        default:
                            break;
                    }
                } else {
                    for (int j = 0; j < GameState.level.effectTable[i].length; j++) {
                        int type = GameState.level.effectTable[i][j] / 100;
                        int value = GameState.level.effectTable[i][j] % 100;
                        switch (type) {
                            case 1:
                                GameState.level.atkBonus += value;
                                break;
                            case 2:
                                GameState.level.defBonus += value;
                                break;
                            case 3:
                                GameState.level.hpBonus += value;
                                break;
                            case 4:
                                GameState.level.spdBonus += value;
                                break;
                            case 5:
                                GameState.level.mpBonus += value;
                                break;
                            case 6:
                                GameState.level.luckBonus += value;
                                break;
                            case 7:
                                GameState.level.expBonus += value;
                                break;
                            case 8:
                                GameState.level.goldBonus += value;
                                break;
                            case 9:
                                GameState.level.skillBonus += value;
                                break;
                            case 10:
                                GameState.level.critBonus += value << 1;
                                break;
                            case 11:
                                GameState.level.dodgeBonus += value;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        GameState.updateLevel();
        // The partner follows the player through World.updateChase and animates every frame, even
        // while pauses or dialogs further down stop the rest of play.
        if (partner != null) {
            World.instance.updateChase(player, partner);
            partner.advance(true);
        }

        // Task goals are checked only when no redraw is pending.
        if (!Util.needsRedraw()) {
            checkTasks();
        }
        AnimSprite sprite;

        // Scene sprites animate before any of the blocking states below, so NPCs keep playing
        // their current action during pauses, waits and dialogs. The player is skipped because its
        // animation depends on input handled later.
        for (int i = 0; i < staticSprites.size(); i++) {
            (sprite = (AnimSprite) staticSprites.elementAt(i)).advance(true);
        }

        for (int i = 0; i < sprites.size(); i++) {
            if ((sprite = (AnimSprite) sprites.elementAt(i)) != player) {
                sprite.advance(true);
            }
        }

        for (int i = 0; i < effectSprites.size(); i++) {
            (sprite = (AnimSprite) effectSprites.elementAt(i)).advance(true);
        }

        frameCount++;

        // Pause from action 10: the counter drops once per frame and update returns, halting
        // everything below and dropping keys. At 0 the action completes, and text from action 15
        // is hidden unless it is centred. Example: a pause of 30 holds the script for 30 frames.
        if (pauseTimer > 0) {
            pauseTimer--;
            if (pauseTimer == 0) {
                actionDone = true;
                if (!Util.textCentered) {
                    Util.textShowing = false;
                }
            }
            GameCanvas.clearKeys();
            return;
        }

        // Shake from action 13. Unlike a pause it does not return, so play continues with keys
        // dropped, and the action completes when the counter reaches 0.
        if (Util.shakeTime > 0) {
            if (--Util.shakeTime == 0) {
                actionDone = true;
            }
            GameCanvas.clearKeys();
        }

        // Camera move from action 3. scrollToward returns true while still moving, and update
        // returns until it arrives. The action then completes and the scroll speeds go back to 4
        // and 6, replacing the speed the action set.
        if (cameraMoving) {
            boolean stillMoving = TileMap.scrollToward(cameraTargetX, cameraTargetY);
            System.out.println("moveScreen:" + cameraTargetX + "," + cameraTargetY + "|" + (TileMap.viewX + Camera.viewW / 2) + "," + (TileMap.viewY + Camera.viewH / 2));
            if (stillMoving) {
                return;
            }
            cameraMoving = false;
            actionDone = true;
            TileMap.scrollSpeedX = 4;
            TileMap.scrollSpeedY = 6;
        }
        // Reward display: once at least one second has passed, an OK or attack press advances it,
        // and so does a 30-second timeout. rewardLeft counts down, and each step shows the name of
        // rewardIds[rewardLeft], so rewards appear from the last index to the first. Example:
        // rewardLeft 2 shows ids[1], then ids[0], and the next advance closes the display and
        // completes the action.
        if (GameState.rewardActive) {
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - GameState.rewardTime) >= 1000L
                    && (Util.isOkKey(GameCanvas.keyPressed) || Util.isAttackKey(GameCanvas.keyPressed) || elapsed >= 30000L)) {
                if (GameState.rewardLeft <= 0) {
                    GameState.rewardActive = false;
                    actionDone = true;
                } else {
                    GameState.rewardLeft--;
                    GameState.rewardText = "获得" + GameState.rewardNames[GameState.rewardIds[GameState.rewardLeft]].toString();
                    GameState.level.pulseSprite.setActionId(0);
                    GameState.rewardTime = System.currentTimeMillis();
                }
            }
            GameCanvas.clearKeys();
            return;
        }
        // Game over waits for an OK or soft key, then switches the canvas to state 3.
        if (gameOver) {
            if (Util.isOkKey(GameCanvas.keyPressed) || Util.isSoftKey(GameCanvas.keyPressed)) {
                GameCanvas.setState(3);
                gameOver = false;
            }
            return;
        }
        // The choice list from action 2 and the panel from action 1 each take over the frame. The
        // talk from action 0 (hudRunning) only consumes keys and lets the rest of play continue
        // below.
        if (Dialog.hudActive) {
            Dialog.updateChoice();
            GameCanvas.clearKeys();
            return;
        }
        if (Dialog.dialogOpen) {
            Dialog.updateDialog();
            GameCanvas.clearKeys();
            return;
        }
        if (Dialog.hudRunning) {
            Dialog.handleInput(GameCanvas.keyHeld);
            GameCanvas.clearKeys();
        }
        // A warp from action 5 or 12 runs every frame while pendingWarp stays set; each frame it
        // then steps the player and scrolls toward it.
        if (GameState.level.pendingWarp) {
            GameState.warp(GameState.level.warpX, GameState.level.warpY, GameState.level.warpDir);
            player.advance(true);
            TileMap.scrollToward(player.posX, player.posY);
            return;
        }
        // NPC walks from action 12 move each active NPC one step per frame. The action completes
        // on the first frame that no NPC is still walking.
        if (npcMoving) {
            npcMoving = false;
            for (int i = 0; i < npcMoveActive.length; i++) {
                if (npcMoveActive[i] != 0) {
                    walkNpcStep(i, 4);
                    npcMoving = true;
                }
            }
            if (!npcMoving) {
                actionDone = true;
            }
            return;
        }
        // Hero pose from action 12. A loop is counted each time the animation sits on its last
        // tick, so heroPoseLoops 2 plays two full cycles; a count of 0 or less ends at once.
        if (heroPosing) {
            if (heroPoseLoops != 0) {
                player.advance(true);
                if (player.elapsed == player.totalTime() - 1) {
                    heroPoseLoops--;
                }
            }
            if (heroPoseLoops <= 0) {
                heroPosing = false;
                actionDone = true;
            }
            return;
        }
        // NPC waits from action 12 count loops the same way, using the animation already advanced
        // in the sprite loop above. A slot stops waiting when its counter reaches 0.
        if (npcWaiting) {
            npcWaiting = false;
            for (int i = 0; i < npcWaitActive.length; i++) {
                if (npcWaitActive[i] != 0) {
                    if (npcs[i].elapsed == npcs[i].totalTime() - 1) {
                        npcWaitTimers[i]--;
                    }
                    if (npcWaitTimers[i] <= 0) {
                        npcWaitActive[i] = 0;
                    } else {
                        npcWaiting = true;
                    }
                }
            }
            if (!npcWaiting) {
                actionDone = true;
            }
            return;
        }
        // Monsters update only when no redraw is pending and after every blocking state above has
        // passed.
        if (!Util.needsRedraw()) {
            updateMonsters();
        }
        // Triggers are examined only while no script is running.
        if (!ScriptEngine.isIdle()) {
            return;
        }
        // Four trigger kinds are tested in order, outside battle and outside the player's 16 to 19
        // actions: scene entry (type 0), continuous scene checks (type 5), the tile under the
        // player (type 1) and NPC deaths (type 3). The first that fires sets spawnPending, drops
        // keys and ends the frame.
        if (!Util.needsRedraw() && GameState.level.inBattle == 0 && (player.getActionId() < 16 || player.getActionId() > 19)) {
            triggerArgs.removeAllElements();
            triggerArgs.addElement(new Integer(nextScene));
            triggerArgs.addElement(new Integer(0));
            triggerArgs.addElement(new Integer(0));
            triggerArgs.addElement(new Integer(0));
            // Scene entry fires only on one frame after loading: frame 1, or frame 3 in scene 43.
            int delay = nextScene == 43 ? 3 : 1;
            if (frameCount == delay && ScriptEngine.checkTrigger(0, triggerArgs)) {
                System.out.println("判断场景触发" + nextScene);
                Actor.spawnPending = true;
                GameCanvas.clearKeys();
                return;
            }
            triggerArgs.removeAllElements();
            triggerArgs.addElement(new Integer(nextScene));
            if (ScriptEngine.checkTrigger(5, triggerArgs)) {
                System.out.println("判断一直场景" + nextScene);
                Actor.spawnPending = true;
                GameCanvas.clearKeys();
                return;
            }
            // Finds the tile under the player from its pixel position; posX 100 with 24-pixel
            // tiles gives column 4. The tile grid is indexed by column first.
            byte tileValue = TileMap.tiles[player.posX / TileMap.tileWidth][player.posY / TileMap.tileHeight];
            triggerArgs.removeAllElements();
            triggerArgs.addElement(new Integer(tileValue));
            triggerArgs.addElement(new Integer(nextScene));
            triggerArgs.addElement(new Integer(0));
            triggerArgs.addElement(new Integer(0));
            // After script 103 or 128 has run, tile 5 in scene 20 and tile 2 in scene 43 stop
            // firing. This lasts until a scene load clears tileScriptPlayed.
            if ((tileValue != 5 || nextScene != 20 || !tileScriptPlayed)
                    && (tileValue != 2 || nextScene != 43 || !tileScriptPlayed)
                    && ScriptEngine.checkTrigger(1, triggerArgs)) {
                // EventScript.sceneId holds the id that loadEventScript last set, so scripts 103
                // and 128 mark their tiles as played.
                System.out.println("触碰地块触发" + nextScene + "**" + tileValue);
                if (EventScript.sceneId == 103 || EventScript.sceneId == 128) {
                    tileScriptPlayed = true;
                }
                Actor.spawnPending = true;
                GameCanvas.clearKeys();
                return;
            }
            // Only flagged slots are tested, in slot order. The first death trigger that fires
            // clears every flag.
            for (int i = 0; i < deadNpcFlags.length; i++) {
                if (deadNpcFlags[i] == 1) {
                    triggerArgs.removeAllElements();
                    triggerArgs.addElement(new Integer(i));
                    if (ScriptEngine.checkTrigger(3, triggerArgs)) {
                        System.out.println("死亡触发啊");
                        for (int j = 0; j < deadNpcFlags.length; j++) {
                            deadNpcFlags[j] = 0;
                        }
                        Actor.spawnPending = true;
                        GameCanvas.clearKeys();
                        return;
                    }
                }
            }
        }
        // After a trigger fires, the camera scrolls back to the player before play resumes.
        // spawnActive stays true meanwhile, which makes updateMonsters do nothing.
        if (Actor.spawnPending) {
            if (!TileMap.scrollToward(player.posX, player.posY)) {
                Actor.spawnPending = false;
                Actor.spawnActive = false;
                return;
            }
            Actor.spawnActive = true;
            return;
        }
        // Normal play resumes here. lastChoice is reset to -99 and blockEvents is lifted, ending
        // any block set by action 30 or by a failed condition 7.
        Dialog.lastChoice = -99;
        blockEvents = false;
        Actor.spawnPending = false;
        // When the partner finishes an action in 8 to 11, World.faceTarget runs with the player
        // and the partner.
        if (partner.getActionId() >= 8 && partner.getActionId() <= 11 && partner.elapsed == partner.totalTime() - 1) {
            World.faceTarget(player, partner);
        }
        // With no chest event in progress, triggerEvent receives whether an automatic event is
        // due. That is the case when autoTrigger is on or the first trigger point is set, and at
        // least autoDelaySec seconds have passed since lastAutoTime. Otherwise the open event
        // below drives the chest sprite.
        if (!GameState.level.eventPending && !GameState.level.rewardPending) {
            GameState.level.triggerEvent((GameState.level.autoTrigger || GameState.level.triggerPoints[0] != -1)
                    && System.currentTimeMillis() - GameState.level.lastAutoTime >= 1000 * GameState.level.autoDelaySec);
        } else {
            long now = System.currentTimeMillis();
            // The inner branch runs unless OK or attack is pressed while a reward is pending. That
            // combination closes the event instead, resetting the same fields drawOverlay resets
            // after paying a reward.
            if (!Util.isOkKey(GameCanvas.keyPressed) && !Util.isAttackKey(GameCanvas.keyHeld) || !GameState.level.rewardPending) {
                if (!GameState.level.rewardPending) {
                    // Finds the scene sprite whose first bounds rectangle equals the target slot's
                    // path rectangle, searching from the end. With no match, targetSpriteIndex
                    // keeps its previous value.
                    for (int i = sprites.size() - 1; i >= 0; i--) {
                        AnimSprite candidate = (AnimSprite) sprites.elementAt(i);
                        int[] bounds = new int[TileMap.boundsSize];
                        candidate.getBounds(bounds, 1, 0, 0);
                        if (bounds[0] == TileMap.pathRects[GameState.level.targetSlot][0]
                                && bounds[1] == TileMap.pathRects[GameState.level.targetSlot][1]
                                && bounds[2] == TileMap.pathRects[GameState.level.targetSlot][2]
                                && bounds[3] == TileMap.pathRects[GameState.level.targetSlot][3]) {
                            GameState.level.targetSpriteIndex = i;
                            break;
                        }
                    }
                    AnimSprite target = (AnimSprite) sprites.elementAt(GameState.level.targetSpriteIndex);
                    // A soft key during the moveDelaySec window cancels the pending event and
                    // restarts the window.
                    if (Util.isSoftKey(GameCanvas.keyHeld) && now - GameState.level.lastMoveTime < 1000 * GameState.level.moveDelaySec) {
                        GameState.level.lastMoveTime = now;
                        GameState.level.eventPending = false;
                    }
                    // Once the window has passed, a target in action 0 switches to action 1. When
                    // action 1 reaches its last frame, the reward becomes pending and openTarget
                    // runs for the slot, so drawOverlay pays it on the next draw.
                    if (target.getActionId() == 0 && now - GameState.level.lastMoveTime >= 1000 * GameState.level.moveDelaySec) {
                        target.setActionId(1);
                    }
                    if (target.getActionId() == 1 && target.getFrameId() == target.getFrameCount() - 1 && !GameState.level.rewardPending) {
                        GameState.level.rewardPending = true;
                        GameState.level.openTarget(GameState.level.targetSlot, 1);
                        Math.abs(Util.random.nextInt());
                    }
                }
            } else {
                GameState.level.actionLock--;
                GameState.level.targetSlot = -1;
                GameState.level.lastEventTime = now;
                GameState.level.eventPending = false;
                GameState.level.rewardPending = false;
            }
            GameCanvas.clearKeys();
        }
        // OK or attack with a target slot and no open event starts that slot's event.
        if (!GameState.level.eventPending && GameState.level.targetSlot != -1 && (Util.isOkKey(GameCanvas.keyPressed) || Util.isAttackKey(GameCanvas.keyHeld))) {
            GameState.level.selectEvent(GameState.level.targetSlot);
            GameCanvas.clearKeys();
            return;
        }
        // Spawns a wave in either of two cases: autoTrigger is on and the scene matches
        // triggerPoints[2], or no event is open and actDelay seconds have passed since
        // lastEventTime. The automatic case then clears autoTrigger, so it happens once.
        if ((GameState.level.autoTrigger && nextScene == GameState.level.triggerPoints[2]) || (!GameState.level.eventPending && System.currentTimeMillis() - GameState.level.lastEventTime >= 1000 * GameState.level.actDelay)) {
            GameState.level.lastEventTime = System.currentTimeMillis();
            GameState.level.spawnWave(GameState.level.autoTrigger && nextScene == GameState.level.triggerPoints[2]);
            if (GameState.level.autoTrigger && nextScene == GameState.level.triggerPoints[2]) {
                GameState.level.autoTrigger = false;
            }
        }
        // Actions 16 to 19 play the portrait animation. When portrait.advance(false) reports true,
        // menu 0 opens and the player is hidden.
        if (player.getActionId() >= 16 && player.getActionId() <= 19) {
            if (GameState.level.portrait.advance(false)) {
                GameState.level.showMenu(0, 0);
                playerVisible = false;
            }
            GameCanvas.clearKeys();
            return;
        }
        // World.instance.phase: updateMonsters moves 0 to 1, and a soft key in phase 1 moves it to
        // 2. Phase 2 hands the whole frame to updateMenu.
        if (World.instance.phase != 2 && Dialog.handleMessages()) {
            return;
        }
        if (World.instance.phase == 2) {
            World.instance.updateMenu();
            return;
        }
        if (World.instance.phase == 1 && Util.isSoftKey(GameCanvas.keyHeld)) {
            World.instance.phase = 2;
            GameCanvas.clearKeys();
            return;
        }
        if (player != null) {
            GameState.prepareLevel();
            GameState.level.tickState();
            if (!GameState.level.inMenu) {
                if (GameState.level.inBattle != 0) {
                    GameCanvas.clearKeys();
                }
                // Attacks keep the facing direction and pick the action block from the combo step:
                // step 0 uses 24 to 27, step 1 uses 28 to 31 and step 2 uses 32 to 35. Example:
                // facing 3 at step 1 gives 31. An attack in progress continues after the key is
                // released.
                if (Util.isAttackKey(GameCanvas.keyHeld) || (player.getActionId() >= 24 && player.getActionId() <= 35)) {
                    if (GameState.level.comboStep == 0) {
                        player.changeAction(player.getActionId() % 4 + 24);
                    } else if (GameState.level.comboStep == 1) {
                        player.changeAction(player.getActionId() % 4 + 24 + 4);
                    } else if (GameState.level.comboStep == 2) {
                        player.changeAction(player.getActionId() % 4 + 24 + 8);
                    }
                    Monster.spawnAttacks(player, -1);
                    Enemy.shootAtPlayer(player, -1);
                } else if (player.getActionId() >= 0 && player.getActionId() <= 7) {
                    // Quick skills and items are accepted only while the player stands in a facing
                    // action (0 to 3). Key codes 10, 12 and 16 use quick items 0, 1 and 2.
                    if (player.getActionId() >= 0 && player.getActionId() <= 3) {
                        if (Util.isQuickKeyFirst(GameCanvas.keyHeld) && GameState.level.quickSlots[0] != 0) {
                            GameState.level.useSkill(GameState.level.quickSlots[0]);
                            GameCanvas.clearKeys();
                        } else if (Util.isQuickKeyThird(GameCanvas.keyHeld) && GameState.level.quickSlots[2] != 0) {
                            GameState.level.useSkill(GameState.level.quickSlots[2]);
                            GameCanvas.clearKeys();
                        } else if (Util.isQuickKeySecond(GameCanvas.keyHeld) && GameState.level.quickSlots[1] != 0) {
                            GameState.level.useSkill(GameState.level.quickSlots[1]);
                            GameCanvas.clearKeys();
                        } else if (GameCanvas.keyPressed == 10) {
                            Util.useItem(GameState.level.quickItems[0]);
                            GameCanvas.clearKeys();
                        } else if (GameCanvas.keyPressed == 12) {
                            Util.useItem(GameState.level.quickItems[1]);
                            GameCanvas.clearKeys();
                        } else if (GameCanvas.keyPressed == 16) {
                            Util.useItem(GameState.level.quickItems[2]);
                            GameCanvas.clearKeys();
                        } else if (currentScene != 0 && GameCanvas.keyPressed == 10) {
                            GameCanvas.clearKeys();
                        } else if (GameState.level.floorIndex != GameState.level.lastFloor) {
                            GameState.level.lastFloor = GameState.level.floorIndex;
                            GameState.level.useSkill(19);
                            GameState.level.upgradeA++;
                            GameState.level.upgradeB++;
                            GameState.level.upgradeC++;
                            GameState.level.upgradeD++;
                            GameState.level.upgradeE++;
                            GameState.level.upgradeF++;
                            GameState.level.upgradeG++;
                            GameState.level.upgradeH++;
                            GameState.level.upgradeI++;
                            GameState.level.upgradeJ += 2;
                            GameState.level.upgradeK++;
                            GameState.level.upgradeL++;
                            GameState.level.baseAtk = GameState.level.baseAtk + GameState.level.baseAtk / 10;
                            GameState.level.baseDef = GameState.level.baseDef + GameState.level.baseDef / 6;
                            GameState.level.totalAtk = GameState.level.baseAtk + GameState.level.defBonus;
                            GameState.level.totalDef = GameState.level.baseDef + GameState.level.hpBonus + World.instance.buffs[5];
                            GameCanvas.clearKeys();
                        }
                    }
                    GameState.level.updateHero(player, cameraMoving);
                    // The event near the player is looked up after every hero update and stored as
                    // a byte.
                    GameState.level.pendingEvent = (byte) GameState.level.findEvent(currentScene, EventTable.entries);
                }
            } else {
                // When the menu is open during battle, the player leaves the menu and its action
                // shifts back by 36.
                if (GameState.level.inBattle != 0) {
                    GameState.level.inMenu = false;
                    player.changeAction(player.getActionId() - 36);
                }
                GameCanvas.clearKeys();
            }
            if (!GameState.level.inMenu) {
                // Actions below 12 loop, and walkTicks counts those frames. Reaching walkLimit
                // resets the combo, so a long enough pause between attacks starts again at step 0.
                if (player.getActionId() < 12) {
                    player.advance(true);
                    GameState.level.walkTicks++;
                    if (GameState.level.walkTicks >= GameState.level.walkLimit) {
                        GameState.level.comboStep = 0;
                    }
                } else if (player.getActionId() >= 24) {
                    // When an attack animation ends, the combo advances, wrapping from 3 to 0. If
                    // the attack key has been released, the player returns to facing and walkTicks
                    // restarts.
                    if (player.advance(false)) {
                        GameState.level.comboStep++;
                        if (GameState.level.comboStep == 3) {
                            GameState.level.comboStep = 0;
                        }
                        if (!Util.isAttackKey(GameCanvas.keyHeld)) {
                            GameState.level.walkTicks = 0;
                            player.changeAction(player.getActionId() % 4);
                        }
                    }
                } else if (player.getActionId() < 16 || player.getActionId() > 19) {
                    // Actions 12 to 15 play once without looping during battle. Otherwise, and for
                    // actions 20 to 23, the player returns to facing when advance(true) reports
                    // true.
                    if (player.getActionId() >= 12 && player.getActionId() < 16 && GameState.level.inBattle != 0) {
                        player.advance(false);
                    } else if (player.advance(true)) {
                        player.changeAction(player.getActionId() % 4);
                    }
                }
            } else {
                player.advance(false);
            }
            GameState.followPlayer(player);
        }
    }

    /**
     * 更新两类怪物的行为和动画。
     * <p>
     * 当 Actor.spawnActive 为 true 时，方法将不执行任何操作。
     */
    private static void updateMonsters() {
        if (Actor.spawnActive) {
            return;
        }
        // When the World cooldown is ready, phase 0 becomes 1, and each later ready tick in phase
        // 1 costs 5 power. elapsedTime counts frames outside phase 2.
        if (World.instance.isCooldownReady()) {
            if (World.instance.phase == 0) {
                World.instance.phase = 1;
            } else if (World.instance.phase == 1) {
                World.instance.addPower(-5);
            }
        }
        if (World.instance.phase != 2) {
            World.instance.elapsedTime += 1L;
        }
        // Each monster takes the first branch that applies. Dying monsters tick their lifetime and
        // stunned ones choose an action. Ones with a chase sprite hold their facing pose, with
        // type 131 fixed on frame 6. Active ones move, and idle ones without a target move toward
        // the player. While a talk is running (Dialog.hudRunning), only dying monsters tick and
        // nothing animates.
        for (int i = 0; i < Monster.instances.size(); i++) {
            Monster monster;
            if ((monster = (Monster) Monster.instances.elementAt(i)).dying) {
                monster.tickLifetime();
            } else if (monster.stunTimer != 0 && !Dialog.hudRunning) {
                monster.chooseAction(monster.sprite, monster.target);
            } else if (monster.chaseSprite != null && !Dialog.hudRunning) {
                monster.sprite.setActionChecked(monster.sprite.actionId % 4, false);
                if (monster.sprite.getTypeId() == 131) {
                    monster.sprite.setFrame(6);
                }
            } else if (!monster.idle && !Dialog.hudRunning) {
                monster.updateMovement();
            } else if (monster.targetSprite == null && !Dialog.hudRunning) {
                monster.moveToward(player, monster.sprite);
            }
            if (!Dialog.hudRunning) {
                monster.updateState(monster.slot, monster.sprite, monster.dying);
            }
            if (!Dialog.hudRunning) {
                // Dying monsters and those in actions 12 to 15 (actionId / 4 == 3) play once; the
                // others loop. Example: action 13 gives 13 / 4 = 3, a one-shot.
                if (!monster.dying && monster.sprite.actionId / 4 != 3) {
                    monster.sprite.advance(true);
                } else {
                    monster.sprite.advance(false);
                }
            }
        }
        for (int i = 0; i < Enemy.instances.size(); i++) {
            Enemy enemy;
            if ((enemy = (Enemy) Enemy.instances.elementAt(i)).dying) {
                enemy.tickLifetime();
            } else if (enemy.stunTimer != 0 && !Dialog.hudRunning) {
                enemy.chooseAction(enemy.sprite, enemy.target);
            } else if (enemy.chaseSprite != null && !Dialog.hudRunning) {
                enemy.sprite.setActionChecked(enemy.sprite.actionId % 4, false);
                if (enemy.sprite.getTypeId() == 131) {
                    enemy.sprite.setFrame(6);
                }
            } else if (!enemy.idle && !Dialog.hudRunning) {
                enemy.updateMovement();
            } else if (enemy.targetSprite == null && !Dialog.hudRunning) {
                enemy.moveToward(player, enemy.sprite);
            }
            if (!Dialog.hudRunning) {
                enemy.updateState(enemy.slot, enemy.sprite, enemy.dying);
            }
            if (!Dialog.hudRunning) {
                // Animation depends on type. Types 202, 213 and 226 loop only in actions 0 to 7.
                // Type 131 advances, without looping, only when it is not fixedAim and is either
                // dying or at its shot limit. All other types loop unless dying or stunned.
                if (enemy.sprite.getTypeId() != 202 && enemy.sprite.getTypeId() != 213 && enemy.sprite.getTypeId() != 226) {
                    if (enemy.sprite.getTypeId() == 131) {
                        if (!enemy.fixedAim && (enemy.dying || enemy.shotCount == enemy.shotLimit)) {
                            enemy.sprite.advance(false);
                        }
                    } else if (!enemy.dying && enemy.stunTimer == 0) {
                        enemy.sprite.advance(true);
                    } else {
                        enemy.sprite.advance(false);
                    }
                } else if (enemy.sprite.actionId >= 0 && enemy.sprite.actionId <= 7) {
                    enemy.sprite.advance(true);
                } else {
                    enemy.sprite.advance(false);
                }
            }
        }
    }

    /**
     * 检测矩形列表中是否有矩形与指定区域重叠（边界相接不算）。
     *
     * @param isClip 未使用
     * @param clipData 矩形列表，每项为 x, y, 宽, 高
     * @param x 区域左上角 x 坐标
     * @param y 区域左上角 y 坐标
     * @param width 区域宽度
     * @param height 区域高度
     * @return 有重叠返回 true，否则返回 false
     */
    public static boolean anyOverlap(boolean isClip, short[][] clipData, int x, int y, int width, int height) {
        for (int i = 0; i < clipData.length; i++) {
            if (overlaps(clipData[i][0], clipData[i][1], clipData[i][2], clipData[i][3], x, y, width, height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查找第一个与指定区域重叠的矩形（边界相接不算）。
     *
     * @param isClip 未使用
     * @param clipData 矩形列表，每项为 x, y, 宽, 高
     * @param x 区域左上角 x 坐标
     * @param y 区域左上角 y 坐标
     * @param width 区域宽度
     * @param height 区域高度
     * @return 重叠矩形的下标；没有重叠返回 -1
     */
    public static int findOverlap(boolean isClip, int[][] clipData, int x, int y, int width, int height) {
        for (int i = 0; i < clipData.length; i++) {
            if (overlaps(clipData[i][0], clipData[i][1], clipData[i][2], clipData[i][3], x, y, width, height)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查找第一个与指定区域接触的矩形（边界相接也算）。
     *
     * @param clipData 矩形列表，每项为 x, y, 宽, 高, 值
     * @param x 区域左上角 x 坐标
     * @param y 区域左上角 y 坐标
     * @param width 区域宽度
     * @param height 区域高度
     * @return 该矩形的第 5 项；没有接触返回 -1
     */
    public static int findTouchingValue(short[][] clipData, int x, int y, int width, int height) {
        // Rectangles are tested in array order, and the value of the first touching one is
        // returned, so earlier rows win when several touch.
        for (int i = 0; i < clipData.length; i++) {
            if (touches(clipData[i][0], clipData[i][1], clipData[i][2], clipData[i][3], x, y, width, height)) {
                return clipData[i][4];
            }
        }
        return -1;
    }

    /**
     * 判断两个矩形是否重叠，边界相接不算重叠。
     *
     * @return 重叠返回 true，否则返回 false
     */
    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons, so rectangles that only share an edge do not overlap. Example: (0,
        // 0, 10, 10) and (10, 0, 5, 5) fail, because 10 < 0 + 10 is false.
        if (y2 + h2 > y1 && y2 < y1 + h1 && x2 + w2 > x1 && x2 < x1 + w1) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个矩形是否重叠或边界相接。
     *
     * @return 接触返回 true，否则返回 false
     */
    public static final boolean touches(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The same test with non-strict comparisons, so the edge-sharing pair (0, 0, 10, 10) and
        // (10, 0, 5, 5) counts as touching.
        if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1) {
            return true;
        }
        return false;
    }

    /**
     * Draws each active damage sprite above the player's head: centred on the player's bounds,
     * shifted 5 right and 20 above the top, in screen coordinates. While a sprite shows frame 1,
     * its amount in spriteTypes is taken from totalAtk, and reaching 0 or below sets gameOver. A
     * slot is freed when its non-looping animation reports true.
     */
    private static void drawDamageNumbers(Graphics g) {
        int[] bounds = new int[TileMap.boundsSize];
        player.getBounds(bounds, 0, 0, 0);
        for (int i = 0; i < GameState.level.activeSprites.length; i++) {
            if (GameState.level.activeSprites[i] != null) {
                Util.drawDamage(g, GameState.level.activeSprites[i], GameState.level.spriteTypes[i], bounds[0] + bounds[2] / 2 - TileMap.viewX + 5, bounds[1] - 20 - TileMap.viewY, GameState.level.inBattle, GameState.level.spriteFrames[i]);
                if (GameState.level.activeSprites[i].getFrameId() == 1) {
                    GameState.level.totalAtk -= GameState.level.spriteTypes[i];
                    if (GameState.level.totalAtk <= 0) {
                        gameOver = true;
                    }
                }
                if (GameState.level.activeSprites[i].advance(false)) {
                    GameState.level.activeSprites[i] = null;
                }
            }
        }
    }

    /**
     * 绘制场景之上的界面：小地图、宝箱奖励、对话框、提示文字等。
     *
     * @param g 绘图上下文
     */
    public static void drawOverlay(Graphics g) {
        AnimSprite actor;

        // Minimap in the top right: its left edge is screenW - (columns + 2) * cellSize - 10 and
        // its top is 30. Example: a 240-wide screen with 20 columns and cellSize 3 gives x 164.
        World.instance.drawMinimap(World.instance.mapImage, TileMap.tileWidth, World.instance.cellSize, Camera.screenW - (World.instance.minimapGrid[0].length + 2) * World.instance.cellSize - 10, 30, g, player.posX, player.posY, World.instance.markerSize);

        // Sprites carrying a task marker blink on the minimap while drawPhase is 1, visible 3 of
        // every 6 frames. The marker sits at tile column + 1 and row + 1 cells from the minimap
        // origin; the row is also found by dividing by tileWidth.
        for (int i = 0; i < sprites.size(); i++) {
            if ((actor = (AnimSprite) sprites.elementAt(i)).linkA != -1 && taskStates[actor.linkA] != 0) {
                setClipFull(g);
                if (World.instance.drawPhase == 1 && GameCanvas.frameTick % 6L > 2L) {
                    g.setColor(World.instance.colorGreen);
                    g.fillRect((actor.posX / TileMap.tileWidth + 1) * World.instance.cellSize
                            + (Camera.screenW - (World.instance.minimapGrid[0].length + 2) * World.instance.cellSize - 10),
                            (actor.posY / TileMap.tileWidth + 1) * World.instance.cellSize + 30,
                            World.instance.markerSize, World.instance.markerSize);
                }
            }
        }

        g.setClip(0, 0, Camera.screenW, Camera.screenH);
        // && binds tighter than ||, so particles show whenever nextScene is special, or when
        // currentScene is special and the animation has reached step 55.
        if (Util.isSpecialScene(nextScene) || Util.isSpecialScene(currentScene) && Util.animationStep >= 55) {
            Util.updateParticles(g, 16434035, Camera.screenW, Camera.screenH);
        }

        g.setClip(0, 0, Camera.screenW, Camera.screenH);
        // While inside the moveDelaySec window, the banner plays and lastMoveTime is refreshed
        // every frame. That keeps the window open until the banner's non-looping animation
        // finishes. Then lastMoveTime is pushed back by the full delay, so the window closes at
        // once.
        if (GameState.level.eventPending) {
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - GameState.level.lastMoveTime) < 1000 * GameState.level.moveDelaySec) {
                GameState.level.bannerSprite.setPosition(Camera.screenW / 2, Camera.screenH / 3);
                GameState.level.bannerSprite.drawAt(g, 0, 0);
                GameState.level.lastMoveTime = System.currentTimeMillis();
                if (GameState.level.bannerSprite.advance(false)) {
                    GameState.level.lastMoveTime -= (long) (1000 * GameState.level.moveDelaySec);
                }
            } else if (GameState.level.rewardPending) {
                // A pending reward is paid once, tiered by floorIndex: below 6, 6 to 11, 12 to 17,
                // 18 to 23, 24 to 31, then 32 and above. In each tier an even random value gives
                // gold (100, 150, 200, 250, 300 or 400). An odd value gives a random item from the
                // tier's list, or a full-bag message when the item does not fit.
                if (GameState.level.floorIndex < 6) {
                    if (Util.random.nextInt() % 2 == 0) {
                        Util.showMessage("获得100金");
                        GameState.level.gold += 100;
                    } else {
                        int[] items = {1, 2, 7, 8, 13, 16, 17, 18, 19, 20, 36, 37, 42, 43, 48, 49, 54, 55, 60, 61, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 34};
                        int idx = Math.abs(Util.random.nextInt()) % items.length;
                        if (Util.addItemToBag(items[idx])) {
                            Util.showMessage("获得" + GameState.rewardNames[items[idx]].toString());
                        } else {
                            Util.showMessage("背包已满");
                        }
                    }
                } else if (GameState.level.floorIndex >= 6 && GameState.level.floorIndex < 12) {
                    if (Util.random.nextInt() % 2 == 0) {
                        Util.showMessage("获得150金");
                        GameState.level.gold += 150;
                    } else {
                        int[] items = {1, 2, 7, 8, 13, 16, 17, 18, 19, 20, 36, 37, 42, 43, 48, 49, 54, 55, 60, 61, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 34};
                        int idx = Math.abs(Util.random.nextInt()) % items.length;
                        if (Util.addItemToBag(items[idx])) {
                            Util.showMessage("获得" + GameState.rewardNames[items[idx]].toString());
                        } else {
                            Util.showMessage("背包已满");
                        }
                    }
                } else if (GameState.level.floorIndex >= 12 && GameState.level.floorIndex < 18) {
                    if (Util.random.nextInt() % 2 == 0) {
                        Util.showMessage("获得200金");
                        GameState.level.gold += 200;
                    } else {
                        int[] items = {3, 9, 13, 16, 17, 18, 19, 20, 38, 44, 50, 56, 62, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 80, 34};
                        int idx = Math.abs(Util.random.nextInt()) % items.length;
                        if (Util.addItemToBag(items[idx])) {
                            Util.showMessage("获得" + GameState.rewardNames[items[idx]].toString());
                        } else {
                            Util.showMessage("背包已满");
                        }
                    }
                } else if (GameState.level.floorIndex >= 18 && GameState.level.floorIndex < 24) {
                    if (Util.random.nextInt() % 2 == 0) {
                        Util.showMessage("获得250金");
                        GameState.level.gold += 250;
                    } else {
                        int[] items = {4, 10, 14, 16, 17, 18, 19, 20, 39, 45, 51, 57, 63, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 81, 34};
                        int idx = Math.abs(Util.random.nextInt()) % items.length;
                        if (Util.addItemToBag(items[idx])) {
                            Util.showMessage("获得" + GameState.rewardNames[items[idx]].toString());
                        } else {
                            Util.showMessage("背包已满");
                        }
                    }
                } else if (GameState.level.floorIndex >= 24 && GameState.level.floorIndex < 32) {
                    if (Util.random.nextInt() % 2 == 0) {
                        Util.showMessage("获得300金");
                        GameState.level.gold += 300;
                    } else {
                        int[] items = {5, 11, 15, 16, 17, 18, 19, 20, 40, 46, 52, 58, 64, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 82, 34};
                        int idx = Math.abs(Util.random.nextInt()) % items.length;
                        if (Util.addItemToBag(items[idx])) {
                            Util.showMessage("获得" + GameState.rewardNames[items[idx]].toString());
                        } else {
                            Util.showMessage("背包已满");
                        }
                    }
                } else {
                    if (Util.random.nextInt() % 2 == 0) {
                        Util.showMessage("获得400金");
                        GameState.level.gold += 400;
                    } else {
                        int[] items = {6, 12, 15, 16, 17, 18, 19, 20, 41, 47, 53, 59, 64, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 83, 34};
                        int idx = Math.abs(Util.random.nextInt()) % items.length;
                        if (Util.addItemToBag(items[idx])) {
                            Util.showMessage("获得" + GameState.rewardNames[items[idx]].toString());
                        } else {
                            Util.showMessage("背包已满");
                        }
                    }
                }
                // The same reset update performs when OK or attack closes the event. It ends the
                // event and restarts lastEventTime, so the wave timer counts from the payout.
                GameState.level.actionLock--;
                GameState.level.targetSlot = -1;
                GameState.level.lastEventTime = System.currentTimeMillis();
                GameState.level.eventPending = false;
                GameState.level.rewardPending = false;
            }
        }

        if (!Util.needsRedraw()) {
            Util.drawNpcName(g);
        }

        // Interface layers in priority order: a HUD page when hudMode is set, otherwise the dialog
        // panel, otherwise the choice list, otherwise the phase-2 scene, the phase-1 prompt and
        // the talk title.
        Dialog.drawHud(g);
        Dialog.drawTop(g, 55, Util.scale * 3 - 2);
        if (GameState.level.hudMode != -1) {
            switch (GameState.level.hudMode) {
                case 0:
                    Dialog.drawStatusA(g);
                    break;
                case 1:
                    Dialog.drawStatusB(g, GameState.level.menuCursor, GameState.level.menuTop);
                    break;
                case 2:
                    Dialog.drawStatusC(g, GameState.level.listCursor, GameState.level.listTop, GameState.level.listCount);
                    break;
                case 3:
                    Dialog.drawStatusD(g, GameState.level.gridCursor, GameState.level.gridTop, GameState.level.gridCount);
                    break;
                case 4:
                    Dialog.drawStatusE(g, GameState.level.tabIndex, GameState.level.tabCursor);
                    break;
                case 5:
                    Dialog.drawStatusF(g, GameState.level.shopCursor, GameState.level.shopTop);
                    break;
                case 6:
                    Dialog.drawStatusG(g, GameState.level.tradeCursor, GameState.level.tradeTop, GameState.level.tradeCount);
                    break;
                default:
                    break;
            }
        } else if (Dialog.dialogOpen) {
            // Panel sprites are created on first use, because prepareScene nulls them for every
            // scene.
            switch (Dialog.dialogType) {
                case 0:
                    if (Dialog.panelA == null) {
                        Dialog.panelA = Util.createSprite(gameMap, 183, 0, 0, 0, 0, true);
                    }
                    Dialog.drawBoxA(g, Dialog.panelA, Dialog.panelAX, Dialog.panelAY);
                    break;
                case 1:
                    if (Dialog.panelB == null) {
                        Dialog.panelB = Util.createSprite(gameMap, 184, 0, 0, 0, 0, true);
                    }
                    Dialog.drawBoxB(g, Dialog.panelB, Dialog.panelBX, Dialog.panelBY);
                    break;
                case 2:
                    if (Dialog.panelC == null) {
                        Dialog.panelC = Util.createSprite(gameMap, 185, 0, 0, 0, 0, true);
                    }
                    Dialog.drawBoxC(g, Dialog.panelC, Dialog.panelCX, Dialog.panelCY);
                    break;
                case 3:
                    if (Dialog.panelD == null) {
                        Dialog.panelD = Util.createSprite(gameMap, 186, 0, 0, 0, 0, true);
                    }
                    Dialog.drawBoxD(g, Dialog.panelD, Dialog.panelDX, Dialog.panelDY);
                    break;
                case 4:
                    if (Dialog.panelE == null) {
                        Dialog.panelE = Util.createSprite(gameMap, 187, 0, 0, 0, 0, true);
                    }
                    Dialog.drawBoxE(g, Dialog.panelE, Dialog.panelEX, Dialog.panelEY);
                    break;
                case 5:
                    if (Dialog.panelF == null) {
                        Dialog.panelF = Util.createSprite(gameMap, 188, 0, 0, 0, 0, true);
                    }
                    Dialog.drawBoxF(g, Dialog.panelF, Dialog.panelFX, Dialog.panelFY, Dialog.panelFFrame);
                    break;
                case 6:
                    if (Dialog.panelG == null) {
                        Dialog.panelG = Util.createSprite(gameMap, 189, 1, 0, 0, 0, true);
                    }
                    Dialog.drawBoxG(g, Dialog.panelG, Dialog.panelGX, Dialog.panelGY, Dialog.panelGFrame);
                    break;
                case 7:
                    if (Dialog.panelH == null) {
                        Dialog.panelH = Util.createSprite(gameMap, 190, 3, 0, 0, 0, true);
                    }
                    Dialog.drawBoxH(g, Dialog.panelH, Dialog.panelHX, Dialog.panelHY, Dialog.panelHFrame);
                    break;
                case 8:
                    if (Dialog.panelI == null) {
                        Dialog.panelI = Util.createSprite(gameMap, 191, 0, 0, 0, 0, true);
                    }
                    Dialog.drawBoxI(g, Dialog.panelI, Dialog.panelIX, Dialog.panelIY, Dialog.panelIFrame);
                    break;
                case 10:
                    if (Dialog.panelJ == null) {
                        Dialog.panelJ = Util.createSprite(gameMap, 193, 0, 0, 0, 0, true);
                    }
                    Dialog.drawBoxJ(g, Dialog.panelJ, Dialog.panelJX, Dialog.panelJY, Dialog.panelJFrame);
                    break;
                case 11:
                    if (Dialog.panelK == null) {
                        Dialog.panelK = Util.createSprite(gameMap, 194, 0, 0, 0, 0, true);
                    }
                    Dialog.drawBoxK(g, Dialog.panelK, Dialog.panelKX, Dialog.panelKY, Dialog.panelKFrame, Dialog.panelKStep);
                    break;
                default:
                    break;
            }
        } else if (Dialog.hudActive) {
            Dialog.drawChoices(Dialog.lastChoice, 8, g, Util.scale, Dialog.lines, Dialog.lineCount);
        } else {
            g.setClip(0, 0, Camera.screenW, Camera.screenH);
            if (World.instance.phase == 2) {
                World.instance.drawScene(g, World.instance.shuffleOrder[World.instance.round]);
            }
            // In phase 1 the prompt blinks, drawn 5 of every 10 frames. cooldownMs counts draws up
            // to 50, after which the prompt stops.
            if (World.instance.phase == 1 && World.instance.cooldownMs < 50L) {
                if (GameCanvas.frameTick % 10L > 4L) {
                    Util.drawOutlinedString(g, "芙兰邀请对话", Camera.screenW / 2, 40, 0, 65280, 17);
                }
                World.instance.cooldownMs += 1L;
            }
            if (Dialog.hudRunning) {
                Dialog.drawTitle(g, Dialog.faceId, Dialog.posY, Dialog.titleBuffer);
            }
        }

        // During actions 16 to 19 the portrait plays centred. After more than 17 ticks, the menu
        // sprite appears at the player.
        if (player.getActionId() >= 16 && player.getActionId() <= 19) {
            GameState.level.portrait.setPosition(Camera.screenW / 2, Camera.screenH / 2);
            GameState.level.portrait.drawAt(g, 0, 0);
            GameState.level.menuSprite.changeAction(11);
            if (GameState.level.portrait.elapsed > 17) {
                Util.drawActor(g, GameState.level.menuSprite, player.posX, player.posY, TileMap.viewX, TileMap.viewY, false);
            }
        }

        drawEffects(g, overlayQueue);

        // Height of the centred text: characters that are not colour marks are counted and divided
        // by charsPerLine, rounding up. Example: 25 characters at 10 per line give 3 lines. The
        // block is centred in a box 10 characters wide.
        if (Util.textShowing) {
            int count = 0;
            char[] chars = Util.textMessage.toCharArray();

            for (int i = 0; i < chars.length; i++) {
                if (Util.fullWidthMarkIndex(chars[i]) == -1) {
                    count++;
                }
            }

            byte lines;
            if (count % Util.charsPerLine == 0) {
                lines = (byte) (count / Util.charsPerLine);
            } else {
                lines = (byte) (count / Util.charsPerLine + 1);
            }

            Util.drawTypewriterText(g, Util.textMessage, 10, Camera.charWidth, Camera.charHeight,
                                 (Camera.screenW - 10 * Camera.charWidth) / 2,
                                 (Camera.screenH - lines * Camera.charHeight) / 2, 1, 8);
        }

        if (GameState.rewardActive) {
            drawRewardText(g, GameState.rewardText);
        }

        World.instance.drawBuffs(g);

        // Game over draws two image regions, then image 196 centred over everything else.
        if (gameOver) {
            Util.loadImage(196);
            Util.drawImageRegion(g, 102, 12, 186, 12, 186, -1, -1);
            Util.drawImageRegion(g, 101, 284, 186, 284, 186, -1, -1);
            setClipFull(g);
            g.drawImage(Util.images[196], Camera.screenW / 2, Camera.screenH / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void drawScene(Graphics g) {
        int i;
        AnimSprite sprite;
        int mode;

        // The map always draws. A HUD page or dialog covers the rest, so no sprites draw while one
        // is open.
        TileMap.drawView(g);
        if (GameState.level.hudMode != -1 || Dialog.dialogOpen) {
            return;
        }

        Util.drawTransition(g, Util.shakeTime, Util.shakeStrength, false);

        // First pass: ground-level types (13, 6, 5, 77, 55, 72, 133, 26, and type 99 in action 7)
        // draw under all actors, and the sorted pass below skips them. Culling uses the view
        // widened by viewRangeX and viewRangeY on each side.
        for (i = 0; i < sprites.size(); i++) {
            if ((sprite = (AnimSprite) sprites.elementAt(i)) != player && sprite != partner) {
                if (sprite.getTypeId() == 13 || sprite.getTypeId() == 6 || sprite.getTypeId() == 5 ||
                    sprite.getTypeId() == 77 || sprite.getTypeId() == 55 ||
                    (sprite.getTypeId() == 99 && sprite.actionId == 7) ||
                    sprite.getTypeId() == 72 || sprite.getTypeId() == 133 || sprite.getTypeId() == 26) {

                    if (Camera.inRange(sprite.posX, sprite.posY,
                                      TileMap.viewX - viewRangeX, TileMap.viewY - viewRangeY,
                                      Camera.viewW + (viewRangeX << 1), Camera.viewH + (viewRangeY << 1))) {
                        sprite.drawAt(g, TileMap.viewX, TileMap.viewY);
                    }
                }
            }
        }

        for (i = 0; i < effectSprites.size(); i++) {
            if (Camera.inRange((sprite = (AnimSprite) effectSprites.elementAt(i)).posX, sprite.posY,
                              TileMap.viewX - viewRangeX, TileMap.viewY - viewRangeY,
                              Camera.viewW + (viewRangeX << 1), Camera.viewH + (viewRangeY << 1))) {
                sprite.drawAt(g, TileMap.viewX, TileMap.viewY);
            }
        }

        // timers[3], [4] and [5] receive the milliseconds spent building the draw list, drawing it
        // and drawing the remaining layers.
        World.instance.timers[3] = System.currentTimeMillis();
        boolean[] visibleMonsters = new boolean[Monster.instances.size()];
        boolean[] visibleEnemies = new boolean[Enemy.instances.size()];
        // The draw list holds triples: sprite, mode and owning actor or null. Mode 0 is a scene
        // sprite, 1 the player, 2 the partner, 3 a monster and 4 an enemy; Util.addToDrawList
        // places the last four.
        Vector spriteList = new Vector();

        for (i = 0; i < sprites.size(); i++) {
            if (Camera.inRange((sprite = (AnimSprite) sprites.elementAt(i)).posX, sprite.posY,
                              TileMap.viewX - viewRangeX, TileMap.viewY - viewRangeY,
                              Camera.viewW + (viewRangeX << 1), Camera.viewH + (viewRangeY << 1))) {
                spriteList.addElement(sprites.elementAt(i));
                spriteList.addElement(new Integer(0));
                spriteList.addElement(null);
            }
        }

        Util.addToDrawList(null, player, spriteList, 1);
        Util.addToDrawList(null, partner, spriteList, 2);

        for (i = 0; i < Monster.instances.size(); i++) {
            Actor actor;
            if (Camera.inRange((actor = (Monster) Monster.instances.elementAt(i)).sprite.posX, actor.sprite.posY,
                              TileMap.viewX - viewRangeX, TileMap.viewY - viewRangeY,
                              Camera.viewW + (viewRangeX << 1), Camera.viewH + (viewRangeY << 1))) {
                Util.addToDrawList(actor, actor.sprite, spriteList, 3);
            }
        }

        for (i = 0; i < Enemy.instances.size(); i++) {
            Actor actor;
            if (Camera.inRange((actor = (Enemy) Enemy.instances.elementAt(i)).sprite.posX, actor.sprite.posY,
                              TileMap.viewX - viewRangeX, TileMap.viewY - viewRangeY,
                              Camera.viewW + (viewRangeX << 1), Camera.viewH + (viewRangeY << 1))) {
                Util.addToDrawList(actor, actor.sprite, spriteList, 4);
            }
        }

        World.instance.timers[3] = System.currentTimeMillis() - World.instance.timers[3];
        World.instance.timers[4] = System.currentTimeMillis();

        for (i = 0; i < spriteList.size(); i += 3) {
            AnimSprite actor = (AnimSprite) spriteList.elementAt(i);

            // Skips sprites from gameMap that the first pass drew, and types 24 and 98 (outside
            // actions 0, 7 and 8) that the last pass draws, so each draws once.
            if (actor.bank == gameMap) {
                if (actor.getTypeId() == 13 || actor.getTypeId() == 6 || actor.getTypeId() == 5 ||
                    actor.getTypeId() == 77 || actor.getTypeId() == 55 ||
                    (actor.getTypeId() == 99 && actor.actionId == 7) ||
                    actor.getTypeId() == 133 || actor.getTypeId() == 26) {
                    continue;
                }
            }

            if (actor.bank == gameMap) {
                if (actor.getTypeId() == 24 ||
                    (actor.getTypeId() == 98 && actor.actionId != 0 &&
                     actor.actionId != 7 && actor.getActionId() != 8) ||
                    actor.getTypeId() == 72) {
                    continue;
                }
            }

            if (Camera.inRange(actor.posX, actor.posY, TileMap.viewX - viewRangeX, TileMap.viewY - viewRangeY,
                              Camera.viewW + (viewRangeX << 1), Camera.viewH + (viewRangeY << 1))) {

                // Mode 1 draws the player inside the scroll offset, with its dialog bubble 9
                // above. The hero overlay, the damage numbers and the tip sprite follow; the tip
                // plays until its last frame.
                if ((mode = ((Integer) spriteList.elementAt(i + 1)).intValue()) == 0) {
                    actor.drawAt(g, TileMap.viewX, TileMap.viewY);
                } else if (mode == 1) {
                    // The player is not drawn while playerVisible is false, which script action 9
                    // with id 99 sets.
                    if (!playerVisible) continue;

                    GameState.level.applyScroll(g, GameState.level.scrollOffsetX, GameState.level.scrollOffsetY);
                    actor.drawAt(g, TileMap.viewX, TileMap.viewY);

                    if (GameState.level.showDialogBox) {
                        Util.drawActor(g, GameState.level.dialogSprite, actor.posX, actor.posY - 9, TileMap.viewX, TileMap.viewY, true);
                    }

                    GameState.level.restoreScroll(g, GameState.level.scrollOffsetX, GameState.level.scrollOffsetY);
                    GameState.level.drawHero(player, g);
                    drawDamageNumbers(g);

                    if (GameState.level.tipSprite.elapsed != GameState.level.tipSprite.totalTime() - 1) {
                        GameState.level.tipSprite.setPosition(actor.posX, actor.posY - 9);
                        GameState.level.tipSprite.drawAt(g, TileMap.viewX, TileMap.viewY);
                        GameState.level.tipSprite.advance(false);
                    }
                } else if (mode == 2) {
                    // The partner draws only after redrawLevel is set, which completeTask does for
                    // quest 19.
                    if (!GameState.level.redrawLevel) continue;
                    actor.drawAt(g, TileMap.viewX, TileMap.viewY);
                } else if (mode == 3) {
                    Actor mon = (Monster) spriteList.elementAt(i + 2);

                    // Type 200 is hidden once blinkTimer exceeds 5, and type 212 once it exceeds
                    // 17. Otherwise a monster draws while blinkTimer is at most 10 or its
                    // remainder by 6 is at least 3: 14 gives 2 and is hidden, 15 gives 3 and
                    // draws. Type 212 never blinks, and the status bar draws either way.
                    if ((mon.sprite.getTypeId() == 200 && mon.sprite.getBank() == gameMap &&
                         mon.blinkTimer > 5) ||
                        (mon.sprite.getTypeId() == 212 && mon.sprite.getBank() == gameMap &&
                         mon.blinkTimer > 17)) continue;

                    if (mon.blinkTimer <= 10 || mon.blinkTimer % 6 >= 3 || mon.sprite.getTypeId() == 212) {
                        actor.drawAt(g, TileMap.viewX, TileMap.viewY);
                        int[] bounds = new int[TileMap.boundsSize];
                        actor.getBounds(bounds, 0, 0, 0);
                        mon.drawBody(g, mon, bounds);

                        if (mon.nameVisible == 1) {
                            Util.drawActor(g, mon.nameSprite, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2,
                                       TileMap.viewX, TileMap.viewY, true);
                        }
                    }

                    Actor.drawStatus(g, mon, mon.sprite, mon.hpValue);
                } else if (mode == 4) {
                    Enemy en = (Enemy) spriteList.elementAt(i + 2);

                    // A type-131 enemy with fixedAim is not drawn here; other enemies blink like
                    // monsters.
                    if (en.sprite.getTypeId() == 131 && en.fixedAim && en.sprite.getBank() == gameMap) continue;

                    if (en.blinkTimer <= 10 || en.blinkTimer % 6 >= 3) {
                        actor.drawAt(g, TileMap.viewX, TileMap.viewY);
                        int[] bounds = new int[TileMap.boundsSize];
                        actor.getBounds(bounds, 0, 0, 0);
                        en.drawBody(g, en, bounds);

                        if (en.nameVisible == 1) {
                            Util.drawActor(g, en.nameSprite, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2,
                                       TileMap.viewX, TileMap.viewY, true);
                        }
                    }

                    Actor.drawStatus(g, en, en.sprite, en.hpValue);
                }

                // A marked sprite shows icon taskStates - 1 above its first bounds rectangle.
                if (actor.linkA != -1 && taskStates[actor.linkA] != 0) {
                    int[] bounds = new int[TileMap.boundsSize];
                    actor.getBounds(bounds, 1, 0, 0);
                    drawActorIcon(g, bounds[0], bounds[1], taskStates[actor.linkA] - 1);
                }
            }
        }

        World.instance.timers[4] = System.currentTimeMillis() - World.instance.timers[4];
        World.instance.timers[5] = System.currentTimeMillis();

        // Exceptions from monster rendering are printed and the frame continues.
        try {
            Monster.renderAll(g, viewRangeX, viewRangeY, visibleMonsters, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Enemy.renderAll(g, viewRangeX, viewRangeY, visibleEnemies, true);

        // Last pass: type 24, and type 98 outside actions 0, 7 and 8, draw over all actors.
        for (i = 0; i < sprites.size(); i++) {
            if (Camera.inRange((sprite = (AnimSprite) sprites.elementAt(i)).posX, sprite.posY,
                              TileMap.viewX - viewRangeX, TileMap.viewY - viewRangeY,
                              Camera.viewW + (viewRangeX << 1), Camera.viewH + (viewRangeY << 1)) &&
                (sprite.getTypeId() == 24 || (sprite.getTypeId() == 98 && sprite.getActionId() != 0 &&
                 sprite.getActionId() != 7 && sprite.getActionId() != 8))) {
                sprite.drawAt(g, TileMap.viewX, TileMap.viewY);
            }
        }

        GameState.level.drawLevel(g);
        World.instance.timers[5] = System.currentTimeMillis() - World.instance.timers[5];
    }

    /**
     * 把剪辑区域设为整个屏幕。
     *
     * @param g 绘图上下文
     */
    public static void setClipFull(Graphics g) {
        g.setClip(0, 0, Camera.screenW, Camera.screenH);
    }

    /**
     * Holds the script for the given number of frames while update counts pauseTimer down.
     */
    private void startPause(int time) {
        pauseTimer = time;
        actionDone = false;
    }

    /**
     * Converts tile coordinates to pixels: tile (10, 5) with 24-pixel tiles targets (240, 120).
     * update performs the scroll and completes the action.
     */
    private void moveCameraTo(int x, int y) {
        cameraMoving = true;
        cameraTargetX = x * TileMap.tileWidth;
        cameraTargetY = y * TileMap.tileHeight;
        System.out.println("moveCamera:" + x + "," + y);
        actionDone = false;
    }

    /**
     * Answers a script condition. It returns false for null data and while blockEvents is set, and
     * each case first requires its exact argument count, failing otherwise.
     */
    public final boolean checkCondition(short condition, Vector data) {
        if (data == null) {
            return false;
        }
        if (blockEvents) {
            return false;
        }

        switch (condition) {
            case 0: {
                if (data.size() != 1) {
                    return false;
                }
                int expectedChoice = (Integer) data.elementAt(0);
                // Before the choice is compared, some scripts act on it. Script 18 sets lineCount
                // to 10 and sets choiceFlag from choice 1 or 2. Scripts 17, 97 and 69, on their
                // repair choice, compute the repair cost and refuse when gold is short.
                if (EventScript.sceneId == 18) {
                    if (Dialog.lastChoice == 2) {
                        Dialog.lineCount = 10;
                        Dialog.choiceFlag = false;
                    } else if (Dialog.lastChoice == 1) {
                        Dialog.lineCount = 10;
                        Dialog.choiceFlag = true;
                    }
                } else if ((EventScript.sceneId == 17 && Dialog.lastChoice == 2) ||
                        (EventScript.sceneId == 97 && Dialog.lastChoice == 3) ||
                        (EventScript.sceneId == 69 && Dialog.lastChoice == 3)) {
                    // Repair cost is the missing durability of equipped slots, times floorIndex,
                    // halved. Example: durabilities 80 and 90 on floor 4 give 30 * 4 / 2 = 60.
                    int missing = 0;
                    for (int i = 0; i < GameState.level.durability.length; i++) {
                        if (GameState.level.effectIds[i] != 0 && GameState.level.durability[i] != 100) {
                            missing += 100 - GameState.level.durability[i];
                        }
                    }

                    GameState.level.repairCost = missing * GameState.level.floorIndex / 2;
                    if (GameState.level.repairCost > GameState.level.gold) {
                        Util.showMessage("需" + GameState.level.repairCost + "金钱不够");
                        return false;
                    }
                }
                if (expectedChoice == Dialog.lastChoice) {
                    return true;
                }
                return false;
            }

            case 1:
                if (data.size() != 4) {
                    return false;
                }
                // Case 1 is true when the tile under the player equals the first argument.
                if (((Integer) data.elementAt(0)).intValue() == TileMap.tiles[player.posX / TileMap.tileWidth][player.posY / TileMap.tileHeight]) {
                    return true;
                }
                return false;

            case 2: {
                if (data.size() != 3) {
                    return false;
                }
                int keyCode = ((Integer) data.elementAt(0)).intValue();
                int keyCode2 = ((Integer) data.elementAt(1)).intValue();
                int keyCode3 = ((Integer) data.elementAt(2)).intValue();
                // Case 2 is true when any of the three key codes equals the key pressed this
                // frame.
                if (keyCode != GameCanvas.keyPressed && keyCode2 != GameCanvas.keyPressed && keyCode3 != GameCanvas.keyPressed) {
                    return false;
                }
                return true;
            }

            case 3: {
                if (data.size() != 2) {
                    return false;
                }
                String questName = (String) data.elementAt(0);
                int expectedProgress = ((Integer) data.elementAt(1)).intValue();
                // Case 3 rewrites one quest name to another before lookup, as setQuestValue also
                // does. An unknown name fails; otherwise the stored progress must equal the
                // argument.
                String key = questName;
                if (questName.compareTo("\u845b\u65af\u6587") == 0) {
                    key = "\u65af\u79d1\u6587";
                }

                int questIndex = 0;
                while (true) {
                    if (questIndex >= questNames.length) {
                        return false;
                    }
                    if (key.compareTo(questNames[questIndex]) == 0) {
                        break;
                    }
                    questIndex++;
                }

                if (expectedProgress != questProgress[questIndex]) {
                    return false;
                }
                return true;
            }

            case 4: {
                if (data.size() != 1) {
                    return false;
                }
                int npcIndex = ((Integer) data.elementAt(0)).intValue();
                if (deadNpcFlags[npcIndex] == 1) {
                    return true;
                }
                return false;
            }

            case 5: {
                if (data.size() != 2) {
                    return false;
                }
                int requiredFloor = ((Integer) data.elementAt(0)).intValue();
                ((Integer) data.elementAt(1)).intValue();
                // Case 5 passes once floorIndex reaches the first argument.
                if (GameState.level.floorIndex >= requiredFloor) {
                    return true;
                }
                return false;
            }

            case 6: {
                if (data.size() != 1) {
                    return false;
                }
                int scriptId = ((Integer) data.elementAt(0)).intValue();
                // Case 6 always succeeds, and loads the event script with the given id as a side
                // effect.
                resourceLoadPending = true;
                loadEventScript(scriptId);
                return true;
            }

            case 7: {
                if (data.size() != 2) {
                    return false;
                }
                int bagIndex = ((Integer) data.elementAt(0)).intValue();
                int requiredSlots = ((Integer) data.elementAt(1)).intValue();
                int availableSlots;
                // Case 7 counts empty bagSlots for bag 0 and empty itemSlots for any other value.
                // Too few slots shows a message and sets blockEvents. Every condition and action
                // then fails until update lifts the block when play resumes.
                if (bagIndex == 0) {
                    availableSlots = Util.countEmptySlots(GameState.level.bagSlots);
                } else {
                    availableSlots = Util.countEmptySlots(GameState.level.itemSlots);
                }

                if (availableSlots < requiredSlots) {
                    blockEvents = true;
                    Util.showMessage("背包已满请整理！");
                    GameCanvas.clearKeys();
                }
                if (availableSlots >= requiredSlots) {
                    return true;
                }
                return false;
            }

            case 8: {
                if (data.size() != 2) {
                    return false;
                }
                int questId = ((Integer) data.elementAt(0)).intValue();
                int requiredStatus = ((Integer) data.elementAt(1)).intValue();
                // Case 8 compares taskStatus: 1 started, 2 goal met, 3 rewarded.
                if (taskStatus[questId] == requiredStatus) {
                    return true;
                }
                return false;
            }

            default:
                return false;
        }
    }

    public final void runAction(short eventType, Vector params) {
        // Each action starts done. Actions that clear actionDone hold the
        // script until a pause, camera move, NPC move, wait or overlay finishes and sets it back.
        actionDone = true;
        // After action 30 or a failed condition 7, every action does nothing until update clears
        // blockEvents.
        if (blockEvents) {
            return;
        }
        switch (eventType) {
            case 0: {
                if (params.size() != 5) {
                    return;
                }
                // Action 0 opens a talk from five parameters: face, text, x, y and alignment type
                // (0 aligns left). It leaves actionDone cleared.
                Dialog.titleBuffer = new StringBuffer();
                Dialog.bodyBuffer = new StringBuffer();
                Dialog.faceId = ((Integer) params.elementAt(0)).intValue();
                String text = (String) params.elementAt(1);
                Dialog.posX = ((Integer) params.elementAt(2)).intValue();
                Dialog.posY = ((Integer) params.elementAt(3)).intValue();
                if ((lastDialogType = ((Integer) params.elementAt(4)).intValue()) == 0) {
                    Dialog.leftAligned = true;
                } else {
                    Dialog.leftAligned = false;
                }
                // For ordinary speakers the text splits at its first '#': the part before becomes
                // the body and the part after the title. Without a '#', the whole text is the
                // title and the body is the word Error.
                if (Dialog.faceId != heroSpeakerId && Dialog.faceId != 20 && Dialog.faceId != 21 && Dialog.faceId != 22) {
                    int split;
                    for (split = 0; split < text.length() && text.charAt(split) != '#'; split++) {
                    }
                    if (split == text.length()) {
                        Dialog.titleBuffer.append(text);
                        Dialog.bodyBuffer.append("Error");
                    } else {
                        Dialog.bodyBuffer.append(text.substring(0, split));
                        Dialog.titleBuffer.append(text.substring(split + 1, text.length()));
                    }
                } else {
                    // For the hero and faces 20 to 22, the whole text is the title and the body
                    // spells the player name from nameCodes. Codes 0 to 25 give A to Z, 26 and up
                    // give lowercase letters, and -1 is skipped. Example: codes 7, 30, -1 give He.
                    Dialog.titleBuffer.append(text);
                    for (int i = 0; i < GameState.level.nameCodes.length; i++) {
                        if (GameState.level.nameCodes[i] != -1) {
                            char letter;
                            if (GameState.level.nameCodes[i] >= 26) {
                                letter = (char) (97 + GameState.level.nameCodes[i] - 26);
                            } else {
                                letter = (char) (65 + GameState.level.nameCodes[i]);
                            }
                            Dialog.bodyBuffer.append(letter);
                        }
                    }
                }
                // Two fixed titles are special. The first is rebuilt with repairCost inserted. The
                // second, when a cost is pending, pays the repair from gold, restores every
                // durability to 100 and clears the cost.
                if (Dialog.titleBuffer.toString().compareTo("\u5168\u4fee\u9700\u8981@\u3002") == 0) {
                    (Dialog.titleBuffer = new StringBuffer()).append("\u5168\u4fee\u9700\u8981@" + GameState.level.repairCost + "\u91d1");
                } else if (Dialog.titleBuffer.toString().compareTo("\u8c22\u8c22\u60e0\u987e\u3002") == 0 && GameState.level.repairCost != 0) {
                    GameState.level.gold -= GameState.level.repairCost;
                    for (int i = 0; i < GameState.level.durability.length; i++) {
                        GameState.level.durability[i] = 100;
                    }
                    GameState.level.repairCost = 0;
                }
                if (Dialog.faceId != heroSpeakerId && Dialog.faceId != 20 && Dialog.faceId != 21 && Dialog.faceId != 22) {
                    Dialog.layoutBox(Dialog.posX);
                }
                Dialog.hudRunning = true;
                Util.resetGame();
                actionDone = false;
                return;
            }
            case 1:
                if (params.size() != 3) {
                    return;
                }
                // Action 1 opens a dialog panel of the given type, which drawOverlay draws and
                // update hands each frame.
                Dialog.dialogOpen = true;
                Dialog.dialogType = ((Integer) params.elementAt(0)).intValue();
                Dialog.openDialog();
                actionDone = false;
                return;
            case 2:
                if (params.size() != 6) {
                    return;
                }
                // Action 2 sets up a choice list. The parameters before the last hold the lines,
                // and the last holds how many are used. Lines of one character or less, and lines
                // past the count, stay empty.
                Dialog.clearDialog();
                Dialog.hudActive = true;
                Dialog.lineCount = ((Integer) params.elementAt(5)).intValue();
                for (int i = 0; i < Dialog.lines.length; i++) {
                    if (((String) params.elementAt(i)).length() > 1 && i < Dialog.lineCount) {
                        Dialog.lines[i] = new StringBuffer((String) params.elementAt(i));
                    } else {
                        Dialog.lines[i] = new StringBuffer("");
                    }
                }
                actionDone = false;
                return;
            case 3: {
                if (params.size() != 3) {
                    return;
                }
                // Action 3: the third parameter sets both scroll speeds before the camera moves to
                // the tile.
                int cameraPosX = ((Integer) params.elementAt(0)).intValue();
                int cameraPosY = ((Integer) params.elementAt(1)).intValue();
                TileMap.scrollSpeedY = (Integer) params.elementAt(2);
                TileMap.scrollSpeedX = (Integer) params.elementAt(2);
                moveCameraTo(cameraPosX, cameraPosY);
                actionDone = false;
                return;
            }
            case 4: {
                if (params.size() != 4) {
                    return;
                }
                String text = (String) params.elementAt(0);
                int colorType = ((Integer) params.elementAt(2)).intValue();
                // Action 4 shows text in one of two colours; a colorType of 0 selects the second.
                int messageColor = 16711680;
                if (colorType == 0) {
                    messageColor = 16776960;
                }
                Dialog.showText(text, messageColor);
                return;
            }
            case 5:
                if (params.size() != 4) {
                    return;
                }
                // Action 5 stores a warp tile and direction, and update performs the warp.
                GameState.level.warpX = ((Integer) params.elementAt(0)).intValue();
                GameState.level.warpY = ((Integer) params.elementAt(1)).intValue();
                GameState.level.warpDir = ((Integer) params.elementAt(2)).intValue();
                GameState.level.pendingWarp = true;
                actionDone = false;
                return;
            case 6:
                if (params.size() != 2) {
                    return;
                }
                // Action 6 writes a quest progress value and completes at once.
                setQuestValue((String) params.elementAt(0), ((Integer) params.elementAt(1)).intValue());
                actionDone = true;
                return;
            case 7:
                if (params.size() != 2) {
                    return;
                }
                // Action 7 jumps the view to a tile without scrolling. Both coordinates are scaled
                // by tileWidth.
                scrollX = ((Integer) params.elementAt(0)).intValue() * TileMap.tileWidth;
                scrollY = ((Integer) params.elementAt(1)).intValue() * TileMap.tileWidth;
                TileMap.setView(scrollX, scrollY);
                return;
            case 8:
                if (params.size() != 6) {
                    return;
                }
                // Action 8 places an NPC from six parameters: slot, sprite id, action, tile x,
                // tile y and task marker.
                addNpc(((Integer) params.elementAt(0)).intValue(), ((Integer) params.elementAt(1)).intValue(), ((Integer) params.elementAt(2)).intValue(), ((Integer) params.elementAt(3)).intValue(), ((Integer) params.elementAt(4)).intValue(), ((Integer) params.elementAt(5)).intValue());
                return;
            case 9: {
                if (params.size() != 1) {
                    return;
                }
                // Action 9 removes an NPC, or hides the player when given 99.
                int npcIndex = ((Integer) params.elementAt(0)).intValue();
                if (npcIndex != 99) {
                    removeNpc(npcIndex);
                    return;
                }
                playerVisible = false;
                return;
            }
            case 10:
                if (params.size() != 1) {
                    return;
                }
                // Action 10 pauses the script for the given number of frames.
                startPause(((Integer) params.elementAt(0)).intValue());
                actionDone = false;
                return;
            case 11:
                if (params.size() != 1) {
                    return;
                }
                ((Integer) params.elementAt(0)).intValue();
                // Action 11 vibrates for 500.
                Util.vibrate(500);
                return;
            case 12: {
                if (params.size() != 5) {
                    return;
                }
                // Action 12 sets an action on the player (target 99) or an NPC, and may also move
                // or wait. The player warps when tileX is not -1, facing action % 4 (69 in scene
                // 35). Otherwise a wait count below 9 other than 1 starts a blocking pose, and any
                // other count just sets the action. An NPC walks when tileX is not -1, and
                // otherwise waits when the count is below 9. An empty slot is ignored.
                int target = ((Integer) params.elementAt(0)).intValue();
                int action = ((Integer) params.elementAt(1)).intValue();
                int waitLoops = ((Integer) params.elementAt(2)).intValue();
                int tileX = ((Integer) params.elementAt(3)).intValue();
                int tileY = ((Integer) params.elementAt(4)).intValue();
                if (target == 99) {
                    if (tileX != -1) {
                        GameState.level.warpX = tileX;
                        GameState.level.warpY = tileY;
                        GameState.level.pendingWarp = true;
                        player.setActionId(action);
                        if (nextScene == 35) {
                            GameState.level.warpDir = 69;
                        } else {
                            GameState.level.warpDir = action % 4;
                        }
                        actionDone = false;
                        return;
                    }
                    if (waitLoops < 9 && waitLoops != 1) {
                        player.setActionId(action);
                        heroPosing = true;
                        heroPoseLoops = waitLoops;
                        actionDone = false;
                        return;
                    }
                    player.setActionId(action);
                    return;
                }
                if (npcs[target] != null) {
                    npcs[target].setActionId(action);
                    if (tileX != -1) {
                        npcMoveActive[target] = 1;
                        npcTargets[target][0] = tileX;
                        npcTargets[target][1] = tileY;
                        npcMoving = true;
                        actionDone = false;
                        return;
                    }
                    if (waitLoops < 9) {
                        npcWaitActive[target] = 1;
                        npcWaitTimers[target] = waitLoops;
                        npcWaiting = true;
                        actionDone = false;
                    }
                    return;
                }
                return;
            }
            case 13: {
                if (params.size() != 2) {
                    return;
                }
                // Action 13 starts a screen shake of the given duration and strength, which update
                // and drawScene use.
                int shakeDuration = ((Integer) params.elementAt(0)).intValue();
                int shakeIntensity = ((Integer) params.elementAt(1)).intValue();
                Util.shakeTime = shakeDuration;
                Util.shakeStrength = shakeIntensity;
                actionDone = false;
                return;
            }
            case 14: {
                if (params.size() != 5) {
                    return;
                }
                // Action 14 queues an icon over the player or an NPC for the given number of full
                // cycles. Types 0 to 4 reuse cursorA to cursorE, with the action equal to the
                // type. Type 8 creates a new icon sprite in action 8, which drawEffects keeps
                // advancing. Example: a 12-tick icon with 3 loops lasts 36 frames. A waitFlag of 0
                // holds the script until the queue empties.
                int target = ((Integer) params.elementAt(0)).intValue();
                int extra = ((Integer) params.elementAt(1)).intValue();
                int iconType = ((Integer) params.elementAt(2)).intValue();
                int loops = ((Integer) params.elementAt(3)).intValue();
                int waitFlag = ((Integer) params.elementAt(4)).intValue();
                overlayQueue.addElement(new Integer(target));
                overlayQueue.addElement(new Integer(extra));
                if (iconType == 0) {
                    GameState.level.cursorA.setActionId(0);
                    overlayQueue.addElement(GameState.level.cursorA);
                    overlayQueue.addElement(new Integer(GameState.level.cursorA.totalTime() * loops));
                } else if (iconType == 1) {
                    GameState.level.cursorB.setActionId(1);
                    overlayQueue.addElement(GameState.level.cursorB);
                    overlayQueue.addElement(new Integer(GameState.level.cursorB.totalTime() * loops));
                } else if (iconType == 2) {
                    GameState.level.cursorC.setActionId(2);
                    overlayQueue.addElement(GameState.level.cursorC);
                    overlayQueue.addElement(new Integer(GameState.level.cursorC.totalTime() * loops));
                } else if (iconType == 3) {
                    GameState.level.cursorD.setActionId(3);
                    overlayQueue.addElement(GameState.level.cursorD);
                    overlayQueue.addElement(new Integer(GameState.level.cursorD.totalTime() * loops));
                } else if (iconType == 4) {
                    GameState.level.cursorE.setActionId(4);
                    overlayQueue.addElement(GameState.level.cursorE);
                    overlayQueue.addElement(new Integer(GameState.level.cursorE.totalTime() * loops));
                } else if (iconType == 8) {
                    AnimSprite icon = Util.createSprite(gameMap, 182, 8, 0, 0, 0, true);
                    overlayQueue.addElement(icon);
                    overlayQueue.addElement(new Integer(icon.totalTime() * loops));
                }
                if (waitFlag == 0) {
                    actionDone = false;
                }
                return;
            }
            case 15: {
                if (params.size() != 3) {
                    return;
                }
                // Action 15 starts typewriter text, centred when the second parameter is not 0.
                String text = (String) params.elementAt(0);
                if (((Integer) params.elementAt(1)).intValue() != 0) {
                    Util.textCentered = true;
                } else {
                    Util.textCentered = false;
                }
                Util.textShowing = true;
                Util.scrollOffset = 0;
                Util.typedCount = 0;
                Util.textMessage = text;
                actionDone = false;
                return;
            }
            case 16: {
                if (params.size() != 3) {
                    return;
                }
                // Action 16 opens a menu by id and holds the script.
                int menuId = ((Integer) params.elementAt(0)).intValue();
                GameState.level.showMenu(menuId, 0);
                actionDone = false;
                return;
            }
            case 17:
                if (params.size() != 3) {
                    return;
                }
                // Action 17 shows a message and leaves actionDone cleared.
                Util.showMessage((String) params.elementAt(0));
                actionDone = false;
                return;
            case 18:
                if (params.size() != 2) {
                    return;
                }
                // Action 18 turns an NPC into a monster built from the given template row.
                convertNpcToMonster(((Integer) params.elementAt(0)).intValue(), ((Integer) params.elementAt(1)).intValue());
                return;
            case 19: {
                if (params.size() != 6) {
                    return;
                }
                // Action 19 starts a task with a type, quest id and marker, each clamped to 0 when
                // negative.
                int taskType = ((Integer) params.elementAt(0)).intValue();
                params.elementAt(1);
                params.elementAt(2);
                int questId = ((Integer) params.elementAt(3)).intValue();
                int markerId = ((Integer) params.elementAt(4)).intValue();
                ((Integer) params.elementAt(5)).intValue();
                if (taskType < 0) {
                    taskType = 0;
                }
                if (questId < 0) {
                    questId = 0;
                }
                if (markerId < 0) {
                    markerId = 0;
                }
                startTask(questId, taskType, markerId, 0);
                return;
            }
            case 20:
            case 21:
            case 22:
            case 23: {
                if (params.size() != 6) {
                    return;
                }
                // Actions 20 to 23 append gold, exp and goal values to the task just started.
                // Negatives become 0, which keeps every value after a head non-negative; the task
                // scans take any negative element as a head.
                int gold = ((Integer) params.elementAt(0)).intValue();
                int exp = ((Integer) params.elementAt(1)).intValue();
                int valueA = ((Integer) params.elementAt(2)).intValue();
                int valueB = ((Integer) params.elementAt(3)).intValue();
                int valueC = ((Integer) params.elementAt(4)).intValue();
                int valueD = ((Integer) params.elementAt(5)).intValue();
                if (gold < 0) {
                    gold = 0;
                }
                if (exp < 0) {
                    exp = 0;
                }
                if (valueA < 0) {
                    valueA = 0;
                }
                if (valueB < 0) {
                    valueB = 0;
                }
                if (valueC < 0) {
                    valueC = 0;
                }
                if (valueD < 0) {
                    valueD = 0;
                }
                // 动作 20~23 依次对应任务类型 0~3
                addTaskRequirement(eventType - 20, gold, exp, valueA, valueB, valueC, valueD);
                return;
            }
            case 24: {
                if (params.size() != 3) {
                    return;
                }
                // Action 24 sets a marker state only when the marker has none.
                int markerId = ((Integer) params.elementAt(0)).intValue();
                int state = ((Integer) params.elementAt(1)).intValue();
                ((Integer) params.elementAt(2)).intValue();
                setTaskStateIfUnset(markerId, state);
                return;
            }
            case 25:
                if (params.size() != 2) {
                    return;
                }
                // Action 25 pays out and removes a task, given its quest id and type.
                completeTask((Integer) params.elementAt(0), (Integer) params.elementAt(1));
                return;
            case 26: {
                if (params.size() != 2) {
                    return;
                }
                // Actions 26 and 27 add an item to bagSlots and itemSlots respectively.
                int itemId = ((Integer) params.elementAt(0)).intValue();
                ((Integer) params.elementAt(1)).intValue();
                Util.addItemToSlot(itemId, GameState.level.bagSlots);
                return;
            }
            case 27: {
                if (params.size() != 2) {
                    return;
                }
                int itemId = ((Integer) params.elementAt(0)).intValue();
                ((Integer) params.elementAt(1)).intValue();
                Util.addItemToSlot(itemId, GameState.level.itemSlots);
                return;
            }
            case 28:
                if (params.size() != 5) {
                    return;
                }
                // Action 28 spawns from a template row at a position: a monster when the fourth
                // parameter is 0, otherwise an enemy, linked to a marker index.
                spawnObject(((Integer) params.elementAt(0)).intValue(), ((Integer) params.elementAt(1)).intValue(), ((Integer) params.elementAt(2)).intValue(), ((Integer) params.elementAt(3)).intValue() == 0, ((Integer) params.elementAt(4)).intValue());
                return;
            case 29: {
                if (params.size() != 6) {
                    return;
                }
                ((Integer) params.elementAt(0)).intValue();
                // Action 29 appends the task's four reward item ids. Values of 0 or less become 0,
                // which pays no item.
                int rewardA = ((Integer) params.elementAt(1)).intValue();
                int rewardB = ((Integer) params.elementAt(2)).intValue();
                int rewardC = ((Integer) params.elementAt(3)).intValue();
                int rewardD = ((Integer) params.elementAt(4)).intValue();
                if (rewardA <= 0) {
                    rewardA = 0;
                }
                if (rewardB <= 0) {
                    rewardB = 0;
                }
                if (rewardC <= 0) {
                    rewardC = 0;
                }
                if (rewardD <= 0) {
                    rewardD = 0;
                }
                taskData.addElement(new Integer(rewardA));
                taskData.addElement(new Integer(rewardB));
                taskData.addElement(new Integer(rewardC));
                taskData.addElement(new Integer(rewardD));
                return;
            }
            case 30:
                // Action 30 blocks all conditions and actions until play resumes.
                blockEvents = true;
                return;
            default:
                return;
        }
    }

    public final boolean isActionDone() {
        return actionDone;
    }

    /**
     * Places an NPC at the centre of a tile; tile (3, 2) with 24-pixel tiles gives (84, 60). The
     * row is scaled by tileWidth and the half-tile offset uses tileHeight. The slot's death flag
     * is reset.
     */
    private static void addNpc(int index, int spriteId, int action, int tileX, int tileY, int marker) {
        npcs[index] = new AnimSprite(gameMap, spriteId, true);
        npcs[index].setActionChecked(action, false);
        npcs[index].setPosition(tileX * TileMap.tileWidth + TileMap.tileWidth / 2, tileY * TileMap.tileWidth + TileMap.tileHeight / 2);
        npcs[index].linkA = (short) marker;
        npcs[index].setActionChecked(action, false);
        npcs[index].setFrame(0);

        int[] spriteBoundsA = new int[TileMap.boundsSize];
        npcs[index].getBounds(spriteBoundsA, 1, 0, 0);
        deadNpcFlags[index] = 0;

        // 按脚底 y 坐标插入，保证绘制顺序
        for (int i = 0; i < sprites.size(); i++) {
            AnimSprite sprite = (AnimSprite) sprites.elementAt(i);
            if (sprite != player && sprite != partner) {
                int[] spriteBoundsB = new int[TileMap.boundsSize];
                sprite.getBounds(spriteBoundsB, 1, 0, 0);

                // Inserts before the first sprite whose y is equal or greater. With no such
                // sprite, the NPC goes last.
                if (spriteBoundsA[1] <= spriteBoundsB[1]) {
                    sprites.insertElementAt(npcs[index], i);
                    return;
                }
            }
        }
        sprites.addElement(npcs[index]);
    }

    /**
     * Finds the NPC's sprite by matching its first bounds rectangle, searching from the end. With
     * no match, the slot keeps its NPC.
     */
    private static void removeNpc(int index) {
        if (npcs[index] == null)
            return;
        for (int i = sprites.size() - 1; i >= 0; i--) {
            AnimSprite sprite = (AnimSprite) sprites.elementAt(i);
            int[] spriteBoundsA = new int[TileMap.boundsSize];
            int[] spriteBoundsB = new int[TileMap.boundsSize];
            sprite.getBounds(spriteBoundsA, 1, 0, 0);
            npcs[index].getBounds(spriteBoundsB, 1, 0, 0);
            if (spriteBoundsA[0] == spriteBoundsB[0] && spriteBoundsA[1] == spriteBoundsB[1] && spriteBoundsA[2] == spriteBoundsB[2] && spriteBoundsA[3] == spriteBoundsB[3]) {
                sprites.removeElementAt(i);
                npcs[index] = null;
                deadNpcFlags[index] = 0;
                return;
            }
        }
    }

    /**
     * Draws each queued icon and counts its frames down. Icons over the player, and over NPC types
     * other than 213, 226 and 212, sit 9 right of and 30 above the first bounds rectangle. Those
     * three types use the top centre of their full bounds. Only type-8 icons animate here. When
     * any icon runs out, the whole queue is cleared.
     */
    private static void drawEffects(Graphics g, Vector queue) {
        if (queue.isEmpty())
            return;

        int flag = 0;
        for (int i = 0; i < queue.size(); i += 4) {
            int target = ((Integer) queue.elementAt(i)).intValue();
            ((Integer) queue.elementAt(i + 1)).intValue();
            int duration = ((Integer) queue.elementAt(i + 3)).intValue();
            int[] bounds = new int[TileMap.boundsSize];
            if (target == 99) {
                player.getBounds(bounds, 1, 0, 0);
                ((AnimSprite) queue.elementAt(i + 2)).setPosition(bounds[0] + 9, bounds[1] - 30);

                ((AnimSprite) queue.elementAt(i + 2)).drawAt(g, TileMap.viewX, TileMap.viewY);
                if (--duration > 0) {
                    queue.setElementAt(new Integer(duration), i + 3);

                    if (((AnimSprite) queue.elementAt(i + 2)).actionId == 8) {
                        ((AnimSprite) queue.elementAt(i + 2)).advance(true);
                    }
                } else {
                    flag = 1;
                }

            } else {
                if (npcs[target].getTypeId() != 213 && npcs[target].getTypeId() != 226 && npcs[target].getTypeId() != 212) {
                    npcs[target].getBounds(bounds, 1, 0, 0);
                    ((AnimSprite) queue.elementAt(i + 2)).setPosition(bounds[0] + 9, bounds[1] - 30);
                } else {
                    npcs[target].getBounds(bounds, 0, 0, 0);
                    ((AnimSprite) queue.elementAt(i + 2)).setPosition(bounds[0] + bounds[2] / 2, bounds[1]);
                }

                ((AnimSprite) queue.elementAt(i + 2)).drawAt(g, TileMap.viewX, TileMap.viewY);
                if (--duration > 0) {
                    queue.setElementAt(new Integer(duration), i + 3);

                    if (((AnimSprite) queue.elementAt(i + 2)).actionId == 8) {
                        ((AnimSprite) queue.elementAt(i + 2)).advance(true);
                    }
                } else {
                    flag = 1;
                }
            }
        }

        if (flag != 0) {
            queue.removeAllElements();
        }

        // Reached only when the queue was non-empty on entry, so actionDone is set once, when the
        // last icons expire.
        if (queue.isEmpty()) {
            actionDone = true;
        }
    }

    /**
     * Moves the NPC 4 pixels per call: along x until it is within half a tile of the target column
     * times tileWidth, then along y. It then ends the walk and restores the facing pose, except
     * for type 215. Example: target column 5 with 24-pixel tiles aims at x 120. From 84 the NPC
     * steps to 108, where the gap of 12 is no longer above half a tile.
     */
    private static void walkNpcStep(int index, int speed) {
        if (npcs[index] == null) {
            System.out.println("npcAutoWalkError_null");
            return;
        }
        int targetX = npcTargets[index][0];
        int targetY = npcTargets[index][1];
        if (Math.abs(targetX * TileMap.tileWidth - npcs[index].posX) > TileMap.tileWidth / 2) {
            npcs[index].posX += (targetX * TileMap.tileWidth - npcs[index].posX > 0 ? 1 : -1) << 2;
            return;
        }
        if (Math.abs(targetY * TileMap.tileWidth - npcs[index].posY) > TileMap.tileWidth / 2) {
            npcs[index].posY += (targetY * TileMap.tileWidth - npcs[index].posY > 0 ? 1 : -1) << 2;
            return;
        }
        npcMoveActive[index] = 0;
        if (npcs[index].getTypeId() != 215) {
            npcs[index].setActionChecked(npcs[index].actionId % 4, false);
        }
    }

    /**
     * Plays the pulse sprite above the text, and draws the text only once the pulse animation
     * reports done. Characters are converted to full width, and colour marks switch the pen
     * colour. startX centres the count of visible characters, each charWidth wide, at y 92.
     */
    private static void drawRewardText(Graphics g, String text) {
        int drawn = 0;
        int charW = Camera.charWidth;
        GameState.level.pulseSprite.setPosition(Camera.screenW / 2, Camera.screenH / 3 + 22);
        GameState.level.pulseSprite.drawAt(g, 0, 0);
        setClipFull(g);
        if (GameState.level.pulseSprite.advance(false)) {
            StringBuffer original = new StringBuffer(text);
            StringBuffer converted = new StringBuffer(Util.toFullWidthString(original));
            char[] chars = converted.toString().toCharArray();

            int count = 0;
            for (int i = 0; i < chars.length; i++) {
                if (Util.fullWidthMarkIndex(chars[i]) == -1) {
                    count++;
                }
            }

            int startX = (Camera.screenW - count * charW) / 2;
            g.setColor(16777215);
            for (int i = 0; i < chars.length; i++) {
                if (Util.fullWidthMarkIndex(chars[i]) != -1) {
                    g.setColor(Util.colorTable[Util.fullWidthMarkIndex(chars[i])]);
                } else {
                    g.drawChar(chars[i], startX + drawn % 10 * charW, 92, Graphics.TOP | Graphics.LEFT);
                    drawn++;
                }
            }
        }
    }

    /**
     * Only NPC types 126 and 212 become a Monster. It keeps the NPC's type, action and position
     * and takes its other stats from row dataRow, and linkB records the NPC slot. The NPC is
     * removed whenever the slot was filled.
     */
    private static void convertNpcToMonster(int index, int dataRow) {
        if (npcs[index] == null) {
            return;
        }
        if (npcs[index].getTypeId() == 126 || npcs[index].getTypeId() == 212) {
            Actor monster;
            (monster = new Monster(Monster.spawnTileX, Monster.spawnTileY, npcs[index].getTypeId(), npcs[index].actionId, Actor.monsterData[dataRow][3], Actor.monsterData[dataRow][4], Actor.monsterData[dataRow][5], Actor.monsterData[dataRow][6], Actor.monsterData[dataRow][7], Actor.monsterData[dataRow][8], Actor.monsterData[dataRow][9], (Actor.monsterData[dataRow][10] != 0), Actor.monsterData[dataRow][11], Actor.monsterData[dataRow][12], Actor.monsterData[dataRow][13], Actor.monsterData[dataRow][14], Actor.monsterData[dataRow][15], Actor.monsterData[dataRow][16], Actor.monsterData[dataRow][17], Actor.monsterData[dataRow][18], Actor.monsterData[dataRow][19], Actor.monsterData[dataRow][20], Actor.monsterData[dataRow][22], Actor.monsterData[dataRow][23], Actor.monsterData[dataRow][24], Actor.monsterData[dataRow][25], Actor.monsterData[dataRow][26], Actor.monsterData[dataRow][27], Actor.monsterData[dataRow][28], Actor.monsterData[dataRow][29], -1)).sprite.setPosition(npcs[index].posX, npcs[index].posY);
            monster.sprite.linkB = (short) index;
        }
        removeNpc(index);
    }

    /**
     * 读取事件脚本文件 /res/ks/te_[编号].bin。
     */
    private static void loadEventScript(int scriptId) {
        // Reads the script as a count followed by that many sections. EventScript.sceneId and
        // pendingSceneId are set first, so they name the script even if reading fails. A failed
        // read leaves sections null or partly filled and is otherwise silent.
        if (!resourceLoadPending) {
            return;
        }
        EventScript.sceneId = (short) scriptId;
        EventScript.pendingSceneId = (short) scriptId;
        if (EventScript.sections != null) {
            EventScript.sections = null;
        }

        String path = "/res/ks/te_" + EventScript.sceneId + ".bin";
        DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
        try {
            short count = Camera.readShort(stream);
            EventScript.sections = new SectionList[count];
            for (int i = 0; i < count; i++) {
                EventScript.sections[i] = new SectionList();
                EventScript.sections[i].readFrom(stream);
            }
            return;
        } catch (Exception e) {
            return;
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the eight header values of a task record: -questId, type, scene, marker, a done flag
     * of 0 and three zeros. The marker gets state 6 unless it already has a state, and the quest's
     * status becomes 1.
     */
    private static void startTask(int questId, int taskType, int markerId, int unused) {
        setTaskStateIfUnset(markerId, 6);
        taskStatus[questId] = 1;
        taskData.addElement(new Integer(-questId));
        taskData.addElement(new Integer(taskType));
        taskData.addElement(new Integer(nextScene));
        taskData.addElement(new Integer(markerId));
        taskData.addElement(new Integer(0));
        taskData.addElement(new Integer(0));
        taskData.addElement(new Integer(0));
        taskData.addElement(new Integer(0));
    }

    /**
     * Appends gold, exp and the goal values. Types 0 and 1 store A, B, 0, C, D, 0, read as target
     * or item A, count A, progress A, then the same three for B. Type 2 stores three values, of
     * which checkTasks reads the first as an item; type 3 stores two. A kill task with C = 0 has
     * no second target.
     */
    private static void addTaskRequirement(int conditionType, int rewardGold, int rewardExp, int valueA,
            int valueB, int valueC, int valueD) {
        taskData.addElement(new Integer(rewardGold));
        taskData.addElement(new Integer(rewardExp));
        switch (conditionType) {
            case 0:
                taskData.addElement(new Integer(valueA));
                taskData.addElement(new Integer(valueB));
                taskData.addElement(new Integer(0));
                taskData.addElement(new Integer(valueC));
                taskData.addElement(new Integer(valueD));
                taskData.addElement(new Integer(0));
                return;
            case 1:
                taskData.addElement(new Integer(valueA));
                taskData.addElement(new Integer(valueB));
                taskData.addElement(new Integer(0));
                taskData.addElement(new Integer(valueC));
                taskData.addElement(new Integer(valueD));
                taskData.addElement(new Integer(0));
                return;
            case 2:
                taskData.addElement(new Integer(valueA));
                taskData.addElement(new Integer(valueB));
                taskData.addElement(new Integer(valueC));
                return;
            case 3:
                taskData.addElement(new Integer(valueA));
                taskData.addElement(new Integer(valueB));
                break;
            default:
                break;
        }
    }

    /**
     * Takes a sprite and scans every record. Each kill-type record whose target A or B equals the
     * sprite's type gains one progress and shows how many remain while any do. Each index is tried
     * as a head; a record cut short throws and is skipped by the empty catch.
     */
    public static void updateTasks(AnimSprite killed, boolean countedKill) {
        for (int i = 0; i < taskData.size(); i++) {
            try {
                int head;
                if ((head = ((Integer) taskData.elementAt(i)).intValue()) < 0) {
                    int taskType = ((Integer) taskData.elementAt(i + 1)).intValue();

                    switch (taskType) {
                        case 0: {
                            // For type 0 the layout after the head is target type A, count A,
                            // progress A, target type B, count B, progress B. A count above 100
                            // means a kill is counted only when countedKill is true, and the
                            // real goal is count - 100. For example, 105 needs 5 such kills.
                            int targetA = ((Integer) taskData.elementAt(i + taskRecordSize)).intValue();
                            int countA = ((Integer) taskData.elementAt(i + taskRecordSize + 1)).intValue();
                            int progressA = ((Integer) taskData.elementAt(i + taskRecordSize + 2)).intValue();
                            int targetB = ((Integer) taskData.elementAt(i + taskRecordSize + 3)).intValue();
                            int countB = ((Integer) taskData.elementAt(i + taskRecordSize + 4)).intValue();
                            int progressB = ((Integer) taskData.elementAt(i + taskRecordSize + 5)).intValue();

                            if (killed.getTypeId() == targetA) {
                                if (countA > 100) {
                                    if (countedKill) {
                                        ++progressA;
                                        taskData.setElementAt(new Integer(progressA), i + taskRecordSize + 2);
                                        if (countA - 100 - progressA > 0) {
                                            Dialog.showText("剩余" + (countA - 100 - progressA) + "只",
                                                    16776804);
                                        }
                                    }
                                } else {
                                    ++progressA;
                                    taskData.setElementAt(new Integer(progressA), i + taskRecordSize + 2);
                                    if (countA - progressA > 0) {
                                        Dialog.showText("剩余" + (countA - progressA) + "只", 16776804);
                                    }
                                }
                            }

                            if (killed.getTypeId() == targetB) {
                                if (countB > 100) {
                                    if (countedKill) {
                                        ++progressB;
                                        taskData.setElementAt(new Integer(progressB), i + taskRecordSize + 5);
                                        if (countB - 100 - progressB > 0) {
                                            Dialog.showText("剩余" + (countB - 100 - progressB) + "只",
                                                    16776804);
                                        }
                                    }
                                    break;
                                }
                                ++progressB;
                                taskData.setElementAt(new Integer(progressB), i + taskRecordSize + 5);
                                if (countB - progressB > 0) {
                                    Dialog.showText("剩余" + (countB - progressB) + "只", 16776804);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Re-evaluates every record each frame, keeping the done flag at head + 4 in step with the
     * goal. Reaching the goal sets the flag, marker state 7, a completion message and status 2.
     * Losing it again, for instance when counted items leave the bag, resets the flag, marker
     * state 6 and status 1. A second target or item of 0 counts as met. The method always returns
     * false.
     */
    private static boolean checkTasks() {
        for (int i = 0; i < taskData.size(); i++) {
            try {
                int head;
                if ((head = ((Integer) taskData.elementAt(i)).intValue()) < 0) {
                    int taskType = ((Integer) taskData.elementAt(i + 1)).intValue();

                    switch (taskType) {
                        case 0: {
                            ((Integer) taskData.elementAt(i + taskRecordSize)).intValue();
                            int countA = ((Integer) taskData.elementAt(i + taskRecordSize + 1)).intValue();
                            int progressA = ((Integer) taskData.elementAt(i + taskRecordSize + 2)).intValue();
                            int targetB = ((Integer) taskData.elementAt(i + taskRecordSize + 3)).intValue();
                            int countB = ((Integer) taskData.elementAt(i + taskRecordSize + 4)).intValue();
                            int progressB = ((Integer) taskData.elementAt(i + taskRecordSize + 5)).intValue();
                            if (countA > 100) {
                                countA -= 100;
                            }
                            if (countB > 100) {
                                countB -= 100;
                            }

                            boolean secondDone = targetB == 0 ? true : progressB >= countB;
                            if (progressA >= countA && secondDone
                                    && ((Integer) taskData.elementAt(i + 4)).intValue() == 0) {
                                taskData.setElementAt(new Integer(1), i + 4);
                                setTaskState(((Integer) taskData.elementAt(i + 3)).intValue(), 7);
                                Dialog.showText("任务[" + Dialog.names[-head][0] + "]完成", 2424829);
                                taskStatus[-head] = 2;
                                break;
                            }
                            if (progressA >= countA && secondDone
                                    || ((Integer) taskData.elementAt(i + 4)).intValue() != 1) {
                                break;
                            }
                            taskData.setElementAt(new Integer(0), i + 4);
                            setTaskState(((Integer) taskData.elementAt(i + 3)).intValue(), 6);
                            taskStatus[-head] = 1;
                            break;
                        }
                        case 1: {
                            int itemA = ((Integer) taskData.elementAt(i + taskRecordSize)).intValue();
                            int countA = ((Integer) taskData.elementAt(i + taskRecordSize + 1)).intValue();
                            int itemB = ((Integer) taskData.elementAt(i + taskRecordSize + 3)).intValue();
                            int countB = ((Integer) taskData.elementAt(i + taskRecordSize + 4)).intValue();
                            boolean secondDone = itemB == 0 ? true : Util.countItems(itemB) >= countB;
                            if (Util.countItems(itemA) >= countA && secondDone
                                    && ((Integer) taskData.elementAt(i + 4)).intValue() == 0) {
                                taskData.setElementAt(new Integer(1), i + 4);
                                setTaskState(((Integer) taskData.elementAt(i + 3)).intValue(), 7);
                                Dialog.showText("任务[" + Dialog.names[-head][0] + "]完成", 2424829);
                                taskStatus[-head] = 2;
                                break;
                            }
                            if (Util.countItems(itemA) >= countA && secondDone
                                    || ((Integer) taskData.elementAt(i + 4)).intValue() != 1) {
                                break;
                            }
                            taskData.setElementAt(new Integer(0), i + 4);
                            setTaskState(((Integer) taskData.elementAt(i + 3)).intValue(), 6);
                            taskStatus[-head] = 1;
                            break;
                        }
                        case 2: {
                            int item = ((Integer) taskData.elementAt(i + taskRecordSize)).intValue();
                            // Type 2 is met while at least one of the item is held.
                            if (Util.countItems(item) > 0 && ((Integer) taskData.elementAt(i + 4)).intValue() == 0) {
                                taskData.setElementAt(new Integer(1), i + 4);
                                setTaskState(((Integer) taskData.elementAt(i + 3)).intValue(), 7);
                                Dialog.showText("任务[" + Dialog.names[-head][0] + "]完成", 2424829);
                                taskStatus[-head] = 2;
                                break;
                            }
                            if (Util.countItems(item) <= 0 && ((Integer) taskData.elementAt(i + 4)).intValue() == 1) {
                                taskData.setElementAt(new Integer(0), i + 4);
                                setTaskState(((Integer) taskData.elementAt(i + 3)).intValue(), 6);
                                taskStatus[-head] = 1;
                            }
                            break;
                        }
                        case 3:
                            ((Integer) taskData.elementAt(i + taskRecordSize)).intValue();
                            ((Integer) taskData.elementAt(i + taskRecordSize + 1)).intValue();
                            ((Integer) taskData.elementAt(i + 4)).intValue();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Pays out and deletes a task. Quest 19 also sets redrawLevel, which lets drawScene show the
     * partner, and clears levelCleared. Record size by type is the 10 values before the goals,
     * plus the goal length (6, 6, 3 or 2), plus 4 rewards: 20, 20, 17 and 16.
     */
    private static void completeTask(int questId, int taskType) {
        if (questId == 19) {
            GameState.level.redrawLevel = true;
            World.instance.levelCleared = false;
        }

        // 各任务类型在 taskData 中占用的元素个数
        int[] recordSizes = { taskRecordSize + 6 + 4, taskRecordSize + 6 + 4,
                taskRecordSize + 3 + 4, taskRecordSize + 2 + 4 };
        int recordSize = recordSizes[taskType];
        Vector tasks = taskData;
        int head = -questId;

        for (int i = 0; i < tasks.size(); i++) {
            try {
                int value = 0;

                try {
                    value = ((Integer) tasks.elementAt(i)).intValue();
                } catch (Exception e) {
                    System.out.println("Error + del");
                }

                if (value == head) {
                    // The marker is cleared, and item tasks take their required items out of the
                    // bag.
                    int marker = ((Integer) tasks.elementAt(i + 3)).intValue();
                    taskStates[marker] = 0;
                    if (((Integer) tasks.elementAt(i + 1)).intValue() == 1) {
                        int itemA = ((Integer) tasks.elementAt(i + taskRecordSize)).intValue();
                        int countA = ((Integer) tasks.elementAt(i + taskRecordSize + 1)).intValue();
                        int itemB = ((Integer) tasks.elementAt(i + taskRecordSize + 3)).intValue();
                        int countB = ((Integer) tasks.elementAt(i + taskRecordSize + 4)).intValue();
                        Util.removeItems(itemA, countA);
                        Util.removeItems(itemB, countB);
                    }

                    if (taskStatus[-value] < 2) {
                        ((Integer) tasks.elementAt(i + 1)).intValue();
                    }

                    taskStatus[-value] = 3;
                    // Gold sits at head + 8 and exp at head + 9. The four reward items follow the
                    // goal values: at head + 10 + 6 for types 0 and 1, + 3 for type 2 and + 2 for
                    // type 3. Example: a type-2 record at index 0 keeps its rewards at 13 to 16.
                    int[] rewardOffsets = { 6, 6, 3, 2 };
                    int kind = ((Integer) taskData.elementAt(i + 1)).intValue();
                    int gold = ((Integer) taskData.elementAt(i + 8)).intValue();
                    int exp = ((Integer) taskData.elementAt(i + 9)).intValue();
                    if (gold > 0) {
                        Dialog.showText("金钱" + gold, 65280);
                    }

                    if (exp > 0) {
                        Dialog.showText("经验" + exp, 65280);
                    }

                    int rewardA = ((Integer) taskData.elementAt(i + taskRecordSize + rewardOffsets[kind]))
                            .intValue();
                    int rewardB = ((Integer) taskData.elementAt(i + taskRecordSize + rewardOffsets[kind] + 1))
                            .intValue();
                    int rewardC = ((Integer) taskData.elementAt(i + taskRecordSize + rewardOffsets[kind] + 2))
                            .intValue();
                    int rewardD = ((Integer) taskData.elementAt(i + taskRecordSize + rewardOffsets[kind] + 3))
                            .intValue();
                    if (rewardA != 0) {
                        Util.addItemToBag(rewardA);
                    }

                    if (rewardB != 0) {
                        Util.addItemToBag(rewardB);
                    }

                    if (rewardC != 0) {
                        Util.addItemToBag(rewardC);
                    }

                    if (rewardD != 0) {
                        Util.addItemToBag(rewardD);
                    }

                    if (gold >= 0) {
                        GameState.level.gold += gold;
                    }

                    if (exp >= 0) {
                        GameState.level.exp += exp;
                    }

                    // Removing recordSize elements at i closes the gap, so the following record
                    // now starts at i.
                    for (int k = 0; k < recordSize; k++) {
                        tasks.removeElementAt(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Error + del");
            }
        }
    }

    /**
     * Stores state + 1 only for a marker that has none, so it never overwrites an existing state.
     */
    private static void setTaskStateIfUnset(int marker, int state) {
        if (taskStates[marker] == 0) {
            taskStates[marker] = state + 1;
        }
    }

    private static void setTaskState(int marker, int state) {
        taskStates[marker] = state + 1;
    }

    /**
     * Icon types 0 to 7 pick cursorA to cursorH, placed 9 right of and 30 above the given point.
     */
    private static void drawActorIcon(Graphics g, int x, int y, int iconType) {
        Sprite iconSprite = null;
        switch (iconType) {
            case 0:
                iconSprite = GameState.level.cursorA;
                break;
            case 1:
                iconSprite = GameState.level.cursorB;
                break;
            case 2:
                iconSprite = GameState.level.cursorC;
                break;
            case 3:
                iconSprite = GameState.level.cursorD;
                break;
            case 4:
                iconSprite = GameState.level.cursorE;
                break;
            case 5:
                iconSprite = GameState.level.cursorF;
                break;
            case 6:
                iconSprite = GameState.level.cursorG;
                break;
            case 7:
                iconSprite = GameState.level.cursorH;
                break;
            default:
                break;
        }

        iconSprite.setPosition(x + 9, y - 30);
        iconSprite.drawAt(g, TileMap.viewX, TileMap.viewY);
    }

    /**
     * Applies the same name rewrite as condition 3, then writes the first matching entry. Unknown
     * names change nothing.
     */
    private static void setQuestValue(String questName, int value) {
        if (questName.compareTo("\u845b\u65af\u6587") == 0) {
            questName = "\u65af\u79d1\u6587";
        }

        for (int i = 0; i < questNames.length; i++) {
            if (questName.compareTo(questNames[i]) == 0) {
                questProgress[i] = value;
                return;
            }
        }
    }

    /**
     * Builds from template row id at the given position. The final argument links the actor to
     * index, and taskStates[index] is cleared so any marker on it disappears.
     */
    private static void spawnObject(int id, int posX, int posY, boolean asMonster, int index) {
        if (asMonster) {
            new Monster(posX, posY, Actor.monsterData[id][1], Actor.monsterData[id][2], Actor.monsterData[id][3], Actor.monsterData[id][4], Actor.monsterData[id][5], Actor.monsterData[id][6], Actor.monsterData[id][7], Actor.monsterData[id][8], Actor.monsterData[id][9], (Actor.monsterData[id][10] != 0), Actor.monsterData[id][11], Actor.monsterData[id][12], Actor.monsterData[id][13], Actor.monsterData[id][14], Actor.monsterData[id][15], Actor.monsterData[id][16], Actor.monsterData[id][17], Actor.monsterData[id][18], Actor.monsterData[id][19], Actor.monsterData[id][20], Actor.monsterData[id][22], Actor.monsterData[id][23], Actor.monsterData[id][24], Actor.monsterData[id][25], Actor.monsterData[id][26], Actor.monsterData[id][27], Actor.monsterData[id][28], Actor.monsterData[id][29], index);
        } else if (Actor.monsterData[id][1] == 131 || Actor.monsterData[id][1] == 202 || Actor.monsterData[id][1] == 213 || Actor.monsterData[id][1] == 226) {
            new SpecialEnemy(posX, posY, Actor.monsterData[id][1], Actor.monsterData[id][2], Actor.monsterData[id][3], Actor.monsterData[id][4], Actor.monsterData[id][5], Actor.monsterData[id][6], Actor.monsterData[id][7], Actor.monsterData[id][8], Actor.monsterData[id][9], (Actor.monsterData[id][10] != 0), Actor.monsterData[id][11], Actor.monsterData[id][12], Actor.monsterData[id][13], Actor.monsterData[id][14], Actor.monsterData[id][15], Actor.monsterData[id][16], Actor.monsterData[id][17], Actor.monsterData[id][18], Actor.monsterData[id][19], Actor.monsterData[id][20], Actor.monsterData[id][21], Actor.monsterData[id][22], Actor.monsterData[id][23], Actor.monsterData[id][24], Actor.monsterData[id][25], Actor.monsterData[id][26], Actor.monsterData[id][27], Actor.monsterData[id][28], Actor.monsterData[id][29], index);
        } else {
            new Enemy(posX, posY, Actor.monsterData[id][1], Actor.monsterData[id][2], Actor.monsterData[id][3], Actor.monsterData[id][4], Actor.monsterData[id][5], Actor.monsterData[id][6], Actor.monsterData[id][7], Actor.monsterData[id][8], Actor.monsterData[id][9], (Actor.monsterData[id][10] != 0), Actor.monsterData[id][11], Actor.monsterData[id][12], Actor.monsterData[id][13], Actor.monsterData[id][14], Actor.monsterData[id][15], Actor.monsterData[id][16], Actor.monsterData[id][17], Actor.monsterData[id][18], Actor.monsterData[id][19], Actor.monsterData[id][20], Actor.monsterData[id][21], Actor.monsterData[id][22], Actor.monsterData[id][23], Actor.monsterData[id][24], Actor.monsterData[id][25], Actor.monsterData[id][26], Actor.monsterData[id][27], Actor.monsterData[id][28], Actor.monsterData[id][29], index);
        }

        taskStates[index] = 0;
    }
}
