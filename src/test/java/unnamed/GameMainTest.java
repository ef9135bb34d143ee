package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class GameMainTest {

    private GameMain game;

    private static Vector args(Object[] values) {
        Vector v = new Vector();
        for (int i = 0; i < values.length; i++) {
            v.addElement(values[i]);
        }
        return v;
    }

    private static Integer n(int value) {
        return new Integer(value);
    }

    @Before
    public void setUp() {
        game = new GameMain();
        GameMain.eventQueue.removeAllElements();
        GameMain.statusEffects = new int[20];
        GameMain.eventStates = new int[70];
        GameMain.stringFlags = new int[100];
        GameMain.deathFlags = new int[10];
    }

    // Walking and monster blocking use the strict test: boxes that only touch do not collide.
    @Test
    public void collidesWithRectsIgnoresTouchingEdges() {
        short[][] rects = {{10, 10, 20, 20, 3, 0}};
        assertTrue(GameMain.collidesWithRects(false, rects, 15, 15, 4, 4));
        assertFalse(GameMain.collidesWithRects(false, rects, 30, 15, 4, 4));
        assertFalse(GameMain.collidesWithRects(false, rects, 6, 15, 4, 4));
        assertFalse(GameMain.collidesWithRects(false, rects, 15, 0, 4, 10));
    }

    // Hits and warps use the inclusive test, and the region id is the box's type column.
    @Test
    public void hitRegionCountsTouchingEdgesAndGivesType() {
        assertTrue(GameMain.rectsOverlap(0, 0, 10, 10, 10, 10, 5, 5));
        assertFalse(GameMain.rectsOverlap(0, 0, 10, 10, 11, 0, 5, 5));
        short[][] rects = {{0, 0, 10, 10, 7, 0}, {40, 40, 10, 10, 9, 0}};
        assertEquals(7, GameMain.findHitRegionId(rects, 10, 10, 2, 2));
        assertEquals(9, GameMain.findHitRegionId(rects, 35, 35, 5, 5));
        assertEquals(-1, GameMain.findHitRegionId(rects, 20, 20, 5, 5));
    }

    // Story flags: action 6 sets a named flag, condition 3 reads it; 葛斯文 and 斯科文 share one
    // flag, and flag 35 (结局) never stays at 2.
    @Test
    public void storyFlagsAreSetAndRead() {
        game.runAction((short) 6, args(new Object[]{"LK1", n(1)}));
        assertTrue(game.isActionDone());
        assertTrue(game.checkCondition((short) 3, args(new Object[]{"LK1", n(1)})));
        assertFalse(game.checkCondition((short) 3, args(new Object[]{"LK1", n(0)})));
        assertFalse(game.checkCondition((short) 3, args(new Object[]{"nobody", n(0)})));

        game.runAction((short) 6, args(new Object[]{"葛斯文", n(4)}));
        assertTrue(game.checkCondition((short) 3, args(new Object[]{"斯科文", n(4)})));

        game.runAction((short) 6, args(new Object[]{"结局", n(2)}));
        assertTrue(game.checkCondition((short) 3, args(new Object[]{"结局", n(1)})));
    }

    // A wrong argument count makes a condition false.
    @Test
    public void wrongArgumentCountFails() {
        GameMain.deathFlags[2] = 1;
        assertTrue(game.checkCondition((short) 4, args(new Object[]{n(2)})));
        assertFalse(game.checkCondition((short) 4, args(new Object[]{n(2), n(0)})));
        assertFalse(game.checkCondition((short) 4, args(new Object[]{n(3)})));
        assertFalse(game.checkCondition((short) 4, null));
    }
}
