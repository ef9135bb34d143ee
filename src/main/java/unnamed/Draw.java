package unnamed;

import com.MainMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Shared game helpers of the play side: numbered images, key tests on the action codes, music,
 * text, the sprite factory, hit numbers and effects, the scene transition, items and bag, and the
 * save store. Everything is static.
 */
public final class Draw {

    private Draw() {
    }

    public static Random random = new Random();

    /** Numbered images, loaded on first use from /res/imgs/<id>.png. Scene loads drop them all. */
    public static Image[] images = new Image[200];

    public static void loadImage(int id) {
        if (images[id] == null) {
            images[id] = Camera.loadImage("/" + id + ".png", false);
        }
    }

    /**
     * Draws image id with its top-left corner at (x, y), showing only the part inside the clip
     * rectangle. A clipW of -1 draws the whole image without touching the clip; otherwise the clip
     * is set back to the full screen afterwards.
     */
    public static void drawImage(Graphics g, int id, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        loadImage(id);
        if (images[id] == null) {
            return;
        }
        if (clipW == -1) {
            g.drawImage(images[id], x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(images[id], x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
    }

    /**
     * Draws value with the digit strip of image id: digit d is the w x h cell at (srcX + d * w,
     * srcY). Digits are step pixels apart; align 0 puts the first digit at x, align 1 ends the last
     * digit at x.
     */
    public static void drawNumber(Graphics g, int id, int value, int x, int y, int srcX, int srcY, int w, int h,
            int step, int align) {
        String digits = String.valueOf(Math.abs(value));
        int left = x;
        if (align == 1) {
            left = x - digits.length() * step;
        }
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            int cellX = left + i * step;
            drawImage(g, id, cellX - srcX - d * w, y - srcY, cellX, y, w, h);
        }
    }

    /** A small number (money, counts) in the 5 x 8 digits of image 94; align as drawNumber. */
    public static void drawSmallNumber(Graphics g, int value, int x, int y, int align) {
        drawNumber(g, 94, value, x, y, 0, 0, 5, 8, 5, align);
    }

    /**
     * Draws a row of letters, pitch pixels apart: codes 0..25 are A..Z, 26..51 are a..z, and -1 is
     * an empty place.
     */
    public static void drawLetters(Graphics g, int[] letters, int x, int y, int pitch) {
        GameMain.resetClip(g);
        g.setColor(0xffffff);
        for (int i = 0; i < letters.length; i++) {
            if (letters[i] == -1) {
                continue;
            }
            char c = letters[i] < 26 ? (char) ('A' + letters[i]) : (char) ('a' + letters[i] - 26);
            g.drawChar(c, x + i * pitch, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static boolean isUp(int action) {
        return action == 0;
    }

    public static boolean isLeft(int action) {
        return action == 1;
    }

    public static boolean isDown(int action) {
        return action == 2;
    }

    public static boolean isRight(int action) {
        return action == 3;
    }

    public static boolean isFire(int action) {
        return action == 4;
    }

    /** Left soft key. */
    public static boolean isConfirm(int action) {
        return action == 5;
    }

    /** Right soft key. */
    public static boolean isCancel(int action) {
        return action == 6;
    }

    /** Skill hotkeys '*', '0' and '#'; the item hotkeys '1', '3' and '7' are actions 10, 12 and 16. */
    public static boolean isSkill1Pressed(int action) {
        return action == 8;
    }

    public static boolean isSkill2Pressed(int action) {
        return action == 9;
    }

    public static boolean isSkill3Pressed(int action) {
        return action == 7;
    }

    /** Drops the pressed and held action, so the key that opened a talk does not also answer it. */
    public static void resetKeys() {
        GameCanvas.action = -1;
        GameCanvas.prevAction = -1;
    }

    public static boolean musicOn = true;
    public static boolean sfxOn = true;
    /** A sound effect waiting for the next tick (-1 none) and the play count handed with it. */
    public static int soundId = -1;
    public static int soundLoops = 0;
    private static int currentTrack = -1;

    private static String soundPath(int id) {
        return "/res/sound/" + id + ".mid";
    }

    /**
     * Starts music track id, looping. Called every frame with the track the state wants, so a
     * track that already plays is left alone; nothing plays while musicOn is off or while the game
     * is paused (state 12), whose resume starts the track of the state it returns to.
     */
    public static void playMusic(int id) {
        if (!musicOn || id == currentTrack || GameCanvas.state == 12) {
            return;
        }
        currentTrack = id;
        Camera.resume();
        Camera.setSound(soundPath(id), -1);
    }

    public static void stopMusic() {
        if (currentTrack != -1) {
            currentTrack = -1;
            Camera.pause();
        }
    }

    public static void vibrate(int ms) {
        if (sfxOn) {
            Display.getDisplay(MainMidlet.instance).vibrate(ms);
        }
    }

    /** A heavy hit: the screen jumps 4 px to a random side on both axes and the hit sound is queued. */
    public static void playHitSound() {
        GameCanvas.shakeX = (random.nextInt() & 1) == 0 ? 4 : -4;
        GameCanvas.shakeY = (random.nextInt() & 1) == 0 ? 4 : -4;
        soundId = 11;
        soundLoops = 0;
    }

    public static int shakeTicks = 0;
    public static int shakeStrength = 0;
    private static int shakeOffsetX = 0;
    private static int shakeOffsetY = 0;

    /**
     * While ticks run, the world pass (restore false) moves the drawing by a random offset of up to
     * strength pixels; the canvas pass after the interface (restore true) moves it back.
     */
    public static void drawShake(Graphics g, int ticks, int strength, boolean restore) {
        if (restore) {
            g.translate(-shakeOffsetX, -shakeOffsetY);
            shakeOffsetX = 0;
            shakeOffsetY = 0;
            return;
        }
        if (ticks > 0 && strength > 0) {
            shakeOffsetX = random.nextInt() % (strength + 1);
            shakeOffsetY = random.nextInt() % (strength + 1);
            g.translate(shakeOffsetX, shakeOffsetY);
        }
    }

    private static int[][] motes = new int[30][2];

    public static boolean isDarkScene(int sceneId) {
        return sceneId == 40 || sceneId == 43 || sceneId == 46;
    }

    /** Scatters the light motes over w x h; with reset false, motes already placed stay. */
    public static void initDarkness(boolean reset, int w, int h) {
        for (int i = 0; i < motes.length; i++) {
            if (reset || (motes[i][0] == 0 && motes[i][1] == 0)) {
                motes[i][0] = Math.abs(random.nextInt()) % w;
                motes[i][1] = Math.abs(random.nextInt()) % h;
            }
        }
    }

    /** The motes rise one pixel a frame and drift sideways; one leaving the top comes back at the bottom. */
    public static void drawDarkness(Graphics g, int color, int w, int h) {
        g.setColor(color);
        for (int i = 0; i < motes.length; i++) {
            motes[i][1]--;
            motes[i][0] += random.nextInt() % 2;
            if (motes[i][1] < 0) {
                motes[i][1] = h;
                motes[i][0] = Math.abs(random.nextInt()) % w;
            }
            g.fillRect(motes[i][0], motes[i][1], 2, 2);
        }
    }

    /**
     * A transition runs while inTransition is set: screenState climbs by screenStateStep per frame from 0,
     * holds at 55 (screen covered) while GameMain loads the scene, then climbs on to 104.
     */
    public static boolean inTransition = false;
    public static int screenState = 104;
    public static int screenStateStep = 5;
    /** The step handed to startTransition at a scene switch; it must divide 55. */
    public static int sceneSwitchStep = 5;
    /** Set from a scene switch until the game ticks again; the warp lookup keeps its result meanwhile. */
    public static boolean triggersBlocked = false;

    /** Called at every scene switch: starts the transition with the given step. */
    public static void startTransition(int step) {
        inTransition = true;
        screenState = 0;
        screenStateStep = step;
        triggersBlocked = true;
        messageShown = false;
        toastTicks = 0;
    }

    /** Black bands that close over the screen up to 55 and open again after it. */
    public static void drawTransitionBands(Graphics g) {
        if (!inTransition) {
            return;
        }
        int band = 16;
        int cover;
        if (screenState <= 55) {
            cover = band * screenState / 55;
        } else {
            cover = band * (104 - screenState) / 49;
        }
        g.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
        g.setColor(0);
        for (int y = 0; y < Camera.screenHeight; y += band) {
            g.fillRect(0, y, Camera.screenWidth, cover);
        }
    }

    /** While a menu or shop covers the world, quests, monsters and triggers wait. */
    public static boolean isBlocked() {
        return ActorStats.menuIndex != -1 || Dialog.shopActive;
    }

    /**
     * Once per game tick: ends the scene-switch block, plays the queued sound effect and counts
     * down a toast. A toast that a script stopped for (script action 17 clears actionDone right
     * after showing it) lets the script go on when it disappears.
     */
    public static void tick() {
        triggersBlocked = false;
        if (soundId != -1) {
            if (sfxOn) {
                Camera.setSound(soundPath(soundId), soundLoops);
            }
            soundId = -1;
        }
        if (toastTicks > 0) {
            if (toastTicks == toastLength) {
                toastHolds = toastHolds && !GameMain.actionDone;
            }
            toastTicks--;
            if (toastTicks == 0) {
                messageShown = false;
                if (toastHolds) {
                    GameMain.actionDone = true;
                }
            }
        }
    }

    /** Line pitch in pixels, and the glyph size of the font. */
    public static int unit = 16;
    public static int fontSize = 12;
    /** Paged text: pageScroll is 0 or negative (pages of 11 lines), scrollSteps the line count. */
    public static int pageScroll = 0;
    public static int scrollSteps = 0;

    /**
     * The message box: messageTimer counts the characters typed so far, messageScroll the lines
     * scrolled away. A persistent message stays after a scripted wait ends.
     */
    public static boolean messageShown = false;
    public static boolean messagePersistent = false;
    public static String messageText = "";
    public static int messageScroll = 0;
    public static int messageTimer = 0;
    public static int lineChars = 10;
    private static final int toastLength = 40;
    private static int toastTicks = 0;
    private static boolean toastHolds = false;

    /** Colour codes are these full-width marks (typed as ^ { } | in data); each picks a colour. */
    private static final String colorMarks = "\uff3e\uff5b\uff5d\uff5c";
    public static int[] textColors = { 0xffffff, 0xff4040, 0x40ff40, 0xffff00 };

    public static int colorCodeIndex(char c) {
        return colorMarks.indexOf(c);
    }

    /** Turns ASCII into full-width characters in place (a space becomes the ideographic space). */
    public static StringBuffer formatText(StringBuffer text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                text.setCharAt(i, '\u3000');
            } else if (c > ' ' && c < 0x7f) {
                text.setCharAt(i, (char) (c + 0xfee0));
            }
        }
        return text;
    }

    /** The full-width copy of text. */
    public static String fullWidthCopy(StringBuffer text) {
        return formatText(new StringBuffer(text.toString())).toString();
    }

    private static int plainLength(StringBuffer text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (colorCodeIndex(text.charAt(i)) == -1) {
                count++;
            }
        }
        return count;
    }

    /** Pads with full-width spaces until the text fills whole lines of perLine characters. */
    public static void padLine(StringBuffer text, int perLine) {
        while (plainLength(text) % perLine != 0) {
            text.append('\u3000');
        }
    }

    /**
     * Draws text in lines of perLine characters, the block centred on centerX, from y moved by
     * scrollY, inside the clip rectangle. Colour codes switch the colour and take no place. Returns
     * the number of lines.
     */
    public static int drawTextBox(Graphics g, int perLine, int lineH, StringBuffer text, int centerX, int y,
            int clipX, int clipY, int clipW, int clipH, int color, int scrollY) {
        int charW = Camera.wideCharWidth;
        int left = centerX - perLine * charW / 2;
        g.setClip(clipX, clipY, clipW, clipH);
        g.setColor(color);
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int code = colorCodeIndex(c);
            if (code != -1) {
                g.setColor(textColors[code]);
                continue;
            }
            g.drawChar(c, left + n % perLine * charW, y + scrollY + n / perLine * lineH, Graphics.TOP | Graphics.LEFT);
            n++;
        }
        g.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
        return (n + perLine - 1) / perLine;
    }

    /**
     * Types the message: each call shows speed more characters (messageTimer), in lines of perLine
     * from (x, y); past maxLines the oldest lines scroll away (messageScroll). The script that
     * showed it (action 15) goes on once the last character is out.
     */
    public static void drawWrappedText(Graphics g, String text, int perLine, int charW, int lineH, int x, int y,
            int speed, int maxLines) {
        int plain = plainLength(new StringBuffer(text));
        if (messageTimer < plain) {
            messageTimer = Math.min(plain, messageTimer + speed);
            if (messageTimer == plain) {
                GameMain.actionDone = true;
            }
        }
        int typedLines = (messageTimer + perLine - 1) / perLine;
        messageScroll = typedLines > maxLines ? typedLines - maxLines : 0;
        GameMain.resetClip(g);
        g.setColor(0xffffff);
        int n = 0;
        for (int i = 0; i < text.length() && n < messageTimer; i++) {
            char c = text.charAt(i);
            int code = colorCodeIndex(c);
            if (code != -1) {
                g.setColor(textColors[code]);
                continue;
            }
            int row = n / perLine - messageScroll;
            if (row >= 0) {
                g.drawChar(c, x + n % perLine * charW, y + row * lineH, Graphics.TOP | Graphics.LEFT);
            }
            n++;
        }
    }

    /**
     * Shows text in the message box at once; it goes away by itself after toastLength ticks. A
     * script already waiting for something else is not released by it.
     */
    public static void showToast(String text) {
        messageText = text;
        messageShown = true;
        messagePersistent = false;
        messageScroll = 0;
        messageTimer = text.length();
        toastTicks = toastLength;
        toastHolds = GameMain.actionDone;
    }

    /** The build order used for every object: action 0, position, then the wanted action and frame. */
    public static Actor createSprite(Animation bank, int id, int action, int x, int y, int frame, boolean flag) {
        Actor sprite = new Actor(bank, id, flag);
        sprite.setAction(0, false);
        sprite.setPosition(x, y);
        sprite.setAction(action, false);
        sprite.setFrame(frame);
        return sprite;
    }

    /** Places the sprite at (x, y), draws it against the view origin (camX, camY) and advances it. */
    public static void drawSprite(Graphics g, Actor sprite, int x, int y, int camX, int camY, boolean loop) {
        sprite.setPosition(x, y);
        sprite.drawAt(g, camX, camY);
        sprite.advance(loop);
    }

    private static int boxTop(Actor sprite) {
        int[] box = new int[Config.frameLimit];
        if (sprite.collectPartBoxes(box, 1, 0, 0) > 0) {
            return box[1];
        }
        return sprite.posY;
    }

    /**
     * The draw list holds (sprite, Integer kind, monster or null) triples ordered by the top of the
     * blocking box. The new triple goes before the first one whose top is not above its own.
     */
    public static void insertByDepth(Monster monster, Actor sprite, Vector list, int kind) {
        int top = boxTop(sprite);
        int i = 0;
        while (i < list.size()) {
            if (top <= boxTop((Actor) list.elementAt(i))) {
                break;
            }
            i += 3;
        }
        list.insertElementAt(monster, i);
        list.insertElementAt(new Integer(kind), i);
        list.insertElementAt(sprite, i);
    }

    /**
     * Draws a hit popup at screen position (x, y) and its number above it. Kind -10 is a miss,
     * +-1 a critical, +-3 a heavy hit; negative kinds are hits on the hero. While the target is
     * busy (a skill or a knock-back running) the number sits one line higher. The caller advances
     * the popup.
     */
    public static void drawHitEffect(Graphics g, Actor effect, int damage, int x, int y, int busy, int kind) {
        effect.setPosition(x, y);
        effect.drawAt(g, 0, 0);
        int numberY = y - 10 - effect.getFrameIndex() * 2;
        if (busy != 0) {
            numberY -= unit;
        }
        String text;
        if (kind == -10) {
            text = "MISS";
            g.setColor(0xffffff);
        } else {
            text = String.valueOf(damage);
            if (kind == 1 || kind == -1) {
                g.setColor(0xffff00);
            } else if (kind == 3 || kind == -3) {
                g.setColor(0xff8000);
            } else if (kind < 0) {
                g.setColor(0xff4040);
            } else {
                g.setColor(0xffffff);
            }
        }
        g.drawString(text, x, numberY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Starts a timed effect {kind, delay, ticks} in table: the row that already has this kind is
     * restarted, otherwise the first free row (kind 0) is used.
     */
    public static void startEffect(int[][] table, int kind, int delay, int ticks) {
        int row = -1;
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == kind) {
                row = i;
                break;
            }
        }
        if (row == -1) {
            for (int i = 0; i < table.length; i++) {
                if (table[i][0] == 0) {
                    row = i;
                    break;
                }
            }
        }
        if (row != -1) {
            table[row][0] = kind;
            table[row][1] = delay;
            table[row][2] = ticks;
        }
    }

    /**
     * The drop roll of a dead monster (table columns 25, 27, 28, 29): itemA drops with chanceA
     * percent and itemB with chanceB percent; a unique monster drops both. A drop goes into the bag
     * and is announced.
     */
    public static void rollDrops(int chanceA, int chanceB, int itemA, int itemB, boolean unique) {
        if (itemA > 0 && (unique || Math.abs(random.nextInt()) % 100 < chanceA)) {
            dropItem(itemA);
        }
        if (itemB > 0 && (unique || Math.abs(random.nextInt()) % 100 < chanceB)) {
            dropItem(itemB);
        }
    }

    private static void dropItem(int id) {
        if (addToBag(id, isEquipment(id) ? ActorStats.equipBagItems : ActorStats.bagItems)) {
            showToast("获得" + itemName(id));
        } else {
            showToast("背包已满请整理！");
        }
    }

    /**
     * Damage of a monster on the hero: its attack plus up to power at random and a tenth of its
     * defence, less half the hero's guard.
     */
    public static int computeHit(int attack, int power, int guard, int defence) {
        return attack + Math.abs(random.nextInt()) % (power + 1) + defence / 10 - guard / 2;
    }

    /**
     * Damage of the hero on a monster: attack and bonus, plus half the element stat when the
     * monster has an element, less half its defence.
     */
    public static int computeDamage(Enemy e, int bonus, int elementStat, int element, int attack) {
        int damage = attack + bonus;
        if (element != 0) {
            damage += elementStat / 2;
        }
        return damage - e.defense / 2;
    }

    /** Two gauges of w x h at (x, y), the second just below the first: value/max and value2/max2. */
    public static void drawBar(Graphics g, int value, int max, int value2, int max2, int x, int y, int h, int w,
            boolean vertical) {
        GameMain.resetClip(g);
        drawGauge(g, value, max, x, y, w, h, vertical, 0xe02020);
        if (vertical) {
            drawGauge(g, value2, max2, x + w + 1, y, w, h, vertical, 0x2060e0);
        } else {
            drawGauge(g, value2, max2, x, y + h + 1, w, h, vertical, 0x2060e0);
        }
    }

    private static void drawGauge(Graphics g, int value, int max, int x, int y, int w, int h, boolean vertical,
            int color) {
        g.setColor(0x202020);
        g.fillRect(x, y, w, h);
        if (max <= 0 || value <= 0) {
            return;
        }
        if (value > max) {
            value = max;
        }
        g.setColor(color);
        if (vertical) {
            int fill = h * value / max;
            g.fillRect(x, y + h - fill, w, fill);
        } else {
            g.fillRect(x, y, w * value / max, h);
        }
    }

    private static StringBuffer[] objectTexts = null;

    /** /res/object.txt holds two lines per item id, its name and its description. */
    private static StringBuffer objectText(int index) {
        if (objectTexts == null) {
            objectTexts = new StringBuffer[QuestTable.textIndex.length * 2];
            loadData("/res/object.txt", objectTexts, objectTexts.length);
        }
        return objectTexts[index];
    }

    public static String itemName(int id) {
        return objectText(id * 2).toString();
    }

    public static String itemInfo(int id) {
        return objectText(id * 2 + 1).toString();
    }

    /** Equipment ids are 42..83 (the slot ranges of the equipment page); other ids are bag items. */
    private static boolean isEquipment(int id) {
        return id >= 42 && id <= 83;
    }

    /** How many of item id the two bags hold. */
    public static int itemCount(int id) {
        int count = 0;
        for (int i = 0; i < ActorStats.bagItems.length; i++) {
            if (ActorStats.bagItems[i][0] == id) {
                count += ActorStats.bagItems[i][1];
            }
        }
        for (int i = 0; i < ActorStats.equipBagItems.length; i++) {
            if (ActorStats.equipBagItems[i][0] == id) {
                count++;
            }
        }
        return count;
    }

    public static int freeSlots(int[][] bag) {
        int free = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i][0] == 0) {
                free++;
            }
        }
        return free;
    }

    /**
     * Rows of two are {id, count}: a held id is stacked. Longer rows hold one piece each, with the
     * piece's own id as its icon (5), which goes to the worn slot's icon on equipping. A new piece
     * takes the first empty row; false when none is left.
     */
    public static boolean addToBag(int id, int[][] bag) {
        if (bag[0].length == 2) {
            for (int i = 0; i < bag.length; i++) {
                if (bag[i][0] == id) {
                    bag[i][1]++;
                    return true;
                }
            }
        }
        for (int i = 0; i < bag.length; i++) {
            if (bag[i][0] == 0) {
                for (int j = 0; j < bag[i].length; j++) {
                    bag[i][j] = 0;
                }
                bag[i][0] = id;
                if (bag[i].length == 2) {
                    bag[i][1] = 1;
                } else {
                    bag[i][5] = id;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sets rewardName to the item's name; with give the item also goes into its bag, and a full bag
     * is announced.
     */
    public static void grantReward(int id, boolean give) {
        ActorStats.rewardName = new StringBuffer(itemName(id));
        if (give && !addToBag(id, isEquipment(id) ? ActorStats.equipBagItems : ActorStats.bagItems)) {
            showToast("背包已满请整理！");
        }
    }

    /**
     * A reward item: shown in the reward popup at once, or queued while the popup is open; updateGame
     * grants the queued ones as the player dismisses each. The script that gave it (action 25) waits
     * until the popup closes, which sets GameMain.actionDone again.
     */
    public static void giveItem(int id) {
        if (ActorStats.rewardPopup) {
            ActorStats.rewardItems[ActorStats.rewardCount] = id;
            ActorStats.rewardCount++;
            return;
        }
        grantReward(id, true);
        ActorStats.rewardText = "获得" + ActorStats.rewardName.toString();
        ActorStats.rewardShownAt = System.currentTimeMillis();
        ActorStats.rewardPopup = true;
        GameMain.actionDone = false;
    }

    /** Takes count pieces of item id, bag items first, then equipment pieces. */
    public static void removeItems(int id, int count) {
        for (int i = 0; i < ActorStats.bagItems.length && count > 0; i++) {
            if (ActorStats.bagItems[i][0] == id) {
                int taken = Math.min(count, ActorStats.bagItems[i][1]);
                ActorStats.bagItems[i][1] -= taken;
                count -= taken;
                if (ActorStats.bagItems[i][1] <= 0) {
                    ActorStats.bagItems[i][0] = 0;
                    ActorStats.bagItems[i][1] = 0;
                }
            }
        }
        for (int i = 0; i < ActorStats.equipBagItems.length && count > 0; i++) {
            if (ActorStats.equipBagItems[i][0] == id) {
                ActorStats.equipBagItems[i][0] = 0;
                count--;
            }
        }
    }

    /**
     * Drinks one potion from the bag: items 1..3 restore 30, 60 and 100 percent of the maximum HP,
     * items 4..6 the same of the maximum MP. Other items and missing ones do nothing.
     */
    public static void useItem(int id) {
        if (id < 1 || id > 6 || itemCount(id) <= 0) {
            return;
        }
        int[] percent = { 30, 60, 100 };
        removeItems(id, 1);
        if (id <= 3) {
            int maxHp = ActorStats.maxHpBase + ActorStats.maxHpGain;
            ActorStats.currentHp = Math.min(maxHp, ActorStats.currentHp + maxHp * percent[id - 1] / 100);
        } else {
            int maxMp = ActorStats.maxMpBase + ActorStats.maxMpGain;
            ActorStats.currentMp = Math.min(maxMp, ActorStats.currentMp + maxMp * percent[id - 4] / 100);
        }
    }

    /**
     * Reads a UTF-8 text resource into out, one line per entry ('\r' dropped); entries past the end
     * of the file are left empty.
     */
    public static void loadData(String path, StringBuffer[] out, int count) {
        String text = "";
        try {
            InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            System.out.println("loadData failed: " + path);
        }
        int start = 0;
        for (int i = 0; i < count; i++) {
            StringBuffer line = new StringBuffer();
            if (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                for (int j = start; j < end; j++) {
                    if (text.charAt(j) != '\r') {
                        line.append(text.charAt(j));
                    }
                }
                start = end + 1;
            }
            out[i] = line;
        }
    }

    /**
     * The monster table of one scene. The file holds short sceneCount, then per scene: short rows,
     * short columns and rows x columns ints. A scene past the end, or a missing file, has no rows.
     */
    public static int[][] loadEnemyTable(String path, int sceneId) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
            int scenes = in.readShort();
            for (int s = 0; s < scenes; s++) {
                int rows = in.readShort();
                int cols = in.readShort();
                if (s == sceneId) {
                    int[][] table = new int[rows][cols];
                    for (int r = 0; r < rows; r++) {
                        for (int c = 0; c < cols; c++) {
                            table[r][c] = in.readInt();
                        }
                    }
                    return table;
                }
                in.skip(rows * cols * 4);
            }
        } catch (Exception e) {
            System.out.println("loadEnemyTable failed: " + path);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return new int[0][30];
    }

    /** Out of memory: the numbered images go (they reload on use), with all also the bank's sheets. */
    public static void freeMemory(boolean all) {
        images = new Image[200];
        if (all && GameMain.resourceBank != null && GameMain.resourceBank.sprites != null) {
            for (int i = 0; i < GameMain.resourceBank.sprites.length; i++) {
                GameMain.resourceBank.sprites[i] = null;
            }
        }
        System.gc();
    }

    /** A loaded save places the hero here once, instead of the map's spawn marker. */
    public static boolean spawnOverride = false;
    public static int spawnX = 0;
    public static int spawnY = 0;
    /** The slot previews: whether slot 0/1 holds a save, and its level and scene. */
    public static boolean[] slotSaved = new boolean[2];
    public static int[] slotLevel = new int[2];
    public static int[] slotScene = new int[2];

    private static final String storeName = "save";
    private static byte[] newGame = null;

    /** Opens the save store, creating it with two empty slot records (ids 1 and 2), and reads the previews. */
    public static void openSaves() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            while (store.getNumRecords() < 2) {
                store.addRecord(new byte[0], 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
        loadSave(0, true);
        loadSave(1, true);
    }

    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * New game: every saved value goes back to its value at start-up (kept from the first call),
     * except the hero name, which the name screen set just before; play starts in scene 0. The
     * transition and message state are cleared too.
     */
    public static void resetForNewGame() {
        try {
            if (newGame == null) {
                newGame = writeState();
            }
            int[] name = copy(ActorStats.heroName);
            readState(new DataInputStream(new ByteArrayInputStream(newGame)));
            System.arraycopy(name, 0, ActorStats.heroName, 0, name.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameMain.currentSceneId = 0;
        spawnOverride = false;
        inTransition = false;
        screenState = 104;
        triggersBlocked = false;
        messageShown = false;
        toastTicks = 0;
        shakeTicks = 0;
    }

    /** Writes the game into save slot 0 or 1 and updates its preview. */
    public static boolean saveGame(int slot) {
        RecordStore store = null;
        try {
            byte[] data = writeState();
            store = RecordStore.openRecordStore(storeName, true);
            while (store.getNumRecords() < 2) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(slot + 1, data, 0, data.length);
            slotSaved[slot] = true;
            slotLevel[slot] = ActorStats.level;
            slotScene[slot] = GameMain.currentSceneId;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Reads save slot 0 or 1; false when it is empty. With peek only the slot preview is read;
     * otherwise the whole game is restored, the scene to load is set and the hero will appear
     * where it was saved.
     */
    public static boolean loadSave(int slot, boolean peek) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            byte[] data = store.getRecord(slot + 1);
            if (data == null || data.length == 0) {
                slotSaved[slot] = false;
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (peek) {
                readArray(in);
                slotSaved[slot] = true;
                slotLevel[slot] = in.readInt();
                slotScene[slot] = in.readInt();
                return true;
            }
            readState(in);
            spawnOverride = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStore(store);
        }
    }

    /**
     * The saved game: name, level, scene, play time (the slot summary), position, then experience,
     * money, HP/MP and stats, the two bags, the worn equipment, skills, hotkeys, the storage, quests
     * and story flags.
     */
    private static byte[] writeState() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writeArray(out, ActorStats.heroName);
        out.writeInt(ActorStats.level);
        out.writeInt(GameMain.currentSceneId);
        out.writeInt(ActorStats.hourCount);
        out.writeInt(ActorStats.minuteCount);
        out.writeInt(GameMain.hero != null ? GameMain.hero.posX : 0);
        out.writeInt(GameMain.hero != null ? GameMain.hero.posY : 0);
        int[] values = {
            ActorStats.lastLevel, ActorStats.heroExp, ActorStats.heroGold, ActorStats.currentHp, ActorStats.currentMp,
            ActorStats.maxHpBase, ActorStats.maxMpBase, ActorStats.menuItemCount, ActorStats.menuSpacing,
            ActorStats.heroDefence, ActorStats.titleOffset, ActorStats.startCount, ActorStats.spawnInterval,
            ActorStats.heroDodgeOdds, ActorStats.heroCritOdds, ActorStats.heroHeavyOdds, ActorStats.heroAttack, ActorStats.heroElementStat,
            ActorStats.columnSpacing, ActorStats.helpStage
        };
        writeArray(out, values);
        writeTable(out, ActorStats.bagItems);
        writeTable(out, ActorStats.equipBagItems);
        writeTable(out, ActorStats.equipBagEffects);
        writeArray(out, ActorStats.equipBagGroups);
        writeArray(out, ActorStats.equippedIds);
        writeArray(out, ActorStats.equippedIcons);
        writeArray(out, ActorStats.durability);
        writeArray(out, ActorStats.equipCondition);
        writeTable(out, ActorStats.equipEffects);
        writeArray(out, ActorStats.equipKinds);
        writeArray(out, ActorStats.slotRanks);
        writeArray(out, ActorStats.slotTiers);
        writeArray(out, ActorStats.slotExtras);
        writeArray(out, ActorStats.slotGroups);
        writeTable(out, ActorStats.actionCooldowns);
        writeArray(out, ActorStats.skillHotkeys);
        writeArray(out, ActorStats.itemHotkeys);
        writeTable(out, Dialog.storage);
        out.writeInt(GameMain.eventQueue.size());
        for (int i = 0; i < GameMain.eventQueue.size(); i++) {
            out.writeInt(((Integer) GameMain.eventQueue.elementAt(i)).intValue());
        }
        writeArray(out, GameMain.eventStates);
        writeArray(out, GameMain.statusEffects);
        writeArray(out, GameMain.stringFlags);
        out.close();
        return bytes.toByteArray();
    }

    private static void readState(DataInputStream in) throws Exception {
        readInto(in, ActorStats.heroName);
        ActorStats.level = in.readInt();
        GameMain.currentSceneId = in.readInt();
        ActorStats.hourCount = in.readInt();
        ActorStats.minuteCount = in.readInt();
        spawnX = in.readInt();
        spawnY = in.readInt();
        int[] values = readArray(in);
        ActorStats.lastLevel = values[0];
        ActorStats.heroExp = values[1];
        ActorStats.heroGold = values[2];
        ActorStats.currentHp = values[3];
        ActorStats.currentMp = values[4];
        ActorStats.maxHpBase = values[5];
        ActorStats.maxMpBase = values[6];
        ActorStats.menuItemCount = values[7];
        ActorStats.menuSpacing = values[8];
        ActorStats.heroDefence = values[9];
        ActorStats.titleOffset = values[10];
        ActorStats.startCount = values[11];
        ActorStats.spawnInterval = values[12];
        ActorStats.heroDodgeOdds = values[13];
        ActorStats.heroCritOdds = values[14];
        ActorStats.heroHeavyOdds = values[15];
        ActorStats.heroAttack = values[16];
        ActorStats.heroElementStat = values[17];
        ActorStats.columnSpacing = values[18];
        ActorStats.helpStage = (byte) values[19];
        readTableInto(in, ActorStats.bagItems);
        readTableInto(in, ActorStats.equipBagItems);
        readTableInto(in, ActorStats.equipBagEffects);
        readInto(in, ActorStats.equipBagGroups);
        readInto(in, ActorStats.equippedIds);
        readInto(in, ActorStats.equippedIcons);
        readInto(in, ActorStats.durability);
        readInto(in, ActorStats.equipCondition);
        readTableInto(in, ActorStats.equipEffects);
        readInto(in, ActorStats.equipKinds);
        readInto(in, ActorStats.slotRanks);
        readInto(in, ActorStats.slotTiers);
        readInto(in, ActorStats.slotExtras);
        readInto(in, ActorStats.slotGroups);
        readTableInto(in, ActorStats.actionCooldowns);
        readInto(in, ActorStats.skillHotkeys);
        readInto(in, ActorStats.itemHotkeys);
        readTableInto(in, Dialog.storage);
        GameMain.eventQueue.removeAllElements();
        int queued = in.readInt();
        for (int i = 0; i < queued; i++) {
            GameMain.eventQueue.addElement(new Integer(in.readInt()));
        }
        readInto(in, GameMain.eventStates);
        readInto(in, GameMain.statusEffects);
        readInto(in, GameMain.stringFlags);
    }

    private static int[] copy(int[] values) {
        int[] result = new int[values.length];
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }

    private static void writeArray(DataOutputStream out, int[] values) throws Exception {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readArray(DataInputStream in) throws Exception {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /** Reads a saved array into the live one, so every holder of it sees the loaded values. */
    private static void readInto(DataInputStream in, int[] target) throws Exception {
        int[] values = readArray(in);
        System.arraycopy(values, 0, target, 0, Math.min(values.length, target.length));
    }

    private static void writeTable(DataOutputStream out, int[][] table) throws Exception {
        out.writeInt(table.length);
        for (int i = 0; i < table.length; i++) {
            writeArray(out, table[i] != null ? table[i] : new int[0]);
        }
    }

    private static void readTableInto(DataInputStream in, int[][] target) throws Exception {
        int rows = in.readInt();
        for (int i = 0; i < rows; i++) {
            int[] row = readArray(in);
            if (i < target.length) {
                if (target[i] == null || target[i].length != row.length) {
                    target[i] = row;
                } else {
                    System.arraycopy(row, 0, target[i], 0, row.length);
                }
            }
        }
    }
}
