/*
 * Loads a keyframe animation from resource files and draws its frames. loadAnimation must run
 * first: it reads the header into the shared tables (image paths, clip table, text items, event
 * names, per-actor offsets), sets the format flags and sizes keyFrames. loadFrames then parses one
 * actor's part lists and frame lists into a KeyFrame, using those flags and strides. drawKeyFrame
 * looks up each part of a frame in clipTable and draws it as an image region, filled rectangle,
 * outline or text, loading sprite images on first use. releaseFrame drops an actor's data again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Animation implements GameListener
{
    /**
     * Shorts per part entry: clip index, x offset, y offset and transform byte.
     */
    byte clipStride = 4;
    /**
     * Shorts per frame entry: part-list index, a flags byte and one more byte; loadAnimation adds
     * one for an alpha byte when hasAlpha is set, giving 4.
     */
    byte keyStride = 3;

    /**
     * One row of five shorts per clip: type code, source x, source y, width, height.
     */
    public short[][] clipTable     = null;
    /**
     * Indexed by actor; sized from the header's actor count and filled one slot per loadFrames
     * call.
     */
    public KeyFrame[]   keyFrames    = null;
    /**
     * Byte offset of each actor inside the shared _all.bin file; read only when perFrameFiles is
     * false.
     */
    public int[]         frameOffsets = null;
    /**
     * Strings drawn by text clips; drawKeyFrame indexes them with the clip type minus 6667.
     */
    public String[] textItems    = null;
    public String[] imagePaths    = null;
    private String[] imageKeys    = null;
    public String[] eventNames   = null;
    /**
     * One image per clip type, loaded lazily by reloadSprite; loadAnimation allocates it only
     * while it is still null.
     */
    public CachedImage[]        sprites               = null;
    /**
     * When set, each frame list is followed by a link list and each actor ends with an image id
     * list.
     */
    private boolean hasIndexList = false;
    public boolean hasEvents     = false;
    private boolean hasAlpha     = false;
    /**
     * Selects one file per actor (base_N.bin) instead of one shared base_all.bin addressed through
     * frameOffsets.
     */
    private boolean perFrameFiles = false;
    public boolean encryptedImages     = false;
    /**
     * Header name appended to /res/ks; loadFrames cuts it at its last dot, so it must contain one:
     * e.g. hero.bin gives /res/kshero_all.bin or /res/kshero_3.bin.
     */
    public String fileBase = "";

    /**
     * Reads the header: four flag booleans, then image paths, event names, text items, the clip
     * table, the actor count and, for a single data file, per-actor byte offsets. Returns false if
     * any read throws.
     */
    public boolean loadAnimation()
    {
        boolean ok = true;
        // The name is appended straight to /res/ks with no slash between them.
        String path = "/res/ks" + fileBase;
        DataInputStream stream = null;
        try
        {
            stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
            hasIndexList = Camera.readBoolean(stream);
            hasEvents = Camera.readBoolean(stream);
            hasAlpha = Camera.readBoolean(stream);
            perFrameFiles = Camera.readBoolean(stream);
            // Must follow the flag reads and precede loadFrames and drawKeyFrame, which index
            // frame entries by this stride.
            keyStride = (byte)(keyStride + (hasAlpha ? 1 : 0));
            short count;
            short k;
            // Each section is a short count followed by its entries; a count of zero or less
            // leaves that array unset.
            if((count = Camera.readShort(stream)) > 0)
            {
                imagePaths = new String[count];
                imageKeys = new String[count];
                if(sprites == null)
                {
                    sprites = new CachedImage[count];
                }
                // Each image entry is two strings: the resource path later used by reloadSprite,
                // then a key.
                for(k = 0; k < count; k++)
                {
                    imagePaths[k] = Camera.readString(stream);
                    imageKeys[k] = Camera.readString(stream);
                }
            }
            // The event-name list exists in the file only when hasEvents is set; otherwise no
            // count is read here.
            if(hasEvents && (count = Camera.readShort(stream)) > 0)
            {
                eventNames = new String[count];
                for(k = 0; k < count; k++)
                {
                    eventNames[k] = Camera.readString(stream);
                }
            }
            if((count = Camera.readShort(stream)) > 0)
            {
                textItems = new String[count];
                for(k = 0; k < count; k++)
                {
                    textItems[k] = Camera.readString(stream);
                }
            }
            // Reset before reading so an empty clip section leaves it null, which drawKeyFrame
            // checks.
            clipTable = null;
            if((count = Camera.readShort(stream)) > 0)
            {
                clipTable = new short[count][];
                for(k = 0; k < count; k++)
                {
                    clipTable[k] = new short[5];
                    clipTable[k][0] = Camera.readShort(stream);
                    clipTable[k][1] = Camera.readShort(stream);
                    clipTable[k][2] = Camera.readShort(stream);
                    clipTable[k][3] = Camera.readShort(stream);
                    clipTable[k][4] = Camera.readShort(stream);
                }
            }
            short nbActors = Camera.readShort(stream);
            System.out.println("nbActors:" + nbActors);
            // keyFrames is created only while still null, so actors already loaded stay when the
            // header is read again.
            if(nbActors > 0 && keyFrames == null)
            {
                keyFrames = new KeyFrame[nbActors];
            }
            if(!perFrameFiles)
            {
                frameOffsets = new int[nbActors];
                for(k = 0; k < nbActors; k++)
                {
                    frameOffsets[k] = Camera.readInt(stream);
                }
            }
        }
        catch(Exception e)
        {
            // Fields read before the failure keep their new values.
            ok = false;
            System.out.println("[loadAnimation: " + path + " error " + e + "]");
            e.printStackTrace();
        }
        finally
        {
            if(stream != null)
            {
                try
                {
                    stream.close();
                }
                catch(IOException ioe)
                {
                }
            }
        }
        return ok;
    }

    /**
     * Parses the actor at startIndex into keyFrames[startIndex]; the loop stops at the next index.
     * When indices is non-null it must contain startIndex, otherwise nothing is parsed. Read
     * errors are printed, not thrown.
     */
    public final void loadFrames(int[] indices, int startIndex)
    {
        if(keyFrames == null)
        {
            return;
        }
        DataInputStream in = null;
        String base = fileBase.substring(0, fileBase.lastIndexOf('.'));
        try
        {
            if(!perFrameFiles)
            {
                System.out.println("try load/res/ks" + base + "_all.bin");
                in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/ks" + base + "_all.bin"));
            }
            // Scratch lists for one part list, cleared before each one is read.
            Vector regular = new Vector();
            Vector special = new Vector();
            int idx = 0;
            for(idx = startIndex; idx < keyFrames.length; idx++)
            {
                int load = 1;
                if(idx != startIndex)
                {
                    break; // end.
                }
                if(indices != null)
                {
                    load = 0;
                    for(int i = 0; i < indices.length; i++)
                    {
                        if(indices[i] == idx)
                        {
                            load = 1;
                            break;
                        }
                    }
                }
                if(perFrameFiles)
                {
                    System.out.println("try load/res/ks" + base + "_" + idx + ".bin");
                    in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/ks" + base + "_" + idx + ".bin"));
                    if(load == 0)
                    {
                        continue;
                    }
                }
                else
                {
                    // Skips from the current stream position to the actor's data; the loop runs
                    // once, so the offset must be counted from the start of the data.
                    in.skip(frameOffsets[idx]);
                    if(load == 0)
                    {
                        continue;
                    }
                }
                if(in == null)
                {
                    System.out.println("error dataIn is null");
                }
                short[][] loadedParts = null;
                short[][] loadedBoxParts = null;
                short[][] loadedFrames = null;
                short[] loadedImageIds = null;
                short[][] loadedLinks = null;
                short[][] loadedEvents = null;
                // An actor's data starts with its part-list count and a flags byte that sets the
                // offset width below.
                short numClips = Camera.readShort(in);
                byte flags = Camera.readByte(in);
                if(numClips > 0)
                {
                    loadedParts = new short[numClips][];
                    loadedBoxParts = new short[numClips][];
                    for(short i = 0; i < numClips; i++)
                    {
                        short numEntries;
                        // A part list with no entries leaves loadedParts[i] and loadedBoxParts[i]
                        // null.
                        if((numEntries = Camera.readShort(in)) > 0)
                        {
                            regular.removeAllElements();
                            special.removeAllElements();
                            for(short k = 0; k < numEntries; k++)
                            {
                                short[] entry = new short[clipStride];
                                entry[0] = Camera.readShort(in);
                                // Flags 0 means two-byte offsets; any other value means one-byte
                                // offsets.
                                if(flags == 0)
                                {
                                    entry[1] = Camera.readShort(in);
                                    entry[2] = Camera.readShort(in);
                                }
                                else
                                {
                                    entry[1] = Camera.readByte(in);
                                    entry[2] = Camera.readByte(in);
                                }
                                // The transform is kept in 0..255.
                                entry[3] = (short)(Camera.readByte(in) & 0xFF);
                                regular.addElement(entry);
                            }
                            // split regular/special:
                            for(short k = 0; k < numEntries; k++)
                            {
                                // The bound check and k-- keep the walk in step while entries are
                                // removed: with A, B (special), C, B is removed at k=1 and k
                                // returns to 1 to read C.
                                if(k >= regular.size()) break;
                                short[] entry = (short[])regular.elementAt(k);
                                // The clip's type code from clipTable decides the list; codes
                                // 6410..6665 move to the box list. entry[0] must be a valid
                                // clipTable row.
                                short typeId = clipTable[entry[0]][0];
                                if(typeId >= 6410 && typeId <= 6665)
                                {
                                    special.addElement(entry);
                                    regular.removeElementAt(k);
                                    k--;
                                }
                            }
                            // Flattens the kept entries with stride clipStride, so entry k fills
                            // indices 4k..4k+3.
                            loadedParts[i] = new short[regular.size() * clipStride];
                            for(int k = 0; k < regular.size(); k++)
                            {
                                short[] entry = (short[])regular.elementAt(k);
                                loadedParts[i][k * clipStride] = entry[0];
                                loadedParts[i][k * clipStride + 1] = entry[1];
                                loadedParts[i][k * clipStride + 2] = entry[2];
                                loadedParts[i][k * clipStride + 3] = entry[3];
                            }
                            loadedBoxParts[i] = new short[special.size() * clipStride];
                            for(int k = 0; k < special.size(); k++)
                            {
                                short[] entry = (short[])special.elementAt(k);
                                loadedBoxParts[i][k * clipStride] = entry[0];
                                loadedBoxParts[i][k * clipStride + 1] = entry[1];
                                loadedBoxParts[i][k * clipStride + 2] = entry[2];
                                loadedBoxParts[i][k * clipStride + 3] = entry[3];
                            }
                        }
                    }
                }
                short numCells;
                if((numCells = Camera.readShort(in)) > 0)
                {
                    loadedFrames = new short[numCells][];
                    if(hasIndexList)
                    {
                        loadedLinks = new short[numCells][];
                    }
                    if(hasEvents)
                    {
                        loadedEvents = new short[numCells][];
                    }
                    for(short i = 0; i < numCells; i++)
                    {
                        short numValues;
                        if((numValues = Camera.readShort(in)) > 0)
                        {
                            // With 3 values and keyStride 4 this allocates 12 shorts: part-list
                            // index, two bytes in 0..255, then the alpha byte when hasAlpha.
                            loadedFrames[i] = new short[numValues * keyStride];
                            for(short k = 0; k < numValues; k++)
                            {
                                loadedFrames[i][k * keyStride] = Camera.readShort(in);
                                loadedFrames[i][k * keyStride + 1] = (short)(Camera.readByte(in) & 0xFF);
                                loadedFrames[i][k * keyStride + 2] = (short)(Camera.readByte(in) & 0xFF);
                                if(hasAlpha)
                                {
                                    loadedFrames[i][k * keyStride + 3] = (short)(Camera.readByte(in) & 0xFF);
                                }
                            }
                        }
                        if(hasIndexList)
                        {
                            short linkCount;
                            // The link list is a short count followed by that many shorts.
                            loadedLinks[i] = new short[linkCount = Camera.readShort(in)];
                            for(int k = 0; k < linkCount; k++)
                            {
                                loadedLinks[i][k] = Camera.readShort(in);
                            }
                        }
                        if(hasEvents)
                        {
                            // Events come as a count of triples; a count of 2 reads 6 shorts.
                            loadedEvents[i] = new short[Camera.readShort(in) * 3];
                            for(int k = 0; k < loadedEvents[i].length; k++)
                            {
                                loadedEvents[i][k] = Camera.readShort(in);
                            }
                        }
                    }
                }
                // The image id list follows all frame lists of the actor.
                if(hasIndexList)
                {
                    short imageIdCount;
                    loadedImageIds = new short[imageIdCount = Camera.readShort(in)];
                    for(int i = 0; i < imageIdCount; i++)
                    {
                        loadedImageIds[i] = Camera.readShort(in);
                    }
                }
                // Stored only when both part and frame lists were read and the slot is empty;
                // otherwise the parsed data is dropped and an existing KeyFrame stays.
                if((loadedParts != null) && (loadedFrames != null) && (keyFrames[idx] == null))
                {
                    keyFrames[idx] = new KeyFrame(loadedParts, loadedFrames, loadedImageIds, loadedLinks, loadedEvents, loadedBoxParts);
                }
            }
            regular.removeAllElements();
            special.removeAllElements();
            // A per-actor file is closed here; the shared file is closed in the finally block.
            if(perFrameFiles)
            {
                in.close();
                in = null;
            }
        }
        catch(Exception err)
        {
            // On error the slot keeps whatever it held before.
            err.printStackTrace();
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException ioe)
                {
                }
            }
        }
    }

    /**
     * Releases any image held for this clip type and loads it again from its path with a leading
     * slash; if loading throws, the slot stays null.
     */
    private void reloadSprite(int clipID)
    {
        try
        {
            if(sprites == null)
            {
                return;
            }
            if(sprites[clipID] != null)
            {
                sprites[clipID].release();
                sprites[clipID] = null;
            }
            sprites[clipID] = CachedImage.load("/" + imagePaths[clipID], encryptedImages);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the KeyFrame's arrays and its slot, then requests garbage collection; ids out of
     * range or already empty are ignored.
     */
    public final void releaseFrame(int frameID)
    {
        if(keyFrames == null || frameID < 0 || frameID >= keyFrames.length || keyFrames[frameID] == null)
        {
            return;
        }
        KeyFrame kf = keyFrames[frameID];
        kf.parts = null;
        kf.frames = null;
        kf.imageIds = null;
        kf.frameLinks = null;
        kf.events = null;
        keyFrames[frameID] = null;
        System.gc();
    }

    /**
     * Returns null both for ids out of range and for actors not yet loaded.
     */
    public final KeyFrame getFrame(int frameID)
    {
        if(keyFrames != null && frameID >= 0 && frameID < keyFrames.length)
        {
            return keyFrames[frameID];
        }
        return null;
    }

    /**
     * keyID picks the actor, actionID its frame list, frameID an entry in that list; each part is
     * placed relative to (x, y).
     */
    public final void drawKeyFrame(Graphics g, int keyID, int actionID, int frameID, int x, int y, int alpha)
    {
        if(keyFrames == null || keyID >= keyFrames.length || keyID < 0)
        {
            System.out.println("null pointer or Array index out of bounds");
            return;
        }
        KeyFrame keyFrame = keyFrames[keyID];
        if(keyFrame == null || clipTable == null)
        {
            System.out.println(keyID + " ******************** ");
            System.out.println(keyFrame + "*null pointer in drawKeyFrame*" + clipTable);
            return;
        }
        // frameID counts entries, so the length is divided by keyStride: 12 shorts with keyStride
        // 4 allow frameID 0..2.
        if(actionID >= keyFrame.frames.length || frameID >= keyFrame.frames[actionID].length / keyStride)
        {
            System.out.println("actionId or frameId - Array index out of bounds");
            return;
        }
        byte flags;
        // The frame entry's first short picks the part list and its second short holds the mirror
        // flags.
        short[] entries = keyFrame.parts[keyFrame.frames[actionID][frameID * keyStride]];
        CachedImage spriteSheet = null;
        flags = (byte)keyFrame.frames[actionID][frameID * keyStride + 1];
        for(int i = 0; i < entries.length / clipStride; i++)
        {
            short clipID = entries[i * clipStride];
            int offsetX = entries[i * clipStride + 1];
            int offsetY = entries[i * clipStride + 2];
            byte transform = (byte)entries[i * clipStride + 3];
            if(clipID >= clipTable.length)
            {
                System.out.println("clipID - Array index out of bounds");
                continue;
            }
            short clipType = clipTable[clipID][0];
            short srcX = clipTable[clipID][1];
            short srcY = clipTable[clipID][2];
            int clipWidth = clipTable[clipID][3];
            int clipHeight = clipTable[clipID][4];
            int clipHandle = 0;
            short spriteType;
            // Types 1, 2 and 3 need no image; their srcX and srcY are packed into one handle, e.g.
            // srcX 0x12 and srcY 0x34 give 0x00120034.
            if((spriteType = Camera.getDataTypeCode(clipType)) == 1 || spriteType == 2 || spriteType == 3)
            {
                clipHandle = (srcX << 16 & 0xFFFF0000) + (srcY & 0xFFFF);
                if(spriteType == 2)
                {
                    transform = 0;
                    // Text clips take their size from the font and ignore the part's transform.
                    clipWidth = Camera.font.stringWidth(textItems[clipType - 6667]);
                    clipHeight = Camera.fontHeight;
                }
            }
            else
            {
                // A missing image starts a load and ends this whole draw call, so the frame's
                // remaining parts appear only on a later call.
                if((spriteSheet = sprites[clipType]) == null)
                {
                    reloadSprite(clipType);
                    return;
                }
            }
            int ax = x;
            int ay = y;
            // Flag 2 mirrors the x offset, flag 1 the y offset, and flag 4 swaps them;
            // getTransFlag merges the same flags into the part's transform.
            if((flags & 2) != 0) offsetX = -offsetX;
            if((flags & 1) != 0) offsetY = -offsetY;
            if((flags & 4) != 0)
            {
                int temp = offsetX;
                offsetX = offsetY;
                offsetY = temp;
            }
            transform = Camera.getTransFlag(transform, flags);
            int drawW = clipWidth;
            int drawH = clipHeight;
            // Transform bit 4 swaps width and height for placement and culling.
            if((transform & 4) != 0)
            {
                drawW = clipHeight;
                drawH = clipWidth;
            }
            // Parts are centred on the anchor plus offset: x 100, offset 10 and width 20 give sx
            // 100.
            int sx = ax + (offsetX - drawW / 2);
            int sy = ay + (offsetY - drawH / 2);
            // Parts lying entirely off screen are skipped.
            if(sx + drawW < 0 || sx > Camera.screenWidth || sy + drawH < 0 || sy > Camera.screenHeight)
            {
                continue;
            }
            if(spriteType == 0)
            {
                // The unswapped source size is passed; the transform is applied by Camera.
                Camera.drawImageTrans(g, spriteSheet.image, sx, sy, srcX, srcY, clipWidth, clipHeight, transform);
            }
            else if(spriteType == 1)
            {
                Camera.fillRectClip(g, sx, sy, drawW, drawH, clipHandle);
            }
            else if(spriteType == 3)
            {
                Camera.drawRectOutline(g, sx, sy, drawW, drawH, clipHandle);
            }
            else if(spriteType == 2)
            {
                Camera.drawText(g, textItems[clipType - 6667], sx, sy, clipHandle, 0);
            }
        }
    }
}
