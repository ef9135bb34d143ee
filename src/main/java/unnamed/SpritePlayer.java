package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpritePlayer implements GameKeyListener, Updatable {
	public Animation bank = null;
	private int typeId = 0;
	public short actionId = 0;
	private short frameId = -1;
	private short frameTime = 0;
	public int elapsed = 0;
	public short linkA = -1;
	public short linkB = -1;
	public FrameData frames = null;
	public int posX;
	public int posY;

	public SpritePlayer(Animation animationSrc, int type, boolean needBox) {
		this.typeId = type;
		if (animationSrc != null) {
			this.bank = animationSrc;
			this.frames = this.bank.getActor(type);
			// Loads the actors on demand when the type is not yet in the bank.
			if (this.frames == null) {
				this.bank.loadActors(this.bank.actorOffsets, type);
				this.frames = this.bank.getActor(type);
				System.out.println("error");
			}
		}
	}

	public final void releaseFrames() {
		if (bank != null) {
			if (frames == null || frames.clipIndex == null) {
				return;
			}
			short[] frameClips = frames.clipIndex;
			if (bank.clips == null || frameClips == null) {
				return;
			}
			for (int j = 0; j < frameClips.length; j++) {
				int index = frameClips[j];
				if (index >= bank.clips.length || index < 0) {
					continue;
				}
				if (bank.clips[index] != null) {
					bank.clips[index].release();
					bank.clips[index] = null;
				}
			}
			System.gc();
		}
	}

	public final Image currentImage(int command) {
		Image image = null;
		// The range check comes before frameData[actionId] is read, so an out-of-range action
		// gives null.
		if (bank != null && frames != null && frames.frameData != null) {
			if (actionId >= 0 && actionId < frames.frameData.length
					&& frames.frameData[actionId] != null) {
				image = bank.clips[frames.frameData[actionId][0]].image;
			}
		}
		return image;
	}

	public final boolean setActionId(int actionId) {
		return setActionChecked(actionId, false);
	}

	public final boolean changeAction(int actionId) {
		if (actionId == this.actionId) {
			return false;
		}
		return setActionChecked(actionId, false);
	}

	/**
	 * Sets the active action and restarts it from its first frame.
	 * Returns false if the action does not exist.
	 */
	public final boolean setActionChecked(int actionId, boolean command) {
		if (frames != null && frames.frameTable != null) {
			if (actionId < 0 || actionId >= frames.frameTable.length) {
				return false;
			}
			// A new action clears the frame so that setFrame fires its first frame's event.
			if (actionId != this.actionId) {
				frameId = -1;
			}
			this.actionId = (short) actionId;
			setFrame(0);
			return true;
		}
		return false;
	}

	/**
	 * Jumps to the given frame of the current action and resets the frame
	 * timers. Returns false if the frame does not exist.
	 */
	public final boolean setFrame(int frameId) {
		if (frames == null || frames.frameTable == null || actionId < 0
				|| actionId >= frames.frameTable.length) {
			return false;
		}
		if (frameId >= frames.frameTable[actionId].length / bank.pointStride
				|| frameId < 0) {
			return false;
		}
		short previousFrameId = this.frameId;
		this.frameId = (short) frameId;
		frameTime = 0;
		elapsed = 0;
		// Events fire only on an actual frame change, so restarting the same action at frame 0
		// while already there fires nothing.
		if (previousFrameId != this.frameId) {
			triggerEvent();
		}
		return true;
	}

	public final int totalTime() {
		int total = 0;
		int count = getFrameCount();
		for (int i = 0; i < count; i++) {
			// Offset 2 within each frame entry is its duration in ticks.
			total += frames.frameTable[actionId][i * bank.pointStride + 2];
		}
		return total;
	}

	/**
	 * Advances one tick within the current frame. Moves to the next frame
	 * when the frame's duration has elapsed; at the end of the action it
	 * either loops or holds the last frame. Returns true when the end of
	 * the action was reached.
	 */
	public final boolean advance(boolean loop) {
		if (frames == null || frames.frameTable == null) {
			return false;
		}
		boolean loopCompleted = false;
		short previousFrameId = frameId;
		frameTime++;
		elapsed++;
		if (frameTime >= frames.frameTable[actionId][frameId * bank.pointStride
				+ 2]) {
			frameTime = 0;
			frameId++;
			if (frameId >= frames.frameTable[actionId].length
					/ bank.pointStride) {
				if (loop) {
					frameId = 0;
					elapsed = 0;
				} else {
					// Holds the last frame with frameTime one tick short of its end, so the next
					// call again reaches the end and returns true.
					frameId--;
					frameTime = (short) (frames.frameTable[actionId][frameId
							* bank.pointStride + 2] - 1);
					elapsed = totalTime() - 1;
				}
				loopCompleted = true;
			}
		}
		// frameTime == 0 limits events to the tick a new frame starts.
		if (previousFrameId != frameId && frameTime == 0) {
			triggerEvent();
		}
		return loopCompleted;
	}

	private void triggerEvent() {
		if (!bank.hasSymbols || frames == null
				|| frames.keyTable == null) {
			return;
		}
		short[] actionEvents = frames.keyTable[actionId];
		// Only the first event for the current frame is fired.
		for (int i = 0; i < actionEvents.length; i += 3) {
			if (actionEvents[i] == frameId) {
				short symbolIndex = actionEvents[i + 1];
				short value = actionEvents[i + 2];
				Tools.fireEvent(bank.symbols[symbolIndex], value);
				break;
			}
		}
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final Animation getBank() {
		return bank;
	}

	public final int getTypeId() {
		return typeId;
	}

	public final int getActionId() {
		return actionId;
	}

	public final int getFrameId() {
		return frameId;
	}

	public final int getFrameCount() {
		if ((frames == null
				|| actionId < 0
				|| actionId >= (frames == null || frames.frameTable == null
						? 0
						: frames.frameTable.length))) {
			return 0;
		}
		return frames.frameTable[actionId].length / bank.pointStride;
	}

	public final void drawAt(Graphics graphics, int x, int y) {
		if (bank != null) {
			bank.drawKeyFrame(graphics, typeId, actionId, frameId, posX - x,
					posY - y, 255);
		}
	}

	public final void draw(Graphics graphics) {
		if (bank != null) {
			bank.drawKeyFrame(graphics, typeId, actionId, frameId, posX, posY,
					255);
		} else {
			System.out.println("error in display");
		}
	}

	/**
	 * Writes x, y, width and height of every box of the given type in the
	 * current frame into boxOut, applying the frame's flips. Returns the
	 * number of boxes written, or a negative value on error.
	 */
	public final int fillKeyFrame(int[] boxOut, int boxType, int px, int py) {
		if (bank != null) {
			if (bank.actors != null && typeId < bank.actors.length
					&& typeId >= 0) {
				short[][] clipTable = bank.clipTable;
				FrameData data = bank.actors[typeId];
				// Box types range 0..19 here, mapped to clip types 6410 + type.
				if (boxOut != null && boxType >= 0 && boxType <= 19) {
					if (data != null && clipTable != null) {
						if (actionId < data.frameTable.length
								&& frameId < data.frameTable[actionId].length
										/ bank.pointStride) {
							short frame = data.frameTable[actionId][frameId
									* bank.pointStride];
							byte flags = (byte) data.frameTable[actionId][frameId
									* bank.pointStride + 1];
							short[] parts = data.boxTable[frame];
							int count = 0;
							for (int k = 0; k < parts.length / bank.partStride; k++) {
								short clip = parts[k * bank.partStride];
								int dx = parts[k * bank.partStride + 1];
								int dy = parts[k * bank.partStride + 2];
								byte partFlags = (byte) parts[k * bank.partStride + 3];
								if (clip >= clipTable.length) {
									System.out.println("clipID - Array index out of bounds");
								} else {
									short type = clipTable[clip][0];
									short width = clipTable[clip][3];
									short height = clipTable[clip][4];
									// clip types 6410..6665 are boxes; type - 6410 is the box type
									if (type >= 6410 && type <= 6665
											&& type - 6410 == boxType) {
										// Frame flag bits: 2 mirrors x, 1 mirrors y, 4 swaps the
										// axes; the same bit 4 in the combined transform swaps
										// width and height.
										if ((flags & 2) != 0) {
											dx = -dx;
										}
										if ((flags & 1) != 0) {
											dy = -dy;
										}
										if ((flags & 4) != 0) {
											int swap = dx;
											dx = dy;
											dy = swap;
										}
										byte transform = Tools.combineTransform(partFlags, flags);
										short boxWidth = width;
										short boxHeight = height;
										if ((transform & 4) != 0) {
											boxWidth = height;
											boxHeight = width;
										}
										// Result is the box's top-left corner: centre offset minus
										// half the size, e.g. dx 10, width 8 gives posX + 6.
										int x = posX + (dx - boxWidth / 2);
										int y = posY + (dy - boxHeight / 2);
										// Each box takes 4 ints, so the check covers the four
										// writes below.
										if (boxOut.length < (count << 2) + 4) {
											return -2;
										}
										boxOut[count << 2] = x;
										boxOut[(count << 2) + 1] = y;
										boxOut[(count << 2) + 2] = boxWidth;
										boxOut[(count << 2) + 3] = boxHeight;
										count++;
									}
								}
							}
							return count;
						}
						System.out.println("actionId or frameId - Array index out of bounds");
						return -1;
					}
					System.out.println("null pointer in drawKeyFrame getLogicBox");
					return -1;
				}
				return -1;
			}
			System.out.println("null pointer or Array index out of bounds");
			return -1;
		}
		return -1;
	}
}
