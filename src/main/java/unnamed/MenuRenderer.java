/*
 * Draws four in-game menus, a quest log, an equipment screen, an upgrade screen and an item bag,
 * straight from static state in ActorStats, GameMain and QuestTable. Each method draws its panel
 * sprite twice, frame 1 and then frame 0 over it, then the entries, then mode-dependent cursors.
 * The equipment, upgrade and item methods also act on a confirmed choice: only on a draw where
 * ActorStats.actionKey is 1 and cursorSprite shows its last frame do they reset actionKey to 0 and
 * change the stored arrays. Icons are looked up through QuestTable.textIndex by id, with id 0
 * meaning an empty slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuRenderer implements GridSource {
    static Image image;

    /**
     * Tabs -1 and 0 list records whose flag is 0 and tab 1 lists records whose flag is 1; mode 1
     * adds details for the selected row and mode 0 draws the tab cursor.
     */
    public static void drawQuestLog(Graphics g, int mode, int tab) {
        // Tab -1 plays action 0 and tab n plays action n + 1, so tabs -1 and 0 have different
        // panels but the same list filter.
        if (tab == -1) {
            ActorStats.questListSprite.playAction(0);
        } else {
            ActorStats.questListSprite.playAction(tab + 1);
        }
        ActorStats.questListSprite.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
        // Frame 1 goes down first so frame 0, drawn at the same spot, lies on top of it.
        ActorStats.questListSprite.setFrame(1);
        ActorStats.questListSprite.drawAt(g, 0, 0);
        ActorStats.questListSprite.setFrame(0);
        ActorStats.questListSprite.drawAt(g, 0, 0);
        // blinking scroll arrows
        if ((tab == 0 || tab == -1) && GameMain.pendingCount > 1) {
            // The offset is 0 while tick % 6 is 3..5 and 1 while it is 0..2, so the first arrow
            // dips 1 px and the second rises 1 px for half of each six-tick cycle. Tabs -1 and 0
            // use pendingCount; when that test fails, including for those tabs with pendingCount
            // of 1 or less, readyQuestCount decides.
            Draw.drawImage(g, 13, 190, 89 + (GameCanvas.tick % 6 > 2 ? 0 : 1), 190, 89 + (GameCanvas.tick % 6 > 2 ? 0 : 1), 5, 3);
            Draw.drawImage(g, 13, 190, 160 - (GameCanvas.tick % 6 > 2 ? 0 : 1), 190, 163 - (GameCanvas.tick % 6 > 2 ? 0 : 1), 5, 3);
        } else if (GameMain.readyQuestCount > 1) {
            Draw.drawImage(g, 13, 190, 89 + (GameCanvas.tick % 6 > 2 ? 0 : 1), 190, 89 + (GameCanvas.tick % 6 > 2 ? 0 : 1), 5, 3);
            Draw.drawImage(g, 13, 190, 160 - (GameCanvas.tick % 6 > 2 ? 0 : 1), 190, 163 - (GameCanvas.tick % 6 > 2 ? 0 : 1), 5, 3);
        }
        g.setColor(16777215);
        // row counts lines actually drawn and is capped by maxRows; group counts records skipped
        // before the selectedGroup-th one.
        int row = 0;
        int group = 0;
        // The index walks every element, so the non-negative fields inside a record are read as
        // entries and pass over the entry < 0 test.
        for (int index = 0; index < GameMain.eventQueue.size() && row < ActorStats.maxRows; index++) {
            GameMain.resetClip(g);
            int entry = 0;
            int status = 0;
            // Any exception while reading the element leaves entry at 0, which the entry < 0 test
            // then skips.
            try {
                entry = ((Integer) GameMain.eventQueue.elementAt(index)).intValue();
            } catch (Exception e) {
            }
            // Negative values start a record, and -entry indexes QuestTable.texts; the record's
            // fields are read at index+1, +4 (the requirements-met flag), +8 and +9.
            if (entry < 0) {
                // Records before the selectedGroup-th are skipped and every later one is a
                // candidate; with selectedGroup 2 the first two records raise group to 2 and
                // drawing starts at the third.
                if (group != ActorStats.selectedGroup) {
                    group++;
                } else {
                    int category = ((Integer) GameMain.eventQueue.elementAt(index + 1)).intValue();
                    if ((status = ((Integer) GameMain.eventQueue.elementAt(index + 4)).intValue()) == 0 && (tab == 0 || tab == -1)) {
                        GameMain.resetClip(g);
                        // Rows are Draw.unit apart from y 103; row 2 is drawn at 103 + 2 * unit.
                        g.drawString(QuestTable.texts[-entry][0], 45, 103 + (row * Draw.unit),
                                Graphics.TOP | Graphics.LEFT);
                        // Only the selected row in mode 1 shows the fields at index + 9 and index
                        // + 8, a cursor 17 px below the row top and the description from
                        // texts[-entry][1].
                        if (mode == 1 && ActorStats.selectedRow == row) {
                            GameMain.resetClip(g);
                            Draw.drawNumber(g, 94, ((Integer) GameMain.eventQueue.elementAt(index + 9)).intValue(), 85, 258, 0, 0, 5, 8, 5, 0);
                            Draw.drawSmallNumber(g, ((Integer) GameMain.eventQueue.elementAt(index + 8)).intValue(), 161, 258, 0);
                            Dialog.drawCursor(g, ActorStats.actionKey, 64, 120 + (row * Draw.unit));
                            StringBuffer fullWidthText = new StringBuffer(Draw.fullWidthCopy(new StringBuffer(QuestTable.texts[-entry][1])));
                            int centerX = Camera.screenWidth / 2;
                            ActorStats.textMode = 2;
                            // The box is two units minus 2 px high (22 px for a unit of 12),
                            // scrolled by detailOffset; the line count it returns is kept in
                            // detailLines.
                            ActorStats.detailLines = (byte) Draw.drawTextBox(g, 8, Draw.unit, fullWidthText, centerX, Camera.screenHeight - 152, 0, Camera.screenHeight - 152, Camera.screenWidth, (Draw.unit << 1) - 2, 16777215, ActorStats.detailOffset);
                            int[] iconOffsets = {6, 6, 3, 2};
                            // The four reward icons follow the record's type data, which starts
                            // eventRecordSize past the header and is iconOffsets[category] long;
                            // category must be 0..3.
                            int icon0 = ((Integer) GameMain.eventQueue.elementAt((GameMain.eventRecordSize + index) + iconOffsets[category])).intValue();
                            int icon1 = ((Integer) GameMain.eventQueue.elementAt(((GameMain.eventRecordSize + index) + iconOffsets[category]) + 1)).intValue();
                            int icon2 = ((Integer) GameMain.eventQueue.elementAt(((GameMain.eventRecordSize + index) + iconOffsets[category]) + 2)).intValue();
                            int icon3 = ((Integer) GameMain.eventQueue.elementAt(((GameMain.eventRecordSize + index) + iconOffsets[category]) + 3)).intValue();
                            // textIndex[id][0] picks the image and textIndex[id][1] moves the x
                            // argument left 18 px per step; the four icons sit 24 px apart at x
                            // 49, 73, 97 and 121.
                            if (icon0 != 0) {
                                Draw.drawImage(g, QuestTable.textIndex[icon0][0], 49 - (QuestTable.textIndex[icon0][1] * 18), 234, 49, 234, 18, 18);
                            }
                            if (icon1 != 0) {
                                Draw.drawImage(g, QuestTable.textIndex[icon1][0], (49 - (QuestTable.textIndex[icon1][1] * 18)) + 24, 234, 73, 234, 18, 18);
                            }
                            if (icon2 != 0) {
                                Draw.drawImage(g, QuestTable.textIndex[icon2][0], (49 - (QuestTable.textIndex[icon2][1] * 18)) + 48, 234, 97, 234, 18, 18);
                            }
                            if (icon3 != 0) {
                                Draw.drawImage(g, QuestTable.textIndex[icon3][0], (49 - (QuestTable.textIndex[icon3][1] * 18)) + 72, 234, 121, 234, 18, 18);
                            }
                        }
                        // row advances only for drawn records, so selectedRow counts visible
                        // lines, not queue records.
                        row++;
                    } else if (status == 1 && tab == 1) {
                        g.drawString(QuestTable.texts[-entry][0], 45, 103 + (row * Draw.unit),
                                Graphics.TOP | Graphics.LEFT);
                        if (mode == 1 && ActorStats.selectedRow == row) {
                            Dialog.drawCursor(g, ActorStats.actionKey, 64, 120 + (row * Draw.unit));
                            StringBuffer wrapText2 = new StringBuffer(Draw.fullWidthCopy(new StringBuffer(QuestTable.texts[-entry][1])));
                            int centerX = Camera.screenWidth / 2;
                            ActorStats.textMode = 2;
                            ActorStats.detailLines = (byte) Draw.drawTextBox(g, 8, Draw.unit, wrapText2, centerX, Camera.screenHeight - 147, 0, Camera.screenHeight - 147, Camera.screenWidth, (Draw.unit << 1) + 2, 16777215, ActorStats.detailOffset);
                        }
                        row++;
                    }
                }
            }
        }
        if (mode == 0) {
            // The tab cursor moves 32 px per tab: tab -1 puts it at x 42 and tab 1 at x 106.
            Dialog.drawCursor(g, ActorStats.actionKey, 74 + (tab << 5), 86);
        }
    }

    /**
     * Slots 0..9 are equipment positions and slots 10 and up address equipBagItems[slot - 10]; mode 1
     * also applies the chosen action.
     */
    public static void drawEquipMenu(Graphics g, int mode, int slot, int choice) {
        ActorStats.equipMenuSprite.playAction(0);
        // Frame 1 is drawn 1 px higher than frame 0.
        ActorStats.equipMenuSprite.setPosition(Camera.screenWidth / 2, (Camera.screenHeight / 2) - 1);
        ActorStats.equipMenuSprite.setFrame(1);
        ActorStats.equipMenuSprite.drawAt(g, 0, 0);
        ActorStats.equipMenuSprite.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
        ActorStats.equipMenuSprite.setFrame(0);
        ActorStats.equipMenuSprite.drawAt(g, 0, 0);
        // Screen offsets for the ten slots; the table assumes equippedIcons has at most ten entries.
        int[][] slotOffsets = {new int[]{-6, -46}, new int[]{118, -46}, new int[]{-6, -22}, new int[]{118, -22}, new int[]{-6, 2}, new int[]{118, 2}, new int[]{-6, 26}, new int[]{36, 26}, new int[]{76, 26}, new int[]{118, 26}};
        int[] flags = ActorStats.equippedIcons;
        for (int index = 0; index < flags.length; index++) {
            if (flags[index] != 0) {
                // Each occupied slot gets a 20x20 dark fill at its offset plus (54, 116), with its
                // 18x18 icon inset 1 px right and 2 px down.
                g.setClip(slotOffsets[index][0] + 54, slotOffsets[index][1] + 116, 20, 20);
                g.setColor(25, 25, 25);
                g.fillRect(slotOffsets[index][0] + 54, slotOffsets[index][1] + 116, 20, 20);
                Draw.drawImage(g, QuestTable.textIndex[flags[index]][0], 55 - (QuestTable.textIndex[flags[index]][1] * 18) + slotOffsets[index][0], 118 + slotOffsets[index][1], slotOffsets[index][0] + 55, slotOffsets[index][1] + 118, 18, 18);
            }
        }
        Dialog.drawBagIcons(g, 55, 171, ActorStats.equipBagItems);
        Draw.drawSprite(g, Dialog.heroFigure, Camera.screenWidth / 2, (Camera.screenHeight / 2) - 45, 0, 0, true);
        // A negative mode draws only the grid and the hero, without item details or cursor.
        if (mode >= 0) {
            int itemId = 0;
            // A ranked slot whose id lies outside setIdFirst..setIdLast is shown as id + 182 -
            // equipIdFirst; unranked slots and in-range ids show the raw id.
            if (slot < 10) {
                if (ActorStats.slotRanks[slot] == 0) {
                    itemId = ActorStats.equippedIds[slot];
                } else if (ActorStats.equippedIds[slot] < ActorStats.setIdFirst || ActorStats.equippedIds[slot] > ActorStats.setIdLast) {
                    // With equipIdFirst 100, a ranked id of 105 outside the set range is shown as
                    // 105 + 182 - 100 = 187.
                    itemId = ActorStats.equippedIds[slot] + 182 - ActorStats.equipIdFirst;
                } else {
                    itemId = ActorStats.equippedIds[slot];
                }
            } else {
                itemId = ActorStats.equipBagItems[slot - 10][0];
            }
            // Equipped slots use detail type 4 with the slot number, and bag entries use type 5
            // with the entry number; the returned line count replaces detailLines.
            ActorStats.detailLines = Dialog.drawSlotItem(slot < 10 ? 4 : 5, g, itemId, Camera.screenWidth / 2, -93, 2, ActorStats.detailLines, ActorStats.detailOffset, slot < 10 ? slot : slot - 10, 8);
        }
        if (mode == 0) {
            if (slot < 10) {
                Dialog.drawCursor(g, ActorStats.actionKey, 74 + slotOffsets[slot][0], 134 + slotOffsets[slot][1]);
            } else {
                // Bag entries form rows of five, 28 px apart, with rows 27 px apart; slot 17 is
                // entry 7, column 2, row 1, so the cursor goes to (130, 215).
                Dialog.drawCursor(g, ActorStats.actionKey, 74 + ((slot - 10) % 5 * 28), 188 + ((slot - 10) / 5 * 27));
            }
        } else if (mode == 1) {
            if (slot < 10) {
                // Equipped slots show option panel action choice + 1 and bag entries choice + 3;
                // the option cursor steps 15 px per choice from y 158.
                ActorStats.equipMenuSprite.playAction(choice + 1);
            } else {
                ActorStats.equipMenuSprite.playAction(choice + 3);
            }
            ActorStats.equipMenuSprite.setFrame(0);
            ActorStats.equipMenuSprite.drawAt(g, 0, 0);
            Dialog.drawCursor(g, ActorStats.actionKey, 159, 158 + (choice * 15));
            // Clearing actionKey before acting makes the change happen on one draw only, even
            // while the cursor stays on its last frame.
            if (ActorStats.actionKey == 1 && ActorStats.cursorSprite.getFrameIndex() == ActorStats.cursorSprite.getFrameCount() - 1) {
                ActorStats.equipCursor = 0;
                ActorStats.actionKey = 0;
                if (slot < 10) {
                    switch (choice) {
                        case 0:
                            // Choice 0 on an equipped slot moves the item into the first bag entry
                            // whose id is 0, exchanging every field, so the slot gets that empty
                            // entry's rank, effects, group, extra and tier.
                            for (int hero = 0; hero < ActorStats.equipBagItems.length; hero++) {
                                if (ActorStats.equipBagItems[hero][0] == 0) {
                                    ActorStats.equipBagItems[hero][0] = ActorStats.equippedIds[slot];
                                    ActorStats.equippedIds[slot] = 0;
                                    ActorStats.equipBagItems[hero][5] = ActorStats.equippedIcons[slot];
                                    ActorStats.equippedIcons[slot] = 0;
                                    int rank = ActorStats.equipBagItems[hero][9];
                                    ActorStats.equipBagItems[hero][9] = ActorStats.slotRanks[slot];
                                    ActorStats.slotRanks[slot] = rank;
                                    int[] gems = ActorStats.equipEffects[slot];
                                    ActorStats.equipEffects[slot] = ActorStats.equipBagEffects[hero];
                                    ActorStats.equipBagEffects[hero] = gems;
                                    int group = ActorStats.slotGroups[slot];
                                    ActorStats.slotGroups[slot] = ActorStats.equipBagGroups[hero];
                                    ActorStats.equipBagGroups[hero] = group;
                                    int extra = ActorStats.equipBagItems[hero][8];
                                    ActorStats.equipBagItems[hero][8] = ActorStats.slotExtras[slot];
                                    ActorStats.slotExtras[slot] = extra;
                                    int tier = ActorStats.equipBagItems[hero][1];
                                    ActorStats.equipBagItems[hero][1] = ActorStats.slotTiers[slot];
                                    ActorStats.slotTiers[slot] = tier;
                                    return;
                                }
                            }
                            // With no free bag entry nothing is moved, though the cursor state was
                            // already reset.
                            return;
                        default:
                            return;
                    }
                } else {
                    switch (choice) {
                        case 0:
                            // The hero entry can be equipped only when its value at index 1 is no
                            // higher than level.
                            if (ActorStats.equipBagItems[slot - 10][1] <= ActorStats.level) {
                                // item id range accepted by each equipment slot
                                byte[][] slotRanges = {new byte[]{54, 59}, new byte[]{69, 71}, new byte[]{60, 65}, new byte[]{75, 77}, new byte[]{48, 53}, new byte[]{72, 74}, new byte[]{42, 47}, new byte[]{78, 83}, new byte[]{0, 0}, new byte[]{66, 68}};
                                int target = 0;
                                // The first range containing the id decides the target slot; id 70
                                // skips slot 0 (54..59) and matches slot 1 (69..71).
                                while (target < slotRanges.length && (ActorStats.equipBagItems[slot - 10][0] < slotRanges[target][0] || ActorStats.equipBagItems[slot - 10][0] > slotRanges[target][1])) {
                                    target++;
                                }
                                // An id that no range accepts leaves both the bag and the
                                // equipment unchanged.
                                if (target != slotRanges.length) {
                                    // Each field is exchanged both ways, so whatever was in the
                                    // target slot ends up in this bag entry.
                                    int id = ActorStats.equippedIds[target];
                                    ActorStats.equippedIds[target] = ActorStats.equipBagItems[slot - 10][0];
                                    ActorStats.equipBagItems[slot - 10][0] = id;
                                    int[] gems = ActorStats.equipBagEffects[slot - 10];
                                    ActorStats.equipBagEffects[slot - 10] = ActorStats.equipEffects[target];
                                    ActorStats.equipEffects[target] = gems;
                                    int group = ActorStats.slotGroups[target];
                                    ActorStats.slotGroups[target] = ActorStats.equipBagGroups[slot - 10];
                                    ActorStats.equipBagGroups[slot - 10] = group;
                                    int flag = ActorStats.equippedIcons[target];
                                    ActorStats.equippedIcons[target] = ActorStats.equipBagItems[slot - 10][5];
                                    ActorStats.equipBagItems[slot - 10][5] = flag;
                                    int extra = ActorStats.slotExtras[target];
                                    ActorStats.slotExtras[target] = ActorStats.equipBagItems[slot - 10][8];
                                    ActorStats.equipBagItems[slot - 10][8] = extra;
                                    int rank = ActorStats.slotRanks[target];
                                    ActorStats.slotRanks[target] = ActorStats.equipBagItems[slot - 10][9];
                                    ActorStats.equipBagItems[slot - 10][9] = rank;
                                    // Index 1, the value the level check read, is the field
                                    // exchanged with slotTiers.
                                    int tier = ActorStats.equipBagItems[slot - 10][1];
                                    ActorStats.equipBagItems[slot - 10][1] = ActorStats.slotTiers[target];
                                    ActorStats.slotTiers[target] = tier;
                                    return;
                                }
                                return;
                            }
                            return;
                        case 1:
                            // Choice 1 clears only the id at index 0 and leaves the other fields
                            // of this hero entry unchanged.
                            ActorStats.equipBagItems[slot - 10][0] = 0;
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * tab picks a group of six upgrades, rows tab * 6 to tab * 6 + 5 of actionCooldowns; mode 0
     * draws the tab cursor, mode 1 the upgrade cursor and text, and mode 2 the panel that binds
     * the selected upgrade to a skill hotkey.
     */
    public static void drawUpgradeMenu(Graphics g, int mode, int tab, int choice) {
        ActorStats.upgradeMenuSprite.playAction(tab + 0 + 1);
        ActorStats.upgradeMenuSprite.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
        ActorStats.upgradeMenuSprite.setFrame(1);
        ActorStats.upgradeMenuSprite.drawAt(g, 0, 0);
        ActorStats.upgradeMenuSprite.setFrame(0);
        ActorStats.upgradeMenuSprite.drawAt(g, 0, 0);
        for (int index = 0; index < 6; index++) {
            // Icons land 25 px apart from x 49; the x argument steps 5 px per icon and the y
            // argument moves up 20 px per tab, with a negative tab treated as 0.
            Draw.drawImage(g, ActorStats.iconBase + 7, 49 - (index * 20) + (index * 25), 132 - (((tab < 0 ? 0 : tab) * 20) + 0), 49 + (25 * index), 132 + 0, 18, 18);
            // A zero at column 2 of the upgrade's actionCooldowns row draws the locked marker over
            // its icon.
            if (ActorStats.actionCooldowns[(tab < 0 ? 0 : tab * 6) + index][2] == 0) {
                Dialog.drawMarker(g, 49 + (index * 25), 132 + 0, 0, 19);
            }
        }
        Draw.drawSmallNumber(g, ActorStats.bannerIcon, 101, 270, 0);
        // skillHotkeys stores skill number + 1, so 0 means empty and gives -1 here.
        int first = ActorStats.skillHotkeys[0] - 1;
        int second = ActorStats.skillHotkeys[1] - 1;
        int third = ActorStats.skillHotkeys[2] - 1;
        if (first != -1) {
            Dialog.drawIcon(g, first, 68, 79, 18, 18, true);
        }
        if (second != -1) {
            Dialog.drawIcon(g, second, 111, 79, 18, 18, true);
        }
        if (third != -1) {
            Dialog.drawIcon(g, third, 155, 79, 18, 18, true);
        }
        Draw.drawImage(g, 6, 43, 70, 79, 92, 7, 7);
        Draw.drawImage(g, 6, 131, 62, 167, 92, 7, 7);
        Draw.drawImage(g, 6, 125, 77, 125, 92, 5, 7);
        if (mode >= 1) {
            // skillTexts holds two entries per upgrade (name, then description); for example tab 1,
            // upgrade 2 gives (6 + 2) * 2 = 16.
            int nameIndex = ((tab * 6) + ActorStats.selectedUpgrade) << 1;
            // The name and a full-width colon are padded with full-width spaces to 8 characters
            // before the description; a 2-character name plus the colon gets 5 spaces.
            StringBuffer stringBuffer = new StringBuffer(ActorStats.skillTexts[nameIndex + 0].toString());
            stringBuffer.append("：");
            for (int length = stringBuffer.length() + 0; length < 8; length++) {
                stringBuffer.append("　");
            }
            stringBuffer.append(ActorStats.skillTexts[nameIndex + 1].toString());
            Draw.padLine(stringBuffer, 8);
            // Column 2 at 0 appends the not-unlocked text; otherwise column 3 is shown as the
            // current level, and a level of 9 adds a max-level line.
            if (ActorStats.actionCooldowns[(tab * 6) + ActorStats.selectedUpgrade][2] == 0) {
                stringBuffer.append("未开启");
            } else {
                stringBuffer.append("当前等级:" + ActorStats.actionCooldowns[(tab * 6) + ActorStats.selectedUpgrade][3]);
            }
            if (ActorStats.actionCooldowns[(tab * 6) + ActorStats.selectedUpgrade][3] == 9) {
                Draw.padLine(stringBuffer, 8);
                stringBuffer.append("已达到最大等级");
            }
            StringBuffer fullWidthText = new StringBuffer(Draw.fullWidthCopy(stringBuffer));
            StringBuffer formatText = Draw.formatText(fullWidthText);
            int centerX = Camera.screenWidth / 2;
            int lines = Draw.drawTextBox(g, 8, Draw.unit, formatText, centerX, Camera.screenHeight - 155, 0, Camera.screenHeight - 155, Camera.screenWidth, (Draw.unit << 2) - 2, 16777215, ActorStats.upgradeOffset);
            ActorStats.upgradeLines = (byte) lines;
            // A negative upgradeOffset shows the up arrow, and 4 or more lines, the box height in
            // units, shows the down arrow; they shift only while tick % 4 is 0..2.
            if (ActorStats.upgradeOffset < 0) {
                Draw.drawImage(g, 13, 188, 162 + (GameCanvas.tick % 4 > 2 ? 0 : 1), 188, 162 + (GameCanvas.tick % 4 > 2 ? 0 : 1), 5, 3);
            }
            if (ActorStats.upgradeLines >= 4) {
                Draw.drawImage(g, 13, 188, 252 - (GameCanvas.tick % 4 > 2 ? 0 : 1), 188, 255 - (GameCanvas.tick % 4 > 2 ? 0 : 1), 5, 3);
            }
        }
        if (mode == 0) {
            // The tab cursor moves 33 px per tab from x 101.
            Dialog.drawCursor(g, ActorStats.actionKey, 101 + (tab * 33), 122);
        }
        if (mode == 1) {
            // The upgrade cursor moves 25 px per upgrade from x 68, matching the icon spacing.
            Dialog.drawCursor(g, ActorStats.actionKey, 68 + ((ActorStats.selectedUpgrade % 6) * 25), 149);
        } else if (mode == 2) {
            // Option panel actions start at 4, and the option cursor steps 15 px per choice from y
            // 149.
            ActorStats.upgradeMenuSprite.playAction(choice + 4);
            ActorStats.upgradeMenuSprite.setFrame(0);
            ActorStats.upgradeMenuSprite.drawAt(g, 0, 0);
            Dialog.drawCursor(g, ActorStats.actionKey, 159, 149 + (choice * 15));
            if (ActorStats.actionKey == 1 && ActorStats.cursorSprite.getFrameIndex() == ActorStats.cursorSprite.getFrameCount() - 1) {
                // Choices 0..2 bind the upgrade to that hotkey after clearing any other hotkey
                // holding it, so a skill sits in one hotkey at most; tab 1, upgrade 2 stores (2 +
                // 6) + 1 = 9. Any higher choice binds nothing.
                if (choice < 3) {
                    int skill = (ActorStats.selectedUpgrade + (tab * 6)) + 1;
                    for (int index = 0; index < ActorStats.skillHotkeys.length; index++) {
                        if (ActorStats.skillHotkeys[index] == skill) {
                            ActorStats.skillHotkeys[index] = 0;
                        }
                    }
                    ActorStats.skillHotkeys[choice] = skill;
                }
                // The key and cursor state reset on every confirmed choice, whether or not a
                // hotkey was bound.
                ActorStats.actionKey = 0;
                ActorStats.upgradeCursor = 1;
                ActorStats.upgradeState = 0;
            }
        }
    }

    /**
     * Draws the slot grid, 5 columns 28 px apart and rows 27 px apart; bagItems rows are {id,
     * count}.
     */
    public static void drawItemBag(Graphics g, int choice, int mode) {
        ActorStats.itemBagSprite.playAction(0);
        ActorStats.itemBagSprite.setPosition(Camera.screenWidth / 2, Camera.screenHeight / 2);
        ActorStats.itemBagSprite.setFrame(1);
        ActorStats.itemBagSprite.drawAt(g, 0, 0);
        ActorStats.itemBagSprite.setFrame(0);
        ActorStats.itemBagSprite.drawAt(g, 0, 0);
        Draw.drawImage(g, 6, 76, 71, 81, 85, 5, 7);
        Draw.drawImage(g, 6, 115, 71, 125, 85, 5, 7);
        Draw.drawImage(g, 6, 154, 71, 169, 85, 5, 7);
        int[][] table = ActorStats.bagItems;
        int[] slots = ActorStats.itemHotkeys;
        // Hotkey entries hold item ids, drawn 44 px apart at x 67, 111 and 155.
        int first = slots[0];
        int second = slots[1];
        int third = slots[2];
        Draw.drawSmallNumber(g, ActorStats.titleIcon, 75, 101, 0);
        if (first != 0) {
            Draw.drawImage(g, QuestTable.textIndex[first][0], 0 + (67 - (QuestTable.textIndex[first][1] * 18)), 74, 0 + 67, 74, 18, 18);
        }
        if (second != 0) {
            Draw.drawImage(g, QuestTable.textIndex[second][0], 0 + (111 - (QuestTable.textIndex[second][1] * 18)), 74, 0 + 111, 74, 18, 18);
        }
        if (third != 0) {
            Draw.drawImage(g, QuestTable.textIndex[third][0], 0 + (155 - (QuestTable.textIndex[third][1] * 18)), 74, 0 + 155, 74, 18, 18);
        }
        for (int index = 0; index < table.length; index++) {
            if (table[index][0] != 0) {
                // Each stored count is drawn 21 px right of and 13 px below its icon's
                // destination.
                Draw.drawImage(g, QuestTable.textIndex[table[index][0]][0], 0 + (55 - (QuestTable.textIndex[table[index][0]][1] * 18)) + ((index % 5) * 28), ((index / 5) * 27) + 118, 55 + ((index % 5) * 28), 118 + ((index / 5) * 27), 18, 18);
                Draw.drawSmallNumber(g, table[index][1], 76 + ((index % 5) * 28), 131 + ((index / 5) * 27), 1);
            }
        }
        if (mode >= 0) {
            // Detail type 6 shows the item in the selected slot.
            ActorStats.detailLines = Dialog.drawSlotItem(6, g, ActorStats.bagItems[ActorStats.selectedSlot][0], Camera.screenWidth / 2, -93, 2, ActorStats.detailLines, ActorStats.detailOffset, 0, 8);
        }
        if (mode == 0) {
            // The cursor uses the same five-column grid as the icons, offset to (74, 134).
            Dialog.drawCursor(g, ActorStats.actionKey, 74 + ((ActorStats.selectedSlot % 5) * 28), 134 + ((ActorStats.selectedSlot / 5) * 27));
        } else if (mode == 1) {
            // Option panel actions start at 1, and the option cursor steps 15 px per choice from y
            // 126.
            ActorStats.itemBagSprite.playAction(choice + 1);
            ActorStats.itemBagSprite.setFrame(0);
            ActorStats.itemBagSprite.drawAt(g, 0, 0);
            Dialog.drawCursor(g, ActorStats.actionKey, 159, 126 + (choice * 15));
            if (ActorStats.actionKey == 1 && ActorStats.cursorSprite.getFrameIndex() == ActorStats.cursorSprite.getFrameCount() - 1) {
                ActorStats.slotPage = 0;
                ActorStats.actionKey = 0;
                // The action is chosen by slotType, not by the choice passed in.
                int selected = ActorStats.selectedSlot;
                // Type 0 uses the item; types 1..3 bind it to itemHotkeys[type - 1]; type 4 lowers
                // the count by one.
                switch (ActorStats.slotType) {
                    case 0:
                        Draw.useItem(ActorStats.bagItems[selected][0]);
                        return;
                    case 1:
                    case 2:
                    case 3:
                        // An empty slot binds nothing; otherwise any other hotkey holding the same
                        // id is cleared, so an item sits in one hotkey at most.
                        if (ActorStats.bagItems[selected][0] != 0) {
                            for (int index = 0; index < ActorStats.itemHotkeys.length; index++) {
                                if (ActorStats.itemHotkeys[index] == ActorStats.bagItems[selected][0]) {
                                    ActorStats.itemHotkeys[index] = 0;
                                }
                            }
                            ActorStats.itemHotkeys[ActorStats.slotType - 1] = ActorStats.bagItems[selected][0];
                            return;
                        }
                        return;
                    case 4:
                        ActorStats.bagItems[ActorStats.selectedSlot][1] = ActorStats.bagItems[ActorStats.selectedSlot][1] - 1;
                        // Hotkeys are cleared before the slot id is zeroed because the loop
                        // matches on that id; they are cleared only once the count has reached 0
                        // or below.
                        for (int index = 0; index < ActorStats.itemHotkeys.length; index++) {
                            if (ActorStats.itemHotkeys[index] == ActorStats.bagItems[ActorStats.selectedSlot][0] && ActorStats.bagItems[ActorStats.selectedSlot][1] <= 0) {
                                ActorStats.itemHotkeys[index] = 0;
                            }
                        }
                        if (ActorStats.bagItems[ActorStats.selectedSlot][1] <= 0) {
                            ActorStats.bagItems[ActorStats.selectedSlot][0] = 0;
                            ActorStats.bagItems[ActorStats.selectedSlot][1] = 0;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
