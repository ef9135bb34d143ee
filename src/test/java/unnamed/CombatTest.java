package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Combat and growth in scene 1 (the boars), driven through the keys and the tick of one running
 * MIDlet. The death runs last, as it leaves the game for the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
    @BeforeClass
    public static void intoTheHuntingGround() {
        Midp.startNewGame();
        Midp.walkToScene1();
    }

    @Before
    public void heroStands() {
        Midp.waitFor("the hero to stand", new Midp.Condition() {
            public boolean holds() {
                return GameMain.hero.actionId < 4 && ActorStats.hurtTicks == 0 && !ActorStats.skillRunning;
            }
        });
    }

    /**
     * Setup: every monster unaware and parked at the top of the map, then the first live one
     * unaware and still dx px right of the hero, who faces it.
     */
    private static Monster alone(int dx) {
        Midp.parkMonsters();
        Monster m = null;
        for (int i = 0; i < Monster.monsters.size() && m == null; i++) {
            Monster o = (Monster) Monster.monsters.elementAt(i);
            if (!o.defeated) {
                m = o;
            }
        }
        m.moveSpeed = 0;
        m.monsterSprite.setAction(1, false);
        m.monsterSprite.setPosition(GameMain.hero.posX + dx, GameMain.hero.posY);
        GameMain.hero.setAction(3, false);
        return m;
    }

    private static boolean heroEffect(int slot) {
        for (int i = 0; i < ActorStats.activeEffects.size(); i += 3) {
            if (((Integer) ActorStats.activeEffects.elementAt(i + 2)).intValue() == slot) {
                return true;
            }
        }
        return false;
    }

    // Fire swings facing + 20; the monster the swing touches gets a number and a flash, is
    // knocked away from the hero and loses HP once; the one behind the hero is untouched.
    @Test
    public void attackHitsTheMonsterInFrontOnly() {
        final Monster m = alone(30);
        Monster behind = (Monster) Monster.monsters.elementAt(Monster.monsters.size() - 1);
        behind.monsterSprite.setPosition(GameMain.hero.posX - 30, GameMain.hero.posY);
        int behindHp = behind.hpLeft;
        final int hp = m.hpLeft;
        int x = m.monsterSprite.posX;
        Midp.key(Midp.FIRE, true);
        Midp.waitFor("the hit", new Midp.Condition() {
            public boolean holds() {
                return m.hitSprites[0] != null && m.hitFlash != null && m.knockbackTicks > 0;
            }
        });
        assertEquals(23, GameMain.hero.actionId);
        Midp.waitFor("the HP to drop", new Midp.Condition() {
            public boolean holds() {
                return m.hpLeft < hp;
            }
        });
        Midp.key(Midp.FIRE, false);
        assertTrue(hp - m.hpLeft >= 3);
        assertTrue(m.hitAmounts[0] >= 3);
        assertTrue("knocked back", m.monsterSprite.posX > x);
        assertEquals(behindHp, behind.hpLeft);
        assertNull(behind.hitSprites[0]);
    }

    // '1' and '3' drink the potions bound to them (items 1 and 2: 30 and 60 % of the maximum
    // HP), one from the bag each.
    @Test
    public void itemHotkeysDrinkBoundPotions() {
        alone(200);
        Draw.addToBag(1, ActorStats.bagItems);
        Draw.addToBag(2, ActorStats.bagItems);
        int small = Draw.itemCount(1);
        int big = Draw.itemCount(2);
        int maxHp = ActorStats.maxHpBase + ActorStats.maxHpGain;
        ActorStats.currentHp = 10;
        Midp.press('1');
        assertEquals(10 + maxHp * 30 / 100, ActorStats.currentHp);
        assertEquals(small - 1, Draw.itemCount(1));
        Midp.press('3');
        assertEquals(10 + maxHp * 30 / 100 + maxHp * 60 / 100, ActorStats.currentHp);
        assertEquals(big - 1, Draw.itemCount(2));
    }

    // A monster killed by the swing pays its level in money and 10 exp, drops item A by its roll
    // (setup: 100 %), counts for the boar quest, blinks (its corpse counter passes 10) and gives way
    // to a fresh one from the table on a spawn tile off screen.
    @Test
    public void killedMonsterPaysDropsCountsAndRespawns() {
        new GameMain().runAction((short) 19, Midp.args(new int[] {0, 0, 0, 7, 1, 0}));
        new GameMain().runAction((short) 20, Midp.args(new int[] {100, 50, 100, 5, 0, 0}));
        final Monster m = alone(30);
        m.hpLeft = 1;
        m.dropChanceA = 100;
        int money = ActorStats.heroGold;
        int exp = ActorStats.heroExp;
        int potions = Draw.itemCount(1);
        final int count = Monster.monsters.size();
        Midp.press(Midp.FIRE);
        Midp.waitFor("the death", new Midp.Condition() {
            public boolean holds() {
                return m.defeated;
            }
        });
        assertEquals(money + 2, ActorStats.heroGold);
        assertEquals(exp + 10, ActorStats.heroExp);
        assertEquals(potions + 1, Draw.itemCount(1));
        int quest = GameMain.eventQueue.indexOf(new Integer(-7));
        assertEquals(new Integer(1), GameMain.eventQueue.elementAt(quest + GameMain.eventRecordSize + 2));
        Midp.waitFor("the corpse to blink", new Midp.Condition() {
            public boolean holds() {
                return m.deathTicks > 10 && Monster.monsters.contains(m);
            }
        });
        Midp.waitFor("the respawn", new Midp.Condition() {
            public boolean holds() {
                return !Monster.monsters.contains(m) && Monster.monsters.size() == count;
            }
        });
        Monster fresh = (Monster) Monster.monsters.lastElement();
        assertEquals(100, fresh.monsterSprite.getSpriteId());
        assertEquals(60, fresh.hpLeft);
        assertEquals(8, Config.layer1Tiles[Monster.spawnX][Monster.spawnY]);
        assertFalse(GameMain.rectsOverlap(Monster.spawnX * Config.tileWidth, Monster.spawnY * Config.tileWidth,
                Config.tileWidth, Config.tileWidth, Config.camX, Config.camY, Camera.screenWidth, Camera.screenHeight));
    }

    // Exp reaching the next threshold raises the level at the next tick: attack +2, the other
    // stats +1, max HP +10 %, max MP +1/6, full HP and MP, and the level-up pose and effect.
    @Test
    public void levelUpRaisesStatsHealsAndPlaysTheEffect() {
        alone(200);
        int level = ActorStats.level;
        int attack = ActorStats.heroAttack;
        int dodge = ActorStats.heroDodgeOdds;
        int maxHp = ActorStats.maxHpBase;
        int maxMp = ActorStats.maxMpBase;
        ActorStats.currentHp = 1;
        ActorStats.heroExp = ActorStats.totalCost(level);
        Midp.waitFor("the level-up pose", new Midp.Condition() {
            public boolean holds() {
                return ActorStats.skillRunning && ActorStats.currentActionIndex == 16;
            }
        });
        Midp.waitFor("the level-up effect", new Midp.Condition() {
            public boolean holds() {
                return heroEffect(16);
            }
        });
        assertEquals(level + 1, ActorStats.level);
        assertEquals(attack + 2, ActorStats.heroAttack);
        assertEquals(dodge + 1, ActorStats.heroDodgeOdds);
        assertEquals(maxHp + maxHp / 10, ActorStats.maxHpBase);
        assertEquals(maxMp + maxMp / 6, ActorStats.maxMpBase);
        assertEquals(ActorStats.maxHpBase + ActorStats.maxHpGain, ActorStats.currentHp);
        assertEquals(ActorStats.maxMpBase + ActorStats.maxMpGain, ActorStats.currentMp);
    }

    // An unaware monster wanders; an awake one with the hero in range turns on it, follows its
    // path up to the hero and bites: a miss, or a number of at least 3 that the HP loses. From
    // above, the chase ends a row short (the hero's tile) and the bite reaches across.
    @Test
    public void monsterNoticesChasesAndBitesTheHero() {
        final Monster m = alone(0);
        m.monsterSprite.setPosition(GameMain.hero.posX, GameMain.hero.posY - 64);
        final Monster far = (Monster) Monster.monsters.elementAt(Monster.monsters.size() - 1);
        final int farX = far.monsterSprite.posX;
        final int farY = far.monsterSprite.posY;
        Midp.waitFor("the wander", new Midp.Condition() {
            public boolean holds() {
                return far.monsterSprite.posX != farX || far.monsterSprite.posY != farY;
            }
        });
        m.hostileOnSight = true;
        Midp.waitFor("the chase", new Midp.Condition() {
            public boolean holds() {
                return m.hostile && !m.chasePath.isEmpty();
            }
        });
        final int hp = ActorStats.currentHp;
        Midp.waitFor("a bite", new Midp.Condition() {
            public boolean holds() {
                return ActorStats.heroHitSprites[0] != null;
            }
        });
        assertTrue(GameMain.hero.posY - m.monsterSprite.posY < 64);
        final int damage = ActorStats.heroHitAmounts[0];
        if (ActorStats.heroHitStyles[0] == -10) {
            assertEquals(0, damage);
        } else {
            assertTrue(damage >= 3);
            Midp.waitFor("the HP to drop", new Midp.Condition() {
                public boolean holds() {
                    return ActorStats.currentHp <= hp - damage;
                }
            });
        }
    }

    // '0' casts its skill (slot 2, the haste buff; learned as setup) only when the MP covers the
    // cost of 5: then the MP drops, the cooldown starts and the buff runs with its HUD entry.
    // '*' bound to slot 1 (root) puts its status on the monster in front, which then loses HP.
    @Test
    public void skillHotkeysCastWhenMpAllows() {
        alone(200);
        ActorStats.actionCooldowns[2][2] = 1;
        ActorStats.actionCooldowns[2][3] = 1;
        ActorStats.currentMp = 4;
        final int step = ActorStats.moveStep;
        Midp.press('0');
        assertEquals(4, ActorStats.currentMp);
        assertEquals(0, ActorStats.actionCooldowns[2][0]);
        ActorStats.currentMp = 100;
        Midp.press('0');
        assertEquals(95, ActorStats.currentMp);
        assertTrue(ActorStats.actionCooldowns[2][0] > 0);
        Midp.waitFor("the buff", new Midp.Condition() {
            public boolean holds() {
                return heroEffect(0) && ActorStats.moveStep == step + 2;
            }
        });
        heroStands();
        final Monster m = alone(30);
        final int hp = m.hpLeft;
        ActorStats.actionCooldowns[1][2] = 1;
        ActorStats.actionCooldowns[1][3] = 1;
        ActorStats.skillHotkeys[0] = 2;
        Midp.press('*');
        Midp.waitFor("the root", new Midp.Condition() {
            public boolean holds() {
                return m.effectTable[0][0] == 3 && m.hpLeft < hp;
            }
        });
    }

    // At 0 HP the death picture shows with its two soft keys; fire does nothing, a soft key goes
    // to the title. A new game from there opens the prologue on its first page again.
    @Test
    public void zeroHpShowsTheDeathPictureUntilASoftKey() {
        Monster m = alone(40);
        m.hostileOnSight = true;
        ActorStats.currentHp = 1;
        assertNull(Draw.images[196]);
        Midp.waitFor("the death", new Midp.Condition() {
            public boolean holds() {
                return GameMain.playerDead && Draw.images[196] != null;
            }
        });
        Midp.press(Midp.FIRE);
        assertTrue(GameMain.playerDead);
        assertEquals(5, GameCanvas.state);
        Midp.press(Midp.RIGHT_SOFT);
        Midp.waitForState(3);
        assertFalse(GameMain.playerDead);
        Midp.press(Midp.FIRE);
        Midp.waitForState(11);
        Midp.press(Midp.FIRE);
        Midp.press(Midp.LEFT_SOFT);
        Midp.waitForState(13);
        Midp.press(Midp.RIGHT_SOFT);
        assertEquals("the first skip turns to the second page", 13, GameCanvas.state);
    }
}
