package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * One script item read from a stream: an opcode, then the entries that the format of that opcode
 * in table kind lists.
 */
public final class FrameBlock implements GameListener
{
    public short opcode = 0;
    private byte kind = 0;
    public Vector entries = null;

    public FrameBlock(byte kind)
    {
        this.kind = kind;
    }

    public final void readEntries(DataInputStream in)
    {
        // The opcode is read first and picks the field layout for the entries that follow.
        opcode = Camera.readShort(in);
        entries = new Vector();
        byte[] flags = EventManager.getParamFormat(kind, opcode);
        EventManager.readParams(entries, in, flags);
    }
}
