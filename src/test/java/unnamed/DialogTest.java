/*
 * Checks the dialog's choice cursor and its shop purchase against shared static game state. Before
 * each test the bag is emptied, and key presses are simulated by setting GameCanvas.action and
 * then calling Dialog.updateChoice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class DialogTest {
    /**
     * These codes are the values press stores in GameCanvas.action for up, down and fire.
     */
    private static final int UP = 0;
    private static final int DOWN = 2;
    private static final int FIRE = 4;

    @Before
    public void emptyBag() {
        for (int i = 0; i < ActorStats.bagItems.length; i++) {
            ActorStats.bagItems[i][0] = 0;
            ActorStats.bagItems[i][1] = 0;
        }
    }

    private static void press(int action) {
        GameCanvas.action = action;
        Dialog.updateChoice();
    }

    @Test
    public void choiceCursorWrapsAndFireChooses() {
        // Before any reset the selection holds -99; resetChoices then puts it on option 1.
        assertEquals(-99, Dialog.selectedOption);
        Dialog.resetChoices();
        Dialog.optionCount = 3;
        Dialog.choiceActive = true;
        assertEquals(1, Dialog.selectedOption);
        // With three options, up from 1 wraps to 3, and down from 3 wraps back to 1.
        press(UP);
        assertEquals(3, Dialog.selectedOption);
        press(DOWN);
        assertEquals(1, Dialog.selectedOption);
        press(DOWN);
        assertEquals(2, Dialog.selectedOption);
        assertTrue(Dialog.choiceActive);
        GameMain.actionDone = false;
        // Fire ends the choice, keeps option 2 selected and sets actionDone.
        press(FIRE);
        assertFalse(Dialog.choiceActive);
        assertEquals(2, Dialog.selectedOption);
        assertTrue(GameMain.actionDone);
    }

    @Test
    public void buyRefusedWhenMoneyShortOrBagFull() {
        ActorStats.heroGold = 10;
        // A price of 20 against 10 gold is refused, with no gold taken and no item given.
        assertFalse(Dialog.buy(1, 20));
        assertEquals(10, ActorStats.heroGold);
        assertEquals(0, Draw.itemCount(1));

        // Each row gets a distinct item that is not item 1, so no slot is free and the purchase
        // fails even with 100 gold.
        for (int i = 0; i < ActorStats.bagItems.length; i++) {
            ActorStats.bagItems[i][0] = 7 + i;
            ActorStats.bagItems[i][1] = 1;
        }
        ActorStats.heroGold = 100;
        assertFalse(Dialog.buy(1, 20));
        assertEquals(100, ActorStats.heroGold);
        assertEquals(0, Draw.itemCount(1));
    }
}
