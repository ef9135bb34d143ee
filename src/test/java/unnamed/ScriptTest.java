package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The NPC of scene 0 and its shipped script (script.bin entry 0, te_1.bin), run by the real script
 * engine in the running MIDlet and driven by keys: talk, the choice branches, a shop, the repair
 * price, the cutscene and the quests. Each test starts and ends with no script running.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
    @BeforeClass
    public static void newGame() {
        Midp.startNewGame();
    }

    private static int tileUnderHero() {
        return Config.layer1Tiles[GameMain.hero.posX / Config.tileWidth][GameMain.hero.posY / Config.tileHeight];
    }

    /** Fire on a talk tile next to the NPC starts its script with the greeting. */
    private static void talkToNpc() {
        GameMain.hero.posX = 20 * Config.tileWidth + 8;
        GameMain.hero.posY = 47 * Config.tileHeight + 4;
        Midp.press(Midp.FIRE);
        Midp.waitFor("the greeting", new Midp.Condition() {
            public boolean holds() {
                return Dialog.talking;
            }
        });
    }

    /** Moves the cursor of the open choice box down to option (numbered from 1) and takes it. */
    private static void choose(int option) {
        Midp.waitFor("a choice box", new Midp.Condition() {
            public boolean holds() {
                return Dialog.choiceActive;
            }
        });
        Midp.press(Midp.DOWN, option - 1);
        assertEquals(option, Dialog.selectedOption);
        Midp.press(Midp.FIRE);
    }

    /** Greeting, then the option of the first choice box. */
    private static void pick(int option) {
        talkToNpc();
        Midp.press(Midp.FIRE);
        choose(option);
    }

    private static void awaitTalk(final String text) {
        Midp.waitFor("the line " + text, new Midp.Condition() {
            public boolean holds() {
                return Dialog.talking && Dialog.talkText.toString().equals(text);
            }
        });
    }

    /** The script has ended: the game reached the point where it clears the choice. */
    private static void awaitEnd() {
        Midp.waitFor("the script to end", new Midp.Condition() {
            public boolean holds() {
                return !Dialog.talking && !Dialog.choiceActive && !Dialog.shopActive && Dialog.selectedOption == -99;
            }
        });
        assertEquals("the menu flag is cleared", 0, GameMain.stringFlags[13]);
    }

    private static void awaitPopup(final String text) {
        Midp.waitFor("the popup " + text, new Midp.Condition() {
            public boolean holds() {
                return ActorStats.rewardPopup && text.equals(ActorStats.rewardText);
            }
        });
        // The popup takes confirm or fire one second after it appeared.
        Midp.waitFor("the popup to take keys", new Midp.Condition() {
            public boolean holds() {
                return System.currentTimeMillis() - ActorStats.rewardShownAt >= 1000L;
            }
        });
        Midp.press(Midp.FIRE);
    }

    // Walking up to the NPC and pressing fire starts its script: speaker, portrait and line; fire
    // shows the next step, the choice box. The leave option's branch has the hero's line, spoken
    // under the player's name, then the NPC's.
    @Test
    public void a_talkAndTheLeaveBranch() {
        Midp.hold(Midp.UP, "the talk tiles", new Midp.Condition() {
            public boolean holds() {
                return tileUnderHero() == 20;
            }
        });
        Midp.press(Midp.FIRE);
        awaitTalk("你好，冒险者。需要些什么？");
        assertEquals("海武特", Dialog.speakerName.toString());
        assertEquals(1, Dialog.portraitId);
        assertEquals(1, Dialog.portraitSprite.actionId);
        assertFalse(Dialog.choiceActive);

        Midp.press(Midp.FIRE);
        choose(5);
        awaitTalk("我先走了。");
        assertEquals(19, Dialog.portraitId);
        StringBuffer name = new StringBuffer();
        name.append('A').append((char) ('A' + ActorStats.heroName[1]));
        assertEquals(name.toString(), Dialog.speakerName.toString());
        Midp.press(Midp.FIRE);
        awaitTalk("一路小心。");
        assertEquals("海武特", Dialog.speakerName.toString());
        Midp.press(Midp.FIRE);
        awaitEnd();
    }

    // Trade -> buy opens shop 2: fire buys the row under the cursor (money taken, item in the
    // bag); cancel closes the shop and the script ends.
    @Test
    public void b_tradeOpensTheBuyShop() {
        ActorStats.heroGold = 1000;
        int potions = Draw.itemCount(2);
        pick(1);
        choose(1);
        Midp.waitFor("the buy shop", new Midp.Condition() {
            public boolean holds() {
                return Dialog.shopActive && Dialog.shopType == 2;
            }
        });
        Midp.press(Midp.DOWN);
        Midp.press(Midp.FIRE);
        assertEquals(950, ActorStats.heroGold);
        assertEquals(potions + 1, Draw.itemCount(2));
        Midp.press(Midp.RIGHT_SOFT);
        awaitEnd();
    }

    // Trade -> repair opens shop 5; repairing a slot costs its missing durability x level / 2.
    @Test
    public void c_repairCostsTheMissingDurability() {
        ActorStats.heroGold = 1000;
        ActorStats.durability[7] = 70;
        pick(1);
        choose(3);
        Midp.waitFor("the repair shop", new Midp.Condition() {
            public boolean holds() {
                return Dialog.shopActive && Dialog.shopType == 5;
            }
        });
        Midp.press(Midp.FIRE);
        assertEquals(1, Dialog.repairState);
        Midp.press(Midp.FIRE);
        assertEquals(1000 - 30 * ActorStats.level / 2, ActorStats.heroGold);
        assertEquals(100, ActorStats.durability[7]);
        Midp.press(Midp.RIGHT_SOFT);
        awaitEnd();
    }

    // Services -> look around: a message, a wait, the camera pans to tile (20, 35), an NPC is
    // spawned there and walks to tile (25, 35), the ground shakes, the NPC is removed and the hero
    // walks to tile (20, 50).
    @Test
    public void d_theCutscene() {
        pick(4);
        choose(4);
        Midp.waitFor("the message", new Midp.Condition() {
            public boolean holds() {
                return Draw.messageShown && Draw.messageText.equals("远处好像有人走过来了");
            }
        });
        final int heroCamY = Config.camY;
        Midp.waitFor("the walker", new Midp.Condition() {
            public boolean holds() {
                return GameMain.summons[2] != null;
            }
        });
        assertFalse("the wait hid the message", Draw.messageShown);
        assertTrue(Config.camY < heroCamY);
        assertEquals(20 * Config.tileWidth, Config.camX + Camera.maxWidth / 2, Config.tileWidth / 2);
        assertEquals(35 * Config.tileHeight, Config.camY + Camera.maxHeight / 2, Config.tileHeight / 2);
        assertEquals(60, GameMain.summons[2].getSpriteId());
        Midp.waitFor("the shake", new Midp.Condition() {
            public boolean holds() {
                return Draw.shakeTicks > 0;
            }
        });
        assertEquals(25 * Config.tileWidth, GameMain.summons[2].posX, Config.tileWidth / 2);
        awaitEnd();
        assertNull(GameMain.summons[2]);
        // The walk stops within half a tile of its target.
        assertEquals(20 * Config.tileWidth, GameMain.hero.posX, Config.tileWidth / 2);
        assertEquals(50 * Config.tileHeight, GameMain.hero.posY, Config.tileHeight / 2);
    }

    // Take quest gives QuestTable quests 7 (kill 5 boars) and 1 (bring a medium HP potion); the
    // NPC's mark shows the kill quest. When the boars are dead and the potion is in the bag, hand
    // in takes the potion and gives money, experience and the reward items through the popup.
    @Test
    public void e_questsAreGivenAndHandedIn() {
        ActorStats.heroGold = 1000;
        for (int i = 0; i < ActorStats.bagItems.length; i++) {
            ActorStats.bagItems[i][0] = 0;
            ActorStats.bagItems[i][1] = 0;
        }
        pick(3);
        awaitTalk("你还没有接受任务。");
        Midp.press(Midp.FIRE);
        awaitEnd();

        pick(2);
        awaitTalk("农场附近野猪成灾，去猎杀五头野猪再来找我。再帮我买一瓶中型体力药水来。");
        Midp.press(Midp.FIRE);
        awaitEnd();
        assertEquals(1, GameMain.eventStates[7]);
        assertEquals(1, GameMain.eventStates[1]);
        assertEquals(6 + 1, GameMain.statusEffects[1]);

        // Saved and loaded from the system page, scene 0 is entered again and makes its mark anew.
        Midp.openSystemPage();
        // save to slot 1, then load slot 1
        Midp.press(Midp.LEFT_SOFT, 2);
        assertTrue(Draw.slotSaved[0]);
        Midp.press(Midp.DOWN);
        Midp.press(Midp.LEFT_SOFT, 2);
        Midp.waitForPlay();
        int printed = Midp.printed().length();
        Midp.frames(300L);
        assertFalse(Midp.printed().substring(printed).contains("182 *"));

        // setup: five boars killed, a potion bought
        for (int i = 0; i < 5; i++) {
            GameMain.countQuestKill(new Actor(null, 100, true), false);
        }
        Draw.addToBag(2, ActorStats.bagItems);
        Midp.waitFor("both quests done", new Midp.Condition() {
            public boolean holds() {
                return GameMain.eventStates[7] == 2 && GameMain.eventStates[1] == 2;
            }
        });
        assertEquals(7 + 1, GameMain.statusEffects[1]);

        int exp = ActorStats.heroExp;
        final int level = ActorStats.level;
        pick(3);
        awaitTalk("药水收到了，谢谢！");
        Midp.press(Midp.FIRE);
        awaitPopup("获得" + Draw.itemName(4));
        assertEquals(0, Draw.itemCount(2));
        assertEquals(1, Draw.itemCount(4));
        assertEquals(1050, ActorStats.heroGold);
        assertEquals(exp + 20, ActorStats.heroExp);

        awaitTalk("谢谢你！这是你的报酬。");
        Midp.press(Midp.FIRE);
        awaitPopup("获得" + Draw.itemName(1));
        assertEquals(1, Draw.itemCount(1));
        assertEquals(1150, ActorStats.heroGold);
        assertEquals(exp + 2520, ActorStats.heroExp);
        // Quest 7's experience raises the new hero one level.
        Midp.waitFor("the level-up", new Midp.Condition() {
            public boolean holds() {
                return ActorStats.level == level + 1;
            }
        });
        awaitEnd();
        assertFalse(ActorStats.rewardPopup);
        assertEquals(3, GameMain.eventStates[7]);
        assertEquals(3, GameMain.eventStates[1]);
        assertEquals(0, GameMain.eventQueue.size());
        assertEquals(0, GameMain.statusEffects[1]);
    }

    // Action 12 on the hero (slot 99) with a count of 0 plays the pose without waiting for a
    // loop of it: the next key turns the hero.
    @Test
    public void f_heroPoseWithNoLoopsHandsTheKeysBack() {
        new GameMain().runAction((short) 12, Midp.args(new int[] {99, 2, 0, -1, -1}));
        Midp.hold(Midp.RIGHT, "the hero to face right", new Midp.Condition() {
            public boolean holds() {
                return GameMain.hero.actionId % 4 == 3;
            }
        });
    }
}
