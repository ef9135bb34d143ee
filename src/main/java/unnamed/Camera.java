/*
 * Provides static helpers for a MIDP game: screen metrics, reading big-endian values from a
 * DataInputStream, loading images from under /res/imgs, drawing image regions under one of eight
 * transforms, and looping background music. Images are loaded in one of three ways: as they are,
 * with every byte rotated back, or with a palette file spliced into the image bytes. The value of
 * drawMode decides whether a region is drawn with Graphics.drawRegion or with Nokia
 * DirectGraphics, and all region drawing passes through drawImageTrans. Music looping runs through
 * the PlayerListener callback, which reads the loop counter that setSound stores. Until
 * fitToCanvas runs, the screen sizes keep their 240 by 320 defaults.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Camera implements Constants, PlayerListener {
	public static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	/**
	 * Width in pixels of one wide character in the small monospace font, measured once when the
	 * class loads.
	 */
	public static int wideCharWidth = font.stringWidth("测");
	public static int fontHeight = font.getHeight();
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * Upper bounds for the usable drawing area; fitToCanvas can lower them to the real screen size
	 * but never raises them.
	 */
	public static int maxWidth = 240;
	public static int maxHeight = 320;
	public static int scaleMode = 0;
	// 0 draws with drawRegion, 1 and 2 with Nokia DirectGraphics
	private static byte drawMode = 0;

	private Camera() {
	}

	public static void resetDrawMode(byte mode) {
		drawMode = 0;
	}

	/**
	 * Turns on full-screen mode unless drawMode is 1, then reads the canvas size. For example, on
	 * a 176 by 208 screen maxWidth and maxHeight drop from 240 and 320 to 176 and 208, and a later
	 * call on a larger canvas leaves them at 176 by 208.
	 */
	public static void fitToCanvas(Canvas canvas) {
		if (drawMode != 1)
			canvas.setFullScreenMode(true);
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		if (maxWidth > screenWidth)
			maxWidth = screenWidth;
		if (maxHeight > screenHeight)
			maxHeight = screenHeight;
	}

	/**
	 * Maps a data type id to its short array type code (0 to 3); -1 on error.
	 */
	public static short getDataTypeCode(int n) {
		// The id ranges are checked in ascending order: below 6409 gives 0, 6409 to 6665 gives 3,
		// exactly 6666 gives 1 and 6667 or more gives 2, so 6500 yields 3.
		if (n < 6409) {
			return 0;
		}
		if (n <= 6665) {
			return 3;
		}
		if (n == 6666) {
			return 1;
		}
		if (n >= 6667) {
			return 2;
		}
		System.out.println("[ERROE: data type error!]");
		return -1;
	}

	/**
	 * Reads a whole resource into a buffer sized from available(), resolving the path through the
	 * runtime class. If the resource cannot be opened, the error is logged and null is returned;
	 * the stream is closed whenever it was opened.
	 */
	private static byte[] readResourceBytes(String path, int size, int mode) {
		byte[] bArray = null;
		DataInputStream din = null;
		try {
			Class cls = Runtime.getRuntime().getClass();
			din = new DataInputStream(cls.getResourceAsStream(path));
			din.skip(0);
			int length = din.available();
			bArray = new byte[length];
			din.read(bArray, 0, length);
		} catch (Exception e) {
			System.out.println("readRes_Bytes error" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (din != null) {
					din.close();
				}
				din = null;
				System.gc();
			} catch (Exception ie) {
				ie.printStackTrace();
			}
		}
		return bArray;
	}

	public static byte readByte(DataInputStream dis) {
		byte retByte = 0;
		try {
			retByte = dis.readByte();
		} catch (Exception e) {
			// rethrow always throws, so this throw is never reached and only tells the compiler
			// the method ends here; an IOException, including end of stream, reaches the caller as
			// an undeclared exception.
			throw rethrow(e);
		}
		return retByte;
	}

	public static short readShort(DataInputStream dis) {
		short retValue = 0;
		try {
			retValue = dis.readShort();
		} catch (Exception e) {
			throw rethrow(e);
		}
		return retValue;
	}

	public static int readInt(DataInputStream dis) {
		int retValue = 0;
		try {
			retValue = dis.readInt();
		} catch (Exception e) {
			throw rethrow(e);
		}
		return retValue;
	}

	public static boolean readBoolean(DataInputStream dis) {
		byte b = 0;
		b = readByte(dis);
		// Any nonzero byte reads as true; only 0 is false.
		if (b != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static String readString(DataInputStream dis) {
		String ret = null;
		try {
			// Unlike the numeric readers, a failure here is logged and swallowed and null is
			// returned, so callers must cope with a null string.
			ret = dis.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return ret;
	}

	public static Image loadImage(String path, boolean encrypted) {
		if (encrypted) {
			return Camera.loadEncryptedImage(path);
		} else {
			Image img = null;
			int imgList[] = { 13, 14, 15, 27 };
			String imageFiles[] = { "/Magicground.png", "/Magicground.png",
					"/Magicground.png", "/Magicground.png" };
			int palIndex[] = { 0, 1, 2, 1 };
			String palettePrefixes[] = { "/Magicground", "/Magicground",
					"/Magicground", "/Magicground" };
			int index = -1;
			// When the lookup finds the path, the same index picks the image file, the palette
			// number and the palette prefix; index 3, for example, applies
			// /res/imgs/Magicground_1.pal to /res/imgs/Magicground.png. Any other path loads
			// /res/imgs plus the path directly, and on failure logs the error and returns null.
			if ((index = ResourceTable.indexOf(imgList,
					path, imageFiles)) != -1) {
				img = Camera.loadPaletteImage(
						imageFiles[index], palIndex[index], false,
						palettePrefixes[index]);
			} else {
				/** read the package Image **/
				String imagePath = "/res/imgs" + path;
				try {
					img = Image.createImage(imagePath);
					System.out.println("success to creat Image " + path);
				} catch (Exception ie) {
					System.out.println(ie.getMessage());
					System.out.println("[==fail to creat Image "
							+ imagePath + "==]");
				}
			}
			return img;
		}
	}

	private static Image loadEncryptedImage(String path) {
		Image img = null;
		try {
			/** read the package Image **/
			String imagePath = "/res/imgs" + path;
			// The resource bytes are restored in place before Image.createImage decodes them; a
			// missing resource or a decode failure yields null.
			byte[] src = readResourceBytes(imagePath, 0, -1);
			if (src != null) {
				decryptImageData(src);
				img = Image.createImage(src, 0, src.length);
				System.out.println("success to creat confused Image " + path);
			}
		} catch (Exception ie) {
			System.out.println(ie.getMessage());
			System.out.println("[==fail to create confused Image " + path
					+ "==]");
		}
		return img;
	}

	private static void decryptImageData(byte[] data) {
		/** decrypt the src data **/
		byte rightShift = 0;
		byte lowBit;
		// Each byte is rotated right by one bit: the low bit moves into the top bit and the other
		// bits shift down. 0x03 becomes 0x81 and 0x82 becomes 0x41; the 0x7F mask clears the sign
		// bits that the arithmetic shift copies in for negative bytes.
		for (int i = 0; i < data.length; i++) {
			lowBit = (byte) (((int) data[i])&0x001);
			rightShift = data[i];
			rightShift =(byte) (data[i] >> 1);
			if (lowBit == 0x01) {
				data[i] = (byte) ((rightShift)&0xFF);
				data[i] = (byte) (rightShift | 0x80);
			} else if (lowBit == 0x00) {
				data[i] =(byte) ((rightShift)&0xFF);
				data[i] &= 0x7F;
			}
		}
	}

	private static Image loadPaletteImage(String path, int paletteNumber,
			boolean mix, String palpath) {
		Image img = null;
		try {
			/** read the package Image **/
			String imagePath = "/res/imgs" + path;
			String palPath = "/res/imgs" + palpath + "_" + paletteNumber + ".pal";
			byte[] src = readResourceBytes(imagePath, 0, -1);
			byte[] pal = readResourceBytes(palPath, 0, -1);
			// The palette bytes overwrite the palette data inside the image bytes before decoding,
			// so one image file can be drawn in several colour sets chosen by paletteNumber.
			applyPalette(src, pal);
			img = Image.createImage(src, 0, src.length);
			System.out.println("success to creat pallete Image:" + path + ","
					+ paletteNumber);
			System.gc();
		} catch (Exception ie) {
			System.out.println(ie.getMessage());
			System.out.println("[==fail to creat the Image:" + path + ",palId:"
					+ paletteNumber + "==]");
		}
		return img;
	}

	private static void applyPalette(byte[] src, byte[] pal) {
		int len = src.length;
		int plteOffset = 0;
		// Scans for the four tag bytes; an offset of 0 also means not found and leaves src
		// untouched.
		for (int i = 0; i < len; i++) {
			if ((src[i] == 0x50) && (src[i + 1] == 0x4c) && (src[i + 2] == 0x54)
					&& (src[i + 3] == 0x45)) {
				plteOffset = i;
				break;
			}
		}
		if (plteOffset == 0)
			return;
		// The big-endian chunk length sits in the four bytes before the tag. The extra 4 bytes
		// copied after the data cover the chunk's CRC, so pal must hold at least copyLength bytes.
		int copyLength = ((0xFF & src[plteOffset - 4]) << 24
				| (0xFF & src[plteOffset - 3]) << 16
				| (0xFF & src[plteOffset - 2]) << 8
				| (0xFF & src[plteOffset - 1])) + 4;
		// Example: length bytes 00 00 00 0C give 12 + 4 = 16, so pal[0] to pal[15] replace src
		// from plteOffset + 4 onward, which covers the chunk data and then its CRC.
		for (int i = 0; i < copyLength; i++) {
			src[plteOffset + 4 + i] = pal[i];
		}
	}

	// BGM implement
	private static int loopCount = 0;
	/**
	 * Guards pause so the player reference is dropped only once per pause; resume only clears this
	 * flag and restarts nothing.
	 */
	private static boolean paused = false;
	private static Player bgmPlayer = null;

	/**
	 * Only end-of-media events matter. A loopCount above 1 rewinds, restarts and counts down, a
	 * negative count loops forever, and 0 or 1 lets playback stop. With setSound(path, 3) the
	 * counter goes from 3 to 2 to 1 over two restarts, giving three plays in all. Failures while
	 * restarting are ignored.
	 */
	public final void playerUpdate(Player mediaPlayer, String playerEvent, Object eventData) {
		if (!playerEvent.equals(PlayerListener.END_OF_MEDIA))
			return;
		try {
			if (loopCount > 1) {
				mediaPlayer.setMediaTime(0);
				mediaPlayer.start();
				loopCount--;
			} else if (loopCount < 0) {
				mediaPlayer.setMediaTime(0);
				mediaPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only stores the loop count that playerUpdate reads and logs the path; no player is created
	 * here.
	 */
	public static void setSound(String soundPath, int times) {
		loopCount = times;
		System.out.println("setSound:" + soundPath);
	}

	public static void pause() {
		if (!paused) {
			paused = true;
			bgmPlayer = null;
			System.gc();
		}
	}

	public static void resume() {
		if (paused) {
			paused = false;
		}
	}

	/**
	 * Both the transform and the frame's own transform must lie in 0 to 7 and index
	 * TRANS_FLAG_TABLE; out-of-range input logs an error and returns -1.
	 */
	public static byte getTransFlag(byte transType, byte frameTrans) {
		if ((transType >= 0 && transType <= 7) && (frameTrans >= 0 && frameTrans <= 7)) {
			return Constants.TRANS_FLAG_TABLE[transType][frameTrans];
		}
		System.out.println("error in getTransFlag");
		return -1;
	}

	public static void fillRectClip(Graphics g, int x, int y, int w, int h, int color) {
		// The clip stays set to this rectangle after the call, so later drawing on g remains
		// confined to it until the clip is reset.
		g.setClip(x, y, w, h);
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/*
	 * draw rectangle with clip
	 */
	public static void drawRectOutline(Graphics g, int x, int y, int w, int h,
			int color) {
		if(w<1 || h<1){
			return ;
		}
		g.setClip(x, y, w, h);
		g.setColor(color);
		// drawRect covers width + 1 by height + 1 pixels, so shrinking each by one keeps the
		// outline inside the w by h clip.
		g.drawRect(x, y, w - 1, h - 1);
	}

	/*
	 * draw ImageRegion,use to draw sprite modular
	 */
	public static void drawImageTrans(Graphics g, Image src, int x, int y, int regionX,
			int regionY, int regionW, int regionH, int transType) {
		// Modes other than 0, 1 and 2 draw nothing.
		switch (drawMode) {
		case 0:
			drawRegionSprite(g, src, x, y, regionX, regionY, regionW, regionH, transType);
			break;
		case 1:
		case 2:
			drawRegionDirect(g, src, x, y, regionX, regionY, regionW, regionH, transType);
			break;
		default:
			break;
		}
	}

	private static void drawRegionSprite(Graphics g, Image src, int x, int y, int regionX,
			int regionY, int regionW, int regionH, int transType) {
		 if(src==null){
			return;
		}
		try {
			int clipW = regionW;
			int clipH = regionH;
			// Transforms with the 0x4 bit set (4 to 7) swap axes, so the box on screen is regionH
			// wide and regionW tall.
			if ((transType & 0x4) != 0) {
				clipW = regionH;
				clipH = regionW;
			}
			g.setClip(x, y, clipW, clipH);
			// With no transform the whole image is offset so that the region's corner lands on x,
			// y and the clip hides the rest; a region at 16, 8 drawn at 100, 50 places the image
			// at 84, 42.
			if (transType == 0) {
				if (src != null)
					g.drawImage(src, x - regionX, y - regionY, 0);
			} else {
				g.drawRegion(src, regionX, regionY, regionW, regionH, transType, x, y, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out.println("draw excetion****" + "imgW:" + src.getWidth()
					+ "" + "    x:" + x + "," + "y:" + y + ",regionX:" + regionX + ",regionY:"
					+ regionY + ",regionW:" + regionW + ",regionH:" + regionH + ",transFlag:" + transType);
		}
	}

	/*
	 * draw ImageRegion didn't use drawRegionSprite
	 */
	private static void drawRegionDirect(Graphics g, Image src, int x, int y, int regionX, int regionY,
			int w, int h, int transType) {
		if (src == null)
			return;
		int imgWidth = src.getWidth();
		int imgHeight = src.getHeight();
		int clipW = w;
		int clipH = h;
		int directTransform;
		// DirectGraphics transforms the whole image, so the region origin is moved to where the
		// region lands after that transform. For case 2 with image width 100, regionX 10 and w 20, regionX
		// becomes 70.
		switch (transType) {
		case 0:
			directTransform = 0;
			break;
		case 1:
			directTransform = DirectGraphics.FLIP_VERTICAL;
			regionY = imgHeight - regionY - h;
			break;
		case 2:
			directTransform = DirectGraphics.FLIP_HORIZONTAL;
			regionX = imgWidth - regionX - w;
			break;
		case 3:
			directTransform = DirectGraphics.ROTATE_180;
			regionX = imgWidth - regionX - w;
			regionY = imgHeight - regionY - h;
			break;
		case 4:
			directTransform = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90;
			int swapTemp = regionX;
			regionX = regionY;
			regionY = swapTemp;
			break;
		case 5:
			directTransform = DirectGraphics.ROTATE_270;
			swapTemp = regionY;
			regionY = regionX;
			regionX = imgHeight - swapTemp - h;
			break;
		case 6:
			directTransform = DirectGraphics.ROTATE_90;
			swapTemp = regionX;
			regionX = regionY;
			regionY = imgWidth - swapTemp - w;
			break;
		case 7:
			directTransform = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270;
			swapTemp = regionX;
			regionX = imgHeight - regionY - h;
			regionY = imgWidth - swapTemp - w;
			break;
		// Unknown transform values return before the clip is set or anything is drawn.
		default:
			return;
		}
		// As in drawRegionSprite, transforms that swap axes also swap the clip's width and height.
		if ((transType & 0x4) != 0) {
			clipW = h;
			clipH = w;
		}

		try {
			g.setClip(x, y, clipW, clipH);
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(src, x - regionX, y - regionY, Graphics.TOP | Graphics.LEFT, directTransform);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out.println("draw excetion****" + "imgW:" + src.getWidth()
					+ "" + "    x:" + x + "," + "y:" + y + ",regionX:" + regionX + ",regionY:"
					+ regionY + ",regionW:" + w + ",regionH:" + h + ",transFlag:" + directTransform);
		}
	}

	/**
	 * Works with the bounds in either order: clampInt(-3, 10, 0) gives 0 and clampInt(15, 10, 0)
	 * gives 10.
	 */
	public static int clampInt(int target, int min, int max) {
		if (target < Math.min(min, max)) {
			target = Math.min(min, max);
		}
		if (target > Math.max(min, max)) {
			target = Math.max(min, max);
		}
		return target;
	}

	public static void drawText(Graphics g, String text, int x, int y, int color, int unusedColor) {
		g.setFont(font);
		g.setColor(color);
		// The clip is narrowed to the text's measured box; MIDP treats anchor 0 as top left.
		g.setClip(x, y, font.stringWidth(text), font.getHeight());
		g.drawString(text, x, y, 0);
	}

	/*
	 * judge the point if it in the rect
	 */
	public static boolean inRect(int pointX, int pointY, int x, int y, int w,
			int h) {
		// Both edges are inclusive, so a box at x 10 with w 5 accepts pointX 10 through 15, one
		// column more than w.
		if (pointX >= x && pointX <= (x + w) && pointY >= y
				&& pointY <= (y + h))
			return true;
		else
			return false;
	}

	// lets a checked exception pass through without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the checked exception is thrown unchanged and
		// callers need no throws clause.
		throw (T) thrown;
	}

	static {
		font.stringWidth("9");
		String[] videos = new java.lang.String[] { "3gpp", "mp4v-es", "mpv",
				"3gpp2", "3gpp-tt", "BMPEG", "BT656", "CelB", "DV", "example",
				"H261", "H263", "H263-1998", "H263-2000", "H264", "JPEG",
				"MJ2", "MP1S", "MP2P", "MP2T", "mp4", "mpeg", "mpeg4-generic",
				"nv", "parityfec", "pointer", "quicktime", "raw",
				"rtp-enc-aescm128", "rtx", "SMPTE292M", "ulpfec", "vc1" };
		new Random();
	}
}
