package unnamed;

/**
 * Static tables read by ActorStats. stageTable places the hero after a warp, actionEffects describes
 * how each special action case is drawn and how long its effect lasts, and cooldownTable gives the
 * cooldown base of each skill slot per level.
 */
public final class ConstantTables {
	/**
	 * One row per warp id of TileTable.entries, read at id - 1 by findTriggeredAction and at the
	 * row itself by finishAction: {scene, tile x, tile y, facing 0 to 3}. The hero starts in action
	 * facing + 4. Empty rows belong to the placeholder warps {0, -1, id, 0}, which never match.
	 */
	public static int[][] stageTable = {
		{1, 13, 38, 0}, {36, 5, 36, 0}, {0, 37, 56, 0}, {2, 28, 25, 1},
		{5, 24, 38, 0}, {3, 1, 12, 3}, {3, 1, 34, 3}, {1, 1, 28, 3},
		{5, 1, 33, 3}, {9, 1, 33, 0}, {1, 28, 34, 1}, {1, 28, 10, 1},
		{4, 17, 38, 0}, {3, 17, 1, 2}, {5, 28, 31, 1}, {5, 28, 7, 1},
		{6, 24, 38, 0}, {1, 22, 1, 2}, {2, 26, 1, 2}, {9, 28, 27, 1},
		{7, 6, 38, 0}, {7, 23, 38, 0}, {4, 1, 9, 3}, {4, 2, 29, 0},
		{4, 23, 1, 2}, {7, 28, 35, 1}, {7, 28, 12, 1}, {5, 24, 1, 2},
		{5, 12, 1, 2}, {9, 28, 16, 1}, {8, 28, 16, 1}, {6, 2, 9, 3},
		{6, 1, 36, 3}, {10, 12, 37, 0}, {7, 2, 10, 3}, {9, 8, 1, 2},
		{8, 3, 38, 0}, {2, 1, 3, 3}, {7, 1, 29, 3}, {5, 1, 11, 3},
		{7, 15, 2, 2}, {13, 27, 36, 1}, {16, 15, 37, 0}, {12, 2, 33, 3},
		{16, 15, 2, 2}, {15, 27, 2, 1}, {14, 2, 1, 3}, {10, 27, 20, 1},
		{14, 3, 37, 0}, {10, 2, 27, 3}, {15, 6, 37, 0}, {27, 44, 35, 1},
		{12, 3, 2, 2}, {16, 27, 26, 1}, {16, 27, 12, 1}, {11, 23, 12, 1},
		{13, 17, 2, 2}, {11, 2, 12, 3}, {16, 2, 29, 3}, {10, 13, 2, 2},
		{11, 11, 18, 0}, {15, 27, 30, 1}, {14, 2, 15, 3}, {14, 2, 28, 3},
		{21, 27, 14, 1}, {22, 18, 37, 0}, {27, 14, 2, 2}, {24, 22, 2, 2},
		{19, 27, 13, 1}, {20, 2, 29, 3}, {23, 25, 2, 2}, {18, 2, 19, 3},
		{30, 29, 1, 1}, {22, 12, 2, 2}, {18, 27, 27, 1}, {17, 2, 9, 3},
		{25, 27, 5, 1}, {24, 10, 37, 0}, {17, 18, 2, 2}, {24, 27, 28, 1},
		{20, 10, 37, 0}, {25, 17, 2, 2}, {19, 14, 37, 0}, {24, 2, 11, 3},
		{29, 29, 23, 1}, {21, 10, 2, 2}, {23, 27, 23, 1}, {18, 27, 37, 0},
		{22, 2, 26, 3}, {23, 18, 37, 0}, {21, 2, 9, 3}, {26, 27, 119, 1},
		{29, 11, 37, 0}, {25, 11, 36, 0}, {42, 29, 110, 0}, {13, 3, 38, 0},
		{17, 12, 37, 0}, {32, 29, 37, 0}, {23, 2, 27, 3}, {26, 27, 2, 2},
		{30, 29, 10, 1}, {19, 2, 11, 3}, {29, 2, 5, 3}, {32, 26, 2, 2},
		{33, 16, 2, 2}, {33, 29, 29, 1}, {32, 1, 28, 3}, {30, 22, 37, 0},
		{28, 29, 2, 2}, {31, 29, 38, 1}, {30, 1, 37, 0}, {31, 26, 2, 3},
		{34, 19, 2, 2}, {33, 6, 45, 0}, new int[0], {37, 52, 40, 0},
		{41, 11, 60, 0}, new int[0], {40, 10, 20, 0}, new int[0],
		new int[0], new int[0], new int[0], {45, 2, 5, 3},
		{46, 9, 30, 0}, new int[0], {46, 9, 30, 0}, new int[0]
	};

