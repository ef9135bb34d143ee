/*
 * Runs the whole game on one canvas. run() loads shared resources, opens the title menu (state 3)
 * and then loops: update() for logic, then repaint() and serviceRepaints() for drawing, then a 20
 * ms sleep. The key and pointer callbacks only turn input into the static action code. update()
 * reads that code for the current state and in most states clears it, and paint() draws the screen
 * for the same state value. setState() switches screens and runs onStateChange() for the old
 * state's exit, then the new state's enter, which reset menuCursor and prepare data. hideNotify()
 * forces pause state 12 and stores the previous state, which cancel in update() restores.
 */
package unnamed;

import com.MainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps its screen state in static fields shared with Draw, GameMain, ActorStats and the other
 * game classes, so this one instance is both the system canvas and the Runnable for the game
 * thread.
 */
public final class GameCanvas extends Canvas implements EventCondition, Runnable,
        GridSource {
    static boolean firstRun = true;
    static boolean paused = false;
    private static boolean hidden = false;
    /**
     * Set by callers after setState(3) when a new game or a loaded save should begin, because
     * setState() itself clears it. While it is true, state 3 draws the loading view instead of the
     * menu.
     */
    public static boolean stateChanged = false;
    /**
     * One cursor shared by all menu screens. Its range depends on the state: 0..6 on the title
     * menu, 0..1 on the state 1 and state 10 pages, and 0..12 as a column during letter entry.
     * Each screen's exit hook sets it to the title entry that opened that screen, so returning to
     * state 3 lands on that entry again.
     */
    private static byte menuCursor = 0;
    /**
     * Private and only ever set to false, so the press-any-key picture shows once per run, until
     * the first action on the title screen.
     */
    private static boolean showingIntro = true;
    /**
     * Title-screen actor, created once by state 3's enter hook from resource bank entry 172.
     * States 6, 8 and 11 read it without a null check, which depends on state 3 having been
     * entered first, as run() does.
     */
    public static Actor sprite = null;
    public static byte letterRow = 0;
    private static long startTime = 0L;
    /**
     * Four rows of 13 consecutive letter ids, 0..51. In letter entry, fire writes the id at
     * [letterRow][menuCursor], and paint() draws the current row whole with Draw.drawLetters.
     */
    private static int[][] letterGrid = {
        new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 },
        new int[] { 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 },
        new int[] { 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38 },
        new int[] { 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 }
    };
    /**
     * Which story text state 13 shows: 0 is the first text, 1 the second. Leaving page 1 returns
     * to the title menu.
     */
    private static int subState = 0;
    /**
     * Pixel offset added to all drawing in paint(), which steps it toward 0 after every frame.
     */
    public static int shakeX = 0;
    public static int shakeY = 0;
    /**
     * Current screen id. It is -1 until run() calls setState(3), and onStateChange ignores that
     * value.
     */
    public static int state = -1;
    /**
     * State to return to when cancel leaves pause state 12. Only hideNotify() writes it.
     */
    public static int previousState = 0;
    private static int frameCount = 0;
    /**
     * Frames since the last state change, zeroed by setState().
     */
    private static int stateFrames = 0;
    /**
     * Lines drawn centred, one per row, on the state 16 page.
     */
    private static String[] promoItems = { "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.gamechannel.example" };
    /**
     * Lines drawn centred, one per row, on the state 14 page.
     */
    private static String[] exitPrompt = { "\u60a8\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053", "\u5e76\u9000\u51fa\u6e38\u620f\u5417?" };
    public static int prevAction = -1;
    /**
     * Current input code, -1 when there is none. Codes 0..4 come from the Canvas game actions, 5
     * and 6 from key codes 6, 21, 7, 22 and 11 (either sign), and 7..18 from star, pound and
     * number keys or touch areas.
     */
    public static int action = -1;
    /**
     * lastFrameTime and frameEndTime mark the start and end of a loop pass. run() uses them for a
     * once-a-second pass count.
     */
    private static long lastFrameTime;
    private static long frameEndTime = 0L;
    private static long fpsBudget = 1000L;
    private static long frameDelta;
    private static int fpsCounter = 0;
    /**
     * Increases by one per loop pass. paint() uses tick % 3 to wobble the menu arrows and tick % 6
     * to blink text.
     */
    public static long tick = 0L;
    /**
     * The Graphics of the paint() call in progress, set back to null when it returns.
     */
    private static Graphics graphics = null;
    /**
     * Gets a timestamped line on every hideNotify and showNotify.
     */
    public static Vector debugLog = new Vector();

    /**
     * Runs once per frame from run(). It reads the action left by the key and pointer handlers,
     * and most branches clear it with clearActions() so one press acts only once.
     */
    private static void update() {
        stateFrames++;
        frameCount++;
        prevAction = action;
        // During a screen transition, or while a scene is loading (loadPhase not 0), input is
        // dropped in every state except pause. When loading reports 100 or more, the phase goes
        // back to 0 here, but this frame's action has already been cleared.
        if ((Draw.inTransition || GameMain.loadPhase != 0) && state != 12) {
            clearActions();
            if (GameMain.loadPhase >= 100) {
                GameMain.loadPhase = 0;
            }
        }
        // One case per screen. Each reads action, may call setState, and clears the action. State
        // 5 does not clear it: the action lives on until keyReleased or GameMain clears it.
        switch (state) {
        case 0:
            if (sprite != null) {
            }
            break;
        case 1:
            // Up or down toggles the setting under the cursor: row 0 is Draw.musicOn, and turning
            // it off also calls stopMusic(); row 1 is Draw.sfxOn. Left and right each just flip
            // the cursor between the two rows.
            if (Draw.isUp(action) || Draw.isDown(action)) {
                if (menuCursor == 0) {
                    Draw.musicOn = !Draw.musicOn;
                    if (!Draw.musicOn) {
                        Draw.stopMusic();
                    }
                } else {
                    Draw.sfxOn = !Draw.sfxOn;
                }
            } else if (Draw.isLeft(action)) {
                menuCursor = (byte)(menuCursor == 0 ? 1 : 0);
            } else if (Draw.isRight(action)) {
                menuCursor = (byte)(menuCursor == 0 ? 1 : 0);
            } else if (Draw.isConfirm(action) || Draw.isCancel(action) || Draw.isFire(action)) {
                // The exit hook for state 1 puts the title cursor back on entry 4, the entry that
                // opens this screen.
                setState(3);
            }
            clearActions();
            break;
        case 3:
            if (showingIntro) {
                // The first action after start only dismisses the intro picture and moves nothing.
                if (action != -1) {
                    showingIntro = false;
                }
            } else if (Draw.isUp(action)) {
                // The seven entries 0..6 wrap both ways: up from 0 gives 6, and down from 6 gives
                // 0.
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 6;
                }
            } else if (Draw.isDown(action)) {
                menuCursor++;
                if (menuCursor > 6) {
                    menuCursor = 0;
                }
            } else if (Draw.isFire(action) || Draw.isConfirm(action)) {
                // Each entry opens its screen through setState, so the new screen's enter hook
                // runs and its exit hook later restores this cursor value.
                switch (menuCursor) {
                case 0:
                    setState(11);
                    break;
                case 1:
                    setState(10);
                    break;
                case 2:
                    setState(6);
                    break;
                case 3:
                    setState(14);
                    break;
                case 4:
                    setState(1);
                    break;
                case 5:
                    setState(8);
                    break;
                case 6:
                    setState(15);
                    break;
                }
            }
            clearActions();
            break;
        case 5:
            // Play state: game logic and its input handling are in GameMain.updateGame(). The
            // action is not cleared here, so a direction stays set from press until keyReleased.
            GameMain.updateGame();
            break;
        case 6:
            // Input counts only while the title actor's actionId is 2. Any other value drops the
            // action without effect.
            if (sprite.actionId == 2) {
                if (Draw.isLeft(action)) {
                    // Each page is 11 lines tall. pageScroll is 0 or negative, and the left limit is
                    // 0.
                    if (Draw.pageScroll < 0) {
                        Draw.pageScroll += 11 * Draw.unit;
                    }
                } else if (Draw.isRight(action)) {
                    // Right limit is -(scrollSteps - 11) * unit. For example, with unit 16 and
                    // scrollSteps 22 the limit is -176, so pageScroll can take the values 0 and -176.
                    if (Draw.pageScroll > -1 * (Draw.scrollSteps - 11) * Draw.unit) {
                        Draw.pageScroll -= 11 * Draw.unit;
                    }
                } else if (Draw.isConfirm(action) || Draw.isCancel(action) || Draw.isFire(action)) {
                    setState(3);
                }
            }
            clearActions();
            break;
        case 8:
            // Same paging over Draw.pageScroll and Draw.scrollSteps as state 6.
            if (sprite.actionId == 2) {
                if (Draw.isLeft(action)) {
                    if (Draw.pageScroll < 0) {
                        Draw.pageScroll += 11 * Draw.unit;
                    }
                } else if (Draw.isRight(action)) {
                    if (Draw.pageScroll > -1 * (Draw.scrollSteps - 11) * Draw.unit) {
                        Draw.pageScroll -= 11 * Draw.unit;
                    }
                } else if (Draw.isConfirm(action) || Draw.isCancel(action) || Draw.isFire(action)) {
                    setState(3);
                }
            }
            clearActions();
            break;
        case 10:
            // The cursor chooses save slot 0 or 1. Left and right each flip it.
            if (Draw.isLeft(action)) {
                menuCursor = (byte)(menuCursor == 0 ? 1 : 0);
            } else if (Draw.isRight(action)) {
                menuCursor = (byte)(menuCursor == 0 ? 1 : 0);
            } else if (Draw.isCancel(action)) {
                setState(3);
            } else if (Draw.isConfirm(action) || Draw.isFire(action)) {
                // loadSave is called again with the same cursor after setState(3). The enter
                // hook of state 3 runs in between, so this order matters.
                byte savedCursor = menuCursor;
                // If loadSave reports false for the slot, nothing changes and the action is still
                // cleared.
                if (Draw.loadSave(menuCursor, false)) {
                    setState(3);
                    Draw.loadSave(savedCursor, false);
                    // Set after setState(3), which clears it, so that state 3 draws the
                    // scene-loading path next frame.
                    stateChanged = true;
                    GameMain.loadPhase = 0;
                    GameMain.showPlayer = true;
                }
            }
            clearActions();
            break;
        case 11:
            if (Draw.isUp(action)) {
                // The cursor covers the 13 columns of letterGrid (0..12). Stepping past either end
                // wraps it and moves to the previous or next of the 4 letter rows, also wrapping.
                // For example, up from cursor 0 in row 0 gives cursor 12 in row 3, which
                // is id 51.
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 12;
                    letterRow--;
                    if (letterRow < 0) {
                        letterRow = 3;
                    }
                }
                clearActions();
            } else if (Draw.isDown(action)) {
                menuCursor++;
                if (menuCursor > 12) {
                    menuCursor = 0;
                    letterRow++;
                    if (letterRow > 3) {
                        letterRow = 0;
                    }
                }
                clearActions();
            } else if (Draw.isCancel(action)) {
                setState(3);
                clearActions();
            } else if (!Draw.isFire(action)) {
                if (Draw.isConfirm(action)) {
                    // The chosen slots are copied to heroName before entering state 13. State
                    // 3's enter hook clears enteredName to -1 later.
                    for (int i = 0; i < ActorStats.enteredName.length; i++) {
                        ActorStats.heroName[i] = ActorStats.enteredName[i];
                    }
                    setState(13);
                    subState = 0;
                    // animTimer is the scroll value paint() passes to Draw.drawTextBox. It starts
                    // at 6 units; with unit 16 that is 96.
                    ActorStats.animTimer = 6 * Draw.unit;
                    stateChanged = true;
                    GameMain.loadPhase = 0;
                    clearActions();
                }
            } else {
                // Fills the first slot still at -1. When no slot is -1, further fire presses
                // change nothing.
                for (int i = 0; i < ActorStats.enteredName.length; i++) {
                    if (ActorStats.enteredName[i] == -1) {
                        ActorStats.enteredName[i] = letterGrid[letterRow][menuCursor];
                        break;
                    }
                }
                clearActions();
            }
            break;
        case 12:
            if (Draw.isCancel(action)) {
                // Assigns state directly instead of calling setState, so no exit or enter hook
                // runs and the paused screen carries on as it was.
                state = previousState;
            }
            clearActions();
            break;
        case 13:
            // Auto-scroll runs only when the text has more lines than textMax. textLines comes
            // from paint(). animTimer drops by one per frame until it is below minus textLines
            // units; with unit 16 and 12 lines it goes from 96 to -193, 289 frames. Then page 0
            // moves to page 1 and starts at 96 again, and page 1 returns to the title with
            // stateChanged set, so the scene load begins.
            if (ActorStats.textLines > ActorStats.textMax) {
                ActorStats.animTimer--;
                if (ActorStats.animTimer < -ActorStats.textLines * Draw.unit) {
                    if (subState == 0) {
                        subState = 1;
                        ActorStats.animTimer = 6 * Draw.unit;
                    } else {
                        setState(3);
                        stateChanged = true;
                        GameMain.loadPhase = 0;
                    }
                }
            }
            // Cancel skips ahead in the same two steps: first to page 1, then to the title with
            // loading started.
            if (Draw.isCancel(action)) {
                if (subState == 0) {
                    subState = 1;
                    ActorStats.animTimer = 6 * Draw.unit;
                } else {
                    setState(3);
                    stateChanged = true;
                    GameMain.loadPhase = 0;
                }
            }
            clearActions();
            break;
        case 14:
            // Confirm asks the platform to open the web page and then quits. If either call
            // throws, the exception is printed and this screen stays.
            if (Draw.isConfirm(action)) {
                try {
                    MainMidlet.instance.platformRequest("http://wap.gamechannel.example/?from=game");
                    MainMidlet.quit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (Draw.isCancel(action)) {
                setState(3);
            }
            clearActions();
            break;
        case 15:
            if (Draw.isConfirm(action)) {
                // Confirm here moves to page 16 instead of quitting directly.
                setState(16);
            } else if (Draw.isCancel(action)) {
                // Cancel here resumes the game only when Dialog.exitFromMenu is set. In that case it
                // steps the system page back to its page list and opens in-game menu page 6.
                if (Dialog.exitFromMenu) {
                    Dialog.exitFromMenu = false;
                    ActorStats.systemState--;
                    ActorStats.menuIndex = 6;
                    setState(5);
                } else {
                    setState(3);
                }
            }
            clearActions();
            break;
        case 16:
            // Confirm opens the web page and quits. Cancel quits without opening it.
            if (Draw.isConfirm(action)) {
                try {
                    MainMidlet.instance.platformRequest("http://wap.gamechannel.example/?from=game");
                    MainMidlet.quit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (Draw.isCancel(action)) {
                MainMidlet.quit();
            }
            clearActions();
            break;
        }
        // Picks the music track from the pending scene id. Any id not listed gets track 1.
        if (state == 5) {
            if (GameMain.pendingSceneId == 48) {
                Draw.playMusic(4);
            } else if (GameMain.pendingSceneId == 35) {
                Draw.playMusic(6);
            } else if (GameMain.pendingSceneId == 0) {
                Draw.playMusic(5);
            } else if (GameMain.pendingSceneId == 40 || GameMain.pendingSceneId == 46 || GameMain.pendingSceneId == 43) {
                Draw.playMusic(3);
            } else if (GameMain.pendingSceneId == 36 || GameMain.pendingSceneId == 37 || GameMain.pendingSceneId == 38
                    || GameMain.pendingSceneId == 39 || GameMain.pendingSceneId == 41 || GameMain.pendingSceneId == 42
                    || GameMain.pendingSceneId == 44 || GameMain.pendingSceneId == 45 || GameMain.pendingSceneId == 47) {
                Draw.playMusic(2);
            } else {
                Draw.playMusic(1);
            }
        } else if (!Dialog.exitFromMenu) {
            Draw.playMusic(0);
        }
    }

    /**
     * Does nothing when newState equals the current state. Otherwise it runs the old state's exit
     * hook before the new state's enter hook, while state still holds the old value, then stores
     * the new state and clears stateChanged.
     */
    public static void setState(int newState) {
        if (newState != state) {
            stateFrames = 0;
            onStateChange(state, false);
            onStateChange(newState, true);
            state = newState;
            stateChanged = false;
        }
    }

    /**
     * val is true when entering sid and false when leaving it. Negative ids, such as the starting
     * -1, return at once, and states without a case need no setup.
     */
    private static void onStateChange(int sid, boolean val) {
        if (sid < 0) {
            return;
        }
        switch (sid) {
        case 1:
            if (val) {
                menuCursor = 0;
            } else {
                menuCursor = 4;
            }
            break;
        case 3:
            if (val) {
                // Entering the title menu resets game data and creates the title actor and the
                // ActorStats.cursorSprite on first use. It also zeroes the paging values and sets
                // every enteredName slot to -1, so a later name entry starts empty.
                Draw.resetForNewGame();
                if (sprite == null) {
                    sprite = Draw.createSprite(GameMain.resourceBank, 172, 7, 0, 0, 0, true);
                }
                sprite.setAction(7, false);
                if (ActorStats.cursorSprite == null) {
                    ActorStats.cursorSprite = Draw.createSprite(GameMain.resourceBank, 181, 0, 0, 0, 0, true);
                }
                Draw.pageScroll = 0;
                Draw.scrollSteps = 0;
                for (int i = 0; i < ActorStats.enteredName.length; i++) {
                    ActorStats.enteredName[i] = -1;
                }
            }
            break;
        case 6:
            if (val) {
                menuCursor = 0;
            } else {
                menuCursor = 2;
            }
            break;
        case 8:
            if (val) {
                menuCursor = 0;
            } else {
                menuCursor = 5;
            }
            break;
        case 10:
            if (val) {
                menuCursor = 0;
                // Entering the load page reads both save slots, 0 and 1, with the second argument
                // true, before a slot is chosen.
                Draw.loadSave(0, true);
                Draw.loadSave(1, true);
            } else {
                menuCursor = 1;
            }
            break;
        case 11:
            if (val) {
                menuCursor = 0;
                // Letter selection always restarts at row 0, column 0.
                letterRow = 0;
            } else {
                menuCursor = 0;
            }
            break;
        }
    }

    /**
     * Each press replaces the previous action. Three mappings are tried in order, and the first
     * one to set action wins. During a transition presses are dropped in every state except pause.
     */
    public final void keyPressed(int keyCode) {
        clearActions();
        if (Draw.inTransition && state != 12) {
            return;
        }
        switch (keyCode) {
        // Fixed codes from the standard Canvas key constants: 42 star, 35 pound, 48..57 the digits
        // 0..9.
        case 42:
            action = 8;
            break;
        case 35:
            action = 7;
            break;
        case 48:
            action = 9;
            break;
        case 49:
            action = 10;
            // Keys 1, 3, 7 and 9 also step CollisionGrid.tallyA or tallyB up or down and print
            // both values.
            CollisionGrid.tallyA++;
            System.out.println(CollisionGrid.tallyA + " " + CollisionGrid.tallyB + " " + 0 + " " + 0);
            break;
        case 51:
            action = 12;
            CollisionGrid.tallyB++;
            System.out.println(CollisionGrid.tallyA + " " + CollisionGrid.tallyB + " " + 0 + " " + 0);
            break;
        case 55:
            action = 16;
            CollisionGrid.tallyA--;
            System.out.println(CollisionGrid.tallyA + " " + CollisionGrid.tallyB + " " + 0 + " " + 0);
            break;
        case 57:
            action = 18;
            CollisionGrid.tallyB--;
            System.out.println(CollisionGrid.tallyA + " " + CollisionGrid.tallyB + " " + 0 + " " + 0);
            break;
        }
        if (action == -1) {
            // Math.abs makes both signs of these key codes map alike: -6 and 6 both give action 5.
            if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21) {
                action = 5;
            } else if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22 || Math.abs(keyCode) == 11) {
                action = 6;
            }
        }
        // getGameAction is computed for every key, but its result is used only when the steps
        // above left action at -1. For example, DOWN gives 2 and FIRE gives 4.
        int gameAction = getGameAction(keyCode);
        if (action == -1) {
            switch (gameAction) {
            case 6:
                action = 2;
                break;
            case 8:
                action = 4;
                break;
            case 1:
                action = 0;
                break;
            case 5:
                action = 3;
                break;
            case 2:
                action = 1;
                break;
            }
        }
        prevAction = action;
    }

    /**
     * Release clears the action only in play state 5 when no in-game menu is open (menuIndex -1).
     * Everywhere else, update() consumes the action itself.
     */
    public final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // During letter entry every release clears the action, so one press acts at most until its
        // key comes up.
        if (11 == state) {
            clearActions();
        }
        // In play with no in-game menu open, releasing a direction key, fire, or a key with code
        // 6, 21, 7 or 22 clears the action. Actions from star, pound, number keys and key code 11
        // are not cleared here.
        if (5 == state && ActorStats.menuIndex == -1) {
            if (action != -1) {
                if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21) {
                    action = -1;
                    prevAction = -1;
                } else if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22) {
                    action = -1;
                    prevAction = -1;
                }
            }
            switch (gameAction) {
            case 8:
                action = -1;
                prevAction = -1;
                break;
            case 6:
                action = -1;
                prevAction = -1;
                break;
            case 1:
                action = -1;
                prevAction = -1;
                break;
            case 5:
                action = -1;
                prevAction = -1;
                break;
            case 2:
                action = -1;
                prevAction = -1;
                break;
            }
        }
    }

    /**
     * Inclusive on all four edges: the point (36, 286) lies inside the rectangle 0, 254, 36, 286.
     */
    private static boolean inRect(int px, int py, int left, int top, int right, int bottom) {
        return px >= left && px <= right && py >= top && py <= bottom;
    }

    /**
     * Turns touches into the same action codes as keys, using fixed rectangles; the first match
     * wins. In play, nine areas map to 5, 6 and the number-key actions. Elsewhere only
     * (0,280)-(40,320) and (200,280)-(240,320) act, as 5 and 6. A touch outside every area leaves
     * action unchanged.
     */
    public final void pointerPressed(int px, int py) {
        if (state == 5) {
            if (inRect(px, py, 0, 254, 36, 286)) {
                action = 5;
            } else if (inRect(px, py, 166, 241, 238, 286)) {
                action = 6;
            } else if (inRect(px, py, 191, 42, 229, 66)) {
                action = 18;
            } else if (inRect(px, py, 158, 291, 178, 311)) {
                action = 10;
            } else if (inRect(px, py, 184, 290, 205, 310)) {
                action = 12;
            } else if (inRect(px, py, 212, 292, 232, 311)) {
                action = 16;
            } else if (inRect(px, py, 7, 291, 26, 311)) {
                action = 8;
            } else if (inRect(px, py, 33, 291, 54, 311)) {
                action = 9;
            } else if (inRect(px, py, 60, 291, 81, 311)) {
                action = 7;
            }
        } else if (inRect(px, py, 0, 280, 40, 320)) {
            action = 5;
        } else if (inRect(px, py, 200, 280, 240, 320)) {
            action = 6;
        }
    }

    public final void pointerReleased(int px, int py) {
    }

    /**
     * Clears the current and previous action.
     */
    public static void clearActions() {
        action = -1;
        prevAction = -1;
    }

    /**
     * Game thread. It loads the shared resource bank and the scripts once, enters the main menu and then loops
     * about every 20 ms, until an exception escapes the loop.
     */
    public final void run() {
        // The shared bank is loaded only when it is still null. A failed loadAnimation leaves it
        // null.
        if (GameMain.resourceBank == null) {
            Animation anim = new Animation();
            anim.fileBase = "/aika.bin";
            anim.encryptedImages = false;
            if (!anim.loadAnimation()) {
                anim = null;
            }
            GameMain.resourceBank = anim;
        }
        EventManager.loadScripts();
        // Scripts, the hero figure and the screen fit are prepared before setState(3), whose enter
        // hook creates further sprites from the bank.
        Dialog.heroFigure = Draw.createSprite(GameMain.resourceBank, 29, 6, 0, 0, 0, true);
        Camera.resetDrawMode((byte)0);
        Camera.fitToCanvas(this);
        setState(3);
        Draw.loadData("/res/skill.txt", ActorStats.skillTexts, 36);
        // Play-time counting starts from here.
        startTime = System.currentTimeMillis();
        Draw.openSaves();
        try {
            while (true) {
                tick++;
                // frameDelta is the length of the previous pass. fpsBudget counts down from 1000
                // ms while fpsCounter counts passes. With 50 ms passes, the twenty-first
                // subtraction takes the budget from 0 to -50, so it becomes 950 and the counter
                // restarts at 0. A single pass over a second resets the budget to 1000.
                frameDelta = frameEndTime - lastFrameTime;
                lastFrameTime = System.currentTimeMillis();
                fpsBudget -= frameDelta;
                if (fpsBudget < 0L) {
                    fpsBudget += 1000L;
                    if (fpsBudget < 0L) {
                        fpsBudget = 1000L;
                    }
                    fpsCounter = 0;
                } else {
                    fpsCounter++;
                }
                try {
                    // timestamps[0] ends up holding how many ms update() took.
                    CollisionGrid.timestamps[0] = System.currentTimeMillis();
                    update();
                    CollisionGrid.timestamps[0] = System.currentTimeMillis() - CollisionGrid.timestamps[0];
                } catch (OutOfMemoryError e) {
                    Draw.freeMemory(true);
                } catch (Exception e) {
                    System.out.println("updateWorld wrong");
                }
                // Counts play time only outside pause. Each full 60 s adds a minute, 60 minutes
                // add an hour, and hours stop at 99. Each minute also passes a random
                // ActorStats.durability index and an amount of -1 or -2 to
                // CollisionGrid.adjustStats.
                if (System.currentTimeMillis() - startTime >= 60000L && state != 12) {
                    startTime = System.currentTimeMillis();
                    ActorStats.minuteCount++;
                    if (ActorStats.minuteCount >= 60) {
                        ActorStats.minuteCount = 0;
                        ActorStats.hourCount++;
                        if (ActorStats.hourCount >= 99) {
                            ActorStats.hourCount = 99;
                        }
                    }
                    int statIdx = Math.abs(Draw.random.nextInt()) % ActorStats.durability.length;
                    int maxPenalty = 2;
                    int penalty = Math.abs(Draw.random.nextInt()) % maxPenalty + 1;
                    CollisionGrid.adjustStats(statIdx, 2, -penalty);
                }
                try {
                    repaint();
                    // serviceRepaints returns only after the pending paint() has finished, so each
                    // pass draws the state update() just produced.
                    serviceRepaints();
                    frameEndTime = System.currentTimeMillis();
                } catch (OutOfMemoryError e) {
                    Draw.freeMemory(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("repaint error");
                }
                try {
                    // The 20 ms sleep sets the shortest pass. frameEndTime is read again after it,
                    // so frameDelta includes the sleep.
                    Thread.sleep(20L);
                    Thread.yield();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                frameEndTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the whole screen to black, then draws the current state into a maxWidth by maxHeight
     * area centred on the screen and shifted by the shake offsets. Afterwards it fills the bands
     * outside that area black again. timestamps[1] ends up holding the draw time.
     */
    protected final void paint(Graphics gr) {
        CollisionGrid.timestamps[1] = System.currentTimeMillis();
        graphics = gr;
        gr.setColor(0);
        gr.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
        gr.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
        // With maxWidth 240 on a 360-pixel-wide screen, offsetX is (360 - 240) / 2 = 60. On a
        // smaller screen it is negative.
        int offsetX = (Camera.screenWidth - Camera.maxWidth) / 2;
        int offsetY = (Camera.screenHeight - Camera.maxHeight) / 2;
        gr.setFont(Camera.font);
        gr.translate(offsetX, offsetY);
        gr.translate(shakeX, shakeY);
        switch (state) {
        case 0:
            if (sprite != null) {
                sprite.draw(graphics);
            }
            break;
        case 1:
            Draw.drawImage(gr, 99, 0, 0, 0, 0, -1, 0);
            Dialog.drawOptions(gr, menuCursor);
            GameMain.resetClip(gr);
            gr.setColor(0);
            {
                // Bottom-right label, placed two wide characters plus a 5-pixel margin from the
                // right edge and 3 pixels above the bottom.
                byte leftMargin = 5;
                int backLeft = Camera.screenWidth - 2 * Camera.wideCharWidth - leftMargin;
                int backTop = Camera.screenHeight - Camera.fontHeight - 3;
                gr.drawString("\u8fd4\u56de", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 3:
            // With stateChanged set, this screen becomes the loading view. Every frame it calls
            // GameMain.enterScene for the current scene, prints loadPhase with a percent sign, and
            // switches to play once it reaches 100, so scene loading is driven from paint().
            if (!stateChanged) {
                Draw.drawImage(gr, 99, 0, 0, 0, 0, -1, 0);
                if (showingIntro) {
                    Draw.loadImage(98);
                    Draw.drawImage(gr, 98, (Camera.screenWidth - Draw.images[98].getWidth()) / 2, 235,
                            (Camera.screenWidth - Draw.images[98].getWidth()) / 2, 235, -1, 0);
                    GameMain.resetClip(gr);
                    gr.setColor(0xffffff);
                    gr.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", Camera.screenWidth / 2, (Camera.screenHeight - Draw.fontSize) / 2,
                            Graphics.TOP | Graphics.HCENTER);
                } else {
                    Draw.loadImage(95);
                    Draw.loadImage(96);
                    Draw.loadImage(97);
                    Draw.drawImage(gr, 95, (Camera.screenWidth - Draw.images[95].getWidth()) / 2, 279,
                            (Camera.screenWidth - Draw.images[95].getWidth()) / 2, 279, -1, 0);
                    // Cursors 2 and 3 use each other's offsets: 2 computes (2 + 1) * 13 = 39 and 3
                    // computes (3 - 1) * 13 = 26. The other entries use menuCursor * 13.
                    if (menuCursor == 2) {
                        Draw.drawImage(gr, 96, (Camera.screenWidth - Draw.images[96].getWidth()) / 2, 282 - (menuCursor + 1) * 13,
                                (Camera.screenWidth - Draw.images[96].getWidth()) / 2, 282, 49, 13);
                    } else if (menuCursor == 3) {
                        Draw.drawImage(gr, 96, (Camera.screenWidth - Draw.images[96].getWidth()) / 2, 282 - (menuCursor - 1) * 13,
                                (Camera.screenWidth - Draw.images[96].getWidth()) / 2, 282, 49, 13);
                    } else {
                        Draw.drawImage(gr, 96, (Camera.screenWidth - Draw.images[96].getWidth()) / 2, 282 - menuCursor * 13,
                                (Camera.screenWidth - Draw.images[96].getWidth()) / 2, 282, 49, 13);
                    }
                    // The two arrow images move by tick % 3 pixels. The second is drawn rotated
                    // 180 degrees and moves the opposite way.
                    Draw.drawImage(gr, 97, (int)(81L - tick % 3L), 283, (int)(81L - tick % 3L), 283, -1, 0);
                    GameMain.resetClip(gr);
                    gr.drawRegion(Draw.images[97], 0, 0, Draw.images[97].getWidth(), Draw.images[97].getHeight(),
                            Sprite.TRANS_ROT180, (int)(150L + tick % 3L), 283, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                gr.setColor(0x000000);
                gr.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
                gr.setColor(0xffff00);
                gr.setFont(Camera.font);
                GameMain.enterScene(GameMain.currentSceneId);
                gr.setColor(0xffffff);
                gr.drawString(GameMain.loadPhase + "%", Camera.screenWidth / 2,
                        Camera.screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
                GameMain.resetClip(gr);
                if (GameMain.loadPhase >= 100) {
                    setState(5);
                }
            }
            break;
        case 5:
            // A screenState of 55 holds the screen on the loading view. While it holds, the
            // world is not drawn and the transition does not advance.
            if (Draw.screenState == 55) {
                if (ActorStats.hurtFlash != null) {
                    Draw.drawSprite(gr, ActorStats.hurtFlash, 1000, 1000, 0, 0, false);
                }
            } else {
                try {
                    GameMain.renderWorld(graphics);
                    GameMain.renderFrame(gr);
                    Draw.drawShake(gr, Draw.shakeTicks, Draw.shakeStrength, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (CollisionGrid.enabled) {
                gr.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
            }
            if (Draw.inTransition && Draw.screenState != 55) {
                // The transition advances by screenStateStep each frame and ends once screenState
                // reaches 104.
                if (Draw.screenState < 104) {
                    Draw.screenState += Draw.screenStateStep;
                } else {
                    Draw.inTransition = false;
                }
            }
            Draw.drawTransitionBands(gr);
            if (Draw.screenState == 55) {
                gr.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
                gr.setColor(0x000000);
                gr.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
                gr.setColor(0xffffff);
                gr.drawString(GameMain.loadPhase + "%", Camera.screenWidth / 2,
                        Camera.screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
                GameMain.resetClip(gr);
            }
            break;
        case 6:
            Draw.drawImage(gr, 99, 0, 0, 0, 0, -1, 0);
            Dialog.drawHelp(gr);
            GameMain.resetClip(gr);
            gr.setColor(0);
            {
                byte leftMargin = 5;
                int backLeft = Camera.screenWidth - 2 * Camera.wideCharWidth - leftMargin;
                int backTop = Camera.screenHeight - Camera.fontHeight - 3;
                gr.drawString("\u8fd4\u56de", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 8:
            Draw.drawImage(gr, 99, 0, 0, 0, 0, -1, 0);
            Dialog.drawInfo(gr);
            GameMain.resetClip(gr);
            gr.setColor(0);
            {
                byte leftMargin = 5;
                int backLeft = Camera.screenWidth - 2 * Camera.wideCharWidth - leftMargin;
                int backTop = Camera.screenHeight - Camera.fontHeight - 3;
                gr.drawString("\u8fd4\u56de", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 10:
            Draw.drawImage(gr, 99, 0, 0, 0, 0, -1, 0);
            Dialog.drawLoadPage(gr, menuCursor);
            GameMain.resetClip(gr);
            gr.setColor(0);
            {
                byte leftMargin = 5;
                int backLeft = leftMargin;
                int backTop = Camera.screenHeight - Camera.fontHeight - 3;
                gr.drawString("\u786e\u8ba4", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            GameMain.resetClip(gr);
            gr.setColor(0);
            {
                byte leftMargin = 5;
                int backLeft = Camera.screenWidth - 2 * Camera.wideCharWidth - leftMargin;
                int backTop = Camera.screenHeight - Camera.fontHeight - 3;
                gr.drawString("\u8fd4\u56de", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 11:
            Draw.drawImage(gr, 99, 0, 0, 0, 0, -1, 0);
            sprite.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
            sprite.drawAt(gr, 0, 0);
            // The name screen is drawn only once the title actor has left action 7, or when
            // advance(false) returns true while it plays action 7. At that point it is switched to
            // action 0.
            if ((sprite.getActionId() == 7 && sprite.advance(false)) || sprite.getActionId() != 7) {
                sprite.playAction(0);
                Draw.drawSprite(gr, Dialog.heroFigure, Camera.screenWidth / 2, Camera.screenHeight / 2 - 18, 0, 0, true);
                // Both the entered slots and the current letterGrid row go through drawLetters.
                // The cursor x is 93 + menuCursor * 6, so column 12 sits at x 165.
                Draw.drawLetters(gr, ActorStats.enteredName, 103, 182, 6);
                Draw.drawLetters(gr, letterGrid[letterRow], 99, 204, 6);
                Draw.loadImage(13);
                Dialog.drawCursor(gr, 0, 93 + menuCursor * 6, 219);
                GameMain.resetClip(gr);
                gr.setColor(0xffffff);
                // Blinks: the text is drawn on frames where tick % 6 is 3, 4 or 5.
                if (tick % 6L > 2L) {
                    gr.drawString("\u70b9\u5de6\u8f6f\u952e\u7ee7\u7eed", Camera.screenWidth / 2, 254,
                            Graphics.TOP | Graphics.HCENTER);
                }
                GameMain.resetClip(gr);
                gr.setColor(0);
                byte leftMargin = 5;
                int backLeft = Camera.screenWidth - 2 * Camera.wideCharWidth - leftMargin;
                int backTop = Camera.screenHeight - Camera.fontHeight - 3;
                gr.drawString("\u8fd4\u56de", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 12:
            GameMain.resetClip(gr);
            // Fills with black, the colour set at the start of paint().
            gr.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
            gr.setColor(0xffffff);
            gr.drawString("\u6682\u505c\u4e2d", (Camera.screenWidth - 3 * Draw.fontSize) / 2, (Camera.screenHeight - 2 * Draw.fontSize) / 2,
                    Graphics.TOP | Graphics.LEFT);
            {
                byte leftMargin = 5;
                int backLeft = Camera.screenWidth - 2 * Draw.fontSize - leftMargin;
                int backTop = Camera.screenHeight - Draw.fontSize - 5;
                gr.drawString("\u8fd4\u56de", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 13:
            GameMain.resetClip(gr);
            String chapterText = null;
            if (subState == 0) {
                chapterText = "\u4e07\u7269\u521b\u59cb\u4e4b\u795e\u7231\u5361\u4e3a\u4e86\u963b\u6b62\u963f\u5170\u5361"
                        + "\u5927\u9646\u8d70\u4e0a\u707e\u96be\u6027\u7684\u6bc1\u706d\u4e4b\u8def\uff0c"
                        + "\u7528\u5c3d\u6240\u6709\u7684\u529b\u91cf"
                        + "\u963b\u6b62\u5df2\u7ecf\u53db\u4e71\u7684"
                        + "\u201c\u5ba1\u5224\u8005\u201d\u8482\u83b2\u5361\u3002"
                        + "\u5728\u957f\u671f\u7684\u6218\u6597\u4e2d\uff0c"
                        + "\u4e07\u7269\u4e4b\u795e\u7231\u5361\u5e26\u7740"
                        + "\u88ab\u8482\u83b2\u5361\u6b8b\u9177\u5c60\u6740\u4ec5"
                        + "\u5b58\u7684\u4eba\u7c7b\uff0c\u8eb2\u907f\u5728"
                        + "\u201c\u62c9\u5947\u4e9a\u201d\u5730\u533a\uff0c"
                        + "\u594b\u529b\u5730\u62b5\u6297\uff0c"
                        + "\u7ec8\u4e8e\u5c06\u8482\u83b2\u5361"
                        + "\u4e0d\u7a33\u5b9a\u5730\u5c01\u5370\u8d77\u6765\u3002"
                        + "\u4eba\u7c7b\u6682\u65f6\u8131\u79bb\u4e86"
                        + "\u5371\u9669\u3002"
                        + "\u201c\u5929\u7a7a\u4e16\u7eaa\u201d\u7684"
                        + "\u65f6\u4ee3\u5f00\u59cb\u4e86\u3002";
            } else {
                chapterText = "\u7ecf\u8fc7\u4e86300\u591a\u5e74\uff0c"
                        + "\u8482\u83b2\u5361\u4ece\u5c01\u5370\u4e2d\u9192\u6765\uff0c"
                        + "\u8d4b\u4e88\u9646\u5730\u4e0a\u7684\u602a\u7269\u9b54\u6027\uff0c"
                        + "\u5e76\u7ec4\u6210\u9b54\u7269\u519b\u56e2\uff0c"
                        + "\u51c6\u5907\u5360\u9886\u201c\u62c9\u5947\u4e9a\u201d\uff0c"
                        + "\u4eba\u4eec\u7684\u82e6\u96be\u53c8\u5c06\u518d\u5ea6\u5c55\u5f00\u3002"
                        + "\u6b64\u65f6\u7231\u5361\u4e4b\u795e"
                        + "\u4e8b\u5148\u521b\u9020\u7684\u8299\u5170\u7cbe\u7075"
                        + "\u5df2\u7ecf\u89c9\u9192\u4e86\uff0c"
                        + "\u7b49\u5f85\u7740\u5979\u7684\u4e3b\u4eba\uff0c"
                        + "\u4e00\u8d77\u5bf9\u6297\u8482\u83b2\u5361\u3002";
            }
            // The text goes through Draw.fullWidthCopy and is laid out at 10 characters per line,
            // one unit apart, in a box 7 units minus 2 pixels high that starts 230 pixels above
            // the bottom. drawTextBox returns the line count, which update() compares with textMax
            // to decide on auto-scroll.
            StringBuffer chapterBuffer = new StringBuffer(Draw.fullWidthCopy(new StringBuffer(chapterText)));
            int charsPerLine = 10;
            int linePitch = Draw.unit;
            int textCenterX = Camera.screenWidth / 2;
            int textTop = Camera.screenHeight - 230;
            int boxX = 0;
            int boxY = Camera.screenHeight - 230;
            int boxWidth = Camera.screenWidth;
            int boxHeight = Draw.unit * 7 - 2;
            ActorStats.textLines = (byte)Draw.drawTextBox(gr, charsPerLine, linePitch, chapterBuffer, textCenterX, textTop, boxX, boxY,
                    boxWidth, boxHeight, 0xffffff, ActorStats.animTimer);
            gr.setColor(0xffffff);
            gr.drawString("\u8df3\u8fc7", Camera.screenWidth - 2 * Draw.fontSize, Camera.screenHeight - Draw.fontSize,
                    Graphics.TOP | Graphics.LEFT);
            break;
        case 14:
            GameMain.resetClip(gr);
            gr.setColor(0xffffff);
            // Lines start a quarter of the way down and are spaced fontHeight + 10 pixels apart.
            // The BASELINE anchor puts each line's baseline on that y.
            for (int i = 0; i < exitPrompt.length; i++) {
                gr.drawString(exitPrompt[i], Camera.screenWidth >> 1, (Camera.screenHeight >> 2) + (Camera.fontHeight + 10) * i,
                        Graphics.BASELINE | Graphics.HCENTER);
            }
            // Corner labels sit 10 pixels in from each side. The right one is placed one wide
            // character plus 10 pixels from the edge.
            gr.drawString("\u662f", 10, Camera.screenHeight - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
            {
                byte leftMargin = 10;
                int backLeft = Camera.screenWidth - Camera.wideCharWidth - leftMargin;
                int backTop = Camera.screenHeight - Camera.fontHeight - 3;
                gr.drawString("\u5426", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 15:
            GameMain.resetClip(gr);
            gr.setColor(0xffffff);
            gr.drawString("\u786e\u8ba4\u9000\u51fa", Camera.screenWidth >> 1, Camera.screenHeight >> 2,
                    Graphics.BASELINE | Graphics.HCENTER);
            gr.drawString("\u662f", 10, Camera.screenHeight - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
            {
                byte leftMargin = 10;
                int backLeft = Camera.screenWidth - Camera.wideCharWidth - leftMargin;
                int backTop = Camera.screenHeight - Camera.fontHeight - 3;
                gr.drawString("\u5426", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 16:
            GameMain.resetClip(gr);
            gr.setColor(0xffffff);
            for (int i = 0; i < promoItems.length; i++) {
                gr.drawString(promoItems[i], Camera.screenWidth >> 1, (Camera.screenHeight >> 2) + (Camera.fontHeight + 10) * i,
                        Graphics.BASELINE | Graphics.HCENTER);
            }
            gr.drawString("\u786e\u8ba4", 10, Camera.screenHeight - Camera.fontHeight - 3,
                    Graphics.TOP | Graphics.LEFT);
            {
                byte leftMargin = 5;
                int backLeft = Camera.screenWidth - 2 * Camera.wideCharWidth - leftMargin;
                int backTop = Camera.screenHeight - Camera.fontHeight - 3;
                gr.drawString("\u9000\u51fa", backLeft, backTop, Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
        // Undoes both translations so the border fills below use screen coordinates.
        gr.translate(-offsetX, -offsetY);
        gr.translate(-shakeX, -shakeY);
        // After every frame each shake offset steps through a fixed shrinking sequence: 4, -3, 1,
        // -2 then 0, or -4, 3, -1, 2 then 0. Any unlisted value, such as 2 or -2, becomes 0, so
        // setting ±4 gives four shaken frames.
        if (shakeX == 4) {
            shakeX = -3;
        } else if (shakeX == -4) {
            shakeX = 3;
        } else if (shakeX == 3) {
            shakeX = -1;
        } else if (shakeX == -1) {
            shakeX = 2;
        } else if (shakeX == -3) {
            shakeX = 1;
        } else if (shakeX == 1) {
            shakeX = -2;
        } else {
            shakeX = 0;
        }
        if (shakeY == 4) {
            shakeY = -3;
        } else if (shakeY == -4) {
            shakeY = 3;
        } else if (shakeY == 3) {
            shakeY = -1;
        } else if (shakeY == -1) {
            shakeY = 2;
        } else if (shakeY == -3) {
            shakeY = 1;
        } else if (shakeY == 1) {
            shakeY = -2;
        } else {
            shakeY = 0;
        }
        // Fills the top, left, bottom and right bands outside the centred area. With zero or
        // negative offsets these fills cover nothing.
        gr.setColor(0x000000);
        gr.setClip(0, 0, Camera.screenWidth, offsetY);
        gr.fillRect(0, 0, Camera.screenWidth, offsetY);
        gr.setClip(0, 0, offsetX, Camera.screenHeight);
        gr.fillRect(0, 0, offsetX, Camera.screenHeight);
        gr.setClip(0, Camera.screenHeight - offsetY, Camera.screenWidth, offsetY);
        gr.fillRect(0, Camera.screenHeight - offsetY, Camera.screenWidth, offsetY);
        gr.setClip(Camera.screenWidth - offsetX, offsetY, offsetX, Camera.screenHeight);
        gr.fillRect(Camera.screenWidth - offsetX, offsetY, offsetX, Camera.screenHeight);
        gr.setColor(0xff0000);
        gr.setClip(0, 0, Camera.maxWidth, Camera.maxHeight);
        CollisionGrid.timestamps[1] = System.currentTimeMillis() - CollisionGrid.timestamps[1];
        String[] timeLabels = { "\u903b\u8f91\u5904\u7406\u65f6\u95f4", "\u7ed8\u5236\u65f6\u95f4", "\u4e34\u65f6\u65f6\u95f41", "\u4e34\u65f6\u65f6\u95f42", "\u4e34\u65f6\u65f6\u95f43", "\u4e34\u65f6\u65f6\u95f44", "\u4e34\u65f6\u65f6\u95f45" };
        graphics = null;
    }

    /**
     * When the system hides the canvas, any state other than pause switches to 12. Assigning state
     * directly skips setState, so no hook runs and the screen is kept for the return.
     * Camera.pause() runs even if the game is already paused.
     */
    public final void hideNotify() {
        debugLog.addElement("hideNotify:" + System.currentTimeMillis());
        if (state != 12) {
            previousState = state;
            state = 12;
            Draw.stopMusic();
        }
        Camera.pause();
    }

    /**
     * Showing the canvas again does not leave pause. The player leaves it with cancel, which
     * update() handles in state 12.
     */
    public final void showNotify() {
        Camera.resume();
        debugLog.addElement("showNotify:" + System.currentTimeMillis());
    }
}
