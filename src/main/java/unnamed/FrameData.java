/*
 * Holds the animation tables for one actor type exactly as passed in; the constructor stores its
 * actorData argument in keyTable and its boxData argument in boxTable.
 */
package unnamed;

/**
 * Animation tables for a single actor type.
 */
public final class FrameData {
	public short[][] actionTable = null;
	public short[][] boxTable = null;
	public short[][] frameTable = null;
	public short[] clipIndex = null;
	public short[][] frameData = null;
	public short[][] keyTable = null;

	FrameData(short[][] actionTable, short[][] frameTable, short[] clipIndex,
			short[][] frameData, short[][] actorData, short[][] boxData) {
		this.actionTable = actionTable;
		this.frameTable = frameTable;
		this.clipIndex = clipIndex;
		this.frameData = frameData;
		this.keyTable = actorData;
		this.boxTable = boxData;
	}
}
