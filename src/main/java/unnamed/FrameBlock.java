package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * A counted list of entries read from a stream; kind picks the per-entry field layout.
 */
public final class FrameBlock implements GameListener
{
    public short count = 0;
    private byte kind = 0;
    public Vector entries = null;

    public FrameBlock(byte kind)
    {
        this.kind = kind;
    }

    public final void readEntries(DataInputStream in)
    {
        // The count is read first and sets the field layout for the entries that follow.
        count = Camera.readShort(in);
        entries = new Vector();
        byte[] flags = EventManager.getPramFormat(kind, count);
        EventManager.readParams(entries, in, flags);
    }
}
