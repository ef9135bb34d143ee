package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ActorStatsTest {

	@Before
	public void setUp() {
		GameMain.hero = new Actor(null, 29, true);
		Draw.inputBlocked = false;
		ActorStats.helpStage = 0;
		ActorStats.actionQueued = false;
		ActorStats.isLevelActive = false;
		ActorStats.velocityY = 0;
		ActorStats.baseHeight = 0;
		ActorStats.actionCooldowns = new int[18][4];
	}

	// The level is the number of experience thresholds (10, 34, 130, 346, ...) reached.
	@Test
	public void levelFollowsExperience() {
		ActorStats.scoreLimit = ActorStats.totalCost(2) - 1;
		ActorStats.updateEffects();
		assertEquals(2, ActorStats.level);
		ActorStats.scoreLimit = ActorStats.totalCost(2);
		ActorStats.updateEffects();
		assertEquals(3, ActorStats.level);
	}

	// Button 1 runs slot 0 (case 3): at level 2 it costs 20 MP and waits rate * 10 ticks; it is
	// refused while cooling down and when the MP does not cover the cost.
	@Test
	public void skillCostsMpAndCoolsDown() {
		ActorStats.actionCooldowns[0][3] = 2;
		ActorStats.remainingBudget = 100;
		ActorStats.triggerAction(1);
		assertTrue(ActorStats.isLevelActive);
		assertEquals(3, ActorStats.currentActionIndex);
		assertEquals(80, ActorStats.remainingBudget);
		int cooldown = ConstantTables.rateTable[0][2] * 10;
		assertEquals(cooldown, ActorStats.actionCooldowns[0][0]);

		ActorStats.isLevelActive = false;
		ActorStats.triggerAction(1);
		assertFalse(ActorStats.isLevelActive);
		assertEquals(80, ActorStats.remainingBudget);

		for (int i = 0; i < cooldown; i++)
			ActorStats.tickCooldowns();
		ActorStats.remainingBudget = 19;
		ActorStats.triggerAction(1);
		assertFalse(ActorStats.isLevelActive);
		assertEquals(19, ActorStats.remainingBudget);
	}

	// Scene 0's exit at tile (37, 57) facing down is warp 1: it switches to scene 1 and places
	// the hero at tile (13, 38) of stageTable row 0; facing another way finds nothing.
	@Test
	public void warpLookupInTileTable() {
		GameMain.hero.setPosition(37 * Config.tileWidth, 57 * Config.tileWidth + 10);
		GameMain.hero.actionId = 1;
		assertEquals(-1, ActorStats.findTriggeredAction(0, TileTable.entries));

		GameMain.hero.actionId = 2;
		int warp = ActorStats.findTriggeredAction(0, TileTable.entries);
		assertEquals(1, warp);
		assertEquals(1, GameMain.currentSceneId);
		ActorStats.finishAction(warp - 1);
		assertEquals(13 * Config.tileWidth, GameMain.hero.posX);
		assertEquals(38 * Config.tileWidth, GameMain.hero.posY);
	}
}
