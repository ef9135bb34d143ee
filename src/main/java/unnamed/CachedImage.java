package unnamed;

import javax.microedition.lcdui.Image;

public final class CachedImage {
	public Image image;

	private CachedImage(Image data) {
		// Clears a field that is still null in the constructor and requests a collection before
		// keeping the new image.
		release();
		image = data;
		// Width and height are read and discarded; they throw if Camera.loadImage returned null.
		data.getWidth();
		data.getHeight();
	}

	public static CachedImage load(String resourcePath, boolean encrypted) {
		return new CachedImage(Camera.loadImage(resourcePath, encrypted));
	}

	public final void release() {
			image = null;
			System.gc();
	}
}
