/*
 * Drives the whole game as one canvas with a numbered state machine held in static fields. run
 * loops forever: it calls updateState to act on the current keyAction, advances a play-time clock
 * once a minute, then repaints and sleeps 20 ms. keyPressed and keyReleased turn raw key codes
 * into keyAction, which each state's update branch reads and usually clears with clearKeys. paint
 * draws the matching screen for the same state, and title state 3 doubles as the loading display
 * when loadingScene is set. setState runs applyState exit and entry hooks, which mostly place
 * menuIndex, and hideNotify jumps into pause state 12 while remembering previousState.
 */
package unnamed;

import com.MainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Most fields are static and several are public, so the screen's state is one shared set of values
 * that other classes can also reach, not per-instance data.
 */
public final class GameScreen extends Canvas implements GameKeyListener, Runnable, Updatable {
    static boolean started = true;

    static boolean paused = false;
    private static boolean flushed = false;
    /**
     * setState clears this on every change, so callers that want state 3 to act as the loading
     * display set it right after calling setState.
     */
    public static boolean loadingScene = false;
    /**
     * One cursor shared by every menu: 0 to 6 on the title screen, 0 or 1 on the options and load
     * screens, and a column 0 to 12 on the name-entry screen.
     */
    private static byte menuIndex = 0;
    /**
     * Private and only ever cleared, by the first key on the title screen, so the press-any-key
     * intro shows only until that first key press.
     */
    private static boolean showIntro = true;


    /**
     * Loaded lazily from sprite data entry 172 the first time state 3 is entered, then kept for
     * the rest of the run.
     */
    public static Sprite panelSprite = null;


    /**
     * Row of letterGrid shown on the name-entry screen, always kept in 0 to 3 by the wrap logic in
     * state 11.
     */
    public static byte letterRow = 0;
    /**
     * Timestamp of the last play-time minute; run compares it against the clock and moves it
     * forward each time a minute is added.
     */
    private static long lastMinuteTick = 0L;

