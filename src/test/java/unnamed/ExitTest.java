/*
 * Drives a running MIDlet from the title: up and fire reach state 15, left soft passes state 16,
 * and a second left soft must quit the MIDlet and print the promo address.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.MainMidlet;

public class ExitTest {
    @Test
    public void exitYesShowsThePromoPageWhoseConfirmOpensTheAddressAndQuits() {
        Midp.startToTitle();
        Midp.press(Midp.UP);
        Midp.press(Midp.FIRE);
        Midp.waitForState(15);
        Midp.press(Midp.LEFT_SOFT);
        Midp.waitForState(16);
        Midp.press(Midp.LEFT_SOFT);
        Midp.waitFor("the MIDlet to quit", new Midp.Condition() {
            public boolean holds() {
                return MainMidlet.instance == null;
            }
        });
        assertTrue(Midp.printed().contains("http://wap.gamechannel.example/?from=game"));
    }
}
