// Stand-in for the Nokia UI API's DirectUtils (no registry serves it): hands out a DirectGraphics
// that draws through the MIDP Graphics with the matching Sprite transform.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    /** MIDP transforms as matrices {xx, xy, yx, yy}, indexed by the Sprite.TRANS_* value. */
    private static final int[][] MATRIX = {
        {1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1},
        {0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}, {0, -1, -1, 0}
    };

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int rotation = manipulation & 0x1ff;
                int[] m = MATRIX[rotation == ROTATE_90 ? Sprite.TRANS_ROT270
                        : rotation == ROTATE_180 ? Sprite.TRANS_ROT180
                        : rotation == ROTATE_270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE];
                if ((manipulation & FLIP_HORIZONTAL) != 0) {
                    m = multiply(MATRIX[Sprite.TRANS_MIRROR], m);
                }
                if ((manipulation & FLIP_VERTICAL) != 0) {
                    m = multiply(MATRIX[Sprite.TRANS_MIRROR_ROT180], m);
                }
                int transform = 0;
                while (!java.util.Arrays.equals(MATRIX[transform], m)) {
                    transform++;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }

    private static int[] multiply(int[] a, int[] b) {
        return new int[] {a[0] * b[0] + a[1] * b[2], a[0] * b[1] + a[1] * b[3],
                a[2] * b[0] + a[3] * b[2], a[2] * b[1] + a[3] * b[3]};
    }
}
