package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts com.MainMidlet in MicroEmulator, headless, on a 240x320 screen, inside the
 * test JVM (one MIDlet per test JVM), and presses its keys through the emulator's display.
 */
final class Midp {
    /** MicroEmulator's key codes for the d-pad, fire and the soft keys. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds();
    }

    private Midp() {
    }

    static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "com.MainMidlet"});
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits up to ten seconds for the condition; fails the test with what was awaited. */
    static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 10000L;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20L);
        }
    }

    /** Holds the key for a few game frames, then lets go and waits a few more. */
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        sleep(100L);
        display().keyReleased(keyCode);
        sleep(100L);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