	/**
	 * One row per action case 0 to 16 of triggerAction: {effect x offset, effect y offset from the
	 * hero, effect length in ticks (0 = no effect queued), phase (0 = drawPrimaryAction,
	 * 1 = drawSecondaryAction), hold (0 = hold the hero in action 24 + facing until frame tick
	 * 3)}. Column 3 is rewritten by case 14 while it runs. Cases whose pose is not 24 + facing
	 * (4, 10, 11 and 13) must not be held, or the pose they end with would be wrong.
	 */
	public static int[][] actionEffects = {
		{0, 0, 1, 0, 0}, // case 0: haste (length from addEffect's level table)
		{0, 0, 300, 1, 0}, // case 1: timer buff
		{0, 0, 1, 1, 0}, // case 2: yOffset buff (length from addEffect's level table)
		{0, 0, 0, 1, 0}, // case 3
		{0, 0, 0, 1, 1}, // case 4: pose 28 + facing
		{0, 0, 0, 1, 0}, // case 5
		{0, 0, 0, 1, 0}, // case 6
		{0, 0, 1, 1, 0}, // case 7: stealth (length from addEffect's level table)
		{0, 0, 0, 1, 0}, // case 8
		{0, 0, 0, 1, 0}, // case 9
		{0, 0, 0, 1, 1}, // case 10: pose 32
		{0, 0, 0, 1, 1}, // case 11: pose 20 + facing
		{0, 0, 0, 1, 0}, // case 12
		{0, 0, 0, 1, 1}, // case 13: pose 20 + facing
		{0, 0, 300, 0, 0}, // case 14: cooldown reset, starts in drawPrimaryAction
		{0, 0, 0, 1, 0}, // case 15
		{0, 0, 40, 1, 0} // case 16: level-up aura
	};

	/**
	 * Cooldown base per skill slot (button index - 1) and level, in units of 10 ticks:
	 * triggerAction sets rate * 10 + cooldownShift - speedGain. Rows have as many levels as the
	 * slot's row of the cost table in triggerAction.
	 */
	public static int[][] cooldownTable = {
		{0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, // slot 0: case 3
		{0, 3, 3, 3, 3, 3}, // slot 1: case 6
		{0, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20}, // slot 2: case 0
		{0, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20}, // slot 3: case 1
		{0, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20}, // slot 4: case 7
		{0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, // slot 5: case 4
		{0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, // slot 6: case 5
		{0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, // slot 7: case 8
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // slot 8: no case
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // slot 9: no case
		{0, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20}, // slot 10: case 2
		{0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, // slot 11: case 9
		{0, 3, 3, 3, 3, 3}, // slot 12: case 10
		{0, 3, 3, 3, 3, 3}, // slot 13: case 13
		{0, 3, 3, 3, 3, 3}, // slot 14: case 11
		{0, 3, 3, 3, 3, 3}, // slot 15: case 12
		{0, 60, 60, 60, 60, 60}, // slot 16: case 14
		{0, 3, 3, 3, 3, 3} // slot 17: case 15
	};
}
