package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class MonsterTest {

	private static final int NEVER = Integer.MAX_VALUE;

	private Monster monster;

	// A bank where every sprite has 16 actions of one 10-tick frame and no boxes: enough for a
	// monster to take its attack pose without images (boxes stay empty, so the hero's empty box
	// at (0, 0) lies inside the monster's widened attack box).
	private static Animation bank() {
		short[][] frames = new short[16][];
		for (int i = 0; i < frames.length; i++)
			frames[i] = new short[] { 0, 0, 10 };
		KeyFrame kf = new KeyFrame(new short[0][], frames, new short[0], null, null, new short[][] { {} });
		Animation a = new Animation();
		a.clipTable = new short[0][];
		a.keyFrames = new KeyFrame[32];
		for (int i = 0; i < a.keyFrames.length; i++)
			a.keyFrames[i] = kf;
		return a;
	}

	// Table row: 50 hp, level 7, attack 0, power 0, range 1000, no crit, heavy hit or dodge.
	private static Monster monster() {
		return new Monster(0, 0, 20, 0, 150, 0, 0, 0, 50, 50, 7, true, 0, 2, 4, 0, 1000, 2, NEVER, 15,
				NEVER, NEVER, 0, 0, 0, 0, 0, 0, 0, 0, -1);
	}

	@Before
	public void setUp() {
		GameMain.resourceBank = bank();
		GameMain.hero = new Actor(null, 29, true);
		Monster.monsters.removeAllElements();
		Monster.mapGrid = new short[1][1];
		ActorStats.spriteSlots = new Actor[10];
		ActorStats.slotX = new int[10];
		ActorStats.slotY = new int[10];
		ActorStats.overlaySprite = new Actor(GameMain.resourceBank, 30, true);
		ActorStats.hurtTicks = 0;
		Draw.random = new Random(7);
		monster = monster();
	}

	// The monster's swing: a weak hit still deals the minimum 3 and hurts the hero; with the
	// hero's dodge at 1 in 1 every swing is a miss that deals nothing.
	@Test
	public void monsterHitDealsAtLeastThreeOrMisses() {
		ActorStats.rowLimit = NEVER;
		monster.moveToward(GameMain.hero, monster.player);
		assertEquals(8, monster.player.actionId);
		assertEquals(3, ActorStats.slotX[0]);
		assertEquals(0, ActorStats.slotY[0]);
		assertEquals(ActorStats.recoverySpeed, ActorStats.hurtTicks);

		setUp();
		ActorStats.rowLimit = 1;
		monster.moveToward(GameMain.hero, monster.player);
		assertEquals(0, ActorStats.slotX[0]);
		assertEquals(-10, ActorStats.slotY[0]);
		assertEquals(0, ActorStats.hurtTicks);
	}

	// The hero's hit: the HP drops once over the 5-tick knockback, which ends with the monster
	// aggressive; a hit that takes the HP to 0 kills it and pays its level in money and 10 exp.
	@Test
	public void knockbackTakesHpOnceThenKills() {
		monster.framesLeft = Enemy.turnLength;
		ActorStats.messageDuration = 30;
		for (int i = 0; i < Enemy.turnLength; i++)
			monster.moveUnit(monster.player, monster.turnState);
		assertEquals(20, monster.countdown);
		assertTrue(monster.finished);
		assertFalse(monster.isOver);

		int money = ActorStats.randomSeed;
		int exp = ActorStats.scoreLimit;
		monster.framesLeft = Enemy.turnLength;
		for (int i = 0; i < Enemy.turnLength; i++)
			monster.moveUnit(monster.player, monster.turnState);
		assertTrue(monster.isOver);
		assertEquals(money + 7, ActorStats.randomSeed);
		assertEquals(exp + 10, ActorStats.scoreLimit);
	}
}
