package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class Sequence implements GameKeyListener
{
    public short opcode = 0;
    private byte kind = 0;

    public Vector entries = null;

    public Sequence(byte kind)
    {
        this.kind = kind;
    }

    public final void load(DataInputStream stream)
    {
        // The opcode read here is passed to the format lookup, so it shapes how the following
        // parameters are parsed.
        this.opcode = Camera.readShort(stream);
        this.entries = new Vector();

        byte[] format = EventManager.getParamFormat(kind, opcode);

        EventManager.readParams(entries, stream, format);
    }
}
