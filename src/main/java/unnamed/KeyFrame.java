/*
 * Holds one sprite's animation tables as given: per-action frame rows, part lists, image ids,
 * event triples per action, parts and frame links, which Actor reads directly.
 */
package unnamed;

public final class KeyFrame
{

    public short parts[][] = null;
    public short partLists[][] = null;
    public short frames[][] = null;
    public short imageIds[] = null;
    public short frameLinks[][] = null;
    public short events[][] = null;

    KeyFrame(short parts[][], short frames[][], short imageIds[], short frameLinks[][], short events[][],
        short partLists[][])
    {
        this.parts = parts;
        this.frames = frames;
        this.imageIds = imageIds;
        this.frameLinks = frameLinks;
        this.events = events;
        this.partLists = partLists;
    }
}
