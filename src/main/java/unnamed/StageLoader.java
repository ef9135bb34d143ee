/*
 * Holds one loader's gate conditions and the static stage list they unlock. load reads two lists
 * of FrameBlocks from a stream: trigger blocks and condition blocks. matchesCondition tests an
 * incoming trigger against the first list, then asks the game about each entry of the second. On
 * success it requests stage data through EventManager if none is held and sets resumeIndex to 0.
 * advanceStages then runs the TaskSequences in order, stopping at the first that returns false and
 * resuming there on the next call. The stage array, current stage id and resume index are static,
 * so all loaders share them.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class StageLoader implements Constants, ScriptConstants {

	public boolean enabled = false;
	// 跃迁前置条件
	private FrameBlock[] triggerItems = null;
	// 舞台加载前置条件
	private FrameBlock[] conditionItems = null;
	public static TaskSequence[] stages = null;
	// 当前舞台id
	public static short stageId = 0;
	public static short pendingStageId = 0;
	// resume index
	private static int resumeIndex = -1;

	public final void load(DataInputStream is) {
		// stageId takes the pending id first. Each list is prefixed by a short count; trigger
		// blocks are built with type 0 and condition blocks with type 1, and each block then reads
		// its own entries.
		stageId=pendingStageId;
		enabled = Camera.readBoolean(is);
		short temp = Camera.readShort(is);
		triggerItems = new FrameBlock[temp];
		for (int i = 0; i < temp; i++) {
			triggerItems[i] = new FrameBlock((byte) 0);
			triggerItems[i].readEntries(is);
		}
		temp = Camera.readShort(is);
		conditionItems = new FrameBlock[temp];
		for (int i = 0; i < temp; i++) {
			conditionItems[i] = new FrameBlock((byte) 1);
			conditionItems[i].readEntries(is);
		}
	}

	/**
	 * 舞台加载后续步骤
	 */
	static void loadStages(DataInputStream is) {
		try {
			// When mapSkipLoad is set, the stream passed in is ignored and a file is opened by
			// stage id; stageId 3, for example, reads /res/ks/te_3.bin.
			if (EventManager.mapSkipLoad) {
				String stagesPath = "/res/ks/te_" + stageId + ".bin";
				is = new DataInputStream(Runtime.getRuntime().getClass()
						.getResourceAsStream(stagesPath));
			}
			short length = Camera.readShort(is);
			stages = new TaskSequence[length];
			for (int i = 0; i < length; i++) {
				stages[i] = new TaskSequence();
				stages[i].read(is);
			}
		} catch (Exception ie) {
			ie.printStackTrace();
		} finally {
			try {
				// Only a stream opened here is closed; a caller's stream stays open. Errors are
				// only printed, so stages can keep null entries after a failed read.
				if (EventManager.mapSkipLoad) {
					if (is != null) {
						is.close();
						is = null;
					}
				}
			} catch (Exception ie) {
				ie.printStackTrace();
			}
		}
	}

	/**
	 * run through stages defined
	 */
	public static boolean advanceStages(GameMain game) {
		// A negative or out-of-range index means no run is pending, so the call reports completion
		// at once.
		if ((resumeIndex < 0) || (stages == null) || resumeIndex >= stages.length) {
			resumeIndex = -1;
			return true;
		} else {
			// execute stages[resumeIndex]
			if (!stages[resumeIndex].execute(game)) {
				// resumeIndex is left as it is, so the same sequence is tried again on the next
				// call.
				return false;
			}
			for (int i = resumeIndex + 1; i < stages.length; i++) {
				if (!stages[i].execute(game)) {
					// Example: with three stages and resumeIndex 0, if stage 1 returns false,
					// resumeIndex becomes 1 and the next call starts there.
					resumeIndex = i;
					return false;
				}
			}
		}
		// stages execution done
		resumeIndex = -1;
		return true;
	}

	/*
	 * returns true if the condition is satisfied
	 */
	public final boolean matchesCondition(GameMain game, int triggerType, Vector operands) {
		if (operands == null || triggerType < 0 || triggerType >= EventManager.paramFormat0.length) {
			return false;
		}

		// 1. check against primary conditions
		if (operands.size() != EventManager.paramFormat0[triggerType].length) {
			return false;
		}
		boolean doNext = false;
		for (int i = 0; i < triggerItems.length; i++) {
			FrameBlock triggerItem = triggerItems[i];
			if (triggerItem.opcode == triggerType && triggerItem.entries != null && triggerItem.entries.size() == operands.size()) {
				// values comparison
				if (triggerType == 4) {
					// satisfied once the operand reaches the stored value
					int con = ((Integer) triggerItem.entries.elementAt(0)).intValue();
					int val = ((Integer) operands.elementAt(0)).intValue();
					// Example: a stored 10 is met by operand 10 or 12 but not by 9; a match here
					// also sets levelLoadRequested.
					if (val >= con) {
						doNext = true;
						GameMain.levelLoadRequested = true;
					}
				} else {
					// check operands
					for (int k = 0; k < operands.size(); k++) {
						// Every operand must equal its stored entry; the first mismatch abandons
						// this block and the scan moves on to the next one.
						if (!triggerItem.entries.elementAt(k).equals(
								operands.elementAt(k))) {
							break;
						}
						if (k == operands.size() - 1) {
							doNext = true;
						}
					}
				}
				if (doNext) {
					break;
				}
			}
		}
		if (!doNext) {
			// primary condition fails
			return false;
		}

		// 2. check against secondary conditions
		boolean ensured;
		// With a null game or no secondary list, the check always fails.
		if (game != null && conditionItems != null) {
			ensured = true;
			// Every condition block must pass, and the first failure ends the scan;
			// levelLoadRequested is set before each check.
			for (int i = 0; i < conditionItems.length; i++) {
				FrameBlock conditionItem = conditionItems[i];
				GameMain.levelLoadRequested = true;
				if (!game.checkCondition(conditionItem.opcode, conditionItem.entries)) {
					ensured = false;
					break;
				}
			}
		} else {
			ensured = false;
		}
		if (!ensured) {
			// secondary condition fails, select next
			return false;
		}

		// 3. loading stage data
		if (stages == null) {
			int[] seq = new int[1];
			seq[0] = stageId;
			EventManager.readSelectedEntries(seq, false);
		}
		resumeIndex = 0;
		return true;
	}
}
