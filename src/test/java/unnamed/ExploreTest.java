package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game, walking and warps, driven through the keys of one running MIDlet. The walk runs first,
 * in the first scene, which has no monsters to push the hero about.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExploreTest {
    @BeforeClass
    public static void newGame() {
        Midp.startToTitle();
        Midp.press(Midp.FIRE);
        Midp.waitForState(11);
        // The name grid: fire adds the letter under the cursor; one press of down moves one letter.
        Midp.press(Midp.FIRE);
        Midp.press(Midp.DOWN);
        Midp.press(Midp.FIRE);
        assertEquals(0, ActorStats.enteredName[0]);
        int second = ActorStats.enteredName[1];
        assertEquals(1, second);
        assertEquals(-1, ActorStats.enteredName[2]);
        Midp.press(Midp.LEFT_SOFT);
        Midp.waitForState(13);
        assertEquals(second, ActorStats.heroName[1]);
        // Right soft skips each of the two prologue pages, then the scene loads.
        Midp.press(Midp.RIGHT_SOFT, 2);
        // The first tick raises the hero to its start level, whose pose takes the keys a moment.
        Midp.waitForPlay();
        assertEquals(second, ActorStats.heroName[1]);
    }

    @Test
    public void dpadWalksTheHeroUntilAWallStopsIt() {
        final int x = GameMain.hero.posX;
        Midp.key(Midp.RIGHT, true);
        Midp.waitFor("the walk animation facing right", new Midp.Condition() {
            public boolean holds() {
                return GameMain.hero.actionId == 7 && GameMain.hero.posX > x;
            }
        });
        // Held on, the key walks the hero until a step is refused: standing, facing right.
        Midp.waitFor("the wall", new Midp.Condition() {
            public boolean holds() {
                return GameMain.hero.actionId == 3 && GameCanvas.action == 3;
            }
        });
        int stopped = GameMain.hero.posX;
        Midp.frames(100L);
        assertEquals("the wall holds the hero", stopped, GameMain.hero.posX);
        Midp.key(Midp.RIGHT, false);
        assertTrue(stopped < Config.mapWidthPx);
    }

    @Test
    public void warpTileWalkedOntoFacingOutwardLoadsTheSceneItNames() {
        int scene = GameMain.pendingSceneId;
        // Find this scene's first warp row and the stage row it names.
        int group = 0;
        int row = 0;
        while (group < scene) {
            if (TileTable.entries[row++][0] == -1) {
                group++;
            }
        }
        short[] warp = TileTable.entries[row];
        int[] stage = ConstantTables.stageTable[warp[2] - 1];
        int facingKey = new int[] {Midp.UP, Midp.LEFT, Midp.DOWN, Midp.RIGHT}[warp[3]];
        int dx = new int[] {0, -1, 0, 1}[warp[3]];
        int dy = new int[] {-1, 0, 1, 0}[warp[3]];
        // Stand the hero one tile short of the warp tile, then walk onto it.
        GameMain.hero.posX = warp[0] * Config.tileWidth + 2 - dx * Config.tileWidth;
        GameMain.hero.posY = warp[1] * Config.tileWidth + 10 - dy * Config.tileWidth;
        int before = Midp.printed().length();
        Midp.holdToWarp(facingKey);
        final int target = stage[0];
        Midp.waitFor("scene " + target, new Midp.Condition() {
            public boolean holds() {
                return GameMain.pendingSceneId == target && GameMain.loadPhase == 0 && !Draw.inTransition;
            }
        });
        assertEquals(stage[1] * Config.tileWidth, GameMain.hero.posX);
        assertTrue("the new scene's music starts",
                Midp.printed().substring(before).contains("setSound:/res/sound/"));
    }
}