    /**
     * Four rows of 13 consecutive values, so the value at row r, column c is r*13+c; row 2, column
     * 4 gives 30. The picked value is what gets stored in a party slot.
     */
    private static int[][] letterGrid = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12},
            {13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25},
            {26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38},
            {39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51}
    };

    /**
     * Which of the two story pages state 13 shows and scrolls: 0 for the first, 1 for the second.
     */
    private static int storyPage = 0;

    /**
     * Screen-shake offsets. paint translates all drawing by them and then steps them toward 0, so
     * a value set here shakes the view for a few frames.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;

    /**
     * Starts at -1 so the first setState runs only the new state's entry hook, because applyState
     * ignores negative ids.
     */
    public static int state = -1;
    /**
     * Saved by hideNotify when it forces the pause screen and put back by the G key in state 12.
     */
    private static int previousState = 0;
    private static int frameCounter = 0;
    /**
     * Frames since the last real state change; setState resets it to 0.
     */
    private static int stateFrames = 0;


    /**
     * Game scene used in state 5: updateState calls its update and paint calls its render methods,
     * each only when it is non-null.
     */
    GameScene subScreen = null;

    /**
     * Lines drawn centred one under another on state 16's screen, spaced by the font height plus
     * 10.
     */
    private static String[] menuTexts = {"更多精彩游戏", "尽在游戏频道", "wap.gamesite.example"};


    public static int lastKey = -1;
    /**
     * Action code of the current key, or -1 for none. keyPressed sets it, the handleKey checks in
     * GameUtil read it, and clearKeys resets it together with lastKey.
     */
    public static int keyAction = -1;

    private static long lastTime;


    private static long lastRepaint = 0L;
    private static long tickBudget = 1000L;


    /**
     * Full duration of the previous loop iteration, from its start to the end of its sleep; see
     * run.
     */
    private static long elapsedMillis;
    /**
     * Frames counted since tickBudget last rolled over its one-second window.
     */
    private static int fpsCounter = 0;
    /**
     * Loop counter, one per run iteration. paint uses it for blinking text (frameTick % 6) and for
     * the title arrows that shift by frameTick % 3.
     */
    public static long frameTick = 0L;


    /**
     * Holds the canvas Graphics only while paint runs; paint sets it on entry and sets it back to
     * null on exit.
     */
    public static Graphics graphics = null;
    /**
     * Receives a timestamped entry on each hideNotify and showNotify call.
     */
    public static Vector logEntries = new Vector();


    /**
     * Does no setup of its own; loadResources does the loading and enters the first state.
     */
    public GameScreen(MainMidlet midlet) {
    }

    /**
     * The order matters: sprite data must exist before loadSprite and before setState(3), whose
     * entry hook loads panelSprite and the cursor sprite from it and resets the game. Text tables
     * load after that reset, and the play-time clock starts last.
     */
    public final void loadResources() {
        if (GameScene.spriteData == null) {
            // Loaded only when still null, so calling this again reuses the sprite data already in
            // memory.
            GameScene.spriteData = Animation.load("/aika.bin", false);
        }
        Hud.portraitId = GameUtil.loadSprite(GameScene.spriteData, 29, 6, 0, 0, 0, true);
        Camera.setOrientation((byte) 0);
        Camera.attach(this);
        // Enters the title screen; because state is still -1, only state 3's entry hook runs.
        setState(3);
        GameUtil.loadIntTable(GameWorld.scriptLines, 483);
        GameUtil.loadTable("/res/skill.txt", Level.skillTable, 110);
        GameUtil.loadTable("/res/object.txt", Level.objectTable, 230);
        GameUtil.loadTable("/res/followSkill.txt", Level.followSkillTable, 40);

        // Starts the minute clock from now, so the first play-time minute is counted one full
        // minute after loading.
        lastMinuteTick = System.currentTimeMillis();
        GameWorld.instance.shuffleOrder(50);
        GameUtil.haveRecordStore();
    }

    /**
     * Called once per run iteration, before repaint. Each state branch reads keyAction through the
     * GameUtil handleKey checks and most end with clearKeys so a press acts only once. After the
     * switch a background sound is chosen from the state and, in the game scene, from the next
     * scene number.
     */
    private void updateState() {
        stateFrames++;
        frameCounter++;
        lastKey = keyAction;

        // While a fade or a scene step is under way, input is dropped in every state except pause.
        // A stateStep of 100 or more marks a finished load; it is reset here, one update after
        // paint has seen it and switched to state 5.
        if ((GameUtil.fading || GameScene.stateStep != 0) && state != 12) {
            clearKeys();
            if (GameScene.stateStep >= 100) {
                GameScene.stateStep = 0;
            }
        }
        switch (state) {
            case 0:
                if (panelSprite != null) {
                }
                break;

            // Options screen with two rows: row 0 toggles sound and row 1 toggles vibration on
            // either D or C. Turning sound off also stops whatever sound is playing.
            case 1:
                if (GameUtil.handleKeyD(keyAction) || GameUtil.handleKeyC(keyAction)) {
                    if (menuIndex == 0) {
                        GameUtil.soundEnabled = !GameUtil.soundEnabled;
                        if (!GameUtil.soundEnabled) {
                            GameUtil.stopSound();
                        }
                    } else {
                        GameUtil.vibrationEnabled = !GameUtil.vibrationEnabled;
                    }
                } else if (GameUtil.handleKeyA(keyAction)) {
                    // With only two rows, moving up or down both simply flip between 0 and 1,
                    // which is why A and B do the same thing.
                    menuIndex = (byte) (menuIndex == 0 ? 1 : 0);
                } else if (GameUtil.handleKeyB(keyAction)) {
                    menuIndex = (byte) (menuIndex == 0 ? 1 : 0);
                } else if (GameUtil.handleKeyF(keyAction) || GameUtil.handleKeyG(keyAction) || GameUtil.handleKeyE(keyAction)) {
                    // State 1's exit hook sets menuIndex to 4 and state 3's entry hook leaves it
                    // alone, so the title cursor comes back on the options item.
                    setState(3);
                }
                clearKeys();
                break;

            // Title menu with seven items. Confirming maps item 0 to name entry (11), 1 to load
            // (10), 2 to 6, 3 to 14, 4 to options (1), 5 to 8 and 6 to exit confirm (15); each of
            // those states' exit hooks puts menuIndex back on its own item.
            case 3:
                if (showIntro) {
                    // Any key only dismisses the intro; because of the else-if chain and the
                    // clearKeys below, that press never moves or confirms the menu.
                    if (keyAction != -1) {
                        showIntro = false;
                    }
                } else if (GameUtil.handleKeyD(keyAction)) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        // Wraps both ways: D at item 0 goes to 6, and C at item 6 goes back to 0.
                        menuIndex = 6;
                    }
                } else if (GameUtil.handleKeyC(keyAction)) {
                    menuIndex++;
                    if (menuIndex > 6) {
                        menuIndex = 0;
                    }
                } else if (GameUtil.handleKeyE(keyAction) || GameUtil.handleKeyF(keyAction)) {
                    switch (menuIndex) {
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
                clearKeys();
                break;

            // The game scene handles its own input, so this branch does not clear keys.
            case 5:
                if (subScreen != null) {
                    subScreen.update();
                }
                break;

            case 6:
                // Keys are handled only when panelSprite's kind is 2. In every other case
                // they are cleared and dropped.
                if (panelSprite.kind == 2) {
                    // A pages back by 11 rows of scale pixels until scrollX reaches 0. B pages
                    // forward while scrollX is above -(listCount-11)*scale, so with 11 or fewer
                    // entries the bound is 0 or more and B does nothing.
                    if (GameUtil.handleKeyA(keyAction)) {
                        if (GameUtil.scrollX < 0) {
                            GameUtil.scrollX += GameUtil.scale * 11;
                        }
                    } else if (GameUtil.handleKeyB(keyAction)) {
                        if (GameUtil.scrollX > -1 * (GameUtil.listCount - 11) * GameUtil.scale) {
                            GameUtil.scrollX -= GameUtil.scale * 11;
                        }
                    } else if (GameUtil.handleKeyF(keyAction) || GameUtil.handleKeyG(keyAction) || GameUtil.handleKeyE(keyAction)) {
                        setState(3);
                    }
                }

                clearKeys();
                break;


            case 8:
                // Same paging as state 6, but with pages of 12 rows, so B only pages when
                // listCount is above 12.
                if (panelSprite.kind == 2) {
                    if (GameUtil.handleKeyA(keyAction)) {
                        if (GameUtil.scrollX < 0) {
                            GameUtil.scrollX += GameUtil.scale * 12;
                        }
                    } else if (GameUtil.handleKeyB(keyAction)) {
                        if (GameUtil.scrollX > -1 * (GameUtil.listCount - 12) * GameUtil.scale) {
                            GameUtil.scrollX -= GameUtil.scale * 12;
                        }
                    } else if (GameUtil.handleKeyF(keyAction) || GameUtil.handleKeyG(keyAction) || GameUtil.handleKeyE(keyAction)) {
                        setState(3);
                    }
                }

                clearKeys();
                break;


            // Load screen for save slots 0 and 1. G goes back to the title without loading; F or E
            // loads the chosen slot.
            case 10:
                if (GameUtil.handleKeyA(keyAction)) {
                    menuIndex = (byte) (menuIndex == 0 ? 1 : 0);
                } else if (GameUtil.handleKeyB(keyAction)) {
                    menuIndex = (byte) (menuIndex == 0 ? 1 : 0);
                } else if (GameUtil.handleKeyG(keyAction)) {
                    setState(3);
                } else if (GameUtil.handleKeyF(keyAction) || GameUtil.handleKeyE(keyAction)) {
                    // State 10's exit hook sets menuIndex to 1, so the chosen slot is saved here
                    // before setState(3) runs.
                    byte index = menuIndex;
                    // setState(3) runs the title screen's entry reset, so the slot is loaded a
                    // second time afterwards to restore what that reset wiped out. loadingScene and
                    // stateStep 0 then start the loading display that ends in the game scene.
                    if (GameUtil.loadGame(menuIndex, false)) {
                        setState(3);


                        GameUtil.loadGame(index, false);
                        loadingScene = true;
                        GameScene.stateStep = 0;
                        // Marks the player as visible before the loading display begins.
                        GameScene.playerVisible = true;
                    }
                }
                clearKeys();
                break;


            // Name entry. menuIndex moves over the 13 columns of letterGrid, and wrapping
            // past either end moves letterRow to the neighbouring of the 4 rows, which itself
            // wraps between 0 and 3.
            case 11:
                if (GameUtil.handleKeyD(keyAction)) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 12;
                        letterRow--;
                        if (letterRow < 0) {
                            letterRow = 3;
                        }
                    }
                    // Cursor moves break out without clearKeys; the press is cleared later by
                    // keyReleased, which clears keys in this state.
                    break;
                }

                if (GameUtil.handleKeyC(keyAction)) {
                    menuIndex++;
                    if (menuIndex > 12) {
                        menuIndex = 0;
                        letterRow++;
                        if (letterRow > 3) {
                            letterRow = 0;
                        }
                    }
                    break;
                }

                if (GameUtil.handleKeyG(keyAction)) {
                    setState(3);
                    clearKeys();
                    break;
                }

                if (GameUtil.handleKeyE(keyAction)) {
                    // E writes the current letter into the first empty slot (-1). With slots [5,
                    // -1, -1] and the cursor at row 1, column 2, value 15 goes into slot 1. When
                    // every slot is full the press does nothing.
                    for (int slot = 0; slot < Level.player.partySlots.length; ++slot) {
                        if (Level.player.partySlots[slot] == -1) {
                            Level.player.partySlots[slot] = letterGrid[letterRow][menuIndex];
                            break;
                        }
                    }
                    clearKeys();
                    break;
                }

                if (GameUtil.handleKeyF(keyAction)) {
                    for (int slot = 0; slot < Level.player.partySlots.length; ++slot) {
                        // The copy is taken before the story starts, because entering state 3 when
                        // the story ends empties partySlots back to -1. The loop runs over
                        // partySlots' length, so savedSlots must be at least as long.
                        Level.player.savedSlots[slot] = Level.player.partySlots[slot];
                    }

                    // loadingScene and stateStep are set after setState(13) because setState
                    // clears loadingScene.
                    setState(13);
                    // Starts the story text scale*6 pixels down; state 13 counts this value down
                    // by one each frame to scroll.
                    Level.player.scrollTimer = GameUtil.scale * 6;
                    loadingScene = true;
                    GameScene.stateStep = 0;
                    clearKeys();
                }

                break;


            // Assigns state directly instead of calling setState, so no exit or entry hooks run
            // and stateFrames keeps counting when the game resumes.
            case 12:
                if (GameUtil.handleKeyG(keyAction)) {
                    state = previousState;
                }
                clearKeys();
                break;

            case 13:
                // Scrolls only when the text has more lines than fit; lineCount is written by
                // paint's wrapped-text call. With scale 12 and 20 lines, a page ends after 313
                // frames, once scrollTimer drops from 72 to -241. Page 0 then restarts as page 1,
                // and page 1 goes to the loading display.
                if (Level.player.lineCount > Level.player.visibleLines) {
                    Level.player.scrollTimer--;
                    if (Level.player.scrollTimer < -Level.player.lineCount * GameUtil.scale) {
                        if (storyPage == 0) {
                            storyPage = 1;
                            Level.player.scrollTimer = GameUtil.scale * 6;
                        } else {
                            setState(3);
                            loadingScene = true;
                            GameScene.stateStep = 0;
                        }
                    }
                }

                // G skips ahead the same way the scroll end does: from page 0 to page 1, or from
                // page 1 to the loading display.
                if (GameUtil.handleKeyG(keyAction)) {
                    if (storyPage == 0) {
                        storyPage = 1;
                        Level.player.scrollTimer = GameUtil.scale * 6;
                    } else {
                        setState(3);
                        loadingScene = true;
                        GameScene.stateStep = 0;
                    }
                }
                clearKeys();
                break;

            case 14:
                setState(3);
                break;

            // Exit confirmation: F (yes) goes to state 16. For G (no), a request raised from
            // inside the game is cleared, costs one retry and returns to the game scene with
            // pressTimer 6; otherwise G goes back to the title.
            case 15:
                if (GameUtil.handleKeyF(keyAction)) {
                    setState(16);
                } else if (GameUtil.handleKeyG(keyAction)) {
                    if (Hud.exitRequested) {
                        Hud.exitRequested = false;
                        --Level.player.retries;
                        Level.player.pressTimer = 6;
                        setState(5);
                    } else {
                        setState(3);
                    }
                }
                clearKeys();
                break;


            // If platformRequest throws, shutdown is skipped and the screen stays; G always shuts
            // down.
            case 16:
                if (GameUtil.handleKeyF(keyAction)) {
                    try {
                        MainMidlet.instance.platformRequest("http://wap.gamesite.example");
                        MainMidlet.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (GameUtil.handleKeyG(keyAction)) {
                    MainMidlet.shutdown();
                }
                clearKeys();
                break;
            default:
                break;
        }


        // In the game scene the sound follows nextScene: 48 plays 4, 35 plays 6, 0 plays 5, 40, 43
        // and 46 play 3, the nine listed scenes play 2, and any other scene plays 1; scene 41, for
        // example, plays 2. Outside state 5, sound 0 plays unless an exit request is pending.
        if (state == 5) {
            if (GameScene.nextScene == 48) {
                GameUtil.playSound(4);
            } else if (GameScene.nextScene == 35) {
                GameUtil.playSound(6);
            } else if (GameScene.nextScene == 0) {
                GameUtil.playSound(5);
            } else if (GameScene.nextScene != 40 && GameScene.nextScene != 46 && GameScene.nextScene != 43) {
                if (GameScene.nextScene == 36 || GameScene.nextScene == 37 || GameScene.nextScene == 38 || GameScene.nextScene == 39 || GameScene.nextScene == 41 || GameScene.nextScene == 42 || GameScene.nextScene == 44 || GameScene.nextScene == 45 || GameScene.nextScene == 47) {
                    GameUtil.playSound(2);
                } else {
                    GameUtil.playSound(1);
                }
            } else {
                GameUtil.playSound(3);
            }
        } else if (!Hud.exitRequested) {
            GameUtil.playSound(0);
        }

    }

    /**
     * Switching to the current state does nothing, so leave and enter hooks run only on a real
     * change. The old state's exit hook runs before the new state's entry hook, so values set on
     * entry (menuIndex in particular) win over values set on exit. loadingScene is cleared on every
     * change, and callers that need it set it again right after calling this.
     */
    public static void setState(int newState) {
        if (newState != state) {
            stateFrames = 0;
            applyState(state, false);
            applyState(newState, true);
            state = newState;
            loadingScene = false;
        }
    }

    /**
     * Runs the exit hook when enter is false and the entry hook when it is true. The -1 start
     * state is skipped, and states without a case do nothing.
     */
    private static void applyState(int id, boolean enter) {
        if (id < 0) {
            return;
        }
        switch (id) {
            case 0:
                if (enter) {
                }
                break;

            case 1:
                // Entry puts the cursor on the sound row; exit sets 4, the options item on the
                // title menu.
                if (enter) {
                    menuIndex = 0;
                } else {
                    menuIndex = 4;
                }
                break;

            case 2:
                if (enter) {
                }
                break;

            case 3:
                // Entering the title screen resets the game, empties every party slot to -1 and
                // zeros the list scroll, so any name typed on the name-entry screen is lost.
                if (enter) {
                    // The game is reset before sprites are loaded and slots cleared, so the
                    // clearing below is the last word on partySlots.
                    GameUtil.resetGame();
                    if (panelSprite == null) {
                        panelSprite = GameUtil.loadSprite(GameScene.spriteData, 172, 7, 0, 0, 0, true);
                    }
                    // Loading the sprite here guarantees panelSprite is non-null for states 6, 8
                    // and 11, which dereference it without a check; those states are only reached
                    // from the title screen.
                    panelSprite.setActionChecked(7, false);
                    if (Level.player.cursorSprite == null) {
                        Level.player.cursorSprite = GameUtil.loadSprite(GameScene.spriteData, 181, 0, 0, 0, 0, true);
                    }
                    // Resets the paging position used by states 6 and 8, so those lists always
                    // open at their first page.
                    GameUtil.scrollX = 0;
                    GameUtil.listCount = 0;
                    for (int index = 0; index < Level.player.partySlots.length; ++index) {
                        Level.player.partySlots[index] = -1;
                    }
                }
                break;

            case 5:
                return;
            case 6:
                // Exit values 2 and 5 match these states' title items, so returning puts the title
                // cursor back on the item that opened them.
                if (enter) {
                    menuIndex = 0;
                } else {
                    menuIndex = 2;
                }
                break;
            case 8:
                if (enter) {
                    menuIndex = 0;
                } else {
                    menuIndex = 5;
                }
                break;

            case 10:
                // Loads both save slots with the second argument true before the menu is drawn;
                // confirming later calls loadGame with false for the chosen slot.
                if (enter) {
                    menuIndex = 0;
                    GameUtil.loadGame(0, true);
                    GameUtil.loadGame(1, true);
                } else {
                    menuIndex = 1;
                }
                break;
            case 11:
                if (enter) {
                    menuIndex = 0;
                    letterRow = 0;
                } else {
                    // Exit sets 0, which is the title item for name entry.
                    menuIndex = 0;
                }
                break;

            case 14:
                // The request is made on entry; state 14's update then returns straight to the
                // title, and menuIndex stays 3 because no hook changes it.
                if (enter) {
                    try {
                        MainMidlet.instance.platformRequest("http://wap.gamesite.example");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the previous action first, so only the newest key counts. While a fade runs, presses
     * are dropped except on the pause screen. Letter codes are checked first, then the Canvas game
     * action, then soft keys, and a later step runs only if the earlier ones left keyAction at -1.
     */
    public final void keyPressed(int keyCode) {
        clearKeys();
        if (GameUtil.fading && state != 12) {
            return;
        }
        // lowercase ASCII letter key codes
        switch (keyCode) {
            case 98:
                keyAction = 2;
                break;
            case 102:
                keyAction = 1;
                break;
            case 103:
                keyAction = 4;
                break;
            case 104:
                keyAction = 3;
                break;
            case 106:
                keyAction = 7;
                break;
            case 109:
                keyAction = 9;
                break;
            case 110:
                keyAction = 18;
                // Keys n, r, v and y also step GameWorld.debugTallyA or debugTallyB up or down and
                // print both values followed by two zeros.
                --GameWorld.debugTallyB;
                System.out.println(GameWorld.debugTallyA + " " + GameWorld.debugTallyB + " " + 0 + " " + 0);
                break;
            case 114:
                keyAction = 10;

                ++GameWorld.debugTallyA;
                System.out.println(GameWorld.debugTallyA + " " + GameWorld.debugTallyB + " " + 0 + " " + 0);
                break;
            case 116:
                keyAction = 0;
                break;

            case 117:
                keyAction = 8;
                break;
            case 118:
                keyAction = 16;
                --GameWorld.debugTallyA;
                System.out.println(GameWorld.debugTallyA + " " + GameWorld.debugTallyB + " " + 0 + " " + 0);
                break;
            case 121:
                keyAction = 12;
                ++GameWorld.debugTallyB;
                System.out.println(GameWorld.debugTallyA + " " + GameWorld.debugTallyB + " " + 0 + " " + 0);
                break;
            default:
                break;
        }

        // getGameAction is applied to every code, but its result is used only when no letter code
        // matched.
        int gameAction = getGameAction(keyCode);
        if (keyAction == -1) {
            switch (gameAction) {
                case Canvas.UP:
                    keyAction = 0;
                    break;
                case Canvas.LEFT:
                    keyAction = 1;
                    break;
                case Canvas.RIGHT:
                    keyAction = 3;
                    break;
                case Canvas.DOWN:
                    keyAction = 2;
                    break;
                case Canvas.FIRE:
                    keyAction = 4;
                    break;
            }
        }

        // soft keys
        if (keyAction == -1) {
            // Math.abs lets both the positive and negative forms of soft-key codes match, so code
            // -6 and code 6 both give action 5.
            if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21) {
                keyAction = 5;
            } else if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22) {
                keyAction = 6;
            }
        }


        // lastKey mirrors keyAction so that clearKeys and updateState see the same value.
        lastKey = keyAction;
    }

    public final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // The name-entry screen (state 11) clears on release as well, so one press moves
        // the cursor at most one step.
        if (11 == state) {
            clearKeys();
        }
        // In the game scene, while pressTimer is -1, releasing a soft key, letter key b, f, g, h
        // or t, or a direction or fire key clears the action. Other letter keys leave keyAction
        // set after release.
        if (5 == state && Level.player.pressTimer == -1) {
            if (keyAction != -1) {
                if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21) {
                    keyAction = -1;
                    lastKey = -1;
                } else if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22) {
                    keyAction = -1;
                    lastKey = -1;
                }
            }
            switch (keyCode) {
                case 98:
                case 102:
                case 103:
                case 104:
                case 116:
                    keyAction = -1;
                    lastKey = -1;
                    break;
                default:
                    break;
            }
            switch (gameAction) {
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                case Canvas.FIRE:
                    keyAction = -1;
                    lastKey = -1;
                    return;
                default:
                    break;
            }
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Resets both the current and the last key to -1, meaning no input.
     */
    public static void clearKeys() {
        keyAction = -1;
        lastKey = -1;
    }


    /**
     * Each iteration advances frameTick, updates the per-second frame count, runs and times
     * updateState, advances the play-time clock, repaints and sleeps 20 ms. Exceptions and
     * OutOfMemoryError from update or repaint are caught inside the loop so it keeps going.
     */
    public final void run() {
        try {
            while (true) {
                ++frameTick;
                // lastRepaint was set after the previous sleep and lastTime at the start of the
                // previous iteration, so this is the whole previous iteration, sleep included.
                elapsedMillis = lastRepaint - lastTime;
                lastTime = System.currentTimeMillis();
                // A one-second window: with 40 ms iterations the budget runs out after 25 frames,
                // gets 1000 added back, and fpsCounter restarts at 0. A budget still negative
                // after that is reset to a full 1000.
                tickBudget -= elapsedMillis;
                if (tickBudget < 0L) {
                    tickBudget += 1000L;
                    if (tickBudget < 0L) {
                        tickBudget = 1000L;
                    }
                    fpsCounter = 0;
                } else {
                    ++fpsCounter;
                }
                try {
                    // timers[0] first holds the start time, then the update's duration in
                    // milliseconds.
                    GameWorld.instance.timers[0] = System.currentTimeMillis();
                    updateState();
                    GameWorld.instance.timers[0] = System.currentTimeMillis() - GameWorld.instance.timers[0];
                } catch (OutOfMemoryError oom) {
                } catch (Exception e) {
                    System.out.println("updateWorld wrong");
                }


                // No minutes are added while paused, but lastMinuteTick is not moved either, so
                // the first check after the pause ends can add a minute at once.
                if (System.currentTimeMillis() - lastMinuteTick >= 60000L && state != 12) {
                    lastMinuteTick = System.currentTimeMillis();
                    ++Level.player.minutes;
                    // Minutes wrap at 60 into hours, so 0:59 becomes 1:00. Hours stop at 99.
                    if (Level.player.minutes >= 60) {
                        Level.player.minutes = 0;
                        ++Level.player.hours;
                        if (Level.player.hours >= 99) {
                            Level.player.hours = 99;
                        }
                    }
                    // Each play-time minute lowers stat 2 of a random spawnTable index by 1 or 2.
                    GameWorld.addStat(Math.abs(GameUtil.random.nextInt()) % Level.player.spawnTable.length, 2, -(Math.abs(GameUtil.random.nextInt()) % 2 + 1));
                    if (GameWorld.instance.power > 0) {
                        --GameWorld.instance.power;
                    }
                    // Steps panelX down by 2 only while it is above 1, so it settles at 0 or 1 and
                    // never goes negative.
                    if (GameWorld.instance.panelX > 1) {
                        GameWorld.instance.panelX -= 2;
                    }
                }
                try {
                    repaint();
                    // serviceRepaints waits for paint to finish, so each update is followed by
                    // exactly one drawn frame before the sleep.
                    serviceRepaints();
                    lastRepaint = System.currentTimeMillis();
                } catch (OutOfMemoryError oom) {
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("repaint error");
                }

                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Taken after the sleep, so the next iteration's elapsedMillis includes the 20 ms
                // pause.
                lastRepaint = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the screen to black, centres the view area, applies the shake offsets and draws the
     * current state's screen. It then undoes the translations, draws the overlay sprite while
     * shaking, decays the shake, covers the margins with black bars and records the draw time in
     * timers[1].
     */
    protected final void paint(Graphics graphics) {
        GameWorld.instance.timers[1] = System.currentTimeMillis();
        GameScreen.graphics = graphics;

        graphics.setColor(0);
        graphics.setClip(0, 0, Camera.width, Camera.height);
        graphics.fillRect(0, 0, Camera.width, Camera.height);

        // The local offsetX and offsetY are the centring margins and hide the shake fields, which
        // are named through GameScreen. On a 240-pixel-wide screen with a 176-pixel view the
        // margin is 32.
        int offsetX = (Camera.width - Camera.viewWidth) / 2;
        int offsetY = (Camera.height - Camera.viewHeight) / 2;
        graphics.setFont(Camera.font);
        graphics.translate(offsetX, offsetY);
        graphics.translate(GameScreen.offsetX, GameScreen.offsetY);


        switch (state) {
            case 0:
                if (panelSprite != null) {
                    panelSprite.draw(GameScreen.graphics);
                }
                break;

            // Options screen: background image 99, the two option rows from Hud, and the back
            // label in the bottom-right corner.
            case 1:
                GameUtil.drawImageRegion(graphics, 99, 0, 0, 0, 0, -1, 0);
                Hud.drawOptions(graphics, menuIndex);
                GameScene.setClipFull(graphics);
                graphics.setColor(0);
                graphics.drawString("返回", Camera.width - 2 * Camera.charWidth - 5, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:

                // When loadingScene is set, the title screen acts as the loading display instead. It
                // shows a random tip, loads the current scene, and switches to the game scene once
                // stateStep reaches 100.
                if (!loadingScene) {
                    GameUtil.drawImageRegion(graphics, 99, 0, 0, 0, 0, -1, 0);
                    if (showIntro) {
                        GameUtil.loadImage(98);
                        GameUtil.drawImageRegion(graphics, 98, (Camera.width - GameUtil.images[98].getWidth()) / 2, 150, (Camera.width - GameUtil.images[98].getWidth()) / 2, 150, -1, 0);
                        GameScene.setClipFull(graphics);
                        graphics.setColor(0xffffff);
                        graphics.drawString("按任意键继续", Camera.width / 2, (Camera.height - GameUtil.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        GameUtil.loadImage(95);
                        GameUtil.loadImage(96);
                        GameUtil.loadImage(97);
                        graphics.translate(0, -77);
                        GameUtil.drawImageRegion(graphics, 95, (Camera.width - GameUtil.images[95].getWidth()) / 2, 279, (Camera.width - GameUtil.images[95].getWidth()) / 2, 279, -1, 0);
                        // Items 2 and 3 trade rows in the highlight: item 2 is drawn at 282-3*13 =
                        // 243 and item 3 at 282-2*13 = 256, while any other item i is drawn at
                        // 282-i*13.
                        if (menuIndex == 2) {
                            GameUtil.drawImageRegion(graphics, 96, (Camera.width - GameUtil.images[96].getWidth()) / 2, 282 - (menuIndex + 1) * 13, (Camera.width - GameUtil.images[96].getWidth()) / 2, 282, 49, 13);
                        } else if (menuIndex == 3) {
                            GameUtil.drawImageRegion(graphics, 96, (Camera.width - GameUtil.images[96].getWidth()) / 2, 282 - (menuIndex - 1) * 13, (Camera.width - GameUtil.images[96].getWidth()) / 2, 282, 49, 13);
                        } else {
                            GameUtil.drawImageRegion(graphics, 96, (Camera.width - GameUtil.images[96].getWidth()) / 2, 282 - (menuIndex) * 13, (Camera.width - GameUtil.images[96].getWidth()) / 2, 282, 49, 13);
                        }
                        // The left arrow's x cycles through 116, 115 and 114 as frameTick % 3 goes
                        // from 0 to 2.
                        GameUtil.drawImageRegion(graphics, 97, (int) (81L - frameTick % 3L) + 35, 283, (int) (81L - frameTick % 3L) + 35, 283, -1, 0);
                        graphics.translate(0, 77);
                        GameScene.setClipFull(graphics);
                        // Transform 3 is Sprite.TRANS_ROT180, so the second arrow is image 97
                        // turned around. Its x grows with frameTick % 3 (195 to 197) while the
                        // first arrow's shrinks, so the two move in opposite directions.
                        graphics.drawRegion(GameUtil.images[97], 0, 0, GameUtil.images[97].getWidth(), GameUtil.images[97].getHeight(), 3, (int) (150L + frameTick % 3L) + 45, 206, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, Camera.width, Camera.height);
                graphics.setColor(0xffff00);
                graphics.setFont(Camera.font);
                // A tip is picked only at step 0, so the same tip stays up for the whole load.
                if (GameScene.stateStep == 0) {
                    GameScene.messageBuffer = new StringBuffer(TextData.tips[Math.abs(GameUtil.random.nextInt()) % TextData.tips.length]);
                }
                // loadScene is called on every paint while loading; the percentage shown is
                // GameScene.stateStep.
                MainMidlet.canvas.subScreen.loadScene(GameScene.currentScene);
                graphics.setColor(0xffffff);
                graphics.drawString(GameScene.stateStep + "%", Camera.width / 2, Camera.height - 20, Graphics.HCENTER | Graphics.TOP);
                GameScene.setClipFull(graphics);
                GameUtil.drawWrappedText(graphics, 10, GameUtil.scale, GameScene.messageBuffer, Camera.width / 2, Camera.height - 163, 0, Camera.height - 163, Camera.width, GameUtil.scale * 5 - 2, 16777215, 0);
                // The switch to the game scene happens here in paint, once the step reaches 100.
                if (GameScene.stateStep >= 100) {
                    setState(5);
                }
                break;
            case 5:
                if (subScreen != null) {
                    // animationStep 55 skips scene rendering and shows a black screen with the
                    // loading percentage and tip instead. Rendering exceptions are ignored, so a
                    // failed frame still reaches the fade and ripple steps.
                    if (GameUtil.animationStep != 55) {
                        try {
                            subScreen.renderWorld(GameScreen.graphics);
                            GameScene.renderScene(graphics);
                            GameUtil.drawTransition(graphics, GameUtil.cursorX, GameUtil.cursorY, true);
                        } catch (Exception ignored) {
                        }

                    }
                    if (GameWorld.fullClip) {
                        graphics.setClip(0, 0, Camera.width, Camera.height);
                    }
                    // The fade advances by fadeStep per frame until animationStep reaches 104;
                    // with fadeStep 8 from 0 that takes 13 frames, and the next frame ends fading.
                    // A step of 55 holds the fade.
                    if (GameUtil.fading && GameUtil.animationStep != 55) {
                        if (GameUtil.animationStep < 104) {
                            GameUtil.animationStep += GameUtil.fadeStep;
                        } else {
                            GameUtil.fading = false;
                        }
                    }
                    GameUtil.drawRippleBackground(graphics);
                    if (GameUtil.animationStep == 55) {
                        graphics.setClip(0, 0, Camera.width, Camera.height);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, Camera.width, Camera.height);
                        graphics.setColor(0xffffff);
                        graphics.drawString(GameScene.stateStep + "%", Camera.width / 2, Camera.height - 20, Graphics.HCENTER | Graphics.TOP);
                        GameScene.setClipFull(graphics);
                        GameUtil.drawWrappedText(graphics, 10, GameUtil.scale, GameScene.messageBuffer, Camera.width / 2, Camera.height - 163, 0, Camera.height - 163, Camera.width, GameUtil.scale * 5 - 2, 16777215, 0);
                    }


                }
                break;

            case 6:
                GameUtil.drawImageRegion(graphics, 99, 0, 0, 0, 0, -1, 0);
                Hud.drawStatus(graphics);
                GameScene.setClipFull(graphics);
                graphics.setColor(0);
                graphics.drawString("返回", Camera.width - 2 * Camera.charWidth - 5, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                break;

            case 8:
                GameUtil.drawImageRegion(graphics, 99, 0, 0, 0, 0, -1, 0);
                Hud.drawInfo(graphics);
                GameScene.setClipFull(graphics);
                graphics.setColor(0);
                graphics.drawString("返回", Camera.width - 2 * Camera.charWidth - 5, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                break;

            case 10:
                GameUtil.drawImageRegion(graphics, 99, 0, 0, 0, 0, -1, 0);
                Hud.drawMenu(graphics, menuIndex);
                GameScene.setClipFull(graphics);
                graphics.setColor(0);
                graphics.drawString("确认", 5, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                GameScene.setClipFull(graphics);
                graphics.setColor(0);
                graphics.drawString("返回", Camera.width - 2 * Camera.charWidth - 5, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                break;
            case 11:
                GameUtil.drawImageRegion(graphics, 99, 0, 0, 0, 0, -1, 0);
                panelSprite.setPosition(Camera.width / 2, Camera.height / 2);
                panelSprite.drawAt(graphics, 0, 0);
                // The contents show only after advance returns true for action 7, which state 3's
                // entry set, or at once for any other action. Setting action 0 means later frames
                // skip the wait.
                if (panelSprite.getActionId() == 7 && panelSprite.advance(false) || panelSprite.getActionId() != 7) {
                    panelSprite.setActionId(0);
                    GameUtil.drawActor(graphics, Hud.portraitId, Camera.width / 2, Camera.height / 2 - 18, 0, 0, true);
                    graphics.translate(40, -39);
                    // Draws the chosen letters from partySlots above the current letter row.
                    GameUtil.drawStars(graphics, Level.player.partySlots, 103, 182, 6);
                    GameUtil.drawStars(graphics, letterGrid[letterRow], 99, 204, 6);
                    GameUtil.loadImage(13);
                    // The cursor x is 93 + menuIndex*6, so column 4 puts it at x 117.
                    Hud.drawCursorIcon(graphics, 0, 93 + menuIndex * 6, 219);
                    graphics.translate(-40, 39);
                    GameScene.setClipFull(graphics);
                    graphics.setColor(0xffffff);
                    // Visible on three of every six frames, when frameTick % 6 is 3, 4 or 5.
                    if (frameTick % 6L > 2L) {
                        graphics.drawString("按左软键继续", Camera.width / 2, 205, Graphics.HCENTER | Graphics.TOP);
                    }
                    GameScene.setClipFull(graphics);
                    graphics.setColor(0);
                    graphics.drawString("返回", Camera.width - 2 * Camera.charWidth - 5, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 12:
                GameScene.setClipFull(graphics);
                // Fills with the black set at the start of paint, since nothing in this case has
                // changed the colour before the fill.
                graphics.fillRect(0, 0, Camera.width, Camera.height);
                graphics.setColor(16777215);
                graphics.drawString("暂停中", (Camera.width - 3 * GameUtil.lineHeight) / 2, (Camera.height - 2 * GameUtil.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("返回", Camera.width - 2 * GameUtil.lineHeight - 5, Camera.height - GameUtil.lineHeight - 5, Graphics.TOP | Graphics.LEFT);
                break;
            case 13:
                GameScene.setClipFull(graphics);
                StringBuffer buffer = null;
                if (storyPage == 0) {
                    // Each page has its own image (104 or 105) and its own text.
                    GameUtil.drawImageRegion(graphics, 104, 0, 42, 0, 0, 1000, 1000);
                    buffer = new StringBuffer("万物创始之神爱卡为了阻止阿兰卡大陆走上灾难性的毁灭之路，用尽所有的力量阻止已经叛乱的“审判者”蒂莲卡。在长期的战斗中，万物之神爱卡带着被蒂莲卡残酷屠杀仅存的人类，躲避在“拉奇亚”地区，奋力地抵抗，终于将蒂莲卡不稳定地封印起来。人类暂时脱离了危险。“天空世纪”的时代开始了。");
                } else {
                    GameUtil.drawImageRegion(graphics, 105, 0, 42, 0, 0, 1000, 1000);
                    buffer = new StringBuffer("经过了300多年，蒂莲卡从封印中醒来，赋予陆地上的怪物魔性，并组成魔物军团，准备占领“拉奇亚”，人们的苦难又将再度展开。此时爱卡之神事先创造的芙兰精灵已经觉醒了，等待着她的主人，一起对抗蒂莲卡。");
                }
                StringBuffer wrapped = new StringBuffer(GameUtil.toFullWidthString(buffer));

                // The text is drawn shifted by scrollTimer, and the line count this call returns
                // is what state 13's update uses to decide when the page has finished.
                Level.player.lineCount = (byte) GameUtil.drawWrappedText(graphics, 10, GameUtil.scale, wrapped, Camera.width / 2, Camera.height - 185, 0, Camera.height - 185, Camera.width, GameUtil.scale * 7 - 2, 16777215, Level.player.scrollTimer);
                graphics.setColor(0xffffff);
                graphics.drawString("跳过", Camera.width - 2 * GameUtil.lineHeight, Camera.height - GameUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
                break;

            case 15:
                GameScene.setClipFull(graphics);
                graphics.setColor(0xffffff);
                // Yes and no are drawn in the bottom corners, matching the F and G keys that state
                // 15 reacts to.
                graphics.drawString("确认退出", Camera.width >> 1, Camera.height >> 2, Graphics.HCENTER | Graphics.BASELINE);
                graphics.drawString("是", 10, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("否", Camera.width - Camera.charWidth - 10, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                break;

            case 16:
                GameScene.setClipFull(graphics);
                graphics.setColor(0xffffff);
                for (int i = 0; i < menuTexts.length; ++i) {
                    graphics.drawString(menuTexts[i], Camera.width >> 1, (Camera.height >> 2) + (Camera.fontHeight + 10) * i, Graphics.HCENTER | Graphics.BASELINE);
                }
                graphics.drawString("确认", 10, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("退出", Camera.width - 2 * Camera.charWidth - 5, Camera.height - Camera.fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
        // Undoes both translations so the overlay and margin bars are drawn in plain screen
        // coordinates.
        graphics.translate(-offsetX, -offsetY);
        graphics.translate(-GameScreen.offsetX, -GameScreen.offsetY);
        // The overlay is drawn and advanced only while a shake offset is non-zero and forceReset
        // is clear. Otherwise its action is reset to 0, and forceReset clears once the shake has
        // stopped.
        if (Level.player.overlaySprite != null) {
            if (GameScreen.offsetX == 0 && GameScreen.offsetY == 0 || GameUtil.forceReset) {
                Level.player.overlaySprite.setActionId(0);
            } else {
                Level.player.overlaySprite.setPosition(Camera.width / 2, Camera.height / 2);
                Level.player.overlaySprite.drawAt(graphics, 0, 0);
                Level.player.overlaySprite.advance(false);
            }

            if (GameScreen.offsetX == 0 && GameScreen.offsetY == 0) {
                GameUtil.forceReset = false;
            }
        }

        // Each frame moves the shake through a fixed sequence: 4 goes -3, 1, -2, 0, and -4 goes 3,
        // -1, 2, 0. Any other value, such as 2, -2 or anything beyond ±4, drops straight to 0.
        if (GameScreen.offsetX == 4) {
            GameScreen.offsetX = -3;
        } else if (GameScreen.offsetX == -4) {
            GameScreen.offsetX = 3;
        } else if (GameScreen.offsetX == 3) {
            GameScreen.offsetX = -1;
        } else if (GameScreen.offsetX == -1) {
            GameScreen.offsetX = 2;
        } else if (GameScreen.offsetX == -3) {
            GameScreen.offsetX = 1;
        } else if (GameScreen.offsetX == 1) {
            GameScreen.offsetX = -2;
        } else {
            GameScreen.offsetX = 0;
        }

        if (GameScreen.offsetY == 4) {
            GameScreen.offsetY = -3;
        } else if (GameScreen.offsetY == -4) {
            GameScreen.offsetY = 3;
        } else if (GameScreen.offsetY == 3) {
            GameScreen.offsetY = -1;
        } else if (GameScreen.offsetY == -1) {
            GameScreen.offsetY = 2;
        } else if (GameScreen.offsetY == -3) {
            GameScreen.offsetY = 1;
        } else if (GameScreen.offsetY == 1) {
            GameScreen.offsetY = -2;
        } else {
            GameScreen.offsetY = 0;
        }
        graphics.setColor(0);

        // Top, left, bottom and right bars over the centring margins, so a shaken frame cannot
        // show outside the view area.
        graphics.setClip(0, 0, Camera.width, offsetY);
        graphics.fillRect(0, 0, Camera.width, offsetY);

        graphics.setClip(0, 0, offsetX, Camera.height);
        graphics.fillRect(0, 0, offsetX, Camera.height);

        graphics.setClip(0, Camera.height - offsetY, Camera.width, offsetY);
        graphics.fillRect(0, Camera.height - offsetY, Camera.width, offsetY);

        graphics.setClip(Camera.width - offsetX, offsetY, offsetX, Camera.height);
        graphics.fillRect(Camera.width - offsetX, offsetY, offsetX, Camera.height);

        graphics.setColor(0xff0000);
        graphics.setClip(0, 0, Camera.viewWidth, Camera.viewHeight);


        // timers[1] changes from the start time into paint's duration in milliseconds.
        GameWorld.instance.timers[1] = System.currentTimeMillis() - GameWorld.instance.timers[1];
        String[] labels = {"逻辑处理时间", "绘制时间", "临时时间1", "临时时间2", "临时时间3", "临时时间4", "临时时间5"};

        graphics.setColor(0xff0000);
        // Cleared so that code running outside paint finds no Graphics left over from the last
        // frame.
        GameScreen.graphics = null;
    }

    /**
     * Called when the canvas is hidden. It saves the state and enters pause directly, with no
     * hooks, unless already paused, and stops sound. The game stays paused until G is pressed in
     * state 12.
     */
    public final void hideNotify() {
        logEntries.addElement("hideNotify:" + System.currentTimeMillis());
        if (state != 12) {
            previousState = state;
            state = 12;
            GameUtil.stopSound();
        }
        Camera.release();
    }

    /**
     * Brings the camera back but leaves the pause screen up; only the G key in state 12 returns to
     * previousState.
     */
    public final void showNotify() {
        Camera.resume();
        logEntries.addElement("showNotify:" + System.currentTimeMillis());
    }
}
