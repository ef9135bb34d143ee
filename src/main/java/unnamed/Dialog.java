package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The talk box, the choice box, the shop panels opened by scripts (buy, sell, repair, forge,
 * storage, skill shop, inn, save point), the in-game menu input, and the panels drawn by the title
 * screens and the menus. Everything is static; the script actions fill the talk and choice fields
 * and the update methods close them, which lets the waiting script go on
 * (GameMain.actionDone = true).
 */
public final class Dialog {
    /** Talk box shown. It is closed by updateTalk. */
    public static boolean talking = false;
    /** True when a key closes the talk box (script flag 0); otherwise it closes after TALK_TICKS. */
    public static boolean closeOnKey = false;
    public static StringBuffer talkText = new StringBuffer();
    public static StringBuffer speakerName = new StringBuffer();
    /**
     * Action of the portrait sprite (196). Ids 19 to 22 are the hero's faces; any other id is an
     * NPC's face, whose frame is the expression set by setExpression. A negative id shows none.
     */
    public static int portraitId = -1;
    public static int expression = 0;
    /** 0 puts the talk box at the bottom of the screen, any other value at the top. */
    public static int textBoxPos = 0;
    public static Actor portraitSprite;
    private static final int TALK_LINES = 3;
    private static final int TALK_TICKS = 50;
    private static StringBuffer shownText = null;
    private static int talkScroll = 0;
    private static int talkLines = 0;
    private static int talkTimer = 0;

    /**
     * Choice box shown. The chosen option, numbered from 1 (condition 0 of task 13 reads 1 as yes
     * and 2 as no), stays in selectedOption for condition 0.
     */
    public static boolean choiceActive = false;
    public static boolean confirmFlag = false;
    /** The choice cursor while choiceActive; afterwards the chosen option; -99 means none. */
    public static int selectedOption = -99;
    public static int optionCount = 0;
    public static StringBuffer[] options = new StringBuffer[5];

    /**
     * Shop panel shown. shopType: 2 buy, 4 sell, 5 repair, 6 forge, 7 storage, 8 skill shop, 10
     * inn, 11 save point.
     */
    public static boolean shopActive = false;
    public static int shopType = 0;
    public static Actor shopSprite;
    public static Actor sellSprite;
    public static Actor repairSprite;
    public static Actor forgeSprite;
    public static Actor storageSprite;
    public static Actor skillShopSprite;
    public static Actor innSprite;
    public static Actor saveSprite;
    /** For each panel the cursor is the chosen row, the page the first row shown. */
    public static int shopCursor = 0;
    public static int shopPage = 0;
    public static int sellCursor = 0;
    public static int sellPage = 0;
    public static int repairCursor = 0;
    public static int repairPage = 0;
    /** 0 choose, 1 asking to pay. */
    public static int repairState = 0;
    public static int forgeCursor = 0;
    public static int forgePage = 0;
    /** 0 choose, 1 asking to pay. */
    public static int forgeState = 0;
    public static int storageCursor = 0;
    public static int storagePage = 0;
    /** 0 shows the bag (fire stores), 1 shows the storage (fire takes back). */
    public static int storageState = 0;
    /** Cursor 0..5 within the skill tab; the page is the tab 0..2 of six skills. */
    public static int skillCursor = 0;
    public static int skillPage = 0;
    /** Cursor 0 rest, 1 leave. */
    public static int innCursor = 0;
    public static int innPage = 0;
    /** 0 asking, 1 rested. */
    public static int innState = 0;
    /** Cursor is the save slot 0 or 1. */
    public static int saveCursor = 0;
    public static int savePage = 0;
    /** 0 choose, 1 asking to overwrite, 2 saved. */
    public static int saveState = 0;
    /** The slot last written at the save point. */
    public static int saveSlot = 0;
    /** Items kept at the storage, rows {id, count} like ActorStats.bagItems. */
    public static int[][] storage = new int[20][2];

    /**
     * Goods of the buy shop, rows {item id, price}. Items are sold back at half price; items not
     * listed here are not bought by the shop.
     */
    static int[][] goods = {{1, 20}, {2, 50}, {3, 120}, {4, 20}, {5, 50}, {6, 120}};
    private static final int ROWS = 5;

    /** Set when the exit prompt (GameCanvas state 15) was opened from the in-game system menu. */
    public static boolean exitFromMenu = false;
    /** The hero figure: the name screen and the equipment page draw it (sprite 29, action 6). */
    public static Actor heroFigure;

    /** In-game menu pages in the order left and right go through them. */
    private static final int[] PAGES = {0, 1, 2, 3, 4, 6};
    private static int questFirst = 0;

    /**
     * Shows an NPC's face: the portrait takes the speaker's action and the expression's frame. The
     * hero's faces 19 to 22 are whole actions and are not set here.
     */
    public static void setExpression(int expression) {
        portraitSprite.setAction(portraitId, false);
        portraitSprite.setFrame(expression);
    }

    /**
     * With closeOnKey, confirm or fire shows the next three lines, and closes the box on the last
     * ones; otherwise the box closes by itself after TALK_TICKS ticks.
     */
    public static void updateTalk(int prevAction) {
        startTalk();
        if (closeOnKey) {
            if (Draw.isConfirm(prevAction) || Draw.isFire(prevAction)) {
                if (talkLines > TALK_LINES && -talkScroll + TALK_LINES * Draw.unit < talkLines * Draw.unit) {
                    talkScroll -= TALK_LINES * Draw.unit;
                } else {
                    talking = false;
                    GameMain.actionDone = true;
                }
            }
        } else if (++talkTimer >= TALK_TICKS) {
            talking = false;
            GameMain.actionDone = true;
        }
    }

    /** Each talk action puts a new buffer in talkText; a new buffer starts at its first line. */
    private static void startTalk() {
        if (shownText != talkText) {
            shownText = talkText;
            talkScroll = 0;
            talkTimer = 0;
        }
    }

    /** The box with the portrait above it, the speaker's name and three lines of the text. */
    public static void drawTalk(Graphics g, int pos, StringBuffer text) {
        startTalk();
        int boxH = (TALK_LINES + 1) * Draw.unit + 8;
        int boxY = pos == 0 ? Camera.screenHeight - boxH : 0;
        if (portraitId >= 0) {
            if (portraitId >= 19 && portraitId <= 22) {
                portraitSprite.setActionIfChanged(portraitId);
            }
            portraitSprite.setPosition(Camera.screenWidth / 5, pos == 0 ? boxY : boxY + boxH);
            portraitSprite.drawAt(g, 0, 0);
        }
        drawBox(g, 0, boxY, Camera.screenWidth, boxH);
        g.setColor(0xFFFF00);
        g.drawString(speakerName.toString(), 8, boxY + 4, Graphics.TOP | Graphics.LEFT);
        int textY = boxY + 4 + Draw.unit;
        StringBuffer lines = Draw.formatText(new StringBuffer(Draw.fullWidthCopy(text)));
        talkLines = Draw.drawTextBox(g, charsPerLine(16), Draw.unit, lines, Camera.screenWidth / 2, textY, 0, textY, Camera.screenWidth, TALK_LINES * Draw.unit, 0xFFFFFF, talkScroll);
        GameMain.resetClip(g);
        if (closeOnKey && -talkScroll + TALK_LINES * Draw.unit < talkLines * Draw.unit && GameCanvas.tick % 6 > 2) {
            // more lines follow: the down arrow of image 13
            Draw.drawImage(g, 13, Camera.screenWidth - 12, boxY + boxH - 8, Camera.screenWidth - 12, boxY + boxH - 5, 5, 3);
        }
    }

