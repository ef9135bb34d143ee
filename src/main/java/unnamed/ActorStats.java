/*
 * Holds the game's shared state in public static fields and runs the hero's per-frame movement,
 * special actions and timed effects. updatePlayer reads the held direction, copies the collision
 * regions near the hero into a short list, and asks canMoveLeft, canMoveRight, canMoveUp or
 * canMoveDown whether a step is free before moving the hero and letting Config follow.
 * triggerAction checks the slot's cooldown and budget, charges the cost and puts the hero into a
 * special action. drawPrimaryAction or drawSecondaryAction then plays that action each frame until
 * it completes, and addEffect may queue a timed entry in activeEffects. updateEffects counts those
 * entries down and undoes their stat changes on expiry, while drawEffects and drawEffectsOfType
 * blink their icons; findTriggeredAction, startAction and finishAction share actionQueued,
 * resetPending and helpStage to handle scene changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActorStats implements GameLoop
{
    public static boolean scriptedWalk = false;
    /**
     * Hero position as recorded at the end of every updatePlayer call.
     */
    public static int lastPlayerX = 0;
    public static int lastPlayerY = 0;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int score = 0;
    /**
     * Set when slot 7 completes in drawSecondaryAction; cleared by updateEffects when the slot 7
     * effect runs out or the hero's action leaves the range 0 to 7.
     */
    public static boolean calmActive = false;
    /**
     * True from a successful triggerAction until the running action's draw method completes it.
     * drawPrimaryAction and drawSecondaryAction draw only icons while it is false.
     */
    public static boolean skillRunning = false;
    /**
     * Sprite that triggerAction creates for slots 0, 1, 14, 15 and 16.
     */
    public static Actor currentSprite = null;
    /**
     * Started by slot 1's completion with 15 times a level-indexed duration; both fields are
     * cleared when the slot 1 effect expires in updateEffects.
     */
    public static boolean timerActive = false;
    public static int timerValue = 0;
    /**
     * Set to -3 when slot 2 completes and back to 0 when its effect expires.
     */
    public static int yOffset = 0;
    /**
     * Set to -10 when slot 14 completes and back to 0 when its effect expires. triggerAction adds
     * it to every new cooldown, so while it is -10 each cooldown set is 10 ticks shorter.
     */
    public static int cooldownShift = 0;
    /**
     * Action case chosen by triggerAction through its actionMap; reset to 0 when the mapped entry
     * has no case.
     */
    public static int currentActionIndex = 0;
    // Triples of (sprite, remaining ticks, action slot)
    static Vector activeEffects = new Vector();
    public static int attackGain = 0;
    public static int maxHpGain = 0;
    public static int maxMpGain = 0;
    public static int defenceGain = 0;
    public static int coinCount = 0;
    public static int heavyOddsGain = 0;
    public static int stageIndex = 0;
    public static int retryCount = 0;
    public static int focusIndex = 0;
    /**
     * Subtracted from every cooldown that triggerAction sets.
     */
    public static int speedGain = 0;
    public static int pauseTimer = 0;
    public static int[] objectTable = new int[35];
    public static int difficulty = 1;
    public static int[] keyCodes = {18, 33, 34, 10, 46, 39};  
    public static int[] leftTargets = {-1, -1, -1, -1, -1, -1};
    public static int[] selectedLevel = {-1, -1, -1, -1, -1, -1};
    public static int[] moveSequence = {-1, -1, -1, -1, -1, -1};
    public static int cameraOffsetX = 0;
    public static int cameraOffsetY = 0;
    public static int windowWidth = 0;
    public static int windowHeight = 0;
    public static int tileSize = 0;
    public static int speedBoost = 0;
    public static int jumpHeight = 0;
    public static int gravity = 0;
    public static int currentHp = 1000;
    /**
     * Spent by triggerAction. An action whose cost at its current level exceeds this value is
     * refused outright.
     */
    public static int currentMp = 1000;
    public static int maxHpBase = 1000;
    public static int maxMpBase = 1000;
    public static int heroGold = 76243;
    public static int shakeTimer = 0;
    public static int flashTimer = 0;
    public static int heroExp = 10000;
    public static int introTimer = 0;
    public static int menuItemCount = 11;
    public static int menuSpacing = 22;
    public static int heroDefence = 33;
    public static int titleOffset = 21;
    public static int startCount = 10;
    public static int spawnInterval = 10;
    public static int heroDodgeOdds = 31;
    public static int heroCritOdds = 8;
    public static int heroHeavyOdds = 5;
    public static int heroAttack = 4;
    public static int heroElementStat = 10;
    public static int columnSpacing = 10;
    public static int dealtDamage = 30;
    /**
     * Indexed by slot. Column 0 holds the remaining cooldown that tickCooldowns counts down, and
     * column 1 the full cooldown last set by triggerAction. Column 3 is the level that indexes the
     * cost table, cooldownTable and the duration tables in addEffect and drawSecondaryAction.
     */
    public static int[][] actionCooldowns = new int[18][4];
    public static int[] skillHotkeys = {0, 3, 14};
    public static StringBuffer[] skillTexts = new StringBuffer[36];
    public static int equipIdFirst = 42;
    public static int keyRight = 83;
    public static int setIdFirst = 66;
    public static int setIdLast = 77;
    public static int keyFire = 90;
    public static int[][] equipBagItems = new int[30][10];
    public static int[][] mapGrid = new int[10][10];
    public static int[][] doorGrid = new int[10][3];
    public static int[] enemyX = new int[10];
    public static int[] enemyY = new int[10];
    public static int spawnCount = 0;
    public static int[][] spawnTable = new int[10][3];
    public static int[] equippedIds = {0, 0, 0, 0, 0, 0, 0, 78, 0, 0};
    public static int[] equippedIcons = {0, 0, 0, 0, 0, 0, 0, 78, 0, 0};
    public static int[] itemFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] trapFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] spawnTimers = new int[10];
    public static StringBuffer outputText = new StringBuffer();
    public static StringBuffer inputText = new StringBuffer();
    public static int lastPressedKey = -1;
    public static int lastReleasedKey = -1;
    public static int[][] bagItems = new int[20][2];
    public static int maxBoost = 99;
    public static int[] itemHotkeys = {1, 2, 3};
    static Actor titleSprite;
    static Actor menuSprite;
    static Actor bossSprite;
    static Actor doorSprite;
    static Actor keySprite;
    static Actor shieldSprite;
    static Actor coinSprite;
    static Actor exitSprite;
    static Actor helperSprite;
    public static boolean heroUnhittable = false;
    public static int pendingAction = -1;
    public static int pendingLevel = -1;
    public static int slideCount = 0;
    public static int deathCount = 0;
    public static int jumpCount = 0;
    public static int stepCount = 0;
    public static int hintCount = 0;
    public static int hintLimit = 10;
    public static int lastAction = -1;
    public static int lastLevel = -1;
    public static int idleTicks = 0;
    public static int lockTicks = 0;
    public static int pushCount = 0;
    public static int stunTicks = 0;
    public static int pickedItem = -1;
    public static int bonusTicks = 0;
    public static int dropTicks = 0;
    public static int keyIndex = -1;
    public static int doorIndex = -1;
    public static int fallTicks = 0;
    public static int climbTicks = 0;
    public static int lifeBonusLimit = 3;
    public static int currentTrack = -1;
    public static int nextTrack = -1;
    public static int healTicks = 0;
    public static int menuChoice = 0;
    /**
     * (row, col) pairs filled by collectMarkers, one per marker cell, rebuilt on every call.
     */
    public static int[][] markerGrid = null;
    public static boolean musicPlaying = false;
    public static String playerName = null;
    public static long elapsedTime = 0L;
    public static int totalCostUnused = 0;
    public static int[] startPosition = new int[3];
    /**
     * Overlay sprite that tickStatus advances and drawPlayer positions beside the hero.
     */
    public static Actor hurtSprite;
    public static Actor hurtFlash;
    public static Actor[] heroHitSprites = new Actor[10];
    public static int[] heroHitAmounts = new int[10];
    public static int[] heroHitStyles = new int[10];
    /**
     * Frames left for the hurtSprite overlay when the hero is outside actions 12 to 15. tickStatus
     * counts it down and zeroes it when hurtSprite.advance returns true.
     */
    public static int hurtTicks = 0;
    public static int waitLimit = 10;
    public static int comboIdleLimit = 15;
    public static int comboTicks = 0;
    public static int comboIndex = 0;
    public static int comboLimit = 2;
    public static int comboWindow = 8;
    public static boolean showHelp = false;
    public static int healthMax = 15;
    public static int damage = 6;
    public static boolean invincible = false;
    /**
     * Lowered by 8 when slot 0 completes and raised by 8 when its effect expires. The two steps
     * must stay paired or the value drifts.
     */
    public static int hurtLength = 10;
    /**
     * Returned unchanged by findTriggeredAction while Draw.triggersBlocked is set.
     */
    public static int warpStage = -1;
    /**
     * Counts finishAction's meetings with a stage whose first table column is 40. While it is not
     * 2, findTriggeredAction sends such stages to scene 39 instead, and finishAction leaves the
     * hero where it stands.
     */
    public static byte helpStage = 0;
    /**
     * Set by startAction so that the next finishAction only consumes the flag instead of placing
     * the hero from the stage table.
     */
    public static boolean actionQueued = false;
    /**
     * Read only together with actionQueued. finishAction then puts the hero on tile (22, 9) with
     * action 2 and resets helpStage.
     */
    public static boolean resetPending = false;
    /**
     * Collision box passed to the canMove checks. Each check first subtracts 8 from the width it
     * gets, so the default 16 is tested as 8 pixels wide.
     */
    public static int playerWidth = 16;
    public static int playerHeight = 8;
    /**
     * Pixels per step in updatePlayer and moveTowardTarget. Slot 0 adds 2 when it completes and
     * updateEffects takes the 2 back on expiry.
     */
    public static int moveStep = 6;
    /**
     * Hero level, recomputed from the experience in heroExp by updateEffects. GameMain raises
     * the twelve stats (menuItemCount to columnSpacing) once each time it differs from lastLevel.
     */
    public static int level = 0;
    /**
     * Open in-game menu page: -1 none, 0 status, 1 item bag, 2 skills, 3 equipment, 4 quests,
     * 6 system.
     */
    public static int menuIndex = -1;
    /**
     * Cursors of the menu pages, passed to MenuRenderer as (mode, tab or slot, choice).
     */
    public static int slotCursor = 0;
    public static int slotPage = 0;
    public static int upgradeCursor = 0;
    public static int upgradePage = 0;
    public static int upgradeState = 0;
    public static int equipCursor = 0;
    public static int equipPage = 0;
    public static int equipState = 0;
    public static int questCursor = 0;
    public static int questPage = 0;
    public static int systemState = 0;
    public static int systemOption = 0;
    public static int systemValue = 0;
    /**
     * Menu sprites, dropped on every scene rebuild and created again on first draw.
     */
    public static Actor statusPanelSprite;
    public static Actor itemBagSprite;
    public static Actor upgradeMenuSprite;
    public static Actor equipMenuSprite;
    public static Actor questListSprite;
    public static Actor systemMenuSprite;
    /**
     * Target panel (sprite 125) that Monster draws while a monster is aggressive or has a status.
     */
    public static Actor targetPanelSprite;
    /**
     * Menu cursor (sprite 181), created by GameCanvas on the title screen; the menus wait for its
     * confirming animation to reach the last frame.
     */
    public static Actor cursorSprite;
    /**
     * Image cached for a menu panel; dropped when a scene starts loading.
     */
    public static Image panelCache = null;
    /**
     * Marquee of a menu text line longer than its window: text and window length in characters,
     * pixel offset, and the pause in ticks at each character step.
     */
    public static int scrollTextLength = 0;
    public static int scrollWindowLength = 0;
    public static int scrollOffset = 0;
    public static int scrollPause = 0;
    /**
     * Toggled by the skill-2 key while a menu is open: show item details.
     */
    public static boolean detailToggle = false;
    /**
     * Target tile and final action of a scripted walk (see scriptedWalk and moveTowardTarget).
     */
    public static int autoMoveX = 0;
    public static int autoMoveY = 0;
    public static int autoMoveDir = 0;
    /**
     * Per equipment slot: effects (set items use [0], other items code * 100 + amount), set-item
     * kind, durability (100 = intact, lowered by CollisionGrid.adjustStats stat 2) and the second
     * 0 to 100 gauge of adjustStats (stat 1).
     */
    public static int[][] equipEffects = new int[10][3];
    public static int[] equipKinds = new int[10];
    public static int[] durability = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
    public static int[] equipCondition = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
    /**
     * Per equipment slot values that travel with the item between slot and bag (MenuRenderer):
     * forge rank (heroes[9]), required level (heroes[1]), extra (heroes[8]) and group.
     */
    public static int[] slotRanks = new int[10];
    public static int[] slotTiers = new int[10];
    public static int[] slotExtras = new int[10];
    public static int[] slotGroups = new int[10];
    /**
     * Effects and group of each equipment bag row (equipBagItems).
     */
    public static int[][] equipBagEffects = new int[30][3];
    public static int[] equipBagGroups = new int[30];
    /**
     * Cost of a full repair, set when the repair shop is asked.
     */
    public static int repairCost = 0;
    /**
     * Reward popup: shown since rewardShownAt, rewardCount more items of rewardItems to show,
     * the line "获得" + rewardName.
     */
    public static boolean rewardPopup = false;
    public static String rewardText = null;
    public static long rewardShownAt = 0L;
    public static int rewardCount = 0;
    public static int[] rewardItems = new int[4];
    public static StringBuffer rewardName = new StringBuffer();
    /**
     * Hero name as letter codes (0 to 25 A to Z, 26 up a to z, -1 empty); enteredName is the buffer
     * the name entry screen fills before it is copied here.
     */
    public static int[] heroName = {-1, -1, -1, -1, -1, -1};
    public static int[] enteredName = {-1, -1, -1, -1, -1, -1};
    /**
     * Prologue page: scroll timer, lines drawn and the lines the box shows (7 units less 2 px
     * hold 6).
     */
    public static int animTimer = 0;
    public static byte textLines = 0;
    public static int textMax = 6;
    /**
     * Play time, advanced by GameCanvas once a real minute.
     */
    public static int minuteCount = 0;
    public static int hourCount = 0;
    /**
     * Menu page state read by MenuRenderer: cursor animation (1 = confirming), the numbers drawn
     * in the banner and title, the skill icon image base, quest list rows, selections, and the
     * line count and scroll of the detail texts.
     */
    public static int actionKey = 0;
    public static int bannerIcon = 0;
    public static int titleIcon = 0;
    public static int iconBase = 0;
    public static int maxRows = 4;
    public static int selectedGroup = 0;
    public static int selectedRow = 0;
    public static int selectedSlot = 0;
    public static int selectedUpgrade = 0;
    public static int slotType = 0;
    public static int textMode = 0;
    public static byte detailLines = 0;
    public static int detailOffset = 0;
    public static byte upgradeLines = 0;
    public static int upgradeOffset = 0;
    /**
     * The hero's hit on a monster (Monster.attackAll): a critical hit multiplies the damage by
     * critMult, a heavy one by heavyMult tenths; critHit and heavyHit mark the hit being dealt.
     */
    public static int critMult = 2;
    public static int heavyMult = 15;
    public static boolean critHit = false;
    public static boolean heavyHit = false;
    
    public ActorStats()
    {
    }
    
    /**
     * Decrements every slot's remaining cooldown by one and stops at zero. triggerAction refuses a
     * slot while its value is above zero, so cooldowns are measured in calls to this method.
     */
    public static void tickCooldowns()
    {
        for(int i = 0; i < actionCooldowns.length; i++)
        {
            if(actionCooldowns[i][0] > 0)
            {
                actionCooldowns[i][0]--;
            }
        }
    }
    
    /**
     * Does work only while the hero's action is 12 to 15 or hurtTicks is non-zero. It decrements
     * hurtTicks and steps hurtSprite's animation, zeroing hurtTicks when advance returns true.
     */
    public static void tickStatus(Actor hero)
    {
        if(hero.actionId < 12 || hero.actionId >= 16)
        {
            if(hurtTicks == 0)
            {
                return;
            }
        }
        hurtTicks--;
        if(hurtSprite.advance(false))
        {
            hurtTicks = 0;
        }
    }
    
    /**
     * Draws hurtSprite beside the hero under the same action and hurtTicks conditions as
     * tickStatus, and returns at once when the player is dead. As a side effect it shifts the hero
     * 2 pixels in a fixed direction for each facing, but only when the matching canMove check
     * against the full collision map returns 0.
     */
    public static void drawPlayer(Actor hero, Graphics g)
    {
    	
        if(GameMain.playerDead)
        {
            return;
        }
        if(hero.actionId < 12 || hero.actionId >= 16)
        {
            if(hurtTicks == 0)
            {
                return;
            }
        }
        // collectPartBoxes fills box with the hero's rectangle as x, y, width and height. Each
        // facing anchors the panel at a different fraction of it.
        int box[] = new int[Config.frameLimit];
        hero.collectPartBoxes(box, 0, 0, 0);
        // The facing is actionId % 4, so for example actions 1, 5, 25 and 29 all take case 1.
        switch(hero.actionId % 4)
        {
        default:
            break;

                   
        case 0: // '\0'
            // Example: box {100, 40, 20, 32} gives the anchor (100 + 10 + 6, 40 + 8) = (116, 48).
            hurtSprite.setPosition(box[0] + box[2] / 2 + 6, box[1] + box[3] / 4);
            // Passes the whole Config.tileAttrs, whereas updatePlayer passes only the regions
            // near the hero.
            if(0 == canMoveDown(GameMain.hero.posX, GameMain.hero.posY, playerWidth, playerHeight, Config.tileHeight, 2, Config.layer1Tiles, Config.tileAttrs))
            {
                GameMain.hero.posY += 2;
            }
            break;

             
        case 1: // '\001'
        	hurtSprite.setPosition(box[0] + box[2] / 2 + 1, box[1] + box[3] / 4 + 5);
            if(0 == canMoveRight(GameMain.hero.posX, GameMain.hero.posY, playerWidth, playerHeight, Config.tileHeight, 2, Config.layer1Tiles, Config.tileAttrs))
            {
                GameMain.hero.posX += 2;
                
            }
            break;

             
        case 2: // '\002'
        	hurtSprite.setPosition(box[0] + box[2] / 2 + 7, box[1] + box[3] / 4 * 3 + 5);
            if(0 == canMoveUp(GameMain.hero.posX, GameMain.hero.posY, playerWidth, playerHeight, Config.tileHeight, 2, Config.layer1Tiles, Config.tileAttrs))
            {
                GameMain.hero.posY -= 2;
            }
            break;

             
        case 3: // '\003'
            hurtSprite.setPosition(box[0] + box[2] / 4 * 3 + 7, box[1] + box[3] / 2);
            if(0 == canMoveLeft(GameMain.hero.posX, GameMain.hero.posY, playerWidth, playerHeight, Config.tileHeight, 2, Config.layer1Tiles, Config.tileAttrs))
            {
                GameMain.hero.posX -= 2;
            }
            break;
        }
        hurtSprite.drawAt(g, Config.camX, Config.camY);     
    }
    
    // Returns 0 when the move is free, 1 when blocked, 3 when blocked by a summon or monster, 5 when entering region 130
    private static byte canMoveLeft(int x, int y, int width, int height, int cellSize, int step, byte tileMap[][], short regions[][])
    {
        // The result starts at 1 (blocked) and becomes 0 only after every test passes. Any early
        // return therefore reports a block.
        byte result;
        byte noRegion;
        int targetRegion;
        int currentRegion;
        int monsterIndex;
        noRegion = -1;
        result = 1;
        // The width is narrowed by 8 before every test, including the region and overlap tests.
        width -= 8;
        // A step past the map's left edge is refused before any array is read.
        if(x - step < 0)
        {
            return result;
        }
        try
        {
            // Samples the column the step enters at the box's top, bottom and vertical middle; a
            // tile value of 1 blocks. Example: x 40, step 6, cellSize 16, y 30, height 8 reads
            // column 2 at rows 1, 2 and 2.
            if(tileMap[(x - step) / cellSize][y / cellSize] == 1 || tileMap[(x - step) / cellSize][(y + height) / cellSize] == 1 || tileMap[(x - step) / cellSize][(y + height / 2) / cellSize] == 1)
            {
                return result;
            }
            // Compares the region under the moved box with the one under the current box. A region
            // blocks only on entry, when the target hits one and the hero currently stands in
            // none, so a hero already inside a region can move within it.
            targetRegion = GameMain.findHitRegionId(regions, x - step, y, width, height);
            currentRegion = GameMain.findHitRegionId(regions, x, y, width, height);
            if(-1 != targetRegion && currentRegion == noRegion)
            {
                // Region id 130 gets its own result code, 5, instead of the plain block code.
                if(targetRegion == 130)
                {
                    return 5;
                }
                return result;
            }
            // Summons block in the same entry-only way: the moved box overlaps the summon's box
            // and the current one does not. A hero that already overlaps a summon can therefore
            // walk out of it.
            for(int summonIndex = 0; summonIndex < GameMain.summons.length; summonIndex++)
            {
                if(null == GameMain.summons[summonIndex])
                {
                    continue;
                }
                int box[] = new int[Config.frameLimit];
                GameMain.summons[summonIndex].collectPartBoxes(box, 1, 0, 0);
                if(GameMain.rectsOverlap(x - step, y, width, height, box[0], box[1], box[2], box[3]) && !GameMain.rectsOverlap(x, y, width, height, box[0], box[1], box[2], box[3]))
                {
                    return 3;
                }
            }

            // Each monster is asked about the moved and the current box. Only a true result for
            // the moved box alone blocks, with code 3.
            for(monsterIndex = 0; monsterIndex < Monster.monsters.size(); monsterIndex++)
            {
                if(((Monster)Monster.monsters.elementAt(monsterIndex)).blocksBox(x - step, y, width, height) && !((Monster)Monster.monsters.elementAt(monsterIndex)).blocksBox(x, y, width, height))
                {
                    return 3;
                }
            }

            result = 0;
        }
        catch(Exception exception)
        {
            return result;
        }
        return result;
    }

    /**
     * Mirrors canMoveLeft for a rightward step, with the same result codes. The leading edge is x
     * + width + step after the width has been narrowed by 8, and the limit is Config.mapWidthPx.
     * Here the bound test sits inside the try block.
     */
    private static byte canMoveRight(int x, int y, int width, int height, int cellSize, int step, byte tileMap[][], short regions[][])
    {
        byte result;
        byte noRegion;
        int targetRegion;
        int currentRegion;
        int monsterIndex;
        noRegion = -1;
        result = 1;
        width -= 8;
        try
        {
            if(x + width + step > Config.mapWidthPx)
            {
                return result;
            }
            // Example: x 40, playerWidth 16 (tested as 8), step 6 and cellSize 16 give leading
            // column (40 + 8 + 6) / 16 = 3.
            if(tileMap[(x + width + step) / cellSize][y / cellSize] == 1 || tileMap[(x + width + step) / cellSize][(y + height) / cellSize] == 1 || tileMap[(x + width + step) / cellSize][(y + height / 2) / cellSize] == 1)
            {
                return result;
            }
            // Only x moves here; the narrowed width is kept for both region lookups.
            targetRegion = GameMain.findHitRegionId(regions, x + step, y, width, height);
            currentRegion = GameMain.findHitRegionId(regions, x, y, width, height);
            if(-1 != targetRegion && currentRegion == noRegion)
            {
                if(targetRegion == 130)
                {
                    return 5;
                }
                return result;
            }
            for(int summonIndex = 0; summonIndex < GameMain.summons.length; summonIndex++)
            {
                if(null == GameMain.summons[summonIndex])
                {
                    continue;
                }
                int box[] = new int[Config.frameLimit];
                GameMain.summons[summonIndex].collectPartBoxes(box, 1, 0, 0);
                if(GameMain.rectsOverlap(x + step, y, width, height, box[0], box[1], box[2], box[3]) && !GameMain.rectsOverlap(x, y, width, height, box[0], box[1], box[2], box[3]))
                {
                    return 3;
                }
            }

            for(monsterIndex = 0; monsterIndex < Monster.monsters.size(); monsterIndex++)
            {
                if(((Monster)Monster.monsters.elementAt(monsterIndex)).blocksBox(x + step, y, width, height) && !((Monster)Monster.monsters.elementAt(monsterIndex)).blocksBox(x, y, width, height))
                {
                    return 3;
                }
            }

            result = 0;
        }
        catch(Exception exception)
        {
            return result;
        }
        return result;
    }

    /**
     * Same tests for an upward step. The row sampled is y - step, read at the box's left edge,
     * right edge and middle.
     */
    private static byte canMoveUp(int x, int y, int width, int height, int cellSize, int step, byte tileMap[][], short regions[][])
    {
        byte result;
        byte noRegion;
        int targetRegion;
        int currentRegion;
        int monsterIndex;
        noRegion = -1;
        result = 1;
        width -= 8;
        // The step is refused if y would drop below 18. Example: y 22 with step 6 gives 16, so the
        // move is blocked.
        if(y - step < 18)
        {
            return result;
        }
        try
        {
            if(tileMap[x / cellSize][(y - step) / cellSize] == 1 || tileMap[(x + width) / cellSize][(y - step) / cellSize] == 1 || tileMap[(x + width / 2) / cellSize][(y - step) / cellSize] == 1)
            {
                return result;
            }
            targetRegion = GameMain.findHitRegionId(regions, x, y - step, width, height);
            currentRegion = GameMain.findHitRegionId(regions, x, y, width, height);
            if(-1 != targetRegion && currentRegion == noRegion)
            {
                if(targetRegion == 130)
                {
                    return 5;
                }
                return result;
            }
            for(int summonIndex = 0; summonIndex < GameMain.summons.length; summonIndex++)
            {
                if(null == GameMain.summons[summonIndex])
                {
                    continue;
                }
                int box[] = new int[Config.frameLimit];
                GameMain.summons[summonIndex].collectPartBoxes(box, 1, 0, 0);
                if(GameMain.rectsOverlap(x, y - step, width, height, box[0], box[1], box[2], box[3]) && !GameMain.rectsOverlap(x, y, width, height, box[0], box[1], box[2], box[3]))
                {
                    return 3;
                }
            }

            for(monsterIndex = 0; monsterIndex < Monster.monsters.size(); monsterIndex++)
            {
                if(((Monster)Monster.monsters.elementAt(monsterIndex)).blocksBox(x, y - step, width, height) && !((Monster)Monster.monsters.elementAt(monsterIndex)).blocksBox(x, y, width, height))
                {
                    return 3;
                }
            }

            result = 0;
        }
        catch(Exception exception)
        {
            return result;
        }
        return result;
    }
    
    /**
     * Same tests for a downward step. The bottom edge y + height + step may not pass
     * Config.mapHeightPx, and the row it reaches is sampled at the left, right and middle.
     */
    private static byte canMoveDown(int x, int y, int width, int height, int cellSize, int step, byte tileMap[][], short regions[][])
    {
        byte result;
        byte noRegion;
        int targetRegion;
        int currentRegion;
        int monsterIndex;
        noRegion = -1;
        result = 1;
        width -= 8;
        try
        {
            if(y + height + step > Config.mapHeightPx)
            {
                return result;
            }
            if(tileMap[x / cellSize][(y + height + step) / cellSize] == 1 || tileMap[(x + width) / cellSize][(y + height + step) / cellSize] == 1 || tileMap[(x + width / 2) / cellSize][(y + height + step) / cellSize] == 1)
            {
                return result;
            }
            targetRegion = GameMain.findHitRegionId(regions, x, y + step, width, height);
            currentRegion = GameMain.findHitRegionId(regions, x, y, width, height);
            if(-1 != targetRegion && currentRegion == noRegion)
            {
                if(targetRegion == 130)
                {
                    return 5;
                }
                return result;
            }
            for(int summonIndex = 0; summonIndex < GameMain.summons.length; summonIndex++)
            {
                if(null == GameMain.summons[summonIndex])
                {
                    continue;
                }
                int box[] = new int[Config.frameLimit];
                GameMain.summons[summonIndex].collectPartBoxes(box, 1, 0, 0);
                if(GameMain.rectsOverlap(x, y + step, width, height, box[0], box[1], box[2], box[3]) && !GameMain.rectsOverlap(x, y, width, height, box[0], box[1], box[2], box[3]))
                {
                    return 3;
                }
            }

            for(monsterIndex = 0; monsterIndex < Monster.monsters.size(); monsterIndex++)
            {
                if(((Monster)Monster.monsters.elementAt(monsterIndex)).blocksBox(x, y + step, width, height) && !((Monster)Monster.monsters.elementAt(monsterIndex)).blocksBox(x, y, width, height))
                {
                    return 3;
                }
            }

            result = 0;
        }
        catch(Exception exception)
        {
            return result;
        }
        return result;
    }
    
    /**
     * Runs one frame of walking from the held direction keys. The camera follows the hero unless
     * flag is true. The lastPlayerX and lastPlayerY fields always receive the final position.
     */
    public static void updatePlayer(Actor hero, boolean flag)
    {
        // Every entry is zero, so the two additions below leave playerWidth and playerHeight
        // unchanged. Non-zero entries would accumulate in those static fields on each call.
        int offsets[][] = {
            {
                0, 0, 0, 0
            }, {
                0, 0, 0, 0
            }, {
                0, 0, 0, 0
            }, {
                0, 0, 0, 0
            }
        };
        // Facing taken from actionId % 4, used only to pick a row of offsets.
        int direction = GameMain.hero.actionId % 4;
        playerWidth += offsets[direction][2];
        playerHeight += offsets[direction][3];
        Object obj = null;
        int count = 0;
        // Five fixed buckets of 30 rows hold up to 150 regions. Matches past 150 are counted but
        // not copied, so their rows in nearby stay all zero.
        short nearby0[][] = new short[30][6];
        short nearby1[][] = new short[30][6];
        short nearby2[][] = new short[30][6];
        short nearby3[][] = new short[30][6];
        short nearby4[][] = new short[30][6];
        // Gather collision regions near the hero in buckets of 30
        for(int r = 0; r < Config.tileAttrs.length; r++)
        {
            // The search window is 56 by 70 pixels, starting 20 left of and 50 above the hero's
            // position. Example: a hero at (100, 200) checks x 80 to 136 and y 150 to 220. Each
            // region row has six shorts, and the first four are passed to rectsOverlap as a
            // rectangle.
            if(GameMain.rectsOverlap(GameMain.hero.posX - 20, GameMain.hero.posY - 50, 56, 70, Config.tileAttrs[r][0], Config.tileAttrs[r][1], Config.tileAttrs[r][2], Config.tileAttrs[r][3]))
            {
                if(count < 30)
                {
                    nearby0[count][0] = Config.tileAttrs[r][0];
                    nearby0[count][1] = Config.tileAttrs[r][1];
                    nearby0[count][2] = Config.tileAttrs[r][2];
                    nearby0[count][3] = Config.tileAttrs[r][3];
                    nearby0[count][4] = Config.tileAttrs[r][4];
                    nearby0[count][5] = Config.tileAttrs[r][5];
                } else
                if(count < 60)
                {
                    nearby1[count - 30][0] = Config.tileAttrs[r][0];
                    nearby1[count - 30][1] = Config.tileAttrs[r][1];
                    nearby1[count - 30][2] = Config.tileAttrs[r][2];
                    nearby1[count - 30][3] = Config.tileAttrs[r][3];
                    nearby1[count - 30][4] = Config.tileAttrs[r][4];
                    nearby1[count - 30][5] = Config.tileAttrs[r][5];
                } else
                if(count < 90)
                {
                    nearby2[count - 60][0] = Config.tileAttrs[r][0];
                    nearby2[count - 60][1] = Config.tileAttrs[r][1];
                    nearby2[count - 60][2] = Config.tileAttrs[r][2];
                    nearby2[count - 60][3] = Config.tileAttrs[r][3];
                    nearby2[count - 60][4] = Config.tileAttrs[r][4];
                    nearby2[count - 60][5] = Config.tileAttrs[r][5];
                } else
                if(count < 120)
                {
                    nearby3[count - 90][0] = Config.tileAttrs[r][0];
                    nearby3[count - 90][1] = Config.tileAttrs[r][1];
                    nearby3[count - 90][2] = Config.tileAttrs[r][2];
                    nearby3[count - 90][3] = Config.tileAttrs[r][3];
                    nearby3[count - 90][5] = Config.tileAttrs[r][5];
                    nearby3[count - 90][4] = Config.tileAttrs[r][4];
                } else
                if(count < 150)
                {
                    nearby4[count - 120][0] = Config.tileAttrs[r][0];
                    nearby4[count - 120][1] = Config.tileAttrs[r][1];
                    nearby4[count - 120][2] = Config.tileAttrs[r][2];
                    nearby4[count - 120][3] = Config.tileAttrs[r][3];
                    nearby4[count - 120][4] = Config.tileAttrs[r][4];
                    nearby4[count - 120][5] = Config.tileAttrs[r][5];
                }
                count++;
            }
        }

        // Joins the buckets into one array sized exactly to the match count. This array stands in
        // for Config.tileAttrs in the four movement checks below.
        short nearby[][] = new short[count][6];
        for(int n = 0; n < count; n++)
        {
            if(n < 30)
            {
                nearby[n][0] = nearby0[n][0];
                nearby[n][1] = nearby0[n][1];
                nearby[n][2] = nearby0[n][2];
                nearby[n][3] = nearby0[n][3];
                nearby[n][4] = nearby0[n][4];
                nearby[n][5] = nearby0[n][5];
            }
            if(n >= 30 && n < 60)
            {
                nearby[n][0] = nearby1[n - 30][0];
                nearby[n][1] = nearby1[n - 30][1];
                nearby[n][2] = nearby1[n - 30][2];
                nearby[n][3] = nearby1[n - 30][3];
                nearby[n][4] = nearby1[n - 30][4];
                nearby[n][5] = nearby1[n - 30][5];
            }
            if(n >= 60 && n < 90)
            {
                nearby[n][0] = nearby2[n - 60][0];
                nearby[n][1] = nearby2[n - 60][1];
                nearby[n][2] = nearby2[n - 60][2];
                nearby[n][3] = nearby2[n - 60][3];
                nearby[n][4] = nearby2[n - 60][4];
                nearby[n][5] = nearby2[n - 60][5];
            }
            if(n >= 90 && n < 120)
            {
                nearby[n][0] = nearby3[n - 90][0];
                nearby[n][1] = nearby3[n - 90][1];
                nearby[n][2] = nearby3[n - 90][2];
                nearby[n][3] = nearby3[n - 90][3];
                nearby[n][4] = nearby3[n - 90][4];
                nearby[n][5] = nearby3[n - 90][5];
            }
            if(n >= 120 && n < 150)
            {
                nearby[n][0] = nearby4[n - 120][0];
                nearby[n][1] = nearby4[n - 120][1];
                nearby[n][2] = nearby4[n - 120][2];
                nearby[n][3] = nearby4[n - 120][3];
                nearby[n][4] = nearby4[n - 120][4];
                nearby[n][5] = nearby4[n - 120][5];
            }
        }
        
         // Directions are tested in the order left, right, up, down. Only one direction moves per
         // frame, and left wins when several keys are held.
         if(Draw.isLeft(GameCanvas.prevAction))
        {
            // Actions 4 to 7 are requested while a step is tried and 0 to 3 when it is refused,
            // keeping the same value mod 4: left uses 5 and 1, right 7 and 3, up 4 and 0, down 6
            // and 2.
            hero.setActionIfChanged(5);
            byte blocked;
            // Any non-zero code blocks, including 3 (summon or monster) and 5 (region 130). The
            // code is not used further.
            if((blocked = canMoveLeft(GameMain.hero.posX, GameMain.hero.posY, playerWidth, playerHeight, Config.tileHeight, moveStep, Config.layer1Tiles, nearby)) != 0)
            {
                hero.setActionIfChanged(1);
            } else
            {
                hero.posX -= moveStep;
            }
        } else
        if(Draw.isRight(GameCanvas.prevAction))
        {
            hero.setActionIfChanged(7);
            byte blocked;
            if((blocked = canMoveRight(GameMain.hero.posX, GameMain.hero.posY, playerWidth, playerHeight, Config.tileHeight, moveStep, Config.layer1Tiles, nearby)) != 0)
            {
                hero.setActionIfChanged(3);
            } else
            {
                hero.posX += moveStep;
            }
        } else
        if(Draw.isUp(GameCanvas.prevAction))
        {
            hero.setActionIfChanged(4);
            byte blocked;
            if((blocked = canMoveUp(GameMain.hero.posX, GameMain.hero.posY, playerWidth, playerHeight, Config.tileHeight, moveStep, Config.layer1Tiles, nearby)) != 0)
            {
                hero.setActionIfChanged(0);
            } else
            {
                hero.posY -= moveStep;
            }
        } else
        if(Draw.isDown(GameCanvas.prevAction))
        {
            hero.setActionIfChanged(6);
            byte blocked;
            if((blocked = canMoveDown(GameMain.hero.posX, GameMain.hero.posY, playerWidth, playerHeight, Config.tileHeight, moveStep, Config.layer1Tiles, nearby)) != 0)
            {
                hero.setActionIfChanged(2);
            } else
            {
                hero.posY += moveStep;
            }
        } else
        if(hero.actionId < 12)
        {
            hero.setActionIfChanged(0 + hero.actionId % 4);
        }
        // flag true skips the camera follow but still records the position below.
        if(!flag)
        {
            Config.moveCamera(hero.posX, hero.posY);
        }
        lastPlayerX = hero.posX;
        lastPlayerY = hero.posY;
    }
    
    /**
     * Scans one group of trigger rows for a tile the hero touches. It returns that row's stage
     * number, or -1 when nothing matches. Row columns are tile x, tile y, stage number and
     * required facing; a facing of 5 matches any facing. A hit also switches the scene, resets
     * loadPhase and clears the key buffer and canvas input.
     */
    public static int findTriggeredAction(int group, short triggers[][])
    {
        if(Draw.triggersBlocked)
        {
            return warpStage;
        }
        int groupIndex = 0;
        int result = -1;
        // Groups of trigger rows are separated by rows starting with -1
        for(int row = 0; row < triggers.length; row++)
        {
            // Inside the wanted group, a -1 row ends the search with no hit. Outside it, each -1
            // row only advances the group counter, so for example group 1 starts right after the
            // first -1 row.
            if(groupIndex == group)
            {
                if(triggers[row][0] == -1)
                {
                    result = -1;
                    break;
                }
                // The hero's probe is a 4-by-20 box starting at (posX + 4, posY - 15). It is
                // tested against a unitSize square at the trigger's tile coordinates.
                if(GameMain.rectsOverlap(triggers[row][0] * Config.tileWidth, triggers[row][1] * Config.tileWidth, Config.tileWidth, Config.tileWidth, GameMain.hero.posX - 2 + 6, GameMain.hero.posY - 15, 4, 20) && (GameMain.hero.actionId % 4 == triggers[row][3] || triggers[row][3] == 5))
                {
                    result = triggers[row][2];
                    break;
                }
                continue;
            }
            if(triggers[row][0] == -1)
            {
                groupIndex++;
            }
        }

        // The stage number is one-based, so stageTable is read at result - 1.
        if(result != -1)
        {
label1:
            {
                // While helpStage is not 2, a stage whose first column is 40 loads scene 39
                // instead of its own scene.
                if(helpStage != 2 && ConstantTables.stageTable[result - 1][0] == 40)
                {
                    GameMain.currentSceneId = 39;
                    break label1;
                }
                GameMain.currentSceneId = ConstantTables.stageTable[result - 1][0];
            }
            Draw.startTransition(Draw.sceneSwitchStep);
            GameMain.loadPhase = 0;
            
            GameCanvas.clearActions();
        }

        return result;
    }
    
    /**
     * Switches to sceneId with the same input clearing as a trigger hit. It sets actionQueued, so
     * the next finishAction consumes the flag and skips stage-table placement.
     */
    public static void startAction(int sceneId, int unused)
    {
        Draw.startTransition(Draw.sceneSwitchStep);
        GameMain.currentSceneId = sceneId;
        GameMain.loadPhase = 0;
        actionQueued = true;
        GameCanvas.clearActions();
    }
    
    /**
     * Places the hero after a scene change. A pending startAction takes priority and only clears
     * its flags, moving the hero to tile (22, 9) when resetPending is also set. Otherwise a stage
     * other than -1 is read from stageTable directly, without the -1 adjustment that
     * findTriggeredAction applies.
     */
    public static void finishAction(int stage)
    {
        if(actionQueued)
        {
            if(resetPending)
            {
                GameMain.hero.posX = 22 * Config.tileWidth;
                GameMain.hero.posY = 9 * Config.tileWidth;
                GameMain.hero.setAction(2, false);
                resetPending = false;
                helpStage = 0;
            }
            actionQueued = false;
        } else
        if(stage != -1)
        {
            // Mirrors the redirect in findTriggeredAction. The stage only advances helpStage and
            // sets action 0, and the hero is not moved. Once helpStage reaches 2, the next such
            // stage places the hero normally and resets helpStage to 0.
            if(helpStage != 2 && ConstantTables.stageTable[stage][0] == 40)
            {
                helpStage++;  
                GameMain.hero.setAction(0, false);
            } else
            {
                // Columns 1 and 2 are tile coordinates, scaled by unitSize.
                GameMain.hero.posX = ConstantTables.stageTable[stage][1] * Config.tileWidth;
                // A row value of exactly 1 is placed one tile lower. Example: unitSize 16 gives
                // posY 32 instead of 16.
                if(ConstantTables.stageTable[stage][2] == 1)
                {
                    GameMain.hero.posY = ConstantTables.stageTable[stage][2] * Config.tileWidth + Config.tileWidth;    
                } else
                {
                	GameMain.hero.posY = ConstantTables.stageTable[stage][2] * Config.tileWidth;
                }
                // Column 3 plus 4 gives the starting action, so a facing of 0 to 3 in column 3
                // yields one of actions 4 to 7.
                GameMain.hero.setAction(ConstantTables.stageTable[stage][3] + 4, false);
                helpStage = 0;
            }
        }
    }
    
   
    
    /**
     * Returns the first index where sceneIds holds the current scene and names holds an equal
     * string, or -1 when there is none. names must be at least as long as sceneIds, and name must
     * not be null because equals is called on it.
     */
    public static int indexOfLevelName(int sceneIds[], String name, String names[])
    {
        for(int j = 0; j < sceneIds.length; j++)
        {
            if(sceneIds[j] == GameMain.currentSceneId && name.equals(names[j]))
            {
                return j;
            }
        }
        return -1;
    }
    
    /**
     * Makes two passes over grid. The first counts cells equal to 8 so markerGrid can be sized
     * exactly. The second fills it with (row, col) pairs in row-major order. A grid with no 8
     * leaves markerGrid as an empty array, not null.
     */
    public static void collectMarkers(byte grid[][])
    {
        int count = 0;
        for(int row = 0; row < grid.length; row++)
        {
            for(int col = 0; col < grid[row].length; col++)
            {
                if(grid[row][col] == 8)
                {
                    count++;
                }
            }
        }
        if(markerGrid != null)
        {
        	markerGrid = null;
        }
        markerGrid = new int[count][2];

        count = 0;
        for(int row = 0; row < grid.length; row++)
        {
            for(int col = 0; col < grid[row].length; col++)
            {
                if(grid[row][col] == 8)
                {
                	markerGrid[count][0] = row;
                	markerGrid[count][1] = col;
                    count++;
                }
            }
        }
    }

    /**
     * Cumulative cost up to level: 10 for level 0 plus 24 times n squared for each n from 1 to
     * level. Example: level 2 gives 10 + 24 + 96 = 130. A negative level gives 0.
     */
    public static int totalCost(int level)
    {
        int total = 0;
        for(int n = 0; n <= level; n++)
        {
            if(n == 0)
            {
                total += 10;
            } else
            {
                total += n * n * 24;
            }
        }

        return total;
    }

    /**
     * Counts how many cumulative costs, from level 0 upward, fit within cost, stopping at 100.
     * Example: cost 130 passes n = 0, 1 and 2 (10, 34 and 130) and fails n = 3 (346), so it
     * returns 3. Any cost below 10 gives 0.
     */
    public static int levelForCost(int cost)
    {
        int level = 0;
        for(int n = 0; n < 100 && cost >= totalCost(n); n++)
        {
            level++;
        }
        return level;
    }

    /**
     * Per-frame step for the running action when its actionEffects column 3 is 0; drawSecondaryAction
     * handles column 3 equal to 1. It first draws effect icons of the matching column. Then, when
     * column 4 is 0, it holds the hero in action 24 plus facing and waits until frameTicks reaches
     * 3 before the slot's own work.
     */
    public static void drawPrimaryAction(Graphics g, Actor sprite, int slotIndex)
    {
    	drawEffectsOfType(g, 0);
        if(!skillRunning || ConstantTables.actionEffects[slotIndex][3] != 0)
        {
            return;
        }
        if(ConstantTables.actionEffects[slotIndex][4] == 0)
        {
        	// Example: a hero in action 5 is held in action 24 + 1 = 25.
        	GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            if(GameMain.hero.frameTicks < 3)
            {
                return;
            }
        }
        switch(slotIndex)
        {
        default:
            break;

       

        // Slot 0's sprite follows the hero at the actionEffects offset. On the hero's last animation
        // tick the slot completes: moveStep gains 2, hurtLength loses 8 and a camera shake
        // starts. updateEffects reverses the stat changes when the effect expires.
        case 0: // '\0'
            sprite.setPosition(GameMain.hero.posX + ConstantTables.actionEffects[slotIndex][0], GameMain.hero.posY + ConstantTables.actionEffects[slotIndex][1]);
            sprite.drawAt(g, Config.camX, Config.camY);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                sprite.setActionIfChanged(2);
                // Subtracting 24 returns the hero from 24 plus facing to its standing action with
                // the same facing.
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
                addEffect(activeEffects, sprite, slotIndex);
                moveStep += 2;
                hurtLength -= 8;
                Config.scrollDivisor = 6;
                Config.scrollMaxStep = 8;
                return;
            }
            break;

      

        // Slot 14 completes when its sprite's advance returns true. It flips the slot's actionEffects
        // column 3 to 1, so later frames are handled by drawSecondaryAction. It also zeroes every
        // cooldown except slot 16's and sets cooldownShift to -10 for the life of the effect.
        case 14: // '\016'
            sprite.setPosition(GameMain.hero.posX + ConstantTables.actionEffects[slotIndex][0], GameMain.hero.posY + ConstantTables.actionEffects[slotIndex][1]);
            sprite.drawAt(g, Config.camX, Config.camY);
            if(sprite.advance(false))
            {
                ConstantTables.actionEffects[slotIndex][3] = 1;
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
                // The effect entry carries no sprite; slot 14 entries are only ever drawn as
                // icons.
                addEffect(activeEffects, null, slotIndex);
                for(int i = 0; i < actionCooldowns.length; i++)
                {
                    if(i != 16)
                    {
                        actionCooldowns[i][0] = 0;
                    }
                }

                cooldownShift = -10;
            }
            break;
        }
    }
    
    /**
     * Counterpart of drawPrimaryAction for slots whose actionEffects column 3 is 1, with the same icon
     * drawing, column 4 hold and 3-tick wait. Most slots call Monster.attackAll on every frame of
     * the action. On the hero's last animation tick they clear skillRunning and return the hero
     * to a base action.
     */
    public static void drawSecondaryAction(Graphics g, Actor character, int slotIndex)
    {
        drawEffectsOfType(g, 1);
        if(!skillRunning || ConstantTables.actionEffects[slotIndex][3] != 1)
        {
            return;
        }
        if(ConstantTables.actionEffects[slotIndex][4] == 0)
        {
        	GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            if(GameMain.hero.frameTicks < 3)
            {
                return;
            }
        }
        switch(slotIndex)
        {
        default:
            break;

        case 1: // '\001'
            character.setPosition(GameMain.hero.posX + ConstantTables.actionEffects[slotIndex][0], GameMain.hero.posY + ConstantTables.actionEffects[slotIndex][1]);
            character.drawAt(g, Config.camX, Config.camY);
            if(character.advance(false))
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
                addEffect(activeEffects, character, slotIndex);
                // timerValue is 15 times the duration picked by actionCooldowns[3][3]. Example: a
                // value of 2 there gives 5 × 15 = 75.
                int durations[] = {
                    0, 3, 5, 7, 9, 11, 13, 15, 17, 19, 
                    21
                };
                timerActive = true;
                timerValue = durations[actionCooldowns[3][3]] * 15;
            }
            break;

        // Creates a fresh sprite with the same createSprite arguments that triggerAction uses,
        // queues it as the effect and sets yOffset to -3.
        case 2: // '\002'
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                Actor sprite = Draw.createSprite(GameMain.resourceBank, 30, 3, 0, 0, 0, true);
                sprite.setPosition(GameMain.hero.posX + ConstantTables.actionEffects[slotIndex][0], GameMain.hero.posY + ConstantTables.actionEffects[slotIndex][1]);
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
                addEffect(activeEffects, sprite, slotIndex);
                yOffset = -3;
            }
            break;

       

        // attackAll runs on every frame until the last tick, not once per action.
        case 3: // '\003'
        	Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
            }
            break;

      

        // Slot 4 starts in action 28 plus facing, so 28 is subtracted to get back to the base
        // action.
        case 4: // '\004'
            Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 28);
            }
            break;

          

        case 5: // '\005'
            Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
            }
            break;

        case 6: // '\006'
        	Monster.attackAll(GameMain.hero, slotIndex);
            System.out.println(GameMain.hero.frameTicks + " ****** " + GameMain.hero.totalDuration());
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
                
            }
            break;

           
        // On the last tick, every monster's hostile flag is set to false and calmActive is set.
        // calmActive stays set until updateEffects expires the slot 7 entry.
        case 7: // '\007'
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                for(int i = 0; i < Monster.monsters.size(); i++)
                {
                    Monster monster = (Monster)Monster.monsters.elementAt(i);
                    monster.hostile = false;
                }

                calmActive = true;
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
                addEffect(activeEffects, character, slotIndex);
            }
            break;

        case 8: // '\b'
           
            	Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
            }
            break;

        case 9: // '\t'
             
        	Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
                
            }
            break;

        // Slot 10 starts in the fixed action 32, so it ends in action 2 rather than by
        // subtraction.
        case 10: // '\n'
            Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(2);
               
            }
            break;

        // Slots 11 and 13 start in 20 plus facing, so they subtract 20.
        case 11: // '\013'
       
            Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 20);
                
            }
            break;

        case 12: // '\f'
        	Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
            }
            break;

       
        case 13: // '\r'
        	Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 20);
            }
            break;

        // Second phase of slot 14. When its sprite's advance returns true, the sprite is reset to
        // action 24 and column 3 goes back to 0, handing the slot to drawPrimaryAction again.
        // skillRunning stays set, so the action keeps running.
        case 14: // '\016'
            character.setPosition(GameMain.hero.posX + ConstantTables.actionEffects[slotIndex][0], GameMain.hero.posY + ConstantTables.actionEffects[slotIndex][1]);
            character.drawAt(g, Config.camX, Config.camY);
            if(character.advance(false))
            {
                character.setAction(24, false);
                ConstantTables.actionEffects[slotIndex][3] = 0;
            }
            break;

      

        case 15: // '\017'
            Monster.attackAll(GameMain.hero, slotIndex);
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
            }
            break;

   

        // Slot 16 only queues its sprite as an effect; drawEffectsOfType then draws and advances
        // that sprite on each frame.
        case 16: // '\020'
            if(GameMain.hero.frameTicks == GameMain.hero.totalDuration() - 1)
            {
                skillRunning = false;
                GameMain.hero.setActionIfChanged(GameMain.hero.actionId - 24);
                addEffect(activeEffects, character, slotIndex);
            }
            break;
        }
    }
    
    /**
     * Starts a special action from a button index. Cooldown and cost are read for slot slotIndex -
     * 1, while the case to run comes from actionMap[slotIndex]. Example: index 1 checks slot 0's
     * cooldown and runs case 3. Index 19, which maps to case 16, skips both the cooldown and cost
     * checks.
     */
    public static void triggerAction(int slotIndex)
    {
        int actionMap[] = {
            -1, 3, 6, 0, 1, 7, 4, 5, 8, -1, 
            -1, 2, 9, 10, 13, 11, 12, 14, 15, 16, 
            -1
        };
        int slot;
        // An index of 0 gives slot -1, which skips the cooldown test. Indexes that map to -1 skip
        // both tests and reach the default case below.
        if((slot = slotIndex - 1) >= 0 && slotIndex != 19 && actionMap[slotIndex] >= 0 && actionCooldowns[slot][0] > 0)
        {
            return;
        }
        // Cost per action slot and upgrade level
        short costs[][] = {
            {
                0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 
                100
            }, {
                0, 20, 25, 30, 35, 40
            }, {
                0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 
                50
            }, {
                0, 40, 40, 40, 50, 50, 50, 60, 60, 60, 
                70
            }, {
                0, 80, 75, 70, 65, 60, 55, 50, 45, 40, 
                35
            }, {
                0, 80, 120, 160, 200, 240, 280, 320, 360, 400, 
                440
            }, {
                0, 50, 70, 90, 110, 130, 150, 170, 190, 210, 
                230
            }, {
                0, 70, 100, 130, 160, 190, 220, 250, 280, 310, 
                340
            }, {
                0, 70, 100, 130, 160, 190, 220, 250, 280, 310, 
                340
            }, {
                0, 70, 100, 130, 160, 190, 220, 250, 280, 310, 
                340
            }, {
                0, 60, 80, 100, 120, 140, 160, 180, 200, 220, 
                240
            }, {
                0, 200, 190, 180, 170, 160, 150, 140, 130, 120, 
                110
            }, {
                0, 150, 200, 250, 300, 350
            }, {
                0, 300, 220, 140, 60, 20
            }, {
                0, 60, 90, 120, 150, 180
            }, {
                0, 100, 150, 200, 250, 300
            }, {
                0, 160, 200, 240, 280, 320
            }, {
                0, 300, 400, 500, 600, 700
            }
        };
        // The cost at the slot's current level must fit in currentMp. Example: slot 3 at
        // level 2 costs 40. Rows 1 and 12 to 17 have only six entries, so those slots' levels must
        // stay between 0 and 5.
        if(slotIndex != 19 && actionMap[slotIndex] >= 0 && currentMp < costs[slot][actionCooldowns[slot][3]])
        {
            return;
        }
        // skillRunning is set before the switch. The default case undoes it for the map's -1
        // entries, at indexes 0, 9, 10 and 20.
        skillRunning = true;
        currentActionIndex = actionMap[slotIndex];
        System.out.println("fsadfdsafdasfadsdfsadfasdafs" + currentActionIndex);
        switch(currentActionIndex)
        {
        default:
            skillRunning = false;
            currentActionIndex = 0;
            return;

        
        // Cases 0, 1, 14 and 15 also create currentSprite before the hero enters action 24 plus
        // facing.
        case 0: // '\0'
            currentSprite = Draw.createSprite(GameMain.resourceBank, 30, 3, 0, 0, 0, true);
            GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

        case 1: // '\001'
            currentSprite = Draw.createSprite(GameMain.resourceBank, 30, 3, 0, 0, 0, true);
            GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

        case 14: // '\016'
            currentSprite = Draw.createSprite(GameMain.resourceBank, 30, 3, 0, 0, 0, true);
            GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

        
        case 15: // '\017'
            currentSprite = Draw.createSprite(GameMain.resourceBank, 30, 3, 0, 0, 0, true);
            GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

     

        case 2: // '\002'
            GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

     

        case 3: // '\003'
            GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

      

        case 4: // '\004'
        	GameMain.hero.setActionIfChanged(28 + GameMain.hero.actionId % 4);
            break;

        case 5: // '\005'
            GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

      

        case 6: // '\006'
        	GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

      

        case 7: // '\007'
        	GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

        case 8: // '\b'
        	GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

      

        case 9: // '\t'
        	GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

      

        case 10: // '\n'
        	GameMain.hero.setActionIfChanged(32);
            break;

         

        case 11: // '\013'
        	GameMain.hero.setActionIfChanged(20 + GameMain.hero.actionId % 4);
            break;

      

        case 12: // '\f'
        	GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
            break;

     

        case 13: // '\r'
        	GameMain.hero.setActionIfChanged(20 + GameMain.hero.actionId % 4);
            break;

     

        // Case 16 returns before the bookkeeping below, so it is never charged and gets no
        // cooldown.
        case 16: // '\020'
        	GameMain.hero.setActionIfChanged(24 + GameMain.hero.actionId % 4);
                currentSprite = Draw.createSprite(GameMain.resourceBank, 30, 7, 0, 0, 0, true);
            return;
        }
        if(currentActionIndex != 16)
        {
            // The cooldown is cooldownTable[slot][level] × 10 + cooldownShift - speedGain, and column 0
            // then counts it down through tickCooldowns. Example: rate 3, cooldownShift -10 and
            // speedGain 0 give 20.
            actionCooldowns[slot][1] = ConstantTables.cooldownTable[slot][actionCooldowns[slot][3]] * 10 + cooldownShift - speedGain;
            actionCooldowns[slot][0] = actionCooldowns[slot][1];
            currentMp -= costs[slot][actionCooldowns[slot][3]];
        }
    }
    
    /**
     * Decrements each entry's ticks. An entry already at 0 is removed, and its side effect is
     * undone: type 1 stops the timer, 7 clears calmActive, 14 zeroes cooldownShift, 0 restores
     * moveStep and hurtLength with a short camera shake, and 2 resets yOffset. Types other than
     * 0, 1, 2, 7, 14 and 16 are never counted down or removed. It first sets level from the
     * experience in heroExp.
     */
    public static void updateEffects()
    {
        level = levelForCost(heroExp);
        if(!activeEffects.isEmpty())
        {
            // The three removals shift the next entry into position i, and i still advances by 3.
            // The shifted entry is therefore next visited on the following call.
            for(int i = 0; i < activeEffects.size(); i += 3)
            {
                int type = ((Integer)activeEffects.elementAt(i + 2)).intValue();
                int ticks = ((Integer)activeEffects.elementAt(i + 1)).intValue();
                if(type != 0 && type != 2)
                {
                    if(type == 1)
                    {
                        // An entry is removed one call after its ticks reach 0. Example: ticks 2
                        // become 1, then 0, and the entry is removed on the third call.
                        if(ticks != 0)
                        {
                            ticks--;
                            activeEffects.setElementAt(new Integer(ticks), i + 1);
                            continue;
                        }
                        activeEffects.removeElementAt(i);
                        activeEffects.removeElementAt(i);
                        activeEffects.removeElementAt(i);
                        timerActive = false;
                        timerValue = 0;
                        continue;
                    }
                    if(type == 7)
                    {
                        // Type 7 also ends early as soon as the hero's action leaves 0 to 7.
                        if(ticks != 0 && GameMain.hero.actionId >= 0 && GameMain.hero.actionId <= 7)
                        {
                            ticks--;
                            activeEffects.setElementAt(new Integer(ticks), i + 1);     
                        } else
                        {
                            calmActive = false;
                            activeEffects.removeElementAt(i);
                            activeEffects.removeElementAt(i);
                            activeEffects.removeElementAt(i);
                        }
                        continue;
                    }
                    if(type == 14)
                    {
                        if(ticks != 0)
                        {
                            ticks--;
                            activeEffects.setElementAt(new Integer(ticks), i + 1);
                            continue;
                        }
                        activeEffects.removeElementAt(i);
                        activeEffects.removeElementAt(i);
                        activeEffects.removeElementAt(i);
                        cooldownShift = 0;
                        
                        continue;
                    }
                    if(type != 16)
                    {
                        continue;
                    }
                    if(ticks != 0)
                    {
                        ticks--;
                        activeEffects.setElementAt(new Integer(ticks), i + 1);
                    } else
                    {
                        activeEffects.removeElementAt(i);
                        activeEffects.removeElementAt(i);
                        activeEffects.removeElementAt(i);
                    }
                    continue;
                }
                // Types 0 and 2 share this countdown and differ only in what expiry restores.
                if(ticks != 0)
                {
                    ticks--;
                    activeEffects.setElementAt(new Integer(ticks), i + 1);
                    continue;
                }
                activeEffects.removeElementAt(i);
                activeEffects.removeElementAt(i);
                activeEffects.removeElementAt(i);
                if(type == 0)
                {
                    moveStep -= 2;
                    hurtLength += 8;
                    Config.scrollDivisor = 4;
                    Config.scrollMaxStep = 6;
                } else
                if(type == 2)
                {
                    yOffset = 0;
                }
            }

        }
    }
    
    /**
     * Draws a 20-by-20 icon for each live entry. The icon is steady while ticks are above 20, then
     * shown for 3 of every 6 ticks. Icons are laid out three per row from (12, 45 + topMargin) on
     * a 20-pixel pitch, by entry number i / 3. Example: the fifth entry (i = 12) goes to (32, 65 +
     * topMargin).
     */
    public static void drawEffects(Graphics g)
    {
        if(!activeEffects.isEmpty())
        {
            for(int i = 0; i < activeEffects.size(); i += 3)
            {
                int type = ((Integer)activeEffects.elementAt(i + 2)).intValue();
                int ticks = ((Integer)activeEffects.elementAt(i + 1)).intValue();
                if(ticks == 0)
                {
                    continue;
                }
                if(type == 1)
                {
                    if(ticks != 0 && (ticks > 20 || ticks % 6 < 3))
                    {
                        Dialog.drawIcon(g, 3, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                    }
                    continue;
                }
                if(type == 7)
                {
                    // Type 7 also draws its icon above the hero, 3 pixels left of and 54 above its
                    // screen position.
                    if(ticks != 0 && GameMain.hero.actionId >= 0 && GameMain.hero.actionId <= 7)
                    {
                        if(ticks > 20 || ticks % 6 < 3)
                        {
                            Dialog.drawIcon(g, 4, GameMain.hero.posX - Config.camX - 3, (GameMain.hero.posY - Config.camY) - 54, 20, 20, false);
                        }
                        if(ticks > 20 || ticks % 6 < 3)
                        {
                            Dialog.drawIcon(g, 4, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                        }
                    }
                    continue;
                }
                if(type == 14)
                {
                    if(ticks != 0 && (ticks > 20 || ticks % 6 < 3))
                    {
                        Dialog.drawIcon(g, 16, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                    }
                    continue;
                }
                if(type == 0)
                {
                    if(ticks > 20 || ticks % 6 < 3)
                    {
                        Dialog.drawIcon(g, 2, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                    }
                    continue;
                }
                if(type == 2 && (ticks > 20 || ticks % 6 < 3))
                {
                    Dialog.drawIcon(g, 10, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                }
            }

        }
    }
    
    /**
     * Same blinking icon layout as drawEffects, restricted to entries whose slot's actionEffects
     * column 3 equals type. It also draws and advances the sprites of slots 0, 2 and 16 at the
     * hero's actionEffects offset. Because slot 14 flips column 3, its icon appears only during the
     * matching phase.
     */
    private static void drawEffectsOfType(Graphics g, int type)
    {
        if(!activeEffects.isEmpty())
        {
            for(int i = 0; i < activeEffects.size(); i += 3)
            {
                int slotIndex = ((Integer)activeEffects.elementAt(i + 2)).intValue();
                int ticks = ((Integer)activeEffects.elementAt(i + 1)).intValue();
                // The third element of each entry is a slot number here, so it must be a valid
                // actionEffects row.
                if (ConstantTables.actionEffects[slotIndex][3] != type){continue;}
                if(ticks == 0)
                {
                    continue;
                }
                
                if(slotIndex == 1)
                {
                    if(ticks != 0 && (ticks > 20 || ticks % 6 < 3))
                    {
                        Dialog.drawIcon(g, 3, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                    }
                    continue;
                }
                if(slotIndex == 7)
                {
                    if(ticks != 0 && GameMain.hero.actionId >= 0 && GameMain.hero.actionId <= 7)
                    {
                        if(ticks > 20 || ticks % 6 < 3)
                        {
                            Dialog.drawIcon(g, 4, GameMain.hero.posX - Config.camX - 3, (GameMain.hero.posY - Config.camY) - 54, 20, 20, false);
                        }
                        if(ticks > 20 || ticks % 6 < 3)
                        {
                            Dialog.drawIcon(g, 4, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                        }
                    }
                    continue;
                }
                if(slotIndex == 14)
                {
                    if(ticks != 0 && (ticks > 20 || ticks % 6 < 3))
                    {
                        Dialog.drawIcon(g, 16, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                    }
                    continue;
                }
                if(slotIndex == 16)
                {
                    if(ticks != 0)
                    {
                        Actor sprite = (Actor)activeEffects.elementAt(i);
                        sprite.setPosition(GameMain.hero.posX + ConstantTables.actionEffects[slotIndex][0], GameMain.hero.posY + ConstantTables.actionEffects[slotIndex][1]);
                        sprite.drawAt(g, Config.camX, Config.camY);
                        sprite.advance(false);
                                               
                        Draw.drawSprite(g, sprite, GameMain.hero.posX + ConstantTables.actionEffects[slotIndex][0], (GameMain.hero.posY + ConstantTables.actionEffects[slotIndex][1]), Config.camX, Config.camY, false);
                    }
                    continue;
                }
                // Slots 0 and 2 keep their sprite on screen for the whole effect, drawn at the
                // hero's offset each frame, and blink their icon on top.
                if(slotIndex == 0 || slotIndex == 2)
                {
                	 Actor sprite = (Actor)activeEffects.elementAt(i);
                	 sprite.setPosition(GameMain.hero.posX + ConstantTables.actionEffects[slotIndex][0], GameMain.hero.posY + ConstantTables.actionEffects[slotIndex][1]);
                    sprite.drawAt(g, Config.camX, Config.camY);
                    sprite.advance(true);
                    Draw.drawSprite(g, sprite, GameMain.hero.posX + ConstantTables.actionEffects[slotIndex][0], GameMain.hero.posY + ConstantTables.actionEffects[slotIndex][1], Config.camX, Config.camY, true);
                    if(ticks > 20 || ticks % 6 < 3)
                    {
                        if(slotIndex == 0)
                        {
                            Dialog.drawIcon(g, 2, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                         } else
                        
                        if(slotIndex == 2)
                        {
                            Dialog.drawIcon(g, 10, 12 + i / 3 % 3 * 20, 45 + Camera.fontHeight + (i / 3 / 3) * 20, 20, 20, false);
                        }
                    }
                    continue;
                }
            }

            
        }
        
    }

    /**
     * Appends a (sprite, ticks, slot) triple only when the slot's actionEffects column 2 is non-zero.
     * For most slots that column is also the duration. Slots 0, 7 and 2 instead use 10 times a
     * duration indexed by a level from actionCooldowns. A level of 0 gives 0 ticks, so the entry
     * is never drawn and is removed by the next updateEffects.
     */
    private static void addEffect(Vector vector, Actor sprite, int slotIndex)
    {
        if(ConstantTables.actionEffects[slotIndex][2] != 0)
        {
            vector.addElement(sprite);
            if(slotIndex == 0)
            {
                int durations[] = {
                    0, 5, 7, 9, 11, 13, 15, 17, 19, 21, 
                    23
                };
                // Example: actionCooldowns[2][3] = 3 gives 10 × 9 = 90 ticks.
                vector.addElement(new Integer(10 * durations[actionCooldowns[2][3]]));
            } else
            if(slotIndex == 7)
            {
                int durations[] = {
                    0, 5, 7, 9, 11, 13, 15, 17, 19, 21, 
                    23
                };
                vector.addElement(new Integer(10 * durations[actionCooldowns[4][3]]));
            } else
            if(slotIndex == 2)
            {
                int durations[] = {
                    0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 
                    11
                };
                // Example: actionCooldowns[10][3] = 1 gives 10 × 2 = 20 ticks.
                vector.addElement(new Integer(10 * durations[actionCooldowns[10][3]]));
            } else
            {
                vector.addElement(new Integer(ConstantTables.actionEffects[slotIndex][2]));
            }
            vector.addElement(new Integer(slotIndex));
        }
    }
    
    /**
     * Moves the hero one moveStep toward tile (tileX, tileY), finishing the horizontal axis before
     * the vertical one. Once both axes are within half a tile, it clears scriptedWalk, asks for a redraw
     * and sets action. The hero therefore stops within half a tile of the target, not exactly on
     * it.
     */
    public static void moveTowardTarget(int tileX, int tileY, int action)
    {
        if(Math.abs(tileX * Config.tileWidth - GameMain.hero.posX) > Config.tileWidth / 2)
        {
            // Example: unitSize 16, target x 160 and posX 140 give a gap of 20, which is above 8,
            // so posX becomes 146 with a moveStep of 6.
            GameMain.hero.posX += (tileX * Config.tileWidth - GameMain.hero.posX <= 0 ? -1 : 1) * moveStep;
            return;
        }
        if(Math.abs(tileY * Config.tileWidth - GameMain.hero.posY) > Config.tileWidth / 2)
        {
            GameMain.hero.posY += (tileY * Config.tileWidth - GameMain.hero.posY <= 0 ? -1 : 1) * moveStep;
            return;
        } else
        {
        	scriptedWalk = false;
            GameMain.actionDone = true;
            GameMain.hero.setActionIfChanged(action);
            return;
        }
    }

}
