/*
 * Runs one game scene: it loads the scene in steps, updates the world, the hero and the monsters
 * on each tick, draws the world and the menu and dialog layer above it, and answers the script
 * engine as its condition and action listener. While Draw.screenState is 55, updateGame calls
 * enterScene once per tick. Each call runs the phase held in loadPhase and then adds
 * loadPhaseStep, so phases 0, 2, 4 and on map to runLoadStep cases 0, 1, 2 and on, until loadPhase
 * reaches 100. Scripts and the tick loop share actionDone: an action that must wait clears it, and
 * the updateGame branch that ends the wait sets it again. Quests are flat records in eventQueue
 * that are built by script actions, scanned every tick and cut out when finished.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMain implements EventCondition, GridSource {
    /**
     * Set in drawHeroHits when HP falls to 0 or below. While it is set, updateGame reads only
     * confirm or cancel, and renderFrame draws the death screen over everything else.
     */
    public static boolean playerDead = false;
    /**
     * Quest records stored flat. Each is an 8-value header whose first value is the negative quest
     * id, then money and experience, then the condition data for the quest type, then four reward
     * item ids. The negative value is the only mark the scans use to find where a record starts.
     */
    public static Vector eventQueue = new Vector();
    /**
     * Effect index of the sprite now held in effectSprite. The value -1 forces a new sprite on the
     * next status icon draw. Scene load resets both fields.
     */
    private static int cachedEffectIndex = -1;
    private static Actor effectSprite = null;
    /**
     * Status icon for each event slot, indexed by Actor.pendingAction. The value is stored as
     * effect + 1, so 0 means no icon.
     */
    public static int[] statusEffects = new int[20];
    /**
     * Offset from a quest header to its condition data: the 8 header values plus money and
     * experience.
     */
    public static int eventRecordSize = 10;
    /**
     * Quest state by quest id. It is 0 before registerQuest, 1 once started, 2 while the
     * conditions are met and 3 once finished. Script condition type 8 compares against it.
     */
    public static int[] eventStates = new int[70];
    public static int pendingCount = 0;
    public static int readyQuestCount = 0;
    /**
     * While set, checkCondition answers false and runAction does nothing. updateGame clears it on
     * every tick that reaches the input stage, so a lock lasts only until the current trigger
     * chain ends.
     */
    private static boolean actionsLocked = false;
    /**
     * loadLevelData returns at once unless this is set. Condition type 6 sets it before calling.
     */
    public static boolean levelLoadRequested = false;
    /**
     * Script-controlled actors by slot. Each is also placed in sceneObjects, so it is updated and
     * drawn together with the scene. In script actions, slot 99 means the hero instead of an entry
     * here.
     */
    public static Actor[] summons = new Actor[10];
    /**
     * Portrait id that marks the hero as speaker. runAction treats portrait ids 20, 21 and 22 the
     * same way.
     */
    private static int heroSpeakerId = 19;
    /**
     * One flag per summon slot. A value of 1 lets the death trigger in updateGame fire for that
     * slot, and a firing trigger then resets every slot to 0. Spawning or removing a summon also
     * resets its own slot.
     */
    public static int[] deathFlags = new int[10];
    private static int startFlag = -1;
    /**
     * Values of the named flags, parallel to flagNames by index.
     */
    public static int[] stringFlags = new int[100];

    /**
     * Pixel position from the center-on-tile action, type 7. It is kept on the listener instance.
     */
    private int pendingPixelX = 0, pendingPixelY = 0;
    /**
     * Names accepted by condition type 3 and by setStringFlag. The first entry equal to the name
     * wins, and its index picks the slot in stringFlags.
     */
    private static String[] flagNames = {"start", "home", "explor", "LKDOOR",
        "LK1", "LK2", "LK3", "gan",
        "MFS", "EL", "LR", "YY", "FJS", "HWT", "QA", "LK4", "STAR", "STAR2", "KLR", "MY", "SL", "STAR3",
        "DOOR1", "DOOR2", "DOOR3", "曼跌库", "传令者", "野猪王", "武戈贝", "斯科文", "下层", "上层", "救援", "克拉克", "永恒树", "结局",
        "TJ", "", "", "", "", "", "", "", "", "", "", ""
    };
    /**
     * Auto-walk state for summons. A non-zero flag makes updateGame call autoWalkStep for that
     * slot each tick, toward the tile stored in autoWalkTargets.
     */
    private static int[] autoWalkFlags = new int[10];
    /**
     * Animation waits for summons. While a slot's flag is set, holdDelays counts the completed
     * animation loops down to 0.
     */
    private static int[] holdFlags = new int[10];
    private static int[][] autoWalkTargets = new int[10][2];
    private static int[] holdDelays = new int[10];
    /**
     * Set by the actor action, type 12. Each flag keeps its branch of updateGame running and the
     * script waiting until all the work for every slot is done.
     */
    private static boolean autoWalkPending = false;
    private static boolean holdPending = false;
    private static boolean skillCastPending = false;
    /**
     * Number of full hero animation loops still to wait for before the script goes on.
     */
    private static int skillCastCount = 0;
    /**
     * Switch for drawing the hero. Hero states 16..19 and the remove action with slot 99 clear it.
     * The end of a scene load sets it again.
     */
    public static boolean showPlayer = true;
    /**
     * Sprite bank shared by every Actor built in this class. It must be set before enterScene,
     * because the load phases read from it.
     */
    public static Animation resourceBank = null;
    public static Actor hero = null;
    /**
     * Scene objects in three layers. Until load phase 2 they hold short[] records, and afterwards
     * Actor objects. sceneObjects is kept sorted by the top of each object's box, which sets the
     * drawing depth.
     */
    private static Vector staticObjects = new Vector();
    private static Vector sceneObjects = new Vector();
    private static Vector overlayObjects = new Vector();
    /**
     * currentSceneId is the scene that is loaded. pendingSceneId is used by the triggers, the
     * quest records and the darkness test. enterScene sets both to the same value.
     */
    public static int currentSceneId = 1;
    public static int pendingSceneId = 1;
    /**
     * Next load phase, raised by loadPhaseStep on each enterScene call. A value of 0 means no load
     * has begun.
     */
    public static byte loadPhase = 0;
    private static byte loadPhaseStep = 2;
    /**
     * Ticks since rebuildSceneObjects ran. The scene-entry trigger fires only at one fixed count.
     */
    private static int frameCount = 0;
    static PathFinder pathFinder = new PathFinder();
    /**
     * Argument list reused for every trigger test in updateGame. It is emptied before each test.
     */
    private static Vector triggerArgs = new Vector();
    /**
     * Extra pixels around the view, on each side, inside which objects are still drawn. This lets
     * sprites whose anchor is just off screen still show their visible part.
     */
    static int cameraMarginX = 20;
    static int cameraMarginY = 25;
    /**
     * Receives part boxes as four ints per box (x, y, width, height), the layout read by load case
     * 5.
     */
    private static int[] boundsBuffer = new int[Config.frameLimit];
    private static String pendingText = null;
    private static String secondaryText = null;
    /**
     * Ticks left in a scripted wait. While it is above 0, updateGame stops right after the object
     * updates.
     */
    private static int delayTicks = 0;
    private static boolean cameraMoving = false;
    /**
     * Target of the script camera pan, in pixels, set by moveCamera.
     */
    private static int cameraTargetX = 0, cameraTargetY = 0;
    private static int spareCounter = 0;
    private static boolean spareFlag = false;
    /**
     * Shared with the script runner through isActionDone. While it is false, the script stays on
     * its current action.
     */
    static boolean actionDone = true;

    /**
     * Registers the instance as the script listener. Load phase 20 registers a fresh instance
     * again.
     */
    public GameMain() {
        EventManager.setListener(this);
    }

    public static void enterScene(int sceneId) {
        // Only the first call of a load, at phase 0, empties the three layers, unloads the map and
        // sets both scene ids. Later phase calls skip this block.
        if (loadPhase == 0) {
            staticObjects.removeAllElements();
            sceneObjects.removeAllElements();
            overlayObjects.removeAllElements();
            Config.unloadMap();
            System.gc();
            currentSceneId = sceneId;
            pendingSceneId = sceneId;
        }

        // The phase is read before the increment, so each call runs the phase it was made in.
        byte current = loadPhase;
        byte step = loadPhaseStep;

        switch (current) {
            case 0:
                ActorStats.panelCache = null;
                GameCanvas.sprite = null;
                effectSprite = null;
                cachedEffectIndex = -1;
                try {
                    // Every resource frame below 228 is released except four indices. Indices 29
                    // and 30 match the sprite ids this class later uses for the hero and the hurt
                    // sprite. An exception ends the loop quietly and leaves the later frames
                    // unreleased.
                    for (int i = 0; i < 228; i++) {
                        if (i == 29 || i == 30 || i == 172 || i == 181) {
                            continue;
                        }
                        resourceBank.releaseFrame(i);
                    }
                } catch (Exception e) {
                }
                System.gc();
                break;
            // Phase 2 closes any choice, shop, talk, menu or message left from the old scene and
            // drops all summons, so every slot starts empty.
            case 2:
                Dialog.choiceActive = false;
                Dialog.shopActive = false;
                Dialog.shopType = 0;
                Dialog.talking = false;
                ActorStats.menuIndex = -1;
                Draw.messageShown = false;
                for (int i = 0; i < summons.length; i++) {
                    if (summons[i] != null) {
                        summons[i] = null;
                    }
                }
                break;
            // Phase 98 is the last one. It centers the camera on the hero, or on the origin if
            // there is no hero.
            case 98:
                if (hero != null) {
                    Config.centerOn(hero.posX, hero.posY);
                } else {
                    Config.centerOn(0, 0);
                }
                break;
            default:
                break;
        }

        // Case k of runLoadStep runs at phase k times 2. For example, phase 24 runs case 12.
        runLoadStep(current, step);
        // After phase 98 this gives 100, which updateGame reads as the end of loading.
        loadPhase = (byte) (loadPhase + loadPhaseStep);
    }

    /**
     * Cases 2, 8, 9, 13 and every case above 14 do nothing. That leaves phases such as 4 and 16 as
     * empty ticks.
     */
    private static void runLoadStep(int phase, int step) {
        switch (phase / step) {
            case 0:
                // Case 0 must run first. It drops cached images, then loads the map. Loading the
                // map fills the three object vectors with raw short[] records and fills
                // Config.layer1Tiles, which the tile map, the collision grid and the tile triggers
                // all read later.
                Draw.images = new Image[200];
                // Clearing the bank's images makes every sprite load its images again for the new
                // scene.
                for (int i = 0; i < resourceBank.sprites.length; i++) {
                    resourceBank.sprites[i] = null;
                }
                System.gc();
                System.out.println("清空myutil图片数组");
                Config.loadMap(GameMain.currentSceneId, GameMain.staticObjects, GameMain.sceneObjects, GameMain.overlayObjects);
                // Reads the tiles loadMap has just filled, so it must stay after that call.
                ActorStats.collectMarkers(Config.layer1Tiles);
                break;
            case 1:
                // Each raw record is {spriteId, x, y, eventSlot, animation, frame}. It is replaced
                // in place by an Actor, so after this phase the vectors hold only Actor
                // objects. Later phases cast them without checking.
                for (int i = 0; i < staticObjects.size(); i++) {
                    short[] data = (short[]) staticObjects.elementAt(i);
                    Actor obj = new Actor(resourceBank, data[0], true);
                    obj.setAction(0, false);
                    obj.setPosition(data[1], data[2]);
                    obj.pendingAction = data[3];
                    obj.setAction(data[4], false);
                    obj.setFrame(data[5]);
                    staticObjects.setElementAt(obj, i);
                }
                // An exception here leaves the remaining records as short[]. The try covers this
                // layer only.
                try {
                    for (int i = 0; i < sceneObjects.size(); i++) {
                        short[] data = (short[]) sceneObjects.elementAt(i);
                        Actor obj = new Actor(resourceBank, data[0], true);
                        obj.setAction(0, false);
                        obj.setPosition(data[1], data[2]);
                        obj.pendingAction = data[3];
                        obj.setAction(data[4], false);
                        obj.setFrame(data[5]);
                        sceneObjects.setElementAt(obj, i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Phase 6 converts the overlay layer the same way as the other two layers.
            case 3:
                for (int i = 0; i < overlayObjects.size(); i++) {
                    short[] data = (short[]) overlayObjects.elementAt(i);
                    Actor obj = new Actor(resourceBank, data[0], true);
                    obj.setAction(0, false);
                    obj.setPosition(data[1], data[2]);
                    obj.pendingAction = data[3];
                    obj.setAction(data[4], false);
                    obj.setFrame(data[5]);
                    overlayObjects.setElementAt(obj, i);
                }
                break;
            case 4:
                try {
                    hero = null;
                    // The first object with sprite id 29 becomes the hero: a fresh sprite at its
                    // position. Its record is removed from sceneObjects, so the hero is drawn only
                    // through the depth insert in renderWorld.
                    for (int i = 0; i < sceneObjects.size(); i++) {
                        Actor obj = (Actor) sceneObjects.elementAt(i);
                        if (obj.getSpriteId() == 29 && hero == null) {
                            int px = obj.posX;
                            int py = obj.posY;
                            hero = Draw.createSprite(resourceBank, 29, 0, 0, 0, 0, true);
                            hero.setPosition(px, py);
                            sceneObjects.removeElementAt(i);
                            i = 0;
                        }
                        // Once a hero exists, a pending spawn override moves it to Draw.spawnX and
                        // Draw.spawnY with action 2 and is then used up. Otherwise a pending warp
                        // or queued action is finished with warpStage - 1. Either case ends the
                        // search.
                        if (Draw.spawnOverride && hero != null) {
                            hero.posX = Draw.spawnX;
                            hero.posY = Draw.spawnY;
                            hero.setAction(2, false);
                            Draw.spawnOverride = false;
                            break;
                        } else if (ActorStats.warpStage != -1 || ActorStats.actionQueued) {
                            if (hero != null) {
                                ActorStats.finishAction(ActorStats.warpStage - 1);
                                break;
                            }
                        }
                    }
                    // With no sprite-29 record in the scene, a hero is still created, so later
                    // phases and updateGame have one to work with.
                    if (hero == null) {
                        hero = Draw.createSprite(resourceBank, 29, 0, 0, 0, 0, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                // Phase 10 builds Config.tileAttrs with one row {x, y, width, height, spriteId,
                // actionId} for each part box of each blocking scene object. The hero and the
                // sprite ids 23, 24, 26, 28, 29 and 77 add no boxes. Rows past rectCount stay
                // zero.
                int rectCount = 0;
                int[] animTable = new int[]{
                        94,
                        10,
                        16,
                        18,
                        14,
                        26,
                        18,
                        19,
                        17,
                        18,
                        31,
                        7,
                        11,
                        15,
                        22,
                        14,
                        15,
                        23,
                        12,
                        23,
                        25,
                        23,
                        19,
                        23,
                        14,
                        24,
                        227,
                        66,
                        25,
                        18,
                        29,
                        30,
                        39,
                        0,
                        0,
                        15,
                        4,
                        18,
                        16,
                        10,
                        8,
                        11,
                        22,
                        18,
                        17,
                        20,
                        9,
                        21,
                        21
                };
                // The table has 150 rows, so the boxes of all scene objects together must fit in
                // 150.
                Config.tileAttrs = new short[150][6];
                for (int i = 0; i < sceneObjects.size(); i++) {
                    Actor obj = (Actor) sceneObjects.elementAt(i);
                    if (obj.getSpriteId() == 23 || obj.getSpriteId() == 24 || obj.getSpriteId() == 26 || obj == hero || obj.getSpriteId() == 77 || obj.getSpriteId() == 28 || obj.getSpriteId() == 29) {
                        continue;
                    }
                    // collectPartBoxes returns the number of boxes. Box j sits at
                    // boundsBuffer[4j..4j+3]; for example, box 2 uses indices 8 to 11.
                    int num = obj.collectPartBoxes(boundsBuffer, 1, 0, 0);
                    for (int j = 0; j < num; j++) {
                        Config.tileAttrs[rectCount][0] = (short) boundsBuffer[(j << 2) + 0];
                        Config.tileAttrs[rectCount][1] = (short) boundsBuffer[(j << 2) + 1];
                        Config.tileAttrs[rectCount][2] = (short) boundsBuffer[(j << 2) + 2];
                        Config.tileAttrs[rectCount][3] = (short) boundsBuffer[(j << 2) + 3];

                        Config.tileAttrs[rectCount][4] = (short) obj.getSpriteId();
                        Config.tileAttrs[rectCount][5] = obj.actionId;
                        rectCount++;
                    }
                }
                break;
            case 6:
                if (currentSceneId == 0) {
                    // Phase 12 picks the grid tile size from the scene: 48 for scene 0, 36 for
                    // scene 26 and 24 otherwise. Monster gets the same value so that monster
                    // movement reads the grid at the same scale.
                    CollisionGrid.instance.tileSize = 48;
                } else if (currentSceneId == 26) {
                    CollisionGrid.instance.tileSize = 36;
                } else {
                    CollisionGrid.instance.tileSize = 24;
                }
                if (currentSceneId == 0) {
                    Monster.tileSize = 48;
                } else if (currentSceneId == 26) {
                    Monster.tileSize = 36;
                } else {
                    Monster.tileSize = 24;
                }
                // Needs tileAttrs from phase 10 and layer1Tiles from phase 0, so the phase order
                // must not change.
                CollisionGrid.instance.buildCollisionGrid(CollisionGrid.instance.tileSize, Config.tileAttrs, Config.layer1Tiles);
                break;
            case 7:
                // Phase 14 gives Monster the same grid array, not a copy.
                Monster.mapGrid = CollisionGrid.instance.collisionGrid;
                break;
            case 10:
                // Phase 20 drops the old scene's events and registers a fresh listener. Scene 35
                // also forces the hero to be visible.
                EventManager.clear();
                EventManager.setListener(new GameMain());
                if (GameMain.currentSceneId == 35) {
                    showPlayer = true;
                }
                break;
            case 11:
                // Phase 22 sets up the darkness overlay only for dark scenes.
                if (Draw.isDarkScene(currentSceneId)) {
                    Draw.initDarkness(true, Camera.screenWidth, Camera.screenHeight);
                }
                break;
            case 12:
                // Phase 24 loads this scene's enemy rows before rebuildSceneObjects spawns from
                // them.
                Enemy.enemyTable = Draw.loadEnemyTable("/res/data.bin", GameMain.currentSceneId);
                rebuildSceneObjects();
                break;
            case 14:
                // Phase 28 bubble-sorts sceneObjects by the top y of each object's first part box,
                // so lower objects come later and are drawn over higher ones. Sprite 72 counts as
                // y 0 and moves to the front. Example: tops 80, 40, 60 end as 40, 60, 80.
                for (int i = 0; i < sceneObjects.size(); i++) {
                    for (int j = 0; j < sceneObjects.size() - i - 1; j++) {
                        Actor obj1 = (Actor) sceneObjects.elementAt(j);
                        Actor obj2 = (Actor) sceneObjects.elementAt(j + 1);
                        int[] bounds1 = new int[Config.frameLimit];
                        int[] bounds2 = new int[Config.frameLimit];
                        obj1.collectPartBoxes(bounds1, 1, 0, 0);
                        obj2.collectPartBoxes(bounds2, 1, 0, 0);

                        if (obj1.getSpriteId() == 72) {
                            bounds1[1] = 0;
                        } else if (obj2.getSpriteId() == 72) {
                            bounds2[1] = 0;
                        }

                        if (bounds1[1] > bounds2[1]) {
                            obj1 = (Actor) sceneObjects.elementAt(j);
                            obj2 = (Actor) sceneObjects.elementAt(j + 1);
                            sceneObjects.setElementAt(obj1, j + 1);
                            sceneObjects.setElementAt(obj2, j);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the monsters, the HUD sprites and the hit slots for the new scene. frameCount is set
     * to 0 here, so the scene-entry trigger counts its ticks from this load phase.
     */
    private static void rebuildSceneObjects() {
        frameCount = 0;
        // Old monsters release their sprites before the list is cleared.
        for (int i = 0; i < Monster.monsters.size(); i++) {
            Monster mon = (Monster) Monster.monsters.elementAt(i);
            mon.monsterSprite.release();
            mon.monsterSprite = null;
        }
        Monster.monsters.removeAllElements();
        Monster.monsterCount = 0;
        // Scene 35 gets no monsters from the table. In other scenes, each row in the first half of
        // enemyTable spawns as many copies as its column 0 says. A copy is skipped when column 26
        // is 1 or when pickSpawnPoint fails. Example: column 0 of 3 gives up to three monsters.
        if (GameMain.currentSceneId != 35) {
            for (int i = 0; i < Enemy.enemyTable.length / 2; i++) {
                for (int j = 0; j < Enemy.enemyTable[i][0]; j++) {
                    if (Enemy.enemyTable[i][26] == 1 || !Monster.pickSpawnPoint(Monster.spawnLimit, Monster.monsterCount)) {
                        continue;
                    }
                    new Monster(Monster.spawnX, Monster.spawnY, Enemy.enemyTable[i][1], Enemy.enemyTable[i][2], Enemy.enemyTable[i][3], Enemy.enemyTable[i][4], Enemy.enemyTable[i][5], Enemy.enemyTable[i][6], Enemy.enemyTable[i][7],
                            Enemy.enemyTable[i][8], Enemy.enemyTable[i][9], Enemy.enemyTable[i][10] != 0, Enemy.enemyTable[i][11], Enemy.enemyTable[i][12], Enemy.enemyTable[i][13], Enemy.enemyTable[i][14], Enemy.enemyTable[i][15],
                            Enemy.enemyTable[i][16], Enemy.enemyTable[i][17], Enemy.enemyTable[i][18], Enemy.enemyTable[i][19], Enemy.enemyTable[i][20], Enemy.enemyTable[i][22], Enemy.enemyTable[i][23], Enemy.enemyTable[i][24],
                            Enemy.enemyTable[i][25], Enemy.enemyTable[i][26], Enemy.enemyTable[i][27], Enemy.enemyTable[i][28], Enemy.enemyTable[i][29], -1);
                }
            }
        }
        // All cached menu and shop sprites are dropped, and renderFrame rebuilds each one the
        // first time it is drawn. The four sprites below are rebuilt right away, because the null
        // tests that follow the nulling always pass.
        ActorStats.hurtSprite = null;
        ActorStats.hurtFlash = null;
        ActorStats.targetPanelSprite = null;
        ActorStats.statusPanelSprite = null;
        ActorStats.itemBagSprite = null;
        ActorStats.upgradeMenuSprite = null;
        ActorStats.equipMenuSprite = null;
        ActorStats.questListSprite = null;
        ActorStats.systemMenuSprite = null;
        Dialog.shopSprite = null;
        Dialog.sellSprite = null;
        Dialog.repairSprite = null;
        Dialog.forgeSprite = null;
        Dialog.storageSprite = null;
        Dialog.skillShopSprite = null;
        Dialog.innSprite = null;
        Dialog.saveSprite = null;
        Dialog.portraitSprite = null;
        if (Dialog.portraitSprite == null) {
            Dialog.portraitSprite = Draw.createSprite(resourceBank, 196, 0, 0, 0, 0, true);
        }
        if (ActorStats.hurtSprite == null) {
            ActorStats.hurtSprite = Draw.createSprite(resourceBank, 30, 1, 0, 0, 0, true);
        }
        if (ActorStats.hurtFlash == null) {
            ActorStats.hurtFlash = Draw.createSprite(resourceBank, 125, 0, 0, 0, 0, true);
        }
        if (ActorStats.targetPanelSprite == null) {
            ActorStats.targetPanelSprite = Draw.createSprite(resourceBank, 125, 2, 0, 0, 0, true);
        }
        // Ten hit-effect slots. heroHitSprites, heroHitAmounts and heroHitStyles are parallel arrays indexed by the
        // same slot.
        ActorStats.heroHitSprites = new Actor[10];
        ActorStats.heroHitAmounts = new int[10];
        ActorStats.heroHitStyles = new int[10];
        ActorStats.hurtTicks = 0;
        ActorStats.comboTicks = 0;
    }

    /**
     * One game tick. Its early returns form a priority list: loading, then modal states (delay,
     * camera pan, reward, death, choice, shop), then script-driven walks and waits, then triggers,
     * and last the hero's input and animation.
     */
    public static void updateGame() {
        // While a transition runs or the scene loads, input is discarded and the hero is put back to
        // its idle facing (state % 4).
        if (Draw.inTransition || loadPhase != 0) {
            // In screen state 55 each tick runs one load phase. Once loadPhase reaches 100, the
            // screen state moves on by screenStateStep, the script may continue and the hero is
            // shown.
            if (Draw.screenState == 55) {
                enterScene(currentSceneId);
                if (loadPhase >= 100) {
                    Draw.screenState += Draw.screenStateStep;
                    actionDone = true;
                    showPlayer = true;
                }
            }
            GameCanvas.clearActions();
            if (hero != null) {
                hero.playAction(hero.getActionId() % 4);
            }
            return;
        }

        Draw.tick();

        // While a menu or shop is open, a long text line scrolls as a marquee. The offset drops by
        // 1 per tick, pauses 10 ticks each time it lands on a multiple of Draw.unit, and wraps
        // from below -textLength*unit to windowLength*unit. Example: with unit 12, window 5 and
        // text 8, the offset runs from 60 down to -97 and then restarts at 60.
        if (ActorStats.menuIndex != -1 || Dialog.shopActive) {
            if (ActorStats.scrollTextLength >= ActorStats.scrollWindowLength) {
                if (ActorStats.scrollPause == 0) {
                    ActorStats.scrollOffset--;
                } else if (--ActorStats.scrollPause == 0) {
                    ActorStats.scrollOffset--;
                }
                if (ActorStats.scrollOffset < -ActorStats.scrollTextLength * Draw.unit) {
                    ActorStats.scrollOffset = ActorStats.scrollWindowLength * Draw.unit;
                }
                if (ActorStats.scrollOffset % Draw.unit == 0 && ActorStats.scrollPause == 0) {
                    ActorStats.scrollPause = 10;
                }
            } else {
                // Text that fits in the window is not scrolled, and the scroll state is reset.
                ActorStats.scrollPause = 10;
                ActorStats.scrollOffset = 0;
                ActorStats.scrollTextLength = 0;
            }
            // While a menu is open, skill key 2 toggles the detail view.
            if (Draw.isSkill2Pressed(GameCanvas.prevAction)) {
                ActorStats.detailToggle = !ActorStats.detailToggle;
            }

            // Equipment gains are rebuilt from zero on each tick only while a menu or shop is
            // open. At other times they keep the values from the last time one was open.
            ActorStats.attackGain = 0;
            ActorStats.maxHpGain = 0;
            ActorStats.maxMpGain = 0;
            ActorStats.defenceGain = 0;
            ActorStats.coinCount = 0;
            ActorStats.heavyOddsGain = 0;
            ActorStats.stageIndex = 0;
            ActorStats.retryCount = 0;
            ActorStats.focusIndex = 0;
            ActorStats.speedGain = 0;
            ActorStats.pauseTimer = 0;

            for (int slot = 0; slot < ActorStats.equipEffects.length; slot++) {
                // Items whose id falls in the set range carry one effect: equipKinds picks the
                // stat and equipEffects[slot][0] gives the amount. Kinds 0 and 3 both add attack.
                if (ActorStats.equippedIds[slot] >= ActorStats.setIdFirst && ActorStats.equippedIds[slot] <= ActorStats.setIdLast) {
                    switch (ActorStats.equipKinds[slot]) {
                        case 0:
                            ActorStats.attackGain += ActorStats.equipEffects[slot][0];
                            break;
                        case 1:
                            ActorStats.coinCount += ActorStats.equipEffects[slot][0];
                            break;
                        case 2:
                            ActorStats.defenceGain += ActorStats.equipEffects[slot][0];
                            break;
                        case 3:
                            ActorStats.attackGain += ActorStats.equipEffects[slot][0];
                            break;
                        case 4:
                            ActorStats.maxHpGain += ActorStats.equipEffects[slot][0];
                            break;
                        case 5:
                            ActorStats.maxMpGain += ActorStats.equipEffects[slot][0];
                            break;
                        case 6:
                            ActorStats.heavyOddsGain += ActorStats.equipEffects[slot][0];
                            break;
                        case 7:
                            ActorStats.pauseTimer += ActorStats.equipEffects[slot][0];
                            break;
                        case 8:
                            ActorStats.speedGain += ActorStats.equipEffects[slot][0];
                            break;
                        case 9:
                            ActorStats.focusIndex += ActorStats.equipEffects[slot][0];
                            break;
                        default:
                            break;
                    }
                } else {
                    // Other items list packed effects as code * 100 + amount. Example: 1015 gives
                    // code 10 and amount 15, and code 10 adds twice its amount, so speedGain grows
                    // by 30. Each amount must stay below 100 to keep the code intact.
                    for (int j = 0; j < ActorStats.equipEffects[slot].length; j++) {
                        int code = ActorStats.equipEffects[slot][j] / 100;
                        int amount = ActorStats.equipEffects[slot][j] % 100;
                        switch (code) {
                            case 1:
                                ActorStats.attackGain += amount;
                                break;
                            case 2:
                                ActorStats.maxHpGain += amount;
                                break;
                            case 3:
                                ActorStats.maxMpGain += amount;
                                break;
                            case 4:
                                ActorStats.defenceGain += amount;
                                break;
                            case 5:
                                ActorStats.coinCount += amount;
                                break;
                            case 6:
                                ActorStats.heavyOddsGain += amount;
                                break;
                            case 7:
                                ActorStats.stageIndex += amount;
                                break;
                            case 8:
                                ActorStats.retryCount += amount;
                                break;
                            case 9:
                                ActorStats.focusIndex += amount;
                                break;
                            case 10:
                                ActorStats.speedGain += 2 * amount;
                                break;
                            case 11:
                                ActorStats.pauseTimer += amount;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        // Quest conditions are checked again on every tick unless Draw reports the game blocked.
        if (!Draw.isBlocked()) {
            evaluateQuests();
        }
        // All three layers step their animations. The hero is skipped, because its own branches
        // below advance it.
        for (int i = 0; i < staticObjects.size(); i++) {
            Actor obj = (Actor) staticObjects.elementAt(i);
            obj.advance(true);
        }
        for (int i = 0; i < sceneObjects.size(); i++) {
            Actor obj = (Actor) sceneObjects.elementAt(i);
            if (obj != hero) {
                obj.advance(true);
            }
        }
        for (int i = 0; i < overlayObjects.size(); i++) {
            Actor obj = (Actor) overlayObjects.elementAt(i);
            obj.advance(true);
        }

        // Counts ticks for the scene-entry trigger.
        frameCount++;
        // A scripted wait freezes the rest of the tick, including monsters and input. When the
        // wait ends, the script continues and a non-persistent message is hidden.
        if (delayTicks > 0) {
            if (--delayTicks == 0) {
                actionDone = true;
                if (!Draw.messagePersistent) {
                    Draw.messageShown = false;
                }
            }
            GameCanvas.clearActions();
            return;
        }
        // A shake does not stop the tick, but it drops input. Its end lets the script continue.
        if (Draw.shakeTicks > 0) {
            if (--Draw.shakeTicks == 0) {
                actionDone = true;
            }
            GameCanvas.clearActions();
        }
        // A script camera pan holds the tick until Config.moveCamera reports arrival. Then the
        // default scroll speed (divisor 4, step 6), which the pan action changed, is put back.
        if (cameraMoving) {
            boolean stillMoving = Config.moveCamera(cameraTargetX, cameraTargetY);
            System.out.println("moveScreen:" + cameraTargetX + "," + cameraTargetY + "|" + (Config.camX + Camera.maxWidth / 2) + "," + (Config.camY + Camera.maxHeight / 2));
            if (stillMoving) {
                return;
            }
            cameraMoving = false;
            actionDone = true;
            Config.scrollDivisor = 4;
            Config.scrollMaxStep = 6;
        }
        // The reward popup accepts confirm or fire only after 1 second, and moves on by itself
        // after 30 seconds. Each step grants rewardItems[rewardCount - 1] and restarts the timer.
        // A step taken when rewardCount is 0 closes the popup. Example: a count of 2 grants index
        // 1, then index 0, then closes.
        if (ActorStats.rewardPopup) {
            long elapsed = System.currentTimeMillis() - ActorStats.rewardShownAt;
            if (elapsed >= 1000L && (Draw.isConfirm(GameCanvas.action) || Draw.isFire(GameCanvas.action) || elapsed >= 30000L)) {
                if (ActorStats.rewardCount <= 0) {
                    ActorStats.rewardPopup = false;
                    actionDone = true;
                } else {
                    ActorStats.rewardCount--;
                    Draw.grantReward(ActorStats.rewardItems[ActorStats.rewardCount], true);
                    ActorStats.rewardText = "获得" + ActorStats.rewardName.toString();
                    ActorStats.rewardShownAt = System.currentTimeMillis();
                }
            }
            GameCanvas.clearActions();
            return;
        }
        // After death only confirm or cancel is read, and either one switches the canvas to state
        // 3.
        if (playerDead) {
            if (Draw.isConfirm(GameCanvas.action) || Draw.isCancel(GameCanvas.action)) {
                GameCanvas.setState(3);
                playerDead = false;
                GameCanvas.clearActions();
            }
            return;
        }
        // Choice menus and shops take all of the input for the tick.
        if (Dialog.choiceActive) {
            Dialog.updateChoice();
            GameCanvas.clearActions();
            return;
        }
        if (Dialog.shopActive) {
            Dialog.updateShop();
            GameCanvas.clearActions();
            return;
        }
        // Talk does not end the tick. Input is cleared after it, so the keys that moved the talk
        // on do not also move the hero.
        if (Dialog.talking) {
            Dialog.updateTalk(GameCanvas.prevAction);
            GameCanvas.clearActions();
        }
        // A scripted hero walk moves the hero toward its target, steps its animation and keeps the
        // camera on it, with no player input.
        if (ActorStats.scriptedWalk) {
            ActorStats.moveTowardTarget(ActorStats.autoMoveX, ActorStats.autoMoveY, ActorStats.autoMoveDir);
            hero.advance(true);
            Config.moveCamera(hero.posX, hero.posY);
            return;
        }
        // Summon auto-walks. Each flagged slot takes one step. The branch ends, and the script
        // goes on, on the first tick when no flag is left.
        if (autoWalkPending) {
            autoWalkPending = false;
            for (int i = 0; i < autoWalkFlags.length; i++) {
                if (autoWalkFlags[i] != 0) {
                    autoWalkStep(i, 4);
                    autoWalkPending = true;
                }
            }
            if (!autoWalkPending) {
                actionDone = true;
            }
            return;
        }
        // Waits for the hero's scripted action to play skillCastCount full times. One is counted
        // each time the last frame is shown; the hero is not a scene object, so it is advanced
        // here. At the end, or at once for a count of 0, the script goes on.
        if (skillCastPending) {
            if (skillCastCount != 0) {
                hero.advance(true);
                if (hero.frameTicks == hero.totalDuration() - 1) {
                    skillCastCount--;
                }
            }
            if (skillCastCount <= 0) {
                skillCastPending = false;
                actionDone = true;
            }
            return;
        }
        // Summon animation waits. A slot's count drops on the last tick of its animation, and its
        // flag clears once the count is 0 or below. Example: a count of 2 clears after two full
        // loops.
        if (holdPending) {
            holdPending = false;
            for (int i = 0; i < holdFlags.length; i++) {
                if (holdFlags[i] != 0) {
                    if (summons[i].frameTicks == summons[i].totalDuration() - 1) {
                        holdDelays[i]--;
                    }
                    if (holdDelays[i] <= 0) {
                        holdFlags[i] = 0;
                    } else {
                        holdPending = true;
                    }
                }
            }
            if (!holdPending) {
                actionDone = true;
            }
            return;
        }
        if (!Draw.isBlocked()) {
            // Monsters move only when the game is not blocked.
            updateMonsters();
        }
        // When checkPendingAction returns false, triggers and hero input are skipped for this
        // tick.
        if (!EventManager.checkPendingAction()) {
            return;
        }

        // Trigger checks run only when the hero is not hurt (hurtTicks 0) and not in states 16..19,
        // which open the menu below. They are checked in a fixed priority: scene entry, constant
        // scene, tile, then deaths. The first one that fires sets Enemy.eventTriggered and ends the tick.
        if (!Draw.isBlocked() && ActorStats.hurtTicks == 0 && (hero.getActionId() < 16 || hero.getActionId() > 19)) {
            triggerArgs.removeAllElements();
            triggerArgs.addElement(new Integer(pendingSceneId));
            triggerArgs.addElement(new Integer(0));
            triggerArgs.addElement(new Integer(0));
            triggerArgs.addElement(new Integer(0));
            int triggerFrame;
            // The scene-entry trigger is tested on one tick only after the load: tick 3 in scene
            // 43 and tick 1 elsewhere. Its arguments are {scene, 0, 0, 0}.
            if (pendingSceneId == 43) {
                triggerFrame = 3;
            } else {
                triggerFrame = 1;
            }
            if (frameCount == triggerFrame && EventManager.tryMatchAction(0, triggerArgs)) {
                System.out.println("判断场景触发" + pendingSceneId);
                Enemy.eventTriggered = true;
                GameCanvas.clearActions();
                return;
            }
            // Trigger type 5 tests the scene on every tick.
            triggerArgs.removeAllElements();
            triggerArgs.addElement(new Integer(pendingSceneId));
            if (EventManager.tryMatchAction(5, triggerArgs)) {
                System.out.println("判断一直场景" + pendingSceneId);
                Enemy.eventTriggered = true;
                GameCanvas.clearActions();
                return;
            }
            // The tile under the hero's anchor point, found by integer division, so layer1Tiles must
            // cover every position the hero can reach.
            byte tileCode = Config.layer1Tiles[hero.posX / Config.tileWidth][hero.posY / Config.tileHeight];
            triggerArgs.removeAllElements();
            triggerArgs.addElement(new Integer(tileCode));
            triggerArgs.addElement(new Integer(pendingSceneId));
            triggerArgs.addElement(new Integer(0));
            triggerArgs.addElement(new Integer(0));
            if (EventManager.tryMatchAction(1, triggerArgs)) {
                System.out.println("触碰地块触发" + pendingSceneId + "**" + tileCode);
                Enemy.eventTriggered = true;
                GameCanvas.clearActions();
                return;
            }
            // Death triggers. Each slot whose flag is 1 is offered in slot order, and the first
            // match clears every death flag.
            for (int slot = 0; slot < deathFlags.length; slot++) {
                if (deathFlags[slot] == 1) {
                    triggerArgs.removeAllElements();
                    triggerArgs.addElement(new Integer(slot));
                    if (EventManager.tryMatchAction(3, triggerArgs)) {
                        System.out.println("死亡触发啊");
                        for (int j = 0; j < deathFlags.length; j++) {
                            deathFlags[j] = 0;
                        }
                        Enemy.eventTriggered = true;
                        GameCanvas.clearActions();
                        return;
                    }
                }
            }
        }

        // After a trigger fires, the camera returns to the hero before control is given back.
        // Enemy.cameraReturning keeps monsters frozen meanwhile.
        if (Enemy.eventTriggered) {
            if (!Config.moveCamera(hero.posX, hero.posY)) {
                Enemy.eventTriggered = false;
                Enemy.cameraReturning = false;
                return;
            }
            Enemy.cameraReturning = true;
            return;
        }
        // With no trigger running, the choice selection resets to -99 and the action lock is
        // lifted.
        Dialog.selectedOption = -99;
        actionsLocked = false;
        Enemy.eventTriggered = false;
        // Hero states 16..19 open menu 0 and hide the hero for this tick.
        if (hero.getActionId() >= 16 && hero.getActionId() <= 19) {
            ActorStats.startAction(0, 0);
            showPlayer = false;
            GameCanvas.clearActions();
            return;
        }
        // Input that the dialog takes ends the tick.
        if (Dialog.handleInput()) {
            return;
        }
        if (hero != null) {
            ActorStats.updateEffects();
            ActorStats.tickCooldowns();
            if (!ActorStats.skillRunning) {
                // A hurt hero gets no key input.
                if (ActorStats.hurtTicks != 0) {
                    GameCanvas.clearActions();
                }
                // Fire starts the attack for the current facing. The facing is actionId % 4 and
                // attacks start at 20, so facing 2 gives action 22 at every combo step.
                // Monster.attackAll is then called with the hero.
                if (Draw.isFire(GameCanvas.prevAction)) {
                    if (ActorStats.comboIndex == 0) {
                        hero.setActionIfChanged(hero.getActionId() % 4 + 20);
                    } else if (ActorStats.comboIndex == 1) {
                        hero.setActionIfChanged(hero.getActionId() % 4 + 20);
                    } else if (ActorStats.comboIndex == 2) {
                        hero.setActionIfChanged(hero.getActionId() % 4 + 20);
                    }
                    Monster.attackAll(hero, -1);
                } else if (hero.getActionId() >= 0 && hero.getActionId() <= 7) {
                    // Hotkeys work only in states 0..3. A skill key needs a non-zero skill id in
                    // its slot. The item keys are the raw action codes 10, 12 and 16.
                    if (hero.getActionId() >= 0 && hero.getActionId() <= 3) {
                        if (Draw.isSkill1Pressed(GameCanvas.prevAction) && ActorStats.skillHotkeys[0] != 0) {
                            ActorStats.triggerAction(ActorStats.skillHotkeys[0]);
                            GameCanvas.clearActions();
                        } else if (Draw.isSkill2Pressed(GameCanvas.prevAction) && ActorStats.skillHotkeys[1] != 0) {
                            ActorStats.triggerAction(ActorStats.skillHotkeys[1]);
                            GameCanvas.clearActions();
                        } else if (Draw.isSkill3Pressed(GameCanvas.prevAction) && ActorStats.skillHotkeys[2] != 0) {
                            ActorStats.triggerAction(ActorStats.skillHotkeys[2]);
                            GameCanvas.clearActions();
                        } else if (GameCanvas.action == 10) {
                            Draw.useItem(ActorStats.itemHotkeys[0]);
                            GameCanvas.clearActions();
                        } else if (GameCanvas.action == 12) {
                            Draw.useItem(ActorStats.itemHotkeys[1]);
                            GameCanvas.clearActions();
                        } else if (GameCanvas.action == 16) {
                            Draw.useItem(ActorStats.itemHotkeys[2]);
                            GameCanvas.clearActions();
                        } else if (GameMain.currentSceneId != 0 && GameCanvas.action == 10) {
                            GameCanvas.clearActions();
                        } else if (ActorStats.level != ActorStats.lastLevel) {
                            ActorStats.lastLevel = ActorStats.level;
                            ActorStats.triggerAction(19);
                            ActorStats.menuItemCount++;
                            ActorStats.menuSpacing++;
                            ActorStats.heroDefence++;
                            ActorStats.titleOffset++;
                            ActorStats.startCount++;
                            ActorStats.spawnInterval++;
                            ActorStats.heroDodgeOdds++;
                            ActorStats.heroCritOdds++;
                            ActorStats.heroHeavyOdds++;
                            ActorStats.heroAttack += 2;
                            ActorStats.heroElementStat++;
                            ActorStats.columnSpacing++;
                            ActorStats.maxHpBase += ActorStats.maxHpBase / 10;
                            ActorStats.maxMpBase += ActorStats.maxMpBase / 6;
                            ActorStats.currentHp = ActorStats.maxHpBase + ActorStats.maxHpGain;
                            ActorStats.currentMp = ActorStats.maxMpBase + ActorStats.maxMpGain;
                            GameCanvas.clearActions();
                        }
                    }
                    // Movement input and the warp check run in hero states 0..7.
                    ActorStats.updatePlayer(hero, cameraMoving);
                    // The warp under the hero. A value of -1 means none, and scene load
                    // subtracts 1 from it.
                    ActorStats.warpStage = ActorStats.findTriggeredAction(currentSceneId, TileTable.entries);
                }
            } else {
                // A hit during a skill ends the skill and sets the hero to the action 24 below the
                // skill state.
                if (ActorStats.hurtTicks != 0) {
                    ActorStats.skillRunning = false;
                    hero.setActionIfChanged(hero.getActionId() - 24);
                }
                GameCanvas.clearActions();
            }
            if (!ActorStats.skillRunning) {
                // States under 12 loop their animation.
                if (hero.getActionId() < 12) {
                    hero.advance(true);
                    // Walking states (< 12) run the combo timer. When it reaches comboIdleLimit, the
                    // combo starts again from step 0.
                    if (++ActorStats.comboTicks >= ActorStats.comboIdleLimit) {
                        ActorStats.comboIndex = 0;
                    }
                } else if (hero.getActionId() >= 24) {
                    if (hero.advance(false)) {
                        if (++ActorStats.comboIndex == 3) {
                            ActorStats.comboIndex = 0;
                        }
                        if (!Draw.isFire(GameCanvas.prevAction)) {
                            ActorStats.comboTicks = 0;
                            hero.setActionIfChanged(hero.getActionId() % 4);
                        }
                    }
                } else if (hero.getActionId() < 16 || hero.getActionId() > 19) {
                    if (hero.getActionId() >= 12 && hero.getActionId() < 16 && ActorStats.hurtTicks != 0) {
                        hero.advance(false);
                    } else if (hero.advance(true)) {
                        hero.setActionIfChanged(hero.getActionId() % 4);
                    }
                }
            } else {
                // During a skill, the hero animation plays without looping.
                hero.advance(false);
            }
            ActorStats.tickStatus(hero);
        }
    }

    /**
     * Nothing moves while the camera returns after a trigger. For each monster only the first
     * matching case runs: a defeated monster checks respawn, even during talk; then knockback;
     * then wandering for a non-hostile monster; then a chase of the hero for a hostile monster
     * with no target. Talk freezes everything except the respawn check.
     */
    private static void updateMonsters() {
        if (Enemy.cameraReturning) {
            return;
        }
        for (int i = 0; i < Monster.monsters.size(); i++) {
            Monster mon = (Monster) Monster.monsters.elementAt(i);
            if (mon.defeated) {
                mon.respawnCheck();
            } else if (mon.knockbackTicks != 0 && !Dialog.talking) {
                mon.applyKnockback(mon.monsterSprite, mon.knockbackStep);
            } else if (!mon.hostile && !Dialog.talking) {
                mon.updateMovement();
            } else if (mon.targetSprite == null && !Dialog.talking) {
                mon.moveToward(hero, mon.monsterSprite);
            }
            if (!Dialog.talking) {
                mon.updateEffects(mon.effectTable, mon.defeated);
            }
            if (!Dialog.talking) {
                // Living monsters outside action group 3 (actions 12..15) loop their animation.
                // Defeated monsters and group 3 play without looping.
                if (!mon.defeated && mon.monsterSprite.actionId / 4 != 3) {
                    mon.monsterSprite.advance(true);
                } else {
                    mon.monsterSprite.advance(false);
                }
            }
        }
    }

    /**
     * Strict overlap test, in which touching edges do not count. Example: a rect at x 0 with width
     * 10 against px 10 fails px < 10, so there is no hit.
     */
    public static boolean collidesWithRects(boolean flag, short[][] rects, int px, int py, int pw, int ph) {
        for (int i = 0; i < rects.length; i++) {
            short x = rects[i][0];
            short y = rects[i][1];
            short width = rects[i][2];
            short height = rects[i][3];
            if (py + ph > y && py < y + height && px + pw > x && px < x + width) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns column 4 of the first overlapping row, which is the sprite id in the
     * Config.tileAttrs layout, or -1 if none overlaps. It uses rectsOverlap, where touching edges
     * count.
     */
    public static int findHitRegionId(short[][] rects, int x, int y, int width, int height) {
        for (int i = 0; i < rects.length; i++) {
            if (rectsOverlap(rects[i][0], rects[i][1], rects[i][2], rects[i][3], x, y, width, height)) {
                return rects[i][4];
            }
        }
        return -1;
    }

    /**
     * Inclusive test, in which a shared edge counts. Example: x1 0 with w1 10 against x2 10 passes
     * 10 <= 10, so the rectangles overlap if y agrees too.
     */
    public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1) {
            return true;
        }
        return false;
    }

    /**
     * Draws each active hero hit effect above the center of the hero's first box, offset by +5 x
     * and -20 y in screen coordinates. Damage is applied here: while an effect shows frame 1, its
     * amount leaves currentHp, and 0 or below sets playerDead. A slot is freed once its effect has
     * played through.
     */
    private static void drawHeroHits(Graphics g) {
        int[] actorBounds = new int[Config.frameLimit];
        hero.collectPartBoxes(actorBounds, 0, 0, 0);
        for (int i = 0; i < ActorStats.heroHitSprites.length; i++) {
            if (ActorStats.heroHitSprites[i] != null) {
                Draw.drawHitEffect(g, ActorStats.heroHitSprites[i], ActorStats.heroHitAmounts[i], actorBounds[0] + actorBounds[2] / 2 - Config.camX + 5, actorBounds[1] - 20 - Config.camY, ActorStats.hurtTicks, ActorStats.heroHitStyles[i]);
                if (ActorStats.heroHitSprites[i].getFrameIndex() == 1) {
                    ActorStats.currentHp -= ActorStats.heroHitAmounts[i];
                    if (ActorStats.currentHp <= 0) {
                        playerDead = true;
                    }
                }
                if (ActorStats.heroHitSprites[i].advance(false)) {
                    ActorStats.heroHitSprites[i] = null;
                }
            }
        }
    }

    /**
     * Draws the layer above the world in this order: darkness, then one of menu, shop, choice or
     * talk, then the centered message, the reward popup and the death screen. Each later part
     * covers the earlier ones.
     */
    public static void renderFrame(Graphics g) {
        for (int i = 0; i < sceneObjects.size(); i++) {
            Actor obj = (Actor) sceneObjects.elementAt(i);
            if (obj.pendingAction != -1 && statusEffects[obj.pendingAction] != 0) {
                resetClip(g);
            }
        }
        g.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
        // Darkness is drawn for a dark pending scene, or for a dark current scene once loading has
        // reached screen state 55.
        if (Draw.isDarkScene(pendingSceneId) || (Draw.isDarkScene(currentSceneId) && Draw.screenState >= 55)) {
            Draw.drawDarkness(g, 16434035, Camera.screenWidth, Camera.screenHeight);
        }
        g.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
        Dialog.drawOverlay(g);
        if (ActorStats.menuIndex != -1) {
            switch (ActorStats.menuIndex) {
                case 0: {
                    // Status panel: two frames of sprite 173 centered on screen, then the hero's
                    // name, portrait, level, bars and stats at fixed screen positions.
                    if (ActorStats.statusPanelSprite == null) {
                        ActorStats.statusPanelSprite = Draw.createSprite(resourceBank, 173, 0, 0, 0, 0, true);
                    }
                    ActorStats.statusPanelSprite.setFrame(0);
                    ActorStats.statusPanelSprite.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
                    ActorStats.statusPanelSprite.drawAt(g, 0, 0);
                    ActorStats.statusPanelSprite.setFrame(1);
                    ActorStats.statusPanelSprite.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
                    ActorStats.statusPanelSprite.drawAt(g, 0, 0);
                    Draw.drawLetters(g, ActorStats.heroName, 78, 79, 5);
                    resetClip(g);
                    g.setColor(1644825);
                    g.fillRect(76, 94, 50, 50);
                    // Drawing a null image throws, so the first draw falls into the catch, which
                    // loads the portrait image and draws it again.
                    try {
                        g.drawImage(MenuRenderer.image, 76, 116, 0);
                    } catch (Exception e) {
                        try {
                            MenuRenderer.image = Image.createImage("/res/imgs/tujizhe_zi.png");
                            g.drawImage(MenuRenderer.image, 76, 116, 0);
                        } catch (IOException e2) {
                            e.printStackTrace();
                        }
                    }
                    Draw.drawNumber(g, 94, ActorStats.level, 78, 99, 0, 0, 5, 8, 5, 0);
                    // Each bar shows the current value against the base maximum plus the equipment
                    // gain.
                    Dialog.drawBar(g, 79, 136, ActorStats.currentHp, ActorStats.maxHpBase + ActorStats.maxHpGain, 100, 0);
                    Dialog.drawBar(g, 79, 148, ActorStats.currentMp, ActorStats.maxMpBase + ActorStats.maxMpGain, 100, 1);
                    Draw.drawNumber(g, 94, ActorStats.heroExp, 98, 258, 0, 0, 5, 8, 5, 0);
                    Draw.drawNumber(g, 94, ActorStats.menuSpacing, 111, 172, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.heroAttack, 111, 186, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.heroDefence, 111, 200, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.titleOffset, 111, 214, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.startCount, 111, 228, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.menuItemCount, 111, 242, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.spawnInterval, 191, 172, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.heroDodgeOdds, 191, 186, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.heroCritOdds, 191, 200, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.heroHeavyOdds, 191, 214, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.heroElementStat, 191, 228, 0, 0, 5, 8, 5, 1);
                    Draw.drawNumber(g, 94, ActorStats.columnSpacing, 191, 242, 0, 0, 5, 8, 5, 1);
                    break;
                }
                case 1:
                    // Each menu sprite is created on its first draw after rebuildSceneObjects
                    // cleared it.
                    if (ActorStats.itemBagSprite == null) {
                        ActorStats.itemBagSprite = Draw.createSprite(resourceBank, 174, 0, 0, 0, 0, true);
                    }
                    MenuRenderer.drawItemBag(g, ActorStats.slotCursor, ActorStats.slotPage);
                    break;
                case 2:
                    if (ActorStats.upgradeMenuSprite == null) {
                        ActorStats.upgradeMenuSprite = Draw.createSprite(resourceBank, 175, 0, 0, 0, 0, true);
                    }
                    MenuRenderer.drawUpgradeMenu(g, ActorStats.upgradeCursor, ActorStats.upgradePage, ActorStats.upgradeState);
                    break;
                case 3:
                    if (ActorStats.equipMenuSprite == null) {
                        ActorStats.equipMenuSprite = Draw.createSprite(resourceBank, 176, 0, 0, 0, 0, true);
                    }
                    MenuRenderer.drawEquipMenu(g, ActorStats.equipCursor, ActorStats.equipPage, ActorStats.equipState);
                    break;
                case 4:
                    if (ActorStats.questListSprite == null) {
                        ActorStats.questListSprite = Draw.createSprite(resourceBank, 177, 0, 0, 0, 0, true);
                    }
                    MenuRenderer.drawQuestLog(g, ActorStats.questCursor, ActorStats.questPage);
                    break;
                case 6: {
                    if (ActorStats.systemMenuSprite == null) {
                        ActorStats.systemMenuSprite = Draw.createSprite(resourceBank, 179, 0, 0, 0, 0, true);
                    }
                    int state = ActorStats.systemState;
                    int option = ActorStats.systemOption;
                    int value = ActorStats.systemValue;
                    // State -1 shows the base system menu. Otherwise action option + 1 highlights
                    // the chosen entry, and a state above 0 draws that entry's sub-panel.
                    if (state == -1) {
                        ActorStats.systemMenuSprite.setActionIfChanged(0);
                    } else {
                        ActorStats.systemMenuSprite.setActionIfChanged(option + 1);
                    }
                    ActorStats.systemMenuSprite.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
                    ActorStats.systemMenuSprite.drawAt(g, 0, 0);
                    if (state > 0) {
                        if (option == 3) {
                            Dialog.portraitSprite.setAction(value, false);
                            Draw.drawSprite(g, Dialog.portraitSprite, Camera.screenWidth / 2, Camera.screenHeight / 2, 0, 0, false);
                        } else if (option == 0) {
                            Dialog.drawSaveSlots(g, value);
                        } else if (option == 1) {
                            Dialog.drawLoadSlots(g, value);
                        } else if (option == 2) {
                            Dialog.drawSettings(g);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (Dialog.shopActive) {
            // Shop types without a case, such as 3 or 9, draw nothing.
            switch (Dialog.shopType) {
                case 2:
                    if (Dialog.shopSprite == null) {
                        Dialog.shopSprite = Draw.createSprite(resourceBank, 185, 0, 0, 0, 0, true);
                    }
                    Dialog.drawShop(g, Dialog.shopSprite, Dialog.shopCursor, Dialog.shopPage);
                    break;
                case 4:
                    if (Dialog.sellSprite == null) {
                        Dialog.sellSprite = Draw.createSprite(resourceBank, 187, 0, 0, 0, 0, true);
                    }
                    Dialog.drawSell(g, Dialog.sellSprite, Dialog.sellCursor, Dialog.sellPage);
                    break;
                case 5:
                    if (Dialog.repairSprite == null) {
                        Dialog.repairSprite = Draw.createSprite(resourceBank, 188, 0, 0, 0, 0, true);
                    }
                    Dialog.drawRepair(g, Dialog.repairSprite, Dialog.repairCursor, Dialog.repairPage, Dialog.repairState);
                    break;
                case 6:
                    if (Dialog.forgeSprite == null) {
                        Dialog.forgeSprite = Draw.createSprite(resourceBank, 189, 1, 0, 0, 0, true);
                    }
                    Dialog.drawForge(g, Dialog.forgeSprite, Dialog.forgeCursor, Dialog.forgePage, Dialog.forgeState);
                    break;
                case 7:
                    if (Dialog.storageSprite == null) {
                        Dialog.storageSprite = Draw.createSprite(resourceBank, 190, 3, 0, 0, 0, true);
                    }
                    Dialog.drawStorage(g, Dialog.storageSprite, Dialog.storageCursor, Dialog.storagePage, Dialog.storageState);
                    break;
                case 8:
                    if (Dialog.skillShopSprite == null) {
                        Dialog.skillShopSprite = Draw.createSprite(resourceBank, 191, 0, 0, 0, 0, true);
                    }
                    Dialog.drawSkillShop(g, Dialog.skillShopSprite, Dialog.skillCursor, Dialog.skillPage);
                    break;
                case 10:
                    if (Dialog.innSprite == null) {
                        Dialog.innSprite = Draw.createSprite(resourceBank, 193, 0, 0, 0, 0, true);
                    }
                    Dialog.drawInn(g, Dialog.innSprite, Dialog.innCursor, Dialog.innPage, Dialog.innState);
                    break;
                case 11:
                    if (Dialog.saveSprite == null) {
                        Dialog.saveSprite = Draw.createSprite(resourceBank, 194, 0, 0, 0, 0, true);
                    }
                    Dialog.drawSave(g, Dialog.saveSprite, Dialog.saveCursor, Dialog.savePage, Dialog.saveState, Dialog.saveSlot);
                    break;
                default:
                    break;
            }
        } else if (Dialog.choiceActive) {
            Dialog.drawChoices(Dialog.selectedOption, 8, g, Draw.unit, Dialog.options, Dialog.optionCount);
        } else {
            g.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
            if (Dialog.talking) {
                Dialog.drawTalk(g, Dialog.textBoxPos, Dialog.talkText);
            }
        }
        // The message box height comes from the characters that are not color codes: lines =
        // ceil(plain / lineChars). Example: 23 plain characters with lineChars 10 give 3 lines.
        // The box is ten wide characters across and centered both ways.
        if (Draw.messageShown) {
            int plainChars = 0;
            char[] chars = Draw.messageText.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (Draw.colorCodeIndex(chars[i]) == -1) {
                    plainChars++;
                }
            }
            byte lines;
            if (plainChars % Draw.lineChars == 0) {
                lines = (byte) (plainChars / Draw.lineChars);
            } else {
                lines = (byte) (plainChars / Draw.lineChars + 1);
            }
            Draw.drawWrappedText(g, Draw.messageText, 10, Camera.wideCharWidth, Camera.fontHeight, (Camera.screenWidth - 10 * Camera.wideCharWidth) / 2, (Camera.screenHeight - lines * Camera.fontHeight) / 2, 1, 8);
        }
        // The reward line sits on a 30-pixel black band at one third of the screen height plus 22.
        // Color-code characters change the pen color and take no space, and the text is centered
        // by its count of plain characters.
        if (ActorStats.rewardPopup) {
            String text = ActorStats.rewardText;
            int drawn = 0;
            int charWidth = Camera.wideCharWidth;
            resetClip(g);
            g.setColor(0);
            g.fillRect(0, Camera.screenHeight / 3 + 22 - 15, Camera.screenWidth, 30);
            resetClip(g);
            char[] chars = Draw.formatText(new StringBuffer(text)).toString().toCharArray();
            int plainChars = 0;
            for (int i = 0; i < chars.length; i++) {
                if (Draw.colorCodeIndex(chars[i]) == -1) {
                    plainChars++;
                }
            }
            int startX = (Camera.screenWidth - plainChars * charWidth) / 2;
            g.setColor(16777215);
            for (int i = 0; i < chars.length; i++) {
                if (Draw.colorCodeIndex(chars[i]) != -1) {
                    g.setColor(Draw.textColors[Draw.colorCodeIndex(chars[i])]);
                } else {
                    g.drawChar(chars[i], startX + drawn % 10 * charWidth, 117, Graphics.TOP | Graphics.LEFT);
                    drawn++;
                }
            }
        }
        // Death screen: two images at the bottom corners and one centered image.
        if (playerDead) {
            Draw.loadImage(196);
            Draw.drawImage(g, 102, 5, 261, 5, 261, -1, -1);
            Draw.drawImage(g, 101, 217, 261, 217, 261, -1, -1);
            resetClip(g);
            g.drawImage(Draw.images[196], Camera.screenWidth / 2, Camera.screenHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws the map and then, unless a menu or shop is open, the world in passes: floor-level
     * sprites, overlays, then scene objects, hero and monsters in depth order, then
     * Monster.drawAll, then sprite 24 on top, then hero effects. Each pass skips anchors outside
     * the view widened by cameraMarginX and cameraMarginY.
     */
    public static void renderWorld(Graphics g) {
        try {
            Config.drawMap(g);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ActorStats.menuIndex != -1 || Dialog.shopActive) {
            return;
        }

        Draw.drawShake(g, Draw.shakeTicks, Draw.shakeStrength, false);
        for (int i = 0; i < sceneObjects.size(); i++) {
            Actor obj = (Actor) sceneObjects.elementAt(i);
            if (obj == hero) {
                continue;
            }
            // These floor-level sprite ids are drawn before anything else, so the depth pass below
            // must skip them.
            if (obj.getSpriteId() == 13 || obj.getSpriteId() == 6 || obj.getSpriteId() == 5 || obj.getSpriteId() == 77 || obj.getSpriteId() == 55 || obj.getSpriteId() == 72 || obj.getSpriteId() == 133 || obj.getSpriteId() == 26) {
                if (Camera.inRect(obj.posX, obj.posY, Config.camX - cameraMarginX, Config.camY - cameraMarginY, Camera.maxWidth + (cameraMarginX << 1), Camera.maxHeight + (cameraMarginY << 1))) {
                    obj.drawAt(g, Config.camX, Config.camY);
                }
            }
        }
        for (int i = 0; i < overlayObjects.size(); i++) {
            Actor obj = (Actor) overlayObjects.elementAt(i);
            if (Camera.inRect(obj.posX, obj.posY, Config.camX - cameraMarginX, Config.camY - cameraMarginY, Camera.maxWidth + (cameraMarginX << 1), Camera.maxHeight + (cameraMarginY << 1))) {
                obj.drawAt(g, Config.camX, Config.camY);
            }
        }
        boolean[] monsterFlags = new boolean[Monster.monsters.size()];
        // drawList holds triplets: (Actor, kind, Monster or null). Kind 0 is a scene object,
        // kind 1 is the hero and kind 3 is a monster. The hero and monsters are inserted by depth
        // into the scene list, which is already sorted.
        Vector drawList = new Vector();
        for (int i = 0; i < sceneObjects.size(); i++) {
            Actor obj = (Actor) sceneObjects.elementAt(i);
            if (Camera.inRect(obj.posX, obj.posY, Config.camX - cameraMarginX, Config.camY - cameraMarginY,
                    Camera.maxWidth + (cameraMarginX << 1), Camera.maxHeight + (cameraMarginY << 1))) {
                drawList.addElement(sceneObjects.elementAt(i));
                drawList.addElement(new Integer(0));
                drawList.addElement(null);
            }
        }
        Draw.insertByDepth(null, hero, drawList, 1);
        for (int i = 0; i < Monster.monsters.size(); i++) {
            Monster mon = (Monster) Monster.monsters.elementAt(i);
            if (Camera.inRect(mon.monsterSprite.posX, mon.monsterSprite.posY, Config.camX - cameraMarginX, Config.camY - cameraMarginY, Camera.maxWidth
                    + (cameraMarginX << 1), Camera.maxHeight + (cameraMarginY << 1))) {
                Draw.insertByDepth(mon, mon.monsterSprite, drawList, 3);
            }
        }
        for (int i = 0; i < drawList.size(); i += 3) {
            Actor obj = (Actor) drawList.elementAt(i);
            // The floor ids are skipped only for objects from resourceBank, so a sprite from
            // another bank with a matching id is still drawn. Ids 24 and 72 are skipped too: 72
            // was drawn in the floor pass and 24 is drawn last.
            if (obj.spriteBank != resourceBank || (obj.getSpriteId() != 13 && obj.getSpriteId() != 6 && obj.getSpriteId() != 5 && obj.getSpriteId() != 77 && obj.getSpriteId() != 55 && obj.getSpriteId() != 133 && obj.getSpriteId() != 26)) {
                if (obj.spriteBank == resourceBank && (obj.getSpriteId() == 24 || obj.getSpriteId() == 72)) {
                    continue;
                }
                int kind = ((Integer) drawList.elementAt(i + 1)).intValue();
                if (kind == 0) {
                    obj.drawAt(g, Config.camX, Config.camY);
                } else if (kind == 1) {
                    if (!showPlayer) {
                        continue;
                    }
                    // The aura is split around the hero: one part drawn behind it and one in
                    // front. The hero's hit numbers are drawn right after the hero so they share
                    // its depth.
                    ActorStats.drawPrimaryAction(g, ActorStats.currentSprite, ActorStats.currentActionIndex);
                    obj.drawAt(g, Config.camX, Config.camY);
                    ActorStats.drawSecondaryAction(g, ActorStats.currentSprite, ActorStats.currentActionIndex);
                    ActorStats.drawPlayer(hero, g);
                    drawHeroHits(g);
                } else if (kind == 3) {
                    Monster mon = (Monster) drawList.elementAt(i + 2);
                    // Types 200 and 212 leave the screen some time into their death (deathTicks
                    // above 5 and above 17).
                    if (mon.monsterSprite.getSpriteId() == 200 && mon.monsterSprite.spriteBank == resourceBank && mon.deathTicks > 5
                            || mon.monsterSprite.getSpriteId() == 212 && mon.monsterSprite.spriteBank == resourceBank && mon.deathTicks > 17) {
                        continue;
                    }
                    // When deathTicks is above 10 the corpse blinks: it is drawn only when
                    // deathTicks % 6 is 3..5, so it shows for 3 frames and hides for 3. Type 212
                    // never blinks.
                    if (mon.deathTicks <= 10 || mon.deathTicks % 6 >= 3 || mon.monsterSprite.getSpriteId() == 212) {
                        obj.drawAt(g, Config.camX, Config.camY);
                        obj.collectPartBoxes(new int[Config.frameLimit], 0, 0, 0);
                        mon.drawEffects(g, mon);
                    }
                    Enemy.drawUnitEffect(g, mon, mon.monsterSprite, mon.hitFlash);
                }
                // An object whose event slot has a status set gets that icon 9 px right of and 30
                // px above its first box. Only effects 5, 6 and 7 (stored as 6, 7 and 8) create a
                // sprite, and the single shared sprite is rebuilt only when the effect differs
                // from the last one drawn. Quests use 6 for started and 7 for met.
                if (obj.pendingAction != -1 && statusEffects[obj.pendingAction] != 0) {
                    int[] bounds = new int[Config.frameLimit];
                    obj.collectPartBoxes(bounds, 1, 0, 0);
                    int effectX = bounds[0];
                    int effectY = bounds[1];
                    int effect = statusEffects[obj.pendingAction] - 1;
                    if (effect != cachedEffectIndex) {
                        switch (effect) {
                            case 5:
                                effectSprite = Draw.createSprite(resourceBank, 182, 5, 0, 0, 0, true);
                                break;
                            case 6:
                                effectSprite = Draw.createSprite(resourceBank, 182, 6, 0, 0, 0, true);
                                break;
                            case 7:
                                effectSprite = Draw.createSprite(resourceBank, 182, 7, 0, 0, 0, true);
                                break;
                            default:
                                break;
                        }
                        cachedEffectIndex = effect;
                    }
                    effectSprite.setPosition(effectX + 9, effectY - 30);
                    effectSprite.drawAt(g, Config.camX, Config.camY);
                }
            }
        }
        try {
            Monster.drawAll(g, cameraMarginX, cameraMarginY, monsterFlags, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sprite 24 objects are drawn after all monsters, over the rest of the world.
        for (int i = 0; i < sceneObjects.size(); i++) {
            Actor obj = (Actor) sceneObjects.elementAt(i);
            if (!Camera.inRect(obj.posX, obj.posY, Config.camX - cameraMarginX, Config.camY - cameraMarginY,
                    Camera.maxWidth + (cameraMarginX << 1), Camera.maxHeight + (cameraMarginY << 1))
                    || obj.getSpriteId() != 24) {
                continue;
            }
            obj.drawAt(g, Config.camX, Config.camY);
        }
        ActorStats.drawEffects(g);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
    }

    /**
     * A scripted wait. actionDone false tells the event runner to hold the script until the wait
     * ends.
     */
    private static void setDelayTicks(int ticks) {
        delayTicks = ticks;
        actionDone = false;
    }

    /**
     * Starts a script camera pan to a tile given in tile units. Example: tile (5, 3) with 24-pixel
     * tiles gives the target (120, 72). updateGame then steps Config.moveCamera toward it on each
     * tick and lets the script go on when it arrives.
     */
    private static void moveCamera(int tileX, int tileY) {
        cameraMoving = true;
        cameraTargetX = tileX * Config.tileWidth;
        cameraTargetY = tileY * Config.tileHeight;
        System.out.println("moveCamera:" + tileX + "," + tileY);
        actionDone = false;
    }

    /**
     * Answers script conditions by type. A null argument list, a wrong argument count or the
     * action lock gives false.
     */
    public final boolean checkCondition(short type, Vector args) {
        if (args == null) {
            return false;
        }
        if (actionsLocked) {
            return false;
        }
        switch (type) {
            // Type 0 matches the chosen choice option. In stage 13, options 1 and 2 also set
            // optionCount to 10 and set confirmFlag to true or false.
            case 0: {
                if (args.size() != 1) {
                    return false;
                }
                int option = (Integer) args.elementAt(0);
                if (StageLoader.stageId == 13) {
                    if (Dialog.selectedOption == 2) {
                        Dialog.optionCount = 10;
                        Dialog.confirmFlag = false;
                    } else if (Dialog.selectedOption == 1) {
                        Dialog.optionCount = 10;
                        Dialog.confirmFlag = true;
                    }
                } else if (StageLoader.stageId == 12 && Dialog.selectedOption == 2) {
                    int damage = 0;
                    for (int i = 0; i < ActorStats.durability.length; i++) {
                        if (ActorStats.equippedIds[i] != 0 && ActorStats.durability[i] != 100) {
                            damage += 100 - ActorStats.durability[i];
                        }
                    }
                    ActorStats.repairCost = damage * ActorStats.level / 2;
                    if (ActorStats.repairCost > ActorStats.heroGold) {
                        Draw.showToast("需" + ActorStats.repairCost + "金钱不够");
                        return false;
                    }
                }
                return option == Dialog.selectedOption;
            }
            case 1:
                if (args.size() != 4) {
                    return false;
                }
                // Type 1 tests that the tile under the hero equals the first argument, read the
                // same way as in the tile trigger.
                return ((Integer) args.elementAt(0)).intValue() == Config.layer1Tiles[hero.posX / Config.tileWidth][hero.posY / Config.tileHeight];
            case 2: {
                if (args.size() != 3) {
                    return false;
                }
                int key1 = (Integer) args.elementAt(0);
                int key2 = (Integer) args.elementAt(1);
                int key3 = (Integer) args.elementAt(2);
                // Type 2 passes when the current action equals any of the three key codes.
                return key1 == GameCanvas.action || key2 == GameCanvas.action || key3 == GameCanvas.action;
            }
            case 3: {
                if (args.size() != 2) {
                    return false;
                }
                String name = (String) args.elementAt(0);
                int expected = (Integer) args.elementAt(1);
                // One name is read as an alias of another before the lookup, the same as in
                // setStringFlag. A name not in flagNames fails.
                if (name.compareTo("葛斯文") == 0) {
                    name = "斯科文";
                }
                for (int i = 0; i < flagNames.length; i++) {
                    if (name.compareTo(flagNames[i]) == 0) {
                        return expected == stringFlags[i];
                    }
                }
                return false;
            }
            case 4: {
                if (args.size() != 1) {
                    return false;
                }
                int slot = (Integer) args.elementAt(0);
                // Type 4 passes when the slot's death flag is 1.
                return deathFlags[slot] == 1;
            }
            case 5: {
                if (args.size() != 2) {
                    return false;
                }
                int minLevel = (Integer) args.elementAt(0);
                ((Integer) args.elementAt(1)).intValue();
                // Type 5 passes when the hero's level is at least the first argument.
                return ActorStats.level >= minLevel;
            }
            case 6: {
                if (args.size() != 1) {
                    return false;
                }
                int taskId = (Integer) args.elementAt(0);
                // Type 6 loads a task script and always passes. The flag must be set first,
                // because loadLevelData returns at once without it.
                levelLoadRequested = true;
                loadLevelData(taskId);
                return true;
            }
            case 7: {
                if (args.size() != 2) {
                    return false;
                }
                // Type 7 counts free slots in the item bag (type 0) or the equipment bag (any
                // other value). If space is short, it locks script actions until updateGame lifts
                // the lock, shows a toast and drops input.
                int bagType = (Integer) args.elementAt(0);
                int required = (Integer) args.elementAt(1);
                int free;
                if (bagType == 0) {
                    free = Draw.freeSlots(ActorStats.bagItems);
                } else {
                    free = Draw.freeSlots(ActorStats.equipBagItems);
                }
                if (free < required) {
                    actionsLocked = true;
                    Draw.showToast("背包已满请整理！");
                    GameCanvas.clearActions();
                }
                return free >= required;
            }
            case 8: {
                if (args.size() != 2) {
                    return false;
                }
                int questId = (Integer) args.elementAt(0);
                int state = (Integer) args.elementAt(1);
                // Type 8 compares a quest's state in eventStates, which runs from 0 to 3.
                return eventStates[questId] == state;
            }
            default:
                return false;
        }
    }

    /**
     * Runs one script action. actionDone false means the script must wait for this action to
     * finish (talk, shop, choice, camera, walk, delay, shake, message, menu, toast). actionDone
     * true lets it go on to the next action.
     */
    public final void runAction(short type, Vector args) {
        // Starts as done, so an action that does not wait lets the script go straight on. The lock
        // turns every action into a no-op.
        actionDone = true;
        if (actionsLocked) {
            return;
        }
        switch (type) {
            // Type 0 is a talk. Its arguments are portrait, text, expression, text box position
            // and a close flag, where 0 means a key closes the box.
            case 0: {
                if (args.size() != 5) {
                    return;
                }
                Dialog.talkText = new StringBuffer();
                Dialog.speakerName = new StringBuffer();
                Dialog.portraitId = (Integer) args.elementAt(0);
                String text = (String) args.elementAt(1);
                Dialog.expression = (Integer) args.elementAt(2);
                Dialog.textBoxPos = (Integer) args.elementAt(3);
                startFlag = (Integer) args.elementAt(4);
                if (startFlag == 0) {
                    Dialog.closeOnKey = true;
                } else {
                    Dialog.closeOnKey = false;
                }
                // Hero portraits use the text as it is and build the speaker name from heroName
                // letter codes: 0..25 give 'A'..'Z', 26 and above give 'a' onward, and -1 is
                // skipped. Example: {7, 4, -1} gives "HE".
                if (Dialog.portraitId == heroSpeakerId || Dialog.portraitId == 20 || Dialog.portraitId == 21 || Dialog.portraitId == 22) {
                    Dialog.talkText.append(text);
                    for (int i = 0; i < ActorStats.heroName.length; i++) {
                        if (ActorStats.heroName[i] != -1) {
                            int letter;
                            if (ActorStats.heroName[i] >= 26) {
                                letter = 'a' + ActorStats.heroName[i] - 26;
                            } else {
                                letter = 'A' + ActorStats.heroName[i];
                            }
                            Dialog.speakerName.append((char) letter);
                        }
                    }
                } else {
                    // Other speakers write "name#text", and the part before the first '#' becomes
                    // the speaker name. Without a '#', the whole string is the text and the name
                    // is empty.
                    int split;
                    for (split = 0; split < text.length() && text.charAt(split) != '#'; split++) {
                    }
                    if (split == text.length()) {
                        Dialog.talkText.append(text);
                        Dialog.speakerName.append("");
                    } else {
                        Dialog.speakerName.append(text.substring(0, split));
                        Dialog.talkText.append(text.substring(split + 1, text.length()));
                    }
                }
                // Two fixed repair lines. The first is rebuilt to show the repairCost set by
                // condition type 0. The second, when a cost is pending, charges it, restores all
                // durability to 100 and clears the cost.
                if (Dialog.talkText.toString().compareTo("全修需要@。") == 0) {
                    Dialog.talkText = new StringBuffer();
                    Dialog.talkText.append("全修需要" + '@' + ActorStats.repairCost + "金");
                } else if (Dialog.talkText.toString().compareTo("谢谢惠顾。") == 0 && ActorStats.repairCost != 0) {
                    ActorStats.heroGold -= ActorStats.repairCost;
                    for (int i = 0; i < ActorStats.durability.length; i++) {
                        ActorStats.durability[i] = 100;
                    }
                    ActorStats.repairCost = 0;
                }
                if (Dialog.portraitId != heroSpeakerId && Dialog.portraitId != 20 && Dialog.portraitId != 21 && Dialog.portraitId != 22) {
                    Dialog.setExpression(Dialog.expression);
                }
                // The talk holds the script until Dialog ends it.
                Dialog.talking = true;
                Draw.resetKeys();
                actionDone = false;
                break;
            }
            case 1:
                if (args.size() != 3) {
                    return;
                }
                Dialog.shopActive = true;
                // Only the first argument, the shop type, is read; renderFrame picks the shop
                // screen from it.
                Dialog.shopType = (Integer) args.elementAt(0);
                Dialog.openShop();
                actionDone = false;
                break;
            case 2:
                if (args.size() != 6) {
                    return;
                }
                Dialog.resetChoices();
                Dialog.choiceActive = true;
                // Arguments 0..4 are option texts and argument 5 is the count. A text of one
                // character or less, or an index at or past the count, gives an empty option. The
                // loop reads arguments by option index, so Dialog.options must hold no more than
                // five entries.
                Dialog.optionCount = (Integer) args.elementAt(5);
                for (int i = 0; i < Dialog.options.length; i++) {
                    if (((String) args.elementAt(i)).length() <= 1 || i >= Dialog.optionCount) {
                        Dialog.options[i] = new StringBuffer("");
                    } else {
                        Dialog.options[i] = new StringBuffer((String) args.elementAt(i));
                    }
                }
                actionDone = false;
                break;
            case 3: {
                if (args.size() != 3) {
                    return;
                }
                int tileX = (Integer) args.elementAt(0);
                int tileY = (Integer) args.elementAt(1);
                // The third argument sets both scroll step and divisor for this pan. updateGame
                // puts back 6 and 4 when the pan arrives.
                Config.scrollMaxStep = (Integer) args.elementAt(2);
                Config.scrollDivisor = (Integer) args.elementAt(2);
                moveCamera(tileX, tileY);
                actionDone = false;
                break;
            }
            case 4:
                if (args.size() != 4) {
                    return;
                }
                args.elementAt(0);
                ((Integer) args.elementAt(2)).intValue();
                break;
            case 5:
                if (args.size() != 4) {
                    return;
                }
                // Starts a scripted hero walk toward the given target with the given facing, and
                // holds the script meanwhile.
                ActorStats.autoMoveX = (Integer) args.elementAt(0);
                ActorStats.autoMoveY = (Integer) args.elementAt(1);
                ActorStats.autoMoveDir = (Integer) args.elementAt(2);
                ActorStats.scriptedWalk = true;
                actionDone = false;
                break;
            case 6:
                if (args.size() != 2) {
                    return;
                }
                setStringFlag((String) args.elementAt(0), (Integer) args.elementAt(1));
                actionDone = true;
                // After any flag write, a value of 2 in flag 35 is stored as 1, so that flag never
                // keeps 2.
                if (stringFlags[35] == 2) {
                    stringFlags[35] = 1;
                }
                break;
            case 7:
                if (args.size() != 2) {
                    return;
                }
                // Converts the tile to pixels and centers the camera at once, with no waiting.
                pendingPixelX = (Integer) args.elementAt(0) * Config.tileWidth;
                pendingPixelY = (Integer) args.elementAt(1) * Config.tileWidth;
                Config.centerOn(pendingPixelX, pendingPixelY);
                break;
            case 8:
                if (args.size() != 6) {
                    return;
                }
                // Arguments: slot, sprite id, action, tile x, tile y and event slot.
                spawnSummon((Integer) args.elementAt(0), (Integer) args.elementAt(1), (Integer) args.elementAt(2), (Integer) args.elementAt(3),
                        (Integer) args.elementAt(4), (Integer) args.elementAt(5));
                break;
            case 9: {
                if (args.size() != 1) {
                    return;
                }
                int slot = (Integer) args.elementAt(0);
                // Slot 99 hides the hero instead of removing a summon.
                if (slot != 99) {
                    removeSummon(slot);
                } else {
                    showPlayer = false;
                }
                break;
            }
            case 10: {
                if (args.size() != 1) {
                    return;
                }
                int ticks = (Integer) args.elementAt(0);
                setDelayTicks(ticks);
                actionDone = false;
                break;
            }
            case 11:
                if (args.size() != 1) {
                    return;
                }
                ((Integer) args.elementAt(0)).intValue();
                // The vibration always lasts 500 ms.
                Draw.vibrate(500);
                break;
            case 12: {
                if (args.size() != 5) {
                    return;
                }
                // Type 12 plays an action on a summon, or on the hero for slot 99. A target x
                // other than -1 starts a walk and waits for it. Otherwise a hold count under 9
                // waits that many animation loops. For the hero, a count of 1 or of 9 and above
                // does not wait, and 0 waits a single tick.
                int slot = (Integer) args.elementAt(0);
                int action = (Integer) args.elementAt(1);
                int holdTicks = (Integer) args.elementAt(2);
                int targetX = (Integer) args.elementAt(3);
                int targetY = (Integer) args.elementAt(4);
                if (slot != 99) {
                    if (summons[slot] != null) {
                        summons[slot].playAction(action);
                        if (targetX != -1) {
                            autoWalkFlags[slot] = 1;
                            autoWalkTargets[slot][0] = targetX;
                            autoWalkTargets[slot][1] = targetY;
                            autoWalkPending = true;
                            actionDone = false;
                        } else if (holdTicks < 9) {
                            holdFlags[slot] = 1;
                            holdDelays[slot] = holdTicks;
                            holdPending = true;
                            actionDone = false;
                        }
                    }
                } else if (targetX != -1) {
                    ActorStats.autoMoveX = targetX;
                    ActorStats.autoMoveY = targetY;
                    ActorStats.scriptedWalk = true;
                    hero.playAction(action);
                    // The walking hero faces action % 4.
                    ActorStats.autoMoveDir = action % 4;
                    actionDone = false;
                } else if (holdTicks < 9 && holdTicks != 1) {
                    hero.playAction(action);
                    skillCastPending = true;
                    skillCastCount = holdTicks;
                    actionDone = false;
                } else {
                    hero.playAction(action);
                }
                break;
            }
            case 13: {
                if (args.size() != 2) {
                    return;
                }
                int ticks = (Integer) args.elementAt(0);
                int strength = (Integer) args.elementAt(1);
                // The tick loop lets the script go on when shakeTicks counts down to 0.
                Draw.shakeTicks = ticks;
                Draw.shakeStrength = strength;
                actionDone = false;
                break;
            }
            case 14:
                actionDone = true;
                if (args.size() != 5) {
                    return;
                }
                break;
            case 15: {
                if (args.size() != 3) {
                    return;
                }
                String text = (String) args.elementAt(0);
                int persistent = (Integer) args.elementAt(1);
                // A persistent message stays up after the end of a following scripted wait. A
                // non-persistent one is hidden then.
                if (persistent != 0) {
                    Draw.messagePersistent = true;
                } else {
                    Draw.messagePersistent = false;
                }
                Draw.messageShown = true;
                Draw.messageScroll = 0;
                Draw.messageTimer = 0;
                Draw.messageText = text;
                actionDone = false;
                break;
            }
            case 16: {
                if (args.size() != 3) {
                    return;
                }
                int menu = (Integer) args.elementAt(0);
                // Opens the given menu and holds the script.
                ActorStats.startAction(menu, 0);
                actionDone = false;
                break;
            }
            case 17:
                if (args.size() != 3) {
                    return;
                }
                // The toast holds the script.
                Draw.showToast((String) args.elementAt(0));
                actionDone = false;
                break;
            case 18:
                if (args.size() != 2) {
                    return;
                }
                // Arguments: summon slot and enemy table row.
                transformMonster((Integer) args.elementAt(0), (Integer) args.elementAt(1));
                break;
            case 19: {
                if (args.size() != 6) {
                    return;
                }
                // Only quest type, quest id and effect slot are used, and negatives become 0 so
                // the header keeps a single negative value. Quest ids must be 1 or more, because a
                // header is found by its negative first value.
                int questType = (Integer) args.elementAt(0);
                args.elementAt(1);
                args.elementAt(2);
                int questId = (Integer) args.elementAt(3);
                int effectSlot = (Integer) args.elementAt(4);
                ((Integer) args.elementAt(5)).intValue();
                if (questType < 0) {
                    questType = 0;
                }
                if (questId < 0) {
                    questId = 0;
                }
                if (effectSlot < 0) {
                    effectSlot = 0;
                }
                registerQuest(questId, questType, effectSlot, 0);
                break;
            }
            case 20:
            case 21:
            case 22:
            case 23: {
                if (args.size() != 6) {
                    return;
                }
                // Types 20 to 23 add the data for quest types 0 to 3. Every value is clamped at 0,
                // so no data value can look like a header. This must follow the type 19 action for
                // the same quest.
                int rewardMoney = (Integer) args.elementAt(0);
                int rewardExperience = (Integer) args.elementAt(1);
                int questData1 = (Integer) args.elementAt(2);
                int questData2 = (Integer) args.elementAt(3);
                int questData3 = (Integer) args.elementAt(4);
                int questData4 = (Integer) args.elementAt(5);
                if (rewardMoney < 0) {
                    rewardMoney = 0;
                }
                if (rewardExperience < 0) {
                    rewardExperience = 0;
                }
                if (questData1 < 0) {
                    questData1 = 0;
                }
                if (questData2 < 0) {
                    questData2 = 0;
                }
                if (questData3 < 0) {
                    questData3 = 0;
                }
                if (questData4 < 0) {
                    questData4 = 0;
                }
                appendQuestData(type - 20, rewardMoney, rewardExperience, questData1, questData2, questData3, questData4);
                break;
            }
            case 24: {
                if (args.size() != 3) {
                    return;
                }
                int effectSlot = (Integer) args.elementAt(0);
                int effect = (Integer) args.elementAt(1);
                ((Integer) args.elementAt(2)).intValue();
                // Sets the icon only if the slot has none yet.
                markEffectIfIdle(effectSlot, effect);
                break;
            }
            case 25:
                if (args.size() != 2) {
                    return;
                }
                // Arguments: quest id, and the quest type that picks the record length.
                finishQuest((Integer) args.elementAt(0), (Integer) args.elementAt(1));
                break;
            case 26: {
                if (args.size() != 2) {
                    return;
                }
                int itemId = (Integer) args.elementAt(0);
                ((Integer) args.elementAt(1)).intValue();
                // Adds the given item id to the item bag.
                Draw.addToBag(itemId, ActorStats.bagItems);
                break;
            }
            case 27: {
                if (args.size() != 2) {
                    return;
                }
                int itemId = (Integer) args.elementAt(0);
                ((Integer) args.elementAt(1)).intValue();
                Draw.addToBag(itemId, ActorStats.equipBagItems);
                break;
            }
            case 28:
                if (args.size() != 5) {
                    return;
                }
                // Arguments: enemy row, x, y, a flag where 0 means spawn, and the death slot.
                createMonster((Integer) args.elementAt(0), (Integer) args.elementAt(1), (Integer) args.elementAt(2), (Integer) args.elementAt(3) == 0,
                        (Integer) args.elementAt(4));
                break;
            case 29: {
                if (args.size() != 6) {
                    return;
                }
                ((Integer) args.elementAt(0)).intValue();
                int reward1 = (Integer) args.elementAt(1);
                int reward2 = (Integer) args.elementAt(2);
                int reward3 = (Integer) args.elementAt(3);
                int reward4 = (Integer) args.elementAt(4);
                if (reward1 <= 0) {
                    reward1 = 0;
                }
                if (reward2 <= 0) {
                    reward2 = 0;
                }
                if (reward3 <= 0) {
                    reward3 = 0;
                }
                if (reward4 <= 0) {
                    reward4 = 0;
                }
                // Four reward item ids appended after the quest data, where finishQuest reads
                // them. A value of 0 or less becomes 0, which grants nothing. This must follow
                // types 19 and 20..23 so that it forms the tail of the same record.
                eventQueue.addElement(new Integer(reward1));
                eventQueue.addElement(new Integer(reward2));
                eventQueue.addElement(new Integer(reward3));
                eventQueue.addElement(new Integer(reward4));
                break;
            }
            case 30:
                // Type 30 locks script actions until updateGame lifts the lock.
                actionsLocked = true;
                break;
            default:
                break;
        }
    }

    /**
     * The script runner polls this through the listener interface to decide when to run the next
     * action.
     */
    public final boolean isActionDone() {
        return actionDone;
    }

    /**
     * Creates the summon at the center of the given tile, links it to an event slot for status
     * icons and clears its death flag. It is inserted into sceneObjects before the first non-hero
     * object whose box top is at or below its own, which keeps the depth order from load phase 28.
     * Example: tops 40, 90, 120 and a summon top of 100 put it at index 2.
     */
    private static void spawnSummon(int slot, int spriteId, int anim, int tileX, int tileY, int effectSlot) {
        summons[slot] = new Actor(resourceBank, spriteId, true);
        summons[slot].setAction(anim, false);
        summons[slot].setPosition(tileX * Config.tileWidth + Config.tileWidth / 2, tileY * Config.tileWidth + Config.tileHeight / 2);
        summons[slot].pendingAction = (short) effectSlot;
        summons[slot].setAction(anim, false);
        summons[slot].setFrame(0);
        int[] bounds = new int[Config.frameLimit];
        summons[slot].collectPartBoxes(bounds, 1, 0, 0);
        deathFlags[slot] = 0;
        int i = 0;
        while (i < sceneObjects.size()) {
            Actor obj = (Actor) sceneObjects.elementAt(i);
            if (obj != hero) {
                int[] otherBounds = new int[Config.frameLimit];
                obj.collectPartBoxes(otherBounds, 1, 0, 0);
                if (bounds[1] <= otherBounds[1]) {
                    sceneObjects.insertElementAt(summons[slot], i);
                    return;
                }
            }
            ++i;
        }
        sceneObjects.addElement(summons[slot]);
    }

    /**
     * Finds the summon in sceneObjects by an exact match of the first part box, searching from the
     * end. The slot and its death flag are cleared only when a match is found.
     */
    private static void removeSummon(int slot) {
        if (summons[slot] != null) {
            for (int i = sceneObjects.size() - 1; i >= 0; --i) {
                Actor obj = (Actor) sceneObjects.elementAt(i);
                int[] bounds = new int[Config.frameLimit];
                int[] summonBounds = new int[Config.frameLimit];
                obj.collectPartBoxes(bounds, 1, 0, 0);
                summons[slot].collectPartBoxes(summonBounds, 1, 0, 0);
                if (bounds[0] == summonBounds[0] && bounds[1] == summonBounds[1] && bounds[2] == summonBounds[2] && bounds[3] == summonBounds[3]) {
                    sceneObjects.removeElementAt(i);
                    summons[slot] = null;
                    deathFlags[slot] = 0;
                    return;
                }
            }
        }
    }

    /**
     * Moves a summon 4 pixels per tick, first along x and then along y, until both are within half
     * a tile of the target tile's corner pixel. It then clears the flag and sets idle facing,
     * except for sprite 215. Example: with tile width 24, target tile 10 is pixel 240, and a walk
     * from x 200 stops at 228.
     */
    private static void autoWalkStep(int slot, int speed) {
        if (summons[slot] == null) {
            System.out.println("npcAutoWalkError_null");
        } else {
            int targetX = autoWalkTargets[slot][0];
            int targetY = autoWalkTargets[slot][1];
            if (Math.abs(targetX * Config.tileWidth - summons[slot].posX) > Config.tileWidth / 2) {
                summons[slot].posX += (targetX * Config.tileWidth - summons[slot].posX > 0 ? 1 : -1) << 2;
            } else if (Math.abs(targetY * Config.tileWidth - summons[slot].posY) > Config.tileWidth / 2) {
                summons[slot].posY += (targetY * Config.tileWidth - summons[slot].posY > 0 ? 1 : -1) << 2;
            } else {
                autoWalkFlags[slot] = 0;
                if (summons[slot].getSpriteId() != 215) {
                    summons[slot].setAction(summons[slot].actionId % 4, false);
                }
            }
        }
    }

    /**
     * 将指定槽位的对象（类型 126 或 212）替换为按敌人表生成的怪物，并移除原对象。
     */
    private static void transformMonster(int slot, int row) {
        if (summons[slot] == null) {
            return;
        }
        // The new monster keeps the summon's sprite id, action and position, takes its other stats
        // from the enemy row and stores the slot in targetAction. The summon is removed even when
        // its id is neither 126 nor 212. An exception prints and skips the removal.
        try {
            if (summons[slot].getSpriteId() == 126 || summons[slot].getSpriteId() == 212) {
                Monster mon = new Monster(Monster.spawnX, Monster.spawnY, summons[slot].getSpriteId(), summons[slot].actionId, Enemy.enemyTable[row][3], Enemy.enemyTable[row][4],
                        Enemy.enemyTable[row][5], Enemy.enemyTable[row][6], Enemy.enemyTable[row][7], Enemy.enemyTable[row][8], Enemy.enemyTable[row][9], Enemy.enemyTable[row][10] != 0, Enemy.enemyTable[row][11],
                        Enemy.enemyTable[row][12], Enemy.enemyTable[row][13], Enemy.enemyTable[row][14], Enemy.enemyTable[row][15], Enemy.enemyTable[row][16], Enemy.enemyTable[row][17], Enemy.enemyTable[row][18],
                        Enemy.enemyTable[row][19], Enemy.enemyTable[row][20], Enemy.enemyTable[row][22], Enemy.enemyTable[row][23], Enemy.enemyTable[row][24], Enemy.enemyTable[row][25], Enemy.enemyTable[row][26],
                        Enemy.enemyTable[row][27], Enemy.enemyTable[row][28], Enemy.enemyTable[row][29], -1);
                mon.monsterSprite.setPosition(summons[slot].posX, summons[slot].posY);
                mon.monsterSprite.targetAction = (short) slot;
            }
            removeSummon(slot);
        } catch (Exception e) {
            System.out.println("changeMonster error");
            e.printStackTrace();
        }
    }

    /**
     * 读取 /res/ks/te_&lt;id&gt;.bin 中的任务脚本。
     */
    private static void loadLevelData(int taskId) {
        // Runs only after levelLoadRequested is set. The file starts with a short count, then each
        // TaskSequence reads its own data from the stream. A read error is swallowed, so entries
        // after the failing one stay null.
        if (!levelLoadRequested) {
            return;
        }
        StageLoader.stageId = (short) taskId;
        StageLoader.pendingStageId = (short) taskId;
        if (StageLoader.stages != null) {
            StageLoader.stages = null;
        }
        String path = "/res/ks/te_" + StageLoader.stageId + ".bin";
        DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
        try {
            short count = Camera.readShort(stream);
            StageLoader.stages = new TaskSequence[count];
            for (int i = 0; i < count; ++i) {
                StageLoader.stages[i] = new TaskSequence();
                StageLoader.stages[i].read(stream);
            }
        } catch (Exception e) {
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 登记任务记录头（负编号、类型、场景、状态槽）并标记其状态图标。
     */
    private static void registerQuest(int questId, int questType, int effectSlot, int unused) {
        // The header is 8 values: {-questId, type, scene, effectSlot, done flag, 0, 0, 0}. The
        // negative first value is what marks the start of a record in the flat queue. With the two
        // values from appendQuestData, the header fills eventRecordSize (10): offset 8 is money
        // and offset 9 is experience. Starting the quest sets effect 6 (stored as 7) and state 1.
        markEffectIfIdle(effectSlot, 6);
        eventStates[questId] = 1;
        eventQueue.addElement(new Integer(-questId));
        eventQueue.addElement(new Integer(questType));
        eventQueue.addElement(new Integer(pendingSceneId));
        eventQueue.addElement(new Integer(effectSlot));
        eventQueue.addElement(new Integer(0));
        eventQueue.addElement(new Integer(0));
        eventQueue.addElement(new Integer(0));
        eventQueue.addElement(new Integer(0));
    }

    /**
     * 按任务类型向队列追加条件数据。
     */
    private static void appendQuestData(int kind, int rewardMoney, int rewardExperience, int questData1, int questData2, int questData3, int questData4) {
        // rewardMoney and rewardExperience become header offsets 8 and 9. Types 0 and 1 add 6
        // values (target A, required A, count A, target B, required B, count B), with the counts
        // starting at 0. Type 2 adds 3 values and type 3 adds 2.
        eventQueue.addElement(new Integer(rewardMoney));
        eventQueue.addElement(new Integer(rewardExperience));
        switch (kind) {
            case 0:
                eventQueue.addElement(new Integer(questData1));
                eventQueue.addElement(new Integer(questData2));
                eventQueue.addElement(new Integer(0));
                eventQueue.addElement(new Integer(questData3));
                eventQueue.addElement(new Integer(questData4));
                eventQueue.addElement(new Integer(0));
                break;
            case 1:
                eventQueue.addElement(new Integer(questData1));
                eventQueue.addElement(new Integer(questData2));
                eventQueue.addElement(new Integer(0));
                eventQueue.addElement(new Integer(questData3));
                eventQueue.addElement(new Integer(questData4));
                eventQueue.addElement(new Integer(0));
                break;
            case 2:
                eventQueue.addElement(new Integer(questData1));
                eventQueue.addElement(new Integer(questData2));
                eventQueue.addElement(new Integer(questData3));
                break;
            case 3:
                eventQueue.addElement(new Integer(questData1));
                eventQueue.addElement(new Integer(questData2));
                break;
            default:
                break;
        }
    }

    /**
     * 类型 0 任务：对象类型与目标相符时累加计数；目标数大于 100 时仅在 counted 为真时计数。
     */
    public static void countQuestKill(Actor obj, boolean counted) {
        // Every index is tested as a possible header, but only headers are negative. For each type
        // 0 record, a kill matching target A or B adds 1 to that count. A required count over 100
        // marks a target that counts only kills with counted true, and evaluateQuests subtracts
        // the 100. Example: required 105 needs 5 such kills. Read errors for short records are
        // ignored index by index.
        for (int i = 0; i < eventQueue.size(); ++i) {
            try {
                int key = (Integer) eventQueue.elementAt(i);
                if (key < 0) {
                    int questType = (Integer) eventQueue.elementAt(i + 1);
                    switch (questType) {
                        case 0: {
                            int targetA = (Integer) eventQueue.elementAt(i + eventRecordSize);
                            int requiredA = (Integer) eventQueue.elementAt(i + eventRecordSize + 1);
                            int countA = (Integer) eventQueue.elementAt(i + eventRecordSize + 2);
                            int targetB = (Integer) eventQueue.elementAt(i + eventRecordSize + 3);
                            int requiredB = (Integer) eventQueue.elementAt(i + eventRecordSize + 4);
                            int countB = (Integer) eventQueue.elementAt(i + eventRecordSize + 5);

                            if (obj.getSpriteId() == targetA) {
                                if (requiredA > 100) {
                                    if (counted) {
                                        ++countA;
                                        eventQueue.setElementAt(new Integer(countA), i + eventRecordSize + 2);
                                    }
                                } else {
                                    ++countA;
                                    eventQueue.setElementAt(new Integer(countA), i + eventRecordSize + 2);
                                }
                            }

                            if (obj.getSpriteId() == targetB) {
                                if (requiredB > 100) {
                                    if (counted) {
                                        ++countB;
                                        eventQueue.setElementAt(new Integer(countB), i + eventRecordSize + 5);
                                    }
                                } else {
                                    ++countB;
                                    eventQueue.setElementAt(new Integer(countB), i + eventRecordSize + 5);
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
     * 检查各任务条件，更新完成标志、状态图标与任务状态。
     */
    private static boolean evaluateQuests() {
        // Checks each record's condition again and moves it in both directions. When the condition
        // becomes met, the done flag at offset 4 goes from 0 to 1, the icon becomes effect 7 and
        // the state becomes 2. When it stops being met, they return to 0, 6 and 1. Always returns
        // false.
        for (int i = 0; i < eventQueue.size(); ++i) {
            try {
                int key = (Integer) eventQueue.elementAt(i);
                if (key < 0) {
                    int questType = (Integer) eventQueue.elementAt(i + 1);
                    switch (questType) {
                        case 0: {
                            ((Integer) eventQueue.elementAt(i + eventRecordSize)).intValue();
                            int requiredA = (Integer) eventQueue.elementAt(i + eventRecordSize + 1);
                            int countA = (Integer) eventQueue.elementAt(i + eventRecordSize + 2);
                            int targetB = (Integer) eventQueue.elementAt(i + eventRecordSize + 3);
                            int requiredB = (Integer) eventQueue.elementAt(i + eventRecordSize + 4);
                            int countB = (Integer) eventQueue.elementAt(i + eventRecordSize + 5);
                            if (requiredA > 100) {
                                requiredA -= 100;
                            }
                            if (requiredB > 100) {
                                requiredB -= 100;
                            }
                            // Target B is optional: a target of 0 means only A has to be met.
                            boolean secondMet = targetB == 0 || countB >= requiredB;
                            if (countA >= requiredA && secondMet && (Integer) eventQueue.elementAt(i + 4) == 0) {
                                eventQueue.setElementAt(new Integer(1), i + 4);
                                setEffect((Integer) eventQueue.elementAt(i + 3), 7);
                                eventStates[-key] = 2;
                            } else if ((countA < requiredA || !secondMet) && (Integer) eventQueue.elementAt(i + 4) == 1) {
                                eventQueue.setElementAt(new Integer(0), i + 4);
                                setEffect((Integer) eventQueue.elementAt(i + 3), 6);
                                eventStates[-key] = 1;
                            }
                            break;
                        }
                        case 1: {
                            // Item quests count the items held right now, so dropping items can
                            // undo a met condition.
                            int itemA = (Integer) eventQueue.elementAt(i + eventRecordSize);
                            int requiredA = (Integer) eventQueue.elementAt(i + eventRecordSize + 1);
                            int itemB = (Integer) eventQueue.elementAt(i + eventRecordSize + 3);
                            int requiredB = (Integer) eventQueue.elementAt(i + eventRecordSize + 4);
                            boolean secondMet = itemB == 0 || Draw.itemCount(itemB) >= requiredB;
                            if (Draw.itemCount(itemA) >= requiredA && secondMet && (Integer) eventQueue.elementAt(i + 4) == 0) {
                                eventQueue.setElementAt(new Integer(1), i + 4);
                                setEffect((Integer) eventQueue.elementAt(i + 3), 7);
                                eventStates[-key] = 2;
                            } else if ((Draw.itemCount(itemA) < requiredA || !secondMet) && (Integer) eventQueue.elementAt(i + 4) == 1) {
                                eventQueue.setElementAt(new Integer(0), i + 4);
                                setEffect((Integer) eventQueue.elementAt(i + 3), 6);
                                eventStates[-key] = 1;
                            }
                            break;
                        }
                        case 2: {
                            // Type 2 needs at least one of its item. Type 3 changes nothing.
                            int item = (Integer) eventQueue.elementAt(i + eventRecordSize);
                            if (Draw.itemCount(item) > 0 && (Integer) eventQueue.elementAt(i + 4) == 0) {
                                eventQueue.setElementAt(new Integer(1), i + 4);
                                setEffect((Integer) eventQueue.elementAt(i + 3), 7);
                                eventStates[-key] = 2;
                            } else if (Draw.itemCount(item) <= 0 && (Integer) eventQueue.elementAt(i + 4) == 1) {
                                eventQueue.setElementAt(new Integer(0), i + 4);
                                setEffect((Integer) eventQueue.elementAt(i + 3), 6);
                                eventStates[-key] = 1;
                            }
                            break;
                        }
                        case 3:
                            ((Integer) eventQueue.elementAt(i + eventRecordSize)).intValue();
                            ((Integer) eventQueue.elementAt(i + eventRecordSize + 1)).intValue();
                            ((Integer) eventQueue.elementAt(i + 4)).intValue();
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
     * 结束任务：清除状态图标，扣除所需物品，发放奖励并从队列中移除该记录。
     */
    private static void finishQuest(int questId, int questType) {
        // Record lengths by type: header plus money and experience (10), the data (6, 6, 3 or 2)
        // and four rewards, giving 20, 20, 17 and 16 values. The length is taken from the
        // questType argument, so that argument must match the stored type.
        int[] recordLengths = {eventRecordSize + 6 + 4, eventRecordSize + 6 + 4, eventRecordSize + 3 + 4, eventRecordSize + 2 + 4};
        Vector queue = eventQueue;
        int recordLength = recordLengths[questType];
        int key = -questId;
        for (int i = 0; i < queue.size(); ++i) {
            try {
                int value = 0;
                try {
                    value = (Integer) queue.elementAt(i);
                } catch (Exception e) {
                    System.out.println("Error + del");
                }

                if (value == key) {
                    int effectSlot = (Integer) queue.elementAt(i + 3);
                    // The quest's status icon is cleared when the quest finishes.
                    statusEffects[effectSlot] = 0;
                    // Item quests take the required items away when they finish.
                    if ((Integer) queue.elementAt(i + 1) == 1) {
                        int itemA = (Integer) queue.elementAt(i + eventRecordSize);
                        int countA = (Integer) queue.elementAt(i + eventRecordSize + 1);
                        int itemB = (Integer) queue.elementAt(i + eventRecordSize + 3);
                        int countB = (Integer) queue.elementAt(i + eventRecordSize + 4);
                        Draw.removeItems(itemA, countA);
                        Draw.removeItems(itemB, countB);
                    }

                    if (eventStates[-value] < 2) {
                        ((Integer) queue.elementAt(i + 1)).intValue();
                    }

                    // State 3 marks the quest as finished. Money and experience are read at header
                    // offsets 8 and 9, and the reward ids right after the data.
                    eventStates[-value] = 3;
                    int[] dataLengths = {6, 6, 3, 2};
                    int type = (Integer) eventQueue.elementAt(i + 1);
                    int moneyReward = (Integer) eventQueue.elementAt(i + 8);
                    int expReward = (Integer) eventQueue.elementAt(i + 9);
                    int reward1 = (Integer) eventQueue.elementAt(i + eventRecordSize + dataLengths[type]);
                    int reward2 = (Integer) eventQueue.elementAt(i + eventRecordSize + dataLengths[type] + 1);
                    int reward3 = (Integer) eventQueue.elementAt(i + eventRecordSize + dataLengths[type] + 2);
                    int reward4 = (Integer) eventQueue.elementAt(i + eventRecordSize + dataLengths[type] + 3);
                    if (reward1 != 0) {
                        Draw.giveItem(reward1);
                    }

                    if (reward2 != 0) {
                        Draw.giveItem(reward2);
                    }

                    if (reward3 != 0) {
                        Draw.giveItem(reward3);
                    }

                    if (reward4 != 0) {
                        Draw.giveItem(reward4);
                    }

                    if (moneyReward >= 0) {
                        ActorStats.heroGold += moneyReward;
                    }

                    if (expReward >= 0) {
                        ActorStats.heroExp += expReward;
                    }

                    // Removing at the same index shifts the rest of the vector down, so this cuts
                    // out the whole record.
                    for (int j = 0; j < recordLength; ++j) {
                        queue.removeElementAt(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Error + del");
            }
        }

    }

    /**
     * 仅在该槽位未设置时设置状态图标。
     */
    private static void markEffectIfIdle(int slot, int effect) {
        if (statusEffects[slot] == 0) {
            statusEffects[slot] = effect + 1;
        }

    }

    /**
     * 设置状态图标（存储值为 effect + 1）。
     */
    private static void setEffect(int slot, int effect) {
        statusEffects[slot] = effect + 1;
    }

    /**
     * Uses the same alias as condition type 3. Only the first matching index is written, and a
     * name not in flagNames is ignored.
     */
    private static void setStringFlag(String name, int value) {
        if (name.compareTo("葛斯文") == 0) {
            name = "斯科文";
        }

        for (int i = 0; i < flagNames.length; ++i) {
            if (name.compareTo(flagNames[i]) == 0) {
                stringFlags[i] = value;
                return;
            }
        }

    }

    /**
     * 按敌人表在指定位置生成怪物（spawn 为真时），并清除该槽位的死亡标志。
     */
    private static void createMonster(int row, int x, int y, boolean spawn, int slot) {
        // Unlike spawnSummon, x and y go to Monster as given, with no tile conversion. The death
        // flag is cleared even when spawn is false.
        if (spawn) {
            new Monster(x, y, Enemy.enemyTable[row][1], Enemy.enemyTable[row][2], Enemy.enemyTable[row][3], Enemy.enemyTable[row][4], Enemy.enemyTable[row][5], Enemy.enemyTable[row][6], Enemy.enemyTable[row][7],
                    Enemy.enemyTable[row][8], Enemy.enemyTable[row][9], Enemy.enemyTable[row][10] != 0, Enemy.enemyTable[row][11], Enemy.enemyTable[row][12], Enemy.enemyTable[row][13], Enemy.enemyTable[row][14], Enemy.enemyTable[row][15],
                    Enemy.enemyTable[row][16], Enemy.enemyTable[row][17], Enemy.enemyTable[row][18], Enemy.enemyTable[row][19], Enemy.enemyTable[row][20], Enemy.enemyTable[row][22], Enemy.enemyTable[row][23], Enemy.enemyTable[row][24],
                    Enemy.enemyTable[row][25], Enemy.enemyTable[row][26], Enemy.enemyTable[row][27], Enemy.enemyTable[row][28], Enemy.enemyTable[row][29], slot);
        }
        deathFlags[slot] = 0;
    }
}
