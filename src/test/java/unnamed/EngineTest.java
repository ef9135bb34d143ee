package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class EngineTest {

	// Monsters chase through PathFinder: search from the hero's tile, then walk parents back from
	// the monster's tile. A grid value of 1 is a wall.
	private static Vector path(short[][] grid, int fromX, int fromY, int toX, int toY) {
		PathFinder pf = new PathFinder();
		pf.costs = grid;
		PathFinder.width = grid[0].length;
		PathFinder.height = grid.length;
		pf.targetX = toX;
		pf.targetY = toY;
		pf.search(toX, toY, fromX, fromY);
		Vector nodes = new Vector();
		pf.buildPath(fromX, fromY, nodes);
		return nodes;
	}

	@Test
	public void pathGoesRoundAWallAndStopsWhenBlocked() {
		short[][] grid = new short[5][5];
		for (int y = 0; y < 4; y++)
			grid[y][2] = 1;
		Vector nodes = path(grid, 0, 0, 4, 0);
		int[] first = (int[]) nodes.firstElement();
		int[] last = (int[]) nodes.lastElement();
		assertEquals(0, first[0]);
		assertEquals(0, first[1]);
		assertEquals(4, last[0]);
		assertEquals(0, last[1]);
		boolean throughGap = false;
		for (int i = 0; i < nodes.size(); i++) {
			int[] p = (int[]) nodes.elementAt(i);
			assertEquals(0, grid[p[1]][p[0]]);
			throughGap |= p[0] == 2 && p[1] == 4;
			if (i > 0) {
				int[] q = (int[]) nodes.elementAt(i - 1);
				assertEquals(1, Math.abs(p[0] - q[0]) + Math.abs(p[1] - q[1]));
			}
		}
		assertTrue(throughGap);

		grid[4][2] = 1;
		// Only the start tile: the monster gives up the chase.
		assertEquals(1, path(grid, 0, 0, 4, 0).size());
	}

	// The shipped sprite bank, loaded by the game's start, and a shipped map, in the game's own
	// formats.
	@Test
	public void spriteBankAndMapLoadThroughAnimationAndConfig() {
		Midp.startToTitle();
		Animation bank = GameMain.resourceBank;
		assertNotNull(bank);
		Actor hero = new Actor(bank, 29, true);
		assertNotNull("the hero's actor file loads", bank.getFrame(29));
		hero.setAction(4, false);
		assertTrue(hero.getFrameCount() > 0);
		Vector objects = new Vector();
		Config.loadMap(1, new Vector(), objects, new Vector());
		assertEquals(Config.layer1Tiles.length * Config.tileWidth, Config.mapWidthPx);
		assertEquals(Config.layer1Tiles[0].length * Config.tileHeight, Config.mapHeightPx);
		boolean heroMarker = false;
		for (int i = 0; i < objects.size(); i++) {
			heroMarker |= ((short[]) objects.elementAt(i))[0] == 29;
		}
		assertTrue("the map places the hero", heroMarker);
	}
}
