/*
 * Boots the MIDlet once to the title screen, then each test presses keys from the title and waits
 * for GameCanvas.state to reach the screen it expects: 3 for the title, 1 for settings, 6 for
 * help, 12 for pause, 14 and 15 for the other pages. All tests share one running game and its
 * title cursor, so most end by pressing back up as many steps as they went down. Music is checked
 * through the printed output, where each sound start appears as a setSound: line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start and the title screens, driven through the keys of one running MIDlet. */
public class StartTest {
    @BeforeClass
    public static void bootToTitle() {
        Midp.startToTitle();
        assertTrue("sound was turned on at the prompt", Draw.musicOn);
        assertTrue("the title music plays", Midp.printed().contains("setSound:/res/sound/0.mid"));
    }

    @Test
    public void titleMenuWrapsAndOpensTheExitPageWhoseNoReturns() {
        // Up from the first entry wraps to the last one, the exit page (state 15), whose right
        // soft key returns to the title.
        Midp.press(Midp.UP);
        Midp.press(Midp.FIRE);
        Midp.waitForState(15);
        Midp.press(Midp.RIGHT_SOFT);
        Midp.waitForState(3);
    }

    @Test
    public void settingsToggleMusicAndTheSecondOption() {
        Midp.press(Midp.DOWN, 4);
        Midp.press(Midp.FIRE);
        Midp.waitForState(1);
        Midp.press(Midp.UP);
        assertEquals(false, Draw.musicOn);
        // Only output printed after this point counts, so earlier title music cannot satisfy the
        // check.
        int before = Midp.printed().length();
        Midp.press(Midp.DOWN);
        assertEquals(true, Draw.musicOn);
        assertTrue("music starts again", Midp.printed().substring(before).contains("setSound:"));
        // Right moves from the music toggle to the second option, sound effects.
        Midp.press(Midp.RIGHT);
        Midp.press(Midp.UP);
        assertEquals(false, Draw.sfxOn);
        Midp.press(Midp.DOWN);
        assertEquals(true, Draw.sfxOn);
        Midp.press(Midp.FIRE);
        Midp.waitForState(3);
        Midp.press(Midp.UP, 4);
    }

    @Test
    public void helpPagesTurnLeftAndRightAndConfirmReturns() {
        Midp.press(Midp.DOWN, 2);
        Midp.press(Midp.FIRE);
        Midp.waitForState(6);
        // The panel opens in one paint and the help text, which sets the line count, is drawn in
        // the next.
        Midp.waitFor("the help text", new Midp.Condition() {
            public boolean holds() {
                return GameCanvas.sprite.actionId == 2 && Draw.scrollSteps > 0;
            }
        });
        assertTrue("help has more than one page", Draw.scrollSteps > 11);
        Midp.press(Midp.RIGHT);
        // One right press turns a page of 11 lines, so the scroll moves by -11 units.
        assertEquals(-11 * Draw.unit, Draw.pageScroll);
        Midp.press(Midp.LEFT);
        assertEquals(0, Draw.pageScroll);
        Midp.press(Midp.FIRE);
        Midp.waitForState(3);
        Midp.press(Midp.UP, 2);
    }

    @Test
    public void pauseKeepsTheStateAndRightSoftResumes() {
        // Pausing switches to state 12 and keeps the title, 3, as the state to resume.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(12, GameCanvas.state);
        assertEquals(3, GameCanvas.previousState);
        final int before = Midp.printed().length();
        Midp.frames(200L);
        assertEquals("no music starts while paused", -1, Midp.printed().indexOf("setSound:", before));
        Midp.press(Midp.RIGHT_SOFT);
        Midp.waitForState(3);
        Midp.waitFor("the title music to come back", new Midp.Condition() {
            public boolean holds() {
                return Midp.printed().indexOf("setSound:", before) != -1;
            }
        });
    }

    @Test
    public void moreGamesNoReturnsToTheTitle() {
        Midp.press(Midp.DOWN, 3);
        Midp.press(Midp.FIRE);
        Midp.waitForState(14);
        Midp.press(Midp.RIGHT_SOFT);
        Midp.waitForState(3);
        Midp.press(Midp.UP, 3);
    }
}
