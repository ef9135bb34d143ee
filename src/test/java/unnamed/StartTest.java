package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootAsksForSoundThenHandsOverToTheTitle() {
        Midp.start();
        Midp.sleep(2500L);
        Midp.press(Midp.LEFT_SOFT);
        Midp.waitFor("the title state", new Midp.Condition() {
            public boolean holds() {
                return GameCanvas.state == 3;
            }
        });
        assertEquals(true, Draw.musicOn);
    }
}
