package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawTest {

    @BeforeClass
    public static void midp() {
        Midp.device();
    }

    /** Records where drawTextBox puts each character. */
    private static final class Recorder extends Graphics {
        Vector chars = new Vector();

        public void setClip(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void drawChar(char c, int x, int y, int anchor) {
            chars.addElement(new int[] { c, x, y });
        }
    }

    // Every key test answers only its own action code (GameCanvas: 0 up .. 6 right soft, '*' 8,
    // '0' 9, '#' 7).
    @Test
    public void keyTestsMatchOnlyTheirActionCode() {
        for (int a = -1; a <= 18; a++) {
            assertEquals(a == 0, Draw.isUp(a));
            assertEquals(a == 1, Draw.isLeft(a));
            assertEquals(a == 2, Draw.isDown(a));
            assertEquals(a == 3, Draw.isRight(a));
            assertEquals(a == 4, Draw.isFire(a));
            assertEquals(a == 5, Draw.isConfirm(a));
            assertEquals(a == 6, Draw.isCancel(a));
            assertEquals(a == 8, Draw.isSkill1Pressed(a));
            assertEquals(a == 9, Draw.isSkill2Pressed(a));
            assertEquals(a == 7, Draw.isSkill3Pressed(a));
        }
    }

    // A full bag refuses a new item but still stacks one it holds; equipment rows hold one piece.
    @Test
    public void fullBagRefusesNewItemsButStacksHeldOnes() {
        int[][] bag = new int[3][2];
        assertTrue(Draw.addToBag(5, bag));
        assertTrue(Draw.addToBag(6, bag));
        assertTrue(Draw.addToBag(7, bag));
        assertEquals(0, Draw.freeSlots(bag));
        assertFalse(Draw.addToBag(8, bag));
        assertTrue(Draw.addToBag(6, bag));
        assertEquals(2, bag[1][1]);

        int[][] equipment = new int[2][10];
        assertTrue(Draw.addToBag(50, equipment));
        assertTrue(Draw.addToBag(50, equipment));
        assertFalse(Draw.addToBag(50, equipment));
    }

    // Quest hand-in: counting and taking items across rows, a row emptied to 0 frees the slot.
    @Test
    public void removeItemsTakesCountsAndFreesEmptiedRows() {
        int[][] bag = ActorStats.pathNodes;
        for (int i = 0; i < bag.length; i++) {
            bag[i][0] = 0;
            bag[i][1] = 0;
        }
        bag[0][0] = 12;
        bag[0][1] = 2;
        bag[3][0] = 12;
        bag[3][1] = 5;
        assertEquals(7, Draw.itemCount(12));
        Draw.removeItems(12, 4);
        assertEquals(3, Draw.itemCount(12));
        assertEquals(0, bag[0][0]);
        assertEquals(bag.length - 1, Draw.freeSlots(bag));
    }

    // A warp starts the transition, whose step lands exactly on the loading hold at 55.
    @Test
    public void sceneSwitchStartsTheTransition() {
        Draw.paused = false;
        Draw.screenState = 104;
        Draw.clearKeys(Draw.keyBuffer);
        assertTrue(Draw.paused);
        assertEquals(0, Draw.screenState);
        assertEquals(0, 55 % Draw.screenStateStep);
        assertTrue(Draw.inputBlocked);
        Draw.tick();
        assertFalse(Draw.inputBlocked);
    }

    // A toast that a script stopped for (action 17) lets the script go on when it disappears; a
    // toast shown while a script waits for something else (a shop) does not.
    @Test
    public void toastReleasesOnlyTheScriptWaitingForIt() {
        GameMain.redrawNeeded = true;
        Draw.showToast("\u83b7\u5f97");
        GameMain.redrawNeeded = false;
        for (int i = 0; i < 40; i++) {
            Draw.tick();
        }
        assertFalse(Draw.messageShown);
        assertTrue(GameMain.redrawNeeded);

        GameMain.redrawNeeded = false;
        Draw.showToast("\u80cc\u5305\u5df2\u6ee1");
        for (int i = 0; i < 40; i++) {
            Draw.tick();
        }
        assertFalse(Draw.messageShown);
        assertFalse(GameMain.redrawNeeded);
        GameMain.redrawNeeded = true;
    }

    // A save written to slot 0 comes back after a new game wiped it; the slot preview follows it
    // and an empty slot loads nothing.
    @Test
    public void saveSlotIsWrittenAndReadBack() throws Exception {
        try {
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
        }
        Draw.initDraw();
        assertFalse(Draw.applySkill(1, true));
        assertFalse(Draw.slotSaved[1]);

        Draw.initSkillSlots();
        int startLevel = ActorStats.level;
        int startScene = GameMain.currentSceneId;
        ActorStats.level = startLevel + 6;
        ActorStats.randomSeed = 4321;
        ActorStats.heroName[0] = 3;
        ActorStats.pathNodes[0][0] = 9;
        ActorStats.pathNodes[0][1] = 4;
        ActorStats.hourCount = 2;
        GameMain.currentSceneId = startScene + 11;
        GameMain.stringFlags[5] = 2;
        GameMain.eventQueue.removeAllElements();
        GameMain.eventQueue.addElement(new Integer(-3));
        assertTrue(Draw.saveGame(0));
        assertTrue(Draw.slotSaved[0]);
        assertEquals(startLevel + 6, Draw.slotLevel[0]);
        assertEquals(startScene + 11, Draw.slotScene[0]);

        Draw.initSkillSlots();
        assertEquals(startLevel, ActorStats.level);
        assertEquals(startScene, GameMain.currentSceneId);
        assertEquals(0, Draw.itemCount(9));
        assertEquals(0, GameMain.eventQueue.size());
        assertEquals(3, ActorStats.heroName[0]);
        assertFalse(Draw.spawnOverride);

        assertTrue(Draw.applySkill(0, false));
        assertEquals(startLevel + 6, ActorStats.level);
        assertEquals(4321, ActorStats.randomSeed);
        assertEquals(4, Draw.itemCount(9));
        assertEquals(2, ActorStats.hourCount);
        assertEquals(startScene + 11, GameMain.currentSceneId);
        assertEquals(2, GameMain.stringFlags[5]);
        assertEquals(-3, ((Integer) GameMain.eventQueue.elementAt(0)).intValue());
        assertTrue(Draw.spawnOverride);
    }

    // Text: ASCII turns full-width, padLine fills whole lines, and drawTextBox wraps after
    // perLine characters; colour codes switch colour but take no place.
    @Test
    public void textWrapsAfterLineLengthAndColourCodesTakeNoPlace() {
        assertEquals("\uff21\uff42\uff1a\u3000\uff11", Draw.wrapText(new StringBuffer("Ab: 1")));
        StringBuffer padded = new StringBuffer("AB:");
        Draw.padLine(padded, 8);
        assertEquals(8, padded.length());
        padded.append("X");
        Draw.padLine(padded, 8);
        assertEquals(16, padded.length());

        Recorder g = new Recorder();
        StringBuffer text = new StringBuffer("\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341");
        assertEquals(2, Draw.drawTextBox(g, 8, 16, text, 120, 40, 0, 0, 240, 320, 0xffffff, -16));
        assertEquals(10, g.chars.size());
        int[] first = (int[]) g.chars.elementAt(0);
        int[] ninth = (int[]) g.chars.elementAt(8);
        assertEquals(first[1], ninth[1]);
        assertEquals(24, first[2]);
        assertEquals(40, ninth[2]);

        Recorder coloured = new Recorder();
        StringBuffer marked = new StringBuffer("\uff5b\u4e00\u4e8c\u4e09\u56db\uff3e\u4e94\u516d\u4e03\u516b");
        assertEquals(1, Draw.drawTextBox(coloured, 8, 16, marked, 120, 0, 0, 0, 240, 320, 0xffffff, 0));
        assertEquals(8, coloured.chars.size());
    }
}
