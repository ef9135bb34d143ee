/*
 * Runs a tower enemy's per-frame combat. It tests the player's box against probe rectangles
 * centred on the tower sprite, starts and resolves attacks, turns hits into damage popups, and
 * handles death and respawn. update decides whether to start attacking, to wander (types 213 and
 * 226), or to strike on an animation's last frame. attackInRange waits out fireInterval, checks
 * reach again and then calls hitTarget, which resets the timer when the attack animation ends.
 * takeHit counts down the tower's own damage and death, and expire removes the instance and may
 * spawn a replacement. The methods share state through Config2.gameState, GameScene and Enemy's
 * static counters.
 */
package unnamed;

public final class Tower
		extends Enemy {

	/**
	 * Passes all 32 arguments to Enemy unchanged and in the same order.
	 */
	public Tower(int spawnX, int spawnY, int typeId, int actionId,
	             int spawnBoxX, int spawnBoxY, int spawnBoxW, int spawnBoxH,
	             int boxW, int boxH, int reward, boolean facingLeft,
	             int attackPower, int fireDelay, int attackTier, int fireInterval,
	             int aimOffset, int critMultiplier, int critChance, int glanceScale,
	             int glanceChance, int burstDelay, int range, int defense,
	             int shotCount, int bonus, int dropX, int variant,
	             int dropY, int dropType, int dropLevel, int linkB) {
		super(spawnX, spawnY, typeId, actionId,
				spawnBoxX, spawnBoxY, spawnBoxW, spawnBoxH,
				boxW, boxH, reward, facingLeft,
				attackPower, fireDelay, attackTier, fireInterval,
				aimOffset, critMultiplier, critChance, glanceScale,
				glanceChance, burstDelay, range, defense,
				shotCount, bonus, dropX, variant,
				dropY, dropType, dropLevel, linkB);
	}  //constructor


	public final void expire() {
		// Reaching the last frame of the current animation marks the tower as ended.
		if (sprite.elapsed == (sprite.totalTime() - 1))
			ended = endedValue;
		if (ended == endedValue) {
			Enemy.count--;
			Enemy.instances.removeElement(this);
			// A replacement spawns only for variant 0, when pickSpawn accepts the cap and the
			// count already lowered above. It appears at Enemy's shared spawn point in action 5
			// and copies every other stat; the new object is not kept here.
			if (Enemy.pickSpawn(Enemy.maxCount, Enemy.count) && variant == 0) {
				new Tower(Enemy.spawnX, Enemy.spawnY, sprite.getTypeId(), 5, spawnBox[0], spawnBox[1], spawnBox[2],
						spawnBox[3], boxW, boxH, reward, facingLeft, attackPower, fireDelay, attackTier, fireInterval,
						aimOffset, critMultiplier, critChance, glanceScale, glanceChance, burstDelay, range, defense,
						shotCount, bonus, dropX, variant, dropY, dropType, dropLevel, sprite.linkB);
			}
		}
	}

	public final void takeHit(Sprite self, int timeStep) {
		// actionTimer drops by one per call, so health falls by hitDamage only on the single tick
		// where the timer equals cooldown - 1.
		actionTimer--;
		if (actionTimer == (cooldown - 1)) {
			health -= Config2.gameState.hitDamage;
		}

		// At zero the hit resolves: a stunned tower goes back to its facing idle action (actionId
		// % 4) at frame 6, and a tower with health left stops here.
		if (actionTimer == 0) {
			if (stunned) {
				self.setActionChecked(self.actionId % 4, false);
				self.setFrame(6);
			}
			if (health > 0)
				return;
			killed = true;
			GameScene.updateTasks(self, variant == 1);
			GameUtil.rollDrop(dropX, dropY, dropType, dropLevel, variant == 1);
			// A non-negative linkB marks that NPC index as dead in the scene's flag table.
			if (self.linkB >= 0
					&& self.linkB
					<= GameScene.npcs.length)
				GameScene.deadNpcFlags[self.linkB] = 1;
			// Death actions keep the facing from actionId % 4: types 202, 213 and 226 use 16–19,
			// and type 131 uses 12–15. For example, type 202 with actionId 6 gets 16 + 2 = 18.
			if (self.getTypeId() == 202 || self.getTypeId() == 213 || self.getTypeId() == 226) {
				self.setActionChecked(16 + (self.actionId % 4), false);
			} else
				if (self.getTypeId() == 131)
				self.setActionChecked(12 + (self.actionId % 4), false);

			// Linked effects are dropped, but deathEffect is switched to action 19 so it can play
			// out.
			linkedSprite = null;
			if (deathEffect != null)
				deathEffect.changeAction(19);
			if (spawnEffect != null)
				spawnEffect = null;
			if (attackEffect != null)
				attackEffect = null;
			if (shadowEffect != null)
				shadowEffect = null;
			if (trailEffect != null)
				trailEffect = null;
			// A kill pays the tower's reward in gold and counts toward the world's kill total.
			Config2.gameState.gold += reward;
			GameWorld.instance.killTotal++;
		}
	}

	/**
	 * Nothing happens until fireTimer has counted up to fireInterval; hitTarget resets it to
	 * zero when the attack animation finishes.
	 */
	public final void attackInRange(Sprite target, Sprite mover) {
		if (fireTimer != fireInterval) {
			fireTimer++;
		} //if
		else {
			int[] targetRect = new int[Config.boxSize];
			target.fillKeyFrame(targetRect, 0, 0, 0);
			int[] moverRect = new int[Config.boxSize];
			mover.fillKeyFrame(moverRect, 0, 0, 0);
			int stepSize = 1;
			// stepSize scales the probe square at the mover's centre to a side of 4 * stepSize:
			// 4x4 for most types and 12x12 for type 202.
			if (sprite.getTypeId() == 202) {
				stepSize = 3;
			}
			if ((sprite.getTypeId() == 213) || (sprite.getTypeId() == 226)) {
				// Types 213 and 226 ignore range and use a fixed 170x400 box centred on the mover,
				// 85 either side and 200 above and below.
				if (GameScene.rectContains(targetRect[0], targetRect[1], targetRect[2], targetRect[3], moverRect[0] + moverRect[2] / 2 - 85,
						moverRect[1] + moverRect[3] / 2 - 200, 170, 400)) {
					if (mover.elapsed == (mover.totalTime() - 1)) {
						Actor.attack(target, mover, 8);
					} //if
				} //if
				else {
					if (mover.elapsed == (mover.totalTime() - 1)) {
						attacking = false;
					} //if
				} //if-else
			} //if
			else {
				// Other types stretch the target box by range horizontally in one test and
				// vertically in the other, which forms a cross. For example, range 30 widens a
				// 20-wide box to 80.
				if (GameScene.rectContains(targetRect[0] - range, targetRect[1], targetRect[2] + (range << 1), targetRect[3], moverRect[0] + moverRect[2] / 2 - (2 * stepSize),
						moverRect[1] + moverRect[3] / 2 - (2 * stepSize), 4 * stepSize, 4 * stepSize) || GameScene.rectContains(targetRect[0], targetRect[1] - range, targetRect[2], targetRect[3] + (range << 1),
						moverRect[0] + moverRect[2] / 2 - (2 * stepSize), moverRect[1] + moverRect[3] / 2 - (2 * stepSize), 4 * stepSize, 4 * stepSize)) {
					if (mover.elapsed == (mover.totalTime() - 1)) {
						if (sprite.getTypeId() == 131) {
							Actor.attack(target, mover, 4);
						} else if (sprite.getTypeId() == 202) {
							Actor.attack(target, mover, 8);
						}
					} //if
				} //if
				else {
					attacking = false;
					// Out of reach, a type 131 tower in a move action (actionId 4–11) at its last
					// frame returns to action 0, frame 6, and still finishes through hitTarget.
					if ((((mover.actionId / 4) == 1) || ((mover.actionId / 4) == 2)) && (mover.elapsed == (mover.totalTime() - 1))) {
						if (sprite.getTypeId() == 131) {
							Actor.attack(target, mover, 0);
							mover.setFrame(6);
							hitTarget(GameScene.player, sprite);
							return;
						}
					}
					if (sprite.getTypeId() != 131) if (sprite.elapsed == (sprite.totalTime() - 1)) {
						Actor.attack(GameScene.player, sprite, 0);
					} //if
				} //else
			} //else
			// Every path past the timer check ends in hitTarget, with the player as target and the
			// tower's sprite as mover.
			hitTarget(GameScene.player, sprite);
		} //else
	} //attackInRange

	public final void hitTarget(Sprite target, Sprite mover) {
		// Frame 1 of a new attack sets lastHitFrame back to -10, so the previous attack's hit
		// window cannot block it.
		if (mover.elapsed == 1)
			lastHitFrame = -10;
		if (Config2.gameState.paused)
			return;
		// On the last attack frame, resetting fireTimer lets attackInRange count up again; the
		// sprite goes back to action 0, frame 6, and this frame deals no damage.
		if (mover.elapsed == (mover.totalTime() - 1)) {
			fireTimer = 0;
			Actor.attack(target, mover, 0);
			mover.setFrame(6);
			return;
		} //if
		int[] targetRect = new int[Config.boxSize];
		target.fillKeyFrame(targetRect, 0, 0, 0);
		int[] moverRect = new int[Config.boxSize];
		if (0 != mover.fillKeyFrame(moverRect, 2, 0, 0)) {
			// A non-zero result from the kind-2 keyframe query shakes the screen and vibrates for
			// 500 for these mover types.
			if ((mover.getTypeId() == 218) || (mover.getTypeId() == 213)
					|| (mover.getTypeId() == 226) || (mover.getTypeId() == 212)) {
				GameUtil.randomizeShake();
				GameUtil.vibrate2(500);
				GameUtil.shakeActive = true;
			} //if
		} //if
		int stepSize = 0;
		int offsetX = 0;
		// Type 131 moves each hit box by -20 on x and y and grows it by 40, so (100,50,10,10) is
		// tested as (80,30,50,50).
		if (sprite.getTypeId() == 131) {
			offsetX = -20;
			stepSize = 40;
		} //if
		boolean inRange = false;
		// moverRect holds boxes of four values each, and the loop stops at the first one that
		// lands on the target.
		for (int a = 0; a < moverRect.length; a += 4) {
			if (GameScene.rectContains(targetRect[0], targetRect[1], targetRect[2], targetRect[3], moverRect[a] + offsetX, moverRect[a + 1]
					+ offsetX, moverRect[a + 2] + stepSize, moverRect[a + 3] + stepSize)) {
				inRange = true;
				break;
			} //if
		} //for

		// only one hit per attack frame window
		if (((mover.elapsed - lastHitFrame <= 2) && (mover.elapsed != lastHitFrame)) || (mover.elapsed < 1) || (inRange == false))
			return;
		// With lastHitFrame 5, frames 6 and 7 are rejected above, while frame 5 itself and frame 8
		// onward pass.
		lastHitFrame = mover.elapsed;
		this.damage = GameUtil.calcPlayerDamage(this.attackPower, this.defense, Config2.gameState.levelBonus + Config2.gameState.levelOffset, this.bonus);
		// A crit has a 1-in-critChance chance and multiplies damage; otherwise a glance has a
		// 1-in-glanceChance chance and scales by glanceScale tenths, so 40 with scale 5 becomes
		// 20. A chance value of zero would throw ArithmeticException.
		if ((Math.abs(GameUtil.random.nextInt()) % this.critChance) == 0) {
			this.damage *= this.critMultiplier;
			critFlag = true;
		} //if
		else
			if ((Math.abs(GameUtil.random.nextInt()) % this.glanceChance) == 0) {
			this.damage = (this.damage * this.glanceScale) / 10;
			glanceFlag = true;
		} //else-if

		// The popup goes into the first empty shared sprite slot; if every slot is full, the hit
		// shows nothing.
		for (int a = 0; a < Config2.gameState.spriteSlots.length; a++) {
			if (Config2.gameState.spriteSlots[a] == null) {
				Config2.gameState.spriteSlots[a] = new Sprite(GameScene.gameMap, 31, true);
				Config2.gameState.spriteSlots[a].setActionChecked(0, false);
				Config2.gameState.spriteSlots[a].setPosition(0, 0);
				Config2.gameState.spriteSlots[a].setFrame(0);
				Config2.gameState.damageValues[a] = this.damage;
				// A 1-in-missChance roll is a miss, recorded as effect -10 with value 10 and
				// attackRate 0. Otherwise effect -1 marks a crit, -3 a glance and 0 a plain hit.
				if ((Math.abs(GameUtil.random.nextInt()) % Config2.missChance) != 0) {
					if (critFlag)
						Config2.gameState.effectTypes[a] = -1;
					else if (glanceFlag)
						Config2.gameState.effectTypes[a] = -3;
					else Config2.gameState.effectTypes[a] = 0;
					Actor.shootAt(target, mover);
					if ((mover.getTypeId() != 127)) {
						Config2.gameState.hudSprite = Config2.gameState.hudSprites[0];
						Config2.gameState.hudSprite.setActionChecked(9, false);
					} //if
					// A landed shot restores the default attack rate, clears pending keys and
					// stamps lastShotTime.
					Config2.gameState.attackRate = Config2.defaultRate;
					GameScreen.clearKeys();
					recoilTimer = 0;
					Config2.gameState.lastShotTime =
							System.currentTimeMillis();
					Config2.gameState.shotFired = false;
				} //if
				else {
					Config2.gameState.attackRate = 0;
					Config2.gameState.effectTypes[a] = -10;
					Config2.gameState.damageValues[a] = 10;
				} //else
				// Flags are cleared only after a slot is filled, so they describe just this hit.
				critFlag = false;
				glanceFlag = false;
				return;
			} //if
		} //for
	} //hitTarget

	public final void update() {
		int[] targetRect = new int[Config.boxSize];
		GameScene.player.fillKeyFrame(targetRect, 0, 0, 0);
		int[] moverRect = new int[Config.boxSize];
		this.sprite.fillKeyFrame(moverRect, 0, 0, 0);
		// The first time the player comes within range in a square around the tower, the tower
		// starts attacking once and clears openingAttackPending so this opening attack is not repeated.
		if (GameScene.rectContains(targetRect[0] - this.range, targetRect[1] - this.range, targetRect[2] + (this.range << 1),
				targetRect[3] + (this.range << 1), moverRect[0] + moverRect[2] / 2 - 2, moverRect[1] + moverRect[3] / 2 - 2, 4, 4)) {
			if (this.openingAttackPending == true) {
				Actor.attack(GameScene.player, this.sprite, 0);
				this.sprite.setFrame(0);
				this.openingAttackPending = false;
				this.attacking = true;
			} //if
		} //if
		// stepSize uses the same probe sizes as attackInRange.
		int stepSize = 1;
		if (this.sprite.getTypeId() == 202) {
			stepSize = 3;
		}
		// Types other than 213 and 226 use the cross-shaped reach test. In reach, when
		// gameState.canAct is false and the tower is not stunned, it enters attacking and stops
		// for this frame.
		if ((this.sprite.getTypeId() != 213) && (this.sprite.getTypeId() != 226)
				&& (GameScene.rectContains(targetRect[0] - this.range, targetRect[1], targetRect[2] + (this.range << 1), targetRect[3], moverRect[0] + moverRect[2] / 2 - (2 * stepSize),
				moverRect[1] + moverRect[3] / 2 - (2 * stepSize), 4 * stepSize, 4 * stepSize) || GameScene.rectContains(targetRect[0], targetRect[1] - this.range, targetRect[2], targetRect[3] + (this.range << 1),
				moverRect[0] + moverRect[2] / 2 - (2 * stepSize), moverRect[1] + moverRect[3] / 2 - (2 * stepSize), 4 * stepSize, 4 * stepSize))) {
			if (!Config2.gameState.canAct && !this.stunned) {
				this.attacking = true;
				return;
			} //if
		} //if
		else
			if (((this.sprite.getTypeId() != 213) && (this.sprite.getTypeId() != 226))
					|| !GameScene.rectContains(targetRect[0], targetRect[1], targetRect[2], targetRect[3], moverRect[0] + moverRect[2] / 2 - 85,
					moverRect[1] + moverRect[3] / 2 - 200, 170, 400)) {
				// This branch is reached by other types when out of reach, or by types 213 and 226
				// when their 170x400 box misses the player.
				if ((this.sprite.getTypeId() == 213) || (this.sprite.getTypeId() == 226)) {
					// wander sideways while the player is out of reach
					if ((Math.abs(GameUtil.random.nextInt()) % 100) == 0) {
						this.sprite.setActionChecked(this.sprite.actionId % 4, false);
						this.wanderSteps = 0;
					}
					int[] wanderRect = new int[Config.boxSize];
					this.sprite.fillKeyFrame(wanderRect, 0, 0, 0);
					// Action 5 steps left and action 7 steps right by moveStep while the box test
					// reports no hit; when blocked, the tower turns idle.
					if (this.sprite.actionId == 5) {
						if (0 == boxHit(wanderRect[0], wanderRect[1], wanderRect[2], wanderRect[3], Config.rangeX, this.moveStep, Config.rangeWidth, Config.rangeHeight)) {
							this.sprite.posX -= this.moveStep;
						} //if
						else {
							this.sprite.setActionChecked(this.sprite.actionId % 4, false);
							this.wanderSteps = 0;
						} //else
						return;
					} //if
					else
						if (this.sprite.actionId == 7) {
						if (0 == boxHitAlt(wanderRect[0], wanderRect[1], wanderRect[2], wanderRect[3], Config.rangeX, this.moveStep, Config.rangeWidth, Config.rangeHeight)) {
							this.sprite.posX += this.moveStep;
						} //if
						else {
							this.sprite.setActionChecked(this.sprite.actionId % 4, false);
							this.wanderSteps = 0;
						} //else
						return;
					} //else-if
					// Any other action starts a new wander by choosing a random action from 4 to
					// 7.
					this.wanderSteps++;
					this.sprite.setActionChecked((Math.abs(GameUtil.random.nextInt()) % 4) + 4, false);
					return;
				} //if
				// Type 131 in a move action at its last frame strikes once and returns to frame 6.
				if ((((this.sprite.actionId / 4) == 1) || ((this.sprite.actionId / 4) == 2)) && (this.sprite.elapsed == (this.sprite.totalTime() - 1))) {
					if (this.sprite.getTypeId() == 131) {
						Actor.attack(GameScene.player, this.sprite, 0);
						this.sprite.setFrame(6);
						return;
					} //if
				} //if
				// Other types strike on the last frame of whatever animation is playing.
				if (this.sprite.getTypeId() != 131)
					if (this.sprite.elapsed == (this.sprite.totalTime() - 1)) {
					Actor.attack(GameScene.player, this.sprite, 0);
				} //if
			} //else-if
			else if (!Config2.gameState.canAct && !this.stunned) {
				this.attacking = true;
			} //else-if
	} //update
} //class Tower
