/*
 * Moves actors and runs skill effects. applyKnockback steps an Actor by its actionId modulo 4, but
 * only after one of the four checkMove methods clears the map layer, the collision rectangles, the
 * hero and every Monster. It also counts knockbackTicks down to close a knockback. applyAction arms a skill
 * by filling a slot of hitAmounts and hitStyles and passing effectTable to Draw.startEffect.
 * updateEffects then ticks each effectTable row, read as {kind, delay, remaining duration},
 * summoning Characters into free hitSprites slots and restoring speed or input when a row expires.
 * drawEffects paints one blinking status icon per live row, and static ActorStats, GameCanvas and
 * GameMain fields are read and written throughout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Enemy implements GameLoop {
	public int monsterKind = 0;
	public int[] hitboxOffsets = { 13, 30, 26, 43 };
	/**
	 * Reduced by ActorStats.dealtDamage once per knockback in applyKnockback; when it is zero or less
	 * at a knockback's end, defeated is set and the end-of-actor steps run.
	 */
	public int hpLeft = 120;
	public int hpMax = 120;
	public int baseHp = 120;
	public int baseHpMax = 120;
	public int reward = 68;
	public boolean hostileOnSight = false;
	public boolean hostile = false;
	public int dropChanceA = 0;
	public int dropChanceB = 0;
	public int dropItemA = 0;
	public int dropItemB = 0;
	public int lastX = 0;
	public int lastY = 0;
	public int spawnLimit = 5;
	public int chaseSpeed = 30;
	public int lastHitTick = -10;
	public int minRange = 0;
	public int knockbackStep = 2;
	public int turnIndex = 1;
	public int moveSpeed = 4;
	public int baseSpeed = 4;
	public int idleSpeed = 4;
	public int spriteWidth = 20;
	public int spriteHeight = 20;
	/**
	 * Emptied at a knockback's end in applyKnockback, but only while chaseActive is still false, so it is
	 * cleared at most on the first finished knockback.
	 */
	public Vector chasePath = new Vector();
	public boolean chaseActive = false;
	public boolean waiting = false;
	public int prevX = 0;
	public int prevY = 0;
	public int effectInterval = 1;
	/**
	 * Field initialisers run top to bottom, so this copies effectInterval's value of 1 at
	 * construction; later changes to effectInterval do not reach it.
	 */
	public int pierceThreshold = this.effectInterval;
	public int pierceChance = 150;
	/**
	 * Once true, drawEffects stops drawing every status icon.
	 */
	public boolean defeated = false;
	public int deathTicks = 0;
	public int deathDuration = 30;
	public int moveCost = 2;
	public int aoeDamage = 8;
	public boolean repairAuraActive = false;
	public int shockCooldown = 15;
	public int lifestealHp = 6;
	public boolean criticalActive = false;
	public int creditStockMax = 10;
	/**
	 * Monster stats from the monster table, set by the Monster constructor: attack (column 11),
	 * ticks between attack checks (14), aggro half-range in px (15), crit multiplier and 1-in-N
	 * (16, 17), heavy multiplier in tenths and 1-in-N (18, 19), dodge 1-in-N (20), power (22),
	 * element (23) and defence (24).
	 */
	public int attackBase = 0;
	public int attackInterval = 0;
	public int tryRange = 0;
	public int critMul = 0;
	public int critRoll = 0;
	public int heavyMul = 0;
	public int heavyRoll = 0;
	public int dodgeRoll = 0;
	public int powerBase = 0;
	public int element = 0;
	public int defense = 0;
	/**
	 * atTime counts up to attackInterval before each chase step; idleTicks counts idle ticks, and
	 * at idleLimit the monster starts walking in a random direction.
	 */
	public int atTime = 0;
	public int idleTicks = 0;
	public int idleLimit = 20;
	public int damage = 0;
	public boolean moved = false;
	public boolean critHit = false;
	public boolean heavyHit = false;
	Actor monsterSprite;
	Actor effectSprite = null;
	Actor sword = null;
	private Actor enemySprite = null;
	private Actor activeSprite = null;
	Actor targetSprite = null;
	/**
	 * Set by skill 11 and cleared only when a kind-6 row in updateEffects runs out; while true, a
	 * knockback's end in applyKnockback does not set hostile or record the result.
	 */
	public boolean pacified = false;
	/**
	 * Reset to knockbackLength by the summoning effect kinds and decremented once per applyKnockback
	 * call; the knockback closes when it hits exactly zero.
	 */
	public int knockbackTicks = 0;
	public static int knockbackLength = 5;
	public int stage = 1;
	public static boolean eventTriggered = false;
	public static boolean cameraReturning = false;
	/**
	 * hitAmounts, hitStyles and hitSprites are parallel arrays sharing one slot index from 0 to 9; a null
	 * hitSprites entry marks a slot that updateEffects may fill.
	 */
	public int[] hitAmounts = new int[10];
	public int[] hitStyles = new int[10];
	/**
	 * Ten rows of {kind, delay, remaining duration}; a kind of 0 marks an idle row that
	 * updateEffects and drawEffects skip.
	 */
	public int[][] effectTable = new int[10][3];
	public Actor[] hitSprites = new Actor[10];
	/**
	 * Set by summoning effects, and set back to null by drawUnitEffect once its effect animation
	 * finishes, or by skills 8 and 9.
	 */
	public Actor hitFlash;
	public static short[][] tileMap;
	/**
	 * The scene's monster table, int[rows][30], loaded by Draw.loadEnemyTable; rows below
	 * length / 2 are spawned at scene load.
	 */
	public static int[][] enemyTable;

	/**
	 * Reports whether the box (x, y, width, height) overlaps any Monster. A Monster whose box
	 * equals the tested box shifted back by (shiftX, shiftY) is skipped, which excludes the
	 * moving unit itself. For example, checkMoveLeft tests x - step with an offset of -step, and
	 * (x - step) - (-step) gives back the unit's current x.
	 */
	private static boolean isBlockedByUnit(int x,int y,int width,int height,int shiftX,int shiftY){
		if(!Monster.monsters.isEmpty())
			for(int i = 0; i < Monster.monsters.size(); i++){
				Enemy unit = (Monster)(Monster.monsters.elementAt(i));
				// Only the first four entries are read, as x, y, width and height.
				int[] boxes = new int[Config.frameLimit];
				unit.monsterSprite.collectPartBoxes(boxes, 0, 0, 0);

				if((x - shiftX != boxes[0] || y - shiftY != boxes[1] || width != boxes[2] || height != boxes[3])){
					if(GameMain.rectsOverlap(x,y,width,height,boxes[0],boxes[1],boxes[2],boxes[3])){
						return true;
					}
				}
			}
		return false;
	}

	/**
	 * Sets selectUnit to action 12 + ((d + 2) % 4), where d is the other Actor's actionId % 4;
	 * for example d = 1 gives 15. In applyKnockback, d and (d + 2) % 4 step along the same axis in
	 * opposite directions.
	 */
	public static void faceTowards(Actor selectUnit, Actor otherUnit){
		if(otherUnit.actionId % 4 == 0)
			selectUnit.setAction(14, false);
		else if(otherUnit.actionId % 4 == 1)
			selectUnit.setAction(15, false);
		else if(otherUnit.actionId % 4 == 2)
			selectUnit.setAction(12, false);
		else if(otherUnit.actionId % 4 == 3)
			selectUnit.setAction(13, false);
	}
	/**
	 * The direction comes from GameMain.hero, not from the hero argument. The hero argument is set
	 * to action 0 and the enemy to actionOffset + (d + 2) % 4, so a hero facing 1 gives the enemy
	 * 15, or 3 for sprite id 113.
	 */
	public static void alignOpponent(Actor hero, Actor enemy, int distance){
		int actionOffset = 12;
		short action = 0;
		if(enemy.getSpriteId() == 113) 
			actionOffset = 0;
		if(GameMain.hero.actionId % 4 == 0){
			action = 0;
			hero.setAction(action, false);
			enemy.setAction(actionOffset + 2, false);
		} else if (GameMain.hero.actionId % 4 == 1){
			action = 0;
			hero.setAction(action, false);
			enemy.setAction(actionOffset + 3, false);
		} else if (GameMain.hero.actionId % 4 == 2){
			action = 0;
			hero.setAction(action, false);
			enemy.setAction(actionOffset + 0, false);
		} else if (GameMain.hero.actionId % 4 == 3){
			action = 0;
			hero.setAction(action, false);
			enemy.setAction(actionOffset + 1, false);
		}
	}

	/**
	 * Dibuja el sprite de efecto junto a la unidad según su orientación.
	 */
	public static void drawUnitEffect(Graphics g, Enemy enemy, Actor unit, Actor effect) {
		if (effect != null) {
			int[] unitBox = new int[Config.frameLimit];
			unit.collectPartBoxes(unitBox, 0, 0, 0);
			int jitterX = 0;
			int jitterY = 0;
			if (effect.actionId == 4) {
				// Java's % keeps the sign of a negative nextInt, so each offset falls between -24
				// and 24.
				jitterX = Draw.random.nextInt() % 25;
				jitterY = Draw.random.nextInt() % 25;
				effect.setFrame(Math.abs(Draw.random.nextInt()) % effect.getFrameCount());
			}
			// Anchors the effect inside the unit box by direction. Directions 0 and 1 use the
			// horizontal centre a quarter of the way down; 2 goes three quarters down; 3 goes
			// three quarters across and halfway down. Integer division truncates first, so a
			// height of 43 gives 43 / 4 * 3 = 30, not 32.
			switch (unit.actionId % 4) {
			case 0:
				effect.setPosition(unitBox[0] + unitBox[2] / 2 + jitterX, unitBox[1] + unitBox[3] / 4 + jitterY);
				break;
			case 1:
				effect.setPosition(unitBox[0] + unitBox[2] / 2 + jitterX, unitBox[1] + unitBox[3] / 4 + jitterY);
				break;
			case 2:
				effect.setPosition(unitBox[0] + unitBox[2] / 2 + jitterX, unitBox[1] + unitBox[3] / 4 * 3 + jitterY);
				break;
			case 3:
				effect.setPosition(unitBox[0] + unitBox[2] / 4 * 3 + jitterX, unitBox[1] + unitBox[3] / 2 + jitterY);
				break;
			default:
				break;
			}
			effect.drawAt(g, Config.camX, Config.camY);
			// Once the effect's animation reports completion, the unit's hitFlash is dropped, so
			// later calls see no active summon.
			if (effect.advance(false)) {
				enemy.hitFlash = null;
			}
		}
	}

	/**
	 * Mueve la unidad en la dirección que mira y resuelve el final del turno.
	 */
	public final void applyKnockback(Actor selectUnit, int step) {
		// The direction is read from actionId before moving; actionId % 4 gives 0 for +y, 1 for
		// +x, 2 for -y and 3 for -x.
		short action = selectUnit.actionId;
		int[] selectedEntityBbox = new int[Config.frameLimit];
		selectUnit.collectPartBoxes(selectedEntityBbox, 0, 0, 0);

		switch (action % 4) {

		// Only a result of 0 moves the unit; a block by the map (1), another unit (3) or the hero
		// (4) leaves the position unchanged, though the turn's frame countdown still runs.
		case 0:
			if(0 == checkMoveDown(selectedEntityBbox[0], selectedEntityBbox[1],
					selectedEntityBbox[2], selectedEntityBbox[3], Config.tileHeight, step, Config.layer1Tiles, Config.tileAttrs))
				selectUnit.posY += step;
			break;

		case 1:
			if(0 == checkMoveRight(selectedEntityBbox[0], selectedEntityBbox[1],
					selectedEntityBbox[2], selectedEntityBbox[3], Config.tileHeight, step, Config.layer1Tiles,Config.tileAttrs))
				selectUnit.posX += step;

			break;

		case 2:
			if(0 == checkMoveUp(selectedEntityBbox[0], selectedEntityBbox[1],
					selectedEntityBbox[2], selectedEntityBbox[3], Config.tileHeight, step, Config.layer1Tiles, Config.tileAttrs))
				selectUnit.posY -= step;
			break;
		case 3:
			if(0 == checkMoveLeft(selectedEntityBbox[0], selectedEntityBbox[1],
					selectedEntityBbox[2], selectedEntityBbox[3], Config.tileHeight, step, Config.layer1Tiles, Config.tileAttrs))
				selectUnit.posX -= step;

			break;
		default:
			break;
		}

		knockbackTicks--;

		// With knockbackLength 5, the first call after a reset takes knockbackTicks from 5 to 4, so the
		// deduction happens once per turn and not on every frame.
		if (knockbackTicks == knockbackLength - 1) {
			hpLeft -= ActorStats.dealtDamage;
		}

		// The end-of-knockback steps run only when knockbackTicks equals zero exactly; later calls push it
		// negative and skip them until a summon resets it.
		if (knockbackTicks == 0) {
			// In both branches the animation is reset to actionId % 4; only an unlocked knockback sets
			// hostile and records where the unit stopped.
			if(!pacified){


				hostile = true;


				if (!chaseActive) {
					chasePath.removeAllElements();
				}

				prevX = selectUnit.posX;
				prevY = selectUnit.posY;
				chaseActive = true;

				int animId = selectUnit.actionId % 4;
				selectUnit.setAction(animId, false);
			} else {
				int animId = selectUnit.actionId % 4;
				selectUnit.setAction(animId, false);
			}

			// The actor's hp is used up: triggers fire, the drops are rolled,
			// the summon slot's death flag is set if the index is in range, and effectSprite is
			// moved to action 6 so that drawEffects drops it after its final frame.
			if (hpLeft <= 0) {
				defeated = true;
				GameMain.countQuestKill(selectUnit, monsterKind == 1);
				Draw.rollDrops(dropChanceA, dropChanceB, dropItemA, dropItemB,
						monsterKind == 1);

				if (selectUnit.targetAction >= 0 && selectUnit.targetAction < GameMain.summons.length) {
					GameMain.deathFlags[selectUnit.targetAction] = 1;
				}

				if (effectSprite != null) {
					effectSprite.setActionIfChanged(6);
				}

				ActorStats.heroGold += reward;
				ActorStats.heroExp += 10;
			}
		}
	}

	/**
	 * Aplica el efecto de la habilidad indicada en la ranura dada.
	 */
	public final void applyAction(int action,Enemy self,int index) {
		// Skill cases share a pattern: mark the slot with state 2, put a value in hitAmounts, mirror
		// it in ActorStats.dealtDamage, usually zero the screen shake, and start an effect on
		// effectTable. Tables are indexed by column 3 of one row of ActorStats.actionCooldowns,
		// which must stay within each table's length.
		switch (action) {
		case 3:
			self.hitAmounts[index] = 0;
			self.hitStyles[index] = 2;
			ActorStats.dealtDamage = 0;
			GameCanvas.shakeX = 0;
			GameCanvas.shakeY = 0;
			Draw.startEffect(self.effectTable, 1, 20, 0);
			break;
		case 4:
			final int[] slot5Damage = {
					0, 10, 14, 20,
					27, 38, 53, 76,
					105, 147, 206
			};
			// The level picks the slot's hp; level 3 gives slot5Damage[3] = 20.
			int slot5Level = ActorStats.actionCooldowns[5][3];
			Actor slot5Number;
			// Slot 0 never looks at a previous slot. Otherwise, when the previous unit is in
			// action 2, the slot is left empty, with no sprite and no sound.
			if(index != 0 && self.hitSprites[index-1].actionId == 2){
				slot5Number = null;
				self.hitSprites[index] = slot5Number;

			}else{
				slot5Number = Draw.createSprite(GameMain.resourceBank,31, 2, 0, 0, 0, true);
				self.hitSprites[index] = slot5Number;
				Draw.soundId = 11;
				Draw.soundLoops = 0;
			}

			self.hitStyles[index] = 2;
			ActorStats.dealtDamage = slot5Damage[slot5Level];
			self.hitAmounts[index] = ActorStats.dealtDamage;
			self.hitFlash.setActionIfChanged( 4);
			GameCanvas.shakeX = 0;
			GameCanvas.shakeY = 0;
			break;
		case 8:
			self.hitAmounts[index] = 0;
			self.hitStyles[index] = 2;
			ActorStats.dealtDamage = 0;
			self.hitFlash = null;
			GameCanvas.shakeX = 0;
			GameCanvas.shakeY = 0;
			Draw.startEffect(self.effectTable, 4, 0, 60);// 表示効果開始
			break;
		case 6:
			self.hitAmounts[index] = 0;
			self.hitStyles[index] = 2;
			ActorStats.dealtDamage = 0;
			effectSprite = Draw.createSprite(
					GameMain.resourceBank, 30, 5, 0, 0, 0, true);
			effectSprite.setPosition(self.monsterSprite.posX, self.monsterSprite.posY);
			self.hitFlash.setActionIfChanged(0);
			GameCanvas.shakeX = 0;
			GameCanvas.shakeY = 0;
			Draw.startEffect(self.effectTable, 3, 0,
					50);
			// moveSpeed and knockbackStep stay changed until updateEffects resets them, which happens
			// when a kind-3 or kind-2 row runs out.
			moveSpeed = 0;
			knockbackStep = 0;
			break;
		case 5:

			final int[] slot6Damage = {
					0, 30, 50, 70, 90, 110, 130,
					150, 170, 190, 210
			};
			int slot6Level = ActorStats.actionCooldowns[6][3];
			self.hitStyles[index] = 2;
			ActorStats.dealtDamage = slot6Damage[slot6Level];
			self.hitAmounts[index] = ActorStats.dealtDamage;
			self.hitFlash.setAction(0, false);
			GameCanvas.shakeX = 0;
			GameCanvas.shakeY = 0;
			Draw.startEffect(self.effectTable, 2, 0,
					50);
			// Halves the speed with integer division, so the starting 4 becomes 2 and an odd value
			// loses its remainder.
			moveSpeed /= 2;
			knockbackStep = 0;
			break;
		case 10:


			final int[] slot12Damage = {
					0, 62, 100, 137,
					175, 212
			};
			int slot12Level = ActorStats.actionCooldowns[12][3];
			Actor slot12Number;
			if(index != 0 && self.hitSprites[index-1].actionId == 2){
				slot12Number = null;
				self.hitSprites[index] = slot12Number;

			}else if(GameMain.hero.frameTicks < 7){
				slot12Number = Draw.createSprite(GameMain.resourceBank,31, 2, 0, 0, 0, true);
				self.hitSprites[index] = slot12Number;
				Draw.soundId = 11;
				Draw.soundLoops = 0;
			}else{
				slot12Number = null;
				self.hitSprites[index] = slot12Number;
			}
			self.hitStyles[index] = 2;
			ActorStats.dealtDamage = slot12Damage[slot12Level];
			self.hitAmounts[index] = ActorStats.dealtDamage;
			self.hitFlash.setActionIfChanged( 4);
			GameCanvas.shakeX = 0;
			GameCanvas.shakeY = 0;
			break;
		case 11:


			self.hitStyles[index] = 2;
			final int[] slot14Damage = {
					0, 200, 300, 400,
					500, 600
			};
			int slot14Level = ActorStats.actionCooldowns[14][3];
			// The hp is written into this object's arrays; hitStyles is set on both self and this.
			// Level 2 gives 300.
			hitAmounts[index] = slot14Damage[slot14Level];
			hitStyles[index] = 2;
			ActorStats.dealtDamage = hitAmounts[index];
			self.hitFlash.setAction(0, false);
			Draw.playHitSound();
			Draw.vibrate(500);
			Draw.startEffect(self.effectTable, 6, 0, 50);
			// Blocks normal knockback completion until a kind-6 row in updateEffects expires and clears
			// pacified.
			pacified = true;
			hostile = false;
			break;
		case 12:

			self.hitAmounts[index] = 0;
			self.hitStyles[index] = 2;
			ActorStats.dealtDamage = 0;
			GameCanvas.shakeX = 0;
			GameCanvas.shakeY = 0;
			Draw.startEffect(self.effectTable, 7, 0, 50);
			break;
		case 9:

			final int[] slot11Ticks = {
					0, 2, 4, 6, 8,
					10, 12, 14, 16, 18, 20
			};
			int slot11Level = ActorStats.actionCooldowns[11][3] ;
			self.hitAmounts[index] = 0;
			self.hitStyles[index] = 2;
			ActorStats.dealtDamage = 0;
			self.hitFlash = null;
			GameCanvas.shakeX = 0;
			GameCanvas.shakeY = 0;
			// The level picks the duration: level 2 gives slot11Ticks[2] = 4.
			Draw.startEffect(self.effectTable, 5, 0,
					slot11Ticks[slot11Level]);// 表示効果開始
			break;
		case 13:
			self.hitStyles[index] = 2;
			final int[] slot13Ticks = {
					0, 20, 30, 40, 50, 60
			};
			int slot13Level = ActorStats.actionCooldowns[13][3];
			self.hitAmounts[index] = 0;
			ActorStats.dealtDamage = 0;
			self.hitFlash.setAction(0, false);
			Draw.playHitSound();
			Draw.vibrate(500);
			Draw.startEffect(self.effectTable, 8, 5, slot13Ticks[slot13Level]);// 表示効果開始
			break;
		case 15:
			final int[] slot17Damage = {
					0, 20, 30, 40, 50, 60
			};
			int slot17Level = ActorStats.actionCooldowns[17][3];
			// The table value is scaled by ten, so level 2 gives 300 hp.
			hitAmounts[index] = (slot17Damage[slot17Level] * 10);
			self.hitStyles[index] = 2;
			ActorStats.dealtDamage = self.hitAmounts[index];
			Draw.playHitSound();
			Draw.vibrate(500);
			Draw.startEffect(self.effectTable, 9, 1, 30);// 表示効果開始
			break;
		default:
			break;
			
		}
		
		
	}

	/**
	 * Advances every live effectTable row by one tick. A nonzero delay in column 1 is counted down
	 * first, and only afterwards does the duration in column 2 run. A row goes idle by setting its
	 * kind to 0.
	 */
	public final void updateEffects(int[][] effectTable, boolean updateCooldowns) {
		int unusedPhase = 0;
		for (int effectIndex = 0; effectIndex < effectTable.length; effectIndex++) {
			if(effectTable[effectIndex][0] == 0)continue;
			// When updateCooldowns is true, every row is skipped and the call changes nothing.
			if(updateCooldowns)continue;
			switch (effectTable[effectIndex][0]) {
			case 3:
				if (effectTable[effectIndex][1] != 0) {
					effectTable[effectIndex][1]--;
					break;
				}
				// Summons on every tenth remaining tick; a duration of 50 summons at 50, 40, 30,
				// 20 and 10.
				if (effectTable[effectIndex][2] % 10 == 0) {
					knockbackTicks = knockbackLength;
					// Takes the first empty hitSprites slot. If all ten are filled, nothing is
					// summoned, but knockbackTicks has already been reset.
					for (int i = 0; i < hitSprites.length; i++) {
						if(hitSprites[i] == null){
							hitSprites[i] = Draw.createSprite(
									GameMain.resourceBank, 31, 0, 0, 0, 0, true);
							int slot1Level = ActorStats.actionCooldowns[1][3];
							final int[] slot1Damage = new int[]{
									0,
									10, 30, 60,
									90, 120,
							};
							
							
							ActorStats.dealtDamage = slot1Damage[slot1Level];
							hitAmounts[i] = ActorStats.dealtDamage;
							hitStyles[i] = 2;
							break;
						}
					}
				}
				// On expiry the row goes idle, effectSprite is sent to action 6, and the speed and
				// turn state changed by applyAction case 6 are restored.
				effectTable[effectIndex][2]--;
				if (effectTable[effectIndex][2] == 0) {
					effectTable[effectIndex][0] = 0;
					if (effectSprite != null) {
						effectSprite.setActionIfChanged(6);
					}
					moveSpeed = baseSpeed;
					knockbackStep = 2;
				}
				break;
			case 2:
				if (effectTable[effectIndex][1] != 0) {
					effectTable[effectIndex][1]--;
					break;
				}
				if (effectTable[effectIndex][2] % 10 == 0) {
					knockbackTicks = knockbackLength;
					for (int i = 0; i < hitSprites.length; i++) {
						if (hitSprites[i] == null) {
							hitSprites[i] = Draw.createSprite(
									GameMain.resourceBank, 31, 0, 0, 0, 0,
									true);
							// Same as kind 3, but the hp comes from row 6 of the levels and a new
							// hitFlash sprite is created for each summon.
							int slot6Level = ActorStats.actionCooldowns[6][3];
							final int[] slot6Damage = new int[]{
									0,
									10, 15, 20, 30, 40, 55, 80, 110, 150, 200
							};

							ActorStats.dealtDamage = slot6Damage[slot6Level];
							hitAmounts[i] = ActorStats.dealtDamage;
							hitStyles[i] = 2;
							hitFlash = Draw.createSprite(
									GameMain.resourceBank, 30, unusedPhase, 0,
									0, 0, true);
							hitFlash.setAction(0, false);
							break;

						}
					}
				}
				effectTable[effectIndex][2]--;
				if (effectTable[effectIndex][2] == 0) {
					effectTable[effectIndex][0] = 0;
					moveSpeed = baseSpeed;
					knockbackStep = 2;
				}
				break;
			case 6:
				if (effectTable[effectIndex][1] != 0) {
					effectTable[effectIndex][1]--;
					break;
				}
				// Kind 6 only counts down; when it expires, applyKnockback may finish knockbacks again.
				effectTable[effectIndex][2]--;
				if (effectTable[effectIndex][2] == 0) {
					effectTable[effectIndex][0] = 0;
					pacified = false;
				}
				break;
			case 9:
				if (effectTable[effectIndex][1] != 0) {
					effectTable[effectIndex][1]--;
					if (effectTable[effectIndex][1] == 0) {

					}
					break;
				}
				effectTable[effectIndex][2]--;
				if (effectTable[effectIndex][2] == 0) {
					effectTable[effectIndex][0] = 0;
				}
				break;
			case 8:
				if (effectTable[effectIndex][1] != 0) {
					effectTable[effectIndex][1]--;
					if (effectTable[effectIndex][1] == 0) {

					}
					break;
				}
				effectTable[effectIndex][2]--;
				if (effectTable[effectIndex][2] == 0) {
					effectTable[effectIndex][0] = 0;
				}
				break;
			case 1:
				if (effectTable[effectIndex][1] != 0) {
					effectTable[effectIndex][1]--;
					break;
				}
				// Kind 1 fires once, as soon as its delay ends: one summon with its sound, after
				// which the row goes idle whatever its duration.
				knockbackTicks = knockbackLength;
				for (int i = 0; i < hitSprites.length; i++) {
					if (hitSprites[i] == null) {
						hitSprites[i] = Draw.createSprite(
								GameMain.resourceBank, 31, unusedPhase, 0, 0,
								0, true);
						final int[] slot0Damage = { 0, 30, 42, 58, 82, 115, 161, 225, 316, 442, 620 };
						int slot0Level = ActorStats.actionCooldowns[0][3];
						ActorStats.dealtDamage = slot0Damage[slot0Level];
						hitAmounts[i] = ActorStats.dealtDamage;
						hitStyles[i] = 2;
						hitFlash = Draw.createSprite(
								GameMain.resourceBank, 30, unusedPhase, 0, 0,
								0, true);
						hitFlash.setAction(0, false);
						Draw.playHitSound();
						Draw.vibrate(500);
						break;
					}
				}

				effectTable[effectIndex][0] = 0;

				break;
			case 7:
				if (effectTable[effectIndex][1] != 0) {
					effectTable[effectIndex][1]--;
					break;
				}
				int slot15Level = ActorStats.actionCooldowns[15][3];
				final int[] slot15Heal = new int[]{
					0,
					20, 30, 40, 50, 60
				};

				// The boost is applied on every tick, not once; level 3 adds 40 / 10 = 4 per tick.
				// The total is capped at maxHpBase + maxHpGain.
				ActorStats.currentHp += slot15Heal[slot15Level] / 10;
				if(ActorStats.currentHp >= ActorStats.maxHpBase + ActorStats.maxHpGain)
					ActorStats.currentHp = ActorStats.maxHpBase + ActorStats.maxHpGain;

				effectTable[effectIndex][2]--;
				if (effectTable[effectIndex][2] == 0) {
					effectTable[effectIndex][0] = 0;
				}
				break;
			case 5:
				if (effectTable[effectIndex][1] != 0) {
					effectTable[effectIndex][1]--;
					break;
				}
				effectTable[effectIndex][2]--;
				if (effectTable[effectIndex][2] == 0) {
					effectTable[effectIndex][0] = 0;
				}
				break;
			case 4:

				if (effectTable[effectIndex][1] != 0) {
					effectTable[effectIndex][1]--;
					break;
				}
				// Every tick rewrites the timer to level times ten, with the timer inactive; it is
				// zeroed when the row expires.
				final int[] slot7Timer = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
				int slot7Level = ActorStats.actionCooldowns[7][3];
				ActorStats.timerActive = false;
				ActorStats.timerValue = slot7Timer[slot7Level] * 10;
				effectTable[effectIndex][2]--;
				if (effectTable[effectIndex][2] == 0) {
					effectTable[effectIndex][0] = 0;
					ActorStats.timerActive = false;
					ActorStats.timerValue = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Does nothing while Draw.isBlocked() is true. Otherwise it draws effectSprite and then the
	 * effect icons, so it does not advance any effectTable counter.
	 */
	public final void drawEffects(Graphics g, Enemy enemy) {
		if (Draw.isBlocked()) {
			return;
		}
		if (enemy.effectSprite != null) {
			enemy.effectSprite.drawAt(g, Config.camX, Config.camY);
			// effectSprite is released only once its animation completes while it is in action 6,
			// the state set at the end of the actor's countdown or when a kind-3 row expires.
			if (enemy.effectSprite.advance(false) && enemy.effectSprite.actionId == 6) {
				enemy.effectSprite = null;
			}
		}
		// Icons sit in two columns from the row index: x = 195 + (i % 2) * 20, y = 40 + (i / 2) *
		// 20, so row 3 lands at (215, 60).
		for (int i = 0; i < effectTable.length; i++) {
			if(effectTable[i][0] == 0)continue;
			if(defeated)continue;
			switch (effectTable[i][0]) {
			case 3:
				if (effectTable[i][1] != 0) {
					continue;
				}
				// In the last 20 ticks the icon blinks, shown when duration % 6 is 0 to 2 and
				// hidden when it is 3 to 5.
				if (effectTable[i][2] <= 20) {
					if (effectTable[i][2] % 6 >= 3) {
						continue;
					}
				}
				Dialog.drawIcon(g, 1, 195 + i % 2 * 20, 40 + i / 2 * 20, 20,
						20, false);
				break;
			case 2:
				if (effectTable[i][1] != 0) {
					continue;
				}
				if (effectTable[i][2] <= 20) {
					if (effectTable[i][2] % 6 >= 3) {
						continue;
					}
				}
				Dialog.drawIcon(g, 6, 195 + i % 2 * 20, 40 + i / 2 * 20, 20,
						20, false);
				break;
			case 4:
				if (effectTable[i][1] != 0) {
					continue;
				}
				if (effectTable[i][2] <= 20) {
					if (effectTable[i][2] % 6 >= 3) {
						continue;
					}
				}
				Dialog.drawIcon(g, 7, 195 + i % 2 * 20, 40 + i / 2 * 20, 20,
						20, false);
				break;
			case 6:
				if (effectTable[i][1] != 0) {
					continue;
				}
				if (effectTable[i][2] <= 20) {
					if (effectTable[i][2] % 6 >= 3) {
						continue;
					}
				}
				Dialog.drawIcon(g, 14, 195 + i % 2 * 20, 40 + i / 2 * 20, 20,
						20, false);
				break;
			case 8:
				if (effectTable[i][1] != 0) {
					continue;
				}
				if (effectTable[i][2] <= 20) {
					if (effectTable[i][2] % 6 >= 3) {
						continue;
					}
				}
				Dialog.drawIcon(g, 13, 195 + i % 2 * 20, 40 + i / 2 * 20, 20,
						20, false);
				break;
			case 9:
				if (effectTable[i][1] != 0) {
					continue;
				}
				if (effectTable[i][2] <= 20) {
					if (effectTable[i][2] % 6 >= 3) {
						continue;
					}
				}
				Dialog.drawIcon(g, 17, 195 + i % 2 * 20, 40 + i / 2 * 20, 20,
						20, false);
				break;
			case 5:
				if (effectTable[i][1] != 0) {
					continue;
				}
				if (effectTable[i][2] <= 20) {
					if (effectTable[i][2] % 6 >= 3) {
						continue;
					}
				}
				Dialog.drawIcon(g, 11, 195 + i % 2 * 20, 40 + i / 2 * 20, 20,
						20, false);
				break;
			case 7:
				if (effectTable[i][1] != 0) {
					continue;
				}
				if (effectTable[i][2] <= 20) {
					if (effectTable[i][2] % 6 >= 3) {
						continue;
					}
				}
				Dialog.drawIcon(g, 15, 195 + i % 2 * 20, 40 + i / 2 * 20, 20,
						20, false);
				break;
			// Kind 1 is the reverse of the others: its icon shows only while the delay is still
			// running, and it blinks once the delay is 20 or less.
			case 1:
				if (effectTable[i][1] != 0) {
					if (effectTable[i][1] <= 20) {
						if (effectTable[i][1] % 6 >= 3) {
							continue;
						}
						Dialog.drawIcon(g, 0, 195 + i % 2 * 20,
								40 + i / 2 * 20, 20, 20, false);
						break;
					}
					Dialog.drawIcon(g, 0, 195 + i % 2 * 20, 40 + i / 2 * 20,
							20, 20, false);
				}
				break;
			default:
				break;
			}
		}
	}

	// Devuelve 0 si el paso está libre, 1 si está bloqueado, 3 si lo bloquea otra unidad y 4 si lo bloquea el héroe.
	public final byte checkMoveLeft(int x, int y, int cx, int cy, int tileSize, int stepPx, byte[][] mapLayer, short[][] collisionSet) {
		// The left map edge is checked before the try block, so a step past x = 0 is blocked
		// without touching the arrays.
		if (x - stepPx < 0)

			return 1;
		try {
			// Returns 4 only when the step creates a new overlap with the hero, so a unit that
			// already overlaps the hero can still move away. The map layer is then sampled at the
			// top, bottom and middle of the leading column.
			if (GameMain.rectsOverlap(GameMain.hero.posX,
					GameMain.hero.posY,
					ActorStats.playerWidth,
					ActorStats.playerHeight,
					x - stepPx,
					y,cx,cy) &&
					!GameMain.rectsOverlap(GameMain.hero.posX,
							GameMain.hero.posY,
							ActorStats.playerWidth,
							ActorStats.playerHeight,
							x,
							y,cx,cy) ){
				return 4;
			}
			else if( (mapLayer[(x - stepPx) / tileSize][y / tileSize] == 1)
					|| (mapLayer[(x - stepPx) / tileSize][(y + cy) / tileSize] == 1)
					|| (mapLayer[(x - stepPx) / tileSize][(y + cy / 2) / tileSize] == 1) )
				return 1;

			// Tests only the strip swept by the step, step pixels wide and cy tall, to the left of
			// the box.
			if(GameMain.collidesWithRects(true, collisionSet, x - stepPx, y, stepPx, cy))
				return 1;
			// As with the hero, a unit block counts only when the overlap is new; a unit already
			// overlapping a Monster can move out.
			if(isBlockedByUnit(x - stepPx, y,cx,cy,-stepPx,0)
					&&
					!isBlockedByUnit(x, y,cx,cy,0,0)){
				return 3;
			}

			return 0;
		}

		catch (Exception e) {
			// Any exception in the checks, such as an index outside the map arrays, counts as
			// blocked.
			return 1;
		}
	}

	public final byte checkMoveRight(int x, int y, int cx, int cy, int tileSize, int stepPx, byte[][] mapLayer, short[][] collisionSet) {
		try {

			// Blocks a step that would push the right edge past Config.mapWidthPx; the strip tested
			// below starts at x + cx.
			if (x + cx + stepPx > Config.mapWidthPx )
				return 1;
			if (GameMain.rectsOverlap(
					GameMain.hero.posX,
					GameMain.hero.posY,
					ActorStats.playerWidth,
					ActorStats.playerHeight,
					x + stepPx,
					y,cx,cy) &&
					!GameMain.rectsOverlap(
							GameMain.hero.posX,
							GameMain.hero.posY,
							ActorStats.playerWidth,
							ActorStats.playerHeight,
							x,
							y,cx,cy))
				return 4;
			else if ((mapLayer[(x + cx + stepPx) / tileSize][y/tileSize] == 1) ||
					(mapLayer[(x + cx + stepPx) / tileSize][(y + cy) /tileSize] == 1) ||
					(mapLayer[(x + cx + stepPx) / tileSize][(y + cy / 2) /tileSize] == 1)){
				return 1;
			}
			if(GameMain.collidesWithRects(true,collisionSet, x + cx, y,stepPx,cy))
				return 1;
			if(isBlockedByUnit(x + stepPx, y,cx,cy,stepPx,0)
					&&
					!isBlockedByUnit(x, y,cx,cy,0,0)){
				return 3;
			}
			return 0;


		} catch (Exception e) {
			return 1;
		}
	}

	public final byte checkMoveUp(int x,int y,int cx,int cy,int tileSize,int stepPx,byte[][]mapLayer,short[][]collisionSet){
		// Keeps the top edge at y = 18 or lower; a step that would take it above 18 is blocked.
		if(y-stepPx < 18)
			return 1;
		try{
			if (GameMain.rectsOverlap(
					GameMain.hero.posX,
					GameMain.hero.posY,
					ActorStats.playerWidth,
					ActorStats.playerHeight,
					x,
					y - stepPx,cx,cy) &&
					!GameMain.rectsOverlap(
							GameMain.hero.posX,
							GameMain.hero.posY,
							ActorStats.playerWidth,
							ActorStats.playerHeight,
							x,
							y,cx,cy))
				return 4;
			else if ((mapLayer[(x) / tileSize][(y - stepPx) /tileSize] == 1)
					|| (mapLayer[(x + cx) / tileSize][(y - stepPx) /tileSize] == 1) ||
					(mapLayer[(x + cx / 2) / tileSize][(y - stepPx) /tileSize] == 1) ){
				return 1;
			}

			// Tests the strip step pixels tall just above the box.
			if(GameMain.collidesWithRects(true, collisionSet, x, y - stepPx, cx, stepPx))
				return 1;
			if(isBlockedByUnit(x, y - stepPx,cx,cy,0,-stepPx)
					&&
					!isBlockedByUnit(x, y, cx, cy, 0, 0)){
				return 3;
			}

			return 0;
		}
		catch (Exception e){
			return 1;
		}
	}

	public final byte checkMoveDown(int x,int y,int cx,int cy,int tileSize,int stepPx,byte[][]mapLayer,short[][]collisionSet)
	{
		try{

			// Leaves a 10-pixel margin: the bottom edge plus the step plus 10 must not pass
			// Config.mapHeightPx.
			if(y + cy + stepPx + 10 > Config.mapHeightPx)
				return 1;

			if (GameMain.rectsOverlap(
					GameMain.hero.posX,
					GameMain.hero.posY,
					ActorStats.playerWidth,
					ActorStats.playerHeight,
					x,
					y + stepPx,cx,cy) &&
					!GameMain.rectsOverlap(
							GameMain.hero.posX,
							GameMain.hero.posY,
							ActorStats.playerWidth,
							ActorStats.playerHeight,
							x,
							y,cx,cy)){
				return 4;
			}
			else if ((mapLayer[(x) / tileSize][(y +cy + stepPx) /tileSize] == 1) ||
					(mapLayer[(x + cx) / tileSize][(y + cy + stepPx) /tileSize] == 1) ||
					(mapLayer[(x + cx / 2) / tileSize][(y + cy + stepPx) / tileSize] == 1))
				return 1;
			// Tests the strip step pixels tall just below the box's bottom edge.
			if(GameMain.collidesWithRects(true,collisionSet, x, y + cy, cx, stepPx))
				return 1;

			if(isBlockedByUnit(x, y + stepPx,cx,cy,0,stepPx)
					&& !isBlockedByUnit(x, y,cx,cy,0,0)){
				return 3;
			}
			return 0;
		}
		catch (Exception e)
		{
			return 1;
		}
	}

	/**
	 * Compares box centres, selectUnit's minus the other's, sets the other Actor to action 8 +
	 * code and returns the code: 3 for dx > 0, 1 for dx < 0, 2 for dy > 0 and 0 for dy < 0.
	 */
	public static byte directionBetween(Actor selectUnit, Actor otherUnit, int range){
		int deltaX, deltaY;
		int[] unitBox = new int[Config.frameLimit];
		selectUnit.collectPartBoxes(unitBox, 0, 0, 0);
		int[] otherBounds = new int[Config.frameLimit];
		otherUnit.collectPartBoxes(otherBounds, 0, 0, 0);
		deltaX = unitBox[0] + unitBox[2]/2 - (otherBounds[0] + otherBounds[2] / 2); deltaY = unitBox[1] + unitBox[3] / 2 - (otherBounds[1] + otherBounds[3] / 2);
		// With dx 0 and dy 0 both zero, this returns 0.
		if(deltaX == 0){
			if(deltaY > 0) { otherUnit.setActionIfChanged(10); return 2; }
			else{ otherUnit.setActionIfChanged(8); return 0; }
		}
		else if(deltaY == 0){
			if(deltaX  > 0)
			{ otherUnit.setActionIfChanged(11); return 3; }
			else
				{ otherUnit.setActionIfChanged(9); return 1; }
		}
		else if(deltaX > 0 && deltaY > 0)
			if((deltaX)/(deltaY) > 1){ otherUnit.setActionIfChanged(11); return 3; }
			else { otherUnit.setActionIfChanged(10);return 2; }
		else if(deltaX > 0 && deltaY < 0)
				if((deltaX)/Math.abs(deltaY) > 1){ otherUnit.setActionIfChanged(11); return 3; }
				else{ otherUnit.setActionIfChanged(8); return 0; }
		else if(deltaX < 0 && deltaY > 0)
					if(Math.abs(deltaX)/(deltaY) > 1){ otherUnit.setActionIfChanged(9); return 1; }
					else{ otherUnit.setActionIfChanged(10);return 2; }
		else if(deltaX < 0 && deltaY < 0)
			if(Math.abs(deltaX)/Math.abs(deltaY) > 1){ otherUnit.setActionIfChanged(9); return 1; }
			else{ otherUnit.setActionIfChanged(8);return 0; }

		// Every sign combination of dx and dy is handled above, so each call returns from an
		// earlier branch.
		return -1;
	}
}
