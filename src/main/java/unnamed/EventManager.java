/*
 * Loads script tables from one resource and matches game actions against the loaded entries.
 * loadScripts reads, in a fixed order, class ids and names, three sets of parameter formats,
 * ScriptLoader data, the entry list and, when entries come from a shared file, their sizes.
 * tryMatchAction checks that a parameter vector has the size paramFormat0 expects for the action,
 * makes the first entry whose condition holds pending, and advances its stages with the listener.
 * checkPendingAction goes on advancing that entry until its stages report done. loadScripts must
 * succeed before tryMatchAction, which reads paramFormat0 and items without null checks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class EventManager
    implements EventCondition
{

    private static int ClassID[] = null;
    private static String ClassName[] = null;
    /**
     * Indexed by action id; each row's length is the vector size tryMatchAction requires.
     */
    public static byte paramFormat0[][] = null;
    private static byte paramFormat1[][] = null;
    private static byte paramFormat2[][] = null;
    private static ScriptLoader classArray = null;
    private static StageLoader items[] = null;
    public static boolean mapSkipLoad = false;
    /**
     * Byte length of each entry in the shared file, used to skip unselected entries.
     */
    private static int itemSize[] = null;
    private static GameMain listener = null;
    /**
     * Set by tryMatchAction and cleared once advanceStages reports the entry's stages finished.
     */
    private static StageLoader pendingEntry = null;

    private EventManager()
    {
    }

    /**
     * Reads a count, then for each array a length and that many bytes; a count of 2 with lengths 1
     * and 3 yields arrays of 1 and 3 bytes.
     */
    private static byte[][] addByteFormat(DataInputStream stream)
    {
        short count = Camera.readShort(stream);
        byte formats[][] = new byte[count][];
        for(int i = 0; i < count; i++)
        {
            short length = Camera.readShort(stream);
            formats[i] = new byte[length];
            for(int j = 0; j < length; j++)
                formats[i][j] = Camera.readByte(stream);

        }

        return formats;
    }

    /**
     * Returns true only when every read succeeds; a failure part way leaves the tables read so far
     * assigned.
     */
    public static boolean loadScripts()
    {
        String s = "/res/ks/script.bin";
        DataInputStream stream = null;
        boolean result = false;
        try
        {
            stream = new DataInputStream(java.lang.Runtime.getRuntime().getClass().getResourceAsStream(s));
            short idCount = Camera.readShort(stream);
            ClassID = new int[idCount];
            for(int i = 0; i < idCount; i++)
                ClassID[i] = Camera.readInt(stream);

            short nameCount = Camera.readShort(stream);
            ClassName = new String[nameCount];
            for(int j = 0; j < nameCount; j++)
                ClassName[j] = Camera.readString(stream);

            paramFormat0 = addByteFormat(stream);
            paramFormat1 = addByteFormat(stream);
            paramFormat2 = addByteFormat(stream);
            classArray = new ScriptLoader();
            classArray.read(stream);
            mapSkipLoad = Camera.readBoolean(stream);
            short itemCount = Camera.readShort(stream);
            items = new StageLoader[itemCount];
            for(int k = 0; k < itemCount; k++)
            {
                items[k] = new StageLoader();
                items[k].load(stream);
            }

            // entry sizes are stored only when entries are read from the shared file
            if(!mapSkipLoad)
            {
                itemSize = new int[itemCount];
                for(int m = 0; m < itemCount; m++)
                    itemSize[m] = Camera.readInt(stream);

            }
            result = true;
        }
        catch(Exception exception)
        {
            System.out.println("[loadScripts: " + s + " error " + exception + "]");
            exception.printStackTrace();
        }
        finally
        {
            if(stream != null)
                try
                {
                    stream.close();
                }
                catch(IOException ioexception) { }

        }
        return result;
    }

    /**
     * Loads only the entries whose index appears in ids. In the shared file the entries follow in
     * order, so each unselected one is skipped by its stored size to keep the stream aligned: with
     * ids {1} and three entries, entry 0 is skipped, entry 1 loaded and entry 2 skipped. Errors
     * are printed and the stream is still closed.
     */
    public static void readSelectedEntries(int ids[], boolean flag)
    {
        if(items == null)
            return;
        DataInputStream stream = null;
        try
        {
            if(!mapSkipLoad)
                stream = new DataInputStream(java.lang.Runtime.getRuntime().getClass().getResourceAsStream("/res/ks/te_all.bin"));
            for(int i = 0; i < items.length; i++)
            {
                boolean load = true;
                boolean found = false;
                for(int j = 0; j < ids.length; j++)
                    if(ids[j] == i)
                    {
                        found = true;
                        break;
                    }

                if(!found)
                    load = false;
                if(mapSkipLoad)
                {
                    if(load)
                        StageLoader.loadStages(stream);
                    continue;
                }
                if(!load)
                    stream.skip(itemSize[i]);
                else
                    StageLoader.loadStages(stream);
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            if(stream != null)
                try
                {
                    stream.close();
                }
                catch(IOException ioexception) { }
        }
    }

    public static void setListener(GameMain gamemain)
    {
        listener = gamemain;
    }

    /**
     * Drops the listener, the pending entry and the loaded stage list. Until a listener is set
     * again, nothing is pending and no entry's conditions can hold.
     */
    public static void clear()
    {
        listener = null;
        pendingEntry = null;
        StageLoader.stages = null;
    }

    /**
     * Returns true when there is no listener or nothing is pending, and false while the pending
     * entry's stages are unfinished.
     */
    public static boolean checkPendingAction()
    {
        if(listener == null)
            return true;
        if(pendingEntry != null)
        {
            if(!StageLoader.advanceStages(listener))
                return false;
            pendingEntry = null;
        }
        return true;
    }

    /**
     * Returns false at once when the vector size differs from paramFormat0[id].length. If no entry
     * matches but an earlier one is still pending, that older entry is advanced instead.
     */
    public static boolean tryMatchAction(int id, Vector vector)
    {
        boolean matched = false;
        if(vector == null || id < 0 || id >= paramFormat0.length || paramFormat0[id].length != vector.size())
            return matched;
        for(int j = 0; j < items.length; j++)
        {
            StageLoader stageEntry = items[j];
            if(stageEntry.matchesCondition(listener, id, vector))
            {
                pendingEntry = stageEntry;
                matched = true;
                break;
            }
        }

        if(pendingEntry != null)
            StageLoader.advanceStages(listener);
        return matched;
    }

    /**
     * Kinds 0, 1 and 2 pick a table; any other kind or a bad index prints a message and returns
     * null.
     */
    static byte[] getParamFormat(byte kind, short index)
    {
        byte formats[][] = null;
        switch(kind)
        {
        case 0:
            formats = paramFormat0;
            break;

        case 1:
            formats = paramFormat1;
            break;

        case 2:
            formats = paramFormat2;
            break;
        }
        if(formats == null || index < 0 || index >= formats.length)
        {
            System.out.println("error in getPramFormat_Function");
            return null;
        } else
        {
            return formats[index];
        }
    }

    /**
     * Format codes 0, 2, 3 and 4 each read an int into an Integer, code 1 reads a string, and
     * other codes read nothing; formats {0, 1} append an Integer and then a String.
     */
    public static void readParams(Vector vector, DataInputStream stream, byte formats[])
    {
        if(vector == null || stream == null || formats == null)
            return;
        for(int i = 0; i < formats.length; i++)
        {
            switch(formats[i])
            {
            case 0:
            case 2:
            case 3:
            case 4:
                Integer integer = new Integer(Camera.readInt(stream));
                vector.addElement(integer);
                break;

            case 1:
                String s = Camera.readString(stream);
                vector.addElement(s);
                break;
            }
        }

    }

}
