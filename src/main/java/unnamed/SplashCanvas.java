/*
 * Shows a start-up splash on its own canvas, then hands over to the game screen. The constructor
 * makes the canvas current and starts run, which ticks frameCount about every 120 ms and repaints.
 * state is 0 (plain white) while images load, the constructor sets it to 1 (sound prompt), and
 * keyPressed moves it to 2. In state 2, paint animates the logo table by logoFrame and at tick 36
 * builds the game runtime, switches the display and clears running. frameCount is shared by run,
 * paint and keyPressed, and is reset to 0 on each key-driven change.
 */
package unnamed;

import com.MainMidlet;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements GameKeyListener, Runnable, Updatable {
	private Random random;
	private int screenWidth;
	private int screenHeight;
	private int state;

	private int logoFrame;

	/**
	 * Static flag that run checks; paint clears it after handing the display to the game runtime,
	 * which ends the tick loop.
	 */
	private static boolean running = true;
	/**
	 * Ticks since the last state change; paint compares it with 13 for the prompt and with 35 and
	 * 36 for the hand-off.
	 */
	private static long frameCount;
	/**
	 * Filled by the constructor: entries 0 to 11 lie in the top third of the 240x320 area, entries
	 * 12 to 15 between half and two thirds of its height.
	 */
	private int[] spriteX = new int[16];
	private int[] spriteY = new int[16];
	// 每行为一个logo位置，每列对应一个 logoFrame；空串表示不绘制
	private static final String[][] LOGO_LAYOUT;
	private Image yesImage;
	private Image noImage;
	private Image[] spriteImages = new Image[4];
	// logo相关
	private Image[] logoImages;
	/**
	 * Order must match logoImages: drawLogos uses the position in this array as the image index.
	 */
	private static final String[] LOGO_NAMES;

	static {
		// Three rows, one per logo slot (left, centre, right), each with 22 columns; run caps
		// logoFrame at the length of row 0 minus 1, so every row must keep that length.
		LOGO_LAYOUT = new String[][] {
				{ "logo2", "logo2", "logo2", "logo2", "logo2", "", "", "", "", "", "logo51",
						"logo5", "logo52", "logo51", "logo5", "logo52", "logo51", "T3", "T3", "T3", "T3", "T3" },
				{ "logo0", "logo0", "logo0", "logo0", "logo0", "", "logo51", "logo5", "logo52", "logo51", "logo5", "logo52",
						"logo51", "logo2", "logo2", "logo2", "logo2", "logo2", "logo2", "logo2", "logo2", "logo2" },
				{ "logo1", "logo1", "logo1", "logo1", "logo1", "", "", "", "logo51", "logo5", "logo52", "logo51", "logo5",
						"logo52", "logo51", "logo4", "logo4", "logo4", "logo4", "logo4", "logo4", "logo4" } };
		LOGO_NAMES = new String[] { "logo0", "logo1", "logo2", "logo4", "logo5", "logo51", "logo52", "T3" };
	}

	protected final void paint(Graphics g) {
		this.setFullScreenMode(true);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// State 0 has no drawing of its own, so until the constructor sets state 1 each frame is
		// just this white fill.
		g.setColor(16777215);
		g.fillRect(0, 0, getWidth(), getHeight());
		switch (this.state) {
			case 0 :
				break;
			case 1 :
				GameScene.setClipFull(g);
				g.setColor(0);
				g.fillRect(0, 0, Tools.screenWidth, Tools.screenHeight);
				// Keeps the two background images inside the top 120 pixels; image 99 starts 40
				// pixels above the top edge.
				g.setClip(0, 0, Tools.screenWidth, 120);
				g.drawImage(GameUtil.images[99], 0, -40, Graphics.TOP|Graphics.LEFT);
				g.drawImage(GameUtil.images[98], 50, 65, Graphics.TOP|Graphics.LEFT);
				g.setClip(0, 0, Tools.screenWidth, Tools.screenHeight);
				loadSpriteImage(0);
				g.drawImage(spriteImages[0], getWidth() / 2, getHeight() / 2 + 30,
						Graphics.HCENTER | Graphics.VCENTER);

				// The prompt shows from tick 13, but keyPressed accepts an answer only from tick
				// 14.
				if (frameCount >= 13) {

					g.setColor(16777215);
					g.drawString("是否开启音效", Tools.screenWidth >> 1,Tools.screenHeight - 50,
							Graphics.HCENTER |Graphics.BASELINE );
					g.drawImage(yesImage, 5, Tools.screenHeight,  Graphics.LEFT|Graphics.BOTTOM);
					g.drawImage(noImage,Tools.screenWidth - 5, Tools.screenHeight,Graphics.RIGHT|Graphics.BOTTOM);
					  
				}

				break;
			case 2 :
				GameScene.setClipFull(g);
				g.setColor(0);
				g.fillRect(0, 0, Tools.screenWidth, Tools.screenHeight);
				this.loadSpriteImage(1);
				g.drawImage(spriteImages[1], getWidth() / 2, getHeight() / 2,	Graphics.HCENTER | Graphics.VCENTER);

				// 只根据表格和 logoFrame 绘制对应图片
				drawLogos(g);
				
				 // Tick 35 only paints the loading text, so it is already on screen when tick 36
				 // does the slow set-up below.
				 if (frameCount == 35 ||  frameCount == 36) {
	                g.setColor(0);
	                g.fillRect(0, 0, Tools.screenWidth, Tools.screenHeight);
	                g.setColor(0xFFFFFF);
	                g.drawString("载入中", Tools.screenWidth / 2, Tools.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
					 if (frameCount >= 36) {
						 // Each piece is built only if absent, so an existing runtime, sub-screen
						 // or map is reused.
						 if (MainMidlet.runtime == null) {
							 MainMidlet.runtime = new GameScreen(MainMidlet.instance);
							 MainMidlet.runtime.loadResources();
						 }

		                    if(MainMidlet.runtime.subScreen == null){
		                    	MainMidlet.runtime.subScreen = new GameScene();
		                    }

		                    if (GameScene.gameMap == null) {
		                  		 GameScene.gameMap = Animation.load("/aika.bin", false);
		                  	}

		                    Hud.mapImage = GameUtil.buildMapImage(GameScene.gameMap, 29, 6, 0, 0, 0, true);
		                	Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.runtime);
		        			new Thread(MainMidlet.runtime).start();
		        			// Stops run's loop; the splash images are dropped only after the
		        			// runtime has been painted once.
		        			running = false;
		        			MainMidlet.runtime.repaint();
		        			MainMidlet.runtime.serviceRepaints();
							releaseSpriteImages();
							yesImage = null;
							noImage = null;
							releaseLogoImages();

		                }
	            }
				break;
		}

	}

	protected final void keyPressed(int keyCode) {
		if (this.state == 1 && frameCount > 13) {
			// Math.abs lets negative key codes match too; 6 or 21 turns sound on and plays sound
			// 10, 7 or 22 turns it off.
			if (Math.abs(keyCode) == 6
					|| Math.abs(keyCode) == 21) {
				this.state++;
				frameCount = 0L;
				GameUtil.soundEnabled = true;
				GameUtil.playSound(10);
			} else if (Math.abs(keyCode) == 7
					|| Math.abs(keyCode) == 22) {
				this.state++;
				frameCount = 0L;
				GameUtil.soundEnabled = false;
			}
		}
	}

	// Runnable 方法  
	public final void run() {
	        while (running) {
	        	++frameCount;
	            // logoFrame rises by one per tick from tick 11 and reaches column 21 at tick 31,
	            // then holds there.
	            if (this.state == 2 && frameCount > 10 &&  this.logoFrame < LOGO_LAYOUT[0].length - 1) {
	            	this.logoFrame++;
	            }

	            Thread.yield();
	            long startTime = System.currentTimeMillis();
	            this.repaint();
	            this.serviceRepaints(); 
	            long elapsed;
	            // Waits until 120 ms have passed since the repaint began; a negative elapsed time,
	            // from the clock going back, also ends the wait.
	            do {
	                Thread.yield();
	            } while ((elapsed = System.currentTimeMillis() - startTime) < 120L && elapsed >= 0L);
	        }
 }

	// 包括构造函数在内的辅助方法
	public SplashCanvas() {
		// The thread runs before images are loaded; with state still 0, paint draws only white
		// until then.
		Display.getDisplay(MainMidlet.instance).setCurrent(this);
		new Thread(this).start();
		this.random = new Random(System.currentTimeMillis());
		this.screenHeight = 320;
		this.screenWidth = 240;

		this.loadSpriteImage(0);
		this.loadSpriteImage(1);
		this.loadSpriteImage(2);
		this.loadSpriteImage(3);
		this.yesImage = loadImage("yes");
		this.noImage = loadImage("no");
		this.loadLogoImages(); // 加载所有logo图片
		GameUtil.loadImage(98);
		GameUtil.loadImage(99);
		this.state = 1;
		this.random = new Random(System.currentTimeMillis());
		int index;

		for (index = 0; index < 12; index++) {
			spriteX[index] = this.randomInt(this.screenWidth);
			spriteY[index] = this.randomInt(this.screenHeight / 3);
		}

		// A y below half the height is drawn again for the same slot by stepping index back; with
		// height 320, y comes from 0..212 and is kept only at 160 or more.
		for (index = 12; index < 16; index++) {
			spriteX[index] = this.randomInt(this.screenWidth);
			spriteY[index] = this.randomInt((this.screenHeight << 1) / 3);
			if (spriteY[index] < this.screenHeight / 2) {
				--index;
			}
		}
	}

	// 辅助方法
	private void loadSpriteImage(int index) {
		try {
			// Loads each image once; a failed load is ignored and leaves the slot null, so the
			// next call tries again.
			if (this.spriteImages[index] == null) {
				spriteImages[index] = Image.createImage("/res/imgs/sp" + index
						+ ".png");
			}
		} catch (Exception e) {
		}

	}

	private void releaseSpriteImages() {
		for (int i = 0; i < 4; i++) {
			if (spriteImages[i] != null) {
				spriteImages[i] = null;
			}
		}
	}


	private int randomInt(int max) {
		// Shifting left then unsigned right clears the sign bit, so the remainder lies in
		// 0..max-1; max must be positive.
		return (this.random.nextInt() << 1 >>> 1) % max;
	}
	
	  private void drawLogos(Graphics g) {
	        for (int row = 0; row < LOGO_LAYOUT.length; row++) {
	            String logoName = LOGO_LAYOUT[row][this.logoFrame];

	            int col = -1;
		        for (int i = 0; i < LOGO_NAMES.length; i++) {
		            // Matches by reference, which works because equal string literals are the same
		            // interned object; the empty string matches no name, so that slot is skipped.
		            if (logoName == LOGO_NAMES[i]) {
		            	col = i;
		                break;
		            }
		        }

		        if (col != -1) {
	                Image img =  this.logoImages[col];

	                // Row 0 sits 52 pixels left of centre, row 1 at centre, row 2 52 pixels right;
	                // on a 240-wide screen that is x 68, 120 and 172.
	                int drawX = (Tools.screenWidth >> 1) + 52 * (row - 1);
	                int drawY = Tools.screenHeight >> 1;
	                g.drawImage(img,drawX, drawY, Graphics.VCENTER
							| Graphics.HCENTER);
	            }
	        }
	    }
	  
	// 加载所有logo图片
	 private void loadLogoImages() {
			this.logoImages = new Image[LOGO_NAMES.length];
			for (int i = 0 ; i < logoImages.length; i++) {
				logoImages[i] = loadImage(LOGO_NAMES[i]);
			}
		}
	 // 释放logo图片
	 private void releaseLogoImages() {
		    for (int i = 0 ; i < logoImages.length; i++) {
		    	logoImages[i] = null;
		    }
		    logoImages = null;
		}
	 // 加载指定名字图片
	    private static Image loadImage(String name) {
	        Image img = null;
	        try {
	            // A failed load prints a message and returns null, which callers store as is.
	            img = Image.createImage("/res/imgs/" + name + ".png");
	        } catch (Exception e) {
	            System.out.println("创建图片对象出错");
	        }
	        return img;
	    }
}