    /** Blanks the options and puts the cursor on the first one. */
    public static void resetChoices() {
        for (int i = 0; i < options.length; i++) {
            options[i] = new StringBuffer();
        }
        selectedOption = 1;
    }

    /** Up and down move the cursor and wrap at both ends; confirm or fire chooses. */
    public static void updateChoice() {
        int count = optionCount > options.length ? options.length : optionCount;
        int action = GameCanvas.action;
        if (Draw.isUp(action)) {
            selectedOption--;
            if (selectedOption < 1) {
                selectedOption = count;
            }
        } else if (Draw.isDown(action)) {
            selectedOption++;
            if (selectedOption > count) {
                selectedOption = 1;
            }
        } else if (Draw.isConfirm(action) || Draw.isFire(action)) {
            choiceActive = false;
            GameMain.actionDone = true;
        }
    }

    /**
     * A centred box of count options, at most lines.length (a script may set a larger count), the
     * selected one (numbered from 1) highlighted and pointed at by the cursor.
     */
    public static void drawChoices(int selected, int charsPerLine, Graphics g, int lineHeight, StringBuffer[] lines, int count) {
        if (count > lines.length) {
            count = lines.length;
        }
        int w = charsPerLine * Camera.wideCharWidth + 24;
        for (int i = 0; i < count; i++) {
            if (lines[i].length() * Camera.wideCharWidth + 24 > w) {
                w = lines[i].length() * Camera.wideCharWidth + 24;
            }
        }
        int h = count * lineHeight + 8;
        int x = (Camera.screenWidth - w) / 2;
        int y = (Camera.screenHeight - h) / 2;
        drawBox(g, x, y, w, h);
        for (int i = 0; i < count; i++) {
            g.setColor(i == selected - 1 ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(lines[i].toString(), x + 16, y + 4 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (selected >= 1 && selected <= count) {
            drawCursor(g, 0, x + 8, y + 4 + (selected - 1) * lineHeight + lineHeight / 2);
        }
    }

    /** Puts the panel of shopType on its first row and first step. */
    public static void openShop() {
        switch (shopType) {
            case 2:
                shopCursor = 0;
                shopPage = 0;
                break;
            case 4:
                sellCursor = 0;
                sellPage = 0;
                break;
            case 5:
                repairCursor = 0;
                repairPage = 0;
                repairState = 0;
                break;
            case 6:
                forgeCursor = 0;
                forgePage = 0;
                forgeState = 0;
                break;
            case 7:
                storageCursor = 0;
                storagePage = 0;
                storageState = 0;
                break;
            case 8:
                skillCursor = 0;
                skillPage = 0;
                break;
            case 10:
                innCursor = 0;
                innPage = 0;
                innState = 0;
                break;
            case 11:
                saveCursor = 0;
                savePage = 0;
                saveState = 0;
                break;
            default:
                break;
        }
    }

    /** Runs the open panel's keys; cancel closes a panel from its first step. */
    public static void updateShop() {
        int action = GameCanvas.action;
        boolean ok = Draw.isConfirm(action) || Draw.isFire(action);
        boolean back = Draw.isCancel(action);
        switch (shopType) {
            case 2:
                if (back) {
                    closeShop();
                } else if (ok) {
                    buy(goods[shopCursor][0], goods[shopCursor][1]);
                } else {
                    shopCursor = moveRow(action, shopCursor, goods.length);
                    shopPage = pageOf(shopCursor);
                }
                break;
            case 4: {
                int[] rows = sellRows();
                if (back) {
                    closeShop();
                } else if (ok && rows.length > 0) {
                    sell(rows[sellCursor]);
                    if (sellCursor >= sellRows().length && sellCursor > 0) {
                        sellCursor--;
                    }
                } else {
                    sellCursor = moveRow(action, sellCursor, rows.length);
                }
                sellPage = pageOf(sellCursor);
                break;
            }
            case 5: {
                int[] rows = repairRows();
                if (repairState == 0) {
                    if (back) {
                        closeShop();
                    } else if (ok && rows.length > 0) {
                        repairState = 1;
                    } else {
                        repairCursor = moveRow(action, repairCursor, rows.length + 1);
                    }
                } else if (back) {
                    repairState = 0;
                } else if (ok) {
                    repair(repairCursor < rows.length ? rows[repairCursor] : -1);
                    repairState = 0;
                    repairCursor = 0;
                }
                repairPage = pageOf(repairCursor);
                break;
            }
            case 6: {
                int[] rows = equippedRows();
                if (forgeState == 0) {
                    if (back) {
                        closeShop();
                    } else if (ok && rows.length > 0 && ActorStats.slotRanks[rows[forgeCursor]] < 9) {
                        forgeState = 1;
                    } else {
                        forgeCursor = moveRow(action, forgeCursor, rows.length);
                    }
                } else if (back) {
                    forgeState = 0;
                } else if (ok) {
                    forge(rows[forgeCursor]);
                    forgeState = 0;
                }
                forgePage = pageOf(forgeCursor);
                break;
            }
            case 7: {
                if (back) {
                    closeShop();
                    break;
                }
                if (Draw.isConfirm(action)) {
                    storageState = storageState == 0 ? 1 : 0;
                    storageCursor = 0;
                } else if (Draw.isFire(action)) {
                    if (storageState == 0) {
                        moveStack(ActorStats.bagItems, storage, storageCursor);
                    } else {
                        moveStack(storage, ActorStats.bagItems, storageCursor);
                    }
                } else {
                    storageCursor = moveGrid(action, storageCursor, 20);
                }
                storagePage = storageState;
                break;
            }
            case 8:
                if (back) {
                    closeShop();
                } else if (ok) {
                    learnSkill(skillPage * 6 + skillCursor);
                } else if (Draw.isLeft(action)) {
                    skillCursor--;
                    if (skillCursor < 0) {
                        skillCursor = 5;
                        skillPage = skillPage == 0 ? 2 : skillPage - 1;
                    }
                } else if (Draw.isRight(action)) {
                    skillCursor++;
                    if (skillCursor > 5) {
                        skillCursor = 0;
                        skillPage = skillPage == 2 ? 0 : skillPage + 1;
                    }
                } else if (Draw.isUp(action)) {
                    skillPage = skillPage == 0 ? 2 : skillPage - 1;
                } else if (Draw.isDown(action)) {
                    skillPage = skillPage == 2 ? 0 : skillPage + 1;
                }
                break;
            case 10:
                if (innState == 1) {
                    if (ok || back) {
                        closeShop();
                    }
                } else if (back || (ok && innCursor == 1)) {
                    closeShop();
                } else if (ok) {
                    if (rest()) {
                        innState = 1;
                    }
                } else {
                    innCursor = moveRow(action, innCursor, 2);
                }
                innPage = pageOf(innCursor);
                break;
            case 11:
                if (saveState == 2) {
                    if (ok || back) {
                        closeShop();
                    }
                } else if (saveState == 1) {
                    if (ok) {
                        save(saveCursor);
                    } else if (back) {
                        saveState = 0;
                    }
                } else if (back) {
                    closeShop();
                } else if (ok) {
                    if (Draw.slotSaved[saveCursor]) {
                        saveState = 1;
                    } else {
                        save(saveCursor);
                    }
                } else if (Draw.isLeft(action) || Draw.isRight(action) || Draw.isUp(action) || Draw.isDown(action)) {
                    saveCursor = saveCursor == 0 ? 1 : 0;
                }
                savePage = 0;
                break;
            default:
                if (back || ok) {
                    closeShop();
                }
                break;
        }
    }

    private static void closeShop() {
        shopActive = false;
        GameMain.actionDone = true;
    }

    /**
     * Buys one item for price: refused with a notice when the money is short or the bag has no
     * room for it; otherwise the money is taken and the item put in the bag.
     */
    static boolean buy(int itemId, int price) {
        if (ActorStats.heroGold < price) {
            Draw.showToast("需" + price + "金钱不够");
            return false;
        }
        if (Draw.freeSlots(ActorStats.bagItems) == 0 && Draw.itemCount(itemId) == 0) {
            Draw.showToast("背包已满请整理！");
            return false;
        }
        ActorStats.heroGold -= price;
        Draw.addToBag(itemId, ActorStats.bagItems);
        return true;
    }

    /** The goods price of an item, or 0 when the shop does not trade it. */
    static int priceOf(int itemId) {
        for (int i = 0; i < goods.length; i++) {
            if (goods[i][0] == itemId) {
                return goods[i][1];
            }
        }
        return 0;
    }

    /** Bag rows holding goods, which the shop buys back. */
    private static int[] sellRows() {
        int[][] bag = ActorStats.bagItems;
        int n = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i][0] != 0 && priceOf(bag[i][0]) > 0) {
                n++;
            }
        }
        int[] rows = new int[n];
        n = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i][0] != 0 && priceOf(bag[i][0]) > 0) {
                rows[n++] = i;
            }
        }
        return rows;
    }

    /** Sells one of the bag row's items at half its price. */
    static void sell(int row) {
        int id = ActorStats.bagItems[row][0];
        ActorStats.heroGold += priceOf(id) / 2;
        Draw.removeItems(id, 1);
    }

    /** Equipped slots that have lost durability. */
    private static int[] repairRows() {
        int n = 0;
        for (int i = 0; i < ActorStats.durability.length; i++) {
            if (ActorStats.equippedIds[i] != 0 && ActorStats.durability[i] != 100) {
                n++;
            }
        }
        int[] rows = new int[n];
        n = 0;
        for (int i = 0; i < ActorStats.durability.length; i++) {
            if (ActorStats.equippedIds[i] != 0 && ActorStats.durability[i] != 100) {
                rows[n++] = i;
            }
        }
        return rows;
    }

    /** Missing durability times level / 2, for one slot or (slot -1) for every equipped slot. */
    static int repairPrice(int slot) {
        int damage = 0;
        for (int i = 0; i < ActorStats.durability.length; i++) {
            if ((slot == -1 || slot == i) && ActorStats.equippedIds[i] != 0 && ActorStats.durability[i] != 100) {
                damage += 100 - ActorStats.durability[i];
            }
        }
        return damage * ActorStats.level / 2;
    }

    /** Repairs one slot, or every slot for -1, when the money suffices. */
    static boolean repair(int slot) {
        int price = repairPrice(slot);
        if (ActorStats.heroGold < price) {
            Draw.showToast("需" + price + "金钱不够");
            return false;
        }
        ActorStats.heroGold -= price;
        for (int i = 0; i < ActorStats.durability.length; i++) {
            if ((slot == -1 || slot == i) && ActorStats.equippedIds[i] != 0) {
                ActorStats.durability[i] = 100;
            }
        }
        return true;
    }

    /** Equipped slots. */
    private static int[] equippedRows() {
        int n = 0;
        for (int i = 0; i < ActorStats.equippedIds.length; i++) {
            if (ActorStats.equippedIds[i] != 0) {
                n++;
            }
        }
        int[] rows = new int[n];
        n = 0;
        for (int i = 0; i < ActorStats.equippedIds.length; i++) {
            if (ActorStats.equippedIds[i] != 0) {
                rows[n++] = i;
            }
        }
        return rows;
    }

    /** Forging a slot costs 100 per rank it reaches. */
    static int forgePrice(int slot) {
        return (ActorStats.slotRanks[slot] + 1) * 100;
    }

    /**
     * Forges an equipped slot one rank up (at most 9): every effect of the item gains 1 (amounts
     * stay below 100, see the bonus code in GameMain.updateGame).
     */
    static boolean forge(int slot) {
        int price = forgePrice(slot);
        if (ActorStats.heroGold < price) {
            Draw.showToast("需" + price + "金钱不够");
            return false;
        }
        ActorStats.heroGold -= price;
        ActorStats.slotRanks[slot]++;
        int[] effects = ActorStats.equipEffects[slot];
        for (int j = 0; j < effects.length; j++) {
            if (effects[j] != 0 && effects[j] % 100 < 99) {
                effects[j]++;
            }
        }
        return true;
    }

    /** Moves the stack in from[row] to the same item's stack in to, or to an empty row there. */
    private static void moveStack(int[][] from, int[][] to, int row) {
        if (from[row][0] == 0) {
            return;
        }
        int target = -1;
        for (int i = 0; i < to.length && target == -1; i++) {
            if (to[i][0] == from[row][0]) {
                target = i;
            }
        }
        for (int i = 0; i < to.length && target == -1; i++) {
            if (to[i][0] == 0) {
                target = i;
            }
        }
        if (target == -1) {
            Draw.showToast("背包已满请整理！");
            return;
        }
        to[target][0] = from[row][0];
        to[target][1] += from[row][1];
        from[row][0] = 0;
        from[row][1] = 0;
    }

    /** Learning a skill or raising it one level costs 100 per level it reaches. */
    static int skillPrice(int skill) {
        return (ActorStats.actionCooldowns[skill][2] == 0 ? 1 : ActorStats.actionCooldowns[skill][3] + 1) * 100;
    }

    /**
     * Opens a locked skill, or raises an open one a level, up to 9 and to the last level of its
     * ConstantTables.cooldownTable row.
     */
    static boolean learnSkill(int skill) {
        int[] data = ActorStats.actionCooldowns[skill];
        int top = ConstantTables.cooldownTable[skill].length - 1;
        if (top > 9) {
            top = 9;
        }
        if (data[2] != 0 && data[3] >= top) {
            Draw.showToast("已达到最大等级");
            return false;
        }
        int price = skillPrice(skill);
        if (ActorStats.heroGold < price) {
            Draw.showToast("需" + price + "金钱不够");
            return false;
        }
        ActorStats.heroGold -= price;
        if (data[2] == 0) {
            data[2] = 1;
        } else {
            data[3]++;
        }
        return true;
    }

    /** A night at the inn costs 10 per level. */
    static int innPrice() {
        return ActorStats.level * 10;
    }

    /** Rest: full HP and MP for innPrice. */
    static boolean rest() {
        int price = innPrice();
        if (ActorStats.heroGold < price) {
            Draw.showToast("需" + price + "金钱不够");
            return false;
        }
        ActorStats.heroGold -= price;
        ActorStats.currentHp = ActorStats.maxHpBase + ActorStats.maxHpGain;
        ActorStats.currentMp = ActorStats.maxMpBase + ActorStats.maxMpGain;
        return true;
    }

    private static void save(int slot) {
        Draw.saveGame(slot);
        saveSlot = slot;
        saveState = 2;
    }

    /** Up and down move through count rows, wrapping at both ends. */
    private static int moveRow(int action, int cursor, int count) {
        if (count <= 0) {
            return 0;
        }
        if (Draw.isUp(action)) {
            cursor--;
            if (cursor < 0) {
                cursor = count - 1;
            }
        } else if (Draw.isDown(action)) {
            cursor++;
            if (cursor >= count) {
                cursor = 0;
            }
        }
        return cursor;
    }

    /** Moves in a grid of five columns: left and right by one, up and down by a row, clamped. */
    private static int moveGrid(int action, int cursor, int count) {
        if (Draw.isLeft(action) && cursor > 0) {
            cursor--;
        } else if (Draw.isRight(action) && cursor < count - 1) {
            cursor++;
        } else if (Draw.isUp(action) && cursor >= 5) {
            cursor -= 5;
        } else if (Draw.isDown(action) && cursor + 5 < count) {
            cursor += 5;
        }
        return cursor;
    }

    /** The first row of the page that holds the cursor. */
    private static int pageOf(int cursor) {
        return cursor / ROWS * ROWS;
    }

    public static void drawShop(Graphics g, Actor panel, int cursor, int page) {
        drawPanel(g, panel, "购买");
        for (int i = page; i < goods.length && i < page + ROWS; i++) {
            drawRow(g, i - page, i == cursor, goods[i][0], Draw.itemName(goods[i][0]), goods[i][1]);
        }
        drawArrows(g, page, goods.length);
        drawMoney(g);
    }

    public static void drawSell(Graphics g, Actor panel, int cursor, int page) {
        drawPanel(g, panel, "出售");
        int[] rows = sellRows();
        for (int i = page; i < rows.length && i < page + ROWS; i++) {
            int id = ActorStats.bagItems[rows[i]][0];
            drawRow(g, i - page, i == cursor, id, Draw.itemName(id) + "×" + ActorStats.bagItems[rows[i]][1], priceOf(id) / 2);
        }
        if (rows.length == 0) {
            drawLine(g, 0, "没有可以出售的物品", 0xFFFFFF);
        }
        drawArrows(g, page, rows.length);
        drawMoney(g);
    }

    public static void drawRepair(Graphics g, Actor panel, int cursor, int page, int state) {
        drawPanel(g, panel, "修理");
        int[] rows = repairRows();
        for (int i = page; i <= rows.length && i < page + ROWS; i++) {
            if (i < rows.length) {
                int slot = rows[i];
                drawRow(g, i - page, i == cursor, ActorStats.equippedIds[slot], Draw.itemName(ActorStats.equippedIds[slot]) + " " + ActorStats.durability[slot] + "%", repairPrice(slot));
            } else if (rows.length > 0) {
                drawRow(g, i - page, i == cursor, 0, "全部修理", repairPrice(-1));
            }
        }
        if (rows.length == 0) {
            drawLine(g, 0, "装备不需要修理", 0xFFFFFF);
        }
        drawArrows(g, page, rows.length + 1);
        drawMoney(g);
        if (state == 1) {
            drawPrompt(g, "修理需要" + repairPrice(cursor < rows.length ? rows[cursor] : -1) + "金，确定吗？");
        }
    }

    public static void drawForge(Graphics g, Actor panel, int cursor, int page, int state) {
        drawPanel(g, panel, "锻造");
        int[] rows = equippedRows();
        for (int i = page; i < rows.length && i < page + ROWS; i++) {
            int slot = rows[i];
            drawRow(g, i - page, i == cursor, ActorStats.equippedIds[slot], Draw.itemName(ActorStats.equippedIds[slot]) + " +" + ActorStats.slotRanks[slot], ActorStats.slotRanks[slot] < 9 ? forgePrice(slot) : 0);
        }
        if (rows.length == 0) {
            drawLine(g, 0, "没有穿戴装备", 0xFFFFFF);
        }
        drawArrows(g, page, rows.length);
        drawMoney(g);
        if (state == 1) {
            drawPrompt(g, "锻造需要" + forgePrice(rows[cursor]) + "金，确定吗？");
        }
    }

    /** The bag (state 0) or the storage (state 1) as a grid of five columns. */
    public static void drawStorage(Graphics g, Actor panel, int cursor, int page, int state) {
        drawPanel(g, panel, state == 0 ? "存放物品" : "取出物品");
        int[][] bag = state == 0 ? ActorStats.bagItems : storage;
        int x0 = Camera.screenWidth / 2 - 65;
        int y0 = listTop();
        for (int i = 0; i < bag.length; i++) {
            int x = x0 + i % 5 * 28;
            int y = y0 + i / 5 * 27;
            if (bag[i][0] != 0) {
                drawItemIcon(g, bag[i][0], x, y);
                Draw.drawSmallNumber(g, bag[i][1], x + 21, y + 13, 1);
            }
        }
        drawCursor(g, 0, x0 + 19 + cursor % 5 * 28, y0 + 16 + cursor / 5 * 27);
        if (bag[cursor][0] != 0) {
            drawLine(g, 5, Draw.itemName(bag[cursor][0]), 0xFFFFFF);
        }
        GameMain.resetClip(g);
        g.setColor(0xFFFFFF);
        g.drawString(state == 0 ? "左软键：取出" : "左软键：存放", x0, y0 + 4 * 27 + 4, Graphics.TOP | Graphics.LEFT);
    }

    /** Six skills of the tab page with their levels and the price of the next one. */
    public static void drawSkillShop(Graphics g, Actor panel, int cursor, int page) {
        drawPanel(g, panel, "学习技能");
        for (int i = 0; i < 6; i++) {
            int skill = page * 6 + i;
            int[] data = ActorStats.actionCooldowns[skill];
            String name = ActorStats.skillTexts[skill << 1].toString() + (data[2] == 0 ? " 未开启" : " " + data[3] + "级");
            drawSkillRow(g, i, i == cursor, skill, name, skillPrice(skill));
        }
        drawMoney(g);
    }

    public static void drawInn(Graphics g, Actor panel, int cursor, int page, int state) {
        drawPanel(g, panel, "旅馆");
        if (state == 1) {
            drawLine(g, 0, "休息好了，体力和魔法已恢复", 0xFFFFFF);
        } else {
            drawLine(g, 0, "住宿一晚需要" + innPrice() + "金", 0xFFFFFF);
            drawLine(g, 2 - page, "休息", cursor == 0 ? 0xFFFF00 : 0xFFFFFF);
            drawLine(g, 3 - page, "离开", cursor == 1 ? 0xFFFF00 : 0xFFFFFF);
            drawCursor(g, 0, listLeft() - 8, listTop() + (2 + cursor - page) * Draw.unit + Draw.unit / 2);
        }
        drawMoney(g);
    }

    public static void drawSave(Graphics g, Actor panel, int cursor, int page, int state, int slot) {
        drawPanel(g, panel, "保存进度");
        drawSlots(g, cursor);
        if (state == 1) {
            drawPrompt(g, "覆盖存档" + (cursor + 1) + "吗？");
        } else if (state == 2) {
            drawPrompt(g, "已保存到存档" + (slot + 1));
        }
    }

    private static void drawPanel(Graphics g, Actor panel, String title) {
        Draw.drawSprite(g, panel, Camera.screenWidth / 2, Camera.screenHeight / 2, 0, 0, true);
        GameMain.resetClip(g);
        g.setColor(0xFFFFFF);
        g.drawString(title, Camera.screenWidth / 2, listTop() - Draw.unit - 6, Graphics.TOP | Graphics.HCENTER);
    }

    private static int listLeft() {
        return Camera.screenWidth / 2 - 80;
    }

    private static int listTop() {
        return Camera.screenHeight / 2 - 60;
    }

    /** One list row: item icon, text and price (price 0 is not shown). */
    private static void drawRow(Graphics g, int row, boolean selected, int itemId, String text, int price) {
        int y = listTop() + row * (Draw.unit + 4);
        if (itemId != 0) {
            drawItemIcon(g, itemId, listLeft(), y);
        }
        GameMain.resetClip(g);
        g.setColor(selected ? 0xFFFF00 : 0xFFFFFF);
        g.drawString(text, listLeft() + 22, y + 2, Graphics.TOP | Graphics.LEFT);
        if (price > 0) {
            g.drawString(price + "金", listLeft() + 160, y + 2, Graphics.TOP | Graphics.RIGHT);
        }
        if (selected) {
            drawCursor(g, 0, listLeft() - 6, y + 9);
        }
    }

    /** Six rows at the pitch of the icons, so that the money line below stays clear of them. */
    private static void drawSkillRow(Graphics g, int row, boolean selected, int skill, String text, int price) {
        int y = listTop() + row * (Draw.unit + 2);
        drawIcon(g, skill, listLeft(), y, 18, 18, true);
        GameMain.resetClip(g);
        g.setColor(selected ? 0xFFFF00 : 0xFFFFFF);
        g.drawString(text, listLeft() + 22, y + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(price + "金", listLeft() + 160, y + 2, Graphics.TOP | Graphics.RIGHT);
        if (selected) {
            drawCursor(g, 0, listLeft() - 6, y + 9);
        }
    }

    private static void drawLine(Graphics g, int row, String text, int color) {
        GameMain.resetClip(g);
        g.setColor(color);
        g.drawString(text, listLeft(), listTop() + row * Draw.unit, Graphics.TOP | Graphics.LEFT);
    }

    /** The blinking up and down arrows of image 13 when rows lie above or below the page. */
    private static void drawArrows(Graphics g, int page, int count) {
        int blink = GameCanvas.tick % 6 > 2 ? 0 : 1;
        int x = listLeft() + 170;
        if (page > 0) {
            Draw.drawImage(g, 13, x, listTop() - 6 + blink, x, listTop() - 6 + blink, 5, 3);
        }
        if (page + ROWS < count) {
            int y = listTop() + ROWS * (Draw.unit + 4);
            Draw.drawImage(g, 13, x, y - 3 - blink, x, y - blink, 5, 3);
        }
    }

    private static void drawMoney(Graphics g) {
        GameMain.resetClip(g);
        g.setColor(0xFFFFFF);
        int y = listTop() + ROWS * (Draw.unit + 4) + 8;
        g.drawString("金钱", listLeft(), y, Graphics.TOP | Graphics.LEFT);
        Draw.drawNumber(g, 94, ActorStats.heroGold, listLeft() + 2 * Camera.wideCharWidth + 6, y + 4, 0, 0, 5, 8, 5, 0);
    }

    /** A small box in the middle of the screen with a question or a result. */
    private static void drawPrompt(Graphics g, String text) {
        int w = text.length() * Camera.wideCharWidth + 16;
        int h = Draw.unit * 2 + 8;
        int x = (Camera.screenWidth - w) / 2;
        int y = (Camera.screenHeight - h) / 2;
        drawBox(g, x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawString(text, Camera.screenWidth / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFF00);
        g.drawString("确认", x + 8, y + 4 + Draw.unit, Graphics.TOP | Graphics.LEFT);
        g.drawString("返回", x + w - 8, y + 4 + Draw.unit, Graphics.TOP | Graphics.RIGHT);
    }

    private static void drawBox(Graphics g, int x, int y, int w, int h) {
        GameMain.resetClip(g);
        g.setColor(0x102040);
        g.fillRect(x, y, w, h);
        g.setColor(0xC0C0C0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** An 18x18 item icon from its QuestTable.textIndex strip. */
    private static void drawItemIcon(Graphics g, int itemId, int x, int y) {
        Draw.drawImage(g, QuestTable.textIndex[itemId][0], x - QuestTable.textIndex[itemId][1] * 18, y, x, y, 18, 18);
    }

    private static int charsPerLine(int margin) {
        return (Camera.screenWidth - margin) / Camera.wideCharWidth;
    }

    /**
     * The in-game menu's keys, outside events. With no menu open, the left soft key opens it on
     * the status page. On a page's first level left and right go through the pages, confirm or
     * fire enters the page and cancel closes the menu; inside a page cancel goes back a level.
     * While the cursor plays its confirm animation (actionKey 1) keys wait: MenuRenderer applies
     * the choice when it ends. Returns true while the menu takes the keys.
     */
    public static boolean handleInput() {
        int action = GameCanvas.action;
        if (ActorStats.menuIndex == -1) {
            if (!Draw.isConfirm(action)) {
                return false;
            }
            openPage(0);
            GameCanvas.clearActions();
            return true;
        }
        if (ActorStats.actionKey == 1) {
            GameCanvas.clearActions();
            return true;
        }
        boolean ok = Draw.isConfirm(action) || Draw.isFire(action);
        boolean back = Draw.isCancel(action);
        switch (ActorStats.menuIndex) {
            case 0:
                pageKeys(action, ok, back);
                break;
            case 1:
                bagKeys(action, ok, back);
                break;
            case 2:
                skillKeys(action, ok, back);
                break;
            case 3:
                equipKeys(action, ok, back);
                break;
            case 4:
                questKeys(action, ok, back);
                break;
            case 6:
                systemKeys(action, ok, back);
                break;
            default:
                ActorStats.menuIndex = -1;
                break;
        }
        GameCanvas.clearActions();
        return true;
    }

    /** Shows a page on its first level. */
    private static void openPage(int page) {
        ActorStats.menuIndex = page;
        ActorStats.actionKey = 0;
        ActorStats.detailOffset = 0;
        ActorStats.slotPage = -1;
        ActorStats.slotCursor = 0;
        ActorStats.upgradeCursor = -1;
        ActorStats.upgradeState = 0;
        ActorStats.equipCursor = -1;
        ActorStats.equipState = 0;
        ActorStats.questCursor = -1;
        ActorStats.questPage = -1;
        ActorStats.systemState = -1;
        ActorStats.systemOption = 0;
        ActorStats.systemValue = 0;
    }

    /** First level of any page: left and right change the page, cancel closes the menu. */
    private static boolean pageKeys(int action, boolean ok, boolean back) {
        int at = 0;
        while (PAGES[at] != ActorStats.menuIndex) {
            at++;
        }
        if (back) {
            ActorStats.menuIndex = -1;
        } else if (Draw.isLeft(action)) {
            openPage(PAGES[at == 0 ? PAGES.length - 1 : at - 1]);
        } else if (Draw.isRight(action)) {
            openPage(PAGES[at == PAGES.length - 1 ? 0 : at + 1]);
        } else {
            return ok;
        }
        return false;
    }

    /** Item bag: grid of 20 (selectedSlot), then the list use / hotkey 1-3 / drop. */
    private static void bagKeys(int action, boolean ok, boolean back) {
        if (ActorStats.slotPage == -1) {
            if (pageKeys(action, ok, back)) {
                ActorStats.slotPage = 0;
            }
        } else if (ActorStats.slotPage == 0) {
            if (back) {
                ActorStats.slotPage = -1;
            } else if (ok) {
                if (ActorStats.bagItems[ActorStats.selectedSlot][0] != 0) {
                    ActorStats.slotPage = 1;
                    ActorStats.slotCursor = 0;
                }
            } else {
                int slot = moveGrid(action, ActorStats.selectedSlot, ActorStats.bagItems.length);
                if (slot != ActorStats.selectedSlot) {
                    ActorStats.selectedSlot = slot;
                    ActorStats.detailOffset = 0;
                }
            }
        } else {
            if (back) {
                ActorStats.slotPage = 0;
            } else if (ok) {
                ActorStats.slotType = ActorStats.slotCursor;
                ActorStats.actionKey = 1;
            } else {
                ActorStats.slotCursor = moveRow(action, ActorStats.slotCursor, 5);
            }
        }
    }

    /**
     * Skills: the tab (upgradePage), then a skill of the tab (selectedUpgrade; up and down scroll
     * its text), then for an open skill the list hotkey 1-3 / back.
     */
    private static void skillKeys(int action, boolean ok, boolean back) {
        if (ActorStats.upgradeCursor == -1) {
            if (pageKeys(action, ok, back)) {
                ActorStats.upgradeCursor = 0;
                ActorStats.upgradePage = 0;
            }
        } else if (ActorStats.upgradeCursor == 0) {
            if (back) {
                ActorStats.upgradeCursor = -1;
            } else if (ok) {
                ActorStats.upgradeCursor = 1;
                ActorStats.selectedUpgrade = 0;
                ActorStats.upgradeOffset = 0;
            } else if (Draw.isLeft(action)) {
                ActorStats.upgradePage = ActorStats.upgradePage == 0 ? 2 : ActorStats.upgradePage - 1;
            } else if (Draw.isRight(action)) {
                ActorStats.upgradePage = ActorStats.upgradePage == 2 ? 0 : ActorStats.upgradePage + 1;
            }
        } else if (ActorStats.upgradeCursor == 1) {
            if (back) {
                ActorStats.upgradeCursor = 0;
            } else if (ok) {
                if (ActorStats.actionCooldowns[ActorStats.upgradePage * 6 + ActorStats.selectedUpgrade][2] != 0) {
                    ActorStats.upgradeCursor = 2;
                    ActorStats.upgradeState = 0;
                }
            } else if (Draw.isLeft(action)) {
                ActorStats.selectedUpgrade = ActorStats.selectedUpgrade == 0 ? 5 : ActorStats.selectedUpgrade - 1;
                ActorStats.upgradeOffset = 0;
            } else if (Draw.isRight(action)) {
                ActorStats.selectedUpgrade = ActorStats.selectedUpgrade == 5 ? 0 : ActorStats.selectedUpgrade + 1;
                ActorStats.upgradeOffset = 0;
            } else if (Draw.isUp(action)) {
                if (ActorStats.upgradeOffset < 0) {
                    ActorStats.upgradeOffset += Draw.unit;
                }
            } else if (Draw.isDown(action)) {
                if (-ActorStats.upgradeOffset + 4 * Draw.unit < ActorStats.upgradeLines * Draw.unit) {
                    ActorStats.upgradeOffset -= Draw.unit;
                }
            }
        } else {
            if (back) {
                ActorStats.upgradeCursor = 1;
            } else if (ok) {
                ActorStats.actionKey = 1;
            } else {
                ActorStats.upgradeState = moveRow(action, ActorStats.upgradeState, 4);
            }
        }
    }

    /**
     * Equipment: a slot (equipPage; 0..9 worn, 10 and up the equipment bag), then the list
     * unequip / back for a worn slot or equip / drop / back for a bag entry.
     */
    private static void equipKeys(int action, boolean ok, boolean back) {
        int count = 10 + ActorStats.equipBagItems.length;
        int slot = ActorStats.equipPage;
        if (ActorStats.equipCursor == -1) {
            if (pageKeys(action, ok, back)) {
                ActorStats.equipCursor = 0;
                ActorStats.equipPage = 0;
            }
        } else if (ActorStats.equipCursor == 0) {
            if (back) {
                ActorStats.equipCursor = -1;
            } else if (ok) {
                if (slot < 10 ? ActorStats.equippedIds[slot] != 0 : ActorStats.equipBagItems[slot - 10][0] != 0) {
                    ActorStats.equipCursor = 1;
                    ActorStats.equipState = 0;
                }
            } else {
                if (Draw.isLeft(action)) {
                    slot = slot == 0 ? count - 1 : slot - 1;
                } else if (Draw.isRight(action)) {
                    slot = slot == count - 1 ? 0 : slot + 1;
                } else if (Draw.isUp(action)) {
                    // worn slots stand two a row (6 to 9 share the last row), the bag five a row
                    slot = slot >= 15 ? slot - 5 : slot >= 10 ? 6 : slot >= 2 ? slot - 2 : slot;
                } else if (Draw.isDown(action)) {
                    slot = slot >= 10 ? (slot + 5 < count ? slot + 5 : slot) : slot >= 6 ? 10 : slot + 2;
                }
                if (slot != ActorStats.equipPage) {
                    ActorStats.equipPage = slot;
                    ActorStats.detailOffset = 0;
                }
            }
        } else {
            if (back) {
                ActorStats.equipCursor = 0;
            } else if (ok) {
                ActorStats.actionKey = 1;
            } else {
                ActorStats.equipState = moveRow(action, ActorStats.equipState, slot < 10 ? 2 : 3);
            }
        }
    }

    /**
     * Quest log: the tab (questPage 0 taken, 1 ready to hand in), then a quest of the tab; up and
     * down move, and the list scrolls past maxRows rows through selectedGroup.
     */
    private static void questKeys(int action, boolean ok, boolean back) {
        if (ActorStats.questCursor == -1) {
            if (pageKeys(action, ok, back)) {
                ActorStats.questCursor = 0;
                ActorStats.questPage = 0;
            }
        } else if (ActorStats.questCursor == 0) {
            if (back) {
                ActorStats.questCursor = -1;
                ActorStats.questPage = -1;
            } else if (ok) {
                int[] quests = questRecords(ActorStats.questPage);
                if (quests.length > 0) {
                    ActorStats.questCursor = 1;
                    ActorStats.selectedRow = 0;
                    questFirst = 0;
                    ActorStats.selectedGroup = quests[0];
                    ActorStats.detailOffset = 0;
                }
            } else if (Draw.isLeft(action) || Draw.isRight(action)) {
                ActorStats.questPage = ActorStats.questPage == 0 ? 1 : 0;
            }
        } else {
            int[] quests = questRecords(ActorStats.questPage);
            int at = questFirst + ActorStats.selectedRow;
            if (back) {
                ActorStats.questCursor = 0;
                ActorStats.selectedGroup = 0;
            } else if (quests.length > 0) {
                at = moveRow(action, at, quests.length);
                if (at < questFirst) {
                    questFirst = at;
                } else if (at >= questFirst + ActorStats.maxRows) {
                    questFirst = at - ActorStats.maxRows + 1;
                }
                if (at != questFirst + ActorStats.selectedRow) {
                    ActorStats.detailOffset = 0;
                }
                ActorStats.selectedRow = at - questFirst;
                ActorStats.selectedGroup = quests[questFirst];
            }
        }
        GameMain.pendingCount = questRecords(0).length;
        GameMain.readyQuestCount = questRecords(1).length;
    }

    /**
     * Ordinals, among all quest records of GameMain.eventQueue, of those whose status (record
     * field 4, the requirements-met flag) is status; MenuRenderer skips selectedGroup records
     * before listing.
     */
    private static int[] questRecords(int status) {
        Vector queue = GameMain.eventQueue;
        Vector found = new Vector();
        int ordinal = 0;
        for (int i = 0; i < queue.size(); i++) {
            Object entry = queue.elementAt(i);
            if (entry instanceof Integer && ((Integer) entry).intValue() < 0) {
                if (((Integer) queue.elementAt(i + 4)).intValue() == status) {
                    found.addElement(new Integer(ordinal));
                }
                ordinal++;
            }
        }
        int[] result = new int[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) found.elementAt(i)).intValue();
        }
        return result;
    }

    /**
     * System page: systemOption 0 save, 1 load, 2 settings, 3 portraits, 4 quit; systemState 1
     * shows the option's panel, whose cursor is systemValue.
     */
    private static void systemKeys(int action, boolean ok, boolean back) {
        if (ActorStats.systemState == -1) {
            if (pageKeys(action, ok, back)) {
                ActorStats.systemState = 0;
                ActorStats.systemOption = 0;
            }
        } else if (ActorStats.systemState == 0) {
            if (back) {
                ActorStats.systemState = -1;
            } else if (ok) {
                if (ActorStats.systemOption == 4) {
                    exitFromMenu = true;
                    GameCanvas.setState(15);
                } else {
                    ActorStats.systemState = 1;
                    ActorStats.systemValue = 0;
                    if (ActorStats.systemOption == 3) {
                        portraitSprite.setAction(0, false);
                    }
                }
            } else {
                ActorStats.systemOption = moveRow(action, ActorStats.systemOption, 5);
            }
        } else if (back) {
            ActorStats.systemState = 0;
        } else {
            switch (ActorStats.systemOption) {
                case 0:
                    if (ok) {
                        Draw.saveGame(ActorStats.systemValue);
                        Draw.showToast("已保存到存档" + (ActorStats.systemValue + 1));
                        ActorStats.systemState = 0;
                    } else if (Draw.isLeft(action) || Draw.isRight(action) || Draw.isUp(action) || Draw.isDown(action)) {
                        ActorStats.systemValue = ActorStats.systemValue == 0 ? 1 : 0;
                    }
                    break;
                case 1:
                    if (ok) {
                        loadSlot(ActorStats.systemValue);
                    } else if (Draw.isLeft(action) || Draw.isRight(action) || Draw.isUp(action) || Draw.isDown(action)) {
                        ActorStats.systemValue = ActorStats.systemValue == 0 ? 1 : 0;
                    }
                    break;
                case 2:
                    if (Draw.isUp(action) || Draw.isDown(action)) {
                        toggleSetting(ActorStats.systemValue);
                    } else if (Draw.isLeft(action) || Draw.isRight(action)) {
                        ActorStats.systemValue = ActorStats.systemValue == 0 ? 1 : 0;
                    } else if (ok) {
                        ActorStats.systemState = 0;
                    }
                    break;
                default:
                    // portraits: left and right go through the actions of sprite 196
                    if (Draw.isRight(action)) {
                        if (portraitSprite.setAction(ActorStats.systemValue + 1, false)) {
                            ActorStats.systemValue++;
                        } else {
                            ActorStats.systemValue = 0;
                        }
                    } else if (Draw.isLeft(action) && ActorStats.systemValue > 0) {
                        ActorStats.systemValue--;
                    } else if (ok) {
                        ActorStats.systemState = 0;
                    }
                    break;
            }
        }
    }

    /** Loads a slot as the title's load page does (GameCanvas state 10). */
    private static void loadSlot(int slot) {
        if (Draw.loadSave(slot, false)) {
            ActorStats.menuIndex = -1;
            GameCanvas.setState(3);
            Draw.loadSave(slot, false);
            GameCanvas.stateChanged = true;
            GameMain.loadPhase = 0;
            GameMain.showPlayer = true;
        }
    }

    /** Row 0 switches the music (stopping the track when turned off), row 1 the sound effects. */
    private static void toggleSetting(int row) {
        if (row == 0) {
            Draw.musicOn = !Draw.musicOn;
            if (!Draw.musicOn) {
                Draw.stopMusic();
            }
        } else {
            Draw.sfxOn = !Draw.sfxOn;
        }
    }

    /** Title settings page (GameCanvas state 1): music and sound effects, cursor on row. */
    public static void drawOptions(Graphics g, int row) {
        if (openTitlePanel(g)) {
            drawSettingRows(g, row);
        }
    }

    /** The system page's settings panel; its cursor is ActorStats.systemValue. */
    public static void drawSettings(Graphics g) {
        drawBox(g, Camera.screenWidth / 2 - 70, Camera.screenHeight / 2 - 30, 140, 2 * Draw.unit + 20);
        drawSettingRows(g, ActorStats.systemValue);
    }

    private static void drawSettingRows(Graphics g, int row) {
        String[] names = {"音乐", "音效"};
        boolean[] on = {Draw.musicOn, Draw.sfxOn};
        for (int i = 0; i < 2; i++) {
            int y = Camera.screenHeight / 2 - 20 + i * (Draw.unit + 4);
            GameMain.resetClip(g);
            g.setColor(i == row ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(names[i], Camera.screenWidth / 2 - 40, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(on[i] ? "开" : "关", Camera.screenWidth / 2 + 30, y, Graphics.TOP | Graphics.LEFT);
            if (i == row) {
                drawCursor(g, 0, Camera.screenWidth / 2 - 48, y + Draw.unit / 2);
            }
        }
    }

    /** Help page (GameCanvas state 6). */
    public static void drawHelp(Graphics g) {
        if (openTitlePanel(g)) {
            drawPages(g, HELP);
        }
    }

    /** About page (GameCanvas state 8). */
    public static void drawInfo(Graphics g) {
        if (openTitlePanel(g)) {
            drawPages(g, ABOUT);
        }
    }

    private static final String[] HELP = {
        "操作说明",
        "方向键：移动",
        "5键：攻击，按住连击",
        "*键、0键、#键：技能",
        "1键、3键、7键：快捷物品",
        "左软键：打开菜单",
        "右软键：返回",
        "菜单中左右键切换页面，5键或左软键确认。",
        "在技能页可以把技能设到快捷键，在物品页可以把物品设到快捷键。",
        "装备会慢慢损耗耐久度，可以在城里修理。",
        "和人物对话可以接受任务，任务完成后回去交付可得到奖励。",
        "在存档点或系统菜单中保存进度。"
    };

    private static final String[] ABOUT = {
        "关于",
        "动作角色扮演游戏",
        "版本：1.0",
        "左右键翻页，任意键返回。"
    };

    /**
     * The text of rows, eleven lines a page from Draw.pageScroll; the line count goes to
     * Draw.scrollSteps, which bounds the paging in GameCanvas.
     */
    private static void drawPages(Graphics g, String[] rows) {
        int perLine = charsPerLine(60);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            text.append(rows[i]);
            Draw.padLine(text, perLine);
        }
        StringBuffer lines = Draw.formatText(new StringBuffer(Draw.fullWidthCopy(text)));
        int top = Camera.screenHeight / 2 - 11 * Draw.unit / 2;
        Draw.scrollSteps = Draw.drawTextBox(g, perLine, Draw.unit, lines, Camera.screenWidth / 2, top, 0, top, Camera.screenWidth, 11 * Draw.unit, 0xFFFFFF, Draw.pageScroll);
        GameMain.resetClip(g);
        int blink = GameCanvas.tick % 6 > 2 ? 0 : 1;
        if (Draw.pageScroll < 0) {
            Draw.drawImage(g, 13, Camera.screenWidth / 2, top - 6 + blink, Camera.screenWidth / 2, top - 6 + blink, 5, 3);
        }
        if (Draw.pageScroll > -1 * (Draw.scrollSteps - 11) * Draw.unit) {
            Draw.drawImage(g, 13, Camera.screenWidth / 2, top + 11 * Draw.unit + 3 - blink, Camera.screenWidth / 2, top + 11 * Draw.unit + 6 - blink, 5, 3);
        }
    }

    /**
     * Draws the title panel (GameCanvas.sprite, 172) at the centre. Its opening action 7 plays to
     * the end and then gives way to the open panel, action 2; returns true once it is open.
     */
    private static boolean openTitlePanel(Graphics g) {
        Actor panel = GameCanvas.sprite;
        panel.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
        panel.drawAt(g, 0, 0);
        if (panel.getActionId() == 7) {
            if (panel.advance(false)) {
                panel.setAction(2, false);
            }
            return false;
        }
        panel.advance(true);
        return true;
    }

    /** Title load page (GameCanvas state 10): the two save slots, cursor on slot. */
    public static void drawLoadPage(Graphics g, int slot) {
        if (openTitlePanel(g)) {
            drawSlots(g, slot);
        }
    }

    /** The system page's save panel. */
    public static void drawSaveSlots(Graphics g, int slot) {
        drawSlots(g, slot);
        GameMain.resetClip(g);
        g.setColor(0xFFFFFF);
        g.drawString("保存进度", Camera.screenWidth / 2, Camera.screenHeight / 2 - 50, Graphics.TOP | Graphics.HCENTER);
    }

    /** The system page's load panel. */
    public static void drawLoadSlots(Graphics g, int slot) {
        drawSlots(g, slot);
        GameMain.resetClip(g);
        g.setColor(0xFFFFFF);
        g.drawString("读取进度", Camera.screenWidth / 2, Camera.screenHeight / 2 - 50, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The two save slots side by side from the store's preview (Draw.slotSaved, slotLevel,
     * slotScene), the chosen one highlighted.
     */
    private static void drawSlots(Graphics g, int slot) {
        int w = 100;
        int h = 3 * Draw.unit + 8;
        int y = Camera.screenHeight / 2 - 30;
        for (int i = 0; i < 2; i++) {
            int x = Camera.screenWidth / 2 - w - 4 + i * (w + 8);
            drawBox(g, x, y, w, h);
            g.setColor(i == slot ? 0xFFFF00 : 0xFFFFFF);
            g.drawString("存档" + (i + 1), x + w / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
            if (Draw.slotSaved[i]) {
                g.drawString("等级" + Draw.slotLevel[i], x + w / 2, y + 4 + Draw.unit,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString("场景" + Draw.slotScene[i], x + w / 2, y + 4 + 2 * Draw.unit,
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString("空", x + w / 2, y + 4 + Draw.unit, Graphics.TOP | Graphics.HCENTER);
            }
            if (i == slot) {
                drawCursor(g, 0, x + 6, y + 4 + Draw.unit / 2);
            }
        }
    }

    /**
     * The menu cursor (ActorStats.cursorSprite, 181) in action anim at (x, y): action 0 loops;
     * any other action (1 = confirming) plays once and holds its last frame, which MenuRenderer
     * waits for.
     */
    public static void drawCursor(Graphics g, int anim, int x, int y) {
        Actor cursor = ActorStats.cursorSprite;
        cursor.setActionIfChanged(anim);
        Draw.drawSprite(g, cursor, x, y, 0, 0, anim == 0);
    }

    /**
     * Icons of an equipment bag, five a row, 28 by 27 px. A row's icon id is [5] (swapped with the
     * worn slot's icon on equipping); a piece that has none yet shows its own id's icon.
     */
    public static void drawBagIcons(Graphics g, int x, int y, int[][] bag) {
        for (int i = 0; i < bag.length; i++) {
            if (bag[i][0] != 0) {
                drawItemIcon(g, bag[i][5] != 0 ? bag[i][5] : bag[i][0], x + i % 5 * 28, y + i / 5 * 27);
            }
        }
    }

    /**
     * Icon number icon as a w x h cell at (x, y). skill true: the skill icon sheet
     * (ActorStats.iconBase + 7), six skills a row on a 20 px grid; false: the status icon strip,
     * image 14, one row of w px cells.
     */
    public static void drawIcon(Graphics g, int icon, int x, int y, int w, int h, boolean skill) {
        if (skill) {
            Draw.drawImage(g, ActorStats.iconBase + 7, x - icon % 6 * 20, y - icon / 6 * 20, x, y, w, h);
        } else {
            Draw.drawImage(g, 14, x - icon * w, y, x, y, w, h);
        }
    }

    /** Half-dims a size x size square at (x, y) with color: the mark of a locked entry. */
    public static void drawMarker(Graphics g, int x, int y, int color, int size) {
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0x80000000 | (color & 0xFFFFFF);
        }
        GameMain.resetClip(g);
        g.drawRGB(pixels, 0, size, x, y, size, size, true);
    }

    /**
     * The name and description of an item in a box of rows lines at y (a negative y counts from
     * the bottom of the screen), scrolled by scroll. kind 4: worn slot slot, with its durability;
     * 5: equipment bag entry slot, with its level; 6: item bag entry, with its count. Returns the
     * number of lines, or lines when there is no item.
     */
    public static byte drawSlotItem(int kind, Graphics g, int itemId, int centerX, int y, int rows, int lines, int scroll, int slot, int charsPerLine) {
        if (itemId == 0) {
            return (byte) lines;
        }
        if (y < 0) {
            y += Camera.screenHeight;
        }
        StringBuffer text = new StringBuffer(Draw.itemName(itemId));
        if (kind == 4) {
            text.append(" 耐久" + ActorStats.durability[slot] + "%");
        } else if (kind == 5) {
            text.append(" 等级" + ActorStats.equipBagItems[slot][1]);
        } else {
            text.append(" ×" + Draw.itemCount(itemId));
        }
        Draw.padLine(text, charsPerLine);
        text.append(Draw.itemInfo(itemId));
        StringBuffer wrapped = Draw.formatText(new StringBuffer(Draw.fullWidthCopy(text)));
        int height = rows * Draw.unit;
        int count = Draw.drawTextBox(g, charsPerLine, Draw.unit, wrapped, centerX, y, 0, y, Camera.screenWidth, height, 0xFFFFFF, scroll);
        GameMain.resetClip(g);
        return (byte) count;
    }

    /** A bar of width px for value out of max: kind 0 HP (red), 1 MP (blue). */
    public static void drawBar(Graphics g, int x, int y, int value, int max, int width, int kind) {
        int fill = max > 0 ? value * width / max : 0;
        if (fill < 0) {
            fill = 0;
        } else if (fill > width) {
            fill = width;
        }
        GameMain.resetClip(g);
        g.setColor(0x303030);
        g.fillRect(x, y, width, 6);
        g.setColor(kind == 0 ? 0xE02020 : 0x2060E0);
        g.fillRect(x, y, fill, 6);
    }

    /** The play HUD, while no menu or shop covers the world: the hero's HP and MP bars. */
    public static void drawOverlay(Graphics g) {
        if (ActorStats.menuIndex != -1 || shopActive) {
            return;
        }
        drawBar(g, 8, 8, ActorStats.currentHp, ActorStats.maxHpBase + ActorStats.maxHpGain, 60, 0);
        drawBar(g, 8, 16, ActorStats.currentMp, ActorStats.maxMpBase + ActorStats.maxMpGain, 60, 1);
    }
}
