/*
 * Plays one sprite's animation from a shared Animation bank. The constructor fetches the sprite's
 * KeyFrame data, loading it into the bank first if it is absent. setAction and setFrame pick a row
 * and frame, advance moves time forward one tick, and triggerEvents fires a sound when the frame
 * index changes. Each action row in data.frames holds keyStride shorts per frame: the part list id
 * at offset 0, flags at offset 1 and the duration in ticks at offset 2. Drawing and
 * collectPartBoxes read the current action and frame from this same state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor
    implements EventCondition, GridSource
{

    /**
     * Shared with every actor built on the same bank; release sets it to null, after which draw
     * prints an error and collectPartBoxes returns -1.
     */
    public Animation spriteBank = null;
    private int spriteId = 0;
    public short actionId = 0;
    /**
     * Starts at -1 until setFrame succeeds, and advance reads the duration at this index, so an
     * action must be set before the first advance.
     */
    private short frameIndex = -1;
    /**
     * Ticks spent in the current frame; advance compares it with the frame's duration at offset 2.
     */
    private short frameTick = 0;
    /**
     * Ticks since the action started: reset by setFrame and by a loop, and held at totalDuration()
     * - 1 when a non-looping action ends.
     */
    public int frameTicks = 0;
    public short pendingAction = -1;
    public short targetAction = -1;
    private KeyFrame data = null;
    public int posX;
    public int posY;

    /**
     * With a null animation, data stays null and every playback method returns false; otherwise a
     * missing KeyFrame is loaded through the bank's frameOffsets and looked up again.
     */
    public Actor(Animation animation, int id, boolean flag)
    {
        spriteId = id;
        if(animation != null)
        {
            spriteBank = animation;
            data = spriteBank.getFrame(id);
            if(data == null)
            {
                spriteBank.loadFrames(spriteBank.frameOffsets, id);
                data = spriteBank.getFrame(id);
            }
        }
    }

    /**
     * Setting spriteBank to null means a second call skips releaseFrame, and the later draw and
     * box calls take their null branches.
     */
    public final void release()
    {
        data = null;
        if(spriteBank != null)
            spriteBank.releaseFrame(spriteId);
        spriteBank = null;
        System.gc();
    }

    /**
     * Releases and clears each image slot in the bank named by this sprite's imageIds, skipping
     * ids out of range or already empty; the sprites array belongs to the bank, so actors on the
     * same bank lose those images too.
     */
    public final void releaseImages()
    {
        if(spriteBank != null && data != null && data.imageIds != null)
        {
            short imageIds[] = data.imageIds;
            if(spriteBank.sprites == null || imageIds == null)
                return;
            for(int i = 0; i < imageIds.length; i++)
            {
                short imageId = imageIds[i];
                if(imageId < spriteBank.sprites.length && imageId >= 0 && spriteBank.sprites[imageId] != null)
                {
                    spriteBank.sprites[imageId].release();
                    spriteBank.sprites[imageId] = null;
                }
            }

            System.gc();
        }
    }

    /**
     * Restarts at frame 0 even when the action is already playing.
     */
    public final boolean playAction(int action)
    {
        return setAction(action, false);
    }

    /**
     * Leaves a running action untouched when asked for the same one, so its frame and ticks go on.
     */
    public final boolean setActionIfChanged(int action)
    {
        if(action == actionId)
            return false;
        else
            return setAction(action, false);
    }

    /**
     * An out-of-range action leaves all state unchanged and returns false. Switching from action 2
     * at frame 0 to action 3 fires no events, because setFrame sees frameIndex stay at 0.
     */
    public final boolean setAction(int action, boolean flag)
    {
        if(data == null || data.frames == null)
            return false;
        if(action < 0 || action >= data.frames.length)
        {
            return false;
        } else
        {
            actionId = (short)action;
            setFrame(0);
            return true;
        }
    }

    public final boolean setFrame(int frame)
    {
        if(data == null || data.frames == null || actionId < 0 || actionId >= data.frames.length)
            return false;
        // The frame count is the row length divided by keyStride; a 12-short row with keyStride 3
        // allows frames 0 to 3.
        if(frame >= data.frames[actionId].length / spriteBank.keyStride || frame < 0)
        {
            return false;
        } else
        {
            short previousFrame = frameIndex;
            frameIndex = (short)frame;
            frameTick = 0;
            frameTicks = 0;
            // Events fire only when the index really changes, not on a restart of the same frame.
            if(previousFrame != frameIndex)
                triggerEvents();
            return true;
        }
    }

    /**
     * Sums the duration column at offset 2 over all frames; durations 2, 3 and 1 give 6, and an
     * invalid action gives 0.
     */
    public final int totalDuration()
    {
        int frameCount = (
            actionId >= 0 ? actionId < (data == null || data.frames == null ? 0 : data.frames.length) ? data.frames[actionId].length / spriteBank.keyStride : 0 : 0
                );
        int total = 0;
        for(int k = 0; k < frameCount; k++)
            total += data.frames[actionId][k * spriteBank.keyStride + 2];

        return total;
    }

    /**
     * Number of frames in the current action: the row length divided by keyStride. An invalid
     * action gives 0.
     */
    public final int getFrameCount()
    {
        return actionId >= 0 ? actionId < (data == null || data.frames == null ? 0 : data.frames.length) ? data.frames[actionId].length / spriteBank.keyStride : 0 : 0;
    }

    /**
     * Returns true when the last frame's duration runs out. Durations 2 and 1 move to frame 1 on
     * the second call and finish on the third. Without loop, the actor stays on the last frame
     * with frameTick at duration - 1, so every later call reports finished again.
     */
    public final boolean advance(boolean loop)
    {
        if(data == null || data.frames == null)
            return false;
        boolean finished = false;
        short previousFrame = frameIndex;
        frameTick++;
        frameTicks++;
        if(frameTick >= data.frames[actionId][frameIndex * spriteBank.keyStride + 2])
        {
            frameTick = 0;
            frameIndex++;
            if(frameIndex >= data.frames[actionId].length / spriteBank.keyStride)
            {
                if(loop)
                {
                    frameIndex = 0;
                    frameTicks = 0;
                } else
                {
                    frameIndex--;
                    frameTick = (short)(data.frames[actionId][frameIndex * spriteBank.keyStride + 2] - 1);
                    frameTicks = totalDuration() - 1;
                }
                finished = true;
            }
        }
        // The non-looping end keeps frameIndex unchanged and fires nothing; a one-frame looping
        // action also fires only once, since its index never changes.
        if(previousFrame != frameIndex && frameTick == 0)
            triggerEvents();
        return finished;
    }

    /**
     * Only the first triple matching the frame plays, so at most one effect sounds per frame
     * change.
     */
    private void triggerEvents()
    {
        // Events play only for sprite banks that have them.
        if(!spriteBank.hasEvents)
            return;
        if(data != null)
        {
            short events[][] = data.events;
            if(events == null)
                return;
            // Rows of events are indexed by action, like the rows of frames.
            short actionEvents[] = events[actionId];
            // entries come in triples: frame, effect name index, effect argument
            for(int i = 0; i < actionEvents.length; i += 3)
                if(actionEvents[i] == frameIndex)
                {
                    short nameIndex = actionEvents[i + 1];
                    short argument = actionEvents[i + 2];
                    Camera.setSound(spriteBank.eventNames[nameIndex], argument);
                    return;
                }

        }
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public final int getSpriteId()
    {
        return spriteId;
    }

    public final int getActionId()
    {
        return actionId;
    }

    public final int getFrameIndex()
    {
        return frameIndex;
    }

    /**
     * Draws relative to an offset and then restores the clip through GameMain.resetClip, which
     * draw does not do.
     */
    public final void drawAt(Graphics g, int offsetX, int offsetY)
    {
        if(spriteBank != null)
            spriteBank.drawKeyFrame(
                g, spriteId, actionId
            , frameIndex
            , posX - offsetX
            , posY - offsetY
            , 0xff);
        GameMain.resetClip(g);
    }

    public final void draw(Graphics g)
    {
        if(spriteBank != null)
            spriteBank.drawKeyFrame(g, spriteId, actionId, frameIndex, posX, posY, 255);
        else
            System.out.println("error in display");
    }

    /**
     * Writes x, y, width and height for each part whose clip type is 6410 + type and returns how
     * many were written. It returns -1 on bad input or a missing table, and -2 when the size check
     * on boxes fails.
     */
    public final int collectPartBoxes(int boxes[], int type, int j, int k)
    {
        if(spriteBank == null)
            return -1;
        int x = posX;
        int y = posY;
        short frame = frameIndex;
        short action = actionId;
        int id = spriteId;
        if(spriteBank.keyFrames == null || id >= spriteBank.keyFrames.length || id < 0)
        {
            System.out.println("null pointer or Array index out of bounds");
            return -1;
        }
        // only type 2 uses the current frame, the others the first frame of the first action
        if(type != 2)
        {
            action = 0;
            frame = 0;
        }
        short clips[][] = spriteBank.clipTable;
        KeyFrame keyframe = spriteBank.keyFrames[id];
        if(boxes == null || type < 0 || type > 19)
            return -1;
        if(keyframe == null || clips == null)
            return -1;
        if(action >= keyframe.frames.length || frame >= keyframe.frames[action].length / spriteBank.keyStride)
        {
            System.out.println("actionId or frameId - Array index out of bounds");
            return -1;
        }
        // Offset 0 of the frame entry selects the part list and offset 1 holds the frame's flip
        // and swap flags.
        short partListId = keyframe.frames[action][frame * spriteBank.keyStride];
        byte frameFlags = (byte)keyframe.frames[action][frame * spriteBank.keyStride + 1];
        short parts[] = keyframe.partLists[partListId];
        int count = 0;
        for(int p = 0; p < parts.length / spriteBank.clipStride; p++)
        {
            short clipId = parts[p * spriteBank.clipStride];
            int partX = parts[p * spriteBank.clipStride + 1];
            int partY = parts[p * spriteBank.clipStride + 2];
            byte partFlags = (byte)parts[p * spriteBank.clipStride + 3];
            if(clipId >= clips.length)
            {
                System.out.println("clipID - Array index out of bounds");
            } else
            {
                short clipType = clips[clipId][0];
                short width = clips[clipId][3];
                short height = clips[clipId][4];
                // For example, type 3 matches only clips whose type is 6413.
                if(clipType >= 6410 && clipType <= 6665 && clipType - 6410 == type)
                {
                    // Flag 2 mirrors x, flag 1 mirrors y and flag 4 swaps the axes after
                    // mirroring: offset (5, -3) with flags 6 becomes (-5, -3) and then (-3, -5).
                    if((frameFlags & 2) != 0)
                        partX = -partX;
                    if((frameFlags & 1) != 0)
                        partY = -partY;
                    if((frameFlags & 4) != 0)
                    {
                        int swap = partX;
                        partX = partY;
                        partY = swap;
                    }
                    // When the combined part flags have bit 4, the box is rotated, so width and
                    // height trade places.
                    partFlags = Camera.getTransFlag(partFlags, frameFlags);
                    if((partFlags & 4) != 0)
                    {
                        int swap = width;
                        width = height;
                        height = (short)swap;
                    }
                    // Turns the centred offset into a top-left corner: an actor at x 100, a part
                    // at 10 and width 8 give 100 + 10 - 4 = 106.
                    partX = x + (partX - width / 2);
                    partY = y + (partY - height / 2);
                    if(boxes.length < count * spriteBank.keyStride)
                        return -2;
                    // Four ints per box, so box n starts at n * 4.
                    boxes[count << 2] = partX;
                    boxes[(count << 2) + 1] = partY;
                    boxes[(count << 2) + 2] = width;
                    boxes[(count << 2) + 3] = height;
                    count++;
                }
            }
        }

        return count;
    }
}
