package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import com.MainMidlet;

/**
 * Test helper: starts com.MainMidlet in MicroEmulator, headless, on a 240x320 screen, inside the
 * test JVM (one MIDlet per test JVM), and presses its keys through the emulator's display.
 */
final class Midp {
    /** MicroEmulator's key codes for the d-pad, fire and the soft keys. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** What the program printed since start(): the sound calls show here ("setSound:..."). */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    interface Condition {
        boolean holds();
    }

    private Midp() {
    }

    /**
     * Without a MIDlet: a MicroEmulator device (fonts for Camera's metrics, images) and an in-memory
     * record store, set up when none is.
     */
    static void device() {
        if (DeviceFactory.getDevice() == null) {
            final DeviceDisplay[] display = new DeviceDisplay[1];
            final FontManager fonts = new J2SEFontManager();
            final InputMethod input = new J2SEInputMethod();
            EmulatorContext context = new EmulatorContext() {
                public DisplayComponent getDisplayComponent() {
                    return null;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return display[0];
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return Midp.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            display[0] = new J2SEDeviceDisplay(context);
            DeviceImpl device = new J2SEDevice();
            DeviceFactory.setDevice(device);
            device.init(context);
        }
        if (MIDletBridge.getMicroEmulator() == null) {
            final RecordStoreManager stores = new MemoryRecordStoreManager();
            MIDletBridge.setMicroEmulator(new MicroEmulator() {
                public RecordStoreManager getRecordStoreManager() {
                    return stores;
                }

                public Launcher getLauncher() {
                    return null;
                }

                public String getAppProperty(String key) {
                    return null;
                }

                public InputStream getResourceAsStream(String name) {
                    return null;
                }

                public void notifyDestroyed(MIDletContext context) {
                }

                public void destroyMIDletContext(MIDletContext context) {
                }

                public int checkPermission(String permission) {
                    return 1;
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            });
        }
    }

    static void start() {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                synchronized (out) {
                    out.write(b);
                }
                console.write(b);
            }
        }, true));
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "com.MainMidlet"});
    }

    /** Starts the MIDlet, answers the sound prompt with yes and dismisses the title's intro. */
    static void startToTitle() {
        start();
        waitFor("the sound prompt", new Condition() {
            public boolean holds() {
                return bootTakesKeys();
            }
        });
        press(LEFT_SOFT);
        waitForState(3);
        frames(0L);
        press(FIRE);
    }

    /** Boot's own test in keyPressed: its set-up is done (stage 1) and it has run 13 frames. */
    private static boolean bootTakesKeys() {
        Object boot = MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
        return boot instanceof Boot && ((Integer) field(boot, "stage")).intValue() == 1
                && ((Long) field(boot, "frameCounter")).longValue() > 13L;
    }

    /** From the start: a new game with a two-letter name, through the prologue into play. */
    static void startNewGame() {
        startToTitle();
        press(FIRE);
        waitForState(11);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(LEFT_SOFT);
        waitForState(13);
        press(RIGHT_SOFT, 2);
        waitForPlay();
    }

    /**
     * Waits for play with the scene loaded, no menu open and the hero free to take keys: the
     * level-up that a new game's first tick takes (the tick that takes it also drops the keys) and
     * its pose are over.
     */
    static void waitForPlay() {
        Condition play = new Condition() {
            public boolean holds() {
                return GameCanvas.state == 5 && GameMain.loadPhase == 0 && !Draw.inTransition && ActorStats.menuIndex == -1
                        && GameMain.hero != null && ActorStats.lastLevel == ActorStats.level && !ActorStats.skillRunning
                        && GameMain.hero.actionId < 24;
            }
        };
        waitFor("play", play);
        // The tick that takes the level-up also starts its pose: frames later, play still holds.
        frames(0L);
        waitFor("play", play);
    }

    /** From play in scene 0: the hero walks down through its exit, and scene 1 loads. */
    static void walkToScene1() {
        // Scene 0's exit at tile (37, 57), walked onto facing down, leads to scene 1.
        GameMain.hero.setPosition(37 * Config.tileWidth + 2, 56 * Config.tileWidth + 10);
        holdToWarp(DOWN);
        waitForPlay();
        assertEquals(1, GameMain.currentSceneId);
    }

    /** Holds the key until the hero has walked onto a warp and the scene switch has begun. */
    static void holdToWarp(int keyCode) {
        hold(keyCode, "the warp", new Condition() {
            public boolean holds() {
                return Draw.inTransition;
            }
        });
    }

    /** Setup: every monster unaware and parked along the top of the map. */
    static void parkMonsters() {
        for (int i = 0; i < Monster.monsters.size(); i++) {
            Monster o = (Monster) Monster.monsters.elementAt(i);
            o.hostileOnSight = false;
            o.hostile = false;
            o.chaseActive = false;
            o.monsterSprite.setPosition(40 + 40 * i, 60);
        }
    }

    /** Opens the in-game menu on the system page and enters its option list. */
    static void openSystemPage() {
        press(LEFT_SOFT);
        press(LEFT);
        press(LEFT_SOFT);
        assertEquals(6, ActorStats.menuIndex);
        assertEquals(0, ActorStats.systemState);
    }

    /** Right soft backs out level by level until the in-game menu is closed. */
    static void closeMenu() {
        for (int i = 0; i < 4 && ActorStats.menuIndex != -1; i++) {
            press(RIGHT_SOFT);
        }
    }

    static String printed() {
        synchronized (out) {
            return out.toString();
        }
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

    static void waitForState(final int state) {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.state == state;
            }
        });
    }

    /**
     * Holds the key for at least 100 ms and three game frames, then lets go and waits as long
     * again, so a slow frame cannot lose the press.
     */
    static void press(int keyCode) {
        key(keyCode, true);
        frames(100L);
        key(keyCode, false);
        frames(100L);
    }

    /** Holds the key until the game has acted on it, then lets go as press does. */
    static void hold(int keyCode, String acted, Condition c) {
        key(keyCode, true);
        waitFor(acted, c);
        key(keyCode, false);
        frames(100L);
    }

    /**
     * Presses or lets go of the key between two of the game's frames. The thread that runs the
     * current canvas queues its paint on the event queue once its update is over; while it waits
     * for the queue's lock, which this holds, the key goes into the queue ahead of that paint. The
     * event thread hands it to the canvas before the paint ends, and no update reads half of it.
     * A paint queued before this took the lock goes first, and the key waits for the next frame.
     */
    static void key(int keyCode, boolean down) {
        final Object queue = field(display().getDisplay(), "eventDispatcher");
        final Thread frames = frameThread();
        final long self = Thread.currentThread().getId();
        final Condition painted = new Condition() {
            public boolean holds() {
                return field(queue, "scheduledPaintEvent") == null;
            }
        };
        final Condition ready = new Condition() {
            public boolean holds() {
                // A canvas that is gone or a MIDlet that quit paints no more frames.
                return frames == null || !frames.isAlive() || MainMidlet.instance == null
                        || painted.holds()
                        && ManagementFactory.getThreadMXBean().getThreadInfo(frames.getId()).getLockOwnerId() == self;
            }
        };
        while (true) {
            synchronized (queue) {
                waitFor("the frame's paint", new Condition() {
                    public boolean holds() {
                        return ready.holds() || !painted.holds();
                    }
                });
                if (ready.holds()) {
                    if (down) {
                        display().keyPressed(keyCode);
                    } else {
                        display().keyReleased(keyCode);
                    }
                    return;
                }
            }
            waitFor("the queued paint", painted);
        }
    }

    /** A script action's arguments, as the script engine hands them to GameMain.runAction. */
    static Vector args(int[] values) {
        Vector v = new Vector();
        for (int i = 0; i < values.length; i++) {
            v.addElement(new Integer(values[i]));
        }
        return v;
    }

    /** The value of a private field of the emulator or the game. */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The thread in the current canvas's run loop (Boot's or GameCanvas's), or null. */
    private static Thread frameThread() {
        Object canvas = display().getCurrent();
        if (canvas == null) {
            return null;
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals(canvas.getClass().getName()) && frame.getMethodName().equals("run")) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Waits at least ms and until a third game frame has started (none when the MIDlet has quit).
     * key() hands a key to the canvas before the current frame's paint ends, so the first of these
     * frames reads it, and that frame is over before the third starts.
     */
    static void frames(long ms) {
        final long tick = GameCanvas.tick + 3;
        sleep(ms);
        if (MainMidlet.gameCanvas == null) {
            return;
        }
        waitFor("three game frames", new Condition() {
            public boolean holds() {
                // A MIDlet that quit on this key runs no more frames.
                return GameCanvas.tick >= tick || MainMidlet.instance == null;
            }
        });
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
