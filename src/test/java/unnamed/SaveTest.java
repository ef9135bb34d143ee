package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Save and load through the keys of one running MIDlet: the system page saves, the title's
 * Continue loads, an empty slot is refused, and the save point asks before overwriting.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @BeforeClass
    public static void newGame() {
        Midp.startNewGame();
    }

    // Saved in scene 1 from the system page; after death the title's Continue loads the slot into
    // the fresh game the title made, with the hero where it stood, its money, bag, storage and name.
    @Test
    public void a_gameSavedFromTheSystemPageContinuesFromTheTitleWhereItWasSaved() {
        Midp.walkToScene1();
        Midp.parkMonsters();
        ActorStats.heroGold = 777;
        Draw.addToBag(9, ActorStats.bagItems);
        Draw.addToBag(9, Dialog.storage);
        int[] name = {ActorStats.heroName[0], ActorStats.heroName[1]};

        Midp.openSystemPage();
        int x = GameMain.hero.posX;
        int y = GameMain.hero.posY;
        Midp.press(Midp.LEFT_SOFT);
        Midp.press(Midp.RIGHT);
        Midp.press(Midp.LEFT_SOFT);
        assertTrue(Draw.slotSaved[1]);
        assertEquals(0, ActorStats.systemState);
        Midp.closeMenu();
        assertEquals(-1, ActorStats.menuIndex);

        // The hero dies; confirm goes to the title, which starts a fresh game state.
        GameMain.playerDead = true;
        Midp.press(Midp.LEFT_SOFT);
        Midp.waitForState(3);
        assertEquals(0, GameMain.currentSceneId);
        assertEquals(0, Draw.itemCount(9));
        assertEquals(0, Dialog.storage[0][0]);
        assertTrue(ActorStats.heroGold != 777);
        ActorStats.heroName[1] = -1;

        Midp.press(Midp.DOWN);
        Midp.press(Midp.FIRE);
        Midp.waitForState(10);
        Midp.press(Midp.RIGHT);
        Midp.press(Midp.FIRE);
        Midp.waitForPlay();
        assertEquals(1, GameMain.currentSceneId);
        assertEquals(x, GameMain.hero.posX);
        assertEquals(y, GameMain.hero.posY);
        assertEquals(777, ActorStats.heroGold);
        assertEquals(1, Draw.itemCount(9));
        assertEquals(9, Dialog.storage[0][0]);
        assertEquals(name[0], ActorStats.heroName[0]);
        assertEquals(name[1], ActorStats.heroName[1]);
    }

    // Loading the empty slot 0 from the system page does nothing: the load panel stays open.
    @Test
    public void b_emptySlotIsRefusedAndTheLoadPanelStays() {
        assertFalse(Draw.slotSaved[0]);
        Midp.openSystemPage();
        Midp.press(Midp.DOWN);
        Midp.press(Midp.LEFT_SOFT);
        Midp.press(Midp.LEFT_SOFT);
        assertEquals(5, GameCanvas.state);
        assertEquals(6, ActorStats.menuIndex);
        assertEquals(1, ActorStats.systemState);
        assertEquals(1, ActorStats.systemOption);
        Midp.closeMenu();
        assertEquals(-1, ActorStats.menuIndex);
    }

    // The save point saves to an empty slot at once, but asks before overwriting a saved one.
    @Test
    public void c_savePointAsksBeforeOverwritingASavedSlot() {
        Dialog.shopActive = true;
        Dialog.shopType = 11;
        Dialog.openShop();
        Midp.press(Midp.FIRE);
        assertTrue(Draw.slotSaved[0]);
        assertEquals(2, Dialog.saveState);
        Midp.press(Midp.FIRE);
        assertFalse(Dialog.shopActive);

        Dialog.shopActive = true;
        Dialog.openShop();
        Midp.press(Midp.RIGHT);
        Midp.press(Midp.FIRE);
        assertEquals(1, Dialog.saveState);
        Midp.press(Midp.FIRE);
        assertEquals(2, Dialog.saveState);
        assertEquals(1, Dialog.saveSlot);
    }
}
