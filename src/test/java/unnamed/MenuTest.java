/*
 * Drives every in-game menu page through one MIDlet brought into play once for the class, so all
 * tests share its static game state. Each test starts with the menu closed, seeds ActorStats and
 * GameMain fields directly, presses keys through Midp and asserts what the game changed. Test
 * order is not fixed, so each test sets up what it reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game menu, driven through the keys of one running MIDlet: left soft opens it on the
 * status page, left and right go through the pages, fire enters a page and right soft backs out.
 */
public class MenuTest {
    @BeforeClass
    public static void newGame() {
        // Runs once: every test reuses this running game.
        Midp.startNewGame();
    }

    @Before
    public void closeMenu() {
        // Backing out here keeps a test that failed inside a panel from breaking the next one.
        Midp.closeMenu();
        assertEquals(-1, ActorStats.menuIndex);
    }

    /** Opens the menu and steps right to the page. */
    private static void openPage(int page) {
        Midp.press(Midp.LEFT_SOFT);
        // At most six right presses; the bound ends the loop if the page never comes, and the
        // assert then fails.
        for (int i = 0; i < 6 && ActorStats.menuIndex != page; i++) {
            Midp.press(Midp.RIGHT);
        }
        assertEquals(page, ActorStats.menuIndex);
    }

    /** Fire on a choice list: the choice is applied when the cursor's confirm animation ends. */
    private static void choose() {
        Midp.press(Midp.FIRE);
        Midp.waitFor("the choice to be applied", new Midp.Condition() {
            public boolean holds() {
                // actionKey back at 0 marks the confirm animation done; waitFor fails the test
                // after ten seconds otherwise.
                return ActorStats.actionKey == 0;
            }
        });
    }

    @Test
    public void statusPageOpensOnTheMenuKeyAndZeroTogglesDetails() {
        Midp.press(Midp.LEFT_SOFT);
        assertEquals(0, ActorStats.menuIndex);
        boolean detail = ActorStats.detailToggle;
        Midp.press('0');
        assertEquals(!detail, ActorStats.detailToggle);
        Midp.press(Midp.RIGHT_SOFT);
        assertEquals(-1, ActorStats.menuIndex);
    }

    @Test
    public void bagUsesBindsAndDropsTheChosenItem() {
        // Slot 0 holds two of item 1, hotkey 2 is free, and hp 1 leaves room to heal.
        ActorStats.bagItems[0][0] = 1;
        ActorStats.bagItems[0][1] = 2;
        ActorStats.bagItems[1][0] = 0;
        ActorStats.itemHotkeys[1] = 0;
        ActorStats.currentHp = 1;
        ActorStats.selectedSlot = 0;
        openPage(1);
        // Fire enters the page, then opens the first slot's list; choosing its first entry uses
        // one item, two becoming one.
        Midp.press(Midp.FIRE, 2);
        choose();
        assertTrue("the potion heals", ActorStats.currentHp > 1);
        assertEquals(1, ActorStats.bagItems[0][1]);
        Midp.press(Midp.FIRE);
        // Two steps down reach binding to item hotkey 2.
        Midp.press(Midp.DOWN, 2);
        choose();
        assertEquals("bound to item hotkey 2", 1, ActorStats.itemHotkeys[1]);
        Midp.press(Midp.FIRE);
        Midp.press(Midp.UP);
        choose();
        assertEquals("the last one dropped empties the slot", 0, ActorStats.bagItems[0][0]);
        assertEquals("and unbinds it", 0, ActorStats.itemHotkeys[1]);
        Midp.press(Midp.FIRE);
        assertEquals("an empty slot opens no list", 0, ActorStats.slotPage);
    }

    @Test
    public void skillsTakeOpenSkillsOnHotkeysWithoutDuplicates() {
        // With column 2 of cooldown rows 0 and 1 set to 0 and 1, fire at upgradeCursor 1 opens no
        // list, while the skill one step right does.
        ActorStats.actionCooldowns[0][2] = 0;
        ActorStats.actionCooldowns[1][2] = 1;
        ActorStats.skillHotkeys[0] = 0;
        ActorStats.skillHotkeys[1] = 0;
        openPage(2);
        Midp.press(Midp.FIRE, 2);
        assertEquals(1, ActorStats.upgradeCursor);
        Midp.press(Midp.FIRE);
        assertEquals("a locked skill opens no list", 1, ActorStats.upgradeCursor);
        Midp.press(Midp.RIGHT);
        Midp.press(Midp.FIRE);
        Midp.press(Midp.DOWN);
        choose();
        assertEquals(2, ActorStats.skillHotkeys[1]);
        // The same skill chosen for hotkey 1 is cleared from hotkey 2.
        Midp.press(Midp.FIRE);
        choose();
        assertEquals(2, ActorStats.skillHotkeys[0]);
        assertEquals("moved, not copied", 0, ActorStats.skillHotkeys[1]);
    }

