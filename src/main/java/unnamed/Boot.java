/*
 * Splash canvas shown at startup that runs its own timing thread. The constructor makes it
 * current, starts a thread on run and loads its images. run counts frameCounter up about every 120
 * ms and repaints. In stage 1 a question with yes and no images appears after 13 ticks, and
 * keyPressed sets music on or off and moves to stage 2 with the counter reset. Stage 2 steps
 * symbolStep through symbolGrid, then at tick 36 hands the display to the game canvas, starts its
 * thread, clears the static running flag that ends run, and drops the images.
 */
package unnamed;

import com.MainMidlet;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boot extends Canvas
        implements EventCondition, Runnable, GridSource {
    /**
     * 0 draws only the white clear, 1 shows the prompt and 2 the symbol animation; the constructor
     * sets 1.
     */
    private int stage;
    private Image splashImages[] = new Image[4];
    /**
     * Positions for 16 items filled by the constructor: the first 12 in the top third, the last 4
     * in the lower half.
     */
    private int itemX[] = new int[16];
    private int itemY[] = new int[16];
    private static boolean running = true;
    /**
     * Static and shared between the run thread, paint and keyPressed; it is reset to 0 on the
     * change to stage 2.
     */
    private static long frameCounter;
    private int screenWidth;
    private int screenHeight;
    private Image yesImage;
    private Image noImage;
    /**
     * Column of symbolGrid drawn in stage 2, stepped by run.
     */
    private int symbolStep;
    /**
     * One row per drawn slot and one column per animation step. symbolStep picks the column, and
     * an empty cell draws nothing. Every row must be at least as long as row 0, because row 0
     * bounds symbolStep.
     */
    private static String symbolGrid[][] = {
            {
                "logo2", "logo2", "logo2", "logo2", "logo2", "", "", "", "", "", "logo51", "logo5", "logo52", "logo51", "logo5", 
                "logo52", "logo51", "T3", "T3", "T3", 
                "T3", "T3"
            }, {
                "logo0", "logo0", "logo0", "logo0", "logo0", "", "logo51", "logo5", "logo52", "logo51", 
                "logo5", "logo52", "logo51", "logo2", "logo2", "logo2", "logo2", "logo2", "logo2", "logo2", 
                "logo2", "logo2"
            }, {
                "logo1", "logo1", "logo1", "logo1", "logo1", "", "", "", "logo51", "logo5", 
                "logo52", "logo51", "logo5", "logo52", "logo51", "logo4", "logo4", "logo4", "logo4", "logo4", 
                "logo4", "logo4"
            }
    };

    /**
     * The order gives the index into symbolImages, and paint finds a grid cell's index by
     * comparing with these same literals.
     */
    private static String symbolNames[] = {
                "logo0", "logo1", "logo2", "logo4", "logo5", "logo51", "logo52", "T3"
            };

    private Image symbolImages[];
    private Random random;

    private void loadSymbolImages()
    {
        symbolImages = new Image[symbolNames.length];
        for(int i = 0; i < symbolImages.length; i++)
            symbolImages[i] = loadImage(symbolNames[i]);

    }

    private void releaseSymbolImages()
    {
        for(int i = 0; i < symbolImages.length; i++)
            symbolImages[i] = null;

        symbolImages = null;
    }

    /**
     * Returns null when the image cannot be created, after printing a message.
     */
    private static Image loadImage(String s)
    {
        Image image = null;
        try
        {
            image = Image.createImage("/res/imgs/" + s + ".png");
        }
        catch(Exception exception)
        {
            System.out.println("\u521B\u5EFA\u56FE\u7247\u5BF9\u8C61\u51FA\u9519");
        }
        return image;
    }

    /**
     * screenWidth and screenHeight are fixed at 240 by 320 here and only place the items; paint
     * sizes itself from Camera.screenWidth and Camera.screenHeight.
     */
    public Boot()
    {
        Display.getDisplay(MainMidlet.instance).setCurrent(this);
        (new Thread(this)).start();
        random = new Random(System.currentTimeMillis());
        screenWidth = 240;
        screenHeight = 320;
        loadSpriteImage(0);
        loadSpriteImage(1);
        loadSpriteImage(2);
        loadSpriteImage(3);
        loadSymbolImages();
        Draw.loadImage(98);
        Draw.loadImage(99);
        stage = 1;
        random = new Random(System.currentTimeMillis());
        for(int i = 0; i < 12; i++)
        {
            itemX[i] = randomInt(screenWidth);
            itemY[i] = randomInt(screenHeight / 3);
        }

        // A rejected y repeats the same slot through j--; y is drawn from 0 to 212 and kept only
        // from 160 up, so the last four items land between 160 and 212.
        for(int j = 12; j < 16; j++)
        {
            itemX[j] = randomInt(screenWidth);
            itemY[j] = randomInt(screenHeight * 2 / 3);
            // retry until the item lies in the lower half
            if(itemY[j] < screenHeight / 2)
                j--;
        }

        yesImage = loadImage("yes");
        noImage = loadImage("no");
    }

    /**
     * An image already loaded is kept, and a failed load leaves its slot null without a message.
     */
    private void loadSpriteImage(int index)
    {
        try
        {
            if(splashImages[index] != null)
                return;
            splashImages[index] = Image.createImage("/res/imgs/sp" + index + ".png");
        }
        catch(Exception exception)
        {
        }
        return;
    }

    private void releaseSpriteImages()
    {
        for(int i = 0; i < 4; i++)
        {
            if(splashImages[i] == null)
                continue;
            splashImages[i] = null;
        }

    }

    /**
     * Every paint first clears to white, so stage 0 shows a plain white screen.
     */
    protected final void paint(Graphics graphics)
    {
        setFullScreenMode(true);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        switch(stage)
        {
        case 0:
            return;

        case 1:
            GameMain.resetClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
            // The two header images are drawn inside this clip and then the full clip is restored.
            graphics.setClip(0, 0, Camera.screenWidth, 120);
            // Only the top 120 rows show through the clip.
            graphics.drawImage(Draw.images[99], 0, -75, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(Draw.images[98], 0, 65, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
            loadSpriteImage(0);
            graphics.drawImage(splashImages[0], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            // The prompt appears at tick 13, while keyPressed needs a count above 13, so keys
            // count from tick 14.
            if(frameCounter >= 13L)
            {
                graphics.setColor(0xffffff);
                graphics.drawString("\u662F\u5426\u5F00\u542F\u97F3\u6548", Camera.screenWidth >> 1, Camera.screenHeight - 80,
                        Graphics.BASELINE | Graphics.HCENTER);
                graphics.drawImage(yesImage, 5, Camera.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(noImage, Camera.screenWidth - 5, Camera.screenHeight - 3,
                        Graphics.BOTTOM | Graphics.RIGHT);
                return;
            }
            break;

        case 2:
            GameMain.resetClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
            loadSpriteImage(1);
            graphics.drawImage(splashImages[1], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Rows 0, 1 and 2 are drawn 52 pixels left of centre, at the centre and 52 pixels
            // right.
            for(int i = 0; i < symbolGrid.length; i++)
            {
                String s = symbolGrid[i][symbolStep];
                // the names are the same literals, so identity finds them; empty cells match nothing
                int index = -1;
                for(int j = 0; j < symbolNames.length; j++)
                {
                    if(s == symbolNames[j])
                    {
                        index = j;
                        break;
                    }
                }
                if(index != -1)
                    graphics.drawImage(symbolImages[index], (Camera.screenWidth >> 1) + 52 * (i - 1), Camera.screenHeight >> 1,
                            Graphics.HCENTER | Graphics.VCENTER);
            }

            // Ticks 35 and 36 cover the symbols with a message on black before the hand-off.
            if(frameCounter == 35L || frameCounter == 36L)
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
                graphics.setColor(0xffffff);
                graphics.drawString("\u8F7D\u5165\u4E2D", Camera.screenWidth / 2, Camera.screenHeight / 2,
                        Graphics.TOP | Graphics.HCENTER);
            }
            if(frameCounter >= 36L && running)
            {
                if(MainMidlet.gameCanvas == null)
                    MainMidlet.gameCanvas = new GameCanvas();
                Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.gameCanvas);
                (new Thread(MainMidlet.gameCanvas)).start();
                // Ends the run loop, and keeps a later paint from starting a second game thread.
                // running is static and nothing here sets it back to true.
                running = false;
                releaseSpriteImages();
                yesImage = null;
                noImage = null;
                releaseSymbolImages();
            }
            break;

        default:
            break;
        }
    }

    protected final void keyPressed(int keyCode)
    {
        if(stage == 1 && frameCounter > 13L)
        {
            // Codes are compared by absolute value, so either sign is accepted; 6 or 21 turns
            // music on and plays track 10, while 7 or 22 turns it off.
            if(Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21)
            {
                frameCounter = 0L;
                stage++;
                Draw.musicOn = true;
                Draw.playMusic(10);
            } else
            if(Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22)
            {
                frameCounter = 0L;
                stage++;
                Draw.musicOn = false;
            }
        }
    }

    /**
     * In stage 2 the symbols hold still through tick 10, then symbolStep rises by one per tick and
     * stops at column 21, the last of the 22 columns in row 0, at tick 31.
     */
    public final void run()
    {
        while(running)
        {
            frameCounter++;
            if(stage == 2 && frameCounter > 10L && symbolStep < symbolGrid[0].length - 1)
                symbolStep++;
            Thread.yield();
            // The wait below measures from before repaint, so a slow paint shortens the wait and
            // each tick lasts at least about 120 ms.
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long elapsed;
            do
            {
                Thread.yield();
            } while((elapsed = System.currentTimeMillis() - start) < 120L && elapsed >= 0L);
        }
    }

    private int randomInt(int bound)
    {
        // Shifting left then unsigned right clears the sign bit, so the result lies from 0 to
        // bound - 1; a bound of 0 throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % bound;
    }
}
