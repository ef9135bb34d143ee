package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Enemy implements GameLoop {
    public static int spawnX;
    public static int spawnY;
    public static Vector monsters = new Vector();
    public static int monsterCount = 0;
    public static int spawnLimit = 300;
    public static int tileSize = 40;
    public static short[][] mapGrid;

    /**
     * Note the crossed pairs: speed sets defaultSpeed and moveSpeed, while trySpeed sets baseSpeed
     * and the chase speed; hp starts at minHp, not maxHp.
     */
    public Monster(int tileX, int tileY, int spriteId, int initAnim, int typeId, int typeId2, int typeId3,
            int typeId4, int minHp, int maxHp, int enLevel, boolean isAwake, int attack, int speed, int trySpeed,
            int tryTime, int tryRange, int critdamage, int crit, int critdamage2, int guard, int dodge, int power,
            int spell, int defense, int spellDef, int kind, int value, int itemId, int rewardValue2, int hitRect) {
        this.typeIds[0] = typeId;
        this.typeIds[1] = typeId2;
        this.typeIds[2] = typeId3;
        this.typeIds[3] = typeId4;
        this.baseMin = minHp;
        this.baseMax = maxHp;
        this.hp = minHp;
        this.maxHp = maxHp;
        this.level = enLevel;
        this.awake = isAwake;
        this.attackBase = attack;
        this.baseSpeed = trySpeed;
        this.speed = this.baseSpeed;
        this.defaultSpeed = speed;
        this.attackInterval = tryTime;
        this.tryRange = tryRange;
        this.critMul = critdamage;
        this.critRoll = crit;
        this.summonMul = critdamage2;
        this.guardRoll = guard;
        this.dodgeRoll = dodge;
        this.powerBase = power;
        this.element = spell;
        this.moveSpeed = speed;
        this.defense = defense;
        this.bonusBase = spellDef;
        this.spawnWeight = value;
        this.rewardId = itemId;
        this.rewardCount = rewardValue2;
        this.spareFlag = false;
        sprite = new Sprite(GameMain.resourceBank, spriteId, true);
        sprite.setAction(0, false);
        // Tile coordinates become the pixel centre of the tile, e.g. tile (3, 2) with 40 px tiles
        // is (140, 100).
        sprite.setPosition(tileX * Config.tileW + Config.tileW / 2, tileY * Config.tileH + Config.tileH / 2);
        sprite.setAction(initAnim, false);
        sprite.setDepth(0);
        sprite.flags = (short) hitRect;
        // Every new instance adds itself to the shared list and count, so creating a Monster is
        // enough to make it live.
        monsters.addElement(this);
        effect = null;
        this.kind = kind;
        monsterCount++;
    }

    /**
     * Returns false when the limit is reached or in scenes 0 and 11; scene 46 always uses tile
     * (11, 6). On true, spawnX and spawnY hold tile coordinates.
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
            // Math.abs of Integer.MIN_VALUE stays negative, so the index can be negative in that
            // one case.
            r = Math.abs(Draw.random.nextInt()) % PlayerData.spawnTable.length;
        } while (GameMain.rectsOverlap(PlayerData.spawnTable[r][0] * Config.tileW,
                PlayerData.spawnTable[r][1] * Config.tileW, Config.tileW, Config.tileW, Config.camX, Config.camY,
                Camera.screenW, Camera.screenH));
        spawnX = PlayerData.spawnTable[r][0];
        spawnY = PlayerData.spawnTable[r][1];
        System.out.println(spawnX + " 新生怪位置  " + spawnY);
        return true;
    }

    public final void respawnCheck() {
        enLifeCount++;
        // The counter must land exactly on enLife; once past it (enLife not reached by equality)
        // this instance never removes itself.
        if (enLifeCount != enLife)
            return;
        // Count and list are updated before picking a spawn point, so the replacement is checked
        // against the reduced count and the limit of 300 is not exceeded by one.
        monsterCount--;
        monsters.removeElement(this);
        // Scene 35 and kind 1 monsters are removed without a replacement; otherwise a clone with
        // the same stats appears at the chosen tile.
        if (GameMain.currentSceneId == 35 || kind == 1 || !pickSpawnPoint(spawnLimit, monsterCount))
            return;
        // Initial animation 5 is passed, not this monster's own, so the clone starts in action 5;
        // stats are copied from the base fields, so hp starts again at baseMin.
        new Monster(spawnX, spawnY, sprite.getSpriteId(), 5, typeIds[0], typeIds[1], typeIds[2], typeIds[3], baseMin,
                baseMax, level, awake, attackBase, defaultSpeed, baseSpeed, attackInterval, tryRange, critMul,
                critRoll, summonMul, guardRoll, dodgeRoll, powerBase, element, defense, bonusBase, kind, spawnWeight,
                rewardId, rewardCount, sprite.flags);
    }

    /**
     * Runs only once atTime has counted up to attackInterval; until then each call just advances
     * the counter.
     */
    public final void moveToward(Sprite target, Sprite self) {
        if (atTime != attackInterval) {
            atTime++;
            return;
        }
        // Leaving the square of half-width tryRange drops the path, speed and aggro state.
        if (Math.abs(target.x - self.x) > tryRange || Math.abs(target.y - self.y) > tryRange) {
            pathNodes.removeAllElements();
            moveSpeed = defaultSpeed;
            aggro = false;
            chasing = false;
            return;
        }
        moveSpeed = speed;
        // The shared path finder is pointed at this map and its size before any path call, since
        // it is static and may have held another grid.
        GameMain.pathFinder.grid = mapGrid;
        PathFinder.gridCols = mapGrid[0].length;
        PathFinder.gridRows = mapGrid.length;
        if (chasing) {
            Vector nodes = pathNodes;
            Actor mover = self;
            Actor goal = target;
            Enemy owner = this;
            int[] rA = new int[Config.rectLen];
            goal.getBox(rA, 0, 0, 0);
            int[] rB = new int[Config.rectLen];
            mover.getBox(rB, 0, 0, 0);
            int dx = 0;
            int dy = 0;
            int dw = 0;
            int dh = 0;
            // widen the mover's box a little in the direction it faces
            if (mover.animState == 0) {
                dy = -8;
            } else if (mover.animState == 1) {
                dx = 8;
            } else if (mover.animState == 2) {
                dh = -8;
            } else if (mover.animState == 3) {
                dw = -8;
            }
            // Close enough to hit: stop chasing so the next call falls into tryAttack.
            if (GameMain.rectsOverlap(rA[0], rA[1], rA[2], rA[3], rB[0] + dx, rB[1] + dy, rB[2] + dw, rB[3] + dh)) {
                owner.chasing = false;
                nodes.removeAllElements();
            } else {
                // The hero x is shifted 8 px right, except when pendingSceneId is 42.
                int tx = goal.x + 8;
                if (GameMain.pendingSceneId == 42)
                    tx -= 8;
                int ty = goal.y;
                int sx = rB[0] + rB[2] / 2;
                // The start point is the box centre moved 10 px down, toward the feet.
                int sy = rB[1] + rB[3] / 2 + 10;
                GameMain.pathFinder.curX = sx / tileSize;
                GameMain.pathFinder.curY = sy / tileSize;
                // Starting row steps one toward the target row; the bounds checks keep it inside
                // the grid and never at row 0.
                if (ty > sy) {
                    if (GameMain.pathFinder.curY + 1 < mapGrid.length)
                        GameMain.pathFinder.curY++;
                } else if (ty < sy && GameMain.pathFinder.curY - 1 > 0) {
                    GameMain.pathFinder.curY--;
                }
                GameMain.pathFinder.targetX = tx / tileSize;
                GameMain.pathFinder.targetY = ty / tileSize;
                // if the start tile is blocked, move to a free neighbour
                if (mapGrid[GameMain.pathFinder.curY][GameMain.pathFinder.curX] != 0) {
                    if (GameMain.pathFinder.curY + 1 < mapGrid.length
                            && mapGrid[GameMain.pathFinder.curY + 1][GameMain.pathFinder.curX] == 0)
                        GameMain.pathFinder.curY++;
                    else if (GameMain.pathFinder.curY - 1 > 0
                            && mapGrid[GameMain.pathFinder.curY - 1][GameMain.pathFinder.curX] == 0)
                        GameMain.pathFinder.curY--;
                    else if (GameMain.pathFinder.curX + 1 < mapGrid[0].length
                            && mapGrid[GameMain.pathFinder.curY][GameMain.pathFinder.curX + 1] == 0)
                        GameMain.pathFinder.curX++;
                    else if (GameMain.pathFinder.curX - 1 > 0
                            && mapGrid[GameMain.pathFinder.curY][GameMain.pathFinder.curX - 1] == 0)
                        GameMain.pathFinder.curX--;
                }
                // Start and target in the same tile ends the chase and restores the idle speed.
                if (GameMain.pathFinder.targetX == GameMain.pathFinder.curX
                        && GameMain.pathFinder.targetY == GameMain.pathFinder.curY) {
                    nodes.removeAllElements();
                    owner.moveSpeed = owner.defaultSpeed;
                    owner.aggro = false;
                    owner.chasing = false;
                } else {
                    // A path is built only when none is queued; the first node is the start tile
                    // itself and is dropped.
                    if (nodes.isEmpty()) {
                        GameMain.pathFinder.timestamp = System.currentTimeMillis();
                        GameMain.pathFinder.buildPath(GameMain.pathFinder.targetX, GameMain.pathFinder.targetY,
                                GameMain.pathFinder.curX, GameMain.pathFinder.curY);
                        GameMain.pathFinder.fillPath(GameMain.pathFinder.curX, GameMain.pathFinder.curY, nodes);
                        GameMain.pathFinder.timestamp = System.currentTimeMillis() - GameMain.pathFinder.timestamp;
                        // A path of one node or none means no route, so the chase ends.
                        if (nodes.size() > 1) {
                            nodes.removeElementAt(0);
                        } else {
                            owner.chasing = false;
                            nodes.removeAllElements();
                        }
                    }
                    if (!nodes.isEmpty()) {
                        int[] nx = (int[]) nodes.elementAt(0);
                        // A node is reached when the tile corner equals the sprite centre minus
                        // half a tile, so positions must stay on the tileSize grid for this to
                        // match.
                        if (nx[0] * tileSize == mover.x - tileSize / 2 && nx[1] * tileSize == mover.y - tileSize / 2) {
                            nodes.removeElementAt(0);
                            nx = new int[2];
                            if (nodes.size() > 0) {
                                nx = (int[]) nodes.elementAt(0);
                            } else {
                                owner.chasing = false;
                                GameMain.pathFinder.timestamp = System.currentTimeMillis();
                                nodes.removeAllElements();
                                GameMain.pathFinder.buildPath(GameMain.pathFinder.targetX,
                                        GameMain.pathFinder.targetY, GameMain.pathFinder.curX,
                                        GameMain.pathFinder.curY);
                                GameMain.pathFinder.fillPath(GameMain.pathFinder.curX, GameMain.pathFinder.curY,
                                        nodes);
                                GameMain.pathFinder.timestamp = System.currentTimeMillis()
                                        - GameMain.pathFinder.timestamp;
                                if (nodes.size() > 1) {
                                    nodes.removeElementAt(0);
                                    nx = (int[]) nodes.elementAt(0);
                                    owner.chasing = true;
                                } else {
                                    owner.chasing = false;
                                    nodes.removeAllElements();
                                }
                            }
                        }
                        if (owner.chasing) {
                            // Movement is on one axis at a time, x first; a step shorter than
                            // moveSpeed snaps to the tile centre so the equality test above can
                            // hit.
                            if (nx[0] * tileSize - (mover.x - tileSize / 2) != 0) {
                                if (Math.abs(nx[0] * tileSize - (mover.x - tileSize / 2)) > owner.moveSpeed)
                                    mover.x += (nx[0] * tileSize - (mover.x - tileSize / 2) > 0 ? 1 : -1)
                                            * owner.moveSpeed;
                                else
                                    mover.x = nx[0] * tileSize + tileSize / 2;
                            } else if (nx[1] * tileSize - (mover.y - tileSize / 2) != 0) {
                                if (Math.abs(nx[1] * tileSize - (mover.y - tileSize / 2)) > owner.moveSpeed)
                                    mover.y += (nx[1] * tileSize - (mover.y - tileSize / 2) > 0 ? 1 : -1)
                                            * owner.moveSpeed;
                                else
                                    mover.y = nx[1] * tileSize + tileSize / 2;
                            }
                            if (owner.chasing) {
                                // Walk action follows the change since the last position: 7 right,
                                // 5 left, 6 down, 4 up.
                                if (owner.targetX != mover.x || owner.targetY != mover.y) {
                                    if (mover.x - owner.targetX > 0)
                                        mover.switchAction(7);
                                    else if (mover.x - owner.targetX < 0)
                                        mover.switchAction(5);
                                    else if (mover.y - owner.targetY > 0)
                                        mover.switchAction(6);
                                    else if (mover.y - owner.targetY < 0)
                                        mover.switchAction(4);
                                    owner.targetX = mover.x;
                                    owner.targetY = mover.y;
                                }
                                owner.moved = true;
                            }
                        }
                    }
                }
            }
            if (!chasing)
                Math.abs(Draw.random.nextInt());
        } else {
            tryAttack(GameMain.hero, sprite);
        }
        // After a chase stops, the sprite is pushed 8 px away from the target once.
        if (!chasing && moved) {
            nudge(target, self, 8);
            moved = false;
        }
    }

    /**
     * Switches to attack action facing+8; hits are only tested while the attack action (8..11)
     * plays and the player is not suppressed.
     */
    private void tryAttack(Sprite target, Sprite self) {
        self.switchAction(self.animState % 4 + 8);
        // Frame 1 resets lastHitFrame so the gap test below passes again for each swing.
        if (self.animFrame == 1)
            lastHitFrame = -10;
        if (self.animState / 4 == 2 && !PlayerData.suppressed) {
            if (self.animFrame != self.getFrameCount() - 1) {
                int[] pR = new int[Config.rectLen];
                target.getBox(pR, 0, 0, 0);
                int[] eR = new int[Config.rectLen];
                // Only these sprite ids shake the device and sound when their attack box is
                // active.
                if (self.getBox(eR, 2, 0, 0) != 0 && (self.getSpriteId() == 218 || self.getSpriteId() == 213
                        || self.getSpriteId() == 226 || self.getSpriteId() == 212)) {
                    Draw.playHitSound();
                    Draw.vibrate(500);
                }
                // A hit counts at most once per 5 frames unless still on the same frame; the
                // attack box is grown 20 px on each side.
                if ((self.animFrame - lastHitFrame > 5 || self.animFrame == lastHitFrame) && GameMain.rectsOverlap(
                        pR[0], pR[1], pR[2], pR[3], eR[0] - 20, eR[1] - 20, eR[2] + 40, eR[3] + 40)) {
                    lastHitFrame = self.animFrame;
                    damage = Draw.computeHit(attackBase, powerBase, PlayerData.baseAtk + PlayerData.atkBonus,
                            defense);
                    // critRoll and guardRoll are one-in-N odds; zero would throw on the modulo.
                    if (Math.abs(Draw.random.nextInt()) % critRoll == 0) {
                        damage *= critMul;
                        critHit = true;
                    } else if (Math.abs(Draw.random.nextInt()) % guardRoll == 0) {
                        // summonMul is in tenths, so 15 scales damage by 1.5.
                        damage = damage * summonMul / 10;
                        heavyHit = true;
                    }
                    // Damage is never under 3.
                    if (damage < 3)
                        damage = 3;
                    // Uses the first free effect slot; when all are busy the hit is dealt no
                    // effect and no damage.
                    for (int k = 0; k < PlayerData.effectSprites.length; k++) {
                        if (PlayerData.effectSprites[k] == null) {
                            PlayerData.effectSprites[k] = new Sprite(GameMain.resourceBank, 31, true);
                            PlayerData.effectSprites[k].setAction(0, false);
                            PlayerData.effectSprites[k].setPosition(0, 0);
                            PlayerData.effectSprites[k].setDepth(0);
                            PlayerData.effectValues[k] = damage;
                            // One in dodgeChance hits is dodged: effect kind -10 and zero damage.
                            if (Math.abs(Draw.random.nextInt()) % PlayerData.dodgeChance != 0) {
                                if (critHit)
                                    PlayerData.effectKinds[k] = -1;
                                else if (heavyHit)
                                    PlayerData.effectKinds[k] = -3;
                                else
                                    PlayerData.effectKinds[k] = 0;
                                spawnEffect(target, self);
                                PlayerData.activeSprite = PlayerData.pendingSprite;
                                PlayerData.activeSprite.setAction(1, false);
                                PlayerData.pendingAttack = PlayerData.attackValue;
                                GameCanvas.clearInput();
                            } else {
                                PlayerData.pendingAttack = 0;
                                PlayerData.effectKinds[k] = -10;
                                PlayerData.effectValues[k] = 0;
                            }
                            critHit = false;
                            heavyHit = false;
                            break;
                        }
                    }
                }
                // Sprite 126 ends the attack from frame 14 on when the target has moved more than
                // 15 px out of reach, going back to walking.
                if (self.getSpriteId() == 126 && self.animFrame >= 14) {
                    int[] tR = new int[Config.rectLen];
                    target.getBox(tR, 0, 0, 0);
                    int[] sR = new int[Config.rectLen];
                    self.getBox(sR, 0, 0, 0);
                    if (!GameMain.rectsOverlap(tR[0] - 15, tR[1] - 15, tR[2] + 30, tR[3] + 30, sR[0], sR[1], sR[2],
                            sR[3])) {
                        targetX = sprite.x;
                        targetY = sprite.y;
                        chasing = true;
                        atTime = 0;
                        self.setAction(self.animState % 4 + 4, false);
                        return;
                    }
                }
            } else {
                targetX = sprite.x;
                targetY = sprite.y;
                chasing = true;
                atTime = 0;
                self.setAction(self.animState % 4, false);
            }
        }
    }

    public final void updateMovement() {
        // About one call in 50 stops walking at random.
        if (Math.abs(Draw.random.nextInt()) % 50 == 0) {
            sprite.setAction(sprite.animState % 4, false);
            idleTicks = 0;
        }
        int[] box = new int[Config.rectLen];
        sprite.getBox(box, 0, 0, 0);
        // Actions 4..7 walk up, left, down, right; a collision drops back to the idle action of
        // the same facing.
        if (sprite.animState == 4) {
            if (0 == collisionUp(box[0], box[1], box[2], box[3], Config.tileH, moveSpeed, Config.hitW, Config.hitH))
                sprite.y -= moveSpeed;
            else {
                sprite.setAction(sprite.animState % 4, false);
                idleTicks = 0;
            }
        } else if (sprite.animState == 5) {
            if (0 == collisionLeft(box[0], box[1], box[2], box[3], Config.tileH, moveSpeed, Config.hitW,
                    Config.hitH))
                sprite.x -= moveSpeed;
            else {
                sprite.setAction(sprite.animState % 4, false);
                idleTicks = 0;
            }
        } else if (sprite.animState == 6) {
            if (0 == collisionDown(box[0], box[1], box[2], box[3], Config.tileH, moveSpeed, Config.hitW,
                    Config.hitH))
                sprite.y += moveSpeed;
            else {
                sprite.setAction(sprite.animState % 4, false);
                idleTicks = 0;
            }
        } else if (sprite.animState == 7) {
            if (0 == collisionRight(box[0], box[1], box[2], box[3], Config.tileH, moveSpeed, Config.hitW,
                    Config.hitH))
                sprite.x += moveSpeed;
            else {
                sprite.setAction(sprite.animState % 4, false);
                idleTicks = 0;
            }
        } else {
            idleTicks++;
            // After idleLimit idle calls a random walk direction 4..7 is chosen.
            if (idleLimit == idleTicks) {
                int val = Math.abs(Draw.random.nextInt()) % 4 + 4;
                sprite.setAction(val, false);
            }
        }
        // Aggro needs an awake monster, a vulnerable player, no spareFlag and the hero inside
        // tryRange on both axes.
        if (awake && !PlayerData.invulnerable && !spareFlag && Math.abs(GameMain.hero.x - sprite.x) <= tryRange
                && Math.abs(GameMain.hero.y - sprite.y) <= tryRange) {
            aggro = true;
            // The old path is cleared only when a new chase starts, so a chase in progress keeps
            // its route.
            if (!chasing)
                pathNodes.removeAllElements();
            targetX = sprite.x;
            targetY = sprite.y;
            chasing = true;
        }
    }

    /**
     * True only when the monster is near the view and its type-1 box overlaps the given rectangle.
     */
    public final boolean isPathClear(int nextX, int nextY, int nextW, int nextH) {
        if (Camera.inRect(sprite.x, sprite.y, Config.camX - GameMain.cameraMarginX,
                Config.camY - GameMain.cameraMarginY, Camera.viewW + (GameMain.cameraMarginX << 1),
                Camera.viewH + (GameMain.cameraMarginY << 1))) {
            int[] box = new int[Config.rectLen];
            sprite.getBox(box, 1, 0, 0);
            if (GameMain.rectsOverlap(nextX, nextY, nextW, nextH, box[0], box[1], box[2], box[3]))
                return true;
        }
        return false;
    }

    /**
     * enStatus -1 is a normal attack; any other value applies that status instead of damage and
     * cannot be dodged.
     */
    public static void attackAll(Sprite hero, int enStatus) {
        int[] pR = new int[Config.rectLen];
        hero.getBox(pR, 2, 0, 0);
        hero.getBox(new int[Config.rectLen], 0, 0, 0);
        for (int i = 0; i < monsters.size(); i++) {
            // Monsters whose box call returns 0 or that are dying are skipped.
            Enemy e = (Monster) monsters.elementAt(i);
            if (e.dying)
                continue;
            int[] mR = new int[Config.rectLen];
            int hitRect = e.sprite.getBox(mR, 0, 0, 0);
            boolean overlap = hitRect != 0
                    && GameMain.rectsOverlap(pR[0], pR[1], pR[2], pR[3], mR[0], mR[1], mR[2], mR[3]);
            if (!overlap)
                continue;
            PlayerData.damageVal = Draw.computeDamage(e, PlayerData.bonusStat, PlayerData.defStat, e.element,
                    PlayerData.atkStat);
            if (Math.abs(Draw.random.nextInt()) % PlayerData.critChance == 0) {
                PlayerData.damageVal *= PlayerData.critMult;
                Draw.playHitSound();
                PlayerData.critHit = true;
            } else if (Math.abs(Draw.random.nextInt())
                    % (PlayerData.summonBonus + PlayerData.summonChance) == 0) {
                PlayerData.damageVal = PlayerData.damageVal * PlayerData.summonMult / 10;
                Draw.playHitSound();
                PlayerData.heavyHit = true;
            }
            if (PlayerData.damageVal < 3)
                PlayerData.damageVal = 3;
            e.effect = Draw.createEffect(GameMain.resourceBank, 30, 0, 0, 0, 0, true);
            // An aggro monster dodges one in dodgeRoll hits; the hit is then shown with kind -10,
            // zero damage and no shake.
            boolean sp = Math.abs(Draw.random.nextInt()) % e.dodgeRoll == 0 && e.aggro;
            if (enStatus != -1)
                sp = false;
            // The hit effect replays only when the cooldown has run down, and restarts it at
            // lastEffectTicks.
            if (!sp && e.effectCooldown == 0) {
                playEffect(e.effect, e.sprite, 0);
                e.effectCooldown = lastEffectTicks;
            }
            for (int k = 0; k < e.effects.length; k++) {
                if (e.effects[k] == null) {
                    e.effectDamage[k] = PlayerData.damageVal;
                    e.effects[k] = Draw.createEffect(GameMain.resourceBank, 31, 0, 0, 0, 0, true);
                    if (enStatus == -1) {
                        if (!sp) {
                            if (PlayerData.critHit) {
                                e.effectKind[k] = 1;
                                Draw.vibrate(500);
                            } else if (PlayerData.heavyHit) {
                                e.effectKind[k] = 3;
                                Draw.vibrate(500);
                            } else
                                e.effectKind[k] = 2;
                        } else {
                            e.effectCooldown = 0;
                            e.effectKind[k] = -10;
                            GameCanvas.shakeX = 0;
                            GameCanvas.shakeY = 0;
                            e.effectDamage[k] = 0;
                        }
                    } else {
                        e.applyStatus(enStatus, e, k);
                    }
                    PlayerData.critHit = false;
                    PlayerData.heavyHit = false;
                    break;
                }
            }
        }
    }

    /**
     * flags is indexed like monsters and marks those already drawn, so it must be at least as long
     * as the list.
     */
    public static void drawAll(Graphics g, int marginX, int marginY, boolean[] flags, boolean passFlags) {
        if (monsters.isEmpty())
            return;
        // Names are indexed by typeIds[0] - 150; sprite 209 always uses entry 1.
        String[] namelist2 = { "巴烈凡", "重甲兵", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "铠甲兵", "", "", "", "", "库巴利", "", "", "", "武戈贝", "曼迪库", "", "", "", "", "", "", "", "", "武戈贝",
                "蜈蚣", "蜈蚣王", "野猪", "野猪王", "重甲兵", "" };
        for (int i = 0; i < monsters.size(); i++) {
            Enemy e = (Monster) monsters.elementAt(i);
            if (flags[i])
                continue;
            if (!Camera.inRect(e.sprite.x, e.sprite.y, Config.camX - marginX, Config.camY - marginY,
                    Camera.viewW + (marginX << 1), Camera.viewH + (marginY << 1)))
                continue;
            int[] box = new int[Config.rectLen];
            e.sprite.getBox(box, 0, 0, 0);
            for (int k = 0; k < e.effects.length; k++) {
                // The health panel is drawn once per effect slot while the monster is aggro or has
                // a running status.
                if (e.aggro || e.statusTimers[0][0] != 0 || e.statusTimers[1][0] != 0) {
                    PlayerData.hudSprite.setPosition(Camera.screenW / 2, Camera.screenH / 2);
                    PlayerData.hudSprite.draw(g, 0, 0);
                    if (e.sprite.getSpriteId() == 209) {
                        GameMain.resetClip(g);
                        g.setColor(16777215);
                        g.drawString(namelist2[1], 208, 3, 17);
                    } else {
                        GameMain.resetClip(g);
                        g.setColor(16777215);
                        g.drawString(namelist2[e.typeIds[0] - 150], 208, 3, 17);
                    }
                    Draw.drawBar(g, e.hp, e.maxHp, e.baseMin, e.baseMax, 182, 25, 6, 49, false);
                }
                if (e.effects[k] != null) {
                    Draw.drawEffect(g, e.effects[k], e.effectDamage[k], box[0] + box[2] / 2 - Config.camX - 5,
                            box[1] - 20 - Config.camY, e.effectCooldown, e.effectKind[k]);
                    // A finished damage effect frees its slot for the next hit.
                    if (e.effects[k].isDone(false))
                        e.effects[k] = null;
                }
            }
            flags[i] = true;
        }
    }
}
