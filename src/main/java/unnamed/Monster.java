/*
 * Runs the monsters of a tile map. Each constructed monster adds itself to the static monsters
 * list and raises monsterCount. After death, respawnCheck removes it and may spawn a copy at an
 * off-screen marker tile chosen by pickSpawnPoint. Each tick, updateMovement makes a monster
 * wander or notice the hero. moveToward waits out attackInterval, then either walks a path from
 * the shared GameMain.pathFinder over mapGrid or hands over to tryAttack. attackAll applies one
 * hero strike to every overlapping monster, and drawAll draws the target panel and the pending hit
 * numbers. State is shared through the static fields here and through ActorStats.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Enemy implements GameLoop {
    /**
     * Tile coordinates written by pickSpawnPoint when it returns true; respawnCheck reads them at
     * once to place the clone.
     */
    public static int spawnX;
    public static int spawnY;
    /**
     * Each Monster appends itself in its constructor, so its index here is the index drawAll uses
     * in its flags array.
     */
    public static Vector monsters = new Vector();
    /**
     * Raised in the constructor and lowered in respawnCheck; pickSpawnPoint compares it against
     * spawnLimit.
     */
    public static int monsterCount = 0;
    public static int spawnLimit = 300;
    /**
     * Pixel size of one mapGrid cell for path-finding, kept apart from Config.tileWidth; pixel
     * positions are divided by it to get cells, so with 40 a centre at x 95 lies in column 2.
     */
    public static int tileSize = 40;
    /**
     * Path cost grid indexed [row][column]; a cell counts as free when it holds 0. It must be set
     * and non-empty before moveToward gets past its range test.
     */
    public static short[][] mapGrid;

    /**
     * Note the crossed pairs: speed sets idleSpeed and moveSpeed, while trySpeed sets baseSpeed
     * and the chase speed; hpLeft (the hp) starts at minHp, not maxHp.
     */
    public Monster(int tileX, int tileY, int spriteId, int initAnim, int typeId, int typeId2, int typeId3,
            int typeId4, int minHp, int maxHp, int enLevel, boolean isAwake, int attack, int speed, int trySpeed,
            int tryTime, int tryRange, int critdamage, int crit, int critdamage2, int guard, int dodge, int power,
            int spell, int defense, int spellDef, int kind, int value, int itemId, int rewardValue2, int deathFlagSlot) {
        // The four type ids go into hitboxOffsets, and drawAll uses entry 0 to choose the
        // displayed name.
        this.hitboxOffsets[0] = typeId;
        this.hitboxOffsets[1] = typeId2;
        this.hitboxOffsets[2] = typeId3;
        this.hitboxOffsets[3] = typeId4;
        // The base fields keep the spawn values unchanged so respawnCheck can rebuild an identical
        // monster; hpLeft and hpMax are the ones that change.
        this.baseHp = minHp;
        this.baseHpMax = maxHp;
        this.hpLeft = minHp;
        this.hpMax = maxHp;
        this.reward = enLevel;
        this.hostileOnSight = isAwake;
        this.attackBase = attack;
        this.baseSpeed = trySpeed;
        this.chaseSpeed = this.baseSpeed;
        this.idleSpeed = speed;
        this.attackInterval = tryTime;
        this.tryRange = tryRange;
        this.critMul = critdamage;
        this.critRoll = crit;
        this.heavyMul = critdamage2;
        this.heavyRoll = guard;
        this.dodgeRoll = dodge;
        this.powerBase = power;
        this.element = spell;
        this.moveSpeed = speed;
        this.defense = defense;
        // Here spellDef and value become the two drop chances, and itemId and rewardValue2 become
        // the two drop items.
        this.dropChanceA = spellDef;
        this.dropChanceB = value;
        this.dropItemA = itemId;
        this.dropItemB = rewardValue2;
        this.pacified = false;
        monsterSprite = new Sprite(GameMain.resourceBank, spriteId, true);
        monsterSprite.setAction(0, false);
        // Centres the sprite in its tile: with a 16-pixel tile, tileX 3 gives x = 48 + 8 = 56.
        monsterSprite.setPosition(tileX * Config.tileWidth + Config.tileWidth / 2, tileY * Config.tileHeight + Config.tileHeight / 2);
        monsterSprite.setAction(initAnim, false);
        monsterSprite.setFrame(0);
        // The death flag slot is kept in the sprite's targetAction, which is how respawnCheck
        // hands it on to the clone.
        monsterSprite.targetAction = (short) deathFlagSlot;
        monsters.addElement(this);
        hitFlash = null;
        this.monsterKind = kind;
        monsterCount++;
    }

    /**
     * Returns false and leaves spawnX/spawnY unchanged once count reaches limit, or in scenes 0
     * and 11. Scene 46 always uses tile (11, 6) without any visibility test.
     */
    public static boolean pickSpawnPoint(int limit, int count) {
        if (count >= limit || GameMain.currentSceneId == 0 || GameMain.currentSceneId == 11)
            return false;
        if (GameMain.currentSceneId == 46) {
            spawnX = 11;
            spawnY = 6;
            return true;
        }
        int r;
        // pick a random spawn tile that is not currently on screen
        do {
            // markerGrid rows hold [x, y] tile pairs; the candidate's pixel box uses tileWidth on
            // both axes and is checked against the camera rectangle.
            r = Math.abs(Draw.random.nextInt()) % ActorStats.markerGrid.length;
        } while (GameMain.rectsOverlap(ActorStats.markerGrid[r][0] * Config.tileWidth,
                ActorStats.markerGrid[r][1] * Config.tileWidth, Config.tileWidth, Config.tileWidth, Config.camX, Config.camY,
                Camera.screenWidth, Camera.screenHeight));
        spawnX = ActorStats.markerGrid[r][0];
        spawnY = ActorStats.markerGrid[r][1];
        System.out.println(spawnX + " 新生怪位置  " + spawnY);
        return true;
    }

    /**
     * Called once per tick for a dead monster. deathTicks counts up, and only the tick where it
     * equals deathDuration does the removal.
     */
    public final void respawnCheck() {
        deathTicks++;
        // The counter must land exactly on deathDuration; once past it (not reached by
        // equality) this instance never removes itself.
        if (deathTicks != deathDuration)
            return;
        // The count is lowered before pickSpawnPoint runs, so a monster at the limit frees room
        // for its own replacement.
        monsterCount--;
        monsters.removeElement(this);
        // There is no replacement in scene 35, for monsterKind 1, or when pickSpawnPoint refuses;
        // the dead monster is still removed.
        if (GameMain.currentSceneId == 35 || monsterKind == 1 || !pickSpawnPoint(spawnLimit, monsterCount))
            return;
        // Initial animation 5 is passed, not this monster's own, so the clone starts in action 5;
        // stats are copied from the base fields, so hpLeft starts again at baseHp.
        new Monster(spawnX, spawnY, monsterSprite.getSpriteId(), 5, hitboxOffsets[0], hitboxOffsets[1], hitboxOffsets[2], hitboxOffsets[3], baseHp,
                baseHpMax, reward, hostileOnSight, attackBase, idleSpeed, baseSpeed, attackInterval, tryRange, critMul,
                critRoll, heavyMul, heavyRoll, dodgeRoll, powerBase, element, defense, dropChanceA, monsterKind, dropChanceB,
                dropItemA, dropItemB, monsterSprite.targetAction);
    }

    /**
     * Does nothing except count atTime up until it equals attackInterval. With an interval of 3,
     * the first three calls after a reset only count, and the fourth acts. atTime then stays at
     * the interval until tryAttack sets it back to 0.
     */
    public final void moveToward(Actor target, Actor self) {
        if (atTime != attackInterval) {
            atTime++;
            return;
        }
        // The hero is outside tryRange on either axis, so the chase and hostility are dropped and
        // the monster goes back to idle speed.
        if (Math.abs(target.posX - self.posX) > tryRange || Math.abs(target.posY - self.posY) > tryRange) {
            chasePath.removeAllElements();
            moveSpeed = idleSpeed;
            hostile = false;
            chaseActive = false;
            return;
        }
        moveSpeed = chaseSpeed;
        // The path finder is shared, so its grid and size are set again on every call before it is
        // used.
        GameMain.pathFinder.costs = mapGrid;
        PathFinder.width = mapGrid[0].length;
        PathFinder.height = mapGrid.length;
        if (chaseActive) {
            Vector nodes = chasePath;
            Actor mover = self;
            Actor goal = target;
            Enemy owner = this;
            // rA receives the target's body box and rB the mover's, each as x, y, width, height.
            int[] rA = new int[Config.frameLimit];
            goal.collectPartBoxes(rA, 0, 0, 0);
            int[] rB = new int[Config.frameLimit];
            mover.collectPartBoxes(rB, 0, 0, 0);
            int dx = 0;
            int dy = 0;
            int dw = 0;
            int dh = 0;
            // reach 8 px further in the direction the mover faces (0 up, 1 left, 2 down, 3 right)
            if (mover.actionId == 0) {
                dy = -8;
            } else if (mover.actionId == 1) {
                dx = -8;
            } else if (mover.actionId == 2) {
                dh = 8;
            } else if (mover.actionId == 3) {
                dw = 8;
            }
            // Touching the target ends the chase, so the next call past the wait takes the attack
            // branch.
            if (GameMain.rectsOverlap(rA[0], rA[1], rA[2], rA[3], rB[0] + dx, rB[1] + dy, rB[2] + dw, rB[3] + dh)) {
                owner.chaseActive = false;
                nodes.removeAllElements();
            } else {
                // The goal point is 8 pixels right of the target's position, except while the
                // pending scene is 42.
                int tx = goal.posX + 8;
                if (GameMain.pendingSceneId == 42)
                    tx -= 8;
                int ty = goal.posY;
                // The start point is the mover box's centre, pushed 10 pixels down.
                int sx = rB[0] + rB[2] / 2;
                int sy = rB[1] + rB[3] / 2 + 10;
                GameMain.pathFinder.originX = sx / tileSize;
                GameMain.pathFinder.originY = sy / tileSize;
                // The start row is moved one row toward the target. The test "- 1 > 0" keeps row 0
                // from ever being chosen this way.
                if (ty > sy) {
                    if (GameMain.pathFinder.originY + 1 < mapGrid.length)
                        GameMain.pathFinder.originY++;
                } else if (ty < sy && GameMain.pathFinder.originY - 1 > 0) {
                    GameMain.pathFinder.originY--;
                }
                GameMain.pathFinder.targetX = tx / tileSize;
                GameMain.pathFinder.targetY = ty / tileSize;
                // if the start tile is blocked, move to a free neighbour
                if (mapGrid[GameMain.pathFinder.originY][GameMain.pathFinder.originX] != 0) {
                    if (GameMain.pathFinder.originY + 1 < mapGrid.length
                            && mapGrid[GameMain.pathFinder.originY + 1][GameMain.pathFinder.originX] == 0)
                        GameMain.pathFinder.originY++;
                    else if (GameMain.pathFinder.originY - 1 > 0
                            && mapGrid[GameMain.pathFinder.originY - 1][GameMain.pathFinder.originX] == 0)
                        GameMain.pathFinder.originY--;
                    else if (GameMain.pathFinder.originX + 1 < mapGrid[0].length
                            && mapGrid[GameMain.pathFinder.originY][GameMain.pathFinder.originX + 1] == 0)
                        GameMain.pathFinder.originX++;
                    else if (GameMain.pathFinder.originX - 1 > 0
                            && mapGrid[GameMain.pathFinder.originY][GameMain.pathFinder.originX - 1] == 0)
                        GameMain.pathFinder.originX--;
                }
                // Start and target in the same tile ends the chase and restores the idle speed; the
                // monster stays aggressive, so its next turn is the attack.
                if (GameMain.pathFinder.targetX == GameMain.pathFinder.originX
                        && GameMain.pathFinder.targetY == GameMain.pathFinder.originY) {
                    nodes.removeAllElements();
                    owner.moveSpeed = owner.idleSpeed;
                    owner.chaseActive = false;
                } else {
                    // A new search runs only when no path is cached. search gets the target first
                    // and buildPath starts from the origin, so the list's first node is the
                    // monster's own tile and is dropped.
                    if (nodes.isEmpty()) {
                        GameMain.pathFinder.timestamp = System.currentTimeMillis();
                        GameMain.pathFinder.search(GameMain.pathFinder.targetX, GameMain.pathFinder.targetY,
                                GameMain.pathFinder.originX, GameMain.pathFinder.originY);
                        GameMain.pathFinder.buildPath(GameMain.pathFinder.originX, GameMain.pathFinder.originY, nodes);
                        // The timestamp ends up holding the milliseconds the search took.
                        GameMain.pathFinder.timestamp = System.currentTimeMillis() - GameMain.pathFinder.timestamp;
                        // A result of one node or none means there is nowhere to walk, so the
                        // chase stops.
                        if (nodes.size() > 1) {
                            nodes.removeElementAt(0);
                        } else {
                            owner.chaseActive = false;
                            nodes.removeAllElements();
                        }
                    }
                    if (!nodes.isEmpty()) {
                        int[] nextTile = (int[]) nodes.elementAt(0);
                        // A node counts as reached when the mover stands at that tile's centre.
                        // For node (3, 2) with 40-pixel cells that is position (140, 100), whose
                        // corner (120, 80) matches the node.
                        if (nextTile[0] * tileSize == mover.posX - tileSize / 2 && nextTile[1] * tileSize == mover.posY - tileSize / 2) {
                            nodes.removeElementAt(0);
                            // This placeholder (0, 0) is only read while chaseActive is true, and
                            // every branch below that leaves chaseActive true also replaces it
                            // with a real node.
                            nextTile = new int[2];
                            if (nodes.size() > 0) {
                                nextTile = (int[]) nodes.elementAt(0);
                            } else {
                                // The path ran out before contact, so the route is searched again
                                // from the current origin; the chase goes on only if the new path
                                // has a step beyond the start tile.
                                owner.chaseActive = false;
                                GameMain.pathFinder.timestamp = System.currentTimeMillis();
                                nodes.removeAllElements();
                                GameMain.pathFinder.search(GameMain.pathFinder.targetX,
                                        GameMain.pathFinder.targetY, GameMain.pathFinder.originX,
                                        GameMain.pathFinder.originY);
                                GameMain.pathFinder.buildPath(GameMain.pathFinder.originX, GameMain.pathFinder.originY,
                                        nodes);
                                GameMain.pathFinder.timestamp = System.currentTimeMillis()
                                        - GameMain.pathFinder.timestamp;
                                if (nodes.size() > 1) {
                                    nodes.removeElementAt(0);
                                    nextTile = (int[]) nodes.elementAt(0);
                                    owner.chaseActive = true;
                                } else {
                                    owner.chaseActive = false;
                                    nodes.removeAllElements();
                                }
                            }
                        }
                        // The monster moves on x until aligned and only then on y. Each step is
                        // moveSpeed, and when the distance left is no more than one step it snaps
                        // to the tile centre. With speed 3, x 138 and centre 140, the gap of 2
                        // snaps it to 140.
                        if (owner.chaseActive) {
                            if (nextTile[0] * tileSize - (mover.posX - tileSize / 2) != 0) {
                                if (Math.abs(nextTile[0] * tileSize - (mover.posX - tileSize / 2)) > owner.moveSpeed)
                                    mover.posX += (nextTile[0] * tileSize - (mover.posX - tileSize / 2) > 0 ? 1 : -1)
                                            * owner.moveSpeed;
                                else
                                    mover.posX = nextTile[0] * tileSize + tileSize / 2;
                            } else if (nextTile[1] * tileSize - (mover.posY - tileSize / 2) != 0) {
                                if (Math.abs(nextTile[1] * tileSize - (mover.posY - tileSize / 2)) > owner.moveSpeed)
                                    mover.posY += (nextTile[1] * tileSize - (mover.posY - tileSize / 2) > 0 ? 1 : -1)
                                            * owner.moveSpeed;
                                else
                                    mover.posY = nextTile[1] * tileSize + tileSize / 2;
                            }
                            // Walking actions 4 to 7 mean up, left, down and right. A change in x
                            // wins over a change in y when choosing the action.
                            if (owner.chaseActive) {
                                if (owner.prevX != mover.posX || owner.prevY != mover.posY) {
                                    if (mover.posX - owner.prevX > 0)
                                        mover.setActionIfChanged(7);
                                    else if (mover.posX - owner.prevX < 0)
                                        mover.setActionIfChanged(5);
                                    else if (mover.posY - owner.prevY > 0)
                                        mover.setActionIfChanged(6);
                                    else if (mover.posY - owner.prevY < 0)
                                        mover.setActionIfChanged(4);
                                    owner.prevX = mover.posX;
                                    owner.prevY = mover.posY;
                                }
                                // moved marks that the chase has moved the monster, so the monster
                                // is turned to face the target once after the chase ends.
                                owner.moved = true;
                            }
                        }
                    }
                }
            }
            // Takes one value from the shared random generator and discards it, which shifts every
            // later draw.
            if (!chaseActive)
                Math.abs(Draw.random.nextInt());
        } else {
            // With no chase running, the monster attacks GameMain.hero using its own sprite, not
            // the target parameter.
            tryAttack(GameMain.hero, monsterSprite);
        }
        if (!chaseActive && moved) {
            // Runs once per stop, because moved is cleared at the same time.
            directionBetween(target, self, 8);
            moved = false;
        }
    }

    /**
     * Switches to attack action facing+8; hits are only tested while the attack action (8..11)
     * plays and the hero is not unhittable (ActorStats.heroUnhittable).
     */
    private void tryAttack(Actor target, Actor self) {
        // actionId % 4 keeps the facing and +8 selects the matching attack action;
        // setActionIfChanged lets an attack that is already playing continue.
        self.setActionIfChanged(self.actionId % 4 + 8);
        // Tick 1 resets lastHitTick so the gap test below passes again for each swing.
        if (self.frameTicks == 1)
            lastHitTick = -10;
        if (self.actionId / 4 == 2 && !ActorStats.heroUnhittable) {
            // The last tick of the attack animation is kept for the branch below, which ends the
            // swing.
            if (self.frameTicks != self.totalDuration() - 1) {
                int[] pR = new int[Config.frameLimit];
                target.collectPartBoxes(pR, 0, 0, 0);
                int[] eR = new int[Config.frameLimit];
                // For these four sprites, sound and vibration fire on every tick where the attack
                // part box exists.
                if (self.collectPartBoxes(eR, 2, 0, 0) != 0 && (self.getSpriteId() == 218 || self.getSpriteId() == 213
                        || self.getSpriteId() == 226 || self.getSpriteId() == 212)) {
                    Draw.playHitSound();
                    Draw.vibrate(500);
                }
                // A new hit needs a gap of more than 5 ticks since the last one; the equality case
                // lets repeat calls on the same tick through. The attack box is padded 20 pixels
                // on each side. Example: lastHitTick -10 and a hit on tick 3, so the next hit can
                // come on tick 9 at the earliest.
                if ((self.frameTicks - lastHitTick > 5 || self.frameTicks == lastHitTick) && GameMain.rectsOverlap(
                        pR[0], pR[1], pR[2], pR[3], eR[0] - 20, eR[1] - 20, eR[2] + 40, eR[3] + 40)) {
                    lastHitTick = self.frameTicks;
                    // Damage comes from attack and power against the hero's defence plus its gain,
                    // and the monster's defense is also passed.
                    damage = Draw.computeHit(attackBase, powerBase, ActorStats.heroDefence + ActorStats.defenceGain,
                            defense);
                    // critRoll and heavyRoll are one-in-N odds; zero would throw on the modulo.
                    if (Math.abs(Draw.random.nextInt()) % critRoll == 0) {
                        damage *= critMul;
                        critHit = true;
                    } else if (Math.abs(Draw.random.nextInt()) % heavyRoll == 0) {
                        // heavyMul is in tenths, so 15 scales damage by 1.5.
                        damage = damage * heavyMul / 10;
                        heavyHit = true;
                    }
                    // Every landed hit does at least 3 damage.
                    if (damage < 3)
                        damage = 3;
                    // Takes the first free slot of the hero's hit-effect pool. When every slot is
                    // taken, no hit entry is recorded.
                    for (int k = 0; k < ActorStats.heroHitSprites.length; k++) {
                        if (ActorStats.heroHitSprites[k] == null) {
                            ActorStats.heroHitSprites[k] = new Sprite(GameMain.resourceBank, 31, true);
                            ActorStats.heroHitSprites[k].setAction(0, false);
                            ActorStats.heroHitSprites[k].setPosition(0, 0);
                            ActorStats.heroHitSprites[k].setFrame(0);
                            ActorStats.heroHitAmounts[k] = damage;
                            // One in heroDodgeOdds hits (the hero's dodge) is dodged: effect kind -10
                            // and zero damage.
                            if (Math.abs(Draw.random.nextInt()) % ActorStats.heroDodgeOdds != 0) {
                                // On the hero side, critical hits are marked -1, heavy hits -3 and
                                // plain hits 0.
                                if (critHit)
                                    ActorStats.heroHitStyles[k] = -1;
                                else if (heavyHit)
                                    ActorStats.heroHitStyles[k] = -3;
                                else
                                    ActorStats.heroHitStyles[k] = 0;
                                faceTowards(target, self);
                                ActorStats.hurtSprite = ActorStats.hurtFlash;
                                ActorStats.hurtSprite.setAction(1, false);
                                // The hurt effect is started and plays for hurtLength ticks.
                                ActorStats.hurtTicks = ActorStats.hurtLength;
                                GameCanvas.clearActions();
                            } else {
                                ActorStats.hurtTicks = 0;
                                ActorStats.heroHitStyles[k] = -10;
                                ActorStats.heroHitAmounts[k] = 0;
                            }
                            critHit = false;
                            heavyHit = false;
                            break;
                        }
                    }
                }
                // Sprite 126 breaks off its attack from tick 14 on if the hero is not within 15
                // pixels. It then goes back to chasing with atTime at 0 and a walking action in
                // the same facing.
                if (self.getSpriteId() == 126 && self.frameTicks >= 14) {
                    int[] tR = new int[Config.frameLimit];
                    target.collectPartBoxes(tR, 0, 0, 0);
                    int[] sR = new int[Config.frameLimit];
                    self.collectPartBoxes(sR, 0, 0, 0);
                    if (!GameMain.rectsOverlap(tR[0] - 15, tR[1] - 15, tR[2] + 30, tR[3] + 30, sR[0], sR[1], sR[2],
                            sR[3])) {
                        prevX = monsterSprite.posX;
                        prevY = monsterSprite.posY;
                        chaseActive = true;
                        atTime = 0;
                        self.setAction(self.actionId % 4 + 4, false);
                        return;
                    }
                }
            } else {
                // On the attack's last tick the monster goes back to chasing with a standing
                // action. Since atTime is 0, moveToward waits attackInterval calls again.
                prevX = monsterSprite.posX;
                prevY = monsterSprite.posY;
                chaseActive = true;
                atTime = 0;
                self.setAction(self.actionId % 4, false);
            }
        }
    }

    /**
     * Each call has a one-in-50 chance of stopping the monster into the standing action for its
     * facing.
     */
    public final void updateMovement() {
        if (Math.abs(Draw.random.nextInt()) % 50 == 0) {
            monsterSprite.setAction(monsterSprite.actionId % 4, false);
            idleTicks = 0;
        }
        int[] box = new int[Config.frameLimit];
        monsterSprite.collectPartBoxes(box, 0, 0, 0);
        // Actions 4 to 7 move moveSpeed pixels up, left, down or right while the tile check
        // returns 0. On a blocked move the monster stands still and idleTicks starts again.
        if (monsterSprite.actionId == 4) {
            if (0 == checkMoveUp(box[0], box[1], box[2], box[3], Config.tileHeight, moveSpeed, Config.layer1Tiles, Config.tileAttrs))
                monsterSprite.posY -= moveSpeed;
            else {
                monsterSprite.setAction(monsterSprite.actionId % 4, false);
                idleTicks = 0;
            }
        } else if (monsterSprite.actionId == 5) {
            if (0 == checkMoveLeft(box[0], box[1], box[2], box[3], Config.tileHeight, moveSpeed, Config.layer1Tiles,
                    Config.tileAttrs))
                monsterSprite.posX -= moveSpeed;
            else {
                monsterSprite.setAction(monsterSprite.actionId % 4, false);
                idleTicks = 0;
            }
        } else if (monsterSprite.actionId == 6) {
            if (0 == checkMoveDown(box[0], box[1], box[2], box[3], Config.tileHeight, moveSpeed, Config.layer1Tiles,
                    Config.tileAttrs))
                monsterSprite.posY += moveSpeed;
            else {
                monsterSprite.setAction(monsterSprite.actionId % 4, false);
                idleTicks = 0;
            }
        } else if (monsterSprite.actionId == 7) {
            if (0 == checkMoveRight(box[0], box[1], box[2], box[3], Config.tileHeight, moveSpeed, Config.layer1Tiles,
                    Config.tileAttrs))
                monsterSprite.posX += moveSpeed;
            else {
                monsterSprite.setAction(monsterSprite.actionId % 4, false);
                idleTicks = 0;
            }
        } else {
            // A standing monster counts idle ticks. On the tick equal to idleLimit it picks a
            // random walking action from 4 to 7.
            idleTicks++;
            if (idleLimit == idleTicks) {
                int val = Math.abs(Draw.random.nextInt()) % 4 + 4;
                monsterSprite.setAction(val, false);
            }
        }
        // Aggro needs an awake monster, a vulnerable player, not pacified and the hero inside
        // tryRange on both axes.
        if (hostileOnSight && !ActorStats.invincible && !pacified && Math.abs(GameMain.hero.posX - monsterSprite.posX) <= tryRange
                && Math.abs(GameMain.hero.posY - monsterSprite.posY) <= tryRange) {
            // An existing path is kept if a chase is already running, and is cleared only when a
            // new chase starts.
            hostile = true;
            if (!chaseActive)
                chasePath.removeAllElements();
            prevX = monsterSprite.posX;
            prevY = monsterSprite.posY;
            chaseActive = true;
        }
    }

    /**
     * Returns true when the given box overlaps this monster's type-1 part box. Only monsters
     * inside the camera view widened by the margins can block.
     */
    public final boolean blocksBox(int nextX, int nextY, int nextW, int nextH) {
        if (Camera.inRect(monsterSprite.posX, monsterSprite.posY, Config.camX - GameMain.cameraMarginX,
                Config.camY - GameMain.cameraMarginY, Camera.maxWidth + (GameMain.cameraMarginX << 1),
                Camera.maxHeight + (GameMain.cameraMarginY << 1))) {
            int[] box = new int[Config.frameLimit];
            monsterSprite.collectPartBoxes(box, 1, 0, 0);
            if (GameMain.rectsOverlap(nextX, nextY, nextW, nextH, box[0], box[1], box[2], box[3]))
                return true;
        }
        return false;
    }

    public static void attackAll(Actor hero, int enStatus) {
        int[] pR = new int[Config.frameLimit];
        // pR receives the hero's type-2 part box, which is the area tested against each monster's
        // body.
        hero.collectPartBoxes(pR, 2, 0, 0);
        hero.collectPartBoxes(new int[Config.frameLimit], 0, 0, 0);
        for (int i = 0; i < monsters.size(); i++) {
            // Monsters that are already defeated, or have no body box this frame, or do not
            // overlap the hero are skipped.
            Enemy e = (Monster) monsters.elementAt(i);
            if (e.defeated)
                continue;
            int[] mR = new int[Config.frameLimit];
            int bodyBoxCount = e.monsterSprite.collectPartBoxes(mR, 0, 0, 0);
            boolean overlap = bodyBoxCount != 0
                    && GameMain.rectsOverlap(pR[0], pR[1], pR[2], pR[3], mR[0], mR[1], mR[2], mR[3]);
            if (!overlap)
                continue;
            ActorStats.dealtDamage = Draw.computeDamage(e, ActorStats.attackGain, ActorStats.heroElementStat, e.element,
                    ActorStats.heroAttack);
            // A critical hit takes precedence. The heavy-hit odds are the base odds plus the gain,
            // and heavyMult is in tenths like the monster side.
            if (Math.abs(Draw.random.nextInt()) % ActorStats.heroCritOdds == 0) {
                ActorStats.dealtDamage *= ActorStats.critMult;
                Draw.playHitSound();
                ActorStats.critHit = true;
            } else if (Math.abs(Draw.random.nextInt())
                    % (ActorStats.heavyOddsGain + ActorStats.heroHeavyOdds) == 0) {
                ActorStats.dealtDamage = ActorStats.dealtDamage * ActorStats.heavyMult / 10;
                Draw.playHitSound();
                ActorStats.heavyHit = true;
            }
            if (ActorStats.dealtDamage < 3)
                ActorStats.dealtDamage = 3;
            e.hitFlash = Draw.createSprite(GameMain.resourceBank, 30, 0, 0, 0, 0, true);
            // Only a hostile monster can dodge, with odds of one in dodgeRoll. A status attack
            // (enStatus not -1) is never dodged.
            boolean dodged = Math.abs(Draw.random.nextInt()) % e.dodgeRoll == 0 && e.hostile;
            if (enStatus != -1)
                dodged = false;
            // The hit effect replays only when the cooldown has run down, and restarts it at
            // knockbackLength.
            if (!dodged && e.knockbackTicks == 0) {
                alignOpponent(e.hitFlash, e.monsterSprite, 0);
                e.knockbackTicks = knockbackLength;
            }
            // Each struck monster gets at most one entry, in its first free hit slot. On the
            // monster side, critical is 1, heavy 3 and plain 2.
            for (int k = 0; k < e.hitSprites.length; k++) {
                if (e.hitSprites[k] == null) {
                    e.hitAmounts[k] = ActorStats.dealtDamage;
                    e.hitSprites[k] = Draw.createSprite(GameMain.resourceBank, 31, 0, 0, 0, 0, true);
                    if (enStatus == -1) {
                        if (!dodged) {
                            if (ActorStats.critHit) {
                                e.hitStyles[k] = 1;
                                Draw.vibrate(500);
                            } else if (ActorStats.heavyHit) {
                                e.hitStyles[k] = 3;
                                Draw.vibrate(500);
                            } else
                                e.hitStyles[k] = 2;
                        } else {
                            // A dodge cancels the knockback and the screen shake, and shows style
                            // -10 with zero damage.
                            e.knockbackTicks = 0;
                            e.hitStyles[k] = -10;
                            GameCanvas.shakeX = 0;
                            GameCanvas.shakeY = 0;
                            e.hitAmounts[k] = 0;
                        }
                    } else {
                        // A status attack hands its effect to applyAction with the chosen slot and
                        // sets no hit style here.
                        e.applyAction(enStatus, e, k);
                    }
                    // The shared crit and heavy flags are cleared after each monster, so one roll
                    // never carries over to the next.
                    ActorStats.critHit = false;
                    ActorStats.heavyHit = false;
                    break;
                }
            }
        }
    }

    /**
     * flags runs parallel to monsters. A monster already flagged is skipped, and each one drawn is
     * flagged. marginX and marginY widen the camera rectangle used to cull monsters.
     */
    public static void drawAll(Graphics g, int marginX, int marginY, boolean[] flags, boolean passFlags) {
        if (monsters.isEmpty())
            return;
        // Names are indexed by hitboxOffsets[0] - 150; sprite 209 always uses entry 1.
        String[] monsterNames = { "巴烈凡", "重甲兵", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "铠甲兵", "", "", "", "", "库巴利", "", "", "", "武戈贝", "曼迪库", "", "", "", "", "", "", "", "", "武戈贝",
                "蜈蚣", "蜈蚣王", "野猪", "野猪王", "重甲兵", "" };
        for (int i = 0; i < monsters.size(); i++) {
            Enemy e = (Monster) monsters.elementAt(i);
            if (flags[i])
                continue;
            if (!Camera.inRect(e.monsterSprite.posX, e.monsterSprite.posY, Config.camX - marginX, Config.camY - marginY,
                    Camera.maxWidth + (marginX << 1), Camera.maxHeight + (marginY << 1)))
                continue;
            int[] box = new int[Config.frameLimit];
            e.monsterSprite.collectPartBoxes(box, 0, 0, 0);
            for (int k = 0; k < e.hitSprites.length; k++) {
                // While the monster is hostile or has an active effect in either table row, the
                // target panel, its name and its HP bar are drawn at fixed screen positions. This
                // repeats for each hit slot.
                if (e.hostile || e.effectTable[0][0] != 0 || e.effectTable[1][0] != 0) {
                    ActorStats.targetPanelSprite.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
                    ActorStats.targetPanelSprite.drawAt(g, 0, 0);
                    if (e.monsterSprite.getSpriteId() == 209) {
                        GameMain.resetClip(g);
                        // 16777215 is white, 0xFFFFFF.
                        g.setColor(16777215);
                        g.drawString(monsterNames[1], 208, 3, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        GameMain.resetClip(g);
                        g.setColor(16777215);
                        g.drawString(monsterNames[e.hitboxOffsets[0] - 150], 208, 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    // The bar gets current and maximum HP together with the base values.
                    Draw.drawBar(g, e.hpLeft, e.hpMax, e.baseHp, e.baseHpMax, 182, 25, 6, 49, false);
                }
                if (e.hitSprites[k] != null) {
                    // The hit number is drawn just above the body box's centre, in screen
                    // coordinates after subtracting the camera position.
                    Draw.drawHitEffect(g, e.hitSprites[k], e.hitAmounts[k], box[0] + box[2] / 2 - Config.camX - 5,
                            box[1] - 20 - Config.camY, e.knockbackTicks, e.hitStyles[k]);
                    // When the effect's animation reports that it has finished, the slot is freed
                    // so attackAll can use it again.
                    if (e.hitSprites[k].advance(false))
                        e.hitSprites[k] = null;
                }
            }
            flags[i] = true;
        }
    }
}
