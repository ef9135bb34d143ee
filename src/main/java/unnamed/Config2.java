/*
 * Holds one shared game-state object, the static instance, with the counters, tables and HUD
 * sprites that the movement, scene-change, skill and treasure logic below read and write. Each
 * frame steerActor reads the last key and gathers trigger rectangles near the player. It then asks
 * the four canMove probes whether a step is free, sliding sideways around a blocked edge when it
 * can. findTrigger, enterScene and applyEntry switch scenes and place the player and partner
 * from actionTable rows. Skills run from startAction through drawSkillLayer0 and drawSkillLayer1 into
 * queueEffect, whose triples tickEffects ages and drawEffects and drawEffectsFor paint.
 * spawnTreasure places chests at spots from loadTreasureSpots, and updateTreasure finds and
 * removes them; most methods reach state through instance rather than this.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Config2 implements LoadableSet {


    /**
     * Cleared by moveTowardTile once the player is within half a tile of the target on both axes.
     */
    public boolean walking = false;
    /**
     * lastX and lastY receive the sprite position at the end of steerActor, but only on paths that
     * do not return early from a sideways slide or a blocked corner.
     */
    public int lastX = 0;
    public int lastY = 0;
    public int stepsLeft = 0;
    public int attackCount = 0;
    public int defeatCount = 0;
    public Sprite focusSprite = null;
    /**
     * The shared object that every static method here uses, and that the instance methods also
     * reach through for most fields. A second Config2 would get its own fields, but these paths
     * would not read them.
     */
    static Config2 instance = new Config2();
    public boolean action7Active = false;
    /**
     * Set by startAction when a skill begins and cleared when its animation completes in
     * drawSkillLayer0 or drawSkillLayer1. Both methods do nothing while it is false.
     */
    public boolean actionPending = false;
    /**
     * Holds the effect sprite that startAction creates for actions 0, 1, 14 and 16. The other
     * actions animate the player instead.
     */
    public Sprite actionSprite = null;
    /**
     * speedBoost and boostTimer are set together when action 1 finishes. Both are reset when the
     * matching type-1 entry in effectQueue expires in tickEffects.
     */
    public boolean speedBoost = false;
    public int boostTimer = 0;
    /**
     * Set to -3 when action 2 finishes and put back to 0 when that type-2 effect runs out.
     */
    public int stunTimer = 0;
    /**
     * Added to every new cooldown in startAction. Action 14 lowers it to -10, which shortens later
     * cooldowns by 10 ticks, and the type-14 effect expiry restores 0.
     */
    public int baseOffset = 0;
    public int lastActionId = 0;
    /**
     * Flat list of triples: sprite (may be null), Integer ticks remaining, Integer action id.
     * Every add and remove handles three elements together so that index, index + 1 and index + 2
     * always line up.
     */
    Vector effectQueue = new Vector();
    /**
     * updateHud advances every sprite from here to menuButton each call, so all of them must be
     * assigned before it first runs.
     */
    Sprite healthBar;
    Sprite manaBar;
    Sprite scoreLabel;
    Sprite timeLabel;
    Sprite coinLabel;
    Sprite keyLabel;
    Sprite lifeLabel;
    Sprite menuButton;
    Sprite helpButton;
    public int idleCounter = 0;
    public int pauseCounter = 0;
    public int frameCounter = 0;
    public int hitPoints = 0;
    public int deathCounter = 0;
    public int lives = 0;
    public int gold = 0;
    public int experience = 0;
    public int maxHealth = 0;
    /**
     * Subtracted from each cooldown that startAction sets. Example: base cost 3 with bonus 5 gives
     * 30 - 5 = 25 ticks.
     */
    public int cooldownBonus = 0;
    public int cooldown = 0;
    public int[] sceneFlags = new int[35];
    public int difficultyUnused = 1;
    public int[] fireKeys = { 18, 33, 34, 10, 46, 39 };
    public int[] slotItems = { -1, -1, -1, -1, -1, -1 };
    public int[] slotTypes = { -1, -1, -1, -1, -1, -1 };
    public int[] slotLevels = { -1, -1, -1, -1, -1, -1 };
    public int selectedMenuUnused = 0;
    public int wCursorUnused = 0;
    public int xUnused = 0;
    public int yUnused = 0;
    public int zUnused = 0;
    public int bossUnused = 0;
    public int bUnused = 0;
    public int cUnused = 0;
    public boolean soundOn = true;
    /**
     * skillPoints serves as the pool that skill costs are paid from. startAction refuses a skill
     * whose costPerStep entry is larger than it and otherwise subtracts that cost.
     */
    public int attackCap = 1000;
    public int skillPoints = 1000;
    public int speedCap = 1000;
    public int luckCap = 1000;
    public int seed = 76243;
    public int mapOffsetX = 0;
    public int mapOffsetY = 0;
    public int goldCap = 10000;
    public int rescueCount = 0;
    public int hudRowA = 11;
    public int hudRowB = 22;
    public int hudRowC = 33;
    public int hudRowD = 21;
    public int hudColA = 10;
    public int hudColB = 10;
    public int hudRowE = 31;
    public int tileCount = 8;
    public int teamSize = 5;
    public int partySize = 4;
    public int shopCapacity = 10;
    public int chestCapacity = 10;
    public int reviveCost = 30;
    /**
     * One row per skill slot, where the slot is the key number minus one. Column 0 holds the
     * remaining cooldown, which tickCooldowns counts down and startAction checks. Column 1 holds
     * the last full cooldown, and column 3 holds the level that indexes the TextData cost tables
     * and the duration arrays.
     */
    public int[][] skillTable = new int[18][4];
    public int[] actionCodes = { 0, 3, 14 };
    public static StringBuffer[] messageBuffers = new StringBuffer[110];
    public static int baseAttack = 42;
    public static int baseDefense = 83;
    public static int baseSpeed = 66;
    public static int baseLuck = 77;
    public int maxMana = 90;
    public int[][] dropTable = new int[30][10];
    public int[][] enemyStats = { { 66, 5, 100, 20, 0, 66, 0, 0, 0, 0 }, { 62, 3, 101, 50, 0, 62, 12, 22, 0, 0 }, { 50, 2, 102, 50, 0, 50, 13, 23, 0, 0 }, { 44, 3, 103, 50, 0, 44, 14, 24, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 80, 1, 105, 50, 0, 80, 16, 26, 0, 0 }, { 0, 2, 106, 50, 0, 57, 17, 27, 0, 0 }, { 0, 3, 107, 50, 0, 63, 18, 28, 0, 0 }, { 0, 1, 108, 50, 0, 81, 19, 29, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
    public int[][] inventorySlots = new int[10][3];
    public int[] inventoryCounts = new int[10];
    public int[] inventoryPrices = new int[10];
    public int selectedItem = 0;
    public int[][] shopStock = new int[10][3];
    public int[] cooldownsA = { 0, 0, 0, 0, 0, 0, 0, 78, 0, 0 };
    public int[] cooldownsB = { 0, 0, 0, 0, 0, 0, 0, 78, 0, 0 };
    public int[] flagsA = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public int[] flagsB = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public int[] timersA = new int[10];
    public static StringBuffer[] strings = new StringBuffer[299];
    public int[][] itemRequirements = { { 0, 9 }, { 0, 15 }, { 0, 20 }, { 0, 2 }, { 0, 20 }, { 0, 5 }, { 0, 10 }, { 0, 10 }, { 0, 10 }, { 0, 10 }, { 0, 10 }, { 0, 0 }, { 0, 1 }, { 0, 1 }, { 0, 1 }, { 0, 1 }, { 0, 1 }, { 0, 1 }, { 0, 1 }, { 0, 1 } };
    public int maxLevel = 99;
    public int[] difficultyLevels = { 1, 2, 3 };
    Sprite dialogBox;
    Sprite portrait;
    Sprite nameLabel;
    Sprite descLabel;
    Sprite iconA;
    Sprite iconB;
    Sprite iconC;
    Sprite iconD;
    Sprite iconE;
    Sprite iconF;
    Sprite iconG;
    public boolean paused = false;
    public int pendingEvent = -1;
    public int targetIndex = -1;
    public int comboCount = 0;
    public int killCount = 0;
    public int missCount = 0;
    public int turnsLeft = 0;
    public int bestScore = 0;
    public int maxMessages = 10;
    public int selectedMenu = -1;
    public int hoverMenu = -1;
    public int chapter = 0;
    public int stepCount = 0;
    public int weatherState = 0;
    public int nightFlag = 0;
    public int lastTrap = -1;
    public int trapCount = 0;
    public int spawnCount = 0;
    public int lastEnemy = -1;
    public int lockedDoor = -1;
    public int rewardLevel = 0;
    public int bonusRounds = 0;
    public int startLives = 2;
    public int dialogChoice = -1;
    public int dialogIndex = -1;
    public int dialogStep = 0;
    public static StringBuffer[] hintStrings = new StringBuffer[40];
    public int mapSeedA = -1;
    public int mapSeedB = -1;
    public int mapRevealed = 0;
    public int mapCleared = 0;
    /**
     * Rows of {first map index, second map index} for every cell equal to 8, rebuilt by
     * loadTreasureSpots. spawnTreasure uses the first value as the x tile and takes a modulo by
     * the length, so the array must be loaded and non-empty first.
     */
    public static int[][] treasureSpots;
    /**
     * Number of chests placed so far. spawnTreasure stops once it reaches treasureSlots and uses
     * treasureFound - 1 as the row it writes in treasureSlotData and Config.tileIds.
     */
    public int treasureFound = 0;
    /**
     * treasureSlotData is sized from this value when the object is built, so a later change here
     * does not resize that array.
     */
    public int treasureSlots = 3;
    /**
     * Each row is {x tile, y tile, golden flag}. A row whose first two values are both 0 counts as
     * an empty slot in spawnTreasure.
     */
    public int[][] treasureSlotData = new int[treasureSlots][3];
    public int treasureTimeout = 600;
    /**
     * The canMove probes store the chest hit index here, or -1. The stored value is kept only when
     * the player already faces that way. steerActor resets it to -1 whenever a key is down.
     */
    byte lastResult = -1;
    public long frameTime = 0L;
    public long startTime = 0L;
    public int maxFrames = 4;
    /**
     * Position in GameScene.sprites of the chest found by updateTreasure mode 0. Mode 1 removes
     * the sprite at this position, so mode 0 has to run first.
     */
    public int treasureIndex = 0;
    public boolean treasureActive = false;
    public boolean treasureDone = false;
    Sprite treasureMarker;
    Sprite treasureBox;
    public static boolean soundEnabled = false;
    public static String lastMessage = null;
    public static long totalPlayTime = 0L;
    public static int sessionCount = 0;
    public static int[] slotCounts = new int[3];
    Sprite targetSprite;
    public long lastTick = 0L;
    public int xpPerLevel = 10;
    public boolean trapTriggered = false;
    /**
     * Entries 0 and 1 hold the tile of the current golden chest, and entry 2 is compared with
     * GameScene.nextScene. The code always resets all three to -1 together.
     */
    public int[] chestKeys = { -1, -1, -1 };
    /**
     * Sprite type used for golden chests. updateTreasure compares a sprite's getTypeId against it
     * before clearing chestKeys.
     */
    public int treasureItemId = 115;
    /**
     * drawKnockback positions and draws this sprite, and tickKnockback advances its animation.
     */
    public Sprite cursorSprite;
    public Sprite[] attackSprites = new Sprite[3];
    public Sprite bossSprite;
    public Sprite shieldSprite;
    public Sprite weaponSprite;
    public boolean needsRedraw = false;
    public Sprite[] monsterSprites = new Sprite[10];
    public int[] monsterHp = new int[10];
    public int[] monsterAttack = new int[10];
    /**
     * tickKnockback counts this down. While it is nonzero, drawKnockback and tickKnockback also run
     * for sprites whose action is outside 12 to 15.
     */
    public int knockbackFrames = 0;
    public static int maxSlots = 10;
    public int spawnInterval = 15;
    public int spawnTimer = 0;
    public int lastSpawn = 0;
    public static int doorCount = 2;
    public static int keyCount = 8;
    public static boolean debugMode = false;
    public static int maxLevelSlots = 15;
    public static int heroLevel = 6;
    public static boolean muted = false;
    /**
     * Lowered by 8 while the action-0 effect lasts and raised by 8 when tickEffects removes that
     * entry.
     */
    public static int armorValue = 10;
    /**
     * findTrigger returns this value unchanged whenever GameUtil.npcsLoaded is true.
     */
    public byte lastDirection = -1;
    /**
     * Counts arrivals at actionTable rows whose scene column is 40. Until it reaches 2,
     * findTrigger redirects to scene 39 and applyEntry increments it instead of relocating
     * anyone.
     */
    public byte dialogPhase = 0;
    /**
     * Set by enterScene. The next applyEntry call consumes it and returns before applying any
     * table row.
     */
    public boolean levelChanged = false;
    /**
     * Read only inside the levelChanged branch of applyEntry, where it places the player and
     * partner at fixed tiles.
     */
    public boolean resetPending = false;

    /**
     * Each row holds seven ints: target scene, player x and y tiles, player facing (4 is added to
     * get the action), partner x and y tiles, and a last value not read here. findTrigger reads
     * row target - 1, while applyEntry reads the row at its index directly. Rows declared as new
     * int[0] carry no values.
     */
    private static int[][] actionTable = { { 1, 13, 38, 0, 14, 38, 0 }, { 36, 5, 36, 0, 7, 36, 0 }, { 0, 37, 56, 0, 38, 56, 0 }, { 2, 28, 25, 1, 28, 26, 1 }, { 5, 24, 38, 0, 25, 38, 0 }, { 3, 1, 12, 3, 1, 13, 3 }, { 3, 1, 34, 3, 1, 35, 3 }, { 1, 1, 28, 3, 1, 29, 3 }, { 5, 1, 33, 3, 1, 34, 3 }, { 9, 1, 33, 0, 2, 33, 0 }, { 1, 28, 34, 1, 28, 35, 1 }, { 1, 28, 10, 1, 28, 11, 1 }, { 4, 17, 38, 0, 18, 38, 0 }, { 3, 17, 1, 2, 18, 1, 2 }, { 5, 28, 31, 1, 28, 30, 1 }, { 5, 28, 7, 1, 28, 6, 1 }, { 6, 24, 38, 0, 25, 38, 0 }, { 1, 22, 1, 2, 23, 1, 2 }, { 2, 26, 1, 2, 27, 1, 2 }, { 9, 28, 27, 1, 28, 28, 1 }, { 7, 6, 38, 0, 5, 38, 0 }, { 7, 23, 38, 0, 24, 38, 0 }, { 4, 1, 9, 3, 1, 10, 3 }, { 4, 2, 29, 0, 1, 29, 0 }, { 4, 23, 1, 2, 24, 1, 2 }, { 7, 28, 35, 1, 28, 36, 1 }, { 7, 28, 12, 1, 28, 13, 1 }, { 5, 24, 1, 2, 25, 1, 2 }, { 5, 12, 1, 2, 11, 1, 2 }, { 9, 28, 16, 1, 28, 17, 1 }, { 8, 28, 16, 1, 28, 17, 1 }, { 6, 2, 9, 3, 2, 10, 3 }, { 6, 1, 36, 3, 1, 37, 3 }, { 10, 12, 37, 0, 14, 36, 0 }, { 7, 2, 10, 3, 2, 9, 3 }, { 9, 8, 1, 2, 9, 2, 2 }, { 8, 3, 38, 0, 6, 38, 0 }, { 2, 1, 3, 3, 1, 2, 3 }, { 7, 1, 29, 3, 1, 28, 3 }, { 5, 1, 11, 3, 1, 12, 3 }, { 7, 15, 2, 2, 13, 2, 2 }, { 13, 27, 36, 1, 27, 35, 1 }, { 16, 15, 37, 0, 13, 37, 0 }, { 12, 2, 33, 3, 2, 32, 3 }, { 16, 15, 2, 2, 17, 2, 2 }, { 15, 27, 2, 1, 27, 1, 1 }, { 14, 2, 1, 3, 2, 2, 3 }, { 10, 27, 20, 1, 27, 19, 1 }, { 14, 3, 37, 0, 5, 37, 0 }, { 10, 2, 27, 3, 4, 27, 3 }, { 15, 6, 37, 0, 8, 37, 0 }, { 27, 44, 35, 1, 44, 34, 1 }, { 12, 3, 2, 2, 1, 2, 2 }, { 16, 27, 26, 1, 27, 24, 1 }, { 16, 27, 12, 1, 27, 10, 1 }, { 11, 23, 12, 1, 21, 14, 1 }, { 13, 17, 2, 2, 18, 2, 2 }, { 11, 2, 12, 3, 4, 14, 3 }, { 16, 2, 29, 3, 2, 28, 3 }, { 10, 13, 2, 2, 14, 2, 2 }, { 11, 11, 18, 0, 11, 17, 0 }, { 15, 27, 30, 1, 27, 31, 1 }, { 14, 2, 15, 3, 2, 14, 3 }, { 14, 2, 28, 3, 2, 27, 3 }, { 21, 27, 14, 1, 27, 12, 1 }, { 22, 18, 37, 0, 19, 37, 0 }, { 27, 14, 2, 2, 12, 2, 2 }, { 24, 22, 2, 2, 20, 2, 2 }, { 19, 27, 13, 1, 27, 11, 1 }, { 20, 2, 29, 3, 2, 27, 3 }, { 23, 25, 2, 2, 27, 2, 2 }, { 18, 2, 19, 3, 2, 17, 3 }, { 30, 29, 1, 1, 29, 3, 1 }, { 22, 12, 2, 2, 14, 2, 2 }, { 18, 27, 27, 1, 27, 25, 1 }, { 17, 2, 9, 3, 2, 7, 3 }, { 25, 27, 5, 1, 27, 3, 1 }, { 24, 10, 37, 0, 12, 37, 0 }, { 17, 18, 2, 2, 20, 2, 2 }, { 24, 27, 28, 1, 27, 26, 1 }, { 20, 10, 37, 0, 12, 37, 0 }, { 25, 17, 2, 2, 15, 2, 2 }, { 19, 14, 37, 0, 12, 37, 0 }, { 24, 2, 11, 3, 2, 9, 3 }, { 29, 29, 23, 1, 29, 21, 1 }, { 21, 10, 2, 2, 12, 2, 2 }, { 23, 27, 23, 1, 27, 21, 1 }, { 18, 27, 37, 0, 25, 37, 0 }, { 22, 2, 26, 3, 2, 24, 3 }, { 23, 18, 37, 0, 20, 37, 0 }, { 21, 2, 9, 3, 2, 7, 3 }, { 26, 27, 119, 1, 27, 117, 1 }, { 29, 11, 37, 0, 9, 37, 0 }, { 25, 11, 36, 0, 9, 36, 0 }, { 42, 29, 110, 0, 31, 110, 0 }, { 13, 3, 38, 0, 5, 38, 0 }, { 17, 12, 37, 0, 14, 37, 0 }, { 32, 29, 37, 0, 31, 37, 0 }, { 23, 2, 27, 3, 2, 25, 3 }, { 26, 27, 2, 2, 25, 2, 2 }, { 30, 29, 10, 1, 29, 12, 1 }, { 19, 2, 11, 3, 2, 13, 3 }, { 29, 2, 5, 3, 2, 3, 3 }, { 32, 26, 2, 2, 28, 2, 2 }, { 33, 16, 2, 2, 18, 2, 2 }, { 33, 29, 29, 1, 29, 31, 1 }, { 32, 1, 28, 3, 1, 26, 3 }, { 30, 22, 37, 0, 24, 37, 0 }, { 28, 29, 2, 2, 31, 2, 2 }, { 31, 29, 38, 1, 28, 39, 1 }, { 30, 1, 37, 0, 3, 37, 0 }, { 31, 26, 2, 3, 28, 1, 3 }, { 34, 19, 2, 2, 21, 2, 2 }, { 33, 6, 45, 0, 8, 45, 0 }, new int[0], { 37, 52, 40, 0, 54, 40, 0 }, { 41, 11, 60, 0, 13, 60, 0 }, new int[0], { 40, 10, 20, 0, 12, 20, 0 }, new int[0], new int[0], new int[0], new int[0], { 45, 2, 5, 3, 2, 7, 3 }, { 46, 9, 30, 0, 11, 30, 0 }, new int[0], { 46, 9, 30, 0, 11, 30, 0 }, new int[0] };
    /**
     * tileSize is passed to the probes as the box width, which they shrink by 8 (16 becomes 8).
     * halfTile is passed as the box height. moveStep is the pixels moved per step; action 0 raises
     * it by 2 for its duration.
     */
    public int tileSize = 16;
    public int halfTile = 8;
    public int moveStep = 6;


    /**
     * Only positive counters are decremented, so each cooldown stops at 0 rather than going
     * negative.
     */
    public static void tickCooldowns() {
        for (int i = 0; i < instance.skillTable.length; i++) {
            if (instance.skillTable[i][0] > 0) {
                instance.skillTable[i][0]--;
            }
        }
    }

    /**
     * The sprite argument only decides the gate; the animation advanced is always
     * instance.cursorSprite. While the sprite's action is 12 to 15 the counter is decremented even
     * from 0, and it is set back to 0 as soon as advance(false) reports the animation finished.
     */
    public static void tickKnockback(Sprite sprite) {
        if (sprite.actionId < 12 || sprite.actionId >= 16) {
            if (instance.knockbackFrames == 0) {
                return;
            }
        }
        instance.knockbackFrames--;
        if (instance.cursorSprite.advance(false)) {
            instance.knockbackFrames = 0;
        }
    }

    /**
     * Draws cursorSprite next to the sprite's key frame and moves the player 2 px opposite to the
     * sprite's facing when the probe allows it. In the facing scheme of steerActor, 0 is up, 1
     * left, 2 down and 3 right. This probe checks the full Config.tileAttrs list, not the nearby
     * subset.
     */
    public final void drawKnockback(Sprite sprite, Graphics graphics) {

        // Nothing is drawn or moved once the game is over.
        if (GameScene.gameOver) {
            return;
        }
        // Same gate as tickKnockback: actions 12 to 15 always pass, other actions only while
        // knockbackFrames is nonzero.
        if (sprite.actionId < 12 || sprite.actionId >= 16) {
            if (instance.knockbackFrames == 0) {
                return;
            }
        }
        // The first four entries are used as the frame's x, y, width and height. Example for
        // facing 0 with x 100, y 40, w 20, h 32: the cursor goes to (100 + 10 + 6, 40 + 8) = (116,
        // 48).
        int[] frame = new int[Config.frameLimit];
        sprite.fillKeyFrame(frame, 0, 0, 0);
        switch (sprite.actionId % 4) {
            case 0:
                cursorSprite.setPosition(frame[0] + frame[2] / 2 + 6, frame[1] + frame[3] / 4);
                // Facing up pushes the player down by 2 when canMoveDown returns 0 (free). Any
                // other result leaves the position alone.
                if (0 == canMoveDown(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, 2, Config.layer1Tiles, Config.tileAttrs)) {
                    GameScene.player.posY += 2;
                }
                break;
            case 1:
                cursorSprite.setPosition(frame[0] + frame[2] / 2 + 1, frame[1] + frame[3] / 4 + 5);
                if (0 == canMoveRight(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, 2, Config.layer1Tiles, Config.tileAttrs)) {
                    GameScene.player.posX += 2;
                }
                break;
            case 2:
                cursorSprite.setPosition(frame[0] + frame[2] / 2 + 7, frame[1] + frame[3] / 4 * 3 + 5);
                if (0 == canMoveUp(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, 2, Config.layer1Tiles, Config.tileAttrs)) {
                    GameScene.player.posY -= 2;
                }
                break;
            case 3:
                cursorSprite.setPosition(frame[0] + frame[2] / 4 * 3 + 7, frame[1] + frame[3] / 2);
                if (0 == canMoveLeft(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, 2, Config.layer1Tiles, Config.tileAttrs)) {
                    GameScene.player.posX -= 2;
                }
                break;
            default:
                break;
        }
        // Drawn after the push, so the cursor and the player move in the same frame.
        instance.cursorSprite.drawAt(graphics, Config.camX, Config.camY);
    }


    // Result: 0 free, 1 blocked, 2 chest ahead, 3 actor in the way, 5 trigger tile 130 ahead.
    private byte canMoveLeft(int x, int y, int boxWidth, int boxHeight, int cellSize, int step,
                             byte[][] blockMap, short[][] triggers) {
        // Every probe narrows the box by 8 px. With tileSize 16 the collision width is 8.
        int width = boxWidth - 8;
        // This left-edge test runs outside the try, so a negative target x returns 1 (blocked)
        // without touching any array.
        if (x - step < 0) {
            return 1;
        }
        try {
            // Looks for a chest rectangle in Config.tileIds overlapping the box one step to the
            // left. Any hit returns 2, but the index is kept in lastResult only while the player
            // faces left (facing 1).
            lastResult = (byte) GameScene.findHitIndex(true, Config.tileIds,
                    x - step, y, width, boxHeight);
            if (-1 != lastResult) {
                if (GameScene.player.actionId % 4 != 1) {
                    lastResult = -1;
                }
                return 2;
            }
            // Samples three cells on the leading left edge: top, bottom and vertical middle. A map
            // value of 1 in any of them blocks. Example: x 30, step 6, cellSize 16 gives column 1.
            if (blockMap[(x - step) / cellSize][y / cellSize] == 1
                    || blockMap[(x - step) / cellSize][(y + boxHeight)
                    / cellSize] == 1 || blockMap[(x - step)
                    / cellSize][(y + boxHeight / 2) / cellSize] == 1)
                return 1;
            // A trigger only counts when the step enters it from outside. A player already
            // standing in one can walk out freely. Trigger value 130 gives result 5; every other
            // trigger gives 1.
            int hitAhead = GameScene.findHitValue(triggers, x - step, y, width, boxHeight);
            int hitHere = GameScene.findHitValue(triggers, x, y, width, boxHeight);
            if (-1 != hitAhead && hitHere == -1) {
                if (hitAhead == 130)
                    return 5;
                else
                    return 1;
            }
            // NPCs, monsters and enemies block (result 3) only when the step would newly overlap
            // them, so an actor already overlapping does not trap the player.
            for (int index = 0; index < GameScene.npcs.length; index++) {
                if (GameScene.npcs[index] == null)
                    continue;
                int[] box = new int[Config.frameLimit];
                GameScene.npcs[index].fillKeyFrame(box, 1, 0, 0);
                if (GameScene.rectContains(x - step, y, width, boxHeight, box[0],
                        box[1], box[2], box[3])
                        && !GameScene.rectContains(x, y, width, boxHeight, box[0],
                        box[1], box[2], box[3]))
                    return 3;
            }
            for (int index = 0; index < Monster.instances.size(); index++) {
                if (((Monster) Monster.instances.elementAt(index)).isBlocked(x - step,
                        y, width, boxHeight)
                        && !((Monster) Monster.instances.elementAt(index))
                        .isBlocked(x, y, width, boxHeight))
                    return 3;
            }
            for (int index = 0; index < Enemy.instances.size(); index++) {
                if (((Enemy) Enemy.instances.elementAt(index)).isBlocked(x - step,
                        y, width, boxHeight)
                        && !((Enemy) Enemy.instances.elementAt(index))
                        .isBlocked(x, y, width, boxHeight))
                    return 3;
            }
        } catch (Exception e) {
            // Any exception, such as a map index past the array bounds, is treated as blocked.
            return 1;
        }
        return 0;
    }


    /**
     * Mirror of canMoveLeft for a step to the right. The leading edge is x + width + step, checked
     * against Config.mapWidthPx. A chest index is kept only while the player faces right (facing
     * 3).
     */
    private byte canMoveRight(int x, int y, int boxWidth, int boxHeight, int cellSize, int step,
                              byte[][] blockMap, short[][] triggers) {
        int width = boxWidth - 8;
        try {
            // Example: x 100, width 8, step 6 reaches 114; this blocks only if the map is narrower
            // than 114 px.
            if (x + width + step > Config.mapWidthPx)
                return 1;
            lastResult = (byte) GameScene.findHitIndex(true, Config.tileIds, x
                            + step, y, width, boxHeight);
            if (-1 != lastResult) {
                if (GameScene.player.actionId % 4 != 3) {
                    lastResult = -1;
                }
                return 2;
            }
            // Same three-point sample as the left probe, taken on the right edge. Example: column
            // (100 + 8 + 6) / 16 = 7.
            if (blockMap[(x + width + step) / cellSize][y / cellSize] == 1
                    || blockMap[(x + width + step) / cellSize][(y + boxHeight)
                    / cellSize] == 1
                    || blockMap[(x + width + step) / cellSize][(y + boxHeight / 2)
                    / cellSize] == 1)
                return 1;

            // The trigger, NPC, monster and enemy tests below follow the same entering-only rule
            // as canMoveLeft.
            int hitAhead = GameScene.findHitValue(triggers, x + step, y, width, boxHeight);
            int hitHere = GameScene.findHitValue(triggers, x, y, width, boxHeight);
            if (-1 != hitAhead && hitHere == -1) {
                if (hitAhead == 130)
                    return 5;
                else
                    return 1;
            }
            for (int index = 0; index < GameScene.npcs.length; index++) {
                if (GameScene.npcs[index] == null)
                    continue;
                int[] box = new int[Config.frameLimit];
                GameScene.npcs[index].fillKeyFrame(box, 1, 0, 0);
                if (GameScene.rectContains(x + step, y, width, boxHeight, box[0],
                        box[1], box[2], box[3])
                        && !GameScene.rectContains(x, y, width, boxHeight, box[0],
                        box[1], box[2], box[3]))
                    return 3;
            }
            for (int index = 0; index < Monster.instances.size(); index++) {
                if (((Monster) Monster.instances.elementAt(index)).isBlocked(x
                        + step, y, width, boxHeight)
                        && !((Monster) Monster.instances.elementAt(index))
                        .isBlocked(x, y, width, boxHeight))
                    return 3;
            }
            for (int index = 0; index < Enemy.instances.size(); index++) {
                if (((Enemy) Enemy.instances.elementAt(index)).isBlocked(x + step,
                        y, width, boxHeight)
                        && !((Enemy) Enemy.instances.elementAt(index))
                        .isBlocked(x, y, width, boxHeight))
                    return 3;
            }
        } catch (Exception e) {
            return 1;
        }
        return 0;
    }

    /**
     * Mirror for a step up. It samples the left, right and middle of the top edge and keeps a
     * chest index only while facing up (facing 0).
     */
    private byte canMoveUp(int x, int y, int boxWidth, int boxHeight, int cellSize, int step,
                           byte[][] blockMap, short[][] triggers) {
        int width = boxWidth - 8;
        // The top 18 px of the map are never enterable, so y - step below 18 returns blocked
        // without any further test.
        if (y - step < 18)
            return 1;
        try {
            lastResult = (byte) GameScene.findHitIndex(true, Config.tileIds, x, y
                    - step, width, boxHeight);
            if (-1 != lastResult) {
                if (GameScene.player.actionId % 4 != 0) {
                    lastResult = -1;
                }
                return 2;
            }
            // All three samples use the row of y - step. The columns are x, x + width and x +
            // width / 2.
            if (blockMap[x / cellSize][(y - step) / cellSize] == 1
                    || blockMap[(x + width) / cellSize][(y - step)
                    / cellSize] == 1
                    || blockMap[(x + width / 2) / cellSize][(y - step)
                    / cellSize] == 1)
                return 1;
            // Entering-only rule again: moving within a trigger or away from it is not blocked
            // here.
            int hitAhead = GameScene.findHitValue(triggers, x, y - step, width, boxHeight);
            int hitHere = GameScene.findHitValue(triggers, x, y, width, boxHeight);
            if (-1 != hitAhead && hitHere == -1) {
                if (hitAhead == 130)
                    return 5;
                else
                    return 1;
            }
            for (int index = 0; index < GameScene.npcs.length; index++) {
                if (GameScene.npcs[index] == null)
                    continue;
                int[] box = new int[Config.frameLimit];
                GameScene.npcs[index].fillKeyFrame(box, 1, 0, 0);
                if (GameScene.rectContains(x, y - step, width, boxHeight, box[0],
                        box[1], box[2], box[3])
                        && !GameScene.rectContains(x, y, width, boxHeight, box[0],
                        box[1], box[2], box[3]))
                    return 3;
            }
            for (int index = 0; index < Monster.instances.size(); index++) {
                if (((Monster) Monster.instances.elementAt(index)).isBlocked(x,
                        y - step, width, boxHeight)
                        && !((Monster) Monster.instances.elementAt(index))
                        .isBlocked(x, y, width, boxHeight))
                    return 3;
            }
            for (int index = 0; index < Enemy.instances.size(); index++) {
                if (((Enemy) Enemy.instances.elementAt(index)).isBlocked(x,
                        y - step, width, boxHeight)
                        && !((Enemy) Enemy.instances.elementAt(index))
                        .isBlocked(x, y, width, boxHeight))
                    return 3;
            }
        } catch (Exception e) {
            return 1;
        }
        return 0;
    }

    /**
     * Mirror for a step down. The leading edge is y + boxHeight + step, checked against
     * Config.mapHeightPx, and a chest index is kept only while facing down (facing 2).
     */
    private byte canMoveDown(int x, int y, int boxWidth, int boxHeight, int cellSize, int step,
                             byte[][] blockMap, short[][] triggers) {
        int width = boxWidth - 8;
        try {
            // Example: y 200, boxHeight 8, step 6 reaches 214, which blocks only if the map is
            // shorter than that.
            if (y + boxHeight + step > Config.mapHeightPx) {
                return 1;
            }
            lastResult = (byte) GameScene.findHitIndex(true, Config.tileIds, x, y
                            + step, width, boxHeight);
            if (-1 != lastResult) {
                if (GameScene.player.actionId % 4 != 2) {
                    lastResult = -1;
                }
                return 2;
            }
            // Samples the row containing the bottom edge after the step, at the left, right and
            // middle columns.
            if (blockMap[x / cellSize][(y + boxHeight + step) / cellSize] == 1
                    || blockMap[(x + width) / cellSize][(y + boxHeight + step)
                    / cellSize] == 1
                    || blockMap[(x + width / 2) / cellSize][(y + boxHeight + step)
                    / cellSize] == 1)
                return 1;
            // Same trigger and actor rules as the other three probes.
            int hitAhead = GameScene.findHitValue(triggers, x, y + step, width, boxHeight);
            int hitHere = GameScene.findHitValue(triggers, x, y, width, boxHeight);
            if (-1 != hitAhead && hitHere == -1) {
                if (hitAhead == 130)
                    return 5;
                else
                    return 1;
            }
            for (int index = 0; index < GameScene.npcs.length; index++) {
                if (GameScene.npcs[index] == null)
                    continue;
                int[] box = new int[Config.frameLimit];
                GameScene.npcs[index].fillKeyFrame(box, 1, 0, 0);
                if (GameScene.rectContains(x, y + step, width, boxHeight, box[0],
                        box[1], box[2], box[3])
                        && !GameScene.rectContains(x, y, width, boxHeight, box[0],
                        box[1], box[2], box[3]))
                    return 3;
            }
            for (int index = 0; index < Monster.instances.size(); index++) {
                if (((Monster) Monster.instances.elementAt(index)).isBlocked(x,
                        y + step, width, boxHeight)
                        && !((Monster) Monster.instances.elementAt(index))
                        .isBlocked(x, y, width, boxHeight))
                    return 3;
            }
            for (int index = 0; index < Enemy.instances.size(); index++) {
                if (((Enemy) Enemy.instances.elementAt(index)).isBlocked(x,
                        y + step, width, boxHeight)
                        && !((Enemy) Enemy.instances.elementAt(index))
                        .isBlocked(x, y, width, boxHeight))
                    return 3;
            }
        } catch (Exception e) {
            return 1;
        }
        return 0;
    }

    /**
     * Handles one frame of keyed movement for the sprite, but every probe uses GameScene.player's
     * position, so it expects the sprite to be the player. Left, right, up and down keys map to
     * walk actions 5, 7, 4 and 6. When the probe returns 0 the sprite moves by moveStep. When it
     * returns 1 the method tries a sideways slide, and any other result only turns the sprite to
     * face that way.
     */
    public final void steerActor(Sprite sprite, boolean skipCamera) {
        // Any pressed key drops a remembered chest index, so only a probe run during this frame
        // can set it again.
        if (GameScreen.lastKey != -1)
            lastResult = -1;
        // Every entry is zero, so the two additions below leave tileSize and halfTile unchanged
        // for all four facings.
        int[][] sizeAdjust = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                {0, 0, 0, 0}};
        int direction = GameScene.player.getActionId() % 4;
        instance.tileSize = instance.tileSize + sizeAdjust[direction][2];
        instance.halfTile = instance.halfTile + sizeAdjust[direction][3];
        int nearbyCount = 0;
        short[][] nearby0 = new short[30][6];
        short[][] nearby1 = new short[30][6];
        short[][] nearby2 = new short[30][6];
        short[][] nearby3 = new short[30][6];
        short[][] nearby4 = new short[30][6];
        // collect the trigger tiles around the player in chunks of 30
        for (int tile = 0; tile < Config.tileAttrs.length; tile++) {
            // The search window spans 56 by 70 px, from 20 px left of and 50 px above the player.
            // Matches past the 150th are counted, but their rows in nearbyTriggers stay all zero.
            if (GameScene.rectContains(GameScene.player.posX - 20,
                    GameScene.player.posY - 50, 56, 70,
                    Config.tileAttrs[tile][0], Config.tileAttrs[tile][1],
                    Config.tileAttrs[tile][2], Config.tileAttrs[tile][3])) {
                if (nearbyCount < 30) {
                    nearby0[nearbyCount][0] = Config.tileAttrs[tile][0];
                    nearby0[nearbyCount][1] = Config.tileAttrs[tile][1];
                    nearby0[nearbyCount][2] = Config.tileAttrs[tile][2];
                    nearby0[nearbyCount][3] = Config.tileAttrs[tile][3];
                    nearby0[nearbyCount][4] = Config.tileAttrs[tile][4];
                    nearby0[nearbyCount][5] = Config.tileAttrs[tile][5];
                } else if (nearbyCount < 60) {
                    nearby1[nearbyCount - 30][0] = Config.tileAttrs[tile][0];
                    nearby1[nearbyCount - 30][1] = Config.tileAttrs[tile][1];
                    nearby1[nearbyCount - 30][2] = Config.tileAttrs[tile][2];
                    nearby1[nearbyCount - 30][3] = Config.tileAttrs[tile][3];
                    nearby1[nearbyCount - 30][4] = Config.tileAttrs[tile][4];
                    nearby1[nearbyCount - 30][5] = Config.tileAttrs[tile][5];
                } else if (nearbyCount < 90) {
                    nearby2[nearbyCount - 60][0] = Config.tileAttrs[tile][0];
                    nearby2[nearbyCount - 60][1] = Config.tileAttrs[tile][1];
                    nearby2[nearbyCount - 60][2] = Config.tileAttrs[tile][2];
                    nearby2[nearbyCount - 60][3] = Config.tileAttrs[tile][3];
                    nearby2[nearbyCount - 60][4] = Config.tileAttrs[tile][4];
                    nearby2[nearbyCount - 60][5] = Config.tileAttrs[tile][5];
                } else if (nearbyCount < 120) {
                    nearby3[nearbyCount - 90][0] = Config.tileAttrs[tile][0];
                    nearby3[nearbyCount - 90][1] = Config.tileAttrs[tile][1];
                    nearby3[nearbyCount - 90][2] = Config.tileAttrs[tile][2];
                    nearby3[nearbyCount - 90][3] = Config.tileAttrs[tile][3];
                    nearby3[nearbyCount - 90][5] = Config.tileAttrs[tile][5];
                    nearby3[nearbyCount - 90][4] = Config.tileAttrs[tile][4];
                } else if (nearbyCount < 150) {
                    nearby4[nearbyCount - 120][0] = Config.tileAttrs[tile][0];
                    nearby4[nearbyCount - 120][1] = Config.tileAttrs[tile][1];
                    nearby4[nearbyCount - 120][2] = Config.tileAttrs[tile][2];
                    nearby4[nearbyCount - 120][3] = Config.tileAttrs[tile][3];
                    nearby4[nearbyCount - 120][4] = Config.tileAttrs[tile][4];
                    nearby4[nearbyCount - 120][5] = Config.tileAttrs[tile][5];
                }
                nearbyCount++;
            }
        }
        // Packs the chunks into one array of exactly nearbyCount rows, so the probes scan only
        // triggers near the player.
        short[][] nearbyTriggers = new short[nearbyCount][6];
        for (int index = 0; index < nearbyCount; index++) {
            if (index < 30) {
                nearbyTriggers[index][0] = nearby0[index][0];
                nearbyTriggers[index][1] = nearby0[index][1];
                nearbyTriggers[index][2] = nearby0[index][2];
                nearbyTriggers[index][3] = nearby0[index][3];
                nearbyTriggers[index][4] = nearby0[index][4];
                nearbyTriggers[index][5] = nearby0[index][5];
            }
            if (index >= 30 && index < 60) {
                nearbyTriggers[index][0] = nearby1[index - 30][0];
                nearbyTriggers[index][1] = nearby1[index - 30][1];
                nearbyTriggers[index][2] = nearby1[index - 30][2];
                nearbyTriggers[index][3] = nearby1[index - 30][3];
                nearbyTriggers[index][4] = nearby1[index - 30][4];
                nearbyTriggers[index][5] = nearby1[index - 30][5];
            }
            if (index >= 60 && index < 90) {
                nearbyTriggers[index][0] = nearby2[index - 60][0];
                nearbyTriggers[index][1] = nearby2[index - 60][1];
                nearbyTriggers[index][2] = nearby2[index - 60][2];
                nearbyTriggers[index][3] = nearby2[index - 60][3];
                nearbyTriggers[index][4] = nearby2[index - 60][4];
                nearbyTriggers[index][5] = nearby2[index - 60][5];
            }
            if (index >= 90 && index < 120) {
                nearbyTriggers[index][0] = nearby3[index - 90][0];
                nearbyTriggers[index][1] = nearby3[index - 90][1];
                nearbyTriggers[index][2] = nearby3[index - 90][2];
                nearbyTriggers[index][3] = nearby3[index - 90][3];
                nearbyTriggers[index][4] = nearby3[index - 90][4];
                nearbyTriggers[index][5] = nearby3[index - 90][5];
            }
            if (index >= 120 && index < 150) {
                nearbyTriggers[index][0] = nearby4[index - 120][0];
                nearbyTriggers[index][1] = nearby4[index - 120][1];
                nearbyTriggers[index][2] = nearby4[index - 120][2];
                nearbyTriggers[index][3] = nearby4[index - 120][3];
                nearbyTriggers[index][4] = nearby4[index - 120][4];
                nearbyTriggers[index][5] = nearby4[index - 120][5];
            }
        }

        // Slide offsets are multiples of this step. With moveStep 6 the sideways checks are 6, 12
        // and 18 px away.
        int step = moveStep;
        // when the way is blocked, try to slide sideways around the obstacle
        if (GameUtil.handleKeyD(GameScreen.lastKey)) {
            sprite.changeAction(5);
            byte result = instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, instance.moveStep, Config.layer1Tiles, nearbyTriggers);
            // Only result 1 (wall, edge or ordinary trigger) starts a slide. Chests, actors and
            // trigger 130 stop the move without one.
            if (1 == result) {
                if (0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY - step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY - (step << 1), instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY - step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY - step * 3, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY - step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY - (step << 1), instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)) {
                    // The slide returns here, so the camera is not moved and lastX and lastY are
                    // not updated on this frame.
                    sprite.posY -= instance.moveStep;
                    return;
                }
                if (0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY + step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY + (step << 1), instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY + step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY + step * 3, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY + step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY + (step << 1), instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)) {
                    sprite.posY += instance.moveStep;
                    return;
                }
                sprite.changeAction(1);
                return;
            }
            // A non-zero result other than 1 turns the sprite to face left (action 1) and leaves
            // the position as it is.
            if (result != 0) {
                sprite.changeAction(1);
            } else {
                sprite.posX -= instance.moveStep;
            }
        } else if (GameUtil.handleKeyC(GameScreen.lastKey)) {
            sprite.changeAction(7);
            byte result = instance.canMoveRight(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, instance.moveStep, Config.layer1Tiles, nearbyTriggers);
            if (1 == result) {
                if (0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY - step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY - (step << 1), instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY - step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY - step * 3, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY - step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveUp(GameScene.player.posX, GameScene.player.posY - (step << 1), instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)) {
                    sprite.posY -= instance.moveStep;
                    return;
                }
                if (0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY + step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY + (step << 1), instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY + step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY + step * 3, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY + step, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveDown(GameScene.player.posX, GameScene.player.posY + (step << 1), instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)) {
                    sprite.posY += instance.moveStep;
                    return;
                }
                sprite.changeAction(3);
                return;
            }
            if (result != 0) {
                sprite.changeAction(3);
            } else {
                sprite.posX += instance.moveStep;
            }
        } else if (GameUtil.handleKeyA(GameScreen.lastKey)) {
            sprite.changeAction(4);
            byte result = instance.canMoveUp(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, instance.moveStep, Config.layer1Tiles, nearbyTriggers);
            if (1 == result) {
                if (0 == instance.canMoveUp(GameScene.player.posX - step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveUp(GameScene.player.posX - (step << 1), GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX - step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveUp(GameScene.player.posX - step * 3, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX - step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX - (step << 1), GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)) {
                    sprite.posX -= instance.moveStep;
                    return;
                }
                if (0 == instance.canMoveUp(GameScene.player.posX + step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveUp(GameScene.player.posX + (step << 1), GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX + step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveUp(GameScene.player.posX + step * 3, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX + step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX + (step << 1), GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)) {
                    sprite.posX += instance.moveStep;
                    return;
                }
                sprite.changeAction(0);
                return;
            }
            if (result != 0) {
                sprite.changeAction(0);
            } else {
                sprite.posY -= instance.moveStep;
            }
        } else if (GameUtil.handleKeyB(GameScreen.lastKey)) {
            sprite.changeAction(6);
            byte result = instance.canMoveDown(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, instance.moveStep, Config.layer1Tiles, nearbyTriggers);
            if (1 == result) {
                if (0 == instance.canMoveDown(GameScene.player.posX - step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveDown(GameScene.player.posX - (step << 1), GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX - step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveDown(GameScene.player.posX - step * 3, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX - step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveLeft(GameScene.player.posX - (step << 1), GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)) {
                    sprite.posX -= instance.moveStep;
                    return;
                }
                if (0 == instance.canMoveDown(GameScene.player.posX + step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveDown(GameScene.player.posX + (step << 1), GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX + step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        || 0 == instance.canMoveDown(GameScene.player.posX + step * 3, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX + step, GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)
                        && 0 == instance.canMoveRight(GameScene.player.posX + (step << 1), GameScene.player.posY, instance.tileSize, instance.halfTile, Config.tileHeight, step, Config.layer1Tiles, nearbyTriggers)) {
                    sprite.posX += instance.moveStep;
                    return;
                }
                sprite.changeAction(2);
                return;
            }
            if (result != 0) {
                sprite.changeAction(2);
            } else {
                sprite.posY += instance.moveStep;
            }
        } else if (sprite.getActionId() < 12) {
            sprite.changeAction(sprite.getActionId() % 4);
        }
        // Callers pass skipCamera true to move the sprite without letting the camera follow.
        if (!skipCamera)
            Config.moveCamera(sprite.posX, sprite.posY);
        instance.lastX = sprite.posX;
        instance.lastY = sprite.posY;
    }

    /**
     * Returns the 1-based actionTable target of the trigger the player is standing on in the given
     * group, or -1. It also switches GameScene to that row's scene. The triggers array is a run of
     * groups, each ended by a row whose first value is -1. Example: for group 1 the loop skips
     * everything up to the first -1 row, then searches until the next one.
     */
    public final int findTrigger(int group, short[][] triggers) {
        if (GameUtil.npcsLoaded) {
            return lastDirection;
        }
        int target = -1;
        int current = 0;
        for (int index = 0; index < triggers.length; index++) {
            if (current == group) {
                // Reaching the separator of the wanted group means no trigger in it matched, so
                // the search ends with -1.
                if (triggers[index][0] == -1) {
                    target = -1;
                    break;
                }
                // The trigger's tile is scaled by tileWidth on both axes and tested against a 4 by
                // 20 px probe, 4 px right of and 15 px above the player's position.
                if (GameScene.rectContains(triggers[index][0] * Config.tileWidth, triggers[index][1]
                        * Config.tileWidth, Config.tileWidth,
                        Config.tileWidth, GameScene.player.posX - 2 + 6,
                        GameScene.player.posY - 15, 4, 20)) {
                    // Column 3 is the facing the player must have. The value 5 accepts any facing.
                    if (GameScene.player.actionId % 4 != triggers[index][3] && 5 != triggers[index][3])
                        continue;
                    target = triggers[index][2];
                    break;
                }
                continue;
            }
            if (triggers[index][0] == -1) {
                current++;
            }
        }
        if (target != -1) {
            // Rows pointing at scene 40 lead to scene 39 until dialogPhase reaches 2.
            if (dialogPhase != 2
                    && actionTable[target - 1][0] == 40) {
                GameScene.currentScene = 39;
            } else {
                GameScene.currentScene = actionTable[target - 1][0];
            }
            // Every successful scene switch also resets the scene step, the world draw phase and
            // the key state, so the old scene's input does not carry over.
            GameUtil.showRandomTip(GameUtil.tipId);
            GameScene.stateStep = 0;
            GameWorld.instance.drawPhase = 0;
            GameScreen.clearKeys();
        }
        return target;
    }


    /**
     * Switches to the scene like findTrigger does, but also raises levelChanged. The next
     * applyEntry call therefore returns early instead of applying a table row.
     */
    public final void enterScene(int sceneId, int entry) {
        GameUtil.showRandomTip(GameUtil.tipId);
        GameScene.currentScene = sceneId;
        GameScene.stateStep = 0;
        levelChanged = true;
        GameWorld.instance.drawPhase = 0;
        GameScreen.clearKeys();
    }

    /**
     * Applies a scene entry: it places the player and partner from actionTable row index and sets
     * their actions. Passing -1 does nothing. This index addresses the row directly, whereas
     * findTrigger returns a value one higher than the row it read.
     */
    public final void applyEntry(int index) {


        if (instance.levelChanged) {
            if (resetPending) {
                // Fixed start used only when resetPending is set: player at tile (48, 12) facing
                // action 2, partner one tile to the right.
                GameScene.player.posX = 48 * Config.tileWidth;
                GameScene.player.posY = 12 * Config.tileWidth;
                GameScene.player.setActionChecked(2, false);
                GameScene.partner.posX = 49 * Config.tileWidth;
                GameScene.partner.posY = 12 * Config.tileWidth;
                GameScene.partner.setActionChecked(0, false);
                resetPending = false;
                dialogPhase = 0;
            }
            instance.levelChanged = false;
            return;
        }
        if (index != -1) {

            // While dialogPhase is below 2, arriving at a scene-40 row only advances the phase and
            // resets both poses. Two such arrivals from 0 bring it to 2, and the next arrival
            // relocates both characters and sets it back to 0.
            if (dialogPhase != 2
                    && actionTable[index][0] == 40) {
                dialogPhase++;
                GameScene.player.setActionChecked(0, false);
                GameScene.partner.setActionChecked(0, false);
                return;
            }
            GameScene.player.posX = actionTable[index][1] * Config.tileWidth;
            // A row with y tile 1 is shifted one tile lower. With tileWidth 16 the player lands at
            // y 32 instead of 16. Note that y is also scaled by tileWidth.
            if (actionTable[index][2] == 1) {
                GameScene.player.posY = actionTable[index][2] * Config.tileWidth
                        + Config.tileWidth;
            } else {
                GameScene.player.posY = actionTable[index][2] * Config.tileWidth;
            }
            // The table's facing 0 to 3 becomes action 4 to 7. The partner always gets action 0.
            GameScene.player.setActionChecked(actionTable[index][3] + 4,
                    false);
            GameScene.partner.posX = actionTable[index][4] * Config.tileWidth;
            GameScene.partner.posY = actionTable[index][5] * Config.tileWidth;
            GameScene.partner.setActionChecked(0, false);
            dialogPhase = 0;
        }
    }


    /**
     * Returns the first i whose scene equals GameScene.currentScene and whose name equals the
     * given one, or -1. names must be at least as long as scenes, and name must not be null
     * because equals is called on it.
     */
    public static int findIndex(int[] scenes, String name, String[] names) {
        for (int i = 0; i < scenes.length; i++) {
            if (scenes[i] != GameScene.currentScene
                    || !name.equals(names[i])) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Mode 0 finds the chest sprite whose collision box equals Config.tileIds[slot] and starts its
     * opening timer. Mode 1 removes the sprite stored by mode 0 and closes the gap in both slot
     * tables. Any other mode does nothing.
     */
    public final void updateTreasure(int slot, int mode) {


        if (mode == 0) {
            // Scans from the end down to index 0. The first match from the end wins.
            for (int index = GameScene.sprites.size() - 1; index >= 0; index--) {
                Sprite candidate = (Sprite) GameScene.sprites.elementAt(index);
                int[] box = new int[Config.frameLimit];
                candidate.fillKeyFrame(box, 1, 0, 0);
                if (box[0] == Config.tileIds[slot][0]
                        && box[1] == Config.tileIds[slot][1]
                        && box[2] == Config.tileIds[slot][2]
                        && box[3] == Config.tileIds[slot][3]) {
                    // Records where the chest sits in the sprite list so that mode 1 can remove
                    // it, and restarts the marker animation.
                    treasureActive = true;
                    treasureIndex = index;
                    startTime = System.currentTimeMillis();
                    instance.treasureMarker.setActionChecked(0, false);
                    return;
                }
            }

            return;
        }
        if (mode == 1) {


            // Removing a golden chest clears chestKeys only when the next scene equals
            // chestKeys[2].
            if (((Sprite) GameScene.sprites.elementAt(treasureIndex)).getTypeId() == treasureItemId
                    && GameScene.nextScene == instance.chestKeys[2]) {
                instance.chestKeys[2] = -1;
                instance.chestKeys[1] = -1;
                instance.chestKeys[0] = -1;
            }
            GameScene.sprites.removeElementAt(treasureIndex);
            int index;
            // Moves the x and y of later slots down by one. Column 2 (golden flag) stays in place.
            // Example with three slots and slot 0: rows 1 and 2 move to rows 0 and 1, and row 2 is
            // then cleared.
            for (index = slot; index < treasureSlotData.length - 1; index++) {
                treasureSlotData[index][0] = treasureSlotData[index + 1][0];
                treasureSlotData[index][1] = treasureSlotData[index + 1][1];
            }
            treasureSlotData[treasureSlots - 1][0] = 0;
            treasureSlotData[treasureSlots - 1][1] = 0;
            // tileIds is shifted over its whole length, but only row treasureSlots - 1 is cleared
            // afterwards. treasureFound is not changed by this method.
            for (index = slot; index < Config.tileIds.length - 1; index++) {
                Config.tileIds[index][0] = Config.tileIds[index + 1][0];
                Config.tileIds[index][1] = Config.tileIds[index + 1][1];
                Config.tileIds[index][2] = Config.tileIds[index + 1][2];
                Config.tileIds[index][3] = Config.tileIds[index + 1][3];
            }
            Config.tileIds[treasureSlots - 1][0] = 0;
            Config.tileIds[treasureSlots - 1][1] = 0;
            Config.tileIds[treasureSlots - 1][2] = 0;
            Config.tileIds[treasureSlots - 1][3] = 0;

        }
    }

    /**
     * Does nothing until at least one chest has been placed. Otherwise it only runs the mode-0
     * lookup, which starts the opening timer.
     */
    public final void startTreasure(int slot) {
        if (treasureFound <= 0) {
            return;
        }
        updateTreasure(slot, 0);

    }

    /**
     * On failure, when the next scene matches chestKeys[2], the chest in slot 0 is looked up and
     * removed. The golden-chest keys and the remembered chest hit are then cleared whatever the
     * scene.
     */
    public final void failTreasure(boolean failed) {
        if (failed) {
            trapTriggered = false;
            if (GameScene.nextScene == instance.chestKeys[2]) {
                updateTreasure(0, 0);
                updateTreasure(0, 1);
                treasureActive = false;
            }
            chestKeys[2] = -1;
            chestKeys[1] = -1;
            chestKeys[0] = -1;
            lastResult = -1;
            System.out.println("\u9ec4\u91d1\u5b9d\u7bb1\u4efb\u52a1\u5931\u8d25");
        }
    }


    /**
     * Places chests into empty slots at random spots until treasureFound reaches treasureSlots.
     * Nothing is placed when the next scene is 0 or 11. A golden call uses sprite type
     * treasureItemId and sets the golden flag; otherwise type 32 is used.
     */
    public final void spawnTreasure(boolean golden) {
        if (treasureFound < treasureSlots) {
            if (GameScene.nextScene == 0 || GameScene.nextScene == 11) {
                return;
            }
        } else {
            return;
        }
        for (int slot = 0; slot < treasureSlots; slot++) {
            // A slot with both coordinates at 0 is free. Filled slots are skipped.
            if (treasureSlotData[slot][0] != 0 || treasureSlotData[slot][1] != 0) {
                continue;
            }
            boolean free = true;
            int spot = Math.abs(GameUtil.random.nextInt()) % treasureSpots.length;
            // A spot already held by any slot is rejected. Decrementing slot makes the loop try
            // the same slot again with a new random spot.
            for (int other = 0; other < treasureSlotData.length; other++) {
                if (treasureSlotData[other][0] != treasureSpots[spot][0]
                        || treasureSlotData[other][1] != treasureSpots[spot][1]) {
                    continue;
                }
                free = false;
                slot--;
                break;
            }

            // never place a chest inside the visible screen
            if (free && GameScene.rectContains(treasureSpots[spot][0] * Config.tileWidth, treasureSpots[spot][1] * Config.tileWidth, Config.tileWidth, Config.tileWidth, Config.camX, Config.camY, Camera.screenWidth, Camera.screenHeight)) {
                free = false;
                slot--;
            }
            if (free) {
                treasureSlotData[slot][0] = treasureSpots[spot][0];
                treasureSlotData[slot][1] = treasureSpots[spot][1];
                if (golden) {
                    // The first golden chest records its tile in chestKeys. Later golden
                    // placements reuse that stored tile instead of the random spot.
                    if (chestKeys[0] == -1) {
                        treasureSlotData[slot][2] = 1;
                        chestKeys[0] = treasureSpots[spot][0];
                        chestKeys[1] = treasureSpots[spot][1];
                    } else {
                        treasureSlotData[slot][0] = chestKeys[0];
                        treasureSlotData[slot][1] = chestKeys[1];
                        treasureSlotData[slot][2] = 1;
                    }
                }
                treasureFound++;
                System.out.println("\u5b9d\u7bb1\u4f4d\u7f6e" + treasureSlotData[slot][0] + "   " + treasureSlotData[slot][1]);

                Sprite sprite;
                if (golden) {
                    sprite = new Sprite(GameScene.spriteSheet, treasureItemId, true);
                } else {
                    sprite = new Sprite(GameScene.spriteSheet, 32, true);
                }
                sprite.setActionChecked(0, false);
                // The position comes from row treasureFound - 1 and is centred in the tile: x uses
                // tileWidth, y uses tileHeight. Example: tile (5, 3) with 16 px tiles gives (88,
                // 56).
                sprite.setPosition(instance.treasureSlotData[instance.treasureFound - 1][0] * Config.tileWidth + Config.tileWidth / 2, instance.treasureSlotData[instance.treasureFound - 1][1] * Config.tileHeight + Config.tileHeight / 2);
                sprite.setActionChecked(0, false);
                sprite.setFrame(0);
                int[] box = new int[5];
                // Each box the sprite reports is written into the same tileIds row, so the last
                // one remains. This row is what updateTreasure mode 0 later compares against.
                int boxCount = sprite.fillKeyFrame(box, 1, 0, 0);
                for (int part = 0; part < boxCount; part++) {
                    Config.tileIds[treasureFound - 1][0] = box[part << 2];
                    Config.tileIds[treasureFound - 1][1] = box[(part << 2) + 1];
                    Config.tileIds[treasureFound - 1][2] = box[(part << 2) + 2];
                    Config.tileIds[treasureFound - 1][3] = box[(part << 2) + 3];
                }
                // keep the sprite list sorted by y for drawing order
                for (int index = 0; index < GameScene.sprites.size(); index++) {
                    Sprite other;
                    if ((other = (Sprite) GameScene.sprites
                            .elementAt(index)) == GameScene.player
                            || other == GameScene.partner) {
                        continue;
                    }
                    int[] otherBox = new int[Config.frameLimit];
                    other.fillKeyFrame(otherBox, 1, 0, 0);
                    if (box[1] <= otherBox[1]) {
                        GameScene.sprites.insertElementAt(sprite, index);
                        return;
                    }
                }

                GameScene.sprites.addElement(sprite);
            }
        }
    }


    /**
     * Counts the cells equal to 8 first so that the array is sized exactly, then fills it with
     * {first index, second index} pairs. Example: map[3][5] == 8 gives spot {3, 5}, which
     * spawnTreasure reads as x tile 3, y tile 5. A map with no 8 gives an empty array.
     */
    public static void loadTreasureSpots(byte[][] map) {
        int count = 0;
        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col < map[row].length; col++) {
                if (map[row][col] == 8) {
                    count++;
                }
            }
        }
        if (treasureSpots != null)
            treasureSpots = null;
        treasureSpots = new int[count][2];
        count = 0;
        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col < map[row].length; col++) {
                if (map[row][col] == 8) {
                    treasureSpots[count][0] = row;
                    treasureSpots[count][1] = col;
                    count++;
                }
            }
        }
    }


    /**
     * Adds 10 for level 0 plus 24 * k * k for each k from 1 to level. Levels 0, 1, 2 and 3 need
     * 10, 34, 130 and 346.
     */
    public static int xpThreshold(int level) {
        int total = 0;
        for (int step = 0; step <= level; step++) {
            if (step == 0) {
                total += 10;
            } else {
                total += step * step * 24;
            }
        }
        return total;
    }

    /**
     * Counts how many thresholds, starting at level 0, the given xp reaches, stopping at 100.
     * Example: xp 130 reaches 10, 34 and 130 but not 346, giving 3; xp below 10 gives 0.
     */
    public final int levelFromXp(int xp) {
        int level = 0;
        for (int step = 0; step < 100; step++) {
            if (xp < xpThreshold(step)) {
                break;
            }
            level++;
        }
        return level;
    }

    /**
     * Steps the HUD animations once per call. helpButton is not advanced.
     */
    public static void updateHud() {
        instance.healthBar.advance(true);
        instance.manaBar.advance(true);
        instance.scoreLabel.advance(true);
        // The time label moves only on frames where frameTick is a multiple of 3, which makes it
        // three times slower than the others.
        if (GameScreen.frameTick % 3L == 0L) {
            instance.timeLabel.advance(true);
        }
        instance.coinLabel.advance(true);
        instance.keyLabel.advance(true);
        instance.lifeLabel.advance(true);
        instance.menuButton.advance(true);
    }


    /**
     * Draws layer-0 effects, then drives a pending skill whose actionStates layer flag is 0. Only
     * actions 0 and 14 are handled here; other actions fall to the default case.
     */
    public final void drawSkillLayer0(Graphics graphics, Sprite sprite, int action) {
        drawEffectsFor(graphics, 0);
        if (actionPending && TextData.actionStates[action][3] == 0) {

            // When column 4 is 0 the player is held in pose 36 plus facing. Nothing else happens
            // until that pose has run for 5 elapsed units.
            if (TextData.actionStates[action][4] == 0) {
                GameScene.player.changeAction(36 + GameScene.player.actionId % 4);
                if (GameScene.player.elapsed < 5) {
                    return;
                }
            }
            switch (action) {
                case 0:
                    // The effect sprite follows the player at the offset stored in actionStates
                    // columns 0 and 1.
                    sprite.setPosition(GameScene.player.posX + TextData.actionStates[action][0], GameScene.player.posY + TextData.actionStates[action][1]);
                    sprite.drawAt(graphics, Config.camX, Config.camY);
                    if (sprite.advance(false)) {
                        actionPending = false;
                        sprite.changeAction(13);
                        // Subtracting 36 returns the player from the hold pose to the 0 to 3
                        // action with the same facing.
                        GameScene.player.changeAction(GameScene.player.actionId - 36);
                        queueEffect(effectQueue, sprite, action);
                        // These four changes last as long as the queued type-0 entry. tickEffects
                        // undoes them exactly (minus 2, plus 8, scroll 4 and 6) when it expires.
                        // Example: moveStep 6 becomes 8.
                        instance.moveStep += 2;
                        armorValue -= 8;
                        Config.scrollStepX = 6;
                        Config.scrollStepY = 8;
                        return;
                    }
                    break;
                case 14:
                    sprite.setPosition(GameScene.player.posX + TextData.actionStates[action][0], GameScene.player.posY + TextData.actionStates[action][1]);
                    sprite.drawAt(graphics, Config.camX, Config.camY);
                    if (sprite.advance(false)) {
                        // Setting the layer flag to 1 hands action 14 over to drawSkillLayer1, which
                        // checks for flag 1.
                        TextData.actionStates[action][3] = 1;
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 36);
                        // Queued with a null sprite; the drawing paths never read the sprite for
                        // type 14.
                        queueEffect(effectQueue, null, action);
                        // Clears every cooldown except slot 16's.
                        for (int skill = 0; skill < skillTable.length; skill++) {
                            if (skill != 16) {
                                skillTable[skill][0] = 0;
                            }
                        }

                        // Makes every cooldown set later by startAction 10 ticks shorter until the
                        // type-14 effect ends.
                        baseOffset = -10;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Draws layer-1 effects, then drives a pending skill whose layer flag is 1. Most attack cases
     * spawn monster and enemy attacks every frame. On a fixed frame near the end of the player
     * animation they clear actionPending and subtract the pose base that startAction added, giving
     * back the 0 to 3 facing action.
     */
    public final void drawSkillLayer1(Graphics graphics, Sprite sprite, int action) {
        drawEffectsFor(graphics, 1);
        if (actionPending && TextData.actionStates[action][3] == 1) {
            if (TextData.actionStates[action][4] == 0) {
                GameScene.player.changeAction(36 + GameScene.player.actionId % 4);
                if (GameScene.player.elapsed < 5) {
                    return;
                }
            }
            switch (action) {
                case 1:
                    sprite.setPosition(GameScene.player.posX + TextData.actionStates[action][0], GameScene.player.posY + TextData.actionStates[action][1]);
                    sprite.drawAt(graphics, Config.camX, Config.camY);
                    if (sprite.advance(false)) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 36);
                        queueEffect(effectQueue, sprite, action);
                        // Boost length is the table entry for skill slot 3's level times 15.
                        // Example: level 2 gives 5 * 15 = 75.
                        int[] boostSteps = {0, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21};
                        speedBoost = true;
                        boostTimer = boostSteps[instance.skillTable[3][3]]
                                * 15;
                        return;
                    }
                    break;
                case 2:
                    // Waits for the last frame of the player's animation before creating the
                    // effect and leaving pose 56 plus facing.
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        Sprite effect = GameUtil.createSprite(GameScene.spriteSheet, 30, 15, 0, 0, 0, true);
                        effect
                                .setPosition(GameScene.player.posX
                                                + TextData.actionStates[action][0],
                                        GameScene.player.posY
                                                + TextData.actionStates[action][1]);
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 56);
                        queueEffect(effectQueue, effect, action);
                        instance.stunTimer = -3;
                        return;
                    }
                    break;
                case 3:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 40);
                        return;
                    }
                    break;
                case 4:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 44);
                        return;
                    }
                    break;
                case 5:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 48);
                        return;
                    }
                    break;
                case 6:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    // Actions 6 and 8 finish 5 units before the end of the animation, instead of
                    // on the last frame like the other attack cases.
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 5) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 36);
                        return;
                    }
                    break;
                case 7:
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        // Clears isHit on every monster and enemy when action 7 ends, so all of
                        // them can be hit again.
                        for (int index = 0; index < Monster.instances.size(); index++) {
                            ((Monster) Monster.instances.elementAt(index)).isHit = false;
                        }

                        for (int index = 0; index < Enemy.instances.size(); index++) {
                            ((Enemy) Enemy.instances.elementAt(index)).isHit = false;
                        }

                        action7Active = true;
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 52);
                        queueEffect(effectQueue, sprite, action);
                        return;
                    }
                    break;
                case 8:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 5) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 36);
                        return;
                    }
                    break;
                case 9:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 48);
                        return;
                    }
                    break;
                case 10:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        // Action 10 starts from the fixed action 60 rather than a facing-based
                        // one, so it ends on fixed action 2.
                        actionPending = false;
                        GameScene.player.changeAction(2);
                        return;
                    }
                    break;
                case 11:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 32);
                        return;
                    }
                    break;
                case 12:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 48);
                        return;
                    }
                    break;
                case 13:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 32);
                        return;
                    }
                    break;
                case 14:
                    sprite.setPosition(GameScene.player.posX + TextData.actionStates[action][0], GameScene.player.posY + TextData.actionStates[action][1]);
                    sprite.drawAt(graphics, Config.camX, Config.camY);
                    // When the second animation of action 14 ends, the sprite is set to action 30
                    // and the flag is handed back to layer 0. actionPending is left as it is.
                    if (sprite.advance(false)) {
                        sprite.setActionChecked(30, false);
                        TextData.actionStates[action][3] = 0;
                        return;
                    }
                    break;
                case 15:
                    Monster.spawnAttacks(GameScene.player, action);
                    Enemy.shootAtPlayer(GameScene.player, action);
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 61);
                        return;
                    }
                    break;
                case 16:
                    // Action 16 queues its effect but does not return; it falls to the break
                    // instead.
                    if (GameScene.player.elapsed == GameScene.player.totalTime() - 1) {
                        actionPending = false;
                        GameScene.player.changeAction(GameScene.player.actionId - 65);
                        queueEffect(effectQueue, sprite, action);
                    }

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Starts the skill bound to a key: the slot is key - 1 and the action comes from actionForKey.
     * It refuses the skill while its cooldown is running or when skillPoints cannot pay its cost.
     * Otherwise it sets the player pose or creates an effect sprite, then charges the cost and
     * starts the cooldown. Example: key 4 uses slot 3 and starts action 1.
     */
    public final void startAction(int key) {
        int slot = key - 1;


        int[] actionForKey = {-1, 3, 6, 0, 1, 7, 4, 5, 8, -1, -1, 2, 9, 10, 13, 11, 12, 14, 15, 16, -1};
        // Key 19 (action 16) skips both the cooldown test and the cost test, and so do the keys
        // mapped to -1, which go on to the cancel below.
        if (slot >= 0 && key != 19 && actionForKey[key] >= 0 && instance.skillTable[slot][0] > 0) {
            return;
        }
        if (key != 19 && actionForKey[key] >= 0 && instance.skillPoints < TextData.costPerStep[slot][instance.skillTable[slot][3]]) {
            return;
        }

        instance.actionPending = true;
        int action = actionForKey[key];
        instance.lastActionId = action;


        switch (action) {

            // Keys mapped to -1 (0, 9, 10 and 20) cancel the pending state straight away.
            default:
                instance.actionPending = false;
                instance.lastActionId = 0;
                return;
            case 14:
                instance.actionSprite = GameUtil.createSprite(GameScene.spriteSheet, 30, 29, 0, 0, 0, true);
                break;
            case 2:
                // Each pose is a base value plus the current facing. drawSkillLayer1 subtracts the
                // same base when the animation ends, for example 56 for action 2 and 40 for action
                // 3.
                GameScene.player.changeAction(56 + GameScene.player.actionId % 4);
                break;
            case 9:
                GameScene.player.changeAction(48 + GameScene.player.actionId % 4);
                break;
            case 10:
                GameScene.player.changeAction(60);
                break;
            case 7:
                GameScene.player.changeAction(52 + GameScene.player.actionId % 4);
                break;
            case 4:
                GameScene.player.changeAction(44 + GameScene.player.actionId % 4);
                break;
            case 5:
            case 12:
                GameScene.player.changeAction(48 + GameScene.player.actionId % 4);
                break;
            case 3:
                GameScene.player.changeAction(40 + GameScene.player.actionId % 4);
                break;
            case 13:
            case 11:
                GameScene.player.changeAction(32 + GameScene.player.actionId % 4);
                break;
            case 8:
            case 6:
                GameScene.player.changeAction(36 + GameScene.player.actionId % 4);
                break;
            case 15:
                GameScene.player.changeAction(61 + GameScene.player.actionId % 4);
                break;
            case 16:
                GameScene.player.changeAction(65 + GameScene.player.actionId % 4);
                // Action 16 returns here, so it neither charges skillPoints nor starts a cooldown.
                instance.actionSprite = GameUtil.createSprite(GameScene.spriteSheet, 30, 31, 0, 0, 0, true);
                return;
            case 1:
                instance.actionSprite = GameUtil.createSprite(GameScene.spriteSheet, 30, 14, 0, 0, 0, true);
                break;
            case 0:
                instance.actionSprite = GameUtil.createSprite(GameScene.spriteSheet, 30, 12, 0, 0, 0, true);
                break;
        }
        if (action != 16) {
            // Cooldown = base cost * 10 + baseOffset - cooldownBonus. Example: base cost 3 with
            // both adjustments 0 gives 30 ticks, or 20 while the action-14 effect is active.
            instance.skillTable[slot][1] = TextData.baseCost[slot][instance.skillTable[slot][3]] * 10 + baseOffset - instance.cooldownBonus;
            instance.skillTable[slot][0] = instance.skillTable[slot][1];
            instance.skillPoints -= TextData.costPerStep[slot][instance.skillTable[slot][3]];
        }

    }

    // The effect queue holds triples: sprite, remaining ticks, action id.
    public final void tickEffects() {
        // Counts each entry down by one per call and removes it when its time is up, reversing the
        // change its skill made. Removing at the same index three times drops the sprite, timer
        // and action, because each removal shifts the rest of the list left; index then steps back
        // by 3 so the entry shifted into place is counted down on this call too.
        if (!effectQueue.isEmpty()) {
            for (int index = 0; index < effectQueue.size(); index += 3) {

                int type = ((Integer) effectQueue.elementAt(index + 2)).intValue();
                int timer = ((Integer) effectQueue.elementAt(index + 1)).intValue();
                if (type == 0 || type == 2) {
                    if (timer != 0) {
                        effectQueue.setElementAt(new Integer(timer - 1), index + 1);
                    } else {
                        // Expiry of type 0 reverses the speed, armor and scroll changes made when
                        // action 0 finished.
                        effectQueue.removeElementAt(index);
                        effectQueue.removeElementAt(index);
                        effectQueue.removeElementAt(index);
                        index -= 3;
                        if (type == 0) {
                            instance.moveStep -= 2;
                            armorValue += 8;
                            Config.scrollStepX = 4;
                            Config.scrollStepY = 6;
                        } else if (type == 2) {
                            instance.stunTimer = 0;
                        }
                    }
                    continue;
                }
                if (type == 1) {
                    if (timer != 0) {
                        effectQueue.setElementAt(new Integer(timer - 1), index + 1);

                    } else {
                        effectQueue.removeElementAt(index);
                        effectQueue.removeElementAt(index);
                        effectQueue.removeElementAt(index);
                        index -= 3;
                        speedBoost = false;
                        boostTimer = 0;
                    }
                    continue;
                }
                // Type 7 counts down only while the player's action is 0 to 7. At zero, or on any
                // call when the player is outside that range, action7Active is cleared and control
                // falls through to the removal at the end.
                if (type == 7) {
                    if (timer != 0 && GameScene.player.actionId >= 0 && GameScene.player.actionId <= 7) {
                        timer--;
                        effectQueue.setElementAt(new Integer(timer), index + 1);
                        continue;
                    }
                    instance.action7Active = false;
                } else if (type == 14) {
                    if (timer != 0) {
                        timer--;
                        effectQueue.setElementAt(new Integer(timer), index + 1);
                        continue;
                    }
                    effectQueue.removeElementAt(index);
                    effectQueue.removeElementAt(index);
                    effectQueue.removeElementAt(index);
                    index -= 3;
                    baseOffset = 0;
                    continue;
                } else if (type != 16) {
                    continue;
                } else if (timer != 0) {
                    timer--;
                    effectQueue.setElementAt(new Integer(timer), index + 1);
                    continue;
                }
                effectQueue.removeElementAt(index);
                effectQueue.removeElementAt(index);
                effectQueue.removeElementAt(index);
                index -= 3;
            }
        }
    }


    /**
     * Draws one 20 px icon per queued entry in a grid three entries wide, starting at x 7 and 28
     * px plus the font height from the top. Example: the fifth entry (index 12) sits in column 1,
     * row 1, at x 27. In the last 20 ticks an icon shows only when timer % 6 < 3, so it blinks 3
     * ticks on and 3 off.
     */
    public final void drawEffects(Graphics graphics) {
        if (!effectQueue.isEmpty()) {
            for (int index = 0; index < effectQueue.size(); index += 3) {
                int type = ((Integer) effectQueue.elementAt(index + 2)).intValue();
                int timer = ((Integer) effectQueue.elementAt(index + 1)).intValue();
                if (type == 0 || type == 2) {
                    if (timer != 0 && (timer > 20 || timer % 6 < 3)) {
                        if (type == 0) {
                            Hud.drawIcon(graphics, 2, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                        } else if (type == 2) {
                            Hud.drawIcon(graphics, 10, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                        }
                    }
                    continue;
                }
                if (type == 1) {
                    if (timer != 0 && (timer > 20 || timer % 6 < 3)) {
                        Hud.drawIcon(graphics, 3, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                    }
                    continue;
                }
                if (type == 7) {
                    if (timer != 0 && GameScene.player.actionId >= 0 && GameScene.player.actionId <= 7) {
                        if (timer > 20 || timer % 6 < 3) {
                            // Type 7 also shows an icon 54 px above the player's screen position,
                            // besides its grid slot.
                            Hud.drawIcon(graphics, 4, GameScene.player.posX - Config.camX - 3, GameScene.player.posY - Config.camY - 54, 20, 20, false);
                        }
                        if (timer > 20 || timer % 6 < 3) {
                            Hud.drawIcon(graphics, 4, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                        }
                    }
                } else if (type == 14) {
                    if (timer != 0 && (timer > 20 || timer % 6 < 3)) {
                        Hud.drawIcon(graphics, 16, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                    }
                }
            }
        }
    }


    /**
     * Same icons as drawEffects, limited to entries whose action's layer flag equals the layer
     * argument. Layer 0 is drawn from drawSkillLayer0 and layer 1 from drawSkillLayer1. Types 0, 2
     * and 16 also draw their queued sprite at the player's position plus the actionStates offset.
     */
    private void drawEffectsFor(Graphics graphics, int layer) {
        if (!effectQueue.isEmpty()) {
            for (int index = 0; index < effectQueue.size(); index += 3) {
                int type = ((Integer) effectQueue.elementAt(index + 2)).intValue();
                int timer = ((Integer) effectQueue.elementAt(index + 1)).intValue();
                if (TextData.actionStates[type][3] == layer) {
                    if (type == 0 || type == 2) {
                        if (timer != 0) {
                            GameUtil.drawActor(graphics, (Sprite) effectQueue.elementAt(index), GameScene.player.posX + TextData.actionStates[type][0], GameScene.player.posY + TextData.actionStates[type][1], Config.camX, Config.camY, true);
                            if (timer > 20 || timer % 6 < 3) {
                                if (type == 0) {
                                    Hud.drawIcon(graphics, 2, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                                } else if (type == 2) {
                                    Hud.drawIcon(graphics, 10, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                                }
                            }
                        }
                    } else if (type == 1) {
                        if (timer != 0 && (timer > 20 || timer % 6 < 3))
                            Hud.drawIcon(graphics, 3, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                    } else if (type == 7) {
                        if (timer != 0 && GameScene.player.actionId >= 0 && GameScene.player.actionId <= 7) {
                            if (timer > 20 || timer % 6 < 3) {
                                Hud.drawIcon(graphics, 4, GameScene.player.posX - Config.camX - 3, GameScene.player.posY - Config.camY - 54, 20, 20, false);
                            }
                            if (timer > 20 || timer % 6 < 3) {
                                Hud.drawIcon(graphics, 4, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                            }
                        }
                    } else if (type == 14) {
                        if (timer != 0 && (timer > 20 || timer % 6 < 3))
                            Hud.drawIcon(graphics, 16, 7 + (index / 3) % 3 * 20, 28 + Camera.fontHeight + (index / 3 / 3) * 20, 20, 20, false);
                    } else if (type == 16 && timer != 0) {
                        GameUtil.drawActor(graphics, (Sprite) effectQueue
                                .elementAt(index), GameScene.player.posX + TextData.actionStates[type][0], GameScene.player.posY + TextData.actionStates[type][1], Config.camX, Config.camY, false);
                    }
                }
            }
        }
    }


    /**
     * Appends a sprite, duration, action triple only when the action's actionStates duration
     * column is non-zero, so all three values are always added together. Actions 0, 7 and 2 scale
     * their duration by the level of skill slots 2, 4 and 10. Example: action 0 at level 2 lasts
     * 10 * 7 = 70 ticks, while level 0 gives 0 and expires on the next tickEffects.
     */
    private static void queueEffect(Vector vector, Sprite sprite, int action) {
        if (TextData.actionStates[action][2] != 0) {
            vector.addElement(sprite);
            if (action == 0) {
                int[] durations = {0, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23};
                vector.addElement(new Integer(10 * durations[instance.skillTable[2][3]]));
            } else if (action == 7) {
                int[] durations = {0, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23};
                vector.addElement(new Integer(10 * durations[instance.skillTable[4][3]]));
            } else if (action == 2) {
                int[] durations = {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
                vector.addElement(new Integer(10 * durations[instance.skillTable[10][3]]));
            } else {
                vector.addElement(new Integer(TextData.actionStates[action][2]));
            }
            vector.addElement(new Integer(action));
        }
    }


    /**
     * Moves the player one moveStep toward the target tile per call: along x first until within
     * half a tile, then along y, then it stops and applies the given action. Example with 16 px
     * tiles, target tile 10 (160) and posX 140: 146, 152, then the x gap of 8 is no longer over 8,
     * so y is handled next. Tile y is also scaled by tileWidth.
     */
    public static void moveTowardTile(int tileX, int tileY, int action) {
        if (Math.abs(tileX * Config.tileWidth - GameScene.player.posX) > Config.tileWidth / 2) {
            GameScene.player.posX += instance.moveStep * (tileX * Config.tileWidth - GameScene.player.posX <= 0 ? -1 : 1);
        } else if (Math.abs(tileY * Config.tileWidth - GameScene.player.posY) > Config.tileWidth / 2) {
            GameScene.player.posY += instance.moveStep * (tileY * Config.tileWidth - GameScene.player.posY <= 0 ? -1 : 1);
        } else {
            instance.walking = false;
            GameScene.actionDone = true;
            GameScene.player.changeAction(action);
        }
    }

}