    @Test
    public void equipmentEquipsUpToTheHeroLevelAndTheStatsFollow() {
        // An empty equip bag and empty worn slots 0 and 2 give known positions: item 54 at the
        // hero's own level lands first, item 60 one level above lands second.
        for (int i = 0; i < ActorStats.equipBagItems.length; i++) {
            ActorStats.equipBagItems[i][0] = 0;
        }
        ActorStats.equippedIds[0] = 0;
        ActorStats.equippedIds[2] = 0;
        Draw.addToBag(54, ActorStats.equipBagItems);
        ActorStats.equipBagItems[0][1] = ActorStats.level;
        ActorStats.equipBagEffects[0] = new int[] {105, 0, 0};
        Draw.addToBag(60, ActorStats.equipBagItems);
        ActorStats.equipBagItems[1][1] = ActorStats.level + 1;
        openPage(3);
        int attack = ActorStats.attackGain;
        Midp.press(Midp.FIRE);
        // Four downs move from the worn slots to equipPage 10, where the bag list starts.
        Midp.press(Midp.DOWN, 4);
        assertEquals("the first bag entry", 10, ActorStats.equipPage);
        Midp.press(Midp.FIRE);
        choose();
        assertEquals(54, ActorStats.equippedIds[0]);
        assertEquals("its icon shows on the worn slot", 54, ActorStats.equippedIcons[0]);
        assertEquals("its attack counts", attack + 5, ActorStats.attackGain);
        // Right moves to item 60, above the hero's level.
        Midp.press(Midp.RIGHT);
        Midp.press(Midp.FIRE);
        choose();
        assertEquals("above the hero's level: refused", 0, ActorStats.equippedIds[2]);
        Midp.press(Midp.FIRE);
        Midp.press(Midp.DOWN);
        choose();
        assertEquals("discarded", 0, ActorStats.equipBagItems[1][0]);
        Midp.press(Midp.UP, 4);
        assertEquals(0, ActorStats.equipPage);
        // Taking the item off returns it to the bag and attackGain to its old value.
        Midp.press(Midp.FIRE);
        choose();
        assertEquals(0, ActorStats.equippedIds[0]);
        assertEquals("back in the bag", 54, ActorStats.equipBagItems[0][0]);
        assertEquals(attack, ActorStats.attackGain);
    }

    @Test
    public void questLogListsTakenQuestsAndThoseReadyToHandIn() {
        // Clearing the event queue first leaves only these two twenty-int quest records, one taken
        // and one ready.
        GameMain.eventQueue.removeAllElements();
        int[] kill = {-7, 0, 0, 0, 0, 0, 0, 0, 100, 50, 100, 5, 2, 0, 0, 0, 1, 4, 0, 0};
        int[] fetch = {-1, 1, 0, 1, 0, 0, 0, 0, 20, 10, 1, 1, 0, 0, 0, 0, 2, 0, 0, 0};
        for (int i = 0; i < kill.length; i++) {
            GameMain.eventQueue.addElement(new Integer(kill[i]));
        }
        for (int i = 0; i < fetch.length; i++) {
            GameMain.eventQueue.addElement(new Integer(fetch[i]));
        }
        // the fetch quest's item is in the bag, so the game marks it ready (record field 4)
        ActorStats.bagItems[0][0] = 1;
        ActorStats.bagItems[0][1] = 1;
        openPage(4);
        Midp.press(Midp.FIRE, 2);
        assertEquals(1, ActorStats.questCursor);
        assertEquals("one quest taken", 1, GameMain.pendingCount);
        assertEquals("one ready", 1, GameMain.readyQuestCount);
        assertEquals("the kill quest's record", 0, ActorStats.selectedGroup);
        Midp.press(Midp.RIGHT_SOFT);
        Midp.press(Midp.RIGHT);
        Midp.press(Midp.FIRE);
        assertEquals("the second tab lists the ready one", 1, ActorStats.questCursor);
        assertEquals(1, ActorStats.selectedGroup);
    }

    @Test
    public void systemPageReachesSaveLoadSettingsAndExit() {
        Midp.press(Midp.LEFT_SOFT);
        // Left from the status page wraps round to the last page, the system page, index 6.
        Midp.press(Midp.LEFT);
        assertEquals(6, ActorStats.menuIndex);
        Midp.press(Midp.FIRE, 2);
        assertEquals("the save panel", 1, ActorStats.systemState);
        Midp.press(Midp.RIGHT_SOFT);
        Midp.press(Midp.DOWN);
        Midp.press(Midp.FIRE);
        assertEquals("the load panel", 1, ActorStats.systemOption);
        assertEquals(1, ActorStats.systemState);
        Midp.press(Midp.RIGHT_SOFT);
        Midp.press(Midp.DOWN);
        Midp.press(Midp.FIRE);
        boolean music = Draw.musicOn;
        Midp.press(Midp.UP);
        assertEquals("settings switch the music", !music, Draw.musicOn);
        Midp.press(Midp.UP);
        Midp.press(Midp.RIGHT_SOFT);
        // Two downs from settings reach exit; its confirmation is state 15, and right soft answers
        // no, returning to play with the system page still selected.
        Midp.press(Midp.DOWN, 2);
        Midp.press(Midp.FIRE);
        Midp.waitForState(15);
        Midp.press(Midp.RIGHT_SOFT);
        Midp.waitForState(5);
        assertEquals("no brings the menu back", 6, ActorStats.menuIndex);
    }
}
