package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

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
        int[][] bag = ActorStats.bagItems;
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

    // A toast that a script stopped for (action 17) lets the script go on when it disappears; a
    // toast shown while a script waits for something else (a shop) does not.
    @Test
    public void toastReleasesOnlyTheScriptWaitingForIt() {
        GameMain.actionDone = true;
        Draw.showToast("\u83b7\u5f97");
        GameMain.actionDone = false;
        for (int i = 0; i < 40; i++) {
            Draw.tick();
        }
        assertFalse(Draw.messageShown);
        assertTrue(GameMain.actionDone);

        GameMain.actionDone = false;
        Draw.showToast("\u80cc\u5305\u5df2\u6ee1");
        for (int i = 0; i < 40; i++) {
            Draw.tick();
        }
        assertFalse(Draw.messageShown);
        assertFalse(GameMain.actionDone);
        GameMain.actionDone = true;
    }

    // Text: ASCII turns full-width, padLine fills whole lines, and drawTextBox wraps after
    // perLine characters; colour codes switch colour but take no place.
    @Test
    public void textWrapsAfterLineLengthAndColourCodesTakeNoPlace() {
        assertEquals("\uff21\uff42\uff1a\u3000\uff11", Draw.fullWidthCopy(new StringBuffer("Ab: 1")));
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
