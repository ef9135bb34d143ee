/*
 * Wraps one image loaded through Camera.loadImage; dispose drops the reference and requests
 * garbage collection, which the constructor also does before storing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteSheet
{

    public Image image;

    private SpriteSheet(Image image1)
    {
        dispose();
        image = image1;
        image1.getWidth();
        image1.getHeight();
    }

    public static SpriteSheet create(String s, boolean flag)
    {
        return new SpriteSheet(
            Camera.loadImage(s, flag)
                );
    }

    public final void dispose()
    {
        image = null;
        System.gc();
    }
}
